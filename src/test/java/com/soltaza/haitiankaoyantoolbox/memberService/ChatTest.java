/*
 * Tests one-to-one chat end to end on a single Phone, switching users by logging out and back in,
 * while StubServer holds the messages, friendships and blacklist. A message goes from the chat
 * screen's send button to the server. It reaches the other user through ApplicationService, which
 * Phone runs when MainActivity asks and which polls at the pace set in begin. The helpers turn
 * chat list rows into "<" and ">" strings and wait on row counts, so a check also waits for a
 * message to arrive. end closes the Phone so the screens and the service do not outlive the test.
 */
package com.soltaza.haitiankaoyantoolbox.memberService;

import static com.soltaza.haitiankaoyantoolbox.memberService.Phone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.soltaza.haitiankaoyantoolbox.Host;
import com.soltaza.haitiankaoyantoolbox.R;
import com.soltaza.haitiankaoyantoolbox.util.DB_util;
import com.soltaza.haitiankaoyantoolbox.util.SchoolMessApplication;

import mobleapi.Social;
import mobleapi.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	private Phone phone;

	@Before
	public void begin() {
		Host.begin();
		// A new Phone per test has its own screen stack and service controller. Because begin runs
		// Host.begin first, the Phone is built after that call.
		phone = new Phone();
		// the stand-in asks the phones to poll every second when no chat screen is up, and the phone starts at that pace
		StubServer.data.getAsJsonObject("poll").addProperty("Time", "1000");
		((SchoolMessApplication) phone.app).setLunxuntime(1000);
	}

	@After
	public void end() {
		phone.close();
	}

	private static ListView friends(Activity hub) {
		// Waiting for exactly one row means each test here expects the logged-in user to have a
		// single friend, at index 0.
		return people(hub, "GoodFrident_F", 1);
	}

	private Activity chatWithFirstFriend(Activity hub) {
		Host.clickItem(friends(hub), 0);
		// The click makes the app ask for the chat screen, and follow starts it and puts it on top
		// of the Phone's stack.
		return phone.follow();
	}

	/** The chat bubbles, "<" what the friend wrote, ">" mine, once there are this many. */
	private static List<String> bubbles(Activity window, int count) {
		// list waits until the adapter holds exactly count rows, so calling bubbles also waits for
		// the expected messages. Each row is built fresh through the adapter, so it reflects the
		// current data.
		ListView list = list(window, R.id.chat_window_listview, count);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			View row = row(list, i);
			// A visible left item marks a received message, read from the left bubble. Otherwise
			// the right bubble holds what this user sent. For example, a left row with text 在吗
			// becomes "<在吗".
			boolean left = row.findViewById(R.id.chat_window_left_item).getVisibility() == View.VISIBLE;
			out.add((left ? "<" : ">") + text(row, left ? R.id.chat_current_pop_left : R.id.chat_current_pop_right));
		}
		return out;
	}

	private static void send(Activity window, String text) {
		Host.type(window, R.id.chat_content, text);
		Host.click(window, R.id.chat_send);
	}

	/** What the friend's phone sends. */
	private static void sendAs(String from, String to, String text) throws Exception {
		// Calls the stub's SendMessage endpoint on local port 18080 directly, so the message
		// enters the server without passing through this phone's screens. The text is URL-encoded
		// as UTF-8, and the reply is read fully and dropped so the request completes.
		new URL("http://127.0.0.1:18080/API/MobleAPI/SendMessage.ashx?UserName=" + from + "&ToUserName=" + to + "&InfoContent="
				+ URLEncoder.encode(text, "UTF-8")).openStream().readAllBytes();
	}

	/** Out of the chat and the hub, then Back on home and 确定: logged out. */
	private void logOut() {
		// title_back only finishes the screen inside the app. phone.back then pops it and resumes
		// the one below, so each click must be followed by a back, first for the chat and then for
		// the hub.
		Host.click(phone.top(), R.id.title_back);
		phone.back();
		Host.click(phone.top(), R.id.title_back);
		// On home the Back key raises a confirm dialog, and its positive button logs out. The app
		// then starts the login screen, which follow puts on top so the next logIn reuses it.
		phone.back().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Host.click(dialog().getButton(DialogInterface.BUTTON_POSITIVE));
		phone.follow();
	}

	private boolean hasNew(Activity hub) {
		// The have_msg marker on the first friend row is how the hub shows unread messages from
		// that friend.
		return row(friends(hub), 0).findViewById(R.id.have_msg).getVisibility() == View.VISIBLE;
	}

	@Test
	public void aChatBetweenTwoUsersBothWaysThroughThePollingService() {
		Activity window = chatWithFirstFriend(phone.hub("liming", "liming123"));
		send(window, "王芳 你好");
		// The space typed between the two words is expected to be gone from the bubble. The server
		// is then expected to hold exactly one message addressed to the other user.
		assertEquals(List.of(">王芳你好"), bubbles(window, 1));
		assertEquals(1, StubServer.where("messages", m -> StubServer.s(m, "ToUserName").equals("wangfang")).size());
		logOut();

		// on wangfang's phone the service brings it: kept and notified
		Activity main = phone.logIn("wangfang", "wangfang123");
		NotificationManager notes = (NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification can only appear because Phone.services ran the service that
		// MainActivity started after this login, and the service polled the stub.
		Host.waitFor(() -> shadowOf(notes).getAllNotifications().size() == 1, 10000);
		Notification note = shadowOf(notes).getAllNotifications().get(0);
		assertEquals("王芳你好", note.tickerText.toString());
		// The notification's pending intent is expected to open the chat window with the sender's
		// UserBean, so tapping it leads straight to that conversation.
		Intent opens = shadowOf(note.contentIntent).getSavedIntent();
		assertEquals(Chat_current_window.class.getName(), opens.getComponent().getClassName());
		assertEquals("liming", ((UserBean) opens.getSerializableExtra("userbean")).getUserName());
		// Reads the app's local SQLite database through DB_util. The userdata row of the previous
		// user must survive another user's login.
		try (Cursor mine = new DB_util(main, null, 1).getReadableDatabase().rawQuery("select * from userdata where username='liming'", null)) {
			assertEquals("the cached avatar of liming, who used this phone before, stays his", 1, mine.getCount());
		}
		Activity hub = phone.open(main, R.id.goodFriendImg);
		assertTrue(hasNew(hub));
		window = chatWithFirstFriend(hub);
		assertEquals(List.of("<王芳你好"), bubbles(window, 1));
		send(window, "在的");
		// Waiting for two bubbles makes sure the reply was shown before logging out. Its content
		// is checked again from the first user's side below.
		bubbles(window, 2);
		logOut();

		window = chatWithFirstFriend(phone.hub("liming", "liming123"));
		assertEquals(List.of(">王芳你好", "<在的"), bubbles(window, 2));
	}

	@Test
	public void aMessageReachesTheOpenChatWindowThenTheRecentChatsAndTheHistory() throws Exception {
		Activity hub = phone.hub("wangfang", "wangfang123");
		Activity window = chatWithFirstFriend(hub);
		// The message arrives while this chat window is open, so the window itself is expected to
		// show it.
		sendAs("liming", "wangfang", "在吗");
		assertEquals(List.of("<在吗"), bubbles(window, 1));
		Host.click(window, R.id.title_back);
		phone.back();
		// radio_2 switches the hub to its recent-chats tab. The sender is expected to be its only
		// row.
		Host.click(hub, R.id.radio_2);
		ListView recent = people(hub, "Chat_F", 1);
		assertEquals("李明", name(recent, 0));
		Host.clickItem(recent, 0);
		window = phone.follow();
		Host.click(window, R.id.title_right);
		// choose matches the menu text exactly and throws AssertionError if no item has that
		// wording.
		choose("查看历史记录");
		Activity history = phone.follow();
		assertEquals(List.of("<在吗"), bubbles(history, 1));
		// The history screen reuses the chat layout but hides its send bar.
		assertEquals(View.GONE, history.findViewById(R.id.chat_window_bottom_send_layout).getVisibility());
		// awayAndBack pauses, stops, restarts and resumes the history screen, so the delete below
		// is tested on a screen that has come back.
		phone.awayAndBack();
		Host.click(history, R.id.title_right);
		choose("删除");
		// Waits until the list is empty after deleting, then checks that the chat_content table
		// was emptied too.
		list(history, R.id.chat_window_listview, 0);
		try (Cursor kept = new DB_util(history, null, 1).getReadableDatabase().rawQuery("select * from chat_content", null)) {
			assertEquals(0, kept.getCount());
		}
	}

	@Test
	public void aMessageSentJustBeforeLeavingTheChatIsKept() {
		Activity window = chatWithFirstFriend(phone.hub("liming", "liming123"));
		// Both the send and leaving the chat happen inside the lock, so the send's reply can only
		// be handled after the chat screen is gone. The row must still be stored with mark
		// 'false'.
		synchronized (StubServer.class) { // the service answers only once the chat is gone
			send(window, "晚安");
			Host.click(window, R.id.title_back);
			phone.back();
		}
		Host.waitFor(() -> {
			try (Cursor kept = new DB_util(phone.app, null, 1).getReadableDatabase().rawQuery(
					"select * from chat_content where usercontent='晚安' and mark='false'", null)) {
				return kept.getCount() == 1;
			}
		}, 10000);
	}

	@Test
	public void aMessageWhileOnlyTheFriendsListIsOpenIsMarkedAndKept() throws Exception {
		Activity hub = phone.hub("wangfang", "wangfang123");
		// Gives the hub half a second to run, so the check for no marker is made after the list
		// has loaded.
		settle(500);
		assertEquals(false, hasNew(hub));
		sendAs("liming", "wangfang", "今晚一起自习");
		// With only the friends list open, the polled message must raise the marker. Opening the
		// chat then shows the message.
		Host.waitFor(() -> hasNew(hub), 10000);
		assertEquals(List.of("<今晚一起自习"), bubbles(chatWithFirstFriend(hub), 1));
	}

	@Test
	public void blacklistingAFriendFromTheChat() {
		Activity hub = phone.hub("liming", "liming123");
		Activity window = chatWithFirstFriend(hub);
		// Text of only spaces is refused with a toast, so nothing is sent.
		send(window, "  ");
		Host.waitForToast("内容不能为空", 5000);
		Host.click(window, R.id.title_right);
		choose("拉入黑名单");
		Host.waitForToast("操作成功", 5000);
		assertNull(Social.friendship("liming", "wangfang"));
		// Checks that the friendship is gone and a blacklist entry was added. The filter leaves
		// out an entry for another name, so only the new entry is read.
		assertEquals("wangfang", StubServer.s(StubServer.first("blacklist", b -> StubServer.s(b, "UserName").equals("liming") && !StubServer.s(b, "BlackUserName").equals("zhouqiang")), "BlackUserName"));
		Host.click(window, R.id.title_back);
		// back with the tab name hands the chat's result to the hub as the friends tab's request.
		// The friends list is then expected to become empty.
		phone.back("GoodFrident_F");
		people(hub, "GoodFrident_F", 0);
	}
}
