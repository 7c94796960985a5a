/*
 * Checks the top menu: each button starts its screen, quit finishes the activity, the dialog shown
 * at a countdown of 0 reacts to its later and no buttons, and music starts only once the setting
 * is on. Every test starts from cleared preferences and reads and writes AppSettings through the
 * application context.
 */
package jp.co.velrelor.android.hasamishogi.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class TopActivityTest {
	private Context context;

	@Before
	public void setUp() {
		TestSupport.resetPrefs();
		context = RuntimeEnvironment.getApplication();
	}

	@Test
	public void buttonsOpenTheirScreensAndQuitFinishes() {
		TopActivity activity = Robolectric.setupActivity(TopActivity.class);
		// Buttons and screens are paired by index; getNextStartedActivity pops each started
		// intent, so the next round sees only its own.
		int[] buttons = { R.id.btnPlayGame, R.id.btnScore, R.id.btnSettings, R.id.btnAbout };
		Class<?>[] screens = { GameSettingsActivity.class, ScoreActivity.class, SettingsActivity.class, AboutActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			TestSupport.click(activity.getWindow().getDecorView(), buttons[i]);
			assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
		TestSupport.click(activity.getWindow().getDecorView(), R.id.btnQuit);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void reviewRequestLaterAndNo() {
		// A countdown of 0 makes the activity show the dialog as it starts.
		AppSettings.setReviewCountdown(context, 0);
		Robolectric.setupActivity(TopActivity.class);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertNotNull(dialog);
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// Runs the tasks the click posted, so the countdown is read only after they have run.
		shadowOf(Looper.getMainLooper()).idle();
		// Later restarts the countdown at 25, while No below sets it to -999.
		assertEquals(25, AppSettings.getReviewCountdown(context));

		AppSettings.setReviewCountdown(context, 0);
		Robolectric.setupActivity(TopActivity.class);
		dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(-999, AppSettings.getReviewCountdown(context));
	}

	@Test
	public void musicPlaysOnlyWhenTheSettingAllows() {
		// Gives every media source a 1000 ms duration and no preparation delay, so a MediaPlayer
		// can be prepared under Robolectric.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ActivityController<TopActivity> controller = Robolectric.buildActivity(TopActivity.class).setup();
		assertNull(TestSupport.field(controller.get(), "bgmPlayer"));
		// Music is off by default, so no player exists; pausing and resuming makes the activity
		// read the changed setting again.
		controller.pause();
		AppSettings.setSoundBgm(context, "on");
		controller.resume();
		assertNotNull(TestSupport.field(controller.get(), "bgmPlayer"));
	}
}
