/*
 * Runs the main menu, which plays looping background music while in the foreground, shows the
 * board size and rate for the saved settings, and opens the game, score, settings and about
 * screens. onCreate sets up analytics, the ad and an optional GameFeat button, then wires the
 * buttons; onStart and onStop report to Google Analytics when it is enabled. Each onResume
 * restarts the music, repaints the play frame in the board theme colour, refreshes the figures and
 * may show the review request, and onPause stops the music. startBgm and stopBgm share the
 * bgmPlayer field and are synchronized on the activity.
 */
package jp.co.velrelor.android.hasamishogi.free;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.analytics.GoogleAnalytics;

import jp.basicinc.gamefeat.android.sdk.controller.GameFeatAppController;
import jp.basicinc.gamefeat.android.sdk.view.GameFeatWallButtonView;

public class TopActivity extends FragmentActivity {
	/**
	 * The current music player, or null whenever nothing is playing or creating or stopping it
	 * failed.
	 */
	private MediaPlayer bgmPlayer = null;
	
	/**
	 * Set only when GameFeat is enabled; the click listener that uses it is attached only after it
	 * has been created.
	 */
	private GameFeatAppController gameFeatController = null;
	
	/**
	 * The last review dialog shown, kept so onResume can tell whether it is still open and avoid
	 * stacking a second one.
	 */
	private AlertDialog reviewDialog = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        setContentView(R.layout.top);
        
        // ボリュームボタンはメディア音量を操作
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        // GoogleAnalytics設定
        if (AppFlags.isAnalyticsEnabled(this)) {
        	((MyApplication) getApplication()).getTracker();
        }
        
    	if (AdHelper.isAdEnabled()) {
            PublisherAdView publisherAdView = (PublisherAdView)findViewById(R.id.publisherAdView);
            publisherAdView.loadAd(AdHelper.createAdRequest());
    	}
    	
