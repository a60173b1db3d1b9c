/*
 * Shows the exam papers for one subject type, read from the local all_subject table when offline
 * or fetched page by page when online. Online, a Subject_simulation_test_task gets a Message whose
 * obj holds the request address and arg1 the mode (0 for the first page, 1 for load-more), and
 * handleMessage expects that Message back with an ArrayList of SubjectBean or something whose text
 * is shown as a toast. handleMessage caches new papers, drops the list's last element, then builds
 * or extends the adapter. A full page of 20 adds a load-more footer, and taps open a paper in
 * Wanxing or Subject_simulation_test_detailed.
 */
package com.soltaza.haitiankaoyantoolbox.simulationExercise;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.soltaza.haitiankaoyantoolbox.R;
import com.soltaza.haitiankaoyantoolbox.memberService.SubjectBean;
import com.soltaza.haitiankaoyantoolbox.util.DB_util;
import com.soltaza.haitiankaoyantoolbox.util.IsNetWork;
import com.soltaza.haitiankaoyantoolbox.util.Parent_for_Activity;
import com.soltaza.haitiankaoyantoolbox.util.SchoolMessApplication;

import java.util.ArrayList;
import java.util.HashMap;

public class Subject_simulation_test extends Parent_for_Activity implements
		OnItemClickListener {
	private Subject_simulation_test_list_adapter adapter;
	private ListView subject_test_list;
	private ProgressDialog pd;
	private ArrayList<SubjectBean> arr;
	private String url;
	/**
	 * Page number last requested. It starts at 1 for the first load and is raised before each
	 * load-more request.
	 */
	private int mark = 1;
	private SQLiteDatabase db;
	private LinearLayout layout;
	/**
	 * Footer views set only by loading(). Case 1 of the handler uses them, and that case is
	 * reached only through the footer's own button.
	 */
	private Button btn_load, text_load;
	private String ChildClassID;
	private String name;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// pd is created only on the online path, which is the only path that starts a task.
			pd.dismiss();
			// Class names are compared, so only an exact ArrayList counts as a result. Anything
			// else is shown as a toast by the else branch.
			if (msg.obj.getClass().getName().equals(ArrayList.class.getName())) {
				arr = (ArrayList<SubjectBean>) msg.obj;
				if (arr.size() != 0) {
					DB_util db_util = new DB_util(Subject_simulation_test.this,
							null, 1);
					db = db_util.getWritableDatabase();
					Cursor cursor = db
							.rawQuery(
									"select * from all_subject where subjectType_id = ?",
									new String[] { String.valueOf(getIntent().getStringExtra(
											"ChildClassID")) });
					if (cursor.getCount() == 0) {
						// Stops at size-1, so the last element is never cached; it is also removed
						// before display below.
						for (int i = 0; i < arr.size() - 1; i++) {
							db.execSQL("insert into all_subject(subjectType_id,subject_nameid,subject_name) values(?,?,?)",
									new Object[] {
											String.valueOf(getIntent().getStringExtra("ChildClassID")),
											String.valueOf(arr.get(i).getWebID()),
											String.valueOf(arr.get(i).getSubject()) });
						}
					} else {
						boolean flag = false;
						// For each paper, every cached row's column 2 (subject_nameid) is compared
						// with its WebID, and only papers with no match are inserted.
						for (int i = 0; i < arr.size() - 1; i++) {
							flag = false;
							if (cursor.moveToFirst()) {
								for (int j = 0; j < cursor.getCount(); j++) {
									if (cursor.moveToPosition(j) && cursor.getString(2).equals(
											arr.get(i).getWebID())) {
										flag = true;
									}
								}
								if (!flag) {
									db.execSQL("insert into all_subject(subjectType_id,subject_nameid,subject_name) values(?,?,?)",
											new Object[] {
													String.valueOf(getIntent().getStringExtra(
															"ChildClassID")),
													String.valueOf(arr.get(i).getWebID()),
													String.valueOf(arr.get(i).getSubject()) });
								}
							}
						}
					}
					cursor.close();
					db.close();
				}
				// If the list holds only its last element on the first load, there is nothing to
				// show, so a no-data toast appears and the screen closes. On load-more, case 1
				// runs instead.
				if (arr.size() == 1 && msg.arg1 == 0) {
					Toast.makeText(Subject_simulation_test.this, "暂无数据",
							Toast.LENGTH_SHORT).show();
					Subject_simulation_test.this.finish();
				} else {
					switch (msg.arg1) {
					case 0:
						// Example: 21 elements become 20, so the load-more footer is added; 13
						// become 12, so no footer appears.
						arr.remove(arr.size() - 1);
						if (arr.size() == 20) {
							loading();
						}
						adapter = new Subject_simulation_test_list_adapter(
								Subject_simulation_test.this, arr);
						subject_test_list.setAdapter(adapter);
						break;
					case 1:
						arr.remove(arr.size() - 1);
						// A page shorter than 20 is taken as the last one, so the footer is
						// removed.
						if (arr.size() != 20) {
							subject_test_list.removeFooterView(layout);
						}
						// Restores the button hidden by onClick while the request ran.
						btn_load.setVisibility(View.VISIBLE);
						text_load.setVisibility(View.GONE);
						for (SubjectBean sb : arr) {
							// Appends to the adapter's own list, so notifyDataSetChanged is needed
							// to redraw.
							adapter.arr.add(sb);
						}
						adapter.notifyDataSetChanged();
						break;
					}
				}
			} else {
				Toast.makeText(getApplicationContext(), msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.init("模拟练习", R.layout.subject_test_list, "随机练习");
		super.onCreate(savedInstanceState);
		((SchoolMessApplication) getApplication()).add(this);
		subject_test_list = (ListView) findViewById(R.id.subject_test_list);
		subject_test_list.setOnItemClickListener(this);
		name = super.getIntent().getStringExtra("name");
		ChildClassID = getIntent().getStringExtra("ChildClassID");
		// 检查网络是否存在
		if (!IsNetWork.isNet(this)) {
			// 执行连接数据库查询离线数据
			DB_util db_util = new DB_util(this, null, 1);
			db = db_util.getReadableDatabase();
			Cursor cursor = db
					.rawQuery(
							"select * from all_subject where subjectType_id = ?",
							new String[] { String.valueOf(getIntent().getStringExtra("ChildClassID")) });
			// Column 2 holds the paper id and column 3 its name, matching the insert order used in
			// handleMessage.
			ArrayList<SubjectBean> arr = new ArrayList<SubjectBean>();
			while (cursor.moveToNext()) {
				SubjectBean sb = new SubjectBean();
				sb.setWebID(cursor.getString(2));
				sb.setSubject(cursor.getString(3));
				arr.add(sb);
			}
			adapter = new Subject_simulation_test_list_adapter(this, arr);
			subject_test_list.setAdapter(adapter);
			cursor.close();
			db.close();
		} else {
			url = this.getString(R.string.url_api);
			String ChildClassName = getIntent()
					.getStringExtra("ClassChildName");
			Message msg = handler.obtainMessage();
			HashMap<String, String> map = new HashMap<String, String>();
			// When the 重要考点 extra is present it replaces the address, and the map stays empty.
			// arg1 keeps the 0 that obtainMessage gives it, so the result is handled as a first
			// load.
			if (super.getIntent().getStringExtra("重要考点") != null) {
				msg.obj = super.getIntent().getStringExtra("重要考点");
				new Subject_simulation_test_task(msg, map, this).execute();
			} else {
				msg.arg1 = 0;
				msg.obj = url + "ExamList.ashx?";
				map.put("page", String.valueOf(mark));
				map.put("SubjectTypeID", ChildClassID);
				new Subject_simulation_test_task(msg, map, this).execute();
			}
			pd = new ProgressDialog(this);
			pd.setMessage("加载中...");
			pd.show();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Intent intent = new Intent();
		if (name != null && name.contains("英语")) {
			intent.setClass(this, Wanxing.class);
		} else {
			intent.setClass(this, Subject_simulation_test_detailed.class);
		}
		// Reads the rows from the AdapterView's tag, so the index arg2 must match that list's
		// order.
		ArrayList<SubjectBean> arr = (ArrayList<SubjectBean>) arg0.getTag();
		intent.putExtra("ExamPaperID", arr.get(arg2).getWebID());
		intent.putExtra("Subject", arr.get(arg2).getSubject());
		this.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.load_more:
			btn_load.setVisibility(View.GONE);
			text_load.setVisibility(View.VISIBLE);
			Message msg = handler.obtainMessage();
			msg.arg1 = 1;
			// Uses the same address choice as onCreate, but here page and SubjectTypeID are sent
			// on both paths.
			msg.obj = getIntent().getStringExtra("重要考点") != null ? getIntent().getStringExtra("重要考点") : url + "ExamList.ashx?";
			Log.v("地址是：", msg.obj.toString());
			HashMap<String, String> map = new HashMap<String, String>();
			// Incremented before the request, so the first load-more asks for page 2.
			mark++;
			map.put("page", String.valueOf(mark));
			map.put("SubjectTypeID", ChildClassID);
			new Subject_simulation_test_task(msg, map, this).execute();
			break;
		case R.id.title_back:
			this.finish();
			break;
		case R.id.title_right:
			Intent intent = new Intent();
			// No ExamPaperID is passed here. The target gets the marker extra ABC and the subject
			// type instead.
			intent.putExtra("ABC", "ABC");
			intent.putExtra("SubjectTypeID", ChildClassID);
			if (name != null && name.contains("英语")) {
				intent.setClass(this, Wanxing.class);
			} else {
				intent.setClass(this, Subject_simulation_test_detailed.class);
			}
			this.startActivity(intent);
			break;
		}
	}

	/**
	 * 加载更多按钮
	 */
	public void loading() {
		// Inflates a new footer each call and overwrites layout, btn_load and text_load, which
		// case 1 later uses to restore or remove the footer.
		layout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.loadmore, null);
		text_load = (Button) layout.findViewById(R.id.pd);
		btn_load = (Button) layout.findViewById(R.id.load_more);
		subject_test_list.addFooterView(layout);
		btn_load.setOnClickListener(this);
		text_load.setFocusable(false);
	}

}
