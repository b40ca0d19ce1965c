/*
 * Shows a server-hosted PK page in a WebView and answers calls that the page's script makes back
 * into the app. onStart chooses the title and the URL from the int extra "PKINT", the string extra
 * "PKMESSAGE" and the BLApplication.PKBOO flag. It then sets up the WebView and registers this
 * activity as the script object "pk". The page calls jsfunctionUrlFtype with a comma-separated
 * message and a code. That call adds a friend through a background request and a UI-thread update,
 * opens the share dialog, or launches further PK screens under a per-instance counter. The static
 * user_id and encryption_key are filled in onStart, so bridge and click calls depend on onStart
 * having run first.
 */
package com.example.lbquitsmoke.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.example.lbquitsmoke.BLApplication;
import com.example.lbquitsmoke.R;
import com.example.lbquitsmoke.activity.utils.ActivityStack;
import com.example.lbquitsmoke.activity.utils.GeneratedClassUtils;
import com.example.lbquitsmoke.activity.utils.ShareShowDialog;
import com.example.lbquitsmoke.activity.utils.ToolUtils;
import com.example.lbquitsmoke.chatuidemo.utils.CommonUtils;
import com.example.lbquitsmoke.db.data.LBDataManager;
import com.example.lbquitsmoke.db.save.data.SaveUserInfo;
import com.example.lbquitsmoke.net.http.MklHttpClient;
import com.example.lbquitsmoke.net.msg.user.AddDeleteS2C;
import com.example.lbquitsmoke.parser.utils.DisplayUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_pk_webview)
public class PKWebviewActivity extends Activity{

	
	@ViewById(R.id.btn_back)
	ImageView btn_back;
	
	@ViewById(R.id.webViewTree)
	WebView webViewTree;
	
	@ViewById(R.id.tv_pk_title)
	TextView tv_pk_title;
	
	@ViewById(R.id.loading_over)
	RelativeLayout loading_over;

	/**
	 * Inflated once by initErrorPage and reused on every later load error.
	 */
	private View mErrorView;
	
	/**
	 * 页面名称
	 */
	private final String mPageName = "GERENWDDJ";
	
	/**
	 * 与activity生命周期同步-手动统计session时使用
	 */
	private Context mContext;

	private WebSettings mWebSettings;

	ActivityStack activityStack;

	/**
	 * Set true by showErrorPage and false by hideErrorPage.
	 */
	boolean mIsErrorPage;
	
	/**
	 * The application-wide location client; onStart configures it before starting it.
	 */
	public LocationClient mLocationClient;
	
	/**
	 * Copied from BLApplication in onStart; used only when building the nearby-friends URL.
	 */
	public String nlontitude;
	
	public String nlatitude;

	int appVersionCode;

	String url;

	// 分享对话框
	ShareShowDialog shareDialog;

	RelativeLayout rel_show_dialog_pk;
	
	/**
	 * Set from the page's message for code 7 and used again by btn_sure_dialog.
	 */
	String other_user_id;
	
	//操作：1	添加好友				2	取消好友
	private static String OPERATIONFLAG = "1"; 
	
	// 好友标志，传给 friend_flag
	private static String ADDFRIEND = "1"; 
	
	// 加密秘钥
	private static String encryption_key;
	
	// 用户id
	private static String user_id;	
	
	/**
	 * Both values are applied to the location client by InitLocation.
	 */
	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Battery_Saving;
	private String tempcoor="gcj02";
	
