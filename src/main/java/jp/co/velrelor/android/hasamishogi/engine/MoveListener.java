/*
 * Receives each move ComputerPlayer scores, with the best so far and progress percent.
 */
package jp.co.velrelor.android.hasamishogi.engine;

public interface MoveListener {
	/**
	 * 最善手を選択する際に、1つのノードを評価したときに呼び出される
	 * @param node
	 */
	public void onMoveScored(int[] node, int score, int[] bestNode, int bestScore, int progress);
}
