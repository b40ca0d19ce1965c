/*
 * Runs a breath-strength test. Pressing the start button starts CapacityChallengThread and an
 * animation in a local WebView page. The thread's messages reach BallonHandler, which adds each
 * sound level to a running total and moves the animation at set levels. When the level drops after
 * a blow, the handler sends the duration and average level to the server through
 * challengeCapacity. A reply opens ChallengeResualtActivity_ with the server's values and closes
 * this screen. A failed request starts a 30-second timer that opens the result screen with zero
 * scores. The values shown are also copied into BLApplication's static fields.
 */
package com.example.lbquitsmoke.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.example.lbquitsmoke.BLApplication;
import com.example.lbquitsmoke.R;
import com.example.lbquitsmoke.activity.utils.ActivityStack;
import com.example.lbquitsmoke.activity.utils.CapacityChallengThread;
import com.example.lbquitsmoke.activity.utils.ChallageDialogOne;
import com.example.lbquitsmoke.activity.utils.ToolUtils;
import com.example.lbquitsmoke.db.data.LBDataManager;
import com.example.lbquitsmoke.db.save.data.SaveUserInfo;
import com.example.lbquitsmoke.net.msg.user.ChallengeCapacityMsgS2C;
import com.example.lbquitsmoke.parser.utils.DisplayUtil;
import com.umeng.analytics.MobclickAgent;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * 肺功
 * 
 */
@EActivity(R.layout.activity_challenge)
public class ChallengeActivity extends Activity {
	/**
	 * Page name sent to MobclickAgent on page start in onResume and on page end in onPause.
	 */
	private final String mPageName = "JIEYANTZFH";
	public String encryption_key;
	@ViewById(R.id.btn_challenge_start)
	Button btn_challenge_start;
	@ViewById(R.id.btn_back)
	ImageView btn_back;
	@ViewById(R.id.webView_challenge)
	WebView webView_challenge;

	ActivityStack activityStack;

	/**
	 * startTime is set on each press of the start button; totalTime is the time from that press to
	 * the latest level reading.
	 */
	private long startTime;
	private long endTime;
	private long totalTime;
	/**
	 * Holds the latest positive reading, or 0, until a blow ends; then it holds that blow's
	 * average.
	 */
	private int capacity_num = 0;
	private int volume;
	public String time_capacity;
	public String decibel_capacity;
	private CapacityChallengThread capacityChallengeThread;
	// 上下文对象
	private Context mContext;
	/**
	 * Set once a reading reaches 75 to 99; a later reading below 50 while it is set ends the blow.
	 */
	public boolean isBlowing = false;
	/**
	 * Sum of every reading since the test was started; it is reset only when the gated start runs.
	 */
	int totalVolume = 0;
	/**
	 * Lets one press start a test; cleared on start and set again in onPause.
	 */
	public boolean challageButtonBoo = true;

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
		JPushInterface.onResume(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		activityStack = ActivityStack.getInstance();
		activityStack.pushActivity(this);
		// The flag is saved as false before the dialog opens, so the dialog shows once until
		// something saves the flag as true again.
		if (SaveUserInfo.getShowDialogBoo(getApplicationContext())) {
			SaveUserInfo.saveShowDialogBoo(getApplicationContext(), false);
			ChallageDialogOne dialog = new ChallageDialogOne(
					ChallengeActivity.this);
			Window dialogWindow = dialog.getWindow();
			dialogWindow.setWindowAnimations(R.style.dialogWindowAnim);
			dialogWindow.setGravity(Gravity.CENTER);
			dialog.showDialog(ChallengeActivity.this);
		}
		// A new thread object is built on each start. Its handler is created here on the main
		// thread, so its messages are handled on the UI thread.
		capacityChallengeThread = new CapacityChallengThread(
				new BallonHandler());
		CompentOnTouch cot = new CompentOnTouch();
		encryption_key = ToolUtils.getEncryptionKey(getApplicationContext());
		btn_challenge_start.setOnTouchListener(cot);
		initView();
	}

