/*
 * Drives the question-and-answer screens end to end on Robolectric against the local StubServer: a
 * student account lists, filters, pages through and asks questions, and a staff account lists its
 * replies and answers questions. Each test logs in on the real login screen and opens grid tile 8,
 * then taps through the screens with Host and Steps. It checks rows, toasts, dialogs, shared
 * preferences, the app's SQLite table and what the server stored. Host.begin resets the server to
 * its seed data before each test, so seeded ids and counts hold in every test.
 */
package com.soltaza.haitiankaoyantoolbox.answerCenter;

import static com.soltaza.haitiankaoyantoolbox.answerCenter.Steps.choose;
import static com.soltaza.haitiankaoyantoolbox.answerCenter.Steps.loadMore;
import static com.soltaza.haitiankaoyantoolbox.answerCenter.Steps.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;
import com.soltaza.haitiankaoyantoolbox.Host;
import com.soltaza.haitiankaoyantoolbox.R;
import com.soltaza.haitiankaoyantoolbox.util.DB_util;

import mobleapi.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AnswerCenterTest {

	/**
	 * The centre, My Questions and the staff replies screen all use one list id, LIST; THREAD is
	 * the list of messages on a question's page.
	 */
	private static final int LIST = R.id.answer_index_listView, THREAD = R.id.haitian_answer_index_listView;

	@Before
	public void begin() {
		Host.begin();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The avatar a staff reply of a thread shows. */
	private static Object face(ListView thread, int row) {
		// Each call builds a fresh row view, so polling it picks up the avatar once the image has
		// been set; before that the drawable is null.
		return ((ImageView) thread.getAdapter().getView(row, null, thread).findViewById(R.id.answer_haitian_headimg)).getDrawable();
	}

	/** Fifteen copies of a question, each with its first reply, under ids older than the seed's (1-15). */
	private static void copies(String id) {
		// Both lookups take the first match, so only the question and its first reply are copied;
		// every other field, such as user and subject, is kept, so the copies land on the same
		// lists as the original.
		JsonObject question = StubServer.first("guestbook", o -> StubServer.s(o, "GuestBookID").equals(id));
		JsonObject reply = StubServer.first("replies", o -> StubServer.s(o, "GuestBookID").equals(id));
		for (int k = 1; k <= 15; k++) {
			JsonObject q = question.deepCopy(), a = reply.deepCopy();
			q.addProperty("GuestBookID", String.valueOf(k));
			a.addProperty("GuestBookID", String.valueOf(k));
			StubServer.list("guestbook").add(q);
			StubServer.list("replies").add(a);
		}
	}

	/**
	 * Matches the latest alert dialog by its exact message; a leftover dialog with the same
	 * message would also match, which is why the repeated-reply loop resets dialogs first.
	 */
	private static AlertDialog dialog(String message) {
		Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()), 5000);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void questionListLoadsMoreAndATopicShowsItsThreadPageByPage() {
		Activity center = Host.tile("liming", "liming123", 8);
		List<String> page1 = rows(center, LIST, 20);
		assertEquals("级数收敛判别法总结", page1.get(0));
		// For a student the staff-only replies entry has no text; for the staff account it carries
		// a label.
		assertEquals("", text(center, R.id.answer_haitian_response));
		Host.click(loadMore(center, LIST));
		// The second page adds 9 rows, 29 in all, and then the footer is gone; pending question
		// 130 is absent until a staff reply approves it.
		List<String> all = rows(center, LIST, 29);
		assertEquals("政治什么时候开始复习", all.get(28));
		assertFalse(all.contains("复试需要准备什么"));
		assertNull(loadMore(center, LIST));
		// Loading the list also fills the app's answerCenter table; the first row read holds 129,
		// the id of the top question that the staff reply test answers.
		SQLiteDatabase db = new DB_util(center, null, 1).getReadableDatabase();
		Cursor seen = db.rawQuery("select answer_id from answerCenter", null);
		assertTrue(seen.moveToFirst());
		assertEquals("129", seen.getString(0));
		db.close();

		Host.clickItem((ListView) center.findViewById(LIST), all.indexOf("泰勒公式展开到几阶"));
		Activity thread = Host.follow(5000);
		assertEquals("泰勒公式展开到几阶", text(thread, R.id.haitian_answer_title));
		assertEquals(View.GONE, thread.findViewById(R.id.title_right).getVisibility());
		List<String> messages = rows(thread, THREAD, 20);
		assertEquals("李明用泰勒公式求极限时展开到几阶才够？", messages.get(0));
		assertEquals("赵老师一般展开到分子分母中最低的非零阶即可。", messages.get(1));
		ListView list = (ListView) thread.findViewById(THREAD);
		// Question rows and reply rows are told apart by which part of the row layout is visible.
		assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.answer_linerlayout).getVisibility());
		assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.haitian_response).getVisibility());
		Host.click(loadMore(thread, THREAD));
		assertEquals("赵老师不客气，多做几道真题巩固一下。", rows(thread, THREAD, 22).get(21));
		assertNull(loadMore(thread, THREAD));
		// Staff avatars arrive later, on the first page and on the loaded one, so rows 1 and 21
		// are polled.
		Host.waitFor(() -> face(list, 1) != null && face(list, 21) != null, 5000);
	}

	@Test
	public void aSubjectFiltersTheListAndAnEmptySubjectSaysSo() {
		// Fifteen copies of question 122 make the full list long enough for two full pages of 20.
		copies("122");
		Activity center = Host.tile("liming", "liming123", 8);
		rows(center, LIST, 20);
		Host.click(loadMore(center, LIST));
		rows(center, LIST, 40);
		Host.click(center, R.id.answer_moren);
		// Position 1 of the subject list is English; the button shows it, and SubjectTypeID 13 is
		// kept in the data preferences.
		choose(center, R.id.one_subject, 0, 1);
		rows(center, LIST, 20);
		Host.click(loadMore(center, LIST));
		List<String> english = rows(center, LIST, 25);
		assertTrue(english.contains("长难句怎么拆分"));
		assertFalse(english.contains("泰勒公式展开到几阶"));
		assertEquals("英语", text(center, R.id.answer_moren));
		assertEquals("13", center.getSharedPreferences("data", Context.MODE_PRIVATE).getString("SubjectTypeID", ""));

		Host.click(center, R.id.answer_moren);
		choose(center, R.id.one_subject, 0, 3);
		// Position 3 has no approved questions: the app shows a toast and empties the list.
		Host.waitForToast("问题还在审核中", 5000);
		assertEquals(0, rows((ListView) center.findViewById(LIST)).size());
	}

	@Test
	public void askingChecksTheFormThenPostsTheQuestionAndOpensMyQuestions() {
		Activity center = Host.tile("liming", "liming123", 8);
		Host.click(center, R.id.title_right);
		Activity ask = Host.follow(5000);
		int send = R.id.answer_question_btn_send;
		// The form checks title present, title length, content and subject in that order, so each
		// tap shows only the first failing rule's toast.
		Host.click(ask, send);
		assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
		Host.type(ask, R.id.answer_question_title, "复试");
		Host.click(ask, send);
		// Length counts characters: the 2-character title and the 21-character one both fail the 4
		// to 20 rule, and the 8-character one below passes.
		assertEquals("标题是4-20个字符", ShadowToast.getTextOfLatestToast());
		Host.type(ask, R.id.answer_question_title, "跨专业考研的专业课应该怎样准备才比较好呢？");
		Host.click(ask, send);
		assertEquals("标题是4-20个字符", ShadowToast.getTextOfLatestToast());
		Host.type(ask, R.id.answer_question_title, "调剂什么时候开始");
		Host.click(ask, send);
		assertEquals("您还没有输入任何内容", ShadowToast.getTextOfLatestToast());
		Host.type(ask, R.id.answer_question_content, "调剂系统一般几月开放？");
		Host.click(ask, send);
		assertEquals("请选择科目", ShadowToast.getTextOfLatestToast());
		Host.click(ask, R.id.answer_obj);
		choose(ask, R.id.one_subject, 0, 3);
		assertEquals("专业课", text(ask, R.id.answer_obj));

		Host.click(ask, send);
		AlertDialog done = dialog("提问成功");
		JsonObject q = StubServer.first("guestbook", o -> StubServer.s(o, "Subject").equals("调剂什么时候开始"));
		assertEquals("liming", StubServer.s(q, "UserName"));
		assertEquals("15", StubServer.s(q, "SubjectTypeID"));
		assertEquals("调剂系统一般几月开放？", StubServer.s(q, "GuestBookContent"));
		// Confirming opens My Questions with the new question first, marked unanswered, and
		// finishes the centre.
		done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Activity mine = Host.follow(5000);
		assertEquals(MyRequest.class, mine.getClass());
		assertEquals("调剂什么时候开始（未回复）", rows(mine, LIST, 20).get(0));
		assertTrue(center.isFinishing());
	}

	@Test
	public void onlyTheBackKeyLeavesTheCentreOrTheQuestionBeingWritten() {
		Activity center = Host.tile("liming", "liming123", 8);
		KeyEvent volume = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
		center.dispatchKeyEvent(volume);
		assertFalse(center.isFinishing());
		Host.click(center, R.id.title_right);
		Activity ask = Host.follow(5000);
		Host.type(ask, R.id.answer_question_title, "调剂什么时候开始");
		ask.dispatchKeyEvent(volume);
		assertFalse(ask.isFinishing());
		assertNull(Host.nextStarted());
		assertEquals("调剂什么时候开始", text(ask, R.id.answer_question_title));
		// Back finishes the form and starts the centre again by an explicit intent.
		ask.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(ask.isFinishing());
		assertEquals(AnswerCenterActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
	}

	@Test
	public void myQuestionsShowWhetherEachIsAnsweredOnEveryPageAndSubject() {
		// The copies of question 101 keep its owner, the student, so My Questions fills two pages,
		// 40 rows.
		copies("101");
		Activity center = Host.tile("liming", "liming123", 8);
		Host.click(center, R.id.answer_user_request);
		Activity mine = Host.follow(5000);
		List<String> page1 = rows(mine, LIST, 20);
		// Each row ends in a status suffix: unanswered for pending question 130, answered where a
		// reply exists.
		assertEquals("复试需要准备什么（未回复）", page1.get(0));
		assertEquals("政治选择题的刷题方法（已回复）", page1.get(3));
		Host.click(loadMore(mine, LIST));
		List<String> all = rows(mine, LIST, 40);
		assertEquals("政治什么时候开始复习（已回复）", all.get(24));
		assertFalse(all.contains("考研单词背几遍合适（未回复）"));

		Host.click(mine, R.id.answer_moren);
		choose(mine, R.id.one_subject, 0, 0);
		List<String> politics = rows(mine, LIST, 20);
		// After filtering by subject 0, the first page is full and still has a footer, and the
		// button shows the subject.
		assertNotNull(loadMore(mine, LIST));
		assertFalse(politics.contains("马原里的矛盾特殊性（已回复）"));
		assertEquals("政治", text(mine, R.id.answer_moren));
	}

	@Test
	public void staffSeeTheQuestionsTheyAnsweredByPageAndSubject() {
		copies("122");
		Activity center = Host.tile("teacher_zhao", "teacher123", 8);
		assertEquals("我的回复", text(center, R.id.answer_haitian_response));
		Host.click(center, R.id.answer_haitian_response);
		Activity replies = Host.follow(5000);
		assertEquals("政治选择题的刷题方法", rows(replies, LIST, 20).get(0));
		Host.click(loadMore(replies, LIST));
		// With the copies of 122, the replies list runs to 38 rows; question 129 is absent because
		// the staff account has not yet replied to it.
		assertFalse(rows(replies, LIST, 38).contains("级数收敛判别法总结"));

		Host.click(replies, R.id.answer_moren);
		choose(replies, R.id.one_subject, 0, 1);
		List<String> english = rows(replies, LIST, 20);
		assertNotNull(loadMore(replies, LIST));
		assertFalse(english.contains("翻译题怎么拿分"));
		// Going back and reopening restores the same filtered rows and subject label, so the
		// subject choice outlives the screen.
		Host.click(replies, R.id.title_back);
		Host.click(center, R.id.answer_haitian_response);
		Activity again = Host.follow(5000);
		assertEquals(english, rows(again, LIST, 20));
		assertEquals("英语", text(again, R.id.answer_moren));
	}

	@Test
	public void staffReplyToAQuestionAndTheThreadShowsIt() {
		Activity center = Host.tile("teacher_zhao", "teacher123", 8);
		rows(center, LIST, 20);
		Host.clickItem((ListView) center.findViewById(LIST), 0);
		Activity thread = Host.follow(5000);
		rows(thread, THREAD, 1);
		Host.click(thread, R.id.title_right);
		Activity reply = Host.follow(5000);
		assertEquals("我要回复", text(reply, R.id.title_text));
		assertEquals("级数收敛判别法总结", text(reply, R.id.answer_question_title));
		// The reply form reuses the ask layout, with its own title, the question's title filled in
		// and the subject picker hidden.
		assertEquals(View.GONE, reply.findViewById(R.id.answer_obj).getVisibility());
		Host.click(reply, R.id.answer_question_btn_send);
		assertEquals("您还没有输入任何内容", ShadowToast.getTextOfLatestToast());
		Host.type(reply, R.id.answer_question_content, "比值法适合含阶乘的项，根值法适合含n次方的项。");
		Host.click(reply, R.id.answer_question_btn_send);
		// Confirming opens a fresh thread page with the new reply as row 1 and finishes the old
		// page; the server then holds exactly one reply for 129.
		dialog("回复成功").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Activity shown = Host.follow(5000);
		List<String> messages = rows(shown, THREAD, 2);
		assertEquals("赵老师比值法适合含阶乘的项，根值法适合含n次方的项。", messages.get(1));
		assertTrue(thread.isFinishing());
		assertEquals(1, StubServer.where("replies", o -> StubServer.s(o, "GuestBookID").equals("129")).size());

		JsonObject pending = StubServer.first("guestbook", o -> StubServer.s(o, "GuestBookID").equals("130"));
		// Setting the question id and title in the data preferences before starting Haitian_answer
		// directly makes the thread page open on pending question 130.
		shown.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putString("GuestBookID", "130").putString("title", "复试需要准备什么").commit();
		for (String everyone : new String[] { "0", "1" }) {
			// Clearing old dialogs stops dialog() from matching the previous round's success
			// message.
			ShadowAlertDialog.reset();
			Host.click(Host.start(new Intent(shown, Haitian_answer.class)), R.id.title_right);
			Activity answer = Host.follow(5000);
			// One tap of the checkbox posts Approved 1 and two taps post 0; pending is read after
			// each post to see the stored flag.
			Host.click(answer, R.id.checkBox);
			if (everyone.equals("0")) {
				Host.click(answer, R.id.checkBox);
			}
			Host.type(answer, R.id.answer_question_content, "专业课笔试和英语口语都要准备。");
			Host.click(answer, R.id.answer_question_btn_send);
			dialog("回复成功");
			assertEquals(everyone, StubServer.s(pending, "Approved"));
		}
		Activity everyones = Host.start(new Intent(shown, AnswerCenterActivity.class));
		assertEquals("复试需要准备什么", rows(everyones, LIST, 20).get(0));
	}
}
