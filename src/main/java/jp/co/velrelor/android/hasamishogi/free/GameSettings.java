/*
 * Keeps the options for a new game (players, first move, board size, board theme, end piece count,
 * rule) in a private preferences file named after the package with a "_game_settings" suffix,
 * opened once and cached statically. The label methods turn a stored value into its display text
 * by looking it up in a pair of parallel resource arrays, entries and entry values. Getters fall
 * back to hard-coded defaults and setters save with apply; unlike the app settings, nothing here
 * writes the defaults out on first use. The move limit is a constant rather than a stored option.
 */
package jp.co.velrelor.android.hasamishogi.free;

import android.content.Context;
import android.content.SharedPreferences;

public class GameSettings {

	private static SharedPreferences preferences = null;
	/**
	 * Once cached, later calls ignore the context argument and return the same object.
	 */
	private static SharedPreferences getPrefs(Context context) {
		if ( preferences == null ) {
			String prefsName = context.getApplicationContext().getPackageName() + "_game_settings";
			preferences = context.getApplicationContext().getSharedPreferences( prefsName, Context.MODE_PRIVATE );
		}
		return preferences;
	}
	
	/**
	 * Returns the entry at the index where the value matches, or null when none does; a null
	 * player throws on equals.
	 */
	public static String playerLabel(Context context, String player) {
		String[] entries = context.getResources().getStringArray( R.array.player_list_entries );
		String[] values = context.getResources().getStringArray( R.array.player_list_entryvalues );
		for ( int i = 0; i < values.length; i++ ) {
			if ( player.equals( values[i] ) ) {
				return entries[i];
			}
		}
		return null;
	}
	
	public static String firstMoveLabel(Context context, String firstMove) {
		String[] entries = context.getResources().getStringArray( R.array.first_move_list_entries );
		String[] values = context.getResources().getStringArray( R.array.first_move_list_entryvalues );
		for ( int i = 0; i < values.length; i++ ) {
			if ( firstMove.equals( values[i] ) ) {
				return entries[i];
			}
		}
		return null;
	}
	
	public static String boardSizeLabel(Context context, int boardSize) {
		String[] entries = context.getResources().getStringArray( R.array.board_size_list_entries );
		String[] values = context.getResources().getStringArray( R.array.board_size_list_entryvalues );
		// Entry values are strings in resources, so the int is compared as its decimal text, e.g.
		// 7 becomes "7" before comparing; ruleLabel and endKomaCountLabel do the same.
		String boardSizeStr = String.valueOf(boardSize);
		for ( int i = 0; i < values.length; i++ ) {
			if ( boardSizeStr.equals( values[i] ) ) {
				return entries[i];
			}
		}
		return null;
	}

	public static String boardThemeLabel(Context context, String boardTheme) {
		String[] entries = context.getResources().getStringArray( R.array.board_theme_list_entries );
		String[] values = context.getResources().getStringArray( R.array.board_theme_list_entryvalues );
		for ( int i = 0; i < values.length; i++ ) {
			if ( boardTheme.equals( values[i] ) ) {
				return entries[i];
			}
		}
		return null;
	}
	
	public static String ruleLabel(Context context, int rule) {
		String[] entries = context.getResources().getStringArray( R.array.rule_list_entries );
		String[] values = context.getResources().getStringArray( R.array.rule_list_entryvalues );
		String ruleStr = String.valueOf( rule );
		for ( int i = 0; i < values.length; i++ ) {
			if ( ruleStr.equals( values[i] ) ) {
				return entries[i];
			}
		}
		return null;
	}
	
	public static String endKomaCountLabel(Context context, int endKomaCount) {
		String[] entries = context.getResources().getStringArray( R.array.end_koma_count_list_entries );
		String[] values = context.getResources().getStringArray( R.array.end_koma_count_list_entryvalues );
		String endKomaCountStr = String.valueOf( endKomaCount );
		for ( int i = 0; i < values.length; i++ ) {
			if ( endKomaCountStr.equals( values[i] ) ) {
				return entries[i];
			}
		}
		return null;
	}

	public static String getPlayer1(Context context) {
		return getPrefs(context).getString("player1", "human");
	}
	public static void setPlayer1(Context context, String player) {
		getPrefs(context).edit().putString("player1", player).apply();
	}

	public static String getPlayer2(Context context) {
		return getPrefs(context).getString("player2", "cpu_auto");
	}
	public static void setPlayer2(Context context, String player) {
		getPrefs(context).edit().putString("player2", player).apply();
	}

	public static String getFirstMove(Context context) {
		// Defaults to "alternate"; firstMoveLabel maps the stored text to its display entry.
		return getPrefs(context).getString("first_move", "alternate");
	}
	public static void setFirstMove(Context context, String firstMove) {
		getPrefs(context).edit().putString("first_move", firstMove).apply();
	}

	public static int getBoardSize(Context context) {
		// A missing size reads as 7, and boardSizeLabel returns null if the stored size has no
		// matching entry value.
		return getPrefs(context).getInt("board_size", 7);
	}
	public static void setBoardSize(Context context, int boardSize) {
		getPrefs(context).edit().putInt("board_size", boardSize).apply();
	}

	public static String getBoardTheme(Context context) {
		return getPrefs(context).getString("board_theme", "shogi");
	}
	public static void setBoardTheme(Context context, String boardTheme) {
		getPrefs(context).edit().putString("board_theme", boardTheme).apply();
	}

	public static int getEndKomaCount(Context context) {
		return getPrefs(context).getInt("end_koma_count", 4);
	}
	public static void setEndKomaCount(Context context, int endKomaCount) {
		getPrefs(context).edit().putInt("end_koma_count", endKomaCount).apply();
	}

	public static int getRule(Context context) {
		// The rule is stored as an int code with default 0; ruleLabel maps it back through the
		// rule arrays.
		return getPrefs(context).getInt("rule", 0);
	}
	public static void setRule(Context context, int rule) {
		getPrefs(context).edit().putInt("rule", rule).apply();
	}

	public static int getMaxMoves() {
		// Fixed at 300 for every game and not saved, so there is no matching setter.
		return 300;
	}
}