	@SuppressLint("SetJavaScriptEnabled")
	void initView() {
		// JavaScript must be on because the handler drives the page by calling start(), slow1(),
		// fast2() and stop() through loadUrl.
		webView_challenge.getSettings().setJavaScriptEnabled(true);
		webView_challenge.getSettings().setSupportZoom(true);
		webView_challenge.getSettings().setBuiltInZoomControls(true);
		webView_challenge.loadUrl("file:///android_asset/rocket.html");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(mContext);
		JPushInterface.onPause(this);
		// Reopening the screen allows a new test, and the measuring thread is stopped while the
		// screen is hidden.
		challageButtonBoo = true;
		if (capacityChallengeThread != null) {
			capacityChallengeThread.stopThead();
			isBlowing = false;
		}
	}

	// 点击返回
	@Click
	void btn_back() {

		if (capacityChallengeThread != null) {
			capacityChallengeThread.stopThead();
		}
		finish();
	}

	/**
	 * 测试肺容量接口
	 */
	@Background
	void challengeCapacity(String time_capacity, String decibel_capacity) {
		// Runs off the UI thread; a null result starts the 30-second timer instead of showing an
		// error.
		Object result = LBDataManager.challengeCapacity(encryption_key,
				SaveUserInfo.getUserId(getApplicationContext()), time_capacity,
				decibel_capacity);
		if (result == null) {
			new Thread(run).start();

		} else {
			ChallengeCapacityMsgS2C response = JSON.parseObject(
					result.toString(), ChallengeCapacityMsgS2C.class);
			System.out.println(response.toString());
			challengeCapacityResponse(response);
		}
	}

	/**
	 * Built while the activity is constructed on the main thread, so handleMessage runs on the UI
	 * thread and may start activities.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) { // 30s
				BLApplication.challengeBoo = true;
				btn_challenge_start.setFocusable(true);
				// Opens the result screen with the timeout text and zero scores, stores the same
				// values in BLApplication, then closes this screen.
				startActivity(
						new Intent(getApplicationContext(),
								ChallengeResualtActivity_.class).putExtra(
								"discription", "连接服务器超时请稍等再试~").putExtra(
								"vital_score", "0").putExtra("vital_capacity",
								"0"));
				BLApplication.discription = "连接服务器超时请稍等再试~";
				BLApplication.vital_capacity = "0";
				BLApplication.vital_score = "0";
				finish();
			}
		}
	};

	Runnable run = new Runnable() {

		// Set to true at the start of each run, because the one Runnable instance may be started
		// again after an earlier run has ended.
		boolean isRun = true;
		long enableTime;
		// Set again each time a timer thread starts, so the 30 s are counted from the failed
		// request.
		long startTime = System.currentTimeMillis();

		@Override
		public void run() {
			isRun = true;
			startTime = System.currentTimeMillis();
			// A screen closed in the meantime opens no result screen.
			while (isRun && !isFinishing()) {
				enableTime = System.currentTimeMillis() - startTime;
				if (enableTime >= 30000) {// 30s
					Message message = new Message();
					message.what = 1;
					message.obj = "demo";
					myHandler.sendMessage(message);
					isRun = false;
				}
				try {
					// Polls every 50 ms, so the timeout message goes out between 30 s and about
					// 30.05 s after the thread starts.
					Thread.sleep(50);
				} catch (Exception e) {
					System.out.println("计时器线程 sleep ex:" + e.toString());
				}
			}
			System.out.println("计时器线程run..end time:" + enableTime);
		}
	};

	/**
	 * 网络请求失败
	 */
	@UiThread
	void showDialog() {
		DisplayUtil.showToast(
				getResources().getString(R.string.system_error_hint), this);
	}

