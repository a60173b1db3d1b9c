/*
 * Shows a paged list of mood posts fetched from UserFrameList.ashx with SelectType 3. onCreate
 * requests page 1 and the footer button requests each later page, always through
 * PersonMoodOrderTask with a message whose arg2 is 3. The handler reads arg1: 1 shows a notice
 * that nobody is followed yet, 2 delivers a page of PersonMoodBean, 3 reports a server failure and
 * 4 brings avatar bitmaps that replace placeholders. Every page is added with one default image
 * per entry, then MyThread is started on that page so real avatars can arrive later.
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

public class ShareActivity extends Activity implements View.OnClickListener{
	
	private ProgressDialog pd=null;
	private Message message=null;
	private Handler handler=null;
	/**
	 * Page number sent with the next request; it advances only after a page that is neither
	 * handled by the msg.what 1 branch nor equal to msg.what.
	 */
	private int page=1;
	private List<PersonMoodBean> test;
	private int Max=0;
	private Button btn_load=null;
	private TextView text_load=null;
	private ListView personList=null;
	private View layout;
	private PersonMoodAdapter adapter=null;
        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.person_list);
                LinearLayout ll=(LinearLayout)findViewById(R.id.Chat_userdata);
                ll.setVisibility(View.GONE);
                SchoolMessApplication application=(SchoolMessApplication) getApplication();
                application.add(this);
                personList=(ListView)findViewById(R.id.person_list);
                
            	
                
                layout = LayoutInflater.from(this).inflate(R.layout.loadmore, null);
                btn_load = (Button) layout.findViewById(R.id.load_more);
                text_load=(TextView) layout.findViewById(R.id.pd);
                btn_load.setOnClickListener(this);
               personList.addFooterView(layout);
                handler=new Handler(){
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						if(msg.arg1==1){
							// Dialogs and toasts use the embedding parent activity as their
							// context.
							Activity a=ShareActivity.this.getParent();
							AlertDialog.Builder builder=new AlertDialog.Builder(a);
							builder.setTitle("示例应用");
							builder.setMessage("您还没有关注的人");
							builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									
										builder.setCancelable(true);
								}
							});
							builder.show();
						}else if(msg.arg1==2){
							if(msg.arg2==3){
								test=(List<PersonMoodBean>)msg.obj;
								// The list's final element is dropped and Max keeps the remaining
								// count; e.g. 21 items received leaves 20 entries and Max 20.
								Max=test.size()-1;
								test.remove(test.size()-1);
								//得到所有的头像
								MyThread mThread=new MyThread(test, handler, ShareActivity.this);
								Thread localThread=new Thread(mThread);
								localThread.start();
								
								// When msg.what is 1, a fresh adapter is built and the footer
								// removed, so no further page can be requested.
								if(msg.what==1){
									adapter=new PersonMoodAdapter(ShareActivity.this, test, getString(R.string.url_api), handler);
									adapter.count=Max;
									for(PersonMoodBean p:test){
										adapter.bitmap.add(BitmapFactory.decodeResource(getResources(), R.drawable.img_default));
										}
									personList.setAdapter(adapter);
									personList.removeFooterView(layout);
								}else{
									// Reaching the page equal to msg.what appends it and removes
									// the footer without advancing page; e.g. with msg.what 3,
									// pages 1 and 2 increment page and page 3 ends loading.
									if(page == msg.what){
										System.out.println("a3");
										adapter.count+=Max;
										System.out.println("zuihouyiye"+adapter.count);
										for(PersonMoodBean b:test){
											adapter.test.add(b);
											adapter.bitmap.add(BitmapFactory.decodeResource(getResources(), R.drawable.img_default));
										}
										text_load.setVisibility(View.GONE);
										adapter.notifyDataSetChanged();
										personList.removeFooterView(layout);
									}else{
										// Page 1 of several replaces the adapter; later pages are
										// appended, each with a placeholder image, and the load
										// button is shown again for the next request.
										if(page==1){
											System.out.println("share");
											adapter=new PersonMoodAdapter(ShareActivity.this, test, getString(R.string.url_api), handler);
											adapter.count=Max;
											for(PersonMoodBean p:test){
												adapter.bitmap.add(BitmapFactory.decodeResource(getResources(), R.drawable.img_default));
												}
											personList.setAdapter(adapter);
										}else{
											System.out.println("a2");
											adapter.count+=test.size();
											
											for(PersonMoodBean b:test){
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
						}else if(msg.arg1==3){
							Toast.makeText(getParent(), "访问服务器失败", Toast.LENGTH_SHORT).show();
						}else if(msg.arg1==4){
							// Received bitmaps overwrite placeholders at the tail of
							// adapter.bitmap, in order.
							ArrayList<Bitmap> b = (ArrayList<Bitmap>) msg.obj;
							int m=0;
							// When the newest page held in test does not have 20 entries, the
							// start index is the placeholder count minus the batch size; otherwise
							// it is fixed at 20 from the end. E.g. 45 placeholders and a batch of
							// 5 give indices 40 to 44.
							if(test.size()!=20){
							
								//得到第一个返回的元素的位置
								int test=adapter.bitmap.size()-b.size();
								for(int i=test;i<adapter.bitmap.size();i++){
									adapter.bitmap.set(i, b.get(m++));
									adapter.notifyDataSetChanged();
									
								}
							}else{
								int test=adapter.bitmap.size()-20;
								for(int i=test;i<adapter.bitmap.size();i++){
									adapter.bitmap.set(i, b.get(m++));
									adapter.notifyDataSetChanged();
									
								}
							}
						}
						// pd exists only if the first request was started, and is dismissed after
						// every message.
						if(pd!=null)
							pd.dismiss();
					}
				};
                if(IsNetWork.isNet(ShareActivity.this)==true){
                	 pd=new ProgressDialog(getParent());
                	  pd.setTitle("处理中·······");
                      pd.setMessage("请耐心等待");
                     pd.show();
                     message=handler.obtainMessage();
                     // arg2 3 is the value the handler requires before reading a page.
                     message.arg2=3;
                    		Map<String,String> map=new HashMap<String, String>();
                			map.put("SelectType", "3");
                			map.put("Page", page+"");
                			PersonMoodOrderTask mUserOrderTask=new PersonMoodOrderTask(message, getString(R.string.url_api)+"UserFrameList.ashx", "UTF-8", map);
                			mUserOrderTask.execute();
                }else{
                	Toast.makeText(getParent(), "当前网络不可用", Toast.LENGTH_SHORT).show();
                }
                
        }
		@Override
		public void onClick(View v) {
			// Shows the progress text in place of the button and requests the current page with
			// the same parameters as onCreate.
			if(v==btn_load){
				if(IsNetWork.isNet(ShareActivity.this)==true){
					text_load.setVisibility(View.VISIBLE);
					btn_load.setVisibility(View.GONE);
					message=handler.obtainMessage();
		            message.arg2=3;
		            System.out.println("share");
		            Map<String,String> map=new HashMap<String, String>();
					map.put("SelectType", "3");
					map.put("Page", page+"");
					PersonMoodOrderTask mUserOrderTask=new PersonMoodOrderTask(message, getString(R.string.url_api)+"UserFrameList.ashx", "UTF-8", map);
					mUserOrderTask.execute();
				}else{
					Toast.makeText(getParent(), "当前网络不可用", Toast.LENGTH_SHORT).show();
				}
			}
		}

}
