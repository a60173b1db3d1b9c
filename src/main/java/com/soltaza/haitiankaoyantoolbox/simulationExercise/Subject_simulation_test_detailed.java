/*
 * Runs one exam-paper quiz screen. onCreate starts Subject_problem_title_task, which posts the
 * question list to the handler with arg1 0, and init_all then renders the question at index mark.
 * Each option tap adds that option's digit to int_id and is graded by execution_single or
 * execution_more. Those methods update right, error and score, advance mark and post arg1 1, after
 * which the handler saves the choices to the local answer table and either shows the next question
 * or locks the paper. init_all restores saved choices from that table and locks the options, so a
 * revisited question keeps its first answer.
 */
package com.soltaza.haitiankaoyantoolbox.simulationExercise;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soltaza.haitiankaoyantoolbox.R;
import com.soltaza.haitiankaoyantoolbox.util.CreateBuilder;
import com.soltaza.haitiankaoyantoolbox.util.DB_util;
import com.soltaza.haitiankaoyantoolbox.util.Get_pictures;
import com.soltaza.haitiankaoyantoolbox.util.Parent_for_Activity;
import com.soltaza.haitiankaoyantoolbox.util.SchoolMessApplication;

import java.util.ArrayList;
import java.util.HashMap;

//真题模拟某题的答题界面
public class Subject_simulation_test_detailed extends Parent_for_Activity{

	private TextView problem_title,up,down,question_number;//题目,往上按钮，往下按钮，做题状态(多选单)
	private CheckBox radiobutton1,radiobutton2,radiobutton3,radiobutton4;//四个选项
	private String answer_num1;//答案1
	private SQLiteDatabase database;//数据库
	
	private String subject,examPaperID;//跟试卷id有关的数据
	private String titletext;//公式题干文本
	private ProgressDialog pd,pdd;//进度条
	private Message msg;//消息
	/**
	 * Index into arr of the question on screen. The grading methods increment it before posting
	 * arg1 1, so the handler saves the answered question under mark-1.
	 */
	private int mark=0;//做题标记量
	/**
	 * Keys "0" to "3" map to options A to D; answer strings from the beans use these same digit
	 * keys.
	 */
	private HashMap<String, CheckBox> answer_checkbox;//答案情况(正确为绿色，错误为红色)
	/**
	 * Correct digits of the current multiple-choice question, e.g. an answer of "0,2" splits to
	 * {"0","2"}.
	 */
	private String[] answers_num;//答案0，1，2，3
	/**
	 * system counts the taps on the current multiple-choice question; init_answer resets it to 0,
	 * and it is compared with answers_num.length.
	 */
	private int right,error,score,system;//对错判断
	private ArrayList<Subject_problem_Bean> arr;//标题实体Bean类集合
	private Get_pictures imgGetter;//画出表达式画图片用到的接口
	/**
	 * Keyed by option view id; true marks a correct option of the current question.
	 * answer_boolean() resets every key to false before init_answer sets the correct ones.
	 */
	private HashMap<Integer, Boolean> answer_boolean;//答案是非ABCD中的哪个
	/**
	 * Digits the user chose, or that were revealed, for the current question; stored as
	 * options_answer and recreated by every init_all.
	 */
	private StringBuilder int_id;//int类型的选项集合(接收用户选择后的选项选择)
	private HashMap<String, Integer> answer_id;//建立答案(0,1,2,3)与ABCD的联系
	private ImageView mathimg;//表达式
	private Bitmap imagebitmap;//表达式图片
	
