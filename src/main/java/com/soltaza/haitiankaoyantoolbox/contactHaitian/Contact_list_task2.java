/*
 * Second stage of the contact fetch. It posts the WebID map to the address in the message and puts
 * either the response body or a failure text into obj. It then sends that message to the handler
 * in every case.
 */
package com.soltaza.haitiankaoyantoolbox.contactHaitian;

import android.os.AsyncTask;
import android.os.Message;

import com.soltaza.haitiankaoyantoolbox.util.IsNetWork;
import com.soltaza.haitiankaoyantoolbox.util.RequestParseJsonData;

import java.util.HashMap;

/*
 * 后台获取网址异步类
 */
public class Contact_list_task2 extends AsyncTask<Void, Void, String> {
	private Message msg;
	private HashMap<String, String> map;
	private Contact_list contact;

	public Contact_list_task2(Message msg, HashMap<String, String> map, Contact_list contact) {
		this.msg = msg;
		this.map = map;
		this.contact = contact;
	}

	
	@Override
	protected String doInBackground(Void... params) {
		// Each branch leaves a text in obj, so exactly one message is sent per run.
		if(IsNetWork.isNet(contact))
		{
			try {
				msg.obj = RequestParseJsonData.sendHttpClientPost(
						msg.obj.toString(), map, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
				msg.obj = "下载失败";
			}
		}else
		{
			msg.obj = "网络异常";
		}
		msg.sendToTarget();
		return null;
	}
}
