/*
 * Drives the discounted-course screens end to end under Robolectric against StubServer: the search
 * screen with its area, category, subject-type and course spinners, the paged course list, the
 * course page with its discount-code popup, sign-up into the server's cart, and the consultant
 * button. Each test logs a user in, either through home tile 5 or by writing the "data"
 * preferences in as(), and then polls the UI with Host.waitFor because loads finish
 * asynchronously. Helpers turn screen and server state into strings that the assertions compare:
 * rows() gives the list rows and cart() gives the cart's course ids. The one test that changes
 * StubServer.data does so under a lock on StubServer.class and puts the saved value back.
 */
package com.soltaza.haitiankaoyantoolbox.preferentialCourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonElement;
import com.soltaza.haitiankaoyantoolbox.Host;
import com.soltaza.haitiankaoyantoolbox.R;
import com.soltaza.haitiankaoyantoolbox.memberService.Chat_current_window;
import com.soltaza.haitiankaoyantoolbox.memberService.UserBean;
import com.soltaza.haitiankaoyantoolbox.util.RequestParseJsonData;

import mobleapi.StubServer;

/** The discounted courses of tile 5 (filters, list, course page, discount code, cart, consultant). */
@RunWith(RobolectricTestRunner.class)
public class PreferentialCourseTest {

	/**
	 * Popup text for a course put into the cart, expected both on a first sign-up and after a
	 * confirmed replacement.
	 */
	private static final String ADDED = "操作已成功，所选课程已加入网站购物车";

	@Before
	public void begin() {
		Host.begin();
	}

	@Test
	public void tileSearchesMyBranchPagesToTheEndAndShowsACourseWithItsCode() {
		Activity search = Host.tile("liming", "liming123", 5);
		ready(search);
		// The area spinner starts on the logged-in user's city, so a search without touching any
		// filter lists only that branch.
		assertEquals("北京", spinner(search, R.id.area).getSelectedItem());
		assertEquals(7, spinner(search, R.id.area).getCount());
		Host.click(search, R.id.instant_search);
		// Host.follow returns the activity that the click started, waiting up to the given
		// milliseconds.
		Activity list = Host.follow(10000);
		// A full page is 20 rows, and load_more brings the last 2; that short page produces the
		// last-page toast and removes the footer.
		assertEquals(20, rows(list).size());
		assertEquals("[北京]|政治全程面授班|课时：60|特惠价：1280元|授课老师：王老师", rows(list).get(0));
		Host.click(list, R.id.load_more);
		Host.waitForToast("加载最后一页数据！", 10000);
		assertEquals(22, rows(list).size());
		assertEquals("[北京]|线性代数专题视频班|课时：24|特惠价：360元|授课老师：赵老师", rows(list).get(21));
		assertEquals(0, listView(list).getFooterViewsCount());
		// After loading, the list has left a courseId and cityId in the "courseid" preferences; 17
		// is the same city id that as() stores for 北京.
		assertEquals("1020", list.getSharedPreferences("courseid", 0).getString("courseId", ""));
		assertEquals("17", list.getSharedPreferences("courseid", 0).getString("cityId", ""));

		// Position 3 is the fourth row; its page fills asynchronously, so the test waits for the
		// 原价 label.
		Host.clickItem(listView(list), 3);
		Activity page = Host.follow(5000);
		Host.waitFor(() -> Host.screen(page).contains("原价"), 10000);
		// Two teachers appear in one TextView, separated by a newline.
		assertTrue(Host.screen(page), Host.screen(page).contains("[北京]英语一全程面授班\n  TextView: 课时：80\n"
				+ "  TextView: 授课老师：陈老师\n刘老师\n  TextView: 原价：2080元\n  TextView: 特惠价：1580元\n"));
		assertTrue(Host.screen(page).contains("词汇、阅读、完形、写作全程辅导。"));
		Host.click(page, R.id.get_preferentialCourse_num);
		assertTrue(Host.texts(Host.waitForPopup("您获取的优惠码为：HTBJ4A04", 10000).getContentView()).contains("获取优惠码成功"));
		Host.click(Host.popup().getContentView().findViewById(R.id.login_error_btn));
		// A second tap on the same page brings a toast instead of a second code popup.
		Host.click(page, R.id.get_preferentialCourse_num);
		Host.waitForToast("请不要重复操作！", 1000);
	}

