/*
 * Shows a short toast with the given text in the given context.
 */
package com.example.lbquitsmoke.parser.utils;

import android.content.Context;
import android.widget.Toast;

public class DisplayUtil {

	public static void showToast(String msg, Context context) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
