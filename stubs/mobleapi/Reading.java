/*
 * STAND-IN (part of the stand-in web API, see StubServer): the reading tools: news, the daily sentence, key points, common knowledge.
 */
package mobleapi;

import static mobleapi.StubServer.first;
import static mobleapi.StubServer.newest;
import static mobleapi.StubServer.on;
import static mobleapi.StubServer.page;
import static mobleapi.StubServer.pick;
import static mobleapi.StubServer.s;
import static mobleapi.StubServer.where;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class Reading {

	static void register() {
		on("WebPageList.ashx", Reading::webPageList);
		on("EveryDay.ashx", r -> today());
		on("EveryDayList.ashx", Reading::everyDayList);
		on("ImportentDotList.ashx", Reading::importentDotList);
	}

	/** The articles of a column (WCID 14 news, 438 common knowledge; any other column is empty), newest first. */
	static JsonElement webPageList(StubServer.Request r) {
		String name = "14".equals(r.p("WCID")) ? "news" : "438".equals(r.p("WCID")) ? "common" : null;
		List<JsonObject> items = name == null ? new ArrayList<>() : where(name, o -> true);
		return page(newest(items, "WebID", "Subject", "WebID", "CreateTime", "From"), r.page());
	}

	/**
	 * Today's sentence. Sentences without a CreateTime wait their turn: when none is dated today yet, the first of
	 * them is published today (so there is one for whatever day this runs on). {} when none is left.
	 */
	public static JsonObject today() {
		String today = date();
		JsonObject o = first("everyday", e -> s(e, "CreateTime").startsWith(today));
		if (o == null && (o = first("everyday", e -> s(e, "CreateTime").isEmpty())) != null) {
			o.addProperty("CreateTime", today);
		}
		return o == null ? new JsonObject() : pick(o, "CreateTime", "Content", "Chinese", "Explan");
	}

	/** The sentences of the days before today, newest first. */
	static JsonElement everyDayList(StubServer.Request r) {
		String today = date();
		List<JsonObject> past = where("everyday", e -> !s(e, "CreateTime").isEmpty() && s(e, "CreateTime").compareTo(today) < 0);
		past.sort((a, b) -> s(b, "CreateTime").compareTo(s(a, "CreateTime")));
		return page(past.stream().map(e -> pick(e, "CreateTime", "Content", "Chinese", "Explan")).collect(Collectors.toList()), r.page());
	}

	/** Key points, newest first, of one category (SubjectTypeID, a GetType child id) or all. */
	static JsonElement importentDotList(StubServer.Request r) {
		List<JsonObject> points = where("important", o -> !r.has("SubjectTypeID") || s(o, "SubjectTypeID").equals(r.p("SubjectTypeID")));
		return page(newest(points, "ImportentID", "ImportentID", "Subject", "CreateTime"), r.page());
	}

	static String date() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}
}
