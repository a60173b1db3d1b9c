/*
 * Holds one user's profile values in private fields, each with a getter and setter, plus a public
 * Handler that callers set directly. Nothing is checked or converted: strings start as null,
 * counts and flags start at 0, and the points values are kept as strings.
 */
package com.soltaza.haitiankaoyantoolbox.myclass;

import android.os.Handler;

public class HaitianUser {
	/** 用户名 */
	private String	 _username;
	/** 密码 */
	private String	 _password;
	/** 昵称 */
	private String	 _NickName;
	/** 头像图片地址 */
	private String	 _FaceImage;
	/** 当前学分积分 */
	private String	 _Integral;
	/** 历史累计学分积分 */
	private String	 _RankIntegral;
	/** 性别 */
	private String	 _Sex;
	/** 职位 */
	private String	 _Position;
	/**
	 * No meaning is given to the group id here; it is only stored and returned.
	 */
	private int	 _GroupID;
	/** 是否为海天学员 */
	private int	 _IsHaiTian;
	/** count:我监听的人数 */
	private int	 _MyListen;
	/** count:我的粉丝数 */
	private int	 _ListenMe;
	/**
	 * Has no accessor; whoever uses it assigns and reads the field itself, and nothing in this
	 * class posts to it.
	 */
	public Handler handler;

	public String get_username() {
		return _username;
	}

	public void set_username(String _username) {
		this._username = _username;
	}

	public String get_password() {
		return _password;
	}

	public void set_password(String _password) {
		this._password = _password;
	}

	public String get_NickName() {
		return _NickName;
	}

	public void set_NickName(String _NickName) {
		this._NickName = _NickName;
	}

	public String get_FaceImage() {
		return _FaceImage;
	}

	public void set_FaceImage(String _FaceImage) {
		this._FaceImage = _FaceImage;
	}

	public String get_Integral() {
		return _Integral;
	}

	public void set_Integral(String _Integral) {
		this._Integral = _Integral;
	}

	public String get_RankIntegral() {
		return _RankIntegral;
	}

	public void set_RankIntegral(String _RankIntegral) {
		this._RankIntegral = _RankIntegral;
	}

	public String get_Sex() {
		return _Sex;
	}

	public void set_Sex(String _Sex) {
		this._Sex = _Sex;
	}

	public String get_Position() {
		return _Position;
	}

	public void set_Position(String _Position) {
		this._Position = _Position;
	}

	public int get_GroupID() {
		return _GroupID;
	}

	public void set_GroupID(int _GroupID) {
		this._GroupID = _GroupID;
	}

	/**
	 * The flag is an int, and this class does not limit it to 0 or 1.
	 */
	public int get_IsHaiTian() {
		return _IsHaiTian;
	}

	public void set_IsHaiTian(int _IsHaiTian) {
		this._IsHaiTian = _IsHaiTian;
	}

	public int get_MyListen() {
		return _MyListen;
	}

	public void set_MyListen(int _MyListen) {
		this._MyListen = _MyListen;
	}

	public int get_ListenMe() {
		return _ListenMe;
	}

	public void set_ListenMe(int _ListenMe) {
		this._ListenMe = _ListenMe;
	}

	/**
	 * Empty entry point; running the class does nothing.
	 */
	public static void main(String[] args) {}

}
