/*
 * Drives the opening-notices screen on Robolectric. Notices for the chosen city are listed page by
 * page and kept in the app's notice table without repeats. A notice page is downloaded once to
 * /sdcard, and later opens load it from that copy. The city is picked through the province and
 * city lists and is still chosen when the screen is reopened.
 */
package com.soltaza.haitiankaoyantoolbox.commencementNotice;

import static com.soltaza.haitiankaoyantoolbox.answerCenter.Steps.choose;
import static com.soltaza.haitiankaoyantoolbox.answerCenter.Steps.loadMore;
import static com.soltaza.haitiankaoyantoolbox.answerCenter.Steps.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.soltaza.haitiankaoyantoolbox.Host;
import com.soltaza.haitiankaoyantoolbox.R;
import com.soltaza.haitiankaoyantoolbox.kaoyanInformation.ReadingLists;
import com.soltaza.haitiankaoyantoolbox.util.DB_util;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReadingLists.MainThreadWebView.class)
public class SchoolMessageTest {

	private static final int LIST = R.id.schoolMessage_message;

	@Before
	public void begin() {
		Host.begin();
		// Removing the kept copy of notice 21023 makes the first open in each test download it.
		new File("/sdcard/haitian/notice/21023").delete();
	}

	private static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.title_right)).getText().toString();
	}

	/** Taps the city in the title and picks a province and one of its cities. */
	private static void city(Activity notices, int province, int city) {
		Host.click(notices, R.id.title_right);
		choose(notices, R.id.arear_item, 0, province, city);
	}

	@Test
	public void myCitysNoticesPageByPageAndANoticePageThatIsKept() throws Exception {
		Activity notices = Host.tile("liming", "liming123", 6);
		assertEquals("北京", title(notices));
		List<String> page1 = rows(notices, LIST, 20);
		assertEquals("北京周末全程班开课通知2013-03-23", page1.get(0));
		SQLiteDatabase db = new DB_util(notices, null, 1).getReadableDatabase();
		// The table can fill after the rows show, so the count is polled: 20 rows for area 17
		// after page one, 23 after page two.
		Host.waitFor(() -> DatabaseUtils.queryNumEntries(db, "notice", "notice_areaId='17'") == 20, 5000);
		Host.click(loadMore(notices, LIST));
		assertEquals("北京政治基础班开课通知2013-03-01", rows(notices, LIST, 23).get(22));
		assertNull(loadMore(notices, LIST));
		Host.waitFor(() -> DatabaseUtils.queryNumEntries(db, "notice", "notice_areaId='17'") == 23, 5000);
		city(notices, 0, 0); // the same city again: its notices are kept once
		rows(notices, LIST, 20);

		Host.clickItem((ListView) notices.findViewById(LIST), 0);
		// Tapping a row only starts the page with the notice's WebId extra; the test starts that
		// page itself so it can inspect it.
		Intent open = Host.nextStarted();
		assertEquals("21023", open.getStringExtra("WebId"));
		Activity page = Host.start(open);
		assertEquals("北京周末全程班开课通知", ((TextView) page.findViewById(R.id.message_text_title)).getText().toString());
		assertEquals("2013-03-23", ((TextView) page.findViewById(R.id.message_time)).getText().toString());
		WebView web = (WebView) page.findViewById(R.id.message_text_content);
		Host.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null, 5000);
		// A first open loads the notice from the server by WebID and saves the body under
		// /sdcard/haitian/notice/ with the WebId as file name.
		assertEquals("http://127.0.0.1:18080/API/MobleAPI/WebContent.aspx?WebID=21023", shadowOf(web).getLastLoadedUrl());
		File kept = new File("/sdcard/haitian/notice/21023");
		Host.waitFor(() -> kept.length() > 0, 5000);
		assertTrue(new String(Files.readAllBytes(kept.toPath()), "UTF-8").contains("海天考研北京校区周末全程班将于2013-03-23开课"));
		Activity again = Host.start(open);
		WebView copy = (WebView) again.findViewById(R.id.message_text_content);
		// A second open finds the kept file and loads it as a file URL, with JavaScript off.
		assertEquals("file:///sdcard/haitian/notice/21023", shadowOf(copy).getLastLoadedUrl());
		assertFalse(copy.getSettings().getJavaScriptEnabled());
		// Reopening the same city and the page added no rows: the count is still 23.
		assertEquals(23, DatabaseUtils.queryNumEntries(db, "notice", "notice_areaId='17'"));
		db.close();
	}

	@Test
	public void anotherCityShowsItsOwnNoticesAndLoadsMoreOfItsOwn() {
		// Logs in separately so the home screen stays at hand for reopening the notices later.
		Activity home = Host.logIn("liming", "liming123");
		Host.clickItem((GridView) home.findViewById(R.id.toolboxGridview), 6);
		Activity notices = Host.follow(5000);
		rows(notices, LIST, 20);
		city(notices, 1, 0);
		assertEquals("上海", title(notices));
		// A city with 4 notices fits on one page, so no footer is added.
		assertEquals("上海暑期集训营开课通知2013-05-04", rows(notices, LIST, 4).get(0));
		SQLiteDatabase db = new DB_util(notices, null, 1).getReadableDatabase();
		Host.waitFor(() -> DatabaseUtils.queryNumEntries(db, "notice", "notice_areaId='18'") == 4, 5000);
		db.close();
		assertNull(loadMore(notices, LIST));

		city(notices, 3, 1);
		// A city with no notices gives a toast and still becomes the chosen city.
		Host.waitForToast("当前没有开课通知", 5000);
		assertEquals("宜昌", title(notices));

		Host.click(notices, R.id.title_back);
		Host.clickItem((GridView) home.findViewById(R.id.toolboxGridview), 6);
		notices = Host.follow(5000);
		// The city chosen last is shown again when the screen is reopened.
		assertEquals("宜昌", title(notices));
		city(notices, 0, 0);
		assertEquals("北京周末全程班开课通知2013-03-23", rows(notices, LIST, 20).get(0));
		Host.click(loadMore(notices, LIST));
		// Switching back still pages the first city's notices, 20 and then 23.
		assertEquals("北京政治基础班开课通知2013-03-01", rows(notices, LIST, 23).get(22));
	}
}
