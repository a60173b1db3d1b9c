/*
 * Holds the state code that AnswerQuest compares with "200" and "201".
 */
package com.soltaza.haitiankaoyantoolbox.answerCenter;

public class AnswerStateBean {
	private String State;

	public String getState() {
		return State;
	}

	public void setState(String state) {
		State = state;
	}
	

}
