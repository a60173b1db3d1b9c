/*
 * Shows a two-level subject picker built from the JSON list in the intent's "obj" extra, and
 * returns the tapped child class to the caller. onCreate turns each SelectSubjectType into a group
 * row map (ClassName, ClassID) in group. It also builds a parallel list of child row maps
 * (ChildClassName, ChildClassID) in childs, so index i in group and in childs describes the same
 * class. The child click listener reads the id from childs by group and child position, puts the
 * name and id on the launching intent and finishes with a result code.
 */
package com.soltaza.haitiankaoyantoolbox.SelectSubjectType;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltaza.haitiankaoyantoolbox.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectSubjectActivity extends Activity {
	private ProgressDialog pd;
	private Handler handler = null;
	private ExpandableListView expandableListView = null;
	public String[] ss = null;
	private TextView child_text = null;
	// 创建一级标题集合，及键值对：Key标题名，value标题id
	private Map<String, String> map1 = null;

	/**
	 * Group rows are kept in the same order as childs, so the adapter and the click handler can
	 * index both by groupPosition.
	 */
	private List<Map<String, String>> group = new ArrayList<Map<String, String>>();
	// 创建二级标题集合,标题名称(名称,id) 先添加二级标题内容 ,再添加到集合里

	private List<List<Map<String, String>>> childs = new ArrayList<List<Map<String, String>>>();
	Intent intent = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.select_subject);

		expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
		intent = getIntent();
		String json = intent.getStringExtra("obj");
		System.out.println("json="+json);
		Type type = new TypeToken<List<SelectSubjectType>>(){}.getType();

		Gson gson = new Gson();
		List<SelectSubjectType> subjectType = gson.fromJson(json, type);
		map1 = new HashMap<String, String>();
		for (int i = 0; i < subjectType.size(); i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("ClassName", subjectType.get(i).getClassName());
			map.put("ClassID", subjectType.get(i).getClassID());
			group.add(map);

			List<Subject_Item> item =new ArrayList<Subject_Item>();
			for (int j = 0; j < subjectType.get(i).getChildren().size(); j++) {

				Subject_Item sub_item = new Subject_Item();
				sub_item.setChildClassName(subjectType.get(i).getChildren().get(j).getChildClassName());
				sub_item.setChildClassID(subjectType.get(i).getChildren().get(j).getChildClassID());
				item.add(sub_item);
			}
			// The children are serialised with Gson and read back into a new Subject_Item list
			// before they become row maps; the names and ids that come out equal those in the item
			// list built above.
			String json1 = gson.toJson(item);//把得到的数据转成json串
			System.out.println("json1="+json1);
			Type type1 = new TypeToken<List<Subject_Item>>(){}.getType();
			List<Subject_Item> list = gson.fromJson(json1, type1);

			// 由json字符串来创建Module对象--一个组中所有的item
			List<Map<String, String>> child = new ArrayList<Map<String, String>>();
			for (int j = 0; j < list.size(); j++) {

				Map<String, String> chidl_map = new HashMap<String, String>();
				chidl_map.put("ChildClassName", list.get(j).getChildClassName());
				chidl_map.put("ChildClassID", list.get(j).getChildClassID());
				child.add(chidl_map);
			}
			childs.add(child);
		}
		System.out.println("size=" + childs.size());
		// Groups display ClassName and children display ChildClassName; the id keys stay in the
		// maps only for lookup in the click handler.
		SimpleExpandableListAdapter adapter = new SimpleExpandableListAdapter(SelectSubjectActivity.this, group,R.layout.group_subject, new String[] { "ClassName" },new int[] { R.id.expand_group_text },childs, R.layout.expand_child_text,new String[] { "ChildClassName" },new int[] { R.id.expand_child });
		expandableListView.setAdapter(adapter);

		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener(){

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Only a caller whose "Activity" extra is "重要考点" gets code 4; any other caller
				// gets code 0.
				int code=0;
				if(intent.getStringExtra("Activity").equals("重要考点")){
					code=4;
				}
				TextView text=(TextView)v.findViewById(R.id.expand_child);
				SelectSubjectActivity.this.intent.putExtra("ClassChildName", text.getText().toString());
				SelectSubjectActivity.this.intent.putExtra("ChildClassID", childs.get(groupPosition).get(childPosition).get("ChildClassID"));
				setResult(code, SelectSubjectActivity.this.intent);
				SelectSubjectActivity.this.finish();//销毁本界面

				// Returns false, so the click is not reported as handled even though the activity
				// has already been told to finish.
				return false;
			}
		});

	}
}
