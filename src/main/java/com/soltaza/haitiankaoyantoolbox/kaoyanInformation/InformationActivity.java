/*
 * Lists news headlines page by page and opens an article on tap. With a network, creation reports
 * a usage count to the server, empties the news table and starts an InfoTask for page 1. The
 * handler then receives each page, builds or grows the adapter, and copies the entries into the
 * news table on a worker thread. Without a network, the rows saved in that table are shown
 * instead. The load-more footer button requests the page held in the page field, which the handler
 * advances as pages arrive.
 */
package com.soltaza.haitiankaoyantoolbox.kaoyanInformation;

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
import com.soltaza.haitiankaoyantoolbox.util.DB_util;
import com.soltaza.haitiankaoyantoolbox.util.IsNetWork;
import com.soltaza.haitiankaoyantoolbox.util.RequestParseJsonData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InformationActivity extends Activity implements AdapterView.OnItemClickListener,View.OnClickListener{
	private ListView info_list = null;
	private TextView titleText = null;
	private TextView titleBack = null;
	private InfoAdapter adapter;
	private Message message;
	/**
	 * Runs on the main thread. arg1 holds the InfoTask result code, what holds the server's page
	 * number and obj holds the parsed list.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.arg1 == 1){
				Toast.makeText(InformationActivity.this, "当前没有可看的", Toast.LENGTH_SHORT).show();
			}else if(msg.arg1 == 2){
				test = (List<InfoBean>) msg.obj;
				// Max counts the entries without the trailing page-number element, which the next
				// line removes. For example, 11 parsed elements give Max 10 and a list of 10.
				Max = test.size()-1;
				test.remove(test.size()-1);
				int len = msg.what;
				if(test.size() != 0){
					Runnable runnable = new Runnable() {//开启线程来保存数据
						
						@Override
						public void run() {
							db = new DB_util(InformationActivity.this, null, 1).getWritableDatabase();
							Cursor cc = db.rawQuery("select * from news", null);
							// An empty table takes the first Max entries as they are. Subject goes
							// to title, WebID to content, create time to time and source to
							// author.
							if(cc.getCount() == 0){
								for (int i = 0; i < Max; i++) {
									db.execSQL("insert into news(title,content,time,author) values(?,?,?,?)",
											new Object[]{
											String.valueOf(test.get(i).getSubject()),
											String.valueOf(test.get(i).getWebID()),
											String.valueOf(test.get(i).getCreateTime()),
											String.valueOf(test.get(i).getFrom())}
											);
								}
							}else {
								// Each new entry is compared by WebID with the row at the same
								// cursor position and inserted while no match has been seen. Once
								// exists becomes true, it stays true for the rest of the loop.
								boolean exists = false;
								for (int i = 0; i < test.size(); i++) {
									if (cc.moveToNext()) {
										if (cc.getCount() > 0) {
											System.out.println(cc.getString(1)+"=="+test.get(i).getWebID());
											if(cc.getString(1).equals(test.get(i).getWebID()))
												exists = true;
										}
										if(!exists){
											db.execSQL("insert into news(title,content,time,author) values(?,?,?,?)",
													new Object[]{String.valueOf(test.get(i).getSubject()),String.valueOf(test.get(i).getWebID()),String.valueOf(test.get(i).getCreateTime()),String.valueOf(test.get(i).getFrom())});
										}
									}
								}
							}
							cc.close();
							db.close();
						}
					};
					new Thread(runnable).start();
				}
				// When the server's page number is 1, the adapter is built from this page alone
				// and the load-more footer is removed.
				if(len==1){
					adapter = new InfoAdapter(InformationActivity.this, test);
					adapter.count = Max;
					info_list.setAdapter(adapter);
					 //清除底层的布局
					info_list.removeFooterView(layout);
				}else if(page == len){
					adapter.count = adapter.count+Max;
					text_load.setVisibility(TextView.GONE);
					for(InfoBean one : test){
						adapter.test.add(one);
					}
					adapter.notifyDataSetChanged();
					info_list.removeFooterView(layout);
				}else if(page == 1){
					adapter = new InfoAdapter(InformationActivity.this, test);
					adapter.count = Max;
					info_list.setAdapter(adapter);
					page++;
				}else {
					System.out.println("skadhfksfk");
					adapter.count = adapter.count + test.size();
					for (InfoBean info : test) {
						adapter.test.add(info);
					}
					text_load.setVisibility(TextView.GONE);
					adapter.notifyDataSetChanged();
					btn_load.setVisibility(Button.VISIBLE);
					page++;
				}
				info_list.setFocusable(false);
				
			}else if(msg.arg1 == 3){
				Toast.makeText(InformationActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
				text_load.setVisibility(TextView.GONE);
				btn_load.setVisibility(Button.VISIBLE);
			}
			// Dismissed after every result code, including errors.
			pd.dismiss();
		}
	};
	private ProgressDialog pd = null;
	private List<InfoBean> test = null;
	private int page = 1;//记录页数
	private Button text_load = null;
	private Button btn_load = null;
	private SQLiteDatabase db = null;//保存咨询数据
	/**
	 * Count of entries on the latest page, without the page-number element.
	 */
	int Max = 0;//从网络上获得的数据的Max
	private Map<String, String> map_db = new HashMap<String, String>();
	LinearLayout layout;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.information_list);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar);
		titleText = (TextView) findViewById(R.id.title_text);
		titleBack = (TextView) findViewById(R.id.title_back);
		info_list = (ListView) findViewById(R.id.info_list);
		titleBack.setText("返回");
		titleBack.setOnClickListener(this);
		titleText.setText("考研资讯");
		LayoutInflater inflater = getLayoutInflater();
		 // Footer with a loading label and a load-more button. The click handler and the message
		 // handler toggle them so only one shows at a time.
		 layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.loadmore, null);
		text_load = (Button) layout.findViewById(R.id.pd);
		btn_load = (Button) layout.findViewById(R.id.load_more);
		btn_load.setOnClickListener(this);
		info_list.addFooterView(layout);
		if(IsNetWork.isNet(this)){
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// Posts the stored user name to the server without waiting for an answer;
					// failures are only printed.
					String url = getString(R.string.url_api)+"AddGrowNum.ashx";
					Map<String, String> m = new HashMap<String, String>();
					SharedPreferences username = getSharedPreferences("data", Context.MODE_PRIVATE);
					m.put("UserName", username.getString("username", ""));
					m.put("ModelNum", "1");
					m.put("Num", "5");
					try {
						RequestParseJsonData.sendHttpClientPost(url, m, "UTF-8");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
			
			pd = new ProgressDialog(this);
			pd.setMessage("请耐心等待...");
			pd.show();
			SQLiteDatabase da = new DB_util(this, null, 1).getWritableDatabase();
			// Emptied before the download, so the handler's save starts from an empty table.
			da.execSQL("delete from news");
			da.close();
			// A new message for each request, since the task fills and sends the one it is given.
			message = handler.obtainMessage();
			Map<String, String> map = new HashMap<String, String>();
			map.put("WCID", "14");
			map.put("page", String.valueOf(page));
			InfoTask it = new InfoTask(message, getString(R.string.url_api)+"WebPageList.ashx", "UTF-8", map);
			it.execute();
		}else {
			db = new DB_util(this, null, 1).getWritableDatabase();
			Cursor cc = db.rawQuery("select * from news", null);
			if(cc.getCount() != 0){
				List<InfoBean> list = new ArrayList<InfoBean>();
				while (cc.moveToNext()) {
					InfoBean bean = new InfoBean();
					// Columns are read by index 0 to 3 and mapped back to subject, WebID, time and
					// source.
					bean.setSubject(cc.getString(0));
					bean.setWebID(cc.getString(1));
					bean.setCreateTime(cc.getString(2));
					bean.setFrom(cc.getString(3));
					list.add(bean);
				}
				adapter = new InfoAdapter(InformationActivity.this, list);
				adapter.count = list.size();
				info_list.setAdapter(adapter);
				info_list.removeFooterView(layout);
			}else {
				Toast.makeText(this, "当前您没有可用的网络", Toast.LENGTH_SHORT).show();
			}
			cc.close();
			db.close();
		}
		info_list.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		Intent it = new Intent(this, InfoContentActivity.class);
		// The list comes from the tag the adapter sets in getView, so positions match the
		// adapter's entries.
		List<InfoBean> list = (List<InfoBean>) parent.getTag();
		it.putExtra("title", list.get(pos).getSubject());
		it.putExtra("WebId", list.get(pos).getWebID());
		it.putExtra("author", list.get(pos).getFrom());
		it.putExtra("time", list.get(pos).getCreateTime());
		startActivity(it);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		// Requests the page in the page field; the handler advances it after first and middle
		// pages.
		case R.id.load_more:
			info_list.setFocusable(true);
			text_load.setVisibility(TextView.VISIBLE);
			text_load.setFocusable(false);
			btn_load.setVisibility(Button.GONE);
			message = handler.obtainMessage();
			Map<String, String> map = new HashMap<String, String>();
			map.put("WCID", "14");
			map.put("page", String.valueOf(page));
			InfoTask tt = new InfoTask(message, getString(R.string.url_api)+"WebPageList.ashx", "UTF-8", map);
			tt.execute();
			break;
		case R.id.title_back:
			finish();
			break;
		default:
			break;
		}
		
	}
}
