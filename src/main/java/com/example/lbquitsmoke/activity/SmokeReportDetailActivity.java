/*
 * Shows the user's smoking report as a web page and offers three follow-up actions. initView reads
 * the stored user id and encryption key, builds the report URL from them, enables JavaScript, DOM
 * storage, database and app cache in the WebView, and loads the page. The update-plan button and
 * the see-more link stay hidden until the WebViewClient reports that the page has finished, which
 * also hides the loading overlay. A load error instead swaps a custom error view into the
 * WebView's parent. onClick logs a Umeng event with nickname and user id before opening the
 * matching screen.
 */
package com.example.lbquitsmoke.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

import java.util.HashMap;

@SuppressLint("ShowToast")
public class SmokeReportDetailActivity extends Activity implements OnClickListener {
	
	// 底部标签
	Button btn_next; // 更新方案
	
	TextView btn_smoke_record; //填写抽烟记录
	
	TextView tv_target_method_more;// 查看更多
	
	// 返回按钮
	ImageView btn_back;

	/**
	 * Set in initView to one more than what ToolUtils.getDiffDay returns for the registration
	 * time.
	 */
	int diffDay;
	
	// 标题文字
	TextView txt_title;

	WebView webView_smoke_record;

	public String user_id;// 用户的UserId

	public String Smoke_count;

	public String encryption_key;// 密钥

	public String create_time;
	//判断这个是方案模块还是戒烟指数模块描述
	int REPORT;
	
	public String suppress_count;

	RelativeLayout loading_over;
	public String reportURL;// 抽烟分析的URL

	ActivityStack activityStack;
	
	private PopupWindow popup;
	private View popupUI;
	
			private Context mContext;
			
