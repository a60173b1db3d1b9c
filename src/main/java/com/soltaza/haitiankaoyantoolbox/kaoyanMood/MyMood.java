/*
 * Shows the logged-in user's own mood list with a profile header and a load-more footer. onCreate
 * fills the header from the "data" preferences, then posts page 1 to OtherFrameList.ashx through
 * PersonMoodTask, using a Message from handler. Every result comes back to handleMessage,
 * including avatar downloads from MyThread and from the local threads. handleMessage branches on
 * arg1: list pages build or extend PersonMoodOrderAdapter, bitmap batches replace default avatars,
 * and a single avatar is shown and stored in the SQLite userdata table. The fields page, test,
 * adapter and Max are shared between these callbacks and onClick.
 */
package com.soltaza.haitiankaoyantoolbox.kaoyanMood;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.soltaza.haitiankaoyantoolbox.R;
import com.soltaza.haitiankaoyantoolbox.memberService.MemberServiceActivity;
import com.soltaza.haitiankaoyantoolbox.memberService.Modification_userdata;
import com.soltaza.haitiankaoyantoolbox.util.DB_util;
import com.soltaza.haitiankaoyantoolbox.util.Get_pictures;
import com.soltaza.haitiankaoyantoolbox.util.IsNetWork;
import com.soltaza.haitiankaoyantoolbox.util.JsonBean;
import com.soltaza.haitiankaoyantoolbox.util.RequestParseJsonData;
import com.soltaza.haitiankaoyantoolbox.util.SchoolMessApplication;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//我的心情界面
public class MyMood extends Activity implements View.OnClickListener {
	private Button btn_load = null;
	private TextView text_load = null;
	private ProgressDialog pd = null;
	
	/**
	 * Page number sent with the next request. It starts at 1 and is incremented only in the final
	 * else branch of the arg1 2 case.
	 */
	private int page = 1;
	private ListView personList;
	PersonMoodOrderAdapter adapter;
	private Message message;
	
