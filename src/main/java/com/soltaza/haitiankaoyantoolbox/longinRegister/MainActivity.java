/*
 * Main screen shown after login: a custom title bar with a city selector, a grid of twelve feature
 * tiles and three bottom image buttons, each routed to its own activity, most of them only when a
 * network is available. onCreate empties several local tables, writes default subject and city
 * settings, and starts background threads: one fetches poll intervals into the application object,
 * one downloads the user's face image into the userdata table, and, when online, one reads the
 * newest stored ids from local tables, posts them to the server and marks tiles that have new
 * content. That last thread fills the shared haveNewList with "have"/"no" flags and then posts
 * message 0 to handler, which rebuilds the grid adapter on the UI thread. The threads that use db
 * take a reference on it first and release it when done. The back key opens a logout dialog that
 * stops the chat service, closes the application's socket, streams and database, and returns to
 * LoginActivity.
 */
package com.soltaza.haitiankaoyantoolbox.longinRegister;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.soltaza.haitiankaoyantoolbox.R;
import com.soltaza.haitiankaoyantoolbox.answerCenter.AnswerCenterActivity;
import com.soltaza.haitiankaoyantoolbox.commencementNotice.SchoolMessageActivity;
import com.soltaza.haitiankaoyantoolbox.contactHaitian.Contact_list;
import com.soltaza.haitiankaoyantoolbox.dailyWord.DailyWordActivity;
import com.soltaza.haitiankaoyantoolbox.kaoyanCommon.CommonSenceActivity;
import com.soltaza.haitiankaoyantoolbox.kaoyanInformation.InformationActivity;
import com.soltaza.haitiankaoyantoolbox.kaoyanMood.Person_mood_TabHost;
import com.soltaza.haitiankaoyantoolbox.kaoyanimportant.ImportantActivity;
import com.soltaza.haitiankaoyantoolbox.learnPlan.ApplicationService;
import com.soltaza.haitiankaoyantoolbox.learnPlan.Study_supervision_list;
import com.soltaza.haitiankaoyantoolbox.memberService.Chat_list_group;
import com.soltaza.haitiankaoyantoolbox.memberService.MemberServiceMain;
import com.soltaza.haitiankaoyantoolbox.preferentialCourse.PreferentialCourseActivity;
import com.soltaza.haitiankaoyantoolbox.simulationExercise.Subject_test;
import com.soltaza.haitiankaoyantoolbox.util.DB_util;
import com.soltaza.haitiankaoyantoolbox.util.Get_pictures;
import com.soltaza.haitiankaoyantoolbox.util.IsNetWork;
import com.soltaza.haitiankaoyantoolbox.util.JsonBean;
import com.soltaza.haitiankaoyantoolbox.util.RequestParseJsonData;
import com.soltaza.haitiankaoyantoolbox.util.SchoolMessApplication;
import com.soltaza.haitiankaoyantoolbox.util.ShareData;
import com.soltaza.haitiankaoyantoolbox.wonderfulMedia.Wonderful_listen;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends Activity implements View.OnClickListener,
AdapterView.OnItemClickListener{
	private ImageView toolBoxView;//工具箱按钮
	private ImageView kaoyanMoodView;//考研心情按钮
	private ImageView goodFriendView;//好友按钮
	private ImageView moreView;//更多按钮
	private GridView toolBoxGridView;
	private TextView titleCity;//标题栏城市
	private String cityName;
	private TextView titlePage;
	private String cityId;//城市ID
	/**
	 * The "data" preferences, assigned in init and read again in onActivityResult to refresh the
	 * city label.
	 */
	private SharedPreferences shareps;
	/**
	 * Application object that holds the chat socket, streams, database and poll intervals; the
	 * logout dialog calls delete() on it and sets this field to null.
	 */
	private SchoolMessApplication school;
	private ToolBoxAdapter toolAdapter;
	/**
	 * Opened in onCreate before init runs, because insertimg and ChangeNewThread both take a
	 * reference on it and query it from their own threads.
	 */
	private SQLiteDatabase db;
	/**
	 * Kept so the same service intent that init starts can be stopped again by the logout dialog.
	 */
	private Intent intentservice;
	private String inflter="com.haitian.notice";
	//图标
	private int[] functionImg = new int[] { R.drawable.kaoyan_information_function_img,
			R.drawable.daily_word_function_img, R.drawable.simulation_execise_function_img,
			R.drawable.important_exam_site_img, R.drawable.study_supervisor_function_img,
			R.drawable.preferential_cource_function_img, R.drawable.commencement_notice_function_img,
			R.drawable.kaoyan_common_function, R.drawable.answer_center_function_img,
			R.drawable.wonderfulmedia_function_img, R.drawable.member_service_function_img,
			R.drawable.contact_haitian_function_img };
	/**
	 * One "have"/"no" flag per tile, at the same index as functionImg; written by ChangeNewThread
	 * off the UI thread and handed to each new ToolBoxAdapter.
	 */
	private List haveNewList = new ArrayList();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A custom title feature must be requested before setContentView, or the window refuses
		// it; setFeatureInt then installs the title_bar layout.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); 
		setContentView(R.layout.activity_main);
		//自定义标题栏
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_bar);
		school=(SchoolMessApplication) getApplication();
		// Started first; it uses only preferences and the network, never db, so it does not need
		// the database opened below.
		RecordTimeThread recordthread=new RecordTimeThread();
		recordthread.start();
		db=new DB_util(this, null, 1).getWritableDatabase();
		// Each launch empties the mood and all_subject tables before any screen reads them.
		db.execSQL("delete from mood");
		db.execSQL("delete from all_subject");
		db.equals("delete from all_dayly");
		// The ShareData store gets "默认" here, while init writes "选择科目" under the same key into the
		// "data" preferences; the two stores are set separately.
		ShareData.setShareStringData("SubjectType", "默认");
		ShareData.setShareStringData("SubjectTypeID", "-1");
		// Runs after db is open, since init's first step starts a thread that queries it.
		init();
	}
	/*初始执行的方法*/
	private void init(){
		insertimg();
		//sharedpreferences
		shareps=getSharedPreferences("data", Context.MODE_PRIVATE);
		SharedPreferences.Editor sharedata=shareps.edit();
		// Both values default to "" when missing, which is what the emptiness test below checks.
		String city=shareps.getString("city", "");
		String cityid=shareps.getString("cityid", "");
		System.out.println("SharedPreferences获取MainActivity城市id"+cityid+"-----SharedPreferences获取城市名称"+city);
		//自定义标题栏内容
		titleCity=(TextView) findViewById(R.id.title_back);
		// On first run city is "", so the else branch stores "北京" with cityid "17" and commits it
		// at once, so the read of "cityid" below already returns "17".
		if(!"".equals(city)&&city!=null){
			cityName=city;
		}else{
			cityName="北京";
			sharedata.putString("city", cityName);
			sharedata.putString("cityid", "17");
			sharedata.commit();
			System.out.println("SharedPreferences获得默认城市"+shareps.getString("city", ""));
		}
		// Read after any default has been committed; ChangeNewThread uses this value to pick the
		// row from the notice table.
		cityId=shareps.getString("cityid", "");
		titleCity.setText(cityName);
		titleCity.setPadding(15, 0, 13, 0);
		titleCity.setBackgroundResource(R.drawable.button_title_right);
		titleCity.setCompoundDrawablesWithIntrinsicBounds(this.getResources()
				.getDrawable(R.drawable.city_qipao), null, null, null);
		titleCity.setOnClickListener(new View.OnClickListener() {// 城市选择点击事件

					public void onClick(View v) {
						Intent intent = new Intent(MainActivity.this,
								SelectCityActivity.class);
						// Request code 1; onActivityResult ignores the code and reloads the city
						// name for any returning activity.
						startActivityForResult(intent, 1);
					}
				});
		
		toolBoxView=(ImageView) findViewById(R.id.toolboxImg);
		titlePage=(TextView) findViewById(R.id.title_text);
		titlePage.setText("考研工具箱");
		toolBoxGridView=(GridView)findViewById(R.id.toolboxGridview);
		kaoyanMoodView=(ImageView) findViewById(R.id.kaoyanMoodImg);
		kaoyanMoodView.setOnClickListener(this);
		moreView=(ImageView) findViewById(R.id.moreImg);
		moreView.setOnClickListener(this);
		toolBoxGridView.setOnItemClickListener(this);
		goodFriendView=(ImageView) findViewById(R.id.goodFriendImg);
		goodFriendView.setOnClickListener(this);
		//设置默认科目
		SharedPreferences sp = getSharedPreferences("data",
				MODE_PRIVATE);		
		SharedPreferences.Editor data = sp.edit();		
		// Resets the saved subject selection to its placeholder label and id "-1" on every start
		// of this screen.
		data.putString("SubjectType", "选择科目");
		data.putString("SubjectTypeID", "-1");
		data.commit();
		//给新信息数组赋值默认为空
		for (int z = 0; z < functionImg.length; z++) {
			haveNewList.add(z, "no");
		}
		//开启有无新信息线程
		if (IsNetWork.isNet(this)) {
			ChangeNewThread change = new ChangeNewThread();
			db.acquireReference();//线程用完数据库前，onDestroy不会真正关闭它
			change.start();

		} else {
			for (int x = 0; x < functionImg.length; x++) {
				haveNewList.set(x, "no");
			}
			Toast.makeText(this, "对不起，当前没网络！", Toast.LENGTH_SHORT).show();
		}
		// The grid is shown at once with the all-"no" flags; when ChangeNewThread finishes, the
		// handler replaces this adapter with one built from the updated list.
		toolAdapter = new ToolBoxAdapter(this, functionImg, haveNewList);
		toolBoxGridView.setAdapter(toolAdapter);//设置adapter
		intentservice=new Intent(this, ApplicationService.class);
		this.startService(intentservice);//开启聊天服务
		System.out.println("3333333333333");
	}

