/*
 * Shows the saved target and, after checking for empty input and a network, sends the edited
 * target on a background thread. The server's message is then shown on the UI thread. Only a
 * success reply stores the new value locally and closes the screen, so a failed update leaves the
 * saved target unchanged.
 */
package com.example.lbquitsmoke.activity;

import android.app.Activity;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.lbquitsmoke.R;
import com.example.lbquitsmoke.activity.utils.ToolUtils;
import com.example.lbquitsmoke.db.data.LBDataManager;
import com.example.lbquitsmoke.db.save.data.SaveRegistInfo;
import com.example.lbquitsmoke.db.save.data.SaveUserInfo;
import com.example.lbquitsmoke.parser.utils.DisplayUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Changes the daily target of cigarettes (the quit plan). The new target is stored once the
 * server has taken it.
 */
@EActivity(R.layout.activity_update_plan)
public class UpdatePlanActivity extends Activity {

	@ViewById(R.id.et_target)
	EditText et_target;

	/**
	 * Kept from btn_sure, so updatePlanUI stores exactly the value that was sent even if the field
	 * was edited meanwhile.
	 */
	String target;

	@AfterViews
	void initView() {
		// Empty when no target has been saved.
		et_target.setText(SaveRegistInfo.getSmoke_day_num_target(getApplicationContext()));
	}

	@Click
	void btn_sure() {
		target = et_target.getText().toString().trim();
		// Trimmed before the check, so spaces alone count as empty.
		if (target.equals("")) {
			DisplayUtil.showToast("请输入每天的目标支数~", getApplicationContext());
			return;
		}
		if (!ToolUtils.checkNet(this)) {
			ToolUtils.alertDialog(this);
			return;
		}
		updatePlan(ToolUtils.getEncryptionKey(getApplicationContext()),
				SaveUserInfo.getUserId(getApplicationContext()), target);
	}

	@Click
	void btn_back() {
		finish();
	}

	@Background
	void updatePlan(String encryption_key, String user_id, String smoke_day_num_target) {
		Object result = LBDataManager.updatePlan(encryption_key, user_id, smoke_day_num_target);
		if (result == null) {
			// Null means the request failed; nothing is saved.
			showDialog();
		} else {
			updatePlanUI(JSON.parseObject(result.toString()));
		}
	}

	@UiThread
	void showDialog() {
		DisplayUtil.showToast(getResources().getString(R.string.system_error_hint), getApplicationContext());
	}

	@UiThread
	void updatePlanUI(JSONObject response) {
		DisplayUtil.showToast(response.getString("msginfo"), getApplicationContext());
		if (response.getIntValue("msg") == 0) {
			// The local copy changes only after the server has accepted the value, so both stay in
			// step.
			SaveRegistInfo.setSmoke_day_num_target(getApplicationContext(), target);
			finish();
		}
	}
}
