/*
 * Runs the login screen, where a user signs in with a phone number and password or through QQ,
 * Weibo or WeChat authorization. Every route records its party channel, sets UMengType and calls
 * the background loginResponse, which posts to LBDataManager.loginMansger and passes the parsed
 * LoginMsgS2C to the UI-thread loginResponse overload. That overload branches on result.msg. On
 * success it saves the user, records an analytics event and then logs in to the EMChatManager chat
 * server, and either chat outcome ends at MainActivity. encryption_key is loaded in onStart before
 * any request is made. The WeChat code reaches the screen through BLApplication.WachartCode, which
 * onResume submits and onPause clears.
 */
package com.example.lbquitsmoke.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.util.HanziToPinyin;
import com.example.lbquitsmoke.BLApplication;
import com.example.lbquitsmoke.R;
import com.example.lbquitsmoke.activity.utils.ActivityStack;
import com.example.lbquitsmoke.activity.utils.ToolUtils;
import com.example.lbquitsmoke.db.data.LBDataManager;
import com.example.lbquitsmoke.db.save.data.SaveRegistInfo;
import com.example.lbquitsmoke.db.save.data.SaveUserInfo;
import com.example.lbquitsmoke.domain.User;
import com.example.lbquitsmoke.net.msg.user.AddDeleteS2C;
import com.example.lbquitsmoke.net.msg.user.ContactListS2C;
import com.example.lbquitsmoke.net.msg.user.LoginMsgS2C;
import com.example.lbquitsmoke.parser.utils.DisplayUtil;
import com.example.lbquitsmoke.thirdlogin.utils.AccessTokenKeeper;
import com.example.lbquitsmoke.thirdlogin.utils.TencentUtil;
import com.example.lbquitsmoke.thirdlogin.utils.WeiBoConstants;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_login)
public class LoginActivity extends Activity {

	
	/**
	 * Fetched again from ActivityStack.getInstance() before each use; it is non-null only after
	 * onPause, btn_regist or a successful login has pushed this activity, and the null checks in
	 * the chat callback and onKeyDown pop only in that case.
	 */
	ActivityStack activityStack;

	private View popupUI;

	private PopupWindow popup;

	/**
	 * The same page name goes to onPageStart in onResume and onPageEnd in onPause, so the two
	 * analytics calls pair up.
	 */
	private final String mPageName = "DENGLUSY";

	/**
	 * Time in milliseconds of the last back press that showed the exit hint; exit() measures the
	 * next press against it.
	 */
	private long exitTime = 0;

	public boolean isExit = false;

	/**
	 * 登录方式标示 -1:手机 1:QQ 2：微信 3：微博
	 */
	private String UMengType;

	/**
	 * Written into SaveRegistInfo only when the chat login reports an error.
	 */
	public String HXLoginFlag = "false";// 环信登录状态 true成功 false失败

	private int appVersionCode;

	@ViewById(R.id.btn_login)
	Button btn_login;// 登录

	@ViewById(R.id.btn_regist)
	Button btn_regist;// 免费注册

	@ViewById(R.id.btn_forget_password)
	Button btn_forget_password;// 忘记密码

	@ViewById(R.id.btn_qq_login)
	LinearLayout btn_qq_login;// QQ登录

	@ViewById(R.id.btn_weibo_login)
	LinearLayout btn_weibo_login;// 微博登录

	@ViewById(R.id.btn_wachart_login)
	LinearLayout btn_wachart_login;// 微信登录

	/**
	 * Loading overlay; shown when a phone login starts and hidden again on every validation
	 * failure, failed request, non-success result and in onPause.
	 */
	@ViewById(R.id.lodingRefreshRelativeLayout)
	RelativeLayout lodingRefreshRelativeLayout;

	@ViewById(R.id.mobile_phone)
	EditText mobile_phone;// 手机号

	@ViewById(R.id.et_password)
	EditText et_password;// 密码

	/**
	 * Captured on the login click and read again by the msg == 4 branch of the result handler,
	 * which saves it for registration.
	 */
	String mobile_phone_num;

	/**
	 * Plain typed password, kept so the msg == 4 branch can store it; only its MD5 is sent to the
	 * server.
	 */
	String et_password_num;

