/*
 * Holds one e-book list entry as Gson fills it from the server JSON, so the field names must match
 * the JSON keys. Group is kept as text, and the adapter parses it to an int.
 */
package com.soltaza.haitiankaoyantoolbox.memberService;

public class MemberServiceMain_bean {
	// 命名严格同Json对象！
	private String FileName;
	private String DownLoadUrl;
	private String Group;

	public String getFileName() {
		return FileName;
	}

	public void setFileName(String fileName) {
		FileName = fileName;
	}

	public String getDownLoadUrl() {
		return DownLoadUrl;
	}
	
	public void setDownLoadUrl(String downLoadUrl) {
		DownLoadUrl = downLoadUrl;
	}

	public String getGroup() {
		return Group;
	}

	public void setGroup(String group) {
		Group = group;
	}
}
