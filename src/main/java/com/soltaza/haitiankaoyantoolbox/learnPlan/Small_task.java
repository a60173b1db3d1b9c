/*
 * Loads the study-plan list off the UI thread and hands the result to the caller's Message. With a
 * network, it posts to the URL in msg.obj, parses a SubjectBean list, drops its last element and
 * caches new plans in study_list. Without one, it rebuilds the list from that table. On any
 * exception it replies with the string "下载失败" instead, so the receiving handler tells the two
 * cases apart by the type of msg.obj.
 */
package com.soltaza.haitiankaoyantoolbox.learnPlan;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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

/**
 * 异步任务，加载学习计划列表（无网络时读取本地数据表）
 */
public class Small_task extends AsyncTask<Void, Void, String> {
	private SQLiteDatabase database;
	/** 解析完成后需要更新UI的消息对象 */
	private Message msg;
	/** POST请求需要上传的数据 */
	private HashMap<String, String> map;
	/** 任务对应的Activity界面 */
	private Activity activity;
	
	/**
	 * msg.obj must hold the request URL on entry; it is overwritten with the result before the
	 * message is sent.
	 */
	public Small_task(Message msg,HashMap<String, String> map,SQLiteDatabase database,Activity activity) {
		this.database=database;
		this.msg=msg;
		this.map=map;
		this.activity=activity;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected String doInBackground(Void... params) {
		try {
			// The network check picks between the server and the local cache.
			if (IsNetWork.isNet(activity)) {
				msg.obj=RequestParseJsonData.sendHttpClientPost(msg.obj.toString(),map, "UTF-8");
				Type listType = new TypeToken<ArrayList<SubjectBean>>() {
				}.getType();
				Gson gson=new Gson();
			    ArrayList<SubjectBean> arr=gson.fromJson(msg.obj.toString(),listType);
			    // Always discards the final parsed item, so a reply of 21 items yields 20; an
			    // empty reply throws here and ends in the failure path.
			    arr.remove(arr.size()-1);		    
			    for (SubjectBean bean : arr) {
					// Inserts a plan only when its StudyPlanID is not yet in study_list, so
					// repeated loads and later pages add no duplicate rows.
					Cursor cursor=database.rawQuery("select * from study_list where StudyPlanID=?", new String[]{bean.getStudyPlanID()});
					if (!cursor.moveToNext()) {
						ContentValues values=new ContentValues();
						values.put("StudyPlanID", bean.getStudyPlanID());
						values.put("study_title", bean.getSubject());
						values.put("studytime", bean.getFromWhere());
						database.insert("study_list" , null, values);
					}
					cursor.close();
				}
			    msg.obj=arr;
			}else{
				// Offline, every cached row is returned in one list with no paging, whatever page
				// map asked for.
				Cursor cursor=database.query("study_list",null, null, null, null, null, null);
				ArrayList<SubjectBean> arr=new ArrayList<SubjectBean>();
				while (cursor.moveToNext()) {
				    SubjectBean bean=new SubjectBean();
				    bean.setFromWhere(cursor.getString(cursor.getColumnIndex("studytime")));
				    bean.setSubject(cursor.getString(cursor.getColumnIndex("study_title")));
				    bean.setStudyPlanID(cursor.getString(cursor.getColumnIndex("StudyPlanID")));
				    arr.add(bean);
				}
				cursor.close();
			    msg.obj=arr;
			    
			}
			// Sending from doInBackground is allowed because sendToTarget queues the message to
			// the handler's own thread.
			msg.sendToTarget();
		} catch (Exception e) {
			e.printStackTrace();
			// Callers show this string as an error dialog.
			msg.obj="下载失败";
			msg.sendToTarget();
		}
		return null;
	}
}
