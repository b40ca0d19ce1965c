/*
 * Stores the logged-in user's profile, counters and a few UI flags in the private "user_info"
 * preferences file. saveUserInfo writes a login or registration reply in one editor batch. The
 * other methods read and write single keys in the same file, so a later reply overwrites values
 * those single-key savers set.
 */
package com.example.lbquitsmoke.db.save.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.lbquitsmoke.net.msg.user.LoginMsgS2C;
import com.example.lbquitsmoke.net.msg.user.RegistMsgS2C;

/**
 * The logged-in user's data, kept in SharedPreferences. Strings default to "", ints to 0.
 */
public class SaveUserInfo {

	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
	}

	private static String getString(Context context, String key) {
		return sp(context).getString(key, "");
	}

	private static void putString(Context context, String key, String value) {
		sp(context).edit().putString(key, value).apply();
	}

	/**
	 * The type is chosen at run time: Integer goes to putInt, any other non-null value to
	 * putString of its text, and null writes nothing. Each key must keep one type, because reading
	 * a string key with getInt throws ClassCastException.
	 */
	private static void put(SharedPreferences.Editor editor, String key, Object value) {
		if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value != null) {
			editor.putString(key, value.toString());
		}
	}

	/**
	 * 保存登录返回的用户信息 (fields the reply leaves out keep their stored value)
	 */
	public static void saveUserInfo(Context context, LoginMsgS2C user) {
		SharedPreferences.Editor editor = sp(context).edit();
		// Two key names differ from their fields: img_url is stored as photo_image and create_time
		// as regist_time.
		put(editor, "user_id", user.user_id);
		put(editor, "nickname", user.nickname);
		put(editor, "signature", user.signature);
		put(editor, "grade", user.grade);
		put(editor, "photo_image", user.img_url);
		put(editor, "regist_time", user.create_time);
		// These three counters are read below with getInt, so they read back only if put stored
		// them as Integer.
		put(editor, "today_smoke_num", user.today_smoke_num);
		put(editor, "suppress_num", user.suppress_num);
		put(editor, "my_num", user.my_num);
		put(editor, "sum_quit_smoke", user.sum_quit_smoke);
		// percent and health are read back below with getString.
		put(editor, "percent", user.percent);
		put(editor, "health", user.health);
		put(editor, "feeback_me_not_look_num", user.feeback_me_not_look_num);
		editor.apply();
	}

	/**
	 * 保存注册返回的用户信息
	 */
	public static void saveUserRegistInfo(Context context, RegistMsgS2C user) {
		// RegistMsgS2C is accepted where LoginMsgS2C is expected, so registration writes exactly
		// the same keys as login.
		saveUserInfo(context, user);
	}

	public static String getUserId(Context context) {
		return getString(context, "user_id");
	}

	public static String getNickName(Context context) {
		return getString(context, "nickname");
	}

	public static void saveNickName(Context context, String nickname) {
		putString(context, "nickname", nickname);
	}

	public static String getSignature(Context context) {
		return getString(context, "signature");
	}

	public static void saveSignature(Context context, String signature) {
		putString(context, "signature", signature);
	}

	public static String getGrade(Context context) {
		return getString(context, "grade");
	}

	public static String getPhotoImage(Context context) {
		return getString(context, "photo_image");
	}

	public static void savePhotoImage(Context context, String img_url) {
		putString(context, "photo_image", img_url);
	}

	public static String getPhotoImageCreate(Context context) {
		// photo_image_create is a separate key that saveUserInfo never touches.
		return getString(context, "photo_image_create");
	}

	public static void savePhotoImageCreate(Context context, String path) {
		putString(context, "photo_image_create", path);
	}

	public static String getRegistTime(Context context) {
		return getString(context, "regist_time");
	}

	public static int getTodaySmokeNum(Context context) {
		return sp(context).getInt("today_smoke_num", 0);
	}

	public static int getSuppressNum(Context context) {
		return sp(context).getInt("suppress_num", 0);
	}

	public static void saveSuppressNum(Context context, int suppress_num) {
		sp(context).edit().putInt("suppress_num", suppress_num).apply();
	}

	public static String getMyNum(Context context) {
		return getString(context, "my_num");
	}

	public static void saveMyNum(Context context, String my_num) {
		putString(context, "my_num", my_num);
	}

	public static void saveMyNumScroe(Context context, String score) {
		// my_num_score is only written here; my_num itself is a different key.
		putString(context, "my_num_score", score);
	}

	public static int getSumQuitSmoke(Context context) {
		return sp(context).getInt("sum_quit_smoke", 0);
	}

	public static String getPercent(Context context) {
		return getString(context, "percent");
	}

	public static String getHealth(Context context) {
		return getString(context, "health");
	}

	public static void setHealth(Context context, String health) {
		putString(context, "health", health);
	}

	public static int getFeebackMeNotLooknum(Context context) {
		return sp(context).getInt("feeback_me_not_look_num", 0);
	}

	public static void saveChallageNum(Context context, String vital_score) {
		// challage_num and lung_challage_num are only written in this class, never read.
		putString(context, "challage_num", vital_score);
	}

	public static void saveLungChallageNum(Context context, String vital_capacity) {
		putString(context, "lung_challage_num", vital_capacity);
	}

	public static boolean getGuidBoo(Context context) {
		return sp(context).getBoolean("guid_boo", false);
	}

	public static void saveGuidBoo(Context context, boolean boo) {
		sp(context).edit().putBoolean("guid_boo", boo).apply();
	}

	public static boolean getLoginBoo(Context context) {
		return sp(context).getBoolean("login_boo", false);
	}

	public static void saveLoginBoo(Context context, boolean boo) {
		sp(context).edit().putBoolean("login_boo", boo).apply();
	}

	public static boolean getShowDialogBoo(Context context) {
		// This is the only flag that defaults to true, so the dialog keeps showing until false is
		// saved.
		return sp(context).getBoolean("show_dialog_boo", true);
	}

	public static void saveShowDialogBoo(Context context, boolean boo) {
		sp(context).edit().putBoolean("show_dialog_boo", boo).apply();
	}

	public static boolean getPKSmokeBoo(Context context) {
		return sp(context).getBoolean("pk_smoke_boo", false);
	}

	public static void savePKSmokeBoo(Context context, boolean boo) {
		sp(context).edit().putBoolean("pk_smoke_boo", boo).apply();
	}
}
