/*
 * Registration step where the user picks how many years they have smoked, from 1 to 20, on a
 * vertical ruler; the pick is saved through SaveRegistInfo as smoke time. Each onResume looks up
 * the views, picks a default from the member header, shows the saved or default value, schedules a
 * scroll to it and wires the buttons. The ruler cells are built only once, 300 ms after the first
 * resume. Lifting a finger from the ruler reads the vertical offset a second later and saves the
 * matching year. Next opens RegistThreePage_, and login clears the saved registration fields and
 * goes to login.
 */
package com.example.lbquitsmoke.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.lbquitsmoke.R;
import com.example.lbquitsmoke.activity.utils.ActivityStack;
import com.example.lbquitsmoke.db.save.data.SaveRegistInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class RegistTwoPage extends Activity {
	
	// 定义统计的唯一标识
	private String mPageName = "ZHUCEKQJYZL2";
	private Context mContext;
	ActivityStack activityStack;
	
	private LinearLayout rulerlayout;
	private ScrollView ruler;
	
	private ImageView btn_back;
	private Button btn_next;
	private Button btn_login;
	private TextView user_height_value;
	/**
	 * Default years; initViews replaces it by header code, and it keeps its current value if the
	 * header matches none of "1" to "4".
	 */
	private String defaultSmokeTime = "17";
	
	/**
	 * Set to 21 in initViews: cells 1 to 20 are drawn, and a reading of 21 is clamped to 20.
	 */
	private int maxNum;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist_two);
		mContext = this;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(mContext);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(mContext);

		/********************** 标尺 *****************************/
		
		rulerlayout = (LinearLayout) findViewById(R.id.vruler_layout);
		// Cell building is posted 300 ms ahead and done once. The ruler is only found in
		// initViews, which runs right after this block, and constructRuler needs its height.
		if (isFirst) {
			new Handler().postDelayed(new Runnable() {
				public void run() {
					constructRuler();
				}
			}, 300);
			isFirst = false;
		}
		/********************** 标尺 *****************************/
		
		initViews();
		// This runs on every resume, so the activity is pushed onto the stack again each time.
		activityStack = ActivityStack.getInstance();// 获取Activity的栈，可以压出或压入
		activityStack.pushActivity(this);// 当前的Activity
		
		btn_next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HashMap<String, String> map = new HashMap<String, String>();  
				MobclickAgent.onEvent(getApplicationContext(), "ZHUCEKQJYZL2_XYB", map);
				Intent intent = new Intent(getApplicationContext(), RegistThreePage_.class);
				startActivity(intent);
			}
		});
		
		btn_login.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HashMap<String, String> map = new HashMap<String, String>();  
				MobclickAgent.onEvent(getApplicationContext(), "ZHUCESY-ZJDL", map);
				
				SaveRegistInfo.setSmoke_time(getApplicationContext(), "");
				SaveRegistInfo.setSmoke_day_num(getApplicationContext(), "");
				SaveRegistInfo.setMemeberHeader(getApplicationContext(), "");
				SaveRegistInfo.setSmoke_day_num_target(getApplicationContext(), "");
				
				activityStack.popActivity();
				Intent intent = new Intent(getApplicationContext(), LoginActivity_.class);
				startActivity(intent);
				finish();
			}
		});
		
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	/* 滚动 */
	private void scroll(String smokeTime) {
		// Uses the same mapping as the horizontal ruler, on y: year n goes to (n-1)*200 + 100, so
		// the default "17" scrolls to 3300.
		ruler.smoothScrollTo(0, (Integer.valueOf(smokeTime) - 1) * 200 + 100);
	}
	
	private boolean isFirst = true;
	
	protected void initViews() {
	
		maxNum = 21;
		
		// Header "1" gives 15, "2" gives 12, "3" gives 8 and "4" gives 10.
		if (SaveRegistInfo.getMemeberHeader(getApplicationContext()).equals("1")) {// 重度
			defaultSmokeTime = "15";
		} else if (SaveRegistInfo.getMemeberHeader(getApplicationContext()).equals("2")) { // 中度
			defaultSmokeTime = "12";
		} else if (SaveRegistInfo.getMemeberHeader(getApplicationContext()).equals("3")) {// 轻度
			defaultSmokeTime = "8";
		} else if (SaveRegistInfo.getMemeberHeader(getApplicationContext()).equals("4")) {// 戒除
			defaultSmokeTime = "10";
		} 
		
		user_height_value = (TextView) findViewById(R.id.user_height_value);
		// With no saved value, the default is shown and saved at once, so moving on without
		// touching the ruler still stores a year.
		if (SaveRegistInfo.getSmoke_time(getApplicationContext()).equals("")) {// 为空时
			user_height_value.setText(defaultSmokeTime);
			
			// On the first resume, the 400 ms delay puts this scroll after the 300 ms
			// constructRuler post, so the cells exist when it runs.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					scroll(defaultSmokeTime);
				}
			}, 400);
			
			SaveRegistInfo.setSmoke_time(getApplicationContext(), defaultSmokeTime);
		} else {
			user_height_value.setText(SaveRegistInfo.getSmoke_time(getApplicationContext()));
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					scroll(SaveRegistInfo.getSmoke_time(getApplicationContext()));
				}
			}, 400);
		}
		
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_back = (ImageView) findViewById(R.id.btn_back);
		
	
		
		/********************** 标尺 *****************************/
		ruler = (ScrollView) findViewById(R.id.vruler);
		ruler.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:

					break;
				case MotionEvent.ACTION_MOVE:

					break;
				case MotionEvent.ACTION_UP:

					// The value is read 1 s after the finger lifts, so the ruler has settled after
					// a fling.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							// Example: scrollY 3350 gives 3350 / 200 = 16 by integer division,
							// plus 1 gives year 17.
							int currentNum = (int) (Math.ceil(ruler.getScrollY() / 200) + 1);
							if (currentNum == maxNum)
								currentNum = maxNum - 1;
							user_height_value.setText(String.valueOf(currentNum));
							SaveRegistInfo.setSmoke_time(getApplicationContext(), String.valueOf(currentNum));
						};
					}, 1000);

					break;
				default:
					break;
				}
				// Returning false lets the ScrollView handle the touch and keep scrolling.
				return false;
			}
		});
		/********************** 标尺 *****************************/

	}


	
	/**
	 * 画尺子 （纵向）
	 */
	private void constructRuler() {

		int rulerHeight = ruler.getHeight();// 获取标尺总高度
		// Doubling and then dividing by 4 makes each spacer half the ruler height; a 1000 px ruler
		// gets 500 px spacers at top and bottom.
		rulerHeight = rulerHeight * 2;
		
		// 添加空白标尺
		View topview = LayoutInflater.from(this).inflate(R.layout.blankvrulerunit, null);
		topview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, rulerHeight / 4));
		rulerlayout.addView(topview);
		// Cells 1 to 20, each 200 px tall and labeled with the year count followed by 年.
		for (int i = 1; i < maxNum; i++) {

			View view = LayoutInflater.from(this).inflate(R.layout.vrulerunit, null);
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 200));
			TextView tv = (TextView) view.findViewById(R.id.vrulerunit);
			tv.setText(i + "年");
			rulerlayout.addView(view);
		}

		View bottomview = LayoutInflater.from(this).inflate(R.layout.blankvrulerunit, null);
		bottomview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, rulerHeight / 4));
		rulerlayout.addView(bottomview);
	}

}
