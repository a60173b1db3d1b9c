/*
 * Shows another user's profile, passed in as a JSON UserBean under the extra "jsonbean", and lets
 * the viewer send a friend request with a message or follow that user. Every network result comes
 * back through a single main-thread Handler, and msg.arg1 picks the case: 2 is the avatar bitmap,
 * 0 is the friend request, 1 is the follow. Each request's Message starts with the endpoint URL in
 * obj. Chat_frienddata_task replaces obj with the parsed State, or with a String on failure,
 * before sending it. The handler then dismisses the shared ProgressDialog and shows the outcome.
 */
package com.soltaza.haitiankaoyantoolbox.memberService;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.soltaza.haitiankaoyantoolbox.R;
import com.soltaza.haitiankaoyantoolbox.util.CreateBuilder;
import com.soltaza.haitiankaoyantoolbox.util.Get_pictures;
import com.soltaza.haitiankaoyantoolbox.util.Parent_for_Activity;
import com.soltaza.haitiankaoyantoolbox.util.RequestParseJsonData;

import java.util.HashMap;

public class Chat_frienddata extends Parent_for_Activity{
	private EditText chat_frienddata_message;
	private ProgressDialog pd;
	private	ImageView icon;
	private UserBean bean;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.init("查找好友", R.layout.chat_frienddata,"+加关注");
		super.onCreate(savedInstanceState);
		chat_frienddata_message=(EditText) findViewById(R.id.chat_frienddata_message);
		TextView name=(TextView) findViewById(R.id.chat_frienddata_name);
        ImageView star=(ImageView) findViewById(R.id.chat_frienddata_star);
		TextView dengji=(TextView) findViewById(R.id.user_authentication);
		TextView treatment=(TextView) findViewById(R.id.treatment);
		icon=(ImageView)findViewById(R.id.chat_frienddata_icon);
		// getExtras() is null when the intent carries no extras, so this screen needs to be
		// started with "jsonbean" set.
		String jsonbean=getIntent().getExtras().getString("jsonbean");
		Gson gson = new Gson();
		bean=gson.fromJson(jsonbean, UserBean.class);
		name.setText(bean.getNickName());
		dengji.setText(bean.getPosition());
		// GroupID 0, 100 and 100-step higher 200 map to the three-, four- and five-star label and
		// image; any other value leaves the layout defaults, and a non-numeric GroupID throws
		// NumberFormatException.
		switch (Integer.valueOf(bean.getGroupID())) {
		case 0:
			treatment.setText("三星用户享受的特权待遇");
			star.setImageResource(R.drawable.bigstar3);
			break;

		case 100:
			treatment.setText("四星用户享受的特权待遇");
			star.setImageResource(R.drawable.bigstar4);
			break;
		case 200:
			treatment.setText("五星用户享受的特权待遇");
			star.setImageResource(R.drawable.bigstar5);
			break;
		}
		findViewById(R.id.chat_frienddata_addsubmit).setOnClickListener(this);
		findViewById(R.id.treatment).setOnClickListener(this);
		ImageView sex=(ImageView) findViewById(R.id.usermark_woman);
		// Only sex 1 gets the male mark; every other number gets the female one.
		if (Integer.valueOf(bean.getSex())==1) {
			sex.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.usermark_man));
		}else {
			sex.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.usermark_woman));
		}
		new AsyncTask<Void, Void, String>(){

			@Override
			protected String doInBackground(Void... params) {
				// The bitmap is fetched off the main thread and handed to the handler with arg1 2,
				// because the ImageView can only be touched on the main thread.
				Message msg = handler.obtainMessage();
				msg.arg1=2;
				msg.obj=Get_pictures.getHttpBitmap(bean.getFaceImage());
				msg.sendToTarget();
				return null;
			}
			
		}.execute();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		// A follow posts UserName and InterestUserName to the same endpoint that the friend
		// request uses; the differing parameters tell the two requests apart.
		case R.id.title_right:
			Message msg = handler.obtainMessage();
			msg.arg1=1;//关注
			msg.obj=getString(R.string.url_api)+"AddFriendUser.ashx?";
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("UserName",getSharedPreferences("data", MODE_PRIVATE).getString("username", ""));
			map.put("InterestUserName", bean.getUserName());
			new Chat_frienddata_task(msg, map).execute();
			// pd is assigned after execute(), but handleMessage runs on the main thread only after
			// onClick returns, so pd is set by the time the result is handled.
			pd = new ProgressDialog(this);
			pd.setMessage("请稍后...");
			pd.show();
			break;
		case R.id.treatment:
			Intent intent = new Intent(this, MemberServiceActivity.class);
			intent.putExtra("ABC", "ABC");
			// Group carries the numeric GroupID, and star carries the same value as a string for
			// 0, 100 or 200; for any other group, star is not added.
			intent.putExtra("Group",Integer.valueOf(bean.getGroupID()));
			switch (Integer.valueOf(bean.getGroupID())) {
			case 0:
				intent.putExtra("star", "0");
				break;
				
			case 100:
				intent.putExtra("star", "100");
				break;
				
			case 200:
				intent.putExtra("star", "200");
				break;
			}
			startActivity(intent);
			break;
		case R.id.chat_frienddata_addsubmit:
			String message=chat_frienddata_message.getText().toString();
			// A message made only of whitespace counts as empty and is rejected before any request
			// is sent.
			if (!message.trim().equals("")) {
				Message msg1 = handler.obtainMessage();
				msg1.arg1=0;//添加好友
				msg1.obj=getString(R.string.url_api)+"AddFriendUser.ashx?";
				HashMap<String, String> map1 = new HashMap<String, String>();
				map1.put("UserName",getSharedPreferences("data", MODE_PRIVATE).getString("username", ""));
				map1.put("FriendUserName", bean.getUserName());
				map1.put("RequestContent", message);
				new Chat_frienddata_task(msg1, map1).execute();
				pd = new ProgressDialog(this);
				pd.setMessage("正在发送请求");
				pd.show();
			}else {
				new CreateBuilder().show("留言不能为空", Chat_frienddata.this);
			}
			
			break;
		}
	}
	/**
	 * The Handler is created while the activity is constructed on the main thread, so it is bound
	 * to the main looper.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.arg1) {
			case 2:
				icon.setImageBitmap((Bitmap)msg.obj);
				break;
			default:
				// Every non-image message dismisses the progress dialog, whether the request
				// succeeded or failed.
				pd.dismiss();
				// The class-name check separates a parsed State from the error String the task
				// stores on failure; a String leads to the network error dialog.
				if (new State().getClass().getName().equals(msg.obj.getClass().getName())) {
					State state=(State) msg.obj;
					switch (msg.arg1) {
					case 0://添加好友
						// State.State is parsed as an integer, so a non-numeric server value would
						// throw here.
						switch (Integer.valueOf(state.State)) {
						case 200://好友申请已经发送
							AlertDialog.Builder b = new AlertDialog.Builder(Chat_frienddata.this);
							b.setTitle("请求已经发出，请耐心等候回执");
							b.setItems(new String[] {"确定"},new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									switch (which) {
									case 0:
										// Choosing the only item closes the profile screen after a
										// friend request is sent.
										finish();
										break;

									default:
										break;
									}
								}
							});
							b.create().show();
							break;
						case -1://该好友已经是你的好友,请勿重复添加
							new CreateBuilder().show("该好友已经是你的好友,请勿重复添加",Chat_frienddata.this);
							break;
							
						case -2://不能添加自己
							new CreateBuilder().show("不能添加自己", Chat_frienddata.this);
							break;

						default:
							break;
						}
						break;
					case 1://加关注
						switch (Integer.valueOf(state.State)) {
						case 200://关注添加成功
							new CreateBuilder().show("关注添加成功", Chat_frienddata.this);
							// For example, a stored MyListen of 4 becomes 5 after a successful
							// follow.
							int MyListen=getSharedPreferences("data", MODE_PRIVATE).getInt("MyListen", 0);
							getSharedPreferences("data", MODE_PRIVATE).edit().putInt("MyListen",MyListen+1).commit();
							break;
						case -1://请勿重复添加关注
							new CreateBuilder().show("请勿重复添加关注", Chat_frienddata.this);
							break;

						default:
							break;
						}
						break;

					default:
						break;
					}
					
				}else {
					new CreateBuilder().show("未能发送请求，请检查一下网络",Chat_frienddata.this);
				}
				
				break;
			}
			
		}
	};
	
	
	/**
	 * Sends one POST using the URL held in msg.obj and the given parameters, then reuses msg to
	 * deliver the result.
	 */
	public class Chat_frienddata_task extends AsyncTask<Void, Void, String> {
		private HashMap<String, String> map;
		private Message msg;

		public Chat_frienddata_task(Message msg, HashMap<String, String> map) {
			this.map = map;
			this.msg = msg;
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				// Any exception from the request or from JSON parsing lands in the catch block, so
				// the message is sent on both paths.
				msg.obj=RequestParseJsonData.sendHttpClientPost(msg.obj.toString(), map, "UTF-8");
				Gson gson = new Gson();
				State state= gson.fromJson(msg.obj.toString(), State.class);
				msg.obj=state;
				msg.sendToTarget();
			} catch (Exception e) {
				e.printStackTrace();
				msg.obj="添加失败,请重新尝试";
				msg.sendToTarget();
			}
			return null;
		}
		
	}
	
	public class State{
		/**
		 * This holds the server status code as text: 200 is success, and -1 or -2 are the
		 * rejections handled above.
		 */
		public String State;
	}
	
	
}
