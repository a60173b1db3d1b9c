/*
 * Binds ImportantBean items to the important points ListView and shows each item's subject in a
 * single text row. The row count comes from the public count field, which ImportantActivity sets
 * and raises as it appends pages to the public test list.
 */
package com.soltaza.haitiankaoyantoolbox.kaoyanimportant;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soltaza.haitiankaoyantoolbox.R;

import java.util.List;

public class ImportantAdapter extends BaseAdapter{
	private ImportantActivity info;
	public List<ImportantBean> test;
	/**
	 * Must not exceed test.size(), since getView reads test at every position below count.
	 */
	public int count=20;//提交总数
	
	
	public ImportantAdapter(ImportantActivity information,List<ImportantBean> test){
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
		
		LayoutInflater auf=null;
		View layout=null;
		layout=convertView;
		TextView title=null;
		//布局
			if(auf==null){
			auf=LayoutInflater.from(info);
			layout=auf.inflate(R.layout.information_content, null);
			title=(TextView)layout.findViewById(R.id.info_text);
			layout.setTag(title);
		}else{
			title=(TextView)layout.getTag();
		}
		title.setText(test.get(position).getSubject());
		parent.setTag(test);
		return layout;
	}
	
}
