/*
 * STAND-IN (part of the stand-in web API, see StubServer): who follows whom, friend requests, the blacklist, posting
 * a mood, and chat messages, shared by the mood and the friends screens.
 */
package mobleapi;

import static mobleapi.StubServer.first;
import static mobleapi.StubServer.list;
import static mobleapi.StubServer.nextId;
import static mobleapi.StubServer.on;
import static mobleapi.StubServer.s;
import static mobleapi.StubServer.state;
import static mobleapi.StubServer.where;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class Social {

	static void register() {
		on("AddFriendUser.ashx", Social::addFriendUser);
		on("DeleteInterestUser.ashx", Social::unfollow);
		on("AddUserFrame.ashx", Social::addUserFrame);
		on("SendMessage.ashx", Social::sendMessage);
		on("GetMessage.ashx", Social::getMessage);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public static boolean follows(String user, String other) {
		return first("follows", f -> s(f, "UserName").equalsIgnoreCase(user) && s(f, "InterestUserName").equalsIgnoreCase(other)) != null;
	}

	/** MyListen: how many the user follows; ListenMe: how many follow the user. */
	static void followCounts(JsonObject o, String name) {
		o.addProperty("MyListen", where("follows", f -> s(f, "UserName").equalsIgnoreCase(name)).size());
		o.addProperty("ListenMe", where("follows", f -> s(f, "InterestUserName").equalsIgnoreCase(name)).size());
	}

	public static JsonObject friendship(String user, String other) {
		return first("friends", f -> s(f, "UserName").equalsIgnoreCase(user) && s(f, "FriendUserName").equalsIgnoreCase(other)
				|| s(f, "UserName").equalsIgnoreCase(other) && s(f, "FriendUserName").equalsIgnoreCase(user));
	}

	/** Friends and follows are stored once per pair: UserName, FriendUserName (friends); UserName, InterestUserName (follows). */
	public static void link(String list, String field, String user, String other) {
		JsonObject o = new JsonObject();
		o.addProperty("UserAndUserID", nextId(list, "UserAndUserID"));
		o.addProperty("UserName", user);
		o.addProperty(field, other);
		list(list).add(o);
	}

	/** FriendUserName + RequestContent: a friend request; InterestUserName: follow; BlackUserName: blacklist. */
	static JsonElement addFriendUser(StubServer.Request r) {
		String me = r.p("UserName");
		if (Account.user(me) == null) {
			return state(-1);
		}
		if (r.has("FriendUserName")) {
			String other = r.p("FriendUserName");
			if (other.equalsIgnoreCase(me)) {
				return state(-2);
			}
			if (Account.user(other) == null || friendship(me, other) != null) {
				return state(-1);
			}
			list("requests").remove(request(me, other));
			JsonObject q = new JsonObject();
			q.addProperty("UserName", me);
			q.addProperty("FriendUserName", other);
			q.addProperty("RequestContent", r.p("RequestContent"));
			list("requests").add(q);
			return state(200);
		}
		if (r.has("InterestUserName")) {
			String other = r.p("InterestUserName");
			if (Account.user(other) == null || other.equalsIgnoreCase(me)) {
				return state(201);
			}
			if (follows(me, other)) {
				return state(-1);
			}
			link("follows", "InterestUserName", me, other);
			return state(200);
		}
		String other = r.p("BlackUserName");
		if (Account.user(other) == null || other.equalsIgnoreCase(me)) {
			return state(-1);
		}
		list("friends").remove(friendship(me, other));
		if (first("blacklist", b -> s(b, "UserName").equalsIgnoreCase(me) && s(b, "BlackUserName").equalsIgnoreCase(other)) == null) {
			link("blacklist", "BlackUserName", me, other);
		}
		return state(200);
	}

	public static JsonObject request(String from, String to) {
		return first("requests", q -> s(q, "UserName").equalsIgnoreCase(from) && s(q, "FriendUserName").equalsIgnoreCase(to));
	}

	static JsonElement unfollow(StubServer.Request r) {
		String me = r.p("UserName"), other = r.p("InterestUserName");
		JsonObject f = first("follows", o -> s(o, "UserName").equalsIgnoreCase(me) && s(o, "InterestUserName").equalsIgnoreCase(other));
		if (f == null) {
			return state(-1);
		}
		list("follows").remove(f);
		return state(200);
	}

	/** A new mood of UserName. */
	static JsonElement addUserFrame(StubServer.Request r) {
		String content = r.p("FrameContent");
		if (Account.user(r.p("UserName")) == null || content.isEmpty() || content.length() > 140) {
			return state(-1);
		}
		addMood(r.p("UserName"), content);
		return state(200);
	}

	public static JsonObject addMood(String user, String content) {
		JsonObject m = new JsonObject();
		m.addProperty("FrameID", nextId("moods", "FrameID"));
		m.addProperty("UserName", Account.user(user).get("UserName").getAsString());
		m.addProperty("FrameContent", content);
		m.addProperty("DingNum", 0);
		m.addProperty("CaiNum", 0);
		m.addProperty("ShareNum", 0);
		m.addProperty("CreateTime", now().substring(0, 16));
		list("moods").add(m);
		return m;
	}

	/** Queues a chat message for ToUserName. */
	static JsonElement sendMessage(StubServer.Request r) {
		String me = r.p("UserName"), to = r.p("ToUserName");
		if (Account.user(me) == null || Account.user(to) == null || r.p("InfoContent").isEmpty()) {
			return state(-1);
		}
		JsonObject m = new JsonObject();
		m.addProperty("MessageID", nextId("messages", "MessageID"));
		m.addProperty("FromUserName", me);
		m.addProperty("ToUserName", to);
		m.addProperty("Content", r.p("InfoContent"));
		m.addProperty("SendTime", now());
		m.addProperty("Delivered", false);
		list("messages").add(m);
		return state(200);
	}

	/** The user's undelivered messages, newest first; each is delivered once. */
	static JsonElement getMessage(StubServer.Request r) {
		String me = r.p("UserName");
		List<JsonObject> mine = where("messages", m -> s(m, "ToUserName").equalsIgnoreCase(me) && !m.get("Delivered").getAsBoolean());
		JsonArray out = new JsonArray();
		for (int k = mine.size() - 1; k >= 0; k--) {
			JsonObject m = mine.get(k);
			m.addProperty("Delivered", true);
			out.add(StubServer.pick(m, "FromUserName", "Content", "SendTime"));
		}
		return out;
	}
}
