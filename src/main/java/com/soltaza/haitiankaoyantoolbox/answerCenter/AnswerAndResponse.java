/*
 * Holds one message entry of the answer view as Gson parses it: its content, id, user name,
 * nickname and avatar value. The field names match the JSON keys, since Gson binds to fields by
 * name by default. The getters and setters only read and write these fields.
 */
package com.soltaza.haitiankaoyantoolbox.answerCenter;

/**点击答疑中心中图片后，显示的是文字内容，在这里对他们设置
 */
public class AnswerAndResponse {
	private String GuestBookContent;
	private String UserName;
	private String GuestBookID;
	private String NickName;//昵称
	private String FaceImage;//头像


	public String getGuestBookContent() {
		return GuestBookContent;
	}


	public void setGuestBookContent(String guestBookContent) {
		GuestBookContent = guestBookContent;
	}


	public String getUserName() {
		return UserName;
	}


	public void setUserName(String userName) {
		UserName = userName;
	}


	public String getGuestBookID() {
		return GuestBookID;
	}


	public void setGuestBookID(String guestBookID) {
		GuestBookID = guestBookID;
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


	public void setFaceImage(String faceImage) {
		FaceImage = faceImage;
	}

}
