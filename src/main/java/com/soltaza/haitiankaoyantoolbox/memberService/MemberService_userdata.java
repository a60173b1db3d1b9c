/*
 * Shows the signed-in user's profile screen: nickname, follow counts, points, star group, avatar
 * and a box for posting a mood. Values saved in the "data" SharedPreferences are shown first, then
 * refreshed from the UserObj.ashx endpoint. Network work runs on background threads or an
 * AsyncTask, and every result returns through the one handler, which tells replies apart by arg1,
 * arg2 and the type of obj. Ordinary users (IsHaiTian not 1) see points, group and authentication;
 * the other account type sees a logo instead. Clicks either open other screens or finish with a
 * result code; coming back from the edit screen with code 8 refreshes the sex icon, nickname and
 * avatar.
 */
package com.soltaza.haitiankaoyantoolbox.memberService;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.soltaza.haitiankaoyantoolbox.R;
import com.soltaza.haitiankaoyantoolbox.util.CreateBuilder;
import com.soltaza.haitiankaoyantoolbox.util.DB_util;
import com.soltaza.haitiankaoyantoolbox.util.Get_pictures;
import com.soltaza.haitiankaoyantoolbox.util.JsonBean;
import com.soltaza.haitiankaoyantoolbox.util.Parent_for_Activity;
import com.soltaza.haitiankaoyantoolbox.util.RequestParseJsonData;

import java.util.HashMap;

public class MemberService_userdata extends Parent_for_Activity {

	private SharedPreferences spf;
	private TextView integral, memberservice_data_myconcern;
	private TextView group;// 星级
	private Intent intent;
	private EditText mood;
	private ImageView star;// 星星图
	private String url;
	/**
	 * Written by the onStart worker thread before it sends its arg1 7 message, and read by the
	 * handler when that message arrives; 0 shows as three stars until the server answers.
	 */
	private int groupID = 0;
	private TextView name;
	private ProgressDialog pd;
	private ImageView icon, usermark_woman;
	private TextView authentication;// 认证信息
	/**
	 * Read from preferences in onCreate, which runs before onStart, so the onStart and getUserData
	 * requests post the stored name; it is null if none was saved.
	 */
	private String username;

