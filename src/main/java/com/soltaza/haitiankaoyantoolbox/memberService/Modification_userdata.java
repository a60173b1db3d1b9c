/*
 * Lets the signed-in user change nickname and sex: the form is prefilled from the "data"
 * preferences, onClick checks the nickname and starts Modification_userdata_task, and the
 * background POST result comes back through handler. The Message built in onClick carries the
 * request URL in obj. The task swaps that for the parsed States reply or an error string before
 * sending it, so handler tells the outcomes apart by the class of obj. Only a 200 reply writes the
 * new values back to preferences and finishes with result code 8.
 */
package com.soltaza.haitiankaoyantoolbox.memberService;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.soltaza.haitiankaoyantoolbox.R;
import com.soltaza.haitiankaoyantoolbox.util.CreateBuilder;
import com.soltaza.haitiankaoyantoolbox.util.Parent_for_Activity;
import com.soltaza.haitiankaoyantoolbox.util.RequestParseJsonData;

import java.util.HashMap;

/**
 * 功能：修改用户资料类 <br>
 */
public class Modification_userdata extends Parent_for_Activity {

	private SharedPreferences spf;
	private EditText edit;
	private RadioGroup group;
	private ProgressDialog pd;
	private HashMap<String, String> mapsex;
	/**
	 * Label text of the checked radio button at submit time; handler reuses it for the saved sex
	 * code and the success toast.
	 */
	private String mark;

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
			// Matching by class name separates a parsed States reply from the failure string the
			// task sends when the request or parsing throws.
			if (new States().getClass().getName()
					.equals(msg.obj.getClass().getName())) {

				States state = (States) msg.obj;
				System.out.println("修改资料后state=" + state.getState());

				// 200 saves the edited nickname and the sex code (label "男" gives "1", "女" gives
				// "0") before closing; -1, -2 and -3 show dialogs, and any other code only
				// dismisses the progress dialog.
				if (Integer.valueOf(state.getState()) == 200) {
					spf.edit().putString("NickName", edit.getText().toString())
							.commit();
					spf.edit().putString("Sex", mapsex.get(mark)).commit();
					System.out.println("修改资料后性别：" + mark);
					System.out.println("修改资料后昵称：" + edit.getText().toString());
					Toast.makeText(getApplicationContext(),
							"修改成功当前性别:" + mark + ",昵称:" + edit.getText().toString(),
							Toast.LENGTH_LONG).show();
					// Hands result code 8 and the starting intent back to the activity that
					// launched this screen.
					setResult(8, getIntent());
					finish();
				} else if (Integer.valueOf(state.getState()) == -1) {
					new CreateBuilder().show("修改失败",
							Modification_userdata.this);
				} else if (Integer.valueOf(state.getState()) == -2) {
					new CreateBuilder().show("包含非法字符",
							Modification_userdata.this);
				} else if (Integer.valueOf(state.getState()) == -3) {
					new CreateBuilder().show("昵称已存在",
							Modification_userdata.this);
				}
			} else {
				Toast.makeText(getApplicationContext(), msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.init("修改资料", R.layout.modification_userdata, "修改头像");
		super.onCreate(savedInstanceState);

		spf = getSharedPreferences("data", MODE_PRIVATE);

		// 初始化昵称编辑框
		edit = (EditText) findViewById(R.id.modification_edit);
		edit.setText(spf.getString("NickName", ""));
		// 初始化性别选择
		group = (RadioGroup) findViewById(R.id.modification_group);
		// 绑定提交按钮
		findViewById(R.id.modification_submit).setOnClickListener(this);

		// Maps radio button labels to the sex codes sent to the server and kept under the "Sex"
		// preference.
		mapsex = new HashMap<String, String>();
		mapsex.put("男", "1");
		mapsex.put("女", "0");

		// A stored "1" selects aaa; any other value, including none stored yet, selects bbb.
		if (spf.getString("Sex", "").equals("1")) {
			((RadioButton) findViewById(R.id.aaa)).setChecked(true);
			((RadioButton) findViewById(R.id.bbb)).setChecked(false);
		} else {
			((RadioButton) findViewById(R.id.aaa)).setChecked(false);
			((RadioButton) findViewById(R.id.bbb)).setChecked(true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.title_right:
			Toast.makeText(this, "请登录海天教育网站进行修改,手机暂不提供此功能",
					Toast.LENGTH_LONG).show();
			break;
		case R.id.modification_submit:// 提交修改资料
			// 得到选中的性别按钮
			RadioButton radio = (RadioButton) findViewById(group
					.getCheckedRadioButtonId());
			// 提交用户资料所需变量
			mark = radio.getText().toString();
			// The message and parameters are built before the nickname checks; they are only used
			// when every check passes.
			Message msg = handler.obtainMessage();
			msg.arg1 = 0;
			// obj holds the request URL here; the task reads it and then replaces it with the
			// reply.
			msg.obj = getString(R.string.url_api) + "UpDataUserInfo.ashx?";
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("UserName", spf.getString("username", ""));
			map.put("NickName", edit.getText().toString());
			map.put("Sex", mapsex.get(radio.getText().toString()));

			// A nickname that is blank after trimming, or that contains any of the three listed
			// words, stops here with a dialog and no request is sent.
			if (edit.getText().toString().trim().equals("")) {
				new CreateBuilder().show("昵称不能为空！", this);

			} else {
				// 判断昵称是否存在非法字符
				if (edit.getText().toString().trim().contains("admin")) {
					new CreateBuilder().show("写入的昵称里请不要包含‘admin,官方,海天’等敏感字符！",
							this);
				} else if (edit.getText().toString().trim().contains("官方")) {
					new CreateBuilder().show("写入的昵称里请不要包含‘admin,官方,海天’等敏感字符！",
							this);
				} else if (edit.getText().toString().trim().contains("海天")) {
					new CreateBuilder().show("写入的昵称里请不要包含‘admin,官方,海天’等敏感字符！",
							this);
				} else {
					new Modification_userdata_task(msg, map).execute();
					// pd is assigned right after execute; handler runs on this same main thread,
					// so the reply cannot be handled before pd is set.
					pd = new ProgressDialog(this);
					pd.setMessage("修改中...");
					pd.show();
				}

			}
			break;

		default:
			break;
		}
	}

	/**
	 * 修改资料异步任务 <br>
	 * 用户修改个人性别等资料<br>
	 */
	public class Modification_userdata_task extends AsyncTask<Void, Void, String> {

		private Message msg;
		private HashMap<String, String> map;

		/**
		 * 异步任务构造器<br>
		 * 
		 * @param msg
		 *            消息对象<br>
		 * @param map
		 *            参数集合<br>
		 */
		public Modification_userdata_task(Message msg,
				HashMap<String, String> map) {
			this.msg = msg;
			this.map = map;
		}

		@Override
		protected String doInBackground(Void... params) {
			try {

				// Sends map as a UTF-8 POST to the URL in obj, then parses the JSON body into
				// States, whose State field Gson fills from the matching key.
				msg.obj = RequestParseJsonData.sendHttpClientPost(
						msg.obj.toString(), map, "UTF-8");

				Gson g = new Gson();
				States state = g.fromJson(msg.obj.toString(), States.class);

				msg.obj = state;
				msg.sendToTarget();
			} catch (Exception e) {
				e.printStackTrace();
				msg.obj = "修改失败";
				msg.sendToTarget();
			}
			// The return value is unused; results travel only through msg.
			return null;
		}
	}

	public class States {

		public String State;

		public String getState() {
			return State;
		}

		public void setState(String state) {
			State = state;
		}
	}

}
