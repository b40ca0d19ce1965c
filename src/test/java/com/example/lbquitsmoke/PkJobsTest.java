/*
 * Robolectric tests of the PK screens, friend and blacklist actions and PK sharing, all run
 * against one in-process backend that is started once for the class. Each test registers new users
 * over HTTP and may save one of them as the logged-in user. It then builds activities, clicks
 * views or calls the "pk" JavaScript bridge method jsfunctionUrlFtype directly. The helpers chain
 * together: an action queues an intent, next() pops it, start() builds that activity, loaded()
 * waits for its WebView URL, get() fetches the page and arg() pulls one button's bridge argument
 * out of it. BLApplication static fields carry state between screens, so tests set them before
 * they build an activity.
 */
package com.example.lbquitsmoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.lbquitsmoke.activity.BlackContactListActivity_;
import com.example.lbquitsmoke.activity.MainActivity;
import com.example.lbquitsmoke.activity.OtherFriendDetailActivity_;
import com.example.lbquitsmoke.activity.PKWebviewActivityDetail;
import com.example.lbquitsmoke.activity.PKWebviewActivityDetail_;
import com.example.lbquitsmoke.activity.PKWebviewActivity;
import com.example.lbquitsmoke.activity.PKWebviewActivity_;
import com.example.lbquitsmoke.activity.utils.PKShowDialog;
import com.example.lbquitsmoke.activity.utils.ShareShowDialog;
import com.example.lbquitsmoke.db.save.data.SaveUserInfo;
import com.example.lbquitsmoke.fragment.FragmentPKNewA;
import com.example.lbquitsmoke.net.msg.user.LoginMsgS2C;
import com.example.lbquitsmoke.server.LbServer;
import com.example.lbquitsmoke.server.LbServer.Pk;
import com.example.lbquitsmoke.server.LbServer.User;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** PK home, PK dialog, PK pages and their "pk" bridge, friends, profile, blacklist, share. */
@RunWith(RobolectricTestRunner.class)
public class PkJobsTest {

	/**
	 * Shared by every test and helper in the class; set once in backend() and never replaced.
	 */
	static LbServer server;
	/**
	 * Counter mixed into generated mobile numbers so that users registered within one run differ.
	 */
	static int seq;

	@BeforeClass
	public static void backend() throws Exception {
		server = TestBackend.start();
	}

	@Test
	public void pkHomeLoadsUserPageShowsHintOnceAndHelp() throws Exception {
		User me = user(true, "30.1", "110.1");
		// user(true, …) stored true here; setting it back to false makes the PK tab show its
		// first-time hint dialog.
		SaveUserInfo.savePKSmokeBoo(app(), false);
		WebView web = pkTab();
		String url = shadowOf(web).getLastLoadedUrl();
		// The PK tab's page URL must carry this user's id and an encryption key parameter.
		assertTrue(url, url.startsWith(base() + "pk/first?userId=" + me.userId() + "&encryption_key="));
		// The first page holds a type 5 bridge call with count '0', which is the call the dialog
		// test below makes by hand.
		assertTrue(get(url).contains("jsfunctionUrlFtype('0',5)"));
		AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(hint.isShowing());
		hint.getWindow().findViewById(R.id.btn_ok).performClick();
		assertFalse(hint.isShowing());
		pkTab();
		// Reopening the tab built no newer dialog, so clicking OK must have stored that the hint
		// was seen.
		assertSame(hint, ShadowAlertDialog.getLatestAlertDialog());

		// The WebView's context is the MainActivity itself, so the help button is found on it.
		Activity main = (Activity) web.getContext();
		main.findViewById(R.id.ruhe_pk).performClick();
		PKWebviewActivity help = start(PKWebviewActivity_.class);
		assertTrue(get(loaded(help)).contains("每天可以PK 3次"));
	}

