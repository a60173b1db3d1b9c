/*
 * Shows a paged list of questions from the GuestBookList endpoint, with a footer button that loads
 * later pages and a subject label that restarts the list from page one. onCreate resets the
 * subject keys in the "data" preferences, wires the title bar and footer, empties the answerCenter
 * table and starts the first AnserTask. Results come back through handler, which builds or extends
 * the AnswerAdapter and stores the first entry's GuestBookID when a first page arrives. Tapping
 * the subject label fetches subject types with SubjectTask, handler1 opens OneSubject for a
 * result, and onActivityResult saves the choice and reloads.
 */
package com.soltaza.haitiankaoyantoolbox.answerCenter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.soltaza.haitiankaoyantoolbox.R;
import com.soltaza.haitiankaoyantoolbox.SelectSubjectType.OneSubject;
import com.soltaza.haitiankaoyantoolbox.SelectSubjectType.SubjectTask;
import com.soltaza.haitiankaoyantoolbox.util.DB_util;
import com.soltaza.haitiankaoyantoolbox.util.IsNetWork;
import com.soltaza.haitiankaoyantoolbox.util.RequestParseJsonData;
import com.soltaza.haitiankaoyantoolbox.util.SchoolMessApplication;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnswerCenterActivity extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	private ListView answerList = null;
	private TextView titleText = null;
	private ProgressDialog pd;
	private TextView titleBack = null;
	private TextView titleRight = null;
	private Handler handler = null;
	private TextView answer_more = null;
	public AnswerAdapter adapter = null;
	/**
	 * Next page number sent as "page"; handler increments it only for results whose msg.what is
	 * not 1, and onActivityResult resets it to 1.
	 */
	private int page = 1;
	/**
	 * Set by handler to the received list size minus one and used as the adapter's count.
	 */
	private int Max;
	private Button btn_load = null;
	private TextView text_load = null;
	private LinearLayout layout;
	private Message message;
	/**
	 * Stays null until onActivityResult stores a chosen WCID; the load-more request sends whatever
	 * it holds.
	 */
	private String subjectTypeID = null;
	private TextView myRequest = null;
	private TextView haitianResponse = null;
	private List<Anwser> test;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, which Android enforces by
		// throwing.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.answer_index);
		((SchoolMessApplication) getApplication()).add(this);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_bar);
		// Both the response pair and the plain pair are reset to the no-subject label and ID "-1",
		// so each visit starts with no subject chosen.
		SharedPreferences.Editor data_response = getSharedPreferences("data",
				Context.MODE_PRIVATE).edit();
		data_response.putString("Type_response", "选择科目");
		data_response.putString("ID_response", "-1");
		data_response.commit();
		SharedPreferences.Editor data = getSharedPreferences("data",
				Context.MODE_PRIVATE).edit();
		data.putString("Type", "选择科目");
		data.putString("ID", "-1");
		data.commit();
		titleBack = (TextView) findViewById(R.id.title_back);
		titleBack.setText("返回");
		titleText = (TextView) findViewById(R.id.title_text);
		titleRight = (TextView) findViewById(R.id.title_right);
		haitianResponse = (TextView) findViewById(R.id.answer_haitian_response);
		myRequest = (TextView) findViewById(R.id.answer_user_request);
		myRequest.setOnClickListener(this);
		myRequest.setText("我的提问");
		System.out.println("海滩"
				+ getSharedPreferences("data", Context.MODE_PRIVATE).getInt(
						"IsHaiTian", 0));

			titleRight.setVisibility(View.VISIBLE);
			titleRight.setText("我要提问");
			// The default of 9 means a missing flag never equals 1, so the reply entry is enabled
			// only when IsHaiTian was stored as 1.
			if (getSharedPreferences("data", Context.MODE_PRIVATE).getInt(
					"IsHaiTian", 9) == 1) {
				haitianResponse = (TextView) findViewById(R.id.answer_haitian_response);
				haitianResponse.setOnClickListener(this);
				haitianResponse.setText("我的回复");
			}

		answer_more = (TextView) findViewById(R.id.answer_moren);
		answer_more.setText("选择科目");
		answerList = (ListView) findViewById(R.id.answer_index_listView);
		titleText.setText("答疑中心");
		answerList.setOnItemClickListener(this);
		titleBack.setOnClickListener(this);
		titleRight.setOnClickListener(this);
		answer_more.setOnClickListener(this);
		// The footer is inflated once and then removed or re-added; removing it is how a finished
		// list hides the load-more button.
		layout = (LinearLayout) getLayoutInflater().from(this).inflate(
				R.layout.loadmore, null);
		btn_load = (Button) layout.findViewById(R.id.load_more);

		text_load = (TextView) layout.findViewById(R.id.pd);
		answerList.addFooterView(layout);
		btn_load.setOnClickListener(this);
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				// arg1 picks the outcome: 1 clears the list, 2 carries a List<Anwser> in obj, and
				// 3 reports a server failure.
				if (msg.arg1 == 1) {
					adapter = null;
					answerList.setAdapter(adapter);
					answerList.removeFooterView(layout);
					Toast.makeText(getApplicationContext(), "问题还在审核中",
							Toast.LENGTH_SHORT).show();

				} else if (msg.arg1 == 2) {
					test = (List<Anwser>) msg.obj;
					// the last entry of the result list is dropped before display
					Max = test.size() - 1;
					test.remove(test.size() - 1);

					int pageNum = msg.what;
					System.out.println("大小=" + test.size());
					// msg.what is taken as the page the result belongs to; page 1 rebuilds the
					// adapter from scratch instead of appending.
					if (pageNum == 1) {
						DB_util help = new DB_util(getApplicationContext(),
								null, 1);
						SQLiteDatabase db = help.getWritableDatabase();
						// test.get(0) needs at least one entry left after the drop, so at least
						// two must be returned.
						db.execSQL("insert into answerCenter(answer_id) values(?)",
								new Object[] { test.get(0).getGuestBookID() });
						db.close();

						adapter = new AnswerAdapter(AnswerCenterActivity.this,
								test, 2);
						adapter.count = Max;

						answerList.setAdapter(adapter);
						answerList.removeFooterView(layout);

					} else {
						// A result for the current page is appended and the footer is removed; a
						// different page other than 1 is appended and the button is shown again;
						// otherwise the adapter is rebuilt.
						if (page == pageNum) {

							adapter.count += Max;

							text_load.setVisibility(View.GONE);
							for (Anwser items : test) {

								adapter.test.add(items);

							}

							adapter.notifyDataSetChanged();

							answerList.removeFooterView(layout);

						} else if (page != 1) {
								// test.size() equals Max here because the last entry was already
								// removed.
								adapter.count += test.size();
								for (Anwser items : test) {
									adapter.test.add(items);
								}
								text_load.setVisibility(View.GONE);
								adapter.notifyDataSetChanged();
								btn_load.setVisibility(View.VISIBLE);

						} else {
							DB_util help = new DB_util(getApplicationContext(),
									null, 1);
							SQLiteDatabase db = help.getWritableDatabase();
							db.execSQL("insert into answerCenter(answer_id) values(?)",
									new Object[] { test.get(0).getGuestBookID() });
							db.close();
							adapter = new AnswerAdapter(
									AnswerCenterActivity.this, test, 2);
							adapter.count = Max;
							answerList.setAdapter(adapter);
						}
						// Runs after each of the three branches above, so page advances for every
						// result that is not page 1.
						page++;
					}

				} else if (msg.arg1 == 3) {
					Toast.makeText(getApplicationContext(), "访问服务器失败",
							Toast.LENGTH_SHORT).show();
					text_load.setVisibility(View.GONE);
					btn_load.setVisibility(View.VISIBLE);
				}

				// pd is only created when a request starts with a dialog, so it can be null if
				// none was ever shown.
				if (pd != null)
					pd.cancel();

			}
		};
		if (IsNetWork.isNet(this)) {
			// Posts AddGrowNum with ModelNum 7 and Num 5 off the UI thread; the response is
			// ignored and exceptions are only printed.
			new Thread(new Runnable() {
				String url;

				@Override
				public void run() {
					url = getString(R.string.url_api)+"AddGrowNum.ashx";
					Map<String, String> map = new HashMap<String, String>();
					map.put("UserName", getSharedPreferences("data",
							Context.MODE_PRIVATE).getString("username", ""));
					map.put("ModelNum", "7");
					map.put("Num", "5");
					try {
						RequestParseJsonData.sendHttpClientPost(url, map,
								"UTF-8");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();

			SQLiteDatabase db;
			DB_util helper = new DB_util(this, null, 1);
			db = helper.getReadableDatabase();
			// Emptied on every open so answerCenter holds only IDs recorded during this visit.
			db.execSQL("delete from answerCenter");
			db.close();
			pd = new ProgressDialog(this);
			pd.setTitle("处理中·····");
			pd.setMessage("请耐心等待");
			pd.show();
			Map<String, String> map = new HashMap<String, String>();
			map.put("page", page + "");
			// "-1" matches the reset preference value and stands for no subject filter.
			map.put("SubjectTypeID", "-1");
			map.put("UserName", getSharedPreferences("data",
					Context.MODE_PRIVATE).getString("username", ""));
			message = handler.obtainMessage();
			AnserTask task = new AnserTask(message, getString(R.string.url_api)
					+ "GuestBookList.ashx", "UTF-8", map);
			task.execute();
		} else {
			Toast.makeText(this, "对不起，当前没有可用的网络", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Rows are read from the ListView's tag, not adapter.test, so the tag must hold the
		// current List<Anwser> that position indexes into.
		List<Anwser> list = (List<Anwser>) parent.getTag();
		SharedPreferences.Editor data = getSharedPreferences("data",
				MODE_PRIVATE).edit();
		// The selected question's ID and title are passed through the "data" preferences rather
		// than intent extras.
		data.putString("GuestBookID", list.get(position).getGuestBookID());
		data.putString("title", list.get(position).getSubject());
		data.commit();
		Intent intent = new Intent(this, Haitian_answer.class);
		this.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.answer_user_request:
			Intent request = new Intent(this, MyRequest.class);
			this.startActivity(request);
			break;
		case R.id.answer_haitian_response:
			Intent haitianPesponse = new Intent(this, HaiTianResponse.class);
			this.startActivity(haitianPesponse);
			break;
		case R.id.load_more:

			// The progress text replaces the button until handler either removes the footer or
			// shows the button again.
			text_load.setVisibility(View.VISIBLE);
			btn_load.setVisibility(View.GONE);
			Map<String, String> map = new HashMap<String, String>();
			map.put("page", page + "");
			map.put("UserName", getSharedPreferences("data",
					Context.MODE_PRIVATE).getString("username", ""));
			map.put("SubjectTypeID", subjectTypeID);
			Message m = handler.obtainMessage();
			AnserTask atask = new AnserTask(m, getString(R.string.url_api)
					+ "GuestBookList.ashx", "UTF-8", map);
			atask.execute();

			break;

		case R.id.title_back:
			// Back resets the SubjectType and SubjectTypeID keys, which onCreate does not touch.
			SharedPreferences.Editor data = getSharedPreferences("data",
					MODE_PRIVATE).edit();
			data.putString("SubjectType", "选择科目");
			data.putString("SubjectTypeID", "-1");
			data.commit();
			((SchoolMessApplication) getApplication()).delete();
			this.finish();
			break;
		case R.id.title_right:
			Intent intent1 = new Intent(this, AnswerQuest.class);
			intent1.putExtra("Activity", "答疑中心");
			intent1.putExtra("SubjectType", getSharedPreferences("data",
					MODE_PRIVATE).getString("SubjectType", ""));
			intent1.putExtra("SubjectTypeID", getSharedPreferences("data",
					MODE_PRIVATE).getString("SubjectTypeID", ""));
			this.startActivity(intent1);

			break;
		case R.id.answer_moren:
			pd = new ProgressDialog(this);
			pd.setMessage("正在加载...");
			pd.show();
			// Routed to handler1, not handler, because a subject list needs different handling
			// from a question page.
			Message message = handler1.obtainMessage();
			Map<String, String> map_task = new HashMap<String, String>();

			SubjectTask task = new SubjectTask(message, getString(R.string.url_api)+"GetVideoType.ashx", map_task,"UTF-8");
			task.execute();
			break;

		}

	}

	/**
	 * Dismisses pd unconditionally, relying on the answer_moren branch having just created it;
	 * arg1 1 passes obj as a string to OneSubject, arg1 2 reports failure.
	 */
	private Handler handler1 = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
			if (msg.arg1 == 1) {
				System.out.println("mmmmmmmmmmmm"+msg.obj.toString());
				Intent intent = new Intent(AnswerCenterActivity.this,
						OneSubject.class);
				intent.putExtra("Activity", "答疑中心");
				intent.putExtra("obj", msg.obj.toString());

				// Request code 1 matches REQUEST_CODE, which onActivityResult checks.
				startActivityForResult(intent, 1);
			} else if (msg.arg1 == 2) {
				Toast.makeText(AnswerCenterActivity.this, "访问服务器失败",
						Toast.LENGTH_SHORT).show();
			}

		}

	};
	/**
	 * REQUEST_CODE pairs with startActivityForResult in handler1; RESULT_CODE is the result code a
	 * subject choice must carry to trigger a reload.
	 */
	private static final int REQUEST_CODE = 1;
	private static final int RESULT_CODE = 1;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("liyamie");
		// The network check runs before the code check, so any returning result shows this toast
		// while offline.
		if (!IsNetWork.isNet(this)) {
			Toast.makeText(this, "对不起，当前网络不可用", Toast.LENGTH_SHORT).show();
			return;
		}
		if (requestCode == REQUEST_CODE && resultCode == RESULT_CODE) {
			SharedPreferences.Editor sh = getSharedPreferences("data",
					Context.MODE_PRIVATE).edit();
			sh.putString("SubjectType", data.getStringExtra("SubjectName"));

			sh.putString("SubjectTypeID", data.getStringExtra("WCID"));

			sh.commit();

			pd = new ProgressDialog(this);
			pd.setMessage("请耐心等待...");
			pd.show();
			// Kept in a field so later load-more requests filter by the same subject.
			subjectTypeID = data.getStringExtra("WCID");
			answer_more.setText(getSharedPreferences("data", MODE_PRIVATE)
					.getString("SubjectType", ""));
			Map<String, String> map = new HashMap<String, String>();
			map.put("UserName", getSharedPreferences("data", MODE_PRIVATE)
					.getString("username", ""));
			map.put("page", "1");
			map.put("SubjectTypeID", data.getStringExtra("WCID"));
			// Restarts paging; the footer is removed before being added so it appears once even if
			// an earlier result already removed it.
			page = 1;
			answerList.removeFooterView(layout);
			answerList.addFooterView(layout);
			btn_load.setVisibility(View.VISIBLE);
			message = handler.obtainMessage();
			AnserTask task = new AnserTask(message, getString(R.string.url_api)
					+ "GuestBookList.ashx", "UTF-8", map);
			task.execute();

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys other than back keep their default handling; back cleans up like title_back but
		// leaves the subject preferences unchanged.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		((SchoolMessApplication) getApplication()).delete();
		this.finish();
		return false;
	}

}
