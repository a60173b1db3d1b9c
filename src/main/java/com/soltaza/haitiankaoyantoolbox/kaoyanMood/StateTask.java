/*
 * Same POST-and-parse flow as SendTask, but the outcome goes in arg2 as 11 on success or 22 on
 * failure, so a handler can tell these replies apart from ones carrying arg1 codes.
 */
package com.soltaza.haitiankaoyantoolbox.kaoyanMood;

import android.os.AsyncTask;
import android.os.Message;

import com.google.gson.Gson;
import com.soltaza.haitiankaoyantoolbox.util.RequestParseJsonData;

import java.util.HashMap;
import java.util.Map;

public class StateTask extends AsyncTask<String, String, Integer> {
	
	private Message m;
	private String url;
	private String code;
	Map<String,String> map=new HashMap<String, String>();
	/**
	 * The map argument comes before the charset string here, the reverse of SendTask's
	 * constructor.
	 */
	public StateTask(Message m, String url, Map<String, String> map,
			String code) {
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
			StateBean w=gson.fromJson(result, StateBean.class);
			m.obj=w;
			return 11;
		} catch (Exception e) {
			e.printStackTrace();
			return 22;
		}
	}
	@Override
	protected void onPostExecute(Integer result) {
		
		super.onPostExecute(result);
		m.arg2=result;
		m.sendToTarget();
		
		
	}

}
