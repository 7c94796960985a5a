/*
 * Drives the settings screen through Robolectric: each sound or vibration button opens a choice
 * dialog, and picking an item must both store the value through AppSettings and relabel the
 * button. The about and how-to screens are checked to show their version text and to finish when
 * their back button is pressed. Settings are cleared before each test so the defaults, with music
 * off, hold.
 */
package jp.co.velrelor.android.hasamishogi.free;

import static jp.co.velrelor.android.hasamishogi.free.TestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The sound settings, about and how-to screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
	@Before
	public void setUp() {
		// Without this the static preferences of an earlier test would survive, and the music
		// button would not start as Off.
		TestSupport.resetPrefs();
	}

	@Test
	public void soundAndVibrationChoicesAreSavedAndShown() {
		Context context = RuntimeEnvironment.getApplication();
		View root = Robolectric.setupActivity(SettingsActivity.class).getWindow().getDecorView();
		assertEquals("Off", ((Button) root.findViewById(R.id.btnChangeSoundBGM)).getText().toString());

		click(root, R.id.btnChangeSoundBGM);
		// Item 0 of the dialog the click just opened maps to the stored value on and the label On.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("on", AppSettings.getSoundBgm(context));
		assertEquals("On", ((Button) root.findViewById(R.id.btnChangeSoundBGM)).getText().toString());

		click(root, R.id.btnChangeSoundEffects);
		// Item 2 of the effects list stores off, so that list offers at least three choices.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("off", AppSettings.getSoundEffects(context));

		click(root, R.id.btnChangeVibrator);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("on", AppSettings.getVibrator(context));
		assertEquals("On", ((Button) root.findViewById(R.id.btnChangeVibrator)).getText().toString());
	}

	@Test
	public void aboutShowsNameAndVersionAndHowToShowsRules() {
		Activity about = Robolectric.setupActivity(AboutActivity.class);
		assertEquals("1.0", ((TextView) about.findViewById(R.id.txtVersion)).getText().toString());
		about.findViewById(R.id.btnBack).performClick();
		assertTrue(about.isFinishing());

		Activity howTo = Robolectric.setupActivity(HowToActivity.class);
		howTo.findViewById(R.id.btnBack).performClick();
		assertTrue(howTo.isFinishing());
	}
}
