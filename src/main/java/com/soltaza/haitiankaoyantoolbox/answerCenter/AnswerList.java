/*
 * Plain holder grouping two TextView references with a String ID.
 */
package com.soltaza.haitiankaoyantoolbox.answerCenter;

import android.widget.TextView;

class AnswerList {
	public TextView list_text, isOrNot;
	public String ID;
}
