/*
 * Drives the real account screens under Robolectric against a local backend started once for the
 * class, and checks both what the screens show and what the backend stored. The helpers build
 * screens, type, click past the double-click guard and wait for the next started activity, since
 * the network work finishes off the main thread. Each test uses its own mobile number or account
 * id, so users left in the shared backend do not collide. The @After method restores the server
 * address and clears the system properties the sign-in tests set.
 */
package com.example.lbquitsmoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.example.lbquitsmoke.activity.GetPasswordActivity_;
import com.example.lbquitsmoke.activity.LoginActivity_;
import com.example.lbquitsmoke.activity.MainActivity;
import com.example.lbquitsmoke.activity.RegistActivity_;
import com.example.lbquitsmoke.activity.RegistFirstPage_;
import com.example.lbquitsmoke.activity.RegistFourPage_;
import com.example.lbquitsmoke.activity.RegistThreePage_;
import com.example.lbquitsmoke.activity.RegistTwoPage;
import com.example.lbquitsmoke.activity.utils.ToolUtils;
import com.example.lbquitsmoke.db.data.LBDataManager;
import com.example.lbquitsmoke.db.save.data.SaveRegistInfo;
import com.example.lbquitsmoke.db.save.data.SaveUserInfo;
import com.example.lbquitsmoke.net.http.MklHttpClient;
import com.example.lbquitsmoke.server.LbServer;
import com.example.lbquitsmoke.wxapi.WXEntryActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Account jobs: register by phone, log in, reset the password, third-party sign-in, chat login failure. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * Shared by all tests, so the accounts they create persist across them within the run.
	 */
	private static LbServer server;

	@BeforeClass
	public static void backend() throws Exception {
		server = TestBackend.start();
	}

	@Before
	public void noWechatAnswer() {
		// Cleared before every test, so a code left by an earlier WeChat sign-in is not reused.
		BLApplication.WachartCode = "";
	}

	@After
	public void noAccounts() {
		System.clearProperty("qq.openid");
		System.clearProperty("weibo.uid");
		System.clearProperty("wechat.code");
		// Undoes the "gone/" address that the login failure test points the client at.
		MklHttpClient.serverURL = server.baseUrl();
	}

	/** The phone's SMS store: an SMS app inserts a message into the inbox and notifies the watchers. */
	public static class SmsProvider extends ContentProvider {
		private final List<String> inbox = new ArrayList<String>();

		@Override
		public boolean onCreate() { return true; }

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Inserting at the front makes a query list the newest message first, and the
			// notification lets observers of the inbox react to it.
			inbox.add(0, values.getAsString("body"));
			getContext().getContentResolver().notifyChange(uri, null);
			return uri;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Ignores the projection and the selection: every query returns all message bodies in
			// one body column.
			MatrixCursor c = new MatrixCursor(new String[] { "body" });
			for (String body : inbox) c.addRow(new Object[] { body });
			return c;
		}

		@Override
		public String getType(Uri uri) { return null; }

		@Override
		public int delete(Uri uri, String selection, String[] args) { return 0; }

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static Intent nextStarted() {
		return shadowOf(app()).getNextStartedActivity();
	}

	/** waits for the next started activity and returns it */
	private static Intent started() throws Exception {
		// Peeks for a started activity without consuming it; nextStarted then takes it from the
		// queue.
		TestBackend.waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
		Intent next = nextStarted();
		assertNotNull("no screen opened", next);
		return next;
	}

	private static void assertStarted(Class<?> screen) throws Exception {
		// Compares the started component's class name with the expected screen's class.
		assertEquals(screen.getName(), started().getComponent().getClassName());
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** a click after the 500 ms double-click guard */
	private static void click(Activity a, int id) throws Exception {
		// Sleeping just past 500 ms clears the guard. Resetting the toasts first means later toast
		// checks see only what this click produced, and idling runs the work posted to the main
		// thread.
		Thread.sleep(510);
		ShadowToast.reset();
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static RegistActivity_ registScreen() {
		// Saves smoking years, daily count and target as if the earlier pages had run, so the
		// registration screen can be built directly.
		SaveRegistInfo.setSmoke_time(app(), "10");
		SaveRegistInfo.setSmoke_day_num(app(), "20");
		SaveRegistInfo.setSmoke_day_num_target(app(), "10");
		return Robolectric.buildActivity(RegistActivity_.class).setup().get();
	}

	/** a user registered through the app's own client calls */
	private static void registered(String mobile, String password) {
		// Registers through the same LBDataManager calls the app makes, with the code the backend
		// recorded for this mobile, so no screen is involved.
		String key = ToolUtils.getEncryptionKey(app());
		LBDataManager.sendSmsLBData(mobile, "1", key);
		LBDataManager.RegistMember(key, mobile, server.smsCode(mobile), ToolUtils.MD5(password), "10", "20", "0", "10", "2",
				"-1", "-1", "121.4", "31.2", "-1", "2");
	}

	@Test
	public void registerByPhoneThroughTheFourPagesWithTheSmsCode() throws Exception {
		Robolectric.setupContentProvider(SmsProvider.class, "sms");
		// Each page's button starts the next one. started() passes that intent to the next build,
		// with whatever the page put in it.
		Robolectric.buildActivity(RegistFirstPage_.class).setup().get().findViewById(R.id.btn_heavy).performClick();
		Robolectric.buildActivity(RegistTwoPage.class, started()).setup().get().findViewById(R.id.btn_next).performClick();
		Robolectric.buildActivity(RegistThreePage_.class, started()).setup().get().findViewById(R.id.btn_next).performClick();
		Robolectric.buildActivity(RegistFourPage_.class, started()).setup().get().findViewById(R.id.btn_next).performClick();
		RegistActivity_ regist = Robolectric.buildActivity(RegistActivity_.class, started()).setup().get();

		String mobile = "13950000001";
		type(regist, R.id.et_mobile_number, mobile);
		click(regist, R.id.btn_getsmscode);
		// Waiting for the button to become disabled gives the request time to reach the backend
		// before the code is read.
		assertTrue(TestBackend.waitFor(() -> !regist.findViewById(R.id.btn_getsmscode).isEnabled()));
		String code = server.smsCode(mobile);
		ContentValues message = new ContentValues();
		message.put("body", "【青禾】您的验证码是" + code + "，5分钟内有效");
		// Inserting the message notifies the screen's inbox observer, which must then fill the
		// code field without any typing.
		app().getContentResolver().insert(Uri.parse("content://sms/inbox"), message);
		assertTrue(TestBackend.waitFor(() -> code.equals(((EditText) regist.findViewById(R.id.et_identifying_code)).getText().toString())));
		type(regist, R.id.et_password, "secret1");
		click(regist, R.id.btn_regist);

		assertStarted(MainActivity.class);
		LbServer.User u = server.user(mobile);
		assertEquals(ToolUtils.MD5("secret1"), u.md5);
		// The stored answers are the ones picked on the pages just clicked, so they differ from
		// the 10/20/10 seeded by registScreen.
		assertEquals(15, u.smokeYears);
		assertEquals(30, u.smokeDayNum);
		assertEquals("15", u.target);
		assertEquals("1", u.ageZone);
		assertEquals(u.userId(), SaveUserInfo.getUserId(app()));
		assertTrue(SaveUserInfo.getLoginBoo(app()));
	}

	@Test
	public void registrationRefusesEmptyOrWrongInputAndSendsNothing() throws Exception {
		RegistActivity_ regist = registScreen();
		String mobile = "13950000002";
		// Each click shows only the first failing check, in this order: empty mobile, malformed
		// mobile, code, then password length.
		click(regist, R.id.btn_regist);
		assertEquals("请输手机号~", ShadowToast.getTextOfLatestToast());
		type(regist, R.id.et_mobile_number, "1395000");
		type(regist, R.id.et_identifying_code, "123456");
		type(regist, R.id.et_password, "secret1");
		click(regist, R.id.btn_regist);
		assertEquals("手机号有误~", ShadowToast.getTextOfLatestToast());
		type(regist, R.id.et_mobile_number, mobile);
		click(regist, R.id.btn_regist);
		assertEquals("请输入正确的验证码~", ShadowToast.getTextOfLatestToast());
		click(regist, R.id.btn_getsmscode);
		assertTrue(TestBackend.waitFor(() -> !regist.findViewById(R.id.btn_getsmscode).isEnabled()));
		type(regist, R.id.et_identifying_code, server.smsCode(mobile));
		type(regist, R.id.et_password, "12345");
		click(regist, R.id.btn_regist);
		assertEquals("请输入6位以上密码~", ShadowToast.getTextOfLatestToast());
		// Gives any stray request time to arrive before asserting that nothing was registered and
		// no screen opened.
		Thread.sleep(200);
		assertNull(server.user(mobile));
		assertNull(nextStarted());
	}

	@Test
	public void aMobileAlreadyRegisteredAsksFirstAndContinuingResetsThePassword() throws Exception {
		String mobile = "13950000007";
		registered(mobile, "secret1");
		RegistActivity_ regist = registScreen();
		type(regist, R.id.et_mobile_number, mobile);
		click(regist, R.id.btn_getsmscode);
		assertTrue(TestBackend.waitFor(() -> !regist.findViewById(R.id.btn_getsmscode).isEnabled()));
		type(regist, R.id.et_identifying_code, server.smsCode(mobile));
		type(regist, R.id.et_password, "newpass1");
		click(regist, R.id.btn_regist);
		// Confirms the dialog shown for a mobile that already has an account; continuing replaces
		// its password with the one typed.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertStarted(MainActivity.class);
		assertEquals(ToolUtils.MD5("newpass1"), server.user(mobile).md5);
	}

	@Test
	public void logInByPhoneAndPassword() throws Exception {
		String mobile = "13950000003";
		registered(mobile, "secret1");
		Activity login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
		type(login, R.id.mobile_phone, mobile);
		type(login, R.id.et_password, "secret1");
		click(login, R.id.btn_login);
		assertStarted(MainActivity.class);
		assertEquals(server.user(mobile).userId(), SaveUserInfo.getUserId(app()));
	}

	@Test
	public void loginWithAWrongPasswordShowsTheBackendsMessageAnUnknownMobileOpensRegistrationNoAnswerHidesTheOverlay() throws Exception {
		String mobile = "13950000004";
		registered(mobile, "secret1");
		Activity login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
		type(login, R.id.mobile_phone, mobile);
		type(login, R.id.et_password, "wrong12");
		click(login, R.id.btn_login);
		// The toast text is the backend's own message for a wrong password.
		assertTrue(TestBackend.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast())));
		assertNull(nextStarted());
		type(login, R.id.mobile_phone, "13950000005");
		click(login, R.id.btn_login);
		// An unknown mobile starts the registration flow instead of showing an error.
		assertStarted(RegistFirstPage_.class);
		// Points the client at a path that does not exist, so the login fails, and the screen must
		// show the generic error and hide its loading overlay.
		MklHttpClient.serverURL = server.baseUrl() + "gone/";
		click(login, R.id.btn_login);
		assertTrue(TestBackend.waitFor(() -> app().getString(R.string.system_error_hint).equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(View.GONE, login.findViewById(R.id.lodingRefreshRelativeLayout).getVisibility());
	}

	@Test
	public void resetAForgottenPasswordThenLogInWithTheNewOne() throws Exception {
		String mobile = "13950000006";
		registered(mobile, "secret1");
		Activity reset = Robolectric.buildActivity(GetPasswordActivity_.class).setup().get();
		type(reset, R.id.et_mobile_number, mobile);
		click(reset, R.id.btn_getsmscode);
		assertTrue(TestBackend.waitFor(() -> !reset.findViewById(R.id.btn_getsmscode).isEnabled()));
		type(reset, R.id.et_identifying_code, server.smsCode(mobile));
		type(reset, R.id.et_password, "newpass1");
		click(reset, R.id.btn_getpassword);
		// The screen closes itself after a successful reset; the new hash is then checked on the
		// backend and again by logging in.
		assertTrue(TestBackend.waitFor(reset::isFinishing));
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals(ToolUtils.MD5("newpass1"), server.user(mobile).md5);

		Activity login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
		type(login, R.id.mobile_phone, mobile);
		type(login, R.id.et_password, "newpass1");
		click(login, R.id.btn_login);
		assertStarted(MainActivity.class);
	}

	@Test
	public void qqSignInAnUnknownAccountRegistersThenLogsIn() throws Exception {
		// The QQ sign-in then reports this id, as the partyCode check below shows.
		System.setProperty("qq.openid", "qq-acct-5");
		Activity login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
		click(login, R.id.btn_qq_login);
		// An account the backend does not know yet is sent to registration first.
		assertStarted(RegistFirstPage_.class);
		click(registScreen(), R.id.btn_qq_register);
		assertStarted(MainActivity.class);
		String id = SaveUserInfo.getUserId(app());
		// The stored channel is "1" for QQ and "2" for WeChat.
		assertEquals("1", server.userById(id).partyChannel);
		assertEquals("qq-acct-5", server.userById(id).partyCode);
		// A second QQ sign-in finds the account and logs in with the same user id.
		click(Robolectric.buildActivity(LoginActivity_.class).setup().get(), R.id.btn_qq_login);
		assertStarted(MainActivity.class);
		assertEquals(id, SaveUserInfo.getUserId(app()));
	}

	@Test
	public void weiboAndWechatRegisterAndLogIn() throws Exception {
		System.setProperty("weibo.uid", "wb-acct-5");
		click(registScreen(), R.id.btn_weibo_register);
		assertStarted(MainActivity.class);
		String weibo = SaveUserInfo.getUserId(app());
		assertEquals("wb-acct-5", server.userById(weibo).partyCode);
		click(Robolectric.buildActivity(LoginActivity_.class).setup().get(), R.id.btn_weibo_login);
		assertStarted(MainActivity.class);
		assertEquals(weibo, SaveUserInfo.getUserId(app()));

		System.setProperty("wechat.code", "wx-acct-5");
		ActivityController<RegistActivity_> regist = Robolectric.buildActivity(RegistActivity_.class).setup();
		click(regist.get(), R.id.btn_wachart_register);
		// WeChat's answer arrives through WXEntryActivity, and the register screen acts on it once
		// it resumes.
		wechatAnswers(regist);
		assertStarted(MainActivity.class);
		regist.pause();
		String wechat = SaveUserInfo.getUserId(app());
		assertEquals("2", server.userById(wechat).partyChannel);
		assertEquals("wx-acct-5", server.userById(wechat).partyCode);
		ActivityController<LoginActivity_> login = Robolectric.buildActivity(LoginActivity_.class).setup();
		click(login.get(), R.id.btn_wachart_login);
		wechatAnswers(login);
		assertStarted(MainActivity.class);
		assertEquals(wechat, SaveUserInfo.getUserId(app()));
	}

	/** WeChat opens WXEntryActivity over the screen, which resumes when it closes */
	private static void wechatAnswers(ActivityController<?> screen) throws Exception {
		Intent entry = started();
		assertEquals(WXEntryActivity.class.getName(), entry.getComponent().getClassName());
		// Pausing and then resuming reproduces the WeChat screen covering and uncovering the
		// caller, and the resume is what lets the caller pick up the code.
		screen.pause();
		// WXEntryActivity must finish within its own onCreate.
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class, entry).setup().get().isFinishing());
		screen.resume();
	}

	@Test
	public void withoutTheAppsTheSdksRefusalShowsAndNothingIsSent() throws Exception {
		// Without the third-party apps, every sign-in button must fail locally: no screen starts
		// and no user id is saved.
		Activity login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
		click(login, R.id.btn_weibo_login);
		assertEquals(app().getString(R.string.weibosdk_demo_toast_auth_canceled), ShadowToast.getTextOfLatestToast());
		click(login, R.id.btn_wachart_login);
		assertEquals(app().getString(R.string.no_wachart), ShadowToast.getTextOfLatestToast());
		RegistActivity_ regist = registScreen();
		click(regist, R.id.btn_qq_register);
		click(regist, R.id.btn_weibo_register);
		click(regist, R.id.btn_wachart_register);
		assertEquals(app().getString(R.string.no_wachart), ShadowToast.getTextOfLatestToast());
		click(login, R.id.btn_qq_login);
		// Gives an asynchronous QQ attempt time to post anything before the checks run.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(nextStarted());
		assertEquals("", SaveUserInfo.getUserId(app()));
	}

	@Test
	public void aFailedChatLoginIsReportedAndMainStillOpens() throws Exception {
		LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
		// Counts the earlier logs, so only the entry added by this call is checked.
		int before = server.hxFailLogs().size();
		// The stand-in backend always hands out a user id, so the chat SDK's failure is reached by
		// the screen's own chat-login call with an empty user.
		login.LoginChatuiServce("", ToolUtils.MD5("lanbai_"));
		assertStarted(MainActivity.class);
		List<String> logs = server.hxFailLogs();
		assertEquals(before + 1, logs.size());
		// The new log entry must end with the chat SDK's failure text for channel 2.
		assertTrue(logs.get(before), logs.get(before).endsWith("channel 2: invalid user name or password"));
	}
}
