/*
 * Stand-in for Google Analytics' Tracker: it keeps the id of the configuration it was made from.
 * Nothing is sent.
 */
package com.google.android.gms.analytics;

public class Tracker {
	private final int configResId;

	Tracker(int configResId) {
		this.configResId = configResId;
	}
}
