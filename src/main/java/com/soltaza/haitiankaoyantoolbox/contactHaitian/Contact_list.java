/*
 * Shows contact details for the region saved in shared preferences. The details arrive in two
 * server round trips and are rendered in a WebView. onCreate reads the saved city name and ID,
 * shows the name in the title bar and fires a background growth-point request. It then starts
 * Contact_list_task with a message whose obj holds the CallHaiTian.ashx address and whose arg1 is
 * 0; that task reads a WebID and, unless it is -1, starts Contact_list_task2, whose arg1 1 message
 * brings the HTML back to the handler here. Choosing another city through the title-right button
 * comes back in onActivityResult, which repeats the same fetch with the chosen ID.
 */
package com.soltaza.haitiankaoyantoolbox.contactHaitian;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.soltaza.haitiankaoyantoolbox.R;
import com.soltaza.haitiankaoyantoolbox.longinRegister.SelectCityActivity;
import com.soltaza.haitiankaoyantoolbox.util.Parent_for_Activity;
import com.soltaza.haitiankaoyantoolbox.util.RequestParseJsonData;

import java.util.HashMap;
import java.util.Map;

/*
 * “联系海天”分项实现
 */
public class Contact_list extends Parent_for_Activity implements
		View.OnClickListener {
	private ProgressDialog pd;
	private SharedPreferences spf;
	private String url;
	private String ChildAearName;// 声明地区
	private String childAearID;// 地区ID
	private WebView contact_content;// 显示联系方式的WebView控件
	/**
	 * Runs on the main thread and receives the messages sent by both background tasks. A message
	 * whose obj is either of the two failure texts ends here with a toast, whatever its arg1,
	 * after the dialog in pd is dismissed.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.obj.equals("下载失败") || msg.obj.equals("暂无数据")) {
				Toast.makeText(Contact_list.this, msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				pd.dismiss();
				return;
			}
			pd.dismiss();
			// arg1 selects the action: 0 is a first-stage message shown as a toast, and 1 is the
			// text fetched by Contact_list_task2, which is rendered as an HTML page.
			switch (msg.arg1) {
			case 0:
				Toast.makeText(Contact_list.this, msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// The body is handed over as a string, so the page is drawn from the reply itself
				// without another network fetch.
				contact_content.loadDataWithBaseURL(null, msg.obj.toString(),
						"text/html", "UTF-8", null);
				contact_content.getSettings().setSupportZoom(true);
				contact_content.getSettings().setBuiltInZoomControls(true);

				// 支持应用内JavaScript代码
				contact_content.getSettings().setJavaScriptEnabled(true);
				// 可在应用内启动拨打电话界面、发送短信界面和打开地图
				contact_content.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						if (url.startsWith("mailto:")
								|| url.startsWith("geo:") || url.startsWith("tel:")) {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							startActivity(intent);
						} else {
							view.loadUrl(url);
						}
						// Returning true tells the WebView the URL was dealt with here, in both
						// branches.
						return true;
					}
				});
				break;

			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The parent receives the title and layout before super.onCreate runs; title_right, used
		// below, is a field of the parent.
		super.init("联系海天", R.layout.contact_content, "");
		super.onCreate(savedInstanceState);
		spf = getSharedPreferences("data", Context.MODE_PRIVATE);
		url = getString(R.string.url_api);
		// Both values fall back to empty strings when no city has been saved, and the empty ID is
		// then sent as AearID unchanged.
		ChildAearName = spf.getString("city", "");
		childAearID = spf.getString("cityid", "");
		this.contact_content = (WebView) super.findViewById(R.id.contact_content);
		title_right.setText(ChildAearName);
		title_right.setPadding(15, 0, 13, 0);
		title_right.setBackgroundResource(R.drawable.button_title_right);
		title_right.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
				R.drawable.city_qipao), null, null, null);
		title_right.setPadding(15, 0, 13, 0);
		title_right.setBackgroundResource(R.drawable.button_title_right);
		title_right.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
				R.drawable.city_qipao), null, null, null);

		//每日增加5点活跃度
		new Thread(new Runnable() {
			@Override
			public void run() {
				String urls = url + "AddGrowNum.ashx";
				Map<String, String> map = new HashMap<String, String>();
				map.put("UserName", spf.getString("username", "")); // 用户名
				map.put("ModelNum", "9"); // 模块编号
				map.put("Num", "5"); // 积分数量
				try {
					RequestParseJsonData.sendHttpClientPost(urls, map, "UTF-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
		
		// At this point obj carries the request address, not a result; Contact_list_task
		// overwrites it with the server reply or a failure text before sending the message.
		Message msg = handler.obtainMessage();
		msg.arg1 = 0;// 标志位
		msg.obj = url + "CallHaiTian.ashx?";
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("AearID", childAearID);
		// The dialog is shown before the task starts and is dismissed either by the handler when a
		// message arrives or by onPageFinished.
		pd = new ProgressDialog(this);
		pd.setMessage("加载中...");
		pd.show();
		Contact_list_task task = new Contact_list_task(url, msg, map, this,
				handler);
		task.execute();
		// This client only dismisses the dialog when a page finishes; it is replaced once the
		// handler receives the arg1 1 message.
		contact_content.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				pd.dismiss();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1000 triggers a reload, and any other code leaves the current content
		// as it is. When no intent data comes back, the saved preferences supply both the city
		// name and the ID.
		if (resultCode == 1000) {
			Message msg = handler.obtainMessage();
			msg.arg1 = 0;// 标志位
			msg.obj = url + "CallHaiTian.ashx?";
			HashMap<String, String> map = new HashMap<String, String>();
			if (data != null) {
				title_right.setText(data.getStringExtra("city"));
				map.put("AearID", data.getStringExtra("cityId"));
			} else {
				title_right.setText(spf.getString("city", ""));
				map.put("AearID", spf.getString("cityid", ""));
			}
			// A new dialog replaces the reference in pd, so this is the one the handler dismisses.
			pd = new ProgressDialog(this);
			pd.setMessage("加载中...");
			pd.show();// 显示等待图标
			Contact_list_task task = new Contact_list_task(url, msg, map, this,
					handler);
			task.execute();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			// Returns result code 0 together with the launching intent before closing.
			setResult(0, getIntent());
			finish();
			break;
		case R.id.title_right:
			Intent intent = new Intent(Contact_list.this, SelectCityActivity.class);
			intent.putExtra("title", "联系海天");
			// Uses request code 1, but onActivityResult checks only the result code.
			startActivityForResult(intent, 1);
			break;
		}
	}

}
