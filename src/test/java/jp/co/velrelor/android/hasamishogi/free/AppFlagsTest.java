/*
 * Checks AppFlags under Robolectric: sound and vibration switches against stored options and
 * ringer modes, and players built from setting ids, including the rating-matched automatic level.
 */
package jp.co.velrelor.android.hasamishogi.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.velrelor.android.hasamishogi.engine.ComputerPlayer;
import jp.co.velrelor.android.hasamishogi.engine.Player;
import jp.co.velrelor.android.hasamishogi.engine.HumanPlayer;

@RunWith(RobolectricTestRunner.class)
public class AppFlagsTest {
	private Context context;

	@Before
	public void setUp() {
		// Preferences are reset before each test so that the first assertions see the stored
		// defaults.
		TestSupport.resetPrefs();
		context = RuntimeEnvironment.getApplication();
	}

	private void ringer(int mode) {
		((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(mode);
	}

	@Test
	public void soundAndVibrationFollowTheSettingsAndTheRinger() {
		// defaults: music off, effects off in silent mode, vibration on in silent mode
		ringer(AudioManager.RINGER_MODE_NORMAL);
		assertFalse(AppFlags.isBgmEnabled(context));
		assertTrue(AppFlags.isSoundEnabled(context));
		assertFalse(AppFlags.isVibrationEnabled(context));
		ringer(AudioManager.RINGER_MODE_SILENT);
		assertFalse(AppFlags.isSoundEnabled(context));
		assertTrue(AppFlags.isVibrationEnabled(context));

		AppSettings.setSoundBgm(context, "on");
		AppSettings.setSoundEffects(context, "off");
		AppSettings.setVibrator(context, "off");
		assertTrue(AppFlags.isBgmEnabled(context));
		assertFalse(AppFlags.isSoundEnabled(context));
		assertFalse(AppFlags.isVibrationEnabled(context));
		// After the ringer goes back to normal, "on" still vibrates, which shows that it ignores
		// the ringer.
		ringer(AudioManager.RINGER_MODE_NORMAL);
		AppSettings.setVibrator(context, "on");
		assertTrue(AppFlags.isVibrationEnabled(context));
	}

	@Test
	public void playersComeFromTheirIdsAndAutoPicksTheNearestLevel() {
		// Writes a rating of 1500 straight into the score preferences under the 7 x 7 key, so
		// cpu_auto reads it through ScoreStore.
		context.getSharedPreferences(context.getPackageName() + "_score", Context.MODE_PRIVATE).edit().putInt("bd_07.rate", 1500).commit();
		Player[] players = AppFlags.createPlayers(context, "human", "cpu_auto", 7);
		assertTrue(players[0] instanceof HumanPlayer);
		assertEquals("Human", players[0].getName());
		// 1450 (level 6) is nearer to 1500 than 1560 (level 7)
		assertEquals(6, ((ComputerPlayer) players[1]).getLevel());
		assertEquals("Computer Lv.6", players[1].getName());
		// Size 5 has no stored rating and reads as 1000, which is nearest to level 1 at 980;
		// "cpu_10" parses straight to level 10.
		assertEquals(1, ((ComputerPlayer) AppFlags.createPlayers(context, "cpu_auto", "cpu_10", 5)[0]).getLevel());
		assertEquals(10, ((ComputerPlayer) AppFlags.createPlayers(context, "cpu_auto", "cpu_10", 5)[1]).getLevel());
	}
}
