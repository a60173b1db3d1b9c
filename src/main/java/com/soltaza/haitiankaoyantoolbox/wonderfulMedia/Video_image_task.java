/*
 * Fetches one bitmap per image address on a background thread and sends them to the supplied
 * Message as an ArrayList in the same order as the addresses, or sends an error text when the
 * address array is null.
 */
package com.soltaza.haitiankaoyantoolbox.wonderfulMedia;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Message;

import com.soltaza.haitiankaoyantoolbox.util.Get_pictures;

import java.util.ArrayList;

public class Video_image_task extends AsyncTask<Void, Void, String>
{
	private Message msg;
	private String[] urls;

	public Video_image_task(String[] urls,Message msg)
	{
		this.msg=msg;
		this.urls=urls;
	}
	@Override
	protected String doInBackground(Void... params)
	{
		ArrayList<Bitmap> bitmap=new ArrayList<Bitmap>();
		if(urls!=null)
		{
			for (int i = 0; i < urls.length; i++)
			{
				Bitmap bit=Get_pictures.getHttpBitmap(urls[i]);
				// Each result is added as returned, so list index i always matches urls[i];
				// Wonderful_listen depends on this order when it writes thumbnails over its
				// placeholders.
				bitmap.add(bit);
			}
			msg.obj=bitmap;
			msg.sendToTarget();
		}
		else
		{
			msg.obj="获取图片失败";
			msg.sendToTarget();
		}
		return null;
	}

}
