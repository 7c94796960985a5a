/*
 * Static helpers that the screens call directly. Sound and vibration switches combine a stored
 * option with the current ringer mode. Players are built from setting ids, and an automatic
 * computer opponent is matched to the stored rating for the board size. The remaining helpers read
 * the version code and two resource flags, force software drawing on views, measure the screen,
 * tear down view trees and start background tasks on the shared pool.
 */
package jp.co.velrelor.android.hasamishogi.free;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import jp.basicinc.gamefeat.android.sdk.view.GameFeatIconView;
import jp.co.velrelor.android.hasamishogi.engine.ComputerPlayer;
import jp.co.velrelor.android.hasamishogi.engine.HumanPlayer;
import jp.co.velrelor.android.hasamishogi.engine.Player;

/**
 * Feature flags, sound and vibration rules, player creation and small platform helpers shared by
 * the screens.
 */
public class AppFlags {

	/**
	 * Falls back to 0 when the package cannot be found, so callers always get a number.
	 */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public static boolean isAnalyticsEnabled(Context context) {
		// A flag is on only when the string resource is exactly "1"; any other value, including a
		// blank one, counts as off.
		return "1".equals(context.getString(R.string.analytics_enabled));
	}

	public static boolean isReviewEnabled(Context context) {
		return "1".equals(context.getString(R.string.review_enabled));
	}

	public static boolean isBgmEnabled(Context context) {
		// Both sound switches read their stored option and defer to isSoundOn, so the music and
		// the effects follow the same three-way rule.
		return isSoundOn(context, AppSettings.getSoundBgm(context));
	}

	public static boolean isSoundEnabled(Context context) {
		return isSoundOn(context, AppSettings.getSoundEffects(context));
	}

	/**
	 * "on" always vibrates, "on_silent_mode" only while the ringer is silent or vibrate, "off"
	 * never.
	 */
	public static boolean isVibrationEnabled(Context context) {
		// Any option other than "on" or "on_silent_mode", including null, turns vibration off.
		String option = AppSettings.getVibrator(context);
		if ("on".equals(option)) {
			return true;
		} else if ("on_silent_mode".equals(option)) {
			return isSilentMode(context);
		}
		return false;
	}

	// "on" は常に鳴らす, "off_silent_mode" はマナーモード以外で鳴らす, "off" は鳴らさない
	private static boolean isSoundOn(Context context, String option) {
		if ("on".equals(option)) {
			return true;
		} else if ("off_silent_mode".equals(option)) {
			return !isSilentMode(context);
		}
		return false;
	}

	/**
	 * Both silent and vibrate ringer modes count as silent here, because only RINGER_MODE_NORMAL
	 * fails the test.
	 */
	private static boolean isSilentMode(Context context) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		return audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
	}

	public static void apply(View view) {
		// setLayerType exists only from Honeycomb on, so older devices skip the call and keep
		// their default drawing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	public static void prepareIcon(GameFeatIconView view) {
		apply(view);
	}

	public static Point screenSize(Activity activity) {
		Point size = new Point();
		// Fills the point with the default display's width and height in pixels.
		activity.getWindowManager().getDefaultDisplay().getSize(size);
		return size;
	}

	/**
	 * Ids are the values of player_list_entryvalues. "cpu_auto" plays the level whose rating is
	 * nearest to the player's rating on this board size.
	 */
	public static Player[] createPlayers(Context context, String player1Id, String player2Id, int boardSize) {
		return new Player[] { createPlayer(context, player1Id, boardSize), createPlayer(context, player2Id, boardSize) };
	}

	private static Player createPlayer(Context context, String playerId, int boardSize) {
		if ("human".equals(playerId)) {
			return HumanPlayer.create(GameSettings.playerLabel(context, playerId));
		}
		// For "cpu_auto" the level is chosen by a linear scan. Because the comparison is strict, a
		// tie keeps the lower level. Example: a stored rating of 1500 gives level 6 (1450, 50
		// away) rather than level 7 (1560, 60 away).
		int level;
		if ("cpu_auto".equals(playerId)) {
			int rate = ScoreStore.getRate(context, boardSize);
			level = 1;
			for (int i = 2; i <= 10; i++) {
				if (Math.abs(ComputerPlayer.ratingFor(i) - rate) < Math.abs(ComputerPlayer.ratingFor(level) - rate)) {
					level = i;
				}
			}
		} else {
			// Any other id must be "cpu_" followed by a number; a non-numeric suffix makes
			// parseInt throw NumberFormatException.
			level = Integer.parseInt(playerId.substring("cpu_".length()));
		}
		// The label is looked up as "cpu_" plus the chosen level, so an automatic opponent shows
		// the fixed level it plays, such as "Computer Lv.6".
		return ComputerPlayer.create(GameSettings.playerLabel(context, "cpu_" + level), level);
	}

	/**
	 * Drops the drawable callbacks and children of the whole tree, so that nothing of a finished
	 * screen stays referenced.
	 */
	public static void releaseView(View view) {
		// Only background drawables lose their callbacks; other drawables on the view are left
		// alone.
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// Children are released before removeAllViews detaches them, because getChildAt can no
			// longer reach them afterwards.
			for (int i = 0; i < group.getChildCount(); i++) {
				releaseView(group.getChildAt(i));
			}
			group.removeAllViews();
		}
	}

	@SafeVarargs
	public static <P> void runTask(AsyncTask<P, ?, ?> task, P... params) {
		// Uses the pool executor so that several tasks can run at the same time instead of queuing
		// on AsyncTask's serial default.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}
}
