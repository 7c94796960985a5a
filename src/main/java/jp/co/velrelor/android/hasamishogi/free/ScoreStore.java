/*
 * Keeps the player's rating and game count for each board size, plus win, loss and draw counts per
 * computer level, in a private preferences file with a "_score" suffix. Keys follow the layout in
 * the header comment, with two-digit fields. recordResult adds results: it accepts a finished
 * human-versus-computer game, derives the new rating from computeRatingRange and saves all five
 * keys in one editor. Readers return defaults (rating 1000, zero counts) for missing keys, and
 * getTotalRecord and clearBoardStats cover levels 1 to 10.
 */
package jp.co.velrelor.android.hasamishogi.free;

import android.content.Context;
import android.content.SharedPreferences;

import jp.co.velrelor.android.hasamishogi.engine.Board;
import jp.co.velrelor.android.hasamishogi.engine.ComputerPlayer;
import jp.co.velrelor.android.hasamishogi.engine.Player;

/* 一つの盤サイズ
 * bd_[SZ].rate, Int, 段位
 * bd_[SZ].gameCount, Int, 総対局数
 * bd_[SZ].cpu_[Lv].w, Int, 勝ち数
 * bd_[SZ].cpu_[Lv].l, Int, 負け数
 * bd_[SZ].cpu_[Lv].d, Int, 引き分け数
 */
public class ScoreStore {

	private static SharedPreferences preferences = null;
	private static SharedPreferences getPrefs(Context context) {
		if ( preferences == null ) {
			String prefsName = context.getApplicationContext().getPackageName() + "_score";
			preferences = context.getApplicationContext().getSharedPreferences( prefsName, Context.MODE_PRIVATE );
		}
		return preferences;
	}

	// レート(R)計算式
	// クラッシックレーティング式でレバレッジ=10, 定数=600
	// 対局終了後に更新される
	private static int[] computeRatingRange(int rating, int opponentRating, int gameCount) {
		final int RATING_POINT = 600;
		final int LEV_MAX = 100;
		// The game count is capped at 100, so lev runs from 10 to 110 and a rating backed by many
		// games moves less per game.
		final int countedGames = gameCount > LEV_MAX ? LEV_MAX : gameCount;
		final int lev = countedGames + 10;

		// Example: rating 1000, opponent 1200 and 0 games give lev 10, ratePlus 11800/11-1000 = 72
		// and rateMinus 10600/11-1000 = -37, so a win gives 1072, a loss 963 and a draw 1000+35/2
		// = 1017.
		int ratePlus = ((rating * lev) + opponentRating + RATING_POINT) / (lev + 1) - rating;
		if (ratePlus < 0)
			ratePlus = 0;
		int rateMinus = ((rating * lev) + opponentRating - RATING_POINT) / (lev + 1) - rating;
		if (rateMinus > 0)
			rateMinus = 0;

		// 勝ち、負け、引き分けのレーティング結果
		int[] rates = { rating + ratePlus, rating + rateMinus, rating + (ratePlus + rateMinus) / 2 };
		// Because of the clamps above, a win never lowers the rating and a loss never raises it.
		return rates;
	}

