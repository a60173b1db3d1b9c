/*
 * Backs the past-sentences ListView in DayAll. Rows come from the public list t, and the public
 * count, which DayAll sets directly, decides how many rows the list asks for. Each row shows a
 * sentence's date and English text, and tapping its yellow layout opens DayTranslate with the
 * date, translation and English.
 */
package com.soltaza.haitiankaoyantoolbox.dailyWord;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltaza.haitiankaoyantoolbox.R;

import java.util.List;

//往期内容适配
public class DayAllAdapter extends BaseAdapter {

	/**
	 * Row count reported to the ListView. DayAll sets it to the number of loaded records and adds
	 * to it with each page, and getView indexes t by position, so count must not exceed t.size().
	 */
	public int count = 20;
	private DayAll d;
	public List<DayBean> t;

	public DayAllAdapter(DayAll day_allList, List<DayBean> test) {
		this.d = day_allList;
		this.t = test;
		for (DayBean b : test) {
			System.out.println("时间=" + b.getCreateTime());
		}

	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int arg0) {
		return arg0;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Test v;
		// Views are inflated only when no recycled row is supplied, and the Test holder kept in
		// the tag avoids repeated findViewById calls.
		if (convertView == null) {
			v = new Test();
			convertView = LayoutInflater.from(d).inflate(
					R.layout.dayall_content, null);
			v.layout = (LinearLayout) convertView.findViewById(R.id.yellow);
			v.titme = (TextView) convertView.findViewById(R.id.dayall_time);
			v.english = (TextView) convertView
					.findViewById(R.id.dayall_english);
			convertView.setTag(v);
		} else {
			v = (Test) convertView.getTag();
		}
		v.titme.setText(t.get(position).getCreateTime());
		v.english.setText(t.get(position).getContent());
		// A new listener is attached on every bind, so a recycled row opens the entry for its
		// current position.
		v.layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(d, DayTranslate.class);
				intent.putExtra("time", t.get(position).getCreateTime());
				intent.putExtra("translate", t.get(position).getChinese());
				intent.putExtra("english", t.get(position).getContent());
				d.startActivity(intent);
			}
		});
		return convertView;
	}

}
