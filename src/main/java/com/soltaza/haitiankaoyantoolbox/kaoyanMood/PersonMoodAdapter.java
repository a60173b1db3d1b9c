/*
 * Binds a list of mood posts to rows showing nickname, text, location, up/down/share counts and
 * time, and turns taps on those counts and on the avatar into actions. A tap on up or down checks
 * that the post is not the viewer's own and that the local mood table holds no earlier vote of
 * that kind, then runs a StateTask carrying a Message from the shared handler. The handler built
 * in getView reads the reply, writes the new count into the bean and the row, records the vote in
 * the mood table so it is refused next time, and posts a follow-up request to AddGrowNum.ashx on a
 * new thread. Share opens WriteMoodActivity with the post filled in, and the avatar opens
 * PersonMoodOther with the author's profile.
 */
package com.soltaza.haitiankaoyantoolbox.kaoyanMood;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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

public class PersonMoodAdapter extends BaseAdapter {
	public List<PersonMoodBean> test;
	private Activity activity;
	public Handler handler;
	/**
	 * Row count reported by getCount; it starts at 20 and does not follow test.size(), so getView
	 * reads test.get(position) for every position below this value.
	 */
	public int count=20;
	public String url;
	/**
	 * Avatars by row position; getView only draws from it once its size equals count exactly.
	 */
	public List<Bitmap> bitmap ;
	
	
	public PersonMoodAdapter(Activity activity, List<PersonMoodBean> test,
			String url, Handler handler) {
		super();
		this.activity = activity;
		this.test = test;
		
		this.url = url;
		this.handler = handler;
		System.out.println("是否还有="+count);
		bitmap=new ArrayList<Bitmap>();
	}

	/**
	 * Returns the count field, not the list size, so a caller that changes count changes how many
	 * rows the list asks for.
	 */
	public int getCount() {
		return count;
	}

