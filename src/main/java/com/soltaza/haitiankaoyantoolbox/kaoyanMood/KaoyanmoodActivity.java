/*
 * Declares an activity whose onCreate only runs the base setup, setting no content view.
 */
package com.soltaza.haitiankaoyantoolbox.kaoyanMood;

import android.app.Activity;
import android.os.Bundle;

/**
 * 考研心情
 */
public class KaoyanmoodActivity extends Activity {
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

}
