/*
 * Shows a list of VideoBean rows, each with a thumbnail, title, length and a download button.
 * Pressing the button opens a progress dialog and starts File_download_task with the row's URL and
 * position. The task reports back through the inner Handler, which updates or closes that dialog.
 * On the arg1 8 outcome, the Handler also flags the row so the next redraw hides its button.
 * Thumbnails are read from the public bit list at the same index as arr.
 */
package com.soltaza.haitiankaoyantoolbox.wonderfulMedia;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltaza.haitiankaoyantoolbox.R;
import com.soltaza.haitiankaoyantoolbox.util.CreateBuilder;
import com.soltaza.haitiankaoyantoolbox.util.Utils;

import java.util.ArrayList;

public class Wonderful_listen_adapter extends BaseAdapter {
	
	//驻留内存图片
	public ArrayList<Bitmap> bit;
	private Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Messages that arrive after the activity has begun finishing are dropped, so no
			// dialog is shown on a closing window.
			if(won.isFinishing()){
				return;
			}
			switch(msg.arg1){
			case 8:
				pd.dismiss();
				new CreateBuilder().show(msg.obj.toString(), won);
				// arg2 carries the row position set in the click listener; setting the flag makes
				// getView hide that row's download button once notifyDataSetChanged redraws it.
				arr.get(msg.arg2).setBuer(true);
				notifyDataSetChanged();
				break;
			case 11: 
				// Progress text only; the dialog stays open.
				pd.setMessage(msg.obj.toString());
				break;
			case 9:
				pd.dismiss();
				new CreateBuilder().show(msg.obj.toString(), won);
				break;
			case 10:
				pd.dismiss();
				new CreateBuilder().show(msg.obj.toString(), won);
				break;
			}
		
		}
		
	};
	public ArrayList<VideoBean> arr;
	private Wonderful_listen won;
	private String filename;
	private Bean bean;
	public Wonderful_listen_adapter(Wonderful_listen won,ArrayList<VideoBean> arr){
		this.won=won;
		this.arr=arr;
		bit=new ArrayList<Bitmap>();
	}

	@Override
	public int getCount() {
		return arr.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}  
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		bean=null;
		// A freshly inflated row has its views looked up once and stored as a Bean tag; recycled
		// rows reuse that tag instead of calling findViewById again.
		if(convertView==null){
			convertView=LayoutInflater.from(won).inflate(R.layout.wonderful_listen_item_layout, null);
			bean=new Bean();
			bean.img=(ImageView)convertView.findViewById(R.id.wonderful_listen_img);
			bean.img.setImageResource(R.drawable.t4);
			bean.time=(TextView)convertView.findViewById(R.id.wonderful_listen_time);
			bean.title=(TextView)convertView.findViewById(R.id.wonderful_listen_title);
			bean.download=(ImageView)convertView.findViewById(R.id.wonderful_listen_download);
			convertView.setTag(bean);
		}else{
			bean=(Bean)convertView.getTag();
		}
		 filename=Utils.returnFileName(0, arr.get(position).getVideoUrl());
		

		
		
		if(arr.get(position).isBuer()){
			bean.download.setVisibility(View.INVISIBLE);
			
		}else{
			bean.download.setVisibility(View.VISIBLE);
		}
		bean.download.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each click creates a new dialog in the shared pd field, so the handler dismisses
				// whichever dialog was opened last.
				Message msg=handler.obtainMessage();
				msg.arg2=position;
				msg.obj=arr.get(position).getVideoUrl();
				pd=new ProgressDialog(won);
				pd.setMessage("下载中...");
				pd.show();
				new File_download_task(msg, handler).execute();
				
			
				
				
			}
		});
		
		bean.title.setText(arr.get(position).getSubject());
		bean.time.setText(arr.get(position).getVideoLength());
		
		Log.v("总长度--"+arr.size(),"图片长度--"+bit.size());
		// bit must already hold a bitmap for every position drawn, or get throws
		// IndexOutOfBoundsException; the log line above prints both sizes for comparison.
		bean.img.setImageBitmap(bit.get(position));
	
		parent.setTag(arr);
		return convertView;
	}
	private ProgressDialog pd;
	
	


	public class Bean{
		public ImageView img;
		public TextView title;
		public TextView time;
		public ImageView download;
	}
}
