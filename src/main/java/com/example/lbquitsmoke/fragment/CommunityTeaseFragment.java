/*
 * Shows a server page for the current user in an embedded WebView, with a no-network panel, a
 * loading overlay and an error view that can be swapped in. onCreateView only binds the views.
 * onStart checks connectivity; when online it hides both panels and calls initView, which
 * configures JavaScript, DOM storage and an app cache and then loads a URL built from a server
 * prefix and the user id. The WebViewClient hides the loading overlay when a page finishes and
 * calls showErrorPage on a load error. onResume and onPause mark the page's start and end for
 * analytics.
 */
package com.example.lbquitsmoke.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.example.lbquitsmoke.R;
import com.example.lbquitsmoke.activity.utils.ToolUtils;
import com.example.lbquitsmoke.db.save.data.SaveUserInfo;
import com.example.lbquitsmoke.net.ServerCommand;
import com.umeng.analytics.MobclickAgent;

public class CommunityTeaseFragment extends Fragment{
	private static String user_id;// 区别不同用户
	/**
	 * The same name goes to the analytics page start in onResume and page end in onPause, so both
	 * calls must use this one field.
	 */
	private final String mPageName = "SHEQUTC";
	private static String encryption_key;// 安全码

	WebView webViewTree;
	RelativeLayout loading_over;
	private WebSettings mWebSettings;
	RelativeLayout rel_nocontent;
	private View mErrorView;
	RelativeLayout rel_title;
	/**
	 * Set true by showErrorPage and false by hideErrorPage.
	 */
	boolean mIsErrorPage;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.community_feedback, container, false);
		
		webViewTree = (WebView) rootView.findViewById(R.id.webViewTree);
		loading_over = (RelativeLayout) rootView.findViewById(R.id.loading_over);
		rel_nocontent = (RelativeLayout) rootView.findViewById(R.id.rel_nocontent);
		rel_title = (RelativeLayout) rootView.findViewById(R.id.rel_title);
		
		return rootView;
	}

	/**
	 * Runs on every onStart that finds a network, so the settings are reapplied and the URL is
	 * reloaded each time the fragment starts. It needs the views bound in onCreateView and an
	 * attached activity.
	 */
	public void initView() {
		rel_title.setVisibility(View.GONE);
		user_id = SaveUserInfo.getUserId(getActivity());// 区别不同用户
		encryption_key = ToolUtils.getEncryptionKey(getActivity());// 安全码
		// The user id is appended straight after the server prefix, and the topic parameter is
		// sent with an empty value.
		String url = ServerCommand.LB_TEASTE_LIST
				+ SaveUserInfo.getUserId(getActivity()) + "&"
				+ "ridiculeTopicId=";
		mWebSettings = webViewTree.getSettings();
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setBuiltInZoomControls(true);
		mWebSettings.setDomStorageEnabled(true);
		// getDir gives a directory private to the app and creates it if it does not exist. The
		// cache limit below is 8 * 1024 * 1024 = 8,388,608 bytes.
		String appCachePath = this.getActivity().getDir("cache",Context.MODE_PRIVATE).getPath();
		mWebSettings.setAppCacheMaxSize(8 * 1024 * 1024);
		mWebSettings.setAppCachePath(appCachePath);
		mWebSettings.setAllowFileAccess(true);
		mWebSettings.setAppCacheEnabled(true);
		mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webViewTree.loadUrl(url);
		webViewTree.setWebViewClient(webClient);
		webViewTree.setWebChromeClient(m_chromeClient);
		
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// When offline only the no-content panel is shown and nothing is loaded; the loading
		// overlay keeps whatever visibility it had.
		if (!ToolUtils.checkNet(getActivity())) {
			rel_nocontent.setVisibility(View.VISIBLE);
		} else {
			rel_nocontent.setVisibility(View.GONE);
			loading_over.setVisibility(View.GONE);
			initView();
		}
	}

	private WebChromeClient m_chromeClient = new WebChromeClient() {
		@Override
		public void onReachedMaxAppCacheSize(long spaceNeeded,
				long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// The quota is set to twice what the cache asks for, so a request for 3 MB is granted
			// 6 MB.
			long quota = spaceNeeded * 2;
			quotaUpdater.updateQuota(quota);
		}
	};

	WebViewClient webClient = new WebViewClient() {

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			showErrorPage();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			loading_over.setVisibility(View.GONE);
		}

	};

	/**
	 * The web view's parent must be a RelativeLayout. Children are removed from index 0 until only
	 * the last one is left, and the error view then goes in at index 0, beneath that child. For
	 * example, [a, b, c] becomes [error, c]. A second call works because the reused error view
	 * sits at index 0 and is removed before it is added again.
	 */
	protected void showErrorPage() {
		final RelativeLayout webParentView = (RelativeLayout) webViewTree.getParent();
		initErrorPage();
		while (webParentView.getChildCount() > 1) {
			webParentView.removeViewAt(0);
		}
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		webParentView.addView(mErrorView, 0, lp);
		mIsErrorPage = true;
	}

	/**
	 * Clears the flag and removes children from the front until only the last child of the parent
	 * remains, which also removes an error view added at index 0.
	 */
	protected void hideErrorPage() {
		final LinearLayout webParentView = (LinearLayout) webViewTree.getParent();
		mIsErrorPage = false;
		while (webParentView.getChildCount() > 1) {
			webParentView.removeViewAt(0);
		}
	}

	/**
	 * The error layout is inflated only on the first call, and the same view is reused after that.
	 */
	protected void initErrorPage() { // 加载错误页面
		if (mErrorView == null) {
			mErrorView = View.inflate(getActivity(), R.layout.activity_url_error, null);
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName); 
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName); 
	}
}
