/*
 * First stage of the contact fetch, run off the main thread. It posts the region map to the
 * address held in the message and parses the JSON reply for a WebID. It then either starts
 * Contact_list_task2 with a second message (arg1 1) addressed to CallHaiTian.aspx, or sends the
 * original message back carrying a failure text.
 */
package com.soltaza.haitiankaoyantoolbox.contactHaitian;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.soltaza.haitiankaoyantoolbox.util.IsNetWork;
import com.soltaza.haitiankaoyantoolbox.util.RequestParseJsonData;

import java.util.HashMap;

/*
 * 后台获取URL异步类
 */
public class Contact_list_task extends AsyncTask<Void, Void, String> {
	/**
	 * Obtained from the activity's handler; obj holds the request address on entry and the reply
	 * or a failure text when sent.
	 */
	private Message msg;
	private HashMap<String, String> map;
	private String url;
	private Handler handler;
	private Contact_list contact;

	public Contact_list_task(String url, Message msg,
			HashMap<String, String> map, Contact_list contact, Handler handler) {
		this.msg = msg;
		this.map = map;
		this.url = url;
		this.handler = handler;
		this.contact = contact;
	}

	@Override
	protected String doInBackground(Void... arg0) {
		// 先判断网络
		if (IsNetWork.isNet(contact)) {
			// 获取URL
			WebBean webBean;
			try {
				msg.obj = RequestParseJsonData.sendHttpClientPost(
						msg.obj.toString(), this.map, "UTF-8");
				Gson gson = new Gson();
				webBean = gson.fromJson(msg.obj.toString(), WebBean.class);
			} catch (Exception e) {
				e.printStackTrace();
				msg.obj = "下载失败";
				msg.sendToTarget();
				return null;
			}
			// 加载
			Message msg1 = handler.obtainMessage();
			msg1.obj = url + "CallHaiTian.aspx?";
			msg1.arg1 = 1;
			HashMap<String, String> map = new HashMap<String, String>();
			// 判断是否有数据
			if (Integer.valueOf(webBean.getWebID()).intValue() != -1) {
				map.put("WebID", webBean.getWebID());
				
				Contact_list_task2 task = new Contact_list_task2(msg1, map, contact);
				// On success this task sends nothing itself; the second task reports straight to
				// the handler.
				task.execute();
			} else {
				msg.obj = "暂无数据";
				msg.sendToTarget();
			}
		} else {
			msg.obj = "下载失败";
			msg.sendToTarget();
		}
		return null;
	}

	/*
	 * 封装的实体bean类
	 */
	public class WebBean {
		private String WebID;

		public String getWebID() {
			return WebID;
		}

		public void setWebID(String webID) {
			WebID = webID;
		}
		
	}
}
