/*
 * STAND-IN (part of the stand-in web API, see StubServer): exam categories, exam papers, questions, scores, and
 * study plans.
 */
package mobleapi;

import static mobleapi.StubServer.i;
import static mobleapi.StubServer.list;
import static mobleapi.StubServer.on;
import static mobleapi.StubServer.page;
import static mobleapi.StubServer.pick;
import static mobleapi.StubServer.s;
import static mobleapi.StubServer.where;

import java.util.List;
import java.util.stream.Collectors;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class Exams {

	static void register() {
		on("GetType.ashx", r -> list("categories"));
		on("ExamList.ashx", Exams::examList);
	}

	/** The papers of a category (SubjectTypeID), or those linked to a key point (tabletype=6, MainID), newest first. */
	static JsonElement examList(StubServer.Request r) {
		List<JsonObject> papers = "6".equals(r.p("tabletype"))
				? where("exams", e -> s(e, "MainID").equals(r.p("MainID")))
				: where("exams", e -> !r.has("SubjectTypeID") || s(e, "SubjectTypeID").equals(r.p("SubjectTypeID")));
		papers.sort((a, b) -> i(b, "WebID") - i(a, "WebID"));
		return page(papers.stream().map(e -> pick(e, "WebID", "Subject")).collect(Collectors.toList()), r.page());
	}
}
