/*
 * Renders chat history rows from three parallel lists: content gives the text, time the timestamp,
 * and mark the side, with true drawn as a left bubble beside youicon and false as a right bubble
 * beside myicon. The owning activity fills the lists and icons directly through the public fields.
 */
package com.soltaza.haitiankaoyantoolbox.memberService;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltaza.haitiankaoyantoolbox.R;

import java.util.ArrayList;

public class History_adapter extends BaseAdapter {
	/**
	 * mark, content and time must stay the same length; getCount uses content alone, so a shorter
	 * mark or time list makes getView throw IndexOutOfBoundsException.
	 */
	public ArrayList<Boolean> mark = new ArrayList<Boolean>();
	public ArrayList<String> content = new ArrayList<String>();
	public ArrayList<String> time = new ArrayList<String>();
	public Bitmap myicon;
	public Bitmap youicon;
	public SQLiteDatabase database;
	private ViewHolder viewHolder;
	private Activity window;

	public History_adapter(Activity window) {
		this.window = window;
	}

	@Override
	public int getCount() {
		return content.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int arg0, View arg1, ViewGroup arg2) {
		// Row views are recycled, and icons are applied only when a row is first inflated, so
		// icons assigned later reach only rows inflated after that.
		viewHolder = null;
		if (arg1 == null) {
			arg1 = LayoutInflater.from(window).inflate(
					R.layout.chat_window_item, null);
			viewHolder = new ViewHolder();
			viewHolder.left = (LinearLayout) arg1
					.findViewById(R.id.chat_window_left_item);
			viewHolder.right = (LinearLayout) arg1
					.findViewById(R.id.chat_window_right_item);
			viewHolder.left_icon = (ImageView) arg1
					.findViewById(R.id.chat_current_pop_left_user);
			viewHolder.left_icon.setImageBitmap(youicon);
			viewHolder.right_icon = (ImageView) arg1
					.findViewById(R.id.chat_current_pop_right_user);
			viewHolder.right_icon.setImageBitmap(myicon);
			viewHolder.pop_left = (TextView) arg1
					.findViewById(R.id.chat_current_pop_left);
			viewHolder.pop_right = (TextView) arg1
					.findViewById(R.id.chat_current_pop_right);
			viewHolder.chat_time = (TextView) arg1
					.findViewById(R.id.chat_current_time);
			arg1.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) arg1.getTag();
		}
		// Backgrounds, time and side are reset on every call because a recycled view may still
		// show another row's state.
		viewHolder.pop_left.setBackgroundResource(R.drawable.chat_history_pop_left_bg);
		viewHolder.pop_right.setBackgroundResource(R.drawable.chat_history_pop_right_bg);
		viewHolder.chat_time.setText(time.get(arg0));
		if (mark.get(arg0)) {
			viewHolder.left.setVisibility(View.VISIBLE);
			viewHolder.right.setVisibility(View.GONE);
			viewHolder.pop_left.setText(content.get(arg0));
		} else {
			viewHolder.right.setVisibility(View.VISIBLE);
			viewHolder.left.setVisibility(View.GONE);
			viewHolder.pop_right.setText(content.get(arg0));
		}
		return arg1;
	}

	public class ViewHolder {
		public ImageView left_icon;
		public ImageView right_icon;
		public TextView pop_left;
		public TextView pop_right;
		public TextView chat_time;
		public LinearLayout left;
		public LinearLayout right;
	}
}
