/*
 * Activity showing the replies inside one guest book thread, chosen by the GuestBookID saved in
 * the "data" preferences and fetched page by page from GusetBookContent.ashx with page and user
 * name in the query string. handler receives each AnswerAndResponse_task result, builds or extends
 * an AnswerQuestionAdapter, and keeps a parallel flag list marking rows written by the stored
 * user. Appended pages also start AnswerThread, whose bitmaps come back through the same handler
 * and are added to the adapter. The reply button appears only when IsHaiTian is 1 and opens
 * AnswerQuest for the thread.
 */
package com.soltaza.haitiankaoyantoolbox.answerCenter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.soltaza.haitiankaoyantoolbox.R;
import com.soltaza.haitiankaoyantoolbox.util.IsNetWork;
import com.soltaza.haitiankaoyantoolbox.util.SchoolMessApplication;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Haitian_answer extends Activity implements OnClickListener {

	private ListView answerList_haitian = null;
	private TextView titleText = null;
	private TextView titleBack = null;
	private TextView titleRight = null;
	private TextView answer_title = null;
	private ProgressDialog pd = null;
	private Handler handler = null;
	/**
	 * Rows of the latest response after its trailing element is removed.
	 */
	private List<AnswerAndResponse> aar;
	/**
	 * Sent in the query string of every request; only handler's mismatch branch advances it.
	 */
	private int page = 1; // 初始化页码数为1
	private AnswerQuestionAdapter adapter = null;
	// 为可能出现的加载更多而提前准备好的listview底部加载更多按钮
	private Button btn_load = null;
	// 为加载更多布局准备的文字
	private TextView text_load = null;
	// 为可能要加载更多的对象提前加载好【加载更多】布局
	private View layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.haitian_answer_list);
		((SchoolMessApplication) getApplication()).add(this);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_bar);

		// 添加activity到activity容器
		((SchoolMessApplication) getApplication()).add(this);
		// 返回键
		titleBack = (TextView) findViewById(R.id.title_back);
		titleBack.setText("返回");
		titleText = (TextView) findViewById(R.id.title_text);
		// Title saved by the list screen that opened this one; empty if none was stored.
		answer_title = (TextView) findViewById(R.id.haitian_answer_title);
		answer_title.setText(getSharedPreferences("data", MODE_PRIVATE)
				.getString("title", ""));

		answerList_haitian = (ListView) findViewById(R.id.haitian_answer_index_listView);
		titleText.setText("答疑中心");
		// Defaults to 9 when unset, so the reply button stays hidden unless IsHaiTian is exactly
		// 1, and titleRight is then left null.
		int isHaiTian = getSharedPreferences("data", MODE_PRIVATE).getInt(
				"IsHaiTian", 9);
		if (isHaiTian == 1) {
			titleRight = (TextView) findViewById(R.id.title_right);// IsHaiTian为1时允许用户进行回答
			titleRight.setVisibility(View.VISIBLE);
			titleRight.setText("我要回复");
			titleRight.setOnClickListener(this);
		}
		titleBack.setOnClickListener(this);
		layout = (LinearLayout) LayoutInflater.from(Haitian_answer.this)
				.inflate(R.layout.loadmore, null);
		btn_load = (Button) layout.findViewById(R.id.load_more);
		text_load = (TextView) layout.findViewById(R.id.pd);
		answerList_haitian.addFooterView(layout);
		btn_load.setOnClickListener(this);
		
		
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// arg1 2 carries rows, 3 a server failure, and 4 a batch of bitmaps from
				// AnswerThread.
				if (msg.arg1 == 2) {
					aar = (List<AnswerAndResponse>) msg.obj;
					// Max counts all but the list's last element, which is then removed: 11
					// elements leave 10 rows and Max 10.
					Max = aar.size() - 1;
					aar.remove(aar.size() - 1);
					int msg_page = msg.what;
					if (msg_page == 1) {
						adapter = new AnswerQuestionAdapter(
								Haitian_answer.this, aar, handler);
						// 设置可见对象数目
						adapter.count = Max;
						//判断是否是本人评论的留言
						for (AnswerAndResponse b : aar) {
							// One flag per row in row order, true when the row's UserName equals
							// the stored username; adapter.flag must stay aligned with
							// adapter.aar.
							if (b.getUserName().equals(
									getSharedPreferences("data", MODE_PRIVATE)
											.getString("username", ""))) {
								adapter.flag.add(true);
							} else {
								adapter.flag.add(false);
							}
						}
						answerList_haitian.setAdapter(adapter);
						answerList_haitian.removeFooterView(layout);
						
					} else {
						// Matching page: append rows and flags, fetch their bitmaps on a new
						// thread, and drop the footer so no more pages are offered.
						if (page == msg_page) {
							adapter.count += Max;
							text_load.setVisibility(View.GONE);
							for (AnswerAndResponse answer : aar) {
								adapter.aar.add(answer);
							}
							for (AnswerAndResponse b : aar) {
								if (b.getUserName().equals(getSharedPreferences("data", MODE_PRIVATE).getString("username", ""))) {
									adapter.flag.add(true);
								}else{
									adapter.flag.add(false);
								}
							}
							adapter.notifyDataSetChanged();
							new Thread(new AnswerThread(aar, handler)).start();
							answerList_haitian.removeFooterView(layout);
						} else {
							// Otherwise page 1 rebuilds the adapter without setting count, while a
							// later page adds 20 to count, appends rows, flags and bitmaps, and
							// shows the button again; page then advances.
							if (page == 1) {
								adapter = new AnswerQuestionAdapter(
										Haitian_answer.this, aar, handler);
								for (AnswerAndResponse b : aar) {
									if (b.getUserName().equals(getSharedPreferences("data", MODE_PRIVATE).getString("username", ""))) {
										adapter.flag.add(true);
									}else{
										adapter.flag.add(false);
									}
								}
								answerList_haitian.setAdapter(adapter); 
							} else {
								adapter.count += 20;
								for (AnswerAndResponse answer : aar) {
									adapter.aar.add(answer);
								}
								for (AnswerAndResponse b : aar) {
									if (b.getUserName().equals(getSharedPreferences("data", MODE_PRIVATE).getString("username", ""))) {
										adapter.flag.add(true);
									}else{
										adapter.flag.add(false);
									}
								}
								text_load.setVisibility(View.GONE);
								adapter.notifyDataSetChanged();
								new Thread(new AnswerThread(aar, handler)).start();
								btn_load.setVisibility(View.VISIBLE);
							}
							page++;
						}
					}
				} else if (msg.arg1 == 3) {
					Toast.makeText(getApplicationContext(), "访问服务器失败",
							Toast.LENGTH_SHORT).show();
				}else if(msg.arg1==4){
					// Bitmaps are appended to adapter.bitmap in arrival order and the list is
					// redrawn after each one.
					List<Bitmap> head = (List<Bitmap>) msg.obj;
					for(Bitmap bit: head){
						adapter.bitmap.add(bit);
						adapter.notifyDataSetChanged();
					}
				}
				// Closes the initial dialog after any message, bitmap batches included; pd stays
				// null when onCreate found no network.
				if (pd != null)
					pd.dismiss();
			}

		};
		if (IsNetWork.isNet(Haitian_answer.this)) {
			pd = new ProgressDialog(Haitian_answer.this);
			pd.setMessage("正在进行中");
			pd.show();
			Message message = handler.obtainMessage();
			Map<String, String> map_ans = new HashMap<String, String>();
			// All parameters travel in the URL, so map_ans stays empty.
			AnswerAndResponse_task task = new AnswerAndResponse_task(message,
					getString(R.string.url_api)+"GusetBookContent.ashx"
							+ "?GuestBookID="
							+ getSharedPreferences("data", MODE_PRIVATE)
									.getString("GuestBookID", "")
							+ "&page="
							+ page
							+"&UserName="
							+getSharedPreferences("data", MODE_PRIVATE).getString("username", ""),
					"UTF-8", map_ans);
			task.execute();
		} else {
			Toast.makeText(Haitian_answer.this, "当前网络不可用", Toast.LENGTH_SHORT)
					.show();

		}
	}

	/**
	 * Row count of the latest response, added to adapter.count when a page is appended.
	 */
	private int Max;

	@Override
	public void onClick(View event) {
		if (event == titleBack) {// 如果返回，则将选择科目返回到当前状态下
			// Resets Type to the default subject label and ID to -1 before closing.
			SharedPreferences sp = getSharedPreferences("data", MODE_PRIVATE);
			Editor editor2 = sp.edit();
			editor2.putString("Type", "选择科目");
			editor2.putString("ID", "-1");
			editor2.commit();
			Haitian_answer.this.finish();
		} else if (event == titleRight) {// 我要回复
			// Passes the thread's GuestBookID and title from preferences as extras.
			Intent intent = new Intent(Haitian_answer.this, AnswerQuest.class);
			intent.putExtra("Activity", "答疑中心");
			intent.putExtra("GuestBookID",
					getSharedPreferences("data", MODE_PRIVATE).getString(
							"GuestBookID", ""));
			intent.putExtra("title",
					getSharedPreferences("data", MODE_PRIVATE).getString(
							"title", ""));
			startActivity(intent);

		}else if(event==btn_load){
			// Load more checks the network first; if it is available, the button is swapped for
			// the progress text and the current page is requested with the same query as onCreate.
			if (!IsNetWork.isNet(Haitian_answer.this)) {
				Toast.makeText(Haitian_answer.this, "对不起，当前网络不可用",
						Toast.LENGTH_SHORT).show();
			} else {
				text_load.setVisibility(View.VISIBLE);
				btn_load.setVisibility(View.GONE);
				Message message = handler.obtainMessage();	
				Map<String,String> map_ans = new HashMap<String,String>();
				AnswerAndResponse_task task = new AnswerAndResponse_task(message, 
						getString(R.string.url_api)+"GusetBookContent.ashx"+"?GuestBookID="+getSharedPreferences("data", MODE_PRIVATE).getString("GuestBookID", "")+"&page="+page+"&UserName="+getSharedPreferences("data", MODE_PRIVATE).getString("username", ""), 
						"UTF-8", map_ans);
				task.execute();
			}
		}
	}
}
