/*
 * Takes its title and page type from the intent and loads the matching server page into a WebView,
 * with JavaScript on and links kept inside the view.
 */
package com.example.lbquitsmoke.activity;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.example.lbquitsmoke.R;
import com.example.lbquitsmoke.net.http.MklHttpClient;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * An operation help page of the settings: operation_type 1 (lung capacity challenge) or 2 (the
 * app), titled with OperationTitle.
 */
@EActivity(R.layout.activity_webview_plain)
public class SettingWebViewActivity extends Activity {

	@ViewById(R.id.tv_title)
	TextView tv_title;

	@ViewById(R.id.webViewTree)
	WebView webViewTree;

	@AfterViews
	void initView() {
		tv_title.setText(getIntent().getStringExtra("OperationTitle"));
		webViewTree.getSettings().setJavaScriptEnabled(true);
		webViewTree.setWebViewClient(new WebViewClient());
		// The type parameter falls back to 1 when the extra is absent; operation_type 2 requests
		// setting/operation?type=2.
		webViewTree.loadUrl(MklHttpClient.serverURL + "setting/operation?type="
				+ getIntent().getIntExtra("operation_type", 1));
	}

	@Click
	void btn_back() {
		finish();
	}
}
