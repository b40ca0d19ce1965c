/*
 * Exercises the community screens of MainActivity and the activities they open, end to end against
 * an in-process LbServer started by TestBackend. Helpers sign a user in through LBDataManager as
 * the app does, open MainActivity, switch to the community tab and hand back a pager page's list
 * once its first answer is shown. Tests then check both the widgets and the posts the server has
 * stored. Pulls and swipes are raw touch events. Failed requests come from pointing
 * MklHttpClient.serverURL at a path nothing answers, and the URL is restored in a finally block.
 */
package com.example.lbquitsmoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.Gride.LookImgs.view.ImagePagerActivity;
import com.example.lbquitsmoke.activity.CommunityDetailActivity;
import com.example.lbquitsmoke.activity.MainActivity;
import com.example.lbquitsmoke.activity.PublishRichTextActivity_;
import com.example.lbquitsmoke.activity.utils.ToolUtils;
import com.example.lbquitsmoke.db.data.LBDataManager;
import com.example.lbquitsmoke.db.save.data.SaveUserInfo;
import com.example.lbquitsmoke.fragment.MineTopicFragmentActivity;
import com.example.lbquitsmoke.net.http.MklHttpClient;
import com.example.lbquitsmoke.net.msg.user.RegistMsgS2C;
import com.example.lbquitsmoke.net.msg.user.bean.CommunityBean;
import com.example.lbquitsmoke.net.msg.user.bean.TopicBean;
import com.example.lbquitsmoke.server.LbServer;

import java.io.File;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Community jobs: the five tabs, the lists and their paging, publishing, tease, pictures, my community. */
@RunWith(RobolectricTestRunner.class)
public class CommunityJobsTest {

	/**
	 * One server is shared by all tests, and its posts pile up across them. Expected counts are
	 * therefore computed from server.posts() rather than fixed, and each test signs in with its
	 * own mobile.
	 */
	private static LbServer server;

	@BeforeClass
	public static void backend() throws Exception {
		server = TestBackend.start();
	}

