/*
 * Stand-in for Google Mobile Ads' AdListener (not served here as a jar): the app overrides
 * onAdClosed, and the interstitial stand-in calls it.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdClosed() {
	}
}
