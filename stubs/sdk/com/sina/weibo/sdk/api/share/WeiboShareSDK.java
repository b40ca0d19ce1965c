// Stand-in for the Weibo SDK: the Weibo account is the System property "weibo.uid"; without it
// Weibo counts as not installed. A share is answered at once: to the activity if it is an
// IWeiboHandler.Response, else at its next handleWeiboResponse.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class WeiboShareSDK {

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new ShareAPI(appKey);
	}

	static class ShareAPI implements IWeiboShareAPI {

		private final String appKey;
		private BaseResponse pending;

		ShareAPI(String appKey) {
			this.appKey = appKey;
		}

		public boolean registerApp() {
			return appKey != null && !appKey.isEmpty();
		}

		public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
			BaseResponse response = pending;
			if (intent != null && intent.hasExtra("_weibo_resp_errcode")) {
				response = new BaseResponse();
				response.errCode = intent.getIntExtra("_weibo_resp_errcode", 2);
				response.errMsg = intent.getStringExtra("_weibo_resp_errstr");
				response.transaction = intent.getStringExtra("_weibo_transaction");
			}
			pending = null;
			if (response == null) {
				return false;
			}
			handler.onResponse(response);
			return true;
		}

		public boolean sendRequest(Activity activity, BaseRequest request, AuthInfo authInfo, String token,
				WeiboAuthListener listener) {
			String uid = System.getProperty("weibo.uid");
			BaseResponse response = new BaseResponse();
			response.transaction = request.transaction;
			if (uid == null || uid.isEmpty()) {
				response.errCode = 2;
				response.errMsg = "Weibo is not installed";
			}
			if (activity instanceof IWeiboHandler.Response) {
				((IWeiboHandler.Response) activity).onResponse(response);
			} else {
				pending = response;
			}
			// The Weibo SDK returns whether the request reached the Weibo app; this returns
			// whether the immediate answer is a success, so it is false without weibo.uid.
			return response.errCode == 0;
		}
	}
}
