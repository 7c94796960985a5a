/*
 * Player for a person; it holds only the display name given to create and has no search of its
 * own.
 */
package jp.co.velrelor.android.hasamishogi.engine;

/**
 * Always reports human, never computer. stopThinking throws.
 */
public class HumanPlayer implements Player {
	protected String name = null;

	/**
	 * Protected, so instances come from create or a subclass; create sets name after construction.
	 */
	protected HumanPlayer() {
		super();
	}
	
	public static HumanPlayer create(String name) {
		HumanPlayer instance = new HumanPlayer();
		instance.name = name;
		return instance;
	}
	
	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public boolean isHuman() {
		return true;
	}

	@Override
	public boolean isComputer() {
		return false;
	}

	@Override
	public void stopThinking() {
		throw new UnsupportedOperationException();
	}

}