	/**
	 * arg1 selects the case: 0 for the loaded question list, 1 after an answer is graded, 2 for a
	 * downloaded formula image. If msg.obj is not a list in case 0, the cast throws and the catch
	 * hides the layout and shows msg.obj as a toast.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pd.dismiss();//取消进度条
			try {
				switch (msg.arg1) {
				case 0:
					//显示题目
					arr=(ArrayList<Subject_problem_Bean>) msg.obj;
					if (arr.size()!=0) {
						findViewById(R.id.layout).setVisibility(View.VISIBLE);
						init_all();
					}else {
						Toast.makeText(getApplicationContext(), "试题为空", Toast.LENGTH_SHORT).show();
						findViewById(R.id.layout).setVisibility(View.GONE);
					}
					break;
				case 1:
					//答题
					try {
						Thread.sleep(300);//睡一会
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (examPaperID!=null) {
						// Example: answering the question at index 2 moves mark to 3, so the row
						// is stored with mark 2.
						insert(Integer.valueOf(examPaperID),0,mark-1,int_id.toString());
					}
					if (mark<arr.size()) {
						//如果还没做完最后一道题
						init_all();
					}else {
						//如果做完了最后一道题
						mark--;
						radiobutton1.setClickable(false);
						radiobutton2.setClickable(false);
						radiobutton3.setClickable(false);
						radiobutton4.setClickable(false);
						new CreateBuilder().show("恭喜你做完试卷", Subject_simulation_test_detailed.this);
					}
					break;
				case 2:
					pdd.dismiss();//取消进度条
					imagebitmap=(Bitmap) msg.obj;
					if (imagebitmap==null) {//图片下载失败，不画图
						break;
					}
					LinearLayout.LayoutParams imagebtn_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT); 
					// The image is shown at twice its pixel size, e.g. a 120x40 bitmap gets a
					// 240x80 view.
					imagebtn_params.height=imagebitmap.getHeight()*2;
					imagebtn_params.width=imagebitmap.getWidth()*2;
					mathimg.setLayoutParams(imagebtn_params);
					mathimg.setImageBitmap(imagebitmap);
					break;
				default:
					break;
				}
			} catch (Exception e) {
				findViewById(R.id.layout).setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//初始化title
		super.init("模拟练习", R.layout.subject_test_detailed);
		//初始化layout
		super.onCreate(savedInstanceState);
		((SchoolMessApplication)getApplication()).add(this);//注册到自定义Application中
		
		// A null examPaperID skips every save to and restore from the answer table.
		examPaperID=getIntent().getStringExtra("ExamPaperID");//得到examPaperID
		subject=getIntent().getStringExtra("Subject");//得到title
		
		//创建答案数据库
		database=new DB_util(this, null, 1).getWritableDatabase();
		
		//初始化组件
		up=(TextView) findViewById(R.id.subject_test_detailed_btn_bottom_up);
		down=(TextView) findViewById(R.id.subject_test_detailed_btn_bottom_down);
		up.setOnClickListener(this);
		down.setOnClickListener(this);
		radiobutton1=(CheckBox) findViewById(R.id.select_A);
		radiobutton2=(CheckBox) findViewById(R.id.select_B);
		radiobutton3=(CheckBox) findViewById(R.id.select_C);
		radiobutton4=(CheckBox) findViewById(R.id.select_D);
		radiobutton1.setOnClickListener(this);
		radiobutton2.setOnClickListener(this);
		radiobutton3.setOnClickListener(this);
		radiobutton4.setOnClickListener(this);
		findViewById(R.id.kandaan).setOnClickListener(this);
		up.setVisibility(View.INVISIBLE);
		problem_title=(TextView) findViewById(R.id.test_Problem_title);
		question_number=(TextView) findViewById(R.id.subject_test_detailed_btn_bottom_state);
		imgGetter=new Get_pictures();
		answer_checkbox=new HashMap<String, CheckBox>();
		answer_checkbox.put("0", radiobutton1);
		answer_checkbox.put("1", radiobutton2);
		answer_checkbox.put("2", radiobutton3);
		answer_checkbox.put("3", radiobutton4);
		answer_boolean = new HashMap<Integer, Boolean>();
		answer_boolean();
		answer_id=new HashMap<String, Integer>();
		answer_id.put("0", R.id.select_A);
		answer_id.put("1", R.id.select_B);
		answer_id.put("2", R.id.select_C);
		answer_id.put("3", R.id.select_D);
		
		mathimg=(ImageView) findViewById(R.id.mathimg);
		
		// msg carries arg1 0 and the request URL in obj for the loading task.
		msg=handler.obtainMessage();
		msg.arg1=0;
		HashMap<String, String> map=new HashMap<String, String>();
		//显示进度条
		pd = new ProgressDialog(this);
		pd.setMessage("加载中...");
		pd.show();
		// The "ABC" extra picks the random-problem endpoint keyed by SubjectTypeID. examPaperID
		// becomes "-1", so answers are still saved, and init_all hides the down button on the last
		// question.
		if (getIntent().getStringExtra("ABC")!=null) {
			//ABC
			msg.obj=getString(R.string.url_api) + "GetRandProblem.ashx?";//或者取随机题目
			HashMap<String, String> map1=new HashMap<String, String>();
			map1.put("SubjectTypeID", getIntent().getStringExtra("SubjectTypeID"));
			examPaperID="-1";
			new Subject_problem_title_task(msg, map1, handler, this,database,examPaperID).execute();
		}else {
			//非ABC
			msg.obj=getString(R.string.url_api) + "ProblemList.ashx?";//题目url
			map.put("ExamPaperID", examPaperID);
			new Subject_problem_title_task(msg, map, handler, this,database,examPaperID).execute();
		}
	}

	@Override
	public void onClick(View v) {
		// An option tap disables that checkbox so the same option can't be counted twice. The tap
		// is then graded as single choice when ProblemType is "1" and as multiple choice
		// otherwise.
		switch (v.getId()) {
		case R.id.select_A://选择答案A
			//判断A是否正确
			v.setClickable(false);//控件不可点击
			int_id.append("0");
			if (arr.get(mark).getProblemType().equals("1")) {
				//单选
				execution_single(R.id.select_A);
			}else {
				//多选
				execution_more(R.id.select_A);
			}
			break;
		case R.id.select_B://选择答案B
			v.setClickable(false);//控件不可点击
			int_id.append("1");
			if (arr.get(mark).getProblemType().equals("1")) {
				//单选
				execution_single(R.id.select_B);
			}else {
				//多选
				execution_more(R.id.select_B);
			}
			break;
		case R.id.select_C://选择答案C
			v.setClickable(false);//控件不可点击
			int_id.append("2");
			if (arr.get(mark).getProblemType().equals("1")) {
				//单选
				execution_single(R.id.select_C);
			}else {
				//多选
				execution_more(R.id.select_C);
			}
			break;
		case R.id.select_D://选择du答案D
			v.setClickable(false);//控件不可点击
			int_id.append("3");
			if (arr.get(mark).getProblemType().equals("1")) {
				//单选
				execution_single(R.id.select_D);
			}else {
				//多选
				execution_more(R.id.select_D);
			}
			break;
		case R.id.subject_test_detailed_btn_bottom_up://上一题
			// Has no lower bound check; it relies on init_all hiding the up button at index 0.
			mark--;
			init_all();//init，答案初始化
			break;
		case R.id.subject_test_detailed_btn_bottom_down://下一题
			// On the last question, down opens the results screen with the tallies under request
			// code 0, which onActivityResult handles.
			if (mark==arr.size()-1) {
				//如果做完了所有题
				Intent intent=new Intent(Subject_simulation_test_detailed.this, Simulation_test_results.class);
				intent.putExtra("title", subject);
				intent.putExtra("error", error);
				intent.putExtra("right", right);
				intent.putExtra("score", score);
				intent.putExtra("ExamPaperID", examPaperID);
				intent.putExtra("size", arr.size());
				if (examPaperID!=null) {
					//按顺序刷题
					startActivityForResult(intent,0);
				}
			}else {
				//刷到下一题
				mark++;
				init_all();//init，答案初始化
			}
			break;
		case R.id.kandaan://看答案
			// Reveals the answer: the correct options are checked and recorded as the chosen ones,
			// then saved under the current mark, which is not advanced. The init_all call then
			// finds that row and locks the question; right and error stay unchanged.
			if (arr.get(mark).getProblemType().equals("1")) {
				//单选
				answer_checkbox.get(arr.get(mark).getAnswer()).setChecked(true);//答案变绿
				answer_checkbox.get(arr.get(mark).getAnswer()).setClickable(false);//不可点击
				int_id.append(answer_num1);
			}else {
				//多选
				for (String num : answers_num) {
					answer_checkbox.get(num).setButtonDrawable(R.drawable.simulation_radiobutton_right);
					answer_checkbox.get(num).setChecked(true);//答案变绿
					answer_checkbox.get(num).setClickable(false);//不可点击
					int_id.append(num);
				}
			}
			if (examPaperID!=null) {
				insert(Integer.valueOf(examPaperID),0,mark,int_id.toString());
			}
			init_all();
			msg.arg1=1;
			break;
		case R.id.title_back:
			this.finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * init_all，简单粗暴
	 * */
	public void init_all(){
		// Clears the choices of the previous question before the new one is drawn.
		int_id=new StringBuilder();
		findViewById(R.id.kandaan).setClickable(true);
		//up
		if (mark==0) {
			up.setVisibility(View.INVISIBLE);
		}
		if (mark!=0) {
			up.setVisibility(View.VISIBLE);
		}
		//down
		if (mark==arr.size()-1) {
			if (!examPaperID.equals("-1")) {
				down.setBackgroundResource(R.drawable.result);
			}else {
				down.setVisibility(View.INVISIBLE);
			}
		}else {
			down.setVisibility(View.VISIBLE);
			down.setBackgroundResource(R.drawable.xia);
		}
		//init_question()，题目初始化
		init_question();
		//init_options()，选项初始化
		init_options();
		//answer_boolean(),重置答案初始化
		answer_boolean();
		//init_answer，答案初始化
		init_answer();
		//答案恢复(从answer表中取答案)
		if (examPaperID!=null) {
			if (exist_cursor()) {
				Cursor cursor=database.query("answer", null, "shijuan_id=? and mark=?", new String[]{examPaperID,String.valueOf(mark)}, null, null, null);
				cursor.moveToNext();
				String int_answer=cursor.getString(cursor.getColumnIndex("options_answer"));
				char[] int_char=int_answer.toCharArray();
				for (char cha : int_char) {
					answer_checkbox.get(String.valueOf(cha)).setChecked(true);
				}
				radiobutton1.setClickable(false);
				radiobutton2.setClickable(false);
				radiobutton3.setClickable(false);
				radiobutton4.setClickable(false);
				findViewById(R.id.kandaan).setClickable(false);
				cursor.close();
			}
		}
		up.setClickable(true);
		down.setClickable(true);
	}
	