	/**
	 * Counts PK launches made from this instance, with a limit of 3. For example, message "abc,1"
	 * with PKBOOTRUE set seeds it to 1; the launch happens and it becomes 2. PKBOOTRUE is cleared,
	 * so the next call is not reseeded; it launches again and reaches 3; every call after that
	 * only shows the limit toast.
	 */
	int PKINTA;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept for the analytics calls in onResume and onPause.
		mContext = this;
	}

	@SuppressLint("SetJavaScriptEnabled") @Override
	protected void onStart() {
		super.onStart();
		// Runs on every onStart, including each return from a screen launched by this page.
		activityStack = ActivityStack.getInstance();
		activityStack.pushActivity(this);
		
		mLocationClient = ((BLApplication) getApplication()).mLocationClient;
		InitLocation();
		// InitLocation must run before start so the options are in effect. The coordinates read
		// further down come from whatever BLApplication holds at that moment, not from this
		// request.
		mLocationClient.start();
		mLocationClient.requestLocation();
		
		// Looked up by id rather than injected; btn_sure_dialog hides it.
		rel_show_dialog_pk = (RelativeLayout) findViewById(R.id.rel_show_dialog_pk);
		
		
		/**
		 * title the name  说明PKINT=1   我的战绩    webview请求的是  处理
		 * PKINT ＝ 2 我的签到
		 * PKINT ＝ 3 我的奖励
		 * PKINT ＝ 4 我的活动
		 * PKINT ＝ 10000 附近好友
		 * PKINT ＝ 10001 随机遇见
		 * PKINT ＝ 10002 历史记录
		 */	
		if(getIntent().getIntExtra("PKINT", 0)==1){
			
			// Each branch re-reads PKINT with a default of 0, so a missing extra selects the final
			// "如何PK" title. Codes 6 and 9 share one title, and any unlisted code keeps the
			// layout's own title.
			tv_pk_title.setText(this.getResources().getString(R.string.pkwebview_my_zhanji));
			
		}else if(getIntent().getIntExtra("PKINT", 0)==2){
			
			tv_pk_title.setText(this.getResources().getString(R.string.pkwebview_my_qiandao));
			
		}else if(getIntent().getIntExtra("PKINT", 0)==3){
			
			tv_pk_title.setText(this.getResources().getString(R.string.pkwebview_my_jiangli));
			
		}else if(getIntent().getIntExtra("PKINT", 0)==4){
			
			tv_pk_title.setText(this.getResources().getString(R.string.pkwebview_my_huodong));
			
		}else if(getIntent().getIntExtra("PKINT", 0)==10000){
			
			tv_pk_title.setText(this.getResources().getString(R.string.pkwebview_my_fujin));
			
		}else if(getIntent().getIntExtra("PKINT", 0)==10001){
			
			tv_pk_title.setText(this.getResources().getString(R.string.pkwebview_my_suiji));
			
		}else if(getIntent().getIntExtra("PKINT", 0)==10002){
			
			tv_pk_title.setText(this.getResources().getString(R.string.pkwebview_my_lishi));
			
		}else if(getIntent().getIntExtra("PKINT", 0)==6){
			
			tv_pk_title.setText(this.getResources().getString(R.string.pkwebview_my_jieguo));
			
		}else if(getIntent().getIntExtra("PKINT", 0)==9){
			
			tv_pk_title.setText(this.getResources().getString(R.string.pkwebview_my_jieguo));
			
		}else if(getIntent().getIntExtra("PKINT", 0) == 0){
			tv_pk_title.setText("如何PK");
		}
		
		nlatitude = ((BLApplication) getApplication()).nlatitude;
		nlontitude = ((BLApplication) getApplication()).nlontitude;
		
		// 获取应用程序版本号
		appVersionCode = ToolUtils.getAppVersionCode(getApplicationContext());
		
		// 获取用户id
		user_id = SaveUserInfo.getUserId(PKWebviewActivity.this);
		// 获取密钥
		encryption_key = ToolUtils.getEncryptionKey(getApplicationContext());
		
		// Every condition in this chain is ORed with PKBOO == false, so when PKBOO is false the
		// first branch wins whatever PKINT is. For example, PKINT 10002 with PKBOO false loads
		// pk/nearfriends. The later branches only act on their own PKINT when PKBOO is true.
		if (getIntent().getIntExtra("PKINT", 0) == 10000
				|| BLApplication.PKBOO == false) {
			
			// Fixed fallback coordinates are used when the application has none yet.
			if (nlatitude == null) {
				nlatitude = "13.11";
			}
			if (nlontitude == null) {
				nlontitude = "112.11";
			}
			
			// locationX carries the latitude and locationY the longitude; the request is always
			// for page 1.
			url = MklHttpClient.serverURL + "pk/nearfriends?"
					// 经纬度
					+ "locationX="+nlatitude
					+ "&locationY="+nlontitude
					// 用户 id
					+ "&userId=" + user_id
					// 第几页：1
					+ "&curr_page="
					+ 1
					// 加密密钥
					+ "&encryption_key="
					+ encryption_key;
			
		} else if (getIntent().getIntExtra("PKINT", 0) == 10002
				|| BLApplication.PKBOO == false) {
			
			url = MklHttpClient.serverURL + "pk/pkhistory?"
					// 用户 id
					+ "userId="
					+ user_id
					// 第几页：1
					+ "&curr_page="
					+ 1
					// 加密密钥
					+ "&encryption_key="
					+ encryption_key;
			
		}else if (getIntent().getIntExtra("PKINT", 0) == 6
				|| BLApplication.PKBOO == false) {
			
			// The whole PKMESSAGE string becomes typeId. For example, a relaunch for code 6 with
			// message "abc,1" requests pk/detail?typeId=abc,1.
			url = MklHttpClient.serverURL + "pk/detail?"
					// 类型 id
					+ "typeId=" +getIntent().getStringExtra("PKMESSAGE");
			
		} else if (getIntent().getIntExtra("PKINT", 0) == 9
				|| BLApplication.PKBOO == false) {
			
			// PKMESSAGE must already hold a path with its own query string, because the parameters
			// added here start with "&".
			url = MklHttpClient.serverURL + getIntent().getStringExtra("PKMESSAGE") + "&userId="
					+ user_id
					// 第几页：1
					+ "&curr_page="
					+ 1
					// 加密密钥
					+ "&encryption_key="
					+ encryption_key;
			
		}else if (getIntent().getIntExtra("PKINT", 0) == 0) {
			
			url = MklHttpClient.serverURL + getIntent().getStringExtra("PKMESSAGE")+"?encryption_key="
					+encryption_key;
			
		}else{
			// 带用户ID参数的访问（userId）
			url = MklHttpClient.serverURL + getIntent().getStringExtra("PKMESSAGE") + "?userId="
					+ user_id
					+ "&"
					// 加密密钥
					+ "encryption_key="
					+ encryption_key;
		}
		
		// Applied after the chain, so PKINT 0 always ends with PKMESSAGE plus the key, even when
		// PKBOO false made the chain build the nearby URL.
		if (getIntent().getIntExtra("PKINT", 0)==0) {
			url = MklHttpClient.serverURL + getIntent().getStringExtra("PKMESSAGE")+"?encryption_key="
					+encryption_key;
		}
		
		mWebSettings = webViewTree.getSettings();  
		mWebSettings.setJavaScriptEnabled(true);  
		// 设置可以支持缩放 
		mWebSettings.setBuiltInZoomControls(true);	
		// 启用DOM存储
		mWebSettings.setDomStorageEnabled(true);
		// 设置缓存大小，我们设置为8M
		mWebSettings.setAppCacheMaxSize(1024*1024*8);
		// A private app directory named "cache" holds the WebView application cache, whose size is
		// set above to 1024*1024*8 = 8,388,608 bytes.
		String appCachePath = getApplicationContext().getDir ("cache", Context.MODE_PRIVATE).getPath();
		// 设置应用缓存路径
		mWebSettings.setAppCachePath(appCachePath);  
		// 设置是否可以访问文件
		mWebSettings.setAllowFileAccess(false);
		mWebSettings.setAppCacheEnabled(true);
		mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		
		webViewTree.loadUrl(url);

		// Page script reaches the @JavascriptInterface methods of this activity as window.pk; in
		// this file that is jsfunctionUrlFtype only.
		webViewTree.addJavascriptInterface(this,"pk");
		
		webViewTree.setWebViewClient(webClient);
		
		webViewTree.setWebChromeClient(m_chromeClient);
		
	}
	
	
	private void InitLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(tempMode);// 设置定位模式
		option.setCoorType(tempcoor);// 设置返回的坐标类型
		int span=1000;// 设置发起定位请求的间隔时间为1000ms
		option.setScanSpan(span);
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		option.setOpenGps(true);// 打开gps
		option.setLocationNotify(true);// 开启位置通知功能，即返回经纬度坐标位置变化
		option.setIgnoreKillProcess(true);// 设置是否忽略结束定位进程
		mLocationClient.setLocOption(option);// 将定位参数传递给定位客户端服务
	}
	
	
	/**
	 * Grants twice the requested size each time the cache limit is hit; for example, a 16 MB
	 * requirement gets a 32 MB quota.
	 */
	private WebChromeClient m_chromeClient=new  WebChromeClient() {
		@Override
		public void onReachedMaxAppCacheSize(long requiredStorage, long quota,WebStorage.QuotaUpdater quotaUpdater){
			quotaUpdater.updateQuota(requiredStorage*2);//or update the quota as per your need
		}
	};
	
	
	WebViewClient webClient = new WebViewClient() {

		/**
		 * 服务器页面在本页面内打开，其他链接交给系统浏览器
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Links under serverURL stay in this WebView because false lets it load them; any
			// other link is handed to the system, and true stops the WebView from loading it
			// itself.
			if (url != null && url.startsWith(MklHttpClient.serverURL)) {
				return false;
			}
			if (url != null) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					// If no app can open the link it is only logged and the page stays as it is.
					Log.e("PKWebviewActivity", "no activity for " + url);
				}
			}
			return true;
		}

		/**
		 * 当页面加载失败时调用此函数来进行相关的错误页面提示工作
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			showErrorPage();// 显示错误页面
		}

		/**
		 * 当页面加载完毕之后调用此回调函数
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			// Hides the loading overlay after every finished load, including one that failed.
			loading_over.setVisibility(View.GONE);
		}
	};
	
	/**
	 * 展示网络错误页面
	 */
	protected void showErrorPage() {
		// Removes children from the front until one remains, then inserts the shared error view at
		// index 0; with three children the first two are dropped.
		RelativeLayout webParentView = (RelativeLayout) webViewTree.getParent();
		initErrorPage();
		while (webParentView.getChildCount() > 1) {
			webParentView.removeViewAt(0);
		}
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		webParentView.addView(mErrorView, 0, lp);
		mIsErrorPage = true;
	}

	/**
	 * 移除之前显示的网络错误页面
	 */
	protected void hideErrorPage() {
		// Removes children from the front until one remains, which drops an error view added at
		// index 0 by showErrorPage.
		LinearLayout webParentView = (LinearLayout) webViewTree.getParent();
		mIsErrorPage = false;
		while (webParentView.getChildCount() > 1) {
			webParentView.removeViewAt(0);
		}
	}

	/**
	 *动态加载网络错误显示页面
	 */
	protected void initErrorPage() { // 动态加载网络错误页面布局
		if (mErrorView == null) {
			mErrorView = View.inflate(this, R.layout.activity_url_error, null);
		}
	}
	
	@Override
	protected void onResume() {
		// Page and session analytics are paired with the matching calls in onPause.
		super.onResume();
		// --------------------------------------------------------------------
		MobclickAgent.onPageStart(mPageName); // 统计页面
     	// --------------------------------------------------------------------
     	MobclickAgent.onResume(mContext);     // 统计时长
     	JPushInterface.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// --------------------------------------------------------------------
		MobclickAgent.onPageEnd(mPageName); // 页面统计结束
		MobclickAgent.onPause(mContext);
		JPushInterface.onPause(this);
		// ---------------------------------------------------------------------
		if (shareDialog == null) {
			shareDialog = new ShareShowDialog(getApplicationContext());
		}
		shareDialog.cancel();
	}
	
	@Click
	void btn_back(){
		finish();
	}
	
	@JavascriptInterface
	public void jsfunctionUrlFtype(String message, final int PKINT) {

        // Every bridge call is reported as a "PK" event with the user's nickname, id and grade,
        // whatever the code.
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("NickName", "用户昵称："+SaveUserInfo.getNickName(getApplicationContext()));
        paramsMap.put("UserID", "用户ID："+SaveUserInfo.getUserId(getApplicationContext()));
        paramsMap.put("Grade", "用户等级："+SaveUserInfo.getGrade(getApplicationContext()));
        // 友盟统计
        MobclickAgent.onEvent(getApplicationContext(), "PK", paramsMap);
		
		/**
		 * PKINT ＝ 7  (添加好友)
		 * PKINT ＝ 8  (分享)
		 * PKINT ＝ 6  (附近好友      <<随机遇见>>            <<历史记录>>)
		 * PKINT ＝ 10 (个人信息页面)
		 */
		if (PKINT == 7) {
			
			// For code 7 the message is the other user's id; the request runs on a worker thread.
			other_user_id = message;
			operationFriend(encryption_key,user_id,other_user_id,ADDFRIEND);
			
		} else if (PKINT == 8 ) {
			// These application-wide values describe the share for ShareShowDialog; PKBOO false
			// also makes the next onStart of this activity take the nearby-friends URL.
			BLApplication.ShareTyple = 3;
			BLApplication.PKBOO = false;
			BLApplication.ShareTypleID = message;
			Log.e("precent=====",SaveUserInfo.getPercent(PKWebviewActivity.this)+"");
			
			// The page calls this on the WebView's bridge thread, so the dialog is built and shown
			// on the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					shareDialog = new ShareShowDialog(PKWebviewActivity.this);
					
					Window dialogWindow = shareDialog.getWindow();
					dialogWindow.setWindowAnimations(R.style.dialogWindowAnim);
					dialogWindow.setGravity(Gravity.CENTER);//显示在中间
					shareDialog.showDialog(PKWebviewActivity.this,0,0);
				}
			});
		}else if(PKINT==9){
			
			// The message is "id,count". Only the first call after PKBOOTRUE is set reseeds the
			// counter from the second field; later calls keep counting locally.
			if(BLApplication.PKBOOTRUE){
				PKINTA = Integer.parseInt(message.split("\\,")[1]);
			}

			if(PKINTA<3){// PK次数限制
				BLApplication.PKBOOTRUE = false;
				BLApplication.PKBOO = true;
				

				// These globals tell the detail screen what to load; type 6 is used even though
				// this path handles code 9.
				BLApplication.PKSTRFUJINSUIJI = "10000";
				BLApplication.PKSTRFUJINID = message.split(",")[0];
				BLApplication.PKTYPEINT = 6;
				
				Intent intent = new Intent(getApplicationContext(),PKWebviewActivityDetail_.class); 
				intent.putExtra("PKMESSAGE", message.split(",")[0]);
				intent.putExtra("PKINT", PKINT); 
				startActivity(intent); 
				PKINTA++;
				
			}else{
				Toast.makeText(getApplicationContext(), "您的PK次数已用完!", Toast.LENGTH_SHORT).show();
			}
			
		}else if(PKINT==6){
			// 附近好友      <<随机遇见>>            <<历史记录>>
			if(BLApplication.PKBOOTRUE){
				// This reads the same "id,count" format as code 9 and follows the same reseeding
				// rule.
				PKINTA = Integer.parseInt(message.split(",")[1]);
			}

			if(PKINTA<3){// PK次数限制
				BLApplication.PKBOOTRUE = false;
				BLApplication.PKBOO = true;
				
				// This relaunches this activity with PKBOO set true, so the new instance goes by
				// PKINT 6 and loads pk/detail with the whole message as typeId.
				Intent intent = new Intent(getApplicationContext(),PKWebviewActivity_.class); 
				intent.putExtra("PKMESSAGE", message);
				intent.putExtra("PKINT", PKINT); 
				startActivity(intent); 
				PKINTA++;
			}else{
				Toast.makeText(getApplicationContext(), "您的PK次数已用完!", Toast.LENGTH_SHORT).show();
			}
			
			
		}else if(PKINT==10){
			// The message needs at least five comma fields, and fewer throws
			// ArrayIndexOutOfBoundsException. Field 0 is the user id, 1 the nickname, 2 the friend
			// flag, and 3 and 4 go only to dbSaveUserInfo.
			CommonUtils.dbSaveUserInfo(getApplicationContext(), "", message.split(",")[4], "", message.split(",")[3], message.split(",")[0], message.split(",")[1], message.split(",")[2]);
			BLApplication.PKBOO = false;
			BLApplication.PKSTRING = message.split(",")[0];
			// GeneratedClassUtils.get supplies the class to launch for OtherFriendDetailActivity;
			// PKSTRING records which user was opened.
			Intent friendPkIntent = new Intent(getApplicationContext(), GeneratedClassUtils.get(OtherFriendDetailActivity.class));
			friendPkIntent.putExtra("other_user_id", message.split(",")[0]);
			friendPkIntent.putExtra("nickname", message.split(",")[1]);
			friendPkIntent.putExtra("is_friend", message.split(",")[2]);
			startActivity(friendPkIntent);
			
		}
	}

	@Click
	void btn_sure_dialog() {

		// This uses the id kept from the last code-7 call, so it sends a null id if the page never
		// made one.
		if (OPERATIONFLAG.equals("1")) {

			operationFriend(encryption_key,user_id,other_user_id,ADDFRIEND);

		}

		rel_show_dialog_pk.setVisibility(View.GONE);
	}
	
	/**
	 * Runs on a worker thread. A null result shows the error toast; otherwise the JSON is parsed
	 * into AddDeleteS2C and handed back to the UI thread.
	 */
	@Background
	void operationFriend(String encryption_key,String user_id,String other_user_id,String friend_flag){
		
		Object operationFriend = LBDataManager.getOperationFriend(encryption_key,user_id,other_user_id,friend_flag);
		if (operationFriend == null) {
			showDialog();
		} else {
			AddDeleteS2C operationFriendS2C = JSON.parseObject(operationFriend.toString(), AddDeleteS2C.class);
			System.out.println(operationFriendS2C.toString());
			operationFriendUpdateUI(operationFriendS2C);
		}
	}
	
	@UiThread
	void showDialog() {		
		DisplayUtil.showToast(getResources().getString(R.string.system_error_hint), getApplicationContext());
	}
	
	@UiThread
	void operationFriendUpdateUI(AddDeleteS2C operationFriendS2C) {
		// msg 0 means success. The overlay is hidden, a toast is chosen from OPERATIONFLAG ("2"
		// also closes the screen), and the server's msginfo is then shown as well. Any other msg
		// shows only msginfo.
		if (operationFriendS2C.msg == 0) {
			
			loading_over.setVisibility(View.GONE);
			
			if (OPERATIONFLAG.equals("1")) {
				
				ToolUtils.showToast(this,getResources().getString(R.string.operation_add_contact));
				
			}else if (OPERATIONFLAG.equals("2")) {
				
				ToolUtils.showToast(this,getResources().getString(R.string.operation_delet_contact));

				finish();
			}
			DisplayUtil.showToast(operationFriendS2C.msginfo, getApplicationContext());
		}else{
			DisplayUtil.showToast(operationFriendS2C.msginfo, getApplicationContext());
		}
	}
}
