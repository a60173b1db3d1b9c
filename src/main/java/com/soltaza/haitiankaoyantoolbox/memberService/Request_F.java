/*
 * Lists the signed-in user's pending friend requests and lets the user accept or reject one.
 * onStart sends the saved user name to the request-list endpoint through a background task. A
 * single main-thread Handler receives every reply and picks its branch by the runtime class of
 * msg.obj. Accept or reject posts the answer with Task_chatlist, and a 200 reply makes the handler
 * call onStart again to reload the list.
 */
package com.soltaza.haitiankaoyantoolbox.memberService;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.soltaza.haitiankaoyantoolbox.R;
import com.soltaza.haitiankaoyantoolbox.util.RequestParseJsonData;
import com.soltaza.haitiankaoyantoolbox.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class Request_F extends Activity implements AdapterView.OnItemClickListener {

	private Chat_list_adapter adapter;
	private ListView listview = null;
	private ProgressDialog pd;
	private String url;

	@Override
	protected void onStart() {
		super.onStart();
		// arg1 0 marks a list load; obj carries the endpoint URL, so url must already be set by
		// onCreate, which the activity lifecycle runs before onStart.
		Message msg = handler.obtainMessage();
		msg.arg1 = 0;
		msg.obj = url + "UserRequestList.ashx";
		HashMap<String, String> map = new HashMap<String, String>();
		// Falls back to an empty user name when none has been saved in the data preferences.
		map.put("UserName",
				getSharedPreferences("data", MODE_PRIVATE).getString(
						"username", ""));
		pd = new ProgressDialog(this);
		pd.setMessage("加载中");
		pd.show();
		Chat_list_group_task task = new Chat_list_group_task(msg, map, handler);
		task.execute();
	}

	/**
	 * Created on the main thread, so messages sent from background tasks are handled there. A
	 * reply is either a States, an ArrayList, or anything else, such as the failure string from
	 * Task_chatlist, which reaches the last branch and shows the network message.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
			if (msg.obj.getClass().getName()
					.equals(new States().getClass().getName())) {

				States states = (States) msg.obj;
				// State must be a numeric string; codes other than 200, -2 and -1 show no toast.
				// Success calls onStart, which shows a new progress dialog and reloads the list.
				switch (Integer.valueOf(states.getState())) {
				case 200:
					Toast.makeText(getApplicationContext(), "操作成功", Toast.LENGTH_SHORT).show();
					onStart();
					break;
				case -2:
					Toast.makeText(getApplicationContext(), "好友已经存在", Toast.LENGTH_SHORT).show();
					break;
				case -1:
					Toast.makeText(getApplicationContext(), "操作失败", Toast.LENGTH_SHORT).show();

					break;
				}
			} else if (new ArrayList<UserBean>().getClass().getName()
					.equals(msg.obj.getClass().getName())) {

				ArrayList<UserBean> arr = (ArrayList<UserBean>) msg.obj;
				if (arr.size() == 0) {
					Toast.makeText(getApplicationContext(), "没有数据", Toast.LENGTH_SHORT).show();
				}
				switch (msg.arg1) {
				case 0:
					// 获取数据
					adapter.mark = 1;
					adapter.arraylist = arr;
					for (@SuppressWarnings("unused") UserBean bean : arr) {
						adapter.bitmap.add(BitmapFactory.decodeResource(
								getResources(), R.drawable.img_default));
					}
					listview.setAdapter(adapter);
					Utils.setListViewHeight(listview);
					break;
				case 4:
					// Replaces placeholders by index, so it relies on case 0 having added at least
					// as many entries as this list holds.
					@SuppressWarnings("unchecked")
					ArrayList<Bitmap> bit = (ArrayList<Bitmap>) msg.obj;
					for (int i = 0; i < bit.size(); i++) {
						adapter.bitmap.set(i, bit.get(i));
					}
					break;
				}

			} else {
				Toast.makeText(getApplicationContext(), "请检查网络连接", Toast.LENGTH_SHORT).show();
			}
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_list);
		url = getString(R.string.url_api);
		adapter = new Chat_list_adapter(this);
		listview = (ListView) findViewById(R.id.chat_list);
		listview.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		@SuppressWarnings("unchecked")
		final ArrayList<UserBean> list = (ArrayList<UserBean>) parent.getTag();

		// Obtained now but sent only if the user picks accept or reject; cancel, index 2, sends
		// nothing.
		final Message msg = handler.obtainMessage();
		msg.arg1 = 7;

		msg.obj = getString(R.string.url_api) //
				+ "AgreeUserRequest.ashx?";
		final HashMap<String, String> map = new HashMap<String, String>();
		map.put("UserName", getSharedPreferences("data", MODE_PRIVATE)
				.getString("username", ""));
		map.put("FriendUserName", list.get(position).getUserName());

		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle("提示框");
		b.setItems(new String[] { "同意", "拒绝", "取消" },
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							map.put("IsAgree", "1");
							Task_chatlist taskgroup = new Task_chatlist(msg,
									map);
							taskgroup.execute();
							pd = new ProgressDialog(Request_F.this);
							pd.setMessage("请稍等...");
							pd.show();
						} else if (which == 1) {
							map.put("IsAgree", "-1");
							Task_chatlist taskgroup = new Task_chatlist(msg,
									map);
							taskgroup.execute();
							pd = new ProgressDialog(Request_F.this);
							pd.setMessage("请稍等...");
							pd.show();
						}
					}
				});
		b.create().show();

	}

	public class Task_chatlist extends AsyncTask<Void, Void, String> {
		private HashMap<String, String> map;
		private Message msg;

		public Task_chatlist(Message msg, HashMap<String, String> map) {
			super();
			this.map = map;
			this.msg = msg;

		}

		@Override
		protected String doInBackground(Void... params) {
			States states;

			try {
				msg.obj = RequestParseJsonData.sendHttpClientPost(
						msg.obj.toString(), map, "UTF-8");
				Gson gson = new Gson();
				states = gson.fromJson(msg.obj.toString(), States.class);
				msg.obj = states;
				msg.sendToTarget();
			} catch (Exception e) {
				e.printStackTrace();
				msg.obj = "发送失败";
				msg.sendToTarget();
			}
			return null;
		}

	}

	/**
	 * Gson fills State from the reply's State key; this nested class is the one the handler's
	 * class-name check matches.
	 */
	public class States {
		private String State;

		public String getState() {
			return State;
		}

		public void setState(String state) {
			State = state;
		}
	}

}
