/*
 * Robolectric tests of the main screen tabs and buttons, profile editing, avatar change, the
 * position grid, settings pages and the share screens, run against the shared in-process backend.
 * Users are registered through the app's own LBDataManager and MklHttpClient with ToolUtils'
 * encryption key, so the app's network layer is exercised too. Share screens are steered by
 * BLApplication statics and by the system properties qq.openid, weibo.uid and wechat.code: while a
 * property is set its share succeeds, and once it is cleared the share fails. clearAccounts()
 * removes those properties after every test, and small helpers click views, idle the main looper
 * and pop the next started intent.
 */
package com.example.lbquitsmoke;

import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.*;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.*;

import com.alibaba.fastjson.JSON;
import com.example.lbquitsmoke.activity.*;
import com.example.lbquitsmoke.activity.utils.ToolUtils;
import com.example.lbquitsmoke.db.data.LBDataManager;
import com.example.lbquitsmoke.db.save.data.SaveUserInfo;
import com.example.lbquitsmoke.fragment.FragmentInteract_;
import com.example.lbquitsmoke.fragment.FragmentPKNewA_;
import com.example.lbquitsmoke.fragment.MineTopicFragmentActivity;
import com.example.lbquitsmoke.image.utils.CropImageActivity;
import com.example.lbquitsmoke.net.ServerCommand;
import com.example.lbquitsmoke.net.http.MklHttpClient;
import com.example.lbquitsmoke.net.msg.user.LoginMsgS2C;
import com.example.lbquitsmoke.net.msg.user.RegistMsgS2C;
import com.example.lbquitsmoke.server.LbServer;
import com.example.lbquitsmoke.thirdlogin.utils.QZoneShareActivity;
import com.example.lbquitsmoke.thirdlogin.utils.WachartShareActivity;
import com.example.lbquitsmoke.wxapi.WXEntryActivity;
import com.example.lbquitsmoke.thirdlogin.utils.WeiBoShareActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Main screen, profile edit, avatar, position info, settings and sharing. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

	/**
	 * Started once in backend() and shared by all tests and helpers.
	 */
	private static LbServer server;
	/**
	 * Counter added into generated mobile numbers so that two registrations in quick succession
	 * still differ.
	 */
	private static int seq;

	@BeforeClass
	public static void backend() throws Exception {
		server = TestBackend.start();
	}

	@After
	public void clearAccounts() {
		// Without this, a property left set by one test would make a later test's share succeed.
		System.clearProperty("qq.openid");
		System.clearProperty("weibo.uid");
		System.clearProperty("wechat.code");
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private static String key() {
		// The same key the app attaches to its own requests, so calls made here pass the backend's
		// checks.
		return ToolUtils.getEncryptionKey(app());
	}

	/** registers a new mobile user at the backend and keeps it as the logged-in user */
	private static LbServer.User login() {
		// For example nanoTime/1000 of 123456789012 and seq 1 give 123456789013 % 10000000 =
		// 6789013, formatted as 13996789013.
		String mobile = String.format("1399%07d", (System.nanoTime() / 1000 + ++seq) % 10000000);
		LBDataManager.sendSmsLBData(mobile, "1", key());
		String code = server.smsCode(mobile);
		// Registers with the code the backend kept for this number and saves the reply as the
		// logged-in user.
		SaveUserInfo.saveUserRegistInfo(app(), JSON.parseObject(LBDataManager.RegistMember(key(), mobile, code,
				ToolUtils.MD5("pw123456"), "5", "10", "0", "5", "1", "", "-1", "", "", "", "2").toString(), RegistMsgS2C.class));
		return server.user(mobile);
	}

	/** a PK of the user against another (plain id), as the PK screen runs it; its id */
	private static String pk(LbServer.User u, String other) {
		// Runs the PK through the app's HTTP client with a relative path, as the PK screen does,
		// and returns the typeid field of the JSON reply.
		return JSON.parseObject(MklHttpClient.getUrl("/pk/pking?userId=" + u.userId() + "&encryption_key=" + key()
				+ "&pkuserId=" + other, "").toString()).getString("typeid");
	}

	private static byte[] get(String url) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Reads the whole response into memory so tests can compare raw bytes, such as an uploaded
		// image.
		MklHttpClient.copy(new URL(url).openStream(), out);
		return out.toByteArray();
	}

	private static String fetch(String url) throws Exception {
		return new String(get(url), "UTF-8");
	}

	private static <T extends Activity> T start(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	private static Intent click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Click handlers may post work, so the main looper is drained before the started intent is
		// read; the result is null if nothing started.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(a).getNextStartedActivity();
	}

	private static int vis(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void mainScreenTabsShowTheirPartsAndEveryButtonOpensItsScreen() throws Exception {
		login();
		MainActivity main = start(MainActivity.class, null);
		assertEquals(VISIBLE, vis(main, R.id.main_home));
		click(main, R.id.tab_pk);
		// The PK tab puts its fragment in the main container and hides the home part.
		Fragment pk = main.getSupportFragmentManager().findFragmentById(R.id.main_container);
		assertTrue(pk instanceof FragmentPKNewA_);
		assertEquals(GONE, vis(main, R.id.main_home));
		click(main, R.id.tab_community);
		Fragment community = main.getSupportFragmentManager().findFragmentById(R.id.main_container);
		assertTrue(community instanceof FragmentInteract_);
		// Switching tabs hides the previous fragment instead of removing it.
		assertTrue(pk.isHidden() && !community.isHidden());
		click(main, R.id.tab_mine);
		assertEquals(VISIBLE, vis(main, R.id.main_mine));
		assertTrue(community.isHidden());
		// Pairs of button id and the screen it should start; a null screen marks the home tab,
		// which shows the home part again instead of starting anything.
		Object[] buttons = { R.id.btn_mine_update, MineUpdateActivity_.class, R.id.btn_mine_topic, MineTopicFragmentActivity.class,
				R.id.btn_mine_member, MemberTreeActivity_.class, R.id.btn_mine_black, BlackContactListActivity_.class,
				R.id.btn_mine_position, PositionInfoActivity_.class, R.id.btn_mine_setting, SettingMainActivityNew.class, R.id.tab_home, null,
				R.id.btn_main_health, TestHealthActivity_.class, R.id.btn_main_challenge, ChallengeActivity_.class,
				R.id.btn_main_record, FillDataActivity.class, R.id.btn_main_report, ReportDetailActivity_.class,
				R.id.btn_main_target, SmokeReportDetailActivity.class };
		// Buttons are clicked in array order on one MainActivity, so the mine buttons are clicked
		// while the mine tab is shown and the home buttons after the home tab.
		for (int i = 0; i < buttons.length; i += 2) {
			Intent next = click(main, (Integer) buttons[i]);
			if (buttons[i + 1] == null) {
				assertEquals(VISIBLE, vis(main, R.id.main_home));
				assertEquals(GONE, vis(main, R.id.main_mine));
			} else {
				assertEquals(((Class<?>) buttons[i + 1]).getName(), next.getComponent().getClassName());
			}
		}
	}

	@Test
	public void editNicknameAndSignatureSendsSavesAndShowsOnReturnButEmptyIsRefused() throws Exception {
		LbServer.User u = login();
		MobclickAgent.setDebugMode(true);
		ActivityController<MineUpdateActivity_> c = Robolectric.buildActivity(MineUpdateActivity_.class).setup();
		Object[][] fields = { { R.id.rel_nickname, "请输入昵称~", "戒烟先锋", R.id.tv_username },
				{ R.id.rel_qianming, "请输入签名~", "今天不抽烟", R.id.tv_signature } };
		// Each row holds the row to click, the toast for an empty entry, the new value and the
		// text view that shows it.
		for (Object[] f : fields) {
			MineUpdateNickXuanActivity_ edit = start(MineUpdateNickXuanActivity_.class, click(c.get(), (Integer) f[0]));
			edit.findViewById(R.id.btn_sure).performClick();
			// Confirming with an empty field shows that field's toast instead of sending anything.
			assertEquals(f[1], ShadowToast.getTextOfLatestToast());
			Thread.sleep(300);
			// Sleeps and drains the looper so a finish the refusal might have posted would already
			// have happened.
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(edit.isFinishing());
			((EditText) edit.findViewById(R.id.et_descript)).setText((String) f[2]);
			edit.findViewById(R.id.btn_sure).performClick();
			assertTrue(TestBackend.waitFor(edit::isFinishing));
			// Pausing and resuming makes the edit screen show the saved value.
			c.pause().resume();
			assertEquals(f[2], text(c.get(), (Integer) f[3]));
		}
		assertEquals("戒烟先锋", u.nickname);
		assertEquals("今天不抽烟", u.signature);
		assertEquals("戒烟先锋", SaveUserInfo.getNickName(app()));
		assertEquals("今天不抽烟", SaveUserInfo.getSignature(app()));
		// No log line may start with this message during the edits.
		assertFalse(ShadowLog.getLogs().stream().anyMatch(l -> ("" + l.msg).startsWith("unexpected null context")));
	}

	/** the phone's media store: a camera intent's file output is scanned there; it answers with the file; a query finds no row */
	public static class Media extends ContentProvider {
		public boolean onCreate() { return true; }
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return new MatrixCursor(p); }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void changeAvatarFromCameraOrGalleryCropsUploadsAndKeepsTheUrl() throws Exception {
		LbServer.User u = login();
		MineUpdateActivity_ edit = start(MineUpdateActivity_.class, null);
		// External storage must appear mounted before the camera path can be offered.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		click(edit, R.id.rel_photo);
		assertEquals(VISIBLE, vis(edit, R.id.rel_dialog));
		click(edit, R.id.btn_GoToPhone);
		IntentForResult camera = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera is simulated by writing a real 80x60 PNG to the file the capture intent asked
		// for.
		File shot = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		try (FileOutputStream out = new FileOutputStream(shot)) {
			Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(edit).receiveResult(camera.intent, Activity.RESULT_OK, null);
		IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
		// After a camera result, the screen starts the cropper with the shot's path.
		assertEquals(shot.getAbsolutePath(), crop.intent.getStringExtra("path"));

		click(edit, R.id.rel_photo);
		click(edit, R.id.btn_GoToImg);
		IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/9")));
		// A content URI that the stub media store cannot resolve produces the not-found toast, and
		// nothing is started.
		assertEquals("图片没找到", ShadowToast.getTextOfLatestToast());
		shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(shot)));
		// A file URI from the gallery goes straight to the cropper with its own path.
		assertEquals(shot.getAbsolutePath(), shadowOf(edit).getNextStartedActivityForResult().intent.getStringExtra("path"));

		CropImageActivity cropper = start(CropImageActivity.class, crop.intent);
		// The cropper sets an OK result as soon as it is set up, and its result intent carries the
		// cropped file's path.
		assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
		Intent cropped = shadowOf(cropper).getResultIntent();
		shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK, cropped);
		// The upload is asynchronous; the saved photo URL is empty until it completes.
		assertTrue(TestBackend.waitFor(() -> !SaveUserInfo.getPhotoImage(app()).isEmpty()));
		assertEquals(u.imgUrl, SaveUserInfo.getPhotoImage(app()));
		String path = cropped.getStringExtra("path");
		assertEquals(path, SaveUserInfo.getPhotoImageCreate(app()));
		// The bytes the backend serves at the saved URL must equal the cropped file, so the upload
		// sent that file unchanged.
		assertTrue(Arrays.equals(Files.readAllBytes(new File(path).toPath()), get(u.imgUrl)));
		assertNotNull(((ImageView) edit.findViewById(R.id.img_photo_id)).getDrawable());
		// A path with no file behind it ends in the system error toast, and the popup is closed.
		shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("path", path + ".gone"));
		assertTrue(TestBackend.waitFor(() -> app().getString(R.string.system_error_hint).equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(shadowOf((Application) app()).getLatestPopupWindow().isShowing());
	}

	@Test
	public void positionInfoFillsTheGridFromTheBackendAndYearButtonsMoveTheMarker() throws Exception {
		// Logs in as the backend's user 1 without registering, so the grade comes from that user's
		// stored data.
		LoginMsgS2C seeded = new LoginMsgS2C();
		seeded.user_id = server.userById("1").userId();
		SaveUserInfo.saveUserInfo(app(), seeded);
		// The grid should hold one title per level up to this grade.
		int level = JSON.parseObject(LBDataManager.updateUserInfo(key(), seeded.user_id).toString()).getIntValue("grade");
		PositionInfoActivity_ pos = start(PositionInfoActivity_.class, null);
		GridView grid = (GridView) pos.findViewById(R.id.gridview_pos);
		assertTrue(TestBackend.waitFor(() -> grid.getAdapter() != null));
		// The two item checks below need at least two levels.
		assertTrue(level >= 2);
		assertEquals(level, grid.getAdapter().getCount());
		assertEquals("戒烟新兵", grid.getAdapter().getItem(0));
		assertEquals("戒烟学徒", grid.getAdapter().getItem(1));
		int[] radios = { R.id.radio_years1, R.id.radio_years2, R.id.radio_years3, R.id.radio_years4 };
		int[] marks = { R.id.img_mine_years1, R.id.img_mine_years2, R.id.img_mine_years3, R.id.img_mine_years4 };
		// Buttons are clicked out of order, and each time only the chosen year's marker may be
		// visible while the other three are invisible.
		for (int i : new int[] { 2, 1, 3, 0 }) {
			click(pos, radios[i]);
			for (int j = 0; j < 4; j++) {
				assertEquals(j == i ? VISIBLE : INVISIBLE, vis(pos, marks[j]));
			}
		}
	}

	@Test
	public void settingsOpenAboutAndOperationPagesAndEnqueueTheDownload() throws Exception {
		login();
		SettingMainActivityNew set = start(SettingMainActivityNew.class, null);
		AboutLanbaiActivity_ about = start(AboutLanbaiActivity_.class, click(set, R.id.rel_mine_about));
		assertEquals(app().getString(R.string.app_name), text(about, R.id.tv_app_name));
		assertEquals("版本 1.0", text(about, R.id.tv_version));
		SettingOperationActivity_ op = start(SettingOperationActivity_.class, click(set, R.id.rel_mine_instructions));
		// Each row holds the entry to click, the expected title, the type query value and text
		// expected in the served page.
		Object[][] entries = { { R.id.ll_vecation_operation, R.string.setting_operation_vecation, 1, "肺活量挑战说明" },
				{ R.id.ll_app_operation, R.string.setting_operation_app, 2, "APP操作说明" } };
		for (Object[] e : entries) {
			SettingWebViewActivity_ page = start(SettingWebViewActivity_.class, click(op, (Integer) e[0]));
			assertEquals(app().getString((Integer) e[1]), text(page, R.id.tv_title));
			String url = shadowOf((WebView) page.findViewById(R.id.webViewTree)).getLastLoadedUrl();
			assertEquals(server.baseUrl() + "setting/operation?type=" + e[2], url);
			assertTrue(fetch(url).contains((String) e[3]));
		}
		click(set, R.id.rel_mine_pp);
		assertEquals("正在下载'PP助手'", ShadowToast.getTextOfLatestToast());
		DownloadManager dm = (DownloadManager) set.getSystemService(Context.DOWNLOAD_SERVICE);
		// The screen keeps its enqueued download id in the private field "id", read here to look
		// the request up.
		DownloadManager.Request request = shadowOf(dm).getRequest((Long) ReflectionHelpers.getField(set, "id"));
		assertEquals("https://ucdl.25pp.com/fs01/union_pack/PPAssistant_40828_PP_57.apk", shadowOf(request).getUri().toString());
		// The completion broadcast alone is enough for the screen to show its finished toast.
		app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("PP助手的下载任务已经完成！", ShadowToast.getTextOfLatestToast());
	}

	/** picks a target in the open share dialog; the screen it starts */
	private static Intent shareVia(Activity from, int button) {
		// The share dialog must close once a target is picked; the intent that the pick started is
		// returned.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(button).performClick();
		assertFalse(dialog.isShowing());
		return shadowOf(from).getNextStartedActivity();
	}

	@Test
	public void lungResultSharesThroughQqAndWechatWithTheirAnswers() throws Exception {
		login();
		// The statics and the intent extras carry the same score, so the share screens show it
		// whichever they read.
		BLApplication.vital_score = "60";
		BLApplication.discription = "击败了全国65%的用户";
		ChallengeResualtActivity_ result = start(ChallengeResualtActivity_.class, new Intent(app(), ChallengeResualtActivity_.class)
				.putExtra("vital_score", "60").putExtra("discription", "击败了全国65%的用户").putExtra("vital_capacity", "4800"));
		click(result, R.id.img_share_result);
		Intent qqIntent = shareVia(result, R.id.btn_share_qq);
		assertEquals(QZoneShareActivity.class.getName(), qqIntent.getComponent().getClassName());
		// A share from the lung result marks the QQ share as type 1, which shows the lung card.
		assertEquals(1, BLApplication.QQTyple);
		QZoneShareActivity qq = start(QZoneShareActivity.class, qqIntent);
		assertEquals(VISIBLE, vis(qq, R.id.rel_vecatical));
		assertEquals("60", text(qq, R.id.challenge_vital_score));
		// With an openid set the share succeeds; once it is cleared the failure toast ends with
		// the not-installed reason.
		System.setProperty("qq.openid", "prof-openid");
		click(qq, R.id.share_to_vacital_btn);
		assertEquals(qq.getString(R.string.weibosdk_demo_toast_share_success), ShadowToast.getTextOfLatestToast());
		System.clearProperty("qq.openid");
		click(qq, R.id.share_to_vacital_btn);
		assertEquals(qq.getString(R.string.weibosdk_demo_toast_share_failed) + "QQ is not installed", ShadowToast.getTextOfLatestToast());

		click(result, R.id.img_share_result);
		WachartShareActivity wx = start(WachartShareActivity.class, shareVia(result, R.id.btn_share_moments));
		assertEquals(2, BLApplication.WachartTyple);
		click(wx, R.id.share_to_vacital_btn);
		// Without a code the WeChat share refuses at once; with one it starts WXEntryActivity,
		// which finishes after reporting success.
		assertEquals("您还未安装微信客户端呢", ShadowToast.getTextOfLatestToast());
		System.setProperty("wechat.code", "prof-code");
		WXEntryActivity answer = start(WXEntryActivity.class, click(wx, R.id.share_to_vacital_btn));
		assertEquals(wx.getString(R.string.weibosdk_demo_toast_share_success), ShadowToast.getTextOfLatestToast());
		assertTrue(answer.isFinishing());
	}

	@Test
	public void pkResultSharesItsPageTextThroughWeibo() throws Exception {
		String pkId = pk(login(), "1");
		BLApplication.PKBOO = true;
		PKWebviewActivity_ detail = start(PKWebviewActivity_.class,
				new Intent(app(), PKWebviewActivity_.class).putExtra("PKINT", 6).putExtra("PKMESSAGE", pkId));
		WebView pkView = (WebView) detail.findViewById(R.id.webViewTree);
		// The result page offers sharing as a type 8 bridge call carrying the PK id.
		assertTrue(fetch(shadowOf(pkView).getLastLoadedUrl()).contains("pk.jsfunctionUrlFtype('" + pkId + "',8)"));
		((PKWebviewActivity) shadowOf(pkView).getJavascriptInterface("pk")).jsfunctionUrlFtype(pkId, 8);
		Intent wbIntent = shareVia(detail, R.id.btn_share_weibo);
		assertEquals(WeiBoShareActivity.class.getName(), wbIntent.getComponent().getClassName());
		WeiBoShareActivity wb = start(WeiBoShareActivity.class, wbIntent);
		WebView page = (WebView) wb.findViewById(R.id.webView_pkshare);
		assertEquals(VISIBLE, vis(wb, R.id.rel_pkshare));
		// Captures the argument and a one-digit type of the first bridge call on the share page.
		Matcher m = Pattern.compile("pk\\.jsfunctionUrlFtype\\('([^']*)',(\\d)\\)").matcher(fetch(shadowOf(page).getLastLoadedUrl()));
		assertTrue(m.find());
		assertEquals("3", m.group(2));
		// The page HTML-escapes ampersands inside the argument, so they are restored before the
		// call.
		String info = m.group(1).replace("&amp;", "&");
		WeiBoShareActivity bridge = (WeiBoShareActivity) shadowOf(page).getJavascriptInterface("pk");
		// A set uid makes the share succeed; after it is cleared, the failure toast ends with the
		// not-installed reason.
		System.setProperty("weibo.uid", "prof-uid");
		bridge.jsfunctionUrlFtype(info, 3);
		assertEquals(wb.getString(R.string.weibosdk_demo_toast_share_success), ShadowToast.getTextOfLatestToast());
		System.clearProperty("weibo.uid");
		bridge.jsfunctionUrlFtype(info, 3);
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("Weibo is not installed"));
	}

	@Test
	public void shareTypesPickLungCardBoardPageOrPersonalPkPageAndTheirTargetUrls() throws Exception {
		LbServer.User u = login();
		// Records a lung result so the statics below hold the backend's own score and description.
		com.alibaba.fastjson.JSONObject lung = JSON.parseObject(LBDataManager.challengeCapacity(key(), u.userId(), "3000", "70").toString());
		BLApplication.vital_score = lung.getString("vital_score");
		BLApplication.discription = lung.getString("discription");
		BLApplication.ShareTypleID = pk(u, "2");
		String id = String.valueOf(u.id);
		for (Class<? extends Activity> cls : Arrays.asList(WachartShareActivity.class, QZoneShareActivity.class, WeiBoShareActivity.class)) {
			for (int type = 1; type <= 3; type++) {
				BLApplication.ShareTyple = type;
				Activity s = start(cls, null);
				// The WeChat screen keeps its link in shareURL, while the other two keep it in
				// targetUrl.
				String target = ReflectionHelpers.getField(s, cls == WachartShareActivity.class ? "shareURL" : "targetUrl");
				String loaded = shadowOf((WebView) s.findViewById(R.id.webView_pkshare)).getLastLoadedUrl();
				String what = cls.getSimpleName() + " type " + type;
				// Type 1 shows the lung card and hides the page area, while types 2 and 3 do the
				// reverse.
				assertEquals(what, type == 1 ? VISIBLE : GONE, vis(s, R.id.rel_vecatical));
				assertEquals(what, type == 1 ? GONE : VISIBLE, vis(s, R.id.rel_pkshare));
				if (type == 1) {
					assertEquals(what, BLApplication.vital_score, text(s, R.id.challenge_vital_score));
					assertEquals(what, ServerCommand.LB_SHARE_VITALCAPACITY + "user_id=" + id, target);
					assertTrue(what, fetch(target).contains("肺活量得分" + BLApplication.vital_score + "分"));
				} else if (type == 2) {
					// Type 2 loads the board page itself as both the link and the WebView page.
					assertEquals(what, ServerCommand.LB_PKSHARE + "user_id=" + id, target);
					assertEquals(what, target, loaded);
					assertTrue(what, fetch(loaded).contains("控烟PK总榜"));
					assertEquals(what, VISIBLE, vis(s, R.id.imageView3));
				} else {
					// Type 3 links to the user's personal board but shows the result of the PK
					// whose id is in ShareTypleID.
					assertTrue(what, target.startsWith(ServerCommand.LB_PKSHARE_PK + "user_id=" + id + "&"));
					assertTrue(what, fetch(target).contains("个人PK排行榜"));
					assertTrue(what, loaded.endsWith("&typeId=" + BLApplication.ShareTypleID) && fetch(loaded).contains("PK结果"));
					assertEquals(what, GONE, vis(s, R.id.imageView3));
				}
			}
		}
	}
}
