/*
 * Posts the form map to the URL carried in the message and parses the JSON array reply into
 * MemberServiceMain_bean objects with Gson, then sends the same Message to its target with the
 * list in obj. On any exception obj holds the text "网络异常" instead, so the receiver tells success
 * from failure by the type of obj.
 */
package com.soltaza.haitiankaoyantoolbox.memberService;

import android.os.AsyncTask;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltaza.haitiankaoyantoolbox.util.RequestParseJsonData;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class Member_service_detailed_task extends AsyncTask<Void, Void, String> {

	private HashMap<String, String> map;
	private Message msg;

	public Member_service_detailed_task(Message msg,HashMap<String, String> map) {
		this.msg=msg;
		this.map = map;
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			msg.obj=RequestParseJsonData.sendHttpClientPost(msg.obj.toString(),map, "UTF-8");
			
			// The TypeToken keeps the ArrayList element type, which Gson needs to build beans
			// rather than generic maps.
			Type listType = new TypeToken<ArrayList<MemberServiceMain_bean>>(){}.getType();
			ArrayList<MemberServiceMain_bean> arr=new Gson().fromJson(msg.obj.toString(),listType);
			msg.obj=arr;
			msg.sendToTarget();

		} catch (Exception e) {
			e.printStackTrace();
			msg.obj="网络异常";
			msg.sendToTarget();
		}
		return null;
	}

}
