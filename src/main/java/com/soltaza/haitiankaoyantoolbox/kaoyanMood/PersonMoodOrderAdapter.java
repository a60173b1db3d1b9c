/*
 * Feeds a list of mood posts into a list view, binding each post's nickname, text, location, time
 * and like, dislike and share counts into a reused row holder, and attaching a click listener to
 * each of the three count fields. A like or dislike click first looks for an earlier vote on that
 * post in a local SQLite table named mood. If there is none, it hands a prepared Message to a
 * StateTask, and the result comes back to a Handler built in getView. That handler updates the
 * count on screen, records the vote in the table and posts a second request to AddGrowNum.ashx
 * naming both users. A share click instead opens WriteMoodActivity prefilled with the post text.
 */
package com.soltaza.haitiankaoyantoolbox.kaoyanMood;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.soltaza.haitiankaoyantoolbox.R;
import com.soltaza.haitiankaoyantoolbox.util.DB_util;
import com.soltaza.haitiankaoyantoolbox.util.RequestParseJsonData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonMoodOrderAdapter extends BaseAdapter{
	/**
	 * Posts shown by the list, indexed by row position in getView and ClickableM, so it must hold
	 * at least count entries.
	 */
	public List<PersonMoodBean> test;
	public Activity c;
	public Message message;
	/**
	 * Face images by row, where entry p belongs to row p; an image is drawn only once this list
	 * holds exactly count entries.
	 */
	public List<Bitmap> bitmap;
	/**
	 * Replaced on every getView call, so ClickableM obtains its result messages from the handler
	 * created by the most recent getView call.
	 */
	public Handler handler;
	public String url;
	public int i;
	/**
	 * Row count reported by getCount, fixed at 20 and independent of test.size().
	 */
	public int count=20;
/**
 * url is used as a prefix for endpoint names, for example url + "FrameNum.ashx".
 */
public PersonMoodOrderAdapter(Activity c,List<PersonMoodBean> test,String url,Handler handler) {
	this.c=c;
	this.test=test;
	this.url=url;
	
	this.bitmap=new ArrayList<Bitmap>();
}

@Override
public int getCount() {
	return count;
}

@Override
public Object getItem(int position) {
	// Returns the row index itself rather than the post at that index.
	return position;
}

@Override
public long getItemId(int position) {
return position;
}

@Override
public View getView(final int p, View convertView, ViewGroup arg2) {
	// Final so the handler and listeners created below can capture the holder.
	final PersonText1 text1;
	 // Views are inflated and looked up once per new row, then cached with setTag so recycled rows
	 // skip the findViewById calls.
	 if(convertView == null){
		 text1 = new PersonText1();
		 convertView = LayoutInflater.from(c).inflate(R.layout.personmood_content, null);
		 text1.sexMark = (ImageView)convertView.findViewById(R.id.usermark_woman);
		 text1.FaceImage = (ImageView)convertView.findViewById(R.id.user_faceImg);
		 text1.NickName = (TextView)convertView.findViewById(R.id.person_userName);
		 text1.FrameContent = (TextView)convertView.findViewById(R.id.person_mood);
		 text1.DingNum = (TextView)convertView.findViewById(R.id.person_good);
		 text1.CaiNum = (TextView)convertView.findViewById(R.id.person_bad);
		 text1.ShareNum = (TextView)convertView.findViewById(R.id.person_share);
		 text1.position = (TextView)convertView.findViewById(R.id.person_position);
		 text1.createTime = (TextView)convertView.findViewById(R.id.person_time);
		 convertView.setTag(text1); 
	 }
	 else{
		 text1 = (PersonText1)convertView.getTag();
	 }
		// Sets badge and location visibility for this post before its text is bound.
		new ClickableM(text1, c, url, test, p).getMark();
		// Fresh listeners bound to position p replace those left from the row's previous position
		// when a row is recycled.
		text1.DingNum.setOnClickListener(new ClickableM(text1, c, url, test, p)); 
		text1.CaiNum.setOnClickListener(new ClickableM(text1, c, url, test, p));
	 	text1.ShareNum.setOnClickListener(new ClickableM(text1, c, url, test, p));
		
		text1.NickName.setText(test.get(p).getNickName());
		text1.FrameContent.setText(test.get(p).getFrameContent());
		text1.position.setText(test.get(p).getPosition());
		// Counts are wrapped in parentheses, e.g. a DingNum of 5 shows "(5)".
		text1.DingNum.setText("("+test.get(p).getDingNum()+")");
		text1.CaiNum.setText("("+test.get(p).getCaiNum()+")");
		text1.ShareNum.setText("("+test.get(p).getShareNum()+")分享");
		text1.createTime.setText(test.get(p).getCreateTime());
	 // The size check comes first so bitmap.get(p) is only reached when the list is complete;
	 // otherwise the row keeps whatever image it already had.
	 if(bitmap.size()==count && bitmap.get(p)!=null)
	 text1.FaceImage.setImageBitmap(bitmap.get(p));
	 // Captures this call's holder text1; since the field is overwritten on each call, results
	 // arrive at the handler of the row bound last.
	 handler=new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// Opened for every message; the success branches close it after recording the vote.
			SQLiteDatabase db = new DB_util(c, null, 1).getWritableDatabase();
			// arg2 22: request failed; 11: result in obj. arg1 1: like, 2: dislike; what: list position
			if(msg.arg2==22){
				Toast.makeText(c, "访问服务器失败", Toast.LENGTH_SHORT).show();
			}else if(msg.arg2==11){
				final StateBean state=(StateBean) msg.obj;
				// The post's row comes from msg.what, which ClickableM set to the clicked
				// position, not from p.
				final int ps=msg.what;
				if(msg.arg1==1){
					if(state.getState().equals("200")){
						System.out.println("nun="+state.getDingNum());
						// The list, the count text and notifyDataSetChanged are all updated
						// through runOnUiThread.
						c.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								test.get(ps).setDingNum(state.getDingNum());
								text1.DingNum.setText("("+test.get(ps).getDingNum()+")");
								notifyDataSetChanged();
								Toast.makeText(c, "您成功发送一个好评", Toast.LENGTH_SHORT).show();
							}
						});
						// Records the like by post id so ClickableM's 'ding' query blocks a second
						// like of the same post.
						db.execSQL("insert into mood(state,count,freamId) values('ding','1',?)", new Object[]{String.valueOf(test.get(ps).getFrameID())});
						db.close();
						// Read before the thread starts so the background request only needs the
						// captured name.
						final String username=test.get(ps).getUserName();
						// Runs the follow-up request off the handler's thread; its response is
						// ignored and failures are only printed.
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								String url=PersonMoodOrderAdapter.this.url+"AddGrowNum.ashx";
								Map<String,String> map=new HashMap<String, String>();
								// Current user name from the "data" shared preferences, or an
								// empty string if none is stored.
								map.put("UserName", c.getSharedPreferences("data",c.MODE_PRIVATE).getString("username", ""));
								map.put("ModelNum", "-1");
								map.put("Num","5");
								map.put("OtherUserName",username);
								// 2 marks a like here; the dislike branch sends 1.
								map.put("SelectType", "2");
								try {
									RequestParseJsonData.sendHttpClientPost(url, map, "UTF-8");
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).start();
					}else{
						Toast.makeText(c, "发送失败", Toast.LENGTH_SHORT).show();
					}
				}else if(msg.arg1==2){
					if(state.getState().equals("200")){
						
						c.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								// Mirrors the like branch, storing the server's new CaiNum for the
								// row.
								test.get(ps).setCaiNum(state.getCaiNum());
								text1.CaiNum.setText("("+test.get(ps).getCaiNum()+")");
								Toast.makeText(c, "您发送一个差评", Toast.LENGTH_SHORT).show();
								notifyDataSetChanged();
							}
						});
						// A 'cai' row blocks repeat dislikes of this post.
						db.execSQL("insert into mood(state,count,freamId) values('cai','1',?)", new Object[]{String.valueOf(test.get(ps).getFrameID())});
						db.close();
						final String username=test.get(ps).getUserName();
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								String url=PersonMoodOrderAdapter.this.url+"AddGrowNum.ashx";
								Map<String,String> map=new HashMap<String, String>();
								map.put("UserName", c.getSharedPreferences("data",c.MODE_PRIVATE).getString("username", ""));
								map.put("ModelNum", "-1");
								map.put("Num","5");
								map.put("OtherUserName",username);
								map.put("SelectType", "1");
								try {
									RequestParseJsonData.sendHttpClientPost(url, map, "UTF-8");
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).start();
					}else{
						Toast.makeText(c, "发送失败", Toast.LENGTH_SHORT).show();
					}
				}
			}
		
		}
	};	
	 return convertView;
}

