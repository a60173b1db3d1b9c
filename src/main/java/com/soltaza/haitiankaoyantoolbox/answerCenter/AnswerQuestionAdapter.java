/*
 * Fills a list of Haitian_answer entries, drawing each position either as a question row or as a
 * reply row, chosen by the flag list. The constructor starts an AnswerThread that downloads the
 * avatars in the background and posts them to the given handler with arg1 4. flag and bitmap are
 * public and start empty, so code outside this class must fill them. getView reads aar, flag and
 * bitmap at every position below count.
 */
package com.soltaza.haitiankaoyantoolbox.answerCenter;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltaza.haitiankaoyantoolbox.R;

import java.util.ArrayList;
import java.util.List;

public class AnswerQuestionAdapter extends BaseAdapter{
	private Haitian_answer haitian;
	public List<AnswerAndResponse> aar;
	public Handler handler;
	/**
	 * One entry per position: true draws the question layout, false the reply layout.
	 */
	public List<Boolean> flag;
	/**
	 * Avatars by position; getView uses them only once the list size equals count.
	 */
	public List<Bitmap> bitmap;
	/**
	 * getCount returns this value, starting at 20, so aar and flag must hold at least count
	 * entries.
	 */
	public int count = 20;
	public AnswerQuestionAdapter(Haitian_answer haitian, List<AnswerAndResponse> get_contentMess, Handler handler){
		this.haitian = haitian;
		this.aar = get_contentMess;
		this.handler = handler;
		flag = new ArrayList<Boolean>();
		bitmap = new ArrayList<Bitmap>();	
		//利用线程去获取网络图片
		AnswerThread answer = new AnswerThread(get_contentMess,handler);
		Thread thread = new Thread(answer);
		thread.start();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		Answer_res answer_res;
		for(Boolean b : flag){
			System.out.println("ppppppp"+ b);
		}
		// A new row inflates the layout and stores an Answer_res holder in its tag; a recycled row
		// reuses the holder.
		if(convertView==null){
			answer_res = new Answer_res();
			convertView = LayoutInflater.from(haitian).inflate(R.layout.anser_index_content, null);
			convertView.setTag(answer_res);
		}else{
			answer_res = (Answer_res) convertView.getTag();
		}
		
		// Both sub-layouts are toggled and the holder fields re-pointed on every call, because a
		// recycled row may last have shown the other row type.
		if(flag.get(position)==true){
			//问题
			LinearLayout lay = (LinearLayout)convertView.findViewById(R.id.answer_linerlayout);
			lay.setVisibility(LinearLayout.VISIBLE);
			LinearLayout layout = (LinearLayout)convertView.findViewById(R.id.haitian_response);
			layout.setVisibility(LinearLayout.GONE);
			answer_res.FaceImage = (ImageView)convertView.findViewById(R.id.answer_people_headimg);
			answer_res.GuestBookContent = (TextView)convertView.findViewById(R.id.answer_people_question);
			answer_res.NickName = (TextView)convertView.findViewById(R.id.answer_pople_name);
		}else{
			//回复
			LinearLayout lay = (LinearLayout)convertView.findViewById(R.id.answer_linerlayout);
			lay.setVisibility(LinearLayout.GONE);
			LinearLayout layout = (LinearLayout)convertView.findViewById(R.id.haitian_response);
			layout.setVisibility(LinearLayout.VISIBLE);
			answer_res.FaceImage = (ImageView)convertView.findViewById(R.id.answer_haitian_headimg);
			answer_res.GuestBookContent = (TextView)convertView.findViewById(R.id.answer_haitian_answer);
			answer_res.NickName = (TextView)convertView.findViewById(R.id.answer_haitian_name);
		}
		answer_res.NickName.setText(aar.get(position).getNickName());
		answer_res.GuestBookContent.setText(aar.get(position).getGuestBookContent());
		// Avatars are drawn only when a full set has arrived, e.g. 20 bitmaps for a count of 20;
		// any other size leaves the image views untouched.
		if(bitmap.size()==count){
			if(bitmap.get(position)!=null){
				answer_res.FaceImage.setImageBitmap(bitmap.get(position));
			}
		}
		// Stores the list on the parent AdapterView so item-click handlers can read it back from
		// the tag.
		parent.setTag(aar);
		return convertView;
	}

}
