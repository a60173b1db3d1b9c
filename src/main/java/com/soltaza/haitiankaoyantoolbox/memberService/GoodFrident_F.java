/*
 * Shows the signed-in user's friend list, marks friends with unread messages, and opens a chat
 * window when a row is tapped. init starts a Chat_list_group_task that posts results back to
 * handler: first the friend list (arg1 0), which fills the adapter with placeholder avatars, then
 * a bitmap list (arg1 4), which replaces them and saves each friend with its avatar into the
 * usermsg table. Incoming messages arrive through MyReceiverlist and are stored in the linshi
 * table, and updata re-derives each friend's new-message flag from that table. Lifecycle methods
 * switch the application's polling interval and friend-list-visible flag, and the receiver is live
 * only between onStart and onStop.
 */
package com.soltaza.haitiankaoyantoolbox.memberService;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.soltaza.haitiankaoyantoolbox.R;
import com.soltaza.haitiankaoyantoolbox.util.DB_util;
import com.soltaza.haitiankaoyantoolbox.util.SchoolMessApplication;
import com.soltaza.haitiankaoyantoolbox.util.Utils;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 好友列表
 */
public class GoodFrident_F extends Activity implements AdapterView.OnItemClickListener {
	private ListView listview = null;
	private Chat_list_adapter adapter;
	private String url;
	private ProgressDialog pd;
	/**
	 * Friend list last delivered by the handler; the same list object is shared as
	 * adapter.arraylist and arrUpdate.
	 */
	private ArrayList<UserBean> arr;
	/**
	 * Avatars delivered with arg1 4, index-aligned with arrUpdate; updataUser reads bit.get(i) for
	 * every friend, so it must hold at least as many entries as arrUpdate.
	 */
	private ArrayList<Bitmap> bit;
	private SQLiteDatabase database;
	private DB_util db;
	private ArrayList<UserBean> arrUpdate;
	private String name;
	private SchoolMessApplication school;
	private MyReceiverlist myReceiverlist;
	private IntentFilter intentFilter;
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat formatter;

	@Override
	protected void onRestart() {
		super.onRestart();
		school.setFriendListShown(true);
	}

