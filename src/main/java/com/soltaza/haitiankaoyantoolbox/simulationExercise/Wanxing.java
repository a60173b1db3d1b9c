/*
 * Runs a paged practice exam: each page is one question made of sub-questions, each with options A
 * to D. onCreate picks a random-problem or exam-paper request and starts Wanxing_task; the handler
 * stores the returned list and calls init to render the current index. Picking an option goes
 * through onClick to init_answer, which records the pick in the "answer1" table, updates right and
 * score, and locks that sub-question. On re-render, selectdata reads those rows back so earlier
 * picks stay shown. The last page's button sends the totals to the results screen, whose reply can
 * restart at a chosen page.
 */
package com.soltaza.haitiankaoyantoolbox.simulationExercise;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.soltaza.haitiankaoyantoolbox.R;
import com.soltaza.haitiankaoyantoolbox.util.DB_util;
import com.soltaza.haitiankaoyantoolbox.util.Parent_for_Activity;
import com.soltaza.haitiankaoyantoolbox.util.SchoolMessApplication;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings("deprecation")
public class Wanxing extends Parent_for_Activity {

	/**
	 * index is the current page in arraylist; right counts correctly answered sub-questions; score
	 * sums their points; all is the sub-question total, computed only when opening the results.
	 */
	private int score, right, index, all;
	private SQLiteDatabase database;

	private TextView up, down; // 向上向下按钮
	private String rong; // 当前所选答项
	/**
	 * Maps option keys "0"–"3" to the boxes of the last sub-question rendered; list keeps one such
	 * map per sub-question.
	 */
	private HashMap<String, CheckBox> answer_checkbox; // 答题选项容器
	/**
	 * Holds only the correct box of each sub-question on the page; init_answer treats a box as
	 * correct when it is found here.
	 */
	private HashMap<CheckBox, Boolean> answer_boolean; // 正确答项容器
	private ProgressDialog pd;
	private ArrayList<ScoreBean> arr_Content;

	private CheckBox select_A, select_B, select_C, select_D;
	private ArrayList<HashMap<String, CheckBox>> list; // 选项容器

	/**
	 * Per sub-question on the page, in render order: marks stores its Index, marknum its correct
	 * option key.
	 */
	private ArrayList<String> marks, marknum;

