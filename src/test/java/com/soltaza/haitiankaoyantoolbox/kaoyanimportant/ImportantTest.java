package com.soltaza.haitiankaoyantoolbox.kaoyanimportant;

import static com.soltaza.haitiankaoyantoolbox.kaoyanInformation.ReadingLists.more;
import static com.soltaza.haitiankaoyantoolbox.kaoyanInformation.ReadingLists.row;
import static com.soltaza.haitiankaoyantoolbox.kaoyanInformation.ReadingLists.waitRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import com.soltaza.haitiankaoyantoolbox.Host;
import com.soltaza.haitiankaoyantoolbox.R;
import com.soltaza.haitiankaoyantoolbox.kaoyanInformation.ReadingLists;

@RunWith(RobolectricTestRunner.class)
public class ImportantTest {

	@Before
	public void begin() {
		Host.begin();
	}

	/** Taps the category button, picks a child of a group in the picker, and hands the choice back. */
	private static void pick(Activity important, int group, int child) {
		Host.click(important, R.id.important_all);
		Intent sent = Host.waitForStarted(5000);
		Activity picker = Host.start(sent);
		ExpandableListView groups = (ExpandableListView) picker.findViewById(R.id.expandableListView);
		groups.expandGroup(group);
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
			return list.getAdapter().getCount() - list.getFooterViewsCount() == rows;
		}, 10000);
	}

	@Test
	public void keyPointsFromItsTileFilteredOpenedAndTheirExamPapers() {
		ReadingLists.cached("import", "1");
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
		TextView papers = (TextView) point.findViewById(R.id.title_right);
		assertEquals("相关试题", papers.getText().toString());
		Host.click(papers);
		Activity exams = Host.follow(5000);
		Host.waitFor(() -> Host.screen(exams).contains("马原模拟卷（一）"), 8000);
		String list2 = Host.screen(exams);
		assertTrue(list2, list2.contains("马原模拟卷（二）") && !list2.contains("毛概") && !list2.contains("高数"));
	}

	@Test
	public void allPagesToTheLastThenAFilterStartsAgainWithItsFooterAndKeepsItOnLoadMore() {
		Activity important = Host.start(new Intent(RuntimeEnvironment.getApplication(), ImportantActivity.class));
		ListView list = (ListView) important.findViewById(R.id.info_list);
		waitRows(list, 20);
		more(list, 40);
		assertEquals(1, list.getFooterViewsCount());
		more(list, 41);
		assertEquals(0, list.getFooterViewsCount());
		assertEquals("马原：社会主义从空想到科学", row(list, 40, R.id.info_text));

		pick(important, 2, 0);
		waitAllOf(list, 4, "高数：");
		assertEquals(0, list.getFooterViewsCount());
		pick(important, 0, 0);
		waitAllOf(list, 20, "马原：");
		assertEquals(1, list.getFooterViewsCount());
		more(list, 21);
		waitAllOf(list, 21, "马原：");
		assertEquals(0, list.getFooterViewsCount());
	}
}
