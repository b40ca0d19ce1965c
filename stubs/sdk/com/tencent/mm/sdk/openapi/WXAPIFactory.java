// Stand-in for the WeChat SDK: the WeChat account's sign-in code is the System property
// "wechat.code"; without it WeChat counts as not installed. Sign-in and share do what the WeChat
// app does: they start <app package>.wxapi.WXEntryActivity, whose handleIntent gives the answer
// (a SendAuth.Resp with the code, or a SendMessageToWX.Resp).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {

	static final String EXTRA_TYPE = "_wxapi_command_type";
	static final String EXTRA_CODE = "_wxapi_sendauth_resp_token";
	static final String EXTRA_STATE = "_wxapi_sendauth_resp_state";

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new WXApi(context);
	}

	static class WXApi implements IWXAPI {

		private final Context context;

		WXApi(Context context) {
			this.context = context;
		}

		public boolean registerApp(String appId) {
			return true;
		}

		public boolean isWXAppInstalled() {
			return code() != null;
		}

		public boolean sendReq(BaseReq req) {
			String code = code();
			if (code == null || !(req instanceof SendAuth.Req || req instanceof SendMessageToWX.Req)) {
				return false;
			}
			String pkg = context.getPackageName();
			Intent intent = new Intent();
			intent.setClassName(pkg, pkg + ".wxapi.WXEntryActivity");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(EXTRA_TYPE, req.getType());
			if (req instanceof SendAuth.Req) {
				intent.putExtra(EXTRA_CODE, code);
				intent.putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
			}
			context.startActivity(intent);
			return true;
		}

		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
				return false;
			}
			BaseResp resp;
			if (intent.getIntExtra(EXTRA_TYPE, 0) == SendAuth.TYPE) {
				SendAuth.Resp auth = new SendAuth.Resp();
				auth.code = intent.getStringExtra(EXTRA_CODE);
				auth.state = intent.getStringExtra(EXTRA_STATE);
				resp = auth;
			} else {
				resp = new SendMessageToWX.Resp();
			}
			resp.errCode = 0;
			handler.onResp(resp);
			return true;
		}

		private static String code() {
			String code = System.getProperty("wechat.code");
			return code == null || code.isEmpty() ? null : code;
		}
	}
}
