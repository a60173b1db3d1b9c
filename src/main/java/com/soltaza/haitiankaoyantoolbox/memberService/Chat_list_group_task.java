/*
 * Fetches a user list on a background thread: it posts map to the URL carried in msg.obj, parses
 * the JSON into UserBean objects and sends msg to its target with either the list or an error
 * string. When the list is non-empty, it collects each user's face image value into an array and
 * passes that array to Video_image_task together with a second message from handler, tagged arg1 =
 * 4.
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

public class Chat_list_group_task extends AsyncTask<Void, Void, String> {

	private HashMap<String, String> map;
	private Message msg;
	private Handler handler;
    public Chat_list_group_task(Message msg,HashMap<String, String> map,Handler handler) {
    	this.map=map;
		this.msg=msg;
		this.handler=handler;
	}
	@Override
	protected String doInBackground(Void... params) {
		 ArrayList<UserBean>  users =null;
		   try {
			    msg.obj=RequestParseJsonData.sendHttpClientPost(msg.obj.toString(), map, "UTF-8");
			    Type type = new TypeToken<ArrayList<UserBean>>(){}.getType();
			    users = new Gson().fromJson(msg.obj.toString(), type);
			    msg.obj=users != null ? users : "获取失败,请检查你的网络";//空回复解析为null
				msg.sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					msg.obj="获取失败,请检查你的网络";
					msg.sendToTarget();
				}
		   // users is still null when the request or the parse failed, so images load only after a
		   // successful reply that contains at least one user.
		   if (users!=null&&users.size()!=0) {
				Message msg1=handler.obtainMessage();
				msg1.arg1=4;
				String[] StringFaceImage=new String[users.size()];
				for (int i = 0; i < users.size(); i++) {
					 UserBean bean=users.get(i);
					 StringFaceImage[i]=bean.getFaceImage();
				}
				if (StringFaceImage!=null) {
					new Video_image_task(StringFaceImage, msg1).execute();
				}
			}
		return null;
	}

}
