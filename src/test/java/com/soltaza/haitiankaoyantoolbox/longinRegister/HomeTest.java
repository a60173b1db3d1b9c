/*
 * Robolectric tests of the home screen after login. The grid tiles and the bottom bar start their
 * tools, and new-item badges compare the stub server's items with rows seeded in the local DB_util
 * database. Login also records LastLogin on the stub account and caches the avatar, even when home
 * is destroyed during the download. The back key leads to logout on home and to a quit dialog on
 * login. Tests that check which screen starts read Host.nextStarted() after each click instead of
 * opening it.
 */
package com.soltaza.haitiankaoyantoolbox.longinRegister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.net.InetSocketAddress;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;
import com.soltaza.haitiankaoyantoolbox.Host;
import com.soltaza.haitiankaoyantoolbox.R;
import com.soltaza.haitiankaoyantoolbox.util.DB_util;
import com.soltaza.haitiankaoyantoolbox.util.SchoolMessApplication;

import mobleapi.Account;
import mobleapi.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Before
	public void begin() {
		Host.begin();
	}

	@Test
	public void theTilesAndTheBottomBarOpenTheirTools() {
		Activity home = Host.logIn("liming", "liming123");
		// The title bar shows the stored city; the regex drops each line up to its last ": " and
		// removes line breaks, leaving only the value.
		assertEquals("北京", Host.texts(home.getWindow().getDecorView().findViewById(R.id.title_back)).replaceAll(".*: |\n", ""));
		// Tool class names by tile position, relative to the app package; tile 4, for example, is
		// the study-plan list.
		String[] tools = { "kaoyanInformation.InformationActivity", "dailyWord.DailyWordActivity",
				"simulationExercise.Subject_test", "kaoyanimportant.ImportantActivity", "learnPlan.Study_supervision_list",
				"preferentialCourse.PreferentialCourseActivity", "commencementNotice.SchoolMessageActivity",
				"kaoyanCommon.CommonSenceActivity", "answerCenter.AnswerCenterActivity", "wonderfulMedia.Wonderful_listen",
				"memberService.MemberServiceMain", "contactHaitian.Contact_list" };
		GridView grid = home.findViewById(R.id.toolboxGridview);
		for (int tile = 0; tile < tools.length; tile++) {
			Host.clickItem(grid, tile);
			// getShortClassName starts with a dot for a class inside the package, so substring(1)
			// drops it to match the table.
			assertEquals(tools[tile], Host.nextStarted().getComponent().getShortClassName().substring(1));
		}
		int[] bar = { R.id.kaoyanMoodImg, R.id.goodFriendImg, R.id.moreImg };
		String[] opened = { "kaoyanMood.Person_mood_TabHost", "memberService.Chat_list_group", "longinRegister.MoreActivity" };
		for (int k = 0; k < bar.length; k++) {
			Host.click(home, bar[k]);
			assertEquals(opened[k], Host.nextStarted().getComponent().getShortClassName().substring(1));
		}
	}

	/**
	 * Builds a JSON object from alternating key and value strings; an odd count throws when it
	 * reads fields[k + 1].
	 */
	private static JsonObject item(String... fields) {
		JsonObject o = new JsonObject();
		for (int k = 0; k < fields.length; k += 2) {
			o.addProperty(fields[k], fields[k + 1]);
		}
		return o;
	}

	@Test
	public void badgesMarkOnlyToolsWithNewItemsAndTheLoginIsRecorded() {
		// These items exist only on the stub server; the local rows below mark the news item as
		// seen, so only the video stays new.
		StubServer.list("news").add(item("WebID", "990001", "Subject", "新闻", "Content", "x"));
		StubServer.list("videos").add(item("VideoID", "990002", "Subject", "视频"));
		SQLiteDatabase db = new DB_util(RuntimeEnvironment.getApplication(), null, 1).getWritableDatabase();
		// The stored content is 990001, the same ID as the news item added above, so the news tile
		// finds nothing new.
		db.execSQL("insert into news(title, content) values('最新一条', '990001')");
		db.execSQL("insert into answerCenter(answer_id) values('129')");
		// Today's date in yyyy-MM-dd marks the daily word as seen today, so tile 1 shows no badge.
		db.execSQL("insert into dayly(dayly_time) values(?)", new Object[] { new SimpleDateFormat("yyyy-MM-dd").format(new Date()) });
		// Sets both values held by SchoolMessApplication so the test can see login change them,
		// from 3000 to 4000 and from 2000 to 2500.
		SchoolMessApplication.setLunxuntime2(3000);
		SchoolMessApplication.setLunxuntime3(2000);
		Activity home = Host.logIn("liming", "liming123");
		GridView grid = home.findViewById(R.id.toolboxGridview);
		// Tile 9, wonderfulMedia.Wonderful_listen, is the only tile expected to show a badge;
		// waiting for it first gives the badge check time to run before the GONE checks.
		Host.waitFor(() -> badge(grid, 9) == View.VISIBLE, 5000);
		assertEquals(View.GONE, badge(grid, 0));
		assertEquals(View.GONE, badge(grid, 1));
		assertEquals(View.GONE, badge(grid, 8));
		Host.waitFor(() -> SchoolMessApplication.getLunxuntime2() == 4000, 5000);
		assertEquals(2500, SchoolMessApplication.getLunxuntime3());
		assertNotNull(Account.user("liming").get("LastLogin"));
		Host.waitFor(() -> avatarCached(db), 5000);
	}

	/**
	 * True once liming's userdata row holds a non-empty image blob; moveToFirst is false when
	 * there is no row, and the cursor is closed before returning.
	 */
	private static boolean avatarCached(SQLiteDatabase db) {
		Cursor c = db.rawQuery("select userimg from userdata where username='liming'", null);
		boolean cached = c.moveToFirst() && c.getBlob(0).length > 0;
		c.close();
		return cached;
	}

	@Test
	public void theAvatarIsCachedEvenWhenHomeClosesWhileItLoads() throws Exception {
		// Real image bytes are read from the stub server so that the slow server can return them
		// later.
		byte[] png = new URL("http://127.0.0.1:" + StubServer.PORT + "/Upload/face/liming.png").openStream().readAllBytes();
		CountDownLatch closed = new CountDownLatch(1);
		// A local server on a free port (port 0) holds each request until the latch opens or 10
		// seconds pass, so the avatar download is still running when home is destroyed.
		HttpServer slowFace = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		slowFace.createContext("/", ex -> {
			try {
				closed.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			ex.sendResponseHeaders(200, png.length);
			ex.getResponseBody().write(png);
			ex.close();
		});
		slowFace.start();
		Account.user("liming").addProperty("FaceImage", "http://127.0.0.1:" + slowFace.getAddress().getPort() + "/liming.png");
		Activity login = Host.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		Host.type(login, R.id.username, "liming");
		Host.type(login, R.id.password, "liming123");
		Host.click(login, R.id.login);
		// Builds MainActivity from the intent that login started and runs it through to destroy
		// while the download is still held.
		Robolectric.buildActivity(MainActivity.class, Host.waitForStarted(10000)).setup().pause().stop().destroy();
		// Releasing the latch lets the download finish after home is gone; the avatar must still
		// reach the database.
		closed.countDown();
		SQLiteDatabase db = new DB_util(RuntimeEnvironment.getApplication(), null, 1).getWritableDatabase();
		Host.waitFor(() -> avatarCached(db), 5000);
		slowFace.stop(0);
	}

	private static int badge(GridView grid, int tile) {
		return grid.getAdapter().getView(tile, null, grid).findViewById(R.id.have_new).getVisibility();
	}

	@Test
	public void backOnHomeLogsOutToLoginAndBackOnLoginAsksToQuit() {
		Activity home = Host.logIn("liming", "liming123");
		// Back on home asks for confirmation; confirming leads to login, where back shows the quit
		// dialog.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出吗?", shadowOf(dialog).getMessage().toString());
		Host.click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
		Activity login = Host.follow(5000);
		assertEquals(LoginActivity.class, login.getClass());
		login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("退出系统", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}
}
