/*
 * Chooses a computer move by alpha-beta minimax over one shared Board, with a search depth drawn
 * at random from a per-level table. chooseMove lists the allowed moves and picks the depth. Depth
 * 0 takes a random move; otherwise search recurses through makeMove and undoMove, orders children
 * by evaluate scores first, and stores the result in bestMove at the top level. A MoveListener, if
 * set, hears each scored top-level move, and stopThinking sets a flag that ends the search loops
 * early.
 */
package jp.co.velrelor.android.hasamishogi.engine;

import java.util.Arrays;
import java.util.Comparator;

public class ComputerPlayer implements Player {
	private static final Comparator<int[]> scoreOrder = new Comparator<int[]>() {
		public int compare(int[] left, int[] right) {
			return left[2] - right[2];
		}
	};
	
	private final int level;
	private String name;
	/**
	 * chooseMove picks one entry of this table uniformly at random, so repeated entries weight
	 * that depth. Level 1 has two zeros in twenty entries, a 10% chance of a purely random move.
	 */
	private int[] depths;
	/**
	 * Volatile so that a stopThinking call from another thread is seen by the running search loop.
	 * chooseMove clears the flag before and after each search.
	 */
	private volatile boolean stopRequested = false;
	private int[] bestMove = null;
	/**
	 * Scratch rows of from, to and score, shared by every recursion level. Each level copies its
	 * sorted order back into its own candidate array before recursing, so deeper levels
	 * overwriting these rows do not disturb it.
	 */
	private final int[][] moveScores;
	private MoveListener listener = null;
	
	public ComputerPlayer(int level, String name, int[] depths) {
		super();
		this.level = level;
		this.name = name;
		this.depths = depths;
		
		this.moveScores = new int[360][];
		for(int i = 0; i<moveScores.length; i++) {
			moveScores[i] = new int[3];
		}
	}

	public static ComputerPlayer create(String name, int level) {
		ComputerPlayer result;
		
		// Levels outside 1 to 10 get the level-10 table, and the player then reports level 10,
		// since the recursive call passes 10.
		switch(level) {
		case 1:
			result = new ComputerPlayer(level, name, new int[] {0, 0, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2});
			break;
		case 2:
			result = new ComputerPlayer(level, name, new int[] {1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2});
			break;
		case 3:
			result = new ComputerPlayer(level, name, new int[] {1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 3, 3, 3});
			break;
		case 4:
			result = new ComputerPlayer(level, name, new int[] {1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 3, 3, 3, 3});
			break;
		case 5:
			result = new ComputerPlayer(level, name, new int[] {2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 3, 3, 3, 3});
			break;
		case 6:
			result = new ComputerPlayer(level, name, new int[] {2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 3, 3, 3, 3, 4, 4});
			break;
		case 7:
			result = new ComputerPlayer(level, name, new int[] {2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 3, 3, 3, 3, 3, 4, 4, 4, 4, 4});
			break;
		case 8:
			result = new ComputerPlayer(level, name, new int[] {2, 2, 2, 3, 3, 3, 3, 3, 3, 3, 3, 3, 4, 4, 4, 4, 4, 4, 5, 5});
			break;
		case 9:
			result = new ComputerPlayer(level, name, new int[] {3, 3, 3, 3, 3, 3, 3, 3, 4, 4, 4, 4, 4, 4, 4, 4, 5, 5, 5, 5});
			break;
		case 10:
			result = new ComputerPlayer(level, name, new int[] {3, 3, 4, 4, 4, 4, 4, 4, 4, 4, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5});
			break;
		default:
			result = create(name, 10);
			break;
		}
		
		return result;
	}
	
	/**
	 * Clamps level into 1 to 10 before indexing, so level 0 gives 980 and level 12 gives 1900.
	 */
	public static int ratingFor(int level) {
		int[] ratings = new int[] {980, 1050, 1150, 1250, 1350, 1450, 1560, 1670, 1780, 1900};
		
		int idx = level - 1;
		if(idx < 0) {
			idx = 0;
		}
		if(idx >= ratings.length) {
			idx = ratings.length - 1;
		}
		
		return ratings[idx];
	}
	