	@Test
	public void tabsSwitchPagesAndTheHighlightAndCursorFollow() throws Exception {
		View root = community(login("13960000001")).getView();
		ViewPager pager = (ViewPager) root.findViewById(R.id.viewpager);
		TextView feedback = (TextView) root.findViewById(R.id.tv_feedback);
		View cursor = root.findViewById(R.id.cursor);
		// Clicking the fifth tab must select page index 4.
		assertEquals(5, pager.getAdapter().getCount());
		feedback.performClick();
		// A smooth pager scroll only advances when the view is drawn, so frames are drawn before
		// the current item is read.
		frames(root);
		assertEquals(4, pager.getCurrentItem());
		assertEquals(blue(), feedback.getCurrentTextColor());
		assertTrue(cursor.getWidth() > 0);
		// The cursor's left margin is the tab index times its width, e.g. a 90-pixel cursor on tab
		// 4 sits at margin 360.
		assertEquals(4 * cursor.getWidth(), ((LinearLayout.LayoutParams) cursor.getLayoutParams()).leftMargin);
		long t = SystemClock.uptimeMillis();
		// Sends DOWN at x=40, MOVEs every 20 pixels and UP at x=300, with event times t+x. That is
		// a 260-pixel rightward drag, which should move the pager back one page to index 3.
		for (int x = 40; x <= 300; x += 20) { // swipe right: back to the tease page
			int action = x == 40 ? MotionEvent.ACTION_DOWN : x == 300 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + x, action, x, 200, 0));
		}
		frames(root);
		assertEquals(3, pager.getCurrentItem());
		assertEquals(blue(), ((TextView) root.findViewById(R.id.tv_tease)).getCurrentTextColor());
		assertTrue(blue() != feedback.getCurrentTextColor());
		assertEquals(3 * cursor.getWidth(), ((LinearLayout.LayoutParams) cursor.getLayoutParams()).leftMargin);
	}

	@Test
	public void listsShowTheirTypeAndOpenTheDetailPageOrTheBanner() throws Exception {
		MainActivity main = login("13960000002");
		ViewPager pager = pager(main);
		ListView hot = list(pager, 0);
		// Position 0 is the list header, so the comparisons start with rows 1 and 2.
		for (int i = 2; i < hot.getCount(); i++) { // most praised first
			assertTrue(bean(hot, i).praiseNum <= bean(hot, i - 1).praiseNum);
		}
		shadowOf(hot).performItemClick(1);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(bean(hot, 1).id, open.getStringExtra("id"));
		// detailUrl opens the detail screen with this intent and returns the URL it loads;
		// fetching that page must show the tapped post's title.
		assertTrue(page(detailUrl(open)).contains(bean(hot, 1).title));

		// The header image of page 1 opens the detail screen as a banner, marked by the "type"
		// extra.
		list(pager, 1).findViewById(R.id.img_new_story_header).performClick();
		open = shadowOf(main).getNextStartedActivity();
		assertEquals("communityBanner", open.getStringExtra("type"));
		assertTrue(page(detailUrl(open)).contains("贴子详情"));

		pager.setCurrentItem(4);
		ListView fb = list(pager, 4);
		// The feedback tab lists only type "4" posts, at most 20 of them on the first load.
		assertEquals(Math.min(20, server.posts().stream().filter(p -> p.type.equals("4")).count()), fb.getCount());
		assertEquals("4", post(bean(fb, 0).id).type);
		shadowOf(fb).performItemClick(0);
		assertEquals(bean(fb, 0).id, shadowOf(main).getNextStartedActivity().getStringExtra("id"));

		// A separate MainActivity is stopped, restarted and stopped again before the restart's
		// reply arrives. The test waits for two adapter replacements and then checks there is
		// still exactly one header, so a repeated load adds no second header.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		ListView story = list(pager(c.get()), 1);
		c.pause().stop().restart().stop(); // the screen stops again before the new load's reply comes: one header all the same
		ListAdapter a = story.getAdapter();
		assertTrue(TestBackend.waitFor(() -> story.getAdapter() != a));
		ListAdapter b = story.getAdapter();
		c.restart();
		assertTrue(TestBackend.waitFor(() -> story.getAdapter() != b));
		assertEquals(1, story.getHeaderViewsCount());

		// With no active network, a freshly opened hot tab must show its no-content view.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Fragment hotOff = fragment(pager(Robolectric.buildActivity(MainActivity.class).setup().get()), 0);
		assertEquals(View.VISIBLE, hotOff.getView().findViewById(R.id.rel_nocontent).getVisibility());
	}

	@Test
	public void pullDownReplacesTheListAndPullUpAppendsTheNextPageOfTheFirstLoadsSize() throws Exception {
		MainActivity main = login("13960000003");
		String uid = SaveUserInfo.getUserId(main);
		// Publishes 42 posts: 12 of type "2" and 30 of type "4". This guarantees more than one
		// page on the 10-row circle tab and on the 20-row feedback tab, whatever earlier tests
		// left.
		for (int i = 0; i < 21; i++) {
			LBDataManager.publishArticle(key(), uid, i < 12 ? "2" : "4", "第" + i + "天", "坚持" + i);
			LBDataManager.publishArticle(key(), uid, "4", "建议" + i, "希望" + i);
		}
		ViewPager pager = pager(main);
		for (String type : new String[] { "0", "2", "4" }) { // the hot, circle and feedback tabs
			int tab = Integer.parseInt(type);
			pager.setCurrentItem(tab);
			// On these tabs the page index equals the post type. The hot tab counts every post
			// except type "3", and the circle tab loads 10 rows per page while the others load 20.
			paging(list(pager, tab), tab == 2 ? 10 : 20, server.posts().stream().filter(p -> tab == 0 ? !p.type.equals("3") : p.type.equals(type)).count());
		}
		main.findViewById(R.id.tab_mine).performClick();
		main.findViewById(R.id.btn_mine_topic).performClick();
		// Builds the activity from the intent that the button started; its first page lists the
		// user's own posts except type "3".
		Activity mine = Robolectric.buildActivity(MineTopicFragmentActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// userById maps the saved user id to the server's numeric id, which is what posts store.
		int me = server.userById(uid).id;
		paging(list((ViewPager) mine.findViewById(R.id.viewpager), 0), 20, server.posts().stream().filter(p -> p.userId == me && !p.type.equals("3")).count());
	}

	/**
	 * pull-up appends the next size rows without a gap or a repeat, also after a failed pull-up; pull-down goes
	 * back to the first size rows; a failed pull ends its indicator
	 */
	private static void paging(ListView l, int size, long total) throws Exception {
		List<String> first = ids(l);
		assertEquals(size, first.size());
		// Scrolls to the last row and idles the looper so the list is at its bottom before the
		// pull-up.
		l.setSelection(l.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		// A failed pull-up comes first, so the successful pull-up after it must still append
		// exactly the next page.
		failing(l, 400, 100, "正在加载");
		drag(l, 400, 100);
		// waitFor returns whether the condition came true in time. getCount includes the header
		// rows, so more than header+size means a second page arrived.
		assertTrue(TestBackend.waitFor(() -> l.getCount() > l.getHeaderViewsCount() + size));
		List<String> more = ids(l);
		// The second page may be partial, e.g. with size 20 and 35 matching posts the list holds
		// 35 ids, and with 50 it holds 40.
		assertEquals(Math.min(2 * size, total), more.size());
		assertEquals(first, more.subList(0, size));
		// A set of the same size means no post id appears twice.
		assertEquals(more.size(), new HashSet<String>(more).size());
		l.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		// A failed pull-down from the top comes before the real one, mirroring the pull-up case.
		failing(l, 100, 400, "正在刷新");
		drag(l, 100, 400);
		// A successful pull-down replaces the list with exactly one first page again, in the same
		// order as before.
		assertTrue(TestBackend.waitFor(() -> l.getCount() == l.getHeaderViewsCount() + size));
		assertEquals(first, ids(l));
	}

	/** a drag while no backend answers: its indicator ends */
	private static void failing(ListView l, float fromY, float toY, String indicator) throws Exception {
		// Saved so the finally block restores the real backend even when an assertion fails.
		String url = MklHttpClient.serverURL;
		MklHttpClient.serverURL = url + "off/"; // every request there answers 404
		try {
			// The pull-to-refresh layout is the list's parent, and the indicator text is searched
			// under it.
			View pull = (View) l.getParent();
			drag(l, fromY, toY);
			// The indicator must appear as soon as the drag ends, then disappear once the failed
			// reply is handled.
			assertTrue(shown(pull, indicator));
			assertTrue(TestBackend.waitFor(() -> !shown(pull, indicator)));
		} finally {
			MklHttpClient.serverURL = url;
		}
	}

	private static boolean shown(View v, String text) {
		ArrayList<View> found = new ArrayList<View>();
		// FIND_VIEWS_WITH_TEXT matches text containing the string, ignoring case, and a ViewGroup
		// only searches its visible children, so a hidden indicator counts as not shown.
		v.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return !found.isEmpty();
	}

	@Test
	public void publishStoresThePostUnderTheUserAndTheListShowsItAfterARefresh() throws Exception {
		MainActivity main = login("13960000004");
		ViewPager pager = pager(main);
		pager.setCurrentItem(2);
		ListView circle = list(pager, 2);
		Activity publish = publisher(main, circle);
		// Sending with empty content must be refused with a toast and store nothing.
		publish.findViewById(R.id.btn_send).performClick();
		assertEquals("内容不能为空~", ShadowToast.getTextOfLatestToast());
		((EditText) publish.findViewById(R.id.et_title)).setText("戒烟一个月");
		// send fills the content, taps send and waits until the editor finishes, which happens
		// after the backend answered.
		send(publish, "一个月没抽了");
		LbServer.Post p = last();
		assertEquals("2", p.type);
		assertEquals("戒烟一个月", p.title);
		assertEquals(server.userById(SaveUserInfo.getUserId(main)).id, p.userId);
		drag(circle, 100, 400);
		// The new post only appears after the pull-down refresh, at position 1, right below the
		// header.
		assertTrue(TestBackend.waitFor(() -> "戒烟一个月".equals(bean(circle, 1).title)));

		pager.setCurrentItem(4);
		// The publish button on the feedback page must store a type "4" post.
		send(publisher(main, list(pager, 4)), "希望能记录每天的心情");
		assertEquals("4", last().type);
		assertEquals("希望能记录每天的心情", last().content);
	}

	@Test
	public void teaseTabLoadsTheBackendsTeasePageForTheUser() throws Exception {
		MainActivity main = login("13960000005");
		ViewPager pager = pager(main);
		pager.setCurrentItem(3);
		shadowOf(Looper.getMainLooper()).idle();
		// The tease page is a WebView, and the URL it last loaded must carry the signed-in user's
		// id.
		String url = shadowOf((WebView) fragment(pager, 3).getView().findViewById(R.id.webViewTree)).getLastLoadedUrl();
		assertTrue(url.contains("userId=" + SaveUserInfo.getUserId(main)));
		// Fetches the same URL directly and checks for the text the backend seeds on its tease
		// page.
		assertTrue(page(url).contains("开会的时候旁边的人一直抽烟"));
	}

	@Test
	public void tappingAThumbnailOpensTheImagePagerAtThatPicture() throws Exception {
		MainActivity main = login("13960000006");
		LBDataManager.publishArticle(key(), SaveUserInfo.getUserId(main), "2", "晒图", "两张图");
		// The two images are attached on the server before the circle list first loads, so the
		// list receives them.
		last().images.add("logo");
		last().images.add("logo");
		ViewPager pager = pager(main);
		pager.setCurrentItem(2);
		ListView circle = list(pager, 2);
		// The newest post is listed first, in position 1 right after the header.
		assertEquals(String.valueOf(last().id), bean(circle, 1).id);
		AdapterView<?> grid = (AdapterView<?>) circle.getChildAt(1).findViewById(R.id.gridviewa);
		assertEquals(2, grid.getCount());
		// Tapping the second thumbnail must open the image pager on index 1.
		shadowOf(grid).performItemClick(1);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), open.getComponent().getClassName());
		Activity viewer = Robolectric.buildActivity(ImagePagerActivity.class, open).setup().get();
		assertEquals(1, ((ViewPager) viewer.findViewById(R.id.pager)).getCurrentItem());
		View row = circle.getChildAt(1); // the list reuses the row for the next post, which has no picture
		circle.getAdapter().getView(2, row, circle).findViewById(R.id.rel_activity).performClick();
		// The rebound row now shows a post without pictures, and tapping it must start no
		// activity.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void myCommunityListsMyPostsRepliesAndTeasesAndShowsTheUnreadDot() throws Exception {
		MainActivity main = login("13960000007");
		// q is the query suffix for acting as this user directly on the backend.
		String uid = SaveUserInfo.getUserId(main), q = "&userId=" + uid + "&encryption_key=" + key();
		LBDataManager.publishArticle(key(), uid, "4", "我的反馈", "希望有夜间模式");
		int fb = last().id;
		// The user replies to post 1 and adds a tease through direct backend calls, filling the
		// replies and teases pages.
		page(server.baseUrl() + "community/reply?id=1&content=" + URLEncoder.encode("学习了", "UTF-8") + q);
		page(server.baseUrl() + "community/tease/add?content=" + URLEncoder.encode("又加班", "UTF-8") + q);
		// A second user replies to this user's feedback post; this is what the unread dot must
		// show.
		String other = signIn("13960000017");
		page(server.baseUrl() + "community/reply?id=" + fb + "&content=ok&userId=" + other + "&encryption_key=" + key());
		// Signs the first user in again, because signIn saved the second user as the current one.
		signIn("13960000007");

		main.findViewById(R.id.tab_mine).performClick();
		main.findViewById(R.id.btn_mine_topic).performClick();
		ActivityController<MineTopicFragmentActivity> c = Robolectric.buildActivity(MineTopicFragmentActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		Activity mine = c.get();
		assertEquals(View.VISIBLE, mine.findViewById(R.id.unread_topic_number).getVisibility());
		ViewPager pager = (ViewPager) mine.findViewById(R.id.viewpager);
		// The expected row titles: page 0 lists the user's own posts, page 1 the post replied to,
		// and page 2 the user's tease.
		String[] titles = { "我的反馈", "戒烟第一周怎么熬过去", "又加班" };
		for (int i = 0; i < 3; i++) {
			pager.setCurrentItem(i);
			ListView l = list(pager, i);
			// Each page must hold exactly one row, so nothing from other users leaks in.
			assertEquals(1, l.getCount());
			assertEquals(titles[i], ((TopicBean) l.getItemAtPosition(0)).title);
			shadowOf(l).performItemClick(0);
			assertTrue(page(detailUrl(shadowOf(mine).getNextStartedActivity())).contains(titles[i]));
		}
		// Changes the tease's owner on the server only; after the screen restarts and reloads, the
		// teases page must be empty.
		post(((TopicBean) list(pager, 2).getItemAtPosition(0)).id).userId = server.userById(other).id; // the tease is no longer mine
		c.pause().stop().restart();
		assertTrue(TestBackend.waitFor(() -> list(pager, 2).getCount() == 0));
	}

	@Test
	public void detailPageFileChooserHandsThePickedPictureToThePage() throws Exception {
		login("13960000008");
		Intent open = new Intent(RuntimeEnvironment.getApplication(), CommunityDetailActivity.class)
				.putExtra("id", "1").putExtra("type", "community");
		Activity detail = Robolectric.buildActivity(CommunityDetailActivity.class, open).setup().get();
		CommunityDetailActivity.MyWebClient chrome = (CommunityDetailActivity.MyWebClient) shadowOf(
				(WebView) detail.findViewById(R.id.webViewTree)).getWebChromeClient();
		List<Uri> got = new ArrayList<Uri>();
		// Each openFileChooser call takes got::add as its callback, so got.get(n) holds the answer
		// to the n-th call, including null.
		chrome.openFileChooser(got::add, "image/*");
		assertEquals(View.VISIBLE, detail.findViewById(R.id.rel_dialog).getVisibility());
		detail.findViewById(R.id.btn_GoToImg).performClick();
		Intent pick = shadowOf(detail).getNextStartedActivityForResult().intent;
		// The gallery button starts a chooser whose wrapped intent is a GET_CONTENT request.
		assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) pick.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		Uri picture = Uri.parse("content://media/external/images/media/7");
		shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
		assertEquals(picture, got.get(0));

		chrome.openFileChooser(got::add, "image/*");
		// The camera path needs mounted external storage and a media provider for the file it
		// creates.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		detail.findViewById(R.id.btn_GoToPhone).performClick();
		Intent camera = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera returns no data; the screen must go on to start a crop step for a file named
		// headicon.png.
		shadowOf(detail).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertTrue(crop.getStringExtra("path").endsWith("headicon.png"));
		Uri cropped = Uri.fromFile(new File(detail.getCacheDir(), "crop_1.jpg"));
		// The cropped file's Uri is what the page's callback must receive.
		shadowOf(detail).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("path", cropped.getPath()).setData(cropped));
		assertEquals(cropped, got.get(1));

		chrome.openFileChooser(got::add, "image/*");
		// Cancelling the dialog must still answer the callback, with null.
		detail.findViewById(R.id.btn_cancel).performClick();
		assertNull(got.get(2));
		chrome.openFileChooser(got::add, "image/*"); // the gallery left without a pick
		detail.findViewById(R.id.btn_GoToImg).performClick();
		shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		// A cancelled gallery result also answers with null, not with the earlier picture.
		assertNull(got.get(3));
	}

	// ---------------------------------------------------------------- helpers

	/** the phone's media provider, as far as the camera intent needs it (Android turns its file Uri into a content Uri) */
	public static class Media extends ContentProvider {
		/**
		 * Answers every call with one fixed content Uri under EXTRA_STREAM; the other provider
		 * methods do nothing.
		 */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}

		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** opens MainActivity for the mobile's user */
	private static MainActivity login(String mobile) throws Exception {
		// The user must be saved before MainActivity is created, since the screen reads the saved
		// user.
		signIn(mobile);
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** registers the mobile through the backend (or logs it in again) and saves the user as the app does */
	private static String signIn(String mobile) throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		String pwd = ToolUtils.MD5("123456");
		// Tries a login first. If the server has no user for the mobile, it sends an SMS code,
		// reads the code back from the server and registers instead, so r holds whichever reply
		// came last and is saved like the app's own.
		Object r = LBDataManager.loginMansger(key(), mobile, "1", pwd, "", "-1");
		if (server.user(mobile) == null) {
			LBDataManager.sendSmsLBData(mobile, "1", key());
			String code = server.smsCode(mobile);
			r = LBDataManager.RegistMember(key(), mobile, code, pwd, "5", "10", "0", "5", "1", "", "-1", "0", "0", "", "2");
		}
		SaveUserInfo.saveUserRegistInfo(c, JSON.parseObject(r.toString(), RegistMsgS2C.class));
		return SaveUserInfo.getUserId(c);
	}

	/** MainActivity's community tab */
	private static Fragment community(MainActivity main) {
		main.findViewById(R.id.tab_community).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The community tab's fragment is the one in main_container after the tab click has been
		// handled.
		return main.getSupportFragmentManager().findFragmentById(R.id.main_container);
	}

	private static ViewPager pager(MainActivity main) {
		return (ViewPager) community(main).getView().findViewById(R.id.viewpager);
	}

	private static Fragment fragment(ViewPager pager, int i) {
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(i);
	}

	/** the list of the pager's page i once its first answer is shown */
	private static ListView list(ViewPager pager, int i) throws Exception {
		Fragment f = fragment(pager, i);
		// The result of waitFor is not checked here, so a page that never answers shows up as a
		// failure in the caller.
		TestBackend.waitFor(() -> f.getView() != null && ((ListView) f.getView().findViewById(R.id.listview)).getAdapter() != null);
		return (ListView) f.getView().findViewById(R.id.listview);
	}

	private static CommunityBean bean(ListView l, int position) {
		return (CommunityBean) l.getItemAtPosition(position);
	}

	/** the post ids the list shows, header left out */
	private static List<String> ids(ListView l) {
		List<String> ids = new ArrayList<String>();
		for (int i = l.getHeaderViewsCount(); i < l.getCount(); i++) {
			Object item = l.getItemAtPosition(i);
			// Lists under my community hold TopicBean rows, and the other lists hold CommunityBean
			// rows.
			ids.add(item instanceof TopicBean ? ((TopicBean) item).id : ((CommunityBean) item).id);
		}
		return ids;
	}

	/** taps the list page's publish button and opens the editor it starts */
	private static Activity publisher(MainActivity main, ListView l) {
		((View) l.getParent().getParent()).findViewById(R.id.lin_publishBtn).performClick();
		Intent add = shadowOf(main).getNextStartedActivity();
		assertEquals(PublishRichTextActivity_.class.getName(), add.getComponent().getClassName());
		return Robolectric.buildActivity(PublishRichTextActivity_.class, add).setup().get();
	}

	private static void send(Activity publish, String text) throws Exception {
		((EditText) publish.findViewById(R.id.et_content)).setText(text);
		publish.findViewById(R.id.btn_send).performClick();
		assertTrue(TestBackend.waitFor(publish::isFinishing));
	}

	/** the page a CommunityDetailActivity started with this intent loads */
	private static String detailUrl(Intent open) {
		Activity a = Robolectric.buildActivity(CommunityDetailActivity.class, open).setup().get();
		return shadowOf((WebView) a.findViewById(R.id.webViewTree)).getLastLoadedUrl();
	}

	/** lets the screen draw its frames for a second, as the display would (a scrolling pager moves on draw) */
	private static void frames(View v) {
		// The bitmap is sized to the view; 60 frames 16 ms apart make about one second.
		Canvas canvas = new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			v.draw(canvas);
		}
	}

	/** a finger drag over the list's pull-to-refresh layout */
	private static void drag(ListView l, float fromY, float toY) {
		// Events go to the list's parent so the pull layout sees the drag: DOWN, one MOVE at the
		// midpoint and UP over 100 ms, e.g. 400 to 100 passes through 250.
		View v = (View) l.getParent();
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, (fromY + toY) / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, toY, 0));
	}

	private static LbServer.Post last() {
		List<LbServer.Post> all = server.posts();
		// The server appends posts, so the last one is the newest.
		return all.get(all.size() - 1);
	}

	private static LbServer.Post post(String id) {
		// Post ids are compared as strings because the beans hold them as strings; get() throws if
		// no post matches.
		return server.posts().stream().filter(p -> String.valueOf(p.id).equals(id)).findFirst().get();
	}

	private static int blue() {
		return RuntimeEnvironment.getApplication().getResources().getColor(R.color.main_blue_color);
	}

	private static String key() {
		return ToolUtils.getEncryptionKey(RuntimeEnvironment.getApplication());
	}

	private static String page(String url) throws Exception {
		try (Scanner s = new Scanner(new URL(url).openStream(), "UTF-8")) {
			// The \A delimiter makes the whole response a single token.
			return s.useDelimiter("\\A").next();
		}
	}
}
