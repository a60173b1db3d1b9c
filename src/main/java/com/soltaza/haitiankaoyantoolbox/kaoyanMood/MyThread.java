/*
 * Runs on a worker thread and collects one face image per mood entry, in list order. Each username
 * is looked up in the local faceImage table; when no row exists, the image is downloaded and
 * stored there as a PNG blob. The collected bitmaps go back to the caller's handler with arg1 4
 * and arg2 set to the first entry's group. run opens and closes its own database, so one instance
 * serves one run.
 */
package com.soltaza.haitiankaoyantoolbox.kaoyanMood;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.soltaza.haitiankaoyantoolbox.util.DB_util;
import com.soltaza.haitiankaoyantoolbox.util.Get_pictures;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 加载心情列表中用户头像的线程，头像缓存在本地数据库中
 */
public class MyThread implements Runnable {
	/**
	 * Entries whose posters' images are loaded; the first entry's group becomes groupId.
	 */
	private List<PersonMoodBean> list = null;
	private Handler handler=null;
	private Activity activity=null;
	private int groupId;
	
	public MyThread(List<PersonMoodBean> list, Handler handler,Activity activity) {
		super();
		this.list = list;
		this.handler = handler;
		this.activity=activity;
	}

	@Override
	public void run() {
		Cursor cursor= null;
		
		List<Bitmap> map = new ArrayList<Bitmap>();
		
		DB_util dbHelper = new DB_util(activity, null, 1);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		PersonMoodBean bean1;
		if(list!=null)
		{
			bean1=list.get(0);
			// The group text is parsed as a number, so "100" gives 100.
			groupId = Integer.valueOf(bean1.getGroup());
		}
		else
		{
			groupId = 0;
		}
		
		  for(PersonMoodBean bean : list) {
			 cursor = db.rawQuery("select * from faceImage where username=?", new String[]{bean.getUserName()});
			Bitmap bitmap;
		
			// A count of zero means no cached row exists for this username.
			if(cursor.getCount()==0)
			{ 
				// 本地没有缓存，从网络下载并存入数据库
				bitmap=Get_pictures.getHttpBitmap(bean.getFaceImage());
				
				map.add(bitmap);
				// This is only an initial capacity sized to raw 4-byte pixels, so 100×100 gives
				// 40000; the stream grows if the PNG needs more.
				int i = bitmap.getWidth() * bitmap.getHeight() * 4;
				ByteArrayOutputStream os = new ByteArrayOutputStream(i);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
				ContentValues values = new ContentValues();
				values.put("username", bean.getUserName());
				values.put("icon", os.toByteArray());
				db.insert("faceImage", null, values);
			}
			else
			{
				// Only the first matching row is used.
				if(cursor.moveToNext()) {
					byte[] imagequery = cursor.getBlob(cursor.getColumnIndex("icon"));
					bitmap = BitmapFactory.decodeByteArray(imagequery, 0, imagequery.length);
					map.add(bitmap);
				 }
			}
			// Closed on every iteration so cursors do not pile up across the loop.
			cursor.close();
		}
		
		db.close();
		
		System.out.println("bitmao="+map.size());
		Message message = handler.obtainMessage();
		// arg1 4 sends this reply to the receiver's face-image branch; obj holds the bitmaps in
		// list order.
		message.arg1=4;
		message.arg2=groupId;
		System.out.println("MyThread我的心情等级="+message.arg2);
		message.obj = map;
		message.sendToTarget();
		
	}

}
