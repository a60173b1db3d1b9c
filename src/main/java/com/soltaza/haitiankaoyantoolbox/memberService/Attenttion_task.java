/*
 * Background worker for AttentionMy. It posts the form map to the URL carried in the message,
 * parses the JSON reply with Gson into a list of UserBean, and sends that list back through the
 * same message. On any exception it sends a failure string instead. When the list has entries, it
 * collects each user's face-image value and starts Video_image_task with a fresh arg1 1 message
 * for the same handler.
 */
package com.soltaza.haitiankaoyantoolbox.memberService;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltaza.haitiankaoyantoolbox.util.RequestParseJsonData;
import com.soltaza.haitiankaoyantoolbox.wonderfulMedia.Video_image_task;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class Attenttion_task extends AsyncTask<Void, Void, String> {
	private HashMap<String, String> map;
	private Message msg;
	private Handler handler;
	public Attenttion_task(Message msg, HashMap<String, String> map,Handler handler) {
		this.map = map;
		this.msg = msg;
		this.handler = handler;
	}
	@Override
	protected String doInBackground(Void... params) {
		ArrayList<UserBean> arraylist = null;
		try {
			msg.obj = RequestParseJsonData.sendHttpClientPost(msg.obj.toString(), map, "UTF-8");
			Type listType = new TypeToken<ArrayList<UserBean>>(){}.getType();
			arraylist = new Gson().fromJson(msg.obj.toString(), listType);
			msg.obj =arraylist;
			msg.sendToTarget();
		} catch (Exception e) {
			e.printStackTrace();
			msg.obj = "获取失败";
			msg.sendToTarget();
		}
		//图片
		if (arraylist != null&&arraylist.size()!=0) {
			// A new message is needed because the first one has already been sent.
			Message msg = handler.obtainMessage();
			msg.arg1 =1;
			String [] array =new String[arraylist.size()];
			for (int i = 0; i < arraylist.size(); i++) {
				array[i] = arraylist.get(i).getFaceImage();
			}
			if (array != null) {
				new Video_image_task(array,msg).execute();
			}
		return null;
		}
		return null;
	}
}
