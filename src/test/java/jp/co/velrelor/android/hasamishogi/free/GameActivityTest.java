/*
 * Drives GameActivity under Robolectric by tapping board cells on the GameView and pressing
 * buttons, then reads the activity's private board and flags and the view's private fields through
 * TestSupport.field. Each step waits until the activity is awaiting input and not aborted, so any
 * computer reply has finished first. The tests cover human moves and captures, computer replies,
 * recording a win, undo and restart confirmations, and recreation.
 */
package jp.co.velrelor.android.hasamishogi.free;

import static jp.co.velrelor.android.hasamishogi.free.TestSupport.click;
import static jp.co.velrelor.android.hasamishogi.free.TestSupport.field;
import static jp.co.velrelor.android.hasamishogi.free.TestSupport.tap;
import static jp.co.velrelor.android.hasamishogi.free.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import jp.co.velrelor.android.hasamishogi.engine.Board;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
	private Context context;
	private ActivityController<GameActivity> controller;
	private GameActivity activity;
	private GameView view;

	@Before
	public void setUp() {
		TestSupport.resetPrefs();
		context = RuntimeEnvironment.getApplication();
		// Every game here is 5 x 5 with player 1, the bottom side, moving first.
		GameSettings.setBoardSize(context, 5);
		GameSettings.setFirstMove(context, "player1");
	}

	private void start(String player2) {
		GameSettings.setPlayer2(context, player2);
		// setup takes the activity through create, start and resume, so the game is running when
		// attach looks up the view.
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		attach();
	}

	private void attach() {
		activity = controller.get();
		view = (GameView) activity.findViewById(R.id.gameView);
		waitForInput();
	}

	private Board board() {
		return (Board) field(activity, "board");
	}

	private void waitForInput() {
		// Both flags are private fields of the activity, so the wait reads them by reflection.
		waitFor(() -> (Boolean) field(activity, "awaitingInput") && !(Boolean) field(activity, "aborted"));
	}

	private void move(int fromCol, int fromRow, int toCol, int toRow) {
		tap(view, fromCol, fromRow);
		tap(view, toCol, toRow);
		waitForInput();
	}

	private int cell(int col, int row) {
		return board().cellAt(board().cellIndex(col, row));
	}

	private boolean dialogShown() {
		return activity.findViewById(R.id.dialogContainer).getVisibility() == View.VISIBLE;
	}

	@Test
	public void humansSelectMoveAndCapture() {
		GameSettings.setEndKomaCount(context, 1);
		start("human");
		// Both counters start at 5, the pieces each side has on a 5 x 5 board; after player 2
		// loses a piece, captured2 reads 4.
		assertEquals(5, field(view, "captured1"));
		assertEquals(5, field(view, "captured2"));

		tap(view, 1, 4);
		// the piece itself and the three empty cells up its column
		assertEquals(4, ((List<?>) field(view, "movableCells")).size());
		tap(view, 1, 2);
		waitForInput();
		assertEquals(1, cell(1, 2));
		assertEquals(0, cell(1, 4));

		// Player 2 comes down to (2, 2), then player 1 closes it between (1, 2) and (3, 2).
		move(2, 0, 2, 2);
		move(3, 4, 3, 2);
		assertEquals(0, cell(2, 2));
		assertEquals(5, field(view, "captured1"));
		assertEquals(4, field(view, "captured2"));
		// the board, panels and pieces draw from the placeholder art
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void computerAtYourRatingAnswersWithALegalMove() {
		// With no stored rating the automatic opponent plays level 1, whose 980 is nearest to
		// 1000.
		start("cpu_auto");
		assertEquals("Computer Lv.1", field(view, "name2"));
		move(0, 4, 0, 2);
		waitFor(() -> board().getMoveCount() == 2);
		waitForInput();
		// Works on a copy, so undoing the computer's reply does not disturb the live game; the
		// reply must be legal for player 2 in the position before it.
		Board before = new Board(board());
		int[] reply = before.lastMove();
		before.undoMove();
		assertEquals(-1, before.getTurn());
		assertTrue(before.isLegalMove(reply[0], reply[1]));
	}

	@Test
	public void winAgainstTheComputerIsRecordedAndAnnounced() {
		start("cpu_1");
		// a computer piece stands between two cells that the human can close
		int[] cells = board().cells;
		// The edited cells leave a computer piece on (2, 2) beside player 1's piece on (1, 2), so
		// the human's move to (3, 2) captures it.
		cells[board().cellIndex(2, 0)] = 0;
		cells[board().cellIndex(2, 2)] = -1;
		cells[board().cellIndex(1, 4)] = 0;
		cells[board().cellIndex(1, 2)] = 1;
		tap(view, 3, 4);
		tap(view, 3, 2);
		waitFor(() -> "You win!".equals(field(view, "message")));
		assertEquals(1, ScoreStore.getCpuRecord(context, 5, 1)[0]);
		// Winning against level 1 (980) from 1000 adds 52, and the view shows the same figures.
		assertEquals(1052, ScoreStore.getRate(context, 5));
		assertEquals("Rating: 1052 (+52)", field(view, "subMessage2"));
	}

	@Test
	public void undoAgainstTheComputerAsksAndTakesBackBothMoves() {
		start("cpu_1");
		move(0, 4, 0, 2);
		waitFor(() -> board().getMoveCount() == 2);
		waitForInput();
		View root = activity.getWindow().getDecorView();

		// Undo opens a confirmation first; cancelling leaves both moves on the board.
		click(root, R.id.btnUndo);
		assertTrue(dialogShown());
		click(root, R.id.btnDialogCancel);
		assertFalse(dialogShown());
		assertEquals(2, board().getMoveCount());

		click(root, R.id.btnUndo);
		// Confirming takes back the computer's reply and the human's move together, so player 1 is
		// to move again at move 0.
		click(root, R.id.btnDialogOk);
		waitFor(() -> board().getMoveCount() == 0);
		waitForInput();
		assertEquals(1, cell(0, 4));
		assertEquals(1, board().getTurn());
	}

	@Test
	public void newGameAndBackAskFirst() {
		start("human");
		move(0, 4, 0, 2);
		View root = activity.getWindow().getDecorView();

		// New game and back both ask first; only OK restarts the game or finishes the activity.
		click(root, R.id.btnNewGame);
		assertTrue(dialogShown());
		click(root, R.id.btnDialogCancel);
		assertEquals(1, board().getMoveCount());

		click(root, R.id.btnNewGame);
		click(root, R.id.btnDialogOk);
		waitForInput();
		assertEquals(0, board().getMoveCount());

		move(0, 4, 0, 2);
		click(root, R.id.btnBack);
		assertTrue(dialogShown());
		click(root, R.id.btnDialogCancel);
		assertFalse(activity.isFinishing());
		click(root, R.id.btnBack);
		click(root, R.id.btnDialogOk);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void gameSurvivesRecreation() {
		start("human");
		move(0, 4, 0, 2);
		// After recreation the new activity and view are looked up again. The same position must
		// come back, with player 2 to move after one move.
		controller.recreate();
		attach();
		assertEquals(1, board().getMoveCount());
		assertEquals(1, cell(0, 2));
		assertEquals(-1, board().getTurn());
	}
}
