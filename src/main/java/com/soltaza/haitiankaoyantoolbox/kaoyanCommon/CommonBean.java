/*
 * A mutable record of four string fields (subject, web ID, creation time and source), each with
 * its own getter and setter.
 */
package com.soltaza.haitiankaoyantoolbox.kaoyanCommon;

public class CommonBean {
	private String Subject;
	private String WebID;
	/**
	 * The time is kept as a plain string, so nothing here parses or checks it.
	 */
	private String CreateTime;
	private String From;
	public String getSubject() {
		return Subject;
	}
	public void setSubject(String subject) {
		Subject = subject;
	}
	public String getWebID() {
		return WebID;
	}
	public void setWebID(String webID) {
		WebID = webID;
	}
	public String getCreateTime() {
		return CreateTime;
	}
	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}
	public String getFrom() {
		return From;
	}
	public void setFrom(String from) {
		From = from;
	}
}
