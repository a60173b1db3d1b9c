/*
 * Holds the title and time TextViews of one notice row so they can be reused.
 */
package com.soltaza.haitiankaoyantoolbox.commencementNotice;

import android.widget.TextView;

class ViewTest 
{
	public TextView textView_title;
	public TextView textView_time;
}
