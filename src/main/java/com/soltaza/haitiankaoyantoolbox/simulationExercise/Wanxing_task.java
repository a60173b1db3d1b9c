/*
 * Loads one exam paper as a list of ScoreBean and hands it back through a single Message. On entry
 * msg.obj must hold the request URL. With a network and no cached file, the list is fetched by
 * POST with map as parameters and parsed with Gson, and its raw JSON is written to the cache by
 * Content_task. Otherwise the cached JSON under haitian/wanxing, named by examPaperID, is parsed
 * instead. doInBackground assigns examPaperFile before Content_task reads it, and the receiver
 * gets either an ArrayList<ScoreBean> or a failure string in msg.obj, so it must check the type.
 */
package com.soltaza.haitiankaoyantoolbox.simulationExercise;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltaza.haitiankaoyantoolbox.util.IsNetWork;
import com.soltaza.haitiankaoyantoolbox.util.RequestParseJsonData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;

public class Wanxing_task extends AsyncTask<Void, Void, String> {
	private String url;
	private Activity activity;
	private HashMap<String, String> map;
	private Message msg;
	private File wanxingDir;
	private File examPaperFile;
	private String examPaperID;

	public Wanxing_task(Message msg, HashMap<String, String> map,
			Activity activity, String examPaperID) {
		super();
		this.msg = msg;
		this.map = map;
		this.activity = activity;
		this.examPaperID = examPaperID;
	}

	/**
	 * Writes the raw JSON into the cache file only when external storage is mounted, the file is
	 * absent and examPaperID is not "-1". It reads the outer examPaperFile and examPaperID, so it
	 * works only after doInBackground has set them.
	 */
	public class Content_task extends AsyncTask<Void, Void, String> {

		private String cont;

		// 内容存储
		public Content_task(String cont) {
			super();
			this.cont = cont;

		}

		@Override
		protected String doInBackground(Void... params) {

			FileOutputStream fos;
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				if (!examPaperFile.exists()) {
					try {

						if (!examPaperID.equals("-1") && !examPaperFile.exists()) {
							examPaperFile.createNewFile();
						}
						if (!examPaperID.equals("-1")) {
							fos = new FileOutputStream(
									Environment.getExternalStorageDirectory()
											+ "/haitian/wanxing/"
											+ examPaperID);
							fos.write(cont.getBytes("UTF-8"));
							fos.close();
						}
					} catch (MalformedURLException e1) {
						e1.printStackTrace();
					} 
					catch (IOException e) {
						e.printStackTrace();
					}
				} 
			} 
			return null;
		}

	}

	@Override
	protected String doInBackground(Void... params) {
		wanxingDir = new File(Environment.getExternalStorageDirectory()
				+ "/haitian/wanxing/");
		examPaperFile = new File(Environment.getExternalStorageDirectory()
				+ "/haitian/wanxing/" + examPaperID);

		// 判断有文件夹没有就新建
		if (!wanxingDir.exists()) {
			wanxingDir.mkdirs();
		}

		if (IsNetWork.isNet(activity)) {
			// 网络连接正常
			try {
				/*
				 * 判断试卷内容是否已保存在本机里面 要是在就调用下面这个loadingdata方法
				 * 要是不在就网络请求 然后存入本机文件中
				 */
				File file = new File("/sdcard/haitian/wanxing/"+examPaperID); // 指定文件名及路径
				// A cached file wins even when online, so once the cache file exists the server is
				// not asked again for this paper.
				if (file.exists()) { // 判断文件是否存在

					loadingdata(msg);
				} else {
					url = msg.obj.toString();
					msg.obj = RequestParseJsonData.sendHttpClientPost(url, map,
							"UTF-8");

					Type listType = new TypeToken<ArrayList<ScoreBean>>() {
					}.getType();
					Gson gson = new Gson();
					// Parsing happens before the cache write is started, so malformed JSON throws
					// into the catch below and is never written to the cache.
					ArrayList<ScoreBean> arr = gson.fromJson(
							msg.obj.toString(), listType);
					new Content_task(msg.obj.toString()).execute();
					msg.obj = arr;
					msg.sendToTarget();
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure on the online path ends with 下载失败 in msg.obj, including parse errors
				// that loadingdata does not catch itself, since it only handles IOException.
				msg.obj = "下载失败";
				msg.sendToTarget();
			}
		} else {
			// 网路不正常
			File file = new File("/sdcard/haitian/wanxing/"+examPaperID); // 指定文件名及路径
			if (file.exists()) { // 判断文件是否存在

				try {
					BufferedReader in = new BufferedReader(new FileReader(
							"/sdcard/haitian/wanxing/"+examPaperID));
					StringBuffer buffer = new StringBuffer();
					String line;
					// readLine strips line breaks, so the JSON is rebuilt as one line; whitespace
					// between JSON tokens does not affect parsing.
					while ((line = in.readLine()) != null) {
						buffer.append(line);

					}

					Type listType = new TypeToken<ArrayList<ScoreBean>>() {
					}.getType();
					Gson gson = new Gson();
					ArrayList<ScoreBean> arrlist = gson.fromJson(
							buffer.toString(), listType);
					msg.obj = arrlist;
					msg.sendToTarget();
					in.close();

				} catch (Exception e) {
					msg.obj = "失败";
					msg.sendToTarget();
					e.printStackTrace();
				}
			} else {
			
				// Offline with no cache, the caller receives 失败 and nothing is fetched.
				msg.obj = "失败";
				msg.sendToTarget();
			}
		}

		return null;
	}

	/**
	 * 从本机保存的试卷文件读取内容, 解析后通过msg发送
	 */
	public void loadingdata(Message msg) {

		try {
			BufferedReader in = new BufferedReader(
					new FileReader(
							Environment.getExternalStorageDirectory()
									+ "/haitian/wanxing/" + examPaperID));
			StringBuffer buffer = new StringBuffer();
			String line;
			while ((line = in.readLine()) != null) {
				buffer.append(line);

			}

			Type listType = new TypeToken<ArrayList<ScoreBean>>() {
			}.getType();
			Gson gson = new Gson();
			ArrayList<ScoreBean> arrlist = gson.fromJson(buffer.toString(),
					listType);
			msg.obj = arrlist;
			msg.sendToTarget();
			in.close();

		} catch (IOException e) {
			msg.obj = "下载失败";
			msg.sendToTarget();
			e.printStackTrace();
		}
	}

}
