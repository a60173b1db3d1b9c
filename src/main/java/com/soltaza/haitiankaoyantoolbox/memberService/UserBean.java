/*
 * Serializable user record whose field names follow the JSON objects. It covers profile fields,
 * follow relations, a request, a message body and send time, and the two local values By and Boo.
 * FaceImage, MyListen, ListenMe, RequestContent, UserAndUserID and State have only getters.
 * Content and SendTime have only setters.
 */
package com.soltaza.haitiankaoyantoolbox.memberService;

import java.io.Serializable;

public class UserBean implements Serializable {
	// 命名严格同Json对象！By、Boo只在本地使用
	private static final long serialVersionUID = 1L;
	private String UserName;
	private String NickName;
	private String FaceImage;
	private String Position;
	private String GroupID;
	private String Sex;
	private String IsHaiTian;
	private String MyListen;
	private String ListenMe;
	private String RequestContent;
	private String UserAndUserID;
	private String State;
	private String Content;
	private String SendTime;
	/**
	 * getBy and setBy pass the same array reference, so a change made through either is shared.
	 */
	private byte[] By;
	/**
	 * Starts as false until setBoo is called.
	 */
	private boolean Boo;

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getNickName() {
		return NickName;
	}

	public void setNickName(String nickName) {
		NickName = nickName;
	}

	public String getFaceImage() {
		return FaceImage;
	}

	public String getPosition() {
		return Position;
	}

	public void setPosition(String position) {
		Position = position;
	}

	public String getGroupID() {
		return GroupID;
	}

	public void setGroupID(String groupID) {
		GroupID = groupID;
	}

	public String getSex() {
		return Sex;
	}

	public void setSex(String sex) {
		Sex = sex;
	}

	public String getIsHaiTian() {
		return IsHaiTian;
	}

	public void setIsHaiTian(String isHaiTian) {
		IsHaiTian = isHaiTian;
	}

	public String getMyListen() {
		return MyListen;
	}

	public String getListenMe() {
		return ListenMe;
	}

	public String getRequestContent() {
		return RequestContent;
	}

	public String getUserAndUserID() {
		return UserAndUserID;
	}

	public String getState() {
		return State;
	}

	public void setContent(String content) {
		Content = content;
	}

	public void setSendTime(String sendTime) {
		SendTime = sendTime;
	}

	public byte[] getBy() {
		return By;
	}

	public void setBy(byte[] by) {
		By = by;
	}

	public boolean isBoo() {
		return Boo;
	}

	public void setBoo(boolean boo) {
		Boo = boo;
	}
}