	@Test
	public void filtersRefillTheCoursesAndSearchOpensTheChosenOneOrSaysNothingMatches() {
		// as() commits the login before the activity starts, so the screen reads the user and city
		// at creation.
		Activity search = Host.start(new Intent(as("liming"), PreferentialCourseActivity.class));
		Spinner course = ready(search);
		// Each filter change gives the course spinner a new adapter, and choose() waits for it;
		// the counts include the entry 全部 that is picked later.
		choose(search, R.id.area, "上海", course);
		assertEquals(6, course.getCount());
		choose(search, R.id.subject_sort, "面授班", course);
		choose(search, R.id.ban_sort, "英语", course);
		assertEquals(2, course.getCount());
		// null is passed because choosing a course does not refill any spinner.
		choose(search, R.id.subject, "英语一全程面授班", null);
		Host.click(search, R.id.instant_search);
		// With one course chosen, search opens its page directly, passing the area under the extra
		// key "AearName" as spelled.
		Intent opened = Host.nextStarted();
		assertEquals(PreferentialCourse_Content.class.getName(), opened.getComponent().getClassName());
		assertEquals("1024", opened.getStringExtra("CourseID"));
		assertEquals("上海", opened.getStringExtra("AearName"));
		// A later filter change must only refill the spinner; nextStarted() returning null shows
		// that nothing was launched.
		choose(search, R.id.area, "北京", course);
		assertNull("a filter change opened the list unasked", Host.nextStarted());

		choose(search, R.id.subject, "全部", null);
		// Snapshot of the toast count, so the waits below can tell a new toast from earlier ones.
		int toasts = ShadowToast.shownToastCount();
		// An area with no courses gives the no-data toast instead of a refill, so null is passed
		// here too.
		choose(search, R.id.area, "武汉", null);
		Host.waitFor(() -> ShadowToast.shownToastCount() > toasts, 10000);
		assertEquals("当前选择没相关数据，请重新选择！", ShadowToast.getTextOfLatestToast());
		// Searching in that state gives one more toast rather than opening a screen.
		Host.click(search, R.id.instant_search);
		Host.waitFor(() -> ShadowToast.shownToastCount() > toasts + 1, 10000);
		choose(search, R.id.area, "广州", course);
		// Position 0 holds 全部, so position 1 is the first course of the new area.
		assertEquals("英语二全程面授班", course.getItemAtPosition(1));
		assertNull("a filter change opened the list unasked", Host.nextStarted());
	}

	@Test
	public void allCoursesListsEveryBranchOverTwoPages() {
		Activity search = Host.start(new Intent(as("liming"), PreferentialCourseActivity.class));
		ready(search);
		// Listing all courses leaves the area field empty, which is why each row starts with "|".
		Host.click(search, R.id.course_all);
		Activity list = Host.follow(10000);
		assertEquals(20, rows(list).size());
		assertEquals("|政治全程面授班|课时：60|特惠价：1280元|授课老师：王老师", rows(list).get(0));
		// Position 20 is the load-more footer after 20 rows; tapping it must not open a course.
		Host.clickItem(listView(list), 20);
		assertNull("the footer opened a course", Host.nextStarted());

		JsonElement courses;
		// Replacing the courses array with an empty string makes the next page reply something
		// other than a list. The list must then show the failure toast and keep load_more visible
		// so the user can retry.
		synchronized (StubServer.class) { // the service fails once: its reply is no list
			courses = StubServer.data.remove("courses");
			StubServer.data.addProperty("courses", "");
		}
		Host.click(list, R.id.load_more);
		Host.waitForToast("加载失败，请重试！", 10000);
		synchronized (StubServer.class) {
			// Putting the saved array back lets the retry load the real second page.
			StubServer.data.add("courses", courses);
		}
		assertEquals(View.VISIBLE, list.findViewById(R.id.load_more).getVisibility());
		Host.click(list, R.id.load_more);
		Host.waitForToast("加载最后一页数据！", 10000);
		// The second page adds 12 rows, 20 + 12 = 32, fewer than a full page, so it is treated as
		// the last.
		assertEquals(32, rows(list).size());
		// A course without a discounted price shows nothing after 特惠价 in the list, while its page
		// shows 暂无.
		assertEquals("|英语写作专项班|课时：20|特惠价：|授课老师：刘老师", rows(list).get(20));
		assertEquals("|英语一网络班|课时：40|特惠价：520元|授课老师：罗老师", rows(list).get(31));
	}

