/*
 * Holds one daily sentence (its English text, Chinese translation, explanation and creation time)
 * as Gson builds it from JSON, where by default each key must match a field name exactly, capital
 * first letter included.
 */
package com.soltaza.haitiankaoyantoolbox.dailyWord;

public class DayBean {
	private String CreateTime;//时间
	private String Chinese;//翻译
	private String Explan; //解析
	private String Content;//英文
	public String getCreateTime() {
		return CreateTime;
	}
	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}
	public String getChinese() {
		return Chinese;
	}
	public void setChinese(String chinese) {
		Chinese = chinese;
	}
	public String getExplan() {
		return Explan;
	}
	public void setExplan(String explan) {
		Explan = explan;
	}
	public String getContent() {
		return Content;
	}
	public void setContent(String content) {
		Content = content;
	}
	
	
}
