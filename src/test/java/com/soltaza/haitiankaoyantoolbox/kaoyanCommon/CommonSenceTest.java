/*
 * Tests the common-knowledge list. It pages from 20 to 23 rows, and a row opens an article screen
 * showing title, source and time that loads the page by its WebID. Opening the same article again
 * loads the copy written to the SD card, with JavaScript off. MainThreadWebView makes any loadUrl
 * off the main thread throw, so every load here must also happen on the main thread.
 */
package com.soltaza.haitiankaoyantoolbox.kaoyanCommon;

import static com.soltaza.haitiankaoyantoolbox.kaoyanInformation.ReadingLists.more;
import static com.soltaza.haitiankaoyantoolbox.kaoyanInformation.ReadingLists.row;
import static com.soltaza.haitiankaoyantoolbox.kaoyanInformation.ReadingLists.waitRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.soltaza.haitiankaoyantoolbox.Host;
import com.soltaza.haitiankaoyantoolbox.R;
import com.soltaza.haitiankaoyantoolbox.kaoyanInformation.ReadingLists;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReadingLists.MainThreadWebView.class)
public class CommonSenceTest {

	@Before
	public void begin() {
		Host.begin();
	}

	private static String loaded(Activity article) {
		return shadowOf((WebView) article.findViewById(R.id.info_text_content)).getLastLoadedUrl();
	}

	@Test
	public void commonKnowledgeFromItsTileLoadsTheLastPageAndOpensAnArticle() {
		// Deleting any earlier copy makes the first opening fetch from the network and write a new
		// file.
		ReadingLists.cached("common", "43801");
		Activity common = Host.tile("liming", "liming123", 7);
		assertEquals("考研常识", ReadingLists.title(common));
		ListView list = (ListView) common.findViewById(R.id.info_list);
		waitRows(list, 20);
		assertEquals("研究生入学报到流程", row(list, 0, R.id.info_text));
		// 23 rows is less than two full pages, so this load removes the footer.
		more(list, 23);
		assertEquals(0, list.getFooterViewsCount());
		assertEquals("什么是学术型硕士与专业型硕士", row(list, 22, R.id.info_text));

		Host.clickItem(list, 22);
		Activity article = Host.follow(5000);
		String screen = Host.screen(article);
		// Passing the screen text as the message puts the whole screen in the failure report.
		assertTrue(screen, screen.contains("什么是学术型硕士与专业型硕士") && screen.contains("中国教育在线") && screen.contains("2014-02-01 10:00"));
		Host.waitFor(() -> loaded(article) != null, 5000);
		assertEquals(article.getString(R.string.url_api) + "WebContent.aspx?WebID=43801", loaded(article));
	}

	@Test
	public void anArticleReadOnceOpensFromItsSdCardCopy() {
		File copy = ReadingLists.cached("common", "43823");
		ListView list = (ListView) Host.start(new Intent(RuntimeEnvironment.getApplication(), CommonSenceActivity.class))
				.findViewById(R.id.info_list);
		waitRows(list, 20);
		Host.clickItem(list, 0);
		Activity first = Host.follow(5000);
		// The copy is written after the load begins, so the wait covers both a loaded URL and a
		// non-empty file before the row is opened a second time.
		Host.waitFor(() -> loaded(first) != null && copy.length() > 0, 5000);
		assertTrue(loaded(first).startsWith("http://"));
		Host.clickItem(list, 0);
		Activity again = Host.follow(5000);
		// The same row opened a second time now points at the SD-card file, and that view runs
		// without JavaScript.
		assertEquals("file:///sdcard/haitian/common/43823", loaded(again));
		assertFalse(((WebView) again.findViewById(R.id.info_text_content)).getSettings().getJavaScriptEnabled());
	}
}