	@Test
	public void aCourseWithoutPriceOrCodeSaysSo() {
		// Course 1021 has neither a price nor a discount code.
		Activity page = coursePage("liming", "1021", "北京");
		assertTrue(Host.screen(page), Host.screen(page).contains("特惠价：暂无"));
		Host.click(page, R.id.get_preferentialCourse_num);
		assertTrue(Host.texts(Host.waitForPopup("此课程无优惠码", 10000).getContentView()).contains("获取优惠码失败"));
	}

	@Test
	public void signUpAddsToTheCartOnceAndReplacesAnotherBranchsCourseOnlyWhenConfirmed() {
		Activity beijing = coursePage("liming", "1001", "北京");
		signUp(beijing, ADDED);
		assertEquals("[1001]", cart("liming"));
		// Signing up again for the same course is answered with the already-in-cart popup, and the
		// cart keeps one entry.
		signUp(beijing, "所选课程已放入购物车!");

		Activity shanghai = coursePage("liming", "1023", "上海");
		// A course of another branch first asks whether to empty the cart. Cancel keeps the old
		// entry; enture swaps it for the new one.
		signUp(shanghai, "是否清空购物车,保存新课程？");
		assertEquals(View.VISIBLE, Host.popup().getContentView().findViewById(R.id.enture).getVisibility());
		Host.click(Host.popup().getContentView().findViewById(R.id.cancle_dig));
		assertEquals("[1001]", cart("liming"));
		signUp(shanghai, "是否清空购物车,保存新课程？");
		Host.click(Host.popup().getContentView().findViewById(R.id.enture));
		Host.waitForPopup(ADDED, 10000);
		assertEquals("[1023]", cart("liming"));
	}

	@Test
	public void consultChatsWithAnOnlineConsultantElseOffersAMessageOrACall() throws Exception {
		// Logging the consultant account in with Type 1 makes the Beijing branch's consultant
		// online, so its page opens a chat directly.
		RequestParseJsonData.sendHttpClientPost(as("liming").getString(R.string.url_api) + "UserLogin.ashx?",
				new HashMap<>(Map.of("UserName", "zixun_bj", "Type", "1")), "UTF-8");
		Activity beijing = coursePage("liming", "1001", "北京");
		Host.click(beijing, R.id.title_right);
		assertEquals("北京校区咨询", chatWith().getNickName());

		// The Shanghai consultant is not logged in, so the button offers a phone call or an
		// offline message instead.
		Activity shanghai = coursePage("liming", "1023", "上海");
		Host.click(shanghai, R.id.title_right);
		Host.click(Host.waitForPopup("拨打电话", 10000).getContentView().findViewById(R.id.tel));
		Intent call = Host.nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:021-62500001", call.getDataString());
		Host.click(shanghai, R.id.title_right);
		Host.click(Host.waitForPopup("离线留言", 10000).getContentView().findViewById(R.id.send_mess));
		assertEquals("zixun_sh", chatWith().getUserName());

		// A branch with no contact details gets only a toast.
		Activity shenzhen = coursePage("liming", "1032", "深圳");
		Host.click(shenzhen, R.id.title_right);
		Host.waitForToast("抱歉，该分校暂无联系方式！", 1000);
	}

