/*
 * Tests the mood screens: a tab host with a feed of followed users' moods, a ranking tab that
 * holds its own tabs for dislikes, likes and shares, and the user's own moods, plus the writing
 * screen and another user's page. Each test logs in through the home bar, reads rows through the
 * list adapter, and taps views of rows that are actually laid out. It answers AlertDialogs found
 * by their message and checks the effect on StubServer's moods, follows and user points. Counts
 * and ids in the asserts come from StubServer's data, for example 32 moods in all.
 */
package com.soltaza.haitiankaoyantoolbox.kaoyanMood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.google.gson.JsonObject;
import com.soltaza.haitiankaoyantoolbox.Host;
import com.soltaza.haitiankaoyantoolbox.R;
import com.soltaza.haitiankaoyantoolbox.memberService.Chat_addfriend;

import mobleapi.Account;
import mobleapi.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MoodTest {

	@Before
	public void begin() {
		Host.begin();
	}

	/** Logs in and taps the mood icon of the home bar: the mood screen with its three tabs. */
	private static TabActivity open(String user) {
		// Every password here is the user name followed by 123, so only the name is passed.
		Activity main = Host.logIn(user, user + "123");
		Host.click(main, R.id.kaoyanMoodImg);
		return (TabActivity) Host.follow(5000);
	}

	/** The activity shown in a tab host's current tab. */
	private static Activity tab(Activity tabs) {
		// Each tab hosts an activity. The ranking tab is itself a TabActivity, so tab(tab(tabs))
		// reaches its current inner list.
		return ((TabActivity) tabs).getLocalActivityManager().getCurrentActivity();
	}

	/** The screen's mood list once it holds at least `rows` moods. */
	private static ListView rows(Activity screen, int rows) {
		ListView list = (ListView) screen.findViewById(R.id.person_list);
		// Footers are left out of the count. The wait is for at least the given number of rows, so
		// a list that has already loaded more still passes.
		Host.waitFor(() -> count(list) >= rows, 10000);
		return list;
	}

	private static int count(ListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	/** A text of a row as the list draws it. */
	private static String text(ListView list, int row, int id) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	/** The row on screen. */
	private static View row(ListView list, int row) {
		// A click must land on a real child view, so the wait holds until the row is laid out.
		// getChildAt takes an index relative to the first visible position: row 12 with position
		// 10 first visible is child 2.
		Host.waitFor(() -> row >= list.getFirstVisiblePosition() && row < list.getFirstVisiblePosition() + list.getChildCount(), 5000);
		return list.getChildAt(row - list.getFirstVisiblePosition());
	}

	/** Scrolls the list to a row as a swipe does, in a bounded number of steps of the main looper: true once it shows. */
	private static boolean scrollsTo(ListView list, int row) {
		// smoothScrollToPosition posts its steps to the main looper. The loop runs them one task
		// at a time until the row shows or 2000 tasks have run, so a row that never shows gives
		// false instead of a hang.
		list.smoothScrollToPosition(row);
		for (int step = 0; step < 2000 && !shows(list, row); step++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		return shows(list, row);
	}

	private static boolean shows(ListView list, int row) {
		return row >= list.getFirstVisiblePosition() && row < list.getFirstVisiblePosition() + list.getChildCount();
	}

	/** A user's growth points as the stand-in keeps them. */
	private static int points(String user) {
		return StubServer.i(Account.user(user), "Integral");
	}

	private static List<Integer> counts(ListView list, int id) {
		List<Integer> n = new ArrayList<>();
		for (int k = 0; k < count(list); k++) {
			// Dropping every non-digit lets "(21)" and "(8)分享" parse alike, as 21 and 8.
			n.add(Integer.parseInt(text(list, k, id).replaceAll("\\D", "")));
		}
		return n;
	}

	private static void loadMore(ListView list) {
		Host.click(list.findViewById(R.id.load_more));
	}

	/** Waits for the dialog with this message and gives it. */
	private static AlertDialog dialog(String message) {
		Host.waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// getMessage gives a CharSequence, so String.valueOf turns it into text before equals.
			// Checking isShowing skips an earlier, dismissed dialog that has the same message.
			return d != null && d.isShowing() && message.equals(String.valueOf(shadowOf(d).getMessage()));
		}, 10000);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void press(AlertDialog d, int button) {
		Host.click(d.getButton(button));
	}

	private static JsonObject mood(String frameId) {
		return StubServer.first("moods", m -> StubServer.s(m, "FrameID").equals(frameId));
	}

	private static boolean follows(String user, String other) {
		return StubServer.first("follows", f -> StubServer.s(f, "UserName").equals(user) && StubServer.s(f, "InterestUserName").equals(other)) != null;
	}

	@Test
	public void feedShowsTheMoodsOfThePeopleIFollowNewestFirstAndLoadsMore() {
		TabActivity tabs = open("liming");
		assertEquals("考研心情", ((TextView) tabs.findViewById(R.id.title_text)).getText().toString());
		// The feed's first page is 20 rows. Its top row is the newest mood, FrameID 32 in later
		// tests.
		ListView list = rows(tab(tabs), 20);
		assertEquals(20, count(list));
		assertEquals("王芳", text(list, 0, R.id.person_userName));
		assertEquals("明天就要考试了，大家加油！", text(list, 0, R.id.person_mood));
		assertEquals("(21)", text(list, 0, R.id.person_good));
		assertEquals("(1)", text(list, 0, R.id.person_bad));
		assertEquals("(8)分享", text(list, 0, R.id.person_share));
		assertEquals("2012-12-04 14:04", text(list, 0, R.id.person_time));
		assertEquals("张伟", text(list, 1, R.id.person_userName));
		// Scrolling to the last row puts the load-more footer among the list's children, where
		// findViewById in loadMore can reach it.
		assertTrue(scrollsTo(list, 19));
		loadMore(list);
		// The feed holds 22 moods, so the second load brings only 2 and the footer is removed.
		Host.waitFor(() -> count(list) == 22, 10000);
		assertEquals("今天背了100个单词，感觉还不错！", text(list, 20, R.id.person_mood));
		assertEquals("开始复习高数，先把极限和连续过一遍。", text(list, 21, R.id.person_mood));
		assertEquals(0, list.getFooterViewsCount());
	}

	@Test
	public void eachRankingTabListsEveryMoodByItsCountAcrossPages() {
		TabActivity tabs = open("liming");
		Host.click(tabs, R.id.person_mood_2);
		assertEquals("心情排行", ((TextView) tabs.findViewById(R.id.title_text)).getText().toString());
		Activity order = tab(tabs);
		// Each pair is the inner tab button and the count view that ranking sorts by. A 0 marks
		// the dislike tab, which is already showing, so the loop clicks nothing for it.
		int[][] rankings = { { 0, R.id.person_bad }, { R.id.btn_firstPersonGood, R.id.person_good },
				{ R.id.btn_firstPersonShare, R.id.person_share } };
		String[] first = { "英语作文写了一篇，请老师批改。", "完形填空错了五个，继续努力。", "英语作文写了一篇，请老师批改。" };
		for (int k = 0; k < rankings.length; k++) {
			if (rankings[k][0] != 0) {
				Host.click(order, rankings[k][0]);
			}
			ListView list = rows(tab(order), 20);
			assertEquals(first[k], text(list, 0, R.id.person_mood));
			loadMore(list);
			// 20 rows plus a second page of 12 make 32, every mood on the server.
			Host.waitFor(() -> count(list) == 32, 10000);
			List<Integer> n = counts(list, rankings[k][1]);
			List<Integer> sorted = new ArrayList<>(n);
			// The comparator sorts in descending order. n must equal its sorted copy, so the
			// counts never rise down the list, across the page boundary too.
			sorted.sort((a, b) -> b - a);
			assertEquals(sorted, n);
		}
		// The loop ends on the shares tab, so the inner host's current activity must be
		// ShareActivity.
		assertEquals(ShareActivity.class, tab(order).getClass());
	}

	@Test
	public void myMoodsShowMyProfileAndMyMoodsAndMineCannotBeRated() {
		TabActivity tabs = open("liming");
		Host.click(tabs, R.id.person_mood_3);
		assertEquals("我的心情", ((TextView) tabs.findViewById(R.id.title_text)).getText().toString());
		Activity mine = tab(tabs);
		ListView list = rows(mine, 4);
		assertEquals(4, count(list));
		assertEquals("和研友一起讨论了一道积分题。", text(list, 0, R.id.person_mood));
		assertEquals("第一次用考研工具箱，大家一起加油！", text(list, 3, R.id.person_mood));
		assertEquals("用户昵称：李明", ((TextView) mine.findViewById(R.id.user_nich)).getText().toString());
		assertEquals("考研新人", ((TextView) mine.findViewById(R.id.person_paihang)).getText().toString());
		TextView star = (TextView) mine.findViewById(R.id.person_tequan);
		Host.waitFor(() -> "三星用户享受的特权待遇".equals(star.getText().toString()), 10000);
		Host.click(row(list, 0).findViewById(R.id.person_good));
		press(dialog("您不能对自己执行此操作"), AlertDialog.BUTTON_POSITIVE);
		// Rating your own mood is refused by a dialog and leaves mood 30's like count at 9.
		assertEquals("9", StubServer.s(mood("30"), "DingNum"));
	}

	@Test
	public void aLikeCountsOnceAndADislikeCounts() {
		ListView list = rows(tab(open("liming")), 20);
		int points = points("liming");
		Host.click(row(list, 0).findViewById(R.id.person_good));
		Host.waitForToast("您成功发送一个好评", 10000);
		// The like shows at once on screen (21 to 22) and is stored on the server.
		assertEquals("(22)", text(list, 0, R.id.person_good));
		assertEquals("22", StubServer.s(mood("32"), "DingNum"));
		Host.click(row(list, 0).findViewById(R.id.person_good));
		// A second like on the same mood is refused, and the count stays at 22.
		press(dialog("您已经对该心情评价过"), AlertDialog.BUTTON_POSITIVE);
		assertEquals("22", StubServer.s(mood("32"), "DingNum"));
		Host.click(row(list, 0).findViewById(R.id.person_bad));
		Host.waitForToast("您发送一个差评", 10000);
		assertEquals("(2)", text(list, 0, R.id.person_bad));
		assertEquals("2", StubServer.s(mood("32"), "CaiNum"));
		// The like and the dislike together must raise liming's points by exactly 10. The wait and
		// then the equality check also catch an award that comes twice.
		Host.waitFor(() -> points("liming") >= points + 10, 5000);
		assertEquals(points + 10, points("liming"));
	}

	@Test
	public void aShareRepostsTheMoodAndCountsIt() {
		ListView list = rows(tab(open("liming")), 20);
		int points = points("liming");
		Host.click(row(list, 1).findViewById(R.id.person_share));
		Activity write = Host.follow(5000);
		assertEquals(WriteMoodActivity.class, write.getClass());
		TextView edit = (TextView) write.findViewById(R.id.writemood);
		// The share screen opens prefilled with the author's name and the quoted mood.
		assertEquals("分享张伟的说说:\"考前最后一周，调整作息。\"", edit.getText().toString());
		Host.type(write, R.id.writemood, edit.getText() + " 同感");
		Host.click(write, R.id.person_writemood_send);
		press(dialog("发表成功"), AlertDialog.BUTTON_POSITIVE);
		// The share raises mood 31's share count from 8 to 9 and posts the text as a new mood,
		// FrameID 33, under liming.
		assertEquals("9", StubServer.s(mood("31"), "ShareNum"));
		assertEquals("分享张伟的说说:\"考前最后一周，调整作息。\" 同感", StubServer.s(mood("33"), "FrameContent"));
		assertEquals("liming", StubServer.s(mood("33"), "UserName"));
		assertTrue(write.isFinishing());
		// After sending, the mood tab host is started again, so the list is read from the newly
		// started screen.
		ListView again = rows(tab(Host.follow(5000)), 20);
		Host.click(row(again, 1).findViewById(R.id.person_share));
		// A second share of the same mood is refused by a dialog, and no write screen starts.
		press(dialog("您已经对该心情过"), AlertDialog.BUTTON_POSITIVE);
		assertNull(Host.nextStarted());
		Host.waitFor(() -> points("liming") >= points + 5, 5000);
		// Only the accepted share pays: 5 points in all.
		assertEquals(points + 5, points("liming"));
	}

	@Test
	public void aNewMoodIsCheckedPostedAndHeadsMyMoods() {
		TabActivity tabs = open("liming");
		Host.click(tabs, R.id.title_right);
		Activity write = Host.follow(5000);
		Host.click(write, R.id.person_writemood_send);
		Host.waitForToast("您还没有输入任何心情", 5000);
		// A fresh char array holds 141 null chars, and replacing each one gives a 141-character
		// text, one over the limit.
		Host.type(write, R.id.writemood, new String(new char[141]).replace('\0', '考'));
		Host.click(write, R.id.person_writemood_send);
		Host.waitForToast("不能超过140个字符", 5000);
		// Neither refused send reached the server, which still holds 32 moods.
		assertEquals(32, StubServer.list("moods").size());
		Host.type(write, R.id.writemood, "  今天终于把政治大题背完了  ");
		// The volume key must not close the writing screen. The surrounding spaces are trimmed
		// before posting, as the text in the own list shows.
		write.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertFalse(write.isFinishing());
		Host.click(write, R.id.person_writemood_send);
		press(dialog("发表成功"), AlertDialog.BUTTON_POSITIVE);
		TabActivity fresh = (TabActivity) Host.follow(5000);
		Host.click(fresh, R.id.person_mood_3);
		// The own list grows from 4 to 5, with the new mood first and no likes.
		ListView list = rows(tab(fresh), 5);
		assertEquals("今天终于把政治大题背完了", text(list, 0, R.id.person_mood));
		assertEquals("(0)", text(list, 0, R.id.person_good));
	}

	@Test
	public void anotherUsersPageShowsTheirMoodsAndUnfollowsOrFollowsThem() {
		TabActivity tabs = open("liming");
		ListView feed = rows(tab(tabs), 20);
		Host.click(row(feed, 0).findViewById(R.id.user_faceImg));
		Activity other = Host.follow(5000);
		assertEquals(PersonMoodOther.class, other.getClass());
		ListView list = rows(other, 11);
		assertEquals(11, count(list));
		assertEquals("用户昵称：王芳", ((TextView) other.findViewById(R.id.user_nich)).getText().toString());
		assertEquals("四星用户享受的特权待遇", ((TextView) other.findViewById(R.id.person_tequan)).getText().toString());
		int points = points("liming");
		Host.click(row(list, 0).findViewById(R.id.person_good));
		Host.waitForToast("您成功发送一个好评", 10000);
		assertTrue(scrollsTo(list, 10));
		TextView right = (TextView) other.findViewById(R.id.title_right);
		assertEquals("- 取消关注", right.getText().toString());
		Host.click(right);
		// The negative button only closes the dialog, and no other dialog stays shown.
		press(dialog("确定要取消该关注？"), AlertDialog.BUTTON_NEGATIVE);
		assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(Dialog::isShowing));
		Host.click(right);
		press(dialog("确定要取消该关注？"), AlertDialog.BUTTON_POSITIVE);
		press(dialog("取消关注成功"), AlertDialog.BUTTON_POSITIVE);
		assertTrue(!follows("liming", "wangfang"));
		// MyListen in the data preferences is saved as 1 after unfollowing wangfang and as 2 after
		// following sunli.
		assertEquals(1, other.getSharedPreferences("data", Context.MODE_PRIVATE).getInt("MyListen", 0));
		// A confirmed unfollow starts the mood tab host again.
		assertEquals(Person_mood_TabHost.class.getName(), Host.nextStarted().getComponent().getClassName());

		Host.click(tabs, R.id.person_mood_2);
		// The ranking tab opens on dislikes, where row 2 is 孙丽, whom liming does not follow yet.
		ListView bad = rows(tab(tab(tabs)), 20);
		assertEquals("孙丽", text(bad, 2, R.id.person_userName));
		Host.click(row(bad, 2).findViewById(R.id.user_faceImg));
		Activity sunli = Host.follow(5000);
		TextView add = (TextView) sunli.findViewById(R.id.title_right);
		rows(sunli, 3);
		assertEquals("+ 添加关注", add.getText().toString());
		Host.click(add);
		press(dialog("确定要添加该关注？"), AlertDialog.BUTTON_POSITIVE);
		press(dialog("添加关注成功"), AlertDialog.BUTTON_POSITIVE);
		assertTrue(follows("liming", "sunli"));
		assertEquals(2, sunli.getSharedPreferences("data", Context.MODE_PRIVATE).getInt("MyListen", 0));
		// Measured from before the like on wangfang's page: the like, the unfollow and the follow
		// add exactly 5.
		assertEquals(points + 5, points("liming"));
	}

	@Test
	public void whoFollowsNobodyIsSentToAddFriendsAndWhoPostedNothingIsTold() {
		TabActivity tabs = open("sunli");
		// sunli follows nobody, so opening the mood screen shows this dialog, and confirming it
		// sends the user to Chat_addfriend with extra "A".
		press(dialog("你还没有关注的人，赶紧去关注一下好友"), AlertDialog.BUTTON_POSITIVE);
		Intent next = Host.nextStarted();
		assertEquals(Chat_addfriend.class.getName(), next.getComponent().getClassName());
		assertEquals("A", next.getStringExtra("A"));

		TabActivity chenjing = open("chenjing");
		// chenjing's feed has 4 moods, and the last of them is liming's oldest.
		assertEquals("第一次用考研工具箱，大家一起加油！", text(rows(tab(chenjing), 4), 3, R.id.person_mood));
		Host.click(chenjing, R.id.person_mood_3);
		Host.waitForToast("您还没有发表任何心情", 10000);
		// chenjing has posted nothing, so the own tab shows a toast and no rows.
		assertEquals(0, count((ListView) tab(chenjing).findViewById(R.id.person_list)));
	}

	@Test
	public void refusedOrTooLongSharesAndMyOwnMoodsInTheRankingsAreTurnedDown() {
		TabActivity tabs = open("liming");
		ListView feed = rows(tab(tabs), 20);
		Host.click(row(feed, 0).findViewById(R.id.person_share));
		Activity write = Host.follow(5000);
		Host.type(write, R.id.writemood, new String(new char[141]).replace('\0', '考'));
		Host.click(write, R.id.person_writemood_send);
		// The share screen has its own over-length message, worded apart from the one on the
		// writing screen.
		Host.waitForToast("字符不得超过140个字符", 5000);
		Host.type(write, R.id.writemood, " ");
		Host.click(write, R.id.person_writemood_send);
		// A single space is refused by the server. Mood 32's share count and the total of 32 moods
		// stay as they were.
		press(dialog("发表失败"), AlertDialog.BUTTON_POSITIVE);
		assertEquals("8", StubServer.s(mood("32"), "ShareNum"));
		assertEquals(32, StubServer.list("moods").size());

		Host.click(tabs, R.id.person_mood_2);
		Host.click(tab(tabs), R.id.btn_firstPersonGood);
		ListView good = rows(tab(tab(tabs)), 20);
		int mine = 0;
		// This loop looks for liming's own mood in the likes ranking and assumes one is there, so
		// it never runs past the end.
		while (!"李明".equals(text(good, mine, R.id.person_userName))) {
			mine++;
		}
		// row must be effectively final because the lambda in row() captures it, so the found
		// index is copied.
		int row = mine;
		// setSelection brings the row on screen so row() can find its child view.
		good.setSelection(row);
		for (int id : new int[] { R.id.person_good, R.id.person_bad, R.id.person_share }) {
			Host.click(row(good, row).findViewById(id));
			press(dialog("您不能对自己执行此操作"), AlertDialog.BUTTON_POSITIVE);
		}
		assertNull(Host.nextStarted());
		// All three refusals leave mood 12's like count at 23, and none of them starts an
		// activity.
		assertEquals("23", StubServer.s(mood("12"), "DingNum"));
	}

	@Test
	public void aRatingRefusedOnAFollowedUsersPageSaysSo() {
		Activity me = Host.logIn("liming", "liming123");
		// The other user's page is opened directly, with the extras it reads, so no feed is
		// needed.
		Intent look = new Intent(me, OtherUserInformation.class);
		look.putExtra("ABC", "my");
		look.putExtra("FaceImage", "http://127.0.0.1:18080/Upload/face/zhangwei.png");
		look.putExtra("Position", "考研学霸");
		look.putExtra("NichName", "张伟");
		look.putExtra("Sex", "1");
		look.putExtra("IsHaiTian", "0");
		look.putExtra("Group", "200");
		look.putExtra("UserName", "zhangwei");
		Activity other = Host.start(look);
		ListView list = rows(other, 11);
		assertEquals("考前最后一周，调整作息。", text(list, 0, R.id.person_mood));
		int points = points("liming");
		// Removing mood 31 from the server before the like makes the server refuse it. The toast
		// appears, the shown count stays at 16, and no points are given.
		StubServer.list("moods").remove(mood("31"));
		Host.click(row(list, 0).findViewById(R.id.person_good));
		Host.waitForToast("发送失败", 10000);
		assertEquals("(16)", text(list, 0, R.id.person_good));
		assertTrue(scrollsTo(list, 10));
		assertEquals(points, points("liming"));
	}
}
