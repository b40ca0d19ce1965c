/*
 * Single screen that edits either the nickname or the signature, chosen by the "nickandsignature"
 * extra. onResume sets the hint, title, analytics page name and length limit for the chosen mode.
 * btn_sure checks that the input is not empty and sends it in the background, with the other field
 * left empty. On msg 0, updateUpdateNickname saves only the edited value locally and closes the
 * screen.
 */
package com.example.lbquitsmoke.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.lbquitsmoke.R;
import com.example.lbquitsmoke.activity.utils.ActivityStack;
import com.example.lbquitsmoke.activity.utils.ToolUtils;
import com.example.lbquitsmoke.db.data.LBDataManager;
import com.example.lbquitsmoke.db.save.data.SaveUserInfo;
import com.example.lbquitsmoke.net.msg.user.UpdateNicknameMsgS2C;
import com.example.lbquitsmoke.parser.utils.DisplayUtil;
import com.umeng.analytics.MobclickAgent;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_mine_update_nickname_qianming)
public class MineUpdateNickXuanActivity extends Activity {

	ActivityStack activityStack;
	@ViewById(R.id.btn_sure)
	Button btn_sure;
	
	@ViewById(R.id.et_descript)
	EditText et_descript;
	@ViewById(R.id.tv_title)
	TextView tv_title;
	
	String nickname;
	String signature;
	String encryption_key;
	
	private Context mContext;
	/**
	 * Replaced in onResume before onPageStart, so onPause ends the same page name that was
	 * started.
	 */
	private String mPageName = "HYSQActivity";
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
		
		encryption_key = ToolUtils.getEncryptionKey(getApplicationContext());
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(mContext);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(mContext);
		
		// The hint shows the current saved value; the input is capped at 10 characters for a
		// nickname and 16 for a signature.
		if(getIntent().getStringExtra("nickandsignature").equals("nickname"))
		{
			et_descript.setHint(SaveUserInfo.getNickName(getApplicationContext()));
			tv_title.setText("修改昵称");
			mPageName = "XGNCActivity";
			et_descript.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
		}else if(getIntent().getStringExtra("nickandsignature").equals("signature"))
		{
			et_descript.setHint(SaveUserInfo.getSignature(getApplicationContext()));
			tv_title.setText("修改签名");
			mPageName = "XGQMActivity";
			et_descript.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
		}	
		MobclickAgent.onPageStart(mPageName);
	}
	
	@Click
	void btn_sure()
	{
		if(getIntent().getStringExtra("nickandsignature").equals("nickname"))
		{
			nickname = et_descript.getText().toString();
			if(nickname.equals(""))
			{
				DisplayUtil.showToast("请输入昵称~", getApplicationContext());
			}else{
				getUpdateNickname("",nickname);
			}
		}else if(getIntent().getStringExtra("nickandsignature").equals("signature"))
		{
			signature = et_descript.getText().toString();
			if(signature.equals(""))
			{
				DisplayUtil.showToast("请输入签名~", getApplicationContext());
			}else{
				getUpdateNickname(signature,"");
			}
		}
		
	}
	
	@Background
	void getUpdateNickname(String signature,String nickname){
		
		Object object = LBDataManager.updateNickname(encryption_key, SaveUserInfo.getUserId(getApplicationContext()), signature, nickname);
		if(null == object)
		{
			showDialog();
		}else{
			UpdateNicknameMsgS2C response = JSON.parseObject(object.toString(),UpdateNicknameMsgS2C.class);
			System.out.println(response.toString());
			updateUpdateNickname(response);
		}
		
	}
	
	@UiThread
	void showDialog()
	{
		DisplayUtil.showToast(getResources().getString(R.string.system_error_hint), getApplicationContext());
	}
	
	@UiThread
	void updateUpdateNickname(UpdateNicknameMsgS2C response)
	{
		if(response.msg == 0){
			if(getIntent().getStringExtra("nickandsignature").equals("nickname"))
			{
				SaveUserInfo.saveNickName(getApplicationContext(), nickname);
				
			}else if(getIntent().getStringExtra("nickandsignature").equals("signature"))
			{
				SaveUserInfo.saveSignature(getApplicationContext(), signature);
			}
			finish();
		}else{
			DisplayUtil.showToast(getResources().getString(R.string.system_error_hint), getApplicationContext());
		}
	}
	public void back(View v){
		
		finish();
	}
}
