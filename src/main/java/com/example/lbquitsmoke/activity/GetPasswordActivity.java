/*
 * Resets a forgotten password in two server round trips. The SMS-code button validates the phone
 * number and asks the server to send a code. The reset button validates the three fields, compares
 * the typed code with the one the server returned, and sends the MD5 of the new password. Requests
 * run on background threads through the @Background methods and pass parsed responses to @UiThread
 * methods for toasts and navigation, while an SMS content observer, registered only between
 * onResume and onPause, can fill the code field through the handler.
 */
package com.example.lbquitsmoke.activity;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.example.lbquitsmoke.R;
import com.example.lbquitsmoke.activity.utils.MyCountTimer;
import com.example.lbquitsmoke.activity.utils.SmsObserver;
import com.example.lbquitsmoke.activity.utils.ToolUtils;
import com.example.lbquitsmoke.db.data.LBDataManager;
import com.example.lbquitsmoke.net.msg.user.GetPasswordS2C;
import com.example.lbquitsmoke.net.msg.user.GetSmsMsgS2C;
import com.example.lbquitsmoke.parser.utils.DisplayUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_fergort_secret)
public class GetPasswordActivity extends Activity{
	@ViewById(R.id.btn_back)
	ImageView btn_back;
	@ViewById(R.id.et_mobile_number)
	EditText et_mobile_number;
	@ViewById(R.id.et_identifying_code)
	EditText et_identifying_code;
	@ViewById(R.id.et_password)
	EditText et_password;
	@ViewById(R.id.btn_getsmscode)
	Button btn_getsmscode;
	@ViewById(R.id.btn_getpassword)
	Button btn_getpassword;
	private Context mContext;
	private final String mPageName = "DENGLUWJMM";
	private String mobile_number;
	private String identifying_code;
	private String password;
	/**
	 * get_identifying_code holds a code delivered through the handler; get_identify_code holds the
	 * code from the server's SMS response, starts as "0" and is the value the reset check compares
	 * against.
	 */
	private String get_identifying_code;
	private String get_identify_code = "0";
	/**
	 * Set in onStart and read by both background requests.
	 */
	private String encryption_key;
	