	// 対局終了後に、対局結果から各種情報を更新する
	public static boolean recordResult(Context context, Board board, Player player1, Player player2) {
		// 9 は対局結果が未確定
		if ( board == null || board.result() == 9 ) {
			return false;
		}
		int level;
		// Whichever side answers isComputer() is cast to ComputerPlayer, and player1 is checked
		// first. The other side must report isHuman(), or nothing is recorded.
		if ( player1.isComputer() ) {
			level = ((ComputerPlayer)player1).getLevel();
			if ( player2.isHuman() ) {
				// 対局結果が正しく、情報は使える
			} else {
				// A computer against a non-human opponent is not recorded.
				return false;
			}
		} else if ( player2.isComputer() ) {
			level = ((ComputerPlayer)player2).getLevel();
			if ( player1.isHuman() ) {
				// 対局結果が正しく、情報は使える
			} else {
				return false;
			}
		} else {
			// Neither side is a computer, so there is no level to rate against.
			return false;
		}
		// These codes double as indexes into newRates and rec.
		final int RESULT_WIN = 0;
		final int RESULT_LOSE = 1;
		final int RESULT_DRAW = 2;
		int vsResult;
		// 0: 引き分け, 1: 先手勝ち, -1: 後手勝ち
		if ( board.result() == 0 ) {
			vsResult = RESULT_DRAW;
		} else if ( board.result() == 1 && player1.isHuman() ) {
			vsResult = RESULT_WIN;
		} else if ( board.result() == -1 && player2.isHuman() ) {
			vsResult = RESULT_WIN;
		} else {
			// Any other outcome, such as result 1 while player2 is the human, counts as a loss for
			// the human.
			vsResult = RESULT_LOSE;
		}
		int boardSize = board.getSize();
		
		// 情報を共有プリファレンスから得て更新して記憶する
		int rate = ScoreStore.getRate(context, boardSize);
		int gameCount = ScoreStore.getGameCount(context, boardSize);
		int[] rec = ScoreStore.getCpuRecord( context, boardSize, level );
		// The opponent's rating is the fixed rating of this level, not a stored one.
		int opponentRating = ComputerPlayer.ratingFor( level );
		int[] newRates = computeRatingRange( rate, opponentRating, gameCount );
		if ( vsResult == RESULT_WIN ) {
            rate = newRates[0];
            rec[0]++;
        } else if ( vsResult == RESULT_LOSE ) {
        	rate = newRates[1];
            rec[1]++;
        } else {
        	rate = newRates[2];
            rec[2]++;
        }
		// The count goes up after rating, so this game's leverage uses the count from before it.
		gameCount = gameCount + 1;
		// Save it
		SharedPreferences.Editor editor = ScoreStore.getPrefs( context ).edit();
		editor.putInt( String.format("bd_%02d.rate", boardSize), rate );
		editor.putInt( String.format("bd_%02d.gameCount", boardSize), gameCount );
		// With board 9 and level 3 these keys read bd_09.cpu_03.w, .l and .d.
		editor.putInt( String.format("bd_%02d.cpu_%02d.w", boardSize, level), rec[0] );
		editor.putInt( String.format("bd_%02d.cpu_%02d.l", boardSize, level), rec[1] );
		editor.putInt( String.format("bd_%02d.cpu_%02d.d", boardSize, level), rec[2] );
		editor.apply();
		return true;
	}
	public static void clearBoardStats(Context context, int boardSize) {
		SharedPreferences.Editor editor = ScoreStore.getPrefs( context ).edit();
		editor.remove( String.format("bd_%02d.rate", boardSize) );
		editor.remove( String.format("bd_%02d.gameCount", boardSize) );
		// Only levels 1 to 10 are removed; records of any other level stay.
		for ( int i = 1; i <= 10; i++ ) {
			editor.remove( String.format("bd_%02d.cpu_%02d.w", boardSize, i) );
			editor.remove( String.format("bd_%02d.cpu_%02d.l", boardSize, i) );
			editor.remove( String.format("bd_%02d.cpu_%02d.d", boardSize, i) );
		}
		editor.apply();
	}

	public static int getRate(Context context, int boardSize) {
		return ScoreStore.getPrefs(context).getInt(String.format("bd_%02d.rate", boardSize), 1000);
	}
	public static int getGameCount(Context context, int boardSize) {
		return ScoreStore.getPrefs(context).getInt(String.format("bd_%02d.gameCount", boardSize), 0);
	}
	public static int[] getCpuRecord(Context context, int boardSize, int level) {
		int[] result = new int[3];
		result[0] = ScoreStore.getPrefs(context).getInt( String.format("bd_%02d.cpu_%02d.w", boardSize, level), 0 );
		result[1] = ScoreStore.getPrefs(context).getInt( String.format("bd_%02d.cpu_%02d.l", boardSize, level), 0 );
		result[2] = ScoreStore.getPrefs(context).getInt( String.format("bd_%02d.cpu_%02d.d", boardSize, level), 0 );
		return result;
	}
	public static int[] getTotalRecord(Context context, int boardSize) {
		int[] result = new int[3];
		// Sums the same ten levels that clearBoardStats removes.
		for ( int i = 1; i <= 10; i++ ) {
			int[] rec = getCpuRecord(context, boardSize, i);
			result[0] += rec[0];
			result[1] += rec[1];
			result[2] += rec[2];
		}
		return result;
	}
	public static Integer calcWinRate(int w, int l, int d) {
		// 引き分けを半勝として勝率(%)を計算する
		int total = w + l + d;
		Integer winRate = null;
		if ( total > 0 ) {
			// Draws count half, e.g. 3 wins, 1 loss and 2 draws give (3+1)/6*100 = 66.7, rounded
			// to 67; with no games the result is null rather than 0.
			winRate = Math.round( ( (float)w + (float)d / 2 ) / ( w + l + d ) * 100 );
		}
		return winRate;
	}
}
