/*
 * Runs the splash screen: it empties two local tables, records the app version, and then routes
 * the user to a login, main or download screen. With no network it goes straight to login routing.
 * With a network it waits three seconds and posts the version to the server on a worker thread.
 * The reply's update type then opens a suggested-update dialog, a forced-update dialog, or the
 * login routing. Login routing reads the state saved in the "data" preferences and may run a
 * network login on another thread. Every background result comes back as a numbered message to one
 * main-thread Handler, which starts the next activity and finishes this one.
 */
package com.soltaza.haitiankaoyantoolbox.longinRegister;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.Toast;

import com.google.gson.Gson;
import com.soltaza.haitiankaoyantoolbox.R;
import com.soltaza.haitiankaoyantoolbox.util.DB_util;
import com.soltaza.haitiankaoyantoolbox.util.IsNetWork;
import com.soltaza.haitiankaoyantoolbox.util.JsonBean;
import com.soltaza.haitiankaoyantoolbox.util.RequestParseJsonData;
import com.soltaza.haitiankaoyantoolbox.util.SchoolMessApplication;
import com.soltaza.haitiankaoyantoolbox.util.ShareData;
import com.soltaza.haitiankaoyantoolbox.util.StringSecurity;

import java.util.HashMap;
import java.util.Map;

public class WelcomeActivity extends Activity {
	/**
	 * notiMess and downUrl are written by the update thread and read later by handler cases 3, 4,
	 * 6 and 7.
	 */
	private String  username,password,notiMess,downUrl;
	private SharedPreferences   sharedata;
	private ProgressDialog pg  ;
	private SchoolMessApplication schoolApp;
	/**
	 * messag is created once in onCreate and filled in by judgeSelfLogin and LoginThread before
	 * each send to handler.
	 */
	private Message messag ,mge;
	private UpdateMess update;
	private Map<String,String> hashMap;
	private boolean isHaveNew  ;
	private int updateId ;//更新id：1建议更新，2强制更新，其他不更新
	private String versionNume;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
		this.setContentView(R.layout.shanping);
		// Must exist before the offline branch below, because judgeSelfLogin writes its what and
		// obj fields.
		messag = new Message();
		pg = new ProgressDialog(this);
		DB_util db_util = new DB_util(this, null, 1);
		SQLiteDatabase db = db_util.getWritableDatabase();
    	 
		// Both tables are emptied on every launch of this screen, and the database is closed right
		// after.
		db.execSQL("delete from mood");//清空表
		db.execSQL("delete from all_subject");
		db.close();
		
		schoolApp = (SchoolMessApplication)getApplication();
		// update() later sends this exact string as the VersionNum parameter.
		schoolApp.setVersionNume("v1.0.9");
		String mark = ShareData.getShareStringData("mark");
		// ShareData is initialised with the "news" name, and "Mark" set to "0", only when the
		// stored "mark" value is empty.
		if(mark.equals("")){
			ShareData.init(this, "news");
	        ShareData.setShareStringData("Mark", "0");
		}
		
