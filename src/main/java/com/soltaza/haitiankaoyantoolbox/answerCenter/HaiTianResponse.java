/*
 * Activity listing the current user's replies, fetched page by page from MyReply.ashx for the
 * subject type saved in the "data" preferences. Each AnserTask posts its result to handler, which
 * uses arg1 to tell apart no questions, a list of rows and a server failure, and either builds a
 * new AnswerAdapter or appends to the existing one. The load-more footer requests the current
 * page. Picking another subject goes through SubjectTask, handler1 and OneSubject, and that result
 * resets page to 1 and reloads. Tapping a row saves its ID to preferences before Haitian_answer
 * opens.
 */
package com.soltaza.haitiankaoyantoolbox.answerCenter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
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

public class HaiTianResponse extends Activity implements OnClickListener,OnItemClickListener{
	private TextView titleText = null;
	private TextView titleBack = null;
	private TextView titleRight = null;
	private Handler handler = null;
	private Message message = null;
	private AnswerAdapter adapter = null;
	private List<Anwser> test;
	private ListView answerList ;
	private ProgressDialog pd;
	/**
	 * Row count of the latest response after its trailing list element is dropped; it is added to
	 * adapter.count when a page is appended.
	 */
	private int Max = 0;
	/**
	 * Sent as the page parameter by load more; only handler's mismatch branch advances it, and
	 * onActivityResult resets it to 1.
	 */
	private int page = 1;
	private LinearLayout layout =null;
	private Button btn_load = null;
	private TextView text_load = null;
	private TextView answer_more;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.answer_index);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_bar);
		// 添加activity到activity容器
		((SchoolMessApplication) getApplication()).add(this);
		// 返回键
		titleBack = (TextView) findViewById(R.id.title_back);
		titleText = (TextView) findViewById(R.id.title_text);
		titleRight = (TextView) findViewById(R.id.title_right);
		titleRight.setVisibility(View.VISIBLE);
		titleRight.setText("我要提问");
		titleBack.setOnClickListener(this);
		titleRight.setOnClickListener(this);
		titleText.setText("我的回复");
		titleBack.setText("返回");
		answerList = (ListView) findViewById(R.id.answer_index_listView);
		answerList.setOnItemClickListener(this);
		// The load-more footer is inflated once and reused: handler removes it when paging ends,
		// and onActivityResult removes then re-adds it so the list carries it only once.
		layout = (LinearLayout)LayoutInflater.from(HaiTianResponse.this).inflate(R.layout.loadmore, null);
		btn_load = (Button) layout.findViewById(R.id.load_more);
		text_load = (TextView) layout.findViewById(R.id.pd);
		answerList.addFooterView(layout);
		btn_load.setOnClickListener(this);
		answer_more = (TextView) findViewById(R.id.answer_moren);
		SharedPreferences sp = getSharedPreferences("data", MODE_PRIVATE);
		// Shows the last chosen subject name; it is empty until onActivityResult stores one.
		answer_more.setText(sp.getString("Type_response", ""));
		answer_more.setOnClickListener(this);
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// arg1 selects the outcome: 1 means the user has no questions, so the adapter and
				// footer are dropped; 2 carries the rows; 3 is a server failure.
				if(msg.arg1==1){
					adapter=null;
					answerList.setAdapter(adapter);
					answerList.removeFooterView(layout);
					Toast.makeText(getApplicationContext(), "您还没有提问问题", Toast.LENGTH_SHORT).show();
				}else if(msg.arg1==2){
					test = (List<Anwser>) msg.obj;
					// The list's last element is not shown: Max counts the other rows and that
					// element is then removed, so a 21-element list yields 20 rows and Max 20.
					Max = test.size()-1;
					test.remove(test.size()-1);
					// what carries the page the response belongs to; page 1 replaces the whole
					// adapter, and count limits how many of its rows are displayed.
					int msg_page = msg.what;
					if(msg_page==1){
						adapter = new AnswerAdapter(HaiTianResponse.this, test,3);
						//设置可显示的对象数目
						adapter.count = Max;
						answerList.setAdapter(adapter);
						answerList.removeFooterView(layout);
					}else{
						// Matching page: append the rows, raise count by Max and remove the
						// footer, so no further page is offered.
						if(page==msg_page ){
							adapter.count += Max;
							text_load.setVisibility(View.GONE);
							for (Anwser ans : test) {
								adapter.test.add(ans);
							}
							adapter.notifyDataSetChanged();
							answerList.removeFooterView(layout);
						}else{
							// Otherwise a local page of 1 builds a fresh adapter, while a later
							// page adds 20 to count, appends the rows and shows the button again;
							// either way page then advances.
							if(page==1){
								adapter = new AnswerAdapter(HaiTianResponse.this, test,3);
								answerList.setAdapter(adapter);
							}else{
								adapter.count += 20;
								for (Anwser ans : test) {
									adapter.test.add(ans);
								}
								text_load.setVisibility(View.GONE);
								adapter.notifyDataSetChanged();
								btn_load.setVisibility(View.VISIBLE);
							}
							
							page++;
						}
					}
				}else if(msg.arg1==3){
					Toast.makeText(getApplicationContext(), "访问服务器失败", Toast.LENGTH_SHORT).show();
				}
				// Closes the loading dialog after every outcome; pd is null only if no dialog has
				// been opened yet.
				if(pd!=null)
					pd.cancel();
			}
		};
		// This first request carries no page parameter; only load more sends one.
		if(IsNetWork.isNet(HaiTianResponse.this)){
			pd=new ProgressDialog(HaiTianResponse.this);
			pd.setTitle("示例学苑");
			pd.setMessage("正在加载中...");
			pd.show();
			message = handler.obtainMessage();
			Map<String,String> map = new HashMap<String,String>();
			map.put("UserName", getSharedPreferences("data", MODE_PRIVATE).getString("username",""));
			map.put("SubjectTypeID", getSharedPreferences("data", MODE_PRIVATE).getString("ID_response",""));
			AnserTask answertask = new AnserTask(message,getString(R.string.url_api)+"MyReply.ashx","UTF-8", map);
			answertask.execute();
		}else{
			Toast.makeText(this, "当前外网络不可用", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View view) {
		// Swaps the button for the progress text, then requests the current page with the same
		// user and subject parameters as onCreate.
		if(view == btn_load){//点击加载更多
			btn_load.setVisibility(View.GONE);
			text_load.setVisibility(View.VISIBLE);
			message = handler.obtainMessage();	
			Map<String,String> map = new HashMap<String,String>();
			map.put("UserName", getSharedPreferences("data", MODE_PRIVATE).getString("username",""));
			map.put("page", page+"");
			map.put("SubjectTypeID", getSharedPreferences("data", MODE_PRIVATE).getString("ID_response",""));
			AnserTask answertask = new AnserTask(message,getString(R.string.url_api)+"MyReply.ashx","UTF-8", map);
			answertask.execute();
		}else if(view == titleBack){
			finish();
		}else if(view ==titleRight){
			Intent intent = new Intent(this,AnswerQuest.class);
			intent.putExtra("Activity", "答疑中心");
			startActivity(intent);
		}else if(view==answer_more){
			// Fetches the subject type list; handler1 then opens OneSubject with it under request
			// code 4.
			pd = new ProgressDialog(HaiTianResponse.this);
			pd.setMessage("正在加载...");
			pd.show();
			Message message = handler1.obtainMessage();
			Map<String, String> map_task = new HashMap<String, String>();
			SubjectTask task = new SubjectTask(message, getString(R.string.url_api)+"GetVideoType.ashx", map_task, "UTF-8");
			task.execute();
			
		}else if(view==titleRight){
			Intent intent = new Intent(HaiTianResponse.this, AnswerQuest.class);
			intent.putExtra("Activity", "我的回复");
			SharedPreferences sp = getSharedPreferences("data", MODE_PRIVATE);
			intent.putExtra("Type_response", sp.getString("Type_response", ""));
			intent.putExtra("ID_response", sp.getString("ID_response", ""));
			startActivity(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only OneSubject's result (request 4, result 12) is handled: the chosen name and WCID are
		// stored as Type_response and ID_response, and the list reloads from page 1.
		if(resultCode == 12 & requestCode == 4){
			SharedPreferences sp = getSharedPreferences("data", MODE_PRIVATE);
			Editor editor = sp.edit();
			editor.putString("Type_response", data.getStringExtra("SubjectName"));
			editor.putString("ID_response", data.getStringExtra("WCID"));
			
			editor.commit();
			pd = new ProgressDialog(HaiTianResponse.this);
			pd.setTitle("示例学苑");
			pd.setMessage("正在加载中...");
			pd.show();
			message = handler.obtainMessage();
			answer_more.setText(getSharedPreferences("data", MODE_PRIVATE).getString("Type_response", ""));
			Map<String,String> map = new HashMap<String,String>();
			map.put("UserName", getSharedPreferences("data", MODE_PRIVATE).getString("username",""));
			map.put("SubjectTypeID", getSharedPreferences("data", MODE_PRIVATE).getString("ID_response",""));
			// Resetting page and re-adding the footer restores the first-page state; removing it
			// first keeps a single footer.
			page = 1;
			answerList.removeFooterView(layout);
			answerList.addFooterView(layout);
			btn_load.setVisibility(View.VISIBLE);
			AnserTask answertask = new AnserTask(message,getString(R.string.url_api)+"MyReply.ashx","UTF-8", map);
			answertask.execute();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> content, View view, int position, long id) {
		// Rows come from the list held as the ListView's tag, indexed by the clicked position.
		List<Anwser> test2 = (List<Anwser>) content.getTag();
		Anwser anwse = test2.get(position);
		// Haitian_answer reads GuestBookID and title from these preferences, so they are committed
		// before it starts.
		SharedPreferences sp = getSharedPreferences("data", MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putString("GuestBookID", anwse.getGuestBookID());
		edit.putString("title", anwse.getSubject());
		edit.commit();
		Intent intent = new Intent(HaiTianResponse.this,Haitian_answer.class);
		startActivity(intent);
	}
	/**
	 * Receives SubjectTask's result and dismisses the dialog opened by the answer_more click; arg1
	 * 1 carries the subject list, passed to OneSubject as a string extra, and any other value
	 * shows the failure toast.
	 */
	private Handler handler1 = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
			if(msg.arg1==1){
				Intent intent = new Intent(HaiTianResponse.this,OneSubject.class);
				intent.putExtra("Activity", "我的回答");
				intent.putExtra("obj",msg.obj.toString());
				startActivityForResult(intent, 4);
			}else{
				Toast.makeText(HaiTianResponse.this, "访问服务器失败", Toast.LENGTH_SHORT).show();
			}
		}
		
	};
}
