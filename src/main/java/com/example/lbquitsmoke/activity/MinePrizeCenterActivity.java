/*
 * Loads a server page into a WebView and identifies the user by the stored user id and encryption
 * key, sent as query parameters.
 */
package com.example.lbquitsmoke.activity;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.example.lbquitsmoke.R;
import com.example.lbquitsmoke.activity.utils.ToolUtils;
import com.example.lbquitsmoke.db.save.data.SaveUserInfo;
import com.example.lbquitsmoke.net.http.MklHttpClient;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * The prize centre page, opened from the member level page (its PRIZECENTER value, the level, is
 * not needed: the page finds the user's level from user_id).
 */
@EActivity(R.layout.activity_webview_plain)
public class MinePrizeCenterActivity extends Activity {

	@ViewById(R.id.tv_title)
	TextView tv_title;

	@ViewById(R.id.webViewTree)
	WebView webViewTree;

	@AfterViews
	void initView() {
		tv_title.setText("奖励中心");
		// JavaScript is enabled, so the page's own scripts run.
		webViewTree.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps followed links inside this WebView rather than handing them
		// to a browser.
		webViewTree.setWebViewClient(new WebViewClient());
		// The URL is the server base plus user/prizeCenter; both parameters are read again each
		// time the views are set up.
		webViewTree.loadUrl(MklHttpClient.serverURL + "user/prizeCenter?user_id="
				+ SaveUserInfo.getUserId(getApplicationContext()) + "&encryption_key="
				+ ToolUtils.getEncryptionKey(getApplicationContext()));
	}

	@Click
	void btn_back() {
		finish();
	}
}
