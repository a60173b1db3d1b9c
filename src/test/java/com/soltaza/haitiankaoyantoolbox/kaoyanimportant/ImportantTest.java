/*
 * Tests the key points list. It pages through 20, 40 and 41 rows, is filtered by category through
 * a picker activity whose result is handed back, and keeps every loaded row in the local import
 * table for offline listing. An opened key point loads its web page, writes an SD-card copy that
 * keeps line breaks, and lists related exam papers of the same subject only.
 */
package com.soltaza.haitiankaoyantoolbox.kaoyanimportant;

import static com.soltaza.haitiankaoyantoolbox.kaoyanInformation.ReadingLists.more;
import static com.soltaza.haitiankaoyantoolbox.kaoyanInformation.ReadingLists.row;
import static com.soltaza.haitiankaoyantoolbox.kaoyanInformation.ReadingLists.waitRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import com.soltaza.haitiankaoyantoolbox.Host;
import com.soltaza.haitiankaoyantoolbox.R;
import com.soltaza.haitiankaoyantoolbox.kaoyanInformation.ReadingLists;
import com.soltaza.haitiankaoyantoolbox.util.DB_util;

import mobleapi.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReadingLists.MainThreadWebView.class)
public class ImportantTest {

	@Before
	public void begin() {
		Host.begin();
	}

	/** Taps the category button, picks a child of a group in the picker, and hands the choice back. */
	private static void pick(Activity important, int group, int child) {
		Host.click(important, R.id.important_all);
		Intent sent = Host.waitForStarted(5000);
		// Robolectric does not run started activities or deliver their results, so the picker is
		// started by hand and its result is passed back.
		Activity picker = Host.start(sent);
		ExpandableListView groups = (ExpandableListView) picker.findViewById(R.id.expandableListView);
		groups.expandGroup(group);
		// With only this group expanded, its header sits at flat position group and its children
		// follow. Group 2, child 0, therefore clicks position 3.
		Host.clickItem(groups, group + 1 + child);
		ShadowActivity chosen = shadowOf(picker);
		assertTrue(picker.isFinishing());
		shadowOf(important).receiveResult(sent, chosen.getResultCode(), chosen.getResultIntent());
	}

	/** Waits until the list shows this many rows, all of this subject. */
	private static void waitAllOf(ListView list, int rows, String subject) {
		waitRows(list, rows);
		Host.waitFor(() -> {
			for (int k = 0; k < rows; k++) {
				if (!row(list, k, R.id.info_text).startsWith(subject)) {
					return false;
				}
			}
			// The count is checked again so rows left from the previous filter cannot pass the
			// prefix check.
			return list.getAdapter().getCount() - list.getFooterViewsCount() == rows;
		}, 10000);
	}

