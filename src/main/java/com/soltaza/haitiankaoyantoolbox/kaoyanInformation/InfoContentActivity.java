/*
 * Shows one news article. Its title, author and time come from the launching intent, and the body
 * is shown in a web view keyed by the WebId extra. If external storage is mounted and the news
 * directory holds a file for that WebId, the file is loaded with scripts off. Otherwise, with a
 * network, the page loads from the server while a background thread saves the same page into that
 * file for later visits. Without storage or network, only a toast is shown.
 */
package com.soltaza.haitiankaoyantoolbox.kaoyanInformation;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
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

public class InfoContentActivity extends Activity {

	private TextView titleText = null;
	private TextView titleBack = null;
	private TextView text_title = null;
	private WebView web_content = null;
	private TextView author = null;
	private TextView time = null;
	
	
	File file = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.info_text);
		
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar);
		final String WebId = getIntent().getStringExtra("WebId");
		// The address is the API base string plus the WebId as a query parameter; a missing extra
		// is concatenated as the text "null".
		final String url = getString(R.string.url_api)+"WebContent.aspx?WebID="+WebId;
		System.out.println("url="+url);
		String title = getIntent().getStringExtra("title");
		titleBack = (TextView) findViewById(R.id.title_back);
		titleBack.setText("返回");
		titleText = (TextView) findViewById(R.id.title_text);
		text_title = (TextView) findViewById(R.id.info_text_title);
		web_content = (WebView) findViewById(R.id.info_text_content);
		author = (TextView) findViewById(R.id.info_auther);
		time = (TextView) findViewById(R.id.info_time);
		titleText.setText("考研资讯");
		author.setText(getIntent().getStringExtra("author"));
		time.setText(getIntent().getStringExtra("time"));
		text_title.setText(title);
		// Scripts are on for the online page; the cached branch below turns them off again.
		web_content.getSettings().setJavaScriptEnabled(true);
		titleBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			File dir = new File(Environment.getExternalStorageDirectory()+"/haitian/news/");
			// One cache file per article, named by its WebId, inside the directory created just
			// below.
			file = new File(Environment.getExternalStorageDirectory()+"/haitian/news/"+WebId);
			if(!dir.exists()){
				dir.mkdirs();
			}
			if(file.exists()){
				web_content.getSettings().setDefaultTextEncodingName("UTF-8");
				web_content.getSettings().setJavaScriptEnabled(false);//存储卡上的副本谁都能改，不运行脚本
				web_content.loadUrl("file:///sdcard/haitian/news/"+WebId);
			}else {
				if(IsNetWork.isNet(this)){
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							// loadUrl has to run on the UI thread, so the web view fetches the
							// page on its own while this thread fetches it again for the cache.
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									web_content.loadUrl(url);
								}
							});
							try {
								
								URL u = new URL(url);
								System.out.println("runable");
								HttpURLConnection conn = (HttpURLConnection) u.openConnection();
								// A timeout of zero makes the connect wait without limit.
								conn.setConnectTimeout(0);
								conn.setDoInput(true);
								conn.setRequestProperty("Charset", "UTF-8");
								conn.connect();
								InputStream is = conn.getInputStream();
								BufferedReader buffer = new BufferedReader(new InputStreamReader(is));
								
								// Opening the output stream creates or truncates the cache file.
								// Each line is written back with a "\n" ending, so the saved copy
								// uses plain newlines.
								FileOutputStream fos = new FileOutputStream(Environment.getExternalStorageDirectory()+"/haitian/news/"+WebId);
								FileInputStream fis = new FileInputStream(Environment.getExternalStorageDirectory()+"/haitian/news/"+WebId);
								while(true){
									String str = buffer.readLine();
									if(str == null){
										break;
									}
									fos.write((str+"\n").getBytes());
								}
								fos.close();
								fis.close();
							} catch (MalformedURLException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
								file.delete();//没下载完的不留作缓存
							}
						}
					}).start();
				}else {
					Toast.makeText(this, "当前网络不可用", Toast.LENGTH_SHORT).show();
				}
			}
		}else {
			Toast.makeText(getApplicationContext(), "没有SD卡", Toast.LENGTH_SHORT).show();
		}
	}
}
