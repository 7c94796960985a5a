/*
 * Checks the score screen under Robolectric against records stored through ScoreStore. It covers
 * the per-level and total table, switching the board size, and the two-step confirmation that
 * clears one size's scores.
 */
package jp.co.velrelor.android.hasamishogi.free;

import static jp.co.velrelor.android.hasamishogi.free.TestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.velrelor.android.hasamishogi.engine.Board;
import jp.co.velrelor.android.hasamishogi.engine.ComputerPlayer;
import jp.co.velrelor.android.hasamishogi.engine.HumanPlayer;

@RunWith(RobolectricTestRunner.class)
public class ScoreActivityTest {
	private Context context;
	private View root;

	@Before
	public void setUp() {
		TestSupport.resetPrefs();
		context = RuntimeEnvironment.getApplication();
		// on 7 x 7 the human wins twice and loses once against level 3, and draws once against level 5
		record(7, 3, 1);
		record(7, 3, 1);
		record(7, 3, -1);
		record(7, 5, 0);
		// one win on 5 x 5
		record(5, 1, 1);
		root = Robolectric.setupActivity(ScoreActivity.class).getWindow().getDecorView();
	}

	/** Records a finished game of the human (player 1) against the computer at a level. */
	private void record(int size, int level, int result) {
		// A 7 x 7 or 5 x 5 board with a limit of 4 pieces; lowering a count to 4 ends the game,
		// and equal counts give a draw.
		Board board = new Board(size, 1, 300, 4, 0);
		if (result == 0) {
			board.player1Pieces = 4;
			board.player2Pieces = 4;
		} else if (result == 1) {
			board.player2Pieces = 4;
		} else {
			board.player1Pieces = 4;
		}
		// The human is player 1, so a result of 1 is a human win.
		ScoreStore.recordResult(context, board, HumanPlayer.create("you"), ComputerPlayer.create("cpu", level));
	}

	private String text(int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private void clickDialog(int which) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(which).performClick();
		// Idling the main looper lets the click's posted work run, so the next dialog exists
		// before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void tableShowsRecordsPerLevelAndTotal() {
		assertEquals("2", text(R.id.score_level3_win));
		assertEquals("1", text(R.id.score_level3_lose));
		assertEquals("0", text(R.id.score_level3_draw));
		// Two wins out of three games round to 67%; one draw counts as half a win, which gives
		// level 5 50%.
		assertEquals("67%", text(R.id.score_level3_wpct));
		assertEquals("50%", text(R.id.score_level5_wpct));
		// A level with no games shows "-" in every column.
		assertEquals("-", text(R.id.score_level1_win));
		assertEquals("2", text(R.id.score_total_win));
		assertEquals("1", text(R.id.score_total_draw));
		// Totals of 2 wins, 1 loss and 1 draw give 2.5 out of 4, which is 62.5% and shows as 63%.
		assertEquals("63%", text(R.id.score_total_wpct));
	}

	@Test
	public void boardSizePickerSwitchesTheTable() {
		click(root, R.id.btnSelectBoardSize);
		// Item 0 of the size list is 5 x 5, whose only record is the win against level 1.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("5 x 5", text(R.id.btnSelectBoardSize));
		assertEquals("1", text(R.id.score_level1_win));
		assertEquals("-", text(R.id.score_level3_win));
		assertEquals(String.valueOf(ScoreStore.getRate(context, 5)), text(R.id.txtRate));
	}

	@Test
	public void clearingNeedsBothConfirmationsAndClearsOnlyThatSize() {
		click(root, R.id.btnClearScore);
		// Cancelling the second confirmation leaves the records untouched.
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		clickDialog(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("2", text(R.id.score_level3_win));

		click(root, R.id.btnClearScore);
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		// Clearing removes the 7 x 7 records and resets that rating to 1000, while the 5 x 5 win
		// survives.
		assertEquals("-", text(R.id.score_total_win));
		assertEquals("1000", text(R.id.txtRate));
		assertEquals(1, ScoreStore.getCpuRecord(context, 5, 1)[0]);
	}
}
