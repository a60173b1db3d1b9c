/*
 * Holds one first-level category, its ID and the list of second-level items under it, and offers
 * getters only.
 */
package com.soltaza.haitiankaoyantoolbox.SelectSubjectType;

import java.util.List;

/**一级类型及其二级类型列表(GetType.ashx)
 */
public class SelectSubjectType {
	private String ClassName;//一级类型名字
	private String ClassID;//一级类型id
	/**
	 * getChildren returns this same list object, so callers share it.
	 */
	private List<Subject_Item> Children;//二级类型集合

	public String getClassName() {
		return ClassName;
	}

	public String getClassID() {
		return ClassID;
	}

	public List<Subject_Item> getChildren() {
		return Children;
	}
}
