/*
 * Shows the PK web page in a WebView and connects it to native screens. On each start with
 * network, initView configures the WebView, loads the PK URL with the user id and key, and
 * registers this fragment as the page's "pk" script object. Page script calls jsfunctionUrlFtype,
 * which for type 5 shows a dialog or a toast, and for other types stores the choice in
 * BLApplication statics and opens the detail activity. Links to other hosts are handed to external
 * apps. A first-time hint dialog appears until the user confirms it.
 */
package com.example.lbquitsmoke.fragment;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.lbquitsmoke.BLApplication;
import com.example.lbquitsmoke.R;
import com.example.lbquitsmoke.activity.PKWebviewActivityDetail_;
import com.example.lbquitsmoke.activity.PKWebviewActivity_;
import com.example.lbquitsmoke.activity.utils.PKShowDialog;
import com.example.lbquitsmoke.activity.utils.ToolUtils;
import com.example.lbquitsmoke.db.save.data.SaveUserInfo;
import com.example.lbquitsmoke.net.ServerCommand;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.androidannotations.annotations.EFragment;

@EFragment
public class FragmentPKNewA extends BaseFragment {
	RelativeLayout loading_over, rel_nocontent;
	/**
	 * Passed to both MobclickAgent.onPageStart and onPageEnd, so each start/end pair reports the
	 * same page.
	 */
	private final String mPageName = "SHEQUTC";

	WebView webViewTree;
	TextView ruhe_pk;

	/**
	 * Static, so shared by every instance of this fragment; initView overwrites it before building
	 * the URL.
	 */
	private static String user_id;

	private static String encryption_key;

	private WebSettings mWebSettings;

