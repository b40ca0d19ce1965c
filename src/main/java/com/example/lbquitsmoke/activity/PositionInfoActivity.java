/*
 * Shows a grid of position titles fetched from LBDataManager, above four year radio buttons that
 * each make only their own marker image visible. onStart registers the activity, resets the
 * markers to year 1, and then either shows a no-network alert or calls getPositionResponse on a
 * background thread. That method passes the result to getPositionUpdate on the UI thread, which
 * binds the titles to a GridAdapter. The year buttons only toggle images and never reload data.
 */
package com.example.lbquitsmoke.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;

import cn.jpush.android.api.JPushInterface;

import com.example.lbquitsmoke.R;
import com.example.lbquitsmoke.activity.utils.ActivityStack;
import com.example.lbquitsmoke.activity.utils.ToolUtils;
import com.example.lbquitsmoke.adapter.GridAdapter;
import com.example.lbquitsmoke.db.data.LBDataManager;
import com.example.lbquitsmoke.net.msg.user.PositionMsgS2C;
import com.example.lbquitsmoke.parser.utils.DisplayUtil;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_position_info)
public class PositionInfoActivity extends Activity {
	private final String mPageName = "HYSQActivity";
	 @ViewById(R.id.btn_back)
	ImageView btn_back;
	 GridAdapter gridAdapter;
	 @ViewById(R.id.gridview_pos)
	 GridView gridview_pos;
	 @ViewById(R.id.img_mine_years1)
	 ImageView img_mine_years1;
	 @ViewById(R.id.img_mine_years2)
	 ImageView img_mine_years2;
	 @ViewById(R.id.img_mine_years3)
	 ImageView img_mine_years3;
	 @ViewById(R.id.img_mine_years4)
	 ImageView img_mine_years4;
	 @ViewById(R.id.radio_years1)
		 RadioButton radio_years1;
	 @ViewById(R.id.radio_years2)
	 RadioButton radio_years2;
	 @ViewById(R.id.radio_years3)
	 RadioButton radio_years3;
	 @ViewById(R.id.radio_years4)
	 RadioButton radio_years4;
		private Context mContext;
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}
	ActivityStack activityStack;

		@Override
		protected void onStart() {
			super.onStart();
			activityStack = ActivityStack.getInstance();
			activityStack.pushActivity(this);
			// Runs on every onStart, so returning to this screen resets the markers to year 1 and
			// fetches the data again.
			initView();
			// With no network only the alert is shown and no request is made.
			if (!ToolUtils.checkNet(this)) {
				ToolUtils.alertDialog(this);
			} else {
				getPositionResponse();
			}
		}
	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
	/**
	初始化年信息
	*/
	public void initView(){
		// Exactly one of the four markers is visible at a time, and each radio handler below keeps
		// that rule for its own year.
		img_mine_years1.setVisibility(View.VISIBLE);
		img_mine_years2.setVisibility(View.INVISIBLE);
		img_mine_years3.setVisibility(View.INVISIBLE);
		img_mine_years4.setVisibility(View.INVISIBLE);
	}
	@Click
	void btn_back(){
		finish();
	}
	@Click
	void radio_years1(){
		img_mine_years1.setVisibility(View.VISIBLE);
		img_mine_years2.setVisibility(View.INVISIBLE);
		img_mine_years3.setVisibility(View.INVISIBLE);
		img_mine_years4.setVisibility(View.INVISIBLE);
	}
	
	@Click
	void radio_years2(){
		img_mine_years1.setVisibility(View.INVISIBLE);
		img_mine_years2.setVisibility(View.VISIBLE);
		img_mine_years3.setVisibility(View.INVISIBLE);
		img_mine_years4.setVisibility(View.INVISIBLE);
	}
	@Click
	void radio_years3(){
		img_mine_years1.setVisibility(View.INVISIBLE);
		img_mine_years2.setVisibility(View.INVISIBLE);
		img_mine_years3.setVisibility(View.VISIBLE);
		img_mine_years4.setVisibility(View.INVISIBLE);
	}
	@Click
	void radio_years4(){
		img_mine_years1.setVisibility(View.INVISIBLE);
		img_mine_years2.setVisibility(View.INVISIBLE);
		img_mine_years3.setVisibility(View.INVISIBLE);
		img_mine_years4.setVisibility(View.VISIBLE);
	}
	/**
	 * 获取位置数据
	 */
	@Background
	void getPositionResponse() {
		// Runs off the UI thread; the response goes straight to getPositionUpdate, which touches
		// the views on the UI thread.
		PositionMsgS2C response = LBDataManager.getPositionInfo(getApplicationContext());
		getPositionUpdate(response);

	}



	@UiThread
	void getPositionUpdate(PositionMsgS2C response) {

		// msg 0 means success; any other value shows the server's msginfo and leaves the grid as
		// it was.
		if (response.msg == 0) {
			
			// A new adapter is made for each response, so fetching again on every onStart replaces
			// the grid contents rather than adding to them.
			gridAdapter = new GridAdapter(getApplicationContext());
			gridAdapter.bindData(response.title);
			gridview_pos.setAdapter(gridAdapter);
			
		} else {
			DisplayUtil.showToast(response.msginfo, getApplicationContext());
		}

	}

}
