/*
 * Each of four buttons stores its member header through choose and opens step two. The page
 * registers itself on ActivityStack so the whole registration flow can be closed together later.
 */
package com.example.lbquitsmoke.activity;

import android.app.Activity;
import android.content.Intent;

import com.example.lbquitsmoke.R;
import com.example.lbquitsmoke.activity.utils.ActivityStack;
import com.example.lbquitsmoke.db.save.data.SaveRegistInfo;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

/**
 * First registration step: the user says what kind of smoker he is. The member header "1" heavy,
 * "2" medium, "3" light or "4" quitting sets the defaults of the next two steps.
 */
@EActivity(R.layout.activity_regist_first)
public class RegistFirstPage extends Activity {

	@AfterViews
	void initView() {
		// Pushed once the views exist; the page is not finished when step two opens, so back
		// returns here.
		ActivityStack.getInstance().pushActivity(this);
	}

	private void choose(String memberHeader) {
		// Saved before the next page starts, so step two can read it.
		SaveRegistInfo.setMemeberHeader(getApplicationContext(), memberHeader);
		startActivity(new Intent(getApplicationContext(), RegistTwoPage.class));
	}

	@Click
	void btn_heavy() {
		choose("1");
	}

	@Click
	void btn_medium() {
		choose("2");
	}

	@Click
	void btn_light() {
		choose("3");
	}

	@Click
	void btn_quitting() {
		choose("4");
	}
}