	@Test
	public void keyPointsFromItsTileFilteredOpenedAndTheirExamPapers() {
		File copy = ReadingLists.cached("import", "1");
		// A newline in the content checks that the SD copy keeps it as it is.
		StubServer.first("important", p -> "1".equals(StubServer.s(p, "ImportentID")))
				.addProperty("Content", "<p>Utopian socialism came first.\nScientific socialism followed.</p>");
		Activity important = Host.tile("liming", "liming123", 3);
		assertEquals("重要考点", ReadingLists.title(important));
		ListView list = (ListView) important.findViewById(R.id.info_list);
		waitRows(list, 20);
		assertEquals("马原：物质与意识的辩证关系", row(list, 0, R.id.info_text));

		pick(important, 0, 0);
		assertEquals("马克思主义基本原理", ((TextView) important.findViewById(R.id.important_all)).getText().toString());
		waitAllOf(list, 20, "马原：");
		more(list, 21);
		assertEquals(0, list.getFooterViewsCount());
		assertEquals("马原：社会主义从空想到科学", row(list, 20, R.id.info_text));

		Host.clickItem(list, 20);
		Activity point = Host.follow(5000);
		String screen = Host.screen(point);
		assertTrue(screen, screen.contains("马原：社会主义从空想到科学") && screen.contains("2014-01-02"));
		WebView web = (WebView) point.findViewById(R.id.comm_content_text);
		Host.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null, 5000);
		assertEquals(point.getString(R.string.url_api) + "WebContent.aspx?ImportentID=1", shadowOf(web).getLastLoadedUrl());
		// The copy counts as complete once it holds the closing html tag.
		Host.waitFor(() -> copy.length() > 0 && text(copy).contains("</html>"), 5000);
		assertTrue(text(copy), text(copy).contains("first.\nScientific"));
		TextView papers = (TextView) point.findViewById(R.id.title_right);
		assertEquals("相关试题", papers.getText().toString());
		Host.click(papers);
		Activity exams = Host.follow(5000);
		Host.waitFor(() -> Host.screen(exams).contains("马原模拟卷（一）"), 8000);
		String list2 = Host.screen(exams);
		// Only papers of this subject are listed; those of other subjects such as 毛概 and 高数 are
		// not.
		assertTrue(list2, list2.contains("马原模拟卷（二）") && !list2.contains("毛概") && !list2.contains("高数"));
	}

	@Test
	public void allPagesToTheLastThenAFilterStartsAgainWithItsFooterAndKeepsItOnLoadMore() {
		Activity important = Host.start(new Intent(RuntimeEnvironment.getApplication(), ImportantActivity.class));
		ListView list = (ListView) important.findViewById(R.id.info_list);
		SQLiteDatabase db = new DB_util(important, null, 1).getReadableDatabase();
		waitRows(list, 20);
		// The import table gains rows as each page loads: 20, then 40, then 41.
		keeps(db, 20);
		more(list, 40);
		keeps(db, 40);
		assertEquals(1, list.getFooterViewsCount());
		more(list, 41);
		keeps(db, 41);
		assertEquals(0, list.getFooterViewsCount());
		assertEquals("马原：社会主义从空想到科学", row(list, 40, R.id.info_text));

		pick(important, 2, 0);
		// 高数 has 4 key points, fewer than a page, so no footer is shown.
		waitAllOf(list, 4, "高数：");
		assertEquals(0, list.getFooterViewsCount());
		pick(important, 0, 0);
		waitAllOf(list, 20, "马原：");
		// Changing the filter starts again from the first page, with the footer back.
		assertEquals(1, list.getFooterViewsCount());
		more(list, 21);
		waitAllOf(list, 21, "马原：");
		assertEquals(0, list.getFooterViewsCount());
		// Filtered loads add no rows, so the table stays at 41.
		assertEquals(41, DatabaseUtils.queryNumEntries(db, "import"));
		db.close();

		// offline the kept key points are listed; "load more" once the network is back
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// A null active network is treated as offline. The new screen lists the 41 kept rows at
		// once, with no wait.
		shadowOf(cm).setActiveNetworkInfo(null);
		ListView kept = (ListView) Host.start(new Intent(RuntimeEnvironment.getApplication(), ImportantActivity.class)).findViewById(R.id.info_list);
		assertEquals(41, kept.getAdapter().getCount() - kept.getFooterViewsCount());
		shadowOf(cm).setActiveNetworkInfo(network);
		// With the network back, load more reloads from the server, and the list then shows a
		// first online page of 20.
		more(kept, 20);
		assertEquals("马原：物质与意识的辩证关系", row(kept, 0, R.id.info_text));
	}

	/** Waits until this many key points are kept for reading offline, as they are by the time a user taps on. */
	private static void keeps(SQLiteDatabase db, int rows) {
		Host.waitFor(() -> DatabaseUtils.queryNumEntries(db, "import") == rows, 5000);
	}

	private static String text(File f) {
		try {
			// The copy is read as UTF-8 so its Chinese text compares correctly.
			return new String(Files.readAllBytes(f.toPath()), "UTF-8");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
