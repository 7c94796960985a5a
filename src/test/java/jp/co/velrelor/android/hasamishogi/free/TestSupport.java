/*
 * Used by the screen tests: resetPrefs in each setUp before an activity is built, waitFor and tap
 * to drive the game view, and field and click to read state and press buttons.
 */
package jp.co.velrelor.android.hasamishogi.free;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/** Shared steps of the screen tests: fresh settings, private state, waiting, taps. */
final class TestSupport {
	private TestSupport() {
	}

	/** The settings classes keep their SharedPreferences in statics; a new test gets new ones. */
	static void resetPrefs() {
		try {
			for (Class<?> c : new Class<?>[] { AppSettings.class, GameSettings.class, ScoreStore.class }) {
				// Each class must declare a static field named preferences; a missing one fails
				// the test through the AssertionError.
				Field f = c.getDeclaredField("preferences");
				f.setAccessible(true);
				f.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Reads only a field declared on the object's own class, not an inherited one; a wrong name
	 * fails the test.
	 */
	static Object field(Object target, String name) {
		try {
			Field f = target.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(target);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper until the condition holds, for at most 30 seconds. */
	static void waitFor(Callable<Boolean> condition) {
		try {
			// 1500 rounds with a 20 ms sleep each give the 30-second limit; idle runs the posted
			// main-thread tasks before each check.
			for (int i = 0; i < 1500; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		fail("condition not reached");
	}

	/** Taps the given board cell through the game view's touch listener. */
	static void tap(GameView view, int col, int row) {
		// Scans on a 4-pixel grid and sends a single ACTION_UP, 2 pixels in from the first point
		// cellAt maps to the wanted cell; no ACTION_DOWN is sent, and a view of zero size always
		// fails.
		for (int y = 0; y < view.getHeight(); y += 4) {
			for (int x = 0; x < view.getWidth(); x += 4) {
				int[] cell = view.cellAt(x, y);
				if (cell != null && cell[0] == col && cell[1] == row) {
					long now = SystemClock.uptimeMillis();
					MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x + 2, y + 2, 0);
					view.dispatchTouchEvent(up);
					up.recycle();
					return;
				}
			}
		}
		fail("cell not on screen: " + col + "," + row);
	}

	static void click(View root, int id) {
		root.findViewById(id).performClick();
	}
}
