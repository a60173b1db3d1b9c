/*
 * Downloads one page of past sentences for DayAll. doInBackground posts the map to the URL and
 * parses the whole JSON array into DayBean objects. It also parses the last brace-delimited object
 * as PageNum and puts the page count in message.what. onPostExecute then sets arg1 to the status
 * on the main thread and sends the message to DayAll's handler.
 */
package com.soltaza.haitiankaoyantoolbox.dailyWord;

import android.os.AsyncTask;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltaza.haitiankaoyantoolbox.util.RequestParseJsonData;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

//往期内容下载
public class DayAllTask extends AsyncTask<String, String, Integer> {

	private Message message;
	private String url;
	private String code;
	private Map<String, String> map;

	public DayAllTask(Message m, String url, String code, Map<String, String> map) {
		this.message = m;
		this.url = url;
		this.code = code;
		this.map = map;
	}

	@Override
	protected Integer doInBackground(String... arg0) {
		try {
			String json = RequestParseJsonData.sendHttpClientPost(url, this.map,
					code);
			Gson gson = new Gson();
			Gson gsonAll = new Gson();
			Type type = new TypeToken<List<DayBean>>() {
			}.getType();
			// The page-count object is parsed as a DayBean too, so the list is one entry longer
			// than the real records.
			List<DayBean> all = gsonAll.fromJson(json, type);
			// 最后一个对象是页数信息
			int first = json.lastIndexOf("{");
			int last = json.lastIndexOf("}");
			String sub = json.substring(first, last+1);
			PageNum p = gson.fromJson(sub, PageNum.class);

			this.message.what = Integer.parseInt(p.getPageNum());
			this.message.obj = all;
			// Status 1 means only the page-count entry came back, so there are no records; status
			// 2 means at least one record.
			if(all.size() - 1 == 0)
			{
			
				return 1;
			}else
			return 2;
		} catch (Exception e) {
			e.printStackTrace();

		}

		// Status 3 for any exception, including a null or non-JSON reply; what and obj may be left
		// unset.
		return 3;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		this.message.arg1 = result;
		this.message.sendToTarget();
	}

}
