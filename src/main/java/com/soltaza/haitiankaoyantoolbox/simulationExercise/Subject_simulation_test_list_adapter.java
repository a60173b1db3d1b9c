/*
 * Fills a list with one row per SubjectBean and shows each bean's getSubject() text in a single
 * TextView. Inflated rows are reused through the Bean holder stored as each row's tag.
 */
package com.soltaza.haitiankaoyantoolbox.simulationExercise;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soltaza.haitiankaoyantoolbox.R;
import com.soltaza.haitiankaoyantoolbox.memberService.SubjectBean;

import java.util.ArrayList;

//题目适配器(点击对应View出现题目)
public class Subject_simulation_test_list_adapter extends BaseAdapter {

	private Subject_simulation_test sub;//activity
	public ArrayList<SubjectBean> arr;//实体Bean类集合
	
	public Subject_simulation_test_list_adapter(Subject_simulation_test sub,ArrayList<SubjectBean> arr){
		this.sub=sub;
		this.arr=arr;
	}
	
	@Override
	public int getCount() {
		return arr.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null, and getItemId always returns 0, so item data comes from arr.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Bean bean;
		// A new row is inflated only when no recycled view is passed in; otherwise the holder is
		// taken back from the tag.
		if (convertView==null) {
			convertView=LayoutInflater.from(sub).inflate(R.layout.subject_test_button_layout, null);
			bean=new Bean();
			bean.subject_test_button_left=(TextView) convertView.findViewById(R.id.subject_test_button_left);//题目标题
			convertView.setTag(bean);
		}else {
			bean=(Bean) convertView.getTag();
		}
		bean.subject_test_button_left.setText(arr.get(position).getSubject());
		// Stores the whole list as the parent's tag on every call.
		parent.setTag(arr);
		return convertView;
	}

	public class Bean{
		public TextView subject_test_button_left;
	}

}
