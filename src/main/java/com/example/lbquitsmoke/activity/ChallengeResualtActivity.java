/*
 * Shows the result of a lung-capacity challenge. The score, description and capacity arrive as
 * Intent string extras; they are displayed, saved through SaveUserInfo and copied into
 * BLApplication, and the score picks one of five advice texts. AndroidAnnotations injects the
 * @ViewById views and binds the @Click methods by name, so the views are ready by onStart, where
 * initView runs. Analytics and push sessions open in onResume and close in onPause. The on-screen
 * back button and the hardware Back key both replace this screen with a new ChallengeActivity_
 * rather than returning to the screen underneath.
 */
package com.example.lbquitsmoke.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.example.lbquitsmoke.BLApplication;
import com.example.lbquitsmoke.R;
import com.example.lbquitsmoke.activity.utils.ActivityStack;
import com.example.lbquitsmoke.activity.utils.ShareShowDialog;
import com.example.lbquitsmoke.activity.utils.ToolUtils;
import com.example.lbquitsmoke.db.save.data.SaveUserInfo;
import com.umeng.analytics.MobclickAgent;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_challenge_resualt)
public class ChallengeResualtActivity extends Activity{
	@ViewById(R.id.img_share_result)
	ImageView img_share_result;
	@ViewById(R.id.btn_back)
	ImageView btn_back;
	@ViewById(R.id.tv_hint)
	TextView tv_hint;
	private Context mContext;
	ShareShowDialog shareDialog;

	/**
	 * Ordered from the highest score band to the lowest, so index 0 matches 81-100 and index 4
	 * matches 20 or less; initView depends on this order.
	 */
	String[] challageHint = {"81-100分：肺活量超过6480，快追上游泳冠军孙杨了！肺活量天生高于常人，吸烟对肺的损害还未显现，需要警惕后续隐性影响。",
			"51-80分：肺活量在4880-6400，和一个短跑选手相当。吸烟可能已对肺部造成微量损害，肺泡容量可能已有所萎缩。",
			"36-50分：肺活量在3280-4000，肺部的损害已显而易见，处于此范围底部的人会偶尔感觉到乏力、精神差等，这都是长久吸烟、肺损伤造成血氧低的表现。",
			"21-35分：肺活量在1680-3200，你有很高的呼吸道及脑部患病风险，肺活量过低，会导致脑供氧不足，损伤大脑记忆模块与神经。久之肺炎、脑中风、健忘等会随之而来。",
			"20分以下：肺活量在1600以下，与一名尘肺病人相当的肺活量，在该范围内会明显感觉呼吸困难、不畅，乏力头晕！长久的吸烟史使过多PM2.5在你的肺中沉积，同时大量有害物被附带在血液中。建议对肺部、脑部及血管做详细检查。"};
	@ViewById(R.id.challenge_vital_score)
	TextView challenge_vital_score;
	@ViewById(R.id.challenge_discription)
	TextView challenge_discription;
	ActivityStack activityStack;
	public String vital_score;
	public String discription;
	public String vital_capacity;
	/**
	 * Page name passed to the analytics page start and end calls.
	 */
	private final String mPageName = "TZFHActivity";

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
		// Runs on every onStart, so the extras are read again and saved again each time the screen
		// comes back to the foreground.
		initView();
	}

	void initView() {
		vital_score = getIntent().getStringExtra("vital_score");
		discription = getIntent().getStringExtra("discription");
		vital_capacity = getIntent().getStringExtra("vital_capacity");
		BLApplication.vital_capacity = vital_capacity;
		challenge_discription.setText(discription);
		challenge_vital_score.setText(vital_score);
		SaveUserInfo.saveChallageNum(getApplicationContext(), vital_score);
		SaveUserInfo.saveLungChallageNum(getApplicationContext(),
				vital_capacity);

		// Picks the band, for example score "42": it fails the <=20 and 21-35 tests and matches
		// 36-50, so challageHint[2] is shown. Any value of 20 or less, negatives included, gets
		// challageHint[4], and anything above 100 leaves the hint invisible.
		if (Integer.valueOf(vital_score) <= 20) {
			tv_hint.setVisibility(View.VISIBLE);
			tv_hint.setText(challageHint[4]);
		} else if (21 <= Integer.valueOf(vital_score)
				&& Integer.valueOf(vital_score) <= 35) {
			tv_hint.setVisibility(View.VISIBLE);
			tv_hint.setText(challageHint[3]);
		} else if (36 <= Integer.valueOf(vital_score)
				&& Integer.valueOf(vital_score) <= 50) {
			tv_hint.setVisibility(View.VISIBLE);
			tv_hint.setText(challageHint[2]);
		} else if (51 <= Integer.valueOf(vital_score)
				&& Integer.valueOf(vital_score) <= 80) {
			tv_hint.setVisibility(View.VISIBLE);
			tv_hint.setText(challageHint[1]);
		} else if (81 <= Integer.valueOf(vital_score)
				&& Integer.valueOf(vital_score) <= 100) {
			tv_hint.setVisibility(View.VISIBLE);
			tv_hint.setText(challageHint[0]);
		} else {
			tv_hint.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(mContext);
		JPushInterface.onPause(this);
		// Ensures cancel always has a dialog to act on, so any open share dialog is closed
		// whenever the screen pauses.
		if (null == shareDialog) {
			shareDialog = new ShareShowDialog(getApplicationContext());
		}
		shareDialog.cancel();
	}

	@Click
	void img_share_result() {
		// With no network only the alert appears and no share dialog is built.
		if (!ToolUtils.checkNet(this)) {
			ToolUtils.alertDialog(this);
		} else {
			BLApplication.ShareTyple = 1;
			shareDialog = new ShareShowDialog(this);
			Window dialogWindow = shareDialog.getWindow();
			// Animation and gravity are set on the dialog window before showDialog so they apply
			// the first time it appears.
			dialogWindow.setWindowAnimations(R.style.dialogWindowAnim); // 添加动画
			dialogWindow.setGravity(Gravity.CENTER);
			shareDialog.showDialog(this, 0, 0);

		}
	}

	@Click
	void btn_back() {
		// ChallengeActivity_ is the generated subclass of the challenge screen, the class that
		// must be started for its injected views to be set up.
		Intent intent = new Intent(getApplicationContext(),
				ChallengeActivity_.class);
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes Back so the same navigation as btn_back happens and the default behaviour,
		// which only finishes, never runs.
		if(keyCode == KeyEvent.KEYCODE_BACK ){
			Intent intent = new Intent(getApplicationContext(),
					ChallengeActivity_.class);
			startActivity(intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
