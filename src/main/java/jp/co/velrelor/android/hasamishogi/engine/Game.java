package jp.co.velrelor.android.hasamishogi.engine;

/**
 * A game exposes a description, finished and undo-availability queries, and a reset.
 */
public interface Game {
    String describe();

    boolean isFinished();

    boolean canUndo();

    void reset();
}