	@Test
	public void pkDialogNearbyHistoryAndRandomPk() throws Exception {
		User me = user(true, "30.2", "110.2"), near = user(false, "30.21", "110.21");
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(30.2);
		fix.setLongitude(110.2);
		// Gives the location manager a GPS fix, so the nearby link carries these exact coordinates
		// instead of whatever the emulator reports.
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		FragmentPKNewA home = bridge(pkTab());

		// With count "0", a type 5 call opens the PK dialog; each branch below reopens it because
		// a button click closes it.
		home.jsfunctionUrlFtype("0", 5);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_fujin).performClick();
		String nearby = loaded(start(PKWebviewActivity_.class));
		assertTrue(nearby, nearby.contains("pk/nearfriends?locationX=30.2&locationY=110.2&userId=" + me.userId()));
		String page = get(nearby);
		// The first pkuserId on the nearby page must belong to the user registered next to this
		// one.
		assertTrue(page.indexOf("pkuserId=") == page.indexOf("pkuserId=" + near.userId()));

		home.jsfunctionUrlFtype("0", 5);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_lishi).performClick();
		assertTrue(loaded(start(PKWebviewActivity_.class)).startsWith(base() + "pk/pkhistory?userId=" + me.userId()));

		home.jsfunctionUrlFtype("0", 5);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_suiji).performClick();
		String result = loaded(start(PKWebviewActivityDetail_.class));
		// The random PK left a new record with this user as side a; its id names the detail page.
		Pk k = lastPk(me);
		assertEquals(base() + "pk/detail?typeId=" + k.id, result);
		assertTrue(get(result).contains("id=\"result\""));
		User other = server.userById(String.valueOf(k.b));
		// The opponent's history lists this user, so the random PK is recorded for both sides.
		assertTrue(get(base() + "pk/pkhistory?userId=" + other.userId() + "&encryption_key=k").contains("pkuserId=" + me.userId()));
	}

	@Test
	public void pkChosenUserFromNearbyThenPkAgainFromResult() throws Exception {
		User me = user(true, "30.3", "110.3"), opp = user(false, "30.31", "110.31");
		// nearby() does not go through the home page, so this sets the value that the home page
		// would have left.
		BLApplication.PKTYPEINT = 0; // as the PK home page leaves it
		PKWebviewActivity nearby = nearby();
		BLApplication.PKBOOTRUE = true;
		// Picks the type 9 call whose argument names the chosen opponent, exactly as that page
		// button would pass it.
		nearby.jsfunctionUrlFtype(arg(get(loaded(nearby)), 9, opp.userId()), 9);
		// Builds the detail screen from the intent the type 9 call queued, keeping its controller
		// for the lifecycle round trip below.
		ActivityController<PKWebviewActivityDetail_> shown = Robolectric.buildActivity(PKWebviewActivityDetail_.class, next()).setup();
		PKWebviewActivityDetail detail = shown.get();
		String result = loaded(detail);
		Pk k = lastPk(me);
		assertEquals(opp.id, k.b);
		assertEquals(base() + "pk/detail?typeId=" + k.id, result);
		assertEquals("PK结果", ((TextView) detail.findViewById(R.id.tv_pk_title)).getText().toString());
		// Type 10 opens the opponent's profile; after that screen starts, the detail screen goes
		// through a stop and restart as if the user came back.
		detail.jsfunctionUrlFtype(arg(get(result), 10, opp.userId()), 10); // the opponent's profile, and back
		start(OtherFriendDetailActivity_.class);
		shown.pause().stop().restart().start().resume();
		assertEquals(result, shadowOf((WebView) detail.findViewById(R.id.webViewTree)).getLastLoadedUrl());
		// Coming back reloads the same result URL and starts no second PK.
		assertEquals(k.id, lastPk(me).id);

		// Type 6 with "id," opens the PK list screen on that result, and loading it runs a new PK
		// against the same opponent.
		detail.jsfunctionUrlFtype(arg(get(result), 6, k.id + ","), 6);
		String again = loaded(start(PKWebviewActivity_.class));
		assertTrue(again.startsWith(base() + "pk/detail?typeId=" + k.id + ","));
		assertTrue(get(again).contains("id=\"result\""));
		Pk k2 = lastPk(me);
		assertTrue(k2.id > k.id);
		assertEquals(opp.id, k2.b);
	}

	@Test
	public void pkCountRule() throws Exception {
		user(true, "30.4", "110.4");
		FragmentPKNewA home = bridge(pkTab());
		Dialog before = ShadowDialog.getLatestDialog();
		// The count in a type 5 argument decides the outcome: "3" gets the refusal toast and opens
		// no dialog, while "2" opens the PK dialog.
		home.jsfunctionUrlFtype("3", 5);
		assertEquals("您的PK次数已用完!", ShadowToast.getTextOfLatestToast());
		assertSame(before, ShadowDialog.getLatestDialog());
		home.jsfunctionUrlFtype("2", 5);
		assertTrue(ShadowDialog.getLatestDialog() instanceof PKShowDialog);

		PKWebviewActivity nearby = nearby();
		BLApplication.PKBOOTRUE = true;
		// A type 9 argument ends in ",n"; with ",3" no screen starts.
		nearby.jsfunctionUrlFtype("pk/pking?pkuserId=MQ==,3", 9);
		assertNull(next());
		nearby.jsfunctionUrlFtype("pk/pking?pkuserId=MQ==,1", 9);
		assertNotNull(next());
		// The same ",1" argument is accepted twice and refused on the third call, so the refusal
		// does not depend on the argument alone.
		nearby.jsfunctionUrlFtype("pk/pking?pkuserId=MQ==,1", 9);
		assertNotNull(next());
		// Clears earlier toasts so the next assertion can only match the toast from the third
		// call.
		ShadowToast.reset();
		nearby.jsfunctionUrlFtype("pk/pking?pkuserId=MQ==,1", 9);
		assertNull(next());
		assertEquals("您的PK次数已用完!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void addFriendFromPkPage() throws Exception {
		final User me = user(true, "30.5", "110.5"), o = user(false, "30.51", "110.51");
		PKWebviewActivity nearby = nearby();
		nearby.jsfunctionUrlFtype(arg(get(loaded(nearby)), 7, o.userId()), 7);
		// The friend request runs in the background, so the test polls until the confirming toast
		// names the new friend.
		assertTrue(TestBackend.waitFor(() -> ("已添加" + o.nickname + "为好友").equals(ShadowToast.getTextOfLatestToast())));
		// The backend records the friendship on both users.
		assertTrue(me.friends.contains(o.id) && o.friends.contains(me.id));
	}

	@Test
	public void profileFromPkPageAddsThenDeletesFriend() throws Exception {
		final User me = user(true, "30.6", "110.6"), o = user(false, "30.61", "110.61");
		// The first pass adds the friend from the profile screen, and the second pass finds the
		// button relabelled and deletes them.
		for (String label : new String[] { "加为好友", "删除好友" }) {
			PKWebviewActivity nearby = nearby();
			nearby.jsfunctionUrlFtype(arg(get(loaded(nearby)), 10, o.userId()), 10);
			final Activity profile = start(OtherFriendDetailActivity_.class);
			assertEquals(o.nickname, ((TextView) profile.findViewById(R.id.tv_nickname)).getText().toString());
			Button b = (Button) profile.findViewById(R.id.btn_operation);
			assertEquals(label, b.getText().toString());
			b.performClick();
			// The profile screen closes itself only after the backend call finishes.
			assertTrue(TestBackend.waitFor(profile::isFinishing));
		}
		assertFalse(me.friends.contains(o.id));
		// Deleting a friend from this screen leaves that user in the blacklist rather than only
		// removing them.
		assertTrue(me.blacklist.contains(o.id));
	}

	@Test
	public void blacklistEmptyShowsBackgroundAndTapTakesUserBack() throws Exception {
		User me = user(true, "30.7", "110.7"), o = user(false, "30.71", "110.71");
		final BlackContactListActivity_ empty = Robolectric.buildActivity(BlackContactListActivity_.class).setup().get();
		// With an empty blacklist, the screen gives its placeholder image a background once the
		// load finishes.
		assertTrue(TestBackend.waitFor(() -> ((ImageView) empty.findViewById(R.id.img_showbackground)).getBackground() != null));

		get(base() + "friend/operation?encryption_key=k&user_id=" + me.userId() + "&other_user_id=" + o.userId() + "&friend_flag=2");
		ActivityController<BlackContactListActivity_> shown = Robolectric.buildActivity(BlackContactListActivity_.class).setup();
		final ListView lv = (ListView) shown.get().findViewById(R.id.apply_listview);
		// The list adapter is set asynchronously after the blacklist loads; one entry is expected.
		assertTrue(TestBackend.waitFor(() -> lv.getAdapter() != null));
		assertEquals(1, lv.getAdapter().getCount());
		shadowOf(lv).performItemClick(0);
		Activity profile = start(OtherFriendDetailActivity_.class);
		Button b = (Button) profile.findViewById(R.id.btn_operation);
		assertEquals("移出黑名单", b.getText().toString());
		b.performClick();
		// The button on a blacklisted user's profile takes them off the blacklist, after which the
		// backend counts them as a friend again.
		assertTrue(TestBackend.waitFor(profile::isFinishing));
		assertFalse(me.blacklist.contains(o.id));
		assertTrue(me.friends.contains(o.id));
		// Restarting the list screen reloads it; with nobody left on the blacklist the adapter
		// ends up null.
		shown.pause().stop().restart().start().resume(); // back on the list, now empty
		assertTrue(TestBackend.waitFor(() -> lv.getAdapter() == null));
	}

	@Test
	public void sharePkResultOpensShareDialog() throws Exception {
		User me = user(true, "30.8", "110.8"), o = user(false, "30.81", "110.81");
		// Creates the PK over HTTP and takes its id from the typeid field of the JSON reply.
		String typeid = JSON.parseObject(get(base() + "pk/pking?encryption_key=k&userId=" + me.userId() + "&pkuserId=" + o.userId())).getString("typeid");
		// These statics choose how the detail screen loads: a type 6 result page for this PK id.
		BLApplication.PKBOO = false;
		BLApplication.PKTYPEINT = 6;
		BLApplication.PKSTRID = typeid;
		PKWebviewActivityDetail detail = Robolectric.buildActivity(PKWebviewActivityDetail_.class).setup().get();
		String share = arg(get(loaded(detail)), 8, typeid);
		// The share call is made off the main thread as the WebView makes it, so the dialog
		// appears only after the main looper runs.
		onBridgeThread(() -> detail.jsfunctionUrlFtype(share, 8));
		Dialog first = ShadowDialog.getLatestDialog();
		assertTrue(first instanceof ShareShowDialog && first.isShowing());
		// Sharing a PK result records share type 3 and the PK id for the share screens.
		assertEquals(3, BLApplication.ShareTyple);
		assertEquals(typeid, BLApplication.ShareTypleID);
		BLApplication.PKBOO = true; // the same result page in the PK list screen
		Intent i = new Intent(app(), PKWebviewActivity_.class).putExtra("PKINT", 6).putExtra("PKMESSAGE", typeid);
		PKWebviewActivity list = Robolectric.buildActivity(PKWebviewActivity_.class, i).setup().get();
		onBridgeThread(() -> list.jsfunctionUrlFtype(share, 8));
		// The list screen opens its own share dialog, not the one left showing by the detail
		// screen.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ShareShowDialog && ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog().isShowing());
	}

	/** calls a bridge method as the WebView does, on its own thread, then lets the main thread run */
	static void onBridgeThread(Runnable call) throws Exception {
		// Joining before idling makes sure everything the call posted to the main looper is queued
		// when idle() drains it.
		Thread t = new Thread(call);
		t.start();
		t.join();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static String base() {
		return server.baseUrl();
	}

	/** registers a new user at the location; logs the app in as him if asked */
	static User user(boolean login, String lat, String lon) throws Exception {
		// For example seq 1 and nanoTime % 100000 of 42 give 1 + 4200 = 4201, formatted as
		// 13970004201.
		String mobile = String.format("1397%07d", ++seq + System.nanoTime() % 100000 * 100);
		String key = "&encryption_key=k";
		get(base() + "user/sendSms?type=1&mobile_number=" + mobile + key);
		// The backend keeps the code it "sent", so registration can proceed without reading any
		// message.
		String code = server.smsCode(mobile);
		String reg = get(base() + "user/regist?reg_mobile=" + mobile + "&proving_code=" + code + "&userPassword=abc&smoke_time=5"
				+ "&smoke_day_num=10&party_channel=-1&locationX=" + lat + "&locationY=" + lon + key);
		if (login) {
			// The registration reply is parsed as a login reply and saved, which makes the app
			// treat this user as logged in.
			SaveUserInfo.saveUserInfo(app(), JSON.parseObject(reg, LoginMsgS2C.class));
			// Marks the PK hint as already seen, so only tests that clear this flag get the hint
			// dialog.
			SaveUserInfo.savePKSmokeBoo(app(), true);
		}
		return server.user(mobile);
	}

	static WebView pkTab() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_pk).performClick();
		// The PK fragment builds its WebView after the tab click; the waitFor result is ignored
		// and the cast returns null if it never appears.
		TestBackend.waitFor(() -> main.findViewById(R.id.webViewTree) != null);
		return (WebView) main.findViewById(R.id.webViewTree);
	}

	static PKWebviewActivity nearby() {
		BLApplication.PKBOO = true;
		// These extras make the PK list screen load the nearby users page, whose buttons carry the
		// type 7, 9 and 10 calls used above.
		Intent i = new Intent(app(), PKWebviewActivity_.class).putExtra("PKMESSAGE", "附近烟友").putExtra("PKINT", 10000);
		return Robolectric.buildActivity(PKWebviewActivity_.class, i).setup().get();
	}

	@SuppressWarnings("unchecked")
	static <T> T bridge(WebView web) {
		// Returns whatever object was registered under the name "pk": the fragment on the PK tab,
		// or the activity on PK screens.
		return (T) shadowOf(web).getJavascriptInterface("pk");
	}

	static Intent next() {
		// Pops the oldest started activity intent not yet taken; returns null when nothing was
		// started, which pkCountRule relies on.
		return shadowOf(app()).getNextStartedActivity();
	}

	/** starts the activity the last action asked for, with its intent */
	static <T extends Activity> T start(Class<T> cls) {
		Intent i = next();
		// Fails if the last action started a different screen, and throws on a null intent if it
		// started none.
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/** the URL the activity's WebView loaded (after its background work) */
	static String loaded(Activity a) throws Exception {
		WebView web = (WebView) a.findViewById(R.id.webViewTree);
		// Background loading decides the URL, so this polls until the WebView has loaded one.
		assertTrue(TestBackend.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null));
		return shadowOf(web).getLastLoadedUrl();
	}

	static Pk lastPk(User u) {
		Pk last = null;
		// Scans every PK in server order and keeps the last one where u is side a, that is the
		// newest PK u started; null if none.
		for (Pk k : server.pks()) {
			last = k.a == u.id ? k : last;
		}
		return last;
	}

	/** the message a page button passes to pk.jsfunctionUrlFtype with this type, containing part */
	static String arg(String page, int type, String part) {
		// Group 1 is the single-quoted argument; for example, type 9 and part X match
		// jsfunctionUrlFtype('pk/pking?pkuserId=X,1',9) and return pk/pking?pkuserId=X,1.
		Matcher m = Pattern.compile("jsfunctionUrlFtype\\('([^']*)'," + type + "\\)").matcher(page);
		while (m.find()) {
			if (m.group(1).contains(part)) {
				return m.group(1);
			}
		}
		// A missing call fails the test with the type and the text that was searched for.
		throw new AssertionError("no type " + type + " call with " + part);
	}

	static String get(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
			// The \A delimiter makes the whole body one token; an empty body yields "".
			return s.useDelimiter("\\A").hasNext() ? s.next() : "";
		}
	}
}
