/*
 * Handles images in HTML text in two steps: as an Html.ImageGetter it stores each image's source
 * in imgstr and returns a transparent placeholder, and getHttpBitmap downloads and decodes a
 * bitmap from such an address, giving null on any failure, including a 10-second connect or read
 * timeout.
 */
package com.soltaza.haitiankaoyantoolbox.util;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;

public class Get_pictures implements Html.ImageGetter {

	//html中图片的地址
	public String imgstr;

	@Override
	public Drawable getDrawable(String source) {
		// Each call overwrites the field, so when the HTML has several images only the last source
		// is kept.
		imgstr = source;
		return new ColorDrawable(0);
	}

	//根据地址下载图片
	public static Bitmap getHttpBitmap(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
