package com.soltaza.haitiankaoyantoolbox.longinRegister;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.soltaza.haitiankaoyantoolbox.Host;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

	@Test
	public void splashGoesOnToLoginWhenNothingIsSaved() {
		Host.begin();
		Host.start(new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class));
		assertEquals(LoginActivity.class, Host.follow(20000).getClass());
	}
}
