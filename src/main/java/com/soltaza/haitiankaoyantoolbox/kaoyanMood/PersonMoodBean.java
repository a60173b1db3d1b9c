/*
 * Holds one mood post as loaded for PersonMoodAdapter: author identity and profile fields, post id
 * and text, vote and share counts, and creation time. All fields are Strings, including the
 * counts, which the adapter shows wrapped in parentheses and replaces with values from the server
 * reply.
 */
package com.soltaza.haitiankaoyantoolbox.kaoyanMood;

//心情的javabean
public class PersonMoodBean {
	private String NickName;

	private String UserName;

	private String FaceImage;

	private String Position;

	/**
	 * Post id; the adapter uses it as freamId in the local mood table and sends it as UserFrameId.
	 */
	private String FrameID;

	private String FrameContent;

	private String Group;

	/**
	 * Compared as text by the adapter: "1" and "0" pick a sex icon, anything else hides it.
	 */
	private String Sex;

	/**
	 * Up-vote count as text, replaced after a successful vote with the count from the StateBean.
	 */
	private String DingNum;

	private String CaiNum;

	private String ShareNum;
	/**
	 * When "1", the adapter hides the sex mark and the location line for this post.
	 */
	private String IsHaiTian;
	private String CreateTime;
	private String IsInterested;

	public String getIsInterested() {
		return IsInterested;
	}

	public void setIsInterested(String isInterested) {
		IsInterested = isInterested;
	}

	public String getFrameContent() {
		return FrameContent;
	}

	public void setFrameContent(String frameContent) {
		FrameContent = frameContent;
	}

	public String getCaiNum() {
		return CaiNum;
	}

	public void setCaiNum(String caiNum) {
		CaiNum = caiNum;
	}

	public String getDingNum() {
		return DingNum;
	}

	public void setDingNum(String dingNum) {
		DingNum = dingNum;
	}

	public String getShareNum() {
		return ShareNum;
	}

	public void setShareNum(String shareNum) {
		ShareNum = shareNum;
	}

	public String getNickName() {
		return NickName;
	}

	public void setNickName(String nickName) {
		NickName = nickName;
	}

	public String getSex() {
		return Sex;
	}

	public void setSex(String sex) {
		Sex = sex;
	}

	public String getFaceImage() {
		return FaceImage;
	}

	public void setFaceImage(String faceImage) {
		FaceImage = faceImage;
	}

	public String getPosition() {
		return Position;
	}

	public void setPosition(String position) {
		Position = position;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getGroup() {
		return Group;
	}

	public void setGroup(String group) {
		Group = group;
	}

	public String getFrameID() {
		return FrameID;
	}

	public void setFrameID(String frameID) {
		FrameID = frameID;
	}

	public String getIsHaiTian() {
		return IsHaiTian;
	}

	public void setIsHaiTian(String isHaiTian) {
		IsHaiTian = isHaiTian;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}
	
	
	
}
