/*
 * Groups three TextView fields and one LinearLayout; it declares no methods.
 */
package com.soltaza.haitiankaoyantoolbox.dailyWord;

import android.widget.LinearLayout;
import android.widget.TextView;

class Test{
	TextView titme; TextView translate; TextView english; LinearLayout layout;
}
