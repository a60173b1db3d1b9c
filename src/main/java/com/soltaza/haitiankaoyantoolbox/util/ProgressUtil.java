/*
 * Keeps at most one non-cancelable progress dialog in a static field: show closes any open one
 * before opening a new one, and hide closes it.
 */
package com.soltaza.haitiankaoyantoolbox.util;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressUtil {

	private static ProgressDialog dialog;

	public static void show(Context context, String message) {
		hide();
		dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		dialog.setCancelable(false);
		dialog.show();
	}

	public static void hide() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// Cleared even when nothing was showing, so the old dialog and its context are not kept.
		dialog = null;
	}
}