    	// GameFeat is turned on only when its string resource is exactly "1". Any failure during
    	// setup hides its button and is logged instead of stopping the screen.
    	GameFeatWallButtonView gfView = (GameFeatWallButtonView)findViewById(R.id.btnRecommendGFView);
    	// GameFeat設定
    	if ("1".equals(getString(R.string.ad_gamefeat_enabled))) {
    		try {
	    		gfView.setVisibility(View.VISIBLE);
	    		gameFeatController = new GameFeatAppController();
	    		gameFeatController.activateGF(this, false, true, false);
	    		
	    		gfView.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						gameFeatController.show(TopActivity.this);
					}
				});
	    		gameFeatController.drawGFButton(gfView, "topmenu");
    		} catch (Exception e) {
    			gfView.setVisibility(View.GONE);
    			Log.e("onCreate", "failed to init GameFeat", e);
    		}
    	} else {
    		gfView.setVisibility(View.GONE);
    	}

    	setupButtons();
	}

	@Override
	public void onStart() {
		super.onStart();
		
        if (AppFlags.isAnalyticsEnabled(this)) {
    		// Google Analytics - Activity Start
    		GoogleAnalytics.getInstance(this).reportActivityStart(this);
        }

	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Starting the music in onResume and stopping it in onPause ties playback to the
		// foreground.
		startBgm();

        String boardTheme = GameSettings.getBoardTheme(this);
        int[] colors = GameView.themeColors.get(boardTheme);
        // An unknown stored theme falls back to the shogi colours, and colors[1] becomes the
        // background of the play frame.
        if (colors == null) {
        	boardTheme = "shogi";
        	colors = GameView.themeColors.get(boardTheme);
        }
		View view = findViewById(R.id.framePlayGame);
        view.setBackgroundColor(colors[1]);
        
		int boardSize = GameSettings.getBoardSize(this);
    	String boardSizeLabel = GameSettings.boardSizeLabel(this, boardSize);
    	TextView textView = (TextView)findViewById(R.id.txtMenuBoardSize);
    	textView.setText(boardSizeLabel);
    	
    	// The rate shown is for the saved board size, the same one named above.
    	int rate = ScoreStore.getRate(this, boardSize);
    	textView = (TextView)findViewById(R.id.txtMenuRate);
    	textView.setText(String.valueOf(rate));

       	// While a review is due, the dialog is shown on every resume where it is not already open,
       	// until one of its buttons changes the stored state.
       	if (AppSettings.isReviewDue(this) && AppFlags.isReviewEnabled(this) && (reviewDialog == null || !reviewDialog.isShowing())) {
       		showReviewRequest();
    	}

	}

	@Override
    public void onPause() {
    	super.onPause();
    	
    	stopBgm();
    }
    
    @Override
    public void onStop() {
    	super.onStop();
    	
    	// Google Analytics - Activity Stop
        if (AppFlags.isAnalyticsEnabled(this)) {
            GoogleAnalytics.getInstance(this).reportActivityStop(this);
        }

    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	
	}

    private void setupButtons() {
    	Button button;
    	button = (Button)findViewById(R.id.btnPlayGame);
    	button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        // The music is stopped here as well as in onPause, so it ends before the game
		        // settings screen opens.
		        stopBgm();
				Intent intent = new Intent(TopActivity.this, GameSettingsActivity.class);
				startActivity(intent);
			}
		});
    	button = (Button)findViewById(R.id.btnScore);
    	button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TopActivity.this, ScoreActivity.class);
				startActivity(intent);
			}
		});
    	button = (Button)findViewById(R.id.btnSettings);
    	button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TopActivity.this, SettingsActivity.class);
				startActivity(intent);
			}
		});
    	button = (Button)findViewById(R.id.btnAbout);
    	button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TopActivity.this, AboutActivity.class);
				startActivity(intent);
			}
		});
    	button = (Button)findViewById(R.id.btnRecommendUltima);
    	button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening the store search can fail, for example when no app handles market links,
				// and the error is then shown as a short centred toast.
				try {
					String marketUri = "market://search?q=pub:\"Example Publisher\"";
					Uri uri = Uri.parse(marketUri);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				} catch (Exception e) {
					Context context = getApplicationContext();
					String err = context.getString(R.string.about_launch_market_error_message);
					Toast toast = Toast.makeText(TopActivity.this, err, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		});
    	button = (Button)findViewById(R.id.btnQuit);
    	button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    }

    private synchronized void startBgm() {
    	try {
	    	// Any existing player is released first so that two players never play at once.
	    	if (bgmPlayer != null) {
	    		stopBgm();
	    	}
	    	if (AppFlags.isBgmEnabled(getApplicationContext())) {
	    		// MediaPlayer.create returns null when it cannot prepare the sound, which makes
	    		// the next line throw; the catch then leaves bgmPlayer null.
	    		bgmPlayer = MediaPlayer.create(this, R.raw.top_bgm);
				bgmPlayer.setLooping(true);
				bgmPlayer.start();
		    	// Volume is set to 0.3 of full on both channels after playback starts.
		    	bgmPlayer.setVolume(0.3f, 0.3f);
			}
    	} catch (Exception e) {
    		// 音声を再生できなかった場合
    		bgmPlayer = null;
    	}
    }
    
    private synchronized void stopBgm() {
    	try {
	    	if (bgmPlayer != null) {
	    		// stop is called only on a player that is playing. release then frees it in every
	    		// case, and the reference is cleared so startBgm creates a new one.
	    		if (bgmPlayer.isPlaying()) {
	    			bgmPlayer.stop();
	    		}
	    		bgmPlayer.release();
	        	bgmPlayer = null;
	    	}
    	} catch (Exception e) {
    		// 音声を停止できなかった場合
    		bgmPlayer = null;
    	}
    }
    
	private void showReviewRequest() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle(R.string.review_request_title);
		builder.setMessage(R.string.review_request_msg);
		
		builder.setPositiveButton(R.string.review_request_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
				// disableReview runs only after the store page has opened. If starting it throws,
				// the toast is shown and the review stays due, so it is offered again on a later
				// resume.
				try {
					Context context = getApplicationContext();
					String packageName = context.getPackageName();
					String marketUri = "market://details?id=" + packageName;
					Uri uri = Uri.parse(marketUri);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
					
					// これ以上レビュー要求しない
					AppSettings.disableReview(TopActivity.this);
				} catch (Exception e) {
					Context context = getApplicationContext();
					String err = context.getString(R.string.about_launch_market_error_message);
					Toast toast = Toast.makeText(TopActivity.this, err, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		});
		builder.setNeutralButton(R.string.review_request_later, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
				// 後でまたレビュー要求する
				AppSettings.postponeReview(TopActivity.this);
			}
		});
		builder.setNegativeButton(R.string.review_request_no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
				// これ以上レビュー要求しない
				AppSettings.disableReview(TopActivity.this);
			}
		});
		
		// builder.show returns the dialog, which is kept for the isShowing check in onResume.
		reviewDialog = builder.show();
	}

}
