/*
 * Feeds a ListView rows that each show a CommonBean's subject. The row count is the public count
 * field, not the list size, so callers must keep count within the list's bounds because getView
 * indexes the list by position. Every getView call tags the parent view with the list for the
 * click handler to read back.
 */
package com.soltaza.haitiankaoyantoolbox.kaoyanCommon;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soltaza.haitiankaoyantoolbox.R;

import java.util.List;

public class CommonAdapter extends BaseAdapter {
	public int count=20;
	private CommonSenceActivity info;
	public List<CommonBean> test;
	public CommonAdapter(CommonSenceActivity information,List<CommonBean> test) {
		this.info=information;
		this.test=test;
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView text_title=null;
		// Recycled rows carry their TextView in the tag, so findViewById runs only for newly
		// inflated rows.
		if(convertView==null){
			convertView = LayoutInflater.from(info).inflate(R.layout.information_content, null);
			text_title=(TextView) convertView.findViewById(R.id.info_text);
			convertView.setTag(text_title);
		}else{
			text_title=(TextView) convertView.getTag();
		}
		text_title.setText(test.get(position).getSubject());
		// 列表数据挂在父视图上，供点击时取用
		parent.setTag(test);
		return convertView;
	}

}