	public int getLevel() {
		return this.level;
	}
	
	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public boolean isHuman() {
		return false;
	}

	@Override
	public boolean isComputer() {
		return true;
	}

	@Override
	public void stopThinking() {
		this.stopRequested = true;
	}

	public void setListener(MoveListener listener) {
		this.listener = listener;
	}
	
	public int[] chooseMove(Board board) {
		final int MAX_MOVES = 360;
		
		// まず、今の盤上ですべての手を列挙
		int[] moveCandidates = new int[MAX_MOVES];
		int moveCandidateCount = board.fillAllowedMoves(moveCandidates);
		if(moveCandidateCount == 0) {
			return null;
		}
		
		this.bestMove = null;
		
		// 探索の深さをランダムに決定。序盤に深さ3を超えた場合は3に抑える
		int depth = 3;
		int randomDepth = depths[(int)(Math.random()*depths.length)];
		// A drawn depth above 3 is used only once the move count exceeds 1; before that the depth
		// stays 3. On boards larger than 6, draws above 4 become 4, so a level-10 draw of 5 on a
		// size-9 board at move 5 searches depth 4.
		if(board.getMoveCount() > 1 || randomDepth <= 3) {
			// 盤が大きいときは深さ4までに制限する
			if(board.size>6 && randomDepth>4) {
				depth = 4;
			} else {
				depth = randomDepth;
			}
		}
		
		if(depth == 0) {
			// 候補は from, to の組で並んでいるので、組単位でランダムに選ぶ
			final int randomIndex = (int)(Math.random()*(moveCandidateCount/2));
			this.bestMove = new int[] {moveCandidates[randomIndex*2], moveCandidates[randomIndex*2+1]};
			
			if(this.listener != null) {
				this.listener.onMoveScored(bestMove, 0, bestMove, 0, 100);
			}
		} else {
			this.stopRequested = false;
			
			this.search(true, board.getTurn(), board, depth, Integer.MIN_VALUE, Integer.MAX_VALUE);
			
			this.stopRequested = false;
		}
		
		if(!board.isLegalMove(this.bestMove[0], this.bestMove[1])) {
			return null;
		}
		
		return this.bestMove;
	}

