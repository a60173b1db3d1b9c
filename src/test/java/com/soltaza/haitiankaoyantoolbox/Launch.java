package com.soltaza.haitiankaoyantoolbox;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.soltaza.haitiankaoyantoolbox.longinRegister.WelcomeActivity;

/** The start: the host runs the launcher activity and follows it to the screen it opens (mvn -q test -Dtest=Launch). */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	/**
	 * Prints each screen rather than asserting. The welcome screen gets up to 20 s to start the
	 * next one.
	 */
	@Test
	public void launch() {
		Host.begin();
		Activity screen = Host.start(new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class));
		System.out.println(Host.screen(screen));
		screen = Host.follow(20000);
		System.out.println(Host.screen(screen));
	}
}