	/** The phone of a user who has logged in, with the home screen's default city. */
	private static Context as(String user) {
		// commit() writes the preferences synchronously, so the activity started next already sees
		// the user and city.
		RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE).edit().putString("username", user)
				.putString("city", "北京").putString("cityid", "17").commit();
		return RuntimeEnvironment.getApplication();
	}

	private static Spinner spinner(Activity a, int id) {
		return (Spinner) a.findViewById(id);
	}

	/** Waits until the search screen has its branches and the courses of the user's branch. */
	private static Spinner ready(Activity search) {
		Spinner course = spinner(search, R.id.subject);
		// 21 entries is the course spinner filled for the default city; an adapter-null check
		// avoids counting before the first load.
		Host.waitFor(() -> course.getAdapter() != null && course.getCount() == 21, 10000);
		return course;
	}

	/** Picks an item of a spinner; waits for the course spinner to be refilled, if given. */
	private static void choose(Activity a, int id, String item, Spinner refilled) {
		Spinner s = spinner(a, id);
		// The adapter object seen before the tap; a refill shows up as a different adapter
		// instance.
		Object before = refilled == null ? null : refilled.getAdapter();
		for (int k = 0; k < s.getCount(); k++) {
			if (item.equals(s.getItemAtPosition(k))) {
				s.setSelection(k, false); // as a tap in its list does; Robolectric's setSelection(int) tells the listener twice
			}
		}
		// With refilled null, the wait succeeds at once.
		Host.waitFor(() -> refilled == null || refilled.getAdapter() != before, 10000);
	}

	private static ListView listView(Activity list) {
		return (ListView) list.findViewById(R.id.preferentialCourse_listview);
	}

	/** The rows of the course list as shown: area|subject|hours|price|teacher. */
	private static List<String> rows(Activity list) {
		ListView lv = listView(list);
		List<String> rows = new ArrayList<>();
		// Footer views are subtracted so only course rows are read; getView with a null
		// convertView builds a fresh row each time.
		for (int k = 0; k < lv.getAdapter().getCount() - lv.getFooterViewsCount(); k++) {
			View row = lv.getAdapter().getView(k, null, lv);
			StringBuilder sb = new StringBuilder();
			for (int id : new int[] { R.id.area, R.id.subject_name, R.id.preferentialCourse_hour, R.id.preferentialCourse_price,
					R.id.preferentialCourse_teacher }) {
				// A separator goes before every field but the area, so an empty area still leaves
				// a leading "|".
				sb.append(sb.length() > 0 || id != R.id.area ? "|" : "").append(((TextView) row.findViewById(id)).getText());
			}
			rows.add(sb.toString());
		}
		return rows;
	}

	/** A course page as the search screen and the list open it, loaded. */
	private static Activity coursePage(String user, String courseId, String city) {
		Activity page = Host.start(new Intent(as(user), PreferentialCourse_Content.class).putExtra("CourseID", courseId)
				.putExtra("AearName", city));
		// Waits for 原价, which appears only once the course details have loaded.
		Host.waitFor(() -> Host.screen(page).contains("原价"), 10000);
		return page;
	}

	private static void signUp(Activity page, String says) {
		Host.click(page, R.id.immediately_sign_up);
		Host.waitForPopup(says, 10000);
	}

	private static String cart(String user) {
		List<String> ids = new ArrayList<>();
		// Collects the CourseID of each cart record whose UserName matches, in the store's order.
		StubServer.where("carts", c -> user.equals(StubServer.s(c, "UserName"))).forEach(c -> ids.add(StubServer.s(c, "CourseID")));
		return ids.toString();
	}

	/** The consultant of the chat window the page opened. */
	private static UserBean chatWith() {
		// Waits for the next started activity, checks that it is the chat window, and returns the
		// consultant passed as "userbean".
		Intent next = Host.waitForStarted(10000);
		assertEquals(Chat_current_window.class.getName(), next.getComponent().getClassName());
		return (UserBean) next.getSerializableExtra("userbean");
	}
}
