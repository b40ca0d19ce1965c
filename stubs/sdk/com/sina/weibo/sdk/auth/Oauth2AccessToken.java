// Stand-in for the Weibo SDK: an OAuth2 access token (uid, token, expiry time in ms).
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {

	private String uid = "";
	private String token = "";
	private String phoneNum = "";
	private long expiresTime;

	public Oauth2AccessToken() {
	}

	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		Oauth2AccessToken accessToken = new Oauth2AccessToken();
		if (values != null) {
			accessToken.setUid(values.getString("uid", ""));
			accessToken.setToken(values.getString("access_token", ""));
			accessToken.phoneNum = values.getString("phone_num", "");
			String expiresIn = values.getString("expires_in");
			if (!TextUtils.isEmpty(expiresIn)) {
				accessToken.setExpiresTime(System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000);
			}
		}
		return accessToken;
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(token) && System.currentTimeMillis() < expiresTime;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public long getExpiresTime() {
		return expiresTime;
	}

	public void setExpiresTime(long expiresTime) {
		this.expiresTime = expiresTime;
	}
}
