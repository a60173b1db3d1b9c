/*
 * A mutable record of an item ID, a subject and a creation time, all kept as strings with a getter
 * and setter each.
 */
package com.soltaza.haitiankaoyantoolbox.kaoyanimportant;

public class ImportantBean {
	private String ImportentID;
	private String Subject;
	private String CreateTime;
	public String getImportentID() {
		return ImportentID;
	}
	public void setImportentID(String importentID) {
		ImportentID = importentID;
	}
	public String getSubject() {
		return Subject;
	}
	public void setSubject(String subject) {
		Subject = subject;
	}
	public String getCreateTime() {
		return CreateTime;
	}
	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}
}
