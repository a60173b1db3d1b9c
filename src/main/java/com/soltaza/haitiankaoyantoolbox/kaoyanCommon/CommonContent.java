/*
 * Shows one article whose title, time and author come from Intent extras; the page URL is url_api
 * plus WebContent.aspx?WebID= and the WebId extra. With external storage mounted, an existing
 * cache file under /haitian/common/ named by the WebId is shown from the card. Otherwise, with
 * network, the server page is shown while a background thread copies its response into that file.
 * Missing storage or network leaves the content empty and shows a toast.
 */
package com.soltaza.haitiankaoyantoolbox.kaoyanCommon;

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

public class CommonContent extends Activity{
	private TextView titleText=null;//设置标题栏文本
	private TextView titleBack=null;//标题栏返回
	private TextView text_title=null;//显示文章标题
	private WebView web_content=null;//显示文章内容
	private TextView time=null;//显示发布时间
	private TextView author=null;//显示作者
	File file=null;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.info_text);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar);
		final String title=getIntent().getStringExtra("title");//获取标题
		final String webId=getIntent().getStringExtra("WebId");//WebId
		// 定义url路径
		final String url = getString(R.string.url_api) + "WebContent.aspx?WebID="
				+ webId;
		//定义 标题栏文本
		titleBack=(TextView) findViewById(R.id.title_back);
		titleBack.setText("返回");
		titleText=(TextView) findViewById(R.id.title_text);
		text_title=(TextView) findViewById(R.id.info_text_title);
		time=(TextView) findViewById(R.id.info_time);
		author=(TextView) findViewById(R.id.info_auther);
		time.setText(getIntent().getStringExtra("time"));
		author.setText(getIntent().getStringExtra("author"));
		web_content=(WebView) findViewById(R.id.info_text_content);
		titleText.setText("考研常识");
		text_title.setText(title);//设置标题
		
		//启用JavaScript
		web_content.getSettings().setJavaScriptEnabled(true);
		//设置返回监听
		titleBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		//查询sd
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			File dir=new File(Environment.getExternalStorageDirectory()+"/haitian/common/");
			file=new File(Environment.getExternalStorageDirectory()+"/haitian/common/"+webId);
			if(!dir.exists()){
				dir.mkdirs();
			}
			// isInDir guards both reading and writing the cache, so a WebId whose path leads
			// outside the cache directory is never read from or saved to the card.
			final boolean cacheable=isInDir(dir, file);
			if(cacheable && file.exists()){
				web_content.getSettings().setDefaultTextEncodingName("UTF-8");
				web_content.getSettings().setJavaScriptEnabled(false);//存储卡上的副本谁都能改，不运行脚本
				web_content.loadUrl("file:///sdcard/haitian/common/"+webId);
			}
			else if(IsNetWork.isNet(this)){
				new Thread(new Runnable() {
					public void run() {
							// loadUrl has to run on the UI thread, so it is posted there while
							// this thread goes on to request the same URL itself for the cache.
							runOnUiThread(new Runnable() {
								public void run() {
									web_content.loadUrl(url);
								}
							});
							if(!cacheable){
								return;
							}
							
							try {  
								URL u = new URL(url);  
								System.out.println("runable");
								HttpURLConnection conn = (HttpURLConnection) u.openConnection();  
								// A connect timeout of zero means the connection attempt waits
								// with no limit.
								conn.setConnectTimeout(0);// 连接超时
								conn.setDoInput(true);  
								conn.setRequestProperty("Charset", "UTF-8");  
								conn.connect();
								InputStream is = conn.getInputStream();  
								BufferedReader buffer = new BufferedReader(  
										new InputStreamReader(is)); 
								
								FileOutputStream fos=new FileOutputStream(Environment.getExternalStorageDirectory()+"/haitian/common/"+webId);
								FileInputStream fis=new FileInputStream(Environment.getExternalStorageDirectory()+"/haitian/common/"+webId);
								String str = null;
								// readLine drops line terminators, so each line, the last
								// included, is written back ending in a single \n; the reader and
								// getBytes both use the platform default charset.
								while ((str=buffer.readLine()) != null) { 
									fos.write((str+"\n").getBytes());
								}
								fos.close();
								fis.close();
							} catch (MalformedURLException e1) {
								e1.printStackTrace();
							} catch (IOException e1) {  
								e1.printStackTrace();  
								// The cache is judged only by file.exists(), so a partial file
								// left here would be shown as the whole article on the next visit.
								file.delete();//没下载完的不留作缓存
							} 
						} 
					}).start();
				}else{
					Toast.makeText(this, "当前网络不可用", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(getApplicationContext(), "没有内存卡", Toast.LENGTH_SHORT).show();
			}
		}

	/**
	 * True only when f's canonical path starts with dir's canonical path plus a separator. With
	 * dir /x/common, the WebId ../a resolves to /x/a and fails, and the separator stops a sibling
	 * like /x/common2 from passing. Any IOException while resolving returns false.
	 */
	private static boolean isInDir(File dir, File f) {
		try {
			String base = dir.getCanonicalPath() + File.separator;
			return f.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
}
