// Stand-in for the Weibo SDK: single sign-on through the Weibo app. The Weibo account is the
// System property "weibo.uid"; without it the sign-on is cancelled, as when Weibo is missing.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {

	private static final long EXPIRES_IN_SECONDS = 30L * 24 * 3600;

	private final AuthInfo authInfo;

	public SsoHandler(Activity activity, AuthInfo authInfo) {
		this.authInfo = authInfo;
	}

	/**
	 * The Weibo SDK falls back to web authorisation when the Weibo app is missing; this stub
	 * cancels instead and makes the token locally.
	 */
	public void authorize(WeiboAuthListener listener) {
		String uid = System.getProperty("weibo.uid");
		if (uid == null || uid.isEmpty()) {
			listener.onCancel();
			return;
		}
		Bundle values = new Bundle();
		values.putString("uid", uid);
		values.putString("access_token", Integer.toHexString((authInfo.appKey + uid).hashCode())
				+ Long.toHexString(System.currentTimeMillis()));
		values.putString("expires_in", String.valueOf(EXPIRES_IN_SECONDS));
		listener.onComplete(values);
	}

	// The stand-in answers authorize directly, so no activity result is left to handle.
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
