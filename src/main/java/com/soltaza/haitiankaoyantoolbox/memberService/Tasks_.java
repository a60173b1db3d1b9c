/*
 * Background task that posts form values to the URL carried in a Message and hands the parsed
 * reply back through that same Message.
 */
package com.soltaza.haitiankaoyantoolbox.memberService;

import android.os.AsyncTask;
import android.os.Message;

import com.google.gson.Gson;
import com.soltaza.haitiankaoyantoolbox.util.RequestParseJsonData;

import java.util.HashMap;

public class Tasks_ extends AsyncTask<Void, Void, String> {
	private HashMap<String, String>	map;
	private Message					msg;

	public Tasks_(Message msg, HashMap<String, String> map) {
		this.msg = msg;
		this.map = map;
	}

	@Override
	protected String doInBackground(Void... params) {
		States states;
		try {
			msg.obj = RequestParseJsonData.sendHttpClientPost(
					msg.obj.toString(), map, "UTF-8");

			Gson gson = new Gson();

			states = gson.fromJson(msg.obj.toString(), States.class);
			msg.obj = states;
			msg.sendToTarget();
		}
		catch (Exception e) {
			msg.obj = "操作失败";
			msg.sendToTarget();
			e.printStackTrace();
		}
		return null;
	}
}
