/*
 * Backs the news headline list: each row inflates one layout holding a single text view and shows
 * the subject of the entry at its position. The row count comes from the public count field, which
 * the list screen sets, not from the list size, so count must stay no larger than the list.
 */
package com.soltaza.haitiankaoyantoolbox.kaoyanInformation;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soltaza.haitiankaoyantoolbox.R;

import java.util.List;

public class InfoAdapter extends BaseAdapter{
	private InformationActivity info;
	public List<InfoBean> test = null;
	public Cursor cursor;
	/**
	 * Stays 20 until the list screen overwrites it.
	 */
	public int count = 20;
	
	public InfoAdapter(InformationActivity information, List<InfoBean> test){
		this.info = information;
		this.test = test;
		for(InfoBean one: test){
			System.out.println("shijian="+one.getSubject());
		}
	}
	
	public InfoAdapter(InformationActivity information, List<InfoBean> test, Cursor cursor){
		this.info = information;
		this.test = test;
		this.cursor = cursor;
	}
	

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int pos) {
		return pos;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		ViewText viewtext;
		// A recycled row already carries its holder in the tag, so findViewById runs only when a
		// row is first inflated.
		if(view == null){
			viewtext = new ViewText();
			view = LayoutInflater.from(info).inflate(R.layout.information_content, null);
			viewtext.text = (TextView) view.findViewById(R.id.info_text);
			view.setTag(viewtext);
		}else {
			viewtext = (ViewText) view.getTag();
		}
		viewtext.text.setText(test.get(pos).getSubject());
		// Puts the whole list on the parent view so the item click handler can read an entry back
		// by position.
		parent.setTag(test);
		return view;
	}
}
