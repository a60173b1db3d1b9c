/*
 * Static helpers for files under fixed /sdcard/haitian folders, which turn download URLs into
 * local names and check for or delete those files. There is also a helper that sizes a ListView to
 * the full height of its rows.
 */
package com.soltaza.haitiankaoyantoolbox.util;

import java.io.File;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class Utils {

	//由下载地址得到本地文件名，0为视频（解压后的3gp）
	public static String returnFileName(int state, String url) {
		// Keeps the text after the last slash; a URL with no slash gives -1 + 1 = 0, so the whole
		// string is kept.
		String name = url.substring(url.lastIndexOf("/") + 1);
		if (state == 0) {
			// Keeps the text before the first dot and adds .3gp, so a/lesson1.part.zip gives
			// lesson1.3gp.
			return name.split("\\.")[0] + ".3gp";
		}
		return name;
	}

	public static boolean exists_3gp(String fileName) {
		return new File("/sdcard/haitian/video/" + fileName).exists();
	}

	public static String returnBookname(String url) {
		return url.substring(url.lastIndexOf("/") + 1);
	}

	public static boolean exists_book(String name) {
		return new File("/sdcard/haitian/book/" + name).exists();
	}

	public static boolean deletebook(String name) {
		// Returns false if the file is missing or cannot be deleted.
		return new File("/sdcard/haitian/book/" + name).delete();
	}

	//ScrollView中的ListView显示全部条目
	public static void setListViewHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int height = 0;
		// Builds each row fresh and measures it with unspecified size, then adds up the heights.
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Adds one divider between each pair of rows: 3 rows of 50 px with 2 px dividers give 150
		// + 2 × 2 = 154.
		params.height = height + listView.getDividerHeight() * (adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}
}
