/*
 * View holder that AnswerQuestionAdapter keeps in each row's tag; getView re-points its fields to
 * the question or reply views.
 */
package com.soltaza.haitiankaoyantoolbox.answerCenter;

import android.widget.ImageView;
import android.widget.TextView;

class Answer_res{
	public ImageView FaceImage;
	public TextView NickName;
	public TextView GuestBookContent;
}
