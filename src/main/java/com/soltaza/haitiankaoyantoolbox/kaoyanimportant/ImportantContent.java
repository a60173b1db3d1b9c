/*
 * Shows one important point's page in a WebView and caches that page as a file under
 * haitian/import on external storage, named by the item's id. A cached file is loaded directly.
 * Otherwise, with a network, the remote page is shown and a background thread downloads the same
 * URL into the cache file. The title bar's right button opens related exam questions for the same
 * id.
 */
package com.soltaza.haitiankaoyantoolbox.kaoyanimportant;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.soltaza.haitiankaoyantoolbox.R;
import com.soltaza.haitiankaoyantoolbox.simulationExercise.Subject_simulation_test;
import com.soltaza.haitiankaoyantoolbox.util.IsNetWork;
import com.soltaza.haitiankaoyantoolbox.util.SchoolMessApplication;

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

public class ImportantContent extends Activity implements View.OnClickListener {
	 private TextView titleText = null;
	 private TextView titleBack = null;
	 private TextView titleRight = null;
	 private TextView text_title = null;
	 private WebView web_content = null;
	 private TextView time = null;
	 /**
	  * Cache file for the current item; set only when external storage is mounted.
	  */
	 File file = null;
	 
	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	    	requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	    	
	        setContentView(R.layout.important_content);
	        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar);
			((SchoolMessApplication) getApplication()).add(this);
			Intent it1 =this.getIntent();
			 final String subjectId=it1.getStringExtra("subjectId");
			 String title=it1.getStringExtra("title");
	         // subjectId comes from the list screen and is appended to the URL as is.
	         final String url=getString(R.string.url_api)+"WebContent.aspx?ImportentID="+subjectId;
	         titleBack = (TextView)findViewById(R.id.title_back);
			  titleRight = (TextView)findViewById(R.id.title_right);
			  titleRight.setVisibility(View.VISIBLE);
			  titleRight.setText("相关试题");
	           titleBack.setText("返回");
			  titleText = (TextView)findViewById(R.id.title_text);
			  text_title=(TextView)findViewById(R.id.common_title);
			  web_content = (WebView)findViewById(R.id.comm_content_text);
			  time= (TextView)findViewById(R.id.import_time);
			  titleText.setText("重要考点");
			  time.setText(getIntent().getStringExtra("time"));
			  text_title.setText(title);
			  web_content.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			  titleRight.setOnClickListener(this);
			  titleBack.setOnClickListener(this); 
			  // Without mounted storage nothing is loaded at all; only a toast is shown.
			  if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
				{
				  File file1=new File(Environment.getExternalStorageDirectory()+"/haitian/import/");
					file=new File(Environment.getExternalStorageDirectory()
							+ "/haitian/import/"+subjectId);
					if (!file1.exists()) 
					{
						file1.mkdirs();
					}
					// isInside rejects ids that would resolve outside the cache directory; such
					// items are still shown from the network but never written to disk.
					final boolean cacheable=isInside(file1, file);
					if (cacheable && file.exists()) 
					{
						web_content.getSettings().setDefaultTextEncodingName("UTF-8");
			            // Loads the cached copy through a file URL, with UTF-8 as the default text
			            // encoding and no network access.
			            web_content.loadUrl("file:///sdcard/haitian/import/"+subjectId);
					}
					else 
					{
						if(IsNetWork.isNet(ImportantContent.this)){  
						 
			            Thread thread=new Thread(
			            		new Runnable() {					
						@Override
						public void run() {
							// The WebView has to be driven from the UI thread, so the load is
							// posted there while this thread does the download.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									web_content.loadUrl(url);
								}
							});
							if(!cacheable)
								return;
							try {
								URL u=new URL(url);
								System.out.println("runable");
								HttpURLConnection conn=(HttpURLConnection) u.openConnection();
								conn.setConnectTimeout(0);
								conn.setDoInput(true);
								conn.setRequestProperty("Charset", "UTF-8");//设置客户端的编码
								conn.connect();
								InputStream is=conn.getInputStream();
								BufferedReader buffer=new BufferedReader(new InputStreamReader(is));
								String line="";
								// Each line is written back with a newline ending, so the cached
								// copy keeps the text but not the original line terminators.
								FileOutputStream fos=new FileOutputStream(Environment.getExternalStorageDirectory()+"/haitian/import/"+subjectId);
								FileInputStream fis=new FileInputStream(Environment.getExternalStorageDirectory()+"/haitian/import/"+subjectId);
								//把网页内容缓存到SD卡
								while(true){
									line=buffer.readLine();
									if(line==null)
										break;
								fos.write((line+"\n").getBytes());
								}
								fos.close();
								fis.close();

								}  catch (MalformedURLException e1) {
								e1.printStackTrace();
							} catch (IOException e2) {
								e2.printStackTrace();
								// An interrupted download would otherwise leave a partial file
								// that the next visit loads as the cached page.
								file.delete();//没下载完的不留作缓存
							}
							
						}
			}			
						);
			thread.start();
						}
						else {
							Toast.makeText(ImportantContent.this, "当前网络不可用", Toast.LENGTH_SHORT).show();		
						}
						}
				}
			  else{
				  Toast.makeText(getApplicationContext(), "没有SD卡", Toast.LENGTH_SHORT).show();
			  }
	    }
	    /**
	     * Compares canonical paths with a trailing separator. For base /sdcard/haitian/import, id
	     * 12 gives /sdcard/haitian/import/12 and passes. ../x resolves to /sdcard/haitian/x and
	     * fails, and a sibling folder such as import2 fails too. Any IOException counts as
	     * outside.
	     */
	    private static boolean isInside(File base, File f)
	    {
	    	try {
	    		String basePath=base.getCanonicalPath()+File.separator;
	    		return f.getCanonicalPath().startsWith(basePath);
	    	} catch (IOException e) {
	    		return false;
	    	}
	    }
	    @Override
	    public void onClick(View v)
	    {
	    	if(v==titleRight)
	    	{
	    		Intent it=new Intent(ImportantContent.this,Subject_simulation_test.class);
	    		// The related-questions URL is passed under the extra key 重要考点, with the same item
	    		// id as MainID.
	    		String url1=getString(R.string.url_api)+"ExamList.ashx?tabletype=6&MainID="+getIntent().getStringExtra("subjectId");
	    		it.putExtra("重要考点", url1);
	    		startActivity(it);
	    	}
	    	else if (v==titleBack) {
				finish();
			}
	    }
}
