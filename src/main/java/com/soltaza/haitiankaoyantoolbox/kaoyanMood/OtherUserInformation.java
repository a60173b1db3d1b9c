/*
 * Shows another user's profile (nickname, face image, gender mark, ranking, star level) from
 * Intent extras and pages through that user's mood posts. onCreate fills the header, starts a
 * thread that downloads the face image, and, when the network is up, starts a PersonMoodTask for
 * the current page. Every background result returns to the one handler, which tells the kinds
 * apart by arg1. When a page arrives it drops the list's last element, fills the adapter with
 * placeholder images, and starts MyThread, whose reply later overwrites those placeholders from
 * the end. The title-right button follows or unfollows the user through a POST on its own thread
 * and adjusts the "MyListen" count in SharedPreferences on success.
 */
package com.soltaza.haitiankaoyantoolbox.kaoyanMood;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.soltaza.haitiankaoyantoolbox.R;
import com.soltaza.haitiankaoyantoolbox.answerCenter.AnswerStateBean;
import com.soltaza.haitiankaoyantoolbox.memberService.MemberServiceActivity;
import com.soltaza.haitiankaoyantoolbox.util.Get_pictures;
import com.soltaza.haitiankaoyantoolbox.util.IsNetWork;
import com.soltaza.haitiankaoyantoolbox.util.Parent_for_Activity;
import com.soltaza.haitiankaoyantoolbox.util.RequestParseJsonData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 其他用户资料及其心情列表
 * */
public class OtherUserInformation extends Parent_for_Activity{
	
	private Button btn_load=null;
	private TextView text_load=null;
	private ProgressDialog pd = null;
	/**
	 * Number of the next page to request; it is sent as "page" and advanced only in one handler
	 * branch.
	 */
	private int page = 1;
	private ListView personList;
	/**
	 * Built from the first page; later pages are appended to its test and bitmap lists, and its
	 * count grows to match.
	 */
	PersonMoodOrderAdapter adapter;
	/**
	 * Obtained from handler, so once sent it is delivered to handleMessage on the main thread.
	 */
	private Message message;
	private List<PersonMoodBean> test=null;//当前页的心情列表
	private ImageView face_head = null;
	private TextView person_position = null;
	private TextView user_nich = null;
	private ImageView member_service_main_star = null;
	private TextView person_dengji = null;
	private ImageView mark = null;
	/**
	 * The "data" preferences, which hold the logged-in username and the MyListen follow count.
	 */
	private SharedPreferences spf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.init("用户资料", R.layout.person_list, "");
		
		super.onCreate(savedInstanceState);
		spf=getSharedPreferences("data", MODE_PRIVATE);
		// Without a "chat" extra, "ABC" equal to "my" means the user is already followed, so the
		// button offers removal.
		if(getIntent().getStringExtra("chat")==null)
		{
			if(getIntent().getStringExtra("ABC").equals("my")){
				title_right.setText("- 取消关注");
			}else{
				title_right.setText("+ 添加关注");
			}
		}else{
			title_right.setVisibility(View.INVISIBLE);
		}
		RadioGroup gone = (RadioGroup)findViewById(R.id.seletor_three_gone);
		gone.setVisibility(View.GONE);
		personList = (ListView) this.findViewById(R.id.person_list);
		user_nich = (TextView) this.findViewById(R.id.user_nich);
		mark = (ImageView) this.findViewById(R.id.usermark_woman);
		LayoutInflater inflater=getLayoutInflater();
		// The load-more footer with its button and progress text is attached before any adapter is
		// set, because ListView before API 19 rejects footers added after setAdapter.
		layout = (LinearLayout) inflater.from(this).inflate(R.layout.loadmore, null);
		btn_load=(Button)layout.findViewById(R.id.load_more);
		text_load=(TextView)layout.findViewById(R.id.pd);
		person_dengji = (TextView) findViewById(R.id.person_tequan);
		btn_load.setOnClickListener(this);
		person_dengji.setOnClickListener(this);
		personList.addFooterView(layout);
		face_head = (ImageView) this.findViewById(R.id.pserson_list_img_top);
		person_position = (TextView) this.findViewById(R.id.person_paihang);
		member_service_main_star = (ImageView) this.findViewById(R.id.member_service_main_star);
		
