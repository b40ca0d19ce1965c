/*
 * Registers a new user of this app by phone number or through a QQ, Weibo or WeChat login, then
 * signs the new account into the chat service and opens MainActivity. Profile values saved earlier
 * in SaveRegistInfo are loaded in onStart and sent with every registration request. Phone
 * registration runs in three steps: btn_getsmscode asks the server for a code, the code is typed
 * or filled in from an incoming SMS, and btn_regist validates the form and calls registResponse.
 * Network calls run in @Background methods and hand their parsed replies to @UiThread methods,
 * which close the full-screen progress popup and act on the result. registUpdate saves the account
 * and picks an analytics event from UMengType, which must be set before each registResponse call.
 */
package com.example.lbquitsmoke.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.example.lbquitsmoke.BLApplication;
import com.example.lbquitsmoke.R;
import com.example.lbquitsmoke.activity.utils.ActivityStack;
import com.example.lbquitsmoke.activity.utils.MyCountTimer;
import com.example.lbquitsmoke.activity.utils.SmsObserver;
import com.example.lbquitsmoke.activity.utils.ToolUtils;
import com.example.lbquitsmoke.db.data.LBDataManager;
import com.example.lbquitsmoke.db.save.data.SaveRegistInfo;
import com.example.lbquitsmoke.db.save.data.SaveUserInfo;
import com.example.lbquitsmoke.net.msg.user.AddDeleteS2C;
import com.example.lbquitsmoke.net.msg.user.GetSmsMsgS2C;
import com.example.lbquitsmoke.net.msg.user.RegistMsgS2C;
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

@EActivity(R.layout.activity_regist)
public class RegistActivity extends Activity{
	/**
	 * Page name given to the analytics page start and end calls in onResume and onPause.
	 */
	private String mPageName = "ZHUCESY";
	@ViewById(R.id.btn_getsmscode)
	Button btn_getsmscode;
	@ViewById(R.id.btn_regist)
	Button btn_regist;
	@ViewById(R.id.btn_login)
	Button btn_login;
	@ViewById(R.id.et_mobile_number)
	EditText et_mobile_number;
	@ViewById(R.id.et_identifying_code)
	EditText et_identifying_code;
	@ViewById(R.id.et_password)
	EditText et_password;
	@ViewById(R.id.btn_qq_register)
	LinearLayout btn_qq_register;
	@ViewById(R.id.btn_weibo_register)
	LinearLayout btn_weibo_register;
	@ViewById(R.id.btn_wachart_register)
	LinearLayout btn_wachart_register;
	@ViewById(R.id.btn_back)
	ImageView btn_back;
	
	private String mobile_number;
	private String password;
	private String identifying_code;
	
	private Context mContext;
	
	
	//百度地图
	public LocationClient mLocationClient;
	public String nlatitude;
	public String nlontitude;

	
	public String encryption_key;
	public String reg_mobile;
	public String proving_code;
	public String userPassword;
	public String smoke_time;
	public String smoke_day_num;
	public String quit_smoke_months;//戒烟月数
	public String smoke_day_num_target;
	public String smoke_flag;
	public String party_code;
	public String party_channel;
	public String HXLoginFlag = "false";//环信登录标记
	public String ageZone;
	ActivityStack activityStack;
	
	public static final int MSG_RECEIVED_CODE = 1;
	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Battery_Saving;
	
	/**
	 * 微信
	 **/
	//微信对象
	private IWXAPI mWeixinAPI;
	String WEIXIN_SCOPE = "snsapi_userinfo";
	
	private PopupWindow popup;
	private View popupUI;
	private String get_identify_code = "0";
	String SMOKEFLAG = "2";
	
	private boolean isResgistPC = false;
	
	private AuthInfo mAuthInfo;
	private SsoHandler mSsoHandler;
	private UserInfo mInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		
		// 获取 Application 中的 LocationClient（定位）
		mLocationClient = ((BLApplication)getApplication()).mLocationClient;
		
