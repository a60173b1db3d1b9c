/*
 * STAND-IN (part of the stand-in web API, see StubServer): the member centre, e-books, profiles, the friends lists.
 */
package mobleapi;

import static mobleapi.StubServer.first;
import static mobleapi.StubServer.list;
import static mobleapi.StubServer.on;
import static mobleapi.StubServer.page;
import static mobleapi.StubServer.pick;
import static mobleapi.StubServer.s;
import static mobleapi.StubServer.state;
import static mobleapi.StubServer.where;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class Members {

	static void register() {
		on("VipServer.ashx", Members::vipServer);
		on("UpDataUserInfo.ashx", Members::upDataUserInfo);
		on("UserAndUserList.ashx", Members::userAndUserList);
		on("UserRequestList.ashx", Members::userRequestList);
		on("AgreeUserRequest.ashx", Members::agreeUserRequest);
		on("DeleteBackList.ashx", Members::deleteBackList);
		on("SelectFriend.ashx", Members::selectFriend);
	}

	/** A user as the friends screens show one. */
	static JsonObject profile(StubServer.Request r, JsonObject u) {
		JsonObject o = pick(u, "UserName", "NickName", "Position", "GroupID", "Sex", "IsHaiTian");
		o.addProperty("FaceImage", r.url(s(u, "FaceImage")));
		Social.followCounts(o, s(u, "UserName"));
		return o;
	}

	/** A member's e-books: all, or those of one star level (Group 0/100/200); pages counted from 0, 20 a page, then the trailer the client drops. */
	static JsonElement vipServer(StubServer.Request r) {
		List<JsonObject> docs = new ArrayList<>();
		if (Account.user(r.p("UserName")) != null) {
			for (JsonObject d : where("docs", d -> !r.has("Group") || s(d, "Group").equals(r.p("Group")))) {
				JsonObject o = pick(d, "FileName", "Group");
				o.addProperty("DownLoadUrl", r.url(s(d, "DownLoadUrl")));
				docs.add(o);
			}
		}
		return page(docs, (r.has("page") ? Integer.parseInt(r.p("page")) : 0) + 1);
	}

	/** New nickname and sex: 200, -1 no such user or sex, -2 characters not allowed, -3 nickname taken. */
	static JsonElement upDataUserInfo(StubServer.Request r) {
		JsonObject u = Account.user(r.p("UserName"));
		String nick = r.p("NickName"), sex = r.p("Sex");
		if (u == null || !sex.matches("[01]")) {
			return state(-1);
		}
		if (!nick.matches("[\\w\\u4e00-\\u9fa5]{1,16}") || nick.matches("(?i).*(admin|官方|海天).*")) {
			return state(-2);
		}
		if (first("users", o -> o != u && s(o, "NickName").equalsIgnoreCase(nick)) != null) {
			return state(-3);
		}
		u.addProperty("NickName", nick);
		u.addProperty("Sex", sex);
		return state(200);
	}

	/** SelectType 1 my friends, 2 my blacklist (with UserAndUserID), 3 the people I follow, 4 my followers. */
	static JsonElement userAndUserList(StubServer.Request r) {
		String me = r.p("UserName");
		JsonArray out = new JsonArray();
		if (Account.user(me) == null) {
			return out;
		}
		switch (r.p("SelectType")) {
		case "1":
			for (JsonObject f : where("friends", f -> s(f, "UserName").equalsIgnoreCase(me) || s(f, "FriendUserName").equalsIgnoreCase(me))) {
				String other = s(f, "UserName").equalsIgnoreCase(me) ? s(f, "FriendUserName") : s(f, "UserName");
				out.add(profile(r, Account.user(other)));
			}
			break;
		case "2":
			for (JsonObject b : where("blacklist", b -> s(b, "UserName").equalsIgnoreCase(me))) {
				JsonObject o = profile(r, Account.user(s(b, "BlackUserName")));
				o.addProperty("UserAndUserID", s(b, "UserAndUserID"));
				out.add(o);
			}
			break;
		case "3":
			where("follows", f -> s(f, "UserName").equalsIgnoreCase(me)).forEach(f -> out.add(profile(r, Account.user(s(f, "InterestUserName")))));
			break;
		case "4":
			where("follows", f -> s(f, "InterestUserName").equalsIgnoreCase(me)).forEach(f -> out.add(profile(r, Account.user(s(f, "UserName")))));
			break;
		}
		return out;
	}

	/** The friend requests sent to UserName, each with the sender's profile and message. */
	static JsonElement userRequestList(StubServer.Request r) {
		JsonArray out = new JsonArray();
		for (JsonObject q : where("requests", q -> s(q, "FriendUserName").equalsIgnoreCase(r.p("UserName")))) {
			JsonObject o = profile(r, Account.user(s(q, "UserName")));
			o.addProperty("RequestContent", s(q, "RequestContent"));
			out.add(o);
		}
		return out;
	}

	/** UserName answers FriendUserName's request: IsAgree 1 makes them friends (-2 if they are already), -1 drops it. */
	static JsonElement agreeUserRequest(StubServer.Request r) {
		String me = r.p("UserName"), from = r.p("FriendUserName"), agree = r.p("IsAgree");
		JsonObject q = Social.request(from, me);
		if (q == null || !agree.matches("-?1")) {
			return state(-1);
		}
		list("requests").remove(q);
		if (agree.equals("1")) {
			if (Social.friendship(me, from) != null) {
				return state(-2);
			}
			Social.link("friends", "FriendUserName", from, me);
		}
		return state(200);
	}

	/** IDList: blacklist rows to remove (AddFriend=1 also makes friends); UserName alone: the user's whole blacklist. */
	static JsonElement deleteBackList(StubServer.Request r) {
		if (r.has("IDList")) {
			int removed = 0;
			for (String id : r.p("IDList").split(",")) {
				JsonObject b = first("blacklist", o -> s(o, "UserAndUserID").equals(id.trim()));
				if (b == null) {
					continue;
				}
				list("blacklist").remove(b);
				removed++;
				if ("1".equals(r.p("AddFriend")) && Social.friendship(s(b, "UserName"), s(b, "BlackUserName")) == null) {
					Social.link("friends", "FriendUserName", s(b, "UserName"), s(b, "BlackUserName"));
				}
			}
			return state(removed > 0 ? 200 : -1);
		}
		String me = r.p("UserName");
		if (Account.user(me) == null) {
			return state(-1);
		}
		where("blacklist", b -> s(b, "UserName").equalsIgnoreCase(me)).forEach(list("blacklist")::remove);
		return state(200);
	}

	/** A user by phone number (digits) or e-mail: 200 with the profile, 1 bad phone, 2 bad e-mail, 3 no such user. */
	static JsonElement selectFriend(StubServer.Request r) {
		String info = r.p("UserInfo");
		boolean phone = info.matches("\\d+");
		if (!info.matches(phone ? Account.PHONE : Account.MAIL)) {
			return state(phone ? 1 : 2);
		}
		JsonObject u = first("users", o -> s(o, phone ? "Moble" : "Email").equalsIgnoreCase(info));
		if (u == null) {
			return state(3);
		}
		JsonObject o = profile(r, u);
		o.addProperty("State", "200");
		return o;
	}
}
