/*
 * Shows the outcome of a simulated exam from intent extras (title, size, right, score,
 * ExamPaperID) as totals and a percentage, and offers redo, back-to-home and a rank lookup. The
 * rank lookup posts Score, UserName and ExamPaperID through Simulation_test_results_task, whose
 * reply reaches the handler below. The handler shows it in the popup built by popwindow and caches
 * it as the cishu and weishu preferences, so later taps reuse the cached values. Redo and home
 * clear the answer and answer1 tables and those cached keys. Back returns result code 8, and redo
 * returns 0 with extra mark 0.
 */
package com.soltaza.haitiankaoyantoolbox.simulationExercise;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.soltaza.haitiankaoyantoolbox.R;
import com.soltaza.haitiankaoyantoolbox.util.DB_util;
import com.soltaza.haitiankaoyantoolbox.util.Parent_for_Activity;
import com.soltaza.haitiankaoyantoolbox.util.SchoolMessApplication;

import java.util.HashMap;

public class Simulation_test_results extends Parent_for_Activity {
	private TextView score, warn_mess;
	private PopupWindow pop;
	/**
	 * Score is the exam score from the extras and is sent to the server; mark is the whole-number
	 * percentage correct; size is the question count.
	 */
	private int Score, mark,size;
	private String UserName,ExamPaperID;
	private SQLiteDatabase database;
	private ProgressDialog pd;

	protected void onCreate(Bundle savedInstanceState) {
		super.init("模拟练习", R.layout.simulation_test_results, "返回首页");
		super.onCreate(savedInstanceState);
		((SchoolMessApplication) getApplication()).add(this);
		// 连接打开数据库
		database = new DB_util(this, null, 1).getWritableDatabase();
		// An empty string is sent to the server when no username was saved.
		UserName = getSharedPreferences("data", Context.MODE_PRIVATE).getString(
				"username", "");
		// Must run before any click can reach the ranking branch, because it assigns pop,
		// warn_mess and score.
		popwindow();
		findViewById(R.id.simulation_test_results_reset).setOnClickListener(this);
		findViewById(R.id.simulation_test_results_lookranking).setOnClickListener(this);
		
		String titletext = getIntent().getExtras().getString("title");
		size=getIntent().getExtras().getInt("size");
		// Read into a double so that right/size divides in floating point. For example, 7 right of
		// 10 gives 70.0 and a mark of 70, where int division would give 0.
		double right=getIntent().getExtras().getInt("right");
		int error=(int) (size-right);
		ExamPaperID=getIntent().getExtras().getString("ExamPaperID");
		Score=getIntent().getExtras().getInt("score");
		TextView title = (TextView) findViewById(R.id.simulation_test_results_title);
		TextView total = (TextView) findViewById(R.id.simulation_test_results_title_total);
		TextView rightnum = (TextView) findViewById(R.id.simulation_test_results_rightnum);
		TextView wrongnum = (TextView) findViewById(R.id.simulation_test_results_wrongnum);
		TextView results = (TextView) findViewById(R.id.simulation_test_results_accuracy);
		title.setText(titletext);
		total.setText(size+"道");
		rightnum.setText((int) right+"道");
		wrongnum.setText(error+"道");
		System.out.println("正确个数=="+right+"总个数=="+size);
		System.out.println("正确率=="+right/size*100);
		// Truncates rather than rounds: 2 of 3 gives 66.66…, shown as 66%. With size 0 the
		// division yields NaN or Infinity, and a NaN casts to 0.
		mark=(int) (right/size*100);
		results.setText(mark+"%");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		database.close();
	}

