/*
 * Posts a request in the background, then fills a prepared Message: the post list goes in obj, the
 * page count in what and a status code in arg1. The Message is sent to its target when the task
 * finishes.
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

/**
 * The Integer result is the status: 1 for exactly one post, 2 for any other count including zero,
 * and 3 on any exception.
 */
public class PersonMoodOrderTask extends AsyncTask<String, String, Integer>{
	private String url;
	private String code;
	private Message message;
	private Map<String, String> map;
	public PersonMoodOrderTask(Message message,String url,String code,Map<String, String> map){
		this.message=message;
		this.url=url;
		this.code=code;
		this.map=map;
	}

	@Override
	protected Integer doInBackground(String... params) {
		System.out.println("sanyanlaingyu");
		int num;
		try {
			String json=RequestParseJsonData.sendHttpClientPost(url, map, code);
			System.out.println("json="+json);
			System.out.println("url="+url);
			Gson gson = new Gson(); 
			Gson gson1 = new Gson(); 
			Type type = new TypeToken<List<PersonMoodBean>>(){}.getType(); 
			// The whole response is parsed as a list of PersonMoodBean.
			List<PersonMoodBean> list = gson.fromJson(json, type);
			// the page count is carried in the last JSON object of the response
			int index1=json.lastIndexOf("{");
			int index2=json.lastIndexOf("}");
			// The substring runs from the last "{" through the last "}", so a final object whose
			// page number is "4" sets what to 4.
			PageNum page=gson1.fromJson(json.substring(index1, index2+1), PageNum.class);
			message.what=Integer.parseInt(page.getPageNum());
			System.out.println("page="+message.what);
			message.obj=list;
			
				// A size of 1 gives 1; an empty list gives 0 - 1 = -1, which falls to 2.
				if(list.size()-1==0){
					num=1;
				}
				else{
					num=2;
				}
			
		} catch (Exception e) {
			// Network, JSON, missing-brace or non-numeric page failures all give 3; what may
			// already have been set before the failure.
			num=3;
			e.printStackTrace();
		}
		return num;
	}
 
	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		// Runs on the UI thread, storing the status in arg1 before sending the message to its
		// target handler.
		message.arg1=result;
		System.out.println(result);
		message.sendToTarget();
	}

}
