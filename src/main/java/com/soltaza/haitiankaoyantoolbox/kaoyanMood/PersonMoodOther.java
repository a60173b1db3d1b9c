/*
 * Shows another user's profile and a paged list of their moods, and lets the viewer follow or
 * unfollow them. onCreate fills the header from Intent extras, starts an avatar download thread
 * and requests page 1 through PersonMoodTask. Every background result comes back as a Message
 * whose arg1 picks a branch in the shared handler. The fields page, test and adapter carry paging
 * state between handler calls and the load-more button, so page always names the next page to
 * fetch. Follow changes go through Delete tasks and, on success, adjust the "MyListen" count in
 * the "data" preferences.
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
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.soltaza.haitiankaoyantoolbox.R;
import com.soltaza.haitiankaoyantoolbox.answerCenter.AnswerStateBean;
import com.soltaza.haitiankaoyantoolbox.memberService.MemberServiceActivity;
import com.soltaza.haitiankaoyantoolbox.util.Get_pictures;
import com.soltaza.haitiankaoyantoolbox.util.IsNetWork;
import com.soltaza.haitiankaoyantoolbox.util.SchoolMessApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonMoodOther extends Activity implements View.OnClickListener {

	private Button btn_load = null;
	private TextView text_load = null;
	private ProgressDialog pd = null;
	private Handler handler = null;
	/**
	 * Next page number to request. It starts at 1 and the handler raises it after each page that
	 * is not the last, so the load-more button asks for the following one.
	 */
	private int page = 1;
	/**
	 * Moods from the latest page response, with the trailing page-count entry already removed;
	 * branch 4 reads its size to decide how many placeholders to replace.
	 */
	private List<PersonMoodBean> test = null;
	PersonOtherAdapter adapter;
	LinearLayout loadingLayout;
	private ImageView face_head = null;
	private TextView person_position = null;
	private TextView user_nich = null;
	private ImageView member_service_main_star = null;
	private TextView person_dengji =null;
	private TextView titleText = null;
	private TextView titleBack = null;
	private TextView titleRight = null;
	private ImageView mark = null;
	/**
	 * Number of moods in the latest page. It is one less than the parsed list size, because the
	 * last parsed element only carries the page count.
	 */
	private int Max;
	/**
	 * Message handed to the most recent PersonMoodTask; it is obtained from handler, so the task's
	 * result is dispatched there.
	 */
	private Message message;
	private ListView personList;
	/**
	 * Footer row holding the load-more button and the loading text; it is removed from the list
	 * once the last page has arrived.
	 */
	private View layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.person_list);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_bar);
		titleBack = (TextView) findViewById(R.id.title_back);
		titleBack.setText("返回");
		titleBack.setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.title_text);
		titleRight = (TextView) findViewById(R.id.title_right);
		titleRight.setVisibility(View.VISIBLE);
		titleRight.setText("- 取消关注");
		titleRight.setOnClickListener(this);
		titleText.setText("用户资料");
		SchoolMessApplication ap = (SchoolMessApplication) getApplication();
		ap.add(this);
		RadioGroup seletor = (RadioGroup) findViewById(R.id.seletor_three_gone);
		seletor.setVisibility(View.GONE);
		personList = (ListView) findViewById(R.id.person_list);
		user_nich = (TextView) findViewById(R.id.user_nich);
		mark = (ImageView) findViewById(R.id.usermark_woman);
		layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.loadmore, null);
		btn_load = (Button) layout.findViewById(R.id.load_more);
		text_load = (TextView) layout.findViewById(R.id.pd);
		person_dengji = (TextView) findViewById(R.id.person_tequan);
		btn_load.setOnClickListener(this);
		person_dengji.setOnClickListener(this);
		personList.addFooterView(layout);
		face_head = (ImageView) findViewById(R.id.pserson_list_img_top);
		person_position = (TextView) findViewById(R.id.person_paihang);
		member_service_main_star = (ImageView) findViewById(R.id.member_service_main_star);
		user_nich
				.setText("用户昵称：" + getIntent().getStringExtra("NichName"));
		// IsHaiTian "1" hides the follow area, the rank, the privilege link and the gender mark.
		// The extra must be present, because equals is called on it directly.
		if (getIntent().getStringExtra("IsHaiTian").equals("1")) {
			LinearLayout l1 = (LinearLayout) findViewById(R.id.attention);
			l1.setVisibility(View.GONE);
			person_position.setVisibility(View.GONE);
			person_dengji.setVisibility(View.GONE);
			ImageView img = (ImageView) findViewById(R.id.usermark_woman);
			img.setVisibility(View.GONE);
		} else {
			System.out.println(getIntent().getStringExtra("Sex"));
			// Sex "1" picks the man mark and "0" the woman mark; any other value hides the mark.
			if (getIntent().getStringExtra("Sex").equals("1")) {
				mark.setImageResource(R.drawable.usermark_man);
			} else {
				if (getIntent().getStringExtra("Sex").equals("0")) {
					mark.setImageResource(R.drawable.usermark_woman);
				} else {
					mark.setVisibility(View.GONE);
				}
			}
			LinearLayout lay = (LinearLayout) findViewById(R.id.authentication);
			lay.setVisibility(View.GONE);
			person_position.setText(getIntent().getStringExtra("Position"));
			// Group "0", "100" and "200" map to the three-, four- and five-star images and texts;
			// any other value leaves the layout defaults.
			if (getIntent().getStringExtra("Group").equals("0")) {
				member_service_main_star
						.setImageResource(R.drawable.bigstar3);
				person_dengji.setText("三星用户享受的特权待遇");
			} else if (getIntent().getStringExtra("Group").equals("100")) {
				member_service_main_star
						.setImageResource(R.drawable.bigstar4);
				person_dengji.setText("四星用户享受的特权待遇");
			} else if (getIntent().getStringExtra("Group").equals("200")) {
				member_service_main_star
						.setImageResource(R.drawable.bigstar5);
				person_dengji.setText("五星用户享受的特权待遇");
			}
		}
		// arg1: 1 no moods, 2 mood page, 3 request failed, 4 images loaded, 5 follow result, 6 avatar
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				System.out.print("handler");
				// Messages are handled only while the network check passes. When it fails, the
				// message is dropped and pd is not dismissed.
				if (IsNetWork.isNet(getApplicationContext())) {

					if (msg.arg1 == 1) {
						Toast.makeText(PersonMoodOther.this,
								"他还没有发表任何心情", Toast.LENGTH_SHORT).show();

					} else if (msg.arg1 == 2) {
						test = (List<PersonMoodBean>) msg.obj;
						// The last parsed list element is the page-count object, and Max is its
						// index. Removing it leaves Max moods, e.g. 21 parsed entries become 20
						// moods.
						Max = test.size() - 1;
						test.remove(Max);
						// 判断类型的取值
						if (!getIntent().getStringExtra("IsHaiTian").equals(
								"1")) {
							person_position.setText(test.get(0)
									.getPosition());
						}
						// The first mood's IsInterested value sets the button label. "0" switches
						// it to the add label, which branch 5 and onClick later compare against.
						if (test.get(0).getIsInterested().equals("0")) {
							titleRight.setText("+ 添加关注");
						}
						// MyThread gets these moods and the handler, and their images arrive later
						// in branch 4. Each mood gets a default placeholder bitmap below, so the
						// bitmap indices line up with the moods.
						MyThread thread = new MyThread(test,
								handler, PersonMoodOther.this);
						new Thread(thread).start();
						// msg.what is the total page count. 1 means everything fits on one page,
						// so the adapter is built fresh and the load-more footer is dropped.
						if (msg.what == 1) {
							adapter = new PersonOtherAdapter(PersonMoodOther.this, test,getString(R.string.url_api),handler);
							for (PersonMoodBean pb : test) {
								adapter.bitmap
										.add(BitmapFactory
												.decodeResource(
														getResources(),
														R.drawable.img_default));
							}
							adapter.count = Max;
							personList.setAdapter(adapter);
							personList.removeFooterView(layout);
						} else {
							// When page equals the total, this response is the last page: it is
							// appended and the footer removed, and page is not advanced.
							if (page == msg.what) {
								adapter.count+= Max;
								text_load.setVisibility(View.GONE);
								for (PersonMoodBean s : test) {
									adapter.test.add(s);
									adapter.bitmap
											.add(BitmapFactory
													.decodeResource(
															getResources(),
															R.drawable.img_default));
								}
								adapter.notifyDataSetChanged();
								personList.removeFooterView(layout);
							} else {
								// Otherwise more pages remain. The first page builds the adapter,
								// later ones append and bring back the load-more button, and page
								// moves on, e.g. from 2 to 3 after page 2 of 5.
								if (page == 1) {

									adapter = new PersonOtherAdapter(
											PersonMoodOther.this,
											test,getString(R.string.url_api),handler);
									for (PersonMoodBean pb : test) {
										adapter.bitmap
												.add(BitmapFactory
														.decodeResource(
																getResources(),
																R.drawable.img_default));
									}

									personList.setAdapter(adapter);
								} else {
									adapter.count+= test.size();
									for (PersonMoodBean s : test) {
										adapter.test.add(s);
										adapter.bitmap
												.add(BitmapFactory
														.decodeResource(
																getResources(),
																R.drawable.img_default));
									}
									text_load.setVisibility(View.GONE);
									adapter.notifyDataSetChanged();
									btn_load.setVisibility(View.VISIBLE);
								}
								page ++;
							}
						}
					} else if (msg.arg1 == 3) {
						Toast.makeText(PersonMoodOther.this, "访问服务器失败",
								Toast.LENGTH_SHORT).show();
						// A failed load-more request restores the button so the user can retry. On
						// the first page the footer was never switched to its loading state.
						if (page != 1) {
							text_load.setVisibility(View.GONE);
							btn_load.setVisibility(View.VISIBLE);
						}
					} else if (msg.arg1 == 4) {
						// Replaces the trailing placeholders with the downloaded bitmaps, matching
						// the newest page's moods to the end of adapter.bitmap. For example, with
						// 50 placeholders and 10 images, indices 40 to 49 are replaced; a 20-mood
						// page replaces the last 20.
						int m = 0;
						ArrayList<Bitmap> b = (ArrayList<Bitmap>) msg.obj;
						if (test.size() != 20) {
							for (int i = adapter.bitmap.size() - b.size(); i < adapter.bitmap
									.size(); i++) {
								adapter.bitmap.set(i, b.get(m));
								adapter.notifyDataSetChanged();
								m++;
							}

						} else {
							for (int i = adapter.bitmap.size() - 20; i < adapter.bitmap
									.size(); i++) {
								adapter.bitmap.set(i, b.get(m));
								adapter.notifyDataSetChanged();
								m++;
							}
						}
					} else if (msg.arg1 == 5) {
						// Result of a follow or unfollow request. titleRight's text still shows
						// which of the two was requested.
						AnswerStateBean state = (AnswerStateBean) msg.obj;
						SharedPreferences sharedate = getSharedPreferences("data", MODE_PRIVATE);
						SharedPreferences.Editor sharedata = sharedate.edit();
						
						// State "200" means success: the locally kept follow count goes up or down
						// by one, and confirming the dialog opens Person_mood_TabHost and closes
						// this screen. State "201" only reports the failure.
						if (state.getState().equals("200")) {
							AlertDialog.Builder b = new AlertDialog.Builder(
									PersonMoodOther.this);
							b.setTitle("海天考研");
							if (titleRight.getText().equals("+ 添加关注")) {
								
								b.setMessage("添加关注成功");
								sharedata.putInt("MyListen", sharedate.getInt("MyListen", 0)+1);
							} else {
								b.setMessage("取消关注成功");
								sharedata.putInt("MyListen", sharedate.getInt("MyListen", 0)-1);
							}
							b.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											Intent intent = new Intent(
													PersonMoodOther.this,
													Person_mood_TabHost.class);
											startActivity(intent);
											finish();
										}
									});
							b.show();
						} else if (state.getState().equals("201")) {
							AlertDialog.Builder b = new AlertDialog.Builder(
									PersonMoodOther.this);
							b.setTitle("海天考研");
							if (titleRight.getText().equals("+ 添加关注")) {
								b.setMessage("添加关注失败");
							} else {
								b.setMessage("取消关注失败");
							}
							b.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									});
							b.show();
						}
						// Committed for every state, so the preference file is written even when
						// no value changed.
						sharedata.commit();
					} else if (msg.arg1 == 6) {
						Bitmap bit = (Bitmap) msg.obj;
						face_head.setImageBitmap(bit);
					}
					// Closes whichever progress dialog is open, either the initial-load one or the
					// follow one, after any handled message.
					if (pd != null)
						pd.dismiss();
				}
			}
		};
		// The avatar download runs off the main thread, and its bitmap is delivered to branch 6.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bit = Get_pictures
						.getHttpBitmap(getIntent().getStringExtra(
								"FaceImage"));
				Message message = new Message();
				message.obj = bit;
				message.arg1 = 6;
				handler.sendMessage(message);
			}
		}).start();
		// The first page is requested only when a network is available; otherwise a toast appears
		// and the list stays empty.
		if (IsNetWork.isNet(this)) {
			pd = new ProgressDialog(this);
			pd.setTitle("海天考研");
			pd.setMessage("请耐心等待...");
			pd.show();
			message = handler.obtainMessage();
			System.out.println("username="
					+ getIntent().getStringExtra("UserName"));
			Map<String, String> map = new HashMap<String, String>();
			map.put("UserName",
					getIntent().getStringExtra("UserName"));
			map.put("page", String.valueOf(page));
			SharedPreferences share = getSharedPreferences("data",
					MODE_PRIVATE);
			// The viewer's stored name, or an empty string if none is stored, is sent along with
			// the profile owner's name.
			map.put("LoginUserName", share.getString("username", ""));
			PersonMoodTask task = new PersonMoodTask(message,
					getString(R.string.url_api) + "OtherFrameList.ashx",
					"UTF-8", map);
			task.execute();
		} else {
			Toast.makeText(PersonMoodOther.this, "当前网络不可用",
					Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onClick(View v) {
		// Load-more swaps the button for the loading text and requests page, which already holds
		// the next page number; the handler restores the button afterwards.
		if (v == btn_load) {
			text_load.setVisibility(View.VISIBLE);
			btn_load.setVisibility(View.GONE);
			message = handler.obtainMessage();
			Map<String, String> map = new HashMap<String, String>();
			map.put("UserName",
					getIntent().getStringExtra("UserName"));
			map.put("page", String.valueOf(page));
			SharedPreferences share = getSharedPreferences("data",
					MODE_PRIVATE);
			map.put("LoginUserName", share.getString("username", ""));
			PersonMoodTask task = new PersonMoodTask(message,
					getString(R.string.url_api) + "OtherFrameList.ashx", "UTF-8",
					map);
			task.execute();
		} else if (v == titleRight) {
			SharedPreferences share = getSharedPreferences("data",
					MODE_PRIVATE);
			// Following oneself is refused by comparing the profile owner with the stored login
			// name.
			if (getIntent().getStringExtra("UserName").equals(share.getString("username", ""))) {
				Toast.makeText(this, "您不能对自己执行此操作", Toast.LENGTH_SHORT).show();
			} else{
			// The progress dialog opens before the confirmation dialog. It is dismissed either by
			// cancel or by the handler once the request answers.
			pd = new ProgressDialog(this);
			pd.setMessage("正在处理中");
			pd.show();

			// The button text decides the action: the add label calls AddFriendUser.ashx, and
			// anything else calls DeleteInterestUser.ashx. Both send the viewer as UserName and
			// the profile owner as InterestUserName.
			if (titleRight.getText().toString().equals("+ 添加关注")) {

				final AlertDialog.Builder builder = new AlertDialog.Builder(
						this);
				builder.setTitle("海天考研");
				builder.setMessage("确定要添加该关注？");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								Map<String, String> map = new HashMap<String, String>();
								SharedPreferences share = getSharedPreferences("data",
										MODE_PRIVATE);
								map.put("UserName",
										share.getString("username", ""));

								map.put("InterestUserName",
										getIntent().getStringExtra(
												"UserName"));
								try {
									// The message comes from handler, so the Delete task reports
									// back there.
									Message msg = handler.obtainMessage();
									Delete delete = new Delete(
											msg,
											getString(R.string.url_api) + "AddFriendUser.ashx?",
											map, "UTF-8");

									delete.execute();

								} catch (Exception e) {
									e.printStackTrace();
								}

							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// Cancelling only closes the progress dialog; no request is sent.
								pd.dismiss();
								builder.setCancelable(true);
							}
						});
				builder.show();

			} else {

				final AlertDialog.Builder builder = new AlertDialog.Builder(
						this);
				builder.setTitle("海天考研");
				builder.setMessage("确定要取消该关注？");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								Map<String, String> map = new HashMap<String, String>();
								SharedPreferences share = getSharedPreferences("data",
										MODE_PRIVATE);
								map.put("UserName",
										share.getString("username", ""));
								map.put("InterestUserName",
										getIntent().getStringExtra(
												"UserName"));

								try {
									Message msg = handler.obtainMessage();
									Delete Delete = new Delete(
											msg,
											getString(R.string.url_api)
													+ "DeleteInterestUser.ashx",
											map, "UTF-8");
									Delete.execute();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								pd.dismiss();
								builder.setCancelable(true);
							}
						});
				builder.show();
			}

		}
		} else if (v == titleBack) {
			finish();
		} else if (v == person_dengji) {
			Intent intent = new Intent(this, MemberServiceActivity.class);
			intent.putExtra("ABC", "ABC");
			intent.putExtra("star", getIntent().getStringExtra("Group"));
			intent.putExtra("Group", Integer.valueOf(getIntent().getStringExtra("Group")));
			startActivity(intent);
		}

	}
}
