/*
 * Lets the user write a new question or a reply to an existing one, and posts it to
 * AddGuestBook.ashx through Send. The mode depends on the "GuestBookID" extra: with it the screen
 * sends a reply for that entry, and without it a titled question tied to a chosen subject. The
 * "Activity" extra names the calling screen and picks which pair of "data" preference keys holds
 * the chosen subject name and ID. Those keys are read in onCreate and onClick and written in
 * onActivityResult. Picking a subject runs SubjectTask, then handler1 opens OneSubject for a
 * result. Each submit shows the shared pd dialog, which handler dismisses when Send reports back.
 */
package com.soltaza.haitiankaoyantoolbox.answerCenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.soltaza.haitiankaoyantoolbox.R;
import com.soltaza.haitiankaoyantoolbox.SelectSubjectType.OneSubject;
import com.soltaza.haitiankaoyantoolbox.SelectSubjectType.SubjectTask;
import com.soltaza.haitiankaoyantoolbox.util.IsNetWork;
import com.soltaza.haitiankaoyantoolbox.util.SchoolMessApplication;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnswerQuest extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{
	private TextView titleContent = null;
	private TextView titleBack = null;
	private TextView titleRight = null;
	private TextView answer_obj = null;
	private Handler handler;
	private EditText answer_question_content;
	private TextView answer_question_title;
	private Button answer_question_btn_send;
	private ProgressDialog pd;
	private CheckBox checkBox = null;
	/**
	 * Set only by the checkbox listener; when true, both submit paths add IsToEveryone=1. The
	 * checkbox is wired up only in reply mode when the stored IsHaiTian flag is 1, so in every
	 * other case this stays false.
	 */
	private boolean checked = false;
	/**
	 * Holds the Message taken from handler just before each Send is built, so Send's result comes
	 * back to handler.
	 */
	private Message message;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android needs the custom-title feature requested before setContentView and setFeatureInt
		// called after it; reordering these lines breaks the custom title bar.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.answer_people_question);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.title_bar);
		((SchoolMessApplication)getApplication()).add(this); 
		titleContent = (TextView) findViewById(R.id.title_text);
		titleBack = (TextView) findViewById(R.id.title_back);
		titleRight = (TextView)findViewById(R.id.title_right);
		titleRight.setVisibility(View.VISIBLE);
		titleRight.setText("提交问题");
		titleRight.setOnClickListener(this);
		answer_obj = (TextView)findViewById(R.id.answer_obj);
		titleContent.setText("我要提问");
		
		answer_obj.setOnClickListener(this);
		titleBack.setOnClickListener(this);
		answer_question_btn_send = (Button)findViewById(R.id.answer_question_btn_send);
		answer_question_content = (EditText)findViewById(R.id.answer_question_content);
		answer_question_title = (TextView)findViewById(R.id.answer_question_title);
		answer_question_btn_send.setOnClickListener(this);
		SharedPreferences mysharedPreferences = getSharedPreferences("data", Activity.MODE_PRIVATE);
		// Preference keys are case-sensitive, so this "isHaitian" value is a different entry from
		// the "IsHaiTian" one read in reply mode; this value is only printed.
		int isHaitian1 = mysharedPreferences.getInt("isHaitian", 9);
		System.out.println("是否海天="+isHaitian1);
		// Reply mode: the subject picker is hidden and the title is filled from the "title" extra
		// and made non-focusable, so the reply carries the original question's title.
		if(getIntent().getStringExtra("GuestBookID")!=null){
			findViewById(R.id.select_obj).setVisibility(View.GONE);
			findViewById(R.id.answer_obj).setVisibility(View.GONE);
			answer_question_title.setText(getIntent().getStringExtra("title"));
			answer_question_title.setFocusable(false);
			
			SharedPreferences sharedPreferences1 = getSharedPreferences("data", Activity.MODE_PRIVATE);
			int yourIsHaitian = sharedPreferences1.getInt("IsHaiTian", 9);
			// The stored value defaults to 9 when missing, so only an explicit 1 shows the
			// checkbox, changes the heading and hides the title-bar submit. That leaves the send
			// button as the only way to submit.
			if(yourIsHaitian==1){
				checkBox = (CheckBox)findViewById(R.id.checkBox);
				checkBox.setVisibility(View.VISIBLE);
				titleContent.setText("我要回复");
				titleRight.setVisibility(View.INVISIBLE);
				checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						checked = isChecked;
					}
				});
			}
		}else{
			// Question mode: the subject label is restored from the preference key that belongs to
			// the calling screen. The same key pairs are written in onActivityResult, so a subject
			// chosen earlier from the same caller shows up again.
			if(getIntent().getStringExtra("Activity").equals("答疑中心")){
				answer_obj.setText(getSharedPreferences("data", Context.MODE_PRIVATE).getString("SubjectType", ""));
			}else if(getIntent().getStringExtra("Activity").equals("我的提问")){
				answer_obj.setText(getSharedPreferences("data", Context.MODE_PRIVATE).getString("Type", ""));
			}else if(getIntent().getStringExtra("Activity").equals("我的回复")){
				answer_obj.setText(getSharedPreferences("data", Context.MODE_PRIVATE).getString("Type_response", ""));
			}
		}
		// Receives Send's result: arg1 1 carries an AnswerStateBean in obj, and arg1 2 means the
		// request failed. pd is dismissed first because every submit path creates and shows pd
		// just before starting Send.
		handler = new Handler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				pd.dismiss();
				if(msg.arg1==1){
					AnswerStateBean bean = (AnswerStateBean)msg.obj;
					// State "200" means a question was posted: the fields are cleared, and
					// confirming the dialog opens the caller's list screen and finishes this one.
					// Only the first caller branch also calls delete().
					if(bean.getState().equals("200")){
						answer_question_title.setText("");
						answer_question_content.setText("");
						AlertDialog.Builder builder = new AlertDialog.Builder(AnswerQuest.this);
						builder.setMessage("提问成功");
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								System.out.println(getIntent().getStringExtra("Activity"));
								if(getIntent().getStringExtra("Activity").equals("答疑中心")){
									Intent intent = new Intent(AnswerQuest.this,MyRequest.class);
									startActivity(intent);
									((SchoolMessApplication)getApplication()).delete();
								}else if(getIntent().getStringExtra("Activity").equals("我的回复")){
									Intent intent = new Intent(AnswerQuest.this,HaiTianResponse.class);
									startActivity(intent);
								}else  if(getIntent().getStringExtra("Activity").equals("我的提问")){
									Intent intent = new Intent(AnswerQuest.this,MyRequest.class);
									startActivity(intent);
								}
								AnswerQuest.this.finish();
								}
						});
						builder.show();
					}else if(bean.getState().equals("201")){
						answer_question_title.setText("");
						answer_question_content.setText("");
						AlertDialog.Builder builder = new AlertDialog.Builder(AnswerQuest.this);
						builder.setMessage("回复成功");
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent(AnswerQuest.this,Haitian_answer.class);
									startActivity(intent);
								
										((SchoolMessApplication)getApplication()).delete();
								AnswerQuest.this.finish();
							}
						});
						builder.show();
					}
					
				}else if(msg.arg1==2){
					Toast.makeText(AnswerQuest.this, "发送失败", Toast.LENGTH_SHORT).show();
				}
				
			}
		};
	}

	@Override
	public void onClick(View v) {
		// The send button and the title-bar submit run the same validation and request code; the
		// title-bar path exists only while that view is visible.
		switch (v.getId()) {
		case R.id.answer_question_btn_send:
			// With no network the break skips validation and sending entirely.
			if(!IsNetWork.isNet(AnswerQuest.this)){
				Toast.makeText(getApplicationContext(), "对不起，当前没有可用的网络", 
						Toast.LENGTH_SHORT).show();
				break;
			}
			if(getIntent().getStringExtra("GuestBookID")==null){
				System.out.println("null");
				//我要提问中的发送
				if(answer_question_title.getText().toString().trim().equals("")){
					Toast.makeText(this, "请输入标题", Toast.LENGTH_SHORT).show();
				}else if(answer_question_title.getText().toString().trim().length()>20||answer_question_title.getText().toString().trim().length()<4){
					Toast.makeText(this, "标题是4-20个字符", Toast.LENGTH_SHORT).show();
				}else if(answer_question_content.getText().toString().trim().equals("")){
					Toast.makeText(this, "您还没有输入任何内容", Toast.LENGTH_SHORT).show();
				}else if(answer_obj.getText().toString().equals("选择科目")){
					Toast.makeText(this, "请选择科目", Toast.LENGTH_SHORT).show();					
				}else{
					pd = new ProgressDialog(AnswerQuest.this);
					pd.setMessage("正在提交");
					pd.show();
					String url = getString(R.string.url_api)+"AddGuestBook.ashx";
					Map<String, String> map = new HashMap<String, String>();
					map.put("GuestBookSubject",answer_question_title.getText().toString().trim());
					map.put("GuestBookContent", answer_question_content.getText().toString().trim());
					map.put("UserName", getSharedPreferences("data", Context.MODE_PRIVATE).getString("username", ""));
					// SubjectTypeID comes from the preference key that matches the caller; if the
					// "Activity" extra matches none of the three, the map has no SubjectTypeID.
					if(getIntent().getStringExtra("Activity").equals("答疑中心")){
						map.put("SubjectTypeID", getSharedPreferences("data", Context.MODE_PRIVATE).getString("SubjectTypeID", ""));
					}else if(getIntent().getStringExtra("Activity").equals("我的回复")){
						//如果是海天回复的页面，相关的提问
						map.put("SubjectTypeID", getSharedPreferences("data", Context.MODE_PRIVATE).getString("ID_response", ""));
						
					}else if(getIntent().getStringExtra("Activity").equals("我的提问")){
						map.put("SubjectTypeID", getSharedPreferences("data", Context.MODE_PRIVATE).getString("ID", ""));
					}
					if(checked){
						map.put("IsToEveryone", "1");
					}
					message = handler.obtainMessage();
					Send send = new Send(message, url, map, "UTF-8");
					send.execute();
				}
			}else{
				System.out.println("notnull");
				// Reply mode checks only the content. The prefilled title goes along as
				// GuestBookSubject, and the GuestBookID extra tells the server which entry is
				// being answered.
				if(answer_question_content.getText().toString().trim().equals("")){
					Toast.makeText(this, "您还没有输入任何内容", Toast.LENGTH_SHORT).show();
				}else{
					pd = new ProgressDialog(AnswerQuest.this);
					pd.setMessage("正在提交");
					pd.show();
					String url = getString(R.string.url_api)+"AddGuestBook.ashx";
					Map<String, String> map = new HashMap<String, String>();
					map.put("GuestBookContent",answer_question_content.getText().toString().trim());
					map.put("GuestBookSubject",answer_question_title.getText().toString().trim());
					map.put("UserName", getSharedPreferences("data", Context.MODE_PRIVATE).getString("username", ""));
					map.put("GuestBookID", getIntent().getStringExtra("GuestBookID"));
					if(checked){
						map.put("IsToEveryone", "1");
					}
					message = handler.obtainMessage();
					Send send = new Send(message, url, map, "UTF-8");
					send.execute();
				}
			}
			break;
		case R.id.answer_obj:
			// Loads the subject list from GetVideoType.ashx with no parameters; the result goes to
			// handler1, which opens the chooser.
			pd = new ProgressDialog(AnswerQuest.this);
			pd.setMessage("正在加载...");
			pd.show();
			Message message = handler1.obtainMessage();
			Map<String, String > map_task = new HashMap<String, String>();
			SubjectTask task = new SubjectTask(message, getString(R.string.url_api)+"GetVideoType.ashx", map_task,"UTF-8");
			task.execute();
			break;
		case R.id.title_right:
			// Same network check, validation and request as the send button above.
			if(!IsNetWork.isNet(AnswerQuest.this)){
				Toast.makeText(getApplicationContext(), "对不起，当前没有可用的网络", 
						Toast.LENGTH_SHORT).show();
				break;
			}
			if(getIntent().getStringExtra("GuestBookID")==null){
				System.out.println("null");
				//我要提问中的发送
				if(answer_question_title.getText().toString().trim().equals("")){
					Toast.makeText(this, "请输入标题", Toast.LENGTH_SHORT).show();
				}else if(answer_question_title.getText().toString().trim().length()>20||answer_question_title.getText().toString().trim().length()<4){
					Toast.makeText(this, "标题是4-20个字符", Toast.LENGTH_SHORT).show();
				}else if(answer_question_content.getText().toString().trim().equals("")){
					Toast.makeText(this, "您还没有输入任何内容", Toast.LENGTH_SHORT).show();
				}else if(answer_obj.getText().toString().equals("选择科目")){
					Toast.makeText(this, "请选择科目", Toast.LENGTH_SHORT).show();					
				}else{
					pd = new ProgressDialog(AnswerQuest.this);
					pd.setMessage("正在提交");
					pd.show();
					String url = getString(R.string.url_api)+"AddGuestBook.ashx";
					Map<String, String> map = new HashMap<String, String>();
					map.put("GuestBookSubject",answer_question_title.getText().toString().trim());
					map.put("GuestBookContent", answer_question_content.getText().toString().trim());
					map.put("UserName", getSharedPreferences("data", Context.MODE_PRIVATE).getString("username", ""));
					if(getIntent().getStringExtra("Activity").equals("答疑中心")){
						map.put("SubjectTypeID", getSharedPreferences("data", Context.MODE_PRIVATE).getString("SubjectTypeID", ""));
					}else if(getIntent().getStringExtra("Activity").equals("我的回复")){
						//如果是海天回复的页面，相关的提问
						map.put("SubjectTypeID", getSharedPreferences("data", Context.MODE_PRIVATE).getString("ID_response", ""));
						
					}else if(getIntent().getStringExtra("Activity").equals("我的提问")){
						map.put("SubjectTypeID", getSharedPreferences("data", Context.MODE_PRIVATE).getString("ID", ""));
					}
					if(checked){
						map.put("IsToEveryone", "1");
					}
					message = handler.obtainMessage();
					Send send = new Send(message, url, map, "UTF-8");
					send.execute();
				}
			}else{
				System.out.println("notnull");
				if(answer_question_content.getText().toString().trim().equals("")){
					Toast.makeText(this, "您还没有输入任何内容", Toast.LENGTH_SHORT).show();
				}else{
					pd = new ProgressDialog(AnswerQuest.this);
					pd.setMessage("正在提交");
					pd.show();
					String url = getString(R.string.url_api)+"AddGuestBook.ashx";
					Map<String, String> map = new HashMap<String, String>();
					map.put("GuestBookContent",answer_question_content.getText().toString().trim());
					map.put("GuestBookSubject",answer_question_title.getText().toString().trim());
					map.put("UserName", getSharedPreferences("data", Context.MODE_PRIVATE).getString("username", ""));
					map.put("GuestBookID", getIntent().getStringExtra("GuestBookID"));
					if(checked){
						map.put("IsToEveryone", "1");
					}
					message = handler.obtainMessage();
					Send send = new Send(message, url, map, "UTF-8");
					send.execute();
				}
			}
			break;
		case R.id.title_back:
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * On arg1 1 the returned object is passed as a string to OneSubject under "obj", started with
	 * request code 2; onActivityResult accepts only that code. On arg1 2 it shows a server-access
	 * toast.
	 */
	private Handler handler1 = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
			if(msg.arg1==1){
					String obj = msg.obj.toString();
					Intent intent = new Intent(AnswerQuest.this,OneSubject.class);
					intent.putExtra("obj", obj);
					intent.putExtra("Activity", "我要提问");
					startActivityForResult(intent, 2);				
			}else if(msg.arg1==2){
				Toast.makeText(getApplicationContext(), "访问服务器失败", Toast.LENGTH_SHORT).show();
			}
		};
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("liamei3333");
		// If the network is gone when the chooser returns, the selection is dropped: nothing is
		// saved and the label is unchanged.
		if(!IsNetWork.isNet(AnswerQuest.this)){
			Toast.makeText(this, "对不起，当前网络不可用", Toast.LENGTH_SHORT).show();
		}else{
			// Both the request code and the result code must be 2; any other return, such as
			// leaving the chooser without a result, changes nothing.
			if ((requestCode == 2) && (resultCode == 2)) {
				SharedPreferences prefs = getSharedPreferences("data", Context.MODE_PRIVATE); 
				SharedPreferences.Editor editor = prefs.edit(); 
				// Saves the chosen name and WCID under the key pair for the calling screen, the
				// same pairs that onCreate reads for the label and onClick reads for
				// SubjectTypeID.
				if(getIntent().getStringExtra("Activity").equals("答疑中心")){
					editor.putString("SubjectType", data.getStringExtra("SubjectName"));
					editor.putString("SubjectTypeID", data.getStringExtra("WCID"));
				}else if(getIntent().getStringExtra("Activity").equals("我的回复")){
					editor.putString("Type_response", data.getStringExtra("SubjectName"));
					editor.putString("ID_response", data.getStringExtra("WCID"));
				}else if(getIntent().getStringExtra("Activity").equals("我的提问")){
					editor.putString("Type", data.getStringExtra("SubjectName"));
					editor.putString("ID", data.getStringExtra("WCID"));
				}
				// commit writes synchronously, so the saved ID is already stored when the next
				// submit reads it.
				editor.commit();  
				answer_obj.setText(data.getStringExtra("SubjectName"));
				System.out.println("mmmmmmm="+data.getStringExtra("SubjectName"));
			}
		}
		
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Reads the item list from the AdapterView's tag (AnswerQuestionAdapter.getView stores its
		// list there). It saves the clicked entry's GuestBookID and subject to preferences, then
		// opens Haitian_answer.
		List<Anwser> aan = (List<Anwser>)parent.getTag();
		SharedPreferences mysharedPreferences = getSharedPreferences("data", Activity.MODE_PRIVATE); 
        SharedPreferences.Editor editor = mysharedPreferences.edit();
        editor.putString("GuestBookID", aan.get(position).getGuestBookID());
        editor.putString("title", aan.get(position).getSubject());
        editor.commit();
		Intent intent = new Intent(AnswerQuest.this,Haitian_answer.class);
		startActivity(intent);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is handled here; every other key gets the default behaviour.
		if(keyCode != KeyEvent.KEYCODE_BACK){
			return super.onKeyDown(keyCode, event);
		}
		// Back opens the screen named by the "Activity" extra instead of just returning. This
		// activity then finishes, and the default back handling still runs afterwards.
		if(getIntent().getStringExtra("Activity").equals("答疑中心")){
			Intent intent = new Intent(AnswerQuest.this,AnswerCenterActivity.class);
			startActivity(intent);
		}else if(getIntent().getStringExtra("Activity").equals("我的回复")){
			Intent intent = new Intent(AnswerQuest.this,HaiTianResponse.class);
			startActivity(intent);
		}else if(getIntent().getStringExtra("Activity").equals("我的提问")){
			Intent intent = new Intent(AnswerQuest.this,MyRequest.class);
			startActivity(intent);
		}else if(getIntent().getStringExtra("Activity").equals("我的提问")){
			Intent intent = new Intent(AnswerQuest.this,MyRequest.class);
			startActivity(intent);
		}
		this.finish();
		return super.onKeyDown(keyCode, event);
	}
	

}
