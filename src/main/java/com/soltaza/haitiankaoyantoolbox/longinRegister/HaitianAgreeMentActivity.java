/*
 * Shows a web page without a title bar in a JavaScript-enabled WebView, loading the Intent's "url"
 * extra when present and otherwise its "regisurl" extra.
 */
package com.soltaza.haitiankaoyantoolbox.longinRegister;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

import com.soltaza.haitiankaoyantoolbox.R;

/*
 * 用户注册协议界面
 * 
 */
public class HaitianAgreeMentActivity extends Activity {
	private WebView view;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.haitian_agree);
		init();
	}

	private void init() {
		String argreeUrl=getIntent().getStringExtra("url"); //注册条约链接
		System.out.println("注册条款url"+argreeUrl);
		String registrationUrl=getIntent().getStringExtra("regisurl");  //立即报名链接
		System.out.println("立即报名url"+registrationUrl);
		view=(WebView)findViewById(R.id.argree_web);
		// Used for pages that do not declare their own character set.
		view.getSettings().setDefaultTextEncodingName("UTF-8"); //设置加载网页页面的编码
		view.getSettings().setJavaScriptEnabled(true);    //设置支持JavaScript脚本
		// "url" takes priority; "regisurl" is used only when "url" is absent.
		if(argreeUrl!=null)
		{
			view.loadUrl(argreeUrl);
		}
		else
		{
			view.loadUrl(registrationUrl);
		}
		
	}


}
