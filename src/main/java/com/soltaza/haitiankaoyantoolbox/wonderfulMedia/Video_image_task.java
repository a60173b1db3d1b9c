package com.soltaza.haitiankaoyantoolbox.wonderfulMedia;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Message;

import com.soltaza.haitiankaoyantoolbox.util.Get_pictures;

import java.util.ArrayList;

public class Video_image_task extends AsyncTask<Void, Void, String>
{
	private Message msg;
	private String[] string;

	public Video_image_task(String[] string,Message msg)
	{
		this.msg=msg;
		this.string=string;
	}
	@Override
	protected String doInBackground(Void... params)
	{
		ArrayList<Bitmap> bitmap=new ArrayList<Bitmap>();
		if(string!=null)
		{
			for (int i = 0; i < string.length; i++)
			{
				Bitmap bit=Get_pictures.getHttpBitmap(string[i]);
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
