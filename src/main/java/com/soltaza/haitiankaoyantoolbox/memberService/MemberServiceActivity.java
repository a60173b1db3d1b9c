/*
 * Shows one membership tier's page: a WebView with the tier's introduction and, if the user's
 * group is high enough, a paged list of that tier's items. onCreate picks the tier from the "star"
 * extra and compares it with the stored GroupID. When allowed, it starts
 * Member_service_detailed_task with a handler message and a parameter map. The handler fills or
 * extends the ListView from the returned bean list, and onClick asks for further pages through the
 * same handler. The mark page counter and the footer views created in loading() are shared between
 * onClick and the handler.
 */
package com.soltaza.haitiankaoyantoolbox.memberService;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.soltaza.haitiankaoyantoolbox.R;
import com.soltaza.haitiankaoyantoolbox.util.Parent_for_Activity;

import java.util.ArrayList;
import java.util.HashMap;

public class MemberServiceActivity extends Parent_for_Activity{
	
	private Button btn_load;
	private LinearLayout layout;
	private Member_service_detailed_adapter adapter;
	private Button text_load ;
	private ProgressDialog pd;
	private String UserName;
	private String FileType;
	private int Group;
	private int mark = 0;
	private ArrayList<MemberServiceMain_bean> arr;
	private ListView listview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.init("会员服务", R.layout.memberservice);
		super.onCreate(savedInstanceState);
		
		String url = getString(R.string.url_api);
		WebView webview =(WebView)findViewById(R.id.memberservice_introduction);
		
		String urll = null;
		// The "star" extra is a numeric string, "0", "100" or "200", and it picks the introduction
		// page loaded into the WebView; any other value matches no case.
		switch(Integer.valueOf(getIntent().getExtras().getString("star"))){
		case 100: urll = url+"WebContent.aspx?WebID=12206";
		break;
		case 200: urll = url+"WebContent.aspx?WebID=12207";
		break;
		case 0  : urll = url+"WebContent.aspx?WebID=12205";
		break;
		}
		listview = (ListView)findViewById(R.id.memberservice_listview);
		
		webview.loadUrl(urll);
		// i is this page's tier and j is the user's GroupID, 0 if never stored; e.g. star "200"
		// with GroupID 100 hides the list so only the introduction shows, while GroupID 200 or
		// more fetches it.
		int i = Integer.valueOf(getIntent().getExtras().getString("star"));
		int j = getSharedPreferences("data", MODE_PRIVATE).getInt("GroupID", 0);
		if(i>j){
			listview.setVisibility(View.GONE);
		}else{
			listview.setVisibility(View.VISIBLE);
			UserName = getSharedPreferences("data", MODE_PRIVATE).getString("username", "");
			Group = getIntent().getIntExtra("Group", 0);
			// arg1 0 marks a first load, which the handler switches on; the first request sends
			// page 0, the starting value of mark.
			Message msg = handler.obtainMessage();
			msg.arg1 = 0;
			HashMap<String,String> map = new HashMap<String,String>();
			msg.obj = getString(R.string.url_api)+"VipServer.ashx?";
			map.put("UserName", UserName);
			map.put("Group", Group+"");
			map.put("page", mark+"");
			new Member_service_detailed_task(msg, map).execute();
			// The handler dismisses this dialog on the first message it handles.
			pd = new ProgressDialog(MemberServiceActivity.this);
			pd.setMessage("努力加载中...");
			pd.show();
		}
		
	}
	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a back press acts; unless the "ABC" extra is present, the
		// member service main screen is reopened before this one closes.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			if(getIntent().getStringExtra("ABC")==null){
				startActivity(new Intent(this,MemberServiceMain.class));
			}
			finish();
		}
		return false;
	}
	
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.load_more:	 //加载更多
			Message msg = handler.obtainMessage();
			String url = getString(R.string.url_api);
			msg.arg1 = 1;
			msg.obj = url+"VipServer.ashx?";
			HashMap<String,String> map = new HashMap<String, String>();
			map.put("UserName",UserName);
			map.put("FileType", FileType);
			map.put("Group", Group+"");
			// Pre-increment, so the first load-more after the initial page 0 requests page 1, then
			// 2, and so on.
			map.put("page", ++mark+"");
			new Member_service_detailed_task(msg, map).execute();
			break;
		case R.id.title_back: //返回
			if(getIntent().getStringExtra("ABC")==null){
				startActivity(new Intent(this,MemberServiceMain.class));
			}
			finish();
			break;
		}
	}
	
	/**
	 * Builds the list footer holding the load-more button and a second button used as a loading
	 * label, and routes the button's clicks to onClick.
	 */
	public void loading(){
		layout = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.loadmore, null);
		text_load = (Button) layout.findViewById(R.id.pd);
		btn_load = (Button)layout.findViewById(R.id.load_more);
		listview.addFooterView(layout);
		btn_load.setOnClickListener(this);
		text_load.setFocusable(false);
	}
	
	/**
	 * Receives both first-load and load-more results; a bean list is treated as data and any other
	 * object as text to show in a toast.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
			if(msg.obj.getClass().getName().equals(new ArrayList<MemberServiceMain_bean>().getClass().getName())){
				arr = (ArrayList<MemberServiceMain_bean>) msg.obj;
				// The last entry of the list is never displayed (it is removed below), so a
				// one-entry result on the first load means there is nothing to show and the screen
				// closes.
				if(arr.size() == 1 && msg.arg1 == 0){
					Toast.makeText(MemberServiceActivity.this,"暂无数据", Toast.LENGTH_SHORT).show();
					finish();
				}else{
					arr.remove(arr.size()-1);
					switch(msg.arg1){
					case 0: //刷新
						// Exactly 20 rows counts as a full page, so the footer is added for
						// further pages; e.g. 21 entries received leave 20 after removal and the
						// footer appears.
						if(arr.size() == 20){
							loading();
						}
						adapter = new Member_service_detailed_adapter(MemberServiceActivity.this, arr);
						listview.setAdapter(adapter);
						break;
					case 1: //加载更多
						// Fewer than 20 new rows means the last page, so the footer goes; the rows
						// are appended to the adapter's own list and the button is restored in
						// place of the loading label.
						if(arr.size() != 20){
							listview.removeFooterView(layout);
						}
						for (MemberServiceMain_bean bean : arr) {
							adapter.arr.add(bean);
						}
						
						btn_load.setVisibility(View.VISIBLE);
						text_load.setVisibility(View.GONE);
						adapter.notifyDataSetChanged();
						break;
					}
				}
			}else{
				Toast.makeText(getApplicationContext(),msg.obj.toString(),Toast.LENGTH_SHORT).show();
			}
		};
	};
	
}
