/*
 * The constructor only disables the button and keeps its text; the caller still has to call
 * start().
 */
package com.example.lbquitsmoke.activity.utils;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 获取验证码按钮的60秒倒计时: the button is disabled and shows the seconds left, then gets its
 * text back.
 */
public class MyCountTimer extends CountDownTimer {

	private final Button button;
	private final CharSequence text;

	public MyCountTimer(Button button) {
		super(60000, 1000);
		this.button = button;
		this.text = button.getText();
		button.setEnabled(false);
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// Integer division, e.g. 59400 ms left shows 59.
		button.setText(millisUntilFinished / 1000 + "秒后重新获取");
	}

	@Override
	public void onFinish() {
		button.setText(text);
		button.setEnabled(true);
	}
}
