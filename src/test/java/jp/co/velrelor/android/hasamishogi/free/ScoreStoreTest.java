/*
 * Checks ScoreStore: the rating after wins, losses and draws against a level's rating, the
 * per-level and game counts, the rule that only finished human-against-computer games count, and
 * the win rate.
 */
package jp.co.velrelor.android.hasamishogi.free;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.velrelor.android.hasamishogi.engine.Board;
import jp.co.velrelor.android.hasamishogi.engine.ComputerPlayer;
import jp.co.velrelor.android.hasamishogi.engine.HumanPlayer;

@RunWith(RobolectricTestRunner.class)
public class ScoreStoreTest {
	private Context context;

	@Before
	public void setUp() {
		TestSupport.resetPrefs();
		context = RuntimeEnvironment.getApplication();
	}

	private Board finished(int player1Pieces, int player2Pieces) {
		// A 7 x 7 board with a limit of 4 pieces, so passing 4 for either side ends the game.
		Board board = new Board(7, 1, 300, 4, 0);
		board.player1Pieces = player1Pieces;
		board.player2Pieces = player2Pieces;
		return board;
	}

	@Test
	public void ratingFollowsResultsAgainstTheLevelRating() {
		HumanPlayer human = HumanPlayer.create("you");
		// level 1 plays at 980: a win from 1000 gains 52, a loss then costs 56
		ScoreStore.recordResult(context, finished(7, 4), human, ComputerPlayer.create("cpu", 1));
		assertEquals(1052, ScoreStore.getRate(context, 7));
		// the computer is player 1 here, so player 1's win is the human's loss
		ScoreStore.recordResult(context, finished(7, 4), ComputerPlayer.create("cpu", 1), human);
		// Losing to the same level from 1052 costs 56, leaving 996.
		assertEquals(996, ScoreStore.getRate(context, 7));
		ScoreStore.recordResult(context, finished(4, 4), human, ComputerPlayer.create("cpu", 1));
		assertArrayEquals(new int[] { 1, 1, 1 }, ScoreStore.getCpuRecord(context, 7, 1));
		// The draw counts as a game but leaves the win and loss totals at one each.
		assertEquals(3, ScoreStore.getGameCount(context, 7));
		// Each board size keeps its own rating, so 5 x 5 is still at 1000.
		assertEquals(1000, ScoreStore.getRate(context, 5));
	}

	@Test
	public void onlyFinishedGamesBetweenAHumanAndTheComputerCount() {
		// A board still in its opening position is not finished, so nothing is recorded.
		assertFalse(ScoreStore.recordResult(context, new Board(7, 1, 300, 4, 0), HumanPlayer.create("you"), ComputerPlayer.create("cpu", 1)));
		assertFalse(ScoreStore.recordResult(context, finished(7, 4), HumanPlayer.create("a"), HumanPlayer.create("b")));
		assertFalse(ScoreStore.recordResult(context, finished(7, 4), ComputerPlayer.create("a", 1), ComputerPlayer.create("b", 2)));
		assertEquals(0, ScoreStore.getGameCount(context, 7));
	}

	@Test
	public void winRateCountsADrawAsHalf() {
		// Three wins, one loss and two draws give 3 + 1 out of 6, which is 66.7 and rounds to 67;
		// with no games the rate is null.
		assertEquals(Integer.valueOf(67), ScoreStore.calcWinRate(3, 1, 2));
		assertEquals(Integer.valueOf(0), ScoreStore.calcWinRate(0, 2, 0));
		assertNull(ScoreStore.calcWinRate(0, 0, 0));
	}
}
