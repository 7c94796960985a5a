/*
 * Shows the player's win, loss and draw counts against each CPU level, plus their sums and a rate,
 * for one board size at a time. onCreate loads the layout and any ad and wires the buttons, which
 * also reads the starting board size. onResume then fills every figure through refreshScores.
 * Choosing another size in the list dialog, or clearing after two confirmations, changes the board
 * size or the stored stats and then refreshes the same views. The board size is kept only in a
 * field here, so onCreate must run before the first refresh.
 */
package jp.co.velrelor.android.hasamishogi.free;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.doubleclick.PublisherAdView;

public class ScoreActivity extends FragmentActivity {
	/**
	 * Each row is a CPU level followed by the view IDs for its win, loss, draw and win-rate cells.
	 * Level 99 marks the totals row, which refreshScores fills from sums built over the earlier
	 * rows. It must therefore stay last, and a level above 10 placed earlier would show partial
	 * totals.
	 */
	private static final int[][] levelScoreViews = {
			{ 1, R.id.score_level1_win, R.id.score_level1_lose, R.id.score_level1_draw, R.id.score_level1_wpct },
			{ 2, R.id.score_level2_win, R.id.score_level2_lose, R.id.score_level2_draw, R.id.score_level2_wpct },
			{ 3, R.id.score_level3_win, R.id.score_level3_lose, R.id.score_level3_draw, R.id.score_level3_wpct },
			{ 4, R.id.score_level4_win, R.id.score_level4_lose, R.id.score_level4_draw, R.id.score_level4_wpct },
			{ 5, R.id.score_level5_win, R.id.score_level5_lose, R.id.score_level5_draw, R.id.score_level5_wpct },
			{ 6, R.id.score_level6_win, R.id.score_level6_lose, R.id.score_level6_draw, R.id.score_level6_wpct },
			{ 7, R.id.score_level7_win, R.id.score_level7_lose, R.id.score_level7_draw, R.id.score_level7_wpct },
			{ 8, R.id.score_level8_win, R.id.score_level8_lose, R.id.score_level8_draw, R.id.score_level8_wpct },
			{ 9, R.id.score_level9_win, R.id.score_level9_lose, R.id.score_level9_draw, R.id.score_level9_wpct },
			{ 10, R.id.score_level10_win, R.id.score_level10_lose, R.id.score_level10_draw, R.id.score_level10_wpct },
			{ 99, R.id.score_total_win, R.id.score_total_lose, R.id.score_total_draw, R.id.score_total_wpct },
	};
	
	/**
	 * The board size whose scores are on screen. setupButtons sets it from GameSettings, the size
	 * dialog changes it, and refreshScores and the clear action both read it.
	 */
	private int boardSize;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        setContentView(R.layout.score);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
    	// The ad view is loaded only when ads are on, and onDestroy applies the same check before
    	// destroying it.
    	if (AdHelper.isAdEnabled()) {
            PublisherAdView publisherAdView = (PublisherAdView)findViewById(R.id.publisherAdView);
            publisherAdView.loadAd(AdHelper.createAdRequest());
    	}

