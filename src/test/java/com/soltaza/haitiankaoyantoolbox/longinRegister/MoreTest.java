/*
 * Robolectric test of the More screen, reached by a full start from the welcome screen. More shows
 * the version and opens profile editing. Logging out clears the stored login, so the next start
 * stays on the login screen.
 */
package com.soltaza.haitiankaoyantoolbox.longinRegister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.soltaza.haitiankaoyantoolbox.Host;
import com.soltaza.haitiankaoyantoolbox.R;

@RunWith(RobolectricTestRunner.class)
public class MoreTest {

	@Before
	public void begin() {
		Host.begin();
	}

	@Test
	public void moreShowsTheVersionEditsTheProfileAndLogsOutForGood() {
		Intent start = new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class);
		Host.start(start);
		// The welcome screen passes to login on its own, so up to 20000 ms is allowed.
		Activity login = Host.follow(20000);
		Host.type(login, R.id.username, "liming");
		Host.type(login, R.id.password, "liming123");
		// Auto-login is ticked so that there is a stored login for the logout to clear.
		Host.click(login, R.id.auto_login);
		Host.click(login, R.id.login);
		Activity home = Host.follow(10000);
		Host.click(home, R.id.moreImg);
		Activity more = Host.follow(5000);
		assertTrue(((TextView) more.findViewById(R.id.introduction)).getText().toString().startsWith("应用程序的版本号：v1.0.9"));
		Host.click(more, R.id.change_mess_btn);
		assertEquals("memberService.Modification_userdata", Host.nextStarted().getComponent().getShortClassName().substring(1));
		Host.click(more, R.id.cancled_btn);
		Host.click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals(LoginActivity.class, Host.follow(5000).getClass());
		SharedPreferences data = more.getSharedPreferences("data", Context.MODE_PRIVATE);
		// State and username must both be empty, so their concatenation checks the two at once.
		assertEquals("", data.getString("state", "") + data.getString("username", ""));
		// A fresh start from the welcome screen now ends on login and not on home.
		Host.start(start);
		assertEquals(LoginActivity.class, Host.follow(20000).getClass());
	}
}
