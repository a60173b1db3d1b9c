/*
 * STAND-IN (part of the stand-in web API, see StubServer): discounted courses, the cart, consultants, and videos.
 * Lists "courses" (AearID = the branch, a city of "provinces"; ClassType 3..8; CourseType 0..2; CardNum, if the
 * course has a discount code), "branches" (the branch's consultant CallUser and CallPhone), "carts" {UserName,
 * CourseID}, "videos" (SubjectTypeID = a WCID of "subjects").
 */
package mobleapi;

import static mobleapi.StubServer.first;
import static mobleapi.StubServer.i;
import static mobleapi.StubServer.list;
import static mobleapi.StubServer.on;
import static mobleapi.StubServer.page;
import static mobleapi.StubServer.s;
import static mobleapi.StubServer.state;
import static mobleapi.StubServer.where;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

public class Courses {

	/** A user counts as online this long after his last UserLogin (the home screen sends it). */
	static final long ONLINE_MS = 30 * 60 * 1000;

	static void register() {
		on("AllCourse.ashx", Courses::allCourse);
		on("Course.ashx", Courses::course);
		on("GetCardNum.ashx", Courses::cardNum);
		on("AddShopCart.ashx", Courses::addShopCart);
		on("DeleteShopCart.ashx", Courses::deleteShopCart);
		on("UserIsOnline.ashx", Courses::online);
		on("VideoList.ashx", Courses::videoList);
		on("VideoContent.ashx", Courses::videoContent);
	}

	static JsonObject course(String id) {
		return first("courses", c -> s(c, "CourseID").equals(id));
	}

	/** The named fields as text, "" for the absent ones (the client reads every one). */
	static JsonObject fields(JsonObject from, String... names) {
		JsonObject o = new JsonObject();
		for (String f : names) {
			o.addProperty(f, s(from, f));
		}
		return o;
	}

	/** A filter value: -1 or none means any. */
	private static boolean matches(StubServer.Request r, String field, JsonObject o) {
		String v = r.p(field);
		return v.isEmpty() || "-1".equals(v) || v.equals(s(o, field));
	}

	/** The courses of a branch (AearID), ClassType and CourseType, 20 a page, oldest first, with the PageNum trailer. */
	static JsonElement allCourse(StubServer.Request r) {
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject c : where("courses", c -> matches(r, "AearID", c) && matches(r, "ClassType", c) && matches(r, "CourseType", c))) {
			rows.add(fields(c, "Subject", "CourseID", "Teacher", "ClassNum", "Price"));
		}
		return page(rows, r.page());
	}

	/** One course with its branch's consultant; null (no such course) when it does not exist. */
	static JsonElement course(StubServer.Request r) {
		JsonObject c = course(r.p("CourseID"));
		if (c == null) {
			return JsonNull.INSTANCE;
		}
		JsonObject o = fields(c, "Subject", "ClassNum", "Price", "Money", "Teacher", "shortContent", "CourseID", "BuyBook");
		JsonObject branch = first("branches", b -> s(b, "AearID").equals(s(c, "AearID")));
		o.addProperty("CallPhone", s(branch, "CallPhone"));
		o.addProperty("CallUser", s(branch, "CallUser"));
		return o;
	}

	static JsonElement cardNum(StubServer.Request r) {
		String code = s(course(r.p("CourseID")), "CardNum");
		JsonObject o = state(code.isEmpty() ? -1 : 200);
		o.addProperty("CardNum", code);
		return o;
	}

	/** 200 added, -3 already in the cart, -2 the cart holds another branch's course, -1 no such user or course. */
	static JsonElement addShopCart(StubServer.Request r) {
		JsonObject u = Account.user(r.p("UserName")), c = course(r.p("ClassID"));
		if (u == null || c == null) {
			return state(-1);
		}
		String name = s(u, "UserName");
		for (JsonObject row : where("carts", row -> s(row, "UserName").equals(name))) {
			if (s(row, "CourseID").equals(s(c, "CourseID"))) {
				return state(-3);
			}
			if (!s(course(s(row, "CourseID")), "AearID").equals(s(c, "AearID"))) {
				return state(-2);
			}
		}
		JsonObject row = new JsonObject();
		row.addProperty("UserName", name);
		row.addProperty("CourseID", s(c, "CourseID"));
		list("carts").add(row);
		return state(200);
	}

	static JsonElement deleteShopCart(StubServer.Request r) {
		JsonObject u = Account.user(r.p("UserName"));
		if (u == null) {
			return state(-1);
		}
		where("carts", row -> s(row, "UserName").equals(s(u, "UserName"))).forEach(list("carts")::remove);
		return state(200);
	}

	/** 200 online (logged in lately), 0 offline, -1 no such user. */
	static JsonElement online(StubServer.Request r) {
		JsonObject u = Account.user(r.p("UserName"));
		if (u == null) {
			return state(-1);
		}
		String last = s(u, "LastLogin");
		return state(!last.isEmpty() && System.currentTimeMillis() - Long.parseLong(last) < ONLINE_MS ? 200 : 0);
	}

	/** The videos of a subject (SubjectTypeID; none = all), newest first, 20 a page, with the PageNum trailer. */
	static JsonElement videoList(StubServer.Request r) {
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject v : where("videos", v -> matches(r, "SubjectTypeID", v))) {
			JsonObject o = fields(v, "Subject", "VideoID", "VideoLength");
			o.addProperty("VideoUrl", r.url(s(v, "VideoUrl")));
			o.addProperty("VideoImageUrl", r.url(s(v, "VideoImageUrl")));
			rows.add(o);
		}
		rows.sort((a, b) -> i(b, "VideoID") - i(a, "VideoID"));
		return page(rows, r.page());
	}

	static JsonElement videoContent(StubServer.Request r) {
		JsonObject v = first("videos", o -> s(o, "VideoID").equals(r.p("VideoID")));
		if (v == null) {
			return state(-1);
		}
		JsonObject o = fields(v, "VideoTeacher", "VideoLength", "VideoContent");
		o.addProperty("VideoName", s(v, "Subject"));
		o.addProperty("VideoUrl", r.url(s(v, "VideoUrl")));
		o.addProperty("VideoUrl1", r.url(s(v, "VideoUrl")));
		o.addProperty("VideoImageUrl", r.url(s(v, "VideoImageUrl")));
		return o;
	}
}
