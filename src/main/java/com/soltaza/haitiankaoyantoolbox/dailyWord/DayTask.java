/*
 * Posts the form map to the URL on a background thread, parses the reply into a DayBean and
 * returns it through the supplied Message, whose target handler runs on the UI thread. The bean
 * goes in obj and a status in arg1: 1 when CreateTime is missing, 2 when it is present, and 3 when
 * any exception occurs, such as a failed request.
 */
package com.soltaza.haitiankaoyantoolbox.dailyWord;

import android.os.AsyncTask;
import android.os.Message;

import com.google.gson.Gson;
import com.soltaza.haitiankaoyantoolbox.util.RequestParseJsonData;

import java.util.HashMap;

public class DayTask extends AsyncTask<String, String, Integer> {
	private Message message;
	private String url;
	private HashMap<String, String> map;
	private String code;

	public DayTask(Message m, String url, HashMap map,String code) {
		this.message = m;
		this.url = url;
		this.code=code;
		this.map = map;
	}

	@Override
	protected Integer doInBackground(String... params) {
		int code = 0;
		try {
			String json = RequestParseJsonData.sendHttpClientPost(url, map,this.code);
			Gson gson = new Gson();
			DayBean bean = gson.fromJson(json, DayBean.class);
			message.obj = bean;
			if(bean.getCreateTime()==null){
				code=1;
			}else{
				code=2;
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("每日一句没访问到数据："+e);
			code=3;
		}

		return code;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		message.arg1 = result;
		System.out.println("result= " + result);
		message.sendToTarget();

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
	}

}
