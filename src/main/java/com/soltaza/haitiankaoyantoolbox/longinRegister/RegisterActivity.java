/*
 * Runs the registration form: it requests a verification code for the entered phone number,
 * validates the form locally, and posts the registration to the server. Each network call runs on
 * a new worker thread, which stores its result in a field (identifyMess or getState) and then
 * sends message 1 or 0 to the handler. The handler hides the progress dialog and turns that result
 * into a toast. The code returned by a successful code request is kept in inditityCode and must
 * equal the typed code before a registration is sent. Both requests fill one parameter map field
 * that is never cleared.
 */
package com.soltaza.haitiankaoyantoolbox.longinRegister;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.soltaza.haitiankaoyantoolbox.R;
import com.soltaza.haitiankaoyantoolbox.util.IsNetWork;
import com.soltaza.haitiankaoyantoolbox.util.JsonBean;
import com.soltaza.haitiankaoyantoolbox.util.ProgressUtil;
import com.soltaza.haitiankaoyantoolbox.util.RequestParseJsonData;
import com.soltaza.haitiankaoyantoolbox.util.ShareData;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户注册界面
 */
public class RegisterActivity extends Activity implements View.OnClickListener {
	private TextView checkMess; // 查看海天考研协议
	private CheckBox agreeCheck; // 是否同意协议选择按钮
	private TextView titleBack; // 标题栏返回
	private TextView titleTitle;
	private Button regiterBtn; // 注册按钮
	private EditText usernameEdt; // 用户名输入框
	private EditText mailEdt; // 邮箱输入框
	private EditText phoneEdt; // 手机号码输入框
	private EditText codeEdt; // 验证码输入框
	private EditText pwdEdt; // 密码输入框
	private EditText repatPwdEdt; // 重复密码输入框
	private String urlApi; // api接口地址
	/**
	 * Holds the state string of the last code request, not the code itself; the worker writes it
	 * before sending message 1.
	 */
	private String identifyMess; // 获得的验证码信息
	private Button getCodeBtn; // 获取验证码按钮
	/**
	 * Set only when a code request returns state 200 with a non-null code; while it is null,
	 * registration is refused.
	 */
	private String inditityCode; // 获取验证码的内容
	/**
	 * State string of the last registration, or a local error text; read by the handler on message
	 * 0.
	 */
	private String getState; // 注册获取的返回信息message

	// 获取注册信息数据
	private String username;
	private String mail;
	private String phoneStr;
	private String pwd;

	/**
	 * Shared by both requests; each request overwrites the keys it needs before posting.
	 */
	private Map<String, String> hashMap = new HashMap<String, String>(); // 存放api参数的键值对

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch
	 * views. Workers set the result field before sending the message, so the field is filled when
	 * it is read here.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: // 注册完成

