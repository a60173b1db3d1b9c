/*
 * Holds the values describing one course offer, each a string with a plain getter and setter and
 * no checks.
 */
package com.soltaza.haitiankaoyantoolbox.preferentialCourse;

public class PreferentialContentBean {

	private String	Subject;
	private String	ClassNum;
	/**
	 * Price and Money are both strings, so nothing here parses, compares or sums them.
	 */
	private String	Price;
	private String	Money;
	private String	Teacher;
	/**
	 * Unlike the other fields, this name starts lowercase, so any mapping that matches keys to
	 * field names exactly expects shortContent.
	 */
	private String	shortContent;
	private String	CourseID;
	private String BuyBook;
	/**
	 * The phone number is kept as text, so leading zeros or symbols survive.
	 */
	private String CallPhone;
	private String CallUser;
	
	
	
	
	public String getSubject() {
		return Subject;
	}

	public void setSubject(String subject) {
		Subject = subject;
	}

	public String getClassNum() {
		return ClassNum;
	}

	public void setClassNum(String classNum) {
		ClassNum = classNum;
	}

	public String getPrice() {
		return Price;
	}

	public void setPrice(String price) {
		Price = price;
	}

	public String getTeacher() {
		return Teacher;
	}

	public void setTeacher(String teacher) {
		Teacher = teacher;
	}

	public String getCourseID() {
		return CourseID;
	}

	public void setCourseID(String courseID) {
		CourseID = courseID;
	}

	public String getMoney() {
		return Money;
	}

	public void setMoney(String money) {
		Money = money;
	}

	public String getShortContent() {
		return shortContent;
	}

	public void setShortContent(String shortContent) {
		this.shortContent = shortContent;
	}

	public String getCallUser() {
		return CallUser;
	}

	public void setCallUser(String callUser) {
		CallUser = callUser;
	}

	public String getCallPhone() {
		return CallPhone;
	}

	public void setCallPhone(String callPhone) {
		CallPhone = callPhone;
	}

	public String getBuyBook() {
		return BuyBook;
	}

	public void setBuyBook(String buyBook) {
		BuyBook = buyBook;
	}
	
	
	
}
