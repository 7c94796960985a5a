/*
 * Opens the top menu on fresh settings and checks the defaults it shows, a 7 x 7 board and a
 * rating of 1000, also printing them to the test output.
 */
package jp.co.velrelor.android.hasamishogi.free;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Before
	public void setUp() {
		// Clears the static preferences so that defaults, not values from an earlier test, are
		// shown.
		TestSupport.resetPrefs();
	}

	@Test
	public void topMenuShowsBoardSizeAndRating() {
		TopActivity activity = Robolectric.setupActivity(TopActivity.class);
		String size = ((TextView) activity.findViewById(R.id.txtMenuBoardSize)).getText().toString();
		String rate = ((TextView) activity.findViewById(R.id.txtMenuRate)).getText().toString();
		System.out.println("TopActivity shows board size " + size + ", rating " + rate);
		assertEquals("7 x 7", size);
		assertEquals("1000", rate);
	}
}