	/**
	 * Reloaded in every onStart and sent with every server request here; onStart runs before
	 * onResume, so the WeChat request in onResume already has it.
	 */
	public String encryption_key;

	/**
	 * Set from the login result and read by the chat error callback when it uploads the failure
	 * log.
	 */
	private static String user_id;// 用户id

	private static final String SDCARD_ROOT = Environment
			.getExternalStorageDirectory().getAbsolutePath();

	private Context mContext;
	/**
	 * Static and recreated on each QQ button click.
	 */
	public static Tencent mTencent;

	private UserInfo mInfo;

	// 腾讯应用APP_ID
	public static String mAppid = BLApplication.Tencent_APPID;
	
	// 微信应用
	private IWXAPI mWeixinAPI;
	/**
	 * Scope sent in the WeChat SendAuth request.
	 */
	String WEIXIN_SCOPE = "snsapi_userinfo";

	/**
	 * Sent as the list flag by inivitSaveUsers.
	 */
	private static String LIST_FLAG = "1";// list 获取标记

	/**
	 * Borrowed from BLApplication, so the whole app shares this client; InitLocation sets its
	 * options before each start.
	 */
	public LocationClient mLocationClient = null;

	public String nlatitude;

	public String nlontitude;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept so the analytics calls in onResume and onPause receive this activity.
		mContext = this;
		// InitLocation must run before start so the client starts with these options.
		mLocationClient = ((BLApplication) getApplication()).mLocationClient;
		// 设置定位的相关配置
		InitLocation();
		mLocationClient.start();
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.e("code==========", appVersionCode + "");
		// Prefills the phone field with a number left in BLApplication.registMobliePC by another
		// screen; onPause empties it, so the prefill happens once.
		if (!BLApplication.registMobliePC.equals("")
				&& BLApplication.registMobliePC != null) {
			mobile_phone.setText(BLApplication.registMobliePC);
		}
		// 获取encryption_key
		encryption_key = ToolUtils.getEncryptionKey(getApplicationContext());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Started here and ended in onPause, so time on the page is measured per visit.
		MobclickAgent.onPageStart(mPageName); // 统计页面
		MobclickAgent.onResume(mContext);// 统计时长
		// Paired with JPushInterface.onPause in onPause.
		JPushInterface.onResume(this);
		// 如果是微信登录，请求后台数据
		if (BLApplication.WachartCode != null
				&& !BLApplication.WachartCode.equals("")) {
			// 保存uid
			SaveRegistInfo.setParty_code(getApplicationContext(),
					BLApplication.WachartCode);
			// The WeChat code is stored as the party code together with its channel before the
			// request, matching what the QQ and Weibo flows store.
			SaveRegistInfo.setParty_channel(getApplicationContext(),
					BLApplication.party_channel_wechat);
			// Must be set before the request because the result handler chooses the analytics
			// event from UMengType.
			UMengType = BLApplication.party_channel_wechat;
			// Third-party login sends an empty phone number and password, with the WeChat code as
			// the party code; onPause clears WachartCode, so each code is submitted on one resume
			// only.
			loginResponse(encryption_key, "", BLApplication.party_type_third,
					"", BLApplication.WachartCode,
					BLApplication.party_channel_wechat);
			Log.e("微信登录=====", "aaaaaaaa");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(mContext);
		JPushInterface.onPause(this);

		//去掉进度条
		lodingRefreshRelativeLayout.setVisibility(View.GONE);
		// Clears the one-shot hand-offs so they are not reused on the next resume.
		BLApplication.registMobliePC = "";
		UMengType = "";
		BLApplication.WachartCode = "";
		activityStack = ActivityStack.getInstance();
		// Pushes this activity so later steps can pop it through the shared ActivityStack.
		activityStack.pushActivity(this);
	}

