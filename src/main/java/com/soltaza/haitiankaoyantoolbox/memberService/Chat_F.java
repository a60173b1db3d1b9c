/*
 * Builds the chat list for the logged-in user from the local database. It joins usermsg with
 * chat_content on username and filters by myname. It keeps one entry per username and only rows
 * whose profile columns are all present. Pictures come from each row's icon blob, or from the
 * default image, and are stored in bitlist at the same index as the user. Tapping a row packs that
 * user's picture into the UserBean as PNG bytes and opens Chat_current_window with the bean as an
 * extra.
 */
package com.soltaza.haitiankaoyantoolbox.memberService;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.soltaza.haitiankaoyantoolbox.R;
import com.soltaza.haitiankaoyantoolbox.util.DB_util;
import com.soltaza.haitiankaoyantoolbox.util.SchoolMessApplication;
import com.soltaza.haitiankaoyantoolbox.util.Utils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class Chat_F extends Activity implements AdapterView.OnItemClickListener{

	private ListView listview;
	private Chat_list_adapter adapter;
	private ArrayList<Bitmap> bitlist;
	private SchoolMessApplication school;
	private String myname;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_list);
		school = (SchoolMessApplication) getApplication();
		school.add(this);
		//取出当前登录人的用户名
		SharedPreferences sp = getSharedPreferences("data", MODE_PRIVATE);
		myname =sp.getString("username", "");
		adapter =new Chat_list_adapter(this);
		//从数据库内，加载以前聊过天的好友
		DB_util dh = new DB_util(this, null, 1);
		SQLiteDatabase database = dh.getWritableDatabase();
		// The join returns one row per chat_content row, so a user with several stored messages
		// appears several times.
		Cursor cursor = database.rawQuery("select * from usermsg,chat_content where usermsg.username=chat_content.username and myname=?", new String[]{myname});
		ArrayList<UserBean> arrlist =new ArrayList<UserBean>();
		//多个bitmap
		 bitlist =new ArrayList<Bitmap>();
		 while (cursor.moveToNext()) {
			UserBean bean = new UserBean();
			//防止数据源由于一些原因出错
			if (cursor.getString(cursor.getColumnIndex("username")) !=null) {
			//防止user 由于重复聊天成员重复加入集合
			int i =0;
			// Linear scan for an earlier entry with the same username. For example, rows a, b, a
			// give the list [a, b]: on the third row i stops at 0, so nothing is added.
			while (i < arrlist.size() && !cursor.getString(cursor.getColumnIndex("username")).equals(arrlist.get(i).getUserName())) {
				i++;
			}
			// A user is added only when not yet listed and when every copied column is non-null;
			// otherwise the row is skipped.
			if (i == arrlist.size()
					&& cursor.getString(cursor.getColumnIndex("username")) != null
					&& cursor.getString(cursor.getColumnIndex("nickname")) != null
					&& cursor.getString(cursor.getColumnIndex("dengji")) !=null
					&& cursor.getString(cursor.getColumnIndex("zhiwei")) !=null
					&& cursor.getString(cursor.getColumnIndex("sex")) !=null
					&& cursor.getString(cursor.getColumnIndex("ishaitian")) !=null
					) {
				bean.setUserName(cursor.getString(cursor.getColumnIndex("username")));
				bean.setNickName(cursor.getString(cursor.getColumnIndex("nickname")));
				bean.setGroupID(cursor.getString(cursor.getColumnIndex("dengji")));
				bean.setPosition(cursor.getString(cursor.getColumnIndex("zhiwei")));
				bean.setSex(cursor.getString(cursor.getColumnIndex("sex")));
				bean.setIsHaiTian(cursor.getString(cursor.getColumnIndex("ishaitian")));
				arrlist.add(bean);
				//取出数据库中icon 并生成bitmap
				byte[] imagequery = cursor.getBlob(cursor.getColumnIndex("icon"));
				// A picture is added only alongside a user, which keeps bitlist aligned index by
				// index with arrlist.
				if (imagequery != null) {
					Bitmap bits = BitmapFactory.decodeByteArray(imagequery, 0, imagequery.length);
					bitlist.add(bits);
				}
				else {
					bitlist.add(BitmapFactory.decodeResource(getResources(), R.drawable.img_default));
				}
			}
		}
		}
		 if (cursor != null) {
			cursor.close();
		}
		// The data has already been copied into lists, so the cursor and database can be closed
		// before the list is shown.
		database.close();
		listview =(ListView)findViewById(R.id.chat_list);
		listview.setOnItemClickListener(this);
		adapter =new Chat_list_adapter(this);
		adapter.arraylist = arrlist;
		adapter.bitmap = bitlist;
		adapter.mark =2;
		listview.setAdapter(adapter);
		Utils.setListViewHeight(listview);
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// arg2 indexes both this tagged list and bitlist, which relies on the rows being in the
		// order onCreate built them.
		ArrayList<UserBean> list = (ArrayList<UserBean>)arg0.getTag();
		Intent intent = new Intent(this, Chat_current_window.class);
		UserBean userbean = list.get(arg2);
		Bitmap bitmap = bitlist.get(arg2);
		// Width times height times 4 bytes is the size of an uncompressed 32-bit image. It only
		// sets the stream's starting capacity; for example, 100 by 100 pixels gives 40000.
		int size =bitmap.getWidth()*bitmap.getHeight()*4;
		ByteArrayOutputStream baos =new ByteArrayOutputStream(size);
		//压缩
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		// The picture travels inside the bean as bytes because the bean is what gets put into the
		// intent.
		userbean.setBy(baos.toByteArray());
		intent.putExtra("userbean", userbean);
		startActivity(intent);
	}

}