/**
 * Created per count field per bind; holds the row holder, the post list and the position so it can
 * both decorate the row and handle taps on the like, dislike and share counts.
 */
class ClickableM implements View.OnClickListener{

	public PersonText1 t ;
	public Activity c;
	public String u;
	public AlertDialog.Builder builder;
	public List<PersonMoodBean>list;
	public int position;
	
	public ClickableM(PersonText1 t,Activity c,String u,List<PersonMoodBean>list, int position) {
		
			this.t=t;
			this.c=c;
			this.u=u;
			this.list=list;
			this.position=position;
		}
	/**
	 * IsHaiTian "1" hides the badge (INVISIBLE keeps its space) and removes the location (GONE);
	 * otherwise sex "1" shows the male badge, "0" the female badge, and any other value removes
	 * the badge.
	 */
	public void getMark() {
		if(list.get(position).getIsHaiTian().equals("1")){
			   		t.sexMark.setVisibility(View.INVISIBLE);
			   		t.position.setVisibility(View.GONE);
			   	}else{
			   		t.sexMark.setVisibility(View.VISIBLE);
			   		t.position.setVisibility(View.VISIBLE);
			   		 if(list.get(position).getSex().equals("1")){
			     		  t.sexMark.setImageResource(R.drawable.usermark_man);
			     	 }else if(list.get(position).getSex().equals("0")){
			     		 t.sexMark.setImageResource(R.drawable.usermark_woman);
			     	 }else{
			     		 t.sexMark.setVisibility(View.GONE);
						}
			   	}
	}

