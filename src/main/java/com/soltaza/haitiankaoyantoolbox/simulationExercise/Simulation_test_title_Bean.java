/*
 * Pairs an exam paper's ID with its display name, both plain strings with getters and setters.
 */
package com.soltaza.haitiankaoyantoolbox.simulationExercise;

public class Simulation_test_title_Bean {
	private String ExamPaperID;
	private String ExamPaperName;

	public String getExamPaperName() {
		return ExamPaperName;
	}

	public void setExamPaperName(String examPaperName) {
		ExamPaperName = examPaperName;
	}

	public String getExamPaperID() {
		return ExamPaperID;
	}

	public void setExamPaperID(String examPaperID) {
		ExamPaperID = examPaperID;
	}
}
