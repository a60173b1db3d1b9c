/*
 * Shows one video's details, fetched by VideoID, and lets the user play the video, download it or
 * delete the local copy. onCreate starts Wonderful_listen_detailed_task, whose VideoBean2 result
 * fills the text fields and triggers a second background fetch of the cover image. Both replies,
 * and those of File_download_task, arrive on the single Handler, which tells them apart by arg1
 * and by the runtime class of obj. Whether the video file exists locally, checked through
 * Utils.exists_3gp, decides the download button's image, whether play is allowed, and the value
 * returned to the caller.
 */
package com.soltaza.haitiankaoyantoolbox.wonderfulMedia;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.soltaza.haitiankaoyantoolbox.R;
import com.soltaza.haitiankaoyantoolbox.util.CreateBuilder;
import com.soltaza.haitiankaoyantoolbox.util.Get_pictures;
import com.soltaza.haitiankaoyantoolbox.util.Parent_for_Activity;
import com.soltaza.haitiankaoyantoolbox.util.Utils;

import java.io.File;
import java.util.HashMap;

public class Wonderful_listen_detailed extends Parent_for_Activity {
	private ImageView wonderful_img;
	private TextView wonderful_teacher;
	private TextView wonderful_time;
	private TextView wonderful_content;
	private TextView wonderful_title;
	private String videoID;
	private String VideoUrl;
	private int value;
	private Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.arg1==3)return;		//下载完成的通知不带内容，结果由下载任务另发
			if(msg.arg1==11){
				pd.setMessage(msg.obj.toString());
			}else if(msg.arg1==2){
				pd.dismiss();
				if(msg.obj!=null){
					Bitmap bitm=(Bitmap)msg.obj;					
					wonderful_img.setImageBitmap(bitm);
				}else{
					// A null bitmap means the cover fetch gave nothing, so the bundled t4 image is
					// shown instead.
					wonderful_img.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.t4));
				}
			}else if(msg.obj.getClass().getName().equals(new VideoBean2().getClass().getName())){
				pd.dismiss();
				final VideoBean2 video=(VideoBean2)msg.obj;
				
				switch(msg.arg1){
				
				case 0:
					wonderful_teacher.setText("主讲："+video.getVideoTeacher());
					wonderful_time.setText("时长："+video.getVideoLength());
					wonderful_content.setText(video.getVideoContent());
					wonderful_title.setText(video.getVideoName());
					
				
					// The cover is loaded off the main thread and posted back with arg1 2, which
					// dismisses pd and sets the picture.
					new AsyncTask<Void, Void, String>(){

						@Override
						protected String doInBackground(Void... params) {
						
							Message msg=handler.obtainMessage();
							msg.arg1=2;
							msg.obj=Get_pictures.getHttpBitmap(video.getVideoImageUrl());
							msg.sendToTarget();
							
							return null;
						}
									
				
					}.execute();
					break;
				case 1:
					Toast.makeText(Wonderful_listen_detailed.this, "下载完成", Toast.LENGTH_SHORT).show();
					break;
				}
				
			}else{
				// Reached by any other obj, such as the error strings from the detail task;
				// besides the toast it switches the download button to the delete image.
				pd.dismiss();
				Toast.makeText(Wonderful_listen_detailed.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				movie_download.setBackgroundResource(R.drawable.video_delete);
			}
		}
		
	};
	private ProgressDialog pd;
	private Button movie_download;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		init("精彩视听", R.layout.wonderful_listen_detailed);
		super.onCreate(savedInstanceState);
		
		videoID=getIntent().getStringExtra("VideoID");
		
		VideoUrl=getIntent().getStringExtra("VideoUrl");
		
		wonderful_teacher=(TextView)findViewById(R.id.wonderful_teacher);
		wonderful_time=(TextView)findViewById(R.id.wonderful_time);
		wonderful_img=(ImageView)findViewById(R.id.wonderful_img);
		wonderful_content=(TextView)findViewById(R.id.wonderful_content);
		wonderful_title=(TextView)findViewById(R.id.wonderful_title);
		// arg1 stays 0 through the task, so a successful reply lands in the VideoBean2 case 0
		// branch; obj holds the endpoint URL that the task posts VideoID to.
		Message msg=handler.obtainMessage();
		msg.arg1=0;
		HashMap<String, String> map=new HashMap<String, String>();
		map.put("VideoID", videoID);
		msg.obj=this.getString(R.string.url_api)+"VideoContent.ashx?";
		
		new Wonderful_listen_detailed_task(msg, this, map).execute();
	
		// pd is assigned after the task starts, but the reply is handled on the main thread only
		// after onCreate returns, so pd is set by the time the handler dismisses it.
		pd=new ProgressDialog(this);
		pd.setMessage("加载中...");
		pd.show();
		
		Button movie_play=(Button)findViewById(R.id.movie_play);
		movie_play.setOnClickListener(this);
	
		movie_download=(Button)findViewById(R.id.movie_download);
		
		// The button shows delete when the file is already on the card and download otherwise.
		if(Utils.exists_3gp(Utils.returnFileName(0, VideoUrl))){
			movie_download.setBackgroundResource(R.drawable.video_delete);
		}else{
			movie_download.setBackgroundResource(R.drawable.wonderful_listen_button_detailed_download);
		}
		
		//视频下载
		
		
		movie_download.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event is handled; result code 2 returns the caller's own id extra
		// plus value 1 if the file now exists or 0 if not, the same result the title back button
		// gives.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount()==0) {
            Intent intent=getIntent();
            
            if(Utils.exists_3gp(Utils.returnFileName(0, VideoUrl))){
            	value=1;
            }else{
            	value=0;
            }
            intent.putExtra("id", getIntent().getIntExtra("id", 0));
            intent.putExtra("value", value);
            setResult(2,intent);
            finish();
         
        }

		return false;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.title_back:
				Intent intent=getIntent();
	            
	            if(Utils.exists_3gp(Utils.returnFileName(0, VideoUrl))){
	            	value=1;
	            }else{
	            	value=0;
	            }
	            intent.putExtra("id", getIntent().getIntExtra("id", 0));
	            intent.putExtra("value", value);
	            setResult(2,intent);
	            finish();
				break;
			case R.id.movie_play:
				// Playback needs the local file, yet Video receives the URL rather than a file
				// path.
				if(!Utils.exists_3gp(Utils.returnFileName(0, VideoUrl))){
					Toast.makeText(Wonderful_listen_detailed.this, "视频不存在，请点击下载按钮", Toast.LENGTH_SHORT).show();
					break;
				}
				Intent it=new Intent(Wonderful_listen_detailed.this, Video.class);
				it.putExtra("VideoUrl", VideoUrl);
				startActivity(it);
				
				break;
			case R.id.movie_download:
				if(Utils.exists_3gp(Utils.returnFileName(0, VideoUrl))){//是否已下载?
				
					// Deletes the stored copy under /sdcard/haitian/video/ using the same file
					// name the existence check used, then restores the download image.
					new File("/sdcard/haitian/video/"+Utils.returnFileName(0, VideoUrl)).delete();
					new CreateBuilder().show("删除成功", this);
					((Button)v).setBackgroundResource((R.drawable.wonderful_listen_button_detailed_download));
				}else{
					Message msg=handler.obtainMessage();
					msg.arg1=1;
					msg.obj=VideoUrl;
					// A new dialog replaces pd, and the handler closes it when the download task
					// replies.
					pd=new ProgressDialog(this);
					pd.setMessage("下载中请不要退出...");
					pd.show();
					new File_download_task(msg, handler).execute();
				}
			
				break;
	    }
	}

	
}
