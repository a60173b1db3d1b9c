/*
 * Shows one discounted course, lets the user request its discount code, add it to a shopping cart,
 * or consult the branch online. On create, the course ID and city come from the intent, and course
 * details are fetched on a worker thread. The results go back to the main-thread handler under
 * integer message codes, which fills the views. Every network call runs on its own thread and
 * reports back the same way. Later steps read fields written by earlier ones: subjectHashMap,
 * userName, telphone, state and bean. So the cart and consultation buttons only proceed once the
 * detail fetch has filled subjectHashMap.
 */
package com.soltaza.haitiankaoyantoolbox.preferentialCourse;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltaza.haitiankaoyantoolbox.R;
import com.soltaza.haitiankaoyantoolbox.memberService.Chat_current_window;
import com.soltaza.haitiankaoyantoolbox.memberService.UserBean;
import com.soltaza.haitiankaoyantoolbox.util.Get_pictures;
import com.soltaza.haitiankaoyantoolbox.util.IsNetWork;
import com.soltaza.haitiankaoyantoolbox.util.JsonBean;
import com.soltaza.haitiankaoyantoolbox.util.RequestParseJsonData;
import com.soltaza.haitiankaoyantoolbox.util.SchoolMessApplication;
import com.soltaza.haitiankaoyantoolbox.util.ShareData;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Type;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

