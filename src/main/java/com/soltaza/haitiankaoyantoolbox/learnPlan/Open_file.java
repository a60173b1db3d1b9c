/*
 * Builds view intents that hand a downloaded file to another app. Each public method turns a path
 * into a Uri and pairs it with a fixed MIME type through getIntent. The intent is only built here;
 * the caller starts it.
 */
package com.soltaza.haitiankaoyantoolbox.learnPlan;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

// 用外部程序打开已下载的文件
public class Open_file {

	// isFile为true时param是本地文件路径，否则是Uri字符串
	public static Intent getTextFileIntent(String param, boolean isFile) {
		// When isFile is false the string is parsed as it is, so it must already be a complete
		// URI.
		Uri uri = isFile ? Uri.fromFile(new File(param)) : Uri.parse(param);
		return getIntent(uri, "text/plain");
	}

	public static Intent getWordFileIntent(String param) {
		return getIntent(Uri.fromFile(new File(param)), "application/msword");
	}

	public static Intent getPdfFileIntent(String param) {
		return getIntent(Uri.fromFile(new File(param)), "application/pdf");
	}

	public static Intent getChmFileIntent(String param) {
		return getIntent(Uri.fromFile(new File(param)), "application/x-chm");
	}

	public static Intent getPptFileIntent(String param) {
		return getIntent(Uri.fromFile(new File(param)), "application/vnd.ms-powerpoint");
	}

	public static Intent getExcelFileIntent(String param) {
		return getIntent(Uri.fromFile(new File(param)), "application/vnd.ms-excel");
	}

	/**
	 * Data and type are set in one call because setData alone clears the type and setType alone
	 * clears the data.
	 */
	private static Intent getIntent(Uri uri, String type) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setDataAndType(uri, type);
		return intent;
	}
}