				getEndState(getState);
				ProgressUtil.hide();
				break;
			case 1:// 验证码信息接收完成
				getEndCode(identifyMess);
				ProgressUtil.hide();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.regedit);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_bar);
		init();
	}

	/**
	 * 初始化数据
	 */
	private void init() {
		// 页面组件初始化操作
		checkMess = (TextView) findViewById(R.id.haitian_article);// 海天考研协议查看超链接
		// setFlags replaces the paint's flags, leaving only the underline flag set.
		checkMess.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 添加下划线
		checkMess.setOnClickListener(this);
		regiterBtn = (Button) findViewById(R.id.regedit); // 注册按钮
		regiterBtn.setOnClickListener(this);

		titleBack = (TextView) findViewById(R.id.title_back);
		titleBack.setOnClickListener(this);
		titleTitle = (TextView) findViewById(R.id.title_text);
		titleTitle.setText("用户注册");

		usernameEdt = (EditText) findViewById(R.id.username);
		mailEdt = (EditText) findViewById(R.id.email);
		phoneEdt = (EditText) findViewById(R.id.phone);
		codeEdt = (EditText) findViewById(R.id.code);
		pwdEdt = (EditText) findViewById(R.id.password);
		repatPwdEdt = (EditText) findViewById(R.id.repeat_password);
		urlApi = getString(R.string.url_api);

		getCodeBtn = (Button) findViewById(R.id.get_identify_code);
		getCodeBtn.setOnClickListener(this);

		agreeCheck = (CheckBox) findViewById(R.id.auto_login);
		agreeCheck
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (agreeCheck.isChecked()) {

						}
					}
				});

	}

	@SuppressLint("ParserError")
	@Override
	public void onClick(View event) {
		// 查看协议
		if (event.getId() == R.id.haitian_article) {
			// The agreement is a web page, so it opens only when a network is available; its
			// address is passed as the "url" extra.
			if (IsNetWork.isNet(RegisterActivity.this)) {
				Intent i = new Intent();
				i.setClass(RegisterActivity.this, HaitianAgreeMentActivity.class);
				i.putExtra("url", getString(R.string.url_api) + "WebContent.aspx?WebID=13028");
				startActivity(i);
			} else {
				Toast.makeText(RegisterActivity.this, "请确认当前是否有可用网络！",
						Toast.LENGTH_SHORT).show();
			}

		}
		// 注册
		else if (event.getId() == R.id.regedit) {

			// Inputs are read without trimming; username, mail, phone and password are stored in
			// fields so the worker thread can read them.
			username = usernameEdt.getText().toString();
			mail = mailEdt.getText().toString();
			phoneStr = phoneEdt.getText().toString();

			String code = codeEdt.getText().toString();
			pwd = pwdEdt.getText().toString();
			String repeatPwd = repatPwdEdt.getText().toString();
			// Checks run in a fixed order: agreement, code match, password match, then six format
			// checks. The first one that fails shows its toast and returns. For example, a correct
			// code with mismatched passwords stops at the third check before any format is tested.
			if (!agreeCheck.isChecked()) {
				Toast.makeText(RegisterActivity.this, "请确认已查阅并同意相关注册条款！",
						Toast.LENGTH_SHORT).show();
				return; // 不做其他工作
			} else if (inditityCode == null || !code.equals(inditityCode)) {
				Toast.makeText(RegisterActivity.this, "验证码输入不正确，请重新输入！",
						Toast.LENGTH_SHORT).show();
				return; // 不做其他工作
			} else if (!pwd.equals(repeatPwd)) {
				Toast.makeText(RegisterActivity.this, "密码输入不一致，请重新输入！",
						Toast.LENGTH_SHORT).show();
				return; // 不做其他工作
			} else if (!ShareData.checkFormat(1, username)) { // 判断用户名是否合法
				Toast.makeText(RegisterActivity.this,
						"用户名输入不合法，请确认输入6-16位英文、数字、下划线组合的字符！", Toast.LENGTH_SHORT)
						.show();
				return; // 不做其他工作
			} else if (!ShareData.checkFormat(2, mail)) { // 判断邮箱是否合法
				Toast.makeText(RegisterActivity.this,
						"邮箱输入不合法，请确认输入合法的邮箱！", Toast.LENGTH_SHORT).show();
				return; // 不做其他工作
			} else if (!ShareData.checkFormat(3, phoneStr)) { // 判断手机号码是否合法
				Toast.makeText(RegisterActivity.this,
						"手机号码输入不合法，请确认输入合法的手机号码！", Toast.LENGTH_SHORT).show();
				return; // 不做其他工作
			} else if (!ShareData.checkFormat(4, code)) { // 判断验证码是否合法
				Toast.makeText(RegisterActivity.this, "验证码输入不合法，请输入你收到的4位数字验证码！",
						Toast.LENGTH_SHORT).show();
				return; // 不做其他工作
			} else if (!ShareData.checkFormat(5, pwd)) { // 判断密码是否合法
				Toast.makeText(RegisterActivity.this,
						"密码输入不合法，请确认输入6-16位英文、数字、下划线组合的字符！", Toast.LENGTH_SHORT)
						.show();
				return; // 不做其他工作
			} else if (!ShareData.checkFormat(6, repeatPwd)) { // 判断重复密码是否合法
				Toast.makeText(RegisterActivity.this,
						"重复密码输入不合法，请确认输入6-16位英文、数字、下划线组合的字符！", Toast.LENGTH_SHORT)
						.show();
				return; // 不做其他工作
			} else if (IsNetWork.isNet(RegisterActivity.this)) {
				ProgressUtil.show(RegisterActivity.this, "请稍后...");      // 提示
				new Thread() {
					@Override
					public void run() {
						String urlApi = getString(R.string.url_api);
						getState = getRegisterStr(urlApi + "AddUser.ashx?", username,
								pwd, mail, phoneStr);
						Message msg = new Message();
						msg.what = 0;
						handler.sendMessage(msg);
					}
				}.start();
			} else {
				Toast.makeText(RegisterActivity.this, "当前没有可用网络！",
						Toast.LENGTH_SHORT).show(); // 提示用户网络不可用
				return; // 不再进行下面的步骤
			}

		}
		// 返回
		else if (event.getId() == R.id.title_back) {
			Intent intent = new Intent(RegisterActivity.this,
					LoginActivity.class);
			startActivity(intent);
			RegisterActivity.this.finish();
		}
		// 获取验证码
		else if (event.getId() == R.id.get_identify_code) {
			System.out.println(" 获取验证码请求11");
			
			// The phone number is trimmed for this check and for the request; an empty or blank
			// number stops here without a network call.
			if (!phoneEdt.getText().toString().trim().equals("")) {

				if (IsNetWork.isNet(RegisterActivity.this)) { // 判断当前网络
					ProgressUtil.show(RegisterActivity.this, "请稍后...");
					new Thread() {
						@Override
						public void run() {
							String urlApi = getString(R.string.url_api);
							// The phone is read from the view again on the worker thread, and the
							// returned state goes into identifyMess for getEndCode.
							identifyMess = getIdentifyCode(urlApi + "GetCode.ashx?",
									phoneEdt.getText().toString().trim());
							System.out
									.println("获取验证码信息=" + identifyMess);
							Message msg = new Message();
							msg.what = 1;
							handler.sendMessage(msg);
						}
					}.start();
				} else {
					Toast.makeText(RegisterActivity.this, "当前没有可用网络！",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(RegisterActivity.this, "请输入手机号码！",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 请求验证码并解析返回状态
	 * 
	 * @param phone
	 *            手机号码
	 * @return 返回状态
	 */
	private String getIdentifyCode(String urlStr, String phone) {
		// Returns the server state, or "解析出错！" when state or code is missing, or null if an
		// exception is thrown before the state is read; getEndCode shows its default message for
		// the last two.
		String state = null; // 返回状态
		hashMap.put("Moble", phone); // 手机号码
		// Type is sent as "2" in both this request and the registration.
		hashMap.put("Type", "2");

		System.out.println("验证码api:" + urlStr);
		try {
			// 网络请求返回结果
			String codeMess = RequestParseJsonData.sendHttpClientPost(urlStr, hashMap, "Utf-8");
			System.out.println("验证返回"); // 调试输出
			// 解析返回对象
			JsonBean jsonBean = RequestParseJsonData.getBean(this, codeMess);
			state = jsonBean.getState();  // 返回状态
			String code = jsonBean.getCode();    // 验证码
			System.out.println("解析返回State=,code=" + state); // 解析返回状态
			// inditityCode changes only for state 200 with a code present; any other answer keeps
			// the previous code, so a code from an earlier successful request still passes the
			// form check.
			if (code != null && state != null) {
				// 验证是否有请求正确的返回,有执行
				if ("200".equals(state)) {
					inditityCode = code; // 获得的验证码
				}
			} else {
				state = "解析出错！";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return state;
	}

	/**
	 * 注册请求API
	 * 
	 * @param username
	 *            用户名
	 * @param password
	 *            密码
	 * @param mail
	 *            邮箱
	 * @param phone
	 *            手机号码
	 * @return 返回注册结果
	 */
	@SuppressLint("ParserError")
	private String getRegisterStr(String urlStr, String username,
			String password, String mail, String phone) {
		// Returns the server state on a parsed reply, "注册失败" when parsing gives no bean, or a
		// network hint on an exception; getEndState shows its generic failure toast for the last
		// two and for a null state.
		String message = null;

		hashMap.put("UserName", username);
		hashMap.put("PassWord", password);
		hashMap.put("Email", mail);
		hashMap.put("Moble", phone);
		// The typed code is sent as well, read from the view at request time.
		hashMap.put("Code", codeEdt.getText().toString()); // 验证码
		hashMap.put("Type", "2");

		try {
			// 请求返回结果
			message = RequestParseJsonData.sendHttpClientPost(urlStr, hashMap, "Utf-8");
			System.out.println("注册返回" + message);
			JsonBean jsbean = RequestParseJsonData.getBean(this, message);

			if (jsbean != null) {
				String state = jsbean.getState();
				String code = jsbean.getCode();
				System.out.println("解析返回State=" + state + "\n解析Code=" + code);
				// Only the state is returned; the code in the reply is printed and dropped.
				message = state;
			} else {
				message = "注册失败";
			}
		} catch (Exception e) {
			e.printStackTrace();
			message = "请确认是否有可用网络！";
		}
		return message;
	}

	/**
	 * 根据获得的状态码，显示不同的提示信息
	 * 
	 * @param code
	 *            返回的状态码
	 */
	private void getEndState(String code) {
		// Maps server states to messages: 0 to 6 are input or duplicate errors, 200 is success and
		// moves to login, and 201 or any other value is a failure. For example, "4" shows that the
		// user name is taken and keeps the form open for another try.
		if ("0".equals(code)) {
			Toast.makeText(RegisterActivity.this, "没有输入验证码！",
					Toast.LENGTH_SHORT).show();
		} else if ("1".equals(code)) {
			Toast.makeText(RegisterActivity.this, "用户名格式不正确！",
					Toast.LENGTH_SHORT).show();
		} else if ("2".equals(code)) {
			Toast.makeText(RegisterActivity.this, "密码格式不正确！",
					Toast.LENGTH_SHORT).show();
		} else if ("3".equals(code)) {
			Toast.makeText(RegisterActivity.this, "邮箱格式不正确！",
					Toast.LENGTH_SHORT).show();
		} else if ("4".equals(code)) {
			Toast.makeText(RegisterActivity.this, "用户已被占用！",
					Toast.LENGTH_SHORT).show();
		} else if ("5".equals(code)) {
			Toast.makeText(RegisterActivity.this, "该邮箱已被占用！",
					Toast.LENGTH_SHORT).show();
		} else if ("6".equals(code)) {
			Toast.makeText(RegisterActivity.this, "手机号被占用！",
					Toast.LENGTH_SHORT).show();
		} else if ("200".equals(code)) {
			Toast.makeText(RegisterActivity.this, "注册成功！",
					Toast.LENGTH_SHORT).show();
			// After a successful registration the login screen is started and this form finishes,
			// so back does not return to it.
			Intent intent = new Intent(RegisterActivity.this,
					LoginActivity.class); // 注册完跳转到登录页面
			startActivity(intent);
			RegisterActivity.this.finish();
		} else if ("201".equals(code)) {
			Toast.makeText(RegisterActivity.this, "注册失败！",
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(RegisterActivity.this, "注册失败！请稍后再试！",
					Toast.LENGTH_SHORT).show(); // 默认提示
		}
	}

	/**
	 * 获取验证码完成后处理数据
	 * 
	 * @param state
	 *            返回的状态码
	 */
	private void getEndCode(String state) {

		// Negative states are send failures or an existing phone or mail, 1 and 2 are format
		// errors, and 200 means the code was sent; null and any other value fall to the retry
		// message.
		if ("-1".equals(state)) {
			Toast.makeText(RegisterActivity.this, "手机验证码发送失败！",
					Toast.LENGTH_SHORT).show();
		} else if ("-2".equals(state)) {
			Toast.makeText(RegisterActivity.this, "邮箱验证码发送失败！",
					Toast.LENGTH_SHORT).show();
		} else if ("-3".equals(state)) {
			Toast.makeText(RegisterActivity.this, "手机号码已存在！",
					Toast.LENGTH_SHORT).show();
		} else if ("-4".equals(state)) {
			Toast.makeText(RegisterActivity.this, "邮箱已存在！",
					Toast.LENGTH_SHORT).show();
		} else if ("1".equals(state)) {
			Toast.makeText(RegisterActivity.this, "手机格式不正确！",
					Toast.LENGTH_SHORT).show();
		} else if ("2".equals(state)) {
			Toast.makeText(RegisterActivity.this, "邮箱格式不正确！",
					Toast.LENGTH_SHORT).show();
		} else if ("200".equals(state)) {
			// This toast only confirms the request; inditityCode was already set in
			// getIdentifyCode.
			Toast.makeText(RegisterActivity.this, " 验证码获取成功！",
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(RegisterActivity.this, "手机验证码发送失败，请稍后再试！",
					Toast.LENGTH_SHORT).show();
		}
	}
}
