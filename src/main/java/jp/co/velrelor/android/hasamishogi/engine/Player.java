/*
 * Lets callers treat human and computer players alike; AppFlags builds both kinds from one setting
 * id.
 */
package jp.co.velrelor.android.hasamishogi.engine;

/**
 * A player exposes its name, whether it is a human or the computer, and a way to stop its search.
 */
public interface Player {
    String getName();

    boolean isHuman();

    boolean isComputer();

    void stopThinking();
}