	/**
	 * 注册
	 */
	@Click
	void btn_regist() {
		HashMap<String, String> map = new HashMap<String, String>();
		MobclickAgent.onEvent(this, "DENGLUSY_ZC", map);
		// Clears saved registration leftovers from an earlier msg == 4 result, so registration
		// starts empty.
		notPCRegistFlag();
		activityStack = ActivityStack.getInstance();
		activityStack.pushActivity(this);
		// "-1" as both channel and code marks a phone registration, following the -1 for phone in
		// the UMengType legend.
		SaveRegistInfo.setParty_channel(getApplicationContext(), "-1");
		SaveRegistInfo.setParty_code(getApplicationContext(), "-1");
		Intent intent = new Intent(getApplicationContext(),
				RegistFirstPage_.class);
		startActivity(intent);
	}

	
	// 拦截加载遮罩层的点击
	@Click
	void lodingRefreshRelativeLayout(){
		
	}
	
	/**
	 * 登录
	 */
	@Click
	void btn_login() {
		notPCRegistFlag();
		// 检查网络是否连接
  		if(!ToolUtils.checkNet(this)){
  			// With no network, only a dialog is shown and no request is made.
  			ToolUtils.alertDialog(this);
  		}
		else{
		// isFastDoubleClick drops repeated taps so a burst of clicks sends a single request.
		if (!ToolUtils.isFastDoubleClick()) {
			// The overlay goes up before validation, so every failing branch below has to hide it
			// again.
			lodingRefreshRelativeLayout.setVisibility(View.VISIBLE);
			//重新定位下
			InitLocation();
			mLocationClient.start();
			// Asks for a fresh fix on each login attempt; the log line below reads whatever
			// coordinates BLApplication holds at that moment.
			mLocationClient.requestLocation();
			mobile_phone_num = mobile_phone.getText().toString();
			et_password_num = et_password.getText().toString();
			// Both fields must be non-empty before the phone format and then the password length
			// are checked.
			if ((!mobile_phone_num.equals("") && !et_password_num.equals(""))
					&& (mobile_phone_num != null && et_password_num != null)) {
				if (ToolUtils.isMobileNO(mobile_phone_num)) {
					// At least six characters: "12345" shows the hint, "123456" goes on to the
					// request.
					if (et_password_num.length() >= 6) {
						// Only this MD5 digest is sent; the plain text stays in et_password_num.
						String userPasswordMd5 = ToolUtils.MD5(et_password_num);
						// Set before the request so that the result handler records the
						// phone-login event.
						UMengType = BLApplication.party_channel_mobile;
						
							loginResponse(encryption_key, mobile_phone_num,
									BLApplication.party_type_mobile,
									userPasswordMd5, "",
									BLApplication.party_channel_mobile);
					
						Log.i("======BaiduLocationApiDem========", ((BLApplication) getApplication()).nlatitude+":"+((BLApplication) getApplication()).nlontitude);
					} else {
						lodingRefreshRelativeLayout.setVisibility(View.GONE);
						DisplayUtil.showToast(
								"请输入6位以上密码~",getApplicationContext());
						
					}
				} else {
					lodingRefreshRelativeLayout.setVisibility(View.GONE);
					DisplayUtil.showToast(
							"请输入手机号~", getApplicationContext());
					
				}
			} else if (mobile_phone_num.equals("")) {
				lodingRefreshRelativeLayout.setVisibility(View.GONE);
				DisplayUtil.showToast(
						"请输手机号~", getApplicationContext());
				
			} else if (et_password_num.equals("")) {
				lodingRefreshRelativeLayout.setVisibility(View.GONE);
				DisplayUtil.showToast(
						"请输入密码~", getApplicationContext());
				
			}
		}
		}
	}

	/**
	 * 忘记密码
	 */
	@Click
	void btn_forget_password() {
		HashMap<String, String> map = new HashMap<String, String>();
		// Records the forgot-password event with an empty attribute map before leaving.
		MobclickAgent.onEvent(this, "DENGLUSY_WJMA", map);
		notPCRegistFlag();
		Intent intent = new Intent(getApplicationContext(),
				GetPasswordActivity_.class);
		startActivity(intent);
	}

	/**
	 * 发送环信登陆失败日志
	 * 
	 * @param encryption_key
	 * @param user_id
	 * @param channel
	 * @param master_message
	 *            // 日志内容
	 */
	@Background
	void sendHXLoginFialedLog(String encryption_key, String user_id,
			String channel, String master_message) {
		// Runs on a background thread and uploads the chat login error; a null response shows the
		// generic error, and any other response is parsed and passed to the UI step.
		Object responseInfo = LBDataManager.getHXLoginFialedLog(encryption_key,
				user_id, channel, master_message);
		if (responseInfo == null) {
			showDialog();
		} else {
			AddDeleteS2C result = JSON.parseObject(responseInfo.toString(),
					AddDeleteS2C.class);
			System.out.println(result.toString());
			sendHXLoginFialedLogUI(result);
		}
	}

