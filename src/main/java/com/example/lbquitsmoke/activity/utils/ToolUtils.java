/*
 * Static helpers shared by the screens: connectivity, hashing and encoding, date arithmetic, text
 * parsing, bitmap drawing and input checks. The only mutable shared state is the last accepted
 * click time behind isFastDoubleClick, which the class lock guards.
 */
package com.example.lbquitsmoke.activity.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.widget.Toast;

/**
 * Small helpers shared by the screens.
 */
public class ToolUtils {

	private static final Charset UTF8 = Charset.forName("UTF-8");
	/**
	 * Starts at 0, so the first call to isFastDoubleClick always passes: the current time minus 0
	 * is far above 500.
	 */
	private static long lastClickTime;

	/**
	 * 检查网络是否连接
	 */
	public static boolean checkNet(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// A null info means there is no active network at all.
		return info != null && info.isConnected();
	}

	/**
	 * 提示网络未连接 (gets an application context at many sites, so a toast)
	 */
	public static void alertDialog(Context context) {
		Toast.makeText(context, "网络未连接，请检查网络设置~", Toast.LENGTH_SHORT).show();
	}

	/**
	 * The app-side key sent as encryption_key: MD5 of the package name.
	 */
	public static String getEncryptionKey(Context context) {
		// The same package always yields the same 32-character lowercase hex key.
		return MD5(context.getPackageName());
	}

	public static int getAppVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Returns 0 when the package manager cannot find this package.
			return 0;
		}
	}

	/**
	 * 注册日期(yyyy-MM-dd)到今天的天数, 解析失败为0
	 */
	public static int getDiffDay(String create_time, Context context) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		try {
			Date create = format.parse(create_time);
			// Today is formatted and re-parsed so it falls at midnight, the same as the parsed
			// create date. Rounding absorbs a one-hour daylight-saving shift, so 71 or 73 hours
			// both give 3 days. A future create date gives a negative count.
			Date today = format.parse(format.format(new Date()));
			return (int) Math.round((today.getTime() - create.getTime()) / 86400000.0);
		} catch (ParseException e) {
			return 0;
		}
	}

	public static String getFromBASE64(String s) {
		// The decoded bytes are read as UTF-8; input that is not valid Base64 throws
		// IllegalArgumentException.
		return new String(Base64.decode(s, Base64.DEFAULT), UTF8);
	}

	/**
	 * 从描述中取出第一个两位数 (如 "击败了全国85%的用户" 中的 85), 没有为0
	 */
	public static int getDescriptTwoNum(String discription) {
		// The match must be exactly two digits that are not part of a longer number. "5%" and
		// "100%" give 0, and "12 of 345" gives 12.
		Matcher matcher = Pattern.compile("(?<!\\d)\\d{2}(?!\\d)").matcher(discription);
		return matcher.find() ? Integer.parseInt(matcher.group()) : 0;
	}

	/**
	 * 图片圆角
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		// Clears the fresh bitmap to fully transparent, so the cut-off corners stay see-through.
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
		// SRC_IN keeps source pixels only where the rounded rectangle was drawn, which trims the
		// image to its rounded shape.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	public static String MD5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(UTF8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff turns the signed byte into 0 to 255, so each byte gives
				// exactly two hex digits, for example -1 becomes "ff".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must supply MD5, so this branch is not expected to run.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 手机号: 11位, 1[3-9]开头
	 */
	public static boolean isMobileNO(String mobile_number) {
		// matches() tests the whole string. "13812345678" passes, while "12812345678" and any 10-
		// or 12-digit string fail. A null argument throws.
		return mobile_number.matches("1[3-9]\\d{9}");
	}

	/**
	 * 500毫秒内再次点击为true
	 */
	public static synchronized boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		// A call 499 ms after the last accepted click returns true without moving lastClickTime,
		// so a burst is measured from its first click.
		if (time - lastClickTime < 500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static String GetCurrentTime() {
		// Formats in the device's default time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}
}
