/*
 * Static helpers: a preferences store that init must set up first, input format checks picked by a
 * type number, a centered popup message, and line-break clean-up for server text. Before init,
 * reads give an empty string and writes are dropped without error.
 */
package com.soltaza.haitiankaoyantoolbox.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.soltaza.haitiankaoyantoolbox.R;

public class ShareData {

	private static SharedPreferences share;

	public static void init(Context context, String name) {
		share = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	//未初始化或没有该值时返回""
	public static String getShareStringData(String key) {
		if (share == null) {
			return "";
		}
		return share.getString(key, "");
	}

	public static void setShareStringData(String key, String value) {
		if (share != null) {
			// commit writes synchronously and blocks the calling thread until the value is saved.
			share.edit().putString(key, value).commit();
		}
	}

	//格式验证：1用户名 2邮箱 3手机号 4验证码 5密码 6重复密码
	public static boolean checkFormat(int type, String s) {
		String regex;
		// Types 1, 5, 6 and any other number use the default rule.
		switch (type) {
		case 2:
			regex = "^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$";
			break;
		case 3:
			// Eleven digits, starting with 1 and then 3 to 9: 13812345678 passes and 12812345678
			// fails.
			regex = "^1[3-9]\\d{9}$";
			break;
		case 4:
			// Exactly four digits, so 12345 fails.
			regex = "^\\d{4}$";
			break;
		default:
			// \w allows letters, digits and underscore, so abc_12 passes and abc-12 fails.
			regex = "^\\w{6,16}$";
		}
		// A null input returns false instead of throwing.
		return s != null && s.matches(regex);
	}

	//弹出提示框
	public static void showPopWindow(Activity activity, int layoutId, String title, String mess, String score) {
		View view = LayoutInflater.from(activity).inflate(layoutId, null);
		// The layout must contain pop_title, warn_mess, score and login_error_btn, or the lookups
		// below return null.
		final PopupWindow pw = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		((TextView) view.findViewById(R.id.pop_title)).setText(title);
		((TextView) view.findViewById(R.id.warn_mess)).setText(mess);
		((TextView) view.findViewById(R.id.score)).setText(score);
		Button enterBtn = (Button) view.findViewById(R.id.login_error_btn);
		enterBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// This button is the only way to close the popup that is set up here.
				pw.dismiss();
			}
		});
		pw.setTouchable(true);
		pw.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}

	//转行
	public static String stringToJson(String s) {
		if (s == null) {
			return "";
		}
		// The \r\n alternative comes before \n, so that pair becomes one newline. Examples: a<BR
		// />b becomes two lines, and a literal backslash-n also becomes a real line break.
		return s.replaceAll("(?i)<br\\s*/?>|\\\\r\\\\n|\\\\n", "\n");
	}
}
