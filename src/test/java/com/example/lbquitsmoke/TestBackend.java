/*
 * Keeps one LbServer in a static field under the class lock, so later start calls return the same
 * instance. waitFor sleeps 10 ms and runs queued main-looper tasks between checks of the
 * condition.
 */
package com.example.lbquitsmoke;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.example.lbquitsmoke.server.LbServer;

import java.util.concurrent.Callable;

/**
 * The stand-in backend for the tests: started once on a free loopback port, with lb.server pointing
 * the app at it before any app class reads it.
 */
public final class TestBackend {

	private static LbServer server;

	public static synchronized LbServer start() throws java.io.IOException {
		if (server == null) {
			server = LbServer.start(0);
			System.setProperty("lb.server", server.baseUrl());
		}
		return server;
	}

	/** Idles the main looper until the condition holds (background work shows), 10 s at most. */
	public static boolean waitFor(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			// A timeout returns false rather than throwing, so the caller decides whether the wait
			// counts as a failure.
			if (System.currentTimeMillis() > deadline) {
				return false;
			}
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return true;
	}

	private TestBackend() {
	}
}