//更新布局
	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the grid on return from a feature screen, so a flag the tile click reset to "no"
		// is no longer shown.
		toolAdapter.notifyDataSetChanged();
	}
	/*按钮点击*/
	public void onClick(View v) {
		// Mood and friends need a network and only show a toast offline; the "more" screen opens
		// regardless.
		int imgClick=v.getId();
		if(imgClick==R.id.kaoyanMoodImg){
			if(IsNetWork.isNet(MainActivity.this)){
				Intent intent=new Intent(MainActivity.this, Person_mood_TabHost.class);
				startActivity(intent);
			}else{
				Toast.makeText(MainActivity.this, "对不起，当前没网络！", Toast.LENGTH_SHORT).show();
			}				
		}else if(imgClick==R.id.goodFriendImg){
			if(IsNetWork.isNet(this))
			{
				Intent chatlistintent=new Intent(this, Chat_list_group.class);
				startActivity(chatlistintent);
			}
			else{
				Toast.makeText(this, "对不起，当前没可用网络！", Toast.LENGTH_SHORT).show();
			}
		}else if(imgClick==R.id.moreImg){			
			Intent intent=new Intent(MainActivity.this,MoreActivity.class);
			startActivity(intent);
		}
	}
     /*网格按钮点击*/
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// arg2 is the tile position, in the same order as functionImg. Most cases reset the tile's
		// flag to "no" before the network test, so the marker clears even when the screen cannot
		// open offline. Tiles 2, 10 and 11 have no flag to clear; ChangeNewThread never marks
		// them.
		switch (arg2) {
		case 0:
			//考研资讯
			toolAdapter.haveNewList.set(0, "no");
			if(IsNetWork.isNet(this)){
				Intent intent=new Intent(this, InformationActivity.class);
				startActivity(intent);
			}else{
				Toast.makeText(this, "对不起，当前没可用网络！", Toast.LENGTH_SHORT).show();
			}
			break;
		case 1:
			//每日一句
			toolAdapter.haveNewList.set(1, "no");
			if(IsNetWork.isNet(this)){
				
				Intent intent=new Intent(this, DailyWordActivity.class);
				startActivity(intent);
			}else{
				Toast.makeText(this, "对不起，当前没可用网络！", Toast.LENGTH_SHORT).show();
			}
			
			break;
		case 2:
			// 模拟习题
			if(IsNetWork.isNet(this)){				
				Intent dailyIntent1 = new Intent(this,Subject_test.class);
				startActivity(dailyIntent1);		
			}else{
				Toast.makeText(this, "对不起，当前没可用网络！", Toast.LENGTH_SHORT).show();
			}
			break;
		case 3:
			//考研要点
			toolAdapter.haveNewList.set(3, "no");
			if(IsNetWork.isNet(this)){
				Intent dailyIntent = new Intent(this,ImportantActivity.class);
				startActivity(dailyIntent);
			}else{
				Toast.makeText(this, "对不起，当前没可用网络！", Toast.LENGTH_SHORT).show();
			}			
			break;
		case 4:
			//学习督促
			toolAdapter.haveNewList.set(4, "no");
			if(IsNetWork.isNet(this)){
				Intent dailyIntent3 = new Intent(this,Study_supervision_list.class);
				startActivity(dailyIntent3);
			}else{
				Toast.makeText(this, "对不起，当前没可用网络！", Toast.LENGTH_SHORT).show();
			}			
			break;
		case 5:
			//特惠课程			
			toolAdapter.haveNewList.set(5, "no");
			if(IsNetWork.isNet(this)){
				Intent preferentialCourseintent=new Intent(this, PreferentialCourseActivity.class);
				startActivity(preferentialCourseintent);
			}else{
				Toast.makeText(this, "对不起，当前没可用网络！", Toast.LENGTH_SHORT).show();
			}			
			break;
		case 6:
			//开课信息
			toolAdapter.haveNewList.set(6, "no");
			if(IsNetWork.isNet(this)){
				Intent intent=new Intent(this, SchoolMessageActivity.class);
				// Opened for a result with request code 1, so on return onActivityResult reloads
				// the title's city name.
				startActivityForResult(intent, 1);
			}else{
				Toast.makeText(this, "对不起，当前没可用网络！", Toast.LENGTH_SHORT).show();
			}
			
			break;
		case 7:
			//考研常识
			toolAdapter.haveNewList.set(7, "no");
			if(IsNetWork.isNet(this)){
				Intent commonSenseIntent=new Intent(this, CommonSenceActivity.class);
				startActivity(commonSenseIntent);
			}else{
				Toast.makeText(this, "对不起，当前没可用网络！", Toast.LENGTH_SHORT).show();
			}
			
			break;
		case 8:
			//答疑中心
			toolAdapter.haveNewList.set(8, "no");
			if(IsNetWork.isNet(this)){
				Intent answerIntent=new Intent(this, AnswerCenterActivity.class);
				startActivity(answerIntent);
			}else{
				Toast.makeText(this, "对不起，当前没可用网络！", Toast.LENGTH_SHORT).show();
			}
			
			break;
		case 9:
			//精彩视听
			toolAdapter.haveNewList.set(9, "no");
			if(IsNetWork.isNet(this)){
				Intent wndIntent=new Intent(this, Wonderful_listen.class);
				startActivity(wndIntent);
			}else{
				Toast.makeText(this, "对不起，当前没可用网络！", Toast.LENGTH_SHORT).show();
			}
			
			break;
		case 10:
			//会员服务
			if(IsNetWork.isNet(this)){
				Intent memserIntent=new Intent(this, MemberServiceMain.class);
				startActivity(memserIntent);
			}else{
				Toast.makeText(this, "对不起，当前没可用网络！", Toast.LENGTH_SHORT).show();
			}
			break;
		case 11:
			//通讯录
			if(IsNetWork.isNet(this)){
			Intent contactIntent=new Intent(this, Contact_list.class);
			// Same request code 1 as the city picker, so returning here also refreshes the city
			// label.
			startActivityForResult(contactIntent, 1);
			}else{
				Toast.makeText(this, "对不起，当前没可用网络！", Toast.LENGTH_SHORT).show();
			}
			break;
		}

	}
	//后退键退出,相当于注销
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a back press (repeat count 0) opens the dialog, so holding the
		// key does not stack several dialogs.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			AlertDialog isExit = new AlertDialog.Builder(MainActivity.this).create();
			isExit.setTitle("退出登录");
			isExit.setMessage("确定要退出吗?");
			// setButton registers the positive button, which reports DialogInterface.BUTTON1 as
			// which, so the case below runs only for "确定".
			isExit.setButton("确定", new DialogInterface.OnClickListener() {
								
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON1:
						if (intentservice!=null) {
							System.out.println("关闭聊天服务11?"+stopService(intentservice));
							stopService(intentservice);
							System.out.println("关闭聊天服务22"+stopService(intentservice));
						}
						// The application object owns the chat socket, its streams, a database and
						// the notification manager; each is closed here only if present.
						SchoolMessApplication	socketApp=(SchoolMessApplication) getApplication();
						Socket socket=socketApp.getSocket();
						System.out.println("退出时，getSchoolMessApplication socketApp =="+socketApp);
						if (socket!=null) {
							//退出登陆socket不能用而close，所以拿到此连接后，若可用，关闭连接。							
							System.out.println("退出时，socket != null)");
							if (socket.isConnected()) {
								System.out.println("退出时，socket.isConnected())="+socket.isConnected());
							}
							try {
								System.out.println("退出时，关闭socket=,socket.isClosed()="+socket.isClosed());
								// close() is called whether or not the socket reports connected;
								// an IOException is logged and the shutdown continues.
								socket.close();
								System.out.println("退出时，关闭socket=,socket.isClosed()1="+socket.isClosed());
								socket=null;
								System.out.println("关闭 socket了吗？socket="+socket);
							} catch (IOException e) {
								e.printStackTrace();
								System.out.println("关闭 socket 处IOException异常"+e.toString());
							}
						}//关闭socket
						
						SQLiteDatabase database=socketApp.getDatabase();
						if (database!=null) {
							// Closed only while still open, so a database closed elsewhere is not
							// closed twice.
							if (database.isOpen()) {
								database.close();
								database=null;
								System.out.println("关闭 数据库 ,database="+database);
							}
							System.out.println("关闭 数据库 ,database1="+database);
						}
						System.out.println("关闭 数据库 ,database2="+database);
						PrintStream print=socketApp.getPrint();
						if (print!=null) {
							// The PrintStream is closed before the raw streams it may wrap.
							print.close();
							print=null;
							System.out.println("关闭PrintStream ,PrintStream="+print);
						}
						System.out.println("关闭PrintStream ,PrintStream1="+print);
						OutputStream output=socketApp.getOutput();
						// Output and input share one try block, so an IOException from closing the
						// output stream skips the input close and goes to the catch.
						try {
							if (output!=null) {
								output.close();
								output=null;
								System.out.println("关闭OutputStream ,OutputStream="+output);
							}
							System.out.println("关闭OutputStream ,OutputStream1="+output);
							InputStream input=socketApp.getInput();
							if (input!=null) {
								input.close();
								input=null;
								System.out.println("关闭PrintStream ,input="+input);
							}
							System.out.println("关闭InputStream ,InputStream1="+input);
						} catch (IOException e) {
							e.printStackTrace();
							System.out.println("关闭输入，输出流时 ,IOException="+e.toString());
						}
						System.out.println("关闭输入，输出流时 ,ok");
						NotificationManager noti=socketApp.getNotimer();
						System.out.println("关闭输入，输出流时 ,22");
						if (noti!=null) {
							// Cancels the notification posted with id 0.
							noti.cancel(0);
							System.out.println("关闭notice ,22");
						}//取消通知
						// Stops the chat service again if the running-service list still shows
						// ApplicationService.
						if (isServiceRunning()) {
							stopService(intentservice);
							System.out.println("关闭聊天服务?"+stopService(intentservice));
						}//检测运行的服务
						// delete() runs at most once per activity, because the field is set to
						// null right after.
						if (school!=null) {
							school.delete();
							school=null;
						}
						Intent intent2=new Intent(MainActivity.this,LoginActivity.class);
						SharedPreferences sharedata=getSharedPreferences("data", Context.MODE_PRIVATE);
						String stateSelect=sharedata.getString("state", "");
						System.out.println("登录页获取自动登录状态"+stateSelect);
						// A non-empty "state" of "1" or "2" passes the saved username, password
						// and state to LoginActivity; any other non-empty value starts it without
						// extras. Both branches start LoginActivity and finish this screen.
						if(stateSelect!=null&&!"".equals(stateSelect)){							
							String username=sharedata.getString("username", "");
							System.out.println("登录页取用户名"+username);
							String password=sharedata.getString("password", "");
							System.out.println("登录页取密码");
							if("1".equals(stateSelect)||"2".equals(stateSelect)){
								//保存状态，用户名，密码，并登录
								intent2.putExtra("username", username);
								intent2.putExtra("password", password);
								intent2.putExtra("select", stateSelect);
							}
							startActivity(intent2);	
							finish();
						}else{
							intent2=new Intent(MainActivity.this, LoginActivity.class);
							startActivity(intent2);	
							finish();
						}
						break;
						}
					}
				});
			// Cancel has no action; the dialog just closes and the user stays on this screen.
			isExit.setButton2("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
			isExit.show();
		}
		return false;
	}
	/**
	 * Scans at most 30 running services and returns true at the first whose class name equals the
	 * literal ApplicationService name; an empty list or no match returns false. Moving or renaming
	 * that class would make this check always false.
	 */
	private boolean isServiceRunning() {
		ActivityManager myManager=(ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningService = myManager.getRunningServices(30) ;
        if(runningService.size()>0){
        for(int i= 0 ;i<runningService.size() ; i++){
	        if(runningService.get(i).service.getClassName().equals("com.soltaza.haitiankaoyantoolbox.learnPlan.ApplicationService")){
	        return true ;
        }   }
       }
       return false ;
	}
	/**
	 * 开启子线程向服务器发送请求，检测是否有新信息/新课程等
	 */
	class ChangeNewThread extends Thread{
		/**
		 * For each local table it takes column 1 of the first row as the newest id the device has
		 * (column 3 too for notice); an empty table or a failed query leaves the value null. All
		 * ids are then posted to GetNewNum.ashx and every nonzero count returned turns one tile's
		 * flag to "have".
		 */
		public void run() {
			String resultmessage;
			System.out.println("22222222222222");
			String url=getString(R.string.url_api)+"GetNewNum.ashx?";
			Map<String,String> parames=new HashMap<String, String>();
			// A separate "courseid" preference file holds the last course id and its city id, sent
			// as ClassID and ClassSiteID.
			SharedPreferences sps=getSharedPreferences("courseid", Context.MODE_PRIVATE);
			System.out.println("获取特惠课程id+地区"+sps.getString("courseId", "")+sps.getString("cityId", ""));
			String newsId = null;
			String noticeId = null;
			String noticeCityId = null;
			String type = null;
			String kaoyanCommonId=null;
			String importID=null;
			String learnPlanId=null;
			String wonderfulId=null;
			String gusetBookID=null;
			Cursor cursor=null;
			try {
				cursor = db.rawQuery("select * from news", null);			
				if (cursor.moveToFirst()) {
					newsId = cursor.getString(1);				
					System.out.println("newsId==" + newsId);
				}
				System.out.println("newsId---" + newsId);
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				closeCursor(cursor);
			}
			try {
				// Only the notice row for the current city is used, matched on notice_areaId.
				cursor = db.rawQuery("select * from notice where notice_areaId=?",
						new String[]{String.valueOf(cityId)});			
				System.out.println("currsor有没 " + cursor.moveToFirst());
				 if (cursor.moveToFirst()) {
					 System.out.println("获取开课通知的id");
					 noticeCityId = cursor.getString(3);
					 noticeId = cursor.getString(1);				
					 System.out.println("noticeId==" + noticeId);
					 System.out.println("noticeCityId==" + noticeCityId);
					 }
				System.out.println("noticeCityId----" + noticeCityId);				
				System.out.println("noticeId----" + noticeId);
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				closeCursor(cursor);
			}
			try {
				cursor = db.rawQuery("select * from dayly", null);
				long timeGet = 0;
				//获取数据库中每日一句发布的时间，若为空时则转换-1，直接为显示新消息
				if (cursor.moveToFirst()) {
					String time = cursor.getString(1);
					System.out.println("每日一句时间:"+time);
					if (time==null) {
						timeGet=Long.parseLong("-1");
					}else{							
						SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
						try {
							long longTime=sdf.parse(time).getTime();
							timeGet=longTime;
							System.out.println("longTime"+longTime);
						} catch (ParseException e) {					
							e.printStackTrace();
						}
					}
					//获取当前时间
					System.out.println("MainActivity,timeGet=="+timeGet);
					Long currentime = System.currentTimeMillis();					
					// Formatting the current time as yyyy-MM-dd and parsing it back gives today's
					// local midnight, the same form sdf.parse produces for the stored date, so a
					// same-day entry compares equal.
					SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
					Date dt = new Date(currentime);					
					String dateStr = sdf.format(dt);
					long nowTime =0;
					try {
						nowTime = sdf.parse(dateStr).getTime();
						System.out.println("nowTime"+nowTime);
					} catch (ParseException e) {						
						e.printStackTrace();
					}
					if(timeGet==nowTime){
						type = "-1";
					}else{
						type = "1"; 
					}	
					System.out.println("type==" + type);
				}				
				System.out.println("type---" + type);				
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				closeCursor(cursor);
			}
			//考研常识
			try {
				cursor = db.rawQuery("select * from common", null);	
				if (cursor.moveToFirst()) {
					kaoyanCommonId = cursor.getString(1);				
					System.out.println("kaoyanCommonId==" + kaoyanCommonId);
				}
				cursor.close();
				System.out.println("kaoyanCommonId--" + kaoyanCommonId);
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				// closeCursor skips a cursor that was already closed, as this one was inside the
				// try.
				closeCursor(cursor);
			}
			//考研要点
			try {
				cursor = db.rawQuery("select * from import", null);	
				if (cursor.moveToFirst()) {
					importID = cursor.getString(1);				
					System.out.println("importID==" + importID);
				}
				System.out.println("importID---" + importID);
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				closeCursor(cursor);
			}
			//学习督促的id
			try {
				cursor = db.rawQuery("select * from study_list", null);	
				if (cursor.moveToFirst()) {
					learnPlanId = cursor.getString(1);				
					System.out.println("learnPlanId==" + learnPlanId);
				}
				System.out.println("learnPlanId--" + learnPlanId);
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				closeCursor(cursor);
			}
			//精彩视听的id
			try {
				cursor = db.rawQuery("select * from wonderful", null);	
				if (cursor.moveToFirst()) {
					wonderfulId = cursor.getString(1);				
					System.out.println("wonderfulId==" + wonderfulId);
				}
				System.out.println("wonderfulId--" + wonderfulId);		
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				closeCursor(cursor);
			}
			//答疑中心id的获取
			try {
				cursor = db.rawQuery("select * from answerCenter", null);	
				if (cursor.moveToFirst()) {
					gusetBookID = cursor.getString(1);			
					System.out.println("gusetBookID==" + gusetBookID);
				}
				System.out.println("gusetBookID--" + gusetBookID);		
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				closeCursor(cursor);
			}
			// Each local id goes under the parameter name the server expects; an id left null is
			// put into the map as null.
			parames.put("HaoYanID", newsId);
			parames.put("EverydayID", type);
			parames.put("ChangShiID", kaoyanCommonId);
			parames.put("ImportentID", importID);
			parames.put("StudyPlanID", learnPlanId);
			parames.put("ClassID", sps.getString("courseId", ""));
			parames.put("ClassSiteID", sps.getString("cityId", ""));
			parames.put("ClassNoticeID", noticeId);
			parames.put("ClassNoticeSiteID", noticeCityId);
			parames.put("GusetBookID", gusetBookID);
			parames.put("VideoID", wonderfulId);
			try {
				resultmessage=RequestParseJsonData.sendHttpClientPost(url, parames, "Utf-8");			
				System.out.println("更新的数据:"+resultmessage);
				JsonBean json=RequestParseJsonData.getBean(MainActivity.this, resultmessage);
				// Counts map to tiles as: ZhiXun 0, Every 1, Importent 3, StudyPlan 4, Course 5,
				// Notice 6, ChangShi 7, GuestBook 8, Video 9. A zero count leaves the tile's "no"
				// from init, since flags are only ever raised here.
				int zhiXunNum=json.getZhiXunNum();
				int everyNum=json.getEveryNum();
				int importentNum=json.getImportentNum();
				int studyPlanNum=json.getStudyPlanNum();
				int courseNum=json.getCourseNum();
				int noticeNum=json.getNoticeNum();
				int changShiNum=json.getChangShiNum();
				int videoNum=json.getVideoNum();
				int guestBookNum=json.getGuestBookNum();	
				//判断是否为0
				if(zhiXunNum!=0){
					haveNewList.set(0, "have");
				}
				if(everyNum!=0){
					haveNewList.set(1, "have");
				}
				if(importentNum!=0){
					haveNewList.set(3, "have");
				}
				if(studyPlanNum!=0){
					haveNewList.set(4, "have");
				}
				if(courseNum!=0){
					haveNewList.set(5, "have");
				}
				if(noticeNum!=0){
					haveNewList.set(6, "have");	
				}
				if(changShiNum!=0){
					haveNewList.set(7, "have");
				}			
				if(guestBookNum!=0){
					haveNewList.set(8, "have");
				}
				if(videoNum!=0){
					haveNewList.set(9, "have");
				}
				System.out.println("zhiXunNum"+zhiXunNum);
				System.out.println("everyNum"+everyNum);
				System.out.println("importentNum"+importentNum);
				System.out.println("studyPlanNum"+studyPlanNum);
				System.out.println("courseNum"+courseNum);
				System.out.println("noticeNum"+noticeNum);
				System.out.println("changShiNum"+changShiNum);
				System.out.println("videoNum"+videoNum);
			} catch (Exception e) {
				e.printStackTrace();
				for (int x = 0; x < functionImg.length; x++) {
					haveNewList.add(x, "no");
				}
			}
			// Message 0 is sent even after a failed request, so the handler always rebuilds the
			// grid from whatever haveNewList holds.
			Message message=new Message();
			message.what=0;
			handler.sendMessage(message);
			// Matches the acquireReference in init; if onDestroy already ran, this last release is
			// what actually closes the database.
			db.releaseReference();
		}
		private void closeCursor(Cursor cursor) {
			// Closes only if the cursor is still open, so calling it after an explicit close() is
			// harmless.
			if(!cursor.isClosed()){
				cursor.close();
			}
		}
	}

	//接收城市信息的回调
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request and result codes are ignored: whatever is now stored under "city" becomes the
		// title text, even after returning from notices or contacts.
		super.onActivityResult(requestCode, resultCode, data);
		cityName=shareps.getString("city", "");
		titleCity.setText(cityName);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// With background threads holding references, close() here only drops this activity's own
		// reference; the database really closes once those threads release theirs.
		if (db.isOpen()) {
			db.close();
		}
	}
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views. what 1 shows the String in obj as a long toast; what 0 rebuilds the
	 * grid.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			String errorMessage;
			switch (msg.what) {
			case 1:
				errorMessage = (String) msg.obj;
				Toast.makeText(getApplicationContext(),
						errorMessage, Toast.LENGTH_LONG).show();
				break;
			case 0:
				// A new adapter is built from haveNewList instead of only notifying the old one.
				toolAdapter=new ToolBoxAdapter(MainActivity.this, functionImg, haveNewList);
				toolBoxGridView.setAdapter(toolAdapter);						
				toolAdapter.notifyDataSetChanged();
				
				break;
			default:
				break;
			}
		}
	};
	//请求服务器获取轮询时间的线程
	class RecordTimeThread extends Thread{
		/**
		 * Posts the saved username with Type "1" to UserLogin.ashx and reads three poll intervals
		 * from the reply. All three strings are parsed before any is stored, so one bad value
		 * means none of the three static setters run and a single 5000 interval is set instead. A
		 * failed request is only logged, leaving the intervals unchanged.
		 */
		public void run() {		
			SharedPreferences sps=getSharedPreferences("data", Context.MODE_PRIVATE);
			String username=sps.getString("username", "");
			String resultmessage=null;
			Map<String,String> parames=new HashMap<String, String>();
			parames.put("UserName", username);
			parames.put("Type", "1");		
			String url=getString(R.string.url_api)+"UserLogin.ashx?";
			try {
				//发送数据的POST请求
				resultmessage=RequestParseJsonData.sendHttpClientPost(url, parames,"UTF-8");											
				//解析返回的json数据
				JsonBean jsonbean;
				jsonbean = RequestParseJsonData.getBean(MainActivity.this, resultmessage);				
				String lunXunTime1 = jsonbean.getTime();
				String lunXunTime2 = jsonbean.getTime1();
				String lunXunTime3 = jsonbean.getTime2();
				
				try {
					int time1=Integer.parseInt(lunXunTime1);
					int time2=Integer.parseInt(lunXunTime2);
					int time3=Integer.parseInt(lunXunTime3);
					SchoolMessApplication.setLunxuntime1(time1);
					SchoolMessApplication.setLunxuntime2(time2);
					SchoolMessApplication.setLunxuntime3(time3);
				} catch (Exception e) {
					System.out.println("取轮询时间后转换出错:"+e);
					school.setLunxuntime(5000);
				}
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("MainActivity记录登录时间请求失败:"+e);
			}
		}
	}
	private void insertimg(){
		SharedPreferences sp=getSharedPreferences("data", Context.MODE_PRIVATE);
		String faceurl=sp.getString("FaceImage", "");
		System.out.println("-------"+faceurl+"+++++++++++");
		// Taken on the UI thread before the download thread starts, so db is still usable when the
		// thread writes to it.
		db.acquireReference();//线程用完数据库前，onDestroy不会真正关闭它
		new Thread(new Runnable() {
			
			public void run() {
				SharedPreferences sp=getSharedPreferences("data", Context.MODE_PRIVATE);
				String faceurl=sp.getString("FaceImage", "");
				// If the download yields no bitmap, nothing is written and only the reference is
				// released.
				Bitmap bitmap=Get_pictures.getHttpBitmap(faceurl);
				if(bitmap!=null){
					ByteArrayOutputStream baos = null;
					// Initial buffer capacity of four bytes per pixel, e.g. 100 × 100 pixels gives
					// 40,000 bytes; it is only a capacity hint and the stream grows as needed.
					int size=bitmap.getWidth()*bitmap.getHeight()*4;
					baos=new ByteArrayOutputStream(size);
					// PNG is lossless, so the quality value 100 has no effect on the bytes
					// written.
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);//将bitmap的位图写入字节数组流	
					ContentValues cv=new ContentValues();	
					cv.put("username", getSharedPreferences("data", Context.MODE_PRIVATE).getString("username", ""));
					cv.put("userimg", baos.toByteArray());						
					// Updates the row when one already exists for this username and inserts one
					// otherwise, keeping a single image row per username.
					Cursor cursor=db.query("userdata", null, "username=?", new String[]{getSharedPreferences("data", Context.MODE_PRIVATE).getString("username", "")}, null, null, null);
					if(cursor.moveToNext()){				
						Log.v("cursor++", "更新成功");
						db.update("userdata", cv, "username=?", new String[]{getSharedPreferences("data", Context.MODE_PRIVATE).getString("username", "")});	
					}else{
						Log.v("cursor++", "插入成功");
						db.insert("userdata", null, cv);
					}	
					cursor.close();		
				}	
				db.releaseReference();
			}
		}).start();
	}

}
