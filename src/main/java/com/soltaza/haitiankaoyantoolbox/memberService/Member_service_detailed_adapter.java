/*
 * Adapts a list of downloadable files to rows that show the file name and one button. The button
 * deletes the file when it already exists locally, and otherwise starts downloading it. Existence
 * is checked by turning each download URL into a book name through Utils, both when a row is bound
 * and when its button is pressed. Downloads run in MemberServiceMain_Adapter_task, which reports
 * to this adapter's handler: arg1 8 on completion, 11 with progress text, and anything else as
 * failure.
 */
package com.soltaza.haitiankaoyantoolbox.memberService;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soltaza.haitiankaoyantoolbox.R;
import com.soltaza.haitiankaoyantoolbox.util.CreateBuilder;
import com.soltaza.haitiankaoyantoolbox.util.Utils;

import java.util.ArrayList;

public class Member_service_detailed_adapter extends BaseAdapter{

	private Activity activity;
	/**
	 * The list is held by reference; getCount and getView read it directly.
	 */
	public ArrayList<MemberServiceMain_bean> arr;
	private ViewHolder viewHolder;
	private ProgressDialog pd;
	public Member_service_detailed_adapter(Activity activity,
			ArrayList<MemberServiceMain_bean> arr) {
		this.activity=activity;
		this.arr=arr;
	}
	@Override
	public int getCount() {
		return arr.size();
	}
	@Override
	public Object getItem(int position) {
		return null;
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// viewHolder is a field, so after each getView it refers to the row bound last, and the
		// handler uses that row on completion.
		viewHolder=null;
		if (convertView==null) {
			convertView=LayoutInflater.from(activity).inflate(R.layout.subject_test_button_layout, null);
			viewHolder=new ViewHolder();
			viewHolder.subject_test_button_left=(TextView) convertView.findViewById(R.id.subject_test_button_left);
			viewHolder.subject_test_button_right=(TextView)convertView.findViewById(R.id.subject_test_button_right);

			viewHolder.subject_test_button_right.setBackgroundResource(R.drawable.button_download);
			viewHolder.subject_test_button_right.setText("下载");
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		// The background is set on every bind because a recycled row keeps the drawable of the row
		// it last showed.
		if(Utils.exists_book(Utils.returnBookname(arr.get(position).getDownLoadUrl())))
		{
			viewHolder.subject_test_button_right.setBackgroundResource(R.drawable.video_delete);
		}else
		{
			viewHolder.subject_test_button_right.setBackgroundResource(R.drawable.button_download);
		}
		
		viewHolder.subject_test_button_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(Utils.exists_book(Utils.returnBookname(arr.get(position).getDownLoadUrl())))
				{
					Utils.deletebook(Utils.returnBookname(arr.get(position).getDownLoadUrl()));
					new CreateBuilder().show("删除成功！", activity);
					// After deletion only the pressed view changes; the next bind sets it again
					// from whether the file exists.
					v.setBackgroundResource(R.drawable.wonderful_listen_button_detailed_download);
				}else
				{
					//下载
					Message msg= handler.obtainMessage();
					msg.obj=arr.get(position).getDownLoadUrl();
					msg.arg1=8;
					pd=new ProgressDialog(activity);
					pd.setMessage("努力下载中...");
					pd.show();
					new MemberServiceMain_Adapter_task(msg,handler).execute();
				}
				
			}
		});

		viewHolder.subject_test_button_left.setText(arr.get(position).getFileName());
		return convertView;
	}
	public class ViewHolder{
		public TextView subject_test_button_left,subject_test_button_right;
	}
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.arg1) {
			case 8:
				// Closes the dialog created at click time, then shows obj's text.
				pd.dismiss();//隐藏Dialog
				new CreateBuilder().show(msg.obj.toString(), activity);
				viewHolder.subject_test_button_right.setBackgroundResource(R.drawable.video_delete);
				// Rebinds every visible row, so each button is set again from whether its file now
				// exists.
				notifyDataSetChanged();
				break;
			case 11://更新下载进度
				pd.setMessage(msg.obj.toString());
				break;
			default:
				// Any arg1 other than 8 or 11 is shown as a failed download.
				new CreateBuilder().show("下载失败,请检查一下网络连接", activity);
				break;
			}
		}
	};
	
}
