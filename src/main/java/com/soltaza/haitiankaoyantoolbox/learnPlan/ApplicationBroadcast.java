/*
 * Shows the string extra "message" of any broadcast this receiver gets as a long Toast in the
 * given context.
 */
package com.soltaza.haitiankaoyantoolbox.learnPlan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class ApplicationBroadcast extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		Toast.makeText(context, intent.getStringExtra("message"), Toast.LENGTH_LONG).show();
	}
}