	/**
	 * Inflated once by initErrorPage and reused by every later showErrorPage call.
	 */
	private View mErrorView;
	PKShowDialog pkDialog;
	boolean mIsErrorPage;
	AlertDialog dlg;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,

	Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.community_feedback,
				container, false);
		webViewTree = (WebView) rootView.findViewById(R.id.webViewTree);
		loading_over = (RelativeLayout) rootView
				.findViewById(R.id.loading_over);
		rel_nocontent = (RelativeLayout) rootView
				.findViewById(R.id.rel_nocontent);
		ruhe_pk = (TextView) rootView.findViewById(R.id.ruhe_pk);
		return rootView;
	}

	// 加载网络资源
	public void initView() {
		ruhe_pk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Sets the BLApplication statics to the same values as the extras, so both carry
				// the help page.
				BLApplication.PKTYPEINT = 0;
				BLApplication.PKSTRID = "pk/help";

				Intent intent = new Intent(getActivity(),
						PKWebviewActivity_.class);
				intent.putExtra("PKMESSAGE", "pk/help");
				intent.putExtra("PKINT", 0);
				startActivity(intent);
			}
		});
		// The hint keeps appearing on each initView until its OK button saves the flag.
		if (!SaveUserInfo.getPKSmokeBoo(getActivity())) {
			showPkFirstHintDialog(getActivity(), "", "");
		}
		user_id = SaveUserInfo.getUserId(getActivity());
		encryption_key = ToolUtils.getEncryptionKey(getActivity());
		// With user id 42 and key abc, the URL ends "?userId=42&encryption_key=abc"; the values
		// are appended without encoding.
		String url = ServerCommand.LB_QUITSMOKE_PKFIRST + "?userId=" + user_id
				+ "&" + "encryption_key=" + encryption_key;
		mWebSettings = webViewTree.getSettings();

		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setBuiltInZoomControls(true);
		mWebSettings.setDomStorageEnabled(true);

		// 8192 * 1024 = 8,388,608 bytes, an 8 MB starting app cache limit that m_chromeClient can
		// raise.
		mWebSettings.setAppCacheMaxSize(8192 * 1024);
		String appCachePath = getActivity().getDir("cache",
				Context.MODE_PRIVATE).getPath();
		mWebSettings.setAppCachePath(appCachePath);
		mWebSettings.setAllowFileAccess(true);
		mWebSettings.setAppCacheEnabled(true);

		mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

		webViewTree.loadUrl(url);

		// Exposes this fragment to page script as "pk"; only methods marked @JavascriptInterface,
		// here jsfunctionUrlFtype, can be called.
		webViewTree.addJavascriptInterface(this, "pk");
		webViewTree.setWebViewClient(webClient);
		webViewTree.setWebChromeClient(m_chromeClient);

	}

	// 判断是否有网络，有的话，执行操作
	@Override
	public void onStart() {

		super.onStart();
		// Runs on every start, so each return to this fragment with network reconfigures and
		// reloads the page.
		if (!ToolUtils.checkNet(getActivity())) {

			rel_nocontent.setVisibility(View.VISIBLE);
		} else {
			rel_nocontent.setVisibility(View.GONE);
			loading_over.setVisibility(View.GONE);
			initView();// 加载网络资源的方法
		}
	}

	protected void showErrorPage() {
		RelativeLayout webParentView = (RelativeLayout) webViewTree
				.getParent();

		initErrorPage(); // 初始化错误页

		// Removing index 0 repeatedly keeps only the parent's last child; the error view then goes
		// in at index 0.
		while (webParentView.getChildCount() > 1) {
			webParentView.removeViewAt(0);
		}

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		webParentView.addView(mErrorView, 0, lp);

		mIsErrorPage = true;
	}

	protected void hideErrorPage() {
		LinearLayout webParentView = (LinearLayout) webViewTree.getParent();
		mIsErrorPage = false;

		// The same trimming drops everything but the last child, which removes an error view that
		// was added at index 0.
		while (webParentView.getChildCount() > 1) {
			webParentView.removeViewAt(0);
		}
	}

	protected void initErrorPage() {
		if (mErrorView == null) {
			mErrorView = View.inflate(getActivity(),
					R.layout.activity_url_error, null);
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

	// APP缓存达到上限时，将配额扩大为所需空间的两倍
	private WebChromeClient m_chromeClient = new WebChromeClient() {

		public void onReachedMaxAppCacheSize(long spaceNeeded,
				long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Grants double the space asked for: needing 3 MB sets the quota to 6 MB.
			quotaUpdater.updateQuota(spaceNeeded * 2);
		}
	};

	// 加载出错时显示错误页，加载完成后隐藏加载提示
	WebViewClient webClient = new WebViewClient() {

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			showErrorPage();

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Hides the loading view after any finished load, including one that reported an
			// error.
			loading_over.setVisibility(View.GONE);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (isServerUrl(url)) {
				// Returning false lets the WebView load same-server pages itself.
				return false;
			}
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} catch (ActivityNotFoundException e) {
				// 无可处理该链接的应用
			}
			// Returning true keeps the WebView from loading the link, even when no app could open
			// it.
			return true;
		}

	};

	/**
	 * True only for http or https URLs whose host matches the host of LB_QUITSMOKE_PKFIRST,
	 * ignoring case; port and path are not compared. A "mailto:" link has no host and returns
	 * false.
	 */
	private boolean isServerUrl(String url) {
		if (url == null) {
			return false;
		}
		Uri target = Uri.parse(url);
		Uri base = Uri.parse(ServerCommand.LB_QUITSMOKE_PKFIRST);
		String scheme = target.getScheme();
		String host = target.getHost();
		return scheme != null && host != null
				&& ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
				&& host.equalsIgnoreCase(base.getHost());
	}

	// 供前端页面JS调用，JS中的参数设置一定要正确
	@JavascriptInterface
	public void jsfunctionUrlFtype(String message, int PKINT) {

		// These attributes are sent with the "PK" event only in the non-5 branch.
		HashMap<String, String> map = new HashMap<String, String>();

		map.put("NickName",
				"用户昵称：" + SaveUserInfo.getNickName(getActivity()));
		map.put("UserID", "用户ID：" + SaveUserInfo.getUserId(getActivity()));
		map.put("Grade", "用户等级：" + SaveUserInfo.getGrade(getActivity()));

		// With type 5 the message must be a decimal integer, or parseInt throws.
		if (PKINT == 5) {

			int pkCount = Integer.parseInt(message);
			// A message of "2" opens the dialog; "3" or more shows the used-up toast.
			if (pkCount < 3) {
				pkCount++;
				// 创建自定义样式的Dialog

				pkDialog = new PKShowDialog(getActivity());
				// The window animation and gravity are set before showDialog, so they take effect
				// when the dialog appears.
				Window window = pkDialog.getWindow();
				// 添加动画
				window.setWindowAnimations(R.style.dialogWindowAnim);
				window.setGravity(Gravity.CENTER); // 此处可以设置dialog显示的位置
				pkDialog.showDialog(getActivity(), 0, 0);

			} else {
				Toast.makeText(getActivity(), "您的PK次数已用完!", Toast.LENGTH_SHORT)
						.show();
			}
		}
		// The message and type go both into the BLApplication statics and into the intent extras
		// for the detail activity.
		if (PKINT != 5) {
			BLApplication.PKBOO = false;
			BLApplication.PKBOOTRUE = true;
			BLApplication.PKSTRID = message;
			BLApplication.PKTYPEINT = PKINT;
			MobclickAgent.onEvent(getActivity(), "PK", map);
			Intent intent = new Intent(getActivity(),
					PKWebviewActivityDetail_.class);
			intent.putExtra("PKMESSAGE", message);
			intent.putExtra("PKINT", PKINT);
			startActivity(intent);
		}

	}

	public void showPkFirstHintDialog(Context context, String title,
			String content) {
		// Kept in a field so the OK listener can cancel this dialog.
		dlg = new AlertDialog.Builder(context).create();
		// Not cancelable, so the back key and outside touches leave it open; the key listener also
		// consumes the search key.
		dlg.setCancelable(false);

		dlg.setOnKeyListener(new android.content.DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {

				if (arg1 == KeyEvent.KEYCODE_SEARCH)

				{
					return true;
				} else {
					return false;
				}

			}
		});
		dlg.show();
		Window window = dlg.getWindow();
		// Set after show(), because AlertDialog installs its own layout when first shown, and this
		// call replaces it.
		window.setContentView(R.layout.dialog_hint_pk_first);

		// 确认按钮：记录已提示并关闭对话框
		Button ok = (Button) window.findViewById(R.id.btn_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saving true makes the check in initView skip this dialog from then on.
				SaveUserInfo.savePKSmokeBoo(getActivity(), true);

				// 关闭alertDialog
				dlg.cancel();
			}
		});
	}

}
