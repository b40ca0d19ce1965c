/*
 * Drives the launcher screen the way Android starts it, against the backend that TestBackend
 * starts once for the class. The first test waits out the splash, checks the four-page guide and
 * taps its start button into registration. It then launches the screen again to see that the state
 * saved by the first run sends the app straight to login. The second test pauses the screen during
 * the splash and checks that nothing opens once the splash time has passed.
 */
package com.example.lbquitsmoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.example.lbquitsmoke.activity.GuideActivity_;
import com.example.lbquitsmoke.activity.LoginActivity_;
import com.example.lbquitsmoke.activity.RegistFirstPage_;
import com.example.lbquitsmoke.db.save.data.SaveUserInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The start: the app as Android starts it, the launcher activity past its splash. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@BeforeClass
	public static void backend() throws Exception {
		// Runs once before any test, so every request the screens make has a backend to answer it.
		TestBackend.start();
	}

	@Test
	public void firstStartShowsTheGuideThenRegistrationAndLaterStartsShowLogin() throws Exception {
		System.out.println("screen: " + RuntimeEnvironment.getApplication().getClass().getSimpleName() + " started");
		final GuideActivity_ guide = Robolectric.buildActivity(GuideActivity_.class).setup().get();
		System.out.println("screen: GuideActivity_ (splash)");
		// The guide container becomes visible only after the splash, so the test polls until it
		// flips instead of asserting right away.
		TestBackend.waitFor(() -> guide.findViewById(R.id.lll).getVisibility() == View.VISIBLE);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		int pages = pager.getAdapter().getCount();
		System.out.println("screen: GuideActivity_ (guide, " + pages + " pages)");
		assertEquals(4, pages);
		// Index 3 is the last of the four pages. The loop then searches every attached page child
		// for the start button, because the pager also keeps neighbouring pages attached and the
		// button is found in whichever one holds it.
		pager.setCurrentItem(3);
		Button start = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			View b = pager.getChildAt(i).findViewById(R.id.iv_start_lanbai);
			if (b != null) {
				start = (Button) b;
			}
		}
		start.performClick();
		Intent next = shadowOf(guide).getNextStartedActivity();
		System.out.println("screen: " + next.getComponent().getShortClassName());
		assertEquals(RegistFirstPage_.class.getName(), next.getComponent().getClassName());

		// This is a second launch in the same test, so it sees what the first launch saved. This
		// time the screen starts the next activity on its own, and the test waits for that instead
		// of tapping.
		final GuideActivity_ again = Robolectric.buildActivity(GuideActivity_.class).setup().get();
		TestBackend.waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
		next = shadowOf(again).getNextStartedActivity();
		System.out.println("screen: " + next.getComponent().getShortClassName() + " (guide seen: "
				+ SaveUserInfo.getGuidBoo(again) + ")");
		assertEquals(LoginActivity_.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void leavingDuringTheSplashOpensNothingAfterIt() throws Exception {
		ActivityController<GuideActivity_> guide = Robolectric.buildActivity(GuideActivity_.class).setup().pause();
		// Sleeps past the splash delay in real time, then idles the main looper so any delayed
		// work runs while the screen is paused.
		Thread.sleep(3300);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(guide.get()).getNextStartedActivity());
		assertEquals(View.GONE, guide.get().findViewById(R.id.lll).getVisibility());
	}
}
