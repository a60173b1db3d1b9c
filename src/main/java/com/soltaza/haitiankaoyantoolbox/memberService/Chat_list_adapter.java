/*
 * Backs the friend list and the friend-request list with one adapter. The mark field picks the
 * mode: 1 shows each request's message, and any other value shows the user's star level instead.
 * arraylist holds the users, and bitmap holds their avatars at the same positions. Rows are
 * recycled through a ViewHolder stored in each row's tag.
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
import android.widget.TextView;

import com.soltaza.haitiankaoyantoolbox.R;

import java.util.ArrayList;

public class Chat_list_adapter extends BaseAdapter{
	private Activity activity;
	
	public ArrayList<UserBean> arraylist;
	/**
	 * bitmap must have an entry for every position in arraylist, or getView throws; a null entry
	 * falls back to the default image.
	 */
	public ArrayList<Bitmap> bitmap;
	public int mark;//mark为1，显示的是好友请求，否则为好友列表。
	
	public Chat_list_adapter(Activity activity) {
		this.activity=activity;
		arraylist=new ArrayList<UserBean>();
		bitmap=new ArrayList<Bitmap>();
	}
	@Override
	public int getCount() {
		return arraylist.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_chat_list, null);
            viewHolder = new ViewHolder();
            viewHolder.username=(TextView) convertView.findViewById(R.id.chat_list_username);
            viewHolder.level=(TextView) convertView.findViewById(R.id.chat_list_level);
            viewHolder.message=(TextView) convertView.findViewById(R.id.chat_list_message);
            viewHolder.star=(ImageView) convertView.findViewById(R.id.chat_list_star);
            viewHolder.icon=(ImageView) convertView.findViewById(R.id.chat_users_icon);
            viewHolder.have_msg=(TextView) convertView.findViewById(R.id.have_msg);
            convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// INVISIBLE rather than GONE keeps the new-message marker's space in the row, so the
		// layout does not shift.
		if (arraylist.get(position).isBoo()) {
			viewHolder.have_msg.setVisibility(View.VISIBLE);
		}else {
			viewHolder.have_msg.setVisibility(View.INVISIBLE);
		}
		viewHolder.username.setText(arraylist.get(position).getNickName());
		viewHolder.level.setText(arraylist.get(position).getPosition());
		if (bitmap.get(position)!=null) {
		 	viewHolder.icon.setImageBitmap(bitmap.get(position));
		}else {
			// The default avatar is decoded again on every bind that hits a null entry.
			viewHolder.icon.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.img_default));
		}
		// Sex 1 puts the male icon to the left of the level text, and any other number puts the
		// female icon there.
		if (Integer.valueOf(arraylist.get(position).getSex())==1) {
			viewHolder.level.setCompoundDrawablesWithIntrinsicBounds(R.drawable.man, 0, 0, 0);
		}else {
			viewHolder.level.setCompoundDrawablesWithIntrinsicBounds(R.drawable.nv, 0, 0, 0);
		}
		// Both the message and star views are set on every bind, so a recycled row never keeps the
		// mode of its previous use.
		if (mark==1) {
			viewHolder.star.setVisibility(View.GONE);
			viewHolder.message.setVisibility(View.VISIBLE);
			viewHolder.message.setText(arraylist.get(position).getRequestContent());
		}else {
			viewHolder.message.setVisibility(View.GONE);
			viewHolder.star.setVisibility(View.VISIBLE);
			// GroupID 0, 100 and 200 give three, four and five stars; any other value keeps
			// whatever image the recycled row last had.
			switch (Integer.valueOf(arraylist.get(position).getGroupID())) {
			case 0:
				viewHolder.star.setImageResource(R.drawable.bigstar3);
				break;

			case 100:
				viewHolder.star.setImageResource(R.drawable.bigstar4);
				break;
			case 200:
				viewHolder.star.setImageResource(R.drawable.bigstar5);
				break;
			}
		}
		// The whole backing list is attached to the parent view on each bind, so code holding the
		// list view can read it back through getTag().
		parent.setTag(arraylist);
		return convertView;
	}
	
	public class ViewHolder{
		private TextView username;
		private TextView level;
		private TextView message;
		private ImageView star;
		private ImageView icon;
		private TextView have_msg;
		
	}

}
