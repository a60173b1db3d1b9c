/*
 * Shows a paged list of discounted courses: the first page of rows and the total page count arrive
 * in the starting intent, and each tap on the footer button fetches the next page in a background
 * thread. The worker stores the parsed rows through setArrayList and then sends a code to the
 * handler, which on the main thread appends getArrayList() to the adapter and updates the footer.
 * The page counter is raised before a request and lowered again on failure, and the footer is
 * removed once the counter reaches the total. Tapping a row opens the course detail screen with
 * that row's CourseID and the area name.
 */
package com.soltaza.haitiankaoyantoolbox.preferentialCourse;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.soltaza.haitiankaoyantoolbox.R;
import com.soltaza.haitiankaoyantoolbox.util.IsNetWork;
import com.soltaza.haitiankaoyantoolbox.util.RequestParseJsonData;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PreferentialCourseList extends Activity implements
		android.view.View.OnClickListener,AdapterView.OnItemClickListener{
	private LinearLayout loadingLayout;
	private Button checkMore;
	private TextView loading;
	private ProgressDialog pg;
	private ListView listView;
	private PreferentialCourseList_adapter  courseAdapter;
	/**
	 * Holds the intent's first page at start; each successful request replaces it with only the
	 * newly fetched page, so the full list on screen lives in the adapter, not here.
	 */
	private ArrayList<HashMap<String, String>> arrayList;
	private String aearID,classType,courseType;
	/**
	 * Number of the last page requested; 1 covers the rows already passed in the intent.
	 */
	private int currenPage=1;
	/**
	 * Total page count, read from the PageNum extra.
	 */
	private int pageNum;
	private String courseID;
	/**
	 * Taken from the first row's AearName and reused for every later row and for the detail
	 * screen.
	 */
	private String cityName;

	/**
	 * Built with the activity on the main thread, so messages are handled there and may touch
	 * views; the worker only sends codes 0 (rows ready), 1 (empty reply) and 2 (request or parse
	 * failed).
	 */
	private Handler handler = new Handler() {
		@SuppressLint("ParserError")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				pg.dismiss();
				// Example: with pageNum 3, the first load raises currenPage to 2 and the button
				// comes back; the next makes it 3, equal to pageNum, and the footer is removed.
				if(currenPage==pageNum){
				listView.removeFooterView(loadingLayout); //当加载的页等于总页数时移除加载按钮页脚
				Toast.makeText(PreferentialCourseList.this, "加载最后一页数据！", Toast.LENGTH_SHORT).show();
				}else{
					loading.setVisibility(View.GONE);
					checkMore.setVisibility(View.VISIBLE);
				}
				// getArrayList() holds only the page just fetched, so addList appends it after the
				// rows already shown.
				courseAdapter.addList(getArrayList());
				courseAdapter.notifyDataSetChanged();
				System.out.println("新加数据后总条数"+courseAdapter.arrayList.size()+"当前第"+currenPage+"页");
				break;
			case 1:
				pg.dismiss();
				Toast.makeText(PreferentialCourseList.this, "当前选择没相关数据，请重新选择！", Toast.LENGTH_SHORT).show();
				break;
			case 2:			//加载失败：退回页码，恢复“加载更多”以便重试
				currenPage--;
				loading.setVisibility(View.GONE);
				checkMore.setVisibility(View.VISIBLE);
				Toast.makeText(PreferentialCourseList.this, "加载失败，请重试！", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	public ArrayList<HashMap<String, String>> getArrayList() {
		return arrayList;
	}

	public void setArrayList(ArrayList<HashMap<String, String>> arrayList) {
		this.arrayList = arrayList;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.preferentialcourselist);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.title_bar);
		init();
	}
	private void init(){
		String username=getSharedPreferences("data", MODE_PRIVATE).getString("username", "");
		System.out.println("保存的用户名"+username);
		pg = new ProgressDialog(this);
		TextView title_text =(TextView)findViewById(R.id.title_text);
		TextView title_back=(TextView)findViewById(R.id.title_back); 
		title_text.setText("特惠课程");
		title_back.setOnClickListener(this);
        LayoutInflater inflater=LayoutInflater.from(this);
		// The footer is inflated once and reused; the button and the loading text inside it swap
		// visibility while a request runs.
		loadingLayout =(LinearLayout)inflater.inflate(R.layout.loadmore, null);
		checkMore =(Button)loadingLayout.findViewById(R.id.load_more);
		checkMore.setOnClickListener(this);
		loading =(TextView)loadingLayout.findViewById(R.id.pd);
		listView =(ListView)findViewById(R.id.preferentialCourse_listview);
		Intent intent=getIntent();
		SubjectParcelable subjectparce= intent.getParcelableExtra("subject");
		aearID=intent.getStringExtra("AearID");
		classType=intent.getStringExtra("ClassType");
		courseType=intent.getStringExtra("CourseType");
		System.out.println("总页数==///"+intent.getStringExtra("PageNum"));
		// Integer.parseInt throws NumberFormatException if the PageNum extra is missing or not a
		// number.
		pageNum=Integer.parseInt(intent.getStringExtra("PageNum"));
		System.out.println("总页数=="+pageNum);
		ArrayList<HashMap<String, String>> mlist =subjectparce.getArrayList();
		System.out.println("list大小=="+mlist.size());
		// finish() only schedules closing, so the else branch is what keeps the setup below from
		// running on an empty list.
		if(mlist.size()==0){
			Toast.makeText(this, "对不起，没有相关课程!", Toast.LENGTH_SHORT).show();
		    finish();
		}else{
		System.out.println("first arraylist content=="+mlist.toString());
		cityName=mlist.get(0).get("AearName");
		setArrayList(mlist);
		// The adapter keeps mlist itself, so later addList calls grow that same list.
		courseAdapter = new PreferentialCourseList_adapter(this,mlist);
		// A single page needs no footer; otherwise the footer is added before setAdapter, with the
		// button showing.
		if (pageNum==1) {
			
			listView.setAdapter(courseAdapter);
		}
		else {
			loading.setVisibility(View.GONE);
			checkMore.setVisibility(View.VISIBLE);
			listView.addFooterView(loadingLayout); //添加“加载更多”页脚
			listView.setAdapter(courseAdapter);
		} 
		listView.setAdapter(courseAdapter);
		courseAdapter.notifyDataSetChanged();
		listView.setOnItemClickListener(this);
		}
	}
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.title_back){
			finish();
		}
		else if(v.getId()==R.id.load_more){
			// Raised before the request so getData asks for the next page; case 2 of the handler
			// lowers it again if the request fails.
			currenPage++;
			loading.setVisibility(View.VISIBLE);
			checkMore.setVisibility(View.GONE);
			getData(aearID, classType, courseType, currenPage);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent=new Intent(PreferentialCourseList.this,PreferentialCourse_Content.class);
		ArrayList<HashMap<String, String>> myarrayList=getArrayList();
		System.out.println("myarrayList内容"+myarrayList.toString());
		System.out.println("arg2=="+position);
		if(position>=courseAdapter.arrayList.size()){		//点到页脚（加载更多）不是课程
			return;
		}
		 // Rows are read from the adapter's list, which holds every page loaded so far;
		 // getArrayList() only has the latest page.
		 courseID=courseAdapter.arrayList.get(position).get("CourseID");
		intent.putExtra("CourseID", courseID);
		intent.putExtra("AearName", cityName);
		System.out.println("特惠课程Id:"+courseID+"地区:"+cityName);
		startActivity(intent);
	}
	/**
	 * Posts the form to AllCourse.ashx with a fixed type of 2 and, on success, stores the parsed
	 * rows and signals the handler; without a network it only shows a toast and starts no thread.
	 */
	private void getData(final String AearID,final String ClassType,final String CourseType,final int page) {
		if (IsNetWork.isNet(PreferentialCourseList.this)) {
			new Thread() {
				@Override
				public void run() {
					ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
					HashMap<String, String> hash = new HashMap<String, String>();
					hash.put("AearID", AearID);
					// Concatenating with "" turns a null extra into the text "null".
					hash.put("ClassType", ClassType+"");
					hash.put("CourseType", CourseType+"");
					hash.put("page", page+"");
					hash.put("type", "2");
					try {
						String mess = RequestParseJsonData.sendHttpClientPost(
								getString(R.string.url_api) + "AllCourse.ashx?",
								hash, "Utf-8");
						System.out.println("mess/////hash=="+getString(R.string.url_api) + "AllCourse.ashx?"+hash
								+"//"+"mess="+mess);
						// A reply that is not a JSON array throws here and lands in the catch,
						// which sends code 2.
						JSONArray jsonArray = new JSONArray(mess);
						if(jsonArray.length()!= 0 && (jsonArray != null)){
							// Only entries 0 to length-2 become rows; the final array entry is not
							// read, so a one-entry array gives an empty page but still sends code
							// 0.
							for (int i = 0; i < jsonArray.length()-1; i++) {
								JSONObject jsonObject = jsonArray.getJSONObject(i);
								String courseName = jsonObject.getString("Subject");
								String courseId = jsonObject.getString("CourseID");
								String teacher = jsonObject.getString("Teacher");
								String classNum = jsonObject.getString("ClassNum");
								String price = jsonObject.getString("Price");
								HashMap<String, String> hs = new HashMap<String, String>();
								// The reply carries no area name, so each row gets the one taken
								// from the first page.
								hs.put("AearName", cityName);
								hs.put("Subject", courseName);
								hs.put("CourseID", courseId);
								hs.put("Teacher", teacher);
								hs.put("ClassNum", classNum);
								hs.put("Price", price);
								arrayList.add(hs);
							}
							// Stored before the message is sent so the handler reads the new page.
							setArrayList(arrayList);
							Message message = new Message();
							message.what = 0;
							handler.sendMessage(message);
						} else {
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Any exception here, including a missing key in getString, ends the
						// request with code 2.
						handler.sendEmptyMessage(2);
					}
				}
			}.start();
		}else {
			Toast.makeText(PreferentialCourseList.this, "对不起，当前没有可用网络",Toast.LENGTH_SHORT).show();
		}
	}
}
