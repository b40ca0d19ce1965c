/*
 * Runs the health screens against an in-process LbServer: the health test sliders, the
 * lung-capacity challenge fed by a scripted microphone, the smoking record, report pages with the
 * plan update, and the member level bridge. The Config line instruments the activity package so
 * its clock reads follow Robolectric's scheduler. Tests move the scheduler in step with real
 * sleeps while the measuring thread reads samples. Each test registers its own mobile. tearDown
 * pauses any challenge, clears the audio source and restores serverURL, which some tests point at
 * a path nothing answers.
 */
package com.example.lbquitsmoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.lbquitsmoke.activity.ChallengeActivity_;
import com.example.lbquitsmoke.activity.ChallengeResualtActivity_;
import com.example.lbquitsmoke.activity.FillDataActivity;
import com.example.lbquitsmoke.activity.MemberTreeActivity;
import com.example.lbquitsmoke.activity.MemberTreeActivity_;
import com.example.lbquitsmoke.activity.MinePrizeCenterActivity_;
import com.example.lbquitsmoke.activity.ReportDetailActivity_;
import com.example.lbquitsmoke.activity.SmokeMoreDetailActivity;
import com.example.lbquitsmoke.activity.SmokeReportDetailActivity;
import com.example.lbquitsmoke.activity.TestHealthActivity_;
import com.example.lbquitsmoke.activity.UpdatePlanActivity_;
import com.example.lbquitsmoke.activity.utils.ChallageDialogOne;
import com.example.lbquitsmoke.activity.utils.ToolUtils;
import com.example.lbquitsmoke.db.data.LBDataManager;
import com.example.lbquitsmoke.db.save.data.SaveRegistInfo;
import com.example.lbquitsmoke.db.save.data.SaveUserInfo;
import com.example.lbquitsmoke.net.http.MklHttpClient;
import com.example.lbquitsmoke.net.msg.user.RegistMsgS2C;
import com.example.lbquitsmoke.server.LbServer;

import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Health test, lung challenge, smoking record, reports and plan, member level. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.example.lbquitsmoke.activity") // their clock reads follow the scheduler
public class HealthJobsTest {

	private static LbServer server;
	/**
	 * Set by login and used by the page helpers and the saved-user reads.
	 */
	private static Context c;
	/** amplitude the stand-in microphone gives, and how many reads it has served */
	private static volatile int amplitude;
	/**
	 * Counts reads across all tests; blow only waits on the increase since its call.
	 */
	private static final AtomicInteger reads = new AtomicInteger();
	/**
	 * Kept so tearDown can pause the challenge screen after each test.
	 */
	private ActivityController<ChallengeActivity_> challenge;

	@BeforeClass
	public static void backend() throws Exception {
		server = TestBackend.start();
	}

	@After
	public void tearDown() {
		if (challenge != null) {
			challenge.pause(); // stops the measuring thread
		}
		ShadowAudioRecord.clearSource();
		// Restores the real backend after tests that switched to an unanswered path.
		MklHttpClient.serverURL = server.baseUrl();
	}

	/** registers mobile (5 years, 12 a day, target 10) and stores the user as the app does */
	private static LbServer.User login(String mobile) {
		c = RuntimeEnvironment.getApplication();
		String key = ToolUtils.getEncryptionKey(c);
		// This always registers without trying a login, so every call needs a mobile that has not
		// been used before.
		LBDataManager.sendSmsLBData(mobile, "1", key);
		String code = server.smsCode(mobile);
		Object r = LBDataManager.RegistMember(key, mobile, code, "e10adc3949ba59abbe56e057f20f883e", "5", "12", "0", "10", "1", "",
				"-1", "0", "0", "", "2");
		SaveUserInfo.saveUserRegistInfo(c, JSON.parseObject(r.toString(), RegistMsgS2C.class));
		SaveRegistInfo.setSmoke_day_num_target(c, "10");
		return server.user(mobile);
	}

