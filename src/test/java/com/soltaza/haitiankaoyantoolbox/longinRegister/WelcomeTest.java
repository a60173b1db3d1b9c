/*
 * Drives the splash screen under Robolectric to each screen it can lead to. Before launch, each
 * test sets up the saved login state in the "data" preferences, the network state or the version
 * that StubServer reports. It then launches WelcomeActivity and uses Host.follow to get the next
 * activity the splash starts. It checks which class that activity is, and what it shows or has
 * stored. The auto-login case also checks that the profile from the login reply lands in the same
 * preferences file that the assertions read.
 */
package com.soltaza.haitiankaoyantoolbox.longinRegister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.soltaza.haitiankaoyantoolbox.Host;
import com.soltaza.haitiankaoyantoolbox.R;

import mobleapi.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

	@Before
	public void begin() {
		// JUnit runs this before each test. Every test below then launches the splash itself
		// through startApp.
		Host.begin();
	}

	private Activity startApp() {
		return Host.start(new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class));
	}

	/**
	 * Writes the saved-login keys into the "data" file that the assertions later read. It uses
	 * commit rather than apply so the values are written before startApp runs. State "1" is
	 * expected to lead to home through auto-login, and "2" only to fill the login form, as the
	 * tests below show.
	 */
	private void saved(String state, String user, String password) {
		RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE).edit()
				.putString("state", state).putString("username", user).putString("password", password).commit();
	}

	@Test
	public void splashGoesOnToLoginWhenNothingIsSaved() {
		startApp();
		// With no saved state, the splash is expected to move on to the login screen rather than
		// to home.
		assertEquals(LoginActivity.class, Host.follow(20000).getClass());
	}

	@Test
	public void withoutNetworkTheSplashGoesOnToLogin() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing the active network info through the ConnectivityManager shadow makes the app
		// see no connection. A shorter wait is then enough for the login screen.
		shadowOf(cm).setActiveNetworkInfo(null);
		startApp();
		assertEquals(LoginActivity.class, Host.follow(5000).getClass());
	}

	@Test
	public void savedAutoLoginOpensHomeWithTheProfile() {
		saved("1", "zhangwei", "zhangwei123");
		startApp();
		Activity home = Host.follow(20000);
		assertEquals(MainActivity.class, home.getClass());
		// The defaults "" and 0 make the equality fail if the nickname or group from the login
		// reply was never written to the preferences.
		assertEquals("张伟", home.getSharedPreferences("data", Context.MODE_PRIVATE).getString("NickName", ""));
		assertEquals(200, home.getSharedPreferences("data", Context.MODE_PRIVATE).getInt("GroupID", 0));
	}

	@Test
	public void rememberedPasswordFillsTheLoginScreen() {
		saved("2", "liming", "liming123");
		startApp();
		Activity login = Host.follow(20000);
		assertEquals("liming", ((TextView) login.findViewById(R.id.username)).getText().toString());
		assertEquals("liming123", ((TextView) login.findViewById(R.id.password)).getText().toString());
		assertTrue(((CheckBox) login.findViewById(R.id.save_pwd)).isChecked());
		// With state "2" the password is remembered but auto-login is off. So only save_pwd is
		// ticked while both fields are filled.
		assertTrue(!((CheckBox) login.findViewById(R.id.auto_login)).isChecked());
	}

	@Test
	public void anOfferedUpdateCanBeDeclined() {
		// Changes the version the stub reports as current so it no longer matches the app's
		// version, which makes the splash offer an update in a list dialog.
		StubServer.data.getAsJsonObject("version").addProperty("current", "v1.1.0");
		startApp();
		Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20000);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本v1.1.0，是否更新？", shadowOf(dialog).getTitle().toString());
		// Item index 1 is the dialog's second choice. Picking it is expected to decline the update
		// and let the splash go on to login.
		shadowOf(dialog).clickOnItem(1);
		assertEquals(LoginActivity.class, Host.follow(5000).getClass());
	}
}
