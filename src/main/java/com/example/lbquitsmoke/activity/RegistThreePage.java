/*
 * Registration step where the user picks a daily cigarette count, from 1 to 40, on a horizontal
 * ruler; the pick is stored through SaveRegistInfo. Each onResume calls initView, which picks a
 * default from the stored member header, shows either that default or the saved count, and
 * schedules a scroll of the ruler to it. The ruler cells are built once, in onWindowFocusChanged,
 * when the ruler has a width. Lifting a finger from the ruler reads the scroll offset a second
 * later, turns it into a count and saves it. btn_next logs the stored values to Umeng and opens
 * the next step, and btn_login clears the saved registration fields and goes to login.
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
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.lbquitsmoke.R;
import com.example.lbquitsmoke.activity.utils.ActivityStack;
import com.example.lbquitsmoke.db.save.data.SaveRegistInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.HashMap;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class RegistThreePage extends Activity {

	// 定义统计的唯一标识
	private String mPageName = "ZHUCEKQJYZL3";
	private Context mContext;
	ActivityStack activityStack;

	/** 标尺 */
	private LinearLayout rulerlayout;
	private HorizontalScrollView ruler;

	@ViewById(R.id.btn_next)
	Button btn_next;

	@ViewById(R.id.tv_hint_title)
	TextView tv_hint_title;

	@ViewById(R.id.tv_advice)
	TextView tv_advice;

	@ViewById(R.id.btn_login)
	Button btn_login;

	@ViewById(R.id.btn_back)
	ImageView btn_back;

	private long time = 0;

	private boolean isFirst = true;
	private TextView user_birth_value;
	/**
	 * Set to 41 in initView; the ruler shows cells 1 to maxNum-1, and a reading of maxNum from the
	 * scroll offset is pulled back to maxNum-1.
	 */
	private int maxNum;// 最大数量
	/**
	 * Width of the ruler view, read on first focus and used to make each of the two blank end
	 * spacers half that width.
	 */
	private int screenWidth;// 屏幕宽度
	private LinearLayout all_layout;

	/**
	 * Default daily count; initView replaces it by header code, and it keeps its current value if
	 * the header matches none of "1" to "4".
	 */
	private String numbers = "10";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist_three);
		mContext = this;

	}

	void initView() {

		maxNum = 41;

		// Header "1" gives 30, "2" and "4" give 20, and "3" gives 15.
		if (SaveRegistInfo.getMemeberHeader(getApplicationContext()).equals("1")) {// 重度
			numbers = "30";
		} else if (SaveRegistInfo.getMemeberHeader(getApplicationContext()).equals("2")) { // 中度
			numbers = "20";
		} else if (SaveRegistInfo.getMemeberHeader(getApplicationContext()).equals("3")) {// 轻度
			numbers = "15";
		} else if (SaveRegistInfo.getMemeberHeader(getApplicationContext()).equals("4")) {// 戒除
			numbers = "20";
		}

		// initView runs on every onResume, so this activity is pushed onto the shared stack again
		// each time it resumes.
		activityStack = ActivityStack.getInstance();// 获取Activity的栈，可以压出或压入
		activityStack.pushActivity(this);// 当前的Activity

		user_birth_value = (TextView) findViewById(R.id.user_birth_value);
		// With no saved count, the default is shown and saved at once, so btn_next still reports a
		// count if the ruler is never touched.
		if (SaveRegistInfo.getSmoke_day_num(getApplicationContext()).equals("")) {// 为空时
			user_birth_value.setText(numbers);
			// The scroll is deferred by 100 ms instead of running here, because the ruler cells
			// are only added once the window gains focus.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					scroll(numbers);
				}
			}, 100);

			SaveRegistInfo.setSmoke_day_num(getApplicationContext(), numbers);
		} else {
			user_birth_value.setText(SaveRegistInfo.getSmoke_day_num(getApplicationContext()));
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					scroll(SaveRegistInfo.getSmoke_day_num(getApplicationContext()));
				}
			}, 100);
			
		}

		tv_hint_title.setText(R.string.tv_three_title);
		tv_advice.setVisibility(View.GONE);
		/********************** 标尺 *****************************/
		ruler = (HorizontalScrollView) findViewById(R.id.birthruler);
		rulerlayout = (LinearLayout) findViewById(R.id.ruler_layout);
		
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

					// The value is read 1 s after the finger lifts, so any fling has had time to
					// move the ruler.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							// Example: scrollX 650 gives 650 / 200 = 3 by integer division, ceil
							// keeps 3, and adding 1 gives a count of 4.
							int currentNum = (int) (Math.ceil(ruler.getScrollX() / 200) + 1);
							// An offset at or past the start of the last cell gives 41; it is
							// clamped to 40, the last labeled cell.
							if (currentNum == maxNum)
								currentNum = maxNum - 1;
							user_birth_value.setText(String.valueOf(currentNum));
							SaveRegistInfo.setSmoke_day_num(getApplicationContext(), String.valueOf(currentNum));
						};
					}, 1000);

					break;
				default:
					break;
				}
				// Returning false leaves the touch to the HorizontalScrollView, so it still
				// scrolls.
				return false;
			}
		});
		/********************** 标尺 *****************************/
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The cells are built only on the first focus change: the ruler has a measured width by
		// then, and building once keeps cells from being added twice.
		if (isFirst) {
			// 获取滚动条宽度-以便自适应
			screenWidth = ruler.getWidth();

			constructRuler();

			isFirst = false;
		}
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
		initView();
	}

	
	private void scroll(String smokeDayNum) {
		// Count n maps to (n-1)*200 + 100, the middle of its 200 px cell; for example "20" scrolls
		// to 3900, which the touch handler reads back as 3900/200 + 1 = 20. A non-numeric string
		// throws NumberFormatException.
		ruler.smoothScrollTo((Integer.valueOf(smokeDayNum) - 1) * 200 + 100, 0);
	}

	private void constructRuler() {

		Date date = new Date();
		if (date.getYear() < 2015) {
		}
		// 添加空白标尺
		View leftview = LayoutInflater.from(this).inflate(R.layout.blankhrulerunit, null);
		leftview.setLayoutParams(new ViewGroup.LayoutParams(screenWidth / 2, ViewGroup.LayoutParams.FILL_PARENT));
		rulerlayout.addView(leftview);

		// Cells 1 to 40, each 200 px wide and labeled with its count followed by 支.
		for (int i = 1; i < maxNum; i++) {

			View view = LayoutInflater.from(this).inflate(R.layout.hrulerunit, null);
			view.setLayoutParams(new ViewGroup.LayoutParams(200, ViewGroup.LayoutParams.FILL_PARENT));
			TextView tv = (TextView) view.findViewById(R.id.hrulerunit);
			tv.setText(i + "支");
			rulerlayout.addView(view);
		}

		View rightview = LayoutInflater.from(this).inflate(R.layout.blankhrulerunit, null);
		rightview.setLayoutParams(new ViewGroup.LayoutParams(screenWidth / 2, ViewGroup.LayoutParams.FILL_PARENT));
		rulerlayout.addView(rightview);

	}

	@Click
	void btn_next() {
		// The three stored registration values go into the Umeng event as attributes.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("身份", SaveRegistInfo.getMemeberHeader(getApplicationContext()));
		map.put("年龄", SaveRegistInfo.getSmoke_time(getApplicationContext()));
		map.put("抽烟量", SaveRegistInfo.getSmoke_day_num(getApplicationContext()));
		MobclickAgent.onEvent(getApplicationContext(), "ZHUCEKQJYZL3_XYB", map);

		// Opens the AndroidAnnotations-generated RegistFourPage_; this activity is not finished,
		// so going back returns here.
		Intent intent = new Intent(getApplicationContext(), RegistFourPage_.class);
		startActivity(intent);
	}

	@Click
	void btn_login() {
		HashMap<String, String> map = new HashMap<String, String>();
		MobclickAgent.onEvent(getApplicationContext(), "ZHUCESY-ZJDL", map);

		// All four registration fields are cleared, so a new registration starts again from the
		// defaults.
		SaveRegistInfo.setSmoke_time(getApplicationContext(), "");
		SaveRegistInfo.setSmoke_day_num(getApplicationContext(), "");
		SaveRegistInfo.setMemeberHeader(getApplicationContext(), "");
		SaveRegistInfo.setSmoke_day_num_target(getApplicationContext(), "");

		activityStack.popActivity();
		Intent intent = new Intent(getApplicationContext(), LoginActivity_.class);
		startActivity(intent);
		finish();
	}

	@Click
	void btn_back() {
		finish();
	}

}
