/*
 * Sends the rank request on a background thread and reports back through the caller's Message,
 * whose obj carries the URL in and the result out; sendToTarget hands it to the caller's handler.
 */
package com.soltaza.haitiankaoyantoolbox.simulationExercise;

import android.os.AsyncTask;
import android.os.Message;

import com.google.gson.Gson;
import com.soltaza.haitiankaoyantoolbox.util.RequestParseJsonData;

import java.util.HashMap;

public class Simulation_test_results_task extends AsyncTask<Void, Void, String> {
	private Message msg;
	private HashMap<String, String> map;

	public Simulation_test_results_task(Message msg,
			HashMap<String, String> map) {
		this.map = map;
		this.msg = msg;
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			msg.obj = RequestParseJsonData.sendHttpClientPost(
					msg.obj.toString(), map, "UTf-8");
			Gson gson = new Gson();
			ScoreBean scorebean=gson.fromJson(msg.obj.toString(), ScoreBean.class);
			// Gson returns null for an empty reply, so that case reports 获取失败 just like an
			// exception does.
			msg.obj =scorebean != null ? scorebean : "获取失败";
			msg.sendToTarget();
		} catch (Exception e) {
			e.printStackTrace();
			msg.obj = "获取失败";
			msg.sendToTarget();
		}
		return null;
	}
}
