/*
 * Shows the users that the UserAndUserList service returns for the logged-in user with SelectType
 * 4, along with their pictures. onStart sends the request through Attenttion_task and shows a
 * progress dialog. The task replies on the shared handler in two steps. First it sends the user
 * list (arg1 0), which fills MyAttention_adapter with a default picture per row. Then it sends a
 * bitmap list (arg1 1) that replaces those placeholders by index. Any reply that is not a list is
 * shown as a toast and closes the screen.
 */
package com.soltaza.haitiankaoyantoolbox.memberService;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.soltaza.haitiankaoyantoolbox.R;
import com.soltaza.haitiankaoyantoolbox.util.Parent_for_Activity;

import java.util.ArrayList;
import java.util.HashMap;

public class AttentionMy extends Parent_for_Activity{
	private ListView listview;
	private MyAttention_adapter adapter;
	private ProgressDialog pd;
	/**
	 * Runs each time the screen comes to the foreground, so the list is fetched again on every
	 * return.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// A non-null "over" extra hides the right title button; onClick passes this same extra
		// when it opens MyAttention.
		if(getIntent().getStringExtra("over") !=null)
		{
			title_right.setVisibility(View.GONE);
		}
		else {
			title_right.setVisibility(View.VISIBLE);
		}
		listview = (ListView) findViewById(R.id.subject_simulation_list);
		Message msg = handler.obtainMessage();
		msg.arg1  = 0;
		msg.obj =getString(R.string.url_api)+"UserAndUserList.ashx?";
		HashMap<String, String>  map = new HashMap<String, String>();
		SharedPreferences sp = getSharedPreferences("data", MODE_PRIVATE);
		map.put("UserName",sp.getString("username", ""));
		map.put("SelectType","4");
		new Attenttion_task(msg,map,handler).execute();
		// The dialog can be created after the task starts because the reply is handled on the main
		// thread only after onStart returns, so pd is set before handleMessage dismisses it.
		pd =new ProgressDialog(this);
		pd.setMessage("列表获取中...");
		pd.show();
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.init("关注我的", R.layout.subject_simulation_test, "我的关注");
		super.onCreate(savedInstanceState);
	}
	private Handler handler =new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
			// Any ArrayList passes this class-name check; a failure string does not, and goes to
			// the else branch.
			if (msg.obj.getClass().getName().equals(new ArrayList<UserBean>().getClass().getName())) {
				 ArrayList<UserBean> arr =(ArrayList<UserBean>)msg.obj;
				switch (msg.arg1) {
				case 0:
					if(arr.size()==0){
						Toast.makeText(getApplicationContext(), "暂无数据", Toast.LENGTH_SHORT).show();
					}
					adapter =new MyAttention_adapter(AttentionMy.this, arr, 1);
					// One default picture per user keeps adapter.bit the same length and order as
					// arr, so the arg1 1 reply can overwrite each index.
					for (UserBean bean : arr) {
						adapter.bit.add(BitmapFactory.decodeResource(getResources(), R.drawable.img_default));
					}
					listview.setAdapter(adapter);
					break;
				case 1:
					// Here msg.obj is the bitmap list in user order; bitmap i replaces the
					// placeholder of row i.
					ArrayList<Bitmap> array = (ArrayList<Bitmap>)msg.obj;
					for (int i = 0; i < arr.size(); i++) {
						adapter.bit.set(i, array.get(i));
						adapter.notifyDataSetChanged();
					}
					adapter.notifyDataSetChanged();
			default:
				break;
				}
			}
			else {
				Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	};
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.title_right:
			Intent intent = new Intent(this, MyAttention.class);
			intent.putExtra("over", "over");
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
