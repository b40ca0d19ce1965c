/*
 * Shows a dialog of share targets and starts the matching share activity for the one the user
 * taps. Each target button writes its static type flag on BLApplication, starts that target's
 * activity and then cancels the dialog. showDialog wires the buttons, then applies the window
 * feature, the content, the placement and the show in that order. windowDeploy handles placement
 * and stores the dialog's window in a field.
 */
package com.example.lbquitsmoke.activity.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.example.lbquitsmoke.BLApplication;
import com.example.lbquitsmoke.R;
import com.example.lbquitsmoke.thirdlogin.utils.QZoneShareActivity;
import com.example.lbquitsmoke.thirdlogin.utils.WachartShareActivity;
import com.example.lbquitsmoke.thirdlogin.utils.WeiBoShareActivity;

/**
 * Share target chooser: WeChat friends / moments, QQ / QZone, Weibo, cancel. Each target sets its
 * BLApplication flag, starts the share activity (which reads ShareTyple), then cancels this dialog.
 */
public class ShareShowDialog extends Dialog {

	/**
	 * Null until windowDeploy runs from showDialog; it then holds this dialog's own window.
	 */
	private Window window = null;

	public ShareShowDialog(Context context) {
		super(context);
	}

	/**
	 * 弹出
	 */
	public void showDialog(final Context context, int x, int y) {
		// Inflated with no parent because setContentView below attaches it to the dialog window.
		View dialgoView = LayoutInflater.from(context).inflate(R.layout.dialog_share_show, null);
		dialgoView.findViewById(R.id.btn_share_wechat).setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Both of these buttons open WachartShareActivity, and only the flag tells them
				// apart (1 here, 2 for moments). It is written before share() so it is already set
				// when the activity starts.
				BLApplication.WachartTyple = 1;
				share(context, WachartShareActivity.class);
			}
		});
		dialgoView.findViewById(R.id.btn_share_moments).setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				BLApplication.WachartTyple = 2;
				share(context, WachartShareActivity.class);
			}
		});
		dialgoView.findViewById(R.id.btn_share_qq).setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				BLApplication.QQTyple = 1;
				share(context, QZoneShareActivity.class);
			}
		});
		dialgoView.findViewById(R.id.btn_share_qzone).setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				BLApplication.QQTyple = 2;
				share(context, QZoneShareActivity.class);
			}
		});
		dialgoView.findViewById(R.id.btn_share_weibo).setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// No type flag is written for this target, so BLApplication keeps whatever values
				// earlier clicks left there.
				share(context, WeiBoShareActivity.class);
			}
		});
		dialgoView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				cancel();
			}
		});

		// Must come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(dialgoView);
		windowDeploy(x, y); // 设置窗口位置
		// A tap outside leaves the dialog open, so it closes only through a share target or the
		// cancel button.
		setCanceledOnTouchOutside(false);
		show();
	}

	private void share(Context context, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		// A context that is not an Activity, such as the application context, has no task to
		// launch into. Starting an activity from it without FLAG_ACTIVITY_NEW_TASK throws, so the
		// flag is added only in that case.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
		// The dialog closes as soon as the start request is made, whether or not the share later
		// succeeds.
		cancel();
	}

	// 设置窗口显示: x and y are offsets from the screen centre.
	public void windowDeploy(int x, int y) {
		window = getWindow();
		// A transparent background removes the default dialog frame, so only the inflated layout's
		// own drawing shows.
		window.setBackgroundDrawableResource(android.R.color.transparent);
		window.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams wl = window.getAttributes();
		// With CENTER gravity these are offsets from the centre. For example, x = 0 and y = 200
		// put the dialog 200 px below the middle of the screen.
		wl.x = x;
		wl.y = y;
		window.setAttributes(wl);
	}
}