	/**
	 * Page name reported to Umeng for this screen; onPageStart in onResume and onPageEnd in
	 * onPause must use the same string so the visit is paired.
	 */
	private String mPageName = "JIEYANMB";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_target_detail);
		mContext=this;
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//友盟统计
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(mContext);
	};
	
	@Override
	protected void onPause() {
		super.onPause();
		//友盟统计
		MobclickAgent.onPageEnd(mPageName); 
		MobclickAgent.onPause(mContext);
		
		}

	/**
	 * 添加actitivity到activitystack
	 */
	protected void onStart() {
		super.onStart();
		// Each call of onStart pushes this activity onto the ActivityStack singleton.
		activityStack = ActivityStack.getInstance();
		activityStack.pushActivity(this);
	}

	void showDialog() {
		DisplayUtil.showToast(getResources().getString(R.string.system_error_hint),
				this);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	public void initView() {
		
		// Defaults to 0 when the launching intent carries no "REPORT" extra.
		REPORT =  getIntent().getIntExtra("REPORT",0);
		
		webView_smoke_record = (WebView) findViewById(R.id.webView_smoke_record);

		txt_title = (TextView) findViewById(R.id.txt_title);
		
		btn_smoke_record = (TextView) findViewById(R.id.btn_smoke_record);
		
		tv_target_method_more = (TextView) findViewById(R.id.tv_target_method_more);

		btn_back = (ImageView) findViewById(R.id.btn_back);

		btn_next = (Button) findViewById(R.id.btn_next);
		
		loading_over = (RelativeLayout)findViewById(R.id.loading_over); 

		btn_back.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		btn_smoke_record.setOnClickListener(this);
		tv_target_method_more.setOnClickListener(this);
		
		
		// Both stay hidden until onPageFinished shows them, so these actions appear only after the
		// report has loaded.
		btn_next.setVisibility(View.GONE);
		tv_target_method_more.setVisibility(View.GONE);
		
		create_time = SaveUserInfo.getRegistTime(getApplicationContext());
		diffDay =  ToolUtils.getDiffDay(create_time,getApplicationContext())+1;
		
		txt_title.setText(getResources().getString(R.string.smoke_target_detail));
		Log.i("今日已抽==============", "" + SaveUserInfo.getTodaySmokeNum(getApplicationContext()));

		user_id = SaveUserInfo.getUserId(this);
		encryption_key = ToolUtils.getEncryptionKey(getApplicationContext());

		// The query carries the user id and key, e.g. user id 42 gives LB_SMOKE_RECODE_NEW +
		// "?userId=42&encryption_key=" followed by the key.
		String reportURL = ServerCommand.LB_SMOKE_RECODE_NEW +"?userId="
				+ user_id + "&"
				+ "encryption_key=" + encryption_key;
		WebSettings settings = webView_smoke_record.getSettings();
		// Enable Javascript
		settings.setJavaScriptEnabled(true);
		// Enable local storage
		settings.setDomStorageEnabled(true);
		// Database and app cache storage go into private app directories named "database" and
		// "cache", which getDir creates if they do not exist.
		settings.setDatabaseEnabled(true);
		String databasePath = getApplicationContext()
				.getDir("database", Context.MODE_PRIVATE).getPath();
		settings.setDatabasePath(databasePath);
		settings.setAppCacheEnabled(true);
		String appCaceDir = getApplicationContext()
				.getDir("cache", Context.MODE_PRIVATE).getPath();
		settings.setAppCachePath(appCaceDir);
		
		webView_smoke_record.loadUrl(reportURL);
		
		webView_smoke_record.setWebViewClient(webClient);

	}
	
	/**
	 * A failed load shows the error view; a finished load removes the loading overlay and reveals
	 * the two actions hidden in initView.
	 */
	WebViewClient webClient = new WebViewClient() {
		 @Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
			 SmokeReportDetailActivity.this.showErrorPage();
		}; 
		
		@Override
		public void onPageFinished(WebView view, String url) {
			loading_over.setVisibility(View.GONE);
				
				btn_next.setVisibility(View.VISIBLE);
				tv_target_method_more.setVisibility(View.VISIBLE);
		};
	};
		private WebSettings mWebSettings;
		private View mErrorView;
		boolean mIsErrorPage;
    /**
     * Removes children from the front of the WebView's parent until one is left, then inserts the
     * error view at index 0, filling the parent. For example, children [A, B, C] become [C] and
     * then [error, C]. A second call removes the error view and adds it back, so it never appears
     * twice.
     */
    protected void showErrorPage() {
    	RelativeLayout webParentView = (RelativeLayout)webView_smoke_record.getParent();
        initErrorPage();//会初始化mErrorView
        while (webParentView.getChildCount()>1) {
        	webParentView.removeViewAt(0);
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        webParentView.addView(mErrorView,0,lp);
        mIsErrorPage = true;
    }
    protected void hideErrorPage() {
    	LinearLayout webParentView = (LinearLayout)webView_smoke_record.getParent();
        mIsErrorPage = false;
        while (webParentView.getChildCount()>1){
        	webParentView.removeViewAt(0);
        }
    }
    /**
     * Inflates the error layout only once; later errors reuse the same view.
     */
    protected void initErrorPage() {  //初始化自定义错误页面
        if (mErrorView == null) {
            mErrorView = View.inflate(this,R.layout.activity_url_error,null);
    }
    }
	
	 /**
	  * Shows layout_upload in a popup sized to the x and y of BLApplication.getWindowSize(),
	  * centred over the content view.
	  */
	 public void createPopUp()
		{
			LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
			 
			View parent = findViewById(android.R.id.content);

			popupUI = inflater.inflate(R.layout.layout_upload ,null);

			 //创建popWidow  
			popup = new PopupWindow(popupUI ,BLApplication.getWindowSize().x,BLApplication.getWindowSize().y );
			
			popup.showAtLocation(parent, Gravity.CENTER, 0, 0);
		}



	/**
	 * Every branch except back first logs a Umeng event with the user's nickname and id, then
	 * starts its target screen with one integer extra set to 0.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			
			finish();
			
			break;

		case R.id.btn_next:// 更新方案
			HashMap<String, String> map4 = new HashMap<String, String>();
			map4.put("NickName","用户昵称："+ SaveUserInfo.getNickName(this));
			map4.put("UserID","用户ID："+ SaveUserInfo.getUserId(this));
			MobclickAgent.onEvent(this, "JIEYANMB_GXJYMB",map4);
			
			Intent intent = new Intent(getApplicationContext(),
					UpdatePlanActivity_.class);
			intent.putExtra("planExeState", 0);
			this.startActivity(intent);
			
			break;
			
		case R.id.btn_smoke_record: // 填写抽烟记录
			
			HashMap<String, String> map2 = new HashMap<String, String>();
			map2.put("NickName","用户昵称："+ SaveUserInfo.getNickName(this));
			map2.put("UserID","用户ID："+ SaveUserInfo.getUserId(this));
			MobclickAgent.onEvent(this, "JIEYANMB_JYJL",map2);
			
			Intent intentFillData = new Intent(getApplicationContext(),
					FillDataActivity.class);
			// Uses the same "REPORT" extra key that initView reads on this screen.
			intentFillData.putExtra("REPORT", 0);
			this.startActivity(intentFillData);
			
			break;
			
		case R.id.tv_target_method_more: // 查看更多
			
			//通过Map.put键值对统计整个单击数据
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("NickName","用户昵称："+ SaveUserInfo.getNickName(this));
			map.put("UserID","用户ID："+ SaveUserInfo.getUserId(this));
			MobclickAgent.onEvent(this, "JIEYANMB_LJFF",map);
			
			Intent intentMore = new Intent(getApplicationContext(),SmokeMoreDetailActivity.class);
			intentMore.putExtra("SMOKEMORE", 0);
			this.startActivity(intentMore);
			
			break;
		default:
			break;
		}

	}


}
