/*
 * Runs one POST in the background and turns the reply into a mood list plus a page count, then
 * sends both to the caller's handler message. doInBackground fills message.what and obj, and
 * onPostExecute sets arg1 to 1, 2 or 3 and sends the message on the main thread.
 */
package com.soltaza.haitiankaoyantoolbox.kaoyanMood;

import android.os.AsyncTask;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltaza.haitiankaoyantoolbox.dailyWord.PageNum;
import com.soltaza.haitiankaoyantoolbox.util.RequestParseJsonData;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class PersonMoodTask extends AsyncTask<String, String, Integer> {

	/**
	 * 传来的handler的信息
	 */
	private Message message;

	/**
	 * 地址
	 */
	private String url;

	/**
	 * 编码
	 */
	private String code;

	/**
	 * 传递的参数
	 */
	private Map<String, String> map;

	public PersonMoodTask(Message m, String url, String code,
			Map<String, String> map) {
		this.message = m;
		this.url = url;
		this.code = code;
		this.map = map;
	}

	@Override
	protected Integer doInBackground(String... arg0) {
		System.out.println("deeeee");
		try {
			String result = RequestParseJsonData.sendHttpClientPost(url, this.map,
					code);
			Gson gson = new Gson();
			Gson gson1 = new Gson();
			Type listType = new TypeToken<List<PersonMoodBean>>() {
			}.getType();
			List<PersonMoodBean> lists = gson.fromJson(result, listType);
			// The page count is read from the last {...} object in the reply, the same object that
			// ends the parsed list.
			int first=result.lastIndexOf("{");
			int late=result.lastIndexOf("}");
			PageNum num=gson1.fromJson(result.substring(first, late+1), PageNum.class);
			
			message.what = Integer.parseInt(num.getPageNum());
			message.obj = lists;
			System.out.println(lists);
			// A one-element list holds only the page-count entry, meaning there are no moods. Any
			// exception, including a malformed reply, yields 3.
			if((lists.size()-1)==0){
				return 1;
			}else{
			   return 2;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return 3;
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		message.arg1 = result;
		System.out.println(result+"result");
		message.sendToTarget();
	}
}
