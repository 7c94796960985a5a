package jp.co.velrelor.android.hasamishogi.engine;

/**
 * Always reports finished and cannot undo. reset throws.
 */
public class HumanPlayer implements Game {
	protected String name = null;

	protected HumanPlayer() {
		super();
	}
	
	/**
	 * The constructor is protected, so code outside the package and subclasses creates instances
	 * only through this method.
	 */
	public static HumanPlayer create(String name) {
		HumanPlayer instance = new HumanPlayer();
		instance.name = name;
		return instance;
	}
	
	@Override
	public String describe() {
		return this.name;
	}

	@Override
	public boolean isFinished() {
		return true;
	}

	@Override
	public boolean canUndo() {
		return false;
	}

	@Override
	public void reset() {
		throw new UnsupportedOperationException();
	}

}