	/**
	 * Returns the position itself, boxed as an Integer, rather than the bean at that position.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reuses the row's PersonText holder from the view tag when a recycled view is passed in, so
	 * findViewById runs only once per inflated row.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		PersonText holder ;
		if (convertView == null) {
			
			holder = new PersonText();
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.personmood_content, null);
			holder.sexMark=(ImageView) convertView.findViewById(R.id.usermark_woman);
			holder.FaceImage = (ImageView) convertView
					.findViewById(R.id.user_faceImg);
			holder.NickName = (TextView) convertView
					.findViewById(R.id.person_userName);
			holder.FrameContent = (TextView) convertView
					.findViewById(R.id.person_mood);
			holder.DingNum = (TextView) convertView
					.findViewById(R.id.person_good);
			holder.CaiNum=(TextView) convertView.findViewById(R.id.person_bad);
			holder.ShareNum=(TextView) convertView.findViewById(R.id.person_share);
			holder.position=(TextView) convertView.findViewById(R.id.person_position);
			holder.createTime=(TextView) convertView.findViewById(R.id.person_time);
			
			convertView.setTag(holder);
		} else {

			holder = (PersonText) convertView.getTag();	
		}
//      赞 踩 等查的监视
		holder.DingNum.setOnClickListener(new Clickable(holder,activity,url,test,position));
        holder.CaiNum.setOnClickListener(new Clickable(holder,activity,url,test,position));
        holder.ShareNum.setOnClickListener(new Clickable(holder,activity,url,test,position));
        holder.FaceImage.setOnClickListener(new Clickable(holder,activity,url,test,position));
        
		
		
//		设置text
		System.out.println("position=="+position);
		System.out.println("长度是=="+test.size());
		holder.NickName.setText(test.get(position).getNickName());
		holder.FrameContent.setText(test.get(position).getFrameContent());
        
		
		holder.position.setText(test.get(position).getPosition());
		holder.DingNum.setText("("+test.get(position).getDingNum()+")");
		holder.CaiNum.setText("("+test.get(position).getCaiNum()+")");
		holder.ShareNum.setText("("+test.get(position).getShareNum()+")"+"分享");
		holder.createTime.setText(test.get(position).getCreateTime());
		
//		标识
		new Clickable().getMark(holder,test,position);
		
		// With 20 rows, the avatar is set only when the list holds exactly 20 bitmaps, and a null
		// entry leaves whatever image the recycled view already had.
		if(bitmap.size()==count){
			if(bitmap.get(position)!=null)
				holder.FaceImage.setImageBitmap(bitmap.get(position));
		}

		 final PersonText capturedHolder=holder;

		// Each getView call replaces the shared handler, so a click's reply is handled by the
		// handler from the most recent call; capturedHolder is that call's row, and
		// notifyDataSetChanged then redraws every row from test.
		handler = new Handler() {
			SQLiteDatabase db;

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				DB_util db_util = new DB_util(activity, null, 1);
				db = db_util.getWritableDatabase();
				// arg2 is read as 22 for a failed request and 11 for a reply whose obj is a
				// StateBean; other values do nothing.
				if (msg.arg2 == 22) {
					Toast.makeText(activity.getParent(), "访问服务器失败", Toast.LENGTH_SHORT).show();
				} else if (msg.arg2 == 11) {
					final StateBean state = (StateBean) msg.obj;
				   // what carries the row position that onClick put into the message, and arg1
				   // tells an up vote (1) from a down vote (2).
				   final int pos=msg.what;
					if (msg.arg1 == 1) {
						if (state.getState().equals("200")) {
							System.out.println("nun=" + state.getDingNum());
							// The bean update and notifyDataSetChanged go through runOnUiThread
							// because they touch views and the adapter's data.
							activity.runOnUiThread(new Runnable() {
							
								public void run() {
									
									test.get(pos).setDingNum(
											state.getDingNum());
									capturedHolder.DingNum.setText("("+test.get(pos).getDingNum()+")");
									notifyDataSetChanged();
									Toast.makeText(activity.getParent(), "您成功发送一个好评", Toast.LENGTH_SHORT)
											.show();
								}

							});
							// This row is what onClick later looks up by freamId and state, so
							// once it is written a second up vote on the same post shows the
							// "already rated" dialog instead.
							db.execSQL("insert into mood(state,count,freamId) values('ding','1',?)",
									new Object[] { String.valueOf(test.get(pos).getFrameID()) });
							db.close();
							final String username=test.get(pos).getUserName();
							
							// The follow-up POST runs on its own thread because sendHttpClientPost
							// is a blocking network call; its exceptions are only printed.
							new Thread(new Runnable() {
								public void run() {
									String url1 = url+"AddGrowNum.ashx";
									Map<String, String> params1 = new HashMap<String, String>();
									// 填入各个表单域的值
									params1.put(
											"UserName",
											activity.getSharedPreferences(
													"data", Context.MODE_PRIVATE).getString(
													"username", ""));
									// Same fields as the down-vote branch except SelectType, which
									// is 2 here and 1 there.
									params1.put("ModelNum", -1 + "");
									params1.put("Num", 5 + "");
									params1.put("OtherUserName",username);
                                    params1.put("SelectType", 2+"");
									try {

										RequestParseJsonData
												.sendHttpClientPost(url1,
														params1, "UTF-8");
									} catch (Exception e) {
										e.printStackTrace();
									}

								};
							}).start();

						} else {
							Toast.makeText(activity.getParent(), "发送失败", Toast.LENGTH_SHORT)
									.show();
						}
						
					} else if (msg.arg1 == 2) {
						if (state.getState().equals("200")) {
							activity.runOnUiThread(new Runnable() {
								public void run() {
									test.get(pos).setCaiNum(
											state.getCaiNum());
									capturedHolder.CaiNum.setText("("+test.get(pos).getCaiNum()+")");
									Toast.makeText(activity, "您发送一个差评", Toast.LENGTH_SHORT).show();
									 notifyDataSetChanged();
									
								}
							});
							// Records the down vote locally under state 'cai', the value the
							// CaiNum branch of onClick checks.
							db.execSQL("insert into mood(state,count,freamId) values('cai','1',?)",
									new Object[] { String.valueOf(test.get(pos).getFrameID()) });
							db.close();
							final String username=test.get(pos).getUserName();
						
							
							
							new Thread(new Runnable() {
								public void run() {
									String url1 = url+"AddGrowNum.ashx";
									Map<String, String> params1 = new HashMap<String, String>();
									// 填入各个表单域的值
									params1.put(
											"UserName",
											activity.getSharedPreferences(
													"data", Context.MODE_PRIVATE).getString(
													"username", ""));
									params1.put("ModelNum", -1 + "");
									params1.put("Num", 5 + "");
									params1.put("OtherUserName",username);
                                    params1.put("SelectType", 1+"");
									try {

										RequestParseJsonData
												.sendHttpClientPost(url1,
														params1, "UTF-8");
									} catch (Exception e) {
										e.printStackTrace();
									}

								};
							}).start();
						} else {
							Toast.makeText(activity.getParent(), "发送失败", Toast.LENGTH_SHORT)
									.show();
						}
					}
				}
			}

		};
		return convertView ;
	}

	/**
	 * Per-row tap handler that keeps the holder, activity, base url, bean list and position it was
	 * built with.
	 */
	class Clickable implements View.OnClickListener {
		public PersonText t;
		public Activity pm;
		AlertDialog.Builder builder = null;

