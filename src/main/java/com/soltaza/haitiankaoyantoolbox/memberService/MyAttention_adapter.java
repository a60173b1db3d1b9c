/*
 * List adapter for followed users: getView fills each row from arr and the parallel bit list of
 * avatars. In mark 0 mode each row's unfollow button posts DeleteInterestUser.ashx through
 * MyAttention_adapter_task. The task replaces the message's URL with the parsed States reply, or
 * with an error string, and sends it to handler. On 200, handler removes that row from both lists
 * and stores the new count as "MyListen". arr and bit must stay index-aligned; MyAttention fills
 * bit with one entry per user before attaching the adapter.
 */
package com.soltaza.haitiankaoyantoolbox.memberService;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.soltaza.haitiankaoyantoolbox.R;
import com.soltaza.haitiankaoyantoolbox.kaoyanMood.OtherUserInformation;
import com.soltaza.haitiankaoyantoolbox.util.CreateBuilder;
import com.soltaza.haitiankaoyantoolbox.util.RequestParseJsonData;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 功能：我的关注列表适配器类 <br>
 */
public class MyAttention_adapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<UserBean> arr;
	/**
	 * Avatars by row index, public so the activity can seed and replace them; must hold at least
	 * getCount() entries whenever rows are drawn.
	 */
	public ArrayList<Bitmap> bit;
	private ProgressDialog pd;
	/**
	 * 0 shows unfollow buttons and passes "my" to the profile screen; any other value hides them
	 * and passes "you".
	 */
	private int mark;

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pd.dismiss();

			// A States object means the server replied; any other obj is the task's error string,
			// shown as a dialog.
			if (new States().getClass().getName()
					.equals(msg.obj.getClass().getName())) {

				States states = (States) msg.obj;

				switch (msg.arg1) {
				// arg1 8 marks an unfollow reply; arg2 holds the row position captured when the
				// button was pressed.
				case 8:

					switch (Integer.valueOf(states.getState())) {
					case 200:
						new CreateBuilder().show("成功取消关注", activity);
						// arg2 is an int, so these calls remove by index, and both lists drop the
						// same row to stay aligned. With 5 followed users, unfollowing row 2
						// leaves 4 and stores 4 as "MyListen".
						arr.remove(msg.arg2);
						bit.remove(msg.arg2);
						notifyDataSetChanged();
						SharedPreferences spf = activity.getSharedPreferences(
								"data", Context.MODE_PRIVATE);
						spf.edit().putInt("MyListen", arr.size()).commit();
						break;
					case -1:
						new CreateBuilder().show("操作失败", activity);
						break;
					default:
						break;
					}

					break;
				default:
					break;
				}
			} else {
				new CreateBuilder().show(msg.obj.toString(), activity);
			}
		}

	};

	public MyAttention_adapter(Activity activity, ArrayList<UserBean> arr,
			int mark) {
		this.activity = activity;
		this.arr = arr;
		this.mark = mark;
		bit = new ArrayList<Bitmap>();
	}

	@Override
	public int getCount() {
		return arr.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;

		// Inflates and caches child views only for new rows; recycled rows reuse the holder stored
		// in the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.myattention_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.addattention = (TextView) convertView
					.findViewById(R.id.myattention_list_item_addattention);
			viewHolder.look = (TextView) convertView
					.findViewById(R.id.myattention_list_item_look);
			viewHolder.masses = (TextView) convertView
					.findViewById(R.id.myattention_list_item_masses);
			viewHolder.masses_name = (TextView) convertView
					.findViewById(R.id.myattention_list_item_masses_name);

			viewHolder.user_icon = (ImageView) convertView
					.findViewById(R.id.myattention_icon);
			viewHolder.usermark = (ImageView) convertView
					.findViewById(R.id.myattention_sex);
			viewHolder.authentication = (TextView) convertView
					.findViewById(R.id.user_authentication);
			viewHolder.user_Position = (TextView) convertView
					.findViewById(R.id.user_Position);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// 根据视图，对所有视图组件进行赋值或设置
		viewHolder.masses.setText("听众(" + arr.get(position).getMyListen()
				+ ")收听(" + arr.get(position).getListenMe() + ")");
		viewHolder.masses_name.setText(arr.get(position).getNickName());
		// 判断是否为官方用户
		if (!arr.get(position).getIsHaiTian().equals("1")) {
			viewHolder.usermark.setVisibility(View.VISIBLE);
			// 根据性别显示不同性别的小icon
			if (Integer.valueOf(arr.get(position).getSex()) == 1) {
				viewHolder.usermark
						.setImageResource(R.drawable.usermark_man);
			} else {
				viewHolder.usermark
						.setImageResource(R.drawable.usermark_woman);
			}
		} else {
			viewHolder.usermark.setVisibility(View.GONE);
		}

		// A null slot in bit falls back to the default image.
		if (bit.get(position) != null) {
			viewHolder.user_icon.setImageBitmap(bit.get(position));
		} else {
			viewHolder.user_icon
					.setImageResource(R.drawable.img_default);
		}
		if (arr.get(position).getIsHaiTian().equals("1")) {
			viewHolder.authentication.setVisibility(View.VISIBLE);
			viewHolder.user_Position.setVisibility(View.GONE);
		} else {
			viewHolder.authentication.setVisibility(View.GONE);
			viewHolder.user_Position.setVisibility(View.VISIBLE);
			viewHolder.user_Position.setText(arr.get(position).getPosition());
		}

		// Listeners are set again on every bind because a recycled view must act on the current
		// position, which each listener captures.
		if (mark == 0) {
			// 自己的关注
			viewHolder.addattention.setVisibility(View.VISIBLE);
			viewHolder.addattention.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Message msg = handler.obtainMessage();
					// arg1 and arg2 route the reply in handler to the unfollow case for this row.
					msg.arg1 = 8;
					msg.arg2 = position;
					msg.obj = activity.getString(R.string.url_api)
							+ "DeleteInterestUser.ashx?";
					HashMap<String, String> map = new HashMap<String, String>();
					SharedPreferences spf = activity.getSharedPreferences(
							"data", Context.MODE_PRIVATE);
					map.put("UserName", spf.getString("username", ""));
					map.put("InterestUserName", arr.get(position).getUserName());

					new MyAttention_adapter_task(msg, map).execute();
					// pd is set on the main thread right after execute, so it exists before
					// handler can run.
					pd = new ProgressDialog(activity);
					pd.setMessage("取消中...");
					pd.show();
				}
			});
		} else {
			// 别人的关注
			viewHolder.addattention.setVisibility(View.GONE);
		}

		// 绑定好友看看按钮事件
		viewHolder.look.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,
						OtherUserInformation.class);
				if (mark == 0) {
					intent.putExtra("ABC", "my");
				} else {
					intent.putExtra("ABC", "you");
				}
				intent.putExtra("FaceImage", arr.get(position)
						.getFaceImage());
				intent.putExtra("Position", arr.get(position).getPosition());
				intent.putExtra("NichName", arr.get(position).getNickName());
				intent.putExtra("Sex", arr.get(position).getSex());
				intent.putExtra("IsHaiTian", arr.get(position).getIsHaiTian());
				intent.putExtra("Group", arr.get(position).getGroupID());
				intent.putExtra("UserName", arr.get(position).getUserName());
				activity.startActivity(intent);
			}
		});

		return convertView;
	}

	public class ViewHolder {
		public TextView masses;
		public TextView masses_name;
		public ImageView user_icon;// 头像
		public ImageView usermark;
		public TextView addattention;// 加关注按钮
		public TextView authentication;
		public TextView look;// 看看按钮
		public TextView user_Position;// 学生职业等
	}

	/**
	 * 我的关注适配器异步任务 <br>
	 * 用户取消关注好友<br>
	 */
	public class MyAttention_adapter_task extends
			AsyncTask<Void, Void, String> {

		private Message msg;
		private HashMap<String, String> map = new HashMap<String, String>();

		public MyAttention_adapter_task(Message msg, HashMap<String, String> map) {
			this.msg = msg;
			this.map = map;
		}

		@Override
		protected String doInBackground(Void... params) {
			try {

				// URL in obj is POSTed with map in UTF-8, and the JSON reply is parsed into States
				// and sent to handler.
				msg.obj = RequestParseJsonData.sendHttpClientPost(
						msg.obj.toString(), map, "UTF-8");
				Gson g = new Gson();
				States states = g.fromJson(msg.obj.toString(), States.class);

				msg.obj = states;
				msg.sendToTarget();

			} catch (Exception e) {
				// On any exception the message still goes out with an error string, so handler can
				// dismiss the dialog.
				e.printStackTrace();
				msg.obj = "操作失败,请重新尝试";
				msg.sendToTarget();
			}

			return null;
		}
	}

	/**
	 * 我的关注适配器Jsoncode类 <br>
	 */

	public class States {
		/**
		 * Gson sets this private field from the JSON key "State"; handler parses it as an integer.
		 */
		private String State;

		public String getState() {
			return State;
		}

		public void setState(String state) {
			State = state;
		}

	}

}
