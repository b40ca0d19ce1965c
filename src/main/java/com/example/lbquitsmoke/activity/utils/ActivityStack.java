/*
 * One shared stack, created on first use, to which screens push themselves; popActivity later
 * finishes them all, newest first. Its methods are synchronized, so pushes and the final pop don't
 * interleave.
 */
package com.example.lbquitsmoke.activity.utils;

import java.util.Stack;

import android.app.Activity;

/**
 * Keeps the screens of a flow (login, registration, ...) so that they can all be closed at once.
 */
public class ActivityStack {

	private static ActivityStack instance;
	/**
	 * Keeps each activity referenced until popActivity empties the stack.
	 */
	private final Stack<Activity> activities = new Stack<Activity>();

	public static synchronized ActivityStack getInstance() {
		if (instance == null) {
			instance = new ActivityStack();
		}
		return instance;
	}

	public synchronized void pushActivity(Activity activity) {
		activities.push(activity);
	}

	/**
	 * 关闭栈中所有的activity并清空栈
	 */
	public synchronized void popActivity() {
		while (!activities.isEmpty()) {
			Activity activity = activities.pop();
			// Screens that are already finishing are only removed, not finished again.
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
