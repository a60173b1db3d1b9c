/*
 * Posts the form map to the notice API off the UI thread and parses the JSON reply twice. It reads
 * the whole reply as a list of SMBean and its last {...} object as a PageNum. The caller's Message
 * then gets the page count in what and the list in obj. onPostExecute puts a status in arg1 and
 * sends the Message to its handler: 1 for a one-element list, 2 for a longer one, 3 on any
 * exception.
 */
package com.soltaza.haitiankaoyantoolbox.commencementNotice;

import android.os.AsyncTask;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltaza.haitiankaoyantoolbox.dailyWord.PageNum;
import com.soltaza.haitiankaoyantoolbox.util.RequestParseJsonData;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class MessageTask extends AsyncTask<String, String, Integer>{

	private Message message;
	private String url;
	private String code;
	private Map<String, String> map;
	
	public MessageTask (Message message, String url, String charset, Map<String, String> httpRequest)
	{
		
		this.message = message;
		this.url = url;
		this.code = charset;
		this.map = httpRequest;
		
	}
	@Override
	protected Integer doInBackground(String... params) {
		
		Integer i;
		
		
		try 
		{
			String json = RequestParseJsonData.sendHttpClientPost(url, map, code);
			Gson pageGson = new Gson();
			
			Gson gson = new Gson();
			Type type = new TypeToken<List<SMBean>>(){}.getType();
			List<SMBean> test = gson.fromJson(json, type);
			
			// Takes the final object in the reply as the page information; if its page number
			// parses to 3, message.what becomes 3. That object also stays in the list as its last
			// element.
			int first = json.lastIndexOf("{");
			int last = json.lastIndexOf("}");
			String sub = json.substring(first, last+1);
			
			PageNum p = pageGson.fromJson(sub, PageNum.class);
			
			message.what = Integer.parseInt(p.getPageNum());
			
			message.obj = test;
			// A one-element list holds only the trailing page object, which the caller treats as
			// having no notices.
			if(test.size()-1==0)
				i = 1;
			else
				i = 2;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			i = 3;
		}
		
		
		return i;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		message.arg1 = result;
		//更新界面
		message.sendToTarget();
	}
	@Override
	protected void onPreExecute() {
		
		super.onPreExecute();
	}
}
