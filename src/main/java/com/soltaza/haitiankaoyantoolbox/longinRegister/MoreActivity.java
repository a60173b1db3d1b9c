/*
 * Shows the "more" screen: an introduction text with the application version, a logout button, a
 * button that opens the user-data editing screen, and a back control in the custom title bar.
 * Logout asks for confirmation in a dialog. On confirmation it deletes the stored login keys from
 * the "data" preferences and releases the socket, database and streams held by the shared
 * application object. It then opens the login screen and finishes. The application object is the
 * shared state: this activity registers itself with it on creation and tears down its connections
 * on logout.
 */
package com.soltaza.haitiankaoyantoolbox.longinRegister;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.soltaza.haitiankaoyantoolbox.R;
import com.soltaza.haitiankaoyantoolbox.memberService.Modification_userdata;
import com.soltaza.haitiankaoyantoolbox.util.SchoolMessApplication;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.Socket;

/**
 * 更多 界面
 */
public class MoreActivity extends Activity implements View.OnClickListener {
	private TextView title;
	private TextView back;
	private TextView tw;
	private Button cancleBtn;
	private Button changeBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView and the title layout
		// set after it, otherwise the custom title bar is not applied.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.more);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_bar);
		((SchoolMessApplication) getApplication()).add(this);
		init(); // 初始化
	}

	/**
	 * 初始化数据
	 */
	private void init() {
		// 初始化页面组件
		cancleBtn = (Button) findViewById(R.id.cancled_btn);
		cancleBtn.setOnClickListener(this);
		changeBtn = (Button) findViewById(R.id.change_mess_btn);
		changeBtn.setOnClickListener(this);

		String mess = "海天考研 一直在您身边，" +
				"考研工具箱是海天教育集团全新打造的一款针对考研学子的备考客户端，这里不仅有新鲜的考研资讯，" +
				"精选的每日一句，准确的常识解读，一手的会员资料，全新的模拟考试，权威的名师答疑，还有优质的特惠课程，" +
				"即时的开课通知，精彩的试听教学，明晰的重要考点，周全的学习督导，畅快的心情发布，扩散的研友地盘，" +
				"一键的拨号咨询。" +
				"一个全新的考研互动平台，考研工具箱时刻支撑你的考研梦想。"; // 这里写要介绍应用的简介
		tw = (TextView) findViewById(R.id.introduction);
		// The version from the application object and the introduction are joined with a newline
		// into the single introduction view.
		tw.setText("应用程序的版本号：" + ((SchoolMessApplication) getApplication()).getVersionNume()
				+ "\n应用程序简介：" + mess);

		back = (TextView) findViewById(R.id.title_back);
		back.setOnClickListener(this);
		title = (TextView) findViewById(R.id.title_text);
		title.setText("更多");
	}

	@Override
	public void onClick(View v) {
		if (v == cancleBtn) {
			SharedPreferences sharedata = MoreActivity.this
					.getSharedPreferences("data", MODE_PRIVATE);
			sharedata.edit().remove("username");
			sharedata.edit().remove("password");
			AlertDialog.Builder builder = new AlertDialog.Builder(MoreActivity.this);
			builder.setTitle(R.string.app_name);
			builder.setMessage("您确定要注销当前用户吗？");
			// Only the positive button performs the logout; everything in this listener runs after
			// the user confirms.
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							SharedPreferences sharedata = MoreActivity.this
									.getSharedPreferences("data", MODE_PRIVATE);
							// All three keys are removed through one editor and written with
							// commit, which writes synchronously before the login screen is
							// started.
							SharedPreferences.Editor editor = sharedata.edit();
							editor.remove("username");
							editor.remove("password");
							editor.remove("state");
							editor.commit(); // 清除用户账号和密码

							SchoolMessApplication sma = (SchoolMessApplication) getApplication();
							Socket socket = sma.getSocket();
							// The socket is only touched when it exists and reports connected, so
							// logout also works when no connection was ever made.
							if (socket != null && socket.isConnected()) {
								try {
									// One urgent byte is sent before closing; a failure is only
									// printed and does not prevent the close below.
									socket.sendUrgentData(0);
								} catch (IOException e) {
									e.printStackTrace();
								}
								try {
									socket.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}

							// The database and print stream are closed only when present, so
							// logout works whether or not they were ever opened.
							SQLiteDatabase db = sma.getDatabase();
							if (db != null && db.isOpen()) {
								db.close(); // 注销时应该关闭数据库
							}
							PrintStream print = sma.getPrint();
							if (print != null)
								print.close();

							OutputStream output = sma.getOutput();
							// Output and input share one try, so an IOException from closing the
							// output skips closing the input.
							try {
								if (output != null)
									output.close();
								InputStream input = sma.getInput();
								if (input != null)
									input.close();
							} catch (IOException e) {
								e.printStackTrace();
							}

							// Login is started before this activity finishes, so the login screen
							// is shown once this one is gone.
							Intent intent = new Intent(MoreActivity.this,
									LoginActivity.class);
							startActivity(intent);
							MoreActivity.this.finish();
						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							arg0.dismiss();
						}
					});
			builder.show();
		}else if(v== changeBtn){
			// Editing user data opens on top without finishing this screen, while back only
			// finishes it.
			Intent intent = new Intent(MoreActivity.this,Modification_userdata.class);
			startActivity(intent);
		} else if (v == back) {
			MoreActivity.this.finish();
		}
	}

}
