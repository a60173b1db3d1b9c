/*
 * Lets a user set a new password after a verification code has been sent. The launching Intent
 * supplies "type" and either the email or the phone number. A click on send checks that the two
 * password fields match, then a worker thread posts the code and new password to
 * ResetPassWord.ashx and stores the returned state in stateMess. The thread then sends what=0 to
 * the handler, which on the UI thread hides the progress indicator and maps the state to a popup.
 * On state "200" the cached password is updated, and confirming the success popup opens
 * LoginActivity.
 */
package com.soltaza.haitiankaoyantoolbox.longinRegister;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.soltaza.haitiankaoyantoolbox.R;
import com.soltaza.haitiankaoyantoolbox.util.IsNetWork;
import com.soltaza.haitiankaoyantoolbox.util.JsonBean;
import com.soltaza.haitiankaoyantoolbox.util.ProgressUtil;
import com.soltaza.haitiankaoyantoolbox.util.RequestParseJsonData;

import java.util.HashMap;

/*
 * 用户更改密码界面
 * 
 */
@SuppressLint({"ParserError","ParserError","ParserError","ParserError","ParserError"})
public class ChangePwdActivity extends Activity implements OnClickListener{
	private Button sendBtn;
	private EditText code;  //验证码
	private EditText newPwd;    //新密码
	private EditText repeatPwd;  //重复新密码
	private TextView titleBack;
	private TextView titleTitle;
	// Written by the worker thread before it sends the message and read by the handler afterwards;
	// stays null when type is neither "1" nor "2", since no request is made.
	private String stateMess;    //解析json返回的状态
	private String password; //更改写入缓存的密码
	// "1" means email recovery and "2" means phone recovery; it picks both the Intent extra that
	// is read and the request parameter name.
	private String type; //用来判断是邮箱找回密码还是手机号找回密码的
	 //更新界面的handler
    private Handler handler=new Handler()
    {
        // A Handler built without a Looper binds to the thread that creates it; the field
        // initializer runs while the activity is constructed on the main thread, so this runs
        // there too.
        public void handleMessage (Message msg) {//此方法在ui线程运行
        	switch(msg.what) {
            case 0:
            	 ProgressUtil.hide();
            	 getEndChangePwd(stateMess);
                break;
        	}
        }
    };
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//取消默认标题栏，换成自定义标题
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.newpwd);
		// Must follow setContentView; it puts the title_bar layout into the custom title area
		// requested above.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar);
		init();
	}
	
	private void init()
	{
		sendBtn=(Button)findViewById(R.id.send);
		sendBtn.setOnClickListener(this);
		titleBack=(TextView)findViewById(R.id.title_back);
		titleBack.setOnClickListener(this);
		titleTitle=(TextView)findViewById(R.id.title_text);
		titleTitle.setText("重置密码");
		code=(EditText)findViewById(R.id.identify_code);
		newPwd=(EditText)findViewById(R.id.password);
		repeatPwd=(EditText)findViewById(R.id.repeat_pwd);
		type=getIntent().getStringExtra("type");
		System.out.println("type值"+type);
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.send)
		{
			// Only checks that the two fields are equal, so two empty fields pass and are sent.
			if(!newPwd.getText().toString().equals(repeatPwd.getText().toString()))
			{
				showCustomAlertDialog(R.layout.login_pop, "修改失败", "密码输入不一致，请重新输入！");
			}
			else if(IsNetWork.isNet(this)) //有网络连接发送请求
			{
				ProgressUtil.show(this, "请稍后...");//进度条提示
				new Thread()
				{
					@Override
					public void run() {
					    // The endpoint is appended to the base address from resources, giving base
					    // + "ResetPassWord.ashx?".
					    String api=getString(R.string.url_api);//获取接口域名
						if("1".equals(type))
						{
							String mail=getIntent().getStringExtra("Email");
							stateMess=changePwdMess(api+"ResetPassWord.ashx?", mail,type);
						}
						else if("2".equals(type))
						{
							String phone=getIntent().getStringExtra("Moble");
							stateMess=changePwdMess(api+"ResetPassWord.ashx?", phone,type);
						}
						// Sent on every path, including a failed request, so the progress
						// indicator is always hidden.
						Message message=new Message();//发送空消息，告诉handler修改密码请求返回数据了
		                message.what=0;
		                handler.sendMessage(message);
					}
				}.start();
			}
			else
			{
			//没有网络给出提示
				showCustomAlertDialog(R.layout.login_pop, "修改失败", "当前没可用网络");
			}
			
		}
		else if(v.getId()==R.id.title_back)
		{
			this.finish();
		}
		
	}
	
/**
 * 提示框
 * 
 * @param layoutErrorId
 * @param title
 * @param mess
 */
