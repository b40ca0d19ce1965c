/*
 * Shows a server page inside a WebView. The SMOKEMORE extra picks one of two pages, and the user's
 * encryption key is appended as a query parameter. onCreate calls initView, which binds views and
 * hides the controls this screen does not use. initView then picks the title, analytics page name
 * and URL, enables JavaScript, DOM storage, databases and the app cache under private app
 * directories, and loads the page. The WebViewClient hides the loading overlay when a page
 * finishes and swaps an error layout into the WebView's parent when loading fails.
 */
package com.example.lbquitsmoke.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.lbquitsmoke.BLApplication;
import com.example.lbquitsmoke.R;
import com.example.lbquitsmoke.activity.utils.ActivityStack;
import com.example.lbquitsmoke.activity.utils.ToolUtils;
import com.example.lbquitsmoke.db.save.data.SaveUserInfo;
import com.example.lbquitsmoke.net.ServerCommand;
import com.example.lbquitsmoke.parser.utils.DisplayUtil;
import com.umeng.analytics.MobclickAgent;

public class SmokeMoreDetailActivity extends Activity implements View.OnClickListener{
	ImageView img_background;
	ImageView btn_back;
	ActivityStack activityStack;
	WebView webView_smoke_record;
	TextView txt_title ;
	TextView btn_smoke_record ;
	
	public String create_time ;
	int diffDay ;
	public String Smoke_count;
	public String suppress_count;
	public String user_id ;
	int REPORT;
	
	private Context mContext;

	private PopupWindow popup;
	private View popupUI;
	Button btn_next;
	TextView tv_target_method_more;
	/**
	 * This is the default; initView may replace it, and since onCreate runs before onResume, the
	 * replaced name is what onPageStart and onPageEnd report.
	 */
	private String mPageName ="JIEYANLJMBJYF";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_target_detail);
		mContext = this;

		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
        MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(mContext);
	}
	@Override
	protected void onPause() {
		super.onPause();
        MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(mContext);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		activityStack = ActivityStack.getInstance();
		activityStack.pushActivity(this);
	}

	private WebSettings mWebSettings;
	/**
	 * Shows the system error string as a toast through DisplayUtil.
	 */
	void showDialog(){
		DisplayUtil.showToast(getResources().getString(R.string.system_error_hint), this);
	}
	public void initView(){
		REPORT = getIntent().getIntExtra("REPORT", 0);
		webView_smoke_record = (WebView)findViewById(R.id.webView_smoke_record);
		txt_title = (TextView)findViewById(R.id.txt_title);
		btn_smoke_record = (TextView)findViewById(R.id.btn_smoke_record);
		tv_target_method_more = (TextView)findViewById(R.id.tv_target_method_more);
		btn_back = (ImageView)findViewById(R.id.btn_back);
		
		img_background = (ImageView)findViewById(R.id.img_background);
		
		btn_next = (Button)findViewById(R.id.btn_next);
		// The loading overlay stays visible until onPageFinished hides it.
		loading_over = 	(RelativeLayout)findViewById(R.id.loading_over);

		btn_back.setOnClickListener(this);
		btn_next.setVisibility(View.GONE);
		tv_target_method_more.setVisibility(View.GONE);
		create_time = SaveUserInfo.getRegistTime(getApplicationContext());
		// One more than what ToolUtils.getDiffDay returns for the stored registration time.
		diffDay = ToolUtils.getDiffDay(create_time, getApplicationContext())+1;
		
			img_background.setVisibility(View.GONE);
			btn_smoke_record.setVisibility(View.GONE);
		Log.i("今日已抽==============", SaveUserInfo.getTodaySmokeNum(getApplicationContext())+"");
		user_id = SaveUserInfo.getUserId(this);
		encryption_key = ToolUtils.getEncryptionKey(getApplicationContext());
		// SMOKEMORE 0, or no extra at all, selects the Q&A page and 1 selects the tool page; any
		// other value leaves the title text and reportMoreURL untouched.
		int stype=getIntent().getIntExtra("SMOKEMORE", 0);
		if(stype == 0){
			mPageName ="JIEYANLJMBJYF";
			txt_title.setText(getResources().getString(R.string.smoke_more_detail)+"Q&A");
			// The key is concatenated as is, without URL encoding.
			reportMoreURL =  ServerCommand.LB_QUITSMOKE_MORE_DETAIL +"?encryption_key="+encryption_key;
		}else if(stype == 1){
			mPageName ="JIEYANGJTJ";
			txt_title.setText(getResources().getString(R.string.smoke_tool));
			reportMoreURL =  ServerCommand.LB_QUITSMOKE_TOOL +"?encryption_key="+encryption_key;
		}
		WebSettings settings = webView_smoke_record.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		// getDir creates the private "database" and "cache" directories if they are missing, and
		// web storage for this WebView lives there.
		String dbPath = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
		settings.setDatabasePath(dbPath);
		settings.setAppCacheEnabled(true);
		String appCaceDir = getApplicationContext().getDir("cache", Context.MODE_PRIVATE)
			.getPath();
		settings.setAppCachePath(appCaceDir);
		webView_smoke_record.loadUrl(reportMoreURL);
		webView_smoke_record.setWebViewClient(webClient);
	}

	public String encryption_key ;
	public String reportMoreURL ;

	/**
	 * 点击事件响应
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			finish();
			break;
		}
	}

	boolean mIsErrorPage;
	
	private View mErrorView;
	RelativeLayout loading_over;
	
	
	/**
	 * Keeps only the last child of the WebView's parent, then puts the error layout at index 0,
	 * filling the parent; with three children, index 0 is removed twice, leaving the old index 2,
	 * and the error view becomes index 0.
	 */
	protected void showErrorPage() {
			RelativeLayout webParentView = (RelativeLayout) webView_smoke_record
					.getParent();
			initErrorPage();
			while (webParentView.getChildCount() > 1) {
				webParentView.removeViewAt(0);
			}

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			webParentView.addView(mErrorView, 0, lp);
			mIsErrorPage = true;
	}

	/**
	 * Reverses showErrorPage by removing children from index 0 until only one is left and clearing
	 * mIsErrorPage.
	 */
	protected void hideErrorPage() {
		LinearLayout webParentView = (LinearLayout) webView_smoke_record
				.getParent();
		mIsErrorPage = false;
		while (webParentView.getChildCount() > 1) {
			webParentView.removeViewAt(0);
		}
	}

	protected void initErrorPage() {
		// The error layout is inflated once and reused for later errors, so showing it again keeps
		// the same view object.
		if (mErrorView == null) {
			mErrorView = View.inflate(this, R.layout.activity_url_error, null);
		}
	}
	/**
	 * This is built at field initialization, so it already exists when initView installs it.
	 */
	WebViewClient webClient = new WebViewClient() {
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			showErrorPage(); // 显示错误页面
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Once loading has ended, the overlay no longer covers the WebView.
			loading_over.setVisibility(View.GONE);
		}
	};
	
	/**
	 * Inflates layout_upload into a PopupWindow sized to BLApplication's window size and shows it
	 * centred over the activity's content view.
	 */
	public void createPopUp() {
		
		LayoutInflater inflater = LayoutInflater
				.from(getApplicationContext());
		View parent = findViewById(android.R.id.content);
		
		
		popupUI = inflater.inflate(R.layout.layout_upload, null);

	
		popup = new PopupWindow(popupUI,
				BLApplication.getWindowSize().x,BLApplication.getWindowSize().y);
		popup.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}
	
}
