package com.soltaza.haitiankaoyantoolbox.kaoyanMood;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part, not app code: Robolectric's ShadowActivity answers getParent() from a field of its own that only
 * its setParent() fills, so a tab's activity started by the real LocalActivityManager would have no parent. This
 * gives the parent the framework set (Activity.mParent), as on a phone.
 */
@Implements(Activity.class)
public class TabChildShadow extends ShadowActivity {

	@Implementation
	protected Activity getParent() {
		return ReflectionHelpers.getField(realActivity, "mParent");
	}
}
