/*
 * Binds a list of SMBean notices to list rows, showing each notice's subject and creation time in
 * a reused row view. The row's TextViews are cached in a ViewTest stored as the view's tag. The
 * row count comes from the public count field, not from the list size, so the caller must keep
 * count no larger than the list.
 */
package com.soltaza.haitiankaoyantoolbox.commencementNotice;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soltaza.haitiankaoyantoolbox.R;

import java.util.List;

public class MessageAdapter extends BaseAdapter {

	private SchoolMessageActivity info;
	/**
	 * Starts at 20, and callers overwrite it with the number of rows to show; getView indexes test
	 * with positions 0 to count minus one.
	 */
	public int count = 20;
	public List<SMBean> test;
	
	public MessageAdapter(SchoolMessageActivity information,List<SMBean> test) 
	{
		this.info = information;
		this.test = test;
	}
	
	@Override
	public int getCount() 
	{	
		return count;
	}

	@Override
	public Object getItem(int position) 
	{
		return position;
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewTest viewTest;
		if(convertView == null)
		{
			viewTest = new ViewTest();
			
			convertView = LayoutInflater.from(info).inflate(R.layout.message_content, null);
			viewTest.textView_title = (TextView) convertView.findViewById(R.id.message_text);
			viewTest.textView_time =(TextView)convertView.findViewById(R.id.message_time);
			convertView.setTag(viewTest);
		}
		else
		{
			viewTest = (ViewTest) convertView.getTag();
		}
		
		viewTest.textView_title.setText(test.get(position).getSubject());
		viewTest.textView_time.setText(test.get(position).getCreatTime());
		
		// Stores the backing list on the ListView so that the item-click handler can read the
		// clicked SMBean back with getTag.
		parent.setTag(test);
		return convertView;
	}
}
