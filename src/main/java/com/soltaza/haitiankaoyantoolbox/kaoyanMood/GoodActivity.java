/*
 * Shows a paged list of PersonMoodBean entries requested with SelectType 2 from
 * UserFrameList.ashx, with a load-more footer. Each request, from onCreate or the footer button,
 * goes through a PersonMoodOrderTask holding a Message from handler. The reply comes back to
 * handleMessage, which dispatches on arg1. That handler creates or extends adapter, tracks page,
 * and replaces placeholder images when a bitmap list arrives. The progress dialog shown for the
 * first request is dismissed after any message is handled.
 */
package com.soltaza.haitiankaoyantoolbox.kaoyanMood;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.soltaza.haitiankaoyantoolbox.R;
import com.soltaza.haitiankaoyantoolbox.util.IsNetWork;
import com.soltaza.haitiankaoyantoolbox.util.SchoolMessApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoodActivity extends Activity implements View.OnClickListener {

	private ProgressDialog pd = null;
	private Message message = null;
	private Handler handler = null;
	/**
	 * Page to ask for next. It is incremented only in the handler's multi-page branch, never when
	 * msg.what is 1 or equals page.
	 */
	private int page=1;//第几页
	/**
	 * Size of the last reply minus its trailing entry; 15 items returned gives Max 14.
	 */
	private int Max=0;
	private Button btn_load=null;
	private TextView text_load=null;
	private View layout;
	private ListView personList = null;
	private PersonMoodAdapter adapter = null;
	/**
	 * Holds the latest page of entries; its size picks how the arg1 4 branch maps images onto
	 * adapter.bitmap.
	 */
	private List<PersonMoodBean> test;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_list);
		((LinearLayout)findViewById(R.id.Chat_userdata)).setVisibility(View.GONE);
		((SchoolMessApplication) getApplication()).add(this);
		personList = (ListView) findViewById(R.id.person_list);
		
		layout=LayoutInflater.from(this).inflate(R.layout.loadmore, null);
		btn_load=(Button) layout.findViewById(R.id.load_more);
		text_load=(TextView) layout.findViewById(R.id.pd);
		btn_load.setOnClickListener(this);		
		personList.addFooterView(layout);
		handler=new Handler()
		{
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				if(msg.arg1==1)
				{
					// Dialogs and toasts here use the parent activity returned by getParent().
					Activity parent=GoodActivity.this.getParent();
					AlertDialog.Builder builder=new AlertDialog.Builder(parent);
					builder.setTitle("学习助手");
					builder.setMessage("您还没有关注的人");
					builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							//setting的确定按钮，即关闭dialog窗口
						
							builder.setCancelable(true);
						}
					});
					builder.show();
				}
				//服务器请求成功
				else if(msg.arg1==2)
				{
					// arg2 2 identifies replies to this activity's requests; other values skip the
					// success branch entirely.
					if(msg.arg2==2)
					{
						test=(List<PersonMoodBean>)msg.obj;
						Max=test.size()-1;
						// After this removal, test holds exactly Max entries.
						test.remove(test.size()-1);
						MyThread myThread=new MyThread(test, handler,GoodActivity.this);
						new Thread(myThread).start();
						// msg.what 1 means a single page: the adapter is built and the footer
						// removed for good.
						if(msg.what==1)
						{	
							adapter =new PersonMoodAdapter(GoodActivity.this,test,getString(R.string.url_api),handler);
							adapter.count=Max;
							for (PersonMoodBean bean : test) {
								adapter.bitmap.add(BitmapFactory.decodeResource(
										getResources(), R.drawable.img_default));
							}
							personList.setAdapter(adapter);
							
							personList.removeFooterView(layout);
						}
						else
						{
							// page equal to msg.what appends this final page and drops the footer,
							// leaving page unchanged.
							if(page==msg.what)
							{
								System.out.println("a3");
								adapter.count=adapter.count+Max;
								System.out.println("zuihouyiye"+adapter.count);
								for (PersonMoodBean b :test) {
									adapter.test.add(b);
									adapter.bitmap.add(BitmapFactory.decodeResource(getResources(), R.drawable.img_default));
									
								}
								text_load.setVisibility(View.GONE);
								adapter.notifyDataSetChanged();
								
								personList.removeFooterView(layout);
							}
							else
							{
								// On the first of several pages, a new adapter replaces any
								// previous one and the footer stays.
								if(page==1)
								{
									System.out.println("good");
									adapter =new PersonMoodAdapter(GoodActivity.this,test,getString(R.string.url_api),handler);
									adapter.count=Max;
									for (PersonMoodBean bean : test) {
										adapter.bitmap.add(BitmapFactory.decodeResource(
												getResources(), R.drawable.img_default));
									}
									personList.setAdapter(adapter);
								}
								else
								{
									System.out.println("a2");
									// Each appended entry gets a default bitmap at the same index,
									// so later image replies line up with it.
									adapter.count=adapter.count+test.size();
									for (PersonMoodBean b : test) {
										
										adapter.test.add(b);
										adapter.bitmap.add(BitmapFactory.decodeResource(getResources(), R.drawable.img_default));
										
									}
									text_load.setVisibility(View.GONE);
									adapter.notifyDataSetChanged();
									btn_load.setVisibility(View.VISIBLE);
								}
								page++;
							}
							
						}	
						
					}
					
					
				}
				//服务器请求超时
				else if(msg.arg1==3)
				{
					Toast.makeText(GoodActivity.this.getParent(), "请求服务器超时", Toast.LENGTH_SHORT).show();
					// Only button-started requests hid the button, so it is restored only after
					// the first page.
					if(page!=1)
					{
						text_load.setVisibility(View.GONE);
						btn_load.setVisibility(View.VISIBLE);
					}

				}
				//获取图片
				else if(msg.arg1==4)
				{
					ArrayList<Bitmap> b=(ArrayList<Bitmap>)msg.obj;
					int m=0;
					// Counts back from the end of adapter.bitmap. If it holds 40 and b has 20,
					// indices 20 to 39 take b[0] to b[19]. If test has exactly 20 entries, the
					// last 20 are replaced regardless of b's size.
					if(test.size()!=20)
					{
						for (int i = adapter.bitmap.size()-b.size(); i < adapter.bitmap.size(); i++) {
							adapter.bitmap.set(i, b.get(m++));
							adapter.notifyDataSetChanged();
						}
					}
					else
					{
						for (int i = adapter.bitmap.size()-20; i < adapter.bitmap.size(); i++) {
							adapter.bitmap.set(i, b.get(m++));
							adapter.notifyDataSetChanged();
						}
					}
					
				}
				
					

				
				
				if(pd!=null)
				{
					pd.dismiss();
				}
			};
		};
		//网络判断
		boolean net = IsNetWork.isNet(this);
		if (net)
		{
			pd=new ProgressDialog(GoodActivity.this.getParent());
			pd.setTitle("处理中·······");
			pd.setMessage("请耐心等待");
			pd.show();
			
			message=handler.obtainMessage();
			// arg2 2 lets the success branch accept this reply; the other list activity uses 1.
			message.arg2=2;
			System.out.println("good");
			Map<String, String> map=new HashMap<String, String>();
			map.put("SelectType", "2");
			map.put("Page", page+"");
			new PersonMoodOrderTask(message,getString(R.string.url_api)+"UserFrameList.ashx","UTF-8",map).execute();
		}
		else
		{
			Toast.makeText(this, "当前网络不可用", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onClick(View v) {
		
		if(v==btn_load)
		{
			//网络判断
			boolean net = IsNetWork.isNet(this);
			if (net)
			{
				// The footer shows its loading text instead of the button until the handler resets
				// or removes it.
				text_load.setVisibility(View.VISIBLE);
				btn_load.setVisibility(View.GONE);
				message=handler.obtainMessage();
				message.arg2=2;					
    			Map<String, String> map=new HashMap<String, String>();
    			map.put("SelectType", "2");
    			map.put("Page", page+"");
    			new PersonMoodOrderTask(message,getString(R.string.url_api)+"UserFrameList.ashx","UTF-8",map).execute();
				
			}
			
			else
			{
				// No request is sent without a network; the toast uses the parent activity.
				Toast.makeText(GoodActivity.this.getParent(), "当前网络不可用", Toast.LENGTH_SHORT).show();
			}
		}
		
	}

}
