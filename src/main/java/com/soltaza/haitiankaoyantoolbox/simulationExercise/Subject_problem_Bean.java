/*
 * One question of an exam paper, filled by Gson from the download reply or by
 * Subject_problem_title_task from the test_content table. The fields are public because
 * Content_task reads them directly; by holds the question's stored image bytes when loaded from
 * the table.
 */
package com.soltaza.haitiankaoyantoolbox.simulationExercise;

public class Subject_problem_Bean {
	public String ProblemType;
	/**
	 * For an image question the stored row keeps "0" here, and the picture goes into by.
	 */
	public String Subject;
	public String Answer;
	public String AllSelect;
	public String Score;
	public String shijuanid;
	public byte[] by;
	public byte[] getBy() {
		return by;
	}

	public void setBy(byte[] by) {
		this.by = by;
	}

	public String getShijuanid() {
		return shijuanid;
	}

	public void setShijuanid(String shijuanid) {
		this.shijuanid = shijuanid;
	}

	public String getSubject() {
		return Subject;
	}

	public void setSubject(String subject) {

		Subject = subject;
	}

	public String getAnswer() {
		return Answer;
	}

	public void setAnswer(String answer) {
		Answer = answer;
	}

	public String getProblemType() {
		return ProblemType;
	}

	public void setProblemType(String problemType) {
		ProblemType = problemType;
	}

	public String getAllSelect() {
		return AllSelect;
	}

	public void setAllSelect(String allSelect) {
		AllSelect = allSelect;
	}

	public String getScore() {
		return Score;
	}

	public void setScore(String score) {
		Score = score;
	}
}