	/**
	 * 测试肺活量返回通知主线程刷新UI
	 */
	@UiThread
	void challengeCapacityResponse(ChallengeCapacityMsgS2C challengeResponse) {
		// A msg of 0 sets the challenge flag; any other value shows the server's message, but the
		// result screen still opens.
		if (challengeResponse.msg == 0) {
			BLApplication.challengeBoo = true;
		} else {
			DisplayUtil.showToast(challengeResponse.msginfo, this);
		}
		// An empty score becomes "0" before it is passed on and stored.
		if (challengeResponse.vital_score.equals("")) {
			challengeResponse.vital_score = "0";
		}
		btn_challenge_start.setFocusable(true);
		startActivity(new Intent(getApplicationContext(),
				ChallengeResualtActivity_.class).putExtra("discription",
				challengeResponse.discription).putExtra("vital_score",
				challengeResponse.vital_score).putExtra("vital_capacity",
				challengeResponse.vital_capacity + ""));
		BLApplication.discription = challengeResponse.discription;
		BLApplication.vital_capacity = challengeResponse.vital_capacity;
		BLApplication.vital_score = challengeResponse.vital_score;
		finish();
	}

	/**
	 * 按钮点击,开始测肺活量
	 */

	class CompentOnTouch implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The touch is consumed (true is returned) and the button loses focus on every event;
			// focus comes back only when a result or timeout arrives.
			switch (v.getId()) {
			case R.id.btn_challenge_start:
				onTouchChange(event.getAction());
				btn_challenge_start.setFocusable(false);
				break;

			default:
				break;
			}
			return true;
		}
	}

	private void onTouchChange(int eventAction) {
		// Only the press is handled. startTime is reset on every press, even during a running
		// test, but only the first press after the gate opens starts the thread.
		if (MotionEvent.ACTION_DOWN == eventAction) {
			startTime = System.currentTimeMillis();
			if (challageButtonBoo) {
				totalVolume = 0;
				capacityChallengeThread.startThead();
				webView_challenge.loadUrl("javascript:start()");
				challageButtonBoo = false;
				Log.e("MotionEvent.ACTION_DOWN", "我被点击了~~~~~~~！");
			}
		}

	}

	/**
	 * Message 1 carries a sound level in arg1; message 0 stops the thread and submits the current
	 * values.
	 */
	class BallonHandler extends Handler {
		public void handleMessage(android.os.Message msg) {

			if (msg.what == 1) {
				volume = msg.arg1;
				// capacity_num is reset to 0 and then set to the reading if it is positive, so it
				// tracks the latest reading, not a maximum.
				capacity_num = 0;
				if (volume > capacity_num) {
					capacity_num = volume;

				}

				endTime = System.currentTimeMillis();
				totalTime = endTime - startTime;

				Log.e("============分贝值===========", volume + "");
				Log.e("============总耗时为===========", totalTime + "");
				totalVolume += volume;
				// Levels 75–84 call slow1 and 85–99 call fast2; for example, 80 calls slow1 and 90
				// calls fast2. Levels 50–74 and 100 or more only add to the total. After either
				// animation level, a reading such as 40 ends the blow.
				if (volume >= 75 && volume < 85) {
					webView_challenge.loadUrl("javascript:slow1()");
					isBlowing = true;
				} else if (volume >= 85 && volume < 100) {
					webView_challenge.loadUrl("javascript:fast2()");
					isBlowing = true;
				} else if (volume < 50 && isBlowing) {
					isBlowing = false;

					// Average per 100 ms: for totalTime 2350 ms, totalNum is 23, and with
					// totalVolume 1840, capacity_num is 1840 / 23 = 80. A blow shorter than
					// 100 ms counts as one.
					int totalNum = Math.max(1, Integer.parseInt(String.valueOf(totalTime)) / 100);
					capacity_num = totalVolume / totalNum;
					Log.e("============总肺活量阿嫂地方===========", totalVolume + "");
					Log.e("============pi平均分贝===========", capacity_num + "");
					challengeCapacity(String.valueOf(totalTime),
							String.valueOf(capacity_num));
					Log.e("MotionEvent.ACTION_DOWN", "按钮被抬起了~~~~~~~！");
					webView_challenge.loadUrl("javascript:stop()");
				}
			} else if (msg.what == 0) {
				// Submits the totalTime and capacity_num as they stand, which is the latest
				// reading unless a blow has just ended.
				capacityChallengeThread.stopThead();
				isBlowing = false;
				challengeCapacity(String.valueOf(totalTime),
						String.valueOf(capacity_num));
			}

		};
	}

}
