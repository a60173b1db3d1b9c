/*
 * Lets the user filter discounted courses by area, subject, course type and class type, then shows
 * the results on another screen. init fills the type and class spinners from fixed arrays and
 * starts a background load of areas. getArearMess fills the area spinner, and getCourseMess
 * queries courses for the current filters; each posts a result code to handler. handler fills the
 * spinners on the main thread and, when type says a button asked for it, opens
 * PreferentialCourseList with the results. cityId, classType, courseType, courseNameList and type
 * are shared between the spinner listeners, the worker threads and handler.
 */
package com.soltaza.haitiankaoyantoolbox.preferentialCourse;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.soltaza.haitiankaoyantoolbox.R;
import com.soltaza.haitiankaoyantoolbox.util.IsNetWork;
import com.soltaza.haitiankaoyantoolbox.util.RequestParseJsonData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 特惠课程：按地区、课程、类型、班种筛选课程
 */
public class PreferentialCourseActivity extends Activity implements
		View.OnClickListener {
	private TextView titleBack;
	private TextView titleTitle;
	private Button courseBtn;
	private Spinner area; // 地区选择下拉列表
	private Spinner course; // 科目选择下拉列表
	private Spinner sort; // 科目类型选择下拉列表
	private Spinner grades; // 科目版本选择下拉列表
	private ProgressDialog pg;

	private Button instantSearchBtn;// 开始搜索

	/**
	 * These two lists run in parallel, so the name at index i belongs to the id at index i. The
	 * area spinner's position indexes both of them.
	 */
	private ArrayList<String> schoolAreaIdList = new ArrayList<String>();
	private ArrayList<String> schoolAreaNameList = new ArrayList<String>();
	private ArrayList<String> subjectList = new ArrayList<String>();
	private ArrayList<String> sortList = new ArrayList<String>();

	private String cityName;
	private String cityId;// 城市id

	/**
	 * -1 means "all" for both classType and courseType. The spinner listeners below map other
	 * positions to server codes.
	 */
	private int classType = -1;// 版本id默认是全部
	private int courseType = -1;// 类型id默认是全部
	private String courseName = null;// 课程名
	private String courseID;// 课程id
	/**
	 * Holds one map per course from the latest getCourseMess reply, with keys AearName, Subject,
	 * CourseID, Teacher, ClassNum and Price. Index i here is course spinner position i + 1.
	 */
	private ArrayList<HashMap<String, String>> courseNameList = new ArrayList<HashMap<String, String>>();
	/**
	 * Holds the course spinner items, with "全部" at index 0 followed by each Subject in
	 * courseNameList order.
	 */
	private Object[] courseArray;

	/**
	 * Holds the PageNum value from the last element of the latest course reply. It is passed on to
	 * the list screen.
	 */
	private String pageNum = "1";// 传给课程列表的页码
	/**
	 * 0 means a load came from a spinner, so only the course spinner is refreshed. 1 means instant
	 * search and 2 means all courses; in those cases handler opens the list screen and then resets
	 * this to 0.
	 */
	private int type = 0;// 为了区分点击那个按钮 0 默认值

	// 课程id和城市id只保存一次
	private boolean isSave = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.preference_course);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_bar);
		// Posts the stored username with fixed ModelNum and Num values on a separate thread. The
		// reply is ignored and failures are only printed, so the screen never waits on this call.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String url = getString(R.string.url_api)+"AddGrowNum.ashx";
				Map<String, String> map = new HashMap<String, String>();
				SharedPreferences pref = PreferentialCourseActivity.this
						.getSharedPreferences("data", Context.MODE_PRIVATE);
				map.put("UserName", pref.getString("username", ""));
				map.put("ModelNum", "11");
				map.put("Num", "10");
				try {
					RequestParseJsonData.sendHttpClientPost(url, map, "UTF-8");
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();
		// Runs after the custom title bar is set, because init looks up title_back and title_text
		// inside it.
		init();
	}

	/**
	 * Reads the saved city name and id from the "data" preferences before any spinner is filled.
	 * The area list uses them as its first entry, and course queries start from them.
	 */
	private void init() {
		cityName = getSharedPreferences("data", Context.MODE_PRIVATE)
				.getString("city", "");
		cityId = getSharedPreferences("data", Context.MODE_PRIVATE).getString(
				"cityid", "");
		System.out.println("城市====" + cityName + "????cityid==" + cityId);
		titleBack = (TextView) findViewById(R.id.title_back);
		titleBack.setOnClickListener(this);

		titleTitle = (TextView) findViewById(R.id.title_text);
		titleTitle.setText("特惠课程");
		instantSearchBtn = (Button) findViewById(R.id.instant_search);
		instantSearchBtn.setOnClickListener(this);

		courseBtn = (Button) findViewById(R.id.course_all);
		courseBtn.setOnClickListener(this);

		pg = new ProgressDialog(this);

		area = (Spinner) findViewById(R.id.area);
		area.setSelection(0, false);

		course = (Spinner) findViewById(R.id.subject);
		course.setSelection(0, false);
		sort = (Spinner) findViewById(R.id.subject_sort);
		sort.setSelection(0, false);
		// Positions 1 to 3 become courseType 0 to 2 in the sort listener.
		Object[] sortItem = { "全部", "面授班", "远程视频班", "网络班", };
		addData("类型", sortItem);
		grades = (Spinner) findViewById(R.id.ban_sort);
		grades.setSelection(0, false);
		// Positions 1 to 6 become classType 3 to 8 in the grades listener.
		Object[] gradeItem = { "全部", "政治", "英语", "数学", "一卡通", "专业课", "高辅" };
		addData("班种", gradeItem);
		// The area spinner and, through it, the course spinner are filled only after this
		// background load answers with message 0.
		getArearMess();
	}

	/**
	 * Back closes the screen. Instant search opens the detail screen when a specific course is
	 * chosen; otherwise it loads courses for the current filters with type 1. The all-courses
	 * button loads with every filter at -1 and type 2. In both load cases handler opens the list.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		if (v.getId() == R.id.title_back) {
			System.out.println("特惠课程返回");
			finish();
		} else if (v.getId() == R.id.instant_search) {
			// 立即查询
			if (!"全部".equals(courseName) && courseName != null) {
				System.out.println("选课程:" + courseName);
				intent.setClass(this, PreferentialCourse_Content.class);
				intent.putExtra("CourseID", courseID);
				intent.putExtra("AearName", cityName);
				startActivity(intent);
			} else {
				System.out.println("没选具体课程,默认是全部==" + courseName);
				// Marks this load so that handler opens the list screen once the results arrive.
				type = 1;
				getCourseMess(cityId, classType, courseType, "1");
			}

		} else if (v.getId() == R.id.course_all) {
			// 查询全部地区的全部课程
			type = 2;
			// "-1" for the area and -1 for both types ask the server for every course. handler
			// also passes -1 filters to the list in this case.
			getCourseMess("-1", -1, -1, "1");
		}

	}

	/**
	 * 给下拉列表加值
	 * 
	 * @param type
	 *            地区 课程 类型 班种
	 * @param item
	 *            数据
	 */
	private void addData(String type, Object[] item) {
		// A null array shows a network toast and leaves the spinner without an adapter. Empty
		// arrays still get an adapter.
		if (!"".equals(item) && item != null) {
			System.out.println("item数组长度===" + item.length);
		} else {
			Toast.makeText(this, "没有数据，请检查网络状况！", Toast.LENGTH_SHORT).show();
			return;
		}
		// One adapter is built per call and attached to the spinner chosen by the type label. Its
		// listener is replaced each time, so refilling the course spinner also rebinds its
		// listener.
		ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(this,
				android.R.layout.simple_spinner_item, item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		if ("地区".equals(type)) {
			System.out.println("地区type==" + type);
			area.setAdapter(adapter);

			area.setOnItemSelectedListener(new OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					System.out.println("点击地区arg2,arg3=" + position + "///" + "arg3="
							+ id);
					// Position indexes the parallel id and name lists. Because of this, the area
					// list must be completed by getArearMess before the adapter is set.
					cityId = schoolAreaIdList.get(parent
							.getSelectedItemPosition());
					cityName = schoolAreaNameList.get(parent
							.getSelectedItemPosition());
					System.out.println("地区选择的数组序号="
							+ area.getSelectedItemPosition());
					System.out.println("cityId" + cityId + "classType"
							+ classType + "courseType" + courseType);
					// 根据选择的地区重新加载课程
					getCourseMess(cityId, classType, courseType, "1");
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					System.out.println("area没有选择事件");
				}
			});

		} else if ("课程".equals(type)) {
			System.out.println("课程type==" + type);
			course.setAdapter(adapter);
			course.setOnItemSelectedListener(new OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					System.out.println("点击课程arg2," + position + "///arg3=" + id);
					System.out.println("cityId" + cityId + "classType"
							+ classType + "courseType" + courseType);
					System.out.println("选择的课程="
							+ course.getSelectedItem().toString());
					courseName = course.getSelectedItem().toString();
					// Position 0 is "全部" and clears courseID. For other positions, for example
					// position 3, the id comes from courseNameList.get(2).
					if ("全部".equals(courseName)) {
						courseID = "";
					} else {
						// 第一项是"全部"，课程集合的下标要减一
						courseID = courseNameList.get(
								parent.getSelectedItemPosition() - 1).get(
								"CourseID");
					}
					System.out.println("选的课程id" + courseID);
					System.out.println("点击课程a,ourseNameList集合大小"
							+ courseNameList.size());
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					System.out.println("course没有选择事件");
				}
			});
		} else if ("类型".equals(type)) {
			System.out.println("类型type==" + type);
			sort.setAdapter(adapter);
			sort.setOnItemSelectedListener(new OnItemSelectedListener() {
				boolean isSelect = false;

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					System.out.println("点击课程类型arg2" + position + "///,arg3="
							+ id);
					// Example: "面授班" at position 1 gives courseType 0, and "网络班" at position 3
					// gives 2. Each change reloads courses.
					int selectId = sort.getSelectedItemPosition();
					if (selectId == 0) {
						courseType = -1;
					} else {
						courseType = sort.getSelectedItemPosition() - 1;
					}
					getCourseMess(cityId, classType, courseType, "1");
					System.out.println("cityId" + cityId + "classType"
							+ classType + "courseType" + courseType);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					System.out.println("sort没有选择事件");
				}
			});
		} else {
			System.out.println("班种type==" + type);
			grades.setAdapter(adapter);
			grades.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					System.out.println("点击班种？arg2," + position + "///arg3=" + id);
					int selectId = grades.getSelectedItemPosition();
					if (selectId == 0) {
						classType = -1;
					} else {
						// Example: "政治" at position 1 gives classType 3, and "高辅" at position 6
						// gives 8.
						classType = grades.getSelectedItemPosition() + 2;
					}
					getCourseMess(cityId, classType, courseType, "1");
					System.out.println("cityId" + cityId + "classType"
							+ classType + "courseType" + courseType);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					System.out.println("grades没有选择事件");
				}
			});
		}
	}

	/**
	 * 获得地区
	 */
	private void getArearMess() {
		// Requests the province list and flattens every province's child areas into the parallel
		// lists. The lists are only appended to, so a second call would add duplicates.
		if (IsNetWork.isNet(this)) {
			showDiaLog();
			new Thread() {
				public void run() {
					HashMap<String, String> hash = new HashMap<String, String>();
					hash.put("PatentsID", "2");
					hash.put("type", "2");
					try {
						String mess = "";
						mess = RequestParseJsonData.sendHttpClientPost(
								getString(R.string.url_api)
										+ "GetAear.ashx?", hash, "Utf-8");
						JSONArray jsonArray = new JSONArray(mess); // json转换成对象
						if (jsonArray.length() != 0 || jsonArray != null) {
							String[] ss = new String[jsonArray.length()];
							System.out.println("省份json数据" + jsonArray.toString());
							// 地区json格式 data集合就是地区集合
							ArrayList<String> cityListObject = new ArrayList<String>();
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = jsonArray
										.getJSONObject(i);
								@SuppressWarnings("unused")
								String provinceName = jsonObject
										.getString("AearName");
								@SuppressWarnings("unused")
								String provinceId = jsonObject
										.getString("AearID");
								String city = jsonObject
										.getString("Children");
								// Each Children value is kept as text and parsed again as a JSON
								// array in the loop below.
								cityListObject.add(i, city); // 把分校的数据存到数组里
							}
							System.out.println("分校json数据"
									+ cityListObject.toString());
							// 先把本地的城市添加到地区中
							if (cityName != null && !"".equals(cityName)) {
								// The saved city goes first so the spinner opens on it. With no
								// saved city, "全部" with id "-1" is the first entry instead.
								schoolAreaNameList.add(cityName);
								schoolAreaIdList.add(cityId);
							} else {
								schoolAreaNameList.add("全部");
								schoolAreaIdList.add("-1");
							}
							// 把各分校的ID以及名字存到集合
							for (int i = 0; i < cityListObject.size(); i++) {
								// Each child entry supplies one ChildAearID and ChildAearName
								// pair.
								JSONArray schoolArray = new JSONArray(
										cityListObject.get(i));
								for (int j = 0; j < schoolArray.length(); j++) {
									JSONObject schoolObj = schoolArray
											.getJSONObject(j);
									String schoolId = schoolObj
											.getString("ChildAearID");
									String schoolName = schoolObj
											.getString("ChildAearName");
									// 把用户原来的城市再次添加到集合的话避免重复
									if (!schoolName.equals(cityName)) {

										// A child whose name equals the saved city is skipped,
										// because that city already sits at index 0.
										schoolAreaIdList.add(schoolId);
										schoolAreaNameList.add(schoolName);
									}
								}
							}
							// Tells handler the area lists are ready, so the area spinner is
							// filled on the main thread.
							Message message = new Message();
							message.what = 0;
							handler.sendMessage(message);
						} else {
							Message message = new Message();
							message.what = 3;
							handler.sendMessage(message);
						}
					} catch (Exception e1) {
						e1.printStackTrace();
						// Any network or parse failure is reported as code 3, which handler shows
						// as a connection error.
						Message message = new Message();
						message.what = 3;
						handler.sendMessage(message);
					}
				}
			}.start();
		} else {
			Toast.makeText(this, "对不起，当前没有可用网络", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * AearID int 分校编号 ClassType int 年级编号 CourseType int 课程类型编号
	 */
	private void getCourseMess(final String AearID, final int ClassType,
			final int CourseType, final String page) {
		// A request is dropped when the progress dialog is already showing. This lets only one
		// course load run at a time, and a selection made during a load is not queried.
		if (IsNetWork.isNet(this)) {
			if (!pg.isShowing()) {
				showDiaLog();
				new Thread() {
					public void run() {
						HashMap<String, String> hash = new HashMap<String, String>();
						// The page argument is not part of the request. Only the area, the two
						// type codes and type=2 are sent.
						hash.put("AearID", AearID);
						hash.put("ClassType", ClassType + "");
						hash.put("CourseType", CourseType + "");

						hash.put("type", "2");

						try {
							String mess = "";
							mess = RequestParseJsonData.sendHttpClientPost(
									getString(R.string.url_api)
											+ "AllCourse.ashx?", hash, "Utf-8");
							System.out.println("mess/////hash=="
									+ getString(R.string.url_api)
									+ "AllCourse.ashx?" + hash + "//" + "mess="
									+ mess);
							JSONArray jsonArray = new JSONArray(mess); // json转换成对象
							// The last array element carries PageNum, so a length of 1 means no
							// courses. Code 2 then tells the user to pick again.
							if (jsonArray.length() == 1 || jsonArray == null) {
								Message message = new Message();
								message.what = 2;
								handler.sendMessage(message);
							} else {
								// Clears the previous results first; otherwise the new courses
								// would be appended to the old ones.
								if (courseNameList.size() != 0) {
									// 把上一次的清空,否则会有上次的数据
									courseNameList.clear();
								}
								System.out.println("courseNameList 清空了吗"
										+ courseNameList.size());
								// Stops before the last element, which is the page object.
								// Example: a 4-element reply yields 3 courses.
								for (int i = 0; i < jsonArray.length() - 1; i++) {
									JSONObject jsonObject = jsonArray
											.getJSONObject(i);
									String courseName = jsonObject
											.getString("Subject");
									String courseId = jsonObject
											.getString("CourseID");
									String teacher = jsonObject
											.getString("Teacher");
									String classNum = jsonObject
											.getString("ClassNum");
									String price = jsonObject.getString("Price");
									HashMap<String, String> hs = new HashMap<String, String>();
									// 添加键值对
									if ("-1".equals(AearID)) {
										// "全部" is the label for the all-areas query; otherwise
										// each course is labelled with the current cityName.
										hs.put("AearName", "全部");
									} else {
										hs.put("AearName", cityName);
									}
									hs.put("Subject", courseName);
									hs.put("CourseID", courseId); // 课程id
									hs.put("Teacher", teacher);
									hs.put("ClassNum", classNum);
									hs.put("Price", price);

									courseNameList.add(hs); // 课程键值对名称放入集合
								}
								// 获得总页数
								pageNum = jsonArray
										.getJSONObject(jsonArray.length() - 1)
										.getString("PageNum");
								// 留一个数组位置为了把courseNameList里面的加进去
								courseArray = new Object[courseNameList.size() + 1];
								// Has one more slot than courseNameList for the leading "全部".
								// Example: 3 courses give {"全部", s0, s1, s2}.
								courseArray[0] = "全部";
								// 然后再循环把值给它
								for (int i = 0; i < courseNameList.size(); i++) {
									HashMap<String, String> subjectMap = courseNameList
											.get(i);
									System.out.println("i的值=" + i
											+ "courseNameList.size()="
											+ courseNameList.size()
											+ "courseNameList内容"
											+ subjectMap.get("Subject"));
									courseArray[i + 1] = subjectMap
											.get("Subject");
								}
								System.out.println("courseArray数据"
										+ courseArray.toString());
								// At this point courseNameList holds at least one course. A reply
								// of length 0 throws when PageNum is read and is reported as code
								// 3, and a reply of length 1 sends code 2.
								Message message = new Message();
								message.what = 1;
								handler.sendMessage(message);
							}
						} catch (Exception e1) {
							e1.printStackTrace();
							Message message = new Message();
							message.what = 3;
							handler.sendMessage(message);
						}
					}
				}.start();
			}
		} else {
			Toast.makeText(this, "对不起，当前没有可用网络", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 拿到数据后给下拉列表拼接数据，并为立即查询和全部课程跳转
	 */
	private Handler handler = new Handler() {
		// Runs on the main thread. Code 0 fills the area spinner, 1 fills the course spinner and
		// may open the list, 2 means no courses and anything else is a connection error. Each case
		// dismisses the dialog first, which lets the next getCourseMess run.
		@SuppressLint("ParserError")
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			// Here cityName and cityId already sit at index 0 of the area lists.
			case 0:
				if (pg.isShowing()) {
					pg.dismiss();
				}
				// 初始化分校数据集合时cityname和cityid已经初始化完毕
				addData("地区", schoolAreaNameList.toArray());
				// 当用户没有自定义城市时地区集合是全部,课程集合获取默认全部值
				if (cityId == null || "".equals(cityId)) {
					Object[] courseItem = { "全部" };
					addData("课程", courseItem);
				}
				break;
			// Every course load ends here. Spinner-driven loads (type 0) only refresh the course
			// spinner.
			case 1:
				if (pg.isShowing()) {
					pg.dismiss();
				}
				// 获取课程了集合数据
				addData("课程", courseArray);
				// 点击立即查询或全部课程时保存数据，并把课程集合和页码传到特惠课程列表
				Intent intent = new Intent();
				// 传课程集合
				SubjectParcelable sp = new SubjectParcelable(new ArrayList<HashMap<String, String>>(courseNameList));
				intent.putExtra("subject", sp);
				// 传页码
				intent.putExtra("PageNum", pageNum);
				// 传筛选条件，列表加载更多时用
				intent.putExtra("AearID", type == 2 ? "-1" : cityId);
				// These filters let the list screen load more pages. For type 2 all three are
				// "-1".
				intent.putExtra("ClassType", type == 2 ? "-1" : classType + "");
				intent.putExtra("CourseType", type == 2 ? "-1" : courseType + "");
				// The first time through, saveCourse stores ids and starts a background reload.
				// That reload answers later with type already 0, so it only refreshes the course
				// spinner.
				if (type == 1) {
					saveCourse();
					System.out.println("pageNum=====" + pageNum);
					intent.setClass(PreferentialCourseActivity.this,
							PreferentialCourseList.class);
					startActivity(intent);
					type = 0;
				} else if (type == 2) {
					saveCourse();
					intent.setClass(PreferentialCourseActivity.this,
							PreferentialCourseList.class);
					startActivity(intent);
					type = 0;
				}
				break;
			// Resetting type stops the next spinner-driven load from opening the list.
			case 2:
				if (pg.isShowing()) {
					pg.dismiss();
				}
				type = 0;// 没打开列表，下次选择时不再打开
				Toast.makeText(PreferentialCourseActivity.this,
						"当前选择没相关数据，请重新选择！", Toast.LENGTH_SHORT).show();
				break;
			// Code 3, from any network or parse failure, lands here.
			default:
				if (pg.isShowing()) {
					pg.dismiss();
				}
				Toast.makeText(PreferentialCourseActivity.this,
						"连接服务器出错，请重试!", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * 提示对话框
	 */
	private void showDiaLog() {
		// A visible dialog is the flag getCourseMess checks, so it must be shown before a worker
		// thread starts.
		pg.setTitle(R.string.app_name);
		pg.setMessage("请稍后...");
		pg.show();
	}

	/*
	 * 保存城市id和课程id
	 */
	private void saveCourse() {
		// Runs once per activity instance. It stores the CourseID of the last course in
		// courseNameList and the current cityId in the "courseid" preferences, and commits them
		// before the reload clears the list.
		if (!isSave) {
			System.out.println("执行保存课程id");
			// courseNameList is never empty here, because saveCourse is only called on code 1.
			int index = courseNameList.size() - 1;
			SharedPreferences sfs = PreferentialCourseActivity.this
					.getSharedPreferences("courseid", MODE_PRIVATE);
			Editor edit = sfs.edit();
			edit.putString("courseId",
					courseNameList.get(index).get("CourseID"));
			// 存cityId
			edit.putString("cityId", cityId);
			edit.commit();
			// 先存好再刷新：后台刷新会清空courseNameList
			getCourseMess(cityId, classType, courseType, pageNum);
			System.out.println("储存cityId和courseId成功"
					+ sfs.getString("cityId", "") + ";;"
					+ sfs.getString("courseId", ""));
			// Setting isSave makes later searches skip both the save and the extra reload.
			isSave = true;
		}
	}
}
