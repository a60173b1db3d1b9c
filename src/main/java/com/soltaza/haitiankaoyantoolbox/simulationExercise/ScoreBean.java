/*
 * Holds one ranking reply that Gson parses from the exam-submit request. Gson matches JSON keys to
 * these exact capitalised field names. The results screen reads only AllNumber and PersonNumber,
 * to show the player count and the rank, and caches both in preferences.
 */
package com.soltaza.haitiankaoyantoolbox.simulationExercise;

import com.google.gson.JsonElement;

public class ScoreBean {
	private String Score;
	private String shijuanid;
	private String Answer;
	private String ProblemType;
	private String MainBody;
	private String Index;
	/**
	 * Kept as raw JsonElement so that an object, array or string under these keys all parse
	 * without a fixed type.
	 */
	private JsonElement Content;
	private JsonElement Options;
	/**
	 * Number strings: the results handler parses PersonNumber with Integer.valueOf, so a
	 * non-numeric value throws there.
	 */
	private String AllNumber;
	private String PersonNumber;

	public String getShijuanid() {
		return shijuanid;
	}

	public void setShijuanid(String shijuanid) {
		this.shijuanid = shijuanid;
	}

	public String getScore() {
		return Score;
	}

	public void setScore(String score) {
		Score = score;
	}

	public String getProblemType() {
		return ProblemType;
	}

	public void setProblemType(String problemType) {
		ProblemType = problemType;
	}

	public String getMainBody() {
		return MainBody;
	}

	public void setMainBody(String mainBody) {
		MainBody = mainBody;
	}

	public String getIndex() {
		return Index;
	}

	public void setIndex(String index) {
		Index = index;
	}

	public String getAnswer() {
		return Answer;
	}

	public void setAnswer(String answer) {
		Answer = answer;
	}

	public JsonElement getOptions() {
		return Options;
	}

	public void setOptions(JsonElement options) {
		Options = options;
	}

	public JsonElement getContent() {
		return Content;
	}

	public void setContent(JsonElement content) {
		Content = content;
	}

	public String getAllNumber() {
		return AllNumber;
	}

	public void setAllNumber(String allNumber) {
		AllNumber = allNumber;
	}

	public String getPersonNumber() {
		return PersonNumber;
	}

	public void setPersonNumber(String personNumber) {
		PersonNumber = personNumber;
	}
}
