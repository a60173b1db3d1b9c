package com.soltaza.haitiankaoyantoolbox.memberService;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Deque;

import android.app.*;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import com.soltaza.haitiankaoyantoolbox.Host;
import com.soltaza.haitiankaoyantoolbox.R;
import com.soltaza.haitiankaoyantoolbox.learnPlan.ApplicationService;
import com.soltaza.haitiankaoyantoolbox.longinRegister.LoginActivity;
import com.soltaza.haitiankaoyantoolbox.util.SchoolMessApplication;

/**
 * The host's part, as the system does it: the screen the user leaves is paused and stopped, one that finishes goes and
 * the one below comes back with its result; the service MainActivity starts and stops is run (Robolectric only
 * records startService). Plus the look-ups the tests share. It starts with no downloaded e-books.
 */
class Phone {
	/**
	 * Where the member centre saves e-books; the constructor empties it so files left by an
	 * earlier test do not count as downloaded.
	 */
	static final File BOOKS = new File("/sdcard/haitian/book");
	final Application app = RuntimeEnvironment.getApplication();
	private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
	private final Deque<Intent> intents = new ArrayDeque<>();
	private ServiceController<ApplicationService> service;
	private int startId;

	Phone() {
		// listFiles() gives null when the folder does not exist yet.
		File[] old = BOOKS.listFiles();
		for (int i = 0; old != null && i < old.length; i++) {
			old[i].delete();
		}
	}

	@SuppressWarnings("unchecked")
	Activity start(Intent intent) {
		// As on a device, the leaving screen pauses before the new one is set up, and stops only
		// after.
		ActivityController<? extends Activity> left = screens.peek();
		if (left != null) {
			left.pause();
		}
		try {
			// The class comes from the intent's component, so every intent followed must name its
			// activity.
			screens.push(Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup());
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
		// intents stays in step with screens, so back() can give the result with the intent that
		// started the screen.
		intents.push(intent);
		if (left != null) {
			left.stop();
		}
		// A lifecycle step may have started or stopped the service.
		services();
		return top();
	}

	Activity top() {
		return screens.peek().get();
	}

	/** Starts the next screen the app asked for. */
	Activity follow() {
		return start(Host.waitForStarted(10000));
	}

	Activity open(Activity on, int id) {
		Host.click(on, id);
		return follow();
	}

	/** The user leaves the app from the top screen (Home) and comes back to it. */
	Activity awayAndBack() {
		screens.peek().pause().stop().restart().resume();
		return top();
	}

	/** The top screen has finished: it goes, the one below comes back (with the result, if it asked for one). */
	Activity back() {
		return back(null);
	}

	/**
	 * The same when a tab's screen inside the hub asked for the result (request code 0, as they all do): the system
	 * hands it to the hub with the tab's id, and the hub passes it on; Robolectric alone would not.
	 */
	Activity back(String tab) {
		ActivityController<? extends Activity> gone = screens.pop();
		Intent started = intents.pop();
		// The finished screen pauses, the one below restarts, gets the result and resumes. Only
		// then does the finished one stop and go.
		ShadowActivity result = shadowOf(gone.pause().get());
		Activity below = screens.peek().restart().get();
		if (tab != null) {
			// Called by reflection because it is not public. The tab's id as the target makes the
			// hub hand the result to that tab.
			ReflectionHelpers.callInstanceMethod(below, "dispatchActivityResult", from(String.class, tab), from(int.class, 0),
					from(int.class, result.getResultCode()), from(Intent.class, result.getResultIntent()),
					from(ComponentCaller.class, null), from(String.class, "ACTIVITY_RESULT"));
		} else {
			try {
				shadowOf(below).receiveResult(started, result.getResultCode(), result.getResultIntent());
			} catch (RuntimeException notForResult) {
			}
		}
		screens.peek().resume();
		gone.stop().destroy();
		services();
		return top();
	}

	/** Logs in on the login screen on top (or a new one); gives the home screen. */
	Activity logIn(String user, String password) {
		// Reuses a login screen left on top, as after logging out, instead of stacking a second
		// one.
		Activity login = !screens.isEmpty() && top() instanceof LoginActivity ? top() : start(new Intent(app, LoginActivity.class));
		Host.type(login, R.id.username, user);
		Host.type(login, R.id.password, password);
		Host.click(login, R.id.login);
		return follow();
	}

	void services() {
		// A stop request ends the running service before this round's starts, so a stop followed
		// by a start gives a new instance.
		if (shadowOf(app).getNextStoppedService() != null && service != null) {
			service.destroy();
			service = null;
		}
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			if (service == null) {
				// One instance while it runs; each later start only gets startCommand with a
				// rising start id.
				service = Robolectric.buildService(ApplicationService.class, i).create();
			}
			service.startCommand(0, ++startId);
		}
	}

