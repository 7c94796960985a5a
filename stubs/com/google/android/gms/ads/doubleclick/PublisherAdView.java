/*
 * Stand-in for Google Mobile Ads' banner view: usable in layouts, it shows a plain "Ad"
 * placeholder when loadAd is called and fetches nothing.
 */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Extends TextView, whereas the real view is a ViewGroup hosting the ad.
 */
public class PublisherAdView extends TextView {
	public PublisherAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(PublisherAdRequest request) {
		setText("Ad");
		setGravity(Gravity.CENTER);
		setTextColor(Color.BLACK);
		setBackgroundColor(Color.LTGRAY);
	}

	/** Nothing was fetched, so there is nothing to release. */
	public void destroy() {
	}
}
