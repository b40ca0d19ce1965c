// Stand-in for the QQ (Tencent open) SDK: the QQ account is the System property "qq.openid";
// without it QQ counts as not installed. Calls answer the listener directly.
package com.tencent.tauth;

import org.json.JSONException;
import org.json.JSONObject;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {

	private final String appId;
	private String openId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public boolean isSessionValid() {
		return openId != null;
	}

	public void login(Activity activity, String scope, IUiListener listener) {
		String id = installedAccount();
		if (id == null) {
			listener.onError(notInstalled());
			return;
		}
		openId = id;
		listener.onComplete(json("openid", id, "appid", appId, "scope", scope));
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		share(params, listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		share(params, listener);
	}

	public void releaseResource() {
		openId = null;
	}

	// The stand-in answers its listeners directly, so no activity result carries an answer.
	public static boolean handleResultData(Intent data, IUiListener listener) {
		return false;
	}

	private void share(Bundle params, IUiListener listener) {
		String id = installedAccount();
		if (id == null) {
			listener.onError(notInstalled());
		} else {
			listener.onComplete(json("ret", 0, "openid", id, "title", params.getString("title")));
		}
	}

	private static String installedAccount() {
		String id = System.getProperty("qq.openid");
		return id == null || id.isEmpty() ? null : id;
	}

	private static UiError notInstalled() {
		return new UiError(-1, "QQ is not installed", null);
	}

	private static JSONObject json(Object... pairs) {
		JSONObject json = new JSONObject();
		try {
			for (int i = 0; i < pairs.length; i += 2) {
				json.put((String) pairs[i], pairs[i + 1]);
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return json;
	}
}