	@Override
	public void onClick(View v) {
		
		SQLiteDatabase db = new DB_util(c, null, 1).getWritableDatabase();
			// Compares the post's user name with the stored current user, so a tap on one's own
			// post only shows a dialog.
			if(list.get(position).getUserName().equals(c.getSharedPreferences("data",c.MODE_PRIVATE).getString("username", ""))){
				AlertDialog.Builder builder = new AlertDialog.Builder(c);
				builder.setTitle("学习助手");
				builder.setMessage("您不能对自己执行此操作");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.show();
			}else if(v == t.DingNum){	
				// Any 'ding' row for this post id means it was already liked.
				Cursor cursor = db.rawQuery("select * from mood where freamId =? and state='ding'",new String[]{String.valueOf(list.get(position).getFrameID())});
				if(cursor.getCount()==0){
						// The like request is prepared on a worker thread; the dislike branch
						// below prepares its request on the click thread.
						new Thread(new Runnable() {
							
							@Override
							public void run() {
						try {
							Map<String,String>map=new HashMap<String, String>();	
							map.put("SelectType", "2");
							map.put("UserFrameId",list.get(position).getFrameID());	
							// arg1 1 marks a like and what carries the row position, both read
							// back by the handler in getView.
							message = handler.obtainMessage();
							message.arg1 = 1;
							message.what=position;
							System.out.println(list.get(position).getFrameID());
								// The prepared message, the FrameNum.ashx endpoint and the request
								// map go to StateTask.
								new StateTask(message, u+"FrameNum.ashx",map,"UTF-8").execute();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
				}else{
					builder=new AlertDialog.Builder(c);
					builder.setTitle("学习助手");
					builder.setMessage("您已经对该心情评价过");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							builder.setCancelable(true);
						}
					});
					builder.show();
					}cursor.close();
				}else if(v == t.CaiNum){
					Cursor cursor = db.rawQuery("select * from mood where freamId = ? and state='cai'",new String[]{String.valueOf(list.get(position).getFrameID())});
					if(cursor.getCount()==0){
						try{	
							Map<String,String>map=new HashMap<String, String>();
							map.put("SelectType", "1");
							map.put("UserFrameId",list.get(position).getFrameID());
							message = handler.obtainMessage();
							message.arg1 = 2;
							message.what=position;
							
							new StateTask(message, u+"FrameNum.ashx",map,"UTF-8").execute();
						}catch(Exception e){
							e.printStackTrace();
						}
					}else{
						builder=new AlertDialog.Builder(c);
						builder.setTitle("学习助手");
						builder.setMessage("您已经对该心情评价过");
						builder.setPositiveButton("确定",  new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								builder.setCancelable(true);
							}
						});
						builder.show();
					}
					cursor.close();
				}else if(v == t.ShareNum){
					Cursor cursor = db.rawQuery("select * from mood where freamId = ? and state='share'",new String[]{String.valueOf(list.get(position).getFrameID())});
					if(cursor.getCount()==0){
						try{
							// Opens WriteMoodActivity with SelectType 3 and the post id; for
							// nickname Lee and text hi, content becomes 分享Lee的说说:"hi".
							Intent intent = new Intent(c, WriteMoodActivity.class);
							intent.putExtra("NichName", list.get(position).getNickName());
							intent.putExtra("content", "分享"+list.get(position).getNickName()+"的说说:"+"\""+t.FrameContent.getText().toString()+"\"");
							intent.putExtra("SelectType","3");
							intent.putExtra("UserFrameId", list.get(position).getFrameID());
							intent.putExtra("UserName", c.getSharedPreferences("data",c.MODE_PRIVATE).getString("username", ""));
							intent.putExtra("FrameContent", list.get(position).getFrameContent());
							
							c.startActivity(intent);
						}catch(Exception e){
							e.printStackTrace();
						}
						cursor.close();
					}else{
						builder=new AlertDialog.Builder(c);
						builder.setTitle("学习助手");
						builder.setMessage("您已经对该心情过");
						builder.setPositiveButton("确定",  new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								builder.setCancelable(true);
							}
						});
						builder.show();
					}
				}
				// Closes the database opened at the start of this click.
				db.close();
			
		}
	}
}
