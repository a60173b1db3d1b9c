/*
 * Shows a modal alert with a fixed title, the given message and one button that only closes it.
 */
package com.soltaza.haitiankaoyantoolbox.util;

import android.app.AlertDialog;
import android.content.Context;

public class CreateBuilder {

	//提示对话框
	public void show(String message, Context context) {
		new AlertDialog.Builder(context).setTitle("提示").setMessage(message)
				.setPositiveButton("确定", null).show();
	}
}
