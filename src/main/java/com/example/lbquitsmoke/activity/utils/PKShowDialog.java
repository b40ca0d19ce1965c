/*
 * Shows a title-less dialog with a transparent background at an offset from the screen centre,
 * with three buttons and a cancel button. Each of the three buttons sets static flags on
 * BLApplication, opens PKWebviewActivity_ or PKWebviewActivityDetail_ with a PKMESSAGE string and
 * a PKINT code as extras, and then closes the dialog. The cancel button only closes it. showDialog
 * builds the view, wires the buttons and places the window through windowDeploy before showing it.
 */
package com.example.lbquitsmoke.activity.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.example.lbquitsmoke.BLApplication;
import com.example.lbquitsmoke.R;
import com.example.lbquitsmoke.activity.PKWebviewActivityDetail_;
import com.example.lbquitsmoke.activity.PKWebviewActivity_;

public class PKShowDialog extends Dialog {

	private  Window window = null;
	private PKShowDialog dialog;
	private LayoutInflater inflater;
	private View dialgoView;
	Button btn_cancel;
	Button btn_fujin;
	Button btn_suiji;
	Button btn_lishi;
	public PKShowDialog(Context context) {
		super(context);
	}

	/**
	 * 弹出
	 * @param context
	 */
	public void showDialog(final Context context,int x,int y) {
			// Call this at most once per instance, because it requests a window feature, and
			// Android accepts that only before any content is set.
			inflater = LayoutInflater.from(context);
			dialgoView = inflater.inflate(R.layout.show_pk__dialog_layout, null);
			
			
			
			btn_cancel = (Button) dialgoView.findViewById(R.id.btn_cancel);
			btn_fujin = (Button) dialgoView.findViewById(R.id.btn_fujin);
			btn_suiji = (Button) dialgoView.findViewById(R.id.btn_suiji);
			btn_lishi = (Button) dialgoView.findViewById(R.id.btn_lishi);
			btn_fujin.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View arg0) {
					BLApplication.PKBOOTRUE = true;
					// Unlike the other buttons, this one sets only PKBOOTRUE, and the activity
					// gets the code 10000.
					Intent intent = new Intent(context,PKWebviewActivity_.class);
					intent.putExtra("PKMESSAGE","附近烟友");
					intent.putExtra("PKINT", 10000);
					context.startActivity(intent);
					cancel();
				}});
			btn_suiji.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View arg0) {
					// Only this button opens the detail activity, and it also stores the type 6
					// and the code string "10001" on BLApplication to match its PKINT extra.
					BLApplication.PKBOO = true;
					BLApplication.PKTYPEINT = 6;
					BLApplication.PKSTRFUJINSUIJI ="10001";
					Intent intent = new Intent(context,PKWebviewActivityDetail_.class);
					intent.putExtra("PKMESSAGE","随机对手");
					intent.putExtra("PKINT", 10001);
					context.startActivity(intent);
					cancel();
				}});
			btn_lishi.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View arg0) {
					// This button sets both flags and sends the code 10002.
					BLApplication.PKBOO = true;
					BLApplication.PKBOOTRUE = true;
					Intent intent = new Intent(context,PKWebviewActivity_.class);
					intent.putExtra("PKMESSAGE","历史对手");
					intent.putExtra("PKINT", 10002);
					context.startActivity(intent);
					cancel();
				}});
			
			btn_cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					cancel();
				}
			});
			
			// This has to come before setContentView, since the window refuses feature requests
			// once content has been added.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(dialgoView);
			windowDeploy(x,y); //设置窗口位置
			setCanceledOnTouchOutside(false); // 触摸外面其它地方不消失
			show();
		
	}

	// 设置窗口显示
	public  void windowDeploy(int x,int y) {
	    // With CENTER gravity, x and y are offsets from the centre of the screen, so (0, 0) leaves
	    // the dialog centred. The transparent background removes the default dialog frame.
	    window =getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x=x;
        wl.y=y;
        window.setAttributes(wl);
	}
}
