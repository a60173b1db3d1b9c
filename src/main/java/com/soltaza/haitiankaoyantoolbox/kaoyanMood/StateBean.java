/*
 * Gson target for the server's reply: State, which WriteMoodActivity treats as success only when
 * it equals "200", plus three counts kept as strings.
 */
package com.soltaza.haitiankaoyantoolbox.kaoyanMood;

public class StateBean {
	private String State;

	public String getState() {
		return State;
	}

	public void setState(String state) {
		this.State = state;
	}

	
	public String getDingNum() {
		return DingNum;
	}

	public void setDingNum(String DingNum) {
		this.DingNum = DingNum;
	}

	public String getCaiNum() {
		return CaiNum;
	}

	public void setCaiNum(String CaiNum) {
		this.CaiNum = CaiNum;
	}

	public String getShareNum() {
		return ShareNum;
	}

	public void setShareNum(String ShareNum) {
		this.ShareNum = ShareNum;
	}

	/**
	 * Gson matches these capitalised names to the JSON keys exactly as written.
	 */
	private String DingNum;
	private String CaiNum;
	private String ShareNum;
}
