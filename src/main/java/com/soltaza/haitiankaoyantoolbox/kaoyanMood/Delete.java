/*
 * Posts the form map to url on a background thread and parses the JSON reply into an
 * AnswerStateBean stored in msg.obj. onPostExecute then puts the result code in msg.arg1 and sends
 * msg to its handler on the UI thread.
 */
package com.soltaza.haitiankaoyantoolbox.kaoyanMood;

import android.os.AsyncTask;
import android.os.Message;

import com.google.gson.Gson;
import com.soltaza.haitiankaoyantoolbox.answerCenter.AnswerStateBean;
import com.soltaza.haitiankaoyantoolbox.util.RequestParseJsonData;

import java.util.Map;

class Delete extends AsyncTask<String, String, Integer> {

	public Message msg;
	public String url, code;
	public Map<String, String> map;

	// 参数分别为：Message对象，请求URL，请求参数，URL编码
	public Delete(Message msg, String url, Map<String, String> map, String code) {
		this.msg = msg;
		this.url = url;
		this.code = code;
		this.map = map;
	}

	@Override
	protected Integer doInBackground(String... params) {
		Integer reslut = 0;

		try {
			String jsonstring = RequestParseJsonData.sendHttpClientPost(url,
					map, "UTF-8");
			AnswerStateBean a = new Gson().fromJson(jsonstring,
					AnswerStateBean.class);
			
			msg.obj = a;
			reslut = 5;
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure in the request or parsing yields 3, the code the list activities'
			// handlers report as a server timeout.
			reslut = 3;
		}

		return reslut;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		msg.arg1 = result;
		msg.sendToTarget();
	}

}
