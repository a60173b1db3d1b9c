/*
 * Row holder stored in a list row's tag so its text view can be reused.
 */
package com.soltaza.haitiankaoyantoolbox.kaoyanInformation;

import android.widget.TextView;

class ViewText{
	TextView text;
}
