/*
 * Lets the user write a mood post of at most 140 trimmed characters and send it with SendTask.
 * With a "content" extra the screen shares an existing post: the text is prefilled and sent with
 * its UserFrameId to FrameNum.ashx; without it a new post goes to AddUserFrame.ashx. The handler
 * dismisses the progress dialog, and when the reply's State is "200" it shows a success dialog
 * whose button opens Person_mood_TabHost and finishes this screen; in share mode it first records
 * the share in the local database and sends an AddGrowNum.ashx request in the background.
 */
package com.soltaza.haitiankaoyantoolbox.kaoyanMood;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.soltaza.haitiankaoyantoolbox.R;
import com.soltaza.haitiankaoyantoolbox.util.DB_util;
import com.soltaza.haitiankaoyantoolbox.util.IsNetWork;
import com.soltaza.haitiankaoyantoolbox.util.RequestParseJsonData;
import com.soltaza.haitiankaoyantoolbox.util.SchoolMessApplication;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class WriteMoodActivity extends Activity implements View.OnClickListener {
	// 心情编辑框，可编辑
	private EditText editTextContent = null;
	// 标题
	private TextView titleText = null;
	private TextView titleBack = null;
	private TextView titleRight = null;
	private Button btn_send = null;
	Handler handler = null;
	/**
	 * Created in onClick right before each SendTask starts; the handler dismisses it
	 * unconditionally, so it relies on that order.
	 */
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView, and setFeatureInt
		// after it installs title_bar as the title.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_writemood);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_bar);
		SchoolMessApplication application = (SchoolMessApplication) getApplication();
		application.add(this);
		editTextContent = (EditText) findViewById(R.id.writemood);

		titleText = (TextView) findViewById(R.id.title_text);
		titleBack = (TextView) findViewById(R.id.title_back);
		titleRight = (TextView) findViewById(R.id.title_right);
		titleRight.setVisibility(View.VISIBLE);
		btn_send = (Button) findViewById(R.id.person_writemood_send);
		titleBack.setText("返回");
		titleText.setText("考研心情");
		titleRight.setText("关闭键盘");

		titleBack.setOnClickListener(this);
		titleRight.setOnClickListener(this);
		btn_send.setOnClickListener(this);
		Intent getData = getIntent();
		// The presence of this extra selects share mode here, in onClick and in the handler.
		if (getData.getStringExtra("content") != null) {

			editTextContent.setText(getData.getStringExtra("content"));
		} else {
			editTextContent.setText("");
		}
		// 延迟弹出键盘
		Timer timer = new Timer();
		// Fires once on the Timer's thread after 300 ms; SHOW_FORCED keeps the keyboard up until
		// it is hidden explicitly, which the right title button does.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				// 自动弹出键盘
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
			}
		}, 300);

		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				pd.dismiss();
				// SendTask sets arg1 to 1 with a parsed StateBean in obj, or 2 when the request or
				// parse failed.
				if (msg.arg1 == 1) {
					StateBean w = (StateBean) msg.obj;
					if (w.getState().equals("200")) {
						// Share mode stores a row marking this post as shared, with the
						// UserFrameId extra bound as the parameter.
						if (getIntent().getStringExtra("content") != null) {
							DB_util util = new DB_util(WriteMoodActivity.this,
									null, 1);
							SQLiteDatabase db = util.getWritableDatabase();
							db.execSQL("insert into mood(state,count,freamId) values('share','1',?)",
									new Object[] { getIntent().getStringExtra("UserFrameId") });
							db.close();
							// The growth request runs on its own thread after the local insert;
							// its reply is ignored and failures are only printed, so the success
							// dialog never waits for it.
							new Thread(new Runnable() {

								@Override
								public void run() {
									String url = getString(R.string.url_api)+"AddGrowNum.ashx";
									Map<String, String> map = new HashMap<String, String>();
									map.put("UserName", getSharedPreferences(
											"data", Context.MODE_PRIVATE).getString("username", ""));
									map.put("ModelNum", "-1");
									map.put("Num", "5");
									map.put("OtherUserName", getIntent()
											.getStringExtra("UserName"));
									map.put("SelectType", "3");
									try {
										RequestParseJsonData
												.sendHttpClientPost(url, map,
														"UTF-8");
									} catch (Exception e) {
										e.printStackTrace();
									}

								}
							}).start();

						}
						AlertDialog.Builder build = new AlertDialog.Builder(
								WriteMoodActivity.this);
						build.setTitle("示例应用");
						build.setMessage("发表成功");
						build.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// The tab host is started before
										// SchoolMessApplication.delete() and finish(), so the new
										// screen is already requested when this one goes.
										startActivity(new Intent(
												WriteMoodActivity.this,
												Person_mood_TabHost.class));
										((SchoolMessApplication) getApplication())
												.delete();
										finish();
									}
								});
						build.show();
					} else {
						AlertDialog.Builder build = new AlertDialog.Builder(
								WriteMoodActivity.this);
						build.setTitle("示例应用");
						build.setMessage("发表失败");
						build.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										build.setCancelable(true);
									}
								});
						build.show();
					}
				} else if (msg.arg1 == 2) {
					Toast.makeText(getApplicationContext(), "访问服务器失败",
							Toast.LENGTH_SHORT).show();
				}
			}
		};

	}

	/**
	 * Dispatches on which view was clicked: send, back, or close keyboard.
	 */
	public void onClick(View v) {
		if (v == btn_send) {
			if (IsNetWork.isNet(this) == true) {
				Map<String, String> map = new HashMap<String, String>();
				if (getIntent().getStringExtra("content") != null) {
					// Share mode checks only the 140-character limit on the trimmed text; an empty
					// text is still sent.
					if (editTextContent.getText().toString().trim().length() > 140) {
						Toast.makeText(WriteMoodActivity.this, "字符不得超过140个字符", Toast.LENGTH_SHORT).show();
					} else {
						pd = new ProgressDialog(this);
						pd.setTitle("处理中·······");
						pd.setMessage("请耐心等待");
						pd.show();
						map.put("SelectType", "3");
						map.put("UserFrameId", getIntent().getStringExtra(
								"UserFrameId"));
						map.put("UserName", getSharedPreferences("data", Context.MODE_PRIVATE)
								.getString("username", ""));
						map.put("FrameContent", editTextContent.getText()
								.toString().trim());
						// Cleared only after the text is copied into map.
						editTextContent.setText("");

						// 与后台交互
						Message m = handler.obtainMessage();
						SendTask sm = new SendTask(
								m,
								getString(R.string.url_api) + "FrameNum.ashx",
								"UTF-8", map);
						sm.execute();
					}
				} else {
					// A new post must be non-empty after trimming and at most 140 characters; e.g.
					// three spaces trim to "" and only show a toast.
					if (editTextContent.getText().toString().trim().equals("")) {
						Toast.makeText(WriteMoodActivity.this, "您还没有输入任何心情", Toast.LENGTH_SHORT).show();
					} else if(editTextContent.getText().toString().trim().length() > 140){
						Toast.makeText(WriteMoodActivity.this, "不能超过140个字符", Toast.LENGTH_SHORT).show();
					}else{
						pd = new ProgressDialog(this);
						pd.setTitle("处理中·······");
						pd.setMessage("请耐心等待");
						pd.show();
						// No SelectType or UserFrameId is sent for a new post, only the stored
						// username and the text.
						map.put("UserName", getSharedPreferences("data", Context.MODE_PRIVATE)
								.getString("username", ""));
						map.put("FrameContent", editTextContent.getText()
								.toString().trim());
						Message m = handler.obtainMessage();
						SendTask sm = new SendTask(
								m,
								getString(R.string.url_api) + "AddUserFrame.ashx",
								"UTF-8", map);
						sm.execute();
					}

				}
			} else {
				Toast.makeText(this, "当前网络不可用", Toast.LENGTH_SHORT).show();
			}

		} else if (v == titleBack) {
			finish();
		} else if (v == titleRight) {

			// 自动隐藏键盘
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen, then the default handling still runs and its result is
		// returned.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
