/*
 * Shows a paged list of important exam points fetched from the server, caches fetched items in the
 * local import table, and falls back to that cache when there is no network. onCreate, the
 * load-more footer and a category change each start an ImportantTask. Its message comes back to
 * handler with arg1 as the outcome and what as the server's total page count. handler either
 * builds a new adapter or appends to the existing one, and uses the page field to know which page
 * comes next. Picking a category goes through SubjectTask, handler1 and SelectSubjectActivity,
 * then onActivityResult resets paging and reloads.
 */
package com.soltaza.haitiankaoyantoolbox.kaoyanimportant;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.soltaza.haitiankaoyantoolbox.R;
import com.soltaza.haitiankaoyantoolbox.SelectSubjectType.SelectSubjectActivity;
import com.soltaza.haitiankaoyantoolbox.SelectSubjectType.SubjectTask;
import com.soltaza.haitiankaoyantoolbox.util.DB_util;
import com.soltaza.haitiankaoyantoolbox.util.IsNetWork;
import com.soltaza.haitiankaoyantoolbox.util.RequestParseJsonData;
import com.soltaza.haitiankaoyantoolbox.util.SchoolMessApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImportantActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener{
	private ListView import_list=null;
	private TextView titleText=null;
	private TextView titleBack=null;
	private ProgressDialog pd=null;
	/**
	 * Items of the page just received; the handler replaces it on each response and the cache
	 * thread reads it.
	 */
	private List<ImportantBean> test=null;
	private TextView inport_deflut=null;
	private TextView import_all=null;
	private PopupWindow pop=null;
	private View  root=null;
	/**
	 * Number of real items in the latest response, that is the parsed list size minus the trailing
	 * page-count row.
	 */
	private int Max=0;
	/**
	 * Page number the next load-more request sends; the handler advances it after each non-final
	 * page and onActivityResult resets it to 1.
	 */
	private int page=1;
	private String subjectTypeID=null;//选中的考点分类，加载更多时也要带上
	private ImportantAdapter adapter=null;
	private LinearLayout layout;
	private Button btn_load=null;
	private TextView text_load=null;
	private Handler handler;
	private Message message;
	private SQLiteDatabase db;//缓存用的数据库
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.important_list);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar);
		((SchoolMessApplication) getApplication()).add(this);
		titleText=(TextView)findViewById(R.id.title_text);
		titleBack=(TextView)findViewById(R.id.title_back);
		import_all=(TextView)findViewById(R.id.important_all);
		titleBack.setText("返回");
		titleText.setText("重要考点");
		import_list=(ListView)findViewById(R.id.info_list);
		import_list.setOnItemClickListener(this);
		// Footer holding the load-more button and progress text; it is removed once the last page
		// is shown and re-added when the category changes.
		layout = (LinearLayout) LayoutInflater.from(ImportantActivity.this).inflate(R.layout.loadmore, null);
		btn_load = (Button) layout.findViewById(R.id.load_more);
		text_load = (TextView) layout.findViewById(R.id.pd);
		import_list.addFooterView(layout);
		btn_load.setOnClickListener(this);
		titleBack.setOnClickListener(this);
		//点击按钮选择重要考点的分类
		import_all.setOnClickListener(this);
		// Receives ImportantTask results on the UI thread: arg1 1 means no items, 2 means items in
		// obj with the total page count in what, 3 means the request or parsing failed.
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(pd!=null)
					pd.dismiss();
				if(msg.arg1==1){//没有数据时
					// A null adapter empties the list instead of leaving an earlier category's
					// items on screen.
					adapter=null;
					import_list.setAdapter(adapter);
					Toast.makeText(ImportantActivity.this, "当前没有可以看的重要考点", Toast.LENGTH_SHORT).show();
				}else if(msg.arg1==2) {
					test=(List<ImportantBean>) msg.obj;
			        /*因为从服务器传换传递一个pagenum的json.所以截取最后一行得到一个总页数，并存入数组。
			         * 这样会多出一行的重要考点信息，所以要删除最后一行。
			         * */
					int pageNumber=msg.what;//记下传过来的pageNum，为了和当前的page.比较。
					// Example: 11 parsed objects give Max 10, and after the removal below the list
					// holds those same 10 items.
					Max=test.size()-1;//最大值。
					test.remove(test.size()-1);//删除最后一行放总页数的数据
					//数据库保存下来           
					if(test.size()!=0){
						// Cache writes run off the UI thread; rows whose web id is already stored
						// are skipped, so loading the same page again adds no duplicates.
						Runnable runnable=new Runnable() {

					        @Override
					        public void run() {
					               DB_util dbutil=new DB_util(ImportantActivity.this, null, 1);
					               db =dbutil.getWritableDatabase();
					               Cursor cursor=db.rawQuery("select * from import", null);
					               if(cursor.getCount()==0){//还没缓存时第一次
					                   for(int i=0;i<test.size();i++)
					                   {
					                       db.execSQL("insert into import(import_webId,import_title,import_createTime) values(?,?,?)",
					                             new Object[]{test.get(i).getImportentID(),test.get(i).getSubject(),test.get(i).getCreateTime()});
					                   }
					            }
					               else {//已经缓存过时
					                 boolean temp=false; 
					                 for(int i=0;i<test.size();i++)
					                 {
					                	 temp=false;
					                		 for(int j=0;j<cursor.getCount();j++)
						            		 {
						            			 cursor.moveToPosition(j);
						            			 // Column 1 is compared as the stored web id; a match
						            			 // at any cursor row marks this item as already
						            			 // cached.
						            			 if(cursor.getString(1).equals(test.get(i).getImportentID()))
						            			 {
						            				 temp=true;//判断当天的数据链接是否已经缓存过
						            			 }
						            		 }
					                		 if(!temp)
						                     {
						                         db.execSQL("insert into import(import_webId,import_title,import_createTime) values(?,?,?)",
						                        		 new Object[]{test.get(i).getImportentID(),test.get(i).getSubject(),test.get(i).getCreateTime()});  
						                     }
					                	 }  
					            }
					               cursor.close();
					               db.close();	           
					        }};
					    new Thread(runnable).start();  
				    }
					//第一页
					if(pageNumber==1){
						adapter=new ImportantAdapter(ImportantActivity.this, test);
						adapter.count=Max;
						import_list.setAdapter(adapter);
						import_list.removeFooterView(layout);//开始第一次显示时没有这个页尾。
					    }else{//第n(n>=2)次执行到这里
					   // Example with 3 pages: the first load builds the adapter and moves page to
					   // 2, load more for page 2 appends and moves page to 3, and the response for
					   // page 3 lands here, appends and removes the footer.
					   if(page==pageNumber){//当前页码=要加载的页码（最后一页）,所以去掉“加载更多”页尾，
						   adapter.count=adapter.count+Max;
						   text_load.setVisibility(View.GONE);
						   //将新数组的数据逐个添加进适配器的集合中。
						   for(ImportantBean itemBean:test){  
						          adapter.test.add(itemBean);  
						        }     
						   adapter.notifyDataSetChanged();
						   import_list.removeFooterView(layout);
						   // Returning skips page++, so after the last page the counter stays at
						   // the total and no footer remains to request more.
						   return;
					         //适配器不需要重新设置一次，刷新就行了。
					       }else{//不是最后一页
						    // page is 1 only for the first response after onCreate or a category
						    // change, so the list is replaced rather than appended to.
						    if(page==1){
						       adapter=new ImportantAdapter(ImportantActivity.this, test);
						       adapter.count=Max;
						       import_list.setAdapter(adapter);
						    }else//.第n(n>2)页时。
							 {
								 // test.size() equals Max here because the page-count row is
								 // already removed.
								 adapter.count=adapter.count+test.size();
								//将新数组的数据逐个添加进适配器的集合中。
								   for(ImportantBean itemBean:test){
								         adapter.test.add(itemBean);  
								        }    
								  text_load.setVisibility(View.GONE);//隐藏pd
								  adapter.notifyDataSetChanged();//内容改变时自动刷新适配的布局view.
								  // Restores the load-more button so the next page can be
								  // requested.
								  btn_load.setVisibility(View.VISIBLE);
						        }
					       }
					         // Advanced only after a successful non-final page, so after a failed
					         // request (arg1 3) the same page is requested again.
					         page++;//加载成功执行page++	
					   }
				}else if(msg.arg1==3){//访问服务器失败
					Toast.makeText(getApplicationContext(), "访问服务器失败，请去人是否有可用网络！", Toast.LENGTH_SHORT).show();
					// On failure the footer goes back to showing the button instead of the
					// progress text.
					text_load.setVisibility(View.GONE);
					btn_load.setVisibility(View.VISIBLE);
					System.out.println("没网络‘’‘’‘’");
				}
			}
	    	
	    };
	    
	    // Popup built from the subject selector layout, full width and 430 pixels tall; its yes
	    // button is routed to onClick.
	    root=this.getLayoutInflater().inflate(R.layout.subject_selector_layout, null);
	    Button popwindow_button_yes=(Button)root.findViewById(R.id.popwindow_button_yes);
	    pop=new PopupWindow(root,LayoutParams.FILL_PARENT,430,true);
	    pop.setBackgroundDrawable(new BitmapDrawable());//设置后才可以点击外部消失窗口。
	    
	    pop.setTouchable(true);//设置popWindow后可点击
	    popwindow_button_yes.setOnClickListener(this);
		//判断当前是否有网络，有网络就可以自动加载重要考点,若没网络就加载缓存的数据
		if(IsNetWork.isNet(this)){
			// Fire-and-forget POST to AddGrowNum with the stored user name; its response is
			// ignored and failures are only printed.
			Thread thread=new Thread(new Runnable() {
			
				@Override
				public void run() {
					String url=getString(R.string.url_api)+"AddGrowNum.ashx";
					Map<String , String>map=new HashMap<String , String>();
						SharedPreferences sp=getSharedPreferences("data", MODE_PRIVATE);
						String UserName=sp.getString("username", "");
						map.put("UserName", UserName);
						map.put("ModelNum", "3");
						map.put("Num", "5");
					try {
						RequestParseJsonData.sendHttpClientPost(url, map, "UTF-8"); 
					} catch (Exception e) {
						e.printStackTrace();
					}   
				}
			});
			thread.start();
			pd=new ProgressDialog(this);
			pd.setMessage("请耐心等待...");
			pd.show();
			//消息体主要是用于在handler处理数据
			Map<String , String>map=new HashMap<String , String>();
			message=handler.obtainMessage();
			SharedPreferences sp=getSharedPreferences("data", MODE_PRIVATE);
			String UserName=sp.getString("username", "");
			map.put("UserName", UserName);
			ImportantTask task=new ImportantTask(message, getString(R.string.url_api)+"ImportentDotList.ashx", "UTF-8", map);//Task是异步的。
			task.execute();//没有new一个线程
		}else{
			//没网络时加载缓存数据
			db=new DB_util(ImportantActivity.this, null, 1).getWritableDatabase();
		    Cursor cursor=db.rawQuery("select * from import", null);//获取数据库的游标
		        if(cursor.getCount()!=0)
		        {
		        	List<ImportantBean> bean=new ArrayList<ImportantBean>();
		        	while(cursor.moveToNext())
		        	{
		        		ImportantBean imp=new ImportantBean();
		        		// Indexes 1 to 3 are read as web id, title and creation time, the same
		        		// values the cache thread inserts.
		        		imp.setImportentID(cursor.getString(1));
		        		imp.setSubject(cursor.getString(2));
		        		imp.setCreateTime(cursor.getString(3));
		        		bean.add(imp);
		        	}
		        	test=bean;
		        	adapter=new ImportantAdapter(ImportantActivity.this, test);
		        	// count must match the list size because the adapter reads the list at every
		        	// position below count.
		        	adapter.count=test.size();
					import_list.setAdapter(adapter);
		        }else{
		        	Toast.makeText(this, "当前网络不可用", Toast.LENGTH_SHORT).show();
		        }		       
		        cursor.close();
		        db.close();
	    }
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		//适配器的集合包含已加载的所有页
		Intent it=new Intent(this,ImportantContent.class);
		// arg2 indexes adapter.test, which holds every loaded page in display order.
		it.putExtra("title", adapter.test.get(arg2).getSubject());
		it.putExtra("subjectId", adapter.test.get(arg2).getImportentID());
		it.putExtra("time", adapter.test.get(arg2).getCreateTime());
		startActivity(it);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.important_all:{//单击后获取分类并跳转选择重要考点
			pd=new ProgressDialog(ImportantActivity.this);
			pd.setMessage("正在加载...");
			pd.show();
		//map容器
			Message message=handler1.obtainMessage();
			Map<String, String> map_task=new HashMap<String, String>();
			map_task.put("WCID", "442");
			SubjectTask task=new SubjectTask(message, getString(R.string.url_api)+"GetType.ashx", map_task, "UTF-8");
			task.execute();//没有new一个线程
			break;
		}
		case R.id.load_more:{
			//向服务器请求更多数据
				Message message=handler.obtainMessage();
				Map<String, String>map=new HashMap<String , String>();
				SharedPreferences sp=getSharedPreferences("data", MODE_PRIVATE);
				String UserName=sp.getString("username", "");
				map.put("UserName", UserName);
				map.put("page", page+"");//传递要加载页数（并不是开始初始化，第一次加载页数为1）
				// The chosen category is sent again so later pages stay within the same category.
				if(subjectTypeID!=null)
					map.put("SubjectTypeID", subjectTypeID);
				ImportantTask task=new ImportantTask(message, getString(R.string.url_api)+"ImportentDotList.ashx", "UTF-8", map);//Task是异步的。
				task.execute();//没有new一个线程
			break;
		}
		case R.id.title_back:
			ImportantActivity.this.finish();//用于返回；
			break;
		default:
			break;
		}
		
	}
	/**
	 * Handles the category list from SubjectTask: arg1 1 opens the selector with the raw data, and
	 * any other value shows a failure toast.
	 */
	private Handler handler1=new Handler(){
				@Override
				  public void handleMessage(Message msg) {
					  super.handleMessage(msg);
					  pd.dismiss();
					  if(msg.arg1==1){
						  Intent it=new Intent(ImportantActivity.this,SelectSubjectActivity.class);
						  /**在SubjectTask用到了从服务器获取数据，存入Message，最后传递出去。*/	
						  it.putExtra("Activity", "重要考点");
						  it.putExtra("obj", msg.obj.toString());		  
						  // Request code 4 is matched in onActivityResult together with result
						  // code 4.
						  startActivityForResult(it, 4);
						  System.out.println("可以访问到");
					  }else{
						  System.out.println("访问服务器失败，没取到重要考点");
						  Toast.makeText(ImportantActivity.this, "访问服务器失败", Toast.LENGTH_SHORT).show();
					  }
				  }
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both codes must be 4; any other result leaves the current list and paging untouched.
		if(requestCode==4&&resultCode==4){
			pd=new ProgressDialog(ImportantActivity.this);
			pd.setMessage("请耐心等待...");
			pd.show();
			import_all.setText(data.getStringExtra("ClassChildName"));
			//换了分类，从第一页重新加载，页尾也要重新加上
			subjectTypeID=data.getStringExtra("ChildClassID");
			// Resetting page to 1 makes the handler build a new adapter instead of appending to
			// the old category's list.
			page=1;
			// The footer may have been removed after a single or last page, so it is added back
			// only when absent, which avoids a second copy.
			if(import_list.getFooterViewsCount()==0)
				import_list.addFooterView(layout);
			//开始访问网络。并传递服务器一个参数(SubjectTypeID)。
			Map<String , String>map=new HashMap<String , String>();
			SharedPreferences sp=getSharedPreferences("data", MODE_PRIVATE);
			String UserName=sp.getString("username", "");
			map.put("UserName", UserName);
			map.put("SubjectTypeID", subjectTypeID);
			message=handler.obtainMessage();
			ImportantTask task=new ImportantTask(message, getString(R.string.url_api)+"ImportentDotList.ashx", "UTF-8", map);//Task是异步的。
			task.execute();//没有new一个线程
		}
	}
}
