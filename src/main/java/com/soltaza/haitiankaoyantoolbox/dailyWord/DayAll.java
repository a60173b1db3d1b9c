/*
 * Lists past daily sentences page by page, fetching each page with DayAllTask from
 * EveryDayList.ashx. Each request posts the current page number. The task returns a list whose
 * final entry stands for the page count, and it puts that count in msg.what, a status in arg1 and
 * the list in obj. The handler drops that final entry, builds or extends DayAllAdapter, advances
 * page, and removes the load-more footer once the last page arrives.
 */
package com.soltaza.haitiankaoyantoolbox.dailyWord;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.soltaza.haitiankaoyantoolbox.R;
import com.soltaza.haitiankaoyantoolbox.util.IsNetWork;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

//每日一句回顾往期
public class DayAll extends Activity implements View.OnClickListener {

	private TextView titleContent = null;
	private TextView titleBack = null;
	private Handler handler = null;
	private ListView day_allList = null;
	private DayAllAdapter adapter;
	/**
	 * Next page to request; it starts at 1 and grows only after a page that is not the last one
	 * has been shown.
	 */
	private int page = 1;
	private Button btn_load = null;
	private TextView text_load = null;
	private ProgressDialog pd;
	/**
	 * Number of real records in the latest reply, that is, the list size minus the trailing
	 * page-count entry.
	 */
	private int Max = 0;
	private View layout;

	/**
	 * Message handed to the running task; it is replaced on every request.
	 */
	Message m;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.dayall_list);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_bar);
		this.day_allList = (ListView) super.findViewById(R.id.day_allList);
		this.titleContent = (TextView) super.findViewById(R.id.title_text);
		this.titleBack = (TextView) super.findViewById(R.id.title_back);

		this.titleContent.setText("每日一句");
		LayoutInflater inflater = getLayoutInflater();

		// 得到更新的布局

		this.layout = LayoutInflater.from(DayAll.this).inflate(
				R.layout.loadmore, null);
		// 得到button
		this.btn_load = (Button) layout.findViewById(R.id.load_more);
		this.text_load = (TextView) layout.findViewById(R.id.pd);

		btn_load.setOnClickListener(this);
		titleBack.setOnClickListener(this);

		// The footer is added here, before the handler sets any adapter.
		day_allList.addFooterView(layout); // 添加更多按钮

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.arg1 == 1) {
					Toast.makeText(DayAll.this, "往期还没有数据", Toast.LENGTH_SHORT)
							.show();
				} else if (msg.arg1 == 2) {
					@SuppressWarnings("unchecked")
					List<DayBean> test = (List<DayBean>) msg.obj;
					// For example, a reply of 11 entries gives Max 10: entry 10 is the page-count
					// record and is removed, leaving 10 sentences.
					Max = test.size() - 1;
					test.remove(Max);// 得到往期的所有记录，包括了记录的页数，所以要减去一
					System.out.println(Max);
					// what holds the total page count parsed by DayAllTask.
					int pageNum = msg.what;
					// A page count of 1 means the whole history is in this reply, so the adapter
					// is built once and the footer removed.
					if (pageNum == 1) {
						// 得到第一页内容
						adapter = new DayAllAdapter(DayAll.this, test);
						adapter.count = Max;
						adapter.notifyDataSetChanged();
						day_allList.setAdapter(adapter);
						day_allList.removeFooterView(layout); // 移除底部控件
					} else if (page == pageNum) {
						// 得到最后一页内容
						adapter.count += Max;
						text_load.setVisibility(View.GONE);
						for (DayBean b : test) {
							adapter.t.add(b);
						}
						adapter.notifyDataSetChanged();
						day_allList.removeFooterView(layout);

					} else {
						// More pages follow. For example, with 3 pages, page 1 creates the adapter
						// and sets page to 2; page 2 appends and sets page to 3; the next reply
						// then matches the count and takes the last-page branch.
						if (page == 1) {
							adapter = new DayAllAdapter(DayAll.this, test);
							// test has already lost its trailing entry, so its size equals Max
							// here.
							adapter.count = test.size();
							day_allList.setAdapter(adapter);
						} else {
							adapter.count += test.size();
							for (DayBean b : test) {
								adapter.t.add(b);
							}
							text_load.setVisibility(View.GONE);
							adapter.notifyDataSetChanged();
							btn_load.setVisibility(View.VISIBLE);
						}

						 page++;
					}
				} else {
					// Any arg1 other than 1 or 2 marks a failed request. The button comes back so
					// the user can retry, and since page was not advanced the same page is
					// requested again.
					Toast.makeText(getApplicationContext(), "访问服务器超时", Toast.LENGTH_SHORT)
							.show();
					text_load.setVisibility(View.GONE);
					btn_load.setVisibility(View.VISIBLE);

				}
				// pd is only created when the first request is made with a network available, and
				// it is dismissed after every reply.
				if (pd != null)
					pd.dismiss();
			}

		};

		if (IsNetWork.isNet(this)) {
			pd = new ProgressDialog(this);
			pd.setTitle("海天考研");
			pd.setMessage("正在处理中...");
			pd.show();
			m = handler.obtainMessage();
			Map<String, String> map = new HashMap<String, String>();
			map.put("page", page + "");
			DayAllTask task = new DayAllTask(m, getString(R.string.url_api)
					+ "EveryDayList.ashx", "UTF-8", map);
			task.execute();

		} else {
			Toast.makeText(DayAll.this, "对不起，当前网络不可用", Toast.LENGTH_SHORT)
					.show();

		}

	}

	@Override
	public void onClick(View v) {
		if (v == titleBack) {
			finish();
		} else if (v == btn_load) {
			// Hides the button and shows the loading text until the handler restores or removes
			// them.
			if (IsNetWork.isNet(this)) {

				text_load.setVisibility(View.VISIBLE);
				btn_load.setVisibility(View.GONE);

				m = handler.obtainMessage();
				Map<String, String> map = new HashMap<String, String>();
				map.put("page", page + "");
				DayAllTask task = new DayAllTask(m, getString(R.string.url_api)
						+ "EveryDayList.ashx", "UTF-8", map);
				task.execute();
			} else {
				Toast.makeText(DayAll.this, "当前网络不可用", Toast.LENGTH_SHORT)
						.show();

			}

		}
	}

}
