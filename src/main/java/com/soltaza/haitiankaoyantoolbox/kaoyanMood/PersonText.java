/*
 * Holds the nine widget references of one mood row, so a view holder needs only one lookup per
 * inflated view.
 */
package com.soltaza.haitiankaoyantoolbox.kaoyanMood;

import android.widget.ImageView;
import android.widget.TextView;

class PersonText {
	public TextView NickName;
	public TextView FrameContent;
	public TextView DingNum;
	public TextView CaiNum;
	public TextView ShareNum;
	public TextView position;
	public TextView createTime;
	public ImageView sexMark;
	public ImageView FaceImage;
}
