/*
 * Tests the news list. It grows from 20 to 40 rows with the footer kept and then to 45 without it,
 * and the id of the newest item is saved in the local news table. An article opens by WebID and
 * writes an SD-card copy holding its title, which a second opening loads from file with JavaScript
 * off. An emptied news list on StubServer gives a toast and no adapter.
 */
package com.soltaza.haitiankaoyantoolbox.kaoyanInformation;

import static com.soltaza.haitiankaoyantoolbox.kaoyanInformation.ReadingLists.more;
import static com.soltaza.haitiankaoyantoolbox.kaoyanInformation.ReadingLists.row;
import static com.soltaza.haitiankaoyantoolbox.kaoyanInformation.ReadingLists.waitRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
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
import com.soltaza.haitiankaoyantoolbox.util.DB_util;

import mobleapi.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReadingLists.MainThreadWebView.class)
public class InformationTest {

	@Before
	public void begin() {
		Host.begin();
	}

	@Test
	public void newsFromItsTilePagesToTheLastPageAndOpensAnArticle() throws Exception {
		// The old copy is removed so the first opening fetches from the network and writes a fresh
		// one.
		File copy = ReadingLists.cached("news", "14001");
		Activity news = Host.tile("liming", "liming123", 0);
		assertEquals("考研资讯", ReadingLists.title(news));
		ListView list = (ListView) news.findViewById(R.id.info_list);
		waitRows(list, 20);
		assertEquals("考研冲刺阶段时间安排建议", row(list, 0, R.id.info_text));
		more(list, 40);
		// 40 rows fill two pages exactly, so the footer stays. Only the short third page of 5 rows
		// removes it.
		assertEquals(1, list.getFooterViewsCount());
		assertEquals("研究生教育收费制度改革全面实施", row(list, 39, R.id.info_text));
		more(list, 45);
		assertEquals(0, list.getFooterViewsCount());
		assertEquals("2015年考研大纲发布时间公布", row(list, 44, R.id.info_text));
		Host.waitFor(() -> { // the newest seen, for the home badge
			// The save happens apart from the list load, so the check polls. Column 1 of the first
			// row must be 14045, while row 44 opens WebID 14001.
			Cursor c = new DB_util(news, null, 1).getReadableDatabase().rawQuery("select * from news", null);
			return c.moveToFirst() && "14045".equals(c.getString(1));
		}, 5000);

		Host.clickItem(list, 44);
		Activity article = Host.follow(5000);
		String screen = Host.screen(article);
		assertEquals(true, screen.contains("2015年考研大纲发布时间公布") && screen.contains("海天考研") && screen.contains("2014-03-01 09:30"));
		WebView web = (WebView) article.findViewById(R.id.info_text_content);
		Host.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null && copy.length() > 0, 5000);
		assertEquals(article.getString(R.string.url_api) + "WebContent.aspx?WebID=14001", shadowOf(web).getLastLoadedUrl());
		// The written copy holds the page HTML with the title as an h3.
		assertEquals(true, Files.readString(copy.toPath()).contains("<h3>2015年考研大纲发布时间公布</h3>"));
		Host.clickItem(list, 44);
		WebView kept = (WebView) Host.follow(5000).findViewById(R.id.info_text_content);
		assertEquals("file:///sdcard/haitian/news/14001", shadowOf(kept).getLastLoadedUrl());
		assertFalse(kept.getSettings().getJavaScriptEnabled());
	}

	@Test
	public void anEmptyColumnSaysThereIsNothingToRead() {
		StubServer.list("news").asList().clear();
		Activity news = Host.start(new Intent(RuntimeEnvironment.getApplication(), InformationActivity.class));
		Host.waitForToast("当前没有可看的", 5000);
		// An empty column never sets an adapter, so the list has none.
		assertNull(((ListView) news.findViewById(R.id.info_list)).getAdapter());
	}
}
