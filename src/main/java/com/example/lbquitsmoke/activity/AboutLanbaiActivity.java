/*
 * After the views are bound, fills two text views from the package manager; the back button closes
 * the screen.
 */
package com.example.lbquitsmoke.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.example.lbquitsmoke.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * About: the app's name and version name.
 */
@EActivity(R.layout.activity_about)
public class AboutLanbaiActivity extends Activity {

	@ViewById(R.id.tv_app_name)
	TextView tv_app_name;

	@ViewById(R.id.tv_version)
	TextView tv_version;

	@AfterViews
	void initView() {
		PackageManager pm = getPackageManager();
		// The name comes from the installed application info, not from a string resource.
		tv_app_name.setText(getApplicationInfo().loadLabel(pm));
		try {
			tv_version.setText("版本 " + pm.getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Click
	void btn_back() {
		finish();
	}
}
