/*
 * Downloads one file on a background thread and reports the outcome through the supplied Message.
 * msg.obj carries the source address in and the result text out, and arg1 is set to 8 on success,
 * 9 when the download returns the failure text or throws, and 10 when external storage is not
 * mounted.
 */
package com.soltaza.haitiankaoyantoolbox.wonderfulMedia;

import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.soltaza.haitiankaoyantoolbox.util.File_download;

public class File_download_task extends AsyncTask<Void, Void, String>
{
	private Message msg;
	private Handler handler;
	
	public File_download_task(Message msg, Handler handler)
	{
		this.msg=msg;
		this.handler=handler;
	}
	
	@Override
	protected String doInBackground(Void... params)
	{
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			try
			{
				// msg.obj must be non-null on entry, since its string form is the address passed
				// to downLoadFile; the returned value then replaces it.
				msg.obj=new File_download().downLoadFile(0,msg.obj.toString(),handler);
				if("下载失败".equals(msg.obj))
				{
					msg.arg1=9;
				}
				else
				{
					msg.arg1=8;
				}
				msg.sendToTarget();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// An exception is reported with the same code and text as a returned failure, so
				// the receiver handles both the same way.
				msg.arg1=9;
				msg.obj="下载失败";
				msg.sendToTarget();
			}
		}
		else
		{
			msg.arg1=10;
			msg.obj="没有存储卡，无法下载";
			msg.sendToTarget();
		}
		return null;
	}

}
