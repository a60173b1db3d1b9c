/*
 * Runs a one-to-one chat screen with the user passed in the "userbean" extra. It loads the stored
 * history between that peer and the current user from SQLite, sends typed text to the server on a
 * worker thread, and appends incoming broadcasts to the list. Worker threads do not touch views;
 * they post Messages whose arg1 selects a branch in the shared handler, and that handler updates
 * the adapter's three parallel lists (content, time, mark) and the database. The ui flag decides
 * how chat_content stores a row, so callers set it first. Lifecycle callbacks keep the
 * application's chat-shown flag, the polling interval and the receiver registration in step with
 * whether the screen is visible.
 */
package com.soltaza.haitiankaoyantoolbox.memberService;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.soltaza.haitiankaoyantoolbox.R;
import com.soltaza.haitiankaoyantoolbox.kaoyanMood.OtherUserInformation;
import com.soltaza.haitiankaoyantoolbox.util.DB_util;
import com.soltaza.haitiankaoyantoolbox.util.Get_pictures;
import com.soltaza.haitiankaoyantoolbox.util.IsNetWork;
import com.soltaza.haitiankaoyantoolbox.util.Parent_for_Activity;
import com.soltaza.haitiankaoyantoolbox.util.RequestParseJsonData;
import com.soltaza.haitiankaoyantoolbox.util.SchoolMessApplication;