//显示具体一个特惠课程的具体内容
public class PreferentialCourse_Content extends Activity implements OnClickListener{
	private TextView titleCourse,courseTime,teacher,oldPrice,newPrice,courseIntroduce;			//课程标题,课时,老师名字,原价,特惠价,课程简介
	/**
	 * Filled by handler case 0 with the map built in getData; null until then, and the cart and
	 * consultation buttons refuse to act while it is null or empty.
	 */
	private HashMap<String,String> subjectHashMap;		//课程内容
	private TextView get_preferentialCourse_num;			//获取优惠码
	private SchoolMessApplication sma;
	private UserBean bean;
	private ProgressDialog pg;
	/**
	 * courseID keys the detail, discount-code and cart requests; cityName only prefixes the
	 * displayed title.
	 */
	private String courseID,cityName;
	/**
	 * Written by the getCode worker before it sends message 2, and read by handler case 2 to pick
	 * the popup title; "200" means a code was returned.
	 */
	private String state;
	/**
	 * Set on the getData worker thread from CallUser; an empty value means the branch has no
	 * consultant account.
	 */
	private String userName;			//分校咨询用户名
	/**
	 * Set in setData from CallPhone and handed to the call popup.
	 */
	private String telphone;
	private boolean friendIsOnLine;
	/**
	 * Holds the consultant's avatar downloaded in getUserMess, or the default drawable when the
	 * download returns null.
	 */
	private Bitmap bit=null;
	private Socket socket=null;
	/**
	 * Becomes true once handler case 2 runs, whether or not a code was found, so later taps only
	 * show a toast.
	 */
	private boolean isClick=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A custom title must be requested before setContentView, and its layout can only be set
		// with setFeatureInt after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.preferentialcourse_content);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar);
		init();
	}
	private void init(){
		pg=new ProgressDialog(this);
		TextView title_text,title_back,title_right;
		title_text=(TextView)findViewById(R.id.title_text);
		title_back=(TextView)findViewById(R.id.title_back);
		title_right=(TextView)findViewById(R.id.title_right);
		titleCourse=(TextView)findViewById(R.id.preferentialCourse_content_title);			//课程标题
		courseTime=(TextView)findViewById(R.id.preferentialCourse_content_hour);			//课时
		teacher=(TextView)findViewById(R.id.preferentialCourse_content_teacher);			//老师名字
		oldPrice=(TextView)findViewById(R.id.preferentialCourse_content_price_old);			//原价
		newPrice=(TextView)findViewById(R.id.preferentialCourse_content_price_preferential);	//特惠价
		courseIntroduce=(TextView)findViewById(R.id.preferentialCourse_content_introduction);	//课程简介
		title_right.setVisibility(View.VISIBLE);
		title_right.setText("在线咨询");
		title_text.setText("特惠课程");
		title_back.setOnClickListener(this);
		title_right.setOnClickListener(this);
		// A SubjectParcelable extra takes precedence; only the first map of its list is read, so
		// that list must hold at least one entry.
		SubjectParcelable subject=(SubjectParcelable)getIntent().getParcelableExtra("subject");		//得到课程实体对象
		if(subject==null){
			courseID=getIntent().getStringExtra("CourseID");		//课程实体对象为空，则获取对应的CourseID地址,及城市名
			cityName=getIntent().getStringExtra("AearName");
		}else{
			ArrayList<HashMap<String,String>> getArrayList=subject.arrayList;
			courseID=getArrayList.get(0).get("CourseID");
			cityName=getArrayList.get(0).get("AearName");
		}
		get_preferentialCourse_num=(TextView)findViewById(R.id.get_preferentialCourse_num);		//弹出获取优惠码按钮
		TextView immediately_sign_up=(TextView)findViewById(R.id.immediately_sign_up);	//立即报名按钮
		get_preferentialCourse_num.setOnClickListener(this);
		immediately_sign_up.setOnClickListener(this);
		// Returns at once; the views are filled later when the worker's message 0 reaches the
		// handler and calls setData.
		getData(courseID);		//获取数据
		System.out.println("获取到数据");
		TextView view=(TextView)findViewById(R.id.preferentialCourse_content_introduction);
		System.out.println("程序执行11");
		
	}
	//更新数据
	private void setData(){
		// Runs on the main thread from handler case 0; an empty result shows a toast and closes
		// the screen.
		if(subjectHashMap!=null&&subjectHashMap.size()!=0){
			System.out.println("已经有数据");
			// "全部" shows the bare subject; any other city is bracketed in front, e.g. city A and
			// subject B give "[A]B".
			if ("全部".equals(cityName)) {
				titleCourse.setText(subjectHashMap.get("Subject"));
			}else {
				titleCourse.setText("["+cityName+"]"+subjectHashMap.get("Subject"));
			}
			
			// Kept for the call button of the contact popup.
			telphone=subjectHashMap.get("CallPhone");
			System.out.println("setData(),telephone="+telphone);
			courseTime.setText("课时："+subjectHashMap.get("ClassNum"));
			teacher.setText("授课老师："+subjectHashMap.get("Teacher"));
			// Money and Price already carry the "元" suffix or the "暂无" placeholder from getData.
			oldPrice.setText("原价："+subjectHashMap.get("Money"));
			newPrice.setText("特惠价："+subjectHashMap.get("Price"));
			courseIntroduce.setText(subjectHashMap.get("shortConten"));
			System.out.println("subjectHashMap内容"+subjectHashMap.toString());
		}else{
			Toast.makeText(this, "当前选择没相关数据，请重新选择！", Toast.LENGTH_SHORT).show();
			finish();
		}
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_back:
				finish();
				break;
			case R.id.get_preferentialCourse_num:		//获取优惠码
				if(isClick){
					//如果用户点击判断是true，即用户点击过并返回了结果
					Toast.makeText(this, "请不要重复操作！", Toast.LENGTH_LONG).show();
				}else{
					getCode(courseID);		//传入参数courseID获取优惠码
				}
				break;
			case R.id.immediately_sign_up:			//立即报名按钮	
				// Cart flow: the logged-in name from the "data" preferences plus the course ID are
				// posted. The reply state is then mapped to a handler code.
				if(IsNetWork.isNet(this)){
					if(subjectHashMap!=null&&subjectHashMap.size()!=0){
						showDiaLog();
						new Thread(new Runnable() {
							@Override
							public void run() {
								// Copied from the activity field so the request uses the ID
								// resolved in init.
								String CourseID=PreferentialCourse_Content.this.courseID;
								String urlPath=getString(R.string.url_api)+"AddShopCart.ashx?";
								SharedPreferences sf=getSharedPreferences("data", MODE_PRIVATE);
								String userName=sf.getString("username", "");
								System.out.println("我的用户名："+userName);
								HashMap<String,String> hash=new HashMap<String, String>();
								hash.put("UserName", userName);
								hash.put("ClassID", CourseID);
								String mess;
								System.out.println(" 加入购物车mess");
								try {
									mess=RequestParseJsonData.sendHttpClientPost(urlPath, hash, "UTF-8");
									JsonBean beanobj=RequestParseJsonData.getBean(PreferentialCourse_Content.this,mess);
									System.out.println(" 加入购物车mess==="+mess);
									String state=beanobj.getState();
									Message message=new Message();
									// "200" maps to 5 (added), "-2" to 11 (cart holds another
									// branch's course, offer to clear it), "-3" to 10 (already in
									// cart), anything else to 6.
									if("200".equals(state)){		//添加成功
										message.what=5;
										handler.sendMessage(message);
									}else if("-2".equals(state)){		//购物车已经存在其他分校课程
										message.what=11;
										handler.sendMessage(message);
									}else if("-3".equals(state)){
										message.what=10;		 //已有课程在车中
										handler.sendMessage(message);
									}
									else{
										message.what=6;
										handler.sendMessage(message);
									}
								} catch (Exception e) {
									e.printStackTrace();
									// A failed request or unparsable reply is reported like any
									// other failure, as code 6.
									Message message=new Message();
									message.what=6;
									handler.sendMessage(message);
								}
							}
						}).start();
					}else{
						Toast.makeText(this, "没有相关课程！", Toast.LENGTH_LONG).show();
					}
				}else{
					Toast.makeText(this, "请确认网络是否可用！", Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.title_right:			//在线咨询
					// Consultation chain: getUserMess sends 8, case 8 calls judeOnLine, which
					// sends 3 (open chat) or 4 (offline popup).
					if(IsNetWork.isNet(this)){
						System.out.println("点击在线咨询，subjectHashMap内容"+subjectHashMap);
						if(subjectHashMap!=null&&subjectHashMap.size()!=0){		//如果subjectHashMap不为空且不为0
							System.out.println("特惠课程在线咨询，用户名="+userName);
							// An empty CallUser from the detail reply means there is nobody to
							// chat with, so only a toast is shown.
							if("".equals(userName)){		//用户名为空
								System.out.println("特惠课程在线咨询，该分校无用户名！");
								Toast.makeText(this, "抱歉，该分校暂无联系方式！", Toast.LENGTH_LONG).show();
							}else{
								System.out.println("特惠课程在线咨询，获取好友信息，以遍去聊天");
								getUserMess(userName);		//传入用户名获取好友信息
							}
						}else{
							System.out.println("特惠课程在线咨询，没有符合条件的特惠课程！");
							Toast.makeText(this, "没有符合条件的特惠课程！", Toast.LENGTH_LONG).show();
						}
					}else{
						System.out.println("特惠课程在线咨询，请确认网络是否可用！给打电话");
						Toast.makeText(this, "请确认网络是否可用！", Toast.LENGTH_LONG).show();
					}
				break;
		}
		System.out.println("程序执行点击结束");
	}
	
	//获取课程详情数据:主程课程id
	private void getData(final String courseID){
		// Starts a fetch only while no progress dialog is showing, so a second call during a
		// running request does nothing.
		if(IsNetWork.isNet(this)){
			if(!pg.isShowing()){
				showDiaLog();
				new Thread(){
					public void run() {
						HashMap<String,String> hash=new HashMap<String, String>();
						hash.put("CourseID", courseID);
						try {
									String mess=RequestParseJsonData.sendHttpClientPost(getString(R.string.url_api)+"Course.ashx?",hash,"Utf-8");	//获取到特惠课程Json信息
									System.out.println("mess"+""+"/////hash=="+getString(R.string.url_api)+"AllCourse.ashx?"+hash+
										"//mess="+mess);
									Gson gson=new Gson();
									// A null bean, e.g. from an empty reply, sends message 1; any
									// exception from the request or parsing sends 16 with a
									// network hint.
									PreferentialContentBean jsonBean=gson.fromJson(mess, PreferentialContentBean.class);
									if(jsonBean!=null){
										HashMap<String,String> hs=new HashMap<String, String>();
										hs.put("Subject", jsonBean.getSubject());
										hs.put("CourseID", jsonBean.getCourseID());
										// The teacher text passes through ShareData.stringToJson
										// before the empty check below.
										String teacher=ShareData.stringToJson(jsonBean.getTeacher());		//转行
										hs.put("CallPhone", jsonBean.getCallPhone());
										hs.put("BuyBook", jsonBean.getBuyBook());
										hs.put("CallUser", jsonBean.getCallUser());
										// Assigned here on the worker, before message 0 is sent,
										// so the consultation button sees it once the details are
										// shown.
										userName=jsonBean.getCallUser();
										System.out.println("userName=="+userName);
										// Empty fields become "暂无"; otherwise prices get "元", e.g.
										// Price "1980" is stored as "1980元" and shown as
										// "特惠价：1980元".
										if("".equals(jsonBean.getPrice()))//价格
											hs.put("Price","暂无");
										else 
											hs.put("Price",jsonBean.getPrice()+"元");
										if("".equals(teacher))//课程老师
											hs.put("Teacher","暂无");
										else
											hs.put("Teacher",teacher);
										if("".equals(jsonBean.getClassNum()))//课时
											hs.put("ClassNum","暂无");
										else
											hs.put("ClassNum",jsonBean.getClassNum());
										if("".equals(jsonBean.getMoney()))//原价
											hs.put("Money","暂无");
										else
											hs.put("Money",jsonBean.getMoney()+"元");
										hs.put("shortConten", jsonBean.getShortContent());
										System.out.println("hs=="+hs.toString());
										Message message=new Message();			//向主线程发送消息，更新ui和存放数据
										message.what=0;
										message.obj=hs;
										handler.sendMessage(message);
									}else{
										Message message=new Message();
										message.what=1;
										handler.sendMessage(message);
									}
								
							} catch (Exception e) {		//调用网络数据异常
								e.printStackTrace();
								Message message=new Message();
								message.what=16;
								message.obj="获取数据失败，请确认是否有可用网络！";
								handler.sendMessage(message);
							}
					}
				}.start();
			}
		}else{
			Toast.makeText(this, "对不起，当前没有可用网络", Toast.LENGTH_SHORT).show();
		}
	}
	//判断用户是否在线
	private void judeOnLine(){
		// Uses the userName from the detail fetch; must run after getUserMess has stored bean,
		// because case 3 passes that bean to the chat screen.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Obtained from handler, so sendToTarget delivers it there without naming the
				// handler again.
				Message msg=handler.obtainMessage();
				HashMap<String,String> hs=new HashMap<String, String>();
				hs.put("UserName", userName);		//传入用户名，返回json信息
				System.out.println("特惠课程在线咨询用户是否在线请求用户名="+userName);
				try {
					String url=getString(R.string.url_api)+"UserIsOnline.ashx?";
					String mess=RequestParseJsonData.sendGetRequest(url,hs , "UTF-8");
					System.out.println("特惠课程在线咨询用户是否在线请求json信息="+mess);
					JsonBean bean=RequestParseJsonData.getBean(PreferentialCourse_Content.this, mess);
					String state=bean.getState();
					System.out.println("特惠课程是否在线状态state="+state);
					// Only state "200" counts as online; every other state sends code 4, whose
					// popup offers an offline message or a call.
					if("200".equals(state)){		//如果用在线状态
						friendIsOnLine=true;
						msg.what=3;		//跳往聊天窗口
						msg.sendToTarget();		//发送消息
					}else{			//否则好友不在线，
						friendIsOnLine=false;
						msg.what=4;
						msg.sendToTarget();		//发送消息，弹出窗口提示，是包括拨打电话和离线留言
					}
				} catch (Exception e) {
					    e.printStackTrace();
						System.out.println("用户是否在线发送请求失败:"+e);
						// Request or parsing failures report code 16 with the text carried in obj.
						msg.what=16;
						msg.obj="连接网络失败，请确认是否有可用网络！";
						msg.sendToTarget();
					
				}
			}
		}).start();
	}
	//上传该课程的id,然后服务器作查询后将优惠码返回
	private void getCode(String courseId){
		if(IsNetWork.isNet(this)){
			showDiaLog();
			// The request is built from the courseID field, not from the courseId parameter.
			new Thread(){
				public void run() {
					HashMap<String,String> hash=new HashMap<String, String>();
					hash.put("CourseID", courseID);
					try {
						String mess=RequestParseJsonData.sendHttpClientPost(getString(R.string.url_api)+"GetCardNum.ashx?",hash,"Utf-8");	//获取到特惠课程Json信息
						System.out.println("mess"+""+"/////code=="+getString(R.string.url_api)+"GetCardNum.ashx?"+hash+
								"//mess="+mess);
						Gson gs=new Gson();
						// getString throws when State or CardNum is absent, which lands in the
						// catch and reports code 7 with the timeout text.
						JSONObject jsonObject=new JSONObject(mess);
						// Stored in the field rather than the message because handler case 2 reads
						// state directly.
						state=jsonObject.getString("State");
						String code=jsonObject.getString("CardNum");
						Message message=new Message();
						// The shown text is either the code with a prefix or a no-code notice;
						// case 2 decides the popup title separately from state.
						if("200".equals(state))message.obj="您获取的优惠码为："+code;
						else message.obj="此课程无优惠码";
							
						System.out.println("取到的优惠码"+code);
						message.what=2;
						handler.sendMessage(message);
					} catch (Exception e) {		//调用网络数据异常
						e.printStackTrace();
						Message message=new Message();
						message.obj="操作超时，请重试！";
						message.what=7;
						handler.sendMessage(message);
					}
				}
			}.start();
		}else{
			// Without a network the toast is shown and the whole screen closes, not just the
			// request.
			Toast.makeText(this, "对不起，当前没有可用网络", Toast.LENGTH_SHORT).show();
			finish();
		}
		
	}
	//弹出拨打电话或者留言窗口提示
	public void showPopWindow(Context context,int layout,String username,final String telphone,int state){
		// Always inflates pop_remind, whatever layout is passed; shown centred over the current
		// window.
		View tvView=LayoutInflater.from(context).inflate(R.layout.pop_remind, null, true);//导入布局
		final PopupWindow pw=new PopupWindow(tvView,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);		//建立popupwindow
		Button sendBtn=(Button)tvView.findViewById(R.id.send_mess);			//发送按钮
		Button telBtn=(Button)tvView.findViewById(R.id.tel);				//拨打电话按钮
		Button cancleBtn=(Button)tvView.findViewById(R.id.cancle);			//取消按钮
		pw.showAtLocation(tvView, Gravity.CENTER, 0, 0);
		pw.setTouchable(true);
		// State 0 (consultant offline) adds an offline-message button that sends code 3 and opens
		// the chat screen; any other state leaves only call and cancel.
		if(state==0){		//显示离线留言、拨打和取消
			sendBtn.setText("离线留言");
			// Obtained when the popup is built, so the button click only sets the code and sends
			// it.
			final Message mess=handler.obtainMessage();
			sendBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pw.dismiss();
					mess.what=3;		//跳往聊天窗口
					mess.sendToTarget();		//发送消息
				}
			});
		}else{
			sendBtn.setVisibility(View.GONE);		//隐藏按钮，只显示拨打和取消
		}
		cancleBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pw.dismiss();
			}
		});

		System.out.println("telephone="+telphone);
		telBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pw.dismiss();
				// ACTION_CALL dials straight away and needs the CALL_PHONE permission; with no
				// number a toast is shown instead.
				if(telphone!=null&&!"".equals(telphone)){
					System.out.println("telephone有的啊="+telphone);
					Intent it=new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+telphone));		//拨打电话界面
					startActivity(it);
				}else{
					Toast.makeText(PreferentialCourse_Content.this, "当前课程暂无联系电话！", Toast.LENGTH_LONG).show();
					
				}
			}
		});

	}
	//定义handler处理消息，key为整型数据
	private Handler handler=new Handler(){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:			//成功获取到数据，截取字符串信息，判断参数有没有空，并将其值保存
					System.out.println("aaaaaaa");
						pg.dismiss();
						System.out.println("bbbbbbb");
						// obj is the HashMap<String,String> built in getData, hence the unchecked
						// cast.
						subjectHashMap=(HashMap<String, String>) msg.obj;
						System.out.println("fffffffffffffff");
						setData();
						System.out.println("qqqqqqqqqqqqqqqqqqq");
					break;
				case 1:
						pg.dismiss();
						showBuyDialog(1,"提示", "没有相关课程！");
					break;
				case 2:				//获取优惠码，并显示
						pg.dismiss();
						System.out.println("已经关闭等待框");
						//state参数为200表示有数据，非200表示没数据
						if("200".equals(state)){
							ShareData.showPopWindow(PreferentialCourse_Content.this,R.layout.login_pop, "获取优惠码成功", msg.obj.toString(), "");
						}else{
							ShareData.showPopWindow(PreferentialCourse_Content.this,R.layout.login_pop, "获取优惠码失败", msg.obj.toString(), "");	
						}
						//优惠码按钮设为灰色并且不可点击
						get_preferentialCourse_num.setBackgroundResource(R.drawable.preferentialcourse_graybtn_bg);
						
						isClick=true;	//点击了为ture
					break;
				case 3:		//好友在线,聊天，跳往聊天窗口	
						// Case 8 has already closed the dialog before judeOnLine, so it is
						// dismissed only if still showing.
						if(pg.isShowing()) pg.dismiss();
						Intent it=new Intent(PreferentialCourse_Content.this,Chat_current_window.class); //跳转到chat_current_window窗口
						Bundle data=new Bundle();
						// bean is the UserBean stored by case 8, including its avatar bytes.
						data.putSerializable("userbean", bean);
						it.putExtras(data);
						startActivity(it);
					break;
				case 4:			//不在线,往用户名传过去的数据.userName:要传过去的名字.telephone
						// Offline consultant: state 0 shows the offline-message, call and cancel
						// buttons.
						showPopWindow(PreferentialCourse_Content.this, R.layout.pop_remind, userName, telphone, 0);
					break;
				case 5:			//添加成功
					pg.dismiss();
					showBuyDialog(1,"提示", "操作已成功，所选课程已加入网站购物车，请尽快登录示例教育官网购物车：buy.course-shop.example提交订单并支付，或直接到当地分校报名，即可享受此次优惠。");
					break;
				case 6:			//添加失败
					pg.dismiss();
					showBuyDialog(1,"提示", "操作失败,请稍后再试！");
					break;
				case 7:		//继承请求后返回请求失败信息
					pg.dismiss();
					System.out.println("PreferentialCourse_Content,case 7,message.obj="+msg.obj.toString());
					showBuyDialog(1,"提示", msg.obj.toString());
					break;
				case 8:			//用户信息查询结束，判断是否在线
					pg.dismiss();
					// The user lookup finished; bean is kept for the chat screen before the online
					// check starts.
					bean=(UserBean)msg.obj;
					judeOnLine();
					break;
				case 9:			//没有网络，只提示拨打电话
					// Sent by getUserMess when there is no network; state 1 hides the message
					// button, leaving only the call option.
					showPopWindow(PreferentialCourse_Content.this, R.layout.pop_remind, userName, telphone, 1);;
					break;
				case 10:
					pg.dismiss();
					showBuyDialog(1,"提示", "所选课程已放入购物车!");
					break;	
				case 11:	//购物车已存在情况，询问是否清空再添加
					pg.dismiss();			
					// State 0 shows the confirm button, which clears the cart and re-adds this
					// course.
					showBuyDialog(0,"提示", "您购物车已存在其它分校的课程，不能再添加不同分校的课程，是否清空购物车,保存新课程？");
					break;
				case 12:			//清空完成
					pg.dismiss();
					showBuyDialog(1,"提示", "操作已成功，所选课程已加入网站购物车，请尽快登录示例教育官网购物车：buy.course-shop.example提交订单并支付，或直接到当地分校报名，即可享受此次优惠。");
					break;
				case 13:		//出错
					pg.dismiss();
					showBuyDialog(1,"提示", "操作失败，请稍后重试！");
					break;
				case 14:		//添加成功提示
					showBuyDialog(1,"提示", "操作已成功，所选课程已加入网站购物车，请尽快登录示例教育官网购物车：buy.course-shop.example提交订单并支付，或直接到当地分校报名，即可享受此次优惠。");
					break;
				case 16:			//查询后发来的错误提示
					// Used by several workers for failures; the text to show comes in obj.
					if(pg!=null)pg.dismiss();
					String str=(String)msg.obj;
					System.out.println("PreferentialCourse_Content,case 16,message.obj="+str);
					showBuyDialog(1,"提示", str);
					break;
				// Any unlisted code closes the dialog and shows a generic network hint.
				default:			//没有获取到数据
					pg.dismiss();
					showBuyDialog(1,"提示", "请确认是否有网络！");
					break;
			}
			}
	};
	//显示等待框
	private void showDiaLog(){
		// One ProgressDialog instance is reused for every request and closed by the handler cases.
		pg.setTitle(R.string.app_name);
		pg.setMessage("请稍后...");
		pg.show();
	}
	//显示加入购物车提示框，state=0是否确认添加的操作，1表示提示信息
	@SuppressWarnings("deprecation")
	private void showBuyDialog(int state,String title,String mess){
		System.out.println("加入购物车提示框，弹窗");
		// Inflates pop_cart and shows it centred; title and message are set on it after it is
		// shown.
		View tvView=LayoutInflater.from(this).inflate(R.layout.pop_cart, null, true);//导入布局
		final PopupWindow pw=new PopupWindow(tvView, LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);		//建立popupwindow
		Button entureBtn=(Button)tvView.findViewById(R.id.enture);			//确定按钮
		Button cancleBtn=(Button)tvView.findViewById(R.id.cancle_dig);				//取消按钮
		pw.showAtLocation(tvView, Gravity.CENTER, 0, 0);
		pw.setTouchable(true);
		TextView titleView=(TextView)tvView.findViewById(R.id.pop_title);
		TextView messageView=(TextView)tvView.findViewById(R.id.warn_mess);
		titleView.setText(title);
		messageView.setText(mess);
		// Confirm path: first DeleteShopCart, and only on "200" AddShopCart with the same map plus
		// ClassID. Two "200" replies give code 12; a failed delete skips the add and gives 13.
		if(state==0){
			entureBtn.setVisibility(View.VISIBLE);
			//确定后删除购物车信息
			entureBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pw.dismiss();		//关闭窗口
					showDiaLog();
					new Thread(new Runnable() {
						@Override
						public void run() {
							//删除购物车信息，请求
							HashMap<String,String> hs=new HashMap<String, String>();
							SharedPreferences sf=getSharedPreferences("data", MODE_PRIVATE);
							String userName=sf.getString("username", "");
							System.out.println("我的用户名11："+userName);
							hs.put("UserName", userName);
							String getMess;
							Message mge=new Message();
							try {
								getMess = RequestParseJsonData.sendHttpClientPost(getString(R.string.url_api)+"DeleteShopCart.ashx?", hs, "UTF-8");
								JsonBean beanObj=RequestParseJsonData.getBean(PreferentialCourse_Content.this,getMess);
								System.out.println(" 加入购物车getMess==="+getMess);
								String getState=beanObj.getState();
								if("200".equals(getState)){			//清空成功后再加入所选课程
									// The map already holds UserName, so the add request carries
									// both the name and the course ID.
									hs.put("ClassID", courseID);
									getMess = RequestParseJsonData.sendHttpClientPost(getString(R.string.url_api)+"AddShopCart.ashx?", hs, "UTF-8");
									getState=RequestParseJsonData.getBean(PreferentialCourse_Content.this,getMess).getState();
								}
								if("200".equals(getState)){			//加入成功
									mge.what=12;
									handler.sendMessage(mge);
								}else{
									mge.what=13;
									handler.sendMessage(mge);
								}
							} catch (Exception e) {
								// Network or parsing failures during either step are reported as
								// code 13.
								mge.what=13;
								handler.sendMessage(mge);
								e.printStackTrace();
							}
						}
					}).start();
				}
			});
			cancleBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pw.dismiss();
				}
			});
		}else{
			//直接关闭释放提示层
			System.out.println("没连上，关闭提示");
			// For plain notices the cancel button is relabelled as OK and only closes the popup.
			cancleBtn.setText("确定");
			System.out.println("没连上，关闭提示1");
			cancleBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					System.out.println("没连上，关闭提示2");
					pw.dismiss();
				}
			});
			System.out.println("没连上，关闭提示3");
		}
	}
	//根据分校查找的用户名，获取用户的信息，为了好去聊天
	private void getUserMess(final String username){
		// One message serves whichever single path runs: 8 on success, 16 on failure, 9 with no
		// network.
		final Message message=new Message();
		if(IsNetWork.isNet(this)){
			final String urlPath=getString(R.string.url_api)+"UserObj.ashx?";
			final HashMap<String,String> hash=new HashMap<String, String>();
			hash.put("UserName", username);
			showDiaLog();
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String mess=RequestParseJsonData.sendHttpClientPost(urlPath,hash,"UTF-8");
						System.out.println("&&&&&&&&&%%%%%%%%%%%%%"+mess);
						Gson gson=new Gson();
						Type listType=new TypeToken<UserBean>(){}.getType();
						// A reply that parses to null throws on the next line and is reported as
						// code 16.
						final UserBean bean=gson.fromJson(mess,listType);
						System.out.println("头像-"+bean.getFaceImage()+"等级是-"+bean.getPosition()+"昵称是-"+bean.getUserName());
						//获取头像图片的比特数组(本已在子线程中)
						bit=Get_pictures.getHttpBitmap(bean.getFaceImage());
						if(bit==null)bit=BitmapFactory.decodeResource(getResources(), R.drawable.img_default);
						Bitmap bitm=bit;
						//按每像素4字节估算缓冲区大小
						int size=bitm.getWidth()*bitm.getHeight()*4;
						ByteArrayOutputStream baos=new ByteArrayOutputStream(size);  
						// PNG is lossless, so the quality value 100 does not change the output;
						// the bytes go into the bean for the chat screen.
						bitm.compress(CompressFormat.PNG, 100, baos);
						bean.setBy(baos.toByteArray());
						message.what=8;
						message.obj=bean;
						handler.sendMessage(message);
					
					} catch (Exception e) {
						e.printStackTrace();
						message.what=16;
						message.obj="该用户暂无联系方式！";
						handler.sendMessage(message);
					}
				}
			}).start();
		}else{
			message.what=9;
			handler.sendMessage(message);
		}
		
	}
}