	private static String fetch(String url) throws Exception {
		try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) {
			return in.useDelimiter("\\A").next();
		}
	}

	/** the backend URL of a page for the user, as the screens build it */
	private static String page(String path, LbServer.User u) {
		// The target page takes userId and the others user_id; with no user only the key is added,
		// e.g. report/tool gives base + "report/tool?encryption_key=...".
		return server.baseUrl() + path + (u == null ? "?" : (path.endsWith("target") ? "?userId=" : "?user_id=") + u.userId() + "&")
				+ "encryption_key=" + ToolUtils.getEncryptionKey(c);
	}

	private static String loaded(Activity a, int id) {
		return shadowOf((WebView) a.findViewById(id)).getLastLoadedUrl();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void release(SeekBar bar, int progress) {
		bar.setProgress(progress);
		// setProgress alone does not end a touch, so the stop callback is called directly and the
		// looper idled to run what it posts.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Intent next(Activity a, Class<?> expected) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(expected.getName(), i.getComponent().getClassName());
		return i;
	}

	/** lets the fake clock run with real time (the thread and the screen time the blow by it) */
	private static void tick() throws Exception {
		// The sleep lets the measuring thread read in real time, and idleFor then moves the
		// scheduler clock by the same 20 ms.
		Thread.sleep(20);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	/** the microphone gives a steady level of db decibels until at least two samples were handled */
	private static void blow(int db) throws Exception {
		// Turns decibels into a sample value as 10^(db/20), e.g. 80 dB gives 10000 and 30 dB gives
		// ceil(31.62) = 32.
		amplitude = (int) Math.ceil(Math.pow(10, db / 20.0));
		// Waits for two more reads than before the call, then ticks once more so the screen
		// handles what those samples posted.
		for (int until = reads.get() + 2; reads.get() < until;) tick();
		tick();
	}

	private ChallengeActivity_ pressChallenge() throws Exception {
		amplitude = 0;
		// Every read fills the whole requested range with the current amplitude and counts itself.
		ShadowAudioRecord.setSourceProvider(rec -> new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				java.util.Arrays.fill(data, offset, offset + size, (short) amplitude);
				reads.incrementAndGet();
				return size;
			}
		});
		challenge = Robolectric.buildActivity(ChallengeActivity_.class).setup();
		ChallengeActivity_ a = challenge.get();
		// A touch down on the start button begins the measurement, which must load the page's
		// start script.
		a.findViewById(R.id.btn_challenge_start).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertEquals("javascript:start()", loaded(a, R.id.webView_challenge));
		return a;
	}

	@Test
	public void healthTestSendsBothSlidersAndShowsTheScore() throws Exception {
		LbServer.User u = login("13980000001");
		TestHealthActivity_ a = Robolectric.buildActivity(TestHealthActivity_.class).setup().get();
		SeekBar years = (SeekBar) a.findViewById(R.id.seekBar_year), num = (SeekBar) a.findViewById(R.id.seekBar_smoke_num);
		// Both sliders are released with values that are neither zero nor the maximum, so the
		// score request is sent.
		release(years, 15);
		assertEquals("15年以上", text(a, R.id.tv_year));
		release(num, 2);
		assertEquals("6-10支", text(a, R.id.tv_num));
		String percent = "你的健康指数超过了45%的烟民"; // 100 - 3*15 - 5*2
		assertTrue(TestBackend.waitFor(() -> percent.equals(text(a, R.id.tv_healthIndexPercent))));
		// The server must have stored the same score the screen shows.
		assertEquals("45", u.health);
		View bar = a.findViewById(R.id.health_detailindex_circlebar);
		Canvas canvas = null;
		// Draws ten times, each time on a fresh canvas, and only the last canvas is checked. Its
		// second arc sweeps 45 × 3.6 = 162 degrees.
		for (int i = 0; i < 10; i++) bar.draw(canvas = new Canvas());
		assertEquals(45 * 3.6f, shadowOf(canvas).getDrawnArc(1).sweepAngle, 0.01f); // 45% of the ring
		assertEquals("45", shadowOf(canvas).getDrawnTextEvent(0).text);
	}

	@Test
	public void healthSliderRules() throws Exception {
		LbServer.User u = login("13980000002");
		String before = u.health;
		TestHealthActivity_ a = Robolectric.buildActivity(TestHealthActivity_.class).setup().get();
		SeekBar years = (SeekBar) a.findViewById(R.id.seekBar_year), num = (SeekBar) a.findViewById(R.id.seekBar_smoke_num);
		// Releasing with both sliders at zero gives the toast for both values missing, and each
		// later release names the value still missing.
		release(num, 0);
		assertEquals("请选择烟龄年数和每日抽烟支数~", ShadowToast.getTextOfLatestToast());
		release(num, 9);
		assertEquals("40支以上", text(a, R.id.tv_num));
		assertEquals("请选择烟龄年数~", ShadowToast.getTextOfLatestToast());
		release(num, 0);
		release(years, 14);
		assertEquals("14年", text(a, R.id.tv_year));
		assertEquals("请选择每日抽烟支数~", ShadowToast.getTextOfLatestToast());
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
		// No score popup appears and the stored score stays unchanged, because no request was
		// sent.
		assertEquals(before, u.health);
	}

	@Test
	public void lungChallengeMeasuresTheBlowAndShowsTheScore() throws Exception {
		LbServer.User u = login("13980000003");
		// Setting this flag makes the first challenge screen show its dialog.
		SaveUserInfo.saveShowDialogBoo(c, true);
		ChallengeActivity_ a = pressChallenge();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ChallageDialogOne && ShadowDialog.getLatestDialog().isShowing());
		int dialogs = ShadowDialog.getShownDialogs().size();
		// A second challenge screen must not add another dialog.
		Robolectric.buildActivity(ChallengeActivity_.class).setup();
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		blow(80);
		assertEquals("javascript:slow1()", loaded(a, R.id.webView_challenge));
		// Ten steady blows at 88 dB switch the page to its fast animation.
		for (int i = 0; i < 10; i++) blow(88);
		assertEquals("javascript:fast2()", loaded(a, R.id.webView_challenge));
		// Dropping to 30 dB ends the blow, and the result must be sent and then opened.
		blow(30);
		assertEquals("javascript:stop()", loaded(a, R.id.webView_challenge));
		assertTrue(TestBackend.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null));
		Intent i = next(a, ChallengeResualtActivity_.class);
		int score = Integer.parseInt(u.vitalScore);
		assertTrue(score > 30);
		assertEquals(u.vitalScore, i.getStringExtra("vital_score"));
		// The capacity extra is the score times 80, e.g. 40 gives "3200".
		assertEquals(String.valueOf(score * 80), i.getStringExtra("vital_capacity"));
		Activity result = Robolectric.buildActivity(ChallengeResualtActivity_.class, i).setup().get();
		assertEquals(u.discription, text(result, R.id.challenge_discription));
		// The hint text starts with the score band the score falls into.
		assertTrue(text(result, R.id.tv_hint).startsWith(score > 80 ? "81-100分" : score > 50 ? "51-80分" : "36-50分"));
	}

	@Test
	public void lungChallengeDecibelThresholdsAndFailedRequest() throws Exception {
		login("13980000004");
		ChallengeActivity_ a = pressChallenge();
		// Pairs each level with the script it must show: 74 dB has not started yet, 75 starts
		// slow, 85 is fast, and 84 down to 50 stay slow; 49 below ends the blow.
		int[] levels = { 74, 75, 85, 84, 50, 60 };
		String[] shown = { "start", "slow1", "fast2", "slow1", "slow1", "slow1" };
		for (int k = 0; k < levels.length; k++) {
			blow(levels[k]);
			assertEquals(levels[k] + " dB", "javascript:" + shown[k] + "()", loaded(a, R.id.webView_challenge));
		}
		// From here on requests get no answer, so the score upload fails.
		MklHttpClient.serverURL = server.baseUrl() + "gone/";
		blow(49);
		assertEquals("javascript:stop()", loaded(a, R.id.webView_challenge));
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		// Twenty scheduler seconds after the failed upload there is still no result screen.
		assertNull(shadowOf(a).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		// After ten more seconds the result screen opens with the timeout text in its discription
		// extra.
		assertTrue(TestBackend.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null));
		Intent i = next(a, ChallengeResualtActivity_.class);
		assertEquals("连接服务器超时请稍等再试~", i.getStringExtra("discription"));
		Activity result = Robolectric.buildActivity(ChallengeResualtActivity_.class, i).setup().get();
		// With no score from the backend, the result screen shows the lowest band's hint.
		assertTrue(text(result, R.id.tv_hint).startsWith("20分以下"));
	}

	@Test
	public void lungChallengeBlowEndingWithin100msStillGetsAScore() throws Exception {
		login("13980000008");
		ChallengeActivity_ a = pressChallenge();
		for (int db : new int[] { 80, 30 }) { // a loud then a quiet sample, handled with the clock still at the press
			amplitude = (int) Math.ceil(Math.pow(10, db / 20.0));
			// Waits only in real time and never moves the scheduler, so the loud and the quiet
			// sample are both handled with the clock still at the press.
			for (int until = reads.get() + 2; reads.get() < until;) Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("javascript:stop()", loaded(a, R.id.webView_challenge));
		assertTrue(TestBackend.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null));
		next(a, ChallengeResualtActivity_.class);
	}

	@Test
	public void smokingRecordIsFilledInAndShown() throws Exception {
		LbServer.User u = login("13980000005");
		// REPORT 0 is the extra that the target screen's record button also sends.
		FillDataActivity a = Robolectric.buildActivity(FillDataActivity.class, new Intent(c, FillDataActivity.class).putExtra("REPORT", 0)).setup().get();
		String url = page("report/record", u);
		assertEquals(url, loaded(a, R.id.webView_smoke_record));
		a.findViewById(R.id.btn_text_filldata).performClick();
		assertEquals("戒烟第\t1\t天", text(a, R.id.txt_stop_day));
		assertEquals("今日已压制\t0\t支", text(a, R.id.tv_suppress_num));
		assertEquals("今日已抽烟\t0\t支", text(a, R.id.tv_smorke_num));
		((Gallery) a.findViewById(R.id.gallery_suppress)).setSelection(3);
		((Gallery) a.findViewById(R.id.gallery_smoke)).setSelection(2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		a.findViewById(R.id.btn_sure_fill).performClick();
		// Waits for the saved count, which is stored after the upload is answered.
		assertTrue(TestBackend.waitFor(() -> SaveUserInfo.getTodaySmokeNum(c) == 2));
		assertEquals(3, SaveUserInfo.getSuppressNum(c));
		// The backend record page must now show both numbers.
		assertTrue(fetch(url).contains("今日忍住3支，抽了2支"));
		a.findViewById(R.id.btn_text_filldata).performClick();
		assertEquals("今日已压制\t3\t支", text(a, R.id.tv_suppress_num));
		assertEquals("今日已抽烟\t2\t支", text(a, R.id.tv_smorke_num));
	}

	@Test
	public void smokingRecordPopupClosesWhenARequestGetsNoReply() throws Exception {
		LbServer.User u = login("13980000009");
		FillDataActivity a = Robolectric.buildActivity(FillDataActivity.class).setup().get();
		String error = a.getString(R.string.system_error_hint);
		// The first round gets no answer to the upload, and the second round gets no answer only
		// to the follow-up user-info request; both must close the popup.
		for (boolean uploadAnswered : new boolean[] { false, true }) { // no reply to the upload, then to the user-info refresh
			ShadowToast.reset();
			MklHttpClient.serverURL = server.baseUrl() + (uploadAnswered ? "" : "gone/");
			a.findViewById(R.id.btn_sure_fill).performClick();
			for (int i = 0; uploadAnswered && u.days.isEmpty() && i < 1000; i++) Thread.sleep(10); // stored; the reply waits on the main looper
			// Switched before the main looper runs the upload reply, so the follow-up request
			// fails.
			MklHttpClient.serverURL = server.baseUrl() + "gone/";
			assertTrue(TestBackend.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast())));
			assertTrue("upload answered: " + uploadAnswered, !shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		}
	}

	@Test
	public void reportsToolsAndPlanUpdate() throws Exception {
		LbServer.User u = login("13980000006");
		Activity report = Robolectric.buildActivity(ReportDetailActivity_.class).setup().get();
		String url = page("report/detail", u);
		assertEquals(url, loaded(report, R.id.webView_report_detail));
		// The detail page fetched directly must show the score stored for the user.
		assertTrue(fetch(url).contains("健康指数：" + u.health));
		report.findViewById(R.id.btn_smoke_tool).performClick();
		Activity tool = Robolectric.buildActivity(SmokeMoreDetailActivity.class, next(report, SmokeMoreDetailActivity.class)).setup().get();
		assertEquals(page("report/tool", null), loaded(tool, R.id.webView_smoke_record));

		SmokeReportDetailActivity target = Robolectric.buildActivity(SmokeReportDetailActivity.class).setup().get();
		String targetUrl = page("report/target", u);
		assertEquals(targetUrl, loaded(target, R.id.webView_smoke_record));
		assertTrue(fetch(targetUrl).contains("不超过10支"));
		WebView web = (WebView) target.findViewById(R.id.webView_smoke_record);
		// Calls onPageFinished directly so the screen shows its next button as after a real page
		// load.
		shadowOf(web).getWebViewClient().onPageFinished(web, targetUrl);
		assertEquals(View.VISIBLE, target.findViewById(R.id.btn_next).getVisibility());
		target.findViewById(R.id.btn_next).performClick();
		Activity plan = Robolectric.buildActivity(UpdatePlanActivity_.class, next(target, UpdatePlanActivity_.class)).setup().get();
		assertEquals("10", text(plan, R.id.et_target));
		((TextView) plan.findViewById(R.id.et_target)).setText("6");
		plan.findViewById(R.id.btn_sure).performClick();
		assertTrue(TestBackend.waitFor(plan::isFinishing));
		// The new target must be saved both on the server and locally, and the target page must
		// reflect it.
		assertEquals("6", u.target);
		assertEquals("6", SaveRegistInfo.getSmoke_day_num_target(c));
		assertTrue(fetch(targetUrl).contains("不超过6支"));
		target.findViewById(R.id.btn_smoke_record).performClick();
		// The record button must open the smoking record with REPORT set to 0; -1 only shows up if
		// the extra is missing.
		assertEquals(0, next(target, FillDataActivity.class).getIntExtra("REPORT", -1));
		target.findViewById(R.id.tv_target_method_more).performClick();
		Activity more = Robolectric.buildActivity(SmokeMoreDetailActivity.class, next(target, SmokeMoreDetailActivity.class)).setup().get();
		assertEquals(page("report/more", null), loaded(more, R.id.webView_smoke_record));
		assertTrue(fetch(page("report/more", null)).contains("想抽烟时怎么办"));
	}

	@Test
	public void memberLevelOpensPrizeCentreAndGetsTheVersion() throws Exception {
		LbServer.User u = login("13980000007");
		MemberTreeActivity a = Robolectric.buildActivity(MemberTreeActivity_.class).setup().get();
		assertEquals(page("user/memberTree", u), loaded(a, R.id.webViewTree));
		String html = fetch(page("user/memberTree", u));
		assertTrue(html.contains("Lv1 戒烟新兵") && html.contains("PersonalRating.PrizeCenterFunction"));
		WebView web = (WebView) a.findViewById(R.id.webViewTree);
		// The object exposed to the page as PersonalRating is the activity itself, so the test
		// calls its bridge methods directly.
		MemberTreeActivity bridge = (MemberTreeActivity) shadowOf(web).getJavascriptInterface("PersonalRating");
		bridge.ClickPrizeFunction("1");
		// ClickPrizeFunction answers the page by loading its callback script with the given
		// parameter.
		assertEquals("javascript:jscallbynativewithparam('1')", shadowOf(web).getLastLoadedUrl());
		bridge.PrizeCenterFunction("1");
		// PrizeCenterFunction must open the prize centre, which loads the user's prize page.
		Activity prize = Robolectric.buildActivity(MinePrizeCenterActivity_.class, next(a, MinePrizeCenterActivity_.class)).setup().get();
		assertEquals(page("user/prizeCenter", u), loaded(prize, R.id.webViewTree));
		assertTrue(fetch(page("user/prizeCenter", u)).contains("Lv1 新兵徽章"));
	}
}
