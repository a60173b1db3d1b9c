/*
 * Runs a background loop that asks the server for the logged-in user's messages and sends each
 * message on to the open chat screens by broadcast or, when a screen is closed, stores it in a
 * local SQLite table. onStartCommand opens the database and starts a single polling thread. That
 * thread hands each fetched list to the handler, which calls receiveMess. When neither chat screen
 * is shown, the sender's profile and avatar are fetched on another thread, and then the handler
 * raises a status-bar notification. The fields friendName, content, sendTime and bean are shared
 * across these steps, so a notification shows the last message receiveMess handled.
 */
package com.soltaza.haitiankaoyantoolbox.learnPlan;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltaza.haitiankaoyantoolbox.R;
import com.soltaza.haitiankaoyantoolbox.memberService.Chat_current_window;
import com.soltaza.haitiankaoyantoolbox.memberService.UserBean;
import com.soltaza.haitiankaoyantoolbox.util.DB_util;
import com.soltaza.haitiankaoyantoolbox.util.Get_pictures;
import com.soltaza.haitiankaoyantoolbox.util.IsNetWork;
import com.soltaza.haitiankaoyantoolbox.util.JsonBean;
import com.soltaza.haitiankaoyantoolbox.util.RequestParseJsonData;
import com.soltaza.haitiankaoyantoolbox.util.SchoolMessApplication;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 服务组件，负责轮询消息，发送广播给聊天菜单或聊天对话框当前界面
 */
public class ApplicationService extends Service{
	/** 发送消息时间格式 */
	private SimpleDateFormat formatter;
	/** 用于更新聊天列表的接收广播发送消息 */
	private String friendName,content,sendTime;
	/** 通知和状态栏 */
	private Notification notion;
	/** 通知栏管理器 */
	private NotificationManager noManager;
	private long time;
	/** Framework全局管理类 */
	private SchoolMessApplication application;
	/**
	 * Opened once in onStartCommand, reopened by receiveMess if found closed, and closed in
	 * onDestroy.
	 */
	private SQLiteDatabase database;
	/** 存放用于显示通知的用户对象 */
	private UserBean bean;
	/**
	 * Avatar of the last sender looked up by getUserMess, or the default image when the download
	 * gives null.
	 */
	private Bitmap bit;
	/** 取消息轮询线程 */
	private Thread thread;
	
	/**
	 * Can run many times over the service's life, so the database and thread are created only when
	 * still null, while the notification, manager and formatter are rebuilt on each call.
	 */
	public int onStartCommand(Intent intent,int flags,int startId){
		application=(SchoolMessApplication) this.getApplication();
		
		notion=new Notification();
		noManager=(NotificationManager)this.getSystemService(this.NOTIFICATION_SERVICE);
		if (database==null) {//只在第一次启动时打开数据库
			database=new DB_util(ApplicationService.this,null,1).getWritableDatabase();//打开数据库
		}
		formatter = new SimpleDateFormat("MM-dd HH:mm");
		
		System.out.println("处理接收的消息前");
		if (thread==null) {//只启动一个轮询线程
			thread=new Thread(new GetMessageThread());
			thread.start();//取消息轮询
		}
		System.out.println("服务执行完毕");
		// Asks the system to recreate the service if its process is killed, which restarts
		// polling.
		return START_STICKY;
	}
	
