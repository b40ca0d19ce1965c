// Stand-in for the JPush SDK: there is no push service here, so these calls do nothing.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void resumePush(Context context) {
	}
}
