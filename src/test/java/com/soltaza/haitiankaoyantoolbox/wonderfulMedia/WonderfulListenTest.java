/*
 * Drives the video tile's screens under Robolectric: the list, the subject picker, the video page,
 * the downloaded-files list and the player. Downloads land as files in DIR, which begin and clean
 * empty so each test starts and ends with none, and files() reads the names back sorted. Each
 * screen the app starts is fetched with Host.nextStarted and built with Host.start. Its result
 * goes back to the opener by hand through receiveResult, and only then do the tests check the
 * list's download buttons again. Rows are read by building each adapter view afresh with getView.
 */
package com.soltaza.haitiankaoyantoolbox.wonderfulMedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.soltaza.haitiankaoyantoolbox.Host;
import com.soltaza.haitiankaoyantoolbox.R;
import com.soltaza.haitiankaoyantoolbox.SelectSubjectType.OneSubject;

import mobleapi.StubServer;

/** The videos of tile 9 (list, subjects, page, download, my downloads, play, delete). */
@RunWith(RobolectricTestRunner.class)
public class WonderfulListenTest {

	private static final File DIR = new File("/sdcard/haitian/video");
	/**
	 * The message after a download: the list shows it in an alert dialog, the video page as a
	 * toast.
	 */
	private static final String DOWNLOADED = "文件已经下载成功,保存在/haitian/video/文件夹下";

	@Before
	public void begin() {
		Host.begin();
		// Empties DIR again before each test, so files left from another run neither show in
		// files() nor turn a row's download button invisible.
		clean();
	}

	@After
	public void clean() {
		File[] files = DIR.listFiles();
		// listFiles gives null while DIR does not exist; the loop condition treats that as no
		// files.
		for (int k = 0; files != null && k < files.length; k++) {
			files[k].delete();
		}
	}