	public static final int MSG_RECEIVED_CODE = 1;
	SmsObserver smsObserver ;
	/**
	 * Created as a field on the main thread, so handleMessage runs there and may touch the
	 * EditText; a MSG_RECEIVED_CODE message must carry the code as a String in obj, and other what
	 * values are ignored.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_RECEIVED_CODE:
				get_identifying_code = (String)msg.obj;
				et_identifying_code.setText(get_identifying_code);
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		smsObserver = new SmsObserver(getApplicationContext(), handler);
		
        
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName); //统计页面
		MobclickAgent.onResume(mContext);
		JPushInterface.onResume(this);
		Uri uri = Uri.parse("content://sms");
		getContentResolver().registerContentObserver(uri, true, smsObserver);
	}
	@Override
	protected  void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(mContext);
		JPushInterface.onPause(this);
		// Unregistering on pause stops the observer from posting codes into a screen that is no
		// longer in front.
		getContentResolver().unregisterContentObserver(smsObserver);
		
	}
	@Override
	protected void onStart() {
		super.onStart();
	    // Read again on every start so both requests use the key current at that moment.
	    encryption_key = ToolUtils.getEncryptionKey(getApplicationContext());
	}
	@Click
	void btn_getpassword(){
		HashMap<String, String> map = new HashMap<String, String>();
		MobclickAgent.onEvent(this, "DENGLUSY_WJMACZ", map);
		if(!ToolUtils.checkNet(this)){
			ToolUtils.alertDialog(this);
		}else{
			mobile_number = et_mobile_number.getText().toString();
			identifying_code = et_identifying_code.getText().toString();
			password = et_password.getText().toString();
			// The first empty field, checked in the order mobile, code, password, gets its own
			// toast and nothing is sent.
			if (mobile_number == null || 
					mobile_number.equals("") || 
					identifying_code == null ||
					identifying_code.equals("") ||
					password == null || 
					password.equals("")) {
				if (mobile_number.equals("")) {
					DisplayUtil.showToast("请输手机号~", getApplicationContext());
				}else 
				if (identifying_code.equals("")) {
					DisplayUtil.showToast("请输入正确的验证码~", getApplicationContext());
				}else 
				if (password.equals("")) {
					DisplayUtil.showToast("请输入密码~", getApplicationContext());
				}
			} else {
				/* 校验验证码 */
				if (get_identify_code == null || get_identify_code.equals(identifying_code)) {
					mobile_number = et_mobile_number.getText().toString();
					identifying_code = et_identifying_code.getText().toString();
					password = et_password.getText().toString();
					if (mobile_number.equals("") 
							|| identifying_code.equals("") 
							|| password.equals("") 
							|| mobile_number == null 
							|| identifying_code == null
							|| password == null)
					{
						DisplayUtil.showToast("注册用户名信息不能为空~",getApplicationContext());
					}else
					{
						// "12345" is rejected, while "123456" goes on to be hashed and sent.
						if (password.length() < 6) {
							DisplayUtil.showToast("请输入6位以上密码~",getApplicationContext());
						}else {
							// Only the MD5 digest of the password reaches the request, never the
							// typed text.
							String userPasswordMd5 = ToolUtils.MD5(password);
							/* 发送新密码到后台 */
							resetPasswordResponse(encryption_key, mobile_number, identifying_code, userPasswordMd5);
							
						}
					}
				}else{
					DisplayUtil.showToast("请输入正确的验证码~", getApplicationContext());
				}
			}
		}
		
	}
	
	@Click
	void btn_back(){
		finish();
	}
	
	@Click
	void btn_getsmscode() {
		HashMap<String, String> map = new HashMap<String, String>();
		MobclickAgent.onEvent(this, "DENGLUSY_WJMAYZ", map);
		if (!ToolUtils.checkNet(this)) {
			ToolUtils.alertDialog(this);
		} else {

			mobile_number = et_mobile_number.getText().toString();

			// The network check comes first, then emptiness, then ToolUtils.isMobileNO; only a
			// number passing all three triggers a request.
			if (mobile_number == null || mobile_number.equals("")) {
				DisplayUtil.showToast("请输入手机号~", getApplicationContext());
			} else {

				if (ToolUtils.isMobileNO(mobile_number)) {
					// The type "2" is passed through unchanged to LBDataManager.sendSmsLBData.
					sendSms(mobile_number, "2");
				} else {
					DisplayUtil.showToast("手机号有误~", getApplicationContext());
				}
			}
		}

	}
	@Background
	void sendSms(String mobile_number, String tpye) {
		Object data =  LBDataManager.sendSmsLBData(
				  mobile_number,
				  tpye,
				  encryption_key);
		// A null result from LBDataManager is treated as a failed request and shows the generic
		// system error toast instead of parsing.
		if(data == null){
			showDialog();
		}else{
			 GetSmsMsgS2C response = JSON.parseObject(data.toString(), GetSmsMsgS2C.class);
			  System.out.println(response.toString());
			  getSmsCode(response);
		}
		
	}
	
	@UiThread
	void getSmsCode(GetSmsMsgS2C response){
		// msg 0 means success: the countdown starts on the SMS button and the returned code
		// replaces the stored one; any other value shows the server's msginfo and keeps the old
		// code.
		if (response.msg == 0) {
			/*设定倒数定时器*/
			MyCountTimer timeCount = new MyCountTimer(btn_getsmscode);
			timeCount.start();
			get_identify_code = response.identifying_code;
		}else{ 
			DisplayUtil.showToast(response.msginfo, this);
		}
		
	}
	@Background
	void  resetPasswordResponse(String encryption_key,String reg_mobile, String identifying_code, String newpwd){
		Object data =  LBDataManager.UpdatePasswordMember(
				encryption_key,
				  reg_mobile,
				  identifying_code,
				  newpwd);
		// Same pattern as sendSms: null means failure, otherwise the JSON is parsed into
		// GetPasswordS2C and handed to the UI thread.
		if(data == null){
			  showDialog();
		  }else{
			 GetPasswordS2C response = JSON.parseObject(data.toString(), GetPasswordS2C.class);
			  System.out.println(response.toString());
			  resetPasswordUpdate(response);
		  }
	}
	
	@UiThread
	void showDialog() {
		DisplayUtil.showToast(getResources().getString(R.string.system_error_hint), this);
	}
	@UiThread
	void resetPasswordUpdate(GetPasswordS2C response){
		// Both branches show msginfo, but only msg 0 closes the screen; other values leave it open
		// so the user can correct input and retry.
		if (response.msg == 0) {
			DisplayUtil.showToast(response.msginfo, this);
			 finish();
		}else{
			DisplayUtil.showToast(response.msginfo, this);
		}
	}
	

}