	/**
	 * Stores a message for the chat window when it is not shown: mark is set to "true" and myname
	 * to the user name saved in the "data" preferences, or "" if none is saved.
	 */
	private void chat_content(String content,String name,String sendTime){//将收到的消息存入聊天内容表
		Date curDate1 = new Date(System.currentTimeMillis());
		formatter.format(curDate1);
		ContentValues values1=new ContentValues();
		String myname = ApplicationService.this.getSharedPreferences("data", MODE_PRIVATE).getString("username", "");
		values1.put("username", name);
		values1.put("usercontent",content);
		values1.put("times", sendTime);
		values1.put("mark", "true");
		values1.put("myname", myname);
		database.insert("chat_content", null, values1);
		
		
	}
	/**
	 * 接收消息处理
	 * @param messageList
	 * 消息内容列表
	 */
	private void receiveMess(List<JsonBean> messageList){
		// The database may have been closed in onDestroy while a polled list was still queued on
		// the handler.
		if(!database.isOpen()){
			database=new DB_util(ApplicationService.this,null,1).getWritableDatabase();
		}
		Intent intent_chat=new Intent("myReceiver");//聊天对话框界面的更新广播
		Intent intent_chatlist=new Intent("myReceiverlist");//聊天列表界面的更新广播
		// A null list comes from an empty or "null" JSON reply; an empty list needs no work, and
		// both skip the loop.
		if (messageList!=null && messageList.size()!=0) {//判断是否有消息
			for (JsonBean beanobj:messageList) {//处理每一条消息
				friendName=beanobj.getFromUserName();
				content=beanobj.getContent();
				sendTime=beanobj.getSendTime();
				System.out.println("消息来源："+friendName+"消息内容:"+content+"消息发送时间:"+sendTime);
				// Only when neither chat screen is visible is the avatar fetched, and a
				// notification follows on the handler once that fetch succeeds.
				if(!application.isFriendListShown() && !application.isChatWindowShown()){//如果列表界面和聊天主界面都没有启动，那么要更新头像
					getUserMess(friendName);
				}
				// Each message goes to exactly one of the two paths for the list screen: a
				// "myReceiverlist" broadcast if it is shown, otherwise a row in the linshi table.
				if (application.isFriendListShown()) {//列表内容界面启动中，则更新对应聊天对话框及时显示最新接收的消息
					intent_chatlist.putExtra("message", content);
					intent_chatlist.putExtra("name", friendName);
					intent_chatlist.putExtra("sendTime", sendTime);
					sendBroadcast(intent_chatlist);//发送广播，更新列表界面对应的聊天框消息内容
				}else {//如果列表界面没有处在活动状态，则临时内容表保存收到的消息
					chat_linshi(content, friendName, sendTime);//更新聊天临时数据表
				}
				// In the same way, the chat window gets a "myReceiver" broadcast, or else the
				// message is kept in chat_content.
				if (application.isChatWindowShown()) {//聊天主界面启动中，发送广播给主界面
					intent_chat.putExtra("message", content);
					intent_chat.putExtra("name", friendName);
					intent_chat.putExtra("sendTime", sendTime);
					sendBroadcast(intent_chat);
					
				}else{
					chat_content(content, friendName, sendTime);//将该消息存入数据库
				}
			}
		}	
	}
	/**
	 * 聊天的时候存放临时的消息
	 * @param content
	 * 消息内容
	 * @param name
	 * 消息来源
	 * @param sendTime
	 * 消息发送时间
	 */
	private void chat_linshi(String content,String name,String sendTime){//临时聊天内容写到数据库里面
		Date curDate1 = new Date(System.currentTimeMillis());
		formatter.format(curDate1);
		ContentValues values1=new ContentValues();
		values1.put("username", name);
		values1.put("usercontent",content);
		values1.put("times", sendTime);
		// The linshi table holds only sender, content and send time, with no owner or mark column
		// set.
		database.insert("linshi", null, values1);
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Interrupting the thread makes its Thread.sleep throw InterruptedException, which ends
		// the polling loop.
		thread.interrupt();//结束取消息轮询
		database.close();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onStart(Intent intent,int startId){
		super.onStart(intent, startId);
	}
	/**
	 * 显示通知
	 */
	private void showNotify(String sendTime,String friendName,String content,Class<?> activity){
		notion.icon=R.drawable.icon;//设置状态栏显示的图标
		// If the device has no default notification sound, the notification vibrates instead of
		// playing a sound.
		Uri silent=RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION);
		if (silent == null) {
		    notion.defaults=Notification.DEFAULT_VIBRATE;
		} else {
		    notion.defaults=Notification.DEFAULT_SOUND;
		}
		notion.tickerText=content;
		// Removes the notification from the status bar once the user taps it.
		notion.flags=Notification.FLAG_AUTO_CANCEL;
		Intent notifyIntent=new Intent(this,activity);//点击状态栏图标跳转的页面
		Bundle bundle=new Bundle();
		// The notification is posted only after getUserMess has filled bean; the bean's name,
		// content and time are overwritten with the current message before it is serialized into
		// the intent.
		if (bean!=null) {
			bean.setUserName(friendName);
			bean.setContent(content);
			bean.setSendTime(sendTime);
			
			bundle.putSerializable("userbean", bean);
			notifyIntent.putExtras(bundle);
			notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//请求创建一个新的task
			PendingIntent pendIntent=PendingIntent.getActivity(this, 0, notifyIntent, 0);
			notion.setLatestEventInfo(this, "", content, pendIntent);
			// A fixed id of 0 means each new notification replaces the previous one.
			noManager.notify(0, notion);
			// Hands the manager to the application object so other screens can reach the
			// notification.
			application.setNotimer(noManager);
		}
	}
	/**
	 * 取消息线程，一直保持轮询，服务销毁时结束
	 */
	class GetMessageThread implements Runnable{
		@Override
		public void run() {
			System.out.println("ApplicationService取消息前");
			httpGetMess();//第一次从服务器获取消息
			System.out.println("ApplicationService取消息后");
			// Fetches once right away, then sleeps for application.getLunxuntime() milliseconds
			// before each later fetch until the thread is interrupted.
			while(true){//轮询，一直要保持，直到服务销毁
				try {
					System.out.println("watting:"+application.getLunxuntime());
					Thread.sleep(application.getLunxuntime());//等待轮询间隔
					httpGetMess();
				} catch (InterruptedException e) {//服务销毁，结束轮询
					e.printStackTrace();
					System.out.println("ApplicationService轮询取消息线程等待异常InterruptedException："+e);
					break;
				}
			}
		}
		/**
		 * http请求消息列表
		 */
		private void httpGetMess() {
			try {
				String username=ApplicationService.this.getSharedPreferences("data",MODE_PRIVATE).getString("username", "");
				HashMap<String,String> map=new HashMap<String, String>();
				map.put("UserName", username);
				// Posts the saved user name to GetMessage.ashx and reads the reply as a JSON array
				// of JsonBean.
				String str_merge=RequestParseJsonData.sendHttpClientPost(getString(R.string.url_api)+"GetMessage.ashx?", map, "UTF-8");
				System.out.println("ApplicationService取到的json消息："+str_merge);
				Type type = new TypeToken<List<JsonBean>>(){}.getType();
				Gson gson=new Gson();
				ArrayList<JsonBean> messageList=gson.fromJson(str_merge, type);//json转成的消息列表
				ArrayList<JsonBean> messageListNew=new ArrayList<JsonBean>();
				if (messageList!=null && messageList.size()>0) {
					// Reverses the server order: for a reply [a, b, c], i runs 2,1,0 while j runs
					// 0,1,2, giving [c, b, a].
					for (int i = messageList.size()-1,j=0; i >=0; i--,j++) {
						System.out.println("i=="+i+"消息："+messageList.get(i).getContent()+"/////j=="+j);
						messageListNew.add(j, messageList.get(i));
					}
				}
				// Passes the list to the handler as what=2 so it is processed on the handler's
				// thread rather than the polling thread; an empty list is still sent.
				Message message=new Message();
				message.what=2;
				message.obj=messageListNew;
				handler.sendMessage(message);
			}catch (Exception e) {//轮询异常不做处理
				e.printStackTrace();
			}
		}
	}
	/**
	 * 获取用户对象信息
	 * @param username
	 * 用户名称，以用户名称为主关键字唯一
	 */
	private void getUserMess(final String username) {
		// Without a network, no lookup is made and so no notification is shown for this message.
		if (IsNetWork.isNet(this)) {
			final String urlPath = getString(R.string.url_api)+"UserObj.ashx?";//获取用户头像分享图片
			final HashMap<String,String> hash=new HashMap<String, String>();
			hash.put("UserName", username);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String mess = RequestParseJsonData.sendHttpClientPost(urlPath, hash, "UTF-8");
						Type listType = new TypeToken<UserBean>() {
						}.getType();
						// The parsed bean is stored in the shared field that showNotify reads
						// later.
						bean=new Gson().fromJson(mess,listType);
						bit=Get_pictures.getHttpBitmap(bean.getFaceImage());
						if (bean != null) {
							if(bit==null){//系统默认图片
								bit=BitmapFactory.decodeResource(ApplicationService.this.getResources(), R.drawable.img_default);
							}
							Bitmap bitmap1=bit;
							// Uses four bytes per pixel as the stream's starting capacity; for a
							// 100x100 avatar that is 40000 bytes.
							int size = bitmap1.getWidth() * bitmap1.getHeight() * 4;
							ByteArrayOutputStream baos = new ByteArrayOutputStream(size); 
							// The avatar is kept in the bean as PNG bytes, and a quality of 100
							// has no effect on PNG output.
							bitmap1.compress(Bitmap.CompressFormat.PNG, 100, baos); 		     
							bean.setBy(baos.toByteArray());
							Message message= new Message();
							// Signals the handler to show the notification now that the bean and
							// avatar bytes are ready.
							message.what=1;
							handler.sendMessage(message);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();	
		}	
	}
	
	private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// what=2 carries a polled message list, what=1 follows a finished avatar lookup, and
			// what=0 starts a lookup for the logged-in user.
			switch (msg.what) {
			case 0:
				String username=ApplicationService.this.getSharedPreferences("data",MODE_PRIVATE).getString("username", "");
				getUserMess(username);//更新头像
				break;
			case 1:
				showNotify(sendTime,friendName,content,Chat_current_window.class);
				break;
			case 2:
				@SuppressWarnings("unchecked")
				List<JsonBean> messageList=(List<JsonBean>)msg.obj;
				receiveMess(messageList);//刚从服务器取得的消息列表全部交给聊天消息处理方法处理
				break;
			default:
				break;
			}
		};
	};
}