		//判断是否有网
		boolean net = IsNetWork.isNet(this);
		// Offline, the update check is skipped entirely; passing 0 makes a saved state "1" open
		// LoginActivity with the stored credentials instead of starting a network login.
		if(!net){
			Toast.makeText(this, "请确认是否有可用网络！", Toast.LENGTH_SHORT).show();
			judgeSelfLogin(0);//无网直接跳转登录页
			System.out.println("\u7684\u65b9\u6cd5\u65b9\u6cd5\u65b9\u6cd5\u65b9\u6cd5\u65b9\u6cd5\u65b9\u6cd5\u65b9\u6cd5\u65b9\u6cd5\u65b9\u6cd5\u65b9\u6cd5\u65b9\u6cd5");
		}else{
			System.out.println("\u7684\u6709\u9876\u9876\u9876\u9876\u9876\u9876\u9876\u9876\u9876\u9876\u9876\u9876\u9876\u9876\u9876\u9876");
			// Online, login routing waits until the update reply (or its failure) posts code 5, 6,
			// 7 or 8.
			this.execude(1);
		}
	}
	/**
	 * <p>延迟3秒后检查更新</p>
	 * @param x  1有网  0无网
	 */
	private void execude(int x){
		// The Handler is created on the main thread, so this Runnable runs on the UI thread after
		// 3000 ms; update() then starts its own thread for the blocking request.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Only x == 1 leads to the update check; any other value just shows the toast and
				// navigates nowhere.
				if(x==1){
					update(schoolApp.getVersionNume());
				}else{
					System.out.println("无网无更新，执行跳转");
					Toast.makeText(WelcomeActivity.this, "请确认是否有可用网络！", Toast.LENGTH_SHORT).show();
				}
			}
		}, 3000);
	}
	/**
	 * <p>判断是否跳转（自动登录）</p>
	 * @param x  1有网  0无网
	 */
	private void judgeSelfLogin(int x){
		// State "1" means automatic login, "2" campus login, and empty means never logged in; any
		// other non-empty value sends no message and leaves the screen as is.
		sharedata = getSharedPreferences("data", MODE_PRIVATE);
		String stateSelect = sharedata.getString("state", "");
		System.out.println("登录页获取自动登录状态"+stateSelect);
		
		if(stateSelect!=null&&!"".equals(stateSelect)){
			//获取登录信息
			String username = sharedata.getString("username", "");
			System.out.println("登录页取用户名"+username);
			String password = sharedata.getString("password", "");

			if("1".equals(stateSelect)){//直接登录
				//执行自动登录
				if(x==1){
					// The request runs off the UI thread, and the thread reports back with code 0
					// (success) or 1 (failure).
					new LoginThread().start();
					
				}else{
					Intent intent = new Intent();
					intent.setClass(WelcomeActivity.this, LoginActivity.class);
					intent.putExtra("username", username);
					intent.putExtra("password",password);
					intent.putExtra("select", "1");
					startActivity(intent);
					finish();
					
				}

			}else if("2".equals(stateSelect)){//校内登录
				
					// The credentials travel as a HashMap in obj, and handler case 2 casts it back
					// to copy them into the Intent extras.
					messag.what = 2;
					HashMap<String, String> map = new HashMap<String,String>();
					map.put("username", username);
					map.put("password", password);
					map.put("select", "2");
					messag.obj = map;
					handler.sendMessage(messag);
				
			}
		}else{
			// Code 10 opens LoginActivity with no extras.
			messag.what = 10;
			handler.sendMessage(messag);
		}
	}
	/**
	 * <p>用户信息获取</p>
	 */
	private void getUserMess(String username,String password){
		//判断是否有网
		boolean net = IsNetWork.isNet(this);
		if(net){
			// Only the username is posted. The method is called from LoginThread, so this blocking
			// request stays off the UI thread.
			String urlPath=getString(R.string.url_api)+"UserObj.ashx?";
			HashMap<String, String> hash = new HashMap<String, String>();
			hash.put("username",username);
			try {
				String mess = RequestParseJsonData.sendHttpClientPost(urlPath, hash, "utf-8");
				System.out.println("保存的用户信息"+mess);
				
					// Parsed fields go into the same "data" preferences the login state is read
					// from, and commit writes them before MainActivity opens. On an exception
					// nothing is stored, but the caller still reports success.
					JsonBean jsonBean = RequestParseJsonData.getBean(WelcomeActivity.this, mess);

					String nickName = jsonBean.getNickName();
					String	faceImage = jsonBean.getFaceImage();
					String	integral = jsonBean.getIntegral();
					String	rankIntegral = jsonBean.getRankIntegral();
					String	sex = jsonBean.getSex();
					String	position = jsonBean.getPosition();
					int  groupId = jsonBean.getGroupID(); 
					int	isHaitian = jsonBean.getIsHaiTian();
					int	myListen = jsonBean.getMyListen();
					int	listenMe = jsonBean.getListenMe();
					
					//保存用户信息
					getSharedPreferences("data", MODE_PRIVATE).edit().putString("username", username)
									.putString("password", password)
									.putString("NickName", nickName)
									.putString("FaceImage", faceImage)
									.putString("Integral", integral)
									.putString("RankIntegral", rankIntegral)
									.putString("Sex", sex)
									.putString("Position", position)
									.putInt("GroupID", groupId)
									.putInt("IsHaiTian", isHaitian)
									.putInt("MyListen", myListen)
									.putInt("ListenMe", listenMe).commit();
					System.out.println("getSharedPreferences用户星级"+getSharedPreferences("data", MODE_PRIVATE).getInt("GroupID", 0));
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
	}
	/**
	 * 登录线程(自动登录)
	 *
	 */
	class LoginThread extends Thread{
			@Override
			public void run() {
				
					// sharedata was assigned by judgeSelfLogin before this thread was started.
					username = sharedata.getString("username", "");
					System.out.println("登录页取用户名"+username);
					password = sharedata.getString("password", "");
				
					//用户名加密校验
					String api=getString(R.string.url_api)+"MobleLogin.ashx?";
					String screatKey = getString(R.string.screat_key);
					// UserNameMD5 is StringSecurity.encode applied to the username with the
					// screat_key string resource appended.
					String userMd5 = StringSecurity.encode(username+screatKey);
					hashMap = new HashMap<String, String>();
					hashMap.put("UserName",username);
					hashMap.put("PassWord",password);
					hashMap.put("UserNameMD5",userMd5);
					hashMap.put("type","2");
					try {
						String mess = RequestParseJsonData.sendHttpClientPost(api, hashMap, "Utf-8");
						System.out.println(" 自动登录返回内容"+mess);
						JsonBean jsonBean = RequestParseJsonData.getBean(WelcomeActivity.this, mess);
						if(jsonBean!=null){
							String state = jsonBean.getState();
							System.out.println("自动登录解析返回 状态"+state);
							// Only state "200" counts as success. User details are fetched
							// synchronously first, so they are stored before code 0 opens
							// MainActivity; a null bean, any other state or an exception all post
							// code 1.
							if(("200").equals(state)){
								getUserMess(username,password);
								messag.what = 0;
								handler.sendMessage(messag);
							}else{
								//自动登录失败
								messag.what = 1;
								handler.sendMessage(messag);
							}
							
						}else{
							//自动登录失败
							messag.what = 1;
							handler.sendMessage(messag);
						}
						
					} catch (Exception e) {
						//自动登录失败
						messag.what = 1;
						handler.sendMessage(messag);
						e.printStackTrace();
					}
			}
		}
	
	/**
	 * Runs on the main thread. Codes 0–2 and 10 are login outcomes, 3, 4, 6 and 7 concern updates,
	 * 5 and 8 continue to login routing, and 11 updates progress text.
	 */
	private Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Intent intent;
			switch (msg.what) {
			case 0://自动登录成功，跳转主界面
				intent = new Intent(WelcomeActivity.this,MainActivity.class);
				startActivity(intent);
				finish();
				break;
			case 1://自动登录失败，提示请求超时
				// Failure only shows a popup; this screen stays open and no navigation follows.
				ShareData.showPopWindow(WelcomeActivity.this, R.layout.login_pop, "请求超时", "请稍后再试!", "");
				break;
			case 2://校内登录
				intent = new Intent();
				intent.setClass(WelcomeActivity.this, LoginActivity.class);
				HashMap<String, String> map = (HashMap<String, String>)msg.obj;
				intent.putExtra("username", map.get("username"));
				intent.putExtra("password",map.get("password"));
				intent.putExtra("select", map.get("select"));
				startActivity(intent);
				finish();
				break;
				
			case 3://跳转下载APK页面
				// downUrl holds the address from the most recent update reply.
				Uri uri = Uri.parse(downUrl);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
				finish();
				break;
			case 4://下载失败弹窗
				// pg is shown only by showDiaLog. Case 4 reuses updateId so the failure dialog
				// matches the update kind.
				if(pg.isShowing()){
					pg.dismiss();
				}
				String mes = (String)msg.obj;
				System.out.println("下载失败了啊:"+mes+"：updateId="+updateId);
				showBuyDialog(updateId, "提示", mes, downUrl);
				break;
			case 5://不用更新
				// Codes 5 and 8 both continue with networked login routing, so a failed update
				// check never blocks login.
				judgeSelfLogin(1);
				break;
			case 6://建议更新弹窗
				showBuyDialog(1, "提示", notiMess, downUrl);
				break;
			case 7://强制更新弹窗
				showBuyDialog(2, "提示", notiMess, downUrl);
				break;
			case 8://获取更新失败
				judgeSelfLogin(1);
				break;
			case 10://没登录过
				startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
				finish();
				break;
			case 11://下载进度
				System.out.println("下载进度："+msg.obj.toString());
				pg.setMessage(msg.obj.toString());
				break;
			default:
				// Any unlisted code falls back to a plain LoginActivity.
				startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
				finish();
				break;
			}
		};
	};
	
	
	/**
	 * Gson fills UpdateMess by matching the JSON keys Message, UpDataType and DownLoadUrl to its
	 * field names. For example, UpDataType 2 gives updateId 2, which posts code 7 and opens the
	 * forced dialog.
	 */
	private void update(final String versionNume){
			final String url = getString(R.string.url_api)+"UpData_Android.ashx?";
			final HashMap<String, String> map = new HashMap<String, String>();
			 map.put("VersionNum",versionNume);
			 final Message mag = new Message();
			new Thread(new Runnable(){
				@Override
				public void run() {
					try {
						String mess = RequestParseJsonData.sendHttpClientPost(url, map, "Utf-8");
						System.out.println("升级提示信息："+mess);
						Gson gson = new Gson();
						
						update = gson.fromJson(mess, UpdateMess.class);
						updateId = update.getUpDataType();
						notiMess = update.getMessage();
						downUrl = update.getDownLoadUrl();
						if(updateId==1){//弹窗选择是否升级
							 System.out.println("弹建议升级提示");
							 isHaveNew = true;
							 //弹窗选择是、否升级,跳转到下载APK页面/执行自动登录（跳转登录）
							 mag.what = 6;
							 WelcomeActivity.this.handler.sendMessage(mag);
						}else if(updateId==2){
							System.out.println("弹强制升级提示");
							 isHaveNew = true;
							 mag.what = 7;
							 WelcomeActivity.this.handler.sendMessage(mag);
						}else{
							System.out.println("不更新，登录旧版");
							isHaveNew = false;
							mag.what = 5;//执行自动登录（跳转主页or登录）
							WelcomeActivity.this.handler.sendMessage(mag);
						}
					} catch (Exception e) {
						e.printStackTrace();
						isHaveNew = false;
						mag.what = 8;//执行自动登录（跳转主页or登录）
						WelcomeActivity.this.handler.sendMessage(mag);
						System.out.println("升级Exception,网络断或者服务器宕机"+e);
					}
					
				}
				
			}).start();
		}
	
	
	/**
	 * 弹出升级对话框
	 */
	private void showBuyDialog(int state,String title,String mess,final String url){
		System.out.println("重连没连上，弹窗");
		// State 1 shows two items: index 0 posts code 3 to open downUrl, and index 1 continues to
		// login routing. State 2 shows one item; any other state shows nothing.
		if(state==1){
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			// The server's message is shown as the dialog title, above the item list.
			b.setTitle(mess);
			b.setItems(new String[] {"确定","取消"}, new DialogInterface.OnClickListener(){

				public void onClick(DialogInterface dialog, int which) {
					switch(which){
					case 0:
						//跳转到下载升级页面
						System.out.println("建议升级，跳到下载页");
						Message mesg = new Message();
						mesg.what = 3;
						WelcomeActivity.this.handler.sendMessage(mesg);
						break;
						
					case 1:
						System.out.println("建议升级，使用旧版本1");
						judgeSelfLogin(1);
						System.out.println("建议升级，使用旧版本");
						break;
					}
				}
				
			}).create().show();
		}else if(state==2){
			//强制升级，弹窗下载
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setTitle(mess);
			b.setItems(new String[] {"确定"}, new DialogInterface.OnClickListener(){

				public void onClick(DialogInterface dialog, int which) {
					switch(which){
					case 0:
						//跳转到下载升级页面
						System.out.println("强制升级，将要下载");
						// The forced path opens the url argument directly rather than posting code
						// 3, then finishes so the old version cannot continue.
						Uri uri = Uri.parse(url);
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(it);
						finish();
						break;

					}
				}
			}).create().show();

			
		}
	}

	/**
	 * The text set here is replaced by whatever handler case 11 receives.
	 */
	private void showDiaLog() {
		pg.setTitle(R.string.app_name);
		pg.setMessage("请稍后...");
		pg.show();
		

		}

	/**
	 * 获取升级信息实体
	 *
	 */
	class UpdateMess{
		/**
		 * 信息
		 */
		String Message ;//升级提示信息
		/**
		 * 升级类型
		 */
		int    UpDataType;//1 建议升级   2  强制升级
		/**
		 * 要升级的下载地址
		 */
		String DownLoadUrl ;//下载最新版的地址
		
		public String getMessage() {
			return Message;
		}
		public void setMessage(String message) {
			Message = message;
		}
		/**
		 * In update(), 1 means suggested and 2 means forced; any other value is treated as no
		 * update.
		 */
		public int getUpDataType() {
			return UpDataType;
		}
		public void setUpDataType(int upDataType) {
			UpDataType = upDataType;
		}
		public String getDownLoadUrl() {
			return DownLoadUrl;
		}
		public void setDownLoadUrl(String downLoadUrl) {
			DownLoadUrl = downLoadUrl;
		}
	}
}
