/*
 * An activity that only runs the base creation step and sets no content view.
 */
package com.soltaza.haitiankaoyantoolbox.kaoyanCommon;

import android.app.Activity;
import android.os.Bundle;

public class KaoyanCommonActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
