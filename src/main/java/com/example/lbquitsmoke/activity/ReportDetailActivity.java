/*
 * Shows the user's quit-smoking report in a WebView and lets the page send analytics events back
 * through a JavaScript bridge. onStart pushes the activity onto the shared stack and calls
 * initView. initView builds the report URL from the saved user id and the key from ToolUtils,
 * enables JavaScript, DOM storage, database and app cache, loads the URL, and registers the bridge
 * and the WebViewClient. The client hides the loading overlay when a page finishes and puts an
 * error layout in place when loading fails. onResume and onPause report page timing and session
 * state to Umeng and JPush.
 */
package com.example.lbquitsmoke.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.example.lbquitsmoke.R;
import com.example.lbquitsmoke.activity.utils.ActivityStack;
import com.example.lbquitsmoke.activity.utils.ToolUtils;
import com.example.lbquitsmoke.db.save.data.SaveUserInfo;
import com.example.lbquitsmoke.net.ServerCommand;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_report_detail)
public class ReportDetailActivity extends Activity {
	// 定义统计的唯一标识
	private String mPageName = "JIEYANBG";
	// 定义用户ID与密钥
	private static String user_id;
	private static String encryption_key;
	private Context mContext;
	ActivityStack activityStack;

	@ViewById(R.id.webView_report_detail)
	WebView webView_report_detail;
	@ViewById(R.id.loading_over)
	RelativeLayout loading_over;

	@ViewById(R.id.btn_smoke_tool)
	Button btn_smoke_tool;

	@ViewById(R.id.btn_back)
	ImageView btn_back;
	
	@ViewById(R.id.txt_title)
	TextView txt_title;
	
	public String reportURL;
	
	private WebSettings mWebSettings;
	private View mErrorView;
	boolean mIsErrorPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
	}

	/**
	 * 友盟统计, 计算页面单独打开的时长
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName); // 统计页面
		MobclickAgent.onResume(mContext);
		JPushInterface.onResume(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs each time the activity returns to the front, so the activity is pushed
		// again and the page is rebuilt and reloaded each time.
		activityStack = ActivityStack.getInstance();// 获取Activity的栈，可以压出或压入
		activityStack.pushActivity(this);// 当前的Activity

		initView();
	}

	@SuppressWarnings("deprecation")
	void initView() {
		
		txt_title.setText(getResources().getString(R.string.smoke_report));

		user_id = SaveUserInfo.getUserId(ReportDetailActivity.this);
		encryption_key = ToolUtils.getEncryptionKey(getApplicationContext());

		// The report address gets user_id and encryption_key appended as query parameters.
		String reportURL = ServerCommand.LB_REPORT_DETAIL + "?user_id=" + user_id + "&" + "encryption_key=" + encryption_key;
		
		
		WebSettings settings = webView_report_detail.getSettings();
		settings.setJavaScriptEnabled(true);
		// 设置支持本地存储
		settings.setDomStorageEnabled(true);

		// 设置数据库缓存路径
		String databasePath = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
		// 打开或者关闭数据库API
		settings.setDatabaseEnabled(true);
		// 设置数据库路径
		settings.setDatabasePath(databasePath);
		// 设置应用缓存路径
		settings.setAppCacheEnabled(true);
		String appCaceDir = getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
		settings.setAppCachePath(appCaceDir);
		
		
		webView_report_detail.loadUrl(reportURL);
		// Page JavaScript reaches this activity under the name quitSmokingReport; on API 17 and
		// later, only methods marked @JavascriptInterface are exposed.
		webView_report_detail.addJavascriptInterface(this, "quitSmokingReport");
		webView_report_detail.setWebViewClient(webClient);
	}
	
	/**
	 * The WebView calls this on a background thread, so the work is posted to the UI thread, where
	 * an Umeng event named by the page is sent with the user's nickname and id as attributes.
	 */
	@JavascriptInterface
	public void ZZ_HLBSFunction(final String eventName){
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("NickName", "用户昵称：" + SaveUserInfo.getNickName(getApplicationContext()));
				map.put("UserID", "用户ID：" + SaveUserInfo.getUserId(getApplicationContext()));
				MobclickAgent.onEvent(getApplicationContext(), eventName, map);
			}
		});
		
	}
	

	/**
	 * Does nothing if the WebView has no parent. Otherwise it removes children from the front
	 * until one is left, then inserts the error view at index 0, filling the parent, and sets
	 * mIsErrorPage.
	 */
	protected void showErrorPage() {
		RelativeLayout webParentView = (RelativeLayout) webView_report_detail.getParent();

		if (webParentView != null) {
			initErrorPage();

			while (webParentView.getChildCount() > 1) {
				webParentView.removeViewAt(0);
			}

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			webParentView.addView(mErrorView, 0, lp);
			mIsErrorPage = true;
		}
	}

	/**
	 * Clears the error flag and removes children from the front of the WebView's parent until only
	 * one is left.
	 */
	protected void hideErrorPage() {
		LinearLayout webParentView = (LinearLayout) webView_report_detail.getParent();
		mIsErrorPage = false;
		while (webParentView.getChildCount() > 1) {
			webParentView.removeViewAt(0);
		}
	}


	/**
	 * The error layout is inflated once and reused on later failures.
	 */
	protected void initErrorPage() {
		if (mErrorView == null) {

			mErrorView = View.inflate(this, R.layout.activity_url_error, null);
			
		}
		
	}

	WebViewClient webClient = new WebViewClient() {

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			showErrorPage();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			loading_over.setVisibility(View.GONE);
		}
	};

	/**
	 * Pairs with onResume: it ends the Umeng page timing and pauses the Umeng and JPush session
	 * tracking.
	 */
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(mContext);
		JPushInterface.onPause(this);
	}

	// 返回
	@Click
	void btn_back() {
		finish();
	}

	// 戒烟抽屉
	@Click
	void btn_smoke_tool() {
		Intent intent = new Intent(getApplicationContext(), SmokeMoreDetailActivity.class);
		intent.putExtra("SMOKEMORE", 1);
		startActivity(intent);

	}

}
