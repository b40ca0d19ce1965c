/*
 * Takes the other user's id and nickname from the intent and picks one friend operation, depending
 * on where the screen was opened. The button checks the network, then operationFriend sends the
 * request on a background thread. The result returns to the UI thread, either as an error toast or
 * as the server's message, and a success closes the screen.
 */
package com.example.lbquitsmoke.activity;

import android.app.Activity;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.lbquitsmoke.BLApplication;
import com.example.lbquitsmoke.R;
import com.example.lbquitsmoke.activity.utils.ToolUtils;
import com.example.lbquitsmoke.db.data.LBDataManager;
import com.example.lbquitsmoke.db.save.data.SaveUserInfo;
import com.example.lbquitsmoke.net.msg.user.AddDeleteS2C;
import com.example.lbquitsmoke.parser.utils.DisplayUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Another user's page. Opened from the blacklist (BLACKCONTACTBOO) its button takes the user off
 * the blacklist (friend_flag "4"); otherwise it adds ("1") or, for a friend, deletes ("2") him.
 */
@EActivity(R.layout.activity_other_friend_detail)
public class OtherFriendDetailActivity extends Activity {

	@ViewById(R.id.tv_nickname)
	TextView tv_nickname;

	@ViewById(R.id.btn_operation)
	Button btn_operation;

	String other_user_id;
	/**
	 * The operation code sent to the server; set once in initView and unchanged while the screen
	 * is open.
	 */
	String friend_flag;

	@AfterViews
	void initView() {
		other_user_id = getIntent().getStringExtra("other_user_id");
		tv_nickname.setText(getIntent().getStringExtra("nickname"));
		// The blacklist sets the flag for the screen it opens; it is cleared so that a later
		// opening from a PK page adds or deletes again.
		if (BLApplication.BLACKCONTACTBOO) {
			BLApplication.BLACKCONTACTBOO = false;
			friend_flag = "4";
			btn_operation.setText("移出黑名单");
		} else if ("1".equals(getIntent().getStringExtra("is_friend"))) {
			friend_flag = "2";
			btn_operation.setText("删除好友");
		} else {
			friend_flag = "1";
			btn_operation.setText("加为好友");
		}
	}

	@Click
	void btn_operation() {
		// With no network only the alert is shown and no request is sent.
		if (!ToolUtils.checkNet(this)) {
			ToolUtils.alertDialog(this);
			return;
		}
		operationFriend(ToolUtils.getEncryptionKey(getApplicationContext()),
				SaveUserInfo.getUserId(getApplicationContext()), other_user_id, friend_flag);
	}

	@Click
	void btn_back() {
		finish();
	}

	@Background
	void operationFriend(String encryption_key, String user_id, String other_user_id, String friend_flag) {
		// Runs off the UI thread; a null result counts as a failed request.
		Object result = LBDataManager.getOperationFriend(encryption_key, user_id, other_user_id, friend_flag);
		if (result == null) {
			showDialog();
		} else {
			// The reply text is parsed into AddDeleteS2C to read msg and msginfo.
			operationFriendUpdateUI(JSON.parseObject(result.toString(), AddDeleteS2C.class));
		}
	}

	@UiThread
	void showDialog() {
		// Marked UiThread because the toast must be shown on the main thread.
		DisplayUtil.showToast(getResources().getString(R.string.system_error_hint), getApplicationContext());
	}

	@UiThread
	void operationFriendUpdateUI(AddDeleteS2C response) {
		DisplayUtil.showToast(response.msginfo, getApplicationContext());
		// msg 0 means success and closes the screen; any other code leaves it open with the
		// server's message shown.
		if (response.msg == 0) {
			finish();
		}
	}
}
