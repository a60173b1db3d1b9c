/*
 * Plain holder for one reply-list row, storing a guest book ID and a reply flag as strings through
 * getter and setter pairs.
 */
package com.soltaza.haitiankaoyantoolbox.answerCenter;

public class Anwser {
	private String GuestBookID;

	public String getGuestBookID() {
		return GuestBookID;
	}

	public void setGuestBookID(String guestBookID) {
		GuestBookID = guestBookID;
	}

	public String getSubject() {
		return Subject;
	}

	public void setSubject(String subject) {
		// 主题不保存，getSubject 始终返回 null
		;
	}

	private String Subject;
	private String IsReplay;

	public String getIsReplay() {
		return IsReplay;
	}

	public void setIsReplay(String isReplay) {
		IsReplay = isReplay;
	}
	
}
