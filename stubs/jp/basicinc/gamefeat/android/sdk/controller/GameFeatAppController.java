/*
 * Stand-in for the GameFeat ad SDK's controller (offer wall and icon ads): it serves no ads and
 * only logs what it is asked to do.
 */
package jp.basicinc.gamefeat.android.sdk.controller;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import jp.basicinc.gamefeat.android.sdk.view.GameFeatWallButtonView;

public class GameFeatAppController {
	private static final String TAG = "GameFeat";

	public void activateGF(Activity activity, boolean a, boolean b, boolean c) {
		Log.d(TAG, "activate");
	}

	public void show(Activity activity) {
		Log.d(TAG, "offer wall requested");
	}

	public void drawGFButton(GameFeatWallButtonView view, String place) {
		Log.d(TAG, "button " + place);
	}

	public void init(Context context) {
		Log.d(TAG, "init");
	}

	public void setIconTextDisplay(boolean display) {
	}

	public void startIconAd() {
		Log.d(TAG, "icon ads started");
	}

	public void stopIconAd() {
		Log.d(TAG, "icon ads stopped");
	}
}