		smsObserver = new SmsObserver(getApplicationContext(), handler);
		
	}
	
	SmsObserver smsObserver;
	/**
	 * Receives MSG_RECEIVED_CODE messages from smsObserver, with the code string in msg.obj. It
	 * fills the code field and also overwrites get_identify_code, so an SMS code takes part in the
	 * same comparison as the code returned by the server.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == MSG_RECEIVED_CODE) {
				get_identify_code = (String) msg.obj;
				et_identifying_code.setText(get_identify_code);
			}
		};
	};
	
	@Override
	protected void onStart() {
		super.onStart();
		mLocationClient.start();
		initView();
	}

	/**
	 * Runs from onStart, so stored values are read again each time the activity comes back to the
	 * foreground. This also means they are loaded before onResume can start a WeChat registration
	 * that uses them.
	 */
	public void initView(){
		encryption_key = ToolUtils.getEncryptionKey(getApplicationContext());
		smoke_time = SaveRegistInfo.getSmoke_time(getApplicationContext());
		smoke_day_num = SaveRegistInfo.getSmoke_day_num(getApplicationContext());
		reg_mobile = SaveRegistInfo.getReg_mobile(getApplicationContext());
		if(!reg_mobile.equals("") && reg_mobile != null) {
			et_mobile_number.setText(reg_mobile);
		}
		ageZone = SaveRegistInfo.getMemeberHeader(getApplicationContext());
		// An empty stored party code or channel is replaced by "-1" and written back, so the
		// registration checks never see an empty value here. onPause also resets the stored
		// channel to "-1".
		if(SaveRegistInfo.getParty_code(getApplicationContext()).equals("")){
			SaveRegistInfo.setParty_code(getApplicationContext(), "-1");
			party_code = SaveRegistInfo.getParty_code(getApplicationContext());
		}else{
			party_code = SaveRegistInfo.getParty_code(getApplicationContext());
		}
		if(SaveRegistInfo.getParty_channel(getApplicationContext()).equals("")){
			SaveRegistInfo.setParty_channel(getApplicationContext(), "-1");
			party_channel = SaveRegistInfo.getParty_channel(getApplicationContext());
		}else{
			party_channel = SaveRegistInfo.getParty_channel(getApplicationContext());
		}
		nlatitude = SaveRegistInfo.getNlatitude(getApplicationContext());
		nlontitude = SaveRegistInfo.getNlontitude(getApplicationContext());
		// The smoking flag is always SMOKEFLAG ("2") and the quit-months value is always "0" on
		// this screen. Stored values are not used for either.
		smoke_flag = SMOKEFLAG;
		smoke_day_num_target = SaveRegistInfo.getSmoke_day_num_target(getApplicationContext());
		quit_smoke_months = "0";
		activityStack = ActivityStack.getInstance();
	}
	
	/**
	 * Validates the phone form and submits it. It returns early when there is no network or when
	 * ToolUtils.isFastDoubleClick reports a repeated tap, so one tap sends at most one request.
	 */
	@Click
	void btn_regist(){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("NickName", "用户昵称："+SaveUserInfo.getNickName(getApplicationContext()));
		map.put("UserID", "用户ID："+SaveUserInfo.getUserId(getApplicationContext()));
		MobclickAgent.onEvent(getApplicationContext(), "ZHUCESY_XYB", map);
		
		if (!ToolUtils.checkNet(this)) {
			ToolUtils.alertDialog(this);
			return;
		} else {
			
			if (ToolUtils.isFastDoubleClick()) {
				return;
			} 
			Log.i("======BaiduLocationApiDem========", ((BLApplication) getApplication()).nlatitude+":"+((BLApplication) getApplication()).nlontitude);
			// Copies the coordinates from the application, saves them, then reads the saved value
			// back when it is usable. An empty value or "0" is replaced by a fixed constant. For
			// example, an application latitude of "" is saved as "" but is sent as "121.4".
			nlatitude = ((BLApplication) getApplication()).nlatitude;
			SaveRegistInfo.setNlatitude(getApplicationContext(), nlatitude);
			nlontitude = ((BLApplication) getApplication()).nlontitude;
			SaveRegistInfo.setNlontitude(getApplicationContext(), nlontitude);
			if (nlatitude.equals("") || nlatitude.equals("0")) {
				nlatitude = "121.4";
			} else {
				nlatitude = SaveRegistInfo.getNlatitude(getApplicationContext());
			}
			if (nlontitude.equals("") || nlontitude.equals("0")) {
				nlontitude = "31.2";
			} else {
				nlontitude = SaveRegistInfo.getNlontitude(getApplicationContext());
			}
			
			mobile_number = et_mobile_number.getText().toString();
			identifying_code = et_identifying_code.getText().toString();
			password = et_password.getText().toString();
			
			Log.e("identify====", identifying_code);
			
			// This first check only covers the three fields the user typed. The else branch
			// reports the first empty one, in the order phone, code, password.
			if (mobile_number != null&&!mobile_number.equals("")&& identifying_code != null&& !identifying_code.equals("")&& password != null&&!password.equals("")) {
				
				if(ToolUtils.isMobileNO(mobile_number)){
					// get_identify_code starts as "0" and is later replaced by the server's reply
					// or an SMS. The typed code must equal it, unless it is null.
					if(get_identify_code == null || get_identify_code.equals(identifying_code)){
						reg_mobile = et_mobile_number.getText().toString();
						proving_code = et_identifying_code.getText().toString();
						userPassword = et_password.getText().toString();
						// Every value sent to the server, including those loaded from storage in
						// initView, must be non-empty. Otherwise one generic toast is shown and
						// nothing is sent.
						if (!reg_mobile.equals("") && !proving_code.equals("")
								&& !userPassword.equals("") && !smoke_time.equals("")
								&& !smoke_day_num.equals("")
								&& !smoke_day_num_target.equals("")
								&& !smoke_flag.equals("") && !party_code.equals("")
								&& !party_channel.equals("") && !quit_smoke_months.equals("")
								&& !nlatitude.equals("") && !nlontitude.equals("")
								&& reg_mobile != null && proving_code != null
								&& userPassword != null && smoke_time != null
								&& smoke_day_num != null
								&& smoke_day_num_target != null
								&& smoke_flag != null && party_code != null
								&& party_channel != null && nlatitude != null
								&& nlontitude != null) {
							// Accepts passwords of six characters or more. For example, "12345" is
							// rejected and "123456" is accepted.
							if (userPassword.length() < 6) {
										DisplayUtil	.showToast("请输入6位以上密码~",getApplicationContext());
								return;
							}else{
								// isResgistPC is set by getSmsCode when the server flags the
								// number as already registered. In that case the user must confirm
								// in isResgistSureDialog before the same request is sent.
								if (isResgistPC) {
									isResgistSureDialog(this, "注册提醒", "该手机已在青禾官网注册，可直接登录，继续注册将重置密码");
								}else {
									
									// Only the MD5 digest of the password is sent. UMengType is
									// set first so that registUpdate can later record the phone
									// channel.
									String userPasswordMd5 = ToolUtils.MD5(userPassword);
									
									createPopUp();
									UMengType = BLApplication.party_channel_mobile;
									
									registResponse(encryption_key, reg_mobile, proving_code, userPasswordMd5, smoke_time, smoke_day_num, quit_smoke_months, smoke_day_num_target, smoke_flag, party_code, party_channel, nlatitude, nlontitude, ageZone);
								}
							}
						}
						else {
							DisplayUtil.showToast("注册用户名信息不能为空~", getApplicationContext());
						}
					}else{
						DisplayUtil.showToast("请输入正确的验证码~", getApplicationContext());
					}
				}else{
					DisplayUtil.showToast("手机号有误~",getApplicationContext());
				}
			} else {
				if(mobile_number.equals("")){
					DisplayUtil.showToast("请输手机号~", getApplicationContext());
				}else if(identifying_code.equals("")){
					DisplayUtil.showToast("请输入正确的验证码~", getApplicationContext());
				}else if(password.equals("")){
					DisplayUtil.showToast("请输入密码~", getApplicationContext());
				}
			}
		}
	}
	
	/**
	 * Requests an SMS code for a valid phone number. The progress popup stays up until showDialog
	 * or getSmsCode dismisses it.
	 */
	@Click
	void btn_getsmscode(){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("NickName", "用户昵称："+SaveUserInfo.getNickName(getApplicationContext()));
		map.put("UserID", "用户ID："+SaveUserInfo.getUserId(getApplicationContext()));
		MobclickAgent.onEvent(getApplicationContext(), "ZHUCESY_FSYZM", map);
		
		if (!ToolUtils.checkNet(this)) {
			ToolUtils.alertDialog(this);
			return;
		} else {
			mobile_number = et_mobile_number.getText().toString();
			if (mobile_number != null && !mobile_number.equals("")) {
				if(ToolUtils.isMobileNO(mobile_number)){
					createPopUp();
					sendSms(mobile_number);
				} else{
					DisplayUtil.showToast("手机号有误~",getApplicationContext());
				}
			} else {
				DisplayUtil.showToast("请输入手机号~",getApplicationContext());
			}
		}
	}
	
	/**
	 * Clears the stored mobile number and the pending WeChat code, resets the channel to "-1" and
	 * clears the already-registered flag. A WeChat code is therefore used by only one onResume.
	 * The SMS observer registered in onResume is also removed here.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(mContext);
		JPushInterface.onPause(this);
		
		SaveRegistInfo.setReg_mobile(getApplicationContext(), "");
		SaveRegistInfo.setParty_channel(getApplicationContext(), "-1");
		BLApplication.WachartCode = "";
		isResgistPC = false;
		getContentResolver().unregisterContentObserver(smsObserver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(mContext);
		JPushInterface.onResume(this);
		// Watches the SMS content provider, including all sub-URIs, for as long as the activity is
		// in the foreground.
		Uri uri = Uri.parse("content://sms");  
		getContentResolver().registerContentObserver(uri, true, smsObserver); 
		
		// When BLApplication.WachartCode holds a non-empty code, registration goes through the
		// WeChat channel and uses that code as the party code. Empty phone, code and password
		// values are passed in.
		if(BLApplication.WachartCode!=null && !BLApplication.WachartCode.equals("")){
			SaveRegistInfo.setParty_code(getApplicationContext(), BLApplication.WachartCode);
			SaveRegistInfo.setParty_channel(getApplicationContext(), BLApplication.party_channel_wechat);
			UMengType = BLApplication.party_channel_wechat;
			registResponse(encryption_key, "", "", "", smoke_time, smoke_day_num, quit_smoke_months, smoke_day_num_target, smoke_flag, BLApplication.WachartCode, BLApplication.party_channel_wechat, nlatitude, nlontitude, ageZone);
			Log.e("微信登录=====", "aaaaaaaa");
		}
	}
	
	GetSmsMsgS2C sendSmsLBData;
	/**
	 * Runs on a background thread. A null result from LBDataManager is treated as a failure and
	 * shows the generic error toast. Otherwise the JSON is parsed and passed to getSmsCode on the
	 * UI thread.
	 */
	@Background
	void sendSms(String mobile_number) {
		Object result = LBDataManager.sendSmsLBData(mobile_number, "1", encryption_key);
		if (result == null) {
				showDialog();
		} else {
			GetSmsMsgS2C response = JSON.parseObject(result.toString(), GetSmsMsgS2C.class);
			System.out.println(response.toString());
			getSmsCode(response);
		}
	}
	
	@UiThread
	void showDialog() {
		if(popup!=null){
			popup.dismiss();
		}
		DisplayUtil.showToast(getResources().getString(R.string.system_error_hint), this);
	}
	
	@UiThread
	void getSmsCode(GetSmsMsgS2C response) {
		if(popup!=null){
			popup.dismiss();
		}
		// msg 0 means the code was sent. The button countdown then starts, and the returned code
		// becomes the value the typed code is compared against.
		if (response.msg == 0) {
			MyCountTimer timeCount = new MyCountTimer(btn_getsmscode);
			timeCount.start();
			get_identify_code = response.identifying_code;
	        
	        if(response.regist_flag!=null && response.regist_flag.equals("1")){
	        	// 该手机已在官网注册过
	        	isResgistPC = true;
			}
		} else {
			DisplayUtil.showToast(response.msginfo, this);
		}
	}
	/**
	 * Channel of the registration in progress. It is set just before each registResponse call and
	 * read in registUpdate. The values "-1", "1", "2" and "3" select the phone, QQ, WeChat and
	 * Weibo events, and any other value records no event.
	 */
	private String UMengType;
	/**
	 * Shared by all four registration paths. Third-party paths pass empty phone, code and password
	 * values and send the platform's user id as party_code. A null result shows the error toast
	 * and leaves the user on this screen.
	 */
	@Background
	void registResponse(String encryption_key, String reg_mobile,
			String proving_code, String userPassword, String smoke_time,
			String smoke_day_num, String quit_smoke_months,
			String smoke_day_num_target, String smoke_flag, String party_code,
			String party_channel, String locationX, String locationY, String ageZone) {
		// party_code 同时作为邀请码传入
		Object result = LBDataManager.RegistMember(encryption_key, reg_mobile,
				proving_code, userPassword, smoke_time, smoke_day_num,
				quit_smoke_months, smoke_day_num_target, smoke_flag,
				party_code, party_channel, locationX, locationY, party_code, ageZone);
		if (result == null) {
			showDialog();
		} else {
			RegistMsgS2C registMsgS2C = JSON.parseObject(result.toString(),
					RegistMsgS2C.class);
			System.out.println(registMsgS2C.toString());
			registUpdate(registMsgS2C);
		}
	}

	/**
	 * Static so that the chat-login failure callback can still send the id after registUpdate
	 * returns.
	 */
	private static String user_id;
	/**
	 * On msg 0 the account is saved, login is marked done, location updates stop and the local
	 * counters are reset. The chat login then runs, and it decides which screen comes next. Any
	 * other msg only shows the server's message.
	 */
	@UiThread
	void registUpdate(RegistMsgS2C registMsgS2C) {
		if(popup!=null){
			popup.dismiss();
		}
		if (registMsgS2C.msg == 0) {
			DisplayUtil.showToast(
					registMsgS2C.msginfo, this);
			SaveRegistInfo.setReg_mobile(getApplicationContext(), "");
			
			// Pops an entry from the shared ActivityStack before moving on. btn_login and the
			// dialog's cancel path do the same.
			activityStack.popActivity();
			
			SaveUserInfo.saveUserRegistInfo(getApplicationContext(),
					registMsgS2C);
			SaveUserInfo.saveLoginBoo(getApplicationContext(),true);
			BLApplication.firstLogin = 1;
			
			mLocationClient.stop();
			
			
			SaveUserInfo.saveSuppressNum(getApplicationContext(), 0);
			SaveUserInfo.saveMyNumScroe(getApplicationContext(),"");
			SaveUserInfo.saveMyNum(getApplicationContext(), "");
			
			SaveRegistInfo.getSmoke_flag(getApplicationContext()).equals("");
			// 友盟统计
			user_id = registMsgS2C.user_id;
			if(UMengType.equals("-1")){
				//手机注册
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("MBRegist", "手机注册");
				MobclickAgent.onEvent(this, "MBRegist", map);
				MobclickAgent.onProfileSignIn(user_id);
			}else if(UMengType.equals("1")){
				//QQ注册
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("ZHUCESY_QQ", "QQ注册");
				MobclickAgent.onEvent(this, "ZHUCESY_QQ", map);
				MobclickAgent.onProfileSignIn("ZHUCESY_QQ",user_id);
			}else if(UMengType.equals("2")){
				//微信注册
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("ZHUCESY_WX", "微信注册");
				MobclickAgent.onEvent(this, "ZHUCESY_WX", map);
				MobclickAgent.onProfileSignIn("ZHUCESY_WX",user_id);
			}else if(UMengType.equals("3")){
				//微博注册
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("ZHUCESY_WB", "微博注册");
				MobclickAgent.onEvent(this, "ZHUCESY_WB", map);
				MobclickAgent.onProfileSignIn("ZHUCESY_WB",user_id);
			}
			
			// 登录环信
			LoginChatuiServce(registMsgS2C.user_id , ToolUtils.MD5("YOUR_CHAT_PASSWORD_PREFIX"+registMsgS2C.user_id));
		} else {
			DisplayUtil.showToast(
					registMsgS2C.msginfo, this);
		}
	}
	
	/**
	 * The chat callbacks may arrive off the main thread. onSuccess saves the credentials in
	 * BLApplication, opens MainActivity and finishes. onError does its work inside runOnUiThread.
	 */
	public void LoginChatuiServce(String userid, String pwd) {
		// 调用sdk登陆方法登陆聊天服务器
		EMChatManager.getInstance().login(userid, pwd, new EMCallBack() {

			@Override
			public void onSuccess() {
				// 登陆成功，保存用户名密码
				BLApplication.getInstance().setUserName(userid);
				BLApplication.getInstance().setPassword(pwd);

				Intent intent = new Intent(getApplicationContext(), MainActivity.class);
				startActivity(intent);

				finish();
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, String message) {
				runOnUiThread(new Runnable() {
					public void run() {
						// Stores HXLoginFlag, which is "false", and reports the failure message
						// with channel "2". sendHXLoginFialedLogUI still opens MainActivity after
						// the report succeeds.
						SaveRegistInfo.setHXLoginFlag(getApplicationContext(), HXLoginFlag);
						// 上报环信登录失败日志
						sendHXLoginFialedLog(encryption_key,user_id,"2",message);
					}
				});
			}
		});
	}

	/**
	 * Starts Weibo single sign-on. The result comes back through onActivityResult to mSsoHandler
	 * and then to AuthListener.
	 */
	@Click
	void btn_weibo_register(){
		mAuthInfo = new AuthInfo(this, WeiBoConstants.APP_KEY, "https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        mSsoHandler = new SsoHandler(this, mAuthInfo);
        mSsoHandler.authorize(new AuthListener());
	}
	
	
	/**
	 * QQ
	 */
	public static Tencent mTencent;
	public static String mAppid = BLApplication.Tencent_APPID;
	/**
	 * Creates a new Tencent instance on every tap. QQLogin then starts the login, and the result
	 * reaches loginListener directly or through onActivityResult.
	 */
	@Click
	void btn_qq_register(){
		mTencent = Tencent.createInstance(mAppid, this);
		QQLogin();
	}
	/**
	 * Sets the BLApplication.wachatLoginRegist flag to 0 before asking WeChat for authorization.
	 */
	@Click
	void btn_wachart_register(){
		
		BLApplication.wachatLoginRegist = 0;
		
		WachartLogin();
	}
	/**
	 * Clears the stored questionnaire values, then opens the generated LoginActivity_ and finishes
	 * this screen.
	 */
	@Click
	void btn_login(){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("NickName", "用户昵称："+SaveUserInfo.getNickName(getApplicationContext()));
		map.put("UserID", "用户ID："+SaveUserInfo.getUserId(getApplicationContext()));
		MobclickAgent.onEvent(getApplicationContext(), "ZHUCESY-ZJDL", map);
		
		SaveRegistInfo.setSmoke_time(getApplicationContext(), "");
		SaveRegistInfo.setSmoke_day_num(getApplicationContext(), "");
		SaveUserInfo.setHealth(getApplicationContext(), "");
		SaveRegistInfo.setSmoke_flag(getApplicationContext(), "");
		SaveRegistInfo.setMemeberHeader(getApplicationContext(),"");
		SaveRegistInfo.setSmoke_day_num_target(getApplicationContext(), "");

		activityStack.popActivity();
		Intent intent = new Intent(getApplicationContext(),LoginActivity_.class);
		startActivity(intent);
		finish();
	}
	
	@Click
	void btn_back(){
		finish();
	}	
	
	
	/**
	 * After a valid token it stores the token, saves the Weibo channel and uid as party channel
	 * and code, and registers with the uid. An invalid session shows the failure text plus any
	 * "code" value from the bundle.
	 */
	class AuthListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
            // 从 Bundle 中解析 Token
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            mAccessToken.getPhoneNum();
            
            Log.e("===========唯一标示=========", mAccessToken.getUid());
            if (mAccessToken.isSessionValid()) {
                // 显示 Token
                updateTokenView(false);
                
                // 保存 Token
                AccessTokenKeeper.writeAccessToken(RegistActivity.this, mAccessToken);
                
                SaveRegistInfo.setParty_channel(getApplicationContext(), BLApplication.party_channel_weibo);
    			SaveRegistInfo.setParty_code(getApplicationContext(), mAccessToken.getUid());
                
                Toast.makeText(RegistActivity.this, R.string.weibosdk_demo_toast_auth_success, Toast.LENGTH_SHORT).show();
        		UMengType = BLApplication.party_channel_weibo;
    			registResponse(encryption_key, "", "", "", smoke_time, smoke_day_num, quit_smoke_months, smoke_day_num_target, smoke_flag, mAccessToken.getUid(), BLApplication.party_channel_weibo, nlatitude, nlontitude, ageZone);
            } else {
                String code = values.getString("code");
                String message = getString(R.string.weibosdk_demo_toast_auth_failed);
                if (!TextUtils.isEmpty(code)) {
                    message = message + "\nObtained the code: " + code;
                }
                Toast.makeText(RegistActivity.this, message, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onCancel() {
            Toast.makeText(RegistActivity.this, R.string.weibosdk_demo_toast_auth_canceled, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Toast.makeText(RegistActivity.this, "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
	
	private Oauth2AccessToken mAccessToken;
	/**
	 * Formats the token's expiry time and writes it to the log. The message string it builds is
	 * not shown to the user.
	 */
	private void updateTokenView(boolean hasExisted) {
        String date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(mAccessToken
                .getExpiresTime()));
        String format = getString(R.string.weibosdk_demo_token_to_string_format_1);
        Log.e("=========微薄签名======", date);
        String message = String.format(format, mAccessToken.getToken(), date);
        if (hasExisted) {
            message = getString(R.string.weibosdk_demo_token_has_existed) + "\n" + message;
        }
    }
	
	/**
	 * QQ login result handler. It reads "openid" from the JSON reply, saves it as the party code
	 * with the QQ channel, and registers with it. If the key is missing, the JSONException is only
	 * printed and registration does not start.
	 */
	IUiListener loginListener = new IUiListener() { 
		@Override
		public void onComplete(Object response) {
			Log.e("qq登录返回休息", "onComplete");
		 
            Log.d("SDKQQAgentPref", "AuthorSwitch_SDK:" + SystemClock.elapsedRealtime());
 
            JSONObject json;
            try {
            	json = (JSONObject) response;
                String openidString = json.getString("openid");
                
                SaveRegistInfo.setParty_channel(getApplicationContext(), BLApplication.party_channel_qq);
                SaveRegistInfo.setParty_code(getApplicationContext(), openidString);
                
                UMengType = BLApplication.party_channel_qq;
                registResponse(encryption_key, "", "", "", smoke_time, smoke_day_num, quit_smoke_months, smoke_day_num_target, smoke_flag, openidString, BLApplication.party_channel_qq, nlatitude, nlontitude, ageZone);
            }catch (JSONException e1) {
			e1.printStackTrace();
            }
		}
 
		@Override
		public void onError(UiError error) {
 
		}
 
		@Override
		public void onCancel() {
 
		}
    };




    private void QQLogin() {
        if (!mTencent.isSessionValid()) {
            mTencent.login(this, "all", loginListener);
        	
            Log.d("SDKQQAgentPref", "FirstLaunch_SDK:" + SystemClock.elapsedRealtime());
        }
        else {
            mTencent.login(this, "all", loginListener);
            Log.d("SDKQQAgentPref", "FirstLaunch_SDK:" + SystemClock.elapsedRealtime());
        }
    }
	
	/**
	 * Creates the WeChat API object once and reuses it. When the app is not installed it shows a
	 * toast and stops. Otherwise it sends a SendAuth request with the user-info scope. The result
	 * is not handled in this method.
	 */
	private void WachartLogin() {
		BLApplication.isShare = false;
		if (mWeixinAPI == null) {
			mWeixinAPI = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		}
		if (!mWeixinAPI.isWXAppInstalled()) {
			DisplayUtil.showToast(getResources().getString(R.string.no_wachart), this);
			return;
		} else {
			mWeixinAPI.registerApp("YOUR_WECHAT_APP_ID");
			SendAuth.Req req = new SendAuth.Req();
			req.scope = WEIXIN_SCOPE;
			req.state = "none";
			mWeixinAPI.sendReq(req);
		}
	}
	
	/**
	 * Passes matching result codes to Tencent.handleResultData so loginListener receives QQ
	 * results. Every result is then given to the Weibo SSO handler if a Weibo login has been
	 * started.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 10100) {
			if (resultCode == 10101) {
				Tencent.handleResultData(data, loginListener);
			}
		}else if (requestCode == 10102) {
			if (resultCode == 10101) {
				TencentUtil.showResultDialog(this,(data.getStringExtra("login_info")),"登录成功");
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
		
		// 微博 SSO 授权回调
       if (mSsoHandler != null) {
           mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
       }
	}
	
	/**
	 * Shows a window-sized popup from layout_upload over the content view, which blocks input
	 * while a request runs. Each call replaces the popup field, and showDialog, getSmsCode and
	 * registUpdate dismiss it.
	 */
	@UiThread
	public void createPopUp() {
		LayoutInflater mLayoutInflater = LayoutInflater.from(getApplicationContext());
	    View mParent = findViewById(android.R.id.content);
	    popupUI = mLayoutInflater.inflate(R.layout.layout_upload, null);
	    popup = new PopupWindow(popupUI, BLApplication.getWindowSize().x, BLApplication.getWindowSize().y);
	    
	    popup.showAtLocation(mParent, Gravity.CENTER, 0, 0);
	}
	
	/**
	 * Sends the chat-login failure report on a background thread. On a null result only the error
	 * toast appears and the user stays on this screen.
	 */
	@Background
	void sendHXLoginFialedLog(String encryption_key,
			String user_id,
			String channel,
			String log_content) {
		Object result = LBDataManager.getHXLoginFialedLog(encryption_key,
				user_id,
				channel,
				log_content);
		if (result == null) {
			showDialog();
		} else {
			AddDeleteS2C response = JSON
					.parseObject(result.toString(),
							AddDeleteS2C.class);
			System.out.println(response.toString());
			sendHXLoginFialedLogUI(response);
		}
	}
	
	@UiThread
	void sendHXLoginFialedLogUI(AddDeleteS2C response) {
		JPushInterface.resumePush(getApplicationContext()); // 恢复极光推送
		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Shown when the number is already registered. Continue sends the same phone registration as
	 * btn_regist. Cancel clears stored profile values, keeps the number in
	 * BLApplication.registMobliePC and opens the login screen.
	 */
	public void isResgistSureDialog(final Context c,String title,String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton("继续",new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog,int which) {
				// Reads the fields that btn_regist filled in just before it opened this dialog, so
				// the request matches the one that was held back.
				String userPasswordMd5 = ToolUtils.MD5(userPassword);
				
				createPopUp();
				UMengType = BLApplication.party_channel_mobile;
				registResponse(encryption_key, reg_mobile,proving_code, userPasswordMd5, smoke_time,
						smoke_day_num, quit_smoke_months,smoke_day_num_target, smoke_flag,
						party_code, party_channel, nlatitude, nlontitude,ageZone);
			}
		});
		builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog,int which) {
				SaveRegistInfo.setSmoke_time(c, "");
				SaveRegistInfo.setSmoke_day_num(c, "");
				SaveUserInfo.setHealth(c, "");
				SaveRegistInfo.setSmoke_flag(c, "");
				BLApplication.registMobliePC = reg_mobile;
				
				activityStack.popActivity();
				
				Intent intent = new Intent(c,LoginActivity_.class);
				startActivity(intent);
				finish();
			}
		});
		
		builder.create();
		builder.show();
	}
	
}
