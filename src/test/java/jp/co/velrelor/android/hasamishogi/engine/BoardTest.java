/*
 * Checks Board rules on small positions. Each test either starts from the opening position or
 * clears a 5 x 5 board and places chosen pieces, then plays moves through cell indexes. It covers
 * capture by sandwich, capture of groups shut in against edges and corners, the diagonal jump that
 * only variant 1 allows, undo, the ban on repeating a position, and the ways a game ends.
 */
package jp.co.velrelor.android.hasamishogi.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class BoardTest {
	/** A 5 x 5 board, player 1 to move, with only the given pieces: {col, row, side}. */
	private static Board position(int minPieces, int variant, int[]... pieces) {
		// The arguments are the board size, the side to move, the move limit, the piece count at
		// which a side loses and the rule variant.
		Board board = new Board(5, 1, 300, minPieces, variant);
		for (int x = 0; x < 5; x++) {
			for (int y = 0; y < 5; y++) {
				board.cells[board.cellIndex(x, y)] = 0;
			}
		}
		// The piece counters are fields kept apart from the cells, so they are reset and then
		// recounted to match the pieces actually placed.
		board.player1Pieces = 0;
		board.player2Pieces = 0;
		for (int[] p : pieces) {
			board.cells[board.cellIndex(p[0], p[1])] = p[2];
			if (p[2] == 1) {
				board.player1Pieces++;
			} else {
				board.player2Pieces++;
			}
		}
		return board;
	}

	/**
	 * Returns makeMove's result, which these asserts read as the number of pieces taken.
	 */
	private static int move(Board board, int fromX, int fromY, int toX, int toY) {
		return board.makeMove(board.cellIndex(fromX, fromY), board.cellIndex(toX, toY));
	}

	private static int at(Board board, int x, int y) {
		return board.cellAt(board.cellIndex(x, y));
	}

	@Test
	public void sandwichTakesAClosedRunOnly() {
		// a run of two between the mover's pieces
		Board board = position(0, 0, new int[] { 0, 2, 1 }, new int[] { 1, 2, -1 }, new int[] { 2, 2, -1 }, new int[] { 3, 4, 1 });
		// Moving (3, 4) up to (3, 2) closes the run (1, 2)–(2, 2) against (0, 2), so both pieces
		// are taken and player 2 has none left.
		assertEquals(2, move(board, 3, 4, 3, 2));
		assertEquals(0, at(board, 1, 2));
		assertEquals(0, at(board, 2, 2));
		assertEquals(0, board.getPlayer2Pieces());

		// the border does not close a run
		board = position(0, 0, new int[] { 0, 2, -1 }, new int[] { 1, 2, -1 }, new int[] { 2, 4, 1 });
		assertEquals(0, move(board, 2, 4, 2, 2));
		assertEquals(2, board.getPlayer2Pieces());

		// nor does an empty cell
		board = position(0, 0, new int[] { 1, 2, -1 }, new int[] { 2, 4, 1 });
		assertEquals(0, move(board, 2, 4, 2, 2));
		assertEquals(-1, at(board, 1, 2));
	}

	@Test
	public void enclosedGroupsAreTakenAgainstEdgeAndCorner() {
		// a corner piece shut in by the edges and one of the mover's pieces
		Board board = position(0, 0, new int[] { 0, 0, -1 }, new int[] { 1, 0, 1 }, new int[] { 0, 3, 1 });
		// After the move to (0, 1), the piece at (0, 0) has the two edges, (1, 0) and (0, 1)
		// around it and no free cell, so it is taken.
		assertEquals(1, move(board, 0, 3, 0, 1));
		assertEquals(0, at(board, 0, 0));

		// a group of two along the top edge
		board = position(0, 0, new int[] { 1, 0, -1 }, new int[] { 2, 0, -1 }, new int[] { 0, 0, 1 },
				new int[] { 3, 0, 1 }, new int[] { 1, 1, 1 }, new int[] { 2, 4, 1 });
		// The pair (1, 0)–(2, 0) is bounded by (0, 0), (3, 0), the top edge, (1, 1) and the
		// arriving piece at (2, 1).
		assertEquals(2, move(board, 2, 4, 2, 1));
		assertEquals(0, at(board, 1, 0));
		assertEquals(0, at(board, 2, 0));

		// a group with a free cell stays
		board = position(0, 0, new int[] { 1, 0, -1 }, new int[] { 2, 0, -1 }, new int[] { 0, 0, 1 }, new int[] { 2, 4, 1 });
		// The empty cell (1, 1) gives the group a free cell, so nothing is taken.
		assertEquals(0, move(board, 2, 4, 2, 1));
		assertEquals(-1, at(board, 1, 0));
	}

	@Test
	public void diagonalJumpTakesTheJumpedPieceInRuleOneOnly() {
		int[][] pieces = { { 1, 3, 1 }, { 2, 2, -1 }, { 4, 0, -1 } };
		Board standard = position(0, 0, pieces);
		// Variant 0 does not allow the two-step diagonal from (1, 3) to (3, 1).
		assertFalse(standard.canMove(standard.cellIndex(1, 3), standard.cellIndex(3, 1)));

		Board board = position(0, 1, pieces);
		int from = board.cellIndex(1, 3);
		int to = board.cellIndex(3, 1);
		assertTrue(Arrays.stream(board.targetsFrom(from)).anyMatch(t -> t == to));
		assertTrue(board.isLegalMove(from, to));
		// The jump over (2, 2) takes that piece, leaving only (4, 0) to player 2.
		assertEquals(1, board.makeMove(from, to));
		assertEquals(0, at(board, 2, 2));
		assertEquals(1, board.getPlayer2Pieces());

		// a jumped piece that an enclosure already took counts once
		board = position(0, 1, new int[] { 1, 3, 1 }, new int[] { 2, 2, -1 }, new int[] { 3, 2, -1 }, new int[] { 1, 2, 1 },
				new int[] { 2, 1, 1 }, new int[] { 2, 3, 1 }, new int[] { 4, 2, 1 }, new int[] { 3, 3, 1 }, new int[] { 0, 0, -1 });
		// Landing on (3, 1) jumps (2, 2) and also shuts the pair (2, 2)–(3, 2) in among player 1's
		// pieces. The result is 2, not 3, so the jumped piece is counted only once.
		assertEquals(2, move(board, 1, 3, 3, 1));
		assertEquals(1, board.getPlayer2Pieces());
		// Undo reports the same 2 and restores both pieces, bringing player 2 back to 3.
		assertEquals(2, board.undoMove());
		assertEquals(3, board.getPlayer2Pieces());
	}

	@Test
	public void undoRestoresCellsCountsAndTurn() {
		Board board = position(0, 1, new int[] { 1, 3, 1 }, new int[] { 1, 0, 1 }, new int[] { 2, 2, -1 }, new int[] { 2, 0, -1 },
				new int[] { 0, 0, -1 });
		int[] before = board.cells.clone();
		// a diagonal jump takes (2, 2), then a sandwich takes (2, 0)
		assertEquals(1, move(board, 1, 3, 3, 1));
		assertEquals(0, move(board, 0, 0, 0, 1));
		assertEquals(1, move(board, 3, 1, 3, 0));
		assertEquals(1, board.getPlayer2Pieces());
		assertEquals(2, board.undoMove() + board.undoMove() + board.undoMove());
		assertArrayEquals(before, board.cells);
		assertEquals(3, board.getPlayer2Pieces());
		assertEquals(1, board.getTurn());
		assertEquals(0, board.getMoveCount());
		// Undo with no moves left returns 0 and changes nothing.
		assertEquals(0, board.undoMove());
	}

	@Test
	public void noMoveMayBringBackAnEarlierPositionAfterTheThirdMove() {
		Board board = new Board(5, 1, 300, 4, 0);
		move(board, 0, 4, 0, 3);
		move(board, 0, 0, 0, 1);
		// Player 1's piece is back on (0, 4), so player 2 returning (0, 1) to (0, 0) would
		// recreate the opening position with the same side to move.
		move(board, 0, 3, 0, 4);
		int from = board.cellIndex(0, 1);
		int back = board.cellIndex(0, 0);
		assertTrue(board.canMove(from, back));
		assertTrue(board.isRepetition(from, back));
		assertFalse(board.isLegalMove(from, back));
		// The repeated position removes exactly that one move from the allowed list.
		assertEquals(board.countAllMoves() - 1, board.countAllowedMoves());
		assertFalse(board.isRepetition(from, board.cellIndex(0, 2)));
	}

	@Test
	public void gameEndsOnPiecesMoveLimitOrNoMove() {
		Board board = position(4, 0, new int[] { 0, 4, 1 }, new int[] { 1, 4, 1 }, new int[] { 2, 4, 1 }, new int[] { 3, 4, 1 }, new int[] { 4, 4, 1 },
				new int[] { 0, 0, -1 }, new int[] { 1, 0, -1 }, new int[] { 2, 0, -1 }, new int[] { 3, 0, -1 }, new int[] { 4, 0, -1 });
		// Both sides have 5 pieces against a limit of 4, so the game is still on and result reads
		// 9.
		assertFalse(board.isGameOver());
		assertEquals(9, board.result());
		// Dropping player 2 to 4 pieces ends the game, with result 1 for player 1; player 1 at 4
		// gives -1.
		board.player2Pieces = 4;
		assertTrue(board.isGameOver());
		assertEquals(1, board.result());
		board.player2Pieces = 5;
		board.player1Pieces = 4;
		assertEquals(-1, board.result());

		// the move limit with equal counts is a draw
		Board limited = new Board(5, 1, 2, 4, 0);
		move(limited, 0, 4, 0, 3);
		assertFalse(limited.isGameOver());
		move(limited, 4, 0, 4, 1);
		assertTrue(limited.isGameOver());
		assertEquals(0, limited.result());

		// the side to move with no move loses, even at equal counts
		int[][] pieces = new int[10][];
		for (int x = 0; x < 5; x++) {
			pieces[x] = new int[] { x, 0, 1 };
			pieces[x + 5] = new int[] { x, 1, -1 };
		}
		board = position(0, 0, pieces);
		assertFalse(board.isGameOver());
		assertTrue(board.isGameOverWithNoMoves());
		assertEquals(-1, board.result());
	}
}
