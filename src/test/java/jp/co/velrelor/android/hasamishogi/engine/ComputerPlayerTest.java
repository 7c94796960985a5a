/*
 * Checks the computer's move choice on real boards and the clamping of the level-to-rating table.
 */
package jp.co.velrelor.android.hasamishogi.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ComputerPlayerTest {
	@Test
	public void chooseMoveReturnsAnAllowedMove() {
		// A 7 x 7 board in the opening position, with player 2 to move under variant 1.
		Board board = new Board(7, -1, 300, 4, 1);
		int[] move = ComputerPlayer.create("cpu", 4).chooseMove(board);
		assertTrue(board.isLegalMove(move[0], move[1]));
	}

	@Test
	public void chooseMoveTakesAFreeCapture() {
		Board board = new Board(5, -1, 300, 0, 0);
		for (int x = 0; x < 5; x++) {
			for (int y = 0; y < 5; y++) {
				board.cells[board.cellIndex(x, y)] = 0;
			}
		}
		// player 1's piece at (2, 2) can be closed from (3, 0) down to (3, 2)
		board.cells[board.cellIndex(2, 2)] = 1;
		board.cells[board.cellIndex(0, 4)] = 1;
		board.cells[board.cellIndex(1, 2)] = -1;
		board.cells[board.cellIndex(3, 0)] = -1;
		board.player1Pieces = 2;
		board.player2Pieces = 2;
		for (int i = 0; i < 5; i++) {
			// Each of the five searches runs on a fresh copy of the board, and every run must pick
			// the capture from (3, 0) to (3, 2).
			int[] move = ComputerPlayer.create("cpu", 2).chooseMove(new Board(board));
			assertArrayEquals(new int[] { board.cellIndex(3, 0), board.cellIndex(3, 2) }, move);
		}
	}

	@Test
	public void ratingIsClampedToTheLevelTable() {
		// Levels below 1 and above 10 take the ratings of the end levels, 980 and 1900.
		assertEquals(980, ComputerPlayer.ratingFor(0));
		assertEquals(1350, ComputerPlayer.ratingFor(5));
		assertEquals(1900, ComputerPlayer.ratingFor(12));
	}
}
