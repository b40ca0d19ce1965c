/*
 * getPath turns an image Uri into a file path; showResultDialog shows a titled message with one
 * dismiss button.
 */
package com.example.lbquitsmoke.thirdlogin.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class TencentUtil {

	/**
	 * The file path of a content:// or file:// Uri.
	 */
	public static String getPath(Context context, Uri uri) {
		// A content Uri is resolved through the media DATA column; any other scheme returns the
		// Uri's own path.
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			String path = null;
			Cursor cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null) {
				// A null cursor or no matching row leaves the result null.
				if (cursor.moveToFirst()) {
					path = cursor.getString(0);
				}
				cursor.close();
			}
			return path;
		}
		return uri.getPath();
	}

	public static void showResultDialog(Context context, String msg, String title) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setNegativeButton("知道了", null).create().show();
	}
}
