/*
 * Fetches one page of important points on a background thread and reports back through the Message
 * it was given. The server's JSON array ends with a page-count object. The whole array is parsed
 * as ImportantBean items, and that last object is parsed again as PageNum. onPostExecute stores
 * the outcome in arg1 and sends the message on the UI thread.
 */
package com.soltaza.haitiankaoyantoolbox.kaoyanimportant;

import android.os.AsyncTask;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltaza.haitiankaoyantoolbox.dailyWord.PageNum;
import com.soltaza.haitiankaoyantoolbox.util.RequestParseJsonData;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class ImportantTask extends AsyncTask<String, String, Integer> {

	private Message m;
	private String url;
	private String code;
	private Map<String, String> map;
	
	public ImportantTask(Message m, String url, String code, Map<String, String> map) {
		this.m = m;
		this.url = url;
		this.code = code;
		this.map = map;
	}

	@Override
	protected Integer doInBackground(String... arg0) {
	    try {
	    	System.out.println("URL="+url);/*包含用户名要访问的网址*/
	    	String jsn;
	    	jsn = RequestParseJsonData.sendGetRequest(url, map, code);
		    System.out.println("2jsn="+jsn);
			Gson gson=new Gson();
			Type type=new TypeToken<List<ImportantBean>>(){
			}.getType();//匹配成List<ImportantBean>时列表。
			List<ImportantBean> test=gson.fromJson(jsn, type);//将String传换成list集合，用bean匹配。
			// Taking the last pair of braces isolates the trailing page object; an array of two
			// items followed by the page object yields only that object.
			int objIndex=jsn.lastIndexOf("{");//找到最后一个{的位置
			int objEnd=jsn.lastIndexOf("}");//找到最后一个}的位置
			 String trim_jsn=jsn.substring(objIndex, objEnd+1);//substring不包含结束位置，所以+1。
			PageNum pager=new Gson().fromJson(trim_jsn, PageNum.class);
			m.what=Integer.parseInt(pager.getPageNum());//m.what为服务器返回的页数
			m.obj=test;//将数据传给handler，在handler中处理数据！
			// Size 1 means only the page-count row came back. Any exception, including a page
			// number that is not an integer, ends in 3.
			if(test.size()-1==0){
				return 1;//传过来的集合没数据时。
			}else{
				return 2;//传过来的集合有数据时。
			}	
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("没网或者网络访问异常，返回m.arg1=3");
			return 3;//没网络或者网络访问出现异常
		}
	}
	
	@Override
	protected void onPostExecute(Integer result) {//result是doInBackground（）的返回参数。
		super.onPostExecute(result);
		m.arg1=result;//根据result的值判断下一步执行的操作
		m.sendToTarget();
	}

}