	@Override
	protected void onStart() {
		super.onStart();
		System.out.println("好友列表onStart,轮询时间更改为:"
				+ SchoolMessApplication.getLunxuntime2());
		// Switches polling to the second interval while the list is visible; onStop and onDestroy
		// restore the first interval.
		school.setLunxuntime(SchoolMessApplication.getLunxuntime2());
		// Registered here and unregistered in onStop, so broadcasts are handled only while the
		// activity is started.
		registerReceiver(myReceiverlist, intentFilter);
		school.setFriendListShown(true);
		// 取消通知訊息
		NotificationManager notimer = school.getNotimer();
		// Clears the notification with id 0 when the application holds a NotificationManager.
		if (school.getNotimer() != null) {
			notimer.cancel(0);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		school.setFriendListShown(false);
	}

	@Override
	protected void onStop() {
		super.onStop();
		school.setFriendListShown(false);
		System.out.println("好友列表onStop,轮询时间更改为:"+school.getLunxuntime1());
		school.setLunxuntime(school.getLunxuntime1());
		// Must stay paired with the registration in onStart; unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		unregisterReceiver(myReceiverlist);
	}

	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("好友列表onResume,轮询时间更改为:"
				+ SchoolMessApplication.getLunxuntime2());
		school.setLunxuntime(SchoolMessApplication.getLunxuntime2());
		Message message = new Message();
		message.arg1 = 2;
		school.add(this);
		school.setFriendListShown(true);
		// Recomputes the new-message flags from the linshi table before redrawing, so messages
		// stored while the list was hidden are marked.
		updata();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Rewrites the usermsg table from the current friend list: if the table has any row, all rows
	 * are deleted first, then one row per friend in arrUpdate is inserted with its avatar as PNG
	 * bytes, falling back to img_default when the avatar is null.
	 */
	private void updataUser() {
		if (!database.isOpen()) {
			database = db.getWritableDatabase();
		}
		Cursor cursor = database.query(true, "usermsg", null, null, null, null,
				null, null, null);
		// Only the presence of a first row is checked, to decide whether the table needs clearing.
		if (cursor.moveToNext()) {
			database.delete("usermsg", null, null);
			for (int i = 0; i < arrUpdate.size(); i++) {
				System.out.println("arrUpdate.get(i)"
						+ String.valueOf(arrUpdate.get(i)));
				UserBean friend = arrUpdate.get(i);
				Bitmap bitmap = bit.get(i);
				int size;
				if (bitmap != null) {
					// Initial buffer capacity is the raw ARGB size at four bytes per pixel; a
					// 100x100 avatar gives 40000 bytes, and the stream grows if the PNG needs
					// more.
					size = bitmap.getWidth() * bitmap.getHeight() * 4;
				} else {
					bitmap = BitmapFactory.decodeResource(getResources(),
							R.drawable.img_default);
					size = bitmap.getWidth() * bitmap.getHeight() * 4;
				}
				ByteArrayOutputStream baos = new ByteArrayOutputStream(size);
				// The quality value is ignored for PNG, which is lossless.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
				ContentValues cv = new ContentValues();
				cv.put("icon", baos.toByteArray());
				cv.put("username", friend.getUserName());
				cv.put("nickname", friend.getNickName());
				cv.put("dengji", friend.getGroupID());
				cv.put("zhiwei", friend.getPosition());
				cv.put("sex", friend.getSex());
				cv.put("ishaitian", friend.getIsHaiTian());
				database.insert("usermsg", null, cv);
			}
		} else {
			// Empty table: the same insertion without the delete.
			for (int i = 0; i < arrUpdate.size(); i++) {
				System.out.println("arrUpdate.get(i)"
						+ String.valueOf(arrUpdate.get(i)));
				UserBean friend = arrUpdate.get(i);
				Bitmap bitmap = bit.get(i) != null ? bit.get(i) : BitmapFactory.decodeResource(getResources(), R.drawable.img_default);
				int size = bitmap.getWidth() * bitmap.getHeight() * 4;
				ByteArrayOutputStream baos = new ByteArrayOutputStream(size);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
				ContentValues cv = new ContentValues();
				cv.put("icon", baos.toByteArray());
				cv.put("username", friend.getUserName());
				cv.put("nickname", friend.getNickName());
				cv.put("dengji", friend.getGroupID());
				cv.put("zhiwei", friend.getPosition());
				cv.put("sex", friend.getSex());
				cv.put("ishaitian", friend.getIsHaiTian());
				database.insert("usermsg", null, cv);
			}
		}
		cursor.close();
	}

	// 有新消息
	public void updata() {
		// Sets each friend's boo flag from the linshi table, which holds one row per incoming
		// message; the database is reopened through db if it was closed.
		System.out.println("database开的吗？" + database.isOpen());
		if (!database.isOpen()) {
			database = db.getWritableDatabase();
		}
		Cursor cursor = database.query(true, "linshi", null, null, null, null,
				null, null, null);
		ArrayList<String> array = new ArrayList<String>();
		while (cursor.moveToNext()) {
			String username = cursor.getString(cursor.getColumnIndex("username"));
			array.add(username);
		}
		cursor.close();
		// 遍历
		ArrayList<UserBean> friends = adapter.arraylist;
		// For each friend, scanning stops at the first matching username and leaves boo true,
		// while every non-matching name before it sets boo false. Example: names [a, b] and friend
		// b give false after a, then true at b. With linshi empty the inner loop never runs and
		// every flag keeps its previous value.
		for (UserBean friend : friends) {
			Iterator<String> ite = array.iterator();
			while (ite.hasNext()) {
				String username = ite.next();
				System.out.println("遍历是否有新消息，显示new标记数据库取得用户名：" + username
						+ "/////list中的用户名:" + friend.getUserName());
				if (username.equals(friend.getUserName())) {
					friend.setBoo(true);
					System.out.println("有新消息，显示true" + friend.isBoo());
					break;
				} else {
					friend.setBoo(false);
					System.out.println("没有新消息，显示false" + friend.isBoo());
				}

			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the connection opened in onCreate; the other methods reopen it through db when
		// they find it closed.
		database.close();
		System.out.println("好友列表onDestroy,轮询时间更改为:"
				+ school.getLunxuntime1());
		school.setLunxuntime(school.getLunxuntime1());
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.chat_list);
		school = (SchoolMessApplication) getApplication();
		myReceiverlist = new MyReceiverlist();
		intentFilter = new IntentFilter();
		intentFilter.addAction("myReceiverlist");

		db = new DB_util(this, null, 1);
		database = db.getWritableDatabase();

		System.out.println("这个数据库是我主动关的onCreate");
		if (!database.isOpen()) {
			System.out.println("这个数据库是我主动关的chat_content");
			database = db.getWritableDatabase();
		}
		school.add(this);
		formatter = new SimpleDateFormat("MM-dd HH:mm");
		// The adapter is created here but attached to the ListView only when the friend list
		// arrives in handler case 0.
		adapter = new Chat_list_adapter(GoodFrident_F.this);
		listview = (ListView) findViewById(R.id.chat_list);
		listview.setOnItemClickListener(GoodFrident_F.this);
		init();
	}

	public class MyReceiverlist extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Handles broadcasts with action myReceiverlist: the message is written to linshi
			// before updata runs, so the sender's row gets its new-message flag in the same pass.
			name = intent.getStringExtra("name");
			String sendTime = intent.getStringExtra("sendTime");
			String contents = intent.getStringExtra("message");
			System.out.println("GoodFrident_F,username=" + name + "=?sendTime="
					+ sendTime + "内容：" + contents);
			// 聊天信息
			chat_content(name, contents, sendTime);
			// 是否有新消息
			updata();
			adapter.notifyDataSetChanged();

		}
	}

