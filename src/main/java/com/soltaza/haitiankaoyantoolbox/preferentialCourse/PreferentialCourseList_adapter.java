/*
 * Binds course rows, each a map of strings, to list item views, reusing row views through a
 * ViewHolder kept in each view's tag. The list passed in is stored, not copied, and addList
 * appends later pages to it; the activity reads the public list to map a tapped position to a
 * CourseID.
 */
package com.soltaza.haitiankaoyantoolbox.preferentialCourse;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soltaza.haitiankaoyantoolbox.R;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("ParserError")
public class PreferentialCourseList_adapter extends BaseAdapter {
	private PreferentialCourseList preferentialCourseList;
	/**
	 * Public so the activity can check its size and read rows; the constructor replaces this
	 * initial empty list.
	 */
	public ArrayList<HashMap<String, String>> arrayList=new ArrayList<HashMap<String,String>>();
	public PreferentialCourseList_adapter(PreferentialCourseList preferentialCourseList,ArrayList<HashMap<String, String>> arrayList) {
		this.preferentialCourseList=preferentialCourseList;
		this.arrayList=arrayList;	
	}
	public int getCount() {
		return arrayList.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}
	/**
	 * A new view is inflated only when none is recycled; its TextViews are looked up once and kept
	 * in the tag, so later calls just rebind text.
	 */
	public View getView( int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder;
		if(convertView==null){
			convertView=LayoutInflater.from(preferentialCourseList).inflate(R.layout.preferentialcourse_item, null);
			viewholder=new ViewHolder();
			viewholder.areaTw=(TextView) convertView.findViewById(R.id.area);
			viewholder.courseNameTw=(TextView)convertView.findViewById(R.id.subject_name);
			viewholder.courseTimeTw=(TextView)convertView.findViewById(R.id.preferentialCourse_hour);
			viewholder.priceTw=(TextView)convertView.findViewById(R.id.preferentialCourse_price);
			viewholder.teacherTw=(TextView)convertView.findViewById(R.id.preferentialCourse_teacher);
			convertView.setTag(viewholder);
		}else{
			viewholder=(ViewHolder)convertView.getTag();
		}
		String cityName= arrayList.get(position).get("AearName");
		// Rows whose area is "全部" show no area label; any other name is shown in brackets.
		if("全部".equals(cityName)){
			viewholder.areaTw.setText("");
		}else{
		    viewholder.areaTw.setText("["+arrayList.get(position).get("AearName")+"]");
		}
		viewholder.courseNameTw.setText(arrayList.get(position).get("Subject"));
		viewholder.courseTimeTw.setText("课时："+arrayList.get(position).get("ClassNum"));
		String price=arrayList.get(position).get("Price");
		// An empty price shows only the label, without the amount and unit.
		if(!"".equals(price)){
			viewholder.priceTw.setText("特惠价："+price+"元");
		}else{
			viewholder.priceTw.setText("特惠价：");
		}
		viewholder.teacherTw.setText("授课老师："+arrayList.get(position).get("Teacher"));
		return convertView;
	}
	public class ViewHolder {
		public TextView areaTw,courseNameTw,courseTimeTw,priceTw,teacherTw;
	}
	/**
	 * Appends each map in order; duplicates are kept.
	 */
	public void addList(ArrayList<HashMap<String, String>> arrayList) {
		for(HashMap<String, String> hs:arrayList){
			this.arrayList.add(hs);
		}
	}
}