		public Message message;
		public String u;
		public List<PersonMoodBean> list;
		public int position;
		
		public Clickable() {
			super();
		}

		public Clickable(PersonText text, Activity PersonMood, String url,
				List<PersonMoodBean> list, int position) {
			super();
			this.t = text;
			this.pm = PersonMood;
			this.u = url;
			this.list = list;
			this.position = position;
		}
		/**
		 * Runs on every bind because recycled rows may have had the mark or location hidden by an
		 * earlier post.
		 */
		public void getMark(final PersonText t,final List<PersonMoodBean> list,final int position){
			
			// When IsHaiTian is not "1", the location and a sex mark are shown: "1" gives the man
			// icon, "0" the woman icon, and any other value hides the mark.
			if(!list.get(position).getIsHaiTian().equals("1")){		
				t.sexMark.setVisibility(View.VISIBLE);
				t.position.setVisibility(View.VISIBLE);
			    if(list.get(position).getSex().equals("1")){
				   t.sexMark.setImageResource(R.drawable.usermark_man);
			    }else if(list.get(position).getSex().equals("0")){
					t.sexMark.setImageResource(R.drawable.usermark_woman);
				}else{
				   t.sexMark.setVisibility(View.GONE);
			     }
			}else{
				 
				 // INVISIBLE keeps the mark's space in the layout, while GONE removes the location
				 // line entirely.
				 t.sexMark.setVisibility(View.INVISIBLE);
				 t.position.setVisibility(View.GONE);
			}
			
		}