	/**
	 * Receives the results posted by Chat_list_group_task and dismisses the progress dialog first.
	 * The type of obj picks the branch: a States object reports an operation, an ArrayList carries
	 * either the friend list or the avatar list, and anything else shows a network error toast.
	 */
	private Handler handler = new Handler() {
		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (pd.isShowing()) {
				pd.dismiss();
			}
			if (msg.obj.getClass().getName()
					.equals(new States().getClass().getName())) {
				States states = (States) msg.obj;
				// State is a string parsed as an integer; a value other than 200 or -1 shows no
				// toast but still refreshes the list.
				switch (Integer.valueOf(states.State)) {
				case 200:
					Toast.makeText(getApplicationContext(), "操作成功",
							Toast.LENGTH_SHORT).show();
					// arg2 is an int, so remove(int) drops the friend and its avatar by position.
					adapter.arraylist.remove(msg.arg2);
					adapter.bitmap.remove(msg.arg2);
					break;
				case -1:
					Toast.makeText(getApplicationContext(), "操作失败",
							Toast.LENGTH_SHORT).show();
					break;
				}
				adapter.notifyDataSetChanged();
			} else if (new ArrayList<UserBean>().getClass().getName()
					.equals(msg.obj.getClass().getName())) {
				arr = (ArrayList<UserBean>) msg.obj;
				if (arr.size() == 0) {
					Toast.makeText(getApplicationContext(), "没有数据",
							Toast.LENGTH_SHORT).show();
				}
				// Friend and avatar lists are both plain ArrayLists, so arg1 alone tells them
				// apart.
				switch (msg.arg1) {
				case 0:
					adapter.mark = 3;
					adapter.arraylist = arr;
					arrUpdate = arr;
					// Adds one placeholder per friend so the avatar list lines up with the friend
					// list and case 4 can replace entries by index.
					for (UserBean k : arr) {
						adapter.bitmap.add(BitmapFactory.decodeResource(
								getResources(), R.drawable.img_default));
					}
					listview.setAdapter(adapter);
					updata();
					Utils.setListViewHeight(listview);
					break;
				case 4:
					bit = (ArrayList<Bitmap>) msg.obj;
					// 刷新聊天列表头片
					for (int i = 0; i < bit.size(); i++) {
						// Overwrites placeholders by position; a bit list longer than
						// adapter.bitmap makes set throw IndexOutOfBoundsException.
						adapter.bitmap.set(i, bit.get(i));
					}
					System.out.println("加载图片线程 4,bit=" + String.valueOf(bit));
					// 保存好友信息和头像到数据库
					updataUser();
					break;
				}
				System.out.println("bit=" + String.valueOf(bit));
				adapter.notifyDataSetChanged();
			} else {
				Toast.makeText(getApplicationContext(), "网络不给力啊",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Requests the friend list: the message carries arg1 0 and the UserAndUserList.ashx endpoint,
	 * and the parameters send the stored username with SelectType 1. The progress dialog stays up
	 * until handler receives a result.
	 */
	private void init() {
		url = getString(R.string.url_api);
		final Message msgs = handler.obtainMessage();
		msgs.arg1 = 0;
		msgs.obj = url + "UserAndUserList.ashx?";
		final HashMap<String, String> map = new HashMap<String, String>();
		// An empty string is sent when no username is stored.
		map.put("UserName", GoodFrident_F.this.getSharedPreferences("data",
				Context.MODE_PRIVATE).getString("username", ""));
		System.out.println("GoodFriend_f,用户名=="
				+ GoodFrident_F.this.getSharedPreferences("data",
						Context.MODE_PRIVATE).getString("username", ""));
		map.put("SelectType", "1");
		pd = new ProgressDialog(GoodFrident_F.this);
		pd.setMessage("加载中");
		pd.show();
		new Chat_list_group_task(msgs, map, handler).execute();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		ArrayList<UserBean> list;
		// Reads the friend list kept as the ListView's tag; arg2 indexes both it and
		// adapter.bitmap.
		list = (ArrayList<UserBean>) arg0.getTag();
		Intent intent = new Intent(GoodFrident_F.this,
				Chat_current_window.class);
		Bundle bundle = new Bundle();
		UserBean friend = list.get(arg2);
		System.out.println("adapter.bitmap集合大小" + adapter.bitmap.size());
		System.out.println("arg2==" + arg2 + "/n"
				+ "bitmap1=" + String.valueOf(adapter.bitmap.get(arg2)));
		// Attaches the avatar as PNG bytes so it travels inside the serialized UserBean; a null
		// avatar falls back to img_default.
		Bitmap bitmap = adapter.bitmap.get(arg2) != null ? adapter.bitmap.get(arg2) : BitmapFactory.decodeResource(getResources(), R.drawable.img_default);
		int size = bitmap.getWidth() * bitmap.getHeight() * 4;
		ByteArrayOutputStream baos = new ByteArrayOutputStream(size);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		friend.setBy(baos.toByteArray());
		// Clears the new-message mark before opening the chat.
		friend.setBoo(false);
		adapter.notifyDataSetChanged();
		bundle.putSerializable("userbean", friend);
		intent.putExtras(bundle);
		// Request code 0; a result code of 44 in onActivityResult reloads the friend list.
		startActivityForResult(intent, 0);
	}

	/**
	 * Appends one incoming message to linshi with the send time supplied by the broadcast,
	 * reopening the database if it was closed.
	 */
	private void chat_content(String sendName, String sendContent,
			String sendDime) {
		Date curDate1 = new Date(System.currentTimeMillis());
		formatter.format(curDate1);
		ContentValues values1 = new ContentValues();
		values1.put("username", sendName);
		values1.put("usercontent", sendContent);
		values1.put("times", sendDime);
		if (!database.isOpen()) {
			database = db.getWritableDatabase();
		}
		database.insert("linshi", null, values1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 44 starts a fresh request through init, which shows the progress dialog
		// again.
		if (resultCode == 44) {
			init();
		}
	}
}
