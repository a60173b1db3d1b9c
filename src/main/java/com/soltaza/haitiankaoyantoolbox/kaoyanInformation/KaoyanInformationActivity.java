/*
 * An activity that only calls the base creation step and sets no content view.
 */
package com.soltaza.haitiankaoyantoolbox.kaoyanInformation;

import android.app.Activity;
import android.os.Bundle;

public class KaoyanInformationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

}
