/*
 * Robolectric tests of the login screen against the stub accounts. A login with auto-login ticked
 * stores the profile in the "data" preferences, and the server then credits points. A plain login
 * keeps the username but no password. Each refused login shows its own popup and stores nothing.
 */
package com.soltaza.haitiankaoyantoolbox.longinRegister;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.soltaza.haitiankaoyantoolbox.Host;
import com.soltaza.haitiankaoyantoolbox.R;

import mobleapi.Account;
import mobleapi.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Before
	public void begin() {
		Host.begin();
	}

	private Activity loginScreen() {
		return Host.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
	}

	@Test
	public void logInWithAutoLoginSavesTheProfileOpensHomeAndEarnsPoints() {
		Activity login = loginScreen();
		Host.type(login, R.id.username, "wangfang");
		Host.type(login, R.id.password, "wangfang123");
		// With auto-login ticked, the app stores state "1" along with the profile fields checked
		// below.
		Host.click(login, R.id.auto_login);
		Host.click(login, R.id.login);
		assertEquals(MainActivity.class, Host.follow(10000).getClass());
		SharedPreferences data = login.getSharedPreferences("data", Context.MODE_PRIVATE);
		assertEquals("1", data.getString("state", ""));
		assertEquals("wangfang", data.getString("username", ""));
		assertEquals("王芳", data.getString("NickName", ""));
		assertEquals(100, data.getInt("GroupID", 0));
		// The points are credited on the server after home opens, so the test waits up to 5000 ms
		// for Integral to read 865.
		Host.waitFor(() -> "865".equals(StubServer.s(Account.user("wangfang"), "Integral")), 5000);
	}

	@Test
	public void logInWithNeitherBoxTickedKeepsNoPassword() {
		assertEquals(MainActivity.class, Host.logIn("liming", "liming123").getClass());
		SharedPreferences data = RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE);
		assertEquals("liming", data.getString("username", ""));
		assertEquals(null, data.getString("password", null));
	}

	@Test
	public void eachRefusedLoginShowsItsPopup() {
		Activity login = loginScreen();
		// Empty fields are refused first; a wrong password and a locked account are then each
		// refused with their own message.
		Host.click(login, R.id.login);
		Host.waitForPopup("未输入用户名或密码！", 5000);
		Host.type(login, R.id.username, "liming");
		Host.type(login, R.id.password, "wrong123");
		Host.click(login, R.id.login);
		Host.waitForPopup("你输入的用户名或密码不正确!", 5000);
		Host.type(login, R.id.username, "locked_user");
		Host.type(login, R.id.password, "locked123");
		Host.click(login, R.id.login);
		Host.waitForPopup("此用户账号已锁定 ！", 5000);
		// Dismissing the last popup leaves none showing, and no username has been stored.
		Host.click(Host.popup().getContentView().findViewById(R.id.login_error_btn));
		assertEquals(null, Host.popup());
		assertEquals("", login.getSharedPreferences("data", Context.MODE_PRIVATE).getString("username", ""));
	}
}
