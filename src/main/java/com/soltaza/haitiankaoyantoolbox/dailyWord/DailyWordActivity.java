/*
 * Shows today's English sentence with its translation and lets the user open the list of past
 * sentences. onCreate sets up a custom title bar, prints today's date and builds a handler. When a
 * network is available it also fires a growth-point request and starts DayTask with a message
 * obtained from that handler. The handler reads arg1: 1 means no update, 2 carries a DayBean that
 * is displayed and then stored in the local dayly table on a worker thread, and any other value is
 * reported as a server failure.
 */
package com.soltaza.haitiankaoyantoolbox.dailyWord;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.soltaza.haitiankaoyantoolbox.R;
import com.soltaza.haitiankaoyantoolbox.util.DB_util;
import com.soltaza.haitiankaoyantoolbox.util.IsNetWork;
import com.soltaza.haitiankaoyantoolbox.util.RequestParseJsonData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

//每日一句
public class DailyWordActivity extends Activity implements View.OnClickListener {

	private TextView titleContent = null;
	private TextView titleBack = null;
	private TextView day_currentTime = null;
	private TextView day_english = null;

	private TextView day_currentTran = null;
	private TextView day_currentdaile = null;

	private Handler handler = null;
	private ProgressDialog pd;
	private TextView titleRight = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, and setFeatureInt after it, for
		// the custom title layout to take effect.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.day_englishone);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_bar);
		this.titleContent = (TextView) super.findViewById(R.id.title_text);
		this.titleBack = (TextView) super.findViewById(R.id.title_back);
		this.titleContent.setText("每日一句");
		this.titleRight = (TextView) super.findViewById(R.id.title_right);
		this.titleRight.setVisibility(View.VISIBLE);
		this.titleRight.setText("回顾往期");
		// 获得引用
		this.day_currentTime = (TextView) super.findViewById(R.id.day_time);
		this.day_currentTran = (TextView) super
				.findViewById(R.id.day_translate);
		this.day_english = (TextView) super.findViewById(R.id.day_english);

		// Shows the device's current local date as zero-padded year-month-day.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date();
		this.day_currentTime.setText(sdf.format(date) + " " + "每日一句");

		this.titleRight.setOnClickListener(this);
		this.titleBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// Assigned before the network branch below obtains its message from it.
		handler = new Handler() {

			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				if (msg.arg1 == 1) {
					Toast.makeText(DailyWordActivity.this, "当前没有更新",
							Toast.LENGTH_SHORT).show();

				} else if (msg.arg1 == 2) {
					// When arg1 is 2, obj is cast to DayBean; the final local lets the worker
					// thread read it.
					final DayBean dayBean = (DayBean) msg.obj;

					day_english.setText(dayBean.getContent());
					day_currentTran.setText(dayBean.getChinese());
					
					// The insert runs on its own thread so the database write does not block the
					// main thread, and every successful reply adds another row.
					new Thread(new Runnable() {
						@Override
						public void run() {
							DB_util helper = new DB_util(
									DailyWordActivity.this, null, 1);
							SQLiteDatabase db = helper.getWritableDatabase();
							db.execSQL(
									"insert into dayly(dayly_time,dayly_english,dayly_Chinese) values(?,?,?)",
									new String[] { dayBean.getCreateTime(),
											dayBean.getContent(),
											dayBean.getChinese() });
							db.close();
						}
					}).start();

				} else {
					Toast.makeText(DailyWordActivity.this, "访问服务器失败",
							Toast.LENGTH_SHORT).show();
				}
			};
		};
		// 判断是否获得访问
		if (IsNetWork.isNet(this)) {
			// 每日增加5点活跃度
			new Thread(new Runnable() {
				@Override
				public void run() {
					String urls = getString(R.string.url_api)+"AddGrowNum.ashx";
					Map<String, String> map = new HashMap<String, String>();
					map.put("UserName", getSharedPreferences("data",
							Context.MODE_PRIVATE).getString("username", "")); // 用户名
					map.put("ModelNum", "2"); // 模块编号
					map.put("Num", "5"); // 积分数量
					try {
						RequestParseJsonData.sendHttpClientPost(urls, map,
								"UTF-8");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();

			Message message = handler.obtainMessage();
			HashMap<String, String> map = new HashMap<String, String>();

			// DayTask receives the message, the EveryDay.ashx address, null parameters and the
			// UTF-8 charset, and its outcome reaches the handler above.
			DayTask task = new DayTask(message,
					getString(R.string.url_api) + "EveryDay.ashx?", null,
					"UTF-8");
			task.execute();
		} else {
			Toast.makeText(DailyWordActivity.this, "当前网络不可用",
					Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onClick(View v) {
		// titleRight is the only view given this listener, so any click here opens the
		// past-sentences list.
		Intent intent = new Intent(this, DayAll.class);
		startActivity(intent);

	}

}
