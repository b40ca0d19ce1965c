/*
 * The article type is fixed in initView from the intent. btn_send checks that the content isn't
 * blank and the network is up; publish then runs on a background thread. It hands the server's
 * JSON reply to the UI thread, which shows the message and closes the screen on success.
 */
package com.example.lbquitsmoke.activity;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.lbquitsmoke.R;
import com.example.lbquitsmoke.activity.utils.ToolUtils;
import com.example.lbquitsmoke.db.data.LBDataManager;
import com.example.lbquitsmoke.db.save.data.SaveUserInfo;
import com.example.lbquitsmoke.parser.utils.DisplayUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Writes a post: role "add" posts to the smokers' circle (article type "2"), role "feedback" sends
 * a feedback post (type "4").
 */
@EActivity(R.layout.activity_publish_rich_text)
public class PublishRichTextActivity extends Activity {

	@ViewById(R.id.tv_title)
	TextView tv_title;

	@ViewById(R.id.et_title)
	EditText et_title;

	@ViewById(R.id.et_content)
	EditText et_content;

	String type;

	@AfterViews
	void initView() {
		// Any role other than "feedback", including none, is treated as a circle post.
		if ("feedback".equals(getIntent().getStringExtra("role"))) {
			type = "4";
			tv_title.setText("意见反馈");
		} else {
			type = "2";
			tv_title.setText("发表到烟民圈");
		}
	}

	@Click
	void btn_send() {
		// Trimmed first, so content of only spaces counts as empty.
		String content = et_content.getText().toString().trim();
		if (content.equals("")) {
			DisplayUtil.showToast("内容不能为空~", getApplicationContext());
			return;
		}
		if (!ToolUtils.checkNet(this)) {
			ToolUtils.alertDialog(this);
			return;
		}
		// The title is optional and may be sent as an empty string.
		publish(ToolUtils.getEncryptionKey(getApplicationContext()), SaveUserInfo.getUserId(getApplicationContext()),
				type, et_title.getText().toString().trim(), content);
	}

	@Click
	void btn_back() {
		finish();
	}

	@Background
	void publish(String encryption_key, String user_id, String type, String title, String content) {
		// A null result means the request failed, and only the error toast is shown.
		Object result = LBDataManager.publishArticle(encryption_key, user_id, type, title, content);
		if (result == null) {
			showDialog();
		} else {
			publishUpdate(JSON.parseObject(result.toString()));
		}
	}

	@UiThread
	void showDialog() {
		DisplayUtil.showToast(getResources().getString(R.string.system_error_hint), getApplicationContext());
	}

	@UiThread
	void publishUpdate(JSONObject response) {
		DisplayUtil.showToast(response.getString("msginfo"), getApplicationContext());
		// msg 0 closes the screen; otherwise the text stays so the user can send again.
		if (response.getIntValue("msg") == 0) {
			finish();
		}
	}
}