	/**
	 * 插入答案
	 * */
	public void insert(int shijuan_id,int freezing,int i,String int_answer){
		// Writes one row per call: paper id, freezing flag, question index and the chosen digits
		// as one string. Every call shown here passes 0 for freezing.
		database.beginTransaction();
		ContentValues cv=new ContentValues();
		cv.put("shijuan_id", shijuan_id);
		cv.put("freezing", freezing);
		cv.put("mark", i);
		cv.put("options_answer", int_answer);
		database.insert("answer", null, cv);
		database.setTransactionSuccessful();
		database.endTransaction();
	}
	
	/**
	 * 单选题判断
	 * */
	public void execution_single(int resId){
		// A correct pick adds the question's score, parsed as an int, to score. A wrong pick
		// checks the right box and also appends its digit, so tapping B when the answer is "2"
		// saves "12". Both branches advance mark and post arg1 1.
		if (answer_boolean.get(resId)) {
			//正确
			right++;
			score+=Integer.valueOf(arr.get(mark).getScore());
			mark++;
			//发消息
			msg=handler.obtainMessage();
			msg.arg1=1;
			msg.sendToTarget();
		}else {
			//错误
			answer_checkbox.get(arr.get(mark).getAnswer()).setChecked(true);//答案切换正确
			String[] ever={"A","B","C","D"};
			error++;
			int_id.append(arr.get(mark).getAnswer());
			mark++;
			//发消息
			msg=handler.obtainMessage();
			msg.arg1=1;
			msg.sendToTarget();
		}
	}
	
