/*
 * An activity that only calls the base onCreate and sets no layout or views.
 */
package com.soltaza.haitiankaoyantoolbox.commencementNotice;

import android.app.Activity;
import android.os.Bundle;

public class CommencementNoticeActivity extends Activity {
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
