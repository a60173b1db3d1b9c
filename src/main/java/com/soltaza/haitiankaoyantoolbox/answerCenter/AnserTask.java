/*
 * Fetches one page of Anwser items with a background POST and reports the list, the total page
 * count and a status through a Message. doInBackground parses the whole response as a list, and
 * also cuts out the last {...} object to read the page count. onPostExecute puts the status in
 * arg1 and sends the message.
 */
package com.soltaza.haitiankaoyantoolbox.answerCenter;

import android.os.AsyncTask;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltaza.haitiankaoyantoolbox.dailyWord.PageNum;
import com.soltaza.haitiankaoyantoolbox.util.RequestParseJsonData;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class AnserTask extends AsyncTask<String, String, Integer> {
	private Message message;
	private String url;
	private String code;
	private Map<String, String> map;
	public AnserTask(Message message, String url,String code,Map<String, String> map) {
		this.message=message;
		this.url=url;
		this.code=code;
		this.map=map;
	}
	@Override
	protected Integer doInBackground(String... params) {
		Integer type;
		String json;
		try {
			json=RequestParseJsonData.sendHttpClientPost(url, map, code);
			System.out.println(json);
			Gson gson=new Gson();
			Gson gson1=new Gson();
			Type type1 = new TypeToken<List<Anwser>>() {}.getType();
			List<Anwser> p_temp =gson.fromJson(json, type1);
			// 页数信息是响应中的最后一个json对象
			int first0=json.lastIndexOf("{");
			int last0=json.lastIndexOf("}");
			String sub=json.substring(first0, last0+1);
			System.out.println("sub"+sub);
			PageNum p=gson1.fromJson(sub, PageNum.class);
			message.what=Integer.parseInt(p.getPageNum());//获得总页
			message.obj=p_temp;//获得每一页的列表
			// Status 1 means a single page holding exactly one item, and 2 means any other
			// successful parse. Status 3 means any exception, for example a response with no
			// braces or a page count that is not a number.
			if(message.what==1&&(p_temp.size()-1)==0){
				type=1;
			}else{
				type=2;
			}

		} catch (Exception e) {
			e.printStackTrace();
			type=3;
		}
		return type;
	}
	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		message.arg1=result;
		System.out.println("result"+result);
		message.sendToTarget();
	}
}
