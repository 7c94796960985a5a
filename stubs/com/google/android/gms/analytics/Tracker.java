/*
 * Stand-in for Google Analytics' Tracker: the app only keeps it. Nothing is sent.
 */
package com.google.android.gms.analytics;

public class Tracker {
	Tracker() {
	}
}
