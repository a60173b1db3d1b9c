/*
 * Posts the form map in the background, parses the reply into a StateBean kept in the message's
 * obj, and onPostExecute puts the outcome in arg1 and delivers the message to its handler on the
 * UI thread.
 */
package com.soltaza.haitiankaoyantoolbox.kaoyanMood;

import android.os.AsyncTask;
import android.os.Message;

import com.google.gson.Gson;
import com.soltaza.haitiankaoyantoolbox.util.RequestParseJsonData;

import java.util.HashMap;
import java.util.Map;

public class SendTask extends AsyncTask<String, String, Integer> {
	
	private Message m;
	private String url;
	private String code;
	Map<String,String> map=new HashMap<String, String>();
	public SendTask(Message m, String url, String code,
			Map<String, String> map) {
		super();
		
		this.m = m;
		this.url = url;
		this.code = code;
		this.map = map;
	}
	@Override
	protected Integer doInBackground(String... params) {
		try {
			String result=RequestParseJsonData.sendHttpClientPost(url, map, "UTF-8");
			Gson gson=new Gson();
			StateBean w=gson.fromJson(result,StateBean.class);
			m.obj=w;
			return 1;
		} catch (Exception e) {
			e.printStackTrace();
			return 2;
		}
	}
	@Override
	protected void onPostExecute(Integer result) {
		
		super.onPostExecute(result);
		m.arg1=result;
		m.sendToTarget();
		
		
	}

}
