/*
 * Tests the member centre, reached from home tile 10. It covers the user's points and level, the
 * e-book list with its per-row download, open and delete button, the downloads screen, the
 * privilege page for each star level, and nickname and sex editing. Each test logs in through
 * Phone, which starts with an empty BOOKS folder, then follows the screens the app starts. Button
 * states are read as the drawable resource their background was created from. Results are checked
 * against the files under BOOKS and the records in StubServer and Account.
 */
package com.soltaza.haitiankaoyantoolbox.memberService;

import static com.soltaza.haitiankaoyantoolbox.memberService.Phone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.google.gson.JsonObject;
import com.soltaza.haitiankaoyantoolbox.Host;
import com.soltaza.haitiankaoyantoolbox.R;

import mobleapi.Account;
import mobleapi.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MemberCentreTest {
	private Phone phone;

	@Before
	public void begin() {
		Host.begin();
		phone = new Phone();
	}

	@After
	public void end() {
		phone.close();
	}

	/** Home tile 10: the member centre with its 20 first e-books. */
	private ListView centre(String user, String password) {
		Activity main = phone.logIn(user, password);
		Host.clickItem((GridView) main.findViewById(R.id.toolboxGridview), 10);
		// 21 rows means 20 books plus the load-more footer, which is row 20, as loadMore below
		// relies on.
		return list(phone.follow(), R.id.member_service_main_listview, 21);
	}

	private static int button(ListView books, int position) {
		// For example, a book above the user's level shows member_service_main_upgrade, and a
		// downloaded one shows video_delete.
		return shadowOf(row(books, position).findViewById(R.id.member_service_main_download).getBackground()).getCreatedFromResId();
	}

	private static void tapButton(ListView books, int position) {
		Host.click(row(books, position).findViewById(R.id.member_service_main_download));
	}

	@Test
	public void memberCentreShowsMeAndDownloadsOpensAndDeletesEBooks() {
		// Gives doc 1 a pdf file name, so the downloaded file later opens with the pdf type.
		StubServer.first("docs", d -> StubServer.s(d, "DocID").equals("1")).addProperty("DownLoadUrl", "/Upload/book/zhengzhi_dagang.2013.pdf");
		ListView books = centre("liming", "liming123");
		Activity centre = phone.top();
		// The regex accepts either 125 or 135 points.
		Host.waitFor(() -> text(centre, R.id.member_service_main_integral).matches("1[23]5分"), 5000);
		String screen = Host.screen(centre);
		assertTrue(screen, screen.contains("李明") && screen.contains("考研新人") && screen.contains("2013考研政治大纲解析.pdf"));
		assertEquals(R.drawable.member_service_main_upgrade, button(books, 12));
		tapButton(books, 0);
		// Tapping row 0 downloads the book and reports it with a toast. Tapping row 1 switches its
		// button to delete, and row 0's button must show delete as well.
		Host.waitForToast("文件已经下载成功,保存在/haitian/book/文件夹下", 5000);
		tapButton(books, 1);
		Host.waitFor(() -> button(books, 1) == R.drawable.video_delete, 5000);
		assertEquals(R.drawable.video_delete, button(books, 0));
		// A second tap on a downloaded row deletes it, and its file under BOOKS must be gone.
		tapButton(books, 1);
		waitForDialog("删除成功！");
		assertFalse(new File(BOOKS, "yingyu_cihui.txt").exists());

		Activity downloads = phone.open(centre, R.id.title_right);
		ListView files = (ListView) downloads.findViewById(R.id.subject_test_list);
		assertEquals(1, files.getAdapter().getCount());
		assertEquals("zhengzhi_dagang.2013.pdf", ((TextView) row(files, 0)).getText().toString());
		Host.clickItem(files, 0);
		// nextStarted gives the intent the app fired to open the file. It is a view intent with
		// the pdf type and the file's path on the card.
		Intent open = Host.nextStarted();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("application/pdf", open.getType());
		assertEquals("file:///sdcard/haitian/book/zhengzhi_dagang.2013.pdf", open.getDataString());
		Host.click(downloads, R.id.title_right);
		choose("确定");
		// Confirming the delete-all removes the file. Back in the centre, row 0 must return to its
		// download button.
		assertFalse(new File(BOOKS, "zhengzhi_dagang.2013.pdf").exists());
		Host.click(downloads, R.id.title_back);
		phone.back();
		Host.waitFor(() -> button(books, 0) == R.drawable.wonderful_listen_button_detailed_download, 5000);
	}

	private void assertPage(Activity page, String webId, String title) throws Exception {
		String url = shadowOf((WebView) page.findViewById(R.id.memberservice_introduction)).getLastLoadedUrl();
		// The page loads url_api plus WebContent.aspx with the star's WebID. The test then fetches
		// the same URL itself to check that the page has the title.
		assertEquals(page.getString(R.string.url_api) + "WebContent.aspx?WebID=" + webId, url);
		String html = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(html, html.contains(title));
	}

	@Test
	public void eachStarsPrivilegesAndTheBooksOfMyOwnLevel() throws Exception {
		for (int k = 1; k <= 8; k++) { // three stars: exactly one full page of books
			JsonObject doc = new JsonObject();
			doc.addProperty("DocID", "9" + k);
			doc.addProperty("FileName", "考研英语阅读精练" + k + ".pdf");
			doc.addProperty("DownLoadUrl", "/Upload/book/yingyu_yuedu" + k + ".pdf");
			doc.addProperty("Group", "0");
			// With the eight added Group 0 books, the three-star list holds exactly 20 books plus
			// its footer.
			StubServer.list("docs").add(doc);
		}
		centre("liming", "liming123");
		Activity page = phone.open(phone.top(), R.id.member_service_3);
		assertPage(page, "12205", "三星用户享受的特权待遇");
		ListView three = list(page, R.id.memberservice_listview, 21);
		assertEquals("考研数学历年真题（一）.pdf", text(row(three, 11), R.id.subject_test_button_left));
		Host.click(row(three, 20).findViewById(R.id.load_more));
		// Loading more on an empty next page only removes the footer. The list keeps its 20 books
		// and the page must stay open.
		Host.waitFor(() -> three.getFooterViewsCount() == 0, 5000);
		assertFalse("an empty next page closed the page", page.isFinishing());
		assertEquals(20, three.getAdapter().getCount());
		page = phone.open(phone.open(page, R.id.title_back), R.id.member_service_4);
		assertPage(page, "12206", "四星用户享受的特权待遇");
		// The four-star page hides its book list.
		assertEquals(View.GONE, page.findViewById(R.id.memberservice_listview).getVisibility());
		page = phone.open(phone.open(page, R.id.title_back), R.id.member_service_5);
		assertPage(page, "12207", "五星用户享受的特权待遇");
		// Closing the Phone ends the first user's session before logging in as another.
		phone.close();

		// a five-star member, from 我的资料 in the friends hub
		Activity hub = phone.hub("zhangwei", "zhangwei123");
		Host.click(hub, R.id.radio_4);
		Activity profile = phone.follow();
		Host.waitFor(() -> text(profile, R.id.memberservice_group).equals("五星用户享受的特权待遇"), 5000);
		page = phone.open(profile, R.id.memberservice_group);
		assertPage(page, "12207", "五星用户享受的特权待遇");
		ListView five = list(page, R.id.memberservice_listview, 5);
		assertEquals("名师押题卷（政治）.pdf", text(row(five, 0), R.id.subject_test_button_left));
		Host.click(page, R.id.title_back);
		assertTrue(page.isFinishing());
		// Going back must only finish this page and start no new screen.
		assertNull("back where it came from, not to a new member centre", Host.nextStarted());
	}

	private static void submit(Activity edit, String nickname) {
		Host.type(edit, R.id.modification_edit, nickname);
		Host.click(edit, R.id.modification_submit);
	}

	@Test
	public void nicknameAndSexChangeOnlyPastTheirChecks() {
		centre("liming", "liming123");
		Activity edit = phone.open(phone.top(), R.id.member_service_main_name);
		// Four refused nicknames: blank, containing a blocked word, already taken, and containing
		// a character that is not allowed. After all four, the server nickname must be unchanged.
		submit(edit, " ");
		waitForDialog("昵称不能为空！");
		submit(edit, "admin007");
		waitForDialog("写入的昵称里请不要包含‘admin,官方,海天’等敏感字符！");
		submit(edit, "王芳");
		waitForDialog("昵称已存在");
		submit(edit, "李明!");
		waitForDialog("包含非法字符");
		assertEquals("李明", StubServer.s(Account.user("liming"), "NickName"));
		// Tapping bbb selects the sex that is then saved as "0", both in preferences and on the
		// server.
		Host.click(edit, R.id.bbb);
		submit(edit, "小明同学");
		Host.waitForToast("修改成功当前性别:女,昵称:小明同学", 5000);
		SharedPreferences data = edit.getSharedPreferences("data", Context.MODE_PRIVATE);
		assertEquals("小明同学", data.getString("NickName", ""));
		assertEquals("0", data.getString("Sex", ""));
		assertEquals("0", StubServer.s(Account.user("liming"), "Sex"));
		// The centre shown after going back must display the new nickname.
		assertEquals("小明同学", text(phone.back(), R.id.member_service_main_name));
	}

	private static void loadMore(ListView books) {
		Host.click(row(books, 20).findViewById(R.id.load_more));
		// Loading more brings the count from 21 to 24 and removes the footer.
		Host.waitFor(() -> books.getAdapter().getCount() == 24, 5000);
		assertEquals(0, books.getFooterViewsCount());
	}

	@Test
	public void loadMoreBringsTheLastBooksAlsoAfterMyDownloads() {
		ListView books = centre("liming", "liming123");
		loadMore(books);
		assertEquals("考研成绩统计表.xls", text(row(books, 23), R.id.member_service_main_document_title));
		// Opening downloads and coming back reloads the centre to 20 books plus footer, so load
		// more is checked a second time.
		Host.click(phone.open(phone.top(), R.id.title_right), R.id.title_back);
		phone.back();
		Host.waitFor(() -> books.getAdapter().getCount() == 21, 5000);
		assertEquals(1, books.getFooterViewsCount());
		loadMore(books);
	}

	@Test
	public void aMemberWhoseAvatarCannotBeLoadedOrWhoseLevelIsUnknownStillGetsTheCentre() {
		Account.user("chenjing").addProperty("FaceImage", "/face/missing.png");
		// A missing avatar and a group id the app has no level for. The centre must still open and
		// show the name.
		Account.user("chenjing").addProperty("GroupID", "300");
		centre("chenjing", "chenjing123");
		settle(1500);
		assertTrue(Host.screen(phone.top()).contains("陈静"));
	}
}