	@Test
	public void tileListsVideosDownloadsOneAndMyDownloadsPlaysAndDeletesIt() {
		Activity videos = Host.tile("liming", "liming123", 9);
		ListView list = list(videos);
		Host.waitFor(() -> list.getAdapter() != null && !shadowOf(bitmap(row(list, 0))).getDescription().contains("t4"), 10000);
		// The first page holds 20 rows; titles() leaves out the footer, which stays while more
		// pages remain.
		assertEquals(20, titles(list).size());
		assertEquals("政治选择题解题方法|35分钟", text(row(list, 0)));
		Host.click(videos, R.id.load_more);
		// 29 videos in all: the second page brings the other 9, and the footer goes since nothing
		// is left to load.
		Host.waitFor(() -> titles(list).size() == 29, 10000);
		assertEquals(0, list.getFooterViewsCount());
		assertEquals("马原核心考点精讲|35分钟", text(row(list, 28)));

		// Downloads straight from the row; success is reported in an alert dialog, which dialog()
		// reads.
		Host.click(row(list, 0).findViewById(R.id.wonderful_listen_download));
		Host.waitFor(() -> DOWNLOADED.equals(dialog()), 10000);
		assertEquals("[zhengzhi22.3gp]", files());
		// Once its file exists, the row's download button is hidden.
		assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.wonderful_listen_download).getVisibility());

		// title_right opens the downloaded-files screen; its intent is kept as mine so the result
		// can later be handed back to the list.
		Host.click(videos, R.id.title_right);
		Intent mine = Host.nextStarted();
		Activity downloads = Host.start(mine);
		ListView files = (ListView) downloads.findViewById(R.id.subject_test_list);
		assertEquals("zhengzhi22.3gp", ((TextView) files.getAdapter().getView(0, null, files)).getText());
		Host.clickItem(files, 0);
		// Tapping a file starts the player on its full path under /sdcard.
		assertEquals("/sdcard/haitian/video/zhengzhi22.3gp", playing(Host.nextStarted()));
		Host.click(downloads, R.id.title_right);
		// title_right here brings up a choice dialog; item 0 deletes the file, emptying both the
		// folder and the list.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("[]", files());
		assertEquals(0, files.getAdapter().getCount());
		Host.click(downloads, R.id.title_back);
		// Passing the files screen's result code back to the list makes row 0 offer its download
		// again now the file is gone.
		shadowOf(videos).receiveResult(mine, shadowOf(downloads).getResultCode(), null);
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.wonderful_listen_download).getVisibility());
	}

	@Test
	public void aSubjectListsItsOwnVideosPageByPageAndAnEmptyOneSaysSo() {
		Activity videos = videos();
		ListView list = list(videos);
		pick(videos, "政治");
		assertEquals("政治", ((TextView) videos.findViewById(R.id.wonderful_title_textview)).getText());
		assertEquals(20, titles(list).size());
		assertEquals(1, list.getFooterViewsCount());
		Host.click(videos, R.id.load_more);
		// Politics has 22 videos, so the second page brings 2 and the footer goes.
		Host.waitFor(() -> titles(list).size() == 22, 10000);
		assertEquals(0, list.getFooterViewsCount());
		Set<String> politics = new TreeSet<>();
		// Expected titles come from the server videos with SubjectTypeID 12, the id this test
		// takes for 政治; comparing as sorted sets ignores the list's order.
		StubServer.where("videos", v -> "12".equals(StubServer.s(v, "SubjectTypeID"))).forEach(v -> politics.add(StubServer.s(v, "Subject")));
		assertEquals(politics, new TreeSet<>(titles(list)));

		pick(videos, "专业课");
		// A subject with no videos brings a 暂无数据 toast and leaves no rows of the subject shown
		// before.
		Host.waitForToast("暂无数据", 10000);
		assertEquals(0, titles(list).size());
	}

	@Test
	public void theVideoPageDownloadsPlaysAndDeletesAndTheListFollows() {
		Activity videos = videos();
		ListView list = list(videos);
		Activity page = page(videos, list, 1);
		// Host.screen gives the view tree as text; passing it as the message shows the whole
		// screen when the check fails.
		assertTrue(Host.screen(page), Host.screen(page).contains("政治分析题答题技巧\n  TextView: 主讲：王老师\n  TextView: 时长：30分钟\n"));
		Host.click(page, R.id.movie_play);
		// Play before any download only brings a toast asking to download.
		Host.waitForToast("视频不存在，请点击下载按钮", 1000);
		Host.click(page, R.id.movie_download);
		// The page reports a download by toast rather than the list's dialog.
		Host.waitForToast(DOWNLOADED, 10000);
		assertEquals("[zhengzhi21.3gp]", files());
		Host.click(page, R.id.movie_play);
		assertEquals("/sdcard/haitian/video/zhengzhi21.3gp", playing(Host.nextStarted()));
		back(videos, page);
		// After back() hands over the page's result, row 1 in the list hides its button too.
		assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.wonderful_listen_download).getVisibility());

		page = page(videos, list, 1);
		// On a page whose video is already downloaded, the same button deletes the file, reported
		// by 删除成功 in a dialog.
		Host.click(page, R.id.movie_download);
		assertEquals("删除成功", dialog());
		assertEquals("[]", files());
		back(videos, page);
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.wonderful_listen_download).getVisibility());
	}

	/** The video list as the home tile opens it, for a logged-in user, loaded. */
	private static Activity videos() {
		// Puts liming into the username of the data prefs, so the screen opens for a logged-in
		// user without going through the login.
		RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE).edit().putString("username", "liming").commit();
		Activity videos = Host.start(new Intent(RuntimeEnvironment.getApplication(), Wonderful_listen.class));
		loaded();
		return videos;
	}

	/** Waits for the list's "加载中..." to go. */
	private static void loaded() {
		// Tells the load is over by the latest dialog being gone, so it relies on the loading
		// dialog being the last one shown.
		Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000);
	}

	private static ListView list(Activity videos) {
		return (ListView) videos.findViewById(R.id.wonderful_listen_list);
	}

	/** Row k as the list shows it (laid out anew). */
	private static View row(ListView list, int k) {
		// A null convertView makes the adapter build a fresh view, so the row reflects the current
		// data and not a recycled one.
		return list.getAdapter().getView(k, null, list);
	}

	private static String text(View row) {
		return ((TextView) row.findViewById(R.id.wonderful_listen_title)).getText() + "|"
				+ ((TextView) row.findViewById(R.id.wonderful_listen_time)).getText();
	}

	private static android.graphics.Bitmap bitmap(View row) {
		return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.wonderful_listen_img)).getDrawable()).getBitmap();
	}

	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<>();
		// Counts only data rows, since getCount includes the footer while there is one; with no
		// adapter yet the list is empty.
		for (int k = 0; list.getAdapter() != null && k < list.getAdapter().getCount() - list.getFooterViewsCount(); k++) {
			titles.add(((TextView) row(list, k).findViewById(R.id.wonderful_listen_title)).getText().toString());
		}
		return titles;
	}

	private static String files() {
		String[] names = DIR.list();
		// Sorted and formatted as [a, b] so a test compares names as one string; a missing folder
		// reads as [].
		return names == null ? "[]" : new TreeSet<>(List.of(names)).toString();
	}

	/** The message of the alert dialog shown last, or null. */
	private static String dialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Also null when the latest dialog was dismissed, so a wait on it sees only a dialog still
		// on screen.
		return d != null && d.isShowing() ? String.valueOf(shadowOf(d).getMessage()) : null;
	}

	/** Picks a subject in the picker the header opens, and waits for its videos. */
	private static void pick(Activity videos, String subject) {
		Host.click(videos, R.id.wonderful_title_textview);
		Intent picker = Host.waitForStarted(10000);
		Activity one = Host.start(picker);
		assertEquals(OneSubject.class, one.getClass());
		ListView subjects = (ListView) one.findViewById(R.id.one_subject);
		for (int k = 0; k < subjects.getAdapter().getCount(); k++) {
			// Clicks every row whose text equals subject; a name that is not listed clicks
			// nothing.
			if (((TextView) subjects.getAdapter().getView(k, null, subjects).findViewById(R.id.one_text_content)).getText().equals(subject)) {
				Host.clickItem(subjects, k);
			}
		}
		// The picker's result intent carries the choice back to the list, which reloads, and
		// loaded() waits for that.
		shadowOf(videos).receiveResult(picker, shadowOf(one).getResultCode(), shadowOf(one).getResultIntent());
		loaded();
	}

	/** Opens the page of row k, loaded. */
	private static Activity page(Activity videos, ListView list, int k) {
		Host.clickItem(list, k);
		Activity page = Host.start(Host.nextStarted());
		// The page counts as loaded once 主讲 shows.
		Host.waitFor(() -> Host.screen(page).contains("主讲"), 10000);
		return page;
	}

	/** Leaves a video page with its back button and hands its result to the list. */
	private static void back(Activity videos, Activity page) {
		Host.click(page, R.id.title_back);
		assertTrue(page.isFinishing());
		// The page's own start intent is passed as the request, the same one the list started it
		// with.
		shadowOf(videos).receiveResult(page.getIntent(), shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
	}

	/** The file the player opened for an intent the app sent it. */
	private static String playing(Intent play) {
		Activity video = Host.start(play);
		// The player must still be open, and the URI read below is what its VideoView was set to
		// play.
		assertFalse(video.isFinishing());
		return shadowOf((VideoView) video.findViewById(R.id.video)).getVideoURIString();
	}
}