	private View parent; // 父布局
	private ArrayList<ScoreBean> arraylist;
	private String examPaperID,subject;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.init("模拟练习",R.layout.wanxing);
		super.onCreate(savedInstanceState);
		((SchoolMessApplication) getApplication()).add(this);
		// Opened writable because answer picks are inserted and the table is cleared in onDestroy.
		database = new DB_util(this, null, 1).getWritableDatabase();
		subject = getIntent().getStringExtra("Subject");
		examPaperID = getIntent().getStringExtra("ExamPaperID");
		up = (TextView) findViewById(R.id.subject_test_detailed_btn_bottom_up);
		down = (TextView) findViewById(R.id.subject_test_detailed_btn_bottom_down);
		findViewById(R.id.kandaan).setOnClickListener(this);
		up.setOnClickListener(this);
		down.setOnClickListener(this);
		pd = new ProgressDialog(this);
		pd.setMessage("加载中...");
		pd.show();
		Message msg = handler.obtainMessage();
		msg.what = 0;
		// With an "ABC" extra, random problems are fetched by subject type and examPaperID becomes
		// "-1", so answer rows are stored under that ID.
		if(getIntent().getStringExtra("ABC") != null){
			msg.obj = getString(R.string.url_api) + "GetRandProblem.ashx?";
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("SubjectTypeID", getIntent().getStringExtra("SubjectTypeID"));
			examPaperID = "-1";
			new Wanxing_task(msg,map,this,examPaperID).execute();
		} else {
			msg.obj = getString(R.string.url_api) + "EngLishProblem.ashx?";
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("ExamPaperID", examPaperID);
			new Wanxing_task(msg,map,this,examPaperID).execute();
		}
	}

	// 页面初始化
	@SuppressWarnings("unchecked")
	private void init() {
		answer_boolean = new HashMap<CheckBox, Boolean>();
		list = new ArrayList<HashMap<String, CheckBox>>();
		// Hides the up button on the first page; the down button shows a results image on the last
		// page.
		if (index != 0) {
			up.setVisibility(View.VISIBLE);
		} else {
			up.setVisibility(View.INVISIBLE);
		}
		if (index != arraylist.size() - 1) {
			down.setBackgroundResource(R.drawable.xia);
		} else {
			down.setBackgroundResource(R.drawable.result);
		}
		ScrollView scrollview = (ScrollView) findViewById(R.id.subject_all);
		scrollview.scrollTo(0, 0);
		// The question's Content is itself a JSON array of sub-questions, each parsed again into
		// ScoreBean.
		JsonElement json = arraylist.get(index).getContent();
		Type type = new TypeToken<ArrayList<ScoreBean>>() {
		}.getType();
		arr_Content = new Gson().fromJson(json, type);

		TextView title = (TextView) findViewById(R.id.test_Problem_title);
		TextView state = (TextView) findViewById(R.id.subject_test_detailed_btn_bottom_state);
		// Shows a 1-based position, e.g. index 2 of 5 questions gives "3/5".
		state.setText(index + 1 + "/" + arraylist.size());

		title.setText(arraylist.get(index).getMainBody());
		LinearLayout layout = (LinearLayout) findViewById(R.id.addview);
		// Old option rows are removed so only the current page's sub-questions remain.
		layout.removeAllViews();
		marks = new ArrayList<String>();
		marknum = new ArrayList<String>();
		for (int i = 0; i < arr_Content.size(); i++) {
			json = arr_Content.get(i).getOptions();
			type = new TypeToken<ArrayList<ScoreBean>>() {
			}.getType();
			Gson gson = new Gson();
			ArrayList<ScoreBean> arr = gson.fromJson(json, type);
			parent = LayoutInflater.from(this).inflate(R.layout.options, null);
			TextView answer_text = (TextView) parent
					.findViewById(R.id.answer_id);
			marks.add(arr_Content.get(i).getIndex());
			// 根据题型设置题号文字
			if (arraylist.get(index).getProblemType().equals("101")) {
				answer_text.setText((Integer.valueOf(arr_Content.get(i)
						.getIndex()) + 1) + "、");
			} else {
				if (arraylist.get(index).getProblemType().equals("102")) {
					answer_text.setText((Integer.valueOf(arr_Content.get(i)
							.getIndex()) + 1)
							+ "、"
							+ arr_Content.get(i).getMainBody());
				}
			}
			// 获得答案选项
			select_A = (CheckBox) parent.findViewById(R.id.select_A);
			// Assumes at least four options per sub-question; only the first four are shown.
			select_A.setText(arr.get(0).getContent().getAsString());
			select_A.setOnClickListener(this);
			// 设置标记
			select_A.setTag(arr_Content.get(i).getIndex());

			select_B = (CheckBox) parent.findViewById(R.id.select_B);
			select_B.setText(arr.get(1).getContent().getAsString());
			select_B.setOnClickListener(this);
			select_B.setTag(arr_Content.get(i).getIndex());

			select_C = (CheckBox) parent.findViewById(R.id.select_C);
			select_C.setText(arr.get(2).getContent().getAsString());
			select_C.setOnClickListener(this);
			select_C.setTag(arr_Content.get(i).getIndex());

			select_D = (CheckBox) parent.findViewById(R.id.select_D);
			select_D.setText(arr.get(3).getContent().getAsString());
			select_D.setOnClickListener(this);
			select_D.setTag(arr_Content.get(i).getIndex());

			answer_checkbox = new HashMap<String, CheckBox>();
			answer_checkbox.put("0", select_A); // 0代表答项A
			answer_checkbox.put("1", select_B); // 1代表答项B
			answer_checkbox.put("2", select_C); // 2代表答项C
			answer_checkbox.put("3", select_D); // 3代表答项D
			list.add(answer_checkbox); // 选项容器
			marknum.add(arr_Content.get(i).getAnswer());

			// 初始化考试结果样式
			answer_checkbox.get(arr_Content.get(i).getAnswer())
					.setButtonDrawable(R.drawable.simulation_radiobutton_right);
			answer_boolean.put(
					answer_checkbox.get(arr_Content.get(i).getAnswer()), true);

			layout.addView(parent);
		}
		// Runs after every sub-question is in list, because stored rows address them by position.
		selectdata(); // 根据数据库标记是否已选项
	}

	// 根据数据库标记是否已选项
	private void selectdata() {
		// Rows for this paper and page: "mark" is the sub-question position and "answers" holds
		// the option keys to tick.
		Cursor sql = database.query("answer1", null, "shijuan_id=? and marks=?",
				new String[] { examPaperID, index + "" }, null, null, null);
		while (sql.moveToNext()) {
			String str = sql.getString(sql.getColumnIndex("answers"));
			char[] c = str.toCharArray();
			// Each character is an option key. A wrong pick stored as "20" ticks both C (the pick)
			// and A (the correct answer).
			for (char a : c) {
				list.get(Integer.valueOf(sql.getString(sql.getColumnIndex("mark")))).get(a + "").setChecked(true);
			}
			// An answered sub-question is locked again on every re-render, so it cannot be scored
			// twice.
			list.get(Integer.valueOf(sql.getString(sql.getColumnIndex("mark")))).get("0").setClickable(false);
			list.get(Integer.valueOf(sql.getString(sql.getColumnIndex("mark")))).get("1").setClickable(false);
			list.get(Integer.valueOf(sql.getString(sql.getColumnIndex("mark")))).get("2").setClickable(false);
			list.get(Integer.valueOf(sql.getString(sql.getColumnIndex("mark")))).get("3").setClickable(false);
		}
		sql.close();
	}

	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
			try {
				// Only an ArrayList payload is accepted. Any other or null obj either skips the
				// branch or throws into the catch, leaving the page empty after the dialog closes.
				if (msg.obj.getClass().getName()
						.equals(new ArrayList<String>().getClass().getName())) {
					switch (msg.what) {
					case 0:
						arraylist = (ArrayList<ScoreBean>) msg.obj;
						init();
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears every row in answer1, not only this paper's, before the database is closed.
		database.delete("answer1", null, null);
		getSharedPreferences("data", MODE_PRIVATE).edit().remove("cishu").commit();
		getSharedPreferences("data", MODE_PRIVATE).edit().remove("weishu").commit();
		// Drops any pending load result so the handler cannot render after teardown.
		handler.removeMessages(0);
		database.close();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handles the reply to the results screen started with request code 0; the "mark" extra
		// picks the page to show.
		if (requestCode == 0 && resultCode == 0) {
			index = data.getExtras().getInt("mark"); // 获得跳转标记
			// Returning to page 0 restarts the count; any other page keeps the earlier right and
			// score values.
			if (index == 0) {
				right = 0;
				score = 0;
			}
			init();
			all = 0;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_A:
			// 选中答案
			((CheckBox) v).setChecked(true);
			// rong is the picked key; init_answer stores it together with the correct key when the
			// pick is wrong.
			rong = "0";
			init_answer((CheckBox) v);
			break;
		case R.id.select_B:
			// 选中答案
			((CheckBox) v).setChecked(true);
			rong = "1";
			init_answer((CheckBox) v);
			break;
		case R.id.select_C:
			// 选中答案
			((CheckBox) v).setChecked(true);
			rong = "2";
			init_answer((CheckBox) v);
			break;
		case R.id.select_D:
			// 选中答案
			((CheckBox) v).setChecked(true);
			rong = "3";
			init_answer((CheckBox) v);
			break;
		case R.id.subject_test_detailed_btn_bottom_up:
			// 跳转上一道问题
			if (index != 0) {
				v.setVisibility(View.VISIBLE);
				index -= 1;
				init();
			}
			break;
		case R.id.subject_test_detailed_btn_bottom_down:
			// 跳转下一道问题或结果
			if (index != arraylist.size() - 1) {
				v.setVisibility(View.VISIBLE);
				index += 1;
				init();
			} else {
				all = 0;
				// Counts sub-questions over all pages, e.g. pages with 5, 5 and 10 give all = 20,
				// so error = 20 - right.
				for (ScoreBean s : arraylist) {
					JsonElement json = s.getContent();
					Type type = new TypeToken<ArrayList<ScoreBean>>() {
					}.getType();
					arr_Content = new Gson().fromJson(json, type);
					all += arr_Content.size();
				}
				Intent intent = new Intent(this, Simulation_test_results.class);
				// 标题
				intent.putExtra("title", subject);
				// 错题数量
				intent.putExtra("error", all - right);
				// 正确数量
				intent.putExtra("right", right);
				// 分数
				intent.putExtra("score", score);
				// 试卷ID
				intent.putExtra("ExamPaperID", examPaperID);
				// 总计
				intent.putExtra("size", all);
				startActivityForResult(intent, 0);
			}
			break;
		case R.id.kandaan:
			int jj = 0;
			// Ticks each correct answer and locks the sub-question without writing to the database
			// or changing right or score, so init shows it unanswered again after navigation.
			for (HashMap<String,CheckBox> hashMap : list) {
				hashMap.get(marknum.get(jj)).setChecked(true);
				hashMap.get("0").setClickable(false);
				hashMap.get("1").setClickable(false);
				hashMap.get("2").setClickable(false);
				hashMap.get("3").setClickable(false);
				jj++;
			}
			break;
		case R.id.title_back:
			finish();
			break;
		default:
			break;
		}
	}

	// 答项触发事件
	public void init_answer(CheckBox answers) {
		// The tag holds the sub-question's position, which selects its entry in list and marknum.
		int yy = Integer.valueOf((String) answers.getTag());
		if (answer_boolean.get(answers) != null) {
			// 选中正确答案
			ContentValues values = new ContentValues();
			values.put("shijuan_id", examPaperID);
			values.put("freezing", 1);
			values.put("marks", index);
			values.put("mark", yy);
			// A correct pick is stored as the single correct key.
			values.put("answers", marknum.get(yy));
			database.insert("answer1", null, values);
			// Each correct sub-question adds the whole question's Score, e.g. three correct
			// sub-questions on a page worth 2 add 6.
			right += 1;
			// 正确数量加1，累加分数
			score += Integer.valueOf(arraylist.get(index).getScore());
		} else {
			// A wrong pick also ticks the correct box and is stored as pick plus correct key,
			// which selectdata uses to tick both.
			list.get(yy).get(marknum.get(yy)).setChecked(true);
			ContentValues values = new ContentValues();
			values.put("shijuan_id", examPaperID);
			values.put("freezing", 1);
			values.put("marks", index);
			values.put("mark", yy);
			values.put("answers", rong + marknum.get(yy));
			database.insert("answer1", null, values);
		}
		// Locking all four options makes each sub-question answerable once, so right and score are
		// not counted twice.
		list.get(yy).get("0").setClickable(false);
		list.get(yy).get("1").setClickable(false);
		list.get(yy).get("2").setClickable(false);
		list.get(yy).get("3").setClickable(false);
	}
}
