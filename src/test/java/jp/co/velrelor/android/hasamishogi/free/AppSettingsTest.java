/*
 * Checks the review countdown kept in AppSettings: its default, when a review falls due and how
 * disabling stops it.
 */
package jp.co.velrelor.android.hasamishogi.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {
	private Context context;

	@Before
	public void setUp() {
		TestSupport.resetPrefs();
		context = RuntimeEnvironment.getApplication();
	}

	@Test
	public void reviewFallsDueWhenTheCountdownRunsOutUnlessDisabled() {
		assertEquals(50, AppSettings.getReviewCountdown(context));
		AppSettings.setReviewCountdown(context, 1);
		assertFalse(AppSettings.isReviewDue(context));
		// Consuming returns the new value; the countdown reaching 0 is what makes a review due.
		assertEquals(0, AppSettings.consumeReviewCountdown(context));
		assertTrue(AppSettings.isReviewDue(context));

		AppSettings.disableReview(context);
		// After disabling, consuming returns -999 and never makes a review due.
		assertEquals(-999, AppSettings.consumeReviewCountdown(context));
		assertFalse(AppSettings.isReviewDue(context));
	}
}
