/*
 * Fetches one video's details in the background by posting the given map to the URL held in
 * msg.obj and parsing the JSON reply into a VideoBean2. Whichever way it ends, the same Message is
 * sent once to its target, carrying either the VideoBean2 or a text error, with arg1 left
 * unchanged.
 */
package com.soltaza.haitiankaoyantoolbox.wonderfulMedia;

import android.os.AsyncTask;
import android.os.Message;

import com.google.gson.Gson;
import com.soltaza.haitiankaoyantoolbox.util.IsNetWork;
import com.soltaza.haitiankaoyantoolbox.util.RequestParseJsonData;

import java.util.HashMap;

public class Wonderful_listen_detailed_task extends AsyncTask<Void, Void, String>{

		private Message msg;
		private HashMap<String, String> map;
		private Wonderful_listen_detailed won;
			
		public Wonderful_listen_detailed_task(Message msg, Wonderful_listen_detailed won,HashMap<String, String> map){
			this.msg=msg;		
			this.map=map;
			this.won=won;
		}

		@Override
		protected String doInBackground(Void... params) {
			if(IsNetWork.isNet(won)){
			try{
			
				// msg.obj is reused: it holds the URL on entry, then the raw response, then the
				// parsed object.
				msg.obj=RequestParseJsonData.sendHttpClientPost(msg.obj.toString(), map, "UTF-8");
			    Gson gson=new Gson(); 
			    String json=msg.obj.toString();
			    VideoBean2 video=gson.fromJson(json, VideoBean2.class);
			    msg.obj=video;
			    msg.sendToTarget();
			   
			}catch(Exception e){
				e.printStackTrace();
				msg.obj="数据加载失败";
				msg.sendToTarget();
				return null;
			}
			}else{
				msg.obj="没有网络";
				msg.sendToTarget();
			}
			return null;
		}
}
