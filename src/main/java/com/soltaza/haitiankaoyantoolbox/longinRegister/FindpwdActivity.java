/*
 * Requests a password-reset verification code by email or by phone. Each send button checks the
 * network, shows a progress indicator and starts a thread. The thread posts the address to
 * GetCode.ashx with IsChangePwd=1, stores the returned state in identifyMess and records which
 * path ran in type, then sends what=0 to the handler. On the UI thread the handler maps the state
 * to a popup. Confirming the "发送成功" popup opens ChangePwdActivity, passing type and the address
 * under the extra keys that activity reads.
 */
package com.soltaza.haitiankaoyantoolbox.longinRegister;

import android.app.Activity;
import android.content.Intent;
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
 * 用户找回密码界面
 * 
 */
public class FindpwdActivity  extends Activity implements OnClickListener {
	private Button mailSendBtn; // 邮箱发送验证码按钮
	private Button phoneSendBtn; // 手机发送验证码按钮
	private EditText mailEdt;
	private EditText phoneEdt;
	private TextView titleBack;
	private TextView titleTitle;
	/**
	 * Holds the state string returned by getIdentifyCode, not the code itself; the handler reads
	 * it after the worker's message arrives.
	 */
	private String identifyMess; // 返回获取验证码的提示
	/**
	 * Read by the popup button to choose between the "Email" and "Moble" extras and passed on as
	 * the "type" extra.
	 */
	private String type;  //记录是那个提交

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 取消默认标题栏，换成自定义标题
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.find_pwd);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_bar);
		init();
	}

	private void init() {
		mailSendBtn = (Button) findViewById(R.id.mail_send);
		mailSendBtn.setOnClickListener(this);
		phoneSendBtn = (Button) findViewById(R.id.phone_send);
		phoneSendBtn.setOnClickListener(this);
		titleBack = (TextView) findViewById(R.id.title_back);
		System.out.println("titleBack对象==" + titleBack);
		titleBack.setOnClickListener(this);
		mailEdt = (EditText) findViewById(R.id.mailbox);
		// The phone number input is the view with id password in the find_pwd layout.
		phoneEdt = (EditText) findViewById(R.id.password);
		titleTitle = (TextView) findViewById(R.id.title_text);
		titleTitle.setText("找回密码");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.mail_send) {
			if (IsNetWork.isNet(this)) { // 有网络连接发送请求
				ProgressUtil.show(this, "请稍后...");// 进度条提示
				new Thread() {
					@Override
					public void run() {
						String mail = mailEdt.getText().toString();
						 String api=getString(R.string.url_api);//获取接口域名
						String identifyCode = getIdentifyCode(api+"GetCode.ashx?",
								mail, "1");
						identifyMess = identifyCode;
						// Set before the message is sent, so the success popup sees "1" when
						// deciding which extra to attach.
						type="1";
						Message message = new Message();// 发送空消息，告诉handler验证码请求返回数据了
						message.what = 0;
						handler.sendMessage(message);
					}
				}.start();
			} else {
				// 没有网络给出提示
				showCustomAlertDialog(R.layout.login_pop, "请求失败", "当前没可用网络！");
			}
		} else if (v.getId() == R.id.title_back) {
			// 返回登陆界面
			Intent intent=new Intent();
			// Starts the login screen explicitly and then finishes, so this screen is removed from
			// the back stack.
			intent.setClass(FindpwdActivity.this, LoginActivity.class);
			FindpwdActivity.this.startActivity(intent);
			FindpwdActivity.this.finish();
		} else if (v.getId() == R.id.phone_send) {
			if (IsNetWork.isNet(this)) { // 有网络连接发送请求
				ProgressUtil.show(this, "请稍后...");// 进度条提示
				new Thread() {
					@Override
					public void run() {
						String api=getString(R.string.url_api);//获取接口域名
						String phone = phoneEdt.getText().toString();
						String identifyCode = getIdentifyCode(api+"GetCode.ashx?",
								phone, "2");
						identifyMess = identifyCode;
						Message message = new Message();// 发送空消息，告诉handler验证码请求返回数据了
						message.what = 0;
						handler.sendMessage(message);
						type="2";
					}
				}.start();
			} else {
				// 没有网络给出提示
				showCustomAlertDialog(R.layout.login_pop, "请求失败", "当前没可用网络！");
			}
		}
	}

	// 更新界面的handler
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {// 此方法在ui线程运行
			switch (msg.what) {
			case 0: // 验证码请求
				// The popup is built first and the progress indicator is hidden afterwards.
				getEndCode(identifyMess);
				ProgressUtil.hide();
				break;
			}
		}
	};

	/**
	 * 提示框
	 * 
	 * @param layoutErrorId
	 * @param mess
	 */
	private void showCustomAlertDialog(int layoutErrorId, final String identiType,
			String mess) {
		// 设定自定义dialog内容
		View view = LayoutInflater.from(this).inflate(layoutErrorId, null,
				true);
		final PopupWindow pw = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		Button enterBtn = (Button) view.findViewById(R.id.login_error_btn);
		TextView messTitleTw = (TextView) view.findViewById(R.id.pop_title);
		messTitleTw.setText(identiType);
		TextView messTw = (TextView) view.findViewById(R.id.warn_mess);
		messTw.setText(mess);
		pw.showAtLocation(view, Gravity.CENTER, 0, 0);
		pw.setTouchable(true); // 设置PopupWindow可触摸
		enterBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only a popup titled "发送成功", produced by state "200", moves on to the reset
				// screen; any other title just closes.
				if ("发送成功".equals(identiType)) {
					Intent intent = new Intent();
					if ("1".equals(type)) {
						// The address is read again from the input at click time, not taken from
						// what was sent.
						intent.putExtra("Email", mailEdt.getText().toString());
					} else if ("2".equals(type)) {
						intent.putExtra("Moble", phoneEdt.getText().toString());
					}
					intent.putExtra("type", type);
					intent.setClass(FindpwdActivity.this,
							ChangePwdActivity.class);
					FindpwdActivity.this.startActivity(intent);
					pw.dismiss();
				} else {
					pw.dismiss();
				}
			}
		});
	}

	/**
	 * 获取验证码的接口操作
	 * 
	 * @param api
	 * @param phoneOrmail
	 * @param type
	 * @return
	 */
	private String getIdentifyCode(String api, String phoneOrmail,
			String type) {
		String mess = null;
		String code = null;
		String state = null;
		HashMap<String, String> hsmap = new HashMap<String, String>();
		if ("1".equals(type)) // 邮箱找回
		{
			hsmap.put("Email", phoneOrmail);
			hsmap.put("Type", "2");
		} else if ("2".equals(type)) {
			hsmap.put("Moble", phoneOrmail);
			hsmap.put("Type", "2");
		}
		// Sent for both email and phone so the code is issued for a password change.
		hsmap.put("IsChangePwd", "1");

		try {
			System.out.println("找回密码验证请求参数" + hsmap);
			// Blocking network call; it runs only on the worker thread started in onClick.
			mess = RequestParseJsonData.sendHttpClientPost(api, hsmap, "Utf-8");
			System.out.println("验证返回" + mess);
			JsonBean jsonBean = RequestParseJsonData.getBean(
					FindpwdActivity.this, mess);
			state = jsonBean.getState();
			code = jsonBean.getCode();
			System.out.println("解析返回State=" + "," + "code=" + state + "\n"
					+ code);
			// Both the state and the code must be parsed; if either is null, state becomes "解析出错！"
			// and ends in the generic failure popup.
			if (code != null && state != null) {
				if ("200".equals(state)) { // 返回成功

				}
			} else {
				state = "解析出错！";
			}
		} catch (Exception e) { // 网络提示
			// On failure state keeps its last value, often null, which getEndCode sends to its
			// final branch.
			e.printStackTrace();
		}

		return state;
	}

	/**
	 * 验证码发送结束界面显示
	 */
	private void getEndCode(String state) {
		// Maps states to popups: "-1"/"-2" send failures, "1"/"2" bad phone or email format, "200"
		// success. Anything else, for example null after an exception, gives "手机验证码发送失败，请稍后再试"
		// even for email requests.
		if ("-1".equals(state)) {
			showCustomAlertDialog(R.layout.login_pop, "发送失败", "手机验证码发送失败");
		} else if ("-2".equals(state)) {
			showCustomAlertDialog(R.layout.login_pop, "发送失败", "邮箱验证码发送失败");
		} else if ("1".equals(state)) {
			showCustomAlertDialog(R.layout.login_pop, "发送失败", "手机格式不正确");
		} else if ("2".equals(state)) {
			showCustomAlertDialog(R.layout.login_pop, "发送失败", "邮箱格式不正确");
		} else if ("200".equals(state)) {
			showCustomAlertDialog(R.layout.login_pop, "发送成功", "验证码获取成功");
		} else {
			showCustomAlertDialog(R.layout.login_pop, "发送失败",
					"手机验证码发送失败，请稍后再试");
		}
	}

}