private void showCustomAlertDialog(int layoutErrorId,final String title,String mess) {
	 AlertDialog errorDialog = new AlertDialog.Builder(this).create();
	// 设定自定义dialog内容
     View view = LayoutInflater.from(this).inflate(layoutErrorId, null,true);
     final PopupWindow pw=new PopupWindow(view,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
     Button enterBtn=(Button)view.findViewById(R.id.login_error_btn);
     TextView messTitleTw=(TextView)view.findViewById(R.id.pop_title);
     messTitleTw.setText(title);
     TextView messTw=(TextView)view.findViewById(R.id.warn_mess);
     messTw.setText(mess);
     // Shown centred with zero offsets; the only way to close it is the button below.
     pw.showAtLocation(view,Gravity.CENTER, 0, 0);
     pw.setTouchable(true); //设置PopupWindow可触摸
     enterBtn.setOnClickListener(new OnClickListener()
     {

		@Override
		public void onClick(View v) {
			// The title carries the outcome: only "修改成功", which comes from state "200", goes on to
			// the login screen.
			if("修改成功".equals(title))
			{
				//修改成功开启登陆界面
				ChangePwdActivity.this.startActivity(new Intent(ChangePwdActivity.this, LoginActivity.class));
				pw.dismiss();
			}
			else
			{
				pw.dismiss();
			}
		}
    	 
     });
}

/**
 * 更改用户密码的接口操作
 * 
 * @param api
 * @param phoneOrmail
 * @param type
 * @return
 */
@SuppressLint({"ParserError","ParserError"})
private String changePwdMess(String api,String phoneOrmail,String type)
{
	
	String mess=null;
	// Kept in a field so the success branch below can write the same value into the cache.
	password=newPwd.getText().toString();
	String state=null;
	HashMap<String,String> hsmap=new HashMap<String,String>();
		
	hsmap.put("PassWord", password);//新密码
	hsmap.put("Code", code.getText().toString());//验证码
	
	if("1".equals(type))    //邮箱找回
	{
		hsmap.put("Email", phoneOrmail);
		// Both branches send Type "2"; only the key of the address ("Email" or "Moble") differs.
		hsmap.put("Type", "2");
	}
	else if("2".equals(type))
	{
		hsmap.put("Moble", phoneOrmail);
		hsmap.put("Type", "2");
	}				
	try {
		mess=RequestParseJsonData.sendHttpClientPost(api, hsmap, "Utf-8");
		hsmap.clear();
		
		System.out.println("验证返回"+mess);
		JsonBean jsonBean=RequestParseJsonData.getBean(ChangePwdActivity.this, mess);      
		state=jsonBean.getState();
		System.out.println("解析返回State="+","+"code="+state+"\n");
		// A null state becomes "解析出错！", which getEndChangePwd does not match and so reports as a
		// generic failure.
		if(state!=null)
		{
			if ("200".equals(state) ) {//返回修改成功
				// 用户选了记住密码或自动登录时，把密码存进缓存
				SharedPreferences shareUser = getSharedPreferences("data", Activity.MODE_PRIVATE);
				SharedPreferences.Editor sharedata = shareUser.edit();
				// Only updates the password when a non-empty "state" entry exists in the "data"
				// preferences; commit writes synchronously on this worker thread.
				if(!"".equals(shareUser.getString("state", "")))
					sharedata.putString("password", password);
				sharedata.commit();
				}
		}
		else
		{	
			state="解析出错！";
		}
		
		
	} catch (Exception e) { //网络提示
		// Any failure leaves state at its last value, often null, which falls to the final else in
		// getEndChangePwd.
		e.printStackTrace();
	}
	
	return state;
	
}


/**
 * 修改密码结束界面显示
 */
private void getEndChangePwd(String state)
{
	// Maps server states to popups: "1" unknown phone, "2" unknown email, "3" bad password format,
	// "201" failure with an empty title, "200" success. Anything else falls to the last branch;
	// for example, null after a network error gives "修改失败，请稍后再试".
	if("1".equals(state))
	{
		showCustomAlertDialog(R.layout.login_pop, "更改失败","手机号码不存在");
	}
	else if("2".equals(state))
	{
		showCustomAlertDialog(R.layout.login_pop, "更改失败","邮箱不存在");
	}
	else if("3".equals(state))
	{
		showCustomAlertDialog(R.layout.login_pop, "更改失败","密码格式不正确");
	}
	else if("201".equals(state))
	{
		showCustomAlertDialog(R.layout.login_pop, "","修改失败");
	}
	else if("200".equals(state))
	{
		showCustomAlertDialog(R.layout.login_pop, "修改成功","");

	}
	else
	{
		showCustomAlertDialog(R.layout.login_pop, "修改失败","修改失败，请稍后再试");
	}
}

}
