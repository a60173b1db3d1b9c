/*
 * Holds one child class parsed from the subject-type JSON, its id and its name, which
 * SelectSubjectActivity turns into child rows keyed ChildClassID and ChildClassName.
 */
package com.soltaza.haitiankaoyantoolbox.SelectSubjectType;

/**考点处，在点击了二级类型，方可进入的列表
 * @work 创建Module的item-->一个组中的所有list
 */
public class Subject_Item {
	private String ChildClassID;//班次id
	private String ChildClassName;//班次名字

	public String getChildClassName() {
		return ChildClassName;
	}

	public void setChildClassName(String childClassName) {
		ChildClassName = childClassName;
	}

	public String getChildClassID() {
		return ChildClassID;
	}

	public void setChildClassID(String childClassID) {
		ChildClassID = childClassID;
	}
}