    	setupButtons();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Refreshing on every resume keeps the figures current after returning from another
		// screen.
		refreshScores();
	}

	@Override
    public void onPause() {
    	super.onPause();
    }
    
    @Override
    public void onDestroy() {
    	if (AdHelper.isAdEnabled()) {
            ((PublisherAdView)findViewById(R.id.publisherAdView)).destroy();
    	}
    	super.onDestroy();
    }
    
    private void setupButtons() {
    	// Reads the saved board size once; later picks from the dialog change only this field and
    	// are not written back here.
    	boardSize = GameSettings.getBoardSize(this);
    	
    	Button button;
    	button = (Button)findViewById(R.id.btnSelectBoardSize);
    	button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String[] entries = getResources().getStringArray(R.array.board_size_list_entries);
				// entries and entryValues are parallel arrays, so the tapped index selects the
				// matching value. That value must parse as an integer or parseInt throws.
				final CharSequence[] entryValues = getResources().getStringArray(R.array.board_size_list_entryvalues);
				
				AlertDialog.Builder builder = new AlertDialog.Builder(ScoreActivity.this);
				builder.setTitle(R.string.score_board_size_dlg_title);
				builder.setItems(entries, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						boardSize = Integer.parseInt(entryValues[which].toString());
						refreshScores();
					}
				});
				builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
				});
				
				builder.show();
			}
		});
    	button = (Button)findViewById(R.id.btnClearScore);
    	button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				confirmClearScore();
			}
		});
    	button = (Button)findViewById(R.id.btnBack);
    	button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
    	button = (Button)findViewById(R.id.btnScoreHelp);
    	button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ScoreActivity.this);
				builder.setIcon(android.R.drawable.ic_dialog_info);
				builder.setTitle(R.string.score_help_title);
				builder.setMessage(getString(R.string.score_help_msg1) + getString(R.string.score_help_msg2) + getString(R.string.score_help_msg3) + getString(R.string.score_help_msg4));
				builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				
				builder.show();
			}
		});
    }
    
    private void confirmClearScore() {
		// Clearing takes two confirmations. OK on this dialog opens a second one and dismisses
		// itself, and only OK on the second deletes the stats for the current boardSize and
		// refreshes the views. Cancel on either dialog leaves the stored scores untouched.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle(R.string.score_clear_dlg_title);
		// The message names the board size whose stats will be removed, so the user sees which
		// size is affected.
		builder.setMessage(String.format(getString(R.string.score_clear_dlg_msg), GameSettings.boardSizeLabel(this, boardSize)));
		builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Confirm Dialog
				AlertDialog.Builder builder = new AlertDialog.Builder(ScoreActivity.this);
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setTitle(R.string.score_clear_dlg_title2);
				
				builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog2, int which2) {
						ScoreStore.clearBoardStats(ScoreActivity.this, boardSize);
						refreshScores();
						dialog2.dismiss();
					}
				});
				builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog2, int which2) {
						dialog2.cancel();
					}
				});
				
				builder.show();
				
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		
		builder.show();
    }

    private void refreshScores() {
    	// The size button also serves as the label of the selected board size.
    	String label = GameSettings.boardSizeLabel(this, boardSize);
    	Button button = (Button)findViewById(R.id.btnSelectBoardSize);
    	button.setText(label);
    	
    	int rate = ScoreStore.getRate(this, boardSize);
    	TextView textView = (TextView)findViewById(R.id.txtRate);
    	textView.setText(String.valueOf(rate));
    	
    	// Running sums over levels 1 to 10. For example, records of 2/1/0 and 1/0/1 give a totals
    	// row of 3 wins, 1 loss and 1 draw.
    	int totalWin = 0;
    	int totalLose = 0;
    	int totalDraw = 0;
    	for (int[] scores : levelScoreViews) {
    		int level = scores[0];
    		int win, lose, draw;
    		if (level <= 10) {
    			// 1..10
    			int[] stats = ScoreStore.getCpuRecord(this, boardSize, level);
   				win = stats[0];
   				lose = stats[1];
   				draw = stats[2];
   				totalWin += win;
   				totalDraw += draw;
   				totalLose += lose;
   			} else {
   				// 99(合計)
   				win = totalWin;
   				lose = totalLose;
    			draw = totalDraw;
   			}
   			// When calcWinRate gives null, all four cells of the row show the no-value string,
   			// which hides even the raw counts. Otherwise the counts are shown as they are and the
   			// rate gets a percent sign.
   			Integer winRate = ScoreStore.calcWinRate(win, lose, draw);
   			if (winRate == null) {
   				String noValue = getString(R.string.score_no_value);
   				textView = (TextView)findViewById(scores[1]);
   				textView.setText(noValue);
   				textView = (TextView)findViewById(scores[2]);
   				textView.setText(noValue);
   				textView = (TextView)findViewById(scores[3]);
   				textView.setText(noValue);
   				textView = (TextView)findViewById(scores[4]);
   				textView.setText(noValue);
   			} else {
   				textView = (TextView)findViewById(scores[1]);
   				textView.setText(String.valueOf(win));
   				textView = (TextView)findViewById(scores[2]);
   				textView.setText(String.valueOf(lose));
   				textView = (TextView)findViewById(scores[3]);
   				textView.setText(String.valueOf(draw));
   				textView = (TextView)findViewById(scores[4]);
   				textView.setText(winRate + "%");
   			}
   		}
    }
}
