/*
 * Shows the instructions screen through AndroidAnnotations, which binds the two rows and the back
 * button by id and sends their clicks to the methods of the same names. Each row logs a
 * MobclickAgent event with the user's nickname and id. It then opens SettingWebViewActivity_ with
 * a title string and an operation_type number, 1 or 2, for that activity to read. Analytics page
 * tracking follows onResume and onPause, and the ActivityStack push happens in onStart.
 */
package com.example.lbquitsmoke.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.lbquitsmoke.R;
import com.example.lbquitsmoke.activity.utils.ActivityStack;
import com.example.lbquitsmoke.db.save.data.SaveUserInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_setting_operation) 
public class SettingOperationActivity extends Activity  {
	private Context mContext;
	ActivityStack activityStack;
	@ViewById(R.id.ll_app_operation)
	LinearLayout ll_app_operation;
	@ViewById(R.id.ll_vecation_operation)
	LinearLayout ll_vecation_operation;
	@ViewById(R.id.btn_back)
	ImageView btn_back;
	/**
	 * Passed to both onPageStart and onPageEnd, which pairs them for this screen.
	 */
	private String mPageName ="GERENSZCZSM";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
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
		// Because this runs in onStart, returning from a screen a row opened calls pushActivity
		// again.
		activityStack = ActivityStack.getInstance();
		activityStack.pushActivity(this);
	}
	
	
	@Click
	void ll_vecation_operation(){
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("NickName", "用户昵称："+SaveUserInfo.getNickName(this));
			map.put("UserID", "用户ID："+SaveUserInfo.getUserId(this));
			MobclickAgent.onEvent(this, "GERENSZ_CZSMAPP", map);
			Intent intent = new Intent(getApplicationContext(), SettingWebViewActivity_.class);
			intent.putExtra("OperationTitle", getResources().getString(R.string.setting_operation_vecation));
			// Type 1 goes with the setting_operation_vecation title, and type 2 below goes with
			// setting_operation_app.
			intent.putExtra("operation_type", 1);
			startActivity(intent);
	}
	
	@Click
	void ll_app_operation(){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("NickName", "用户昵称："+SaveUserInfo.getNickName(this));
		map.put("UserID", "用户ID："+SaveUserInfo.getUserId(this));
		// Event ids differ per row while the attribute map is built the same way.
		MobclickAgent.onEvent(this, "GERENSZ_CZSMFHTZ", map);
		Intent intent = new Intent(getApplicationContext(), SettingWebViewActivity_.class);
		intent.putExtra("OperationTitle", getResources().getString(R.string.setting_operation_app));
		intent.putExtra("operation_type", 2);
		startActivity(intent);
	}
	@Click
	void btn_back(){
		// Closes only this screen; the settings screen below it in the back stack shows again.
		finish();
	}
	
	
}
