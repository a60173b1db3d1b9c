/*
 * Shows the user's study-supervision plans as a paged list that opens a plan's detail screen on
 * tap. onCreate clears the local study_list cache when online, reports a usage count to the server
 * in the background, and starts Small_task for the first page. The handler fills the list or
 * appends to it depending on msg.arg1. A "load more" footer, added only when a page comes back
 * full, requests the next page.
 */
package com.soltaza.haitiankaoyantoolbox.learnPlan;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.soltaza.haitiankaoyantoolbox.R;
import com.soltaza.haitiankaoyantoolbox.memberService.SubjectBean;
import com.soltaza.haitiankaoyantoolbox.util.CreateBuilder;
import com.soltaza.haitiankaoyantoolbox.util.DB_util;
import com.soltaza.haitiankaoyantoolbox.util.IsNetWork;
import com.soltaza.haitiankaoyantoolbox.util.Parent_for_Activity;
import com.soltaza.haitiankaoyantoolbox.util.RequestParseJsonData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 学习督导列表界面
 */
public class Study_supervision_list extends Parent_for_Activity implements AdapterView.OnItemClickListener{
	private PopupWindow pop;
	private ListView listview;
	private Study_supervision_adapter adapter;
	private String url;
	private ProgressDialog pd;
	private Button text_load,btn_load;
	private LinearLayout layout;
	private SQLiteDatabase database;
	/**
	 * Page number last requested; the first request sends no page value and later requests start
	 * at 2.
	 */
	private int page = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.init("学习督导", R.layout.wonderful_listen);
		super.onCreate(savedInstanceState);
		
		findViewById(R.id.wonderful_listen_title).setVisibility(View.GONE);
		url=getString(R.string.url_api);
		// When online, old cached plans are dropped here so that Small_task fills study_list
		// afresh from the server.
		database=new DB_util(Study_supervision_list.this,null,1).getWritableDatabase();
		if (IsNetWork.isNet(Study_supervision_list.this)) {
			database.delete("study_list",null, null);
		}
        // Posts the user name with fixed ModelNum and Num values to AddGrowNum.ashx; the reply is
        // ignored and errors are only printed.
        new Thread(new Runnable() {
			
			@Override
			public void run() {
				String url=getString(R.string.url_api)+"AddGrowNum.ashx";
				Map<String,String> map=new HashMap<String,String>();
				map.put("UserName", Study_supervision_list.this.getSharedPreferences("data", MODE_PRIVATE).getString("username", ""));
				map.put("ModelNum", "4");
				map.put("Num", "5");
				try {
					RequestParseJsonData.sendHttpClientPost(url,map, "UTF-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
        pd = new ProgressDialog(this);
		pd.setMessage("加载中...");
		pd.show();
		// arg1=0 marks the first load, so the handler builds a new adapter instead of appending.
		Message msg=handler.obtainMessage();//请求学习计划列表
		msg.arg1=0;
		HashMap<String,String> map=new HashMap<String, String>();
		map.put("UserName", getSharedPreferences("data", MODE_PRIVATE).getString("username", ""));
		msg.obj=url+"StudyPlanList.ashx?";
		// The Activity's database is passed in, so the task both reads and fills the same
		// study_list cache.
		new Small_task(msg,map,database,Study_supervision_list.this).execute();
	    findViewById(R.id.wonderful_parting_line).setVisibility(View.GONE);
	    listview=(ListView)findViewById(R.id.wonderful_listen_list);
		listview.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
        case R.id.title_back:
			finish();
			break;
        // Assumes pop has been set up before this view can be clicked.
        case R.id.wonderful_title_textview://弹出选项
			pop.showAtLocation(getLayoutInflater().inflate(R.layout.wonderful_listen,
					null), Gravity.BOTTOM, 0, 0);
			break;
		case R.id.load_more://加载更多
			// Hides the button and shows the progress button in its place until the next page
			// arrives.
			v.setVisibility(View.GONE);
			text_load.setVisibility(View.VISIBLE);
			Message msg=handler.obtainMessage();
			msg.arg1=1;
			HashMap<String,String> map=new HashMap<String, String>();
			map.put("UserName", getSharedPreferences("data", MODE_PRIVATE).getString("username", ""));
			// Increments before sending, so the first "load more" asks for page 2.
			map.put("page", String.valueOf(++page));
			msg.obj=url+"StudyPlanList.ashx?";
			// arg1=1 tells the handler to append the rows to the existing adapter.
			new Small_task(msg,map,database,Study_supervision_list.this).execute();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 该handler负责更新列表
	 */
	private Handler handler = new Handler() {
		// Dismisses the loading dialog, then treats an ArrayList in msg.obj as data and anything
		// else, such as Small_task's failure string, as an error message shown in a dialog.
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
			if (new ArrayList<SubjectBean>().getClass().getName().equals(msg.obj.getClass().getName())) {
			    ArrayList<SubjectBean> arr = (ArrayList<SubjectBean>) msg.obj;
			    // An empty first page closes the screen after a short notice; an empty later page
			    // only removes the footer.
			    if (arr.size()==0 && msg.arg1==0) {
			    	Toast.makeText(Study_supervision_list.this, "暂无数据", Toast.LENGTH_SHORT).show();
			    	Study_supervision_list.this.finish();
				}else {
					switch (msg.arg1) {
					case 0:
						// A full page of 20 means more may exist, so the "load more" footer is
						// added.
						if (arr.size()==20) {
							loading();
						}
						adapter = new Study_supervision_adapter(Study_supervision_list.this, arr);
						listview.setAdapter(adapter);
						break;
					case 1:
						// A later page with fewer than 20 rows is treated as the last, so the
						// footer goes away.
						if (arr.size()!=20) {
							listview.removeFooterView(layout);
					    }
					    btn_load.setVisibility(View.VISIBLE);
					    text_load.setVisibility(View.GONE);
					    for (SubjectBean b : arr) {
						        adapter.array.add(b);
					    }
					    adapter.notifyDataSetChanged();
						break;
					default:
						break;
					}
				}
			}else {
				new CreateBuilder().show(msg.obj.toString(), Study_supervision_list.this);
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The database is opened in onCreate and shared with each Small_task, so it is closed only
		// when the screen is destroyed.
		database.close();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		@SuppressWarnings("unchecked")
		ArrayList<SubjectBean> arraylist=(ArrayList<SubjectBean>) parent.getTag();
		// Reads the clicked plan from the list kept in the AdapterView's tag and passes its id,
		// title and FromWhere to the detail screen.
		Intent intent=new Intent();
		intent.setClass(Study_supervision_list.this, Supervision_content.class);
		intent.putExtra("StudyPlanID", arraylist.get(position).getStudyPlanID());
		intent.putExtra("study_title", arraylist.get(position).getSubject());
		intent.putExtra("FromWhere", arraylist.get(position).getFromWhere());
		startActivity(intent);
	};
	
	/**
	 * Builds the footer with a "load more" button and a progress button, and routes the button's
	 * clicks to onClick.
	 */
	public void loading() {
		layout = (LinearLayout) LayoutInflater.from(Study_supervision_list.this).inflate(R.layout.loadmore, null);
		text_load=(Button) layout.findViewById(R.id.pd);
		btn_load=(Button) layout.findViewById(R.id.load_more);
		listview.addFooterView(layout);
		btn_load.setOnClickListener(Study_supervision_list.this);
		text_load.setFocusable(false);
	}
}
