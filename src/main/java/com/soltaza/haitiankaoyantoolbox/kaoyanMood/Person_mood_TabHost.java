/*
 * Hosts three mood activities (PersonMood, MoodOrder, MyMood) as tabs behind a custom title bar
 * and three custom buttons. A button click switches the tab, updates the title and greys the
 * selected button while resetting the other two. The title's back action clears the faceImage
 * table before leaving; the hardware back key leaves without clearing it. Both call the
 * application's delete before finishing.
 */
package com.soltaza.haitiankaoyantoolbox.kaoyanMood;

import android.app.TabActivity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import com.soltaza.haitiankaoyantoolbox.R;
import com.soltaza.haitiankaoyantoolbox.util.DB_util;
import com.soltaza.haitiankaoyantoolbox.util.SchoolMessApplication;

public class Person_mood_TabHost extends TabActivity implements View.OnClickListener{
	private TabHost tabHost = null;
	private TabHost.TabSpec tab_1;
	private TabHost.TabSpec tab_2;
	private TabHost.TabSpec tab_3;
	private TabHost.TabSpec tab_4;
	Button btn_tab_1;
	Button btn_tab_2;
	Button btn_tab_3;
	Button btn_tab_4;
	private TextView titleText = null;
	private TextView titleBack = null;
	private TextView titleRight = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The custom title feature must be requested before super.onCreate and setContentView;
		// setFeatureInt can only apply the title layout after the content view is set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_tab_buttom);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.title_bar);
		((SchoolMessApplication)this.getApplication()).add(this);
		
		titleBack = (TextView) findViewById(R.id.title_back);
		titleBack.setText("返回");
		titleBack.setOnClickListener(this);
		
		titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText("考研心情");

		titleRight = (TextView) findViewById(R.id.title_right);
		titleRight.setVisibility(View.VISIBLE);
		titleRight.setText("发表心情");
		titleRight.setOnClickListener(this);
		
		
		// Each tab gets an intent and an indicator. The visible switching is driven by the
		// layout's buttons, so the tab order 0, 1, 2 must match btn_tab_1, btn_tab_2 and
		// btn_tab_3.
		tabHost = getTabHost();
		Intent intent_1 = new Intent(this, PersonMood.class);
		Intent intent_2 = new Intent(this, MoodOrder.class);
		Intent intent_3 = new Intent(this, MyMood.class);
		tab_1 = tabHost.newTabSpec("tab_1").setIndicator("tab_1").setContent(
				intent_1);
		tab_2 = tabHost.newTabSpec("tab_2").setIndicator("tab_2").setContent(
				intent_2);
		tab_3 = tabHost.newTabSpec("tab_3").setIndicator("tab_3").setContent(
				intent_3);

		btn_tab_1 = (Button) findViewById(R.id.person_mood_1);
		btn_tab_2 = (Button) findViewById(R.id.person_mood_2);
		btn_tab_3 = (Button) findViewById(R.id.person_mood_3);
		tabHost.addTab(tab_1);
		tabHost.addTab(tab_2);
		tabHost.addTab(tab_3);
		tabHost.setCurrentTab(0);
		// Tab 0 starts selected, so its button starts with the grey background.
		btn_tab_1.setBackgroundResource(R.drawable.simulation_test_results_btn_gray_bg);
		btn_tab_2.setBackgroundResource(R.drawable.simulation_test_results_btn_bg);
		btn_tab_3.setBackgroundResource(R.drawable.simulation_test_results_btn_bg);

		btn_tab_1.setOnClickListener(this);
		btn_tab_2.setOnClickListener(this);
		btn_tab_3.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == btn_tab_1) {
			titleText.setText("考研心情");
			btn_tab_1.setBackgroundResource(R.drawable.simulation_test_results_btn_gray_bg);
			btn_tab_2.setBackgroundResource(R.drawable.simulation_test_results_btn_bg);
			btn_tab_3.setBackgroundResource(R.drawable.simulation_test_results_btn_bg);
			tabHost.setCurrentTab(0);
		} else if (v == btn_tab_2) {
			titleText.setText("心情排行");
			btn_tab_2.setBackgroundResource(R.drawable.simulation_test_results_btn_gray_bg);
			btn_tab_1.setBackgroundResource(R.drawable.simulation_test_results_btn_bg);
			btn_tab_3.setBackgroundResource(R.drawable.simulation_test_results_btn_bg);
			tabHost.setCurrentTab(1);
		} else if (v == btn_tab_3){
			titleText.setText("我的心情");
			btn_tab_3.setBackgroundResource(R.drawable.simulation_test_results_btn_gray_bg);
			btn_tab_2.setBackgroundResource(R.drawable.simulation_test_results_btn_bg);
			btn_tab_1.setBackgroundResource(R.drawable.simulation_test_results_btn_bg);
			tabHost.setCurrentTab(2);
		}else if (v == titleBack) {
			// Leaving through the title's back button deletes every row of faceImage before
			// finishing.
			DB_util util=new DB_util(this, null, 1);
			SQLiteDatabase db=util.getReadableDatabase();
			db.execSQL("delete from faceImage");
			db.close();
			((SchoolMessApplication)this.getApplication()).delete();
			this.finish();
		}else if (v==titleRight) {
			// Opens the mood editor with no extras, unlike the share path in PersonOtherAdapter,
			// which passes content and SelectType 3.
			Intent intent=new Intent(this, WriteMoodActivity.class);
			this.startActivity(intent);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Only the first back event is handled; repeats and all other keys return false and are
		// not consumed.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			System.out.println("hdjfskhfkljsdhgkjsdhgkljldhskjg000000000000000000");
			((SchoolMessApplication)this.getApplication()).delete();
			this.finish();
			handled = true;
		}
		else {
			handled = false;
		}
		return handled;
	}
}
