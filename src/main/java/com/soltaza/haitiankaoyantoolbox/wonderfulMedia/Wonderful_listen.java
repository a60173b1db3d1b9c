/*
 * Video listing screen with paging, category choice and downloaded markers. onCreate empties the
 * local wonderful table, shows a progress dialog and asks for page 1 through
 * Wonderful_listen_task; results return to handler and are dispatched on msg.arg1: 0 builds a new
 * adapter, 2 appends a page, 1 writes thumbnails over placeholders and 3 shows a message. A full
 * page of 20 rows adds a load-more footer. Tapping the title asks for the category list through
 * handler1 and opens OneSubject, whose result code 3 reloads with the chosen category, while codes
 * 2 and 4 update the downloaded flags.
 */
package com.soltaza.haitiankaoyantoolbox.wonderfulMedia;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.soltaza.haitiankaoyantoolbox.R;
import com.soltaza.haitiankaoyantoolbox.SelectSubjectType.OneSubject;
import com.soltaza.haitiankaoyantoolbox.SelectSubjectType.SubjectTask;
import com.soltaza.haitiankaoyantoolbox.util.DB_util;
import com.soltaza.haitiankaoyantoolbox.util.Parent_for_Activity;
import com.soltaza.haitiankaoyantoolbox.util.RequestParseJsonData;
import com.soltaza.haitiankaoyantoolbox.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Wonderful_listen extends Parent_for_Activity implements AdapterView.OnItemClickListener
{
	private ListView wonderful_listen_list;
	private TextView wonderful_title_textview;
	private Wonderful_listen_adapter adapter;
	private String url;
	private ProgressDialog pd;
	private Button btn_load, text_load;
	private LinearLayout layout;
	/**
	 * Category sent as SubjectTypeID; null until OneSubject returns a choice.
	 */
	private String ChildClassID;
	private Intent intent;
	/**
	 * Next page to request; load-more sends it and then increments it.
	 */
	private int page = 1;
	/**
	 * Opened in onCreate, handed to every listing task, and closed in onDestroy.
	 */
	private SQLiteDatabase database;
	
	/**
	 * Handles the category list request: arg1 of 1 passes the text in obj to OneSubject, any other
	 * value shows a server failure toast.
	 */
	private Handler handler1=new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{

			super.handleMessage(msg);
			// pd must already exist when a message arrives; load-more has no dialog of its own and
			// dismisses the one from onCreate again.
			pd.dismiss();
			if (msg.arg1==1)
			{
				Intent intent=new Intent(getApplicationContext(),OneSubject.class);
				intent.putExtra("Activity", "精彩视听");
				intent.putExtra("obj", msg.obj.toString());
				startActivityForResult(intent, 0);
			}

			else
			{
				Toast.makeText(getApplicationContext(), "访问服务器失败", Toast.LENGTH_SHORT).show();
			}
		}

	};
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			pd.dismiss();
			// Generic types are erased at run time, so this only checks for an ArrayList;
			// thumbnail lists for case 1 pass too, and anything else, such as an error text, goes
			// to the else branch.
			if(msg.obj.getClass().getName().equals(new ArrayList<VideoBean>().getClass().getName()))
			{
				ArrayList<VideoBean> arr = (ArrayList<VideoBean>) msg.obj;
				if (arr.size() == 0)
				{
					Toast.makeText(Wonderful_listen.this, "暂无数据", Toast.LENGTH_SHORT).show();
					if(adapter!=null)
					{
						adapter.notifyDataSetInvalidated();
						// The adapter is kept but its rows are emptied, so an empty result clears
						// the list shown.
						adapter.arr.clear();
					}
				}
				else
				{
					switch (msg.arg1)
					{
					case 0:
						// Exactly 20 rows is a full page, so more may follow; loading runs before
						// setAdapter because older Android versions require footers to be added
						// before the adapter is set.
						if (arr.size() == 20)
						{
							loading();
						}
						adapter = new Wonderful_listen_adapter(Wonderful_listen.this, arr);
						for (VideoBean o : arr)
						{
							// One placeholder per row keeps adapter.bit the same length and order
							// as adapter.arr, which case 1 relies on.
							adapter.bit.add(BitmapFactory.decodeResource(getResources(), R.drawable.t4));
							// The downloaded marker comes from whether the derived file name
							// exists locally.
							o.setBuer(Utils.exists_3gp(Utils.returnFileName(0, o.getVideoUrl())));
						}
						wonderful_listen_list.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						break;
					case 1:
						// Here arr and b are the same thumbnail list; the thumbnails overwrite the
						// last b.size() placeholders, so with 27 entries in bit and 7 images,
						// indexes 20 to 26 get images 0 to 6.
						ArrayList<Bitmap> b = (ArrayList<Bitmap>) msg.obj;
						int m = 0;
						if (arr.size() != 20)
						{
							for (int i = adapter.bit.size() - b.size(); i < adapter.bit.size(); i++)
							{
								// A null thumbnail is replaced by the placeholder again, so the
								// slot never holds null.
								if (b.get(m) != null)
								{
									adapter.bit.set(i, b.get(m));
								}
								else
								{
									adapter.bit.set(i, BitmapFactory.decodeResource(getResources(), R.drawable.t4));
								}
								m++;
								adapter.notifyDataSetChanged();
							}
						}
						else
						{
							for (int i = adapter.bit.size() - 20; i < adapter.bit.size(); i++)
							{
								adapter.bit.set(i, b.get(m));
								m++;
								adapter.notifyDataSetChanged();
							}
						}
						break;
					case 2:
						// 每次加载之后的数据如果少于20行则代表已经是最后几行了，没有更多数据了
						if (arr.size() != 20)
						{
							wonderful_listen_list.removeFooterView(layout);
						}
						btn_load.setVisibility(View.VISIBLE);
						text_load.setVisibility(View.GONE);
						ArrayList<VideoBean> array = (ArrayList<VideoBean>) msg.obj;
						for (VideoBean vi : array)
						{
							// Each appended bean gets a placeholder bitmap in the same step,
							// keeping bit aligned with arr.
							adapter.arr.add(vi);
							vi.setBuer(Utils.exists_3gp(Utils.returnFileName(0, vi.getVideoUrl())));
							adapter.bit.add(BitmapFactory.decodeResource(getResources(), R.drawable.t4));
						}
						adapter.notifyDataSetChanged();
						break;
					case 3:
						Toast.makeText(Wonderful_listen.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
						break;

					}
				}
				
			}
			else
			{
				Toast.makeText(Wonderful_listen.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				// A non-list result is error text; removing the adapter empties the list.
				wonderful_listen_list.setAdapter(null);
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.init("精彩试听", R.layout.wonderful_listen, "我的下载");
		super.onCreate(savedInstanceState);
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				// Background post that is not waited for; its reply is ignored and a failure is
				// only printed.
				String url = getString(R.string.url_api) + "AddGrowNum.ashx";
				Map<String, String> map = new HashMap<String, String>();
				map.put("UserName",
						getSharedPreferences("data", MODE_PRIVATE).getString("username", ""));
				map.put("ModelNum", "8");
				map.put("Num", "5");
				try
				{
					RequestParseJsonData.sendHttpClientPost(url, map, "UTF-8");
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}).start();
		url = getString(R.string.url_api);
		database = new DB_util(this, null, 1).getWritableDatabase();
		// Every row of the wonderful table is deleted each time the screen is created, before any
		// task receives the database.
		database.delete("wonderful", null, null);
		Message msg = handler.obtainMessage();
		msg.arg1 = 0;
		// This local url shadows the field but holds the same value.
		String url = getString(R.string.url_api);
		HashMap<String, String> map = new HashMap<String, String>();
		pd=new ProgressDialog(this);
		pd.setMessage("加载中...");
		pd.show();
		msg.arg1 = 0;
		msg.obj = url + "VideoList.ashx?";
		map.put("UserName",
				getSharedPreferences("data", MODE_PRIVATE).getString("username", ""));
		map.put("SubjectTypeID", ChildClassID);
		map.put("page", String.valueOf(page));
		new Wonderful_listen_task(msg, map, handler, this, database, page).execute();
		// Page 1 has been requested, so the first load-more asks for page 2.
		page++;
		// The handler runs on the main thread and cannot process the reply until onCreate returns,
		// so these views are set before any result arrives.
		wonderful_listen_list = (ListView) findViewById(R.id.wonderful_listen_list);
		wonderful_listen_list.setOnItemClickListener(this);
		wonderful_title_textview = (TextView) findViewById(R.id.wonderful_title_textview);
		wonderful_title_textview.setOnClickListener(this);
		// One intent is reused for every row click; its extras are overwritten each time.
		intent = new Intent(this, Wonderful_listen_detailed.class);
	}

	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.load_more: {
			// The button stays hidden and the loading text shown until case 2 swaps them back.
			v.setVisibility(View.GONE);
			text_load.setVisibility(View.VISIBLE);
			Message msg = handler.obtainMessage();
			msg.obj = url + "VideoList.ashx?";
			msg.arg1 = 2;
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("UserName", getSharedPreferences("data", MODE_PRIVATE).getString("username", ""));
			map.put("SubjectTypeID", ChildClassID);
			map.put("page", String.valueOf(page));
			new Wonderful_listen_task(msg, map, handler, this, database, page)
					.execute();
			page++;
			break;
		}
		case R.id.title_back:
			finish();
			break;
		case R.id.title_right:
			// DownLoadlist returns 4 after a delete-all, which onActivityResult turns into
			// clearing every downloaded marker.
			Intent intent=new Intent(this, DownLoadlist.class);
			startActivityForResult(intent,0);
			break;
		case R.id.wonderful_title_textview:
			// A new dialog replaces pd, so handler1 dismisses this one rather than the first.
			pd=new ProgressDialog(this);
			pd.setMessage("正在加载...");
			pd.show();
			Message message=handler1.obtainMessage();
			Map<String, String> map_task = new HashMap<String, String>();
			SubjectTask task = new SubjectTask(message, getString(R.string.url_api) + "GetVideoType.ashx", map_task, "UTF-8");
			task.execute();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		// The list's tag is read as the VideoBean list in row order, and position doubles as the
		// id the detail screen sends back.
		ArrayList<VideoBean> videos = (ArrayList<VideoBean>) parent.getTag();
			intent.putExtra("VideoID", videos.get(position).getVideoID());
			intent.putExtra("VideoUrl", videos.get(position).getVideoUrl());
			intent.putExtra("VideoImageUrl", videos.get(position).getVideoImageUrl());
			// onActivityResult uses this id to find the row in adapter.arr.
			intent.putExtra("id", position);
			startActivityForResult(intent, 0);
	}

	/**
	 * Each call inflates a new footer and reassigns layout, btn_load and text_load, so a later
	 * removeFooterView removes the most recent one.
	 */
	public void loading()
	{
		layout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.loadmore, null);
		text_load = (Button) layout.findViewById(R.id.pd);
		btn_load = (Button) layout.findViewById(R.id.load_more);
		wonderful_listen_list.addFooterView(layout);
		btn_load.setOnClickListener(this);
		text_load.setFocusable(false);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		database.close();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Code 2 comes back from the detail screen: a value extra of 1 marks the row downloaded,
		// anything else clears it; a missing id defaults to row 0.
		if (requestCode == 0 && resultCode == 2)
		{
			if (1==data.getIntExtra("value", 0))
			{
				adapter.arr.get(data.getIntExtra("id", 0)).setBuer(true);
			}
			else
			{
				adapter.arr.get(data.getIntExtra("id", 0)).setBuer(false);
			}
			adapter.notifyDataSetChanged();
		}
		else if(requestCode==0&&resultCode==3)
		{
			// Reuses the existing dialog instead of creating a new one.
			pd.setMessage("加载中...");
			pd.show();
			wonderful_title_textview.setText(data.getStringExtra("SubjectName"));
			// 换了类别：记住类别，页码从第2页重新算，去掉旧的“加载更多”
			ChildClassID = data.getStringExtra("WCID");
			// This request passes page 1 straight to the task, so the next load-more must ask for
			// page 2.
			page = 2;
			if (layout != null)
			{
				// The old footer goes away; case 0 adds a new one if the new first page is full.
				wonderful_listen_list.removeFooterView(layout);
			}
			Message msg = handler.obtainMessage();
			msg.arg1 = 0;
			msg.obj = url + "VideoList.ashx?";
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("UserName", getSharedPreferences("data", MODE_PRIVATE).getString("username", ""));
			map.put("SubjectTypeID", data.getStringExtra("WCID"));
			new Wonderful_listen_task(msg, map, handler, this, database, 1).execute();
		}
		else if(requestCode==0&&resultCode==4)
		{
			// the list may never have been filled, e.g. when the server returned no videos
			if (adapter != null)
			{
				// A delete-all removes every file in the folder, so every row's marker is cleared
				// to match.
				for (VideoBean bean : adapter.arr)
				{
					bean.setBuer(false);
				}
				adapter.notifyDataSetChanged();
			}
		}
	}

}
