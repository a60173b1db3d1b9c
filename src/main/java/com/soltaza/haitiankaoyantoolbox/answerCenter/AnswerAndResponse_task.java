/*
 * Fetches a list of AnswerAndResponse entries with a background POST and reports the list, the
 * total page count and a status through a Message. doInBackground parses the response as a list
 * and separately reads the page count. onPostExecute puts the status in arg1 and sends the
 * message.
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

public class AnswerAndResponse_task extends AsyncTask<String, String, Integer> {
	private Message message;
	private String url;
	private String code;
	private Map<String, String> map;
	public AnswerAndResponse_task(Message message, String url,String code,Map<String, String> map) {
		this.message=message;
		this.url=url;
		this.code=code;
		this.map=map;
	}
	@Override
	protected Integer doInBackground(String... params) {
		try {
			String json = RequestParseJsonData.sendHttpClientPost(url, map, code);
			System.out.println(json);
			Gson gson=new Gson();
			Gson gson1=new Gson();
			Type type1 = new TypeToken<List<AnswerAndResponse>>() {}.getType();
			List<AnswerAndResponse> aar =gson.fromJson(json, type1);
			System.out.println("hsdjkhfkjdshkjfdhsgk");
			// The page count is taken from the text between the last '{' and the last '}' of the
			// response; for example, a trailing page object whose count is "3" sets message.what
			// to 3.
			int first0=json.lastIndexOf("{");
			int last0=json.lastIndexOf("}");
			String sub=json.substring(first0, last0+1);
			System.out.println("sub="+sub);
			PageNum p=gson1.fromJson(sub, PageNum.class);
			message.what=Integer.parseInt(p.getPageNum());//获得总页
			message.obj=aar;//获得每一页的列表
			for(AnswerAndResponse a : aar){
				System.out.println("a="+a.getGuestBookContent());
			}
			// Returns 1 when exactly one entry came back and 2 otherwise; unlike in AnserTask, the
			// page count does not affect this. Any exception returns 3.
			if((aar.size()-1)==0){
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
		message.arg1=result;
		message.sendToTarget();
	}
}
