/*
 * Adapts a list of Anwser items to rows of subject text, reusing inflated rows through an
 * AnswerList holder stored as the view tag. In mode 1 each row also shows whether the question has
 * been replied to, based on getIsReplay.
 */
package com.soltaza.haitiankaoyantoolbox.answerCenter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soltaza.haitiankaoyantoolbox.R;

import java.util.List;

public class AnswerAdapter extends BaseAdapter {
	private Activity activity;
	public List<Anwser> test;
	/**
	 * getCount reports this value, not test.size(), so getView is asked for positions 0 to count-1
	 * and indexes test with each of them.
	 */
	public int count=20;//listView的item个数
	public int mode;
	public AnswerAdapter(Activity activity, List<Anwser> test,int mode) {
		this.activity=activity;
		this.test=test;
		this.mode=mode;
	}
	@Override
	public int getCount() {
		
		return count;
	}

	@Override
	public Object getItem(int position) {
		
		return position;
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AnswerList al;
		// A new row is inflated and its two TextViews are looked up once; a recycled row gets them
		// back from the holder in its tag.
		if(convertView==null){
			al=new AnswerList();
			LayoutInflater inflater=LayoutInflater.from(activity);
			convertView=inflater.inflate(R.layout.subject_test_button_layout, null);
			al.list_text=(TextView)convertView.findViewById(R.id.subject_test_button_left);
			al.isOrNot=(TextView)convertView.findViewById(R.id.answerOrNot);
			convertView.setTag(al);
			
		}else{
			
			al=(AnswerList)convertView.getTag();
		}
		// 模式1时显示是否已回复
		if(mode==1){
			al.isOrNot.setVisibility(View.VISIBLE);
			System.out.println("是否恢复="+test.get(position).getIsReplay());
			// An IsReplay of "0" is shown as not replied; any other value is shown as replied.
			if(test.get(position).getIsReplay().equals("0")){
				String subj=test.get(position).getSubject();
				al.list_text.setText(subj);
				al.isOrNot.setText("（未回复）");
			}else{
				al.list_text.setText(test.get(position).getSubject());
				al.isOrNot.setText("（已回复）");
			}
			
		}else{
			al.list_text.setText(test.get(position).getSubject());
		}
		// The parent list view carries the current data list as its tag.
		parent.setTag(test);
		return convertView;
	}

}
