/*
 * Settings screen shown before a game. Its buttons open choice dialogs whose picks are written
 * through GameSettings, and each pick, as well as each onResume, reruns refreshLabels so that
 * button texts, piece images and theme colors match the stored values. The start button launches
 * GameActivity and the rule help button launches HowToActivity. An interstitial ad is requested in
 * onCreate; leaving by the back key or back button shows it when loaded, and closing it finishes
 * the activity, otherwise the activity finishes at once.
 */
package jp.co.velrelor.android.hasamishogi.free;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

public class GameSettingsActivity extends FragmentActivity {
	/**
	 * Created and loading from onCreate. It is checked for null and isLoaded before show, since
	 * loading may not have finished when the user leaves.
	 */
	private PublisherInterstitialAd interstitialAd = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout must contain every id used below; findViewById results are cast to Button or
		// ImageView.
		this.setContentView(R.layout.game_settings);
		// Hardware volume keys adjust the media stream while this screen is in front.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	
		// 広告も読み込み
		this.interstitialAd = new PublisherInterstitialAd(this);
		this.interstitialAd.setAdUnitId(this.getString(R.string.dfp_interstitial_unit_id));
		// Closing the ad is where leaving completes, so both the ad path and the no-ad path end in
		// finish.
		this.interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				// 「戻る」
				GameSettingsActivity.this.finish();
			}
		});		
		// Loading starts at creation, so the ad has the whole visit to arrive.
		this.interstitialAd.loadAd(AdHelper.createAdRequest());
		
		// ボタンイベント
		this.bindButtons();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// ラベルテキスト更新
		this.refreshLabels();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		if(this.interstitialAd != null && this.interstitialAd.isLoaded()) {
			// インタースティシャル広告
			this.interstitialAd.show();
		} else {
			// 「戻る」
			this.finish();
		}
	}
	
	/**
	 * Wires every settings button. The seven choice buttons share one pattern: load a labels array
	 * and a values array from resources, show the labels as a list, save values[which] for the
	 * tapped row, then refresh the labels. The two arrays of each pair must match in order and
	 * length, since the row index picks the value.
	 */
	private void bindButtons() {
		// Player1: 
		((Button)this.findViewById(R.id.btnChangePlayer1)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// items are the display texts, and values at the same index are what gets stored:
				// tapping row 1 saves values[1].
				final String[] items = GameSettingsActivity.this.getResources().getStringArray(R.array.player_list_entries);
				final CharSequence[] values = GameSettingsActivity.this.getResources().getStringArray(R.array.player_list_entryvalues);
		
				AlertDialog.Builder builder = new AlertDialog.Builder(GameSettingsActivity.this);
				builder.setTitle(R.string.gmsettings_player1_dlg_title);
				// A list dialog dismisses itself after a row is tapped, so the handler only saves
				// and refreshes.
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 選択された際のイベント
						String newValue = values[which].toString();
						
						// 新しいプレイヤーで保存
						GameSettings.setPlayer1(GameSettingsActivity.this, newValue);
						
						// ラベル更新
						GameSettingsActivity.this.refreshLabels();
					}
				});
				// Cancel closes the dialog without touching any stored setting.
				builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				builder.show();
			}
		});
		// Player2: 
		((Button)this.findViewById(R.id.btnChangePlayer2)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Same flow as player 1, using the same player arrays but saving with setPlayer2.
				final String[] items = GameSettingsActivity.this.getResources().getStringArray(R.array.player_list_entries);
				final CharSequence[] values = GameSettingsActivity.this.getResources().getStringArray(R.array.player_list_entryvalues);
		
				AlertDialog.Builder builder = new AlertDialog.Builder(GameSettingsActivity.this);
				builder.setTitle(R.string.gmsettings_player2_dlg_title);
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 選択された際のイベント
						String newValue = values[which].toString();
						
						// 新しいプレイヤーで保存
						GameSettings.setPlayer2(GameSettingsActivity.this, newValue);
						
						// ラベル更新
						GameSettingsActivity.this.refreshLabels();
					}
				});
				builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				builder.show();
			}
		});
		// FirstMove
		((Button)this.findViewById(R.id.btnChangeFirstMove)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				final String[] items = GameSettingsActivity.this.getResources().getStringArray(R.array.first_move_list_entries);
				final CharSequence[] values = GameSettingsActivity.this.getResources().getStringArray(R.array.first_move_list_entryvalues);
		
				AlertDialog.Builder builder = new AlertDialog.Builder(GameSettingsActivity.this);
				builder.setTitle(R.string.gmsettings_first_move_dlg_title);
				// The first-move value is stored as given; refreshLabels compares it with
				// "player2" to decide whether to swap the piece images.
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 選択された際のイベント
						String newValue = values[which].toString();
						
						// 新しい先手で保存
						GameSettings.setFirstMove(GameSettingsActivity.this, newValue);
						
						// ラベル更新
						GameSettingsActivity.this.refreshLabels();
					}
				});
				builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				builder.show();
			}
		});
		// Board Size
		((Button)this.findViewById(R.id.btnChangeBoardSize)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				final String[] items = GameSettingsActivity.this.getResources().getStringArray(R.array.board_size_list_entries);
				final CharSequence[] values = GameSettingsActivity.this.getResources().getStringArray(R.array.board_size_list_entryvalues);
		
				AlertDialog.Builder builder = new AlertDialog.Builder(GameSettingsActivity.this);
				builder.setTitle(R.string.gmsettings_board_size_dlg_title);
				// Board size values go through Integer.parseInt, so each entry must be a decimal
				// integer, or the tap throws NumberFormatException.
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 選択された際のイベント
						String newValue = values[which].toString();
						
						// 新しい盤サイズで保存
						GameSettings.setBoardSize(GameSettingsActivity.this, Integer.parseInt(newValue));
						
						// ラベル更新
						GameSettingsActivity.this.refreshLabels();
					}
				});
				builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				builder.show();
			}
		});
		// Board Theme
		((Button)this.findViewById(R.id.btnChangeBoardTheme)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				final String[] items = GameSettingsActivity.this.getResources().getStringArray(R.array.board_theme_list_entries);
				final CharSequence[] values = GameSettingsActivity.this.getResources().getStringArray(R.array.board_theme_list_entryvalues);
		
				AlertDialog.Builder builder = new AlertDialog.Builder(GameSettingsActivity.this);
				builder.setTitle(R.string.gmsettings_board_theme_dlg_title);
				// The theme value feeds both the piece images and the GameView.themeColors lookup
				// in refreshLabels.
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 選択された際のイベント
						String newValue = values[which].toString();
						
						// 新しいテーマで保存
						GameSettings.setBoardTheme(GameSettingsActivity.this, newValue);
						
						// ラベル更新
						GameSettingsActivity.this.refreshLabels();
					}
				});
				builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				builder.show();
			}
		});
		// Rule
		((Button)this.findViewById(R.id.btnChangeRule)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				final String[] items = GameSettingsActivity.this.getResources().getStringArray(R.array.rule_list_entries);
				final CharSequence[] values = GameSettingsActivity.this.getResources().getStringArray(R.array.rule_list_entryvalues);
		
				AlertDialog.Builder builder = new AlertDialog.Builder(GameSettingsActivity.this);
				builder.setTitle(R.string.gmsettings_rule_dlg_title);
				// Rule values, like board sizes, are parsed as integers before saving.
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 選択された際のイベント
						String newValue = values[which].toString();
						
						// 新しいルールで保存
						GameSettings.setRule(GameSettingsActivity.this, Integer.parseInt(newValue));
						
						// ラベル更新
						GameSettingsActivity.this.refreshLabels();
					}
				});
				builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				builder.show();
			}
		});
		// EndKomaCount
		((Button)this.findViewById(R.id.btnChangeEndKomaCount)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				final String[] items = GameSettingsActivity.this.getResources().getStringArray(R.array.end_koma_count_list_entries);
				final CharSequence[] values = GameSettingsActivity.this.getResources().getStringArray(R.array.end_koma_count_list_entryvalues);
		
				AlertDialog.Builder builder = new AlertDialog.Builder(GameSettingsActivity.this);
				builder.setTitle(R.string.gmsettings_end_koma_count_dlg_title);
				// End piece count values are integers too; parseInt throws on any other text.
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 選択された際のイベント
						String newValue = values[which].toString();
						
						// 新しい終了コマ数で保存
						GameSettings.setEndKomaCount(GameSettingsActivity.this, Integer.parseInt(newValue));
						
						// ラベル更新
						GameSettingsActivity.this.refreshLabels();
					}
				});
				builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				builder.show();
			}
		});
		// Player Help button
		((Button)this.findViewById(R.id.btnPlayerHelp)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			    // Information dialog only: nothing is saved, and OK just dismisses it.
			    AlertDialog.Builder ab=new AlertDialog.Builder(GameSettingsActivity.this);
				ab.setIcon(android.R.drawable.ic_dialog_info);
				ab.setTitle(R.string.gmsettings_player_help_title);
				// The help text is three string resources joined without separators, so any
				// spacing between them must be inside the strings.
				ab.setMessage(GameSettingsActivity.this.getString(R.string.gmsettings_player_help_msg1) + 
						GameSettingsActivity.this.getString(R.string.gmsettings_player_help_msg2) + 
						GameSettingsActivity.this.getString(R.string.gmsettings_player_help_msg3));
				ab.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog,int whichButton){
						dialog.dismiss();
					}
				});
				ab.show();	
			}
		});
		// Rule Help button
		((Button)this.findViewById(R.id.btnRuleHelp)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Opens HowToActivity on top; this screen stays in the back stack.
				Intent intent = new Intent(GameSettingsActivity.this,HowToActivity.class);
				startActivity(intent);
			}
		});
		// Game start button
		((Button)this.findViewById(R.id.btnStart)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// consumeReviewCountdown runs on every start tap, before GameActivity is launched.
				AppSettings.consumeReviewCountdown(GameSettingsActivity.this);
				
				// 画面遷移
				Intent intent = new Intent(GameSettingsActivity.this, GameActivity.class);
				// This activity is not finished, so returning from the game resumes it and
				// onResume refreshes the labels.
				startActivity(intent);
			}
		});
		// 戻るボタン
		((Button)this.findViewById(R.id.btnBack)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Same branch as onBackPressed, so the on-screen button and the back key behave
				// alike.
				if(GameSettingsActivity.this.interstitialAd != null && GameSettingsActivity.this.interstitialAd.isLoaded()) {
					// インタースティシャル広告
					GameSettingsActivity.this.interstitialAd.show();
				} else {
					// 「戻る」
					GameSettingsActivity.this.finish();
				}
			}
		});
	}
	
	/**
	 * Reads every setting back through GameSettings and writes the labels, images and colors. The
	 * seven choice dialogs and onResume all call it, so a new setting needs its display added
	 * here.
	 */
	private void refreshLabels() {
		String strPlayer1 = GameSettings.getPlayer1(this);
		// Player1
		String player1Label = GameSettings.playerLabel(this, strPlayer1);
		((Button)this.findViewById(R.id.btnChangePlayer1)).setText(player1Label);
		// Player2
		String player2Label = GameSettings.playerLabel(this, GameSettings.getPlayer2(this));
		((Button)this.findViewById(R.id.btnChangePlayer2)).setText(player2Label);
		// FirstMove
		String strFirstMove = GameSettings.getFirstMove(this);
		String firstMoveLabel = GameSettings.firstMoveLabel(this, strFirstMove);
		((Button)this.findViewById(R.id.btnChangeFirstMove)).setText(firstMoveLabel);

		// コマ画像
		int imgRes1, imgRes2;
		// Only "chess" and "reversi" select their own images; any other theme, null included,
		// falls back to the shogi pair.
		String boardTheme = GameSettings.getBoardTheme(this);
		if("chess".equals(boardTheme)) {
			imgRes1 = R.drawable.koma_chess_m1;
			imgRes2 = R.drawable.koma_chess_m2;
		} else if("reversi".equals(boardTheme)) {
			imgRes1 = R.drawable.koma_reversi_m1;
			imgRes2 = R.drawable.koma_reversi_m2;
		} else {
			imgRes1 = R.drawable.koma_shogi_m1;
			imgRes2 = R.drawable.koma_shogi_m2;
		}
		// When player 2 moves first the images swap, so player 1's slot shows the m2 image and
		// player 2's slot the m1 image.
		if("player2".equals(strFirstMove)) {
			((ImageView)this.findViewById(R.id.imgPlayer1Koma)).setImageResource(imgRes2);
			((ImageView)this.findViewById(R.id.imgPlayer2Koma)).setImageResource(imgRes1);
		} else {
			((ImageView)this.findViewById(R.id.imgPlayer1Koma)).setImageResource(imgRes1);
			((ImageView)this.findViewById(R.id.imgPlayer2Koma)).setImageResource(imgRes2);
		}
		
		// Board size
		String boardSizeLabel = GameSettings.boardSizeLabel(this, GameSettings.getBoardSize(this));
		((Button)this.findViewById(R.id.btnChangeBoardSize)).setText(boardSizeLabel);
		// Board theme
		boardTheme = GameSettings.getBoardTheme(this);
		String boardThemeLabel = GameSettings.boardThemeLabel(this, boardTheme);
		((Button)this.findViewById(R.id.btnChangeBoardTheme)).setText(boardThemeLabel);
		// テーマの背景色
		int[] colors = GameView.themeColors.get(boardTheme);
		// An unknown theme key falls back to the shogi colors. The array must hold at least two
		// entries, with colors[0] for boxOuter and colors[1] for boxInner.
		if(colors == null) {
			colors = GameView.themeColors.get("shogi");
		}
		this.findViewById(R.id.boxOuter).setBackgroundColor(colors[0]);
		this.findViewById(R.id.boxInner).setBackgroundColor(colors[1]);
		// Rule
		String ruleLabel = GameSettings.ruleLabel(this, GameSettings.getRule(this));
		((Button)this.findViewById(R.id.btnChangeRule)).setText(ruleLabel);
		// EndKomaCount
		String endKomaCountLabel = GameSettings.endKomaCountLabel(this, GameSettings.getEndKomaCount(this));
		((Button)this.findViewById(R.id.btnChangeEndKomaCount)).setText(endKomaCountLabel);
	}
}
