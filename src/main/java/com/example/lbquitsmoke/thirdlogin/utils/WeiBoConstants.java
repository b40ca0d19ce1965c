/*
 * Holds the application key for the Weibo SDK.
 */
package com.example.lbquitsmoke.thirdlogin.utils;

public class WeiBoConstants {

	/** 微博应用的 APP_KEY */
	public static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
}