	/**
	 * 多选题判断
	 * */
	public void execution_more(int resId){
		//判断答案是否正确
		system++;
		if (!answer_boolean.get(resId)) {
			//错误
			for (String num : answers_num) {
				answer_checkbox.get(num).setButtonDrawable(R.drawable.simulation_radiobutton_right);
				answer_checkbox.get(num).setChecked(true);//答案切换正确
				int_id.append(num);
			}
			error++;
			mark++;
			//发消息
			msg=handler.obtainMessage();
			msg.arg1=1;
			msg.sendToTarget();
		}else {
			//正确
			if (system==answers_num.length) {
				//条件相等后做报告
				if (error_or_right()) {
					//正确
					right++;
					score+=Integer.valueOf(arr.get(mark).getScore());
					mark++;
					//发消息
					msg=handler.obtainMessage();
					msg.arg1=1;
					msg.sendToTarget();
				}
			}
		}
	}
	
	/**
	 * 判断多选题正确，全选正确还是选错
	 * */
	private boolean error_or_right(){
		// Stops at the first unchecked correct option and returns false; each option checked
		// before it has already been turned green.
		for (String num : answers_num) {
			if (!answer_checkbox.get(num).isChecked()) {
				return false;
			}
			answer_checkbox.get(num).setButtonDrawable(R.drawable.simulation_radiobutton_right);
		}
		return true;
	}
	/**
	 * 初始化答案(ABCD的正确均变绿,数据库有值则答案为蓝色，无值则红色)
	 * 顺便把mark显示出来
	 * */
	public void init_answer(){
		// Every option first gets the error icon and then the correct ones are overridden. For the
		// question at index 2 of 10, the label reads "单选 3/10".
		for (CheckBox buttons : answer_checkbox.values()) {
			buttons.setButtonDrawable(R.drawable.simulation_radiobutton_error);
		}
		if (arr.get(mark).getProblemType().equals("1")) {
			//单选
			question_number.setText("单选 "+(mark+1)+"/"+arr.size());
			answer_num1=arr.get(mark).getAnswer();
			answer_checkbox.get(answer_num1).setButtonDrawable(R.drawable.simulation_radiobutton_right);
			answer_boolean.put(answer_id.get(answer_num1), true);
		}else {
			//多选
			question_number.setText("多选 "+(mark+1)+"/"+arr.size());
			answers_num=arr.get(mark).getAnswer().split(",");
			system=0;
			for (String num : answers_num) {
				// If a saved row exists, correct options show green; otherwise they get the centre
				// icon.
				if (exist_cursor()) {
					//粗暴把正确答案变绿，不去判断了
					answer_checkbox.get(num).setButtonDrawable(R.drawable.simulation_radiobutton_right);
				}else {
					answer_checkbox.get(num).setButtonDrawable(R.drawable.simulation_radiobutton_centre);
				}
				// answer_id turns the digit into the option's view id, the key used by
				// answer_boolean.
				answer_boolean.put(answer_id.get(num), true);
			}
		}
		radiobutton1.setClickable(true);
		radiobutton2.setClickable(true);
		radiobutton3.setClickable(true);
		radiobutton4.setClickable(true);
		
	}
	/**
	 * 重置答案初始化
	 * */
	public void answer_boolean(){
		answer_boolean.put(R.id.select_A, false);
		answer_boolean.put(R.id.select_B, false);
		answer_boolean.put(R.id.select_C, false);
		answer_boolean.put(R.id.select_D, false);
	}
	
	
	/**
	 * 选项初始化
	 * */
	public void init_options(){
		//清空选择
		//添加选项
		String[] options_answers=arr.get(mark).getAllSelect().split("@#@");
		for (int options_i=0;options_i<4;options_i++) {
			CheckBox checkbox=answer_checkbox.get(String.valueOf(options_i));
			checkbox.setChecked(false);
			checkbox.setText(options_answers[options_i]);
		}
	}
	
