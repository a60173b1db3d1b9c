/*
 * Robolectric tests of the study-plan screens against the stub server's "plans" list: the list
 * opened from the home tile, a plan's detail page, paging with a load-more footer, per-user
 * filtering, and the stored copy shown while offline. Each test edits StubServer.list("plans")
 * before it opens a screen, so that screen loads the edited data. plans() waits for the loaded
 * list and rows() renders its rows as one string, so a whole list can be compared in a single
 * assertion. Host.begin() runs before every test.
 */
package com.soltaza.haitiankaoyantoolbox.learnPlan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonObject;
import com.soltaza.haitiankaoyantoolbox.Host;
import com.soltaza.haitiankaoyantoolbox.R;

import mobleapi.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StudyPlanTest {

	@Before
	public void begin() {
		Host.begin();
	}

	/**
	 * Returns the plan list only once its adapter is set, waiting at most 5000 ms, so callers read
	 * loaded rows rather than an empty list.
	 */
	private static ListView plans(Activity screen) {
		ListView list = (ListView) screen.findViewById(R.id.wonderful_listen_list);
		Host.waitFor(() -> list.getAdapter() != null, 5000);
		return list;
	}

	/** Each row as "title / time and source". */
	private static String rows(ListView list) {
		// Each row is built with a null convertView, so no recycled view can carry another row's
		// text into the result.
		StringBuilder sb = new StringBuilder();
		for (int k = 0; k < list.getAdapter().getCount(); k++) {
			View row = list.getAdapter().getView(k, null, list);
			sb.append(((TextView) row.findViewById(R.id.button_plan_top)).getText()).append(" / ")
					.append(((TextView) row.findViewById(R.id.button_plan_bottom)).getText()).append('\n');
		}
		return sb.toString();
	}

	private static Activity planList() {
		return Host.start(new Intent(RuntimeEnvironment.getApplication(), Study_supervision_list.class));
	}

	@Test
	public void listThePlansFromTheHomeTileAndReadOne() throws Exception {
		// Tile 4 of the home grid is the study-plan list, as HomeTest's tile table also shows; the
		// three seeded plans appear in this order.
		Activity screen = Host.tile("liming", "liming123", 4);
		ListView list = plans(screen);
		assertEquals("数学强化阶段安排 / 2013-07-01 海天考研\n政治复习时间表 / 2013-06-15 海天考研北京分校\n考研英语单词三月计划 / 2013-03-01 海天考研\n",
				rows(list));
		// Position 1 is the second row, the politics plan, whose StudyPlanID 302 the URL check
		// below confirms.
		Host.clickItem(list, 1);
		Activity plan = Host.follow(5000);
		assertEquals("政治复习时间表", ((TextView) plan.findViewById(R.id.study_title)).getText().toString());
		assertEquals("2013-06-15 海天考研北京分校", ((TextView) plan.findViewById(R.id.studytime)).getText().toString());
		String url = shadowOf((WebView) plan.findViewById(R.id.supervision_content)).getLastLoadedUrl();
		assertEquals("http://127.0.0.1:18080/API/MobleAPI/WebContent.aspx?StudyPlanID=302", url);
		// Fetches the loaded URL from the stub server over real HTTP, so the test checks the
		// page's title and body and not just the URL.
		try (InputStream in = new URL(url).openStream()) {
			String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(page, page.contains("<h3>政治复习时间表</h3>") && page.contains("9-10月：做选择题专项练习。"));
		}

		// Adds 19 copies of entry 0 with IDs 401 to 419, for 22 plans in all; deepCopy keeps each
		// ID change off the seeded entry itself.
		for (int k = 401; k <= 419; k++) {
			JsonObject more = StubServer.list("plans").get(0).getAsJsonObject().deepCopy();
			more.addProperty("StudyPlanID", String.valueOf(k));
			StubServer.list("plans").add(more);
		}
		ListView all = plans(planList());
		// A page holds 20 plans, so 21 means 20 rows plus the load-more footer at position 20;
		// after the click the last two plans arrive and the count becomes 22, with no footer.
		assertEquals(21, all.getCount());
		Host.click(all.getAdapter().getView(20, null, all).findViewById(R.id.load_more));
		Host.waitFor(() -> all.getCount() == 22, 5000);
		// The two seeded plans that end the first list also end the second page, so the added
		// copies are listed ahead of them.
		assertTrue(rows(all).endsWith("政治复习时间表 / 2013-06-15 海天考研北京分校\n考研英语单词三月计划 / 2013-03-01 海天考研\n"));
	}

	@Test
	public void aUserSeesTheirOwnPlansAndAnEmptyNextPageKeepsTheList() {
		// own is a copy owned by liming and other is one owned by wangfang; only own joins
		// liming's list, at the top, which gives four rows.
		JsonObject own = StubServer.list("plans").get(0).getAsJsonObject().deepCopy();
		own.addProperty("StudyPlanID", "304");
		own.addProperty("Subject", "复试准备计划");
		own.addProperty("UserName", "liming");
		JsonObject other = own.deepCopy();
		other.addProperty("StudyPlanID", "305");
		other.addProperty("UserName", "wangfang");
		StubServer.list("plans").add(own);
		StubServer.list("plans").add(other);
		assertEquals("复试准备计划 / 2013-03-01 海天考研\n数学强化阶段安排 / 2013-07-01 海天考研\n政治复习时间表 / 2013-06-15 海天考研北京分校\n"
				+ "考研英语单词三月计划 / 2013-03-01 海天考研\n", rows(plans(Host.tile("liming", "liming123", 4))));

		// With 16 more copies liming's list holds exactly 20 plans (wangfang's copy excluded), so
		// the first page is full, the footer still shows, and the next page comes back empty.
		for (int k = 401; k <= 416; k++) {
			JsonObject more = StubServer.list("plans").get(0).getAsJsonObject().deepCopy();
			more.addProperty("StudyPlanID", String.valueOf(k));
			StubServer.list("plans").add(more);
		}
		Activity twenty = planList();
		ListView all = plans(twenty);
		assertEquals(21, all.getCount());
		Host.click(all.getAdapter().getView(20, null, all).findViewById(R.id.load_more));
		// An empty next page removes the footer but keeps all 20 rows, and the screen stays open.
		Host.waitFor(() -> all.getFooterViewsCount() == 0, 5000);
		assertEquals(20, all.getCount());
		assertFalse(twenty.isFinishing());
	}

	@Test
	public void onePlanIsListedOfflineTheStoredPlansShowAndNoPlanClosesTheScreen() {
		// Index 2 is removed before index 1 so the second removal still hits the original entry;
		// only entry 0 remains.
		StubServer.list("plans").remove(2);
		StubServer.list("plans").remove(1);
		Activity one = planList();
		assertEquals("考研英语单词三月计划 / 2013-03-01 海天考研\n", rows(plans(one)));
		assertFalse(one.isFinishing());

		// The server list is now empty and there is no active network, yet the screen shows the
		// plan stored by the previous load.
		StubServer.list("plans").remove(0);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals("考研英语单词三月计划 / 2013-03-01 海天考研\n", rows(plans(planList())));

		// Restoring the saved NetworkInfo makes the screen ask the server again; the empty answer
		// brings the no-data toast and closes the screen.
		shadowOf(cm).setActiveNetworkInfo(network);
		Activity none = planList();
		Host.waitForToast("暂无数据", 5000);
		assertTrue(none.isFinishing());
	}
}