import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Chat_current_window extends Parent_for_Activity {
	/**
	 * Writable handle opened in onCreate and closed in onDestroy; the send-success branch reopens
	 * it briefly if a send completes after that.
	 */
	private SQLiteDatabase database;
	private String username;// 获取对方的用户名
	private ContentValues values;
	private MyReceiver myReceiver;
	private IntentFilter intentFilter;
	private String myname;// 我的用户名
	private EditText chat_content;// 发送出去的消息
	private ProgressDialog pd;
	private SchoolMessApplication school;
	private ListView listview;
	private Chat_current_window_adapter adapter;
	/**
	 * Peer profile from the launching intent; its username, nickname and icon bytes drive the
	 * title, the queries and the usermsg row. onCreate dereferences it at once, so the extra is
	 * required.
	 */
	private UserBean bean;
	/**
	 * Peer avatar decoded from bean.getBy(); it is handed to the adapter as youicon only after the
	 * own-avatar chain has finished.
	 */
	private Bitmap bits;
	/**
	 * Text taken from the input box when send was pressed; sendMess copies it at call time, and
	 * retries from the failure dialog resend this same value.
	 */
	private String content;
	private SimpleDateFormat formatter;
	private PrintStream print;
	/**
	 * Set by each caller just before chat_content: true stores the row only in chat_content with
	 * the given mark, false also copies it into the linshi table.
	 */
	private boolean ui ;

  protected void onCreate(Bundle savedInstanceState) {
	super.init("", R.layout.chat_window,"聊天记录");
	
	super.onCreate(savedInstanceState);  
	
	school=(SchoolMessApplication)getApplication();
	school.setChatWindowShown(true);
	System.out.println("聊天窗口加载onCreate");
	myReceiver=new MyReceiver();
	intentFilter=new IntentFilter();
	intentFilter.addAction("myReceiver");
	database=(new DB_util(this, null, 1)).getWritableDatabase();
	bean=(UserBean)getIntent().getSerializableExtra("userbean");//获取那个用户的传过来的bean
    myname=this.getSharedPreferences("data", MODE_PRIVATE).getString("username", "");
    username=bean.getUserName();
    byte[] imagequery=bean.getBy();
    bits=BitmapFactory.decodeByteArray(imagequery, 0, imagequery.length);
    System.out.println("聊天窗口获取到的用户名："+username);
    //清除之前存在临时表中的记录
    database.delete("linshi", "username=?", new String[]{username});
    listview=(ListView)findViewById(R.id.chat_window_listview);
    adapter=new Chat_current_window_adapter(Chat_current_window.this);
    //获取当前使用者的头像
    new Thread(){
 	   public void run(){
     			    String urlPath=getString(R.string.url_api)+"UserObj.ashx?";
     			    HashMap<String, String> hash=new HashMap<String, String>();
     			    hash.put("username", getSharedPreferences("data", MODE_PRIVATE).getString("username", ""));
     			    Message msg=handler.obtainMessage();
					try {
						String mess = RequestParseJsonData.sendHttpClientPost(urlPath, hash, "utf-8");
						msg.obj=RequestParseJsonData.getBean(Chat_current_window.this, 
								mess).getFaceImage();
						msg.arg1=7;
						msg.sendToTarget(); 
					} catch (Exception e) {
						e.printStackTrace();
						Bitmap bitmap=BitmapFactory.decodeResource(getResources(),R.drawable.img_default);
						msg.obj=bitmap;
						msg.arg1 =9;
						msg.sendToTarget();  
					}
     			   
 	   }
    }.start();
    String NickName=bean.getNickName();
    formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//时间格式
    if(!NickName.equals("")){
    	title_text.setText(NickName); 
    }else{
    	title_text.setText(bean.getUserName()); 
    }
    title_right.setText("更多操作");
    // Fills the adapter's lists before the adapter is attached; the ListView only receives it in
    // handler case 4.
    loaddata();
    findViewById(R.id.chat_send).setOnClickListener(this);//为发送控件设置监听
    chat_content=(EditText)findViewById(R.id.chat_content);//获取发送内容
  }
  /**
   * Runs on the main thread with arg1 as the message kind; the notifyDataSetChanged after the
   * switch redraws the list, except where case 3 returns early and refreshes on its own.
   */
  private Handler handler=new Handler(){
	  public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			switch(msg.arg1){
			case 0:
				if(pd!=null){
					pd.dismiss();
				}
				System.out.println("发送消息请求发送成功");
				System.out.println("Chat_current_window自己说的话,发送成功");
				Date curDate1 =  new Date(System.currentTimeMillis());//获取当前时间
	    		String time=formatter.format(curDate1); 
	    		// The three lists are parallel by index, so each gets one entry; false marks a
	    		// message sent by this user.
	    		adapter.mark.add(false);
	    		adapter.time.add(time);
	    		adapter.content.add(msg.obj.toString());//让刚发出去的信息直接显示在listview上{请求成功才显示，失败则不显示}
	    		//修改数据库，插入数据
	    		ui=true;
	    		boolean closed=!database.isOpen();//已离开窗口：另开数据库存下已发出的信息，存完再关
	    		if(closed) database=(new DB_util(Chat_current_window.this, null, 1)).getWritableDatabase();
	    		chat_content(myname,msg.obj.toString(),false,username);
	    		history();
	    		if(closed) database.close();
	    		chat_content.setText(null);//要发送完毕后，内容清除
				break;
			case 2:
				// Retry prompt raised by a failed sendMess(0). Picking the first item resends the
				// field content with type 0, so another failure brings this dialog back; any other
				// choice drops the message.
				AlertDialog.Builder b=new AlertDialog.Builder(Chat_current_window.this);
	    		b.setTitle(msg.obj.toString());
	    		String[] arr={"确定","取消"};
	    		b.setItems(arr, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						switch(which){
						case 0:
							pd=new ProgressDialog(Chat_current_window.this);
							pd.setMessage("请稍后...");
							pd.show();
							new Thread(){
								public void run(){
									try {
										Thread.sleep(10000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}.start();
							new Thread(){
								public void run(){
									sendMess(0);
								}
							}.start();
							break;
						}
					}
				}).create().show();
				break;
			case 3:
				if(pd!=null){
					pd.dismiss();
    			}
				// Case 3 messages come from the blacklist option. A States object carries a
				// numeric State, and anything else is shown as text.
				if(msg.obj.getClass().getName().equals(new States().getClass().getName())){
					States states=(States)msg.obj;
					switch (Integer.valueOf(states.State)) {
					case 200:
						Toast.makeText(getApplicationContext(), "操作成功", Toast.LENGTH_SHORT).show();
						// Result code passed to setResult when leaving, so the caller can tell
						// that a blacklist succeeded; otherwise it stays 0.
						shuaxin=44;
						adapter.notifyDataSetChanged();
						return;
					case -1:
						Toast.makeText(getApplicationContext(), "操作失败", Toast.LENGTH_SHORT).show();
						adapter.notifyDataSetChanged();
						return;
					}
					adapter.notifyDataSetChanged();
					return;
				}else{
			   Toast.makeText(getApplicationContext(), msg.obj.toString(),Toast.LENGTH_SHORT).show();
				}
				break;
			case 4:
				adapter.youicon=(Bitmap)msg.obj;
				listview.setAdapter(adapter);
				break;
			case 5:
				if(pd!=null){
					pd.dismiss();
				}
				Toast.makeText(getApplicationContext(), "连接成功！", Toast.LENGTH_SHORT).show();
				break;
			case 6:
				if(pd!=null){
					pd.dismiss();
				}
				Toast.makeText(getApplicationContext(), "连接失败！", Toast.LENGTH_SHORT).show();
				break;
			case 7:
				// Own avatar URL from the startup request. The download runs on another thread,
				// and a null bitmap falls back to the default image; both outcomes post arg1 9.
				String faceImg = (String) msg.obj;
				System.out.println("头像地址=" + faceImg);
	    		    // 把url格式的头像路径转换成Bitmap
					new Thread(){
						public void run() {
							Bitmap imagebitmap = Get_pictures
									.getHttpBitmap(faceImg);
							 Message msg=handler.obtainMessage();//再发一条消息出去
			                 msg.arg1=9;
			                 if(imagebitmap!=null){
			                	 msg.obj=imagebitmap;
			                	 System.out.println("获取到新头像="+msg.obj);
			                 }else{
			                	 msg.obj=BitmapFactory.decodeResource(getResources(),R.drawable.img_default);
			                	 System.out.println("没取到新头像="+msg.obj);
			                 } 
			                 msg.sendToTarget();
						};
					}.start();
					break;
			case 9:
				// Second link of the icon chain: once the own icon is set, the peer's decoded bits
				// are posted as arg1 4, which attaches the adapter.
				adapter.myicon=(Bitmap)msg.obj;
				System.out.println("设置新头像\tadapter.myicon="+adapter.myicon);
				  new Thread(){
					   public void run(){
				                 Message msg=handler.obtainMessage();//再发一条消息出去
				                 msg.arg1=4;
				                 msg.obj=bits;
				                 msg.sendToTarget();  
					   }
				   }.start();  
				break;
			case 10:
				if(pd!=null){
					pd.dismiss();
				}
				String error="抱歉，网络连接失败，请稍后再试！";
				Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
				break;
			}
			adapter.notifyDataSetChanged();
		}
	  };
  
  //将信息存入本地
  private void chat_content(String myname,String content,boolean b,String username){
		Date curDate1 =  new Date(System.currentTimeMillis());//获取当前时间
		String time=formatter.format(curDate1); 
		ContentValues values1=new ContentValues();
		values1.put("myname", myname);
		values1.put("username", username);
		values1.put("usercontent", content);
		values1.put("times", time);
		if(ui){
		values1.put("mark", ""+b+"");
		database.insert("chat_content", null, values1);
		}else{								
		database.insert("linshi", null, values1);
		values1.put("mark", "true");
		database.insert("chat_content", null, values1);
		}
  }
  
  //将以聊过的事加载到listview上  
  private void loaddata(){
	  Cursor cursor2=database.rawQuery("select * from chat_content where username=? and myname=?",new String[]{username,myname});
		ArrayList<String> arr_usercontent=new ArrayList<String>();
		ArrayList<Boolean> arr_mark=new ArrayList<Boolean>();
		ArrayList<String> arr_times=new ArrayList<String>();
		while(cursor2.moveToNext()){
		arr_usercontent.add(cursor2.getString(cursor2.getColumnIndex("usercontent")));
		Boolean mark=Boolean.valueOf(cursor2.getString(cursor2.getColumnIndex("mark")));
		arr_mark.add(mark);
		String time=cursor2.getString(cursor2.getColumnIndex("times"));
		arr_times.add(time);
		}
		cursor2.close();
		adapter.content=arr_usercontent;
		adapter.mark=arr_mark;
		adapter.time=arr_times;
		adapter.notifyDataSetChanged();
  }
  
  
  /**
   * Handles the "myReceiver" broadcasts registered in onStart; the extras sendTime, message and
   * name describe one incoming message.
   */
  public class MyReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			Date curDate1 =  new Date(System.currentTimeMillis());//获取当前时间
			String time=intent.getStringExtra("sendTime");
    		String message=intent.getStringExtra("message");
    		String name=intent.getStringExtra("name");
    		System.out.println("Chat_current_window,username="+username+"=?name="+name);
    		// A message from the open peer is shown at once and stored with mark true. A message
    		// from anyone else is only stored under its sender, with a copy in linshi.
    		if(username.equals(name)){
    		ui=true;
    		adapter.mark.add(true);
    		adapter.time.add(time);
    		adapter.content.add(message);
    		chat_content(myname,message,true,username);
    		history();
    		System.out.println("有新消息了:"+message);
    		}else{
    		ui=false;		
    		chat_content(myname,message,true,name);
    		history();
    		}
    		adapter.notifyDataSetChanged();
		}
		  
	  }
  
  
  
  
  /**
   * Between onStart and onStop the receiver is registered and polling uses getLunxuntime3;
   * notification 0 is cancelled because the chat is now in view.
   */
  protected void onStart(){
		super.onStart();
		school.setChatWindowShown(true);
		school.setLunxuntime(SchoolMessApplication.getLunxuntime3());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// From API 33 the export flag can be passed; NOT_EXPORTED keeps other apps from
			// delivering to this receiver.
			registerReceiver(myReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(myReceiver, intentFilter);
		}
	      NotificationManager notimer =school.getNotimer();
			if (school.getNotimer()!=null) {
			   notimer.cancel(0);
			}
		System.out.println("聊天窗口加载onStart");
		
  }
  
  /**
   * Reverses onStart: it restores getLunxuntime1 polling, clears this peer's linshi rows and
   * unregisters the receiver, so broadcasts arriving while hidden are not handled here.
   */
  protected void onStop(){
	  super.onStop();
		System.out.println("聊天窗口加载onStop");
		school.setChatWindowShown(false);
		school.setLunxuntime(school.getLunxuntime1());
		database.delete("linshi", "username=?", new String[]{username});
		unregisterReceiver(myReceiver);
  }
  
  protected void onResume(){
	  super.onResume();
	  System.out.println("聊天窗口加载onResume");
	  school.setChatWindowShown(true);
	  school.setLunxuntime(SchoolMessApplication.getLunxuntime3());
	  database.delete("linshi", "username=?", new String[]{username});
	  // Reloading on resume picks up any chat_content rows added while another screen was in
	  // front.
	  loaddata();
  }
  
  protected void onRestart(){
	  super.onRestart();
	  System.out.println("聊天窗口加载onRestart");
	  school.setChatWindowShown(true);
  }
  
  protected void onPause(){
	  super.onPause();
	  System.out.println("聊天窗口加载onPause");
	  school.setChatWindowShown(false);
	  database.delete("linshi", "username=?", new String[]{username});
  }
  
  protected void onDestroy(){
	  //结束活动
	  super.onDestroy();
	  setResult(shuaxin);
	  System.out.println("聊天窗口加载onDestroy");
	  school.setLunxuntime(school.getLunxuntime1());
	  // After this close, case 0 of the handler detects it through isOpen and opens its own
	  // handle.
	  database.close();
  } 
  
  
  /**
   * type 1 comes from the send button and reports failure with a toast (case 10); type 0 comes
   * from the retry dialog and asks again (case 2).
   */
  private void sendMess(final int type){
	  final String text=content;//本次要发送的内容，各线程各用各的
	  //开启子线程发送网络请求
		new Thread(new Runnable() {
  			
  			public void run() {
  					//把获取到的消息发送出去
  					 Pattern p=Pattern.compile("\\s*|\t|\r|\n");//清除空白和回车
  					 Matcher m=p.matcher(text);
  					 String content=m.replaceAll("");
  					 // Refreshes the shared myname field from preferences on this worker thread
  					 // before building the request.
  					 myname=getSharedPreferences("data", MODE_PRIVATE).getString("username", "");
  					 String urlPath=getString(R.string.url_api)+"SendMessage.ashx?";
  						HashMap<String, String> map=new HashMap<String, String>();
  						map.put("UserName", myname);//自己的用户名
  						map.put("ToUserName", username);//接收者的用户名
  						map.put("InfoContent", content);//发送的内容
  					 try{
  						// The response body is ignored; success means only that no exception was
  						// thrown.
  						RequestParseJsonData.sendHttpClientPost(urlPath, map, "UTF-8");
  						System.out.println("发送消息请求已发出");
    		    		 Message msg=new Message();//再发一条消息出去
    		    		 msg.arg1=0;//表示消息发送成功
    			         // Case 0 displays and stores this stripped text, not the typed text.
    			         msg.obj=content;
    		    		 handler.sendMessage(msg);
    		    	}catch(Exception e){
    		    		e.printStackTrace();
    		    		System.out.println("记录发送请求失败:"+e);
    		    		Message message=new Message();
    		    		{
    		    			if(type==0){
    		    			message.arg1=2;
    		    			message.obj="连接网络失败，要重新连接吗？";
    		    			handler.sendMessage(message);
    		    			
    		    			}else{
    		    			message.arg1=10;
    		    			handler.sendMessage(message);
    		    			}
    		    		}
    		    	}			
  				  
  			  };
  		    }).start();
  	
    }
  
