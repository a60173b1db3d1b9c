/*
 * Loads one page of video entries in the background and reports them twice. The parsed list goes
 * back through msg, and the list's cover image URLs go to Video_image_task with a separate message
 * from handler tagged arg1 1. On page 1 it also seeds the wonderful table with the first VideoID
 * when that table has no rows. A missing network, or any failure during the fetch or parsing, is
 * reported as text in msg instead.
 */
package com.soltaza.haitiankaoyantoolbox.wonderfulMedia;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltaza.haitiankaoyantoolbox.util.IsNetWork;
import com.soltaza.haitiankaoyantoolbox.util.RequestParseJsonData;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class Wonderful_listen_task extends AsyncTask<Void, Void, String>{

		private Message msg;
		private HashMap<String, String> map=new HashMap<String, String>();
		private Handler handler;
		private Wonderful_listen won;
		private SQLiteDatabase db;
		private int page;
			
		public Wonderful_listen_task(Message msg,HashMap<String, String> map,Handler handler,Wonderful_listen won,SQLiteDatabase db,int page){
			this.map=map;
			this.msg=msg;
			this.won=won;
			this.page=page;
			this.db=db;
			this.handler=handler;
		}

		@Override
		protected String doInBackground(Void... arg0) {
			
			if(!IsNetWork.isNet(won)){
			     msg.obj="网络异常";
			     msg.sendToTarget();
			     return null;
			}
			ArrayList<VideoBean> arraylist;
			try {
				 
				msg.obj=RequestParseJsonData.sendHttpClientPost(msg.obj.toString(), map, "UTF-8");
				Type listType = new TypeToken<ArrayList<VideoBean>>(){}.getType();
				Gson gson=new Gson();
			    arraylist = gson.fromJson(msg.obj.toString(), listType);
			    // The last parsed element is dropped, so a reply of 11 entries yields 10; an empty
			    // or null reply throws here and ends in the failure message.
			    arraylist.remove(arraylist.size()-1);
			    if(page==1){
			    	//数据库为空时插入第一条
			    	if(arraylist.size()!=0){//解决当第一页没有数据时导致的异常
			    		Cursor cursor=db.query("wonderful", null, null, null, null, null, null);
			    		if(!cursor.moveToNext()){
			    			ContentValues cv =new ContentValues();
			    			cv.put("VideoID", arraylist.get(0).getVideoID());
			    			db.insert("wonderful", null, cv);
			    		}
			    		cursor.close();
			    	}
			    }
			
			    msg.obj=arraylist;
		
			    msg.sendToTarget();
			} catch (Exception e) {
				e.printStackTrace();
				msg.obj="下载失败";
				msg.sendToTarget();
				return null;
			}
			// Reached only with a non-null list; if removing the last entry left none, as with a
			// one-entry reply, the list is still sent but no image task starts.
			if(arraylist==null||arraylist.size()==0){
				return null;
			}
			Message msgimage=handler.obtainMessage();
			msgimage.arg1=1;
			String[] urlarr=new String[arraylist.size()]; 
			for(int i=0;i<arraylist.size();i++){
				urlarr[i]=arraylist.get(i).getVideoImageUrl();
			}
			if(urlarr!=null){
				new Video_image_task(urlarr,msgimage).execute();
			}
			return null;
		}
}
