/*
 * STAND-IN (part of the stand-in web API, see StubServer): accounts, version check, home badges, cities, pages,
 * subjects and growth points.
 */
package mobleapi;

import static mobleapi.StubServer.first;
import static mobleapi.StubServer.i;
import static mobleapi.StubServer.list;
import static mobleapi.StubServer.on;
import static mobleapi.StubServer.s;
import static mobleapi.StubServer.state;
import static mobleapi.StubServer.where;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class Account {

	/** The app's screat_key (res/values/strings.xml): the salt of UserNameMD5. */
	static final String SCREAT_KEY = "haitian_toolbox_key";
	static final String NAME = "^\\w{6,16}$", MAIL = "^[\\w.%+-]+@[\\w.-]+\\.[A-Za-z]{2,}$", PHONE = "^1[3-9]\\d{9}$";

	/** The verification codes "sent" by SMS or mail, by phone or address: the phone's and the mailbox's inbox; AddUser and ResetPassWord check the code against it. */
	public static final Map<String, String> outbox = new HashMap<>();
	private static final Random random = new Random();

	static void register() {
		on("UpData_Android.ashx", Account::update);
		on("MobleLogin.ashx", Account::login);
		on("UserObj.ashx", r -> userObj(r, user(r.has("username") ? r.p("username") : r.p("UserName"))));
		on("UserLogin.ashx", Account::userLogin);
		on("GetNewNum.ashx", Account::newNum);
		on("GetCode.ashx", Account::code);
		on("AddUser.ashx", Account::addUser);
		on("ResetPassWord.ashx", Account::resetPassWord);
		on("WebContent.aspx", Account::webContent);
		on("GetAear.ashx", r -> list("provinces"));
		on("AddInterestedUser.ashx", Account::interestedCity);
		on("AddGrowNum.ashx", Account::grow);
		on("GetVideoType.ashx", r -> list("subjects"));
	}

	public static JsonObject user(String name) {
		return first("users", u -> s(u, "UserName").equalsIgnoreCase(name));
	}

	/** The user object the app keeps in its prefs. */
	static JsonObject userObj(StubServer.Request r, JsonObject u) {
		if (u == null) {
			return state(-1);
		}
		JsonObject o = StubServer.pick(u, "UserName", "NickName", "Sex", "Position");
		o.addProperty("FaceImage", r.url(s(u, "FaceImage")));
		o.addProperty("Integral", s(u, "Integral"));
		o.addProperty("RankIntegral", s(u, "Integral"));
		o.addProperty("GroupID", i(u, "GroupID"));
		o.addProperty("IsHaiTian", i(u, "IsHaiTian"));
		Social.followCounts(o, s(u, "UserName"));
		return o;
	}

	/** 0 up to date, 1 an update is offered, 2 the version is too old to go on. */
	static JsonElement update(StubServer.Request r) {
		JsonObject v = StubServer.data.getAsJsonObject("version");
		String sent = r.p("VersionNum");
		int type = version(sent) >= version(s(v, "current")) ? 0 : version(sent) < version(s(v, "oldest")) ? 2 : 1;
		JsonObject o = new JsonObject();
		o.addProperty("UpDataType", type);
		o.addProperty("Message", type == 0 ? "" : s(v, "message").replace("{v}", s(v, "current")));
		o.addProperty("DownLoadUrl", r.url(s(v, "downLoadUrl")));
		return o;
	}

	private static long version(String v) {
		long n = 0;
		for (String part : v.replaceAll("[^0-9.]", "").split("\\.")) {
			n = n * 1000 + (part.isEmpty() ? 0 : Long.parseLong(part));
		}
		return n;
	}

	static JsonElement login(StubServer.Request r) {
		String name = r.p("UserName");
		if (name.isEmpty() || r.p("PassWord").isEmpty()) {
			return state(1);
		}
		if (!"2".equals(r.p("type")) || !md5(name + SCREAT_KEY).equalsIgnoreCase(r.p("UserNameMD5"))) {
			return state(-1);
		}
		JsonObject u = user(name);
		if (u == null || !s(u, "PassWord").equals(r.p("PassWord"))) {
			return state(400);
		}
		return state(u.has("Locked") && u.get("Locked").getAsBoolean() ? 401 : 200);
	}

	static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, d));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Records the login (UserIsOnline reads it) and gives the poll times. */
	static JsonElement userLogin(StubServer.Request r) {
		JsonObject u = user(r.p("UserName"));
		if (u != null) {
			u.addProperty("LastLogin", System.currentTimeMillis());
		}
		return StubServer.data.getAsJsonObject("poll");
	}

	/** How many items of each tool are newer than the newest one the phone has seen (all, when it has seen none); questions only public ones. */
	static JsonElement newNum(StubServer.Request r) {
		JsonObject o = new JsonObject();
		o.addProperty("ZhiXunNum", newer("news", "WebID", r.p("HaoYanID"), null, null));
		o.addProperty("ChangShiNum", newer("common", "WebID", r.p("ChangShiID"), null, null));
		o.addProperty("ImportentNum", newer("important", "ImportentID", r.p("ImportentID"), null, null));
		o.addProperty("StudyPlanNum", newer("plans", "StudyPlanID", r.p("StudyPlanID"), null, null));
		o.addProperty("CourseNum", newer("courses", "CourseID", r.p("ClassID"), "AearID", r.p("ClassSiteID")));
		o.addProperty("NoticeNum", newer("notices", "WebID", r.p("ClassNoticeID"), "AearID", r.p("ClassNoticeSiteID")));
		o.addProperty("GuestBookNum", newer("guestbook", "GuestBookID", r.p("GusetBookID"), "Approved", "1"));
		o.addProperty("VideoNum", newer("videos", "VideoID", r.p("VideoID"), null, null));
		boolean todays = Reading.today().size() > 0; // dates the next sentence today when none is yet
		o.addProperty("EveryNum", todays && !"-1".equals(r.p("EverydayID")) ? 1 : 0);
		return o;
	}

	private static int newer(String name, String idField, String seen, String siteField, String site) {
		int last = seen.matches("\\d+") ? Integer.parseInt(seen) : 0;
		return where(name, o -> i(o, idField) > last && (site == null || site.isEmpty() || s(o, siteField).equals(site))).size();
	}

	/** A 4-digit code for a phone (register, or IsChangePwd=1) or an e-mail address (IsChangePwd=1 only). */
	static JsonElement code(StubServer.Request r) {
		boolean change = "1".equals(r.p("IsChangePwd"));
		String to;
		JsonObject o;
		if (r.has("Moble")) {
			to = r.p("Moble");
			o = state(!to.matches(PHONE) ? 1 : change ? (user("Moble", to) == null ? -1 : 200) : (user("Moble", to) != null ? -3 : 200));
		} else {
			to = r.p("Email");
			o = state(!to.matches(MAIL) ? 2 : change ? (user("Email", to) == null ? -2 : 200) : (user("Email", to) != null ? -4 : 200));
		}
		String code = "";
		if ("200".equals(s(o, "State"))) {
			code = String.format("%04d", random.nextInt(10000));
			outbox.put(to, code);
			System.out.println("stand-in: code " + code + " sent to " + to);
		}
		o.addProperty("Code", code);
		return o;
	}

	private static JsonObject user(String field, String value) {
		return first("users", u -> s(u, field).equalsIgnoreCase(value));
	}

	static JsonElement addUser(StubServer.Request r) {
		String name = r.p("UserName"), pwd = r.p("PassWord"), mail = r.p("Email"), phone = r.p("Moble");
		int state = !r.has("Code") ? 0 : !r.p("Code").equals(outbox.get(phone)) ? 201
				: !name.matches(NAME) ? 1 : !pwd.matches(NAME) ? 2 : !mail.matches(MAIL) ? 3
				: user(name) != null ? 4 : user("Email", mail) != null ? 5 : user("Moble", phone) != null ? 6 : 200;
		if (state == 200) {
			JsonObject u = new JsonObject();
			u.addProperty("UserName", name);
			u.addProperty("PassWord", pwd);
			u.addProperty("Email", mail);
			u.addProperty("Moble", phone);
			u.addProperty("NickName", name);
			u.addProperty("Sex", "1");
			u.addProperty("Position", "考研新人");
			u.addProperty("GroupID", "0");
			u.addProperty("IsHaiTian", "0");
			u.addProperty("FaceImage", "/Upload/face/default.png");
			u.addProperty("Integral", "0");
			list("users").add(u);
		}
		return state(state);
	}

	static JsonElement resetPassWord(StubServer.Request r) {
		JsonObject u = r.has("Email") ? user("Email", r.p("Email")) : user("Moble", r.p("Moble"));
		if (u == null) {
			return state(r.has("Email") ? 2 : 1);
		}
		if (!r.p("Code").equals(outbox.get(r.has("Email") ? r.p("Email") : r.p("Moble")))) {
			return state(201);
		}
		if (!r.p("PassWord").matches(NAME)) {
			return state(3);
		}
		u.addProperty("PassWord", r.p("PassWord"));
		return state(200);
	}

	/** A page by WebID, or the article of an item by its own id (ImportentID=, StudyPlanID=): whatever list holds it. */
	static Object webContent(StubServer.Request r) {
		for (Map.Entry<String, String> param : r.params.entrySet()) {
			for (Map.Entry<String, JsonElement> l : StubServer.data.entrySet()) {
				if (!l.getValue().isJsonArray()) {
					continue;
				}
				for (JsonElement e : l.getValue().getAsJsonArray()) {
					JsonObject o = e.isJsonObject() ? e.getAsJsonObject() : null;
					if (o != null && o.has("Content") && s(o, param.getKey()).equals(param.getValue())) {
						String title = o.has("Title") ? s(o, "Title") : s(o, "Subject");
						return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
								+ "</h3>" + s(o, "Content") + "</body></html>";
					}
				}
			}
		}
		return "<html><head><meta charset=\"utf-8\"></head><body>页面不存在</body></html>";
	}

	static JsonElement interestedCity(StubServer.Request r) {
		JsonObject u = user(r.p("UserName"));
		if (u == null) {
			return state(-1);
		}
		u.addProperty("AearID", r.p("AearID"));
		return state(200);
	}

	static JsonElement grow(StubServer.Request r) {
		JsonObject u = user(r.p("UserName"));
		if (u == null || !r.p("Num").matches("-?\\d+")) {
			return state(-1);
		}
		u.addProperty("Integral", String.valueOf(i(u, "Integral") + Integer.parseInt(r.p("Num"))));
		JsonObject o = state(200);
		o.addProperty("Integral", s(u, "Integral"));
		return o;
	}
}
