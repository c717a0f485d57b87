/*
 * Holds the login-type key name and the integer codes for four login modes.
 */
package com.dalrovia;

public class Const {
	public static final String LOGIN_TYPE = "LOGIN_TYPE";

	public static final int LOGIN_RowLogin = 0; // 原始登录画面
	public static final int LOGIN_ShowOnline = 1;
	public static final int LOGIN_TVLive = 2;
	public static final int LOGIN_WeddingLive = 3; // 婚宴直播
}