	@Override
	protected void onStart() {
		super.onStart();

		// Runs on every start, so the follow count and star group are fetched again each time the
		// screen comes back to the front. Failures are swallowed, and the values from preferences
		// stay on screen.
		new Thread() {
			public void run() {
				final String urlPath = getString(R.string.url_api) + "UserObj.ashx?";
				HashMap<String, String> hash = new HashMap<String, String>();
				hash.put("username", username);
				try {
					String mess = RequestParseJsonData.sendHttpClientPost(urlPath, hash, "utf-8");
					JsonBean jsonBean = RequestParseJsonData.getBean(MemberService_userdata.this, mess);

					Message msg = handler.obtainMessage();
					msg.arg1 = 7;
					msg.obj = "我关注的人（" + jsonBean.getMyListen() + "）";
					// Set before sendToTarget, so the handler on the main thread sees the new
					// group when it handles arg1 7.
					groupID = jsonBean.getGroupID();
					msg.sendToTarget();
				} catch (Exception e) {
				}
			}
		}.start();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.init("我的资料", R.layout.memberservice_data, "修改资料");
		super.onCreate(savedInstanceState);

		this.url = getString(R.string.url_api);
		spf = getSharedPreferences("data", MODE_PRIVATE);
		username = spf.getString("username", null);
		// 消息
		findViewById(R.id.memberservice_data_myfriend).setOnClickListener(this);
		findViewById(R.id.memberservice_data_blacklist).setOnClickListener(this);
		findViewById(R.id.memberservice_data_friendrequest).setOnClickListener(this);
		// 关注
		memberservice_data_myconcern = (TextView) findViewById(R.id.memberservice_data_myconcern);
		TextView memberservice_data_concernmy = (TextView) findViewById(R.id.memberservice_data_concernmy);
		memberservice_data_myconcern.setOnClickListener(this);
		memberservice_data_concernmy.setOnClickListener(this);
		// 心情
		mood = (EditText) findViewById(R.id.memberservice_data_mood);
		Button submit = (Button) findViewById(R.id.memberservice_data_mood_submit);
		submit.setOnClickListener(this);
		// 个人资料修改
		icon = (ImageView) findViewById(R.id.memberservice_data_icon);
		name = (TextView) findViewById(R.id.member_service_main_name);
		name.setOnClickListener(this);
		// 积分
		star = (ImageView) findViewById(R.id.member_service_main_star);
		integral = (TextView) findViewById(R.id.member_service_main_integral);
		group = (TextView) findViewById(R.id.memberservice_group);
		// 认证信息
		authentication = (TextView) findViewById(R.id.user_authentication);
		// 性别图标
		usermark_woman = (ImageView) findViewById(R.id.usermark_woman);
		
		group.setOnClickListener(this);

		// An empty or missing NickName shows a prompt to set one instead of a blank name.
		String nickname = spf.getString("NickName", "");
		if ("".equals(nickname)) {
			name.setText("你还没昵称，赶紧去设置个吧!");
		} else {
			name.setText(spf.getString("NickName", ""));
		}
		
		// Counts come from preferences first; once the server answers, the onStart request
		// replaces the 我关注的人 text.
		memberservice_data_myconcern.setText("我关注的人（" + spf.getInt("MyListen", 0) + "）");
		memberservice_data_concernmy.setText("关注我的人（" + spf.getInt("ListenMe", 0) + "）");

		// Only IsHaiTian 1 marks the other account type; any other value, including the default 0,
		// is treated as an ordinary user.
		if (spf.getInt("IsHaiTian", 0) != 1) {// 普通用户

			// 显示积分和分组
			integral.setVisibility(View.VISIBLE);
			authentication.setVisibility(View.VISIBLE);
			// 隐藏海天图标
			findViewById(R.id.ishaitian).setVisibility(View.GONE);
			findViewById(R.id.logo).setVisibility(View.GONE);

			// 显示海天用户无法编辑的项
			findViewById(R.id.huiyuandengji).setVisibility(View.VISIBLE);
			findViewById(R.id.wodejifen).setVisibility(View.VISIBLE);

			// 获取积分和头像
			getUserData(1);
			getUserData(2);

			authentication.setText(spf.getString("Position", ""));
			group.setVisibility(View.VISIBLE);
			// 更新头像性别图标
			if (Integer.valueOf(spf.getString("Sex", "0")) == 0) {
				usermark_woman.setImageResource(R.drawable.usermark_woman);
			} else {
				usermark_woman.setImageResource(R.drawable.usermark_man);
			}
			// 更新分组
			switch (spf.getInt("GroupID", 0)) {
			case 0:

				star.setImageResource(R.drawable.bigstar3);
				group.setText("三星用户享受的特权待遇");
				break;
			case 100:

				star.setImageResource(R.drawable.bigstar4);
				group.setText("四星用户享受的特权待遇");
				break;
			case 200:

				star.setImageResource(R.drawable.bigstar5);
				group.setText("五星用户享受的特权待遇");
				break;
			default:
				break;
			}

		} else { // 海天用户
			// 隐藏不需要显示的内容
			integral.setVisibility(View.GONE);
			authentication.setVisibility(View.GONE);
			star.setVisibility(View.GONE);
			group.setVisibility(View.GONE);

			// 不显示普通用户所能编辑的项
			findViewById(R.id.huiyuandengji).setVisibility(View.GONE);
			findViewById(R.id.wodejifen).setVisibility(View.GONE);

			// 显示海天
			findViewById(R.id.ishaitian).setVisibility(View.VISIBLE);
			findViewById(R.id.logo).setVisibility(View.VISIBLE);

		}
		intent = new Intent();
		// The local usermsg table works as an avatar cache keyed by username and is checked before
		// any download.
		DB_util dbHelper = new DB_util(MemberService_userdata.this, null, 1);
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		Cursor cursor = database.query("usermsg", null, "username=?",
				new String[] { spf.getString("username", "") }, null, null, null);

		// 从数据库中获取头像数据
		if (cursor.moveToNext()) {
			byte[] imagequery = cursor.getBlob(cursor.getColumnIndex("icon"));
			Bitmap imagebitmap = BitmapFactory.decodeByteArray(imagequery, 0,
					imagequery.length);
			icon.setImageBitmap(imagebitmap);
		} else {
			// 从网络中获取头像数据
			new Thread() {
				@Override
				public void run() {
					Bitmap bitmap = Get_pictures.getHttpBitmap(getSharedPreferences("data", MODE_PRIVATE).getString(
									"FaceImage", ""));
					Message msg = handler.obtainMessage();
					msg.arg1 = 33;
					msg.obj = bitmap;
					msg.sendToTarget();
				}
			}.start();

		}
		// 关闭游标
		cursor.close();
		// 关闭数据库连接
		database.close();
	}

