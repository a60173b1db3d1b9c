/*
 * Lists course notices for the city saved in preferences, with a load-more footer for further
 * pages. When online, it reports usage, empties the notice table and runs a MessageTask. Its
 * handler then builds or extends the MessageAdapter and caches the notices in SQLite on a
 * background thread. When offline, it builds the list from the cached rows for the city. The
 * title's right button opens a city picker, and a changed city restarts paging from the first
 * page.
 */
package com.soltaza.haitiankaoyantoolbox.commencementNotice;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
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
import com.soltaza.haitiankaoyantoolbox.longinRegister.SelectCityActivity;
import com.soltaza.haitiankaoyantoolbox.util.DB_util;
import com.soltaza.haitiankaoyantoolbox.util.IsNetWork;
import com.soltaza.haitiankaoyantoolbox.util.RequestParseJsonData;
import com.soltaza.haitiankaoyantoolbox.util.ShareData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SchoolMessageActivity extends Activity implements AdapterView.OnItemClickListener,View.OnClickListener
{	
	private TextView titleText = null;
	private TextView titleBack = null;
	private ListView schoolMsg = null;
	private TextView titleRight = null;
	private ProgressDialog pd =null;
	private Button btn_load = null;
	private TextView text_load = null;
	/**
	 * The next page number sent by load more; it starts at 1, the handler increments it after each
	 * first or middle page, and a city change resets it to 1.
	 */
	private int page = 1;
	/**
	 * The number of notices in the latest reply, which is the list size minus the trailing page
	 * object.
	 */
	private int Max = 0;
	public String cityName = null;
	public String cityID = null;
	
	private LinearLayout layout;//添加自定义页脚

	/**
	 * The Message handed to the running MessageTask; a fresh one is obtained from handler for each
	 * request.
	 */
	private Message message;
	
    public static final String NOTIFICATION_SERVICE = "com.haitian.syme";
    
    private List<SMBean> test;
    private SQLiteDatabase db;
    private MessageAdapter info;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	    setContentView(R.layout.schoolmessage_personlist);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.title_bar);
        schoolMsg = (ListView) findViewById(R.id.schoolMessage_message);
        
        //加载自定义页脚
        layout = (LinearLayout) getLayoutInflater().from(this).inflate(R.layout.loadmore, null);
        btn_load = (Button) layout.findViewById(R.id.load_more);
        text_load = (TextView) layout.findViewById(R.id.pd);
        schoolMsg.addFooterView(layout);
        btn_load.setOnClickListener(this);
        
        //读取当前选择的城市
        SharedPreferences preferences = getSharedPreferences("data", Context.MODE_PRIVATE);
        String city = preferences.getString("city", "");
        String cityId = preferences.getString("cityid", "");
        
        cityName = city;
        cityID = cityId;
        
        //初始化
        titleText = (TextView) findViewById(R.id.title_text);
        titleBack = (TextView) findViewById(R.id.title_back);
        titleRight = (TextView) findViewById(R.id.title_right);
        titleBack.setText("返回");
        titleRight.setVisibility(View.VISIBLE);
        titleRight.setText(city);
        titleRight.setPadding(15, 0, 13, 0);
        titleRight.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.city_qipao), null, null, null);
        
        
        //事件
        titleBack.setOnClickListener(this);
        titleRight.setOnClickListener(this);
        schoolMsg.setOnItemClickListener(this);
        titleText.setText("开课通知");
        
        // Runs on the UI thread for each MessageTask result and branches on arg1. Status 1 clears
        // the list, 2 shows or appends notices, and any other value reports a server failure.
        handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				if(msg.arg1==1)
				{
					info = null;
					schoolMsg.setAdapter(info);
					schoolMsg.removeFooterView(layout);
					
					Toast.makeText(SchoolMessageActivity.this, "当前没有开课通知", Toast.LENGTH_SHORT).show();
				}
				else if(msg.arg1==2)
				{
					test = (List<SMBean>) msg.obj;
					
					//读出最大值
					Max = test.size() - 1;
					//删除掉最后附加的页数信息
					test.remove(test.size()-1);
					System.out.println("Max="+Max);
					
					int pageNum = msg.what;
					
					if(test.size()!=0)
					{
						//在后台把通知缓存到notice数据表
						Runnable saveNotice = new Runnable()
						{
							@Override
							public void run() 
							{
								db = new DB_util(SchoolMessageActivity.this, null, 1).getWritableDatabase();
								Cursor cursor = db.rawQuery("select * from notice where notice_areaId = ?", new String[]{cityID});
								
								// If the table holds no rows for this city, every notice is
								// inserted. Otherwise each notice's webId is compared with column
								// 1 of every cached row, and only unmatched notices are inserted:
								// cached {A,B} with a reply of {B,C} inserts only C.
								if(cursor.getCount()==0)
								{
									for(int i = 0;i < test.size();i++)
									{
										db.execSQL("insert into notice(notice_webId,notice_title,notice_areaId,notice_createTime) values(?,?,?,?)",
												new Object[]{test.get(i).getWebID(), test.get(i).getSubject(), cityID, test.get(i).getCreatTime()});
									}
								}
								else
								{
									boolean flag = false;
									for(int i = 0;i < test.size();i++)
									{
										flag = false;
										// Rewinds the cursor so that each notice is checked
										// against all cached rows from the start.
										cursor.moveToPosition(-1);
										while(cursor.moveToNext())
										{
											if(cursor.getString(1).equals(test.get(i).getWebID()))
											{
												flag = true;
											}
										}
										if(!flag)
										{
											db.execSQL("insert into notice(notice_webId,notice_title,notice_areaId,notice_createTime) values(?,?,?,?)",
													new Object[]{test.get(i).getWebID(), test.get(i).getSubject(), cityID, test.get(i).getCreatTime()});
										}
									}
								}
								
								cursor.close();
								db.close();
							}
						};
						new Thread(saveNotice).start();
					}
					
					
					//判断只有一页
					if(pageNum==1)
					{
						//将情报设置到适配器
						ShareData.setShareStringData("WebId", test.get(0).getWebID());
							
						// Single page: the adapter shows this reply with count equal to its notice
						// count, and the footer is removed because there is nothing more to load.
						info = new MessageAdapter(SchoolMessageActivity.this,test);
						info.count = Max;
						//设置适配器
						schoolMsg.setAdapter(info);
						
						//隐藏加载更多
						schoolMsg.removeFooterView(layout);
					}
					//有多页，当前页是尾页
					else if(page==pageNum)
					{
						//将情报添加到适配器中
						info.count+=Max;
						
						//隐藏加载更多
						text_load.setVisibility(View.GONE);
						
						// Last of several pages: the notices go into the list the adapter already
						// holds, and count was raised by Max above so that getView reaches the new
						// rows.
						for(SMBean b : test)
		       			{       				
		       				info.test.add(b);
		       			}
						//数据更新
						info.notifyDataSetChanged();
						
						// With the last page loaded, the load-more footer is no longer needed.
						schoolMsg.removeFooterView(layout);
					}
					else
					{
						//与尾页和首页都没关系，一定是中间的
						if(page!=1)
						{
							// Middle page: count grows by the notice count and the notices are
							// appended, then the load-more button is shown again for the next
							// page.
							info.count+=test.size();
							
							for(SMBean b : test)
			       			{
			       				info.test.add(b);
			       			}
						
							text_load.setVisibility(View.GONE);
							
							//数据更新
							info.notifyDataSetChanged();
							
							//按钮恢复
							btn_load.setVisibility(View.VISIBLE);
						}
						else
						{
							//将情报设置到适配器
							ShareData.setShareStringData("WebId", test.get(0).getWebID());
								
							// First of several pages: a new adapter replaces any earlier one, and
							// the footer stays so that more pages can be loaded.
							info = new MessageAdapter(SchoolMessageActivity.this,test);
							info.count = Max;
							//设置适配器
							schoolMsg.setAdapter(info);
						}
						
						// Advances to the page that the next load-more request will send; after
						// page 1 of 3 it becomes 2.
						page++;
					}
				}
				else
				{
					Toast.makeText(getApplicationContext(), "访问服务器失败", Toast.LENGTH_SHORT).show();
					
					text_load.setVisibility(View.GONE);
					
					//按钮恢复
					btn_load.setVisibility(View.VISIBLE);
				}
				
				// Load-more requests create no dialog, so this dismisses the one from the first
				// load or from a city change, if there is one.
				if(pd != null)
				{
					pd.dismiss();
				}
			}
        	
        };
        
        // With a network, the list comes from the server; otherwise it comes from the notice rows
        // cached for the stored city.
        if (IsNetWork.isNet(this)) {
        	//开一个开课通知的sqlite
    		db = new DB_util(this, null, 1).getWritableDatabase();
			new Thread(new Runnable(){

				@Override
				public void run() 
				{
					
					// Sends the stored UserName with ModelNum and Num both set to 5; any error is
					// only printed, and it does not block the notice request.
					String url = getString(R.string.url_api)+"AddGrowNum.ashx";
					
					Map<String, String> map = new HashMap<String, String>();
					SharedPreferences preferences = getSharedPreferences("data", Context.MODE_PRIVATE);
					String username = preferences.getString("username", "");
					map.put("UserName", username);// 发送用户名
					map.put("ModelNum", "5");
					map.put("Num", "5");
					
					try 
					{
						RequestParseJsonData.sendHttpClientPost(url, map ,"UTF-8");
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
					}
				}
            	
            }).start();
        	pd = new ProgressDialog(this);
	        pd.setTitle("星辰学堂");
	        pd.setMessage("正在处理中...");
	        pd.show();
	        
			//初始化
			db.execSQL("delete from notice");
			// The delete above empties the notice table for every city; the handler's background
			// save refills it from this reply.
			db.close();

			//如果网络可用请求数据
			message = handler.obtainMessage();
			
			Map<String, String> map = new HashMap<String, String>();
			// The first request sends no page field; load-more requests add page, which is 2 for
			// the first of them.
			map.put("WCID", "137");
			map.put("AearID", cityID);
			MessageTask task = new MessageTask(message, getString(R.string.url_api)+"KaiKeTongZhi.ashx", "UTF-8", map);
			task.execute();

		}

		//否则从数据库读取
		else{

			//将sqlitenotice打开读出来，放到info中
			db = new DB_util(this, null, 1).getWritableDatabase();
			Cursor cursor = db.rawQuery("select * from notice where notice_areaId = ?", new String[]{cityID});

			//判断是否有字段的数据
			//如果cursor.moveToFisrt判断是否有第一个数据，如果有返回true,和执行移动到第一个数据

			String wm = null;

			if(cursor.moveToFirst())
			{
				wm = cursor.getString(1);
			}

			if(cursor.getCount()==0)
			{
				Toast.makeText(SchoolMessageActivity.this, "当前网络不可用", Toast.LENGTH_SHORT).show();
			}

			else
			{
				List<SMBean> bean = new ArrayList<SMBean>();

				//回到第一条之前，以便读出全部数据
				cursor.moveToPosition(-1);
				while(cursor.moveToNext())
				{
					SMBean sm = new SMBean();

					// Columns are read by position: 1 is webId, 2 is title and 4 is createTime.
					// Reordering the notice table's columns would break both this read and the
					// webId match in the save thread.
					sm.setWebID(cursor.getString(1));

					sm.setSubject(cursor.getString(2));

					sm.setCreatTime(cursor.getString(4));


					bean.add(sm);
				}

				info = new MessageAdapter(SchoolMessageActivity.this,bean);

				info.count=bean.size();

				schoolMsg.setAdapter(info);

				// Cached notices are not paged, so the load-more footer is removed.
				schoolMsg.removeFooterView(layout);
			}

			//关闭数据表
			cursor.close();
			db.close();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
	{
		// The adapter's list is read back from the tag that getView set, so position indexes the
		// same list the rows show.
		List<SMBean> list = (List<SMBean>) parent.getTag();
		
		//打开通知详情
        Intent intent = new Intent(this, MessageContentActivity.class);
        intent.putExtra("title", list.get(position).getSubject());
        intent.putExtra("WebId", list.get(position).getWebID());
        intent.putExtra("time", list.get(position).getCreatTime());
        
        System.out.println(list.get(position).getCreatTime()+"time");
        
        startActivity(intent);
	}

	@Override
	public void onClick(View v) 
	{
		if (v==titleBack) 
		{
			// Result code 1 is returned when leaving, both from this button and from onKeyDown.
			setResult(1);
			finish();
		}
		else if(v==titleRight)//选择城市
		{
			Intent intent = new Intent(this, SelectCityActivity.class);
			intent.putExtra("Notice", "开课通知");
			// Uses request code 1; onActivityResult reloads only when the picker returns result
			// 1000.
			startActivityForResult(intent, 1); 
		}
		
		//加载更多显示
		
		else if(v==btn_load)
		{
			if (IsNetWork.isNet(this)) 
			{
		        
		        //隐藏加载按钮和显示当前正在加载
		        text_load.setVisibility(View.VISIBLE);
		        btn_load.setVisibility(View.GONE);
				
	            message = handler.obtainMessage();
	            
	            //获取数据
	            Map<String, String> map = new HashMap<String, String>();
	            map.put("WCID", "137");
	            map.put("AearID", cityID);
	            map.put("page", String.valueOf(page));
	            
	            MessageTask task = new MessageTask(message, getString(R.string.url_api)+"KaiKeTongZhi.ashx", "UTF-8", map);
				task.execute();
	        }
	        else
	            Toast.makeText(this, "当前没有网络", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Any key press, not only back, finishes the activity with result 1.
		setResult(1);
		finish();
		return super.onKeyDown(keyCode, event);
		
	}
	
	private Handler handler;
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
    	super.onActivityResult(requestCode, resultCode, data);
    	if(requestCode==1)
    	{
    		// On result 1000, the new city name and id are read from preferences and paging resets
    		// to 1. The first page for the new city is then requested behind a progress dialog.
    		if(resultCode==1000)
    		{
    			//城市变换了就显示城市变换了的文本
    			SharedPreferences preferences = getSharedPreferences("data", Context.MODE_PRIVATE);
    	        String city = preferences.getString("city", "");
    			titleRight.setText(city);
    			pd = new ProgressDialog(this);
    	        pd.setTitle("星辰学堂");
    	        pd.setMessage("正在处理中...");
    	        pd.show();
				
	            message = handler.obtainMessage();
	            
	            //获取数据
	            Map<String, String> map = new HashMap<String, String>();
	            map.put("WCID", "137");
	            map.put("AearID", getSharedPreferences("data", Context.MODE_PRIVATE).getString("cityid", ""));
	            cityID = getSharedPreferences("data", Context.MODE_PRIVATE).getString("cityid", "");
	            page = 1;
	            // Removing the footer before adding it keeps exactly one footer, whether or not
	            // the previous load had dropped it.
	            schoolMsg.removeFooterView(layout);
	            schoolMsg.addFooterView(layout);
	            btn_load.setVisibility(View.VISIBLE);
	            
	            MessageTask task = new MessageTask(message, getString(R.string.url_api)+"KaiKeTongZhi.ashx", "UTF-8", map);
				task.execute();
    		}
    	}
	}

    
}