	/**
	 * 发送环信登陆失败日志UI反馈
	 * 
	 * @param result
	 */
	@UiThread
	void sendHXLoginFialedLogUI(AddDeleteS2C result) {
		// The UI step ignores the parsed result and always resumes push and opens MainActivity, so
		// a failed chat login still ends on the main screen once the upload gets a response.
		JPushInterface.resumePush(getApplicationContext());
		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * 设置hearder属性，方便通讯中对联系人按header分类显示，以及通过右侧ABCD...字母栏快速定位联系人
	 * 
	 * @param username
	 */
	User setUserHead(String username) {
		// Builds a new User whose header letter groups contacts. The name used is the nick when it
		// is non-empty, otherwise the username. "item_new_friends" gets an empty header and a
		// leading digit gives "#", so "8abc" gets "#". Any other name has its first character
		// converted by HanziToPinyin, and the first letter of that result is uppercased, with any
		// result outside a–z also becoming "#". An empty name makes charAt(0) throw.
		User user = new User();
		user.setUsername(username);
		String headerName = null;
		if (!TextUtils.isEmpty(user.getNick())) {
			headerName = user.getNick();
		} else {
			headerName = user.getUsername();
		}
		if (username.equals("item_new_friends")) {
			user.setHeader("");
		} else if (Character.isDigit(headerName.charAt(0))) {
			user.setHeader("#");
		} else {
			user.setHeader(HanziToPinyin.getInstance()
					.get(headerName.substring(0, 1)).get(0).target
					.substring(0, 1).toUpperCase());
			char header = user.getHeader().toLowerCase().charAt(0);
			if (header < 'a' || header > 'z') {
				user.setHeader("#");
			}
		}
		return user;
	}

	/**
	 * 设置hearder属性，方便通讯中对联系人按header分类显示，以及通过右侧ABCD...字母栏快速定位联系人
	 * 
	 * @param username
	 * @param user
	 */
	private static void setUserHearder(String username, User user) {
		// Applies the same header rules to an existing User in place, but falls back to the
		// nickname instead of the username when the nick is empty.
		String headerName = null;
		if (!TextUtils.isEmpty(user.getNick())) {
			headerName = user.getNick();
		} else {
			headerName = user.getNickname();
		}
		if (username.equals("item_new_friends")) {
			user.setHeader("");
		} else if (Character.isDigit(headerName.charAt(0))) {
			user.setHeader("#");
		} else {
			user.setHeader(HanziToPinyin.getInstance()
					.get(headerName.substring(0, 1)).get(0).target
					.substring(0, 1).toUpperCase());
			char header = user.getHeader().toLowerCase().charAt(0);
			if (header < 'a' || header > 'z') {
				user.setHeader("#");
			}
		}
	}

	/**
	 * 登录
	 * 
	 * @param encryption_key
	 * @param mobile_phone_num
	 * @param password
	 */
	@Background
	void loginResponse(String encryption_key, String mobile_phone_num,
			String type, String password, String party_code, String party_channel) {
		// One request serves the phone login and all third-party logins; a null response hides the
		// overlay and shows the system error, and otherwise the JSON is parsed into LoginMsgS2C
		// and passed to the UI-thread overload of the same name.
		Object responseInfo = LBDataManager.loginMansger(encryption_key,
				mobile_phone_num, type, password, party_code, party_channel);
		if (responseInfo == null) {
			showDialog();
		} else {
			LoginMsgS2C result = JSON.parseObject(responseInfo.toString(),
					LoginMsgS2C.class);
			System.out.println(result.toString());
			loginResponse(result);
		}
	}

	/**
	 * 请求失败提示
	 */
	@UiThread
	void showDialog() {
		// Dismisses the full-screen popup that the QQ and Weibo flows show while they wait.
		if (popup != null) {
			popup.dismiss();
		}
		lodingRefreshRelativeLayout.setVisibility(View.GONE);
		DisplayUtil.showToast(getResources().getString(R.string.system_error_hint),
				 LoginActivity.this);
		
	}

	/**
	 * 登录UI反馈
	 * 
	 * @param result
	 */
	@UiThread
	void loginResponse(LoginMsgS2C result) {
		if (popup != null) {
			popup.dismiss();
		}
		// msg 0 means success: the user info and logged-in flag are saved, an analytics sign-in is
		// recorded and the chat login starts.
		if (result.msg == 0) {
			DisplayUtil.showToast(result.msginfo, LoginActivity.this);
			BLApplication.firstPhotoImage = false;
			// 保存用户信息到本地
			SaveUserInfo.saveUserInfo(getApplicationContext(), result);
			SaveUserInfo.saveLoginBoo(getApplicationContext(), true);
			activityStack = ActivityStack.getInstance();
			activityStack.pushActivity(this);
			// Stored in the static field so that the chat error callback can attach it to the
			// failure log.
			user_id = result.user_id;
			// -1:手机 1:QQ 2：微信 3：微博
			if (UMengType.equals("-1")) {
				MobclickAgent.onProfileSignIn(user_id);// 登录
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("MBLogin", "手机登录");
				MobclickAgent.onEvent(this, "MBLogin", map);
			} else if (UMengType.equals("1")) {
				MobclickAgent.onProfileSignIn("DENGLUSY_QQ", user_id);// 登录
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("DENGLUSY_QQ", "QQ登录");
				MobclickAgent.onEvent(this, "DENGLUSY_QQ", map);
			} else if (UMengType.equals("2")) {
				MobclickAgent.onProfileSignIn("DENGLUSY_WX", user_id);// 登录
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("DENGLUSY_WX", "微信登录");
				MobclickAgent.onEvent(this, "DENGLUSY_WX", map);
			} else if (UMengType.equals("3")) {
				MobclickAgent.onProfileSignIn("DENGLUSY_WB", user_id);// 登录
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("DENGLUSY_WB", "微博登录");
				MobclickAgent.onEvent(this, "DENGLUSY_WB", map);
			}
			// 登录环信服务器
			LoginChatuiServce(result.user_id,
					ToolUtils.MD5("lanbai_" + result.user_id));
		} else if (result.msg == 2) {
			Intent intent = new Intent(getApplicationContext(),
					RegistFirstPage_.class);
			startActivity(intent);
		} else if (result.msg == 4) {
			user_id = result.user_id;
			SaveRegistInfo.setReg_mobile(getApplicationContext(),
					mobile_phone_num);
			SaveRegistInfo.setUserPassword(getApplicationContext(),
					et_password_num);
			BLApplication.perfectUserInfo = true;
			Intent intent = new Intent(getApplicationContext(),
					RegistFirstPage_.class);
			startActivity(intent);
		} else {
			// Any other code ends the attempt on this screen with the server's message.
			lodingRefreshRelativeLayout.setVisibility(View.GONE);
			DisplayUtil.showToast(result.msginfo,LoginActivity.this);

		}
	}
	
	/**
	 * 登录聊天服务器
	 * 
	 * @param currentUsername
	 * @param currentPassword
	 */
	public void LoginChatuiServce(final String currentUsername,
			final String currentPassword) {

		// On success the chat credentials are stored in BLApplication, this activity is popped if
		// it was pushed, push is resumed and MainActivity replaces this screen. On error the flag
		// is saved and the log upload runs, and that path also ends at MainActivity.
		EMChatManager.getInstance().login(currentUsername, currentPassword,
				new EMCallBack() {// 回调
					@Override
					public void onSuccess() {
						BLApplication.getInstance().setUserName(
								currentUsername);
						BLApplication.getInstance().setPassword(
								currentPassword);
						// The success branch of the result handler pushed this activity just
						// before the chat login, so it is popped here.
						if (activityStack != null) {
							activityStack = ActivityStack.getInstance();
							activityStack.popActivity();
						}

						JPushInterface.resumePush(getApplicationContext());

						Intent intent = new Intent(getApplicationContext(),
								MainActivity.class);
						startActivity(intent);
						finish();

					}

					@Override
					public void onProgress(int progress, String status) {

					}

					@Override
					public void onError(int code, final String message) {
						// The error work is posted with runOnUiThread before it runs.
						runOnUiThread(new Runnable() {
							public void run() {
								SaveRegistInfo.setHXLoginFlag(getApplicationContext(), HXLoginFlag);
								
								
								// Channel "2" is sent with the log; the upload itself runs in the
								// background method.
								sendHXLoginFialedLog(encryption_key, user_id,"2", message);// 上传环信错误日志
							}
						});
					}
				});

	}

	
	/**
	 * 获取通讯录列表
	 * 
	 * @param encryption_key
	 * @param user_id
	 * @param friend_flag
	 */
	@Background
	void inivitSaveUsers(String encryption_key, String user_id, String friend_flag) {
		// Fetches the contact list with LIST_FLAG; a null response shows the generic error, and
		// any other response is parsed and passed to the UI step.
		Object responseInfo = LBDataManager.getListOrBack(encryption_key,
				user_id, LIST_FLAG);
		if (responseInfo == null) {
			showDialog();
		} else {
			ContactListS2C result = JSON.parseObject(responseInfo.toString(),
					ContactListS2C.class);
			System.out.println(result.toString());
			inivitSaveUsersUI(result);
		}
	}
	
	/**
	 * 获取通讯录UI反馈 0:列表获取成功
	 * 
	 * @param result
	 */
	@UiThread
	void inivitSaveUsersUI(ContactListS2C result) {
		// msg 0 resumes push, opens MainActivity and finishes this screen; any other code hides
		// the overlay; both show the server message.
		if (result.msg == 0) {
			JPushInterface.resumePush(getApplicationContext());

			Intent intent = new Intent(getApplicationContext(),
					MainActivity.class);
			startActivity(intent);
			finish();

			DisplayUtil.showToast(result.msginfo,
					getApplicationContext());
		} else {
			lodingRefreshRelativeLayout.setVisibility(View.GONE);
			DisplayUtil.showToast(result.msginfo,
					getApplicationContext());

		}

	}

		
	/**
	 * 百度LOCATION服务的初始化
	 */
	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Battery_Saving;
	/**
	 * GCJ-02 coordinate type for the location results.
	 */
	private String tempcoor = "gcj02";

	private void InitLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(tempMode);// 设置定位模式
		option.setCoorType(tempcoor);// 设置返回的坐标类型
		// Repeat interval in milliseconds; per the note on setScanSpan, 0 would request a single
		// fix instead of a loop.
		int span = 1000;
		option.setScanSpan(span);// 设置发起定位请求的间隔时间，当为0时不发起循环定位
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		option.setOpenGps(true);// 打开GPS
		option.setLocationNotify(true);
		option.setIgnoreKillProcess(true);
		// The options take effect on the client shared through BLApplication.
		mLocationClient.setLocOption(option);
	}

