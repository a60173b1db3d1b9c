/*
 * Holds one subject entry that Gson parses from the module JSON: its display name and the WCID
 * value that OneSubject pairs with it.
 */
package com.soltaza.haitiankaoyantoolbox.SelectSubjectType;

/**
 * 根据科目id来获取对应module的信息
 */
public class OneBean {
	private String SubjectName;//科目名字
	private String WCID;//科目名字对应的id
	
	public String getSubjectName() {
		return SubjectName;
	}
	public void setSubjectName(String subjectName) {
		SubjectName = subjectName;
	}
	public String getWCID() {
		return WCID;
	}
	public void setWCID(String wCID) {
		WCID = wCID;
	}
}
