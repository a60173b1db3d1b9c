/*
 * Displays a daily sentence passed in through the Intent extras time, english and translate under
 * a custom title bar; the back view in the title bar finishes the activity.
 */
package com.soltaza.haitiankaoyantoolbox.dailyWord;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.soltaza.haitiankaoyantoolbox.R;

public class DayTranslate extends Activity {
	private TextView titleContent = null;
	private TextView titleBack = null;
	private TextView day_currentTime = null;
	private TextView day_currentTran = null;
	private TextView day_currentdaile = null;
	private TextView day_english = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title must be requested before setContentView, since Android refuses window
		// features once content is set; the title_bar layout is installed afterwards through
		// setFeatureInt.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.day_englishone);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_bar);
		Intent intent = getIntent();
		String time = intent.getStringExtra("time");
		String english = intent.getStringExtra("english");
		String translate = intent.getStringExtra("translate");
		String explan = intent.getStringExtra("explan");

		titleContent = (TextView) findViewById(R.id.title_text);
		titleBack = (TextView) findViewById(R.id.title_back);
		titleContent.setText("每日一句");
		day_currentTime = (TextView) findViewById(R.id.day_time);
		day_currentTran = (TextView) findViewById(R.id.day_translate);
		day_english= (TextView) findViewById(R.id.day_english);
		// Java string concatenation turns a missing time extra into the text null, shown ahead of
		// the 每日一句 suffix.
		day_currentTime.setText(time + " 每日一句");
		day_currentTran.setText(translate);
		day_english.setText(english);
		titleBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}
}