	/**
	 * searchSide is the side being searched for. Scores are multiplied by it, so higher is better for
	 * that side. Only the top level uses allowed moves and sets bestMove; deeper levels use
	 * fillAllMoves.
	 */
	private int search(boolean top, int searchSide, Board board, int depth, int alpha, int beta) {
		if(depth == 0) {
			// Depth 0 returns the static score only when this undo-stack entry is 0. Otherwise a
			// finished game returns a decisive score, and an unfinished one has its depth raised
			// to 1 so that one more ply is searched.
			if(board.undoStack[board.undoTop-3]==0) {
				// 0の場合のみ評価
				return this.evaluate(board) * searchSide;
			} else {
				// 評価の直前に動かした駒がまだ動いたままなので、それが即詰になっているようなケースをつかみたい。
				if(board.isGameOver()) {
					return (board.player1Pieces - board.player2Pieces)*999999*searchSide;
				}
				depth = 1;
			}
		} else if(board.isGameOver()) {
			// Scaling by depth+1 makes a finished game found with more depth left weigh more: a
			// one-piece lead scores 2999997 at depth 2 but 1999998 at depth 1, each times
			// searchSide.
			return (board.player1Pieces - board.player2Pieces)*999999 * searchSide * (depth+1);
		}
		
		int[] moveCandidates = new int[360];
		int moveCount = top ? board.fillAllowedMoves(moveCandidates) : board.fillAllMoves(moveCandidates);
		
		if(moveCount != 0) {
			if(depth > 1) {
				// 先に子ノードの評価を済ませて、その結果をもとに子ノードをソートする
				int pos = 0;
				final int[][] scores = this.moveScores;
				final int nodeCount = moveCount / 2;
				for(int i = 0; i<nodeCount; i++) {
					int fromPos = moveCandidates[pos++];
					int toPos = moveCandidates[pos++];
					
					board.makeMove(fromPos, toPos);
					
					int score = this.evaluate(board) * board.turn;
					
					board.undoMove();
					
					scores[i][0] = fromPos;
					scores[i][1] = toPos;
					scores[i][2] = score;
				}
				
				// まとめてソート
				Arrays.sort(scores, 0, nodeCount, scoreOrder);
				
				// 実際のノードへ書き戻し
				pos = 0;
				for(int i = 0; i<nodeCount; i++) {
					int[] rec = scores[i];
					
					moveCandidates[pos++] = rec[0];
					moveCandidates[pos++] = rec[1];
				}
			}
			
			int pos = 0;
			int bestFrom = -1;
			int bestTo = -1;
			// This node maximizes when the side to move is searchSide.
			boolean isMax = board.turn==searchSide;
			int best = isMax ? Integer.MIN_VALUE : Integer.MAX_VALUE;
			
			boolean done = false, interrupt = false;
			while(!done && !interrupt && pos<moveCount) {
				int fromPos = moveCandidates[pos++];
				int toPos = moveCandidates[pos++];
				
				board.makeMove(fromPos, toPos);
				
				int score = this.search(false, searchSide, board, depth-1, alpha, beta);
				
				board.undoMove();
				
				if(top && this.listener!=null) {
					this.listener.onMoveScored(new int[] {fromPos, toPos}, score, new int[] {bestFrom, bestTo}, best, (int)(((double)pos/(double)moveCount)*100.0d));
				}
				
				if(isMax) {
					// Ties replace the current best with probability 0.3, so equal-scoring moves
					// vary from game to game.
					if(score > best || (score == best && Math.random()<0.3)) {
						best = score;
						alpha = best;
						
						bestFrom = fromPos;
						bestTo = toPos;
					}
					
					// A cutoff ends the loop. Inner nodes return at once, but the top level falls
					// through so that bestMove is still stored.
					if(best > beta) {
						done = true;
						
						if(!top) {
							return best;
						}
					}
				} else {
					if(score < best || (score == best && Math.random()<0.3)) {
						best = score;
						beta = best;
						
						bestFrom = fromPos;
						bestTo = toPos;
					}
					
					if(best < alpha) {
						done = true;
						
						if(!top) {
							return best;
						}
					}
				}
				
				// After a stop request the loop ends, and the move just scored, not the best so
				// far, becomes the result.
				if(this.stopRequested) {
					interrupt = true;
					bestFrom = fromPos;
					bestTo = toPos;
					best = score;
				}
			}
			
			if(top) {
				this.bestMove = new int[] {bestFrom, bestTo};
			}
			return best;
		} else {
			// 手がない場合は相手が勝利
			return -999999*board.turn*searchSide;
		}
	}

	
	//
	// 盤面評価用
	//
	
	private int evaluate(Board board) {
		// Scores 9999 per piece of player 1's lead, plus the move count with the current turn's
		// sign minus the count after flipping turn. With 10 against 8 pieces, turn 1 and counts 20
		// and 15, this gives 19998+20-15=20003. turn is restored afterwards because search shares
		// this board.
		if(board.isGameOver()) {
			return (board.player1Pieces - board.player2Pieces)*999999;
		} else {
			int score = (board.player1Pieces - board.player2Pieces)*9999;
			
			// 動ける手の数を評価
			score += board.countAllMoves() * board.turn;
			
			// ターンを反転させて相手側の手の数も評価
			board.turn = -board.turn;
			score += board.countAllMoves() * board.turn;
			
			// ターンを戻しておく
			board.turn = -board.turn;
			
			return score;
		}
	}
}
