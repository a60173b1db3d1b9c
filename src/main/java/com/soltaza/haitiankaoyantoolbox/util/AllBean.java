/*
 * Plain holder of a Subject string and a WCID string; the getters and setters only read and assign
 * them.
 */
package com.soltaza.haitiankaoyantoolbox.util;

public class AllBean{

	private String Subject;

	private String WCID;

	public String getSubject() {
		return Subject;
	}

	public void setSubject(String subject) {
		Subject = subject;
	}

	public String getWCID() {
		return WCID;
	}

	public void setWCID(String wCID) {
		WCID = wCID;
	}
	

}