	/**
	 * Runs on the main thread and routes by arg1: 6 is points text, 7 is follow text plus group,
	 * 33 is an avatar bitmap. Everything else arrives with arg1 0 and is either an avatar URL from
	 * getUserData(2) (arg2 1) or a reply from Mood (arg2 0).
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.arg1 == 6) {


				integral.setText(msg.obj.toString());
			} else if(msg.arg1==7){//我关注的人

				memberservice_data_myconcern.setText(msg.obj.toString());
				// The group is redrawn only for ordinary users, since the other account type has
				// the star and group views hidden.
				if (spf.getInt("IsHaiTian", 0) != 1) {//关注人数的时候顺带查出分组，更新分组
					switch (groupID) {
						case 0:
							star.setImageResource(R.drawable.bigstar3);
							group.setText("三星用户享受的特权待遇");
							break;
						case 100:
							star.setImageResource(R.drawable.bigstar4);
							group.setText("四星用户享受的特权待遇");
							break;
						case 200:
							star.setImageResource(R.drawable.bigstar5);
							group.setText("五星用户享受的特权待遇");
							break;
						default:
							break;
					}
				}
			}else if (msg.arg1 == 33) {
				icon.setImageBitmap((Bitmap) msg.obj);
			} else {
				//更新头像
				if (msg.arg2 == 1) {
					final String iconUrl = (String) msg.obj;
					new Thread() {
						@Override
						public void run() {
							Bitmap bitmap = Get_pictures.getHttpBitmap(iconUrl);
							Message msg = handler.obtainMessage();
							msg.arg1 = 33;
							msg.obj = bitmap;
							msg.sendToTarget();
						}
					}.start();
				}
				// A States object means Mood parsed the server reply; comparing class names
				// separates it from the String URL or failure text that also arrive with arg1 0.
				if(msg.obj != null && new States().getClass().getName().equals(msg.obj.getClass().getName())){
					States states=(States) msg.obj;
					switch (msg.arg1) {
					case 0://发表
						pd.dismiss();//隐藏Dialog
						// State is a string parsed to an int; only 200 (for example "200") counts
						// as success and clears the box, so on failure the text stays for another
						// try.
						if(Integer.valueOf(states.State)==200){
							Toast.makeText(MemberService_userdata.this, "发表成功", Toast.LENGTH_SHORT).show();
							mood.setText(null);
						}else{
							new CreateBuilder().show("发表失败", MemberService_userdata.this);
						}
						break;
					default:
						break;
					}
				}else if (msg.arg2 != 1) {//发表时网络或解析出错
					pd.dismiss();
					new CreateBuilder().show("发表失败", MemberService_userdata.this);
				}
			}
		}

	};

	/**
	 * Gson fills the private State field by name from the JSON reply, holding the status code as a
	 * string.
	 */
	public class States{
		private String State;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_right:
			Intent intents = new Intent(MemberService_userdata.this,Modification_userdata.class);
			startActivityForResult(intents, 8);
			break;
		case R.id.memberservice_data_myfriend:
			// Each of these buttons finishes with its own result code (3 friends, 1 requests, 5
			// blacklist), so the starting activity can tell which one was pressed.
			setResult(3);
			finish();
			break;
		case R.id.memberservice_data_friendrequest:
			setResult(1);
			finish();
			break;
		case R.id.memberservice_data_blacklist:
			setResult(5);
			finish();
			break;
		case R.id.memberservice_data_myconcern:
			// The same intent field is reused; its my extra is overwritten with "1" or "2" before
			// each launch.
			this.intent.putExtra("my", "1");
			startActivity(this.intent.setClass(MemberService_userdata.this,MyAttention.class));
			break;
		case R.id.memberservice_data_concernmy:
			this.intent.putExtra("my", "2");
			startActivity(this.intent.setClass(MemberService_userdata.this,AttentionMy.class));

