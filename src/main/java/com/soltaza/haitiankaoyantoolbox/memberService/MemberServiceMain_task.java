/*
 * Fetches the e-book list off the UI thread. It passes map, "UTF-8" and the URL held in msg.obj to
 * RequestParseJsonData.sendHttpClientPost, parses the JSON reply with Gson and sends the resulting
 * list in the same message. On any exception obj becomes the failure text instead, so the receiver
 * gets either an ArrayList or a String.
 */
package com.soltaza.haitiankaoyantoolbox.memberService;

import android.os.AsyncTask;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltaza.haitiankaoyantoolbox.util.RequestParseJsonData;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

// 得到电子书列表异步任务类
public class MemberServiceMain_task extends AsyncTask<Void, Void, String> {
	private Message msg;
	private HashMap<String, String> map;

	public MemberServiceMain_task(Message msg, HashMap<String, String> map) {
		this.msg = msg;
		this.map = map;
	}

	// 请求数据
	@Override
	protected String doInBackground(Void... params) {
		try {
			msg.obj = RequestParseJsonData.sendHttpClientPost(msg.obj.toString(), map, "UTF-8");
			// The anonymous TypeToken subclass keeps the generic element type, which Gson needs to
			// build MemberServiceMain_bean objects rather than plain maps.
			Type listType = new TypeToken<ArrayList<MemberServiceMain_bean>>() {
			}.getType();
			Gson gson = new Gson();
			ArrayList<MemberServiceMain_bean> arr = gson.fromJson(msg.obj.toString(), listType);
			msg.obj = arr;
			msg.sendToTarget();
		} catch (Exception e) {
			e.printStackTrace();
			msg.obj = "获取失败";
			msg.sendToTarget();
		}
		return null;
	}
}