	// ==============================================①微博登录注册SDK======================================================
	private AuthInfo mAuthInfo;

	/** 注意：SsoHandler 仅当 SDK 支持 SSO 时有效 */
	private SsoHandler mSsoHandler;

	/** 封装了 "access_token"，"expires_in"，"refresh_token"，并提供了他们的管理功能 */
	private Oauth2AccessToken mAccessToken;

	@Click
	void btn_weibo_login() {
		notPCRegistFlag();
		// 创建授权认证信息
		mAuthInfo = new AuthInfo(this, WeiBoConstants.APP_KEY,
				"https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");

		// The SSO result comes back through onActivityResult, which passes it to this handler's
		// authorizeCallBack; that is why the handler is kept in a field.
		mSsoHandler = new SsoHandler(LoginActivity.this, mAuthInfo);
		mSsoHandler.authorize(new AuthListener());
	}

	/**
	 * 微博认证授权回调类。 1. SSO 授权时，需要在 {@link #onActivityResult} 中调用
	 * {@link SsoHandler#authorizeCallBack} 后，该回调才会被执行。 2. 非 SSO
	 * 授权时，当授权结束后，该回调就会被执行。
	 */
	class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			mAccessToken.getPhoneNum();
			// With a valid session the token is saved, the Weibo uid becomes the party code and
			// the shared login request is sent behind the popup.
			if (mAccessToken.isSessionValid()) {
				updateTokenView(false);
				// 保存 Token 到 SharedPreferences
				AccessTokenKeeper.writeAccessToken(LoginActivity.this,
						mAccessToken);
				SaveRegistInfo.setParty_channel(getApplicationContext(),
						BLApplication.party_channel_weibo);
				SaveRegistInfo.setParty_code(getApplicationContext(),
						mAccessToken.getUid());
				Toast.makeText(LoginActivity.this,
						R.string.weibosdk_demo_toast_auth_success,
						Toast.LENGTH_SHORT).show();
				// 创建弹出框
				createPopUp();
				// Set before the request so that the result handler records the Weibo event.
				UMengType = BLApplication.party_channel_weibo;
				loginResponse(encryption_key, "",
						BLApplication.party_type_third, "",
						mAccessToken.getUid(), BLApplication.party_channel_weibo);
			} else {
				// 以下几种情况，您会收到 Code：
				// 1. 当您未在平台上注册的应用程序的包名与签名时；
				// 2. 当您注册的应用程序包名与签名不正确时；
				// 3. 当您在平台上注册的包名和签名与您当前测试的应用的包名和签名不匹配时。
				String code = values.getString("code");
				// With an invalid session no request is sent; the failure toast shows the returned
				// code when there is one.
				String message = getString(R.string.weibosdk_demo_toast_auth_failed);
				if (!TextUtils.isEmpty(code)) {
					message = message + "\nObtained the code: " + code;
				}
				Toast.makeText(LoginActivity.this, message, Toast.LENGTH_LONG)
						.show();
			}
		}

		@Override
		public void onCancel() {
			Toast.makeText(LoginActivity.this,
					R.string.weibosdk_demo_toast_auth_canceled,
					Toast.LENGTH_LONG).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(LoginActivity.this,
					"Auth exception : " + e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * 生成当前 Token 信息。
	 * 
	 * @param hasExisted
	 *            配置文件中是否已存在 token 信息并且合法
	 */
	private void updateTokenView(boolean hasExisted) {
		@SuppressWarnings("deprecation")
		String date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
				.format(new Date(mAccessToken.getExpiresTime()));
		String format = getString(R.string.weibosdk_demo_token_to_string_format_1);
		String message = String.format(format, mAccessToken.getToken(), date);
		if (hasExisted) {
			message = getString(R.string.weibosdk_demo_token_has_existed)
					+ "\n" + message;
		}
	}

	// ==============================================①微博登录注册SDK======================================================

	// ==============================================②腾讯登录注册SDK======================================================
	@Click
	void btn_qq_login() {
		notPCRegistFlag();
		// A fresh Tencent instance is created on every click before the login starts.
		mTencent = Tencent.createInstance(mAppid, this);
		QQLogin();
	}

	/**
	 * Receives the QQ authorization both directly and through Tencent.handleResultData in
	 * onActivityResult; cancel and error do nothing, so the screen stays as it is.
	 */
	IUiListener loginListener = new IUiListener() {
		@Override
		public void onCancel() {
		}

		@Override
		public void onComplete(Object response) {
			Log.d("SDKQQAgentPref",
					"AuthorSwitch_SDK:" + SystemClock.elapsedRealtime());
			// The response is cast to JSONObject; if "openid" is missing, JSONException is caught
			// before the popup or request, so nothing else happens.
			JSONObject json = (JSONObject) response;
			try {
				String openidString = json.getString("openid");
				// 保存uid
				SaveRegistInfo.setParty_channel(getApplicationContext(),
						BLApplication.party_channel_qq);
				SaveRegistInfo.setParty_code(getApplicationContext(),
						openidString);
				// 创建弹出框
				createPopUp();
				// Set before the request so that the result handler records the QQ event.
				UMengType = BLApplication.party_channel_qq;
				loginResponse(encryption_key, "",
						BLApplication.party_type_third, "", openidString,
						BLApplication.party_channel_qq);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onError(UiError uiError) {
		}

	};

	private void QQLogin() {
		// Either branch calls mTencent.login with scope "all" and the shared loginListener.
		if (!mTencent.isSessionValid()) {
			mTencent.login(this, "all", loginListener);
			Log.d("SDKQQAgentPref",
					"FirstLaunch_SDK:" + SystemClock.elapsedRealtime());
		} else {
			mTencent.login(this, "all", loginListener);
			Log.d("SDKQQAgentPref",
					"FirstLaunch_SDK:" + SystemClock.elapsedRealtime());
		}
	}

	// ==============================================②腾讯登录注册SDK======================================================

	// ==============================================③微信登录注册SDK======================================================
	@Click
	void btn_wachart_login() {
		notPCRegistFlag();
		// Flag set on BLApplication before the WeChat authorization starts.
		BLApplication.wachatLoginRegist = 1;
		WachartLogin();
	}

	/**
	 * Called by every entry button; it clears what the msg == 4 branch stored, so registration
	 * pages see those values only right after that result.
	 */
	void notPCRegistFlag(){
		BLApplication.perfectUserInfo = false;
		SaveRegistInfo.setReg_mobile(getApplicationContext(), "");
		SaveRegistInfo.setUserPassword(getApplicationContext(), "");
	}
	
	private void WachartLogin() {
		// Clears the share flag on BLApplication before authorization starts.
		BLApplication.isShare = false;
		// The WeChat API object is created once and reused on later clicks.
		if (mWeixinAPI == null) {
			mWeixinAPI = WXAPIFactory.createWXAPI(LoginActivity.this,
					"YOUR_WEIXIN_APP_ID", false);
		}
		// Without the WeChat app installed only a toast is shown and no request is sent.
		if (!mWeixinAPI.isWXAppInstalled()) {
			DisplayUtil
					.showToast(getResources().getString(R.string.no_wachart),
							LoginActivity.this);
		} else {
			mWeixinAPI.registerApp("YOUR_WEIXIN_APP_ID");
			// 此处才真正调起微信授权
			SendAuth.Req req = new SendAuth.Req();
			req.scope = WEIXIN_SCOPE;
			req.state = "none";
			// Starts the WeChat authorization; the code does not come back here, and onResume
			// submits it once it is found in BLApplication.WachartCode.
			mWeixinAPI.sendReq(req);
		}
	}

	// ==============================================③微信登录注册SDK======================================================

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 10100 with result 10101 goes to Tencent.handleResultData, which calls
		// loginListener; 10102 with 10101 shows the login_info extra in a dialog.
		if (requestCode == 10100) {
			if (resultCode == 10101) {
				Tencent.handleResultData(data, loginListener);
			}
		} else if (requestCode == 10102) {
			if (resultCode == 10101) {
				String result = data.getStringExtra("login_info");
				TencentUtil.showResultDialog(LoginActivity.this, result, "登录成功");
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
		if (mSsoHandler != null) {
			// mSsoHandler is non-null only after a Weibo click; from then on every activity result
			// is also passed to authorizeCallBack.
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back presses never reach super.onKeyDown; exit() decides whether the app closes, and
		// this activity is popped from the stack if it was pushed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			if (activityStack != null) {
				activityStack = ActivityStack.getInstance();
				activityStack.popActivity();
			}
			return false;
		}
		return super.onKeyDown(keyCode, event);

	}

	public void exit() {
		// A press more than 2000 ms after the last hint shows the hint again and records the time;
		// a press within 2000 ms finishes and ends the process. Example: a hint at 10000 then a
		// press at 11500 (1500 ms) exits, while a press at 12500 (2500 ms) shows the hint again.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			
			DisplayUtil.showToast(getResources().getString(R.string.double_out),getApplicationContext());
			exitTime = System.currentTimeMillis();
			isExit = true;
		} else {
			finish();
			System.exit(0);
		}
	}

	/**
	 * 创建弹出框
	 */
	@UiThread
	public void createPopUp() {
		LayoutInflater inflater = LayoutInflater
				.from(getApplicationContext());
		View parent = findViewById(android.R.id.content);
		// 创建弹出窗口对象
		popupUI = inflater.inflate(R.layout.layout_upload, null);
		popup = new PopupWindow(popupUI, BLApplication.getWindowSize().x,
				BLApplication.getWindowSize().y);
		popup.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}
}
