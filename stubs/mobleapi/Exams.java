/*
 * STAND-IN (part of the stand-in web API, see StubServer): exam categories, exam papers, questions, scores, and
 * study plans.
 */
package mobleapi;

import static mobleapi.StubServer.first;
import static mobleapi.StubServer.i;
import static mobleapi.StubServer.list;
import static mobleapi.StubServer.newest;
import static mobleapi.StubServer.on;
import static mobleapi.StubServer.page;
import static mobleapi.StubServer.pick;
import static mobleapi.StubServer.s;
import static mobleapi.StubServer.where;

import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class Exams {

	/** At most this many questions (or English passages) in one random practice set. */
	static final int RANDOM_SET = 10;
	private static final Random random = new Random();

	static void register() {
		on("GetType.ashx", r -> list("categories"));
		on("ExamList.ashx", Exams::examList);
		on("ProblemList.ashx", r -> problems(r, where("problems", p -> s(p, "ExamPaperID").equals(r.p("ExamPaperID")))));
		on("EngLishProblem.ashx", r -> english(where("english", p -> s(p, "ExamPaperID").equals(r.p("ExamPaperID")))));
		on("GetRandProblem.ashx", Exams::randProblem);
		on("TijiaoExam.ashx", Exams::tijiao);
		on("StudyPlanList.ashx", Exams::studyPlans);
	}

	/** The papers of a category (SubjectTypeID), or those linked to a key point (tabletype=6, MainID), newest first. */
	static JsonElement examList(StubServer.Request r) {
		List<JsonObject> papers = "6".equals(r.p("tabletype"))
				? where("exams", e -> s(e, "MainID").equals(r.p("MainID")))
				: where("exams", e -> !r.has("SubjectTypeID") || s(e, "SubjectTypeID").equals(r.p("SubjectTypeID")));
		return page(newest(papers, "WebID", "WebID", "Subject"), r.page());
	}

	/** Questions as the practice screen reads them; a formula's <img src> under /Upload/ becomes an absolute URL. */
	static JsonArray problems(StubServer.Request r, List<JsonObject> problems) {
		JsonArray out = new JsonArray();
		for (JsonObject p : problems) {
			JsonObject o = pick(p, "ProblemType", "Subject", "Answer", "AllSelect", "Score");
			o.addProperty("Subject", s(p, "Subject").replace("#S#/Upload/", "#S#" + r.url("/Upload/")));
			out.add(o);
		}
		return out;
	}

	/** English passages: each sub-question gets its position as Index and its four options as {"Content"} objects. */
	static JsonArray english(List<JsonObject> passages) {
		JsonArray out = new JsonArray();
		for (JsonObject p : passages) {
			JsonObject o = pick(p, "MainBody", "ProblemType", "Score");
			JsonArray content = new JsonArray();
			for (JsonElement e : p.getAsJsonArray("Questions")) {
				JsonObject q = pick(e.getAsJsonObject(), "MainBody", "Answer");
				q.addProperty("Index", String.valueOf(content.size()));
				JsonArray options = new JsonArray();
				for (JsonElement text : e.getAsJsonObject().getAsJsonArray("Options")) {
					JsonObject option = new JsonObject();
					option.add("Content", text);
					options.add(option);
				}
				q.add("Options", options);
				content.add(q);
			}
			o.add("Content", content);
			out.add(o);
		}
		return out;
	}

	/** A random set of a category's questions; English passages when the category's group name holds 英语. */
	static JsonElement randProblem(StubServer.Request r) {
		String type = r.p("SubjectTypeID");
		List<String> papers = where("exams", e -> s(e, "SubjectTypeID").equals(type)).stream().map(e -> s(e, "WebID"))
				.collect(Collectors.toList());
		JsonObject group = first("categories", c -> {
			for (JsonElement child : c.getAsJsonArray("Children")) {
				if (s(child.getAsJsonObject(), "ChildClassID").equals(type)) {
					return true;
				}
			}
			return false;
		});
		boolean english = s(group, "ClassName").contains("英语");
		List<JsonObject> set = where(english ? "english" : "problems", p -> papers.contains(s(p, "ExamPaperID")));
		Collections.shuffle(set, random);
		set = set.subList(0, Math.min(RANDOM_SET, set.size()));
		return english ? english(set) : problems(r, set);
	}

	/** Records this user's score for the paper; answers the number of scores and this one's place among them. */
	static JsonElement tijiao(StubServer.Request r) {
		JsonObject score = new JsonObject();
		score.addProperty("ExamPaperID", r.p("ExamPaperID"));
		score.addProperty("UserName", r.p("UserName"));
		score.addProperty("Score", r.p("Score"));
		list("scores").add(score);
		List<JsonObject> all = where("scores", o -> s(o, "ExamPaperID").equals(r.p("ExamPaperID")));
		JsonObject o = new JsonObject();
		o.addProperty("AllNumber", String.valueOf(all.size()));
		o.addProperty("PersonNumber", String.valueOf(1 + all.stream().filter(a -> i(a, "Score") > i(score, "Score")).count()));
		return o;
	}

	/** The study plans of the user (UserName), and those for everyone (a plan with no UserName), newest first. */
	static JsonElement studyPlans(StubServer.Request r) {
		return page(newest(where("plans", p -> s(p, "UserName").isEmpty() || s(p, "UserName").equals(r.p("UserName"))),
				"StudyPlanID", "StudyPlanID", "Subject", "FromWhere"), r.page());
	}
}
