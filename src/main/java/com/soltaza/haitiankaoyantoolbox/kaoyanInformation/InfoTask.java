/*
 * Fetches one page of the news list off the UI thread and reports through a handler message given
 * by the caller. The background step posts the request, parses the reply as a list of entries,
 * reads the page number from its last JSON object and stores both on the message. The post-execute
 * step puts a result code in arg1 and sends it.
 */
package com.soltaza.haitiankaoyantoolbox.kaoyanInformation;

import android.os.AsyncTask;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltaza.haitiankaoyantoolbox.dailyWord.PageNum;
import com.soltaza.haitiankaoyantoolbox.util.RequestParseJsonData;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class InfoTask extends AsyncTask<String, String, Integer>{
	private Message m;
	private String url;
	private String code;
	private Map<String, String> map;
	private InformationActivity info;
	private int ii = 0;
	private List<InfoBean> test; 
	
	public InfoTask(Message m, String url, String code, Map<String, String> map) {
		this.m=m;
		this.url=url;
		this.code=code;
		this.map=map;
	}
	
	@Override
	protected Integer doInBackground(String... arg0) {
		String json = "";
		Integer integer;
		try {
			json = RequestParseJsonData.sendHttpClientPost(url, map, code);
			System.out.println(json);
			Gson gson = new Gson();
			Gson gs = new Gson();
			Type type = new TypeToken<List<InfoBean>>(){}.getType();
			test = gson.fromJson(json, type);
			// Keeps the last "{" through the last "}", so only the final object of the array is
			// parsed for the page number.
			int x = json.lastIndexOf("{");
			int y = json.lastIndexOf("}");
			json = json.substring(x, y+1);
			PageNum pa = gs.fromJson(json, PageNum.class);
			m.what = Integer.parseInt(pa.getPageNum());
			m.obj = test;
			
			// A list of one element counts as empty, because its last element is the page-number
			// object. The codes are 1 for empty, 2 for data and 3 for any exception.
			if(test.size()-1 == 0){//证明已经没有数据
				integer = 1;
			}else {
				integer = 2;
			}
		} catch (Exception e) {
			e.printStackTrace();
			integer = 3;//返回错误代码
		}
		return integer;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		m.arg1 = result;
		m.sendToTarget();
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

}
