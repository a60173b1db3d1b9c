package com.soltaza.haitiankaoyantoolbox;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part, not app code: Robolectric's own shadows fake TabHost, TabActivity and ActivityGroup and never
 * start a tab's activity. These shadows (listed in robolectric.properties) let the framework's real code run.
 */
public class HostShadows {

	/**
	 * An empty shadow class replaces Robolectric's own, so the framework's real TabHost code runs.
	 */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/** Robolectric answers getParent() from a field only its own setParent() fills: give the parent the framework set. */
	@Implements(Activity.class)
	public static class RealParent extends ShadowActivity {
		@Implementation
		protected Activity getParent() {
			// Reads the framework's private field by name; if that field is renamed, this gives
			// nothing.
			return ReflectionHelpers.getField(realActivity, "mParent");
		}
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends RealParent {
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends RealParent {
	}

	/**
	 * Answers false for every intent, so each start goes through as an ordinary activity.
	 */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSandboxActivities {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}
}
