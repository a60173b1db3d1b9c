/*
 * Downloads one e-book off the UI thread and reports back through the message it was given. obj
 * comes in as the URL and is replaced either by File_download.downbook's result or by a failure
 * text. Both paths send the same message, keeping its arg1 and what.
 */
package com.soltaza.haitiankaoyantoolbox.memberService;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.soltaza.haitiankaoyantoolbox.util.File_download;

// Adapter异步任务类（完成对电子书的下载）
public class MemberServiceMain_Adapter_task extends AsyncTask<Void, Void, String>{
	private Message msg;
	private Handler handler;

	public MemberServiceMain_Adapter_task(Message msg, Handler handler) {
		this.msg = msg;
		this.handler = handler;
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			File_download file=new File_download();
			msg.obj = file.downbook(msg.obj.toString(), handler);
			msg.sendToTarget();
		} catch (Exception e) {
			e.printStackTrace();
			msg.obj = "下载失败，"+"点击按钮重新下载";
			msg.sendToTarget();
		}
		return null;
	}
}
