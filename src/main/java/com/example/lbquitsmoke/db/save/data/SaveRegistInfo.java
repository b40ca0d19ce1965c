/*
 * Holds the registration form's answers in the private "regist_info" preferences file, shared
 * between screens. Every setter is a single-key apply() write, which the next getter sees at once
 * even before it reaches disk.
 */
package com.example.lbquitsmoke.db.save.data;

import android.content.Context;

/**
 * What the registration screens collect before the account is created (SharedPreferences;
 * every getter defaults to "").
 */
public class SaveRegistInfo {

	private static String get(Context context, String key) {
		// A missing key returns "". Storing null removes the key, so a getter still returns ""
		// afterwards.
		return context.getSharedPreferences("regist_info", Context.MODE_PRIVATE).getString(key, "");
	}

	private static void set(Context context, String key, String value) {
		// apply() updates memory immediately and writes to disk asynchronously, without reporting
		// errors.
		context.getSharedPreferences("regist_info", Context.MODE_PRIVATE).edit().putString(key, value).apply();
	}

	public static String getMemeberHeader(Context context) {
		return get(context, "memeber_header");
	}

	public static void setMemeberHeader(Context context, String value) {
		set(context, "memeber_header", value);
	}

	public static String getSmoke_time(Context context) {
		return get(context, "smoke_time");
	}

	public static void setSmoke_time(Context context, String value) {
		set(context, "smoke_time", value);
	}

	public static String getSmoke_day_num(Context context) {
		return get(context, "smoke_day_num");
	}

	public static void setSmoke_day_num(Context context, String value) {
		set(context, "smoke_day_num", value);
	}

	public static String getSmoke_day_num_target(Context context) {
		return get(context, "smoke_day_num_target");
	}

	public static void setSmoke_day_num_target(Context context, String value) {
		set(context, "smoke_day_num_target", value);
	}

	public static String getSmoke_flag(Context context) {
		return get(context, "smoke_flag");
	}

	public static void setSmoke_flag(Context context, String value) {
		set(context, "smoke_flag", value);
	}

	public static String getReg_mobile(Context context) {
		return get(context, "reg_mobile");
	}

	public static void setReg_mobile(Context context, String value) {
		set(context, "reg_mobile", value);
	}

	public static String getParty_code(Context context) {
		return get(context, "party_code");
	}

	public static void setParty_code(Context context, String value) {
		set(context, "party_code", value);
	}

	public static String getParty_channel(Context context) {
		return get(context, "party_channel");
	}

	public static void setParty_channel(Context context, String value) {
		set(context, "party_channel", value);
	}

	/**
	 * Keys keep their stored spelling, such as "nlontitude"; renaming one would lose values
	 * already saved under the old name.
	 */
	public static String getNlatitude(Context context) {
		return get(context, "nlatitude");
	}

	public static void setNlatitude(Context context, String value) {
		set(context, "nlatitude", value);
	}

	public static String getNlontitude(Context context) {
		return get(context, "nlontitude");
	}

	public static void setNlontitude(Context context, String value) {
		set(context, "nlontitude", value);
	}

	/**
	 * The password and the login flag are only written in this class; no getter here reads them
	 * back.
	 */
	public static void setUserPassword(Context context, String value) {
		set(context, "user_password", value);
	}

	public static void setHXLoginFlag(Context context, String value) {
		set(context, "hx_login_flag", value);
	}
}