	private List<PersonMoodBean> test = null;
	LinearLayout loadingLayout;
	private View layout;
	private ImageView face_head = null;
	private TextView person_position=null;
	private TextView user_nich=null;
	private ImageView member_service_main_star=null;
	private TextView person_dengji=null;
	private ImageView mark=null;
	/**
	 * Size of the last received page after its final element is dropped; it is copied into
	 * adapter.count.
	 */
	private int Max;
	private SQLiteDatabase database;
	private Cursor cursor;
	private Bitmap bit=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_list);
		// Writable database kept for the activity's life; only the arg1 5 and 6 branches write
		// avatars through it.
		database= new DB_util(MyMood.this, null, 1).getWritableDatabase();
		personList = (ListView) findViewById(R.id.person_list);
		user_nich=(TextView)findViewById(R.id.user_nich);
		
		((SchoolMessApplication) getApplication()).add(this);

		layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.loadmore, null);// 得到加载更多对象

		btn_load = (Button) layout.findViewById(R.id.load_more);
		text_load = (TextView) layout.findViewById(R.id.pd);
		// 为加载更多标签添加单击事件监听器
		btn_load.setOnClickListener(this);

		// The footer is attached here, before handleMessage sets the adapter; on older platform
		// levels, adding a footer after setAdapter throws.
		personList.addFooterView(layout);
		
		mark=(ImageView)findViewById(R.id.usermark_woman);
		// An empty or missing NickName shows a prompt to set one instead of a name.
		if(!getSharedPreferences("data", Activity.MODE_PRIVATE).getString("NickName","").equals("")){
			user_nich.setText("用户昵称："+getSharedPreferences("data", Activity.MODE_PRIVATE).getString("NickName", ""));
		}else{
			user_nich.setText("用户昵称：你还没有昵称赶紧设置一个吧");
		}
		
		user_nich.setOnClickListener(this);
		/* ------------------设置登陆者的头像和用户的设置star及等级 */
		face_head = (ImageView) findViewById(R.id.pserson_list_img_top);
		person_position=(TextView)findViewById(R.id.person_paihang);
		
		member_service_main_star=(ImageView)findViewById(R.id.member_service_main_star);
		person_dengji=(TextView)findViewById(R.id.person_tequan);
		person_dengji.setOnClickListener(this);
		// IsHaiTian defaults to 9, so only a stored 1 hides the attention row, position, level
		// text and sex mark. Any other value keeps them and picks the mark from Sex ("1" man, "0"
		// woman, anything else hides it), while hiding the authentication row instead.
		if(this.getSharedPreferences("data", Activity.MODE_PRIVATE).getInt("IsHaiTian", 9)==1){
			LinearLayout l1=(LinearLayout)findViewById(R.id.attention);
			l1.setVisibility(View.GONE);
			person_position.setVisibility(View.GONE);
			person_dengji.setVisibility(View.GONE);
			ImageView img=(ImageView)findViewById(R.id.usermark_woman);
			img.setVisibility(View.GONE);
		}else{
			if(this.getSharedPreferences("data", Activity.MODE_PRIVATE).getString("Sex", "").equals("1")){
				mark.setImageResource(R.drawable.usermark_man);
			}else if(this.getSharedPreferences("data", Activity.MODE_PRIVATE).getString("Sex", "").equals("0")){
				mark.setImageResource(R.drawable.usermark_woman);
			}else{
				mark.setVisibility(View.GONE);
			}
			
			LinearLayout lay=(LinearLayout)findViewById(R.id.authentication);
			lay.setVisibility(View.GONE);
			person_position.setText(this.getSharedPreferences("data", Activity.MODE_PRIVATE).getString("Position",""));
			
			System.out.println("GroupID="+this.getSharedPreferences("data", Activity.MODE_PRIVATE).getInt("GroupID", 0));
			
			
		}
		
		
		/******---------------------------------------------------------------------*/
		// 检查网络状态
		if (IsNetWork.isNet(MyMood.this)) {
			// 弹出对话框
			pd = new ProgressDialog(this);
			// The dialog is created only when a connection exists, so pd stays null offline;
			// handleMessage dismisses it after any result.
			pd.setTitle("处理中·······");
			pd.setMessage("请耐心等待");
			// 显示
			pd.show();
			final String encode = "UTF-8";
			message = handler.obtainMessage();
			Map<String, String> map = new HashMap<String, String>();
			// UserName and LoginUserName both carry the stored username, so the request targets
			// the user's own moods. The Message is obtained from handler, so sending it delivers
			// to handleMessage.
			map.put("UserName", this.getSharedPreferences("data", Activity.MODE_PRIVATE).getString("username", ""));
			map.put("page", page + "");
			map.put("LoginUserName",this.getSharedPreferences("data", Activity.MODE_PRIVATE).getString("username", ""));
			PersonMoodTask task = new PersonMoodTask(message, getString(R.string.url_api)+"OtherFrameList.ashx",
					encode, map);
			task.execute();
		} else {// 如果没有网络连接
			Toast.makeText(MyMood.this, "当前网络不可用", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Created as a field on the main thread, so handleMessage runs there and may touch views. A
	 * message arriving while IsNetWork reports no connection is dropped whole, including the
	 * dialog dismissal.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			System.out.print("handler");
			if (IsNetWork.isNet(getApplicationContext())) {
				if (msg.arg1 == 1) {// 如果没有心情信息
					// arg1 1, no moods: a worker thread posts the username to UserObj.ashx and
					// reads FaceImage from the JSON, then a second thread downloads that image.
					// The downloaded bitmap goes out as arg1 5 on the same Message; if the request
					// or parsing throws, the default image is sent that way instead.
					String username=getSharedPreferences("data", Activity.MODE_PRIVATE).getString("username","");
					new Thread(){public void run() {
						String urlPath=getString(R.string.url_api) + "UserObj.ashx?";
						HashMap<String,String> hash=new HashMap<String,String>();
						final Message msg=handler.obtainMessage();
						hash.put("username",username);
						System.out.println("新 用户我的心情地址加载头像 "+msg.obj);
						try {
							String mess=RequestParseJsonData.sendHttpClientPost(urlPath, hash,"utf-8");
							JsonBean jsonBean = RequestParseJsonData.getBean(MyMood.this, mess);
							msg.obj=jsonBean.getFaceImage();
							final String urlIcon=(String) msg.obj;
							System.out.println("新 用户我的心情地址="+msg.obj);
							new Thread(){public void run() {
								Bitmap bit=Get_pictures.getHttpBitmap(urlIcon);
								msg.obj=bit;
								msg.arg1=5;
								msg.sendToTarget();
								System.out.println("新 用户我的心情，重新获取"+msg.obj);
							}}.start();
							
						} catch (Exception e) {
							msg.obj=BitmapFactory.decodeResource(getResources(), R.drawable.img_default);
							msg.arg1=5;
							msg.sendToTarget();
							System.out.println("新 用户我的心情获取头像异常，Exception====="+e);
						}
						
					}}.start();
					// The toast shows at once; the avatar arrives later through arg1 5.
					Toast.makeText(MyMood.this, "您还没有发表任何心情", Toast.LENGTH_SHORT).show();
				} else if (msg.arg1 == 2) {// 有心情信息
					test = (List<PersonMoodBean>) msg.obj;
					// The last element of the page is removed before display. Example: 21 received
					// elements give Max 20, index 20 is dropped and 20 moods remain, so Max equals
					// the kept count.
					Max=test.size()-1;
					test.remove(Max);//用于得到总心情总数
					// MyThread gets this page and the handler. The arg1 4 branch below takes a
					// bitmap list from this handler to replace the default avatars added here.
					MyThread thread = new MyThread(test, handler, MyMood.this);// 开启多线程
					Thread t = new Thread(thread);
					t.start();
					// msg.what picks the path: 1 builds a new adapter, a value equal to page
					// appends, and anything else falls to the last branch. Only that last branch
					// increments page and restores the load-more button; the first two remove the
					// footer.
					if (msg.what == 1) {// 如果是初始化心情信息
						// 创建PersonMoodOrderAdapter对象，参数分别为（上下文；数据集合；截取网络地址；处理器）
						adapter = new PersonMoodOrderAdapter(MyMood.this, test, getString(R.string.url_api),handler);
						adapter.count = Max;
						// 为头像图片的Bitmap集合添加默认头像
						for (PersonMoodBean b : test) {
							// One default avatar per mood keeps adapter.bitmap index-aligned with
							// the mood list, which the arg1 4 branch relies on when it overwrites
							// the tail.
							adapter.bitmap.add(BitmapFactory.decodeResource(getResources(),
									R.drawable.img_default));
						}// 为心情列表设置适配器
						personList.setAdapter(adapter);
						personList.removeFooterView(layout);
						
					} else if (msg.what == page) {// 如果原来的心情列表已初始化，并且加载的页号和应返回的页号一致时
						
						// Example: with 20 moods shown and a page of 15 kept moods, count becomes
						// 35, matching 35 bitmaps.
						adapter.count+= Max;
						text_load.setVisibility(View.GONE);// 隐藏“正在加载”文本
						// 添加心情数据
						for (PersonMoodBean b : test) {
							adapter.test.add(b);
							adapter.bitmap.add(BitmapFactory.decodeResource(
									getResources(), R.drawable.img_default));
						}
						adapter.notifyDataSetChanged();// 数据集改变
						personList.removeFooterView(layout);

					} else {// 超出加载的页号和应返回的页号时
						// With page still 1 this is the first page, so a fresh adapter is built;
						// the footer stays, so further pages can be requested.
						if (page == 1) {// 心情列表无初始化，并且初始化的页号和应返回的页号的时候
							adapter = new PersonMoodOrderAdapter(MyMood.this, test, getString(R.string.url_api),handler);
							// 为头像图片的Bitmap集合添加默认头像
							for (PersonMoodBean b : test) {
								adapter.bitmap.add(BitmapFactory.decodeResource(getResources(),
										R.drawable.img_default));
							}
							adapter.count=Max;
							personList.setAdapter(adapter);
						} else {
							// 数据量增加
							adapter.count+=test.size();
							// 添加心情数据
							for (PersonMoodBean b :test) {
								adapter.test.add(b);
								adapter.bitmap.add(BitmapFactory.decodeResource(getResources(),
										R.drawable.img_default));
							}
							// test.size() equals Max after the removal above, so count grows the
							// same way as in the append branch.
							text_load.setVisibility(View.GONE);// 隐藏“正在加载”文本
							adapter.notifyDataSetChanged();
							// Re-showing the button lets the user request the now-incremented
							// page.
							btn_load.setVisibility(View.VISIBLE);
						}
						// 心情页号加1
						page++;
					}
				} else if (msg.arg1 == 3) {// 提示执行心情获取错误
					// arg1 3, request failure: on page 1 only the dialog is reset, at the end.
					// Later pages swap the loading text back for the button, so the same page
					// number can be requested again.
					Toast.makeText(getParent(), "访问服务器失败", Toast.LENGTH_SHORT)
							.show();
					if (page == 1) {
						
					} else {
						text_load.setVisibility(View.GONE);
						btn_load.setVisibility(View.VISIBLE);// 显示“加载更多”按钮
					}
				} else if (msg.arg1 == 4) {// 执行头像加载操作
					// 获取Bitmap集合
					ArrayList<Bitmap> b = (ArrayList<Bitmap>) msg.obj;
					int group=msg.arg2;
					System.out.println("MyMood我的心情等级="+group);
					face_head.setImageBitmap(b.get(0));
					System.out.println(" 我的心情，用户头头像"+ b);
					Bitmap b1=BitmapFactory.decodeResource(
							getResources(), R.drawable.img_default);
					System.out.println("我的心情，默认头像"+b1);
					// Avatars overwrite the tail of adapter.bitmap. Example: with 25 bitmaps and 5
					// new ones, indices 20 to 24 take b[0] to b[4]. With a page of exactly 20, the
					// last 20 entries are replaced, which needs b to hold at least 20 bitmaps.
					if (test.size() != 20) {// 判断当前心情列表size是否是20，若不是，则进入if
						int m = 0;
						// 更新头像的Bitmap集合，start为数据集（若少于20）的开始位置
						for (int i = adapter.bitmap.size()
								- b.size(); i < adapter.bitmap.size(); i++) {
							adapter.bitmap.set(i, b.get(m++));
							adapter.notifyDataSetChanged();
						}
					} else {// 心情列表size等于20
						int m = 0;
						// 更新头像的Bitmap集合，start为数据集（等于20）的开始位置
						for (int i = adapter.bitmap.size()
								- 20; i < adapter.bitmap.size(); i++) {
							adapter.bitmap.set(i, b.get(m++));
							adapter.notifyDataSetChanged();
						}
					}
					/* ---个人星的设置和等级的设置 */
					/* ---设置星  group是新增的数据 */
					if (group == 0) {// 三颗星
						member_service_main_star.setImageResource(R.drawable.bigstar3);
						person_dengji.setText("三星用户享受的特权待遇");
					} else if (group == 100) { // 四颗星
						member_service_main_star.setImageResource(R.drawable.bigstar4);
						person_dengji.setText("四星用户享受的特权待遇");
					} else if (group == 200) {// 五颗星
						member_service_main_star.setImageResource(R.drawable.bigstar5);
						person_dengji.setText("五星用户享受的特权待遇");
					}
					
				}else if(msg.arg1 == 5) {// 执行头像加载操作
					// arg1 5: a null bitmap falls back to the default image, so the header and the
					// stored row always get an image.
					bit=(Bitmap) msg.obj;
					if(bit==null){
						System.out.println("MyMood没取到头像");
						bit = BitmapFactory.decodeResource(getResources(), R.drawable.img_default);
					}
					System.out.println("我的心情获取到的头像、、、、"+String.valueOf(bit));
					face_head.setImageBitmap(bit);
					// 将头像保存到本地数据库
					Bitmap bmp = bit;
					// width*height*4 is the byte count of an ARGB_8888 bitmap and only presizes
					// the buffer. PNG is lossless, so the quality argument of 100 has no effect.
					int size = bmp.getWidth() * bmp.getHeight() * 4;
					ByteArrayOutputStream baos = new ByteArrayOutputStream(size);
					bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
					ContentValues values=new ContentValues();
					values.put("username",getSharedPreferences("data", Activity.MODE_PRIVATE).getString("username",""));
					values.put("userimg", baos.toByteArray());
					// Upsert by username: an existing row is updated, otherwise a new one is
					// inserted, keeping one row per user as far as this code writes.
					Cursor cursor = database.query("userdata", null,"username=?",new String[]{getSharedPreferences("data", Activity.MODE_PRIVATE).getString("username","")}, null, null, null);
					if(cursor.moveToNext()){
						Log.v("cursor++", "更新成功");
						database.update("userdata", values, "username=?",new String[]{getSharedPreferences("data", Activity.MODE_PRIVATE).getString("username","")});
					}else{
						Log.v("cursor++", "插入成功");
						database.insert("userdata", null, values);
					}
					// This local cursor shadows the field of the same name and is closed here
					// after the upsert.
					cursor.close();
				}else if(msg.arg1 == 6) {// 执行头像加载操作
					// arg1 6 repeats the arg1 5 handling step for step.
					bit=(Bitmap) msg.obj;
					if(bit==null){
						System.out.println("MyMood没取到头像");
						bit = BitmapFactory.decodeResource(getResources(), R.drawable.img_default);
					}
					System.out.println("我的心情获取到的头像、、、、"+String.valueOf(bit));
					face_head.setImageBitmap(bit);
					// 将头像保存到本地数据库
					Bitmap bmp = bit;
					int size = bmp.getWidth() * bmp.getHeight() * 4;
					ByteArrayOutputStream baos = new ByteArrayOutputStream(size);
					bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
					ContentValues values=new ContentValues();
					values.put("username",getSharedPreferences("data", Activity.MODE_PRIVATE).getString("username",""));
					values.put("userimg", baos.toByteArray());
					Cursor cursor = database.query("userdata", null,"username=?",new String[]{getSharedPreferences("data", Activity.MODE_PRIVATE).getString("username","")}, null, null, null);
					if(cursor.moveToNext()){
						Log.v("cursor++", "更新成功");
						database.update("userdata", values, "username=?",new String[]{getSharedPreferences("data", Activity.MODE_PRIVATE).getString("username","")});
					}else{
						Log.v("cursor++", "插入成功");
						database.insert("userdata", null, values);
					}
					cursor.close();
				}
				// Dismissed after every handled result, so the first-page dialog closes on a list,
				// an empty result or a failure.
				if (pd != null)
					pd.dismiss();// 去除对话框
			}
		}

	};

	@Override
	public void onClick(View v) {
		// Load more: swaps the button for the loading text and requests the current page. Unlike
		// onCreate, it sends only UserName and page.
		if (v == btn_load) {
			// 显示“正在加载”文本
			text_load.setVisibility(View.VISIBLE);
			// 隐藏“加载更多”按钮
			btn_load.setVisibility(View.GONE);
			message = handler.obtainMessage();
			// 设置POST发送的数据
			Map<String, String> map = new HashMap<String, String>();
			map.put("UserName", this.getSharedPreferences("data", Activity.MODE_PRIVATE).getString("username", ""));
			map.put("page", page + "");
			// 创建心情异步任务
			PersonMoodTask task = new PersonMoodTask(message, getString(R.string.url_api)+"OtherFrameList.ashx",
					"UTF-8", map);
			// 开始异步任务
			task.execute();
		}else if(v==person_dengji){
			// GroupID is passed twice, as the string extra "star" and the int extra "Group", with
			// the fixed extra "ABC" alongside.
			Intent intent=new Intent(MyMood.this,MemberServiceActivity.class);
			intent.putExtra("ABC", "ABC");
			intent.putExtra("star", this.getSharedPreferences("data", Activity.MODE_PRIVATE).getInt("GroupID", 0)+"");
			intent.putExtra("Group", this.getSharedPreferences("data", Activity.MODE_PRIVATE).getInt("GroupID", 0));
			startActivity(intent);
		}else if(v==user_nich){
			Intent intent=new Intent(MyMood.this,Modification_userdata.class);
			// Request code 0 is the one checked in onActivityResult.
			startActivityForResult(intent, 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 8 for request 0 rereads NickName; any other result keeps the current
		// text.
		if (requestCode == 0&&resultCode==8) {
			user_nich.setText("用户昵称："+getSharedPreferences("data", Activity.MODE_PRIVATE).getString("NickName", ""));
		}
	}

}
