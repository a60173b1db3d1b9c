/*
 * Gson target for the PageNum string found in a list reply's last object.
 */
package com.soltaza.haitiankaoyantoolbox.dailyWord;

public class PageNum {
	private String PageNum;

	public String getPageNum() {
		return PageNum;
	}

	public void setPageNum(String pageNum) {
		PageNum = pageNum;
	}
	
}
