/*
 * Feeds SubjectBean study-plan entries to a list view, one two-line row per entry showing its
 * subject and where it comes from. A new row is inflated once, and its text views are kept in a
 * Bean holder on the view's tag for reuse.
 */
package com.soltaza.haitiankaoyantoolbox.learnPlan;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soltaza.haitiankaoyantoolbox.R;
import com.soltaza.haitiankaoyantoolbox.memberService.SubjectBean;

import java.util.ArrayList;

//学习计划列表适配器
public class Study_supervision_adapter extends BaseAdapter {

	private Study_supervision_list activity;//activity
	/**
	 * Every call reads this list directly, so a caller that changes it must then refresh the
	 * adapter.
	 */
	public ArrayList<SubjectBean> array;//学习计划集合
	
	public Study_supervision_adapter(Study_supervision_list activity,ArrayList<SubjectBean> array){
		this.activity=activity;
		this.array=array;
	}
	
	@Override
	public int getCount() {
		return array.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null rather than the entry, so code that needs a row's data must read array
		// itself.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports ID 0, so IDs cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Bean bean;
		// A new row is inflated and looked up once; a recycled row gets its holder back from the
		// tag and skips findViewById.
		if (convertView==null) {
			convertView=LayoutInflater.from(activity).inflate(R.layout.study_plan_button_layout, null);
			bean=new Bean();
			bean.button_plan_top=(TextView) convertView.findViewById(R.id.button_plan_top);//计划标题
			bean.button_plan_bottom=(TextView) convertView.findViewById(R.id.button_plan_bottom);//时间/来源
			convertView.setTag(bean);
		}else {
			bean=(Bean) convertView.getTag();
		}
		bean.button_plan_top.setText(array.get(position).getSubject());
		bean.button_plan_bottom.setText(array.get(position).getFromWhere());
		// Each draw also puts the whole list on the parent's tag, so code that holds the list view
		// can reach the entries with getTag.
		parent.setTag(array);
		return convertView;
	}

	/**
	 * Holder for one row's two text views, stored on the row through setTag.
	 */
	public class Bean{
		public TextView button_plan_top,button_plan_bottom;
	}

}
