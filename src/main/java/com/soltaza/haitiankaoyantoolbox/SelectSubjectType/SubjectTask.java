/*
 * Posts the map to url through RequestParseJsonData.sendHttpClientPost on a background thread and
 * hands the raw JSON back through the supplied Message. doInBackground stores the response in
 * message.obj and returns 1, or returns 2 when the request throws. onPostExecute copies that
 * status into arg1 and sends the message to its target on the UI thread.
 */
package com.soltaza.haitiankaoyantoolbox.SelectSubjectType;

import android.os.AsyncTask;
import android.os.Message;

import com.soltaza.haitiankaoyantoolbox.util.RequestParseJsonData;

import java.util.Map;

/**点击答疑中心和我要提问里面的一级类型，获取二级类型列表
 */
public class SubjectTask extends AsyncTask<String, String, Integer> {
	public Message message;
	public String url;
	public Map<String, String> map;
	public String code;
	public SubjectTask(Message message, String url,Map<String, String> map,String code){
		this.message = message;
		this.url = url;
		this.code=code;
		this.map=map;

	}
	@Override
	protected Integer doInBackground(String... params) {
		Integer type = 0;
		try {
			String json = RequestParseJsonData.sendHttpClientPost(url, map,code);
			message.obj = json;
			type = 1;
		} catch (Exception e) {
			e.printStackTrace();
			type = 2;

		}
		return type;
	}

	@Override
	protected void onPostExecute(Integer type) {
		super.onPostExecute(type);
		message.arg1 = type;
		System.out.println("jjjjjjjjjj"+type);
		message.sendToTarget();

	}
}
