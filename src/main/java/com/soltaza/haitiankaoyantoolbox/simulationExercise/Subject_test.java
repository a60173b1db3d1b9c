/*
 * Shows the mock-exam subject categories as a two-level expandable list and opens the exam screen
 * for the chosen child category. onCreate starts a background POST whose reply is ignored, then
 * runs Subject_task to fetch the category JSON. The task hands the raw text, or null on failure,
 * to the handler on the UI thread. The handler fills the shared group and childs lists and only
 * then attaches the adapter. A null result shows a toast and closes the screen.
 */
package com.soltaza.haitiankaoyantoolbox.simulationExercise;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltaza.haitiankaoyantoolbox.R;
import com.soltaza.haitiankaoyantoolbox.SelectSubjectType.SelectSubjectType;
import com.soltaza.haitiankaoyantoolbox.SelectSubjectType.Subject_Item;
import com.soltaza.haitiankaoyantoolbox.util.Parent_for_Activity;
import com.soltaza.haitiankaoyantoolbox.util.RequestParseJsonData;
import com.soltaza.haitiankaoyantoolbox.util.SchoolMessApplication;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 模拟考试页面
 */
public class Subject_test extends Parent_for_Activity {
	//可扩展listview
	private ExpandableListView expandableListView = null;
	/**
	 * Binds each group map's "ClassName" and each child map's "ChildClassName" to their rows; it
	 * is built over the still-empty lists and attached only once the handler has filled them.
	 */
	private SimpleExpandableListAdapter adapter;
	public String[] ss = null;
	//父子数据
	private List<Map<String, String>> group = new ArrayList<Map<String, String>>();
	/**
	 * Entry i holds the child maps of group i, and the child-click listener relies on this index
	 * alignment with group.
	 */
	private List<List<Map<String, String>>> childs = new ArrayList<List<Map<String, String>>>();
	//等待对话框
	private ProgressDialog pd;
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.init("模拟考试",R.layout.select_subject);
		super.onCreate(savedInstanceState);
		
		((SchoolMessApplication) getApplication()).add(this);
		expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);

		
		
		// Fire-and-forget POST: the response is discarded and any failure is only logged. The user
		// name comes from the "data" preferences and is sent as an empty string when none is
		// stored.
		new Thread(new Runnable() {
			@SuppressWarnings("deprecation")
			@Override
			public void run() {
				String url = getString(R.string.url_api)+"AddGrowNum.ashx";
				Map<String, String> map = new HashMap<String, String>();
				map.put("UserName", Subject_test.this.getSharedPreferences("data",
						Context.MODE_PRIVATE).getString("username", ""));
				map.put("ModelNum", "10");
				map.put("Num", "10");
				try {
					RequestParseJsonData.sendHttpClientPost(url, map, "UTF-8");
					} catch (Exception e) {
						e.printStackTrace();
					}
				
			}
		}).start();
		
		
		
		
		// The message is obtained from handler, so sendToTarget in the task delivers it there;
		// arg1 = 1 is the only case the handler acts on.
		Message message = handler.obtainMessage();
		message.arg1 = 1;
		message.obj = getString(R.string.url_api) + "GetType.ashx?WCID=442";
		new Subject_task(message).execute();
		
		
		
		

		
		adapter = new SimpleExpandableListAdapter(this, group,
				R.layout.group_subject, new String[] { "ClassName" },
				new int[] { R.id.expand_group_text }, childs,
				R.layout.expand_child_text,
				new String[] { "ChildClassName" }, new int[] { R.id.expand_child });
		// Creating the dialog after starting the task is fine because the handler runs on the main
		// thread, which is busy in onCreate until it returns, so dismiss cannot run before pd is
		// set.
		pd = new ProgressDialog(this);
		pd.setMessage("请稍后...");
		pd.show();
		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(android.widget.ExpandableListView parent,
					View v, int groupPosition, int childPosition, long id) {
				TextView tv = (TextView) v.findViewById(R.id.expand_child);
				Intent intent = new Intent(Subject_test.this,
						Subject_simulation_test.class);
				//标题
				intent.putExtra("ClassChildName", tv.getText().toString());
				// The ID is looked up at the same group and child positions in childs, while the
				// title is taken from the row's visible text.
				intent.putExtra("ChildClassID", childs.get(groupPosition).get(childPosition).get("ChildClassID"));
				intent.putExtra("name", group.get(groupPosition).get("ClassName"));
				startActivity(intent);
				return false;
			}

		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		((SchoolMessApplication) getApplication()).delete();
		System.out.println("销毁Subject_test.java");
	}

	
	// 子线程访问网络
	public class Subject_task extends AsyncTask<Void, Void, String> {
		private Message msg;

		public Subject_task(Message msg) {
			this.msg = msg;
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				// No parameter map is sent; the query string in the URL carries the request data.
				String results = RequestParseJsonData.sendHttpClientPost(
						msg.obj.toString(), null, "UTF-8");
				msg.obj = new Gson().fromJson(results, List.class) != null ? results : null;//不是JSON列表(错误页、空内容)按失败处理
				msg.sendToTarget();
			} catch (Exception e) {
				e.printStackTrace();
				// Also reached when Gson rejects a malformed body; a null obj makes the handler
				// show the toast and close the screen.
				msg.obj = null;
				msg.sendToTarget();
			}
			return null;
		}

	}

	@SuppressWarnings("unchecked")
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Dismissed before checking the result, so the dialog closes on both success and
			// failure.
			pd.dismiss();
			// A null obj means a request error or a body that is not a JSON list; the else branch
			// then toasts and finishes the activity.
			if (msg.obj != null) {
				if (msg.arg1 == 1) {
					String json = msg.obj.toString();	
					Type type=new TypeToken<List<SelectSubjectType>>(){}.getType();	
					List<SelectSubjectType> subjectType = new Gson().fromJson(json, type);					
					for (int i = 0; i < subjectType.size(); i++) {
						Map<String, String> map = new HashMap<String, String>();
						map.put("ClassName", subjectType.get(i).getClassName());
						map.put("ClassID", subjectType.get(i).getClassID());
						group.add(map);
						
						// Each child is copied into a Subject_Item and sent through a Gson round
						// trip, which leaves the same name/ID pairs, before being flattened into
						// the maps the adapter reads.
						List<Subject_Item> item=new ArrayList<Subject_Item>();
						for(int j = 0; j < subjectType.get(i).getChildren().size(); j++){
							Subject_Item sub_item=new Subject_Item();
							sub_item.setChildClassName(subjectType.get(i).getChildren().get(j).getChildClassName());
							sub_item.setChildClassID(subjectType.get(i).getChildren().get(j).getChildClassID());
							item.add(sub_item);	
						}
						String json_item=new Gson().toJson(item);
						Type json_type=new TypeToken<List<Subject_Item>>(){}.getType();
						List<Subject_Item> list=new Gson().fromJson(json_item, json_type);
						List<Map<String, String>> child=new ArrayList<Map<String, String>>();
						for(int j = 0; j < list.size(); j++){
							Map<String, String> chidl_map = new HashMap<String, String>();
							chidl_map.put("ChildClassName", list.get(j).getChildClassName());
							chidl_map.put("ChildClassID", list.get(j).getChildClassID());
							child.add(chidl_map);
						}
						
						childs.add(child);
					}
					// The adapter is attached only here, after both lists are complete for every
					// group.
					expandableListView.setAdapter(adapter);
				}
			
			}else {Toast.makeText(getApplicationContext(), "没有网络", Toast.LENGTH_SHORT).show();finish();}
		};
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		}
	}
}
