/*
 * Shows a list of subjects decoded from the JSON string in the launching intent's "obj" extra, and
 * returns the picked one to the caller. onCreate parses the JSON into OneBean objects, builds one
 * row map per subject and binds the maps to the list. When a row is tapped, the listener writes
 * the chosen name and its WCID onto that same intent. It then finishes with a result code chosen
 * from the intent's "Activity" extra.
 */
package com.soltaza.haitiankaoyantoolbox.SelectSubjectType;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltaza.haitiankaoyantoolbox.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OneSubject extends Activity {
	public	ListView listSubject;
	private Intent intent;
	private List<Map<String, String>> map=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.one);
		listSubject =(ListView)findViewById(R.id.one_subject);
		System.out.println("pppppppppp"+this.getIntent().getStringExtra("obj"));
		intent = this.getIntent();

		String json = intent.getStringExtra("obj");//module-json
		Type type = new  TypeToken<List<OneBean>>(){}.getType();
		Gson gson = new Gson();

		List<OneBean> subject=gson.fromJson(json, type);
		map = new ArrayList<Map<String,String>>();	//存放所有的一级类型
		for(OneBean li:subject){
			Map<String, String> m=new HashMap<String,String>();
			m.put("SubjectName", li.getSubjectName());
			// A second key, equal to the subject name itself, stores that subject's WCID, so the
			// click handler can recover the id from the row's displayed text; the adapter only
			// shows the "SubjectName" key.
			m.put(li.getSubjectName(), li.getWCID());

			map.add(m);

			System.out.println("li:"+li.getSubjectName());
		}
		SimpleAdapter adapter = new SimpleAdapter(this, map,R.layout.one_text, new String[]{"SubjectName"},new int[]{R.id.one_text_content});
		listSubject.setAdapter(adapter);
		listSubject.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int postion, long id) {
				// The result code follows the caller's "Activity" extra, for example "我要提问" gives
				// 2 and "我的回答" gives 12; an unmatched value leaves the code at 0.
				int code=0;
				if(intent.getStringExtra("Activity").equals("答疑中心")){
					code=1;
				} else if(intent.getStringExtra("Activity").equals("我要提问")){
					code=2;
				}else if(intent.getStringExtra("Activity").equals("精彩视听")){
					code=3;
				}else if(intent.getStringExtra("Activity").equals("我的提问")){
					code=11;
				}else if(intent.getStringExtra("Activity").equals("我的回答")){
		    		 code=12;
		    	 }
				TextView text=(TextView)view.findViewById(R.id.one_text_content);
				intent.putExtra("SubjectName", text.getText().toString());

				// The row map at the tapped position is looked up with the row's own label as key,
				// which returns the WCID stored for that subject in onCreate.
				intent.putExtra("WCID", map.get(postion).get(text.getText().toString()));

				setResult(code, intent);
				finish();//销毁本界面
			}
		});

	}
}
