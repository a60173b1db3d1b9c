/*
 * Tests the friends hub and the screens opened from it: the tabs for friends, requests, recent
 * chats and blacklist, friend search, the found-user page, and the user's own profile. Everything
 * runs on a Phone logged in against StubServer. Tests switch tabs with the hub's radio buttons and
 * read each tab's list through Phone.people. They check both what the screen shows and the server
 * records, through Social, Account and StubServer. Some tests change StubServer.data before or
 * during a run, taking the StubServer.class lock while they swap an entry.
 */
package com.soltaza.haitiankaoyantoolbox.memberService;

import static com.soltaza.haitiankaoyantoolbox.memberService.Phone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.soltaza.haitiankaoyantoolbox.Host;
import com.soltaza.haitiankaoyantoolbox.R;

import mobleapi.Account;
import mobleapi.Social;
import mobleapi.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FriendsHubTest {
	private Phone phone;

	@Before
	public void begin() {
		Host.begin();
		phone = new Phone();
	}

	@After
	public void end() {
		phone.close();
	}

	@Test
	public void friendsARequestAcceptedAndANewFriendAsked() {
		Activity hub = phone.hub("liming", "liming123");
		ListView friends = people(hub, "GoodFrident_F", 1);
		assertEquals("王芳", name(friends, 0));
		// The level title in the friend row is the expected label for that friend's group.
		assertEquals("考研达人", text(row(friends, 0), R.id.chat_list_level));
		Host.click(hub, R.id.radio_1);
		ListView asks = people(hub, "Request_F", 1);
		assertEquals("陈静", name(asks, 0));
		assertEquals("一起考研吧", text(row(asks, 0), R.id.chat_list_message));
		Host.clickItem(asks, 0);
		// Accepting must empty the request tab and create the friendship on the server. Back on
		// the friends tab, the new friend then appears as the second row.
		choose("同意");
		Host.waitForToast("操作成功", 5000);
		people(hub, "Request_F", 0);
		assertNotNull(Social.friendship("liming", "chenjing"));
		Host.click(hub, R.id.radio_3);
		friends = people(hub, "GoodFrident_F", 2);
		assertEquals("陈静", name(friends, 1));

		Activity find = phone.open(hub, R.id.title_right);
		Host.type(find, R.id.chat_addfriend_mailbox_phone, "13800000003");
		Activity found = phone.open(find, R.id.chat_addfriend_select);
		String screen = Host.screen(found);
		assertTrue(screen, screen.contains("张伟") && screen.contains("考研学霸") && screen.contains("五星用户享受的特权待遇"));
		Host.type(found, R.id.chat_frienddata_message, "一起冲刺吧");
		Host.click(found, R.id.chat_frienddata_addsubmit);
		// This confirmation comes as a dialog title, not a message, so waitForDialog cannot be
		// used. The stored request must carry the typed text.
		Host.waitFor(() -> dialog() != null && "请求已经发出，请耐心等候回执".equals(String.valueOf(shadowOf(dialog()).getTitle())), 10000);
		assertEquals("一起冲刺吧", StubServer.s(Social.request("liming", "zhangwei"), "RequestContent"));
	}

	@Test
	public void aRequestRefusedAndOneFromSomeoneAlreadyAFriend() {
		Activity hub = phone.hub("liming", "liming123");
		Host.click(hub, R.id.radio_1);
		Host.clickItem(people(hub, "Request_F", 1), 0);
		choose("拒绝");
		Host.waitForToast("操作成功", 5000);
		people(hub, "Request_F", 0);
		assertNull(Social.request("chenjing", "liming"));
		assertNull(Social.friendship("liming", "chenjing"));

		JsonObject q = new JsonObject();
		q.addProperty("UserName", "wangfang");
		q.addProperty("FriendUserName", "liming");
		q.addProperty("RequestContent", "还记得我吗");
		// Adds a request straight to the server list from someone who is already a friend. The app
		// has not loaded it yet.
		StubServer.list("requests").add(q);
		Host.click(hub, R.id.radio_3);
		// Leaving the requests tab and coming back makes it load again, so the inserted request
		// appears as its only row.
		Host.click(hub, R.id.radio_1);
		Host.clickItem(people(hub, "Request_F", 1), 0);
		choose("同意");
		Host.waitForToast("好友已经存在", 5000);
	}

	private static void search(Activity find, String what) {
		Host.type(find, R.id.chat_addfriend_mailbox_phone, what);
		Host.click(find, R.id.chat_addfriend_select);
	}

	private static int sexMark(Activity found) {
		ImageView mark = (ImageView) found.findViewById(R.id.usermark_woman);
		// Reads which drawable resource the sex mark's bitmap was created from. The cast requires
		// the ImageView to hold a BitmapDrawable.
		return shadowOf(((BitmapDrawable) mark.getDrawable()).getBitmap()).getCreatedFromResId();
	}

	@Test
	public void findingUsersByPhoneOrEmailAndTheRefusedSearches() {
		Activity find = phone.open(phone.hub("liming", "liming123"), R.id.title_right);
		// An empty search gets a dialog, while the other refusals below come as toasts.
		search(find, "");
		waitForDialog("不能为空");
		// "1380000" has only seven digits, so the phone format check refuses it. "liming@haitian"
		// has no suffix after the domain, so the email check refuses it. The eleven-digit number
		// passes the format but matches no user.
		search(find, "1380000");
		Host.waitForToast("手机格式不正确", 5000);
		search(find, "liming@haitian");
		Host.waitForToast("邮箱格式不正确", 5000);
		search(find, "13900009999");
		Host.waitForToast("用户不存在", 5000);
		search(find, "sunli@haitian.cn");
		Activity found = phone.follow();
		assertTrue(Host.screen(found).contains("孙丽"));
		// The found user's sex picks the mark: the woman drawable for this user, the man drawable
		// for the one searched next.
		assertEquals(R.drawable.usermark_woman, sexMark(found));
		Host.click(found, R.id.title_back);
		search(phone.back(), "13800000003");
		assertEquals(R.drawable.usermark_man, sexMark(phone.follow()));
	}

	@Test
	public void followingOnceAndTheRefusedFriendRequests() {
		Activity find = phone.open(phone.hub("liming", "liming123"), R.id.title_right);
		search(find, "sunli@haitian.cn");
		Activity found = phone.follow();
		Host.click(found, R.id.title_right);
		waitForDialog("关注添加成功");
		assertTrue(Social.follows("liming", "sunli"));
		// The follow count stored in preferences is expected to be 3 after this follow.
		assertEquals(3, found.getSharedPreferences("data", Context.MODE_PRIVATE).getInt("MyListen", 0));
		Host.click(found, R.id.title_right);
		waitForDialog("请勿重复添加关注");
		Host.click(found, R.id.chat_frienddata_addsubmit);
		// An empty message is refused before any request is sent.
		waitForDialog("留言不能为空");

		// Each pair is a search input and the dialog expected when asking to add that user: one is
		// already a friend, and one is the logged-in user's own number.
		String[][] refused = { { "wangfang@haitian.cn", "该好友已经是你的好友,请勿重复添加" }, { "13800000001", "不能添加自己" } };
		for (String[] r : refused) {
			Host.click(found, R.id.title_back);
			search(phone.back(), r[0]);
			found = phone.follow();
			Host.type(found, R.id.chat_frienddata_message, "你好");
			Host.click(found, R.id.chat_frienddata_addsubmit);
			waitForDialog(r[1]);
		}
		// None of the refused asks reached the server, so the requests list still holds only the
		// single entry that was there before.
		assertEquals(1, StubServer.list("requests").size());
	}

	@Test
	public void blacklistRemoveAddAsFriendAndRemoveAll() {
		// Adds two blacklist entries for the user. Together with the one already present, the tab
		// is expected to show three.
		Social.link("blacklist", "BlackUserName", "liming", "sunli");
		Social.link("blacklist", "BlackUserName", "liming", "liuyang");
		Activity hub = phone.hub("liming", "liming123");
		Host.click(hub, R.id.radio_5);
		ListView black = people(hub, "Black_F", 3);
		assertEquals("周强", name(black, 0));
		Host.clickItem(black, 0);
		choose("直接移除");
		// Each blacklist action is confirmed by waiting for the row count to drop by one, not by a
		// toast.
		Host.waitFor(() -> black.getAdapter().getCount() == 2, 5000);
		assertEquals("孙丽", name(black, 0));
		Host.clickItem(black, 0);
		choose("加为好友");
		Host.waitFor(() -> black.getAdapter().getCount() == 1, 5000);
		assertNotNull(Social.friendship("liming", "sunli"));
		// Adding as a friend must both create the friendship and take the entry off the blacklist,
		// leaving one.
		assertEquals(1, StubServer.list("blacklist").size());
		Host.click(hub, R.id.title_right);
		choose("全部移除");
		Host.waitFor(() -> StubServer.list("blacklist").size() == 0, 5000);
		// After removing all entries, the tab's list is expected to have no adapter at all rather
		// than an empty one.
		Host.waitFor(() -> ((ListView) tab(hub, "Black_F").findViewById(R.id.chat_list)).getAdapter() == null, 5000);
	}

	@Test
	public void myProfileMoodFollowsAndFollowers() {
		Activity hub = phone.hub("liming", "liming123");
		Host.click(hub, R.id.radio_4);
		Activity me = phone.follow();
		// The follow counts fill in after the screen opens, so the test waits for them before
		// reading the whole screen.
		Host.waitFor(() -> Host.screen(me).contains("我关注的人（2）"), 5000);
		String screen = Host.screen(me);
		assertTrue(screen, screen.contains("关注我的人（3）") && screen.contains("三星用户享受的特权待遇") && screen.contains("李明"));
		Host.click(me, R.id.memberservice_data_mood_submit);
		waitForDialog("内容不能为空!");
		Host.type(me, R.id.memberservice_data_mood, "今天复习了线性代数");
		Host.click(me, R.id.memberservice_data_mood_submit);
		Host.waitForToast("发表成功", 5000);
		assertEquals(1, StubServer.where("moods", m -> StubServer.s(m, "FrameContent").equals("今天复习了线性代数")).size());
		JsonElement moods;
		synchronized (StubServer.class) { // the service fails once: its reply is no state
			// Under the lock, the moods entry is swapped for an empty string so the next post
			// fails. The original element is kept and added back afterwards, so later reads see
			// the saved moods.
			moods = StubServer.data.remove("moods");
			StubServer.data.addProperty("moods", "");
		}
		Host.type(me, R.id.memberservice_data_mood, "明天复习概率论");
		Host.click(me, R.id.memberservice_data_mood_submit);
		waitForDialog("发表失败");
		synchronized (StubServer.class) {
			StubServer.data.add("moods", moods);
		}

		Activity mine = phone.open(me, R.id.memberservice_data_myconcern);
		ListView follows = list(mine, R.id.subject_simulation_list, 2);
		assertEquals("王芳", text(row(follows, 0), R.id.myattention_list_item_masses_name));
		Host.click(row(follows, 0).findViewById(R.id.myattention_list_item_addattention));
		waitForDialog("成功取消关注");
		// The row count drops as soon as the unfollow dialog shows. The stored follow count falls
		// to 1.
		assertEquals(1, follows.getAdapter().getCount());
		assertFalse(Social.follows("liming", "wangfang"));
		assertEquals(1, mine.getSharedPreferences("data", Context.MODE_PRIVATE).getInt("MyListen", 0));
		ListView followers = list(phone.open(mine, R.id.title_right), R.id.subject_simulation_list, 3);
		assertEquals("陈静", text(row(followers, 2), R.id.myattention_list_item_masses_name));
		// The third follower's row hides its follow button.
		assertEquals(View.GONE, row(followers, 2).findViewById(R.id.myattention_list_item_addattention).getVisibility());
	}

	@Test
	public void aFriendWhoseAvatarCannotBeLoadedCanStillBeChattedWith() {
		// The avatar path points to a missing file, so loading the image fails. settle gives that
		// attempt time to finish before the row is tapped.
		Account.user("wangfang").addProperty("FaceImage", "/face/missing.png");
		ListView friends = people(phone.hub("liming", "liming123"), "GoodFrident_F", 1);
		settle(1500);
		Host.clickItem(friends, 0);
		// Removing everything up to "] " in the first line of Host.screen leaves that line's text.
		// It must be the friend's nickname.
		assertEquals("王芳", Host.screen(phone.follow()).split("\n")[0].replaceAll(".*\\] ", ""));
	}
}
