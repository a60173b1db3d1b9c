/*
 * Robolectric tests of password recovery. begin() opens the recovery screen from the login screen,
 * and a code is then requested by phone or by mail. The change screen that follows needs the code
 * stored in Account.outbox, a matching repeat and a valid format before the stub account's
 * password changes. ok() dismisses a result popup by pressing its button.
 */
package com.soltaza.haitiankaoyantoolbox.longinRegister;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.PopupWindow;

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
public class FindPwdTest {

	/**
	 * Recovery screen opened by begin() before each test.
	 */
	private Activity find;

	@Before
	public void begin() {
		Host.begin();
		Activity login = Host.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		Host.click(login, R.id.find_pwd);
		find = Host.follow(5000);
	}

	private void ok(PopupWindow popup) {
		Host.click(popup.getContentView().findViewById(R.id.login_error_btn));
	}

	@Test
	public void resetByPhoneNeedsTheSentCodeAndTheRepeatThenLogsIn() {
		// On this screen the phone number goes into the field with id password.
		Host.type(find, R.id.password, "13800000002");
		Host.click(find, R.id.phone_send);
		ok(Host.waitForPopup("验证码获取成功", 5000));
		Activity change = Host.follow(5000);
		assertEquals(ChangePwdActivity.class, change.getClass());
		Host.type(change, R.id.password, "newpass_1");
		Host.type(change, R.id.repeat_pwd, "newpass_1");
		Host.click(change, R.id.send);
		// No code has been typed yet, so the change is refused and the stored password is
		// unchanged.
		ok(Host.waitForPopup("修改失败", 5000));
		assertEquals("wangfang123", StubServer.s(Account.user("wangfang"), "PassWord"));
		// The code is read from Account.outbox under the number it was sent to.
		Host.type(change, R.id.identify_code, Account.outbox.get("13800000002"));
		Host.type(change, R.id.repeat_pwd, "newpass_2");
		Host.click(change, R.id.send);
		ok(Host.waitForPopup("密码输入不一致", 5000));
		assertEquals("wangfang123", StubServer.s(Account.user("wangfang"), "PassWord"));
		Host.type(change, R.id.repeat_pwd, "newpass_1");
		Host.click(change, R.id.send);
		ok(Host.waitForPopup("修改成功", 5000));
		// After a successful change no password is kept in the "data" preferences, and the app
		// returns to login, where the new password works.
		assertEquals(null, change.getSharedPreferences("data", Context.MODE_PRIVATE).getString("password", null));
		assertEquals(LoginActivity.class, Host.follow(5000).getClass());
		assertEquals(MainActivity.class, Host.logIn("wangfang", "newpass_1").getClass());
	}

	@Test
	public void unknownOrMalformedAddressesAreRefused() {
		// A number with no account fails at the sending step, and a mail address without "@" is
		// refused as malformed before a valid address gets a code.
		Host.type(find, R.id.password, "13811112222");
		Host.click(find, R.id.phone_send);
		Host.waitForPopup("手机验证码发送失败", 5000);
		Host.type(find, R.id.mailbox, "wangfang.haitian.cn");
		Host.click(find, R.id.mail_send);
		Host.waitForPopup("邮箱格式不正确", 5000);
		Host.type(find, R.id.mailbox, "wangfang@haitian.cn");
		Host.click(find, R.id.mail_send);
		ok(Host.waitForPopup("验证码获取成功", 5000));
		Activity change = Host.follow(5000);
		Host.type(change, R.id.identify_code, Account.outbox.get("wangfang@haitian.cn"));
		// "abc" fails the password format check even with a valid code and a matching repeat.
		Host.type(change, R.id.password, "abc");
		Host.type(change, R.id.repeat_pwd, "abc");
		Host.click(change, R.id.send);
		Host.waitForPopup("密码格式不正确", 5000);
	}
}
