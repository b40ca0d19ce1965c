/*
 * initView picks the start value, ties the label to the SeekBar and sets the bar. btn_next saves
 * the current progress and opens the final registration screen.
 */
package com.example.lbquitsmoke.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.lbquitsmoke.R;
import com.example.lbquitsmoke.activity.utils.ActivityStack;
import com.example.lbquitsmoke.db.save.data.SaveRegistInfo;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Fourth registration step: the daily target of cigarettes, 0 to 40 on a SeekBar. It starts at the
 * saved target, or at half the daily number of step three.
 */
@EActivity(R.layout.activity_regist_four)
public class RegistFourPage extends Activity {

	@ViewById(R.id.seekBar_target)
	SeekBar seekBar_target;

	@ViewById(R.id.tv_target)
	TextView tv_target;

	@AfterViews
	void initView() {
		ActivityStack.getInstance().pushActivity(this);
		String target = SaveRegistInfo.getSmoke_day_num_target(getApplicationContext());
		if (target.equals("")) {
			String dayNum = SaveRegistInfo.getSmoke_day_num(getApplicationContext());
			// Integer division halves the daily number, e.g. 25 becomes 12; with no daily number
			// the target starts at 0.
			target = dayNum.equals("") ? "0" : String.valueOf(Integer.parseInt(dayNum) / 2);
		}
		// The listener is set before setProgress, so the label follows every later change.
		seekBar_target.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				tv_target.setText(progress + "支");
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		// SeekBar clamps the value to its range, so a target above the bar's max starts at the
		// max.
		seekBar_target.setProgress(Integer.parseInt(target));
		// Set directly because setProgress calls the listener only when the value changes, e.g. a
		// target of 0 on a bar already at 0 would leave the label unset.
		tv_target.setText(seekBar_target.getProgress() + "支");
	}

	@Click
	void btn_next() {
		// Saved as text, the same form initView reads back.
		SaveRegistInfo.setSmoke_day_num_target(getApplicationContext(), String.valueOf(seekBar_target.getProgress()));
		startActivity(new Intent(getApplicationContext(), RegistActivity_.class));
	}

	@Click
	void btn_back() {
		finish();
	}
}
