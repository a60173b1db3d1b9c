/*
 * Member service home screen: it shows the user's profile header (avatar, nickname, tier star,
 * points) and a paged list of downloadable items. onCreate fires background requests to add growth
 * points and to fetch the point total, starts MemberServiceMain_task for the first page, and loads
 * the avatar from the local userdata table or from the network. Every result comes back through
 * the single handler, keyed by arg1: 0 and 1 for list pages, 6 for points and 33 for the avatar.
 * onClick drives paging with mark, opens tier pages through the shared intent field, and
 * onActivityResult reloads the list or the nickname after a child screen returns.
 */
package com.soltaza.haitiankaoyantoolbox.memberService;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.soltaza.haitiankaoyantoolbox.R;
import com.soltaza.haitiankaoyantoolbox.util.DB_util;
import com.soltaza.haitiankaoyantoolbox.util.Get_pictures;
import com.soltaza.haitiankaoyantoolbox.util.IsNetWork;
import com.soltaza.haitiankaoyantoolbox.util.JsonBean;
import com.soltaza.haitiankaoyantoolbox.util.Parent_for_Activity;
import com.soltaza.haitiankaoyantoolbox.util.RequestParseJsonData;
import com.soltaza.haitiankaoyantoolbox.util.ShareData;
import com.soltaza.haitiankaoyantoolbox.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MemberServiceMain extends Parent_for_Activity{
	private int mark = 1;
	private ImageView icon;
	private Intent intent;
	private ProgressDialog pd;
	private ListView listview;
	private TextView integral;
	private Button btn_load;
	private String username;
	private Button text_load ;
	private LinearLayout layout;
	private TextView name;
	private String url;
	private SQLiteDatabase database;
	private SharedPreferences spf ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.init("会员服务", R.layout.member_service_main, "我的下载");
		super.onCreate(savedInstanceState);
		spf = getSharedPreferences("data", MODE_PRIVATE);
		url = getString(R.string.url_api);
		
		/**
		 * 更新会员成长值
		 */
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				// Fire-and-forget post of the growth update; its reply is ignored and a failure is
				// only printed.
				String url = getString(R.string.url_api) + "AddGrowNum.ashx";
				Map<String, String> params = new HashMap<String, String>();
				params.put("UserName", getSharedPreferences("data", MODE_PRIVATE).getString("username", ""));
				params.put("ModelNum", "12");
				params.put("Num", "10");

				try {
					RequestParseJsonData.sendHttpClientPost(url, params, "UTF-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
		
		/**
		 * 这个是下载好的列表展示
		 */
		Message msg = handler.obtainMessage();
		// First load sends no page parameter; later pages start from mark = 1.
		msg.obj = getString(R.string.url_api) +"VipServer.ashx?";
		msg.arg1 = 0;
		HashMap<String ,String> map = new HashMap<String, String>();
		username = spf.getString("username", null);
		System.out.println("MemberServiceMain,username="+username);
		map.put("UserName", username);
		new MemberServiceMain_task(msg, map).execute();
		pd = new ProgressDialog(this);
		pd.setMessage("加载中...");
		pd.show();
		
		integral = ((TextView)findViewById(R.id.member_service_main_integral));
		ImageView star =((ImageView)findViewById(R.id.member_service_main_star));
		name = (TextView) findViewById(R.id.member_service_main_name);
		TextView authentication =((TextView)findViewById(R.id.user_authentication));
		ImageView usermark=((ImageView)findViewById(R.id.usermark_woman));
		icon=(ImageView)findViewById(R.id.member_service_icon);
		//先判断有没有以前下载的图片
		database = new DB_util(this, null, 1).getWritableDatabase();
		Cursor cursor = database.query("userdata", null, "username=?",new String[]{username}, null, null, null);
		if (cursor.moveToNext()) {
			//在数据表中读取图片
			 byte[] imagequery = cursor.getBlob(cursor.getColumnIndex("userimg"));
			//转化为bitmap
			 Bitmap imagebitmap= BitmapFactory.decodeByteArray(imagequery, 0, imagequery.length);
			 icon.setImageBitmap(imagebitmap);
		} else {
			// No cached row, so the image at the stored FaceImage address is fetched off the main
			// thread and handed to the handler as arg1 33.
			new Thread(){
				public void run() {
					Bitmap bitmap = Get_pictures.getHttpBitmap(getSharedPreferences("data", MODE_PRIVATE).getString("FaceImage", ""));
						Message msg = handler.obtainMessage();
						msg.arg1 = 33;
						msg.obj = bitmap;
						msg.sendToTarget();
				};
			}.start();
		}	
		cursor.close();
		
		 
		// IsHaiTian other than 1 shows the growth, level, star and points views; a Sex value of
		// "1", or none stored, picks the male marker icon.
		if(spf.getInt("IsHaiTian", 0)!=1){
			authentication.setVisibility(TextView.VISIBLE);
			findViewById(R.id.chengzhangzhi).setVisibility(View.VISIBLE);
			findViewById(R.id.dengji).setVisibility(View.VISIBLE);
			star.setVisibility(View.VISIBLE);
			integral.setVisibility(View.VISIBLE);
			findViewById(R.id.ishaitian).setVisibility(View.GONE);
			findViewById(R.id.logo).setVisibility(View.GONE);
			
			if(spf.getString("Sex", "1").equals("1")){
				usermark.setImageResource(R.drawable.usermark_man);
			}else{
				usermark.setImageResource(R.drawable.usermark_woman);
			}
		}else{
			authentication.setVisibility(TextView.GONE);
			findViewById(R.id.chengzhangzhi).setVisibility(View.GONE);
			findViewById(R.id.dengji).setVisibility(View.GONE);
			findViewById(R.id.ishaitian).setVisibility(View.VISIBLE);
			findViewById(R.id.logo).setVisibility(View.VISIBLE);
			star.setVisibility(View.GONE);
			integral.setVisibility(View.GONE);
			usermark.setVisibility(View.GONE);
			
		}
		
		//开启线程 
		new Thread(){
				public void run() {
					String urlPath = getString(R.string.url_api)+ "UserObj.ashx?";
					HashMap<String,String> hash = new HashMap<String, String>();
					hash.put("username",username);
					JsonBean jsonBean;
					try {
						String mess = RequestParseJsonData.sendHttpClientPost(urlPath,hash,"utf-8");
						jsonBean = RequestParseJsonData.getBean(MemberServiceMain.this,mess);
						
				
				//发送消息到主线程	
						Message msg = handler.obtainMessage();
						msg.arg1 = 6;
						msg.obj = jsonBean.getRankIntegral()+"分";
						msg.sendToTarget();
						
					} catch (Exception e) {}
				};
			}.start();
			
		//判断是否是海天用户
		if(spf.getInt("IsHaiTian", 0)!=1){
			authentication.setVisibility(TextView.VISIBLE);
			findViewById(R.id.chengzhangzhi).setVisibility(View.VISIBLE);
			findViewById(R.id.dengji).setVisibility(View.VISIBLE);
			star.setVisibility(View.VISIBLE);
			integral.setVisibility(View.VISIBLE);
			findViewById(R.id.ishaitian).setVisibility(View.GONE);
			findViewById(R.id.logo).setVisibility(View.GONE);
			
			if(spf.getString("Sex", "1").equals("1")){
				usermark.setImageResource(R.drawable.usermark_man);
			}else{
				usermark.setImageResource(R.drawable.usermark_woman);
			}
		}else{
			authentication.setVisibility(TextView.GONE);
			findViewById(R.id.chengzhangzhi).setVisibility(View.GONE);
			findViewById(R.id.dengji).setVisibility(View.GONE);
			findViewById(R.id.ishaitian).setVisibility(View.VISIBLE);
			findViewById(R.id.logo).setVisibility(View.VISIBLE);
			star.setVisibility(View.GONE);
			integral.setVisibility(View.GONE);
			usermark.setImageBitmap(null);
		}
		
		// Maps GroupID to a star image; an unmapped GroupID such as 50 gets null from the map and
		// falls back to bigstar3, the same image as group 0.
		HashMap<Integer,Integer> maps = new HashMap<Integer, Integer>();
		maps.put(0, R.drawable.bigstar3);
		maps.put(100, R.drawable.bigstar4);
		maps.put(200, R.drawable.bigstar5);
		Integer group = maps.get(spf.getInt("GroupID", 0));
		star.setImageResource(group != null ? group : R.drawable.bigstar3);
		
		String nicheng = spf.getString("NickName", "");
		if(!nicheng.equals("")){
			name.setText(nicheng);
		}else{
			name.setText("你还没有昵称,赶紧设置一个吧");
		}
		
		
		authentication.setText(spf.getString("Position", ""));
		
		name.setOnClickListener(this);
		findViewById(R.id.member_service_5).setOnClickListener(this);
		findViewById(R.id.member_service_4).setOnClickListener(this);
		findViewById(R.id.member_service_3).setOnClickListener(this);
		
		listview = (ListView) findViewById(R.id.member_service_main_listview);
		// One intent is reused for the tier pages; onClick adds the star and Group extras before
		// starting it.
		intent = new Intent(MemberServiceMain.this, MemberServiceActivity.class);
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.title_back){
			finish();
		}else if(v.getId()==R.id.member_service_main_name){
			Intent intent = new Intent(this,Modification_userdata.class);
			startActivityForResult(intent, 0);

		}else if(v.getId()==R.id.title_right){
			Intent intent = new Intent(this,BookList.class);
			startActivityForResult(intent, 0);
		}else if(v.getId()==R.id.load_more){	 //加载更多 load_more
			Message msg = handler.obtainMessage();
			msg.obj = url+"VipServer.ashx?";
			msg.arg1 = 1;
			HashMap<String ,String> map = new HashMap<String, String>();
			map.put("UserName", username);
			// Post-increment, so the first load-more sends page 1 and leaves mark at 2.
			map.put("page", mark++ +"");
			new MemberServiceMain_task(msg, map).execute();
			text_load.setVisibility(View.VISIBLE);
			btn_load.setVisibility(View.GONE);
			text_load.setClickable(false);
		}else{
			
			// Each tier button sets both the string star extra, used by the tier page to pick its
			// content, and the int Group extra sent to the server.
			if(v.getId()==R.id.member_service_5){
				intent.putExtra("star", "200");
				intent.putExtra("Group",200);
			}
			if(v.getId()==R.id.member_service_4){
				intent.putExtra("star", "100");
				intent.putExtra("Group",100);
			}
			if(v.getId()==R.id.member_service_3){
				intent.putExtra("star", "0");
				intent.putExtra("Group",0);
			}
			// With no network only a toast appears; otherwise the tier page opens and this screen
			// finishes, and the tier page reopens it on back.
			if(!IsNetWork.isNet(this)){
				Toast.makeText(this,"此操作需要网络!", Toast.LENGTH_SHORT).show();;
			}else{
				startActivity(intent);
				finish();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode 1 restarts paging: mark goes back to 1, the old footer is dropped and the
		// first page is reloaded with the progress dialog.
		if(requestCode == 0 && resultCode == 1){
			mark = 1;
			listview.removeFooterView(layout);
			Message msg = handler.obtainMessage();
			msg.obj = url+"VipServer.ashx?";
			msg.arg1 = 0;
			HashMap<String ,String> map = new HashMap<String, String>();
			String username = spf.getString("username", null);
			map.put("UserName", username);
			new MemberServiceMain_task(msg, map).execute();
			pd.setMessage("加载中...");
			pd.show();
		}
		// resultCode 8 only refreshes the nickname shown from preferences.
		if(requestCode==0 && resultCode == 8){
			name.setText(spf.getString("NickName", ""));
		}
	}
	
	/**
	 * Every message dismisses the progress dialog, including the points and avatar messages.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
			if(msg.arg1 == 6){ 
				integral.setText(msg.obj.toString());
			}
			else if(msg.obj!=null && msg.obj.getClass().getName().equals(new ArrayList<MemberServiceMain_bean>().getClass().getName())){
				ArrayList<MemberServiceMain_bean> arr = (ArrayList<MemberServiceMain_bean>) msg.obj;
				MemberServiceMain_Adapter adapter = null;
					// The last entry of every page is discarded before display.
					arr.remove(arr.size()-1);
					switch(msg.arg1){
					case 0: //刷新
						// A full page of 20 rows adds the load-more footer, before the adapter is
						// set.
						if(arr.size() == 20){
							loading();
						}
						adapter = new MemberServiceMain_Adapter(MemberServiceMain.this, arr);
						for(MemberServiceMain_bean b : arr){
							// For each download URL, adapter.map records what Utils.exists_book
							// returns for the book name derived from that URL.
							adapter.map.put(b.getDownLoadUrl(), Utils.exists_book(Utils.returnBookname(b.getDownLoadUrl())));
						}
						listview.setAdapter(adapter);
						break;
					case 1: //加载更多
						// the list wraps its adapter once a footer has been added
						ListAdapter current = listview.getAdapter();
						if(current instanceof HeaderViewListAdapter){
							current = ((HeaderViewListAdapter) current).getWrappedAdapter();
						}
						adapter = (MemberServiceMain_Adapter) current;
						// A short page is the last one, so the footer is removed; new rows and
						// their map entries are appended to the existing adapter.
						if(arr.size() != 20){
							listview.removeFooterView(layout);
						}
						btn_load.setVisibility(View.VISIBLE);
						text_load.setVisibility(View.GONE);
						for(MemberServiceMain_bean b : arr){
							adapter.arr.add(b);
							adapter.map.put(b.getDownLoadUrl(), Utils.exists_book(Utils.returnBookname(b.getDownLoadUrl())));
						}
						adapter.notifyDataSetChanged();
						break;
					}
				}else if(msg.arg1==33){
					icon.setImageBitmap((Bitmap)msg.obj);
				}
			 else{
					Toast.makeText(MemberServiceMain.this,msg.obj.toString() ,Toast.LENGTH_SHORT).show();
				}
			};
			};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		database.close();
	}
	
	/**
	 * Inflates the footer with the load-more button and the loading label, and routes the button's
	 * clicks to onClick.
	 */
	public void loading(){
		layout = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.loadmore, null);
		text_load = (Button) layout.findViewById(R.id.pd);
		btn_load = (Button)layout.findViewById(R.id.load_more);
		listview.addFooterView(layout);
		btn_load.setOnClickListener(this);
		text_load.setFocusable(false);
	}
	
}
