/*
 * Builds a screen that shares to QQ or QZone, with content chosen by BLApplication.ShareTyple: a
 * vital-capacity result card, or a PK page loaded into a WebView. onCreate fills the shared title,
 * summary, imageUrl and targetUrl fields and picks the visible layout. Button clicks, and the
 * page's JavaScript through jsfunctionUrlFtype, copy those fields into a Bundle and hand it to
 * doShareToQQ or doShareToQzone, chosen by BLApplication.QQTyple. Both post the Tencent SDK call
 * to the main thread, and outcomes reach qqShareListener either directly or through
 * onActivityResult. The static mTencent is created in onCreate and released in onDestroy.
 */
package com.example.lbquitsmoke.thirdlogin.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.lbquitsmoke.BLApplication;
import com.example.lbquitsmoke.R;
import com.example.lbquitsmoke.activity.utils.ToolUtils;
import com.example.lbquitsmoke.db.save.data.SaveUserInfo;
import com.example.lbquitsmoke.image.utils.CircularImage;
import com.example.lbquitsmoke.image.utils.ImageCache;
import com.example.lbquitsmoke.net.ServerCommand;
import com.example.lbquitsmoke.parser.utils.DisplayUtil;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public class QZoneShareActivity extends Activity implements View.OnClickListener {
	/**
	 * Static, so one instance is shared by every copy of this activity; each onCreate replaces it
	 * and each onDestroy releases whichever instance is current.
	 */
	public static Tencent mTencent;
	public static String mAppid;
	private CircularImage img_photo_id;

	/**
	 * The share payload fields are set in onCreate and overwritten by jsfunctionUrlFtype and
	 * onActivityResult. They are read only when a share Bundle is built, so each share uses the
	 * latest values.
	 */
	private String title = null;
	private String imageUrl = null;
	private String targetUrl = null;
	private String summary = null;
	private String appName = null;
	/**
	 * Never reassigned in this class, so it stays 1: QZone shares always carry targetUrl, and
	 * onCancel always shows its toast.
	 */
	private int shareType = 1;
	private RelativeLayout relMain, relVecatical, relPkshare;
	WebView webView_pkshare;
	Button share_to_pk_btn;
	private LruCache<String, Bitmap> lruCache;
	private String user_id;
	String create_time;
	private String encryption_key;
	private TextView tv_nickname;
	private TextView tv_stop_smoke_day;
	private TextView tv_precent, challenge_vital_score, tv_vacitcal_num,
			tv_precent_challage;
	private TextView tv_health_scroe;
	/**
	 * Total quit-smoking days read from SaveUserInfo, used in the ShareTyple 2 title.
	 */
	int diffDay;
	ImageView imageView3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wachart_share);
		// The stored user id is Base64-decoded, then concatenated into query strings as is,
		// without URL encoding.
		user_id = ToolUtils.getFromBASE64(SaveUserInfo
				.getUserId(getApplicationContext()));
		encryption_key = ToolUtils.getEncryptionKey(getApplicationContext());
		diffDay = SaveUserInfo.getSumQuitSmoke((getApplicationContext()));
		lruCache = ImageCache.GetLruCache(getApplicationContext());
		imageUrl = "http://cdn.example/ic_launcher.png";
		appName = "蓝白戒烟";

		// Must run before the displayImage calls below, since they use the global ImageLoader
		// singleton that this initialises.
		configImageLoader();
		findViewById(R.id.share_to_main_btn).setOnClickListener(this);
		findViewById(R.id.share_to_vacital_btn).setOnClickListener(this);
		findViewById(R.id.share_to_pk_btn).setOnClickListener(this);
		share_to_pk_btn = (Button) findViewById(R.id.share_to_pk_btn);
		imageView3 = (ImageView) findViewById(R.id.imageView3);
		img_photo_id = (CircularImage) findViewById(R.id.img_photo_id);
		relMain = (RelativeLayout) findViewById(R.id.rel_main);
		relVecatical = (RelativeLayout) findViewById(R.id.rel_vecatical);
		relPkshare = (RelativeLayout) findViewById(R.id.rel_pkshare);
		webView_pkshare = (WebView) findViewById(R.id.webView_pkshare);
		// ShareTyple 1 shows the vital-capacity card and 2 shows the PK web page. Any other value
		// shows the PK page with the user's avatar, hiding imageView3 and the PK button.
		if (BLApplication.ShareTyple == 1) {
			relMain.setVisibility(View.GONE);
			relVecatical.setVisibility(View.VISIBLE);
			relPkshare.setVisibility(View.GONE);
			title = "我在肺活量测试中得了" + BLApplication.vital_score + "分！";
			summary = "刚刚与外星人肺活量比赛中我战绩显赫，你也来试一下。";
			tv_precent_challage = (TextView) findViewById(R.id.tv_precent_challage);
			challenge_vital_score = (TextView) findViewById(R.id.challenge_vital_score);
			tv_vacitcal_num = (TextView) findViewById(R.id.tv_vacitcal_num);
			int discription = ToolUtils
					.getDescriptTwoNum(BLApplication.discription);
			// Below a score of 80 the complement of discription is shown. If getDescriptTwoNum
			// returns 30, a score of 75 shows 70% and a score of 85 shows 30%.
			if (Integer.valueOf(BLApplication.vital_score) < 80) {
				tv_precent_challage.setText(String.valueOf(100 - discription)
						+ "%");
			} else if (Integer.valueOf(BLApplication.vital_score) >= 80) {
				tv_precent_challage.setText(String.valueOf(discription) + "%");
			}
			challenge_vital_score.setText(BLApplication.vital_score);
			// The displayed capacity is the score times 80; for example, a score of 90 shows 7200.
			int capacity = Integer.valueOf(BLApplication.vital_score) * 80;
			tv_vacitcal_num.setText(String.valueOf(capacity));
		} else if (BLApplication.ShareTyple == 2) {
			relMain.setVisibility(View.GONE);
			relVecatical.setVisibility(View.GONE);
			relPkshare.setVisibility(View.VISIBLE);
			title = "我已经成功戒烟" + diffDay + "天，默默超越了你！";
			summary = "在这段戒烟日子里，有蓝白戒烟倍伴，再也不孤单了呢。";
			initWebview();
		} else {
			// Set here first. For ShareTyple 3 the if-chain after this block rebuilds the same
			// URL, so this value stays only for unmatched ShareTyple values.
			targetUrl = ServerCommand.LB_PKSHARE_PK + "user_id=" + user_id
					+ "&" + "encryption_key=" + encryption_key + "&typeId="
					+ BLApplication.ShareTypleID;
			// When firstPhotoImage is set or no photo is stored, a placeholder rounded with radius
			// 10 is used only if the create-time photo is also empty. Otherwise the stored photo
			// URL is loaded asynchronously by ImageLoader.
			if (BLApplication.firstPhotoImage
					|| SaveUserInfo.getPhotoImage(getApplicationContext())
							.equals("")) {
				if (SaveUserInfo.getPhotoImageCreate(getApplicationContext())
						.equals("")) {
					BitmapDrawable bdmap = (BitmapDrawable) getResources()
							.getDrawable(R.drawable.photo_placeholder_small);
					Bitmap bitmap = bdmap.getBitmap();
					BitmapDrawable bitmapDrawable = new BitmapDrawable(
							ToolUtils.toRoundCorner(bitmap, 10));
					img_photo_id.setBackgroundDrawable(bitmapDrawable);
				} else {
					ImageLoader.getInstance().displayImage(
							SaveUserInfo
									.getPhotoImage(getApplicationContext()),
							img_photo_id);
				}
			} else {

				ImageLoader.getInstance().displayImage(
						SaveUserInfo.getPhotoImage(getApplicationContext()),
						img_photo_id);
			}
			imageView3.setVisibility(View.GONE);
			share_to_pk_btn.setVisibility(View.GONE);
			relMain.setVisibility(View.GONE);
			relVecatical.setVisibility(View.GONE);
			relPkshare.setVisibility(View.VISIBLE);
			initWebview();
		}
		// Picks the final share link by ShareTyple; only type 3 adds encryption_key and typeId.
		if (BLApplication.ShareTyple == 1) {
			targetUrl = ServerCommand.LB_SHARE_VITALCAPACITY + "user_id="
					+ user_id;
		} else if (BLApplication.ShareTyple == 2) {
			targetUrl = ServerCommand.LB_PKSHARE + "user_id=" + user_id;
		} else if (BLApplication.ShareTyple == 3) {
			targetUrl = ServerCommand.LB_PKSHARE_PK + "user_id=" + user_id
					+ "&" + "encryption_key=" + encryption_key + "&typeId="
					+ BLApplication.ShareTypleID;
		}
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);

	}

	/**
	 * Sets up the global ImageLoader with stub, empty-URI and error drawables, memory and disc
	 * caching, and MD5-hashed cache file names. Loader threads run at NORM_PRIORITY - 2 (that is
	 * 3), only one size per image is kept in memory, and LIFO ordering makes the newest request
	 * load first.
	 */
	private void configImageLoader() {
		// 初始化
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.icon_stub)
				.showImageForEmptyUri(R.drawable.icon_empty)
				.showImageOnFail(R.drawable.icon_error).cacheInMemory(true)
				.cacheOnDisc(true).build();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).defaultDisplayImageOptions(options)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();

		ImageLoader.getInstance().init(config);
	}

	@Override
	public void onClick(View v) {
		// All three buttons run the same logic. With no network they show a dialog and stop;
		// otherwise they share to QQ when QQTyple is 1 and to QZone when it is 2, and any other
		// QQTyple does nothing.
		switch (v.getId()) {
		case R.id.share_to_vacital_btn:
			if (!ToolUtils.checkNet(getApplicationContext())) {
				ToolUtils.alertDialog(getApplicationContext());
				return;
			}
			if (BLApplication.QQTyple == 1) {
				// A QQ share takes single string values, including appName.
				final Bundle paramstoqq = new Bundle();
				paramstoqq.putString("title", title);
				paramstoqq.putString("targetUrl", targetUrl);
				paramstoqq.putString("summary", summary);
				paramstoqq.putString("imageUrl", imageUrl);
				paramstoqq.putString("appName", appName);
				doShareToQQ(paramstoqq);
			} else if (BLApplication.QQTyple == 2) {
				// A QZone share needs req_type and takes the image as a list, which here holds
				// only imageUrl.
				final Bundle params = new Bundle();
				params.putInt("req_type", shareType);
				params.putString("title", title);
				params.putString("summary", summary);
				if (shareType != 6) {
					params.putString("targetUrl",
							targetUrl);
				}
				ArrayList<String> imageUrls = new ArrayList<String>();
				imageUrls.add(imageUrl);
				params.putStringArrayList("imageUrl",
						imageUrls);
				doShareToQzone(params);
			}
			break;
		case R.id.share_to_main_btn:
			if (!ToolUtils.checkNet(getApplicationContext())) {
				ToolUtils.alertDialog(getApplicationContext());
				return;
			}
			if (BLApplication.QQTyple == 1) {
				final Bundle paramstoqq = new Bundle();
				paramstoqq.putString("title", title);
				paramstoqq.putString("targetUrl", targetUrl);
				paramstoqq.putString("summary", summary);
				paramstoqq.putString("imageUrl", imageUrl);
				paramstoqq.putString("appName", appName);
				doShareToQQ(paramstoqq);
			} else if (BLApplication.QQTyple == 2) {
				final Bundle params = new Bundle();
				params.putInt("req_type", shareType);
				params.putString("title", title);
				params.putString("summary", summary);
				if (shareType != 6) {
					params.putString("targetUrl",
							targetUrl);
				}
				ArrayList<String> imageUrls = new ArrayList<String>();
				imageUrls.add(imageUrl);
				params.putStringArrayList("imageUrl",
						imageUrls);
				doShareToQzone(params);
			}
			break;
		case R.id.share_to_pk_btn:
			if (!ToolUtils.checkNet(getApplicationContext())) {
				ToolUtils.alertDialog(getApplicationContext());
				return;
			}
			if (BLApplication.QQTyple == 1) {
				final Bundle paramstoqq = new Bundle();
				paramstoqq.putString("title", title);
				paramstoqq.putString("targetUrl", targetUrl);
				paramstoqq.putString("summary", summary);
				paramstoqq.putString("imageUrl", imageUrl);
				paramstoqq.putString("appName", appName);
				doShareToQQ(paramstoqq);
			} else if (BLApplication.QQTyple == 2) {
				final Bundle params = new Bundle();
				params.putInt("req_type", shareType);
				params.putString("title", title);
				params.putString("summary", summary);
				if (shareType != 6) {
					params.putString("targetUrl",
							targetUrl);
				}
				ArrayList<String> imageUrls = new ArrayList<String>();
				imageUrls.add(imageUrl);
				params.putStringArrayList("imageUrl",
						imageUrls);
				doShareToQzone(params);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 用异步方式启动分享
	 */
	private void doShareToQzone(final Bundle params) {
		// QZone分享要在主线程做
		ThreadManager.getMainHandler().post(new Runnable() {

			// Runs later on the main looper. mTencent is read when the runnable runs rather than
			// when it is posted, and if it is null then, the share is skipped without any message.
			@Override
			public void run() {
				if (null != mTencent) {
					mTencent.shareToQzone(QZoneShareActivity.this, params,
							qqShareListener);
				}
			}
		});

	}

	/**
	 * 用异步方式分享到qq
	 */
	private void doShareToQQ(final Bundle params) {
		// QQ分享要在主线程做
		ThreadManager.getMainHandler().post(new Runnable() {

			@Override
			public void run() {
				if (null != mTencent) {
					mTencent.shareToQQ(QZoneShareActivity.this, params,
							qqShareListener);
				}
			}
		});

	}

	/**
	 * One callback serves both share kinds and the results forwarded from onActivityResult; each
	 * outcome only shows a toast.
	 */
	IUiListener qqShareListener = new IUiListener() {
		@Override
		public void onCancel() {
			// Cancellations are silent only for type 5.
			if (shareType != 5) {
				DisplayUtil.showToast(
						getResources().getString(
								R.string.weibosdk_demo_toast_share_canceled),
						QZoneShareActivity.this);
			}
		}

		@Override
		public void onComplete(Object response) {
			DisplayUtil.showToast(getResources().getString(
					R.string.weibosdk_demo_toast_share_success),
					QZoneShareActivity.this);
		}

		@Override
		public void onError(UiError e) {
			// The SDK's errorMessage is appended directly after the localized failure text.
			DisplayUtil.showToast(
					getResources().getString(
							R.string.weibosdk_demo_toast_share_failed)
							+ e.errorMessage, QZoneShareActivity.this);

		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the static instance, which may have been created by a newer instance of this
		// activity.
		if (mTencent != null) {
			mTencent.releaseResource();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for request code 10103 go to the Tencent SDK, which reports through
		// qqShareListener; results other than RESULT_OK are not forwarded.
		if (requestCode == 10103) {
			if (resultCode == RESULT_OK) {
				Tencent.handleResultData(data, qqShareListener);
			}
		} else {
			String path = null;
			if (resultCode == RESULT_OK) {
				switch (requestCode) {
				// Request code 0 returns a content URI, which TencentUtil.getPath turns into a
				// path; that path then replaces imageUrl for the next share.
				case 0:
					// A missing Intent or URI returns early and leaves imageUrl unchanged.
					if (data == null || data.getData() == null) {
						return;
					}
					Uri uri = data.getData();
					path = TencentUtil.getPath(this, uri);
					break;

				default:
					break;
				}
			}
			if (path != null) {
				imageUrl = path;
			}
		}

	}
	Toast mToast = null;
	/**
	 * toast的方法
	 */
	private void showToast(final String text) {
		// One Toast is reused while the activity is not finishing, so new text replaces the old
		// instead of queuing; otherwise a new Toast is made.
		if (mToast != null && !QZoneShareActivity.super.isFinishing()) {
			mToast.setText(text);
			mToast.show();
		} else {
			mToast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
			mToast.show();
		}
	}

	/**
	 * Only ShareTyple 2 and 3 load a page, and type 3 adds encryption_key and typeId to the query.
	 */
	void initWebview() {
		webView_pkshare.getSettings().setJavaScriptEnabled(true);
		webView_pkshare.getSettings().setSupportZoom(true);
		webView_pkshare.getSettings().setBuiltInZoomControls(true);
		// Exposes this activity to page scripts as "pk" so they can call jsfunctionUrlFtype. It is
		// registered before loadUrl so the object exists when the page's scripts run.
		webView_pkshare.addJavascriptInterface(this, "pk");
		if (BLApplication.ShareTyple == 3) {
			webView_pkshare.loadUrl(ServerCommand.LB_PKSHARE + "user_id="
					+ user_id + "&" + "encryption_key=" + encryption_key
					+ "&typeId=" + BLApplication.ShareTypleID);
		} else if (BLApplication.ShareTyple == 2) {
			webView_pkshare.loadUrl(ServerCommand.LB_PKSHARE + "user_id="
					+ user_id);
		}
	}

	/**
	 * Called from page JavaScript on the WebView's bridge thread, not the UI thread, which is why
	 * sharing goes through methods that post to the main handler.
	 */
	@JavascriptInterface
	public void jsfunctionUrlFtype(final String info, int PKINT) {
			info.split("\\|");
			// info must hold at least three parts separated by "|", which is escaped because split
			// takes a regex. For "a|b|c" the title is a, the summary b and imageUrl c; with fewer
			// parts the indexing throws ArrayIndexOutOfBoundsException.
			title = info.split("\\|")[0];
			title = info.split("\\|")[0];
			summary = info.split("\\|")[1];
			imageUrl = info.split("\\|")[2];
			// Unlike onClick, when there is no network the parsed title, summary and imageUrl are
			// already stored, so a later button share uses them.
			if (!ToolUtils.checkNet(getApplicationContext())) {
				ToolUtils.alertDialog(getApplicationContext());
			} else if (BLApplication.QQTyple == 1) {
				final Bundle paramstoqq = new Bundle();
				paramstoqq.putString("title", title);
				// targetUrl stays the one chosen in onCreate; the page supplies only the title,
				// summary and image.
				paramstoqq.putString("targetUrl", targetUrl);
				paramstoqq.putString("summary", summary);
				paramstoqq.putString("imageUrl", imageUrl);
				paramstoqq.putString("appName", appName);
				doShareToQQ(paramstoqq);
			} else if (BLApplication.QQTyple == 2) {
				final Bundle params = new Bundle();
				params.putInt("req_type", shareType);
				params.putString("title", title);
				params.putString("summary", summary);
				if (shareType != 6) {
					params.putString("targetUrl",
							targetUrl);
				}
				ArrayList<String> imageUrls = new ArrayList<String>();
				imageUrls.add(imageUrl);
				params.putStringArrayList("imageUrl",
						imageUrls);
				doShareToQzone(params);
			}
	}

}
