/*
 * Shows the saved conversation with one friend, passed in as the userbean extra, with the send bar
 * hidden. onCreate takes the user's own avatar from the first userdata row and the friend's from
 * usermsg by username, downloading either on a background thread when no row exists and delivering
 * it to handler. It then fills the adapter from the chat_content rows for that username. The title
 * button offers deleting that friend's stored messages.
 */
package com.soltaza.haitiankaoyantoolbox.memberService;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.soltaza.haitiankaoyantoolbox.R;
import com.soltaza.haitiankaoyantoolbox.util.DB_util;
import com.soltaza.haitiankaoyantoolbox.util.Get_pictures;
import com.soltaza.haitiankaoyantoolbox.util.Parent_for_Activity;

/*
 * 聊天历史记录
 */
public class History_chat extends Parent_for_Activity {
	private History_adapter adapter;
	private UserBean bean;
	private SQLiteDatabase database;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			this.finish();
			break;
		// Deletion removes the rows from chat_content and clears only adapter.content; getCount
		// follows content, so the list shows empty.
		case R.id.title_right:// 删除聊天记录
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setTitle("确定删除？");
			b.setItems(new String[] { "删除", "取消" },
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								// 删除聊天记录
								database.delete("chat_content",
										"username=?",
										new String[] { bean.getUserName() });
								adapter.content.clear();
								adapter.notifyDataSetChanged();
							}
						}
					}).create().show();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		database.close();
	}

	@Override
	protected void onCreate(Bundle arg0) {
		// Title, layout and right-button label go to the parent before its onCreate runs.
		super.init("聊天记录", R.layout.chat_window, "删除记录");
		super.onCreate(arg0);
		database = new DB_util(this, null, 1).getWritableDatabase();
		bean = (UserBean) getIntent().getSerializableExtra("userbean");
		ListView listview = (ListView) findViewById(R.id.chat_window_listview);
		findViewById(R.id.chat_window_bottom_send_layout).setVisibility(
				View.GONE);
		// 加载聊天记录
		adapter = new History_adapter(this);
		// An empty selection with no arguments adds no WHERE clause, so the first row of userdata
		// is used.
		Cursor cursor = database.query("userdata", null, "",
				new String[] {}, null, null, null);
		if (cursor.moveToNext()) {
			byte[] imagequery = cursor
					.getBlob(cursor.getColumnIndex("userimg"));
			Bitmap imagebitmap = BitmapFactory.decodeByteArray(imagequery, 0,
					imagequery.length);
			adapter.myicon = imagebitmap;
		} else {
			// The download runs off the main thread; the result reaches handler with what 0.
			new Thread() {
				public void run() {
					Bitmap icon = Get_pictures
							.getHttpBitmap(getSharedPreferences("data",
									Context.MODE_PRIVATE).getString("FaceImage",
									""));
					Message msg = handler.obtainMessage();
					msg.what = 0;
					msg.obj = icon;
					msg.sendToTarget();
				};
			}.start();
		}
		cursor.close();
		Cursor cursor1 = database.query("usermsg", null, "username=?",
				new String[] { bean.getUserName() }, null, null, null);
		
		if (cursor1.moveToNext()) {
			byte[] imagequery = cursor1
					.getBlob(cursor1.getColumnIndex("icon"));
			Bitmap imagebitmap = BitmapFactory.decodeByteArray(imagequery, 0,
					imagequery.length);
			adapter.youicon = imagebitmap;
		} else {
			new Thread() {
				public void run() {
					Bitmap icon = Get_pictures
							.getHttpBitmap(bean.getFaceImage());
					Message msg = handler.obtainMessage();
					msg.what = 1;
					msg.obj = icon;
					msg.sendToTarget();
				};
			}.start();
		}
		cursor1.close();
		// 加载聊天内容
		Cursor cursor2 = database.query("chat_content", null, "username=?",
				new String[] { bean.getUserName() }, null, null, null);
		while (cursor2.moveToNext()) {
			// Boolean.valueOf is true only for the text true in any letter case; null or any other
			// value puts the message on the right side.
			if (Boolean.valueOf(cursor2
					.getString(cursor2.getColumnIndex("mark")))) {
				adapter.content.add(cursor2.getString(cursor2
						.getColumnIndex("usercontent")));
				adapter.mark.add(true);
				adapter.time.add(cursor2
						.getString(cursor2.getColumnIndex("times")));
			} else {
				adapter.content.add(cursor2.getString(cursor2
						.getColumnIndex("usercontent")));
				adapter.mark.add(false);
				adapter.time.add(cursor2
						.getString(cursor2.getColumnIndex("times")));
			}
		}
		cursor2.close();
		listview.setAdapter(adapter);
	}

	/**
	 * Created on the main thread, so it assigns downloaded icons there: what 0 is the own avatar,
	 * 1 the friend's. The list is not refreshed here, so only rows inflated afterwards show the
	 * new icon.
	 */
	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 0:
				adapter.myicon = (Bitmap) msg.obj;
				break;
			case 1:
				adapter.youicon = (Bitmap) msg.obj;
				break;
			}
		}

	};
}
