/*
 * Robolectric tests of registration. begin() opens the form from the login screen; a code is then
 * requested for the phone number and read from Account.outbox. Registering first checks the terms
 * box, the code, the repeated password, the name and the phone on the device, and only then lets
 * the stub server check the name, phone and code. The agreement link opens a WebView whose page
 * the stub server serves.
 */
package com.soltaza.haitiankaoyantoolbox.longinRegister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.soltaza.haitiankaoyantoolbox.Host;
import com.soltaza.haitiankaoyantoolbox.R;

import mobleapi.Account;
import mobleapi.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	private Activity register;

	@Before
	public void begin() {
		Host.begin();
		Activity login = Host.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		Host.click(login, R.id.new_user);
		register = Host.follow(5000);
	}

	/**
	 * Types all six fields every time, so each case below differs from a valid form in one field
	 * only.
	 */
	private void fill(String name, String mail, String phone, String code, String pwd, String repeat) {
		Host.type(register, R.id.username, name);
		Host.type(register, R.id.email, mail);
		Host.type(register, R.id.phone, phone);
		Host.type(register, R.id.code, code);
		Host.type(register, R.id.password, pwd);
		Host.type(register, R.id.repeat_password, repeat);
	}

	@Test
	public void registerWithThePhoneCodeThenLogIn() throws Exception {
		Host.type(register, R.id.phone, "13912345678");
		Host.click(register, R.id.get_identify_code);
		// The expected toast text begins with a space, exactly as the app shows it.
		Host.waitForToast(" 验证码获取成功！", 5000);
		String code = Account.outbox.get("13912345678");
		fill("xiaoming_88", "xiaoming@haitian.cn", "13912345678", code, "pass_888", "pass_888");
		// On this form the box with id auto_login is the terms agreement; the next test shows that
		// registering without it is refused.
		Host.click(register, R.id.auto_login);
		Host.click(register, R.id.regedit);
		Host.waitForToast("注册成功！", 5000);
		assertEquals(LoginActivity.class, Host.follow(5000).getClass());
		assertEquals(MainActivity.class, Host.logIn("xiaoming_88", "pass_888").getClass());
	}

	@Test
	public void eachLocalCheckAndRefusalShowsItsToast() {
		// Checks made on the device show their toast at once, so getTextOfLatestToast is read
		// straight away; server refusals need waitForToast.
		fill("xiaoming_88", "xiaoming@haitian.cn", "13912345678", "1234", "pass_888", "pass_888");
		Host.click(register, R.id.regedit);
		assertEquals("请确认已查阅并同意相关注册条款！", ShadowToast.getTextOfLatestToast());
		Host.click(register, R.id.auto_login);
		Host.click(register, R.id.regedit);
		// No code has been requested yet, so "1234" fails the code check.
		assertEquals("验证码输入不正确，请重新输入！", ShadowToast.getTextOfLatestToast());
		Host.click(register, R.id.get_identify_code);
		Host.waitForToast(" 验证码获取成功！", 5000);
		String code = Account.outbox.get("13912345678");
		fill("xiaoming_88", "xiaoming@haitian.cn", "13912345678", code, "pass_888", "pass_889");
		Host.click(register, R.id.regedit);
		assertEquals("密码输入不一致，请重新输入！", ShadowToast.getTextOfLatestToast());
		fill("xm", "xiaoming@haitian.cn", "13912345678", code, "pass_888", "pass_888");
		Host.click(register, R.id.regedit);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("用户名输入不合法"));
		fill("xiaoming_88", "xiaoming@haitian.cn", "1391234567", code, "pass_888", "pass_888");
		Host.click(register, R.id.regedit);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("手机号码输入不合法"));
		// The name "liming" is already taken on the stub server.
		fill("liming", "xiaoming@haitian.cn", "13912345678", code, "pass_888", "pass_888");
		Host.click(register, R.id.regedit);
		Host.waitForToast("用户已被占用！", 5000);
		// The code went to the number ending 678, so a form with the number ending 679 fails and
		// no account is created.
		fill("xiaoming_88", "xiaoming@haitian.cn", "13912345679", code, "pass_888", "pass_888");
		Host.click(register, R.id.regedit);
		Host.waitForToast("注册失败！", 5000);
		assertNull(Account.user("xiaoming_88"));
		// Asking for a code for a number that already has an account is refused.
		Host.type(register, R.id.phone, "13800000001");
		Host.click(register, R.id.get_identify_code);
		Host.waitForToast("手机号码已存在！", 5000);
	}

	@Test
	public void theAgreementPageIsServed() throws Exception {
		Host.click(register, R.id.haitian_article);
		Activity agreement = Host.follow(5000);
		String url = shadowOf((WebView) agreement.findViewById(R.id.argree_web)).getLastLoadedUrl();
		assertNotNull(url);
		String page = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(page.contains("海天考研用户注册协议"));
		// The WebID at the end of the loaded URL must match the first entry in the stub's "pages"
		// list.
		assertEquals(StubServer.s(StubServer.first("pages", p -> true), "WebID"), url.replaceAll(".*WebID=", ""));
	}
}
