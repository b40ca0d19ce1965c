/*
 * Shows a server web page in a WebView for one of several PK screens, taking the title and URL
 * from static fields in BLApplication (PKTYPEINT, PKBOO, PKSTRID and related values). onStart sets
 * the title, configures JavaScript and caching, and then either loads a URL directly or, when
 * PKBOO is set, calls pking on a background thread; pkUpdate then loads the detail page for the
 * returned typeid. The page calls back through the "pk" JavaScript bridge into jsfunctionUrlFtype
 * to add a friend, share, start another PK or open a user's profile. Network work runs in
 * @Background methods, and their results return through @UiThread methods.
 */
package com.example.lbquitsmoke.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.example.lbquitsmoke.net.msg.user.bean.PKingBean;
import com.example.lbquitsmoke.parser.utils.DisplayUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_pk_webview)
public class PKWebviewActivityDetail extends Activity{
	/**
	 * Page name sent to MobclickAgent in both onResume and onPause, so the start and end events
	 * pair up.
	 */
	private final String mPageName = "GERENWDDJ";
	@ViewById(R.id.webViewTree)
	WebView webViewTree;
	@ViewById(R.id.tv_pk_title)
	TextView tv_pk_title;
	private WebSettings mWebSettings;
	@ViewById(R.id.btn_back)
	ImageView btn_back;
	int appVersionCode;
	private Context mContext;
	boolean mIsErrorPage;
	private View mErrorView;
	/**
	 * Private and never reassigned in this class, so the "1" (add friend) branches in
	 * btn_sure_dialog and operationFriendUpdateUI are the ones taken.
	 */
	private static String OPERATIONFLAG = "1"; 
	/**
	 * Passed as friend_flag to operationFriend; per its javadoc "1" means add a friend.
	 */
	private static String ADDFRIEND = "1";
	ShareShowDialog shareDialog;
	@ViewById(R.id.loading_over)
	RelativeLayout loading_over;
	/**
	 * Looked up by hand in onStart rather than injected, and hidden again by btn_sure_dialog.
	 */
	RelativeLayout rel_show_dialog_pk;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Pushed onto the shared ActivityStack every time the activity starts, not only on first
		// creation.
		activityStack = ActivityStack.getInstance();
		activityStack.pushActivity(this);
		// Types 6 and 9 share the result title, 0 uses a fixed string, and any other value keeps
		// whatever title the layout sets.
		if (BLApplication.PKTYPEINT == 1) {
			tv_pk_title.setText(getResources().getString(
					R.string.pkwebview_my_zhanji));
		} else if (BLApplication.PKTYPEINT == 2) {
			tv_pk_title.setText(getResources().getString(
					R.string.pkwebview_my_qiandao));
		} else if (BLApplication.PKTYPEINT == 3) {
			tv_pk_title.setText(getResources().getString(
					R.string.pkwebview_my_jiangli));
		} else if (BLApplication.PKTYPEINT == 4) {
			tv_pk_title.setText(getResources().getString(
					R.string.pkwebview_my_huodong));
		} else if (BLApplication.PKTYPEINT == 10000) {//附近
			tv_pk_title.setText(getResources().getString(
					R.string.pkwebview_my_fujin));
		} else if (BLApplication.PKTYPEINT == 10001) {//随机
			tv_pk_title.setText(getResources().getString(
					R.string.pkwebview_my_suiji));
		}else if (BLApplication.PKTYPEINT == 10002) {//历史
			tv_pk_title.setText(getResources().getString(
					R.string.pkwebview_my_lishi));
		}
		//PK结果
		else if (BLApplication.PKTYPEINT == 6) {
			tv_pk_title.setText(getResources().getString(
					R.string.pkwebview_my_jieguo));
		}else if (BLApplication.PKTYPEINT == 9) {
			tv_pk_title.setText(getResources().getString(
					R.string.pkwebview_my_jieguo));
		}
		 else if (BLApplication.PKTYPEINT == 0) {
				tv_pk_title.setText("如何PK");
        }
		mLocationClient = ((BLApplication) getApplication()).mLocationClient;
		mLocationClient.start();
		mLocationClient.requestLocation();
		rel_show_dialog_pk = (RelativeLayout) findViewById(R.id.rel_show_dialog_pk);
		
		
		appVersionCode = ToolUtils.getAppVersionCode(getApplicationContext());
		// user_id and encryption_key are static, so all instances share them; they feed every URL
		// built here and the friend request in btn_sure_dialog.
		user_id = SaveUserInfo.getUserId(this);
		encryption_key = ToolUtils.getEncryptionKey(getApplicationContext());
		mWebSettings = webViewTree.getSettings();
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setBuiltInZoomControls(true);
		mWebSettings.setDomStorageEnabled(true);
		// 1024*1024*8 = 8,388,608 bytes; when the cache fills, m_chromeClient raises the quota.
		mWebSettings.setAppCacheMaxSize(1024*1024*8);//设置缓存大小，这里是8M
		String appCacheDir = this.getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
		mWebSettings.setAppCachePath(appCacheDir);
		mWebSettings.setAllowFileAccess(true);// 可以读取文件缓存(manifest生效)
		mWebSettings.setAppCacheEnabled(true);
		mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);// 设置 缓存模式
		// With PKBOO set, the page is not loaded yet: urlpking picks the PK request (10001 with an
		// empty pkuserId, 10000 prefixed by PKSTRFUJINID), and pking fetches the typeid; for any
		// other PKSTRFUJINSUIJI, urlpking keeps its previous value, which is null for a new
		// instance.
		if (BLApplication.PKBOO) {
			if ((BLApplication.PKSTRFUJINSUIJI.equals("10001"))
					&& BLApplication.PKBOO) {//10001
				urlpking = "/pk/pking?" + "userId=" + user_id + "&"
						+ "encryption_key=" + encryption_key + "&"
						+ "pkuserId=";
			} else if ((BLApplication.PKSTRFUJINSUIJI.equals("10000")) && BLApplication.PKBOO){//10000
				urlpking = BLApplication.PKSTRFUJINID + "&"
						+ "encryption_key=" + encryption_key + "&" + "userId="
						+ user_id;
			}
			// Ends in "typeId=" so that pkUpdate can append response.typeid.
			url = MklHttpClient.serverURL + "pk/" + "detail" + "?" + "typeId=";
			pking(urlpking);
		} else {
			// Example: PKTYPEINT 6 with PKSTRID "42" loads serverURL + "pk/detail?typeId=42";
			// 10002 always opens history page 1; 0 sends only the key, and other types send the
			// user id and key.
			if (BLApplication.PKTYPEINT == 10002) {
				url = MklHttpClient.serverURL + "pk/" + "pkhistory"
						+ "?userId=" + user_id + "&curr_page=1&"
						+ "encryption_key=" + encryption_key;
				webViewTree.loadUrl(url);
			}
			//PK结果界面
			else if ( BLApplication.PKTYPEINT == 6) {
				url = MklHttpClient.serverURL + "pk/" + "detail"
						+ "?" + "typeId=";
				webViewTree.loadUrl(url + BLApplication.PKSTRID);
			}
			else if (BLApplication.PKTYPEINT == 0) {
				url = MklHttpClient.serverURL + BLApplication.PKSTRID + "?"
						 + "encryption_key=" + encryption_key;
				webViewTree.loadUrl(url);
			}
			else {
				url = MklHttpClient.serverURL + BLApplication.PKSTRID + "?" + "userId="
						+ user_id + "&" + "encryption_key=" + encryption_key;
				webViewTree.loadUrl(url);
			}
			// In this branch the bridge and clients are attached after loadUrl; in the PKBOO
			// branch pkUpdate attaches them.
			webViewTree.addJavascriptInterface(this, "pk");
			webViewTree.setWebViewClient(webClient);
			webViewTree.setWebChromeClient(m_chromeClient);
		}

	}

	public PKWebviewActivityDetail() {
		super();
	}

	private WebChromeClient m_chromeClient = new WebChromeClient() {
		@Override
		public void onReachedMaxAppCacheSize(long requiredStorage, long quota,
				WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the storage requested each time the quota is hit, e.g. 8 MB requested
			// gives a 16 MB quota.
			quotaUpdater.updateQuota(requiredStorage * 2);
		}
	};
	WebViewClient webClient = new WebViewClient() {
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
 
			showErrorPage();
		}
		
		// Hides the loading overlay on every finished load, error loads included.
		@Override
		public void onPageFinished(WebView view, String url) {
				//取消显示加载页面
			
				loading_over.setVisibility(View.GONE);
			
		}
	};

	/**
	 * 显示错误页面
	 */
	protected void showErrorPage() {
		// The WebView's parent must be a RelativeLayout, or this cast throws ClassCastException.
		RelativeLayout webParentView = (RelativeLayout) webViewTree.getParent();

		initErrorPage();// 初始化自定义页面

		// Removes children from the front until one remains, then inserts the error view at index
		// 0, ahead of that last child.
		while (webParentView.getChildCount() > 1) {
			webParentView.removeViewAt(0); // 删除控件，但未删除加载失败的页面
		}

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		
		// 添加自定义错误页面

		webParentView.addView(mErrorView, 0, params);
		// Records that the error view is showing; hideErrorPage clears it.
		mIsErrorPage = true;
	}

	/**
	 * 隐藏错误页面
	 */
	protected void hideErrorPage() {
		LinearLayout webParentView = (LinearLayout) webViewTree.getParent();
		mIsErrorPage = false;
		while (webParentView.getChildCount() > 1) {
			webParentView.removeViewAt(0);
		}
	}

	/**
	 * 初始化错误页面
	 */
	protected void initErrorPage() {
		// Inflated once and reused on later errors.
		if (mErrorView == null) {
			// 自定义页面
			mErrorView = View.inflate(this, R.layout.activity_url_error, null);
		}
	}

	@Override
	protected void onResume() {

		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(mContext); 
		JPushInterface.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(mContext);
		JPushInterface.onPause(this);
		// Clearing this means that, after a pause, the PK callbacks in jsfunctionUrlFtype keep the
		// local PKINTA count instead of rereading it from the page.
		BLApplication.PKBOOTRUE = false;
		// A dialog is created first if none exists, so that cancel always has an object to call.
		if (shareDialog == null) {
			shareDialog = new ShareShowDialog(getApplicationContext());
		}
		shareDialog.cancel();
	};
	@Click
	void btn_back(){
		finish();
	}

	private static String user_id ;

	private static String encryption_key;

	ActivityStack activityStack;
	
	@JavascriptInterface
	public void jsfunctionUrlFtype(String strMsg, int PKINT) {
		
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("NickName", "用户昵称：" + SaveUserInfo.getNickName(getApplicationContext()));
		map.put("UserID", "用户ID："+ SaveUserInfo.getUserId(getApplicationContext()));
		map.put("Grade", "用户等级："+ SaveUserInfo.getGrade(getApplicationContext()));
		MobclickAgent.onEvent(getApplicationContext(), "PK", map);
		
		if (PKINT == 7) {
			// Stored so that btn_sure_dialog can repeat the add for the same user.
			other_user_id = strMsg;
			operationFriend(encryption_key, user_id, other_user_id, ADDFRIEND);
		} else if (PKINT == 8) {
			// Share state is set and PKBOO cleared before the dialog shows.
			BLApplication.ShareTyple = 3;
			BLApplication.PKBOO = false;
			BLApplication.ShareTypleID = strMsg;
			Log.e("precent=====",
					SaveUserInfo.getPercent(this) + "");
			// The page calls this on the WebView's bridge thread, so the dialog is built and shown
			// on the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					shareDialog = new ShareShowDialog(PKWebviewActivityDetail.this);
					Window dialogWindow = shareDialog.getWindow();
					dialogWindow.setWindowAnimations(R.style.dialogWindowAnim);
					dialogWindow.setGravity(Gravity.CENTER);
					shareDialog.showDialog(PKWebviewActivityDetail.this, 0, 0);
				}
			});
		}
		else if (PKINT == 9) {
			if (BLApplication.PKBOOTRUE) {
				// strMsg is "message,count"; a missing comma throws
				// ArrayIndexOutOfBoundsException, and a non-numeric count throws
				// NumberFormatException.
				PKINTA = Integer.parseInt(strMsg.split(",")[1]);
			}
			// Allows three PKs: "abc,2" sets PKINTA to 2, starts the PK and raises it to 3; the
			// next call, with PKBOOTRUE now false, sees 3 and shows the toast.
			if (PKINTA < 3) {
				BLApplication.PKBOOTRUE = false;
				BLApplication.PKBOO = true;
				Intent intent = new Intent(getApplicationContext(),
						PKWebviewActivity_.class);
				intent.putExtra("PKMESSAGE", strMsg.split(",")[0]);
				intent.putExtra("PKINT", PKINT);
				startActivity(intent);
				PKINTA++;
			} else {
				Toast.makeText(getApplicationContext(), "您的PK次数已用完!", Toast.LENGTH_SHORT).show();
			}
		}else if (PKINT == 6) {
			//pk结果 再次pk
			if (BLApplication.PKBOOTRUE) {
				PKINTA = Integer.parseInt(strMsg.split(",")[1]);
			}
			if (PKINTA < 3) {
				BLApplication.PKBOOTRUE = false;
				BLApplication.PKBOO = true;
				Intent intent = new Intent(getApplicationContext(),
						PKWebviewActivity_.class);
				// Unlike case 9, the whole strMsg is passed on, not just its first field.
				intent.putExtra("PKMESSAGE", strMsg);
				intent.putExtra("PKINT", PKINT);
				startActivity(intent);
				PKINTA++;
			} else {
				Toast.makeText(getApplicationContext(), "您的PK次数已用完!", Toast.LENGTH_SHORT).show();
			}
		} 
		else if (PKINT == 10) {
				//查看个人信息
			 CommonUtils
		        .dbSaveUserInfo(getApplicationContext(), "",
		        		strMsg.split(",")[4], "",strMsg.split(",")[3]
		        				,strMsg.split(",")[0],strMsg.split(",")[1],strMsg.split(",")[2]);
			 // strMsg needs at least five comma-separated fields: 0 is the other user's id, 1 the
			 // nickname and 2 is_friend, as the extras below show, while 3 and 4 were passed to
			 // dbSaveUserInfo above.
			 BLApplication.PKBOO = false;
			BLApplication.PKSTRING = strMsg.split(",")[0];
			Intent intent = new Intent(getApplicationContext(), GeneratedClassUtils.get(OtherFriendDetailActivity.class));
			intent.putExtra("other_user_id", strMsg.split(",")[0]);
			intent.putExtra("nickname", strMsg.split(",")[1]);
			intent.putExtra("is_friend", strMsg.split(",")[2]);
			startActivity(intent);
			
		}
	}
	@Click
	void btn_sure_dialog(){
		// Uses other_user_id, which only the PKINT 7 callback sets.
		if (OPERATIONFLAG.equals("1")) {
			operationFriend(encryption_key, user_id, other_user_id,ADDFRIEND);
		}
		rel_show_dialog_pk.setVisibility(View.GONE);
	}
	/**
	 * 处理好友操作 friend_flag ("1"加好友，"2"删除好友)
	 * @param encryption_key 登录用户凭证
	 * @param user_id 用户ID
	 * @param other_user_id 对方用户ID
	 * @param friend_flag 操作类型
	 */
	@Background
	void operationFriend(String encryption_key, String user_id,
			String other_user_id, String friend_flag) {
		// Runs on a background thread; a null response shows the system-error toast, and otherwise
		// the JSON is parsed into AddDeleteS2C and handed to the UI thread.
		Object response = LBDataManager.getOperationFriend(
				encryption_key, user_id, other_user_id, friend_flag);
		if (response == null) {
			showDialog();
		} else {
			AddDeleteS2C operationFriendS2C = JSON.parseObject(response.toString(),
					AddDeleteS2C.class);
			System.out.println(operationFriendS2C.toString());
			operationFriendUpdateUI(operationFriendS2C);
		}
	}

	@UiThread
	void showDialog() {
		DisplayUtil.showToast(getResources().getString(R.string.system_error_hint), getApplicationContext());
	}
	@UiThread
	void operationFriendUpdateUI(AddDeleteS2C response) {
		// msg 0 means success: the overlay hides, a toast matches OPERATIONFLAG ("2" also closes
		// the screen), and the server's msginfo is shown in both outcomes.
		if (response.msg == 0) {
			loading_over.setVisibility(View.GONE);
			if (OPERATIONFLAG.equals("1")) {
				ToolUtils.showToast(PKWebviewActivityDetail.this, getResources().getString(R.string.operation_add_contact));
			} else if (OPERATIONFLAG.equals("2")) {
				ToolUtils.showToast(PKWebviewActivityDetail.this,getResources().getString(R.string.operation_delet_contact));
				finish();
			}
			DisplayUtil.showToast(response.msginfo, getApplicationContext());
		} else {
			DisplayUtil.showToast(response.msginfo, getApplicationContext());
		}
	}
	
	public LocationClient mLocationClient;
	
	/**
	 * url holds the page prefix that pkUpdate completes; urlpking is the PK request built in
	 * onStart.
	 */
	String url,urlpking;
	String other_user_id;
	/**
	 * PK starts counted for this instance; it begins at 0 and the limit is 3.
	 */
	int PKINTA;
	@Background
	void pking(String url) {
		// A null result shows the system-error toast; otherwise the JSON is parsed into PKingBean
		// for pkUpdate.
		Object object = MklHttpClient.getUrl(url,"");
		if (object == null) {
			showDialog();
		} else {
			PKingBean pkingBean = JSON.parseObject(object.toString(),
					PKingBean.class);
			System.out.println(pkingBean.toString());
			pkUpdate(pkingBean);
		}
	}
	@UiThread
	void pkUpdate(PKingBean response) {
			// An empty typeid changes nothing and leaves the loading overlay showing; a non-empty
			// one is kept in PKSTRID for later screens and appended to url, e.g. "42" gives
			// serverURL + "pk/detail?typeId=42".
			if (!response.typeid.equals("")) {
				loading_over.setVisibility(View.GONE);
				BLApplication.PKSTRID =response.typeid;
				webViewTree.loadUrl(url + response.typeid);
				webViewTree.addJavascriptInterface(this, "pk");
				webViewTree.setWebViewClient(webClient);
				webViewTree.setWebChromeClient(m_chromeClient);
			} 
	}
}
