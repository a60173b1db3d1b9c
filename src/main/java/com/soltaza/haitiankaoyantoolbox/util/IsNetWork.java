/*
 * Reports whether the device has an active network that is currently connected, using the system
 * connectivity service.
 */
package com.soltaza.haitiankaoyantoolbox.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class IsNetWork {

	//判断是否有可用网络
	public static boolean isNet(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// With no active network the info is null, which counts as offline instead of throwing.
		return info != null && info.isConnected();
	}
}
