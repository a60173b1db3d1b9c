/*
 * Activity with no content of its own; creation only calls the base implementation.
 */
package com.soltaza.haitiankaoyantoolbox.kaoyanimportant;

import android.app.Activity;
import android.os.Bundle;

public class KaoyanCommonActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
