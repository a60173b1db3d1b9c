/*
 * Shows one notice, taking its title, time and WebId from the launching intent and showing its
 * body in a WebView. With external storage mounted, a copy saved under haitian/notice and named by
 * the WebId is loaded from that file with scripts off. Without that copy but with a network, the
 * remote page loads into the WebView while a background thread downloads the same URL line by line
 * into the file for later visits. Without storage, or without both a copy and a network, only a
 * toast is shown.
 */
package com.soltaza.haitiankaoyantoolbox.commencementNotice;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.soltaza.haitiankaoyantoolbox.R;
import com.soltaza.haitiankaoyantoolbox.util.IsNetWork;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class MessageContentActivity extends Activity {

	private TextView titleText = null;
	private TextView titleBack = null;
	private TextView text_title = null;
	private WebView web_content = null;
	private TextView time = null;
	
	/**
	 * The cache file for this WebId; it is set only when storage is mounted, and the download
	 * thread deletes it on an I/O error.
	 */
	File file = null;
	
	 private Handler handler = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	    setContentView(R.layout.message_text);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.title_bar);
		
		
		final String title = getIntent().getStringExtra("title");
		final String WebID = getIntent().getStringExtra("WebId");
		// The notice page on the API host; for example, WebID 42 gives the base URL followed by
		// WebContent.aspx?WebID=42.
		final String url = getString(R.string.url_api) + "WebContent.aspx?WebID="+WebID;
		
		
		titleBack = (TextView) findViewById(R.id.title_back);
		titleBack.setText("返回");
		titleText = (TextView) findViewById(R.id.title_text);
		text_title = (TextView) findViewById(R.id.message_text_title);
		web_content = (WebView) findViewById(R.id.message_text_content);
		time = (TextView) findViewById(R.id.message_time);
		time.setText(getIntent().getStringExtra("time"));
		titleText.setText("开课通知");
		text_title.setText(title);
		
		// Scripts are on for the remote page; the cached-file branch below switches them off
		// again.
		web_content.getSettings().setJavaScriptEnabled(true);
		
		titleBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				finish();
			}
			
		});
		
		//先判断有没有内存卡---判断有没有网络---分别加载文件或远程
		
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) 
		{
			//文件夹
			File file1 = new File(Environment.getExternalStorageDirectory() + "/haitian/notice/");
			//文件
			file = new File(Environment.getExternalStorageDirectory() + "/haitian/notice/"+WebID);
			
			//如果文件夹不存在就创建
			if(!file1.exists())
			{
				// Creates every missing directory on the path, so the FileOutputStream later in
				// the download can open its file.
				file1.mkdirs();
			}
			
			//如果文件存在
			if(file.exists())
			{
				//加载
				web_content.getSettings().setDefaultTextEncodingName("UTF-8");
				web_content.getSettings().setJavaScriptEnabled(false);//存储卡上的副本谁都能改，不运行脚本
				web_content.loadUrl("file:///sdcard/haitian/notice/"+WebID);
			}
			else if(IsNetWork.isNet(this))//如果文件不存在就判断是否有网络
			{
				//有网就加载远程内容并缓存到文件
				new Thread(new Runnable(){

					@Override
					public void run() {
						// The WebView may only be used on the UI thread, so the page load is
						// posted there while this thread goes on with the download.
						runOnUiThread(new Runnable(){
							@Override
							public void run() {
								web_content.loadUrl(url);
							}
						});
						//创建连接
						URL myurl;
						try 
						{
							  myurl = new URL(url);
							  HttpURLConnection conn = (HttpURLConnection) myurl.openConnection();
							   conn.setConnectTimeout(0);// 不超时
							   conn.setDoInput(true);// 使用 URL 连接进行输入
				               conn.setRequestProperty( "Charset", "UTF-8" );
				               conn.connect(); 
				               InputStream is = conn.getInputStream();
				               // Reads with the default charset and writes each line back with a
				               // newline added, so the saved copy has \n line endings.
				               BufferedReader buffer = new BufferedReader(new InputStreamReader(is));
				               
				               // Opening this stream creates or truncates the cache file before
				               // any data arrives, so a failed read leaves a partial file for the
				               // catch below to delete.
				               FileOutputStream fos = new FileOutputStream(Environment.getExternalStorageDirectory() + "/haitian/notice/"+WebID);
				               
				               FileInputStream fis = new FileInputStream(Environment.getExternalStorageDirectory() + "/haitian/notice/"+WebID);
				               
				               String str = null;
				               while((str=buffer.readLine())!=null)
				               {
				            	   
				            	   fos.write((str+"\n").getBytes());
				               }
				               
				               fos.close();
				               fis.close();
						} 
						catch (MalformedURLException e) 
						{
							// A malformed URL fails before the output stream is opened, so no
							// cache file is left behind.
							e.printStackTrace();
						} 
						catch (IOException e) 
						{
							e.printStackTrace();
							file.delete();//没下载完的不留作缓存
						}
	               
				    }
					
				}).start();
			}
			else//没网----显示当前没有网络
			{
				Toast.makeText(this, "当前网络不可用", Toast.LENGTH_SHORT).show();
			}
		}
		else//如果没内存卡就提示
		{
			Toast.makeText(getApplicationContext(), "没有内存卡", Toast.LENGTH_SHORT).show();
		}
		
	}
	
}
