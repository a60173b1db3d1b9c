/*
 * Looks up another user by phone number or email. The search click sends the input to a server
 * endpoint on a background task and parses the JSON reply into a UserBean. The result comes back
 * through a Handler message, and the Handler opens the friend-detail screen or shows an error.
 * Both back paths go to the mood tab host if an "A" extra was passed in, and otherwise finish with
 * result code 3.
 */
package com.soltaza.haitiankaoyantoolbox.memberService;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.soltaza.haitiankaoyantoolbox.R;
import com.soltaza.haitiankaoyantoolbox.kaoyanMood.Person_mood_TabHost;
import com.soltaza.haitiankaoyantoolbox.util.CreateBuilder;
import com.soltaza.haitiankaoyantoolbox.util.Parent_for_Activity;
import com.soltaza.haitiankaoyantoolbox.util.RequestParseJsonData;

import java.util.HashMap;

public class Chat_addfriend extends Parent_for_Activity {
	private EditText chat_addfriend_mailbox_phone;//邮箱或手机号
	private Intent intent;//跳转活动
	private ProgressDialog pd;
	
	/**
	 * The message object is either a UserBean (parsed reply) or a String (error text), told apart
	 * by class name.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// pd is assigned in onClick before that method returns, and this handler runs later on
			// the main thread, so the dialog exists by now.
			pd.dismiss();
			if (msg.obj.getClass().getName()
					.equals(new UserBean().getClass().getName())) {
				final UserBean jsonbean = (UserBean) msg.obj;
				// States other than 200, 1, 2 and 3 close the dialog and do nothing else.
				switch (Integer.valueOf(jsonbean.getState())) {
				case 200:
					// The bean is turned back into JSON so it can travel as a String extra.
					intent.putExtra("jsonbean", new Gson().toJson(jsonbean));
					startActivity(intent);
					break;
				case 1:
					Toast.makeText(Chat_addfriend.this, "手机格式不正确", Toast.LENGTH_SHORT).show();
					break;
				case 2:
					Toast.makeText(Chat_addfriend.this, "邮箱格式不正确", Toast.LENGTH_SHORT).show();
					break;
				case 3:
					Toast.makeText(Chat_addfriend.this, "用户不存在", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			} else {
				Toast.makeText(Chat_addfriend.this, msg.obj.toString(), Toast.LENGTH_SHORT)
						.show();
			}

		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.init("添加好友", R.layout.chat_addfriend);
		super.onCreate(savedInstanceState);
		//查找
		chat_addfriend_mailbox_phone=(EditText) findViewById(R.id.chat_addfriend_mailbox_phone);
		findViewById(R.id.chat_addfriend_select).setOnClickListener(this);
		// The target intent is built once and reused for every successful search.
		intent = new Intent(Chat_addfriend.this, Chat_frienddata.class);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (getIntent().getStringExtra("A") != null) {
				startActivity(new Intent(Chat_addfriend.this,
						Person_mood_TabHost.class));
				this.finish();
			}else {
				setResult(3);
				this.finish();
			}
			
		}

		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:// 返回
			if (getIntent().getStringExtra("A") != null) {
				startActivity(new Intent(Chat_addfriend.this,
						Person_mood_TabHost.class));
				this.finish();
			}else {
				setResult(3);
				this.finish();
			}
			break;
		case R.id.chat_addfriend_select://查找
			String str=chat_addfriend_mailbox_phone.getText().toString();
			// Blank input is rejected after trimming, but the untrimmed text is what gets sent.
			if (!str.trim().equals("")) {
				Message msg = handler.obtainMessage();
				msg.arg1 = 0;
				// The endpoint URL rides in msg.obj, and the task replaces it with the reply.
				msg.obj = getString(R.string.url_api) + "SelectFriend.ashx?";
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("UserInfo", str);
				new SelectFriend_task(msg, map).execute();
				pd = new ProgressDialog(this);
				pd.setMessage("请求中...");
				pd.show();
			}else {
				new CreateBuilder().show("不能为空", Chat_addfriend.this);
			}
			break;
		default:
			break;
		}
	}
	public class SelectFriend_task extends AsyncTask<Void, Void, String> {

		private HashMap<String, String> map;
		private Message msg;

		public SelectFriend_task(Message msg, HashMap<String, String> map) {
			this.map = map;
			this.msg = msg;
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				// msg.obj now holds the raw response body.
				msg.obj = RequestParseJsonData.sendHttpClientPost(msg.obj
						.toString(), map, "UTF-8");
				UserBean bean = new Gson().fromJson(msg.obj.toString(),
						UserBean.class);

				// Gson returns null for an empty body, which becomes the error text.
				msg.obj=bean != null ? bean : "获取失败,没有此用户资料";//空回复解析为null
				msg.sendToTarget();
			} catch (Exception e) {
				e.printStackTrace();
				msg.obj = "获取失败,没有此用户资料";
				msg.sendToTarget();
			}

			return null;
		}

	}
}
