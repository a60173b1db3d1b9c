/*
 * Hosts several child activities inside one screen. A radio group picks which child the local
 * activity manager starts, and that child's decor view is swapped into the scroll view while the
 * custom title text and right-hand button are reset to match. The right button's current label
 * decides what a click does, so a tab must set that label before onClick can act. Depending on the
 * label, a click clears the blacklist on the server, wipes the local chat_content table or opens
 * the add-friend screen. The blacklist request runs in SmallMsg, whose result returns through the
 * handler, and results from launched screens reselect a tab by result code.
 */
package com.soltaza.haitiankaoyantoolbox.memberService;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.soltaza.haitiankaoyantoolbox.R;
import com.soltaza.haitiankaoyantoolbox.util.CreateBuilder;
import com.soltaza.haitiankaoyantoolbox.util.DB_util;
import com.soltaza.haitiankaoyantoolbox.util.RequestParseJsonData;
import com.soltaza.haitiankaoyantoolbox.util.SchoolMessApplication;

import java.util.HashMap;

public class Chat_list_group extends ActivityGroup implements View.OnClickListener,RadioGroup.OnCheckedChangeListener {
	private TextView   title_text;
	private TextView   title_back,title_right;
	private RadioGroup group;
	private ScrollView scrollView;
	private ProgressDialog pd;
	private SchoolMessApplication school;
	private SQLiteDatabase database;
	/**
	 * Runs on the main thread and receives either a States object parsed from the server reply or
	 * a plain error string from SmallMsg; it dismisses pd, so it relies on the progress dialog
	 * having been created in onClick.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
			// Comparing runtime class names separates a parsed States reply from the error string;
			// State must be a numeric string, and only 200 reloads the blacklist child while any
			// other value shows a failure dialog.
			if (new States().getClass().getName().equals(msg.obj.getClass().getName())) {
				States state =(States) msg.obj;
				if(Integer.valueOf(state.State)==200){
					Toast.makeText(getApplicationContext(), "操作成功", Toast.LENGTH_SHORT).show();
					// Restarting the child under the same id with FLAG_ACTIVITY_CLEAR_TOP rebuilds
					// the blacklist view, so it shows the list after the removal.
					Intent reIntent = new Intent(Chat_list_group.this,Black_F.class);
					reIntent.putExtra("ABC", "ABC");
					scrollView.removeAllViews();
					scrollView.addView(getLocalActivityManager()
							.startActivity("Black_F", reIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
							.getDecorView());
				}else {
					new CreateBuilder().show("操作失败", Chat_list_group.this);
				}
			}else {
				Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.chat_list_group1);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar);
		school=(SchoolMessApplication) getApplication();
		// One writable handle is opened per instance and closed in onDestroy; onClick uses it to
		// delete the stored chat history.
		database=new DB_util(Chat_list_group.this, null, 1).getWritableDatabase();
		title_text=(TextView) findViewById(R.id.title_text);
		title_back=(TextView) findViewById(R.id.title_back);
		title_right=(TextView) findViewById(R.id.title_right);
		title_back.setOnClickListener(this);
		title_right.setVisibility(View.VISIBLE);
		title_right.setText("添加好友");
		title_right.setOnClickListener(this);
		title_text.setText("我的好友");
		group=(RadioGroup) findViewById(R.id.radioGroup);
		group.setOnCheckedChangeListener(this);
		scrollView=(ScrollView) findViewById(R.id.containerBody);
		// The friends list is the first child shown, which matches the title text and right button
		// label set above.
		scrollView.addView(
				getLocalActivityManager().startActivity("GoodFrident_F", 
						new Intent(Chat_list_group.this,GoodFrident_F.class)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView());
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first press of Back calls school.delete() and finishes, the same as the title back
		// button; every key press returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			school.delete();
			finish();
		}
		return false;
	}
	@Override
	public void onClick(View v) {
		if (v==title_back) {
			school.delete();
			finish();
		}else if (v==title_right) {
			// The label, set in onCreate or onCheckedChanged, selects the action: blacklist
			// removal, chat clearing or adding a friend.
			if (title_right.getText().toString().equals("移除名单")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("请选择你的操作");
				builder.setItems(new String[]{ "全部移除", "取消" }, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// msg.obj first carries the request URL; SmallMsg replaces it with the
						// parsed reply or an error string before sending msg to this handler.
						Message msg =handler.obtainMessage();
						msg.obj = getString(R.string.url_api)+"DeleteBackList.ashx?";
						HashMap<String , String > map = new HashMap<String, String>();
						map.put("UserName", 
								getSharedPreferences("data", Context.MODE_PRIVATE).getString("username", ""));
						// Only item 0 (remove all) sends a request; the cancel item matches no
						// case and just closes the dialog.
						switch (which) {
						case 0:
							
							new SmallMsg(msg,map).execute();
							pd = new ProgressDialog(Chat_list_group.this);
						    pd.setMessage("请稍等...");
						    pd.show();
						    break;
						
						}
					}
				}).create().show();
			}else if (title_right.getText().toString().equals("清除会话")) {
				// A null where clause deletes every row of chat_content, then the chat child is
				// restarted so it shows the emptied table.
				database.delete("chat_content", null, null);
		        title_text.setText("当前对话");
		        title_right.setVisibility(View.VISIBLE);
				title_right.setText("清除会话");
				title_back.setVisibility(View.VISIBLE);
				scrollView.removeAllViews();
		        scrollView.addView(
		        		getLocalActivityManager().startActivity("Chat_F", 
		        			new Intent(Chat_list_group.this,Chat_F.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView());
			}else if (title_right.getText().toString().equals("添加好友")) {
				// Request code 0 routes the result to onActivityResult, where the result code
				// picks the tab to show.
				startActivityForResult(
						new Intent(Chat_list_group.this, Chat_addfriend.class), 0);
			} 
		}
	}
	@Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each tab resets the title, the right button's label and its visibility before replacing
        // the hosted child, because onClick reads that label.
        if (checkedId ==R.id.radio_1) {
        	title_text.setText("好友请求");
			title_right.setVisibility(View.GONE);
			title_back.setVisibility(View.VISIBLE);
        	scrollView.removeAllViews();
			scrollView.addView(
					getLocalActivityManager().startActivity("Request_F", 
							new Intent(Chat_list_group.this,Request_F.class)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView());
		}else if (checkedId ==R.id.radio_2) {
			title_text.setText("当前会话");
			title_right.setVisibility(View.VISIBLE);
			title_right.setText("清除会话");
			title_back.setVisibility(View.VISIBLE);
			scrollView.removeAllViews();
	        scrollView.addView(
	        		getLocalActivityManager().startActivity("Chat_F", 
	        				new Intent(Chat_list_group.this,Chat_F.class)
			.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView());
		}else if (checkedId ==R.id.radio_3) {
			title_text.setText("我的好友");
			title_right.setVisibility(View.VISIBLE);
			title_right.setText("添加好友");
			title_back.setVisibility(View.VISIBLE);
			scrollView.removeAllViews();
			scrollView.addView(
					getLocalActivityManager().startActivity("GoodFrident_F", 
							new Intent(Chat_list_group.this,GoodFrident_F.class)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView());
		}else if (checkedId ==R.id.radio_4) {
			// This tab opens a separate activity instead of hosting a child; its result code later
			// reselects a tab.
			startActivityForResult(
					new Intent(Chat_list_group.this, MemberService_userdata.class), 0);
		}else if (checkedId ==R.id.radio_5) {
			title_text.setText("黑名单");
			title_right.setVisibility(View.VISIBLE);
			title_right.setText("移除名单");
			title_back.setVisibility(View.VISIBLE);
			scrollView.removeAllViews();
			scrollView.addView(
					getLocalActivityManager().startActivity("Black_F", 
							new Intent(Chat_list_group.this,Black_F.class)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView());
		}
	}
	
	/**
	 * Result codes 1, 3 and 5 check radio_1, radio_3 or radio_5, which fires onCheckedChanged to
	 * load that child; for example, resultCode 3 shows the friends list, while other codes leave
	 * the current tab in place.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:
			switch (resultCode) {
			case 1:
				RadioButton radiobutton1 = (RadioButton) this.findViewById(R.id.radio_1);
			    radiobutton1.setChecked(true);
			    title_text.setText("好友请求");
				title_right.setVisibility(View.GONE);
				break;
			case 3:
				RadioButton radiobutton3 = (RadioButton) this.findViewById(R.id.radio_3);
			    radiobutton3.setChecked(true);
				break;
			case 5:
				RadioButton radiobutton5 = (RadioButton) this.findViewById(R.id.radio_5);
			    radiobutton5.setChecked(true);
				break;
			default:
				break;
		}
			break;
		default:
			break;
	}
	}
	/**
	 * Posts map to the URL held in msg.obj on a background thread and sends msg back to the
	 * handler with either a States object or an error string; it returns null, so onPostExecute
	 * has nothing to use.
	 */
	public class SmallMsg extends AsyncTask<Void, Void, String>{
		private Message msg;
		private HashMap<String, String> map=new HashMap<String, String>();
		public SmallMsg(Message msg,HashMap<String, String> map) {
			this.msg=msg;
			this.map=map;
		}

		@Override
		protected String doInBackground(Void... params) {
			   try {
				    msg.obj=RequestParseJsonData.sendHttpClientPost(msg.obj.toString(), map, "UTF-8");
				    // Gson maps the JSON field State onto States.State; an exception thrown by the
				    // request or the parse becomes the error string instead.
				    States states=new Gson().fromJson(msg.obj.toString(), States.class);
				    msg.obj=states;
					msg.sendToTarget();
					
					} catch (Exception e) {
						e.printStackTrace();
						msg.obj="操作失败";
						msg.sendToTarget();
					}
			return null;
		}
	}
	/**
	 * The shape of the blacklist reply: State holds the status code as a string, which the handler
	 * converts and compares with 200.
	 */
	public class States{
		public   String   State;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the database handle opened in onCreate.
		database.close();
	}
}
