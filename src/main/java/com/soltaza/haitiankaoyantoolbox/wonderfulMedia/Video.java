/*
 * Plays one video from the app's video folder in landscape. The file comes either from a VideoUrl
 * extra, reduced to its last path segment up to the first dot plus a .3gp extension, or from a
 * filename extra used as given, which is what DownLoadlist sends. The player is started in both
 * the mounted and the unmounted branch.
 */
package com.soltaza.haitiankaoyantoolbox.wonderfulMedia;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.MediaController;
import android.widget.VideoView;

import com.soltaza.haitiankaoyantoolbox.R;

import java.io.File;

public class Video extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); 
		
		File file;
		if(getIntent().getStringExtra("VideoUrl")!=null)
		{
			Bundle extras=getIntent().getExtras();
			String uri=extras.getString("VideoUrl");
			String[] name=uri.split("/");
			// The split is on a literal dot; for a last segment of abc.def.mp4 the parts are abc,
			// def and mp4, so the file opened is abc.3gp.
			String[] file1=name[name.length-1].split("\\.");
			file=new File("/sdcard/haitian/video/"+file1[0]+".3gp");
		}
		else
		{
			file=new File("/sdcard/haitian/video/"+getIntent().getStringExtra("filename"));
		}
		VideoView video=(VideoView) findViewById(R.id.video);
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			// When storage is mounted but the file is absent no URI is set, yet the controller is
			// still attached and start is called.
			if(file.exists())
			{
				video.setVideoURI(Uri.parse(file.getPath()));
			}
			video.setMediaController(new MediaController(this));
			video.requestFocus();
			video.start();
		}
		else
		{
			// With storage unmounted the URI is set without checking whether the file exists.
			video.setVideoURI(Uri.parse(file.getPath()));
			video.setMediaController(new MediaController(this));
			video.requestFocus();
			video.start();
		}
	}
}
