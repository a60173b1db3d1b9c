package com.soltaza.haitiankaoyantoolbox;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.soltaza.haitiankaoyantoolbox.longinRegister.LoginActivity;

import mobleapi.Account;
import mobleapi.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** The host's part of a run: the phone's storage, the main looper, starting the activities the app asks for. */
public class Host {

	/** Before each run: the phone, and the stand-in web API on this machine, back to its seed data. */
	public static void begin() {
		// Storage comes first, so the app finds /sdcard mounted before anything runs.
		phone();
		StubServer.start();
		// Reset after start, so a server left running from an earlier run also returns to its seed
		// data.
		StubServer.reset();
		Account.outbox.clear();
		// Every activity started from here on has its extras passed through a parcel.
		ShadowInstrumentation.getInstrumentation().addMonitor(PARCELLING);
	}

	/** As the system does on a phone: a started activity's extras are parcelled when it is started. */
	private static final Instrumentation.ActivityMonitor PARCELLING = new Instrumentation.ActivityMonitor() {
		@Override
		public Instrumentation.ActivityResult onStartActivity(Intent intent) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				Parcel p = Parcel.obtain();
				extras.writeToParcel(p, 0);
				p.setDataPosition(0);
				Bundle copy = new Bundle();
				copy.readFromParcel(p);
				// Bundle reads its parcel lazily, and size() forces the read here rather than
				// later in the activity.
				copy.size();
				intent.replaceExtras(copy);
			}
			// Null lets the start go ahead; the monitor only rewrites the extras.
			return null;
		}
	};

	/** Logs in on the real login screen and gives the home screen it opens. */
	public static Activity logIn(String user, String password) {
		Activity login = start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		type(login, R.id.username, user);
		type(login, R.id.password, password);
		click(login, R.id.login);
		return follow(10000);
	}

	/** A phone's /sdcard, the same place through both ways the code reaches it. */
	public static void phone() {
		// The directory is created as a plain File and also registered as external storage. Code
		// using either "/sdcard" or Environment then reaches the same files.
		new File("/sdcard").mkdirs();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageDirectory(new File("/sdcard").toPath());
	}

	/** Lets the main looper run (timers included) until the condition holds, or fails after the timeout. */
	public static void waitFor(BooleanSupplier condition, long timeoutMs) {
		// The deadline is wall-clock time, while each round moves looper time on by 100 ms. Timers
		// posted with long delays therefore fire well before the deadline.
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// Checked after the first idle, so even a condition already true lets the looper run
			// once.
			if (condition.getAsBoolean()) {
				return;
			}
			// The condition is checked before the deadline, so one met on the last round still
			// passes.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				// Real time for background threads, such as requests to the stub server, to make
				// progress.
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The next activity the app started, or null. */
	public static Intent nextStarted() {
		// Robolectric removes the intent it returns, so each start can be taken only once.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Starts the activity an intent names, as the system would. */
	@SuppressWarnings("unchecked")
	public static Activity start(Intent intent) {
		try {
			// Needs an explicit intent; one without a component fails on getComponent().
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** Waits for the next activity the app starts, and gives its Intent. */
	public static Intent waitForStarted(long timeoutMs) {
		// The array carries the intent out of the lambda. nextStarted() consumes it, so it cannot
		// be fetched a second time.
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = nextStarted()) != null, timeoutMs);
		return next[0];
	}

	/** Waits for the activity that `from` starts, and starts it. */
	public static Activity follow(long timeoutMs) {
		return start(waitForStarted(timeoutMs));
	}

	/** Logs in and taps a tile of the home grid: the tool it opens. */
	public static Activity tile(String user, String password, int position) {
		clickItem((GridView) logIn(user, password).findViewById(R.id.toolboxGridview), position);
		return follow(5000);
	}

	/** Types into a text field of the activity. */
	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** Taps a view and lets the main looper run what the tap posted. */
	public static void click(View view) {
		view.performClick();
		// idle() runs only what is due now; delayed messages wait for waitFor.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void click(Activity activity, int id) {
		click(activity.findViewById(id));
	}

	/** Taps the item at a position of a list or grid. */
	public static void clickItem(AdapterView<?> list, int position) {
		// The click gets a freshly built row view, not the one on screen. Listeners should rely on
		// position and id only.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for a toast with this text. */
	public static void waitForToast(String text, long timeoutMs) {
		waitFor(() -> ShadowToast.showedToast(text), timeoutMs);
	}

	/** The popup window shown last (ShareData.showPopWindow and the screens' own copies of it), or null. */
	public static PopupWindow popup() {
		PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// A dismissed popup counts as none.
		return pw != null && pw.isShowing() ? pw : null;
	}

	/** Waits for a popup whose text holds this, and gives the popup. */
	public static PopupWindow waitForPopup(String text, long timeoutMs) {
		waitFor(() -> popup() != null && texts(popup().getContentView()).contains(text), timeoutMs);
		return popup();
	}

	/** The text of all visible views under a view. */
	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	/** The screen as a user reads it: the title, then the text of each visible view. */
	public static String screen(Activity activity) {
		StringBuilder sb = new StringBuilder("[" + activity.getClass().getSimpleName() + "] ");
		// Searched from the decor view, because a custom title bar lies outside
		// android.R.id.content.
		View title = activity.getWindow().getDecorView().findViewById(R.id.title_text);
		sb.append(title instanceof TextView ? ((TextView) title).getText() : activity.getTitle()).append('\n');
		collect(activity.findViewById(android.R.id.content), sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		// A view that is not VISIBLE is skipped together with all its children.
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			// The label is "edit" for text fields, "[x]" or "[ ]" for checkable views, else the
			// class's simple name, e.g. "  Button: OK".
			String kind = view instanceof EditText ? "edit" : view instanceof CompoundButton
					? (((CompoundButton) view).isChecked() ? "[x]" : "[ ]") : view.getClass().getSimpleName();
			String text = tv.getText().toString();
			// An empty field shows its hint in parentheses, so an unfilled form still reads as it
			// looks.
			if (text.isEmpty() && tv.getHint() != null) {
				text = "(" + tv.getHint() + ")";
			}
			sb.append("  ").append(kind).append(": ").append(text).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), sb);
			}
		}
	}
}
