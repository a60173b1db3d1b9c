/*
 * Exercises the mock-exam screens under Robolectric against StubServer: the category tree of home
 * tile 2, the paged paper list, the practice screen for single- and multiple-choice questions, the
 * cloze screen with one view per blank, random practice, the results screen with its ranking
 * popup, and the local store used offline. Helpers turn screens into short strings. state() reads
 * the bottom label (question type and n/total), checked() spells the chosen options as letters,
 * and figures() joins the four result numbers. scores() lists the score records the server holds
 * for a paper. Offline runs clear the shadow ConnectivityManager's active network.
 */
package com.soltaza.haitiankaoyantoolbox.simulationExercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import com.google.gson.JsonObject;
import com.soltaza.haitiankaoyantoolbox.Host;
import com.soltaza.haitiankaoyantoolbox.R;
import com.soltaza.haitiankaoyantoolbox.util.DB_util;

import mobleapi.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MockExamTest {

	/**
	 * Option checkboxes in A–D order; index k maps to letter k in checked().
	 */
	private static final int[] ABCD = { R.id.select_A, R.id.select_B, R.id.select_C, R.id.select_D };

	@Before
	public void begin() {
		Host.begin();
		// Deletes the stored cloze paper 5101, which some tests write or corrupt, so no test sees
		// another's file.
		new File("/sdcard/haitian/wanxing/5101").delete();
	}

	/** Logs in, taps home tile 2 (模拟考试), opens a category of a group: its paper list. */
	private static Activity papers(int group, int child) {
		Activity categories = Host.tile("liming", "liming123", 2);
		ExpandableListView groups = (ExpandableListView) categories.findViewById(R.id.expandableListView);
		// Waits until the category tree has its 3 groups.
		Host.waitFor(() -> groups.getAdapter() != null && groups.getAdapter().getCount() == 3, 5000);
		groups.expandGroup(group);
		// Flat position of a child row when only this group is expanded: the group rows above it
		// plus the child index. For example, group 1, child 0 gives 1 + 1 + 0 = 2, because group 0
		// and group 1 occupy positions 0 and 1.
		Host.clickItem(groups, group + 1 + child);
		return Host.follow(5000);
	}

	private static ListView list(Activity papers) {
		ListView list = (ListView) papers.findViewById(R.id.subject_test_list);
		// The adapter is set only once the first page has arrived.
		Host.waitFor(() -> list.getAdapter() != null, 5000);
		return list;
	}

	private static String row(ListView list, int position) {
		// Reads the paper title from a freshly built row view.
		return text(list.getAdapter().getView(position, null, list), R.id.subject_test_button_left);
	}

	/** The practice screen of a paper, as the paper list starts it. */
	private static Activity paper(String examPaperID, String subject) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Subject_simulation_test_detailed.class);
		intent.putExtra("ExamPaperID", examPaperID);
		intent.putExtra("Subject", subject);
		Activity paper = Host.start(intent);
		// An empty label means the first question has not loaded yet.
		Host.waitFor(() -> !state(paper).isEmpty(), 5000);
		return paper;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static String state(Activity a) {
		return text(a, R.id.subject_test_detailed_btn_bottom_state);
	}

	/** The letters of the checked options under a view; lower case when the option can no longer be tapped. */
	private static String checked(View v) {
		StringBuilder sb = new StringBuilder();
		for (int k = 0; k < 4; k++) {
			CheckBox box = (CheckBox) v.findViewById(ABCD[k]);
			if (box.isChecked()) {
				sb.append(box.isClickable() ? "ABCD".charAt(k) : "abcd".charAt(k));
			}
		}
		return sb.toString();
	}

	private static String checked(Activity a) {
		return checked(a.getWindow().getDecorView());
	}

	/** 下一题 on the last question: the results screen. */
	private static Activity results(Activity paper) {
		// Next on the last question opens the results screen instead of another question.
		Host.click(paper, R.id.subject_test_detailed_btn_bottom_down);
		return Host.follow(5000);
	}

	private static String figures(Activity results) {
		// Total, right, wrong and accuracy; for example, 2 right out of 5 gives "5道 2道 3道 40%".
		return text(results, R.id.simulation_test_results_title_total) + " " + text(results, R.id.simulation_test_results_rightnum)
				+ " " + text(results, R.id.simulation_test_results_wrongnum) + " " + text(results, R.id.simulation_test_results_accuracy);
	}

	/** 查看排名: the popup's text, then closes it. */
	private static String ranking(Activity results) {
		// Returns all the popup's text, then closes it with login_error_btn so a later call can
		// wait for a fresh popup.
		Host.click(results, R.id.simulation_test_results_lookranking);
		View popup = Host.waitForPopup("排名", 5000).getContentView();
		String shown = Host.texts(popup);
		Host.click(popup.findViewById(R.id.login_error_btn));
		return shown;
	}

	private static String scores(String paper) {
		// Joins UserName:Score for every score record of the paper, in store order; the tests use
		// it to check that a submission adds exactly one record.
		return StubServer.where("scores", o -> StubServer.s(o, "ExamPaperID").equals(paper)).stream()
				.map(o -> StubServer.s(o, "UserName") + ":" + StubServer.s(o, "Score")).collect(Collectors.joining(","));
	}

	@Test
	public void practiseAPaperOfACategoryThenResultsRankingAndRedo() {
		ListView list = list(papers(0, 0));
		// 21 = 20 papers of the first page plus the load-more footer.
		assertEquals(21, list.getCount());
		assertEquals("马原专项练习（21）", row(list, 0));
		// Position 20 is the footer, so getView there returns the footer view holding load_more.
		Host.click(list.getAdapter().getView(20, null, list).findViewById(R.id.load_more));
		// The next page brings 3 more papers, 23 in all, and being short it removes the footer.
		Host.waitFor(() -> list.getCount() == 23, 5000);
		assertEquals(0, list.getFooterViewsCount());
		assertEquals("马原专项练习（01） 马原模拟卷（二） 马原模拟卷（一）", row(list, 20) + " " + row(list, 21) + " " + row(list, 22));

		// The last row opens the paper whose score records are kept under 5001.
		Host.clickItem(list, 22);
		Activity paper = Host.follow(5000);
		Host.waitFor(() -> state(paper).equals("单选 1/5"), 5000);
		assertTrue(Host.screen(paper).contains("马克思主义哲学的直接理论来源是（ ）"));
		assertEquals("法国唯物主义", ((CheckBox) paper.findViewById(R.id.select_A)).getText().toString());
		assertEquals("空想社会主义", ((CheckBox) paper.findViewById(R.id.select_D)).getText().toString());
		// A single-choice tap answers the question and moves straight on; the multiple-choice
		// question below stays put over several taps.
		Host.click(paper, R.id.select_B);
		assertEquals("单选 2/5", state(paper));
		Host.click(paper, R.id.select_A);
		assertEquals("多选 3/5", state(paper));
		Host.click(paper, R.id.select_A);
		Host.click(paper, R.id.select_B);
		assertEquals("多选 3/5", state(paper));
		Host.click(paper, R.id.select_C);
		assertEquals("多选 4/5", state(paper));
		Host.click(paper, R.id.select_B);
		assertEquals("单选 5/5", state(paper));
		// Showing the answer locks the question, so the correct option appears as lower-case 'a'.
		Host.click(paper, R.id.kandaan);
		assertEquals("a", checked(paper));
		// Going back shows the earlier multiple-choice question locked with a, b and c.
		Host.click(paper, R.id.subject_test_detailed_btn_bottom_up);
		assertEquals("多选 4/5 abc", state(paper) + " " + checked(paper));
		Host.click(paper, R.id.subject_test_detailed_btn_bottom_down);

		Activity results = results(paper);
		assertEquals("马原模拟卷（一）", text(results, R.id.simulation_test_results_title));
		assertEquals("5道 2道 3道 40%", figures(results));
		String rank = ranking(results);
		assertTrue(rank, rank.contains("您在3次答题人次中排名：") && rank.contains("第2位"));
		// The new attempt's record follows the two already stored.
		assertEquals("wangfang:7,zhangwei:4,liming:5", scores("5001"));
		// Asking for the ranking again must not submit a second score.
		assertTrue(ranking(results).contains("第2位"));
		assertEquals("wangfang:7,zhangwei:4,liming:5", scores("5001"));

		// Reset ends the results with result code 0; receiveResult delivers it to the paper, which
		// restarts at question 1 with nothing checked.
		Host.click(results, R.id.simulation_test_results_reset);
		assertEquals(0, shadowOf(results).getResultCode());
		shadowOf(paper).receiveResult(results.getIntent(), 0, shadowOf(results).getResultIntent());
		assertEquals("单选 1/5", state(paper));
		assertEquals("", checked(paper));
		// These eight taps answer all five questions correctly, as the 100% figures below confirm.
		for (int id : new int[] { R.id.select_B, R.id.select_C, R.id.select_A, R.id.select_B, R.id.select_C, R.id.select_A,
				R.id.select_C, R.id.select_A }) {
			Host.click(paper, id);
		}
		assertEquals("单选 5/5 a", state(paper) + " " + checked(paper));
		assertEquals("恭喜你做完试卷", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		results = results(paper);
		assertEquals("5道 5道 0道 100%", figures(results));
		rank = ranking(results);
		// The new record makes 4 attempts, and this one ranks first.
		assertTrue(rank, rank.contains("您在4次答题人次中排名：") && rank.contains("第1位"));
		assertEquals("wangfang:7,zhangwei:4,liming:5,liming:12", scores("5001"));
	}

	@Test
	public void practiseAnEnglishClozePaper() {
		// The first category of the second group holds the English papers.
		ListView list = list(papers(1, 0));
		assertEquals("英语一阅读理解（一） 英语一完形填空（一）", row(list, 0) + " " + row(list, 1));
		Host.clickItem(list, 1);
		Activity paper = Host.follow(5000);
		LinearLayout blanks = (LinearLayout) paper.findViewById(R.id.addview);
		// Passage 1 has 3 blanks, each a child view of addview.
		Host.waitFor(() -> blanks.getChildCount() == 3, 5000);
		assertEquals("1/2", state(paper));
		assertTrue(text(paper, R.id.test_Problem_title).startsWith("Learning a foreign language is never easy."));
		View first = blanks.getChildAt(0);
		assertEquals("1、 give take make set", text(first, R.id.answer_id) + " " + text(first, R.id.select_A) + " "
				+ text(first, R.id.select_B) + " " + text(first, R.id.select_C) + " " + text(first, R.id.select_D));
		// Each tap locks its blank: the right pick shows 'a', a wrong pick of A shows 'ab' with
		// the correct b marked.
		Host.click(first.findViewById(R.id.select_A));
		Host.click(blanks.getChildAt(1).findViewById(R.id.select_A));
		assertEquals("a ab ", checked(first) + " " + checked(blanks.getChildAt(1)) + " " + checked(blanks.getChildAt(2)));
		// Showing the answer fills in the untouched third blank as 'c'.
		Host.click(paper, R.id.kandaan);
		assertEquals("c", checked(blanks.getChildAt(2)));

		Host.click(paper, R.id.subject_test_detailed_btn_bottom_down);
		assertEquals("2/2", state(paper));
		// Passage 2 replaces the blank views with its own 2.
		assertEquals(2, blanks.getChildCount());
		Host.click(blanks.getChildAt(0).findViewById(R.id.select_A));
		Host.click(paper, R.id.subject_test_detailed_btn_bottom_up);
		// Returning to passage 1 restores the marks made there.
		assertEquals("1/2 a ab ", state(paper) + " " + checked(blanks.getChildAt(0)) + " " + checked(blanks.getChildAt(1)) + " "
				+ checked(blanks.getChildAt(2)));
		Host.click(paper, R.id.subject_test_detailed_btn_bottom_down);

		Activity results = results(paper);
		// 2 right out of 5 blanks gives 40%.
		assertEquals("英语一完形填空（一） 5道 2道 3道 40%", text(results, R.id.simulation_test_results_title) + " " + figures(results));
		String rank = ranking(results);
		assertTrue(rank, rank.contains("您在1次答题人次中排名：") && rank.contains("第1位"));
		assertEquals("liming:2", scores("5101"));

		// Back on the results hands a result to the paper; unlike reset, tapping next again
		// rebuilds the same figures.
		results.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(paper).receiveResult(results.getIntent(), shadowOf(results).getResultCode(), shadowOf(results).getResultIntent());
		assertEquals("5道 2道 3道 40%", figures(results(paper)));
		// With the paper destroyed, opening paper 5003 and going straight to its results stores a
		// score of 0.
		ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(paper);
		rank = ranking(results(paper("5003", "毛概模拟卷（一）")));
		assertTrue(rank, rank.contains("您在1次答题人次中排名：") && rank.contains("第1位"));
		assertEquals("liming:0", scores("5003"));
	}

	@Test
	public void randomPracticeDrawsTheCategorysQuestionsInItsOwnShape() {
		Activity papers = papers(0, 0);
		list(papers);
		// title_right on the paper list starts random practice over the category.
		Host.click(papers, R.id.title_right);
		Activity random = Host.follow(5000);
		Host.waitFor(() -> state(random).endsWith(" 1/7"), 5000);
		Set<String> shown = new HashSet<>();
		for (int k = 1; k <= 7; k++) {
			assertTrue(state(random).endsWith(" " + k + "/7"));
			shown.add(text(random, R.id.test_Problem_title));
			if (k < 7) {
				Host.click(random, R.id.subject_test_detailed_btn_bottom_down);
			}
		}
		// The next button is hidden on the last of the 7 questions.
		assertEquals(View.INVISIBLE, random.findViewById(R.id.subject_test_detailed_btn_bottom_down).getVisibility());
		// Substring test on "5001 5002": the shown stems, as a set, must equal the Subject values
		// of those two papers' problems.
		Set<String> category = StubServer.where("problems", p -> "5001 5002".contains(StubServer.s(p, "ExamPaperID"))).stream()
				.map(p -> StubServer.s(p, "Subject")).collect(Collectors.toSet());
		assertEquals(category, shown);

		// The extras "ABC" and SubjectTypeID 201 start the cloze screen in random mode for that
		// type, with 3 pages.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Wanxing.class);
		intent.putExtra("ABC", "ABC");
		intent.putExtra("SubjectTypeID", "201");
		Activity english = Host.start(intent);
		LinearLayout questions = (LinearLayout) english.findViewById(R.id.addview);
		Host.waitFor(() -> questions.getChildCount() > 0, 5000);
		Set<String> stems = new HashSet<>();
		for (int k = 1; k <= 3; k++) {
			assertEquals(k + "/3", state(english));
			for (int q = 0; q < questions.getChildCount(); q++) {
				stems.add(text(questions.getChildAt(q), R.id.answer_id));
			}
			if (k < 3) {
				Host.click(english, R.id.subject_test_detailed_btn_bottom_down);
			}
		}
		// The "3、" stem is a question view that shows only its number.
		assertTrue(stems.toString(), stems.contains("1、What is the passage mainly about?") && stems.contains("3、"));
	}

	/** A new paper of the category 毛泽东思想概论 (102) at the stand-in. */
	private static void politics(int id) {
		// Adds one paper record to the server's exams list under category 102, titled with its id.
		JsonObject exam = new JsonObject();
		exam.addProperty("WebID", String.valueOf(id));
		exam.addProperty("Subject", "毛概专项练习（" + id + "）");
		exam.addProperty("SubjectTypeID", "102");
		StubServer.list("exams").add(exam);
	}

	@Test
	public void aFullFirstPageWithNoMoreStaysEachPaperIsStoredOnceAndRandomPracticeWorksFromTheStoredList() {
		// 19 new papers plus the one already in category 102 make a full first page of 20.
		for (int k = 6001; k <= 6019; k++) {
			politics(k);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Subject_simulation_test.class);
		intent.putExtra("ClassChildName", "毛泽东思想概论");
		intent.putExtra("ChildClassID", "102");
		intent.putExtra("name", "政治");
		Activity twenty = Host.start(intent);
		ListView list = list(twenty);
		// 20 rows plus the load-more footer.
		assertEquals(21, list.getCount());
		Host.click(list.getAdapter().getView(20, null, list).findViewById(R.id.load_more));
		// Load more finds nothing: the footer goes, the 20 rows stay, and unlike an empty category
		// the screen does not close.
		Host.waitFor(() -> list.getFooterViewsCount() == 0, 5000);
		assertEquals(20, list.getCount());
		assertFalse(twenty.isFinishing());

		politics(6020);
		// An online visit after adding a 21st paper; the offline list afterwards has 21 rows, so
		// the papers already stored were not stored again.
		list(Host.start(intent));
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		Activity stored = Host.start(intent);
		assertEquals(21, list(stored).getCount());

		shadowOf(cm).setActiveNetworkInfo(network);
		// Random practice started from the stored list reaches its one question once the network
		// is back.
		Host.click(stored, R.id.title_right);
		Activity random = Host.follow(5000);
		Host.waitFor(() -> state(random).equals("单选 1/1"), 5000);
	}

	@Test
	public void aBrokenStoredEnglishPaperEndsTheWaitOnlineAndOffline() throws Exception {
		new File("/sdcard/haitian/wanxing").mkdirs();
		// A stored cloze paper that cannot be parsed; the loading dialog must still close, both
		// online and with no network.
		Files.writeString(new File("/sdcard/haitian/wanxing/5101").toPath(), "<html>");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Wanxing.class);
		intent.putExtra("ExamPaperID", "5101");
		intent.putExtra("Subject", "英语一完形填空（一）");
		Host.start(intent);
		Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		Host.start(intent);
		Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000);
	}

	@Test
	public void marksSingleAndMultipleChoiceAndScoresThem() {
		// Logs in without opening any tile, so the submitted score is recorded for this user.
		Host.logIn("liming", "liming123");
		Activity paper = paper("5001", "马原模拟卷（一）");
		Host.click(paper, R.id.select_C);
		assertEquals("单选 2/5", state(paper));
		Host.click(paper, R.id.subject_test_detailed_btn_bottom_up);
		// The wrong pick c is locked next to the correct b, and neither the options nor
		// show-answer can be tapped any more.
		assertEquals("单选 1/5 bc", state(paper) + " " + checked(paper));
		assertFalse(paper.findViewById(R.id.select_A).isClickable() || paper.findViewById(R.id.kandaan).isClickable());
		Host.click(paper, R.id.subject_test_detailed_btn_bottom_down);
		assertEquals("", checked(paper));
		Host.click(paper, R.id.select_C);
		Host.click(paper, R.id.select_A);
		Host.click(paper, R.id.select_B);
		// Lower-cased because the letters stay upper case while this question can still be tapped.
		assertEquals("多选 3/5 ab", state(paper) + " " + checked(paper).toLowerCase());
		Host.click(paper, R.id.select_D);
		assertEquals("多选 4/5", state(paper));
		Host.click(paper, R.id.subject_test_detailed_btn_bottom_up);
		assertEquals("abcd", checked(paper));
		Host.click(paper, R.id.subject_test_detailed_btn_bottom_down);
		Host.click(paper, R.id.select_C);
		Host.click(paper, R.id.select_A);
		Host.click(paper, R.id.select_A);
		assertEquals("单选 5/5 a", state(paper) + " " + checked(paper));

		Activity results = results(paper);
		// 3 right out of 5 gives 60%.
		assertEquals("5道 3道 2道 60%", figures(results));
		String rank = ranking(results);
		assertTrue(rank, rank.contains("您在3次答题人次中排名：") && rank.contains("第1位"));
		assertEquals("wangfang:7,zhangwei:4,liming:7", scores("5001"));
	}

	@Test
	public void aFormulaQuestionShowsItsImageAlsoFromTheStoredPaper() {
		// The first question of paper 5201 is a formula image, so mathimg is shown and the text
		// title is hidden; the second question is text only.
		Activity paper = paper("5201", "高数模拟卷（一）");
		ImageView formula = (ImageView) paper.findViewById(R.id.mathimg);
		Host.waitFor(() -> formula.getDrawable() != null, 5000);
		assertEquals(View.GONE, paper.findViewById(R.id.test_Problem_title).getVisibility());
		assertEquals(View.VISIBLE, formula.getVisibility());
		Host.click(paper, R.id.select_B);
		assertEquals("单选 2/3", state(paper));
		assertEquals(View.VISIBLE, paper.findViewById(R.id.test_Problem_title).getVisibility());
		assertEquals(View.GONE, formula.getVisibility());

		// Polls the app's SQLite table until the row this query selects holds a non-empty image
		// blob, so the reopened paper can load the image from the store.
		Host.waitFor(() -> {
			Cursor c = new DB_util(paper, null, 1).getReadableDatabase().rawQuery(
					"select subjectimg from test_content where shijuanid='5201' and subject='0'", null);
			boolean stored = c.moveToNext() && c.getBlob(0).length > 0;
			c.close();
			return stored;
		}, 5000);
		Activity again = paper("5201", "高数模拟卷（一）");
		ImageView stored = (ImageView) again.findViewById(R.id.mathimg);
		assertEquals(View.VISIBLE, stored.getVisibility());
		assertNotNull(stored.getDrawable());
		// The answer given earlier comes back locked.
		assertEquals("b", checked(again));
	}

	@Test
	public void aFormulaImageThatFailsToLoadKeepsTheQuestionAndStoresNoHalfPaper() {
		// Rewrites the stem of problem 11 to embed an image reference that fails to load.
		StubServer.first("problems", p -> StubServer.s(p, "ProblemID").equals("11")).addProperty("Subject",
				"下列函数中是奇函数的有<img src=#S#http://127.0.0.1:18080/Images/odd.png#S#>");
		Activity paper = paper("5201", "高数模拟卷（一）");
		Host.click(paper, R.id.select_B);
		// Two taps still move on to question 3, and the loading dialog closes.
		Host.click(paper, R.id.select_B);
		Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000);
		assertEquals("多选 3/3", state(paper));
		CountDownLatch stored = new CountDownLatch(1);
		// The latch runs on AsyncTask.SERIAL_EXECUTOR only after the tasks queued before it, so
		// its countdown means any pending store has finished.
		AsyncTask.SERIAL_EXECUTOR.execute(stored::countDown);
		Host.waitFor(() -> stored.getCount() == 0, 10000);
		// A fresh open starts at question 1 with no partially stored paper in the way.
		assertEquals("单选 1/3", state(paper("5201", "高数模拟卷（一）")));
	}

	@Test
	public void anEmptyCategoryClosesAndOfflineTheListAndPapersComeFromTheStore() {
		// The second category of the second group has no papers, so the screen shows 暂无数据 and
		// finishes.
		Activity empty = papers(1, 1);
		Host.waitForToast("暂无数据", 5000);
		assertTrue(empty.isFinishing());

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Subject_simulation_test.class);
		intent.putExtra("ClassChildName", "毛泽东思想概论");
		intent.putExtra("ChildClassID", "102");
		intent.putExtra("name", "政治");
		// An online visit to the list and to paper 5003 stores both for the offline check.
		list(Host.start(intent));
		paper("5003", "毛概模拟卷（一）");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		ListView offline = list(Host.start(intent));
		assertEquals("1 毛概模拟卷（一）", offline.getCount() + " " + row(offline, 0));
		assertEquals("单选 1/1", state(paper("5003", "毛概模拟卷（一）")));
		// Paper 5001 was never stored, so offline it reports 试卷不存在 and hides its layout.
		Activity missing = Host.start(new Intent(RuntimeEnvironment.getApplication(), Subject_simulation_test_detailed.class)
				.putExtra("ExamPaperID", "5001").putExtra("Subject", "马原模拟卷（一）"));
		Host.waitForToast("试卷不存在", 5000);
		assertEquals(View.GONE, missing.findViewById(R.id.layout).getVisibility());
	}
}
