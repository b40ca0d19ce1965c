/*
 * Starts the app-wide services once per process: it initialises ImageLoader, creates the location
 * client and keeps the latest fix as text. The public static fields carry flags and ids between
 * screens. A value written by one screen stays until another screen overwrites it or the process
 * ends. The static instance is set in onCreate, so getInstance returns null and getWindowSize
 * fails until the application object has been created.
 */
package com.example.lbquitsmoke;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.util.DisplayMetrics;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: shared state of the screens (static fields), the location client and the
 * chat user name and password, which are kept in SharedPreferences so that a logged-in user
 * goes from the guide straight to the main screen.
 */
public class BLApplication extends Application {

	/**
	 * Assigned in onCreate; getInstance and getWindowSize depend on it.
	 */
	private static BLApplication instance;

	/* 登录方式标示 -1:手机 1:QQ 2：微信 3：微博 */
	public static final String party_channel_mobile = "-1";
	public static final String party_channel_qq = "1";
	public static final String party_channel_wechat = "2";
	public static final String party_channel_weibo = "3";
	/* 登录类型: 手机 / 第三方 */
	public static final String party_type_mobile = "1";
	public static final String party_type_third = "2";
	public static final String Tencent_APPID = "YOUR_QQ_APP_ID";

	/* 分享: 1 肺活量 2 PK总榜 3 个人PK 4 新鲜事 */
	public static int ShareTyple;
	public static String ShareTypleID = "";
	public static int WachartTyple;
	public static int QQTyple;
	public static boolean isShare;
	/* 微信授权code, 由 WXEntryActivity 写入 */
	public static String WachartCode = "";
	public static int wachatLoginRegist;

	public static String registMobliePC = "";
	public static boolean perfectUserInfo;
	public static int firstLogin;
	public static boolean firstPhotoImage;
	public static String imageKey;
	public static int offset;

	public static boolean challengeBoo;
	public static String discription = "";
	public static String vital_score = "0";
	public static String vital_capacity = "0";
	public static boolean BLACKCONTACTBOO;

	public static boolean PKBOO;
	public static boolean PKBOOTRUE;
	public static int PKTYPEINT;
	public static String PKSTRID = "";
	public static String PKSTRFUJINSUIJI = "";
	public static String PKSTRFUJINID = "";
	public static String PKSTRING = "";

	public LocationClient mLocationClient;
	/**
	 * Empty strings until the first location arrives, then the latest latitude and longitude as
	 * decimal text.
	 */
	public String nlatitude = "";
	public String nlontitude = "";

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		mLocationClient = new LocationClient(this);
		// Called on each new fix; it overwrites both coordinates together.
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				nlatitude = String.valueOf(location.getLatitude());
				nlontitude = String.valueOf(location.getLongitude());
			}
		});
	}

	public static BLApplication getInstance() {
		return instance;
	}

	/**
	 * 屏幕尺寸: x 宽, y 高
	 */
	public static Point getWindowSize() {
		// Pixel size from the current display metrics, e.g. a 1080 by 1920 screen gives
		// Point(1080, 1920).
		DisplayMetrics dm = instance.getResources().getDisplayMetrics();
		return new Point(dm.widthPixels, dm.heightPixels);
	}

	private SharedPreferences preferences() {
		// Every read and write opens the same private "chat_user" file, so the four accessors
		// share one store.
		return getSharedPreferences("chat_user", Context.MODE_PRIVATE);
	}

	public String getUserName() {
		// Null when no user name has been saved.
		return preferences().getString("username", null);
	}

	public void setUserName(String username) {
		// apply writes to disk asynchronously, but getUserName sees the new value at once.
		preferences().edit().putString("username", username).apply();
	}

	public String getPassword() {
		// Null until setPassword has stored a value.
		return preferences().getString("password", null);
	}

	public void setPassword(String password) {
		preferences().edit().putString("password", password).apply();
	}
}
