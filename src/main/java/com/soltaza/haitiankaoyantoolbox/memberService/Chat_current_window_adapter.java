/*
 * Binds one chat conversation to a list view, with one row per message. Three public lists are
 * read side by side by position: mark picks the side (true draws the left bubble, false the
 * right), content holds the text and time holds the timestamp. Callers fill these lists and the
 * two avatar bitmaps, and getView turns them into rows. Rows are recycled through a ViewHolder
 * kept in the row's tag.
 */
package com.soltaza.haitiankaoyantoolbox.memberService;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltaza.haitiankaoyantoolbox.R;

import java.util.ArrayList;

public class Chat_current_window_adapter extends BaseAdapter {
	private Activity window;
	private ViewHolder viewHolder;
	
	/**
	 * mark, content and time are parallel; getCount uses content.size(), so mark and time need at
	 * least as many entries or getView throws IndexOutOfBoundsException.
	 */
	public ArrayList<Boolean> mark=new ArrayList<Boolean>();//true为对面发过来的，false为自己的
	public ArrayList<String> content=new ArrayList<String>();
	public ArrayList<String> time=new ArrayList<String>();
	public Bitmap youicon,myicon;
	
	public Chat_current_window_adapter(Activity window) {
		this.window=window;
	}
	@Override
	public int getCount() {
		
		return content.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        // The holder is cleared on each call and then filled either from a fresh inflation or from
        // the recycled row's tag.
        viewHolder=null;
        if (convertView == null) {
            convertView = LayoutInflater.from(window).inflate(R.layout.chat_window_item, null);
            viewHolder = new ViewHolder();
            viewHolder.left=(LinearLayout) convertView.findViewById(R.id.chat_window_left_item);
            viewHolder.right=(LinearLayout) convertView.findViewById(R.id.chat_window_right_item);
            viewHolder.left_icon=(ImageView) convertView.findViewById(R.id.chat_current_pop_left_user);
            // Avatars are set only when a row is first inflated, so a recycled row keeps the
            // bitmaps it got at that time.
            viewHolder.left_icon.setImageBitmap(youicon);
            viewHolder.right_icon=(ImageView) convertView.findViewById(R.id.chat_current_pop_right_user);
            // When no own avatar was supplied, the default image is decoded once and kept in
            // myicon, so later inflations reuse it.
            if (myicon==null) {
            	myicon=BitmapFactory.decodeResource(window.getResources(), R.drawable.img_default);
			}
            System.out.println("Chat_current_window_adapter,自己头像"+myicon);
            viewHolder.right_icon.setImageBitmap(myicon);
            viewHolder.pop_left=(TextView) convertView.findViewById(R.id.chat_current_pop_left);
            viewHolder.pop_right=(TextView) convertView.findViewById(R.id.chat_current_pop_right);
            viewHolder.chat_time=(TextView) convertView.findViewById(R.id.chat_current_time);
            
            convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
        // Bubble backgrounds are set again on every bind, whether the row is new or recycled.
        viewHolder.pop_left.setBackgroundResource(R.drawable.chat_current_pop_left_bg);
        viewHolder. pop_right.setBackgroundResource(R.drawable.chat_current_pop_right_bg);
        viewHolder.chat_time.setText(time.get(position));
        // For example, if mark.get(3) is true, row 3 shows the left layout with content.get(3) and
        // hides the right one; if it is false, the right layout shows instead.
        if (mark.get(position)) {
        	viewHolder.left.setVisibility(View.VISIBLE);
        	viewHolder.right.setVisibility(View.GONE);
        	viewHolder.pop_left.setText(content.get(position));
		}else {
			viewHolder.right.setVisibility(View.VISIBLE);
        	viewHolder.left.setVisibility(View.GONE);
			viewHolder.pop_right.setText(content.get(position));
		}
      
		return convertView;
	}
	
	public class ViewHolder{
		public ImageView left_icon,right_icon;
		public LinearLayout left,right;
		public TextView pop_left,pop_right;
		public TextView chat_time;
		
	}

}
