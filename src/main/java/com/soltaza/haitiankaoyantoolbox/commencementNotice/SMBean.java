/*
 * Holds one notice's subject, web id and creation time; Gson fills the fields by their capitalised
 * names.
 */
package com.soltaza.haitiankaoyantoolbox.commencementNotice;

public class SMBean {

	private String Subject;
	private String WebID;
	private String CreatTime;
	
	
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
	public String getCreatTime() {
		return CreatTime;
	}
	public void setCreatTime(String creatTime) {
		CreatTime = creatTime;
	}
	
	
}
