/*
 * Caches other users' profile fields in a local SQLite database file, one row per user id. Each
 * save opens a helper and writes one row, replacing any row with the same user_id, then closes the
 * helper again.
 */
package com.example.lbquitsmoke.chatuidemo.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps the users the app has seen (e.g. a PK opponent whose profile is opened) in a small
 * SQLite table, one row per user id.
 */
public class CommonUtils {

	private static final String TABLE = "user_info";

	/**
	 * Schema version 1; onCreate builds the seven-column table the first time the database is
	 * opened.
	 */
	private static class UserDbHelper extends SQLiteOpenHelper {

		UserDbHelper(Context context) {
			super(context, "user_info.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE + " (user_id TEXT PRIMARY KEY, nickname TEXT, "
					+ "is_friend TEXT, grade TEXT, img_url TEXT, mobile TEXT, signature TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	/**
	 * 保存用户信息 (insert or replace by user_id)
	 */
	public static void dbSaveUserInfo(Context context, String mobile, String grade, String signature,
			String img_url, String user_id, String nickname, String is_friend) {
		ContentValues values = new ContentValues();
		values.put("user_id", user_id);
		values.put("nickname", nickname);
		values.put("is_friend", is_friend);
		values.put("grade", grade);
		values.put("img_url", img_url);
		values.put("mobile", mobile);
		values.put("signature", signature);
		UserDbHelper helper = new UserDbHelper(context);
		// With CONFLICT_REPLACE, saving an existing user_id deletes the old row and inserts the
		// new one. All seven columns then take the new values, nulls included.
		helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
		helper.close();
	}
}
