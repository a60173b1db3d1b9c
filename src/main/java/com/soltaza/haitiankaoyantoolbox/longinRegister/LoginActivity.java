/*
 * Runs a sign-in screen that prefills credentials from the launching intent and, after a network
 * check, starts LoginThread to post the name, password and a derived token to the login endpoint.
 * The thread stores the reply code in getState and signals the UI-thread handler, which calls
 * getEndState to show an error popup or, on "200", save the remember choice and start
 * GetUserMessThread. That thread fetches the profile, writes it to the "data" preferences, fires a
 * growth-count post and tells the handler to open MainActivity. The back key opens an exit dialog
 * that closes the application's shared socket, database and streams, then ends the process.
 */
package com.soltaza.haitiankaoyantoolbox.longinRegister;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.soltaza.haitiankaoyantoolbox.R;
import com.soltaza.haitiankaoyantoolbox.util.IsNetWork;
import com.soltaza.haitiankaoyantoolbox.util.JsonBean;
import com.soltaza.haitiankaoyantoolbox.util.RequestParseJsonData;
import com.soltaza.haitiankaoyantoolbox.util.SchoolMessApplication;
import com.soltaza.haitiankaoyantoolbox.util.ShareData;
import com.soltaza.haitiankaoyantoolbox.util.StringSecurity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends Activity{
	private EditText usernameEdt,passwordEdt;
	private Button loginBtn;
	private CheckBox autoLogin,savePwd;
	private TextView newuser,findpwd;
	private ProgressDialog pg;
	/**
	 * Reused for every attempt; loginStr overwrites the same four keys each time, so entries never
	 * pile up.
	 */
	private Map<String, String> hashMap=new HashMap<String, String>();
	/**
	 * Written by LoginThread before it sends message 0 and read on the UI thread by getEndState;
	 * an empty string means no usable reply arrived.
	 */
	private String getState;
	/**
	 * Token built by StringSecurity.encode from the username plus the screat_key resource string.
	 */
	private String userMd5;
	
	/**
	 * Created as a field while the activity is constructed, so it is bound to the main looper and
	 * handleMessage runs on the UI thread. Code 0 means a login reply to evaluate, 1 means no
	 * reply or a failed profile fetch, 2 means no network, and 3 means the profile is saved. Codes
	 * 1 to 3 dismiss the progress dialog; for 0, getEndState decides.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				getEndState(getState);
				break;
				
			case 1:
				pg.dismiss();
				ShareData.showPopWindow(LoginActivity.this,R.layout.login_pop, "请求超时", "请稍后再试!", "");
				break;
			case 2:
				pg.dismiss();
				ShareData.showPopWindow(LoginActivity.this,R.layout.login_pop, "对不起，当前没可用网络！", "请稍后再试!", "");
				break;
				
			case 3:
				pg.dismiss();
				startActivity(new Intent(LoginActivity.this, MainActivity.class));
				finish();
				break;

			default:
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, or the window feature request throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		init();
	}
	
	private void init(){
		pg=new ProgressDialog(this);
		
		loginBtn=(Button) findViewById(R.id.login);
		usernameEdt=(EditText) findViewById(R.id.username);
		passwordEdt=(EditText) findViewById(R.id.password);
		autoLogin=(CheckBox) findViewById(R.id.auto_login);
		savePwd=(CheckBox) findViewById(R.id.save_pwd);
		
		//获取注册页面的信息
		Intent intent=getIntent();
		String userName=intent.getStringExtra("username");
		String passWord=intent.getStringExtra("password");
		// "1" fills the fields and ticks both boxes, "2" ticks only save password; a missing or
		// other value leaves the form empty.
		String state=intent.getStringExtra("select");
		if("1".equals(state)){
			usernameEdt.setText(userName);
			passwordEdt.setText(passWord);
			autoLogin.setChecked(true);
			savePwd.setChecked(true);
		}else if("2".equals(state)){
			usernameEdt.setText(userName);
			passwordEdt.setText(passWord);
			savePwd.setChecked(true);
		}
		
		//"自动登陆"与“记住密码”
		autoLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					savePwd.setChecked(true);
			}
		});
		
		loginBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				System.out.println("点登录");
				if(IsNetWork.isNet(LoginActivity.this)){
					pg.setTitle(R.string.app_name);
					pg.setMessage("请稍后...");
					// The dialog stays up until the handler dismisses it on some later outcome.
					pg.show();
					
					Thread thread=new LoginThread();
					thread.start();
					
				}else{
					ShareData.showPopWindow(LoginActivity.this,R.layout.login_pop, "对不起，当前没可用网络！", "请稍后再试!", "");
				}
			}
		});
		
		//注册用户
		newuser=(TextView) findViewById(R.id.new_user);
		newuser.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
		System.out.println("新用户加下划线");
		newuser.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(IsNetWork.isNet(LoginActivity.this)){
					startActivity(new Intent(LoginActivity.this,RegisterActivity.class));
				}else{
					ShareData.showPopWindow(LoginActivity.this,R.layout.login_pop, "对不起，当前没可用网络！", "请稍后再试!", "");
				}
			}
		});
		
		//找回密码
		findpwd=(TextView) findViewById(R.id.find_pwd);
		findpwd.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
		findpwd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(IsNetWork.isNet(LoginActivity.this)){
					startActivity(new Intent(LoginActivity.this, FindpwdActivity.class));
				}else{
					ShareData.showPopWindow(LoginActivity.this,R.layout.login_pop, "对不起，当前没可用网络！", "请稍后再试!", "");
				}
			}
		});
	}
	
	
	
	/**
	 * Maps the server code to a popup. For example "401" dismisses the dialog and reports a locked
	 * account. Only "200" leaves the dialog showing, because the profile fetch still has to run
	 * before code 3 or 1 closes it.
	 */
	private void getEndState(String state){
		if("1".equals(state)){
			pg.dismiss();
			ShareData.showPopWindow(LoginActivity.this,R.layout.login_pop, "登录失败", "未输入用户名或密码！", "");
		}else if("200".equals(state)){
			SharedPreferences.Editor sharedata = getSharedPreferences("data", MODE_PRIVATE).edit();
			if(autoLogin.isChecked()){
				// The stored values "1", "2" and "" mirror the select codes init accepts.
				sharedata.putString("state", "1");
				System.out.println("自动登录成功，保存取用户名"+usernameEdt.getText());
				System.out.println("自动登录成功，保存密码");
				sharedata.commit();
			}else if(savePwd.isChecked()){
				
				sharedata.putString("state", "2");
				sharedata.commit();
				
				System.out.println("记住密码，保存取用户名"+usernameEdt.getText());
				System.out.println("记住密码，保存密码");
			
			}else{
				sharedata.putString("state", "");
				sharedata.commit();
			}
			new GetUserMessThread().start();
			
		}
		else if ("400".equals(state)) {
			System.out.println("400");
			pg.dismiss();
			//服务器端验证 用户名错误
			ShareData.showPopWindow(LoginActivity.this,R.layout.login_pop, "登录失败", "你输入的用户名或密码不正确!", "");
			
		}else if ("401".equals(state)) {
			pg.dismiss();
			//服务器端验证 此用户锁定
			ShareData.showPopWindow(LoginActivity.this,R.layout.login_pop, "登录失败", "此用户账号已锁定 ！", "");
			
		}else if ("500".equals(state)) {
			pg.dismiss();
			//服务器端验证 其他原因
			ShareData.showPopWindow(LoginActivity.this,R.layout.login_pop, "登录失败", "其他原因导致的登录失败，请稍后再试！", "");
			
		}else if ("-1".equals(state)) {
			pg.dismiss();
			//服务器端验证 不是通过手机端发送的请求
			ShareData.showPopWindow(LoginActivity.this,R.layout.login_pop, "登录失败", "不是通过手机端发送的请求！", "");
			
		}else {
			pg.dismiss();
			//服务器端验证 无原因的异常
			ShareData.showPopWindow(LoginActivity.this,R.layout.login_pop, "登录失败", "登录失败，请稍后再试！", "");
		}
		
	}

	/**
	 * Returns the JSON state string, or "" when the post throws or getBean yields null.
	 * LoginThread turns "" into message 1, the timeout popup. The type field is always sent as
	 * "2".
	 */
	private String loginStr(String api,String userName,String pwd,String strMd5){
		hashMap.put("UserName", userName);
		hashMap.put("PassWord", pwd);
		hashMap.put("UserNameMD5", strMd5);
		hashMap.put("type", "2");
		String state="";
		try {
			String mess=RequestParseJsonData.sendHttpClientPost(api, hashMap, "Utf-8");
			System.out.println("登录请求hashMap="+hashMap.keySet().toString());
			System.out.println("登录返回"+mess);
			JsonBean jsonBean=RequestParseJsonData.getBean(LoginActivity.this, mess);
			
			if(jsonBean!=null){
				state=jsonBean.getState();
				System.out.println("解析返回"+state);
				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("登录异常："+e.toString());
		}
		return state;
		
	}
	
	
	class LoginThread extends Thread{
		/**
		 * Runs off the UI thread but reads both EditTexts directly, trimming surrounding spaces.
		 */
		public void run(){
			String urlApi=getString(R.string.url_api);
			
			String screatKey=getString(R.string.screat_key);
			
			String username=usernameEdt.getText().toString().trim();
			String password=passwordEdt.getText().toString().trim();
			
			System.out.println("输入的的用户名"+username);
			
			//md5加密
			userMd5=StringSecurity.encode(username+screatKey);
			
			// The base API URL has "MobleLogin.ashx?" appended.
			getState=loginStr(urlApi+"MobleLogin.ashx?", username, password, userMd5);
			
			Message message=new Message();
			// Example: a reply whose state is "400" sends message 0, and getEndState reports bad
			// credentials; an exception inside loginStr yields "", which sends message 1.
			if(!"".equals(getState)){
				message.what=0;
				
				handler.sendMessage(message);
			}else{
				message.what=1;
				handler.sendMessage(message);
			}
		}
	}
	
	/**
	 * 获取用户的基本信息并保存，UserObj.ashx?
	 * @param username 输入框的用户名
	 */
	private void getUserMess(String username){

		// Called from GetUserMessThread. Any exception, including a null jsonBean when the first
		// getter is called, goes to the catch, so the user sees the timeout popup instead of
		// entering the app.
		if(IsNetWork.isNet(LoginActivity.this)){
			
			String urlPath=getString(R.string.url_api)+"UserObj.ashx?";
			
			HashMap<String, String> hash=new HashMap<String, String>();
			hash.put("username", username);
			JsonBean jsonBean;
			try {
				String mess=RequestParseJsonData.sendHttpClientPost(urlPath, hash, "utf-8");
				System.out.println("保存的用户信息"+mess);
				jsonBean=RequestParseJsonData.getBean(this, mess);
				
				
				String nickName=jsonBean.getNickName();
				String faceImage=jsonBean.getFaceImage();
				String user=jsonBean.getUserName();
				String integral=jsonBean.getIntegral();
				String rankIntegral=jsonBean.getRankIntegral();
				String sex=jsonBean.getSex();
				String position=jsonBean.getPosition();
				int groupId=jsonBean.getGroupID();
				int isHaitian=jsonBean.getIsHaiTian();
				int myListen=jsonBean.getMyListen();
				int listenMe=jsonBean.getListenMe();
				
				SharedPreferences.Editor editor = getSharedPreferences("data", MODE_PRIVATE).edit();
				editor.putString("username", user);
				// The password is kept only when either box is ticked; otherwise it is removed, so
				// a password saved on an earlier login does not stay behind.
				if(autoLogin.isChecked()||savePwd.isChecked()){//只在自动登录或记住密码时保存密码
					editor.putString("password", passwordEdt.getText().toString());
				}else{
					editor.remove("password");
				}
				editor.putString("NickName", nickName);
				editor.putString("FaceImage", faceImage);
				editor.putString("Integral", integral);
				editor.putString("RankIntegral", rankIntegral);
				editor.putString("Sex", sex);
				editor.putString("Position", position);
				editor.putInt("GroupID", groupId);
				editor.putInt("IsHaiTian", isHaitian);
				editor.putInt("MyListen", myListen);
				editor.putInt("ListenMe", listenMe);
				editor.commit();
				// The commit above is synchronous, so this read already sees the new GroupID.
				System.out.println("getSharedPreferences用户星级"+getSharedPreferences("data", MODE_PRIVATE).getInt("GroupID", 0));
				
				
				//广播社区增长
				new Thread(new Runnable() {
					public void run() {
						String url=getString(R.string.url_api)+"AddGrowNum.ashx";
						 
						Map<String, String> map=new HashMap<String, String>();
						map.put("UserName", getSharedPreferences("data", MODE_PRIVATE).getString("username", ""));
						map.put("ModelNum", "0");
						map.put("Num", "5");
						try {
							RequestParseJsonData.sendHttpClientPost(url, map, "UTF-8");
							System.out.println("jkfsdahfkjsahgkjshgkjliyamie");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
				
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(1);//用户信息没取到，提示请求超时
				return;
			}
			// Reached only after the profile has been saved without an exception.
			Message mess=new Message();
			mess.what=3;
			handler.sendMessage(mess);
		}
	}
	class GetUserMessThread extends Thread{
		@Override
		public void run() {
			// Reads the untrimmed username text from this worker thread.
			getUserMess(usernameEdt.getText().toString());
		}
	}
	
	
	private void ondestory(){
		if(pg!=null && pg.isShowing()){
			pg.dismiss();
		}
	}
	
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
	  // Only the first press opens the dialog, not auto-repeats; the method returns false for
	  // every key.
	  if (keyCode == KeyEvent.KEYCODE_BACK
	    && event.getRepeatCount() == 0) {
	   AlertDialog isExit = new AlertDialog.Builder(this).create();
	   isExit.setTitle("退出系统");
	   isExit.setMessage("确定要退出吗?");
	   
	   DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case AlertDialog.BUTTON_POSITIVE:
					// Teardown order is the socket, the database, the print stream, the output and
					// input streams, notification id 0, then socketApp.delete, finish and
					// System.exit(0). Each resource is closed only if the application still holds
					// it. Because System.exit ends the process, the print and break after it never
					// run.
					SchoolMessApplication socketApp=(SchoolMessApplication) getApplication();
					Socket socket=socketApp.getSocket();
					if(socket!=null && socket.isConnected()){
						try {
							socket.close();
							socket=null;
							System.out.println("关闭 socket了吗？socket="+socket);
						} catch (IOException e) {
							e.printStackTrace();
							System.out.println("关闭 socket 处IOException异常"+e.toString());
						}
					}
					
					//关闭数据库读写接
					SQLiteDatabase database=socketApp.getDatabase();
					if(database!=null && database.isOpen()){
						database.close();
						database=null;
						System.out.println("关闭 数据库 ,database="+database);
					}
					
					//关闭打印流
					PrintStream print=socketApp.getPrint();
					if(print!=null){
						print.close();
						print=null;
						System.out.println("关闭PrintStream ,PrintStream="+print);
					}
					//关闭输入输出流
					OutputStream output=socketApp.getOutput();
					// A single try covers both streams, so an IOException while closing the output
					// skips closing the input.
					try {
						if(output!=null){
							output.close();
							output=null;
							System.out.println("关闭OutputStream ,OutputStream="+output);
						}
						System.out.println("关闭OutputStream ,OutputStream="+output);
						InputStream input=socketApp.getInput();
						if(input!=null){
							input.close();
							input=null;
						}
						System.out.println("关闭InputStream ,InputStream="+input);
					} catch (IOException e) {
						e.printStackTrace();
						System.out.println("关闭输入，输出流时 ,IOException="+e.toString());
					}
					
					NotificationManager noti=socketApp.getNotimer();
					if(noti!=null){
						 noti.cancel(0);//取消通知栏通知
					}
					
					if(socketApp!=null){
						socketApp.delete();
					}
					System.out.println("强制退出程序");
					finish();//结束程序
					System.out.println("强制退出程序1");
					System.exit(0);// 完全退出
					System.out.println("强制退出程序2");
					break;
				// Nothing to do here; tapping a dialog button already dismisses the dialog.
				case AlertDialog.BUTTON_NEGATIVE:

					break;
				}
			}
		};
	   // setButton and setButton2 attach the positive and negative buttons, which is why the
	   // shared listener switches on BUTTON_POSITIVE and BUTTON_NEGATIVE.
	   isExit.setButton("确定", listener);
	   isExit.setButton2("取消", listener);
	   isExit.show();
	  }
	  return false;
	 } 
}