			break;
		case R.id.memberservice_data_mood_submit://发表
			// Text that is only whitespace is rejected; otherwise the text is posted untrimmed.
			if(!mood.getText().toString().trim().equals("")){
				Message msg=handler.obtainMessage();
				// arg1 0 selects the post branch in the handler, and obj carries the endpoint URL,
				// which Mood replaces with the reply.
				msg.arg1=0;
				msg.obj=url+"AddUserFrame.ashx?";
				HashMap<String, String> map=new HashMap<String, String>();
				map.put("UserName", MemberService_userdata.this.getSharedPreferences("data", MODE_PRIVATE).getString("username", ""));
				map.put("FrameContent", mood.getText().toString());
				new Mood(msg, map).execute();
				// The dialog is created after execute(), but the reply reaches the handler through
				// the main-thread queue only after this click returns, so pd is already set by
				// then.
				pd=new ProgressDialog(MemberService_userdata.this);
				pd.setMessage("发表中...");
				pd.show();
			}else{
				new CreateBuilder().show("内容不能为空!", MemberService_userdata.this);
			}
			break;
		case R.id.title_back:
			setResult(3);
			finish();
			break;
		case R.id.memberservice_group:
			Intent intent1 = new Intent(MemberService_userdata.this,MemberServiceActivity.class);
			// GroupID is passed twice, as a string under star and as an int under Group.
			intent1.putExtra("star", MemberService_userdata.this.getSharedPreferences("data", MODE_PRIVATE).getInt("GroupID", 0) + "");
			intent1.putExtra("ABC", "ABC");
			intent1.putExtra("Group", MemberService_userdata.this.getSharedPreferences("data", MODE_PRIVATE).getInt("GroupID", 0));
			startActivity(intent1);
			break;
		case R.id.member_service_main_name:
			Intent myIntent = new Intent(MemberService_userdata.this,Modification_userdata.class);
			startActivityForResult(myIntent, 8);
			break;
		}
	}
	/**
	 * Posts the mood text in the background, then sends the same Message to the handler with
	 * either a parsed States object or, on any exception, the failure string; nothing goes through
	 * onPostExecute.
	 */
	public class Mood extends AsyncTask<Void, Void, String>{

		private Message msg;
		private HashMap<String, String> map;

		public Mood(Message msg,HashMap<String, String> map){
			this.map=map;
			this.msg=msg;
		}
		@Override
		protected String doInBackground(Void... params) {
			try {
				// msg.obj changes from URL to raw reply to parsed States, so the message itself
				// carries the data between steps.
				msg.obj=RequestParseJsonData.sendHttpClientPost(msg.obj.toString(),map,"UTF-8");
				Gson gson=new Gson();
				States states=gson.fromJson(msg.obj.toString(), States.class);
				msg.obj=states;
				msg.sendToTarget();
			} catch (Exception e) {
				e.printStackTrace();
				msg.obj="发表失败";
				msg.sendToTarget();
			}
			return null;
		}
		
	}

	// 监听返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the first back-key event finishes with result 3, the same as the title back button;
		// the method returns false for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			setResult(3);
			finish();
		}

		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Both the request code and the result code must be 8, and then the sex icon and nickname
		// are reread from preferences and the avatar is fetched again.
		if (requestCode == 8 && resultCode == 8) {
			// 更新头像性别图标
			if (Integer.valueOf(spf.getString("Sex", "0")) == 0) {
				usermark_woman.setImageResource(R.drawable.usermark_woman);
			} else {
				usermark_woman.setImageResource(R.drawable.usermark_man);
			}
			// 更新昵称
			name.setText(spf.getString("NickName", ""));
			getUserData(2);

		}
	}

	// 根据标识符获取用户的资料信息：1 积分，2 头像
	private void getUserData(final int x) {

		new Thread() {

			public void run() {

				final String urlPath = getString(R.string.url_api) + "UserObj.ashx?";

				HashMap<String, String> hash = new HashMap<String, String>();

				hash.put("username", username);
				// Any network or parse failure is dropped silently, leaving the current text and
				// avatar.
				try {
					String mess = RequestParseJsonData.sendHttpClientPost(
							urlPath, hash, "utf-8");
					JsonBean jsonBean = RequestParseJsonData.getBean(MemberService_userdata.this, mess);
					
					Message msg = handler.obtainMessage();
					System.out.println("用户资料更改");
					if (x == 1) {
						msg.arg1 = 6;
						msg.obj = jsonBean.getIntegral() + "分";
					} else if (x == 2) {
						// arg1 stays 0 here, so the handler reaches its last branch and uses arg2
						// 1 to start the download.
						msg.arg2 = 1;
						msg.obj = jsonBean.getFaceImage();
					}
					
					msg.sendToTarget();

				} catch (Exception e) {

				}
			};
		}.start();
	}
}
