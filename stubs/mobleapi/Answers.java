/*
 * STAND-IN (part of the stand-in web API, see StubServer): the Q&A centre, course notices, contact pages.
 */
package mobleapi;

import static mobleapi.StubServer.first;
import static mobleapi.StubServer.i;
import static mobleapi.StubServer.list;
import static mobleapi.StubServer.nextId;
import static mobleapi.StubServer.newest;
import static mobleapi.StubServer.on;
import static mobleapi.StubServer.page;
import static mobleapi.StubServer.pick;
import static mobleapi.StubServer.s;
import static mobleapi.StubServer.state;
import static mobleapi.StubServer.where;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class Answers {

	static void register() {
		on("GuestBookList.ashx", Answers::guestBookList);
		on("MyReply.ashx", Answers::myReply);
		on("GusetBookContent.ashx", Answers::thread);
		on("AddGuestBook.ashx", Answers::addGuestBook);
		on("KaiKeTongZhi.ashx", Answers::notices);
		on("CallHaiTian.ashx", Answers::callHaiTian);
		on("CallHaiTian.aspx", Account::webContent);
	}

	/** The approved questions (MySelf=1: all of this user's own), of one subject or all (SubjectTypeID -1 or none). */
	static JsonElement guestBookList(StubServer.Request r) {
		boolean mine = "1".equals(r.p("MySelf"));
		return questions(r, q -> mine ? s(q, "UserName").equalsIgnoreCase(r.p("UserName")) : "1".equals(s(q, "Approved")));
	}

	/** The questions this staff user has replied to. */
	static JsonElement myReply(StubServer.Request r) {
		return questions(r, q -> replies(q).stream().anyMatch(a -> s(a, "UserName").equalsIgnoreCase(r.p("UserName"))));
	}

	private static JsonElement questions(StubServer.Request r, Predicate<JsonObject> test) {
		String subject = r.p("SubjectTypeID");
		List<JsonObject> found = where("guestbook",
				q -> test.test(q) && (subject.isEmpty() || "-1".equals(subject) || s(q, "SubjectTypeID").equals(subject)));
		found.sort((a, b) -> i(b, "GuestBookID") - i(a, "GuestBookID"));
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject q : found) {
			JsonObject o = pick(q, "GuestBookID", "Subject");
			boolean replied = replies(q).stream().anyMatch(a -> !s(a, "UserName").equalsIgnoreCase(s(q, "UserName")));
			o.addProperty("IsReplay", replied ? "1" : "0");
			rows.add(o);
		}
		return page(rows, r.page());
	}

	private static List<JsonObject> replies(JsonObject q) {
		return where("replies", a -> s(a, "GuestBookID").equals(s(q, "GuestBookID")));
	}

	/** The question, then its replies, each with its writer's name and avatar. */
	static JsonElement thread(StubServer.Request r) {
		JsonObject q = first("guestbook", o -> s(o, "GuestBookID").equals(r.p("GuestBookID")));
		List<JsonObject> rows = new ArrayList<>();
		if (q != null) {
			List<JsonObject> messages = replies(q);
			messages.sort((a, b) -> i(a, "ReplyID") - i(b, "ReplyID"));
			messages.add(0, q);
			for (JsonObject m : messages) {
				JsonObject o = pick(m, "UserName", "GuestBookContent");
				JsonObject u = Account.user(s(m, "UserName"));
				o.addProperty("GuestBookID", s(q, "GuestBookID"));
				o.addProperty("NickName", u == null ? s(m, "UserName") : s(u, "NickName"));
				o.addProperty("FaceImage", r.url(u == null ? "/Upload/face/default.png" : s(u, "FaceImage")));
				rows.add(o);
			}
		}
		return page(rows, r.page());
	}

	/**
	 * A new question (State 200, awaiting approval), or with GuestBookID a reply to that question (State 201);
	 * a staff reply (IsHaiTian 1) sent with IsToEveryone=1 makes the question public.
	 */
	static JsonElement addGuestBook(StubServer.Request r) {
		JsonObject u = Account.user(r.p("UserName"));
		if (u == null || r.p("GuestBookContent").isEmpty()) {
			return state(-1);
		}
		JsonObject o = new JsonObject();
		if (r.has("GuestBookID")) {
			JsonObject q = first("guestbook", b -> s(b, "GuestBookID").equals(r.p("GuestBookID")));
			if (q == null) {
				return state(-1);
			}
			if ("1".equals(s(u, "IsHaiTian")) && "1".equals(r.p("IsToEveryone"))) {
				q.addProperty("Approved", "1");
			}
			o.addProperty("ReplyID", String.valueOf(nextId("replies", "ReplyID")));
			o.addProperty("GuestBookID", r.p("GuestBookID"));
			o.addProperty("UserName", r.p("UserName"));
			o.addProperty("GuestBookContent", r.p("GuestBookContent"));
			list("replies").add(o);
			return state(201);
		}
		if (r.p("GuestBookSubject").isEmpty() || first("subjects", t -> s(t, "WCID").equals(r.p("SubjectTypeID"))) == null) {
			return state(-1);
		}
		o.addProperty("GuestBookID", String.valueOf(nextId("guestbook", "GuestBookID")));
		o.addProperty("UserName", r.p("UserName"));
		o.addProperty("SubjectTypeID", r.p("SubjectTypeID"));
		o.addProperty("Subject", r.p("GuestBookSubject"));
		o.addProperty("GuestBookContent", r.p("GuestBookContent"));
		o.addProperty("Approved", "0");
		list("guestbook").add(o);
		return state(200);
	}

	/** The course notices of a city (AearID), newest first. */
	static JsonElement notices(StubServer.Request r) {
		return page(newest(where("notices", n -> s(n, "AearID").equals(r.p("AearID"))), "WebID", "WebID", "Subject", "CreatTime"), r.page());
	}

	/** The WebID of a city's contact page (CallHaiTian.aspx renders it), -1 where there is none. */
	static JsonElement callHaiTian(StubServer.Request r) {
		JsonObject page = first("contacts", c -> s(c, "AearID").equals(r.p("AearID")));
		JsonObject o = new JsonObject();
		o.addProperty("WebID", page == null ? "-1" : s(page, "WebID"));
		return o;
	}
}
