/*
 * Runs a network request off the UI thread and answers only through the supplied Message. It posts
 * msg.obj, which holds the URL, with map as UTF-8 parameters, then parses the JSON reply with Gson
 * into an ArrayList of SubjectBean. On success obj holds that list; on no network or any exception
 * obj holds an error string, so the receiving handler must check the type of obj.
 */
package com.soltaza.haitiankaoyantoolbox.simulationExercise;

import android.os.AsyncTask;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltaza.haitiankaoyantoolbox.memberService.SubjectBean;
import com.soltaza.haitiankaoyantoolbox.util.IsNetWork;
import com.soltaza.haitiankaoyantoolbox.util.RequestParseJsonData;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class Subject_simulation_test_task extends AsyncTask<Void, Void, String> {

	private HashMap<String, String> map;//传值参数
	private Subject_simulation_test sub;//activity
	private Message msg;//消息
	
	public Subject_simulation_test_task(Message msg,HashMap<String, String> map,Subject_simulation_test sub){
		this.map=map;
		this.msg=msg;
		this.sub=sub;
	}
	@Override
	protected String doInBackground(Void... params) {
		// Without a connection, no request is made and only the network error text is sent.
		if (IsNetWork.isNet(sub)) {
			try {
				// msg.obj must hold the URL on entry; it is replaced by the response text and then
				// by the parsed list.
				msg.obj=RequestParseJsonData.sendHttpClientPost(msg.obj.toString(), map, "UTF-8");
				//Gson类
				Type type=new TypeToken<ArrayList<SubjectBean>>(){}.getType();
				Gson gson=new Gson();
				ArrayList<SubjectBean> arr=gson.fromJson(msg.obj.toString(), type);
				msg.obj=arr;
				
				msg.sendToTarget();
			} catch (Exception e) {
				msg.obj="下载失败";
				msg.sendToTarget();
			}
		}else {
			msg.obj="网络故障,请检查网络连接";
			msg.sendToTarget();
		}
		// The return value is unused; results reach the caller only through msg.
		return null;
	}
	
}
