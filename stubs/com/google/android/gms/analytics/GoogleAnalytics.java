/*
 * Stand-in for Google Analytics: it logs the activity starts and stops it is told of and hands
 * out trackers. Nothing is sent.
 */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {
	private static GoogleAnalytics instance = null;

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	/**
	 * Ignores the config resource the real method reads its settings from.
	 */
	public Tracker newTracker(int configResId) {
		return new Tracker();
	}

	public void reportActivityStart(Activity activity) {
		Log.d("GoogleAnalytics", "start " + activity.getClass().getSimpleName());
	}

	public void reportActivityStop(Activity activity) {
		Log.d("GoogleAnalytics", "stop " + activity.getClass().getSimpleName());
	}
}
