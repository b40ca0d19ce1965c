/*
 * Pulls a verification code out of incoming SMS. On every change to the watched content it queries
 * the inbox bodies newest first and reads only the first row. The first standalone run of 4 to 6
 * digits is then posted to the same handler that delivers the change callbacks.
 */
package com.example.lbquitsmoke.activity.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

/**
 * Watches the SMS store; on a change it reads the newest inbox message and sends its 4-6 digit
 * code to the handler as what 1, obj = code.
 */
public class SmsObserver extends ContentObserver {

	/**
	 * The lookarounds reject digits that belong to a longer number. For example, "code 1234567"
	 * yields nothing, while "code 123456." yields 123456.
	 */
	private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{4,6}(?!\\d)");
	private final Context context;
	private final Handler handler;

	public SmsObserver(Context context, Handler handler) {
		super(handler);
		this.context = context;
		this.handler = handler;
	}

	@Override
	public void onChange(boolean selfChange) {
		Cursor cursor = context.getContentResolver().query(Uri.parse("content://sms/inbox"),
				new String[] { "body" }, null, null, "date desc");
		if (cursor == null) {
			return;
		}
		if (cursor.moveToFirst()) {
			Matcher matcher = CODE.matcher(cursor.getString(0));
			if (matcher.find()) {
				handler.obtainMessage(1, matcher.group()).sendToTarget();
			}
		}
		// Closed on every path after a successful query, including an empty inbox and a body with
		// no code.
		cursor.close();
	}
}
