/*
 * Lists the users that UserAndUserList returns with SelectType 2 in a Chat_list_adapter, which
 * keeps parallel lists of users and pictures. Tapping a row offers to remove the entry or to add
 * the user as a friend. Either choice posts the user's UserAndUserID to DeleteBackList through
 * Task_chatlist, and the reply is parsed into States. One handler takes every reply: the user list
 * with placeholder pictures, a bitmap list that swaps those pictures in, a States result that
 * removes the tapped row on success, or error text shown as a toast.
 */
package com.soltaza.haitiankaoyantoolbox.memberService;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.soltaza.haitiankaoyantoolbox.R;
import com.soltaza.haitiankaoyantoolbox.util.RequestParseJsonData;
import com.soltaza.haitiankaoyantoolbox.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class Black_F extends Activity implements AdapterView.OnItemClickListener{

	private String url;
	private ListView listview=null;
	private Chat_list_adapter adapter;
	private ProgressDialog pd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_list);
		url = getString(R.string.url_api);
		adapter = new Chat_list_adapter(this);
		listview = (ListView) findViewById(R.id.chat_list);
		listview.setOnItemClickListener(this);
		// The list is requested only when the "ABC" extra is absent.
		if (getIntent().getStringExtra("ABC") == null) {
			Message msg = handler.obtainMessage();
			msg.arg1 = 0;
			msg.obj = url+"UserAndUserList.ashx?";
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("UserName", getSharedPreferences("data", MODE_PRIVATE).
					getString("username", ""));
			map.put("SelectType", "2");
			pd  = new ProgressDialog(this);
			pd.setMessage("加载中");
			pd.show();
			new Chat_list_group_task(msg,map,handler).execute();
		}
		
	}

	/**
	 * Each branch ends at the shared notifyDataSetChanged, so row removals and picture swaps reach
	 * the screen.
	 */
	private Handler handler =new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
			//当msg.obj 是States对象时
			if (msg.obj.getClass().getName().equals(new States().getClass().getName())) {
				States states = (States) msg.obj;
				switch (Integer.valueOf(states.getState())) {
				case -1:
					Toast.makeText(getApplicationContext(), "操作失败", Toast.LENGTH_SHORT).show();
					break;
				//成功是就要删除list和bitmap中的数据
				case 200:
					Toast.makeText(getApplicationContext(), "操作成功", Toast.LENGTH_SHORT).show();
					// arg2 is the tapped row; removing the same index from arraylist and bitmap
					// keeps the two lists parallel.
					adapter.arraylist.remove(msg.arg2);
					adapter.bitmap.remove(msg.arg2);
					break;
				default:
					break;
				}
			}
			//当msg.obj 是arraylist集合时
			else if(new ArrayList<UserBean>().getClass().getName().equals(msg.obj.getClass().getName()))
			{
				ArrayList<UserBean> arr =(ArrayList<UserBean>)msg.obj;
				if (arr.size() == 0) {
					Toast.makeText(getApplicationContext(), "没有数据", Toast.LENGTH_SHORT).show();
				}
				switch (msg.arg1) {
				case 0:
					/**
					 * 此处应该不做顺序操作，只添加请求来的数据，由于bitmap 是异步请求
					 * 需要得到图片时，要请求handler 中命令4 去改变图片数据，应该先把list
					 * 和bitmap都添加进去
					 */
					//对两个list 都作新的添加
					adapter.mark =5;
					adapter.arraylist = arr;
					// One placeholder per user gives bitmap the same length and order as
					// arraylist, so later bitmap replies can set by index.
					for (UserBean bean : arr) {
						adapter.bitmap.add(BitmapFactory.decodeResource(getResources(), R.drawable.img_default));
					}
					listview.setAdapter(adapter);
					Utils.setListViewHeight(listview);
					break;
				case 4://加载多张图片
					ArrayList<Bitmap> bit = (ArrayList<Bitmap>)msg.obj;
					// Bitmap i replaces the placeholder of row i.
					for (int i = 0; i < bit.size(); i++) {
						adapter.bitmap.set(i,bit.get(i));
					}
				default:
					break;
				}
			}
			//等于其他情况
			else {
				Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
			}
			adapter.notifyDataSetChanged();
		};
	};
	/**
	 * [处理网络状态数据的类]
	 *
	 */
	public class States
	{
		/**
		 * Gson fills this from the reply's State field. The handler parses it as an integer, where
		 * 200 means success and -1 means failure.
		 */
		private String State;

		public String getState() {
			return State;
		}

		public void setState(String state) {
			State = state;
		}
	}
	/**
	 * [向服务器发送item的删除             id 集合]
	 *
	 */
	public class Task_chatlist extends AsyncTask<Void, Void, String>
	{
		private HashMap<String, String> map;
		private Message msg;
		public Task_chatlist(Message msg,HashMap<String, String> map)
		{
			this.map =map;
			this.msg =msg;
		}
		@Override
		protected String doInBackground(Void... params) {
			try {
				// msg.obj goes in as the URL and comes out as the parsed States, or as the
				// send-failure text if anything throws.
				msg.obj =  RequestParseJsonData.sendHttpClientPost(msg.obj.toString(), map, "UTF-8");
				States states = new Gson().fromJson(msg.obj.toString(), States.class);
				msg.obj = states;
				msg.sendToTarget();
			} catch (Exception e) {
				e.printStackTrace();
				msg.obj = "发送失败";
				msg.sendToTarget();
			}
			return null;
		}  
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		ArrayList<UserBean> list = (ArrayList<UserBean>)arg0.getTag();
		// One request message is built per tap: arg1 1, arg2 the row position for the later
		// removal, and the DeleteBackList URL.
		final Message msg = handler.obtainMessage();
		msg.arg1 = 1;
		//当前点击的位置
		msg.arg2 =arg2;
		msg.obj = getString(R.string.url_api)+"DeleteBackList.ashx?";
		final HashMap<String, String> map =new HashMap<String, String>();
		// The tapped user is read from the ArrayList stored as the list view's tag, indexed by row
		// position.
		map.put("IDList", list.get(arg2).getUserAndUserID());
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle("请选择你的操作");
		b.setItems(new String[]{"直接移除","加为好友","取消"}, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dilog, int arg1) {
				switch (arg1) {
				case 0:
					// Starting the task before creating pd is fine because the reply is handled on
					// the main thread after this callback returns.
					new Task_chatlist(msg,map).execute();
					pd =new ProgressDialog(Black_F.this);
					pd.setMessage("请稍等...");
					pd.show();
					break;
				case 1:
					// Same request plus AddFriend 1; the message and map are shared with option 0,
					// but only one option runs per dialog.
					map.put("AddFriend", "1");
					new Task_chatlist(msg,map).execute();
					pd =new ProgressDialog(Black_F.this);
					pd.setMessage("请稍等...");
					pd.show();
					break;
				default:
					break;
				}
			}
		}).create().show();
	}

}
