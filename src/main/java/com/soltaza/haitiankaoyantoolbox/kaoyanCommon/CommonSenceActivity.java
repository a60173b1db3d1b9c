/*
 * Lists articles page by page from the server and saves them in the common table for offline
 * viewing. With network, onCreate posts the username with ModelNum 6 and Num 5 to AddGrowNum.ashx
 * on its own thread, empties the table, shows a progress dialog and starts a CommonTask for page
 * 1. The load-more footer button starts later pages. Each task answers through handler with a
 * status in arg1 and entries in obj. Without network the list is rebuilt from the table, and
 * tapping a row opens CommonContent.
 */
package com.soltaza.haitiankaoyantoolbox.kaoyanCommon;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.soltaza.haitiankaoyantoolbox.util.DB_util;
import com.soltaza.haitiankaoyantoolbox.util.IsNetWork;
import com.soltaza.haitiankaoyantoolbox.util.RequestParseJsonData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonSenceActivity extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	private ListView info_list = null;
	private CommonAdapter info = null;
	private TextView titleText = null;// 设置标题栏文本
	private TextView titleBack = null;// 标题栏返回
	private ProgressDialog pd = null;
	private List<CommonBean> test = null;
	/**
	 * Next page number to request, starting at 1; handleMessage advances it after each page that
	 * is not the last.
	 */
	private int page = 1;
	private Button btn_load = null;
	private TextView text_load = null;
	private LinearLayout layout = null;
	private Message message;
	private Handler handler;
	/**
	 * Number of article entries in the latest reply: the parsed list size minus its trailing
	 * page-number element.
	 */
	private int Max;
	private SQLiteDatabase db = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.information_list);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_bar);
		info_list = (ListView) findViewById(R.id.info_list);
		titleText = (TextView) findViewById(R.id.title_text);
		titleBack = (TextView) findViewById(R.id.title_back);
		titleBack.setText("返回");
		titleText.setText("考研常识");
		layout = (LinearLayout) LayoutInflater.from(CommonSenceActivity.this)
				.inflate(R.layout.loadmore, null);
		btn_load = (Button) layout.findViewById(R.id.load_more);
		text_load = (TextView) layout.findViewById(R.id.pd);// 系统自带进度条
		info_list.addFooterView(layout);
		btn_load.setOnClickListener(this);
		titleBack.setOnClickListener(this);
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// 关闭进度条
				if (pd != null) {
					pd.dismiss();
				}
				// arg1 is the CommonTask status: 1 means the reply held nothing but the
				// page-number element, 2 means entries arrived in obj, and 3 means the request or
				// parsing failed.
				if (msg.arg1 == 1) {
					Toast.makeText(CommonSenceActivity.this, "当前常识还没更新", Toast.LENGTH_SHORT)
							.show();

				} else if (msg.arg1 == 2) {
					test = (List<CommonBean>) msg.obj;
					Max = test.size() - 1;
					// The last parsed element is the page-number object, which Gson also decoded
					// as a CommonBean; removing it leaves Max real entries, e.g. 11 parsed
					// elements give Max 10.
					test.remove(test.size() - 1);
					int pageNum = msg.what;
					if (test.size() != 0) {
						// Saves the page into the common table; the content column receives the
						// WebID, which the offline branch reads back as WebID.
						Runnable run = new Runnable() {

							@Override
							public void run() {
								db = new DB_util(CommonSenceActivity.this,
										null, 1).getWritableDatabase();
								Cursor cursor = db.rawQuery(
										"select * from common", null);
								if (cursor.getCount() == 0) {
									for (int i = 0; i < Max; i++) {
										db.execSQL("insert into common(title,content,time,author) values(?,?,?,?)",
												new Object[] {
														test.get(i).getSubject(),
														test.get(i).getWebID(),
														test.get(i).getCreateTime(),
														test.get(i).getFrom() });
									}
								} else {
									boolean flag = false;
									// Existing rows are compared with the entries by position,
									// cursor row i's content column against entry i's WebID, so
									// only entries that have a row at their position are
									// considered.
									for (int i = 0; i < test.size(); i++) {
										if (cursor.moveToNext()) {
											if (cursor.getCount() > 0) {
												System.out.println(cursor
														.getString(1)
														+ "=="
														+ test.get(i)
																.getWebID());
												if (cursor.getString(1)
														.equals(test.get(i)
																.getWebID())) {
													flag = true;
												}

											}
											// An entry is inserted only while no pair in this
											// pass, this one included, has matched.
											if (!flag) {
												db.execSQL("insert into common(title,content,time,author) values(?,?,?,?)",
														new Object[] {
																test.get(i)
																		.getSubject(),
																test.get(i)
																		.getWebID(),
																test.get(i)
																		.getCreateTime(),
																test.get(i)
																		.getFrom() });
											}
										}
									}
								}
								cursor.close();
								db.close();

							}
						};
						new Thread(run).run();
					}
					// msg.what holds the reply's PageNum, treated as the last page number; when it
					// is 1 the whole list fits one page, so the adapter is sized to Max and the
					// load-more footer is removed.
					if (pageNum == 1) {
						info = new CommonAdapter(CommonSenceActivity.this, test);
						info.count = Max;
						info_list.setAdapter(info);
						info_list.removeFooterView(layout);
					} else {
						// Example with PageNum 3: the page-1 reply builds a fresh adapter below
						// and page becomes 2; load-more fetches page 2, which is appended, and
						// page becomes 3; the page-3 reply then equals PageNum, so it is appended,
						// the footer is removed and page stays 3.
						if (page == pageNum) {
							info.count += Max;
							text_load.setVisibility(View.GONE);
							for (CommonBean t : test) {
								info.test.add(t);
							}
							info.notifyDataSetChanged();
							info_list.removeFooterView(layout);
							return;
						} else {
							if (page != 1) {
								System.out.println("skadhfksfk");
								info.count += test.size();
								for (CommonBean t : test) {
									info.test.add(t);
								}
								text_load.setVisibility(View.GONE);
								info.notifyDataSetChanged();
								btn_load.setVisibility(View.VISIBLE);
							} else {
								// First reply of a multi-page list: a fresh adapter sized to the
								// entries, with the footer kept for later pages.
								info = new CommonAdapter(
										CommonSenceActivity.this, test);
								info.count = test.size();
								info_list.setAdapter(info);
							}
						}
						page++;
					}
				} else if (msg.arg1 == 3) {
					Toast.makeText(CommonSenceActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
					// page was not advanced, so restoring the button lets the user retry the same
					// page.
					text_load.setVisibility(View.GONE);
					btn_load.setVisibility(View.VISIBLE);
				}

			}
		};
		if (IsNetWork.isNet(CommonSenceActivity.this)) {

			new Thread(new Runnable() {

				@Override
				public void run() {
					// 定义下载常识积分增长url
					String url = getString(R.string.url_api)+"AddGrowNum.ashx";
					Map<String, String> map = new HashMap<String, String>();
					map.put(
							"UserName",
							getSharedPreferences("data", MODE_PRIVATE).getString(
									"username", ""));
					map.put("ModelNum", "6");
					map.put("Num", "5");
					// The reply is ignored and a failure is only printed, so the list loads
					// whether or not this request succeeds.
					try {
						RequestParseJsonData.sendHttpClientPost(url, map,
								"UTF-8");
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}).start();

			pd = new ProgressDialog(this);
			pd.setTitle("启航备考");
			pd.setMessage("正在处理中...");
			pd.show();
			SQLiteDatabase db = new DB_util(this, null, 1)
					.getWritableDatabase();
			// Emptying common before the download means the table holds only entries saved during
			// this online session, which the offline branch later reads.
			db.execSQL("delete from common");
			db.close();

			// 如果有网络则执行下面任务
			message = handler.obtainMessage();
			Map<String, String> map = new HashMap<String, String>();
			map.put("WCID", "438");
			map.put("page", page + "");
			CommonTask task = new CommonTask(message, getString(R.string.url_api)
					+ "WebPageList.ashx", "UTF-8", map);
			task.execute();
		} else {
			db = new DB_util(this, null, 1).getWritableDatabase();
			// Offline, rows are read by column index 0 to 3 as subject, WebID, time and author, so
			// the table's columns must keep the insert order title, content, time, author.
			Cursor cursor = db.rawQuery("select * from common", null);
			if (cursor.getCount() != 0) {
				List<CommonBean> list = new ArrayList<CommonBean>();
				while (cursor.moveToNext()) {
					CommonBean ba = new CommonBean();
					ba.setSubject(cursor.getString(0));
					ba.setWebID(cursor.getString(1));
					ba.setCreateTime(cursor.getString(2));
					ba.setFrom(cursor.getString(3));
					list.add(ba);
				}
				info = new CommonAdapter(this, list);
				info.count = list.size();
				info_list.setAdapter(info);
				info_list.removeFooterView(layout);
			} else {
				Toast.makeText(this, "当前您没有可用的网络", Toast.LENGTH_SHORT).show();
			}
			cursor.close();
			db.close();
		}
		// 添加监听器
		info_list.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The list is the one CommonAdapter.getView stored as the ListView's tag, and arg2, the
		// clicked position, indexes it directly.
		List<CommonBean> commonBean = (List<CommonBean>) arg0.getTag();
		Intent intent = new Intent(CommonSenceActivity.this,
				CommonContent.class);
		intent.putExtra("title", commonBean.get(arg2).getSubject());// 传递标题
		intent.putExtra("WebId", commonBean.get(arg2).getWebID());
		intent.putExtra("time", commonBean.get(arg2).getCreateTime());
		intent.putExtra("author", commonBean.get(arg2).getFrom());
		intent.putExtra("url", getString(R.string.url_api)
				+ "WebContent.aspx?WebID=" + commonBean.get(arg2).getWebID());
		startActivity(intent);

	}

	@Override
	public void onClick(View v) {
		if (v == titleBack) {
			finish();
		} else if (v == btn_load) {
			if (IsNetWork.isNet(CommonSenceActivity.this)) {
				// The button gives way to the progress text until the reply arrives; handleMessage
				// brings the button back after a failure or after a page that is not the last.
				text_load.setVisibility(View.VISIBLE);
				btn_load.setVisibility(View.GONE);
				message = handler.obtainMessage();
				Map<String, String> map = new HashMap<String, String>();
				map.put("WCID", "438");
				map.put("page", page + "");
				// The page travels twice: in the map, and as the WCID and Page query parameters on
				// the URL.
				CommonTask task = new CommonTask(message, getString(R.string.url_api)
						+ "WebPageList.ashx?WCID=438&Page=" + page, "UTF-8", map);
				task.execute();
			} else {
				Toast.makeText(this, "当前网络不可用", Toast.LENGTH_SHORT).show();
			}
		}

	}
}
