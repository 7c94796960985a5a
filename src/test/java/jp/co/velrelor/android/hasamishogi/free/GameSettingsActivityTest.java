/*
 * Checks the game settings screen under Robolectric: list choices are stored and shown on their
 * buttons, start uses up one review count and opens the game, and the rule help and back buttons
 * work.
 */
package jp.co.velrelor.android.hasamishogi.free;

import static jp.co.velrelor.android.hasamishogi.free.TestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GameSettingsActivityTest {
	private Context context;
	private GameSettingsActivity activity;
	private View root;

	@Before
	public void setUp() {
		TestSupport.resetPrefs();
		context = RuntimeEnvironment.getApplication();
		activity = Robolectric.setupActivity(GameSettingsActivity.class);
		root = activity.getWindow().getDecorView();
	}

	@Test
	public void listChoiceIsSavedAndShown() {
		// With reset preferences the board size button shows the 7 x 7 default.
		assertEquals("7 x 7", ((Button) root.findViewById(R.id.btnChangeBoardSize)).getText().toString());
		click(root, R.id.btnChangeBoardSize);
		// In the size list, item 4 is 9 x 9; the choice is saved and the button label is updated
		// at once.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
		assertEquals(9, GameSettings.getBoardSize(context));
		assertEquals("9 x 9", ((Button) root.findViewById(R.id.btnChangeBoardSize)).getText().toString());

		click(root, R.id.btnChangePlayer2);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("human", GameSettings.getPlayer2(context));
		assertEquals("Human", ((Button) root.findViewById(R.id.btnChangePlayer2)).getText().toString());
	}

	@Test
	public void startConsumesOneReviewCountAndOpensTheGame() {
		int before = AppSettings.getReviewCountdown(context);
		// Start both lowers the review countdown by one and launches GameActivity.
		click(root, R.id.btnStart);
		assertEquals(before - 1, AppSettings.getReviewCountdown(context));
		assertEquals(GameActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void ruleHelpOpensHowToAndBackFinishes() {
		// Rule help opens HowToActivity, and back finishes this screen.
		click(root, R.id.btnRuleHelp);
		assertEquals(HowToActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		click(root, R.id.btnBack);
		assertTrue(activity.isFinishing());
	}
}