		user_nich.setText("用户昵称："+getIntent().getStringExtra("NichName"));
		// The face image is downloaded off the main thread, and its arg1 8 reply sets face_head.
		new Thread(new Runnable(){

			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				msg.arg1 = 8;
				msg.obj = Get_pictures.getHttpBitmap(getIntent().getStringExtra("FaceImage"));
				msg.sendToTarget();
			}
			
		}).start();
		// For "1" the follow row, ranking and privilege link are hidden and the authentication
		// view stays; otherwise the gender, position and star level are shown and authentication
		// is hidden.
		if(getIntent().getStringExtra("IsHaiTian").equals("1")){
			LinearLayout l1 = (LinearLayout) this.findViewById(R.id.attention);
			l1.setVisibility(View.GONE);
			person_position.setVisibility(View.GONE);
			person_dengji.setVisibility(View.GONE);
			
		}else{
			System.out.println(getIntent().getStringExtra("Sex"));
			if(getIntent().getStringExtra("Sex").equals("1")){
				mark.setImageResource(R.drawable.usermark_man);
			}else{
				mark.setImageResource(R.drawable.usermark_woman);
			}
			this.findViewById(R.id.authentication).setVisibility(View.GONE);
			person_position.setText(getIntent().getStringExtra("Position"));
			// Groups "0", "100" and "200" map to three, four and five stars; any other value
			// leaves the layout's default image and text.
			if(getIntent().getStringExtra("Group").equals("0")){
					member_service_main_star.setImageResource(R.drawable.bigstar3);
					person_dengji.setText("三星用户享受的特权待遇");
			}else if(getIntent().getStringExtra("Group").equals("100")){
					member_service_main_star.setImageResource(R.drawable.bigstar4);
					person_dengji.setText("四星用户享受的特权待遇");
			}else if(getIntent().getStringExtra("Group").equals("200")){
					member_service_main_star.setImageResource(R.drawable.bigstar5);
					person_dengji.setText("五星用户享受的特权待遇");
			}
		}
		
		if(IsNetWork.isNet(this)){
			//弹出进度对话框
			pd = new ProgressDialog(OtherUserInformation.this);
			pd.setTitle("海天考研");
			pd.setMessage("请耐心等待...");
			pd.show();
			message = this.handler.obtainMessage();
			Map<String,String> map = new HashMap<String,String>();
			map.put("UserName", getIntent().getStringExtra("UserName"));
			map.put("page", ""+page);
			PersonMoodTask task = new PersonMoodTask(message,getString(R.string.url_api)+"OtherFrameList.ashx","UTF-8", map);
			//开始异步加载任务
			task.execute();
		}else{
			Toast.makeText(OtherUserInformation.this,"当前网络不可用",Toast.LENGTH_SHORT).show();
		}
	}
	
	
		private View layout;
		private int Max;
	/**
	 * Created while the activity is constructed on the main thread, so every message is handled on
	 * the UI thread one at a time.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			System.out.print("handler");
			// Any message closes the progress dialog, including face-image and follow replies.
			if(pd != null){
				pd.dismiss();
			}
			//判断收到的消息
			if(msg.arg1==1){
				Toast.makeText(OtherUserInformation.this, "他还没有发表任何心情", Toast.LENGTH_SHORT).show();
				
				}else{
					if(msg.arg1==2){//有数据，将数据显示到ListView中
						test =(List<PersonMoodBean>) msg.obj;
						// With 21 received elements Max is 20, so removing index 20 leaves 20
						// entries and count ends up equal to the number kept.
						Max = test.size()-1;
						test.remove(Max);
						// Although MyThread starts first, its arg1 4 reply cannot run until this
						// handleMessage returns, so the adapter below already exists when the
						// images arrive.
						MyThread myThread = new MyThread(test, handler, OtherUserInformation.this);
						Thread thread = new Thread(myThread);
						thread.start();
						
						// The branch depends on msg.what from the task: 1 builds a fresh adapter,
						// a value equal to page appends, and otherwise page 1 builds while later
						// pages append, after which page advances.
						if(msg.what == 1){
							adapter = new PersonMoodOrderAdapter(OtherUserInformation.this,test,getString(R.string.url_api),handler);
							adapter.count = Max;
							for (PersonMoodBean personMoodBean : test) {
								// One placeholder per entry keeps adapter.bitmap aligned by index
								// with the entries until MyThread's images replace them.
								adapter.bitmap.add(BitmapFactory.decodeResource(getResources(), R.drawable.img_default));
							}
							personList.setAdapter(adapter);
							personList.removeFooterView(layout);
						}else{
							if(page==msg.what){
								adapter.count+=Max;
								text_load.setVisibility(View.GONE);
								for (PersonMoodBean personMoodBean : test) {
									adapter.test.add(personMoodBean);
									adapter.bitmap.add(BitmapFactory.decodeResource(getResources(), R.drawable.img_default));
								}
								adapter.notifyDataSetChanged();
								personList.removeFooterView(layout);
							}else{
								if (page==1) {
									adapter = new PersonMoodOrderAdapter(OtherUserInformation.this, test, getString(R.string.url_api), handler);
									adapter.count = Max;
									for (PersonMoodBean personMoodBean : test) {
										adapter.bitmap.add(BitmapFactory.decodeResource(getResources(), R.drawable.img_default));
									}
									personList.setAdapter(adapter);
								} else {
									// After the removal above, test.size() equals Max, so this
									// matches the other append branch.
									adapter.count += test.size();
									for (PersonMoodBean personMoodBean : test) {
										adapter.test.add(personMoodBean);
										adapter.bitmap.add(BitmapFactory.decodeResource(getResources(), R.drawable.img_default));
									}
									text_load.setVisibility(View.GONE);
									adapter.notifyDataSetChanged();
									btn_load.setVisibility(View.VISIBLE);
								}
								page++;
							}
							
						}
						
					}
					else if(msg.arg1==3){
						Toast.makeText(OtherUserInformation.this, "访问服务器失败", Toast.LENGTH_SHORT).show();
						
					}
					else if (msg.arg1==4) {
						// 用下载好的头像替换末尾的默认图片
						ArrayList<Bitmap> bitmap = (ArrayList<Bitmap>) msg.obj;
						// The last bitmap.size() placeholders are replaced. With 25 placeholders
						// and 5 images, l is 20, so indices 20 to 24 take images 0 to 4.
						if(test.size() !=20){
							int k=0;
							int l = adapter.bitmap.size() - bitmap.size();
							for (int i = l; i < adapter.bitmap.size(); i++) {
								adapter.bitmap.set(i, bitmap.get(k));
								adapter.notifyDataSetChanged();
								k++;
							}
						}else{
							int k=0;
							// For a full page of 20 the offset is fixed at 20 from the end. With
							// 40 placeholders, indices 20 to 39 take images 0 to 19.
							int l = adapter.bitmap.size() - 20;
							for (int i = l; i < adapter.bitmap.size(); i++) {
								adapter.bitmap.set(i, bitmap.get(k));
								adapter.notifyDataSetChanged();
								k++;
							}
						}
					}else if(msg.arg1==8){
						face_head.setImageBitmap((Bitmap)msg.obj);
					}else if(msg.arg1 == 44){
						AnswerStateBean state = (AnswerStateBean) msg.obj;
						// Only state "200" counts as success; other states do nothing and leave
						// the screen open.
						if(state.getState().equals("200")){
							Toast.makeText(getApplicationContext(), "删除成功", Toast.LENGTH_SHORT).show();
							// The stored follow count goes down by one to match the removal before
							// the screen closes.
							spf.edit().putInt("MyListen", spf.getInt("MyListen", 0)-1).commit();
							finish();
						}
					}else if(msg.arg1 == 55){
						AnswerStateBean state = (AnswerStateBean) msg.obj;
						if(state.getState().equals("200")){
							 Toast.makeText(getApplicationContext(), "添加成功", Toast.LENGTH_SHORT).show();
							 // The follow count goes up by one on success; the screen closes on
							 // failure too.
							 getSharedPreferences("data", MODE_PRIVATE).edit().putInt("MyListen", getSharedPreferences("data", MODE_PRIVATE).getInt("MyListen", 0)+1).commit();
							 finish();
						 }else{
							 Toast.makeText(getApplicationContext(), "添加失败", Toast.LENGTH_SHORT).show();
							 finish();
						 }
					}
				}
			}
		};
		@Override
		public void onClick(View v) {
			
			// Load-more shows the progress text, hides the button and requests the current page;
			// the handler appends the result and shows the button again.
			if(v==btn_load){
				text_load.setVisibility(View.VISIBLE);
				//将加载按钮隐藏
				btn_load.setVisibility(View.GONE);
				//开始启动异步任务
				message = this.handler.obtainMessage();
				Map<String,String> map = new HashMap<String,String>();
				map.put("UserName", getIntent().getStringExtra("UserName"));
				map.put("page", ""+page);
				PersonMoodTask task = new PersonMoodTask(message,getString(R.string.url_api)+"OtherFrameList.ashx","UTF-8", map);
				//开始异步加载任务
				task.execute();
				
			}else if (v.getId() == R.id.title_right) {
				AlertDialog.Builder builder = new AlertDialog.Builder(OtherUserInformation.this);
				// The same "ABC" check as in onCreate decides whether the dialog unfollows or
				// follows.
				if(getIntent().getStringExtra("ABC").equals("my")){
					builder.setTitle("海天考研");
					
					builder.setMessage("确定要取消该关注？");
					
					builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {  
					      public void onClick(DialogInterface arg0, int arg1) { 
					    	  new Thread(){

								@Override
								public void run() {
									// The POST runs off the main thread with the logged-in
									// username from preferences and the viewed user. The reply is
									// parsed into AnswerStateBean and posted as arg1 44. Any
									// exception is only printed, so no message is sent and the
									// screen stays open.
									Map<String,String> map = new HashMap<String,String>();
									map.put("UserName", getSharedPreferences("data", MODE_PRIVATE).getString("username", ""));
									map.put("InterestUserName", getIntent().getStringExtra("UserName"));
									String string;
									try {
										string = RequestParseJsonData.sendHttpClientPost(getString(R.string.url_api)+"DeleteInterestUser.ashx?", map, "UTF-8");
										Gson gson = new Gson();
										AnswerStateBean state = gson.fromJson(string,AnswerStateBean.class);
										Message msg = handler.obtainMessage();
										msg.obj = state;
										msg.arg1 = 44;
										msg.sendToTarget();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
					    	  }.start();
					      } 
					    }); 
					builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {   
					      public void onClick(DialogInterface arg0, int arg1) {   
					    	  builder.setCancelable(true);  
					      }   
					    }); 
					builder.show(); 
				}else{
					builder.setTitle("海天考研");
					
					builder.setMessage("确定要添加该关注？");
					
					builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {  
					      public void onClick(DialogInterface arg0, int arg1) { 
					    	  new Thread(){

								@Override
								public void run() {
									// Same flow as the unfollow request, but it calls
									// AddFriendUser and posts arg1 55.
									Map<String,String> map = new HashMap<String,String>();
									map.put("UserName", getSharedPreferences("data", MODE_PRIVATE).getString("username", ""));
									map.put("InterestUserName", getIntent().getStringExtra("UserName"));
									String string;
									try {
										string = RequestParseJsonData.sendHttpClientPost(getString(R.string.url_api)+"AddFriendUser.ashx?", map, "UTF-8");
										Gson gson = new Gson();
										AnswerStateBean state = gson.fromJson(string,AnswerStateBean.class);
										Message msg = handler.obtainMessage();
										msg.obj = state;
										msg.arg1 = 55;
										msg.sendToTarget();
									} catch (Exception e) {
										e.printStackTrace();
									}
									
								}
					    	  }.start();
					      } 
					    }); 
					builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {   
					      public void onClick(DialogInterface arg0, int arg1) {   
					    	  builder.setCancelable(true);  
					      }   
					    }); 
					builder.show();
				}
			}else if(v.getId() == R.id.title_back){
				finish();
			}else if(v == person_dengji){
				// Opens the member service page with the star level both as the raw Group text and
				// as the parsed integer.
				Intent intent = new Intent(OtherUserInformation.this,MemberServiceActivity.class);
				intent.putExtra("ABC", "ABC");
				intent.putExtra("star", getIntent().getStringExtra("Group"));
				intent.putExtra("Group", Integer.valueOf(getIntent().getStringExtra("Group")));
				startActivity(intent);
			}
		}

}
