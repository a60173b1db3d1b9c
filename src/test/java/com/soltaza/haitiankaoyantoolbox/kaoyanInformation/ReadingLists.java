package com.soltaza.haitiankaoyantoolbox.kaoyanInformation;

import java.io.File;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import com.soltaza.haitiankaoyantoolbox.Host;
import com.soltaza.haitiankaoyantoolbox.R;

/** The paged lists of the reading tools (news, daily sentence, key points, common knowledge), as a user works them. */
public class ReadingLists {

	public static String title(Activity activity) {
		return ((TextView) activity.findViewById(R.id.title_text)).getText().toString();
	}

	/** Waits until the list shows this many rows (the "load more" footer not counted). */
	public static void waitRows(ListView list, int rows) {
		// With a footer attached, the adapter counts it as a row, so it is subtracted.
		Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() == rows, 10000);
	}

	/** Taps "load more" and waits for this many rows. */
	public static void more(ListView list, int rows) {
		// The button is found through the list, so this works only while the footer is still
		// attached.
		Host.click(list.findViewById(R.id.load_more));
		waitRows(list, rows);
	}

	/** The text a row shows in one of its views. */
	public static String row(ListView list, int position, int id) {
		// A null convertView makes the adapter build a fresh row, so rows off screen can be read
		// too.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	/** An SD-card copy of an article, gone before a run. */
	public static File cached(String dir, String id) {
		File f = new File("/sdcard/haitian/" + dir + "/" + id);
		// A missing file is fine. The return value of delete is ignored.
		f.delete();
		return f;
	}

	/** A WebView as the platform has it: a page loaded from any thread but the main one throws. */
	@Implements(WebView.class)
	public static class MainThreadWebView extends ShadowWebView {
		@Implementation
		@Override
		protected void loadUrl(String url) {
			// Comparing loopers tells the main thread from any other.
			if (Looper.myLooper() != Looper.getMainLooper()) {
				throw new IllegalStateException("WebView.loadUrl called on thread " + Thread.currentThread().getName());
			}
			super.loadUrl(url);
		}
	}
}