@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
	// Only the first event of a key repeat finishes the screen, passing shuaxin as the result.
	if (keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0){
		setResult(shuaxin);
		finish();
	}	
	return false;
}
private int shuaxin;
public void onClick(View v) {
	switch(v.getId()){
	case R.id.title_back://返回按钮
		setResult(shuaxin);
		finish();
		break;
	case R.id.title_right:
		AlertDialog.Builder b=new AlertDialog.Builder(Chat_current_window.this);
		b.setTitle("提示框");
		String[] arr={"好友资料","查看历史记录","拉入黑名单","取消"};
		b.setItems(arr, new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				Intent intent;
				// Item 0 opens the peer's profile from bean fields; item 1 opens History_chat for
				// a result; item 2 starts the blacklist request and shows a progress dialog that
				// case 3 dismisses; item 3 does nothing.
				if (which==0) {
                     intent=new Intent(Chat_current_window.this, OtherUserInformation.class);
                     intent.putExtra("FaceImage",bean.getFaceImage() );
                     intent.putExtra("Position", bean.getPosition());
                     intent.putExtra("NichName", bean.getNickName());
                     intent.putExtra("Sex", bean.getSex());
                     intent.putExtra("IsHaiTian", bean.getIsHaiTian());
                     intent.putExtra("Group", bean.getGroupID());
                     intent.putExtra("UserName", bean.getUserName());
                     intent.putExtra("chat", "");
                     intent.putExtra("ABC", "my");
               		 startActivity(intent);

				}else if (which==1) {
					intent=new Intent(Chat_current_window.this, History_chat.class); 
					intent.putExtra("userbean", bean);	
					startActivityForResult(intent,0);
				}else if (which==2) {
					Message msg=handler.obtainMessage();
					msg.arg1=3;
					msg.obj=getString(R.string.url_api)+"AddFriendUser.ashx?";
					HashMap<String, String>map=new HashMap<String, String>();
					map.put("UserName", getSharedPreferences("data", MODE_PRIVATE).getString("username", ""));
					map.put("BlackUserName", bean.getUserName());
					new Tasks_(msg, map).execute();
					pd = new ProgressDialog(Chat_current_window.this);
	    		    pd.setMessage("请稍后...");
	    		    pd.show();
				}
			}
		});
		b.create().show();
		break;
	case R.id.chat_send://点击发送按钮
		//判断网络是否连接
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(chat_content.getWindowToken(), 0);
		// Stored in the field so that this send and any later retry both read it.
		content=chat_content.getText().toString();
		System.out.println("发送的消息内容："+content);
		if(IsNetWork.isNet(this)){
			// Blank or whitespace-only input is refused here, because sendMess would strip it to
			// an empty string anyway.
			if(!content.trim().equals("")){
				sendMess(1);
			}else{
				Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(this, "当前没可用网络", Toast.LENGTH_SHORT).show();
		}
		break;
	}
	
	
}
//将聊天对象的资料保存到 usermsg表格数据库中
private void history(){
	Cursor cursor = database.query("usermsg", null,  "username=?",
			new String[] { username }, null, null, null);
	if(cursor.moveToNext()){
    	database.delete("usermsg", "username=?",new String[] {username});
    	values=new  ContentValues();
    	values.put("icon",this.bean.getBy());
    	values.put("username",this.bean.getUserName());
    	values.put("nickname",this.bean.getNickName());
    	values.put("dengji", this.bean.getGroupID());
    	values.put("zhiwei", this.bean.getPosition());
    	values.put("sex", this.bean.getSex());
    	values.put("ishaitian", this.bean.getIsHaiTian());
        database.insert("usermsg", null, values); 
		}else{
			values = new ContentValues();
			values.put("icon", this.bean.getBy());
			values.put("username", this.bean.getUserName());
			values.put("nickname", this.bean.getNickName());
			values.put("dengji", this.bean.getGroupID());
			values.put("zhiwei", this.bean.getPosition());
			values.put("sex", this.bean.getSex());
			values.put("ishaitian", this.bean.getIsHaiTian());
			database.insert("usermsg", null, values);
		}
	if (cursor != null) {
		cursor.close();
	}
}
}