		/**
		 * Opens the database on each tap; every branch shares it, and it is closed at the end
		 * after the branch has run.
		 */
		public void onClick(View v) {
			DB_util db_util = new DB_util(activity, null, 1);
			SQLiteDatabase db = db_util.getWritableDatabase();

			// The three count buttons follow the same steps: refuse the author's own post, refuse
			// a repeat recorded in the mood table, otherwise act.
			if (v == t.DingNum) {
                   
					// 判断当前评论者与发送者的帐号是否相同
					if (list
							.get(position)
							.getUserName()
							.equals(
									pm.getSharedPreferences("data", Context.MODE_PRIVATE)
											.getString("username", ""))) {
						// Dialogs and intents use pm.getParent() as their context, which is the
						// activity this one is embedded in.
						AlertDialog.Builder builder = new AlertDialog.Builder(pm.getParent());
						builder.setTitle("学习工具箱");
						builder.setMessage("您不能对自己执行此操作");
						builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						builder.show();
						
						
					} else {
						Cursor c = db
								.rawQuery(
										"select * from mood where freamId =? and state='ding'",
										new String[] { String.valueOf(list.get(position)
												.getFrameID()) });
						if (c.getCount() == 0) {
							try {
								
								Map<String, String> params = new HashMap<String, String>();

								params.put("SelectType", 2 + "");
								params.put("UserFrameId", list.get(position)
										.getFrameID());
								// obtainMessage targets whichever handler the adapter holds at tap
								// time; the StateTask is expected to fill arg2 and obj and send
								// the message back.
								message = handler.obtainMessage();
								message.arg1 = 1;
								message.what = position;
								new StateTask(message, u + "FrameNum.ashx",
										params, "UTF-8").execute();

							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							builder = new AlertDialog.Builder(pm.getParent());
							builder.setTitle("学习工具箱");
							builder.setMessage("您已经对该心情评价过");
							builder.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											builder.setCancelable(true);
										}
									});
							builder.show();
						}
						c.close();
					}
			} else if (v == t.CaiNum) {
					// 判断当前评论者与发送者的帐号是否相同
					if (list
							.get(position)
							.getUserName()
							.equals(
									pm.getSharedPreferences("data", Context.MODE_PRIVATE)
											.getString("username", ""))) {
						AlertDialog.Builder builder = new AlertDialog.Builder(pm.getParent());
						builder.setTitle("学习工具箱");
						builder.setMessage("您不能对自己执行此操作");
						builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						builder.show();
						
						
					} else {
						Cursor c = db
								.rawQuery(
										"select * from mood where freamId = ? and state='cai'",
										new String[] { String.valueOf(list.get(position)
												.getFrameID()) });
						if (c.getCount() == 0) {
							try {
								Map<String, String> params = new HashMap<String, String>();

								// Down votes send SelectType "1" to the same FrameNum.ashx
								// endpoint that up votes call with 2.
								params.put("SelectType", "1");
								params.put("UserFrameId", list.get(position)
										.getFrameID());
								// arg1 = 2 sends the reply into the handler's down-vote branch.
								message = handler.obtainMessage();
								message.arg1 = 2;
								message.what = position;
								new StateTask(message, u + "FrameNum.ashx",
										params, "UTF-8").execute();
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							builder = new AlertDialog.Builder(pm.getParent());
							builder.setTitle("学习工具箱");
							builder.setMessage("您已经对该心情评价过");
							builder.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											builder.setCancelable(true);
										}
									});
							builder.show();
						}
						c.close();
					}
				
			}else if (v == t.ShareNum) {
				// 判断当前评论者与发送者的帐号是否相同
				if (list
						.get(position)
						.getUserName()
						.equals(
								pm.getSharedPreferences("data", Context.MODE_PRIVATE)
										.getString("username", ""))) {
					AlertDialog.Builder builder = new AlertDialog.Builder(pm.getParent());
					builder.setTitle("学习工具箱");
					builder.setMessage("您不能对自己执行此操作");
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.show();
					
					
				} else {
					// No code shown inserts a 'share' row, so this lookup only blocks sharing when
					// another part of the app has written one.
					Cursor c = db
							.rawQuery(
									"select * from mood where freamId = ? and state='share'",
									new String[] { String.valueOf(list.get(position)
											.getFrameID()) });
					if (c.getCount() == 0) {
						try {

							
							Intent intent1 = new Intent(pm.getParent(),
									WriteMoodActivity.class);
							intent1.putExtra("NichName", list
									.get(position).getNickName());
							// For a post by "A" reading "hi", content becomes 分享A的说说:"hi", using
							// the text currently shown in the row.
							intent1.putExtra("content", "分享" + list
									.get(position).getNickName()
									+ "的说说:" + "\""
									+ t.FrameContent.getText().toString()
									+ "\"");
							// SelectType "3" goes with UserFrameId and the viewer's username so
							// WriteMoodActivity can submit the share.
							intent1.putExtra("SelectType", "3"); // 当前操作为分享说说
							intent1.putExtra("UserFrameId", list
									.get(position).getFrameID());
							intent1.putExtra("UserName", pm
									.getSharedPreferences("data", Context.MODE_PRIVATE)
									.getString("username", ""));
							intent1.putExtra("FrameContent", list.get(position)
									.getFrameContent());
							pm.startActivity(intent1);
						} catch (Exception e) {
							
							e.printStackTrace();
						}
					} else {
						builder = new AlertDialog.Builder(pm.getParent());
						builder.setTitle("学习工具箱");
						builder.setMessage("您已经对该心情过");
						builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
										builder.setCancelable(true);
									}
								});
						builder.show();
					}
					
					c.close();

				}
				 
			}else if(v==t.FaceImage){
         	   
         	   // The avatar tap has no own-post or repeat check; it always opens the author's
         	   // profile with the bean's fields as extras.
         	   Intent intent=new Intent(pm.getParent(), PersonMoodOther.class);
         	   intent.putExtra("FaceImage", list.get(position).getFaceImage());
         	   intent.putExtra("Position", list.get(position).getPosition());
         	   intent.putExtra("NichName", list.get(position).getNickName());
         	   intent.putExtra("Group", list.get(position).getGroup());
         	   intent.putExtra("UserName", list.get(position).getUserName());
         	   intent.putExtra("Sex", list.get(position).getSex());
         	   intent.putExtra("IsHaiTian", list.get(position).getIsHaiTian());
         	   System.out.println("usernamelllllli="+list.get(position).getUserName());
         	   System.out.println("当前用户头像="+list.get(position).getFaceImage());
         	   pm.startActivity(intent);
            }
			db.close();
		}

	}

}