	/**
	 * Only the first press counts: a held key's repeats are ignored. It sends the same code 8 as
	 * title_back, so the caller handles both back paths alike.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Intent intent = getIntent(); 
			setResult(8, intent); 
			finish();
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Clears saved answers and the cached rank before the application's delete call, so a
		// later attempt starts fresh and fetches its rank again.
		case R.id.title_right:// 返回首页
			database.delete("answer", null, null);
			database.delete("answer1", null, null);
			getSharedPreferences("data", Context.MODE_PRIVATE)
			.edit().remove("cishu").commit();
			getSharedPreferences("data", Context.MODE_PRIVATE)
			.edit().remove("weishu").commit();
			((SchoolMessApplication) getApplication()).delete();
			break;
		// Same clearing as going home, then hands control back to the caller with result 0 and
		// mark 0 so the paper can be redone.
		case R.id.simulation_test_results_reset:// 重做
			database.delete("answer", null, null);
			database.delete("answer1", null, null);
			getSharedPreferences("data", Context.MODE_PRIVATE)
			.edit().remove("cishu").commit();
			getSharedPreferences("data", Context.MODE_PRIVATE)
			.edit().remove("weishu").commit();
			Intent intent = getIntent(); 
			intent.putExtra("mark", 0);
			setResult(0, intent);
			finish();
			break;
		case R.id.login_error_btn:// 关闭弹窗
			pop.dismiss();
			break;
		// An empty cishu means no rank has been fetched since the last clear. The score is
		// submitted once, and later taps show the cached count and position without another
		// request.
		case R.id.simulation_test_results_lookranking:
			if (getSharedPreferences("data", Context.MODE_PRIVATE)
					.getString("cishu", "").equals("")) {
				// Obtained from this screen's handler so that sendToTarget in the task delivers
				// the reply on the main thread. arg1 0 selects the rank case, and obj carries the
				// URL in and the result out.
				Message msg = handler.obtainMessage();
				msg.arg1 = 0;
				msg.obj = getString(R.string.url_api) + "TijiaoExam.ashx?";
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("Score", Score + "");
				map.put("UserName", UserName);
				map.put("ExamPaperID", ExamPaperID);
				// Created before the task starts because the handler dismisses pd on every reply,
				// success or failure.
				pd = new ProgressDialog(this);
				pd.setMessage("获取中...");
				pd.show();
				new Simulation_test_results_task(msg, map)
						.execute();
			} else {
				warn_mess.setText("您在"
						+ getSharedPreferences("data", Context.MODE_PRIVATE)
								.getString("cishu", "0") + "次答题人次中排名：");
				score.setText("第"
						+ getSharedPreferences("data", Context.MODE_PRIVATE)
								.getString("weishu", "0") + "位");
				pop.showAtLocation(
						this.getLayoutInflater().inflate(R.layout.wonderful_listen,
								null), Gravity.CENTER, 0, 0);
			}
			break;
		case R.id.title_back:// 返回	
			Intent intent1 = getIntent(); 
			setResult(8, intent1); 
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Success is told apart from failure by the class of msg.obj: a ScoreBean is a reply, and
	 * anything else is an error string shown as a toast. The exact class-name match means a
	 * subclass would fall to the toast branch.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
			if (msg.obj.getClass().getName()
					.equals(new ScoreBean().getClass().getName())) {
				ScoreBean scorebean = (ScoreBean) msg.obj;
				switch (msg.arg1) {
				case 0:
					warn_mess.setText("您在" + scorebean.getAllNumber()
							+ "次答题人次中排名：");
					// A position of 0 from the server is shown as first place. For example, "0"
					// gives 第1位 and "5" gives 第5位.
					if(Integer.valueOf(scorebean.getPersonNumber())==0){
						score.setText("第1位");
					}else{
						score.setText("第" + scorebean.getPersonNumber()
								+ "位");
					}
					// Caching both values sends the next ranking tap to the else branch instead of
					// resubmitting.
					getSharedPreferences("data", Context.MODE_PRIVATE)
							.edit()
							.putString("cishu", scorebean.getAllNumber())
							.commit();
					getSharedPreferences("data", Context.MODE_PRIVATE)
							.edit()
							.putString("weishu", scorebean.getPersonNumber())
							.commit();
					pop.showAtLocation(
							Simulation_test_results.this.getLayoutInflater().inflate(
									R.layout.wonderful_listen, null),
							Gravity.CENTER, 0, 0);
					break;
				default:
					break;
				}
			} else {
				Toast.makeText(Simulation_test_results.this, msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
			}
		};
	};

	/**
	 * Builds the single rank popup used by both the fetched and the cached paths, and stores its
	 * text views in fields so those paths can fill them before showing it.
	 */
	public void popwindow() {
		Button login_error_btn;
		TextView pop_title;
		View view = getLayoutInflater().inflate(R.layout.login_pop, null);
		login_error_btn = (Button) view.findViewById(R.id.login_error_btn);
		pop_title = (TextView) view.findViewById(R.id.pop_title);
		warn_mess = (TextView) view.findViewById(R.id.warn_mess);
		score = (TextView) view.findViewById(R.id.score);
		pop_title.setText("名次查询");
		pop = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		// PopupWindow needs a background drawable for touches outside it to dismiss it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setTouchable(true);

		// The close button is routed to this activity's onClick, where the login_error_btn case
		// dismisses pop.
		login_error_btn.setOnClickListener(this);
	}
}
