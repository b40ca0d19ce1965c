/*
 * Shows the member level page in a WebView and lets that page call back into the app. onStart
 * registers the activity with ActivityStack, builds the page URL from ServerCommand.LB_MEMBER_TREE
 * plus the saved user id and encryption key, configures JavaScript, DOM storage and an application
 * cache, and loads the page. The activity itself is exposed to page scripts, and its
 * @JavascriptInterface methods move to the UI thread to log analytics events, open the prize
 * center, call back into the page or show a toast. A load error swaps an inflated error layout
 * into the WebView's parent.
 */
package com.example.lbquitsmoke.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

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

@EActivity(R.layout.activity_member_tree)
public class MemberTreeActivity extends Activity {
	@ViewById(R.id.webViewTree)
	WebView webViewTree;
	private WebSettings mWebSettings;
	@ViewById(R.id.btn_back)
	ImageView btn_back;
	@ViewById(R.id.loading_over)
	RelativeLayout loading_over;
	@ViewById(R.id.rel_dialog)
	RelativeLayout rel_dialog;
	private Context mContext;
	private final String mPageName = "GERENWDDJ";
	/**
	 * Static, so both values are shared by all instances and overwritten on every onStart.
	 */
	private static String encryption_key;
	private static String user_id;
	private View mErrorView; //错误界面
    /**
     * Set to true by showErrorPage and back to false by hideErrorPage.
     */
    boolean mIsErrorPage; //是否有错误界面  
    ActivityStack activityStack;
    /**
     * Read in onStart and sent to the page by ClickPrizeFunction.
     */
    int appVersionCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
	}
	@Override
	protected void onStart() {
		super.onStart();
		activityStack = ActivityStack.getInstance();
	    activityStack.pushActivity(this);
	    // The dialog overlay is hidden again on every start.
	    rel_dialog.setVisibility(View.GONE);
	    appVersionCode = ToolUtils.getAppVersionCode(getApplicationContext());
	    user_id = SaveUserInfo.getUserId(this);
	    encryption_key = ToolUtils.getEncryptionKey(getApplicationContext());
		// Query parameters are appended as plain text; for user id 15 the URL ends in
		// "?user_id=15&encryption_key=" followed by the key.
		String url = ServerCommand.LB_MEMBER_TREE + "?user_id=" + user_id + "&" + "encryption_key=" + encryption_key;
		//获取WebSettings对象
		mWebSettings = webViewTree.getSettings();
		//使用JavaScript(默认不使用JavaScript)
		mWebSettings.setJavaScriptEnabled(true);
		//支持缩放
		mWebSettings.setBuiltInZoomControls(true);
		//设置是否开启DOM存储API权限，默认为false，开启后才能够使用Storage API
	    mWebSettings.setDomStorageEnabled(true);
	  //设置 Application Caches 缓存大小和目录  
        mWebSettings.setAppCacheMaxSize(1024*1024*8);  
        // The 8 MB cap is 8,388,608 bytes, and the cache lives in the app-private "cache"
        // directory.
        String appCachePath = getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();  
        mWebSettings.setAppCachePath(appCachePath);  
        mWebSettings.setAllowFileAccess(true);  
        //开启 Application Caches 功能  
        mWebSettings.setAppCacheEnabled(true);  
        mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT); 
		//加载Url
		webViewTree.loadUrl(url);
		// Both names map to this same object, so page scripts reach the same methods through
		// either name.
		webViewTree.addJavascriptInterface(this, "PersonalRating");
		webViewTree.addJavascriptInterface(this, "PK");
		//不使用默认浏览器
		webViewTree.setWebViewClient(webClient);
		//设置WebChromeClient类
		webViewTree.setWebChromeClient(m_chromeClient);
		
		
	}
	/**
	 * 应用缓存空间不足时，将配额扩大为所需空间的两倍
	 */
	 private  WebChromeClient m_chromeClient=new WebChromeClient() {          
         @Override
         public void onReachedMaxAppCacheSize(long spaceNeeded,long totalUsedQuota, 
                                      WebStorage.QuotaUpdater quotaUpdater) {
  
                  // Doubles the request rather than adding to the quota: needing 3 MB raises the
                  // quota to 6 MB.
                  quotaUpdater.updateQuota(spaceNeeded * 2); 
         } 
    }; 
	
	WebViewClient webClient =  new WebViewClient () {
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Any load error replaces the page area with the error layout through showErrorPage.
			showErrorPage();// 显示错误页面
			
		}

		@Override
		public void onPageFinished(WebView view, String url) {
          // Hides the loading overlay once loading ends, which also happens after a failed load.
          loading_over.setVisibility(View.GONE);
		}

	};
	
	protected void showErrorPage() {
	    // Removes children from index 0 until only the parent's last child is left, then inserts
	    // the error view at index 0; a parent with three children ends with the error view plus
	    // its former third child.
	    RelativeLayout webParentView = (RelativeLayout) webViewTree.getParent();
	    initErrorPage();  
	    while (webParentView.getChildCount() > 1) {
	        webParentView.removeViewAt(0);
	    }  
	    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
	    webParentView.addView(mErrorView, 0, lp);  
	    mIsErrorPage = true;  
	}  
	protected void hideErrorPage() {  
	    // Trims the parent down to its last child and clears the error flag.
	    LinearLayout webParentView = (LinearLayout) webViewTree.getParent();
	    mIsErrorPage = false;  
	    while (webParentView.getChildCount() > 1) {
	        webParentView.removeViewAt(0);  
	    }  
	}  
	  
	protected void initErrorPage() { //初始化自定义页面
	  // Inflated only once and reused on later errors.
	  if (mErrorView == null) {
	     mErrorView = View.inflate(this, R.layout.activity_url_error, null);
	  }
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName); //统计页面
		MobclickAgent.onResume(mContext);
		JPushInterface.onResume(this);
		
	}
	@Override
	protected  void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(mContext);
		JPushInterface.onPause(this);
		
	}
	@Click
	void btn_back(){
		finish();
	}
	
	@JavascriptInterface
	public void PrizeCenterFunction(final String value) {
		// Bridge methods are invoked off the UI thread, so all view and activity work is posted
		// through runOnUiThread.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				HashMap<String, String> map1 = new HashMap<String, String>();
				map1.put("NickName", "用户昵称：" + SaveUserInfo.getNickName(getApplicationContext()));
				map1.put("UserID", "用户ID：" + SaveUserInfo.getUserId(getApplicationContext()));
				map1.put("Grade", "用户等级：" + SaveUserInfo.getGrade(getApplicationContext()));
				MobclickAgent.onEvent(getApplicationContext(), "GERENWDDJ_DJJL", map1);
				Intent intent = new Intent(getApplicationContext(), MinePrizeCenterActivity_.class);
				// The page-supplied value is forwarded unchanged as the "PRIZECENTER" extra.
				intent.putExtra("PRIZECENTER", value);
				startActivity(intent);
			}
		});
		
	}
	
	@JavascriptInterface
	public void ClickPrizeFunction(final String type) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				HashMap<String, String> map1 = new HashMap<String, String>();
				map1.put("NickName", "用户昵称：" + SaveUserInfo.getNickName(getApplicationContext()));
				map1.put("UserID", "用户ID：" + SaveUserInfo.getUserId(getApplicationContext()));
				MobclickAgent.onEvent(getApplicationContext(), "GERENWDDJ_DJLB1", map1);
				// Only type "1" calls back into the page; with version code 12 the loaded URL is
				// javascript:jscallbynativewithparam('12').
				if(type.equals("1")){
					webViewTree.loadUrl("javascript:jscallbynativewithparam('"+String.valueOf(appVersionCode)+"')");
				}
			}
		});
		
	}
	
	@JavascriptInterface
	public void javaFunction(final String message) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Shows whatever text the page passes in as a short toast.
				Toast.makeText(getApplicationContext(),message, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
