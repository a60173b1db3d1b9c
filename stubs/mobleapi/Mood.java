/*
 * STAND-IN (part of the stand-in web API, see StubServer): the mood feed, rankings and ratings.
 */
package mobleapi;

import static mobleapi.StubServer.first;
import static mobleapi.StubServer.i;
import static mobleapi.StubServer.on;
import static mobleapi.StubServer.page;
import static mobleapi.StubServer.s;
import static mobleapi.StubServer.state;
import static mobleapi.StubServer.where;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class Mood {

	static void register() {
		on("UserFrameList.ashx", Mood::userFrameList);
		on("OtherFrameList.ashx", Mood::otherFrameList);
		on("FrameNum.ashx", Mood::frameNum);
	}

	/** The counter each SelectType stands for: 2 like, 1 dislike, 3 share. */
	static String counter(String selectType) {
		return "2".equals(selectType) ? "DingNum" : "1".equals(selectType) ? "CaiNum" : "3".equals(selectType) ? "ShareNum" : null;
	}

	/** With SelectType: every mood, most liked / disliked / shared first; else the moods of the people UserName follows. Newest first otherwise. */
	static JsonElement userFrameList(StubServer.Request r) {
		String me = r.p("UserName"), by = counter(r.p("SelectType"));
		List<JsonObject> moods = by != null ? where("moods", m -> true)
				: where("moods", m -> Social.follows(me, s(m, "UserName")));
		Comparator<JsonObject> newest = (a, b) -> i(b, "FrameID") - i(a, "FrameID");
		moods.sort(by != null ? Comparator.<JsonObject>comparingInt(m -> -i(m, by)).thenComparing(newest) : newest);
		return rows(r, moods, me);
	}

	/** One user's moods, newest first; IsInterested tells whether LoginUserName follows that user. */
	static JsonElement otherFrameList(StubServer.Request r) {
		List<JsonObject> moods = where("moods", m -> s(m, "UserName").equalsIgnoreCase(r.p("UserName")));
		moods.sort((a, b) -> i(b, "FrameID") - i(a, "FrameID"));
		return rows(r, moods, r.p("LoginUserName"));
	}

	private static JsonElement rows(StubServer.Request r, List<JsonObject> moods, String viewer) {
		return page(moods.stream().map(m -> {
			JsonObject u = Account.user(s(m, "UserName")), o = new JsonObject();
			for (String f : new String[] { "FrameID", "UserName", "FrameContent", "DingNum", "CaiNum", "ShareNum", "CreateTime" }) {
				o.addProperty(f, s(m, f));
			}
			o.addProperty("NickName", s(u, "NickName"));
			o.addProperty("FaceImage", r.url(s(u, "FaceImage")));
			o.addProperty("Position", s(u, "Position"));
			o.addProperty("Group", s(u, "GroupID"));
			o.addProperty("Sex", s(u, "Sex"));
			o.addProperty("IsHaiTian", s(u, "IsHaiTian"));
			o.addProperty("IsInterested", Social.follows(viewer, s(m, "UserName")) ? "1" : "0");
			return o;
		}).collect(Collectors.toList()), r.page());
	}

	/** Counts a like (SelectType 2), a dislike (1) or a share (3: UserName reposts it with FrameContent); gives the new counts. */
	static JsonElement frameNum(StubServer.Request r) {
		JsonObject m = first("moods", o -> s(o, "FrameID").equals(r.p("UserFrameId")));
		String by = counter(r.p("SelectType")), content = r.p("FrameContent");
		if (m == null || by == null) {
			return state(-1);
		}
		if (by.equals("ShareNum")) {
			if (Account.user(r.p("UserName")) == null || content.isEmpty() || content.length() > 140) {
				return state(-1);
			}
			Social.addMood(r.p("UserName"), content);
		}
		m.addProperty(by, i(m, by) + 1);
		JsonObject o = state(200);
		for (String f : new String[] { "DingNum", "CaiNum", "ShareNum" }) {
			o.addProperty(f, s(m, f));
		}
		return o;
	}
}
