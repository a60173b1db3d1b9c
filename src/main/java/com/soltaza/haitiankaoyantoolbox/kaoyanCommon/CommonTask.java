/*
 * Fetches one page of the article list on a background thread and reports through the given
 * Message. obj gets the reply parsed as a CommonBean list and what gets the PageNum of its last
 * object. arg1 gets 1 for a one-element list, 2 for more, or 3 after any exception, such as a
 * PageNum that is not an integer.
 */
package com.soltaza.haitiankaoyantoolbox.kaoyanCommon;

import android.os.AsyncTask;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltaza.haitiankaoyantoolbox.dailyWord.PageNum;
import com.soltaza.haitiankaoyantoolbox.util.RequestParseJsonData;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class CommonTask extends AsyncTask<String, String, Integer> {
	
	private Message m;
	private String url;
	private String code;
	private Map<String,String> map;
	public CommonTask(Message message,String url,String code,Map<String,String> map){
		this.m=message;
		this.url=url;
		this.code=code;
		System.out.println(url);
		this.map=map;
	}
	@Override
	protected Integer doInBackground(String... arg0) {
		int code=0;
		try {
			String json=RequestParseJsonData.sendHttpClientPost(url, map, this.code);
			Gson gson=new Gson();
			Gson gg=new Gson();
			Type type = new TypeToken<List<CommonBean>>(){}.getType();
			List<CommonBean> test=gson.fromJson(json, type);
			// 最后一个对象携带页码
			int first=json.lastIndexOf("{");
			int last=json.lastIndexOf("}");
			String json2=json.substring(first, last+1);
			PageNum p=gg.fromJson(json2, PageNum.class);
			m.what=Integer.parseInt(p.getPageNum());
			m.obj=test;
			if(test.size()-1==0){
				code=1;
			}else{
				code=2;
			}
		} catch (Exception e) {
			e.printStackTrace();
			code=3;
		}
		return code;
	}
	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		m.arg1=result;
		m.sendToTarget();
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
}
