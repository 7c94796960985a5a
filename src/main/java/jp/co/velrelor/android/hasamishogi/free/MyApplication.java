/*
 * Application subclass holding one lazily built analytics Tracker configured from an XML resource;
 * getTracker is synchronized so that concurrent first calls create only one.
 */
package jp.co.velrelor.android.hasamishogi.free;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class MyApplication extends Application {
	Tracker tracker = null;

	synchronized Tracker getTracker() {
		if(this.tracker == null) {
			this.tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.app_tracker);
		}
		return this.tracker;
	}
}
