/*
 * Five string values, each starting as null and changed only through its setter; nothing is
 * validated or derived.
 */
package com.soltaza.haitiankaoyantoolbox.memberService;

public class SubjectBean {
	/**
	 * Ids are kept as strings, so no numeric checks or conversion happen here.
	 */
	private String	StudyPlanID;
	private String	Subject;
	private String	FromWhere;
	private String	WebID;
	private String	WCID;


	public String getFromWhere() {
		return FromWhere;
	}

	public void setFromWhere(String fromWhere) {
		FromWhere = fromWhere;
	}

	public String getWebID() {
		return WebID;
	}

	public void setWebID(String webID) {
		WebID = webID;
	}

	public String getStudyPlanID() {
		return StudyPlanID;
	}

	public void setStudyPlanID(String studyPlanID) {
		StudyPlanID = studyPlanID;
	}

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
