/*
 * Tests the daily sentence screens. Today's sentence is shown under today's date and saved to the
 * local dayly table, and past sentences are listed twenty to a page behind a load-more footer,
 * each opening on its own screen. With the everyday list emptied on StubServer, both screens
 * report that there is nothing with a toast.
 */
package com.soltaza.haitiankaoyantoolbox.dailyWord;

import static com.soltaza.haitiankaoyantoolbox.kaoyanInformation.ReadingLists.more;
import static com.soltaza.haitiankaoyantoolbox.kaoyanInformation.ReadingLists.row;
import static com.soltaza.haitiankaoyantoolbox.kaoyanInformation.ReadingLists.waitRows;
import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Date;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.soltaza.haitiankaoyantoolbox.Host;
import com.soltaza.haitiankaoyantoolbox.R;
import com.soltaza.haitiankaoyantoolbox.kaoyanInformation.ReadingLists;
import com.soltaza.haitiankaoyantoolbox.util.DB_util;

import mobleapi.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DailyWordTest {

	@Before
	public void begin() {
		Host.begin();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void todaysSentenceFromItsTileThenThePastOnesPagedAndOneOfThem() {
		// The header uses the device's current date in yyyy-MM-dd, so the expected value is built
		// the same way at run time rather than fixed.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		Activity day = Host.tile("liming", "liming123", 1);
		assertEquals(today + " 每日一句", text(day, R.id.day_time));
		Host.waitFor(() -> text(day, R.id.day_english).length() > 0, 5000);
		assertEquals("Opportunity seldom knocks twice.", text(day, R.id.day_english));
		assertEquals("机不可失，时不再来。", text(day, R.id.day_translate));
		// The row is saved separately from showing the text, so the database is polled as well.
		// Only the first row is read, and it must carry both today's date and the sentence.
		Host.waitFor(() -> {
			Cursor c = new DB_util(day, null, 1).getReadableDatabase().rawQuery("select dayly_time, dayly_english from dayly", null);
			return c.moveToFirst() && today.equals(c.getString(0)) && "Opportunity seldom knocks twice.".equals(c.getString(1));
		}, 5000);

		Host.click(day, R.id.title_right);
		Activity past = Host.follow(5000);
		ListView list = (ListView) past.findViewById(R.id.day_allList);
		// The first page holds 20 rows, and one load more brings 25. Fewer than a full second page
		// arrives, so the footer is removed.
		waitRows(list, 20);
		assertEquals("2014-03-25", row(list, 0, R.id.dayall_time));
		more(list, 25);
		assertEquals(0, list.getFooterViewsCount());
		assertEquals("Where there is a will, there is a way.", row(list, 24, R.id.dayall_english));
		// A row view built fresh for position 24 is enough to reach its yellow view, and tapping
		// it opens that sentence, dated 2014-03-01 as the next screen shows.
		Host.click(list.getAdapter().getView(24, null, list).findViewById(R.id.yellow));
		Activity one = Host.follow(5000);
		assertEquals("2014-03-01 每日一句", text(one, R.id.day_time));
		assertEquals("Where there is a will, there is a way.", text(one, R.id.day_english));
		assertEquals("有志者，事竟成。", text(one, R.id.day_translate));
	}

	@Test
	public void withNoSentencesBothScreensSaySo() {
		// The list is cleared before either screen starts, so both requests come back empty.
		StubServer.list("everyday").asList().clear();
		Host.start(new Intent(RuntimeEnvironment.getApplication(), DailyWordActivity.class));
		Host.waitForToast("当前没有更新", 5000);
		Host.start(new Intent(RuntimeEnvironment.getApplication(), DayAll.class));
		Host.waitForToast("往期还没有数据", 5000);
	}
}
