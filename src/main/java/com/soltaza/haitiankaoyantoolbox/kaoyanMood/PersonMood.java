/*
 * Shows a paged list of mood entries for the user name stored in the "data" preferences, with a
 * "load more" footer for later pages. onCreate checks the network, shows a progress dialog and
 * starts a PersonMoodTask with a message taken from the shared handler, and the footer button
 * repeats that request for the current page. Replies come back to handleMessage, which picks a
 * case by arg1. Each kept entry gets a default placeholder bitmap in the adapter. MyThread, given
 * the same handler, is started for each batch, and the arg1 4 case overwrites the newest
 * placeholders with received bitmaps.
 */
package com.soltaza.haitiankaoyantoolbox.kaoyanMood;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.soltaza.haitiankaoyantoolbox.R;
import com.soltaza.haitiankaoyantoolbox.memberService.Chat_addfriend;
import com.soltaza.haitiankaoyantoolbox.util.IsNetWork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonMood extends Activity implements View.OnClickListener{
	private ListView personList=null;
	PersonMoodAdapter adapter;
	private TextView titleText=null;
	private TextView titleBack=null;
	private TextView titleRight=null;
	private Button btn_load=null;
	private TextView text_load=null;
	LinearLayout loadingLayout;
	private ProgressDialog pd=null;
	private Handler handler=null;
	/**
	 * Page number sent with each request; starts at 1 and advances only in the final branch of the
	 * arg1 2 case.
	 */
	private int page=1;
	private List<PersonMoodBean>test=null;
	private Message message;
	private Handler handlerAdapter;
	/**
	 * Index of the last entry in the received list; after that entry is removed it equals the
	 * number kept, e.g. 21 received gives 20.
	 */
	private int Max;
	private View layout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_list);
		LinearLayout layout_gone=(LinearLayout) findViewById(R.id.Chat_userdata);
		layout_gone.setVisibility(View.GONE); 
		RadioGroup group=(RadioGroup)this.findViewById(R.id.seletor_three_gone);
		group.setVisibility(View.GONE);
		personList=(ListView)this.findViewById(R.id.person_list);
		layout=LayoutInflater.from(this).inflate(R.layout.loadmore, null);
		btn_load=(Button)layout.findViewById(R.id.load_more);
		text_load=(TextView)layout.findViewById(R.id.pd);
		btn_load.setOnClickListener(this);
		// The footer is added before any adapter is set, which older ListView versions require for
		// footers to appear.
		personList.addFooterView(layout);
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// 返回的数据
				super.handleMessage(msg);
				System.out.print("handler");
				if(pd!=null)
					pd.dismiss();
				// arg1 1 offers to open Chat_addfriend, 2 delivers a page of entries, 3 reports a
				// failed request, and 4 delivers a batch of bitmaps.
				if(msg.arg1==1)
				{
					// The dialog is built on the parent activity from getParent(), as is the
					// failure toast below.
					AlertDialog.Builder builder=new AlertDialog.Builder(PersonMood.this.getParent());
					builder.setTitle("海天考研");
					builder.setMessage("你还没有关注的人，赶紧去关注一下好友");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							Intent intent=new Intent(PersonMood.this,Chat_addfriend.class);
							intent.putExtra("A", "A");
							startActivity(intent);
							// Closing this screen means going back from Chat_addfriend skips the
							// list.
							finish();
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							arg0.dismiss();
						}
					});
					builder.show();
				}
				else if(msg.arg1==2)
				{
					test=(List<PersonMoodBean>)msg.obj;
					Max=test.size()-1;
					System.out.println("Max的大小="+Max);
					// The last element of every received list is dropped, so it is never shown and
					// never passed to MyThread.
					test.remove(Max);
					System.out.println("test的大小="+test.size());
					MyThread thread=new MyThread(test, handler,PersonMood.this);
					new Thread(thread).start();
					// When msg.what is 1 a fresh adapter replaces any earlier one and the footer
					// is removed, so no further page can be requested.
					if (msg.what==1) {
						adapter=new PersonMoodAdapter(PersonMood.this, test, getString(R.string.url_api), handler);
						adapter.count=Max;
						for (PersonMoodBean iterable_element : test) {
							// One placeholder per kept entry keeps adapter.bitmap aligned by index
							// with the entries.
							adapter.bitmap.add(BitmapFactory.decodeResource(PersonMood.this.getResources(), R.drawable.img_default));
						}
						personList.setAdapter(adapter);
						personList.removeFooterView(layout);
					}else if(page==msg.what)
					{
						// count grows by Max, which equals the number of entries kept from this
						// reply.
						adapter.count=adapter.count+Max;
						text_load.setVisibility(View.GONE);
						for (PersonMoodBean moodBean : test) {
							adapter.test.add(moodBean);
							adapter.bitmap.add(BitmapFactory.decodeResource(PersonMood.this.getResources(), R.drawable.img_default));
						}
						adapter.notifyDataSetChanged();
						personList.removeFooterView(layout);
					}
					else {
						// 将第一页的数据铺到界面上
						if (page == 1) {
							adapter = new PersonMoodAdapter(PersonMood.this, test, getString(R.string.url_api), handler);
							adapter.count = Max;
							for (PersonMoodBean mb : test) {
								adapter.bitmap.add(BitmapFactory.decodeResource(PersonMood.this.getResources(), R.drawable.img_default));
							}
							personList.setAdapter(adapter);
						}
						else
						{
							adapter.count=adapter.count+test.size();
							for (PersonMoodBean moodBean : test) {
								adapter.test.add(moodBean);
								adapter.bitmap.add(BitmapFactory.decodeResource(PersonMood.this.getResources(), R.drawable.img_default));
							}
							text_load.setVisibility(View.GONE);
							adapter.notifyDataSetChanged();
							btn_load.setVisibility(View.VISIBLE);
						}
						// Advancing here makes the next button press ask for the following page.
						page++;
					}
				}
				else if(msg.arg1==3)
				{
					// Restoring the button lets the user retry the same page, since page is
					// unchanged.
					Toast.makeText(PersonMood.this.getParent(), "访问服务器失败", Toast.LENGTH_SHORT).show();
					text_load.setVisibility(View.GONE);
					btn_load.setVisibility(View.VISIBLE);
				}
				else if(msg.arg1==4)
				{
					ArrayList<Bitmap>bitmap=(ArrayList<Bitmap>)msg.obj;
					int m=0;
					// Only the newest slots of adapter.bitmap are overwritten: with 35 slots and
					// 15 received bitmaps, slots 20 to 34; when the last page held exactly 20
					// entries, the last 20 slots.
					if (test.size()!=20) {
						for(int i=adapter.bitmap.size()-bitmap.size();i<adapter.bitmap.size();)
						{
							adapter.bitmap.set(i, bitmap.get(m++));
							adapter.notifyDataSetChanged();
							i++;
						}
					}
					else {
						for(int i=adapter.bitmap.size()-20;i<adapter.bitmap.size();)
						{
							adapter.bitmap.set(i, bitmap.get(m++));
							adapter.notifyDataSetChanged();
							i++;
						}
					}
				}
				
				
			}

		};
		boolean flag=IsNetWork.isNet(this);
		// Without a network no request is made and the list stays empty.
		if (flag) {
			pd=new ProgressDialog(PersonMood.this);
			pd.setTitle("海天考研");
			pd.setMessage("请耐心等待...");
			pd.show();
			// obtainMessage sets this handler as the message target, so the task's reply reaches
			// handleMessage.
			message=handler.obtainMessage();
			//与服务器交互
			SharedPreferences pre=getSharedPreferences("data", MODE_PRIVATE);
			String username=pre.getString("username", "");
			Map<String, String>param=new HashMap<String, String>();
			param.put("UserName", username);
			param.put("page", page+"");
			PersonMoodTask task=new PersonMoodTask(message, getString(R.string.url_api)+"UserFrameList.ashx", "UTF-8",param);
			task.execute();
		}
		else {
			Toast.makeText(PersonMood.this, "当前网络不可用", Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	public void onClick(View v) {
		if (v == titleRight) {
			Intent intent = new Intent(PersonMood.this, WriteMoodActivity.class);
			startActivity(intent);
		}
		else if(v==titleBack)
		{
			Intent intent = new Intent(PersonMood.this, MoodOrder.class);
			startActivity(intent);
		}
		else if(v==btn_load)
		{
			// The progress text replaces the button until an arg1 2 or 3 reply hides it again.
			text_load.setVisibility(View.VISIBLE);
			btn_load.setVisibility(View.GONE);
			message=handler.obtainMessage();
			//与服务器交互
			SharedPreferences pre=getSharedPreferences("data", MODE_PRIVATE);
			String username=pre.getString("username", "");
			Map<String, String>param=new HashMap<String, String>();
			param.put("UserName", username);
			param.put("page", page+"");
			PersonMoodTask task=new PersonMoodTask(message, getString(R.string.url_api)+"UserFrameList.ashx?", "UTF-8",param);
			task.execute();
		}
		
	}

}
