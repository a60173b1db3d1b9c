/*
 * Hosts three child activities (GoodActivity, BadActivity, ShareActivity) as tabs and switches
 * between them from a radio group rather than from tab indicators. onCreate wires the radio
 * buttons and builds the tab specs. onCheckedChanged maps the checked button to a tab tag and
 * changes tabs only when IsNetWork reports a connection; otherwise it shows a toast and leaves the
 * current tab in place.
 */
package com.soltaza.haitiankaoyantoolbox.kaoyanMood;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.soltaza.haitiankaoyantoolbox.R;
import com.soltaza.haitiankaoyantoolbox.util.IsNetWork;
import com.soltaza.haitiankaoyantoolbox.util.SchoolMessApplication;

/*
 * 心情界面，包含三个选项卡
 * */
public class MoodOrder extends TabActivity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener {

	private ListView personList=null;
	private TextView titleText = null;// 设置登陆界面标题
	private TextView titleBack = null;// 设置返回键
	private TextView titleRight = null;// --------------头增加按钮发表心情
	private Button person_good=null;
	private Button person_bad=null;
	private Button person_share=null;
	/* ---------------------外面的tabhost---------3 */
	private TabHost tabs=null;
	private RadioButton rad_good;
	private RadioButton rad_bad;
	private RadioButton rad_share;
	private TabHost.TabSpec tab_good;
	private TabHost.TabSpec tab_bad;
	private TabHost.TabSpec tab_share;
	private RadioGroup group ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_table_host);
		
		((SchoolMessApplication) getApplication()).add(this);
		personList=(ListView)findViewById(R.id.person_list);
		
		rad_good=(RadioButton)findViewById(R.id.btn_firstPersonGood);
		rad_bad=(RadioButton)findViewById(R.id.btn_firstPersonBad);
		rad_share=(RadioButton)findViewById(R.id.btn_firstPersonShare);
		group=(RadioGroup)findViewById(R.id.seletor_three);
		group.setOnCheckedChangeListener(this);
		rad_good.setOnClickListener(this);
		rad_bad.setOnClickListener(this);
		rad_share.setOnClickListener(this);
		tabs=getTabHost();
		
		Intent inGood=new Intent(this,GoodActivity.class);
		Intent inBad=new Intent(this,BadActivity.class);
		Intent inShare=new Intent(this,ShareActivity.class);
	    
		// The tags given to newTabSpec are the keys that onCheckedChanged passes to
		// setCurrentTabByTag, so both sets must stay identical. tab_bad is added first, so it is
		// tab index 0 and is the tab shown when the activity opens.
		tab_bad=tabs.newTabSpec("tab_bad").setIndicator("tab_bad").setContent(inBad);
        tab_good=tabs.newTabSpec("tab_good").setIndicator("tab_good").setContent(inGood);
        tab_share=tabs.newTabSpec("tab_share").setIndicator("tab_share").setContent(inShare);
        tabs.addTab(tab_bad);
        tabs.addTab(tab_good);
        tabs.addTab(tab_share);
       
		personList=(ListView)findViewById(R.id.person_list);
	}

	@Override
	public void onClick(View v) {
		// Views are compared by reference, so only clicks on titleBack or titleRight act here. The
		// radio-button clicks registered in onCreate match neither and fall through, since tab
		// switching happens in onCheckedChanged.
		if (v == titleBack) {
			finish();
		} else if (v == titleRight) {// 执行发表心情
			Intent intent = new Intent(MoodOrder.this, WriteMoodActivity.class);
			startActivity(intent);
			
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
		// Each branch repeats the network check before switching. With no connection the radio
		// button still shows as checked while the previous tab stays visible. The toast uses
		// getParent() as its context, which is the enclosing activity when this one runs inside
		// another.
		if(checkedId==rad_good.getId()){
			if (IsNetWork.isNet(MoodOrder.this)) {
				tabs.setCurrentTabByTag("tab_good");
				
				
			}else{
				Toast.makeText(getParent(), "当前网络不可用", Toast.LENGTH_SHORT).show();
			}
			
		}else if(checkedId==rad_bad.getId()){
			if (IsNetWork.isNet(MoodOrder.this)) {
				tabs.setCurrentTabByTag("tab_bad");
				
			}else{
				Toast.makeText(getParent(), "当前网络不可用", Toast.LENGTH_SHORT).show();
			}
			
		}else if(checkedId==rad_share.getId()){
			if (IsNetWork.isNet(MoodOrder.this)) {
				
				tabs.setCurrentTabByTag("tab_share");
			}else{
				Toast.makeText(getParent(), "当前网络不可用", Toast.LENGTH_SHORT).show();
			}
		}
	}

}