	/**
	 * The end of the run: the screens go, the service stops and its polling thread ends with it; the poll pace goes back
	 * to the app's default.
	 */
	void close() {
		while (!screens.isEmpty()) {
			screens.pop().pause().stop().destroy();
		}
		if (service != null) {
			service.destroy();
		}
		// The saved username is removed so a later run does not begin with it.
		app.getSharedPreferences("data", Context.MODE_PRIVATE).edit().remove("username").commit();
		// Both the static and the instance poll pace go back to 60000 ms, since ChatTest lowers
		// the instance one.
		SchoolMessApplication.setLunxuntime1(60000);
		((SchoolMessApplication) app).setLunxuntime(60000);
	}

	/** The home bottom bar's friends button: the hub, on 我的好友. */
	Activity hub(String user, String password) {
		return open(logIn(user, password), R.id.goodFriendImg);
	}

	/** A tab's screen inside the friends hub. */
	static Activity tab(Activity hub, String name) {
		// Tab screens live in the hub's LocalActivityManager under their tag, not on this stack.
		return ((ActivityGroup) hub).getLocalActivityManager().getActivity(name);
	}

	/** The list of a hub's tab once it holds this many people. */
	static ListView people(Activity hub, String tab, int rows) {
		return list(tab(hub, tab), R.id.chat_list, rows);
	}

	static String name(ListView people, int position) {
		return text(row(people, position), R.id.chat_list_username);
	}

	/** A list once it holds this many rows. */
	static ListView list(Activity screen, int id, int rows) {
		ListView list = (ListView) screen.findViewById(id);
		// Waits for an exact count, not at least that many, for up to 10 s.
		Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows, 10000);
		return list;
	}

	static View row(ListView list, int position) {
		// A new row view from the adapter, so it shows current data rather than what was last
		// drawn.
		return list.getAdapter().getView(position, null, list);
	}

	static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	static String text(View view, int id) {
		return String.valueOf(((android.widget.TextView) view.findViewById(id)).getText());
	}

	/** Lets the app run on its own for a while. */
	static void settle(long ms) {
		long end = System.currentTimeMillis() + ms;
		// The timeout is 5 s past the deadline so the time check, not the timeout, ends the wait.
		Host.waitFor(() -> System.currentTimeMillis() > end, ms + 5000);
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void waitForDialog(String message) {
		Host.waitFor(() -> dialog() != null && message.equals(String.valueOf(shadowOf(dialog()).getMessage())), 10000);
	}

	/** Picks an item of the latest list dialog. */
	static void choose(String item) {
		CharSequence[] items = shadowOf(dialog()).getItems();
		for (int i = 0; i < items.length; i++) {
			if (items[i].toString().equals(item)) {
				shadowOf(dialog()).clickOnItem(i);
				Host.waitFor(() -> true, 100);
				return;
			}
		}
		// A missing item fails the test with the item's text.
		throw new AssertionError("no item " + item);
	}
}
