/*
 * Stores app-wide options (move display, sound, vibration, review prompt countdown) in a private
 * preferences file named after the package with a "_settings" suffix. The file is opened once and
 * cached in a static field. On that first open, a missing creation version (read as 0) triggers
 * resetSettings, which writes every default explicitly and stamps the current version code. Each
 * getter falls back to a hard-coded default, and each setter saves with apply. The review
 * countdown starts at 50 and is lowered by consumeReviewCountdown; -999 is a stop marker that the
 * countdown skips.
 */
package jp.co.velrelor.android.hasamishogi.free;

import android.content.Context;
import android.content.SharedPreferences;

public class AppSettings {

	private static SharedPreferences preferences = null;
	/**
	 * The cache is assigned before the version check, so the nested calls from getCreateAppVersion
	 * and resetSettings get the cached object instead of re-entering this branch.
	 */
	private static SharedPreferences getPrefs(Context context) {
		if ( preferences == null ) {
			String prefsName = context.getApplicationContext().getPackageName() + "_settings";
			preferences = context.getApplicationContext().getSharedPreferences( prefsName, Context.MODE_PRIVATE );
			if ( getCreateAppVersion(context) == 0 ) {
				AppSettings.resetSettings( context );
			}
		}
		return preferences;
	}
	
	/**
	 * Entries and values are parallel resource arrays, so a match at index i returns entries[i];
	 * an unknown option gives null, and a null option throws.
	 */
	public static String soundLabel(Context context, String option) {
		String[] entries = context.getResources().getStringArray( R.array.sound_list_entries );
		String[] values = context.getResources().getStringArray( R.array.sound_list_entryvalues );
		for ( int i = 0; i < values.length; i++ ) {
			if ( option.equals( values[i] ) ) {
				return entries[i];
			}
		}
		return null;
	}

	public static String vibratorLabel(Context context, String option) {
		String[] entries = context.getResources().getStringArray( R.array.vibrator_list_entries );
		String[] values = context.getResources().getStringArray( R.array.vibrator_list_entryvalues );
		for ( int i = 0; i < values.length; i++ ) {
			if ( option.equals( values[i] ) ) {
				return entries[i];
			}
		}
		return null;
	}

	public static void resetSettings(Context context) {
		// まず初期値で保存して
		getPrefs(context).edit().clear().apply();
		// 状態に応じて変更する
		setCreateAppVersion(context, AppFlags.getVersionCode(context));
		// After the clear, apply updates the in-memory values at once, so each getter returns its
		// default, and writing it back stores the defaults explicitly.
		setShowHumanMoves(context, AppSettings.isShowHumanMoves(context) );
		setShowCpuMoves(context, AppSettings.isShowCpuMoves(context) );
		setSoundBgm(context, AppSettings.getSoundBgm(context) );
		setSoundEffects(context, AppSettings.getSoundEffects(context) );
		setVibrator(context, AppSettings.getVibrator(context) );
		setReviewCountdown(context, AppSettings.getReviewCountdown(context));
	}

	public static int getCreateAppVersion(Context context) {
		return getPrefs(context).getInt("CREATE_APP_VER", 0);
	}
	public static void setCreateAppVersion(Context context, int appVersion) {
		getPrefs(context).edit().putInt("CREATE_APP_VER", appVersion).apply();
	}

	public static boolean isShowHumanMoves(Context context) {
		return getPrefs(context).getBoolean("show_human_moves", true);
	}
	public static void setShowHumanMoves(Context context, boolean isShowHumanMoves) {
		getPrefs(context).edit().putBoolean("show_human_moves", isShowHumanMoves).apply();
	}
	public static boolean isShowCpuMoves(Context context) {
		return getPrefs(context).getBoolean("show_cpu_moves", false);
	}
	public static void setShowCpuMoves(Context context, boolean isShowCpuMoves) {
		getPrefs(context).edit().putBoolean("show_cpu_moves", isShowCpuMoves).apply();
	}

	public static String getSoundBgm(Context context) {
		return getPrefs(context).getString("sound_bgm", "off");
	}
	public static void setSoundBgm(Context context, String option) {
		getPrefs(context).edit().putString("sound_bgm", option).apply();
	}

	public static String getSoundEffects(Context context) {
		return getPrefs(context).getString("sound_effects", "off_silent_mode");
	}
	public static void setSoundEffects(Context context, String option) {
		getPrefs(context).edit().putString("sound_effects", option).apply();
	}

	public static String getVibrator(Context context) {
		return getPrefs(context).getString("vibrator", "on_silent_mode");
	}
	public static void setVibrator(Context context, String option) {
		getPrefs(context).edit().putString("vibrator", option).apply();
	}
	
	public static int getReviewCountdown(Context context) {
		return getPrefs(context).getInt("review_countdown", 50);
	}
	public static void setReviewCountdown(Context context, int count) {
		getPrefs(context).edit().putInt("review_countdown", count).apply();
	}
	// -999 はレビュー依頼を行わない印
	public static int consumeReviewCountdown(Context context) {
		int count = getReviewCountdown(context);
		if ( count != -999 ) {
			// Example: a stored 50 becomes 49; after 50 calls it reaches 0 and isReviewDue turns
			// true.
			count--;
			setReviewCountdown(context, count);
		}
		return count;
	}
	public static void postponeReview(Context context) {
		// Restarts the countdown at 25, so 25 more consume calls are needed before the review is
		// due again.
		setReviewCountdown(context, 25);
	}
	public static void disableReview(Context context) {
		setReviewCountdown(context, -999);
	}
	public static boolean isReviewDue(Context context) {
		int count = getReviewCountdown(context);
		// Counts of 0 or below are due, except the -999 marker set by disableReview.
		return count <= 0 && count != -999;
	}
}
