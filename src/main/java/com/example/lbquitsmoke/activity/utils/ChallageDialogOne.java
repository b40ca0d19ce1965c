/*
 * showDialog builds the dialog's view on each call, wires the OK button to dismiss it and shows
 * it.
 */
package com.example.lbquitsmoke.activity.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.example.lbquitsmoke.R;

/**
 * The lung-capacity challenge intro, shown once; its OK button closes it.
 */
public class ChallageDialogOne extends Dialog {

	public ChallageDialogOne(Context context) {
		super(context);
	}

	public void showDialog(Context context) {
		View dialgoView = LayoutInflater.from(context).inflate(R.layout.dialog_challage_one, null);
		dialgoView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				dismiss();
			}
		});
		// A window feature must be requested before content is set, so this line stays before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(dialgoView);
		// The transparent window background lets the layout's own background show.
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		show();
	}
}
