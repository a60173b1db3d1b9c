/*
 * Loads the questions of one exam paper and delivers them through the caller's Message: obj ends
 * as the question list or as an error string. Online, a paper already stored in test_content is
 * read back by loadingdata. Otherwise, including when examPaperID is "-1", the list is downloaded
 * by POST, parsed with Gson, sent at once, and stored in the background by Content_task. Offline,
 * only stored papers load, and a missing one reports 试卷不存在. Content_task stores image questions as
 * PNG bytes fetched from the link in their HTML, and stores text questions as text.
 */
package com.soltaza.haitiankaoyantoolbox.simulationExercise;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Html;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltaza.haitiankaoyantoolbox.util.Get_pictures;
import com.soltaza.haitiankaoyantoolbox.util.IsNetWork;
import com.soltaza.haitiankaoyantoolbox.util.RequestParseJsonData;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class Subject_problem_title_task extends
		AsyncTask<Void, Void, String> {
	/**
	 * obj holds the request URL on entry and is replaced by the list or an error string before
	 * sendToTarget.
	 */
	private Message msg;
	private HashMap<String, String> map;
	private ArrayList<Subject_problem_Bean> arr;
	private Handler handler;
	private Activity activity;
	private SQLiteDatabase database;
	private String examPaperID;

	public Subject_problem_title_task(Message msg,
			HashMap<String, String> map,
			Handler handler,Activity activity, SQLiteDatabase database,
			String examPaperID) {
		this.msg = msg;
		this.map = map;
		this.handler = handler;
		this.activity = activity;
		this.database = database;
		this.examPaperID = examPaperID;
	}

	@Override
	protected String doInBackground(Void... params) {
		// 判断网络状况
		if (IsNetWork.isNet(activity)) {
			Cursor cursor = null;
			try {
				// For "-1" no lookup is made and cursor stays null. The && below short-circuits
				// before moveToNext, so that null cursor is never touched.
				if (!examPaperID.equals("-1")) {
					cursor = database.query("test_content", null, "shijuanid=?",
						new String[] { examPaperID }, null, null, null);
				}
				if (!examPaperID.equals("-1")&&cursor.moveToNext()) {
					// Closed first because loadingdata runs its own query over the same rows.
					cursor.close();
					//取出数据
					loadingdata();
				} else {
					if (cursor != null) {
						cursor.close();
					}
					msg.obj = RequestParseJsonData.sendHttpClientPost(
							msg.obj.toString(), map, "UTF-8");
					Type listType = new TypeToken<ArrayList<Subject_problem_Bean>>(){}.getType();
					Gson gson = new Gson();
					arr = gson.fromJson(msg.obj.toString(), listType);
					Message msg=handler.obtainMessage();
					msg.arg1 = 8;
					// 后台存入答题内容
					new Content_task(arr).execute();
					// this.msg is needed because the local msg declared above shadows the field.
					this.msg.obj = arr;
					this.msg.sendToTarget();
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any network or parse failure on the download path ends here and reports 下载失败.
				msg.obj = "下载失败";
				msg.sendToTarget();
			}
		} else {
			Cursor cursor = database.query("test_content", null, "shijuanid=?",
					new String[] { examPaperID }, null, null, null);
			if (cursor.moveToNext()) {
				cursor.close();
				loadingdata();
			} else {
				msg.obj = "试卷不存在";
				msg.sendToTarget();
			}
		}
		return null;
	}
	
	/**
	 * Rebuilds the beans from every row stored under examPaperID, in query order. Image questions
	 * come back with subject "0" and their PNG bytes in by, while text rows carry no blob.
	 */
	public void loadingdata(){
		Cursor cursor = database.query("test_content", null, "shijuanid=?",
				new String[] { examPaperID }, null, null, null);
		arr = new ArrayList<Subject_problem_Bean>();
		while (cursor.moveToNext()) {
			Subject_problem_Bean bean = new Subject_problem_Bean();
			bean.setProblemType(cursor.getString(cursor
					.getColumnIndex("problemtype")));
			bean.setSubject(cursor.getString(cursor
					.getColumnIndex("subject")));
			bean.setAnswer(cursor.getString(cursor
					.getColumnIndex("answer")));
			bean.setAllSelect(cursor.getString(cursor
					.getColumnIndex("allselect")));
			bean.setScore(cursor.getString(cursor.getColumnIndex("score")));
			bean.setShijuanid(cursor.getString(cursor
					.getColumnIndex("shijuanid")));
			bean.setBy(cursor.getBlob(cursor
					.getColumnIndex("subjectimg")));
			arr.add(bean);
		}
		cursor.close();
		msg.obj = arr;
		msg.sendToTarget();
	}
	
	/**
	 * Stores a freshly downloaded paper at most once per examPaperID. It reads the shared database
	 * and examPaperID of the enclosing task.
	 */
	public class Content_task extends AsyncTask<Void,Void,String> {
		private ArrayList<Subject_problem_Bean> array;

		public Content_task(ArrayList<Subject_problem_Bean> array) {
			this.array = array;
		}

		@Override
		protected String doInBackground(Void... params) {
			Cursor cursor = null;
			try {
				// Rows under "-1" are dropped on every store, so a paper fetched with ID "-1"
				// replaces the previous one instead of piling up.
				database.delete("test_content", "shijuanid=?", new String[] { "-1" });
				//判断数据库中是否已存有该试卷
				cursor = database.query("test_content", null,"shijuanid=?", new String[] {examPaperID}, null, null, null);
				if (!cursor.moveToNext()) {
					for (Subject_problem_Bean bean : array) {
						// 截取带有#S#的字段
						if (bean.Subject.contains("#S#")) {
							// 取出图片连接
							Get_pictures gp = new Get_pictures();
							// #S# is turned back into an apostrophe before HTML parsing;
							// Get_pictures, passed as the image getter, records the image link in
							// imgstr.
							Html.fromHtml(bean.Subject.replaceAll("#S#", "'"), gp, null);
							// 获得图片
							Bitmap bm = Get_pictures.getHttpBitmap(gp.imgstr);
							// 按每像素4字节预估输出缓冲区大小
							int size_pic = bm.getWidth() * bm.getHeight() * 4;
							// 生成Byte数组
							ByteArrayOutputStream baos = new ByteArrayOutputStream(size_pic);
							// 格式：PNG 图片质量：100 输出流：baos
							bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
							// 开始存图片和另外一些东西
							ContentValues cv = new ContentValues();
							cv.put("problemtype", bean.ProblemType);
							cv.put("subjectimg", baos.toByteArray());
							cv.put("subject", "0");
							cv.put("answer", bean.Answer);
							cv.put("allselect", bean.AllSelect);
							cv.put("score", bean.Score);
							// Keyed by examPaperID rather than the bean's own shijuanid, so the
							// rows match the lookups in doInBackground and loadingdata.
							cv.put("shijuanid", examPaperID);
							if (database != null) {
								database.insert("test_content", null,cv);
							}
						}else{
							//开始存除图片以外另外一些东西
							ContentValues cv = new ContentValues();
							cv.put("problemtype", bean.ProblemType);
							cv.put("subject", bean.Subject);
							cv.put("answer", bean.Answer);
							cv.put("allselect", bean.AllSelect);
							cv.put("score", bean.Score);
							cv.put("shijuanid", examPaperID);
							if (database != null) {
								database.insert("test_content", null,cv);
							}
						}
					}
					
				} 
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
				//存入中途失败(如图片下载失败)：关闭游标，删掉已存入的半张试卷，下次重新下载
				if (cursor != null) {
					cursor.close();
				}
				if (database.isOpen()) {
					database.delete("test_content", "shijuanid=?", new String[] { examPaperID });
				}
			}
			return null;
		}
	}

}
