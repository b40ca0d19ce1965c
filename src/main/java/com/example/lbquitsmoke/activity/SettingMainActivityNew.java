/*
 * Shows the personal settings screen, whose rows open an about page and an instructions page, or
 * queue a file download through the system DownloadManager. onCreate routes every row and the back
 * button to the one onClick handler. onResume starts analytics and push tracking, pushes the
 * activity onto ActivityStack and registers a fresh inner receiver for download broadcasts.
 * onPause unregisters that receiver, so the field always holds the receiver that is currently
 * registered.
 */
package com.example.lbquitsmoke.activity;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.example.lbquitsmoke.R;
import com.example.lbquitsmoke.activity.utils.ActivityStack;
import com.example.lbquitsmoke.activity.utils.ToolUtils;
import com.example.lbquitsmoke.db.save.data.SaveUserInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class SettingMainActivityNew extends Activity implements View.OnClickListener{
	private Context mContext;
	ActivityStack activityStack;
	private DownLoadCompleteReceiver receiver;
	/**
	 * The same name goes to onPageStart and onPageEnd so that MobclickAgent can pair the two calls
	 * for this screen.
	 */
	private String mPageName ="GERENSZ";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_main);
		mContext = this;
		// Fetched once here, before any click can reach the download row that enqueues through it.
		downManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		findViewById(R.id.rel_mine_about).setOnClickListener(this);
		findViewById(R.id.rel_mine_instructions).setOnClickListener(this);
		findViewById(R.id.rel_mine_pp).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
        MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(mContext);
        activityStack = ActivityStack.getInstance();
		activityStack.pushActivity(this);
		JPushInterface.onResume(this);
		// The receiver is registered here and removed in onPause, so download toasts appear only
		// while this screen is in the foreground.
		receiver = new DownLoadCompleteReceiver();
		IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		filter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
		registerReceiver(receiver, filter);
	}
	@Override
	protected void onPause() {
		super.onPause();
        MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(mContext);
		JPushInterface.onPause(this);
		unregisterReceiver(receiver);
	}

	RelativeLayout rel_mine_pp;
	RelativeLayout rel_mine_about;
	RelativeLayout rel_mine_instructions;
	ImageView btn_back;
	/**
	 * The remote file queued by the download row, then the notification description, the toast
	 * shown on enqueue and the toast shown on completion.
	 */
	String PP_ZHUSHOU_URL="https://ucdl.25pp.com/fs01/union_pack/PPAssistant_40828_PP_57.apk";
	String PP_ZHUSHOU_UPDATE="PP助手正在下载";
	String PP_ZHUSHOU_UPDATE_HINTE="正在下载\'PP助手\'";
	String PP_ZHUSHOU_SUCCESS="PP助手的下载任务已经完成！";
	DownloadManager downManager;
	/**
	 * Holds the id returned by the last enqueue; each later tap overwrites it.
	 */
	long id;
	@Override
	public void onClick(View v) {
		// The request is built on every click, but only the download row's case passes it to the
		// DownloadManager.
		Request request = new Request(Uri.parse(PP_ZHUSHOU_URL));	
		// Wi-Fi only and no roaming, so on mobile data the download waits in the queue.
		request.setAllowedNetworkTypes(Request.NETWORK_WIFI);
		request.setNotificationVisibility(Request.VISIBILITY_VISIBLE);
		request.setTitle("下载");
		request.setDescription(PP_ZHUSHOU_UPDATE);
		request.setAllowedOverRoaming(false);
		// Saved as "mydown" in this app's external Downloads directory.
		request.setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, "mydown");
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.rel_mine_about:
			// Both analytics events carry the nickname and user id from SaveUserInfo, each
			// prefixed with a label.
			HashMap<String, String> map1 = new HashMap<String, String>();
			map1.put("NickName", "用户昵称："+SaveUserInfo.getNickName(this));
			map1.put("UserID", "用户ID："+SaveUserInfo.getUserId(this));
			MobclickAgent.onEvent(this, "GERENSZ_GYLB", map1);
			Intent intentabout = new Intent(getApplicationContext(), AboutLanbaiActivity_.class);
			startActivity(intentabout);
			break;
		case R.id.rel_mine_instructions:
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("NickName", "用户昵称："+SaveUserInfo.getNickName(this));
			map.put("UserID", "用户ID："+SaveUserInfo.getUserId(this));
			MobclickAgent.onEvent(this, "GERENSZ_CZSM", map);
			Intent intent = new Intent(getApplicationContext(), SettingOperationActivity_.class);
			startActivity(intent);
			break;
		case R.id.rel_mine_pp:
			// Every tap enqueues a new, separate download.
			id = downManager.enqueue(request);
			ToolUtils.showToast(getApplicationContext(), PP_ZHUSHOU_UPDATE_HINTE);
			break;
		default:
			break;
		}
	   
	}
	
	
	
	private class DownLoadCompleteReceiver extends BroadcastReceiver
	{
	 public void onReceive(Context context, Intent intent)
	 {
	  // The filter from onResume admits only these two actions.
	  if(intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
	  {
	   intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
	   Toast.makeText(getApplicationContext(),PP_ZHUSHOU_SUCCESS,Toast.LENGTH_SHORT).show();
	   
	  }else if(intent.getAction().equals(DownloadManager.ACTION_NOTIFICATION_CLICKED))
	  {
	   Toast.makeText(getApplicationContext(),"别瞎点！！！",Toast.LENGTH_SHORT).show();
	  }
	 }
	}
	
}