	/**
	 * 标题初始化,含有match加载并画出图片
	 * */
	public void init_question(){
		// Three cases: a subject of "0" decodes the bitmap stored in getBy(); text containing
		// "#S#" is a formula loaded as a remote image; anything else is shown as HTML text. In
		// both text cases "#S#" is replaced by an apostrophe.
		if (arr.get(mark).getSubject().equals("0")) {
			//含有表达式
			problem_title.setVisibility(View.GONE);
			byte[] imagequery = arr.get(mark).getBy();
			Bitmap imagebitmap=BitmapFactory.decodeByteArray(imagequery, 0, imagequery.length);
			//重新设置图片大小
			LinearLayout.LayoutParams imagebtn_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT); 
			imagebtn_params.height=imagebitmap.getHeight()*2;
			imagebtn_params.width=imagebitmap.getWidth()*2;
			mathimg.setLayoutParams(imagebtn_params);
			mathimg.setVisibility(View.VISIBLE);  
			mathimg.setImageBitmap(imagebitmap);
		}else if (arr.get(mark).getSubject().contains("#S#")) {
			//正常的公式
			problem_title.setVisibility(View.GONE);
			mathimg.setVisibility(View.VISIBLE);
			titletext=arr.get(mark).getSubject().replaceAll("#S#", "'");
			//画出图片
			pdd = new ProgressDialog(this);
			pdd.setMessage("数学题干加载中...");
			pdd.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The result of fromHtml is discarded; the call runs imgGetter over the
					// markup, and imgGetter.imgstr is then downloaded on this worker thread and
					// posted with arg1 2.
					Html.fromHtml(titletext, imgGetter, null);
					//得到图片
					imagebitmap=Get_pictures.getHttpBitmap(imgGetter.imgstr);
					
					//发消息
					Message message=handler.obtainMessage();
					message.obj=imagebitmap;
					message.arg1=2;
					message.sendToTarget();
				}
			}).start();
		} else {
			//正常的文字解析
			problem_title.setVisibility(View.VISIBLE);
			mathimg.setVisibility(View.GONE);
			problem_title.setBackgroundResource(R.drawable.test_problem_title);
			String titletext=arr.get(mark).getSubject().replaceAll("#S#", "'");
			problem_title.setText(Html.fromHtml(titletext));
		}
	}
	
	/**
	 * 判断数据库是否有值
	 * */
	public boolean exist_cursor(){
		//如果answer表里有数据
		Cursor cursor=database.query("answer", null, "shijuan_id=? and mark=?", new String[]{examPaperID,String.valueOf(mark)}, null, null, null);
		// Returns true when at least one answer row exists for this paper and the current mark.
		if (cursor.moveToNext()) {
			cursor.close();
			return true;
		}else {
			cursor.close();
			return false;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//返回某题
		if (requestCode==0&&resultCode==0) {
			mark=data.getExtras().getInt("mark");
			if (mark==0) {
				error=0;
				right=0;
				score=0;
			}
			init_all();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both tables are emptied completely, not just for this paper, and the "cishu" and
		// "weishu" keys are removed from the "data" preferences before the database closes.
		database.delete("answer", null, null);//清空answer表
		database.delete("answer1", null, null);//清空answer1表
		getSharedPreferences("data", MODE_PRIVATE).edit().remove("cishu").commit();
		getSharedPreferences("data", MODE_PRIVATE).edit().remove("weishu").commit();
		database.close();//关闭数据库
	}
}
