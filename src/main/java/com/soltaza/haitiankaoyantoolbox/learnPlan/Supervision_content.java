/*
 * Shows one study plan: the title and FromWhere text come from the launching intent, and the body
 * is a server web page picked by the plan's StudyPlanID.
 */
package com.soltaza.haitiankaoyantoolbox.learnPlan;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.soltaza.haitiankaoyantoolbox.R;
import com.soltaza.haitiankaoyantoolbox.util.Parent_for_Activity;

public class Supervision_content extends Parent_for_Activity{
	private String url;
	private String studyPlanID;
	private WebView supervision_content;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.init("学习督导", R.layout.study_plan_detailed);
		super.onCreate(savedInstanceState);

		url=getString(R.string.url_api);
		TextView study_title=(TextView) findViewById(R.id.study_title);
		TextView FromWhere=(TextView) findViewById(R.id.studytime);
		study_title.setText(getIntent().getStringExtra("study_title"));
		FromWhere.setText(getIntent().getStringExtra("FromWhere"));
		// StudyPlanID must be among the intent extras, or getExtras may return null here.
		studyPlanID=this.getIntent().getExtras().getString("StudyPlanID");
		supervision_content=(WebView)findViewById(R.id.supervision_content);
		
		final ProgressDialog pd=new ProgressDialog(this);
		// The loading dialog is closed only when the page finishes loading.
		supervision_content.setWebViewClient(new WebViewClient() {  
		    @Override  
		    public void onPageFinished(WebView view, String url) {  
		        pd.dismiss();
		    }  
		}); 
		// The body comes from WebContent.aspx on the API server, with the plan id as its only
		// query value.
		supervision_content.loadUrl(url+"WebContent.aspx?StudyPlanID="+studyPlanID);
		pd.setMessage("加载中...");
		pd.show();
	}
	/**
	 * Only the title's back button is handled; it closes the screen.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
	     	break;

		default:
			break;
		}
	}
}
