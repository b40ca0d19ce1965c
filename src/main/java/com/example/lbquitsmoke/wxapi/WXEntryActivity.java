/*
 * Lives only for one callback. onCreate hands the launching intent to the WeChat API, which calls
 * onReq or onResp, and both of them finish the screen. onResp reads the shared static flag, set
 * before the request, to choose between reporting a share result and keeping a sign-in code.
 */
package com.example.lbquitsmoke.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.example.lbquitsmoke.BLApplication;
import com.example.lbquitsmoke.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat's callback. After a share (BLApplication.isShare) it shows whether the share went
 * through. A granted sign-in leaves its code in BLApplication.WachartCode; the screen then closes,
 * so the resumed LoginActivity or RegistActivity logs in or registers with it.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		api.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		if (BLApplication.isShare) {
			// errCode 0 counts as success; any other code shows the failure text.
			Toast.makeText(getApplicationContext(), getString(resp.errCode == 0 ? R.string.weibosdk_demo_toast_share_success
					: R.string.weibosdk_demo_toast_share_failed), Toast.LENGTH_LONG).show();
		} else if (resp instanceof SendAuth.Resp && resp.errCode == 0) {
			BLApplication.WachartCode = ((SendAuth.Resp) resp).code;
		}
		finish();
	}
}
