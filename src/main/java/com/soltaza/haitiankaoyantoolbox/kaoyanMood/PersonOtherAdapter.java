/*
 * Binds a list of mood posts to rows of a list view and handles the rating, share and face-image
 * taps on each row. getView fills a PersonText2 holder from the test list and attaches Clickable
 * listeners that carry the row's position. A rating tap first checks the local mood table, then
 * hands the shared message to StateTask. A fresh Handler, created on each getView call, receives
 * the reply. On a "200" state it updates the count, records the rating in mood so it is refused
 * next time, and posts a follow-up to AddGrowNum.ashx on a background thread.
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

public class PersonOtherAdapter extends BaseAdapter {
	private Activity activity;
	/**
	 * getCount reports this value whatever test's size is, so test must hold at least count
	 * entries or test.get(position) in getView throws.
	 */
	public int count=20;
	public List<PersonMoodBean> test;
	public PersonText text;
	public String url;
	/**
	 * Replaced on every getView call, so a Clickable's obtainMessage always targets the handler
	 * from the most recent bind.
	 */
	public Handler handler;
	/**
	 * Shared by every Clickable; each rating tap overwrites it before passing it to StateTask.
	 */
	public Message message;
	/**
	 * Face images indexed by row position; getView uses them only once the list holds exactly
	 * count entries.
	 */
	public List<Bitmap> bitmap;
	
	public PersonOtherAdapter(Activity context,List<PersonMoodBean> list,String uurl,Handler hand) {
		activity=context;
		test=list;
		url=uurl;
		handler=hand;
		bitmap=new ArrayList<Bitmap>();
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the PersonMoodBean, so callers must index test
		// themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final PersonText2 holder;
		// Inflates and looks up the row's widgets only for a new row; recycled rows reuse the
		// holder stored in the tag.
		if (convertView==null) {
			holder = new PersonText2();
			convertView = LayoutInflater.from(activity).inflate(R.layout.personmood_content, null);	
			holder.sexMark = (ImageView) convertView.findViewById(R.id.usermark_woman);
			holder.FaceImage = (ImageView) convertView.findViewById(R.id.user_faceImg);
			holder.NickName = (TextView) convertView.findViewById(R.id.person_userName);
			holder.FrameContent = (TextView) convertView.findViewById(R.id.person_mood);
			holder.DingNum = (TextView) convertView.findViewById(R.id.person_good);
			holder.CaiNum = (TextView) convertView.findViewById(R.id.person_bad);
			holder.ShareNum = (TextView) convertView.findViewById(R.id.person_share);
			holder.position = (TextView) convertView.findViewById(R.id.person_position);
			holder.createTime = (TextView) convertView.findViewById(R.id.person_time);
			convertView.setTag(holder);
		}else {
			holder = (PersonText2) convertView.getTag();
		}
		// getMark runs on every bind because a recycled row keeps the visibility and drawable of
		// whatever post it showed before.
		Clickable clickable=new Clickable(holder, activity, url, test, position);
		clickable.getMark();
		// Each clickable widget gets its own Clickable bound to this position; onClick tells them
		// apart by comparing the tapped view with the holder's fields.
		holder.DingNum.setOnClickListener(new Clickable(holder, activity, url, test, position));
		holder.CaiNum.setOnClickListener(new Clickable(holder, activity, url, test, position));
		holder.ShareNum.setOnClickListener(new Clickable(holder, activity, url, test, position));
		holder.FaceImage.setOnClickListener(new Clickable(holder, activity, url, test, position));
		// With count 20, a row shows its face only when bitmap holds 20 entries and entry position
		// is non-null, e.g. row 3 uses bitmap.get(3); otherwise the recycled image stays.
		if(bitmap.size()==count&&bitmap.get(position)!=null)
		holder.FaceImage.setImageBitmap(bitmap.get(position));
		System.out.println("bbbbbbbbbbbbbbbb"+bitmap.size());
		holder.NickName.setText(test.get(position).getNickName());
		holder.FrameContent.setText(test.get(position).getFrameContent());
		holder.position.setText(test.get(position).getPosition());
		holder.DingNum.setText("("+test.get(position).getDingNum()+")");
		holder.CaiNum.setText("("+test.get(position).getCaiNum()+")");
		holder.ShareNum.setText("("+test.get(position).getShareNum()+")"+"分享");
		holder.createTime.setText(test.get(position).getCreateTime());
		// The handler below captures this row's holder, so its direct setText targets the row
		// bound last, and notifyDataSetChanged then rebinds every row from test.
		final PersonText2 text=holder;
		// Created with no looper argument, so it is bound to the thread calling getView;
		// handleMessage therefore runs on that thread.
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				DB_util util=new DB_util(activity, null, 1);
				SQLiteDatabase db=util.getWritableDatabase();
				// arg2: 22 = request failed, 11 = response received; arg1: 1 = good rating, 2 = bad rating; what = item position
				if (msg.arg2==22) {
					Toast.makeText(activity, "访问服务器失败", Toast.LENGTH_SHORT).show();
				}else if (msg.arg2==11) {
					final StateBean sBean=(StateBean) msg.obj;
					final int index=msg.what;
					if (msg.arg1==1) {
						// Only a "200" state counts as success; any other state shows a failure
						// toast and writes nothing locally, so the user can try again.
						if (sBean.getState().equals("200")) {
							System.out.println("nun="+sBean.getDingNum());
						 // On the UI thread this runnable runs at once, so the count in test is
						 // updated before the row is written to mood.
						 activity.runOnUiThread(new Runnable() {
							public void run() {
								test.get(index).setDingNum(sBean.getDingNum());
								text.DingNum.setText("("+test.get(index).getDingNum()+")");
								notifyDataSetChanged();
								Toast.makeText(activity, "您成功发送一个好评", Toast.LENGTH_SHORT).show();
							}
						});
							// Recording the frame id with state 'ding' makes the next tap in
							// onClick find a row and show the already-rated dialog instead of
							// sending again.
							db.execSQL("insert into mood(state,count,freamId) values('ding','1',?)", new Object[]{String.valueOf(test.get(index).getFrameID())});
							db.close();
							final String username=test.get(index).getUserName();
							// The follow-up request runs on its own thread and swallows its
							// errors. It sends the current user, the post author, Num 5, ModelNum
							// -1 and SelectType 2 for a good rating.
							new Thread(new Runnable() {
								public void run() {
									String strUrl=url+"AddGrowNum.ashx";
									Map<String, String> pa=new HashMap<String, String>();
									pa.put("UserName", activity.getSharedPreferences("data", activity.MODE_PRIVATE).getString("username", ""));
									pa.put("ModelNum", "-1");
									pa.put("Num", "5");
									pa.put("OtherUserName", username);
									pa.put("SelectType", "2");
									try {
										RequestParseJsonData.sendHttpClientPost(strUrl, pa, "UTF-8");
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}).start();
						}else {
							Toast.makeText(activity, "发送失败", Toast.LENGTH_SHORT).show();
						}
					}else if (msg.arg1==2) {
						// The bad-rating path mirrors the good one: it updates CaiNum, records
						// state 'cai' and sends the follow-up with SelectType 1.
						if (sBean.getState().equals("200")) {

							activity.runOnUiThread(new Runnable() {
								public void run() {
									test.get(index).setCaiNum(sBean.getCaiNum());
									text.CaiNum.setText("("+test.get(index).getCaiNum()+")");
									Toast.makeText(activity, "您发送一个差评", Toast.LENGTH_SHORT).show();
									notifyDataSetChanged();
								}
							});
							db.execSQL("insert into mood(state,count,freamId) values('cai','1',?)", new Object[]{String.valueOf(test.get(index).getFrameID())});
							db.close();
							final String username=test.get(index).getUserName();
							new Thread(new Runnable() {
								public void run() {
									String strUrl=url+"AddGrowNum.ashx";
									Map<String, String> pa=new HashMap<String, String>();
									pa.put("UserName", activity.getSharedPreferences("data", activity.MODE_PRIVATE).getString("username", ""));
									pa.put("ModelNum", "-1");
									pa.put("Num","5");
									pa.put("OtherUserName", username);
									pa.put("SelectType", "1");
									try {
										RequestParseJsonData.sendHttpClientPost(strUrl, pa, "UTF-8");
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}).start();
						}else {
							Toast.makeText(activity, "发送失败", Toast.LENGTH_SHORT).show();
						}
					}
				}
				
			}
		};
		
		return convertView;
	}
	
	/**
	 * One listener per widget per bind. It reads the post from list at its fixed position and
	 * reaches the adapter's handler and message fields through the enclosing instance.
	 */
	class Clickable implements View.OnClickListener{
		public PersonText2 holder;
			public Activity activity;
			public String url;
			public int position;
			public int dingCount=0;
			public List<PersonMoodBean> list;
			AlertDialog.Builder builder=null;
			public  Clickable(PersonText2 hold,Activity act,String urll,List<PersonMoodBean> lis,int pos) {
				holder=hold;
				activity=act;
				url=urll;
				list=lis;
				position=pos;
			}
			/**
			 * Sets the sex mark and position label for the bound post; every branch sets
			 * visibility explicitly so recycled rows are reset.
			 */
			public void getMark(){
				// For IsHaiTian "1" the mark is INVISIBLE, keeping its space, while the position
				// label is GONE.
				if (list.get(position).getIsHaiTian().equals("1")) {
					holder.sexMark.setVisibility(View.INVISIBLE);
					holder.position.setVisibility(View.GONE);
				}else {
					holder.sexMark.setVisibility(View.VISIBLE);
					holder.position.setVisibility(View.VISIBLE);
					// Sex "1" and "0" pick the two drawables; any other value hides the mark
					// entirely.
					if (list.get(position).getSex().equals("1")) 
						holder.sexMark.setImageResource(R.drawable.usermark_man);
					else if (list.get(position).getSex().equals("0"))
						holder.sexMark.setImageResource(R.drawable.usermark_woman);
					else 
						holder.sexMark.setVisibility(View.GONE);
				}
			}
			@Override
			public void onClick(View v) {
				DB_util util=new DB_util(activity, null, 1);
				SQLiteDatabase db=util.getWritableDatabase();
				
				// Tapping one's own post only shows a dialog. With no saved username the stored
				// value defaults to "", which matches only an empty author name.
				if (list.get(position).getUserName().equals(activity.getSharedPreferences("data", activity.MODE_PRIVATE).getString("username", ""))) {
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setTitle("学习助手");
					builder.setMessage("您不能对自己执行此操作");
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,int arg1) {
									arg0.dismiss();
								}
							});
					builder.show();
				}else {
					if (v==holder.DingNum) {  //好评
						// An empty cursor means this frame has no local 'ding' row yet, so the
						// request may be sent.
						Cursor cursor=db.rawQuery("select * from mood where freamId =? and state='ding'", new String[]{String.valueOf(list.get(position).getFrameID())});
						if (cursor.getCount()==0) {
							try {
								Map<String, String> pa=new HashMap<String, String>();
								pa.put("SelectType", "2");
								pa.put("UserFrameId", list.get(position).getFrameID());
								// arg1=1 marks a good rating and what=position lets handleMessage
								// find the post. StateTask receives the message with FrameNum.ashx
								// and SelectType 2.
								message=handler.obtainMessage();
								message.arg1=1;
								message.what=position;
								System.out.println(list.get(position).getFrameID());
								new StateTask(message, url+"FrameNum.ashx", pa, "UTF-8").execute();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}else {
							builder=new AlertDialog.Builder(activity);
							builder.setTitle("学习助手");
							builder.setMessage("您已经对该心情评价过");
							builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// AlertDialog buttons dismiss the dialog themselves; this
									// callback only changes the builder.
									builder.setCancelable(true);
								}
							});
							builder.show();
						}
						cursor.close();
					}else if (v==holder.CaiNum) {  //差评
						// The bad rating uses the same flow with arg1=2 and SelectType 1, checked
						// against state 'cai'.
						Cursor cursor=db.rawQuery("select * from mood where freamId = ? and state='cai'", new String[]{String.valueOf(list.get(position).getFrameID())});
						if (cursor.getCount()==0) {
							try {
								Map<String, String> pa=new HashMap<String, String>();
								pa.put("SelectType", "1");
								pa.put("UserFrameId", list.get(position).getFrameID());
								message=handler.obtainMessage();
								message.arg1=2;
								message.what=position;
								System.out.println(list.get(position).getFrameID());
								new StateTask(message, url+"FrameNum.ashx", pa, "UTF-8").execute();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}else {
							builder=new AlertDialog.Builder(activity);
							builder.setTitle("学习助手");
							builder.setMessage("您已经对该心情评价过");
							builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									builder.setCancelable(true);
								}
							});
							builder.show();
						}
						cursor.close();
					}else if (v==holder.ShareNum) {  //分享
						// Sharing opens WriteMoodActivity with the author's nickname, quoted
						// content and SelectType 3. Nothing is written to mood here, so this check
						// only blocks frames that already have a 'share' row.
						Cursor cursor=db.rawQuery("select * from mood where freamId = ? and state='share'", new String[]{String.valueOf(list.get(position).getFrameID())});
						if (cursor.getCount()==0) {
							Intent intent=new Intent(activity, WriteMoodActivity.class);
							try {
								intent.putExtra("NichName", list.get(position).getNickName());
								intent.putExtra("content", "分享"+list.get(position).getNickName()+"的说说:\""+holder.FrameContent.getText().toString()+"\"");
								intent.putExtra("SelectType", "3");
								intent.putExtra("UserFrameId", list.get(position).getFrameID());
								intent.putExtra("UserName", activity.getSharedPreferences("data", activity.MODE_PRIVATE).getString("username", ""));
								intent.putExtra("FrameContent", list.get(position).getFrameContent());
								activity.startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}else {
							builder=new AlertDialog.Builder(activity);
							builder.setTitle("学习助手");
							builder.setMessage("您已经对该心情过");
							builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									builder.setCancelable(true);
								}
							});
							builder.show();
						}
						cursor.close();
					}
					db.close();
					
				}
			}
	}
}
