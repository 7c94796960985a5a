/*
 * Runs one board-game match screen: it builds a Board and two Players from settings or from a
 * restored Bundle, draws them in a GameView, and lets humans move by tapping while computer
 * players think on background tasks. Each turn goes from advanceTurn to awaitHumanMove or
 * runAiMove, then movePiece, then back to advanceTurn, until the board reports the game is over
 * and endGame records the score and animates the result. Every background body holds the shared
 * lock, and the volatile aborted flag makes pending callbacks and touches do nothing while the
 * screen is paused or being replaced. An in-layout confirmation panel keyed by dialogAction guards
 * restarting, leaving and undoing.
 */
package jp.co.velrelor.android.hasamishogi.free;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.ArrayList;

import jp.basicinc.gamefeat.android.sdk.controller.GameFeatAppController;
import jp.basicinc.gamefeat.android.sdk.view.GameFeatIconView;
import jp.co.velrelor.android.hasamishogi.engine.Board;
import jp.co.velrelor.android.hasamishogi.engine.ComputerPlayer;
import jp.co.velrelor.android.hasamishogi.engine.HumanPlayer;
import jp.co.velrelor.android.hasamishogi.engine.MoveListener;
import jp.co.velrelor.android.hasamishogi.engine.Player;

@SuppressLint("NewApi")
public class GameActivity extends FragmentActivity {
	/**
	 * Monitor held by every doInBackground body in this class, so AI thinking, move animation,
	 * undo rewinding, the result sequence and the start or resume delay never run their background
	 * parts at the same time.
	 */
	private final Object lock = new Object();

	private boolean firstResume = false; // 初回のonResumeかどうか

	private boolean canResume = false; // 中断状態から再開可能かどうか

	/**
	 * Set by stopGame and suspendGame, and cleared only in onPostExecute of the start or resume
	 * delay task, so touches, buttons and stale task callbacks are ignored from pause until the
	 * game is running again.
	 */
	private volatile boolean aborted = false; // 中止されていたらtrue(画面遷移中)

	/**
	 * True only while a human player may tap a move; advanceTurn clears it first and
	 * awaitHumanMove sets it again.
	 */
	private volatile boolean awaitingInput = false; // 入力待ちの状態ならtrue

	/**
	 * 0 means no dialog is shown; 1 confirms a new game, 2 confirms leaving the screen, 3 confirms
	 * an undo. The touch handler only acts while it is 0.
	 */
	private volatile int dialogAction = 0; // 選択肢ダイアログの動作

	private int firstTurn = -1; // 1:先手(黒)から開始 -1:後手(白)から開始

	private int player1Wins = 0; // 先手プレイヤーの戦績

	private int player2Wins = 0; // 後手プレイヤーの戦績

	private boolean scoreSaving = false; // 戦績を保存するかどうか

	private Board board; // 現在のボード

	private Player player1; // 対戦相手1

	private Player player2; // 対戦相手2

	private String player1Id; // 対戦相手1のID

	private String player2Id; // 対戦相手2のID

	/**
	 * Null when no piece is selected; otherwise the board index of the selected own piece, used as
	 * the move source.
	 */
	private Integer selectedCell = null; // 選択されたマス

	private SoundPool soundPool = null; // サウンドプール

	private int soundMoving = 0; // 移動開始

	private int soundMove = 0; // 移動

	private int soundCapture = 0; // 押す(取る)

	private int soundUndo = 0; // 待ったの時の効果音

	private int soundEndBell = 0; // 終了＞ベル

	private int soundEndClap = 0; // 終了＞拍手

	private int soundEndAaah = 0; // 終了＞ブー

	private GameFeatAppController iconAdController = null; // アイコン広告のコントローラ

	/**
	 * エントリーポイント（初回起動時に呼び出される）
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game);

		// 初回resumeに備える
		firstResume = true;
		// 中断状態は無効にする
		canResume = false;

		// Banner loading is skipped entirely when ads are disabled, leaving the view unloaded.
		if (AdHelper.isAdEnabled()) {
			// 広告を読み込む
			PublisherAdView publisherAdView = (PublisherAdView) findViewById(R.id.publisherAdView);
			publisherAdView.loadAd(AdHelper.createAdRequest());
		}

		// アイコン広告初期化
		try {
			GameFeatIconView adView1 = (GameFeatIconView) findViewById(R.id.gameGFView_icon1);
			GameFeatIconView adView2 = (GameFeatIconView) findViewById(R.id.gameGFView_icon2);
			GameFeatIconView adView3 = (GameFeatIconView) findViewById(R.id.gameGFView_icon3);
			GameFeatIconView adView4 = (GameFeatIconView) findViewById(R.id.gameGFView_icon4);
			AppFlags.prepareIcon(adView1);
			AppFlags.prepareIcon(adView2);
			AppFlags.prepareIcon(adView3);
			AppFlags.prepareIcon(adView4);
			// All four icon views start hidden and are only shown below when the computed count
			// allows, so a failure or disabled flag leaves no empty icon slots.
			adView1.setVisibility(View.GONE);
			adView2.setVisibility(View.GONE);
			adView3.setVisibility(View.GONE);
			adView4.setVisibility(View.GONE);
			// アイコン広告が有効な場合のみ初期化
			if ("1".equals(getString(R.string.ad_gamefeat_enabled))) {
				// Converts the screen width from pixels to dp so the icon count depends on layout
				// size rather than pixel density.
				float width = AppFlags.screenSize(this).x / getResources().getDisplayMetrics().density; // 画面幅【dp】
				// Reserves 330dp for other content and allows one 50dp icon per remaining step;
				// e.g. 480dp gives (480-330)/50 = 3 icons, while 360dp gives 0 and no controller
				// is created. Counts above 4 still show only the four views.
				int cnt = (int) ((width - 330) / 50); // アイコン広告の表示個数
				if (cnt > 0) {
					// アイコン広告のコントローラの作成
					iconAdController = new GameFeatAppController();
					iconAdController.init(this);
					iconAdController.setIconTextDisplay(true);
					// アイコン広告の表示を有効にする
					adView1.setVisibility(View.VISIBLE);
					adView1.addLoader(iconAdController);
					if (cnt > 1) {
						adView2.setVisibility(View.VISIBLE);
						adView2.addLoader(iconAdController);
						if (cnt > 2) {
							adView3.setVisibility(View.VISIBLE);
							adView3.addLoader(iconAdController);
						}
						if (cnt > 3) {
							adView4.setVisibility(View.VISIBLE);
							adView4.addLoader(iconAdController);
						}
					}
				}
			}
		} catch (Exception e) {
			// Any failure here leaves the controller null, which makes onResume and onPause skip
			// starting and stopping icon ads.
			Log.e("onCreate", "failed to init GameFeat", e);
			iconAdController = null;
		}

		// リスナを登録
		setupListeners();
	}

	/**
	 * 中断状態を復元する
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// The platform calls this after onCreate and before the first onResume, so the canResume
		// value set here decides whether that first onResume resumes or starts fresh.
		super.onRestoreInstanceState(savedInstanceState);

		// 現在の状態を再開機能の利用不可状態にしておく
		canResume = false;

		// 中断状態のデータがある場合のみ
		boolean isRestorable = savedInstanceState.getBoolean("restorable");
		// The flag is written true only as the last step of onSaveInstanceState, so a bundle
		// without all keys is ignored and a new game starts instead.
		if (isRestorable) {
			Context context = getApplicationContext();

			// 先手とするプレイヤー
			firstTurn = savedInstanceState.getInt("firstTurn");
			// ボードのコピーを作成
			Board savedBoard = new Board( //
					savedInstanceState.getInt("board.size"), //
					firstTurn, //
					savedInstanceState.getInt("board.maxMoveCount"), //
					savedInstanceState.getInt("board.endKomaCount"), //
					savedInstanceState.getInt("board.rule") //
					);
			// The board is first built with the saved configuration, then its cells, turn, undo
			// stack and counters are overwritten with the saved state, so it continues exactly
			// where it stopped, including undo history.
			System.arraycopy(savedInstanceState.getIntArray("board.cell"), 0, savedBoard.cells, 0, savedBoard.cells.length);
			savedBoard.turn = savedInstanceState.getInt("board.turn");
			System.arraycopy(savedInstanceState.getIntArray("board.undoStack"), 0, savedBoard.undoStack, 0, savedBoard.undoStack.length);
			savedBoard.undoTop = savedInstanceState.getInt("board.undoSp");
			savedBoard.player1Pieces = savedInstanceState.getInt("board.p1KomaCount");
			savedBoard.player2Pieces = savedInstanceState.getInt("board.p2KomaCount");
			savedBoard.moveCount = savedInstanceState.getInt("board.moveCount");
			this.board = savedBoard;
			// プレイヤーの対戦相手情報を取得
			this.player1Id = savedInstanceState.getString("player1Id");
			this.player2Id = savedInstanceState.getString("player2Id");
			// プレイヤーを作成
			Player[] players = AppFlags.createPlayers(context, player1Id, player2Id, savedBoard.getSize());
			this.player1 = players[0];
			this.player2 = players[1];
			// プレイヤーの戦績の取得
			this.player1Wins = savedInstanceState.getInt("p1WinCount");
			this.player2Wins = savedInstanceState.getInt("p2WinCount");
			// スコア保存の有無を取得
			this.scoreSaving = savedInstanceState.getBoolean("scoreSaving");

			// 現在の状態を再開機能の利用可状態にしておく
			canResume = true;
		}
	}

	/**
	 * ゲームを再開させる
	 * 
	 * ゲームを再開、または新規開始します。 アプリ切替の遷移でも呼び出されます。
	 */
	@Override
	public void onResume() {
		super.onResume();

		// 確認ダイアログを隠す
		hideConfirmDialog();

		// ゲーム側の音量調整コントロール有効化
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// 効果音の読み込み
		loadSounds();

		// 最初のみ
		if (firstResume) {
			// Only the first resume after onCreate may start a new game; later resumes always
			// continue the existing board, which resumeGame itself replaces with a new game if
			// anything is missing.
			firstResume = false;

			// 中断状態に再開可能なデータがあるかどうか
			if (canResume) {
				resumeGame();
			} else {
				startNewGame();
			}
		} else {
			resumeGame();
		}

		// アイコン広告の表示を開始する
		if (iconAdController != null) {
			iconAdController.startIconAd();
		}
	}

	/**
	 * ゲームを中断します。
	 * 
	 * ゲームを一時停止または終了します。 アプリ切替の遷移でも呼び出されます。
	 */
	@Override
	public void onPause() {
		super.onPause();

		// 確認ダイアログを隠す
		hideConfirmDialog();

		// 最後はゲームを停止する
		if (isFinishing()) {
			stopGame();
		} else {
			suspendGame();
		}

		// 効果音を開放
		releaseSounds();

		// アイコン広告の表示を停止する
		if (iconAdController != null) {
			iconAdController.stopIconAd();
		}
	}

	/**
	 * ゲームの状態を一時保存する
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// データが確定するまで、再開できないようにする
		outState.putBoolean("restorable", false);

		outState.putString("player1Id", player1Id);
		outState.putString("player2Id", player2Id);
		outState.putInt("firstTurn", firstTurn);
		outState.putInt("board.size", board.size);
		outState.putInt("board.maxMoveCount", board.maxTurns);
		outState.putInt("board.endKomaCount", board.minPieces);
		outState.putInt("board.rule", board.variant);
		outState.putIntArray("board.cell", board.cells);
		outState.putInt("board.turn", board.turn);
		outState.putIntArray("board.undoStack", board.undoStack);
		outState.putInt("board.undoSp", board.undoTop);
		outState.putInt("board.p1KomaCount", board.player1Pieces);
		outState.putInt("board.p2KomaCount", board.player2Pieces);
		outState.putInt("board.moveCount", board.moveCount);
		outState.putInt("p1WinCount", player1Wins);
		outState.putInt("p2WinCount", player2Wins);
		outState.putBoolean("scoreSaving", scoreSaving);
		// 設定完了したので再開可能
		outState.putBoolean("restorable", true);
	}

	/**
	 * アクティビティ破棄時にゲームを停止,ビューの解放
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops any AI search and marks the game aborted so background tasks still running stop
		// touching views.
		stopGame();
		try {
			AppFlags.releaseView(findViewById(R.id.gameViewContainer));
		} catch (Exception e) {
			Log.e("onDestroy", "failed to cleanup gameViewContainer", e);
		}
	}

	/**
	 * リスナの登録
	 */
	private void setupListeners() {
		// 確認ダイアログの「OK」ボタン
		((Button) findViewById(R.id.btnDialogOk)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every handler checks aborted, so taps during the start or resume delay or after
				// stopping do nothing.
				if (!aborted) {
					switch (dialogAction) {
					case 1:
						hideConfirmDialog();
						stopGame();
						// stopGame sets aborted before startNewGame builds the new board, so
						// callbacks of the old game's tasks see aborted or a changed board and
						// drop their work.
						startNewGame();
						break;
					case 2:
						hideConfirmDialog();
						finish();
						break;
					case 3:
						hideConfirmDialog();
						undoMove();
						break;
					default:
						hideConfirmDialog();
						break;
					}
				}
			}
		});

		// 確認ダイアログの「Cancel」ボタン
		((Button) findViewById(R.id.btnDialogCancel)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!aborted) {
					hideConfirmDialog();
				}
			}
		});

		// 説明ボタン
		((Button) findViewById(R.id.btnHowTo)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!aborted) {
					Intent intent = new Intent(GameActivity.this, HowToActivity.class);
					startActivity(intent);
				}
			}
		});

		// 新規ゲームボタン
		((Button) findViewById(R.id.btnNewGame)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!aborted) {
					// Confirmation is only asked when at least one move has been made and the game
					// has not ended; otherwise nothing would be lost and the game restarts at
					// once.
					if (board != null && board.getMoveCount() > 0 && !board.isGameOverWithNoMoves()) {
						showConfirmDialog(1);
					} else {
						stopGame();
						startNewGame();
					}
				}
			}
		});

		// 待ったボタン
		((Button) findViewById(R.id.btnUndo)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!aborted) {
					// Undo in a scored game asks first, because undoMove turns off score saving
					// for the rest of the game.
					if (scoreSaving) {
						showConfirmDialog(3);
					} else {
						undoMove();
					}
				}
			}
		});
		// The undo button starts disabled; refreshView later enables it according to move count
		// and player types.
		setUndoEnabled(false);

		// 戻るボタン
		((Button) findViewById(R.id.btnBack)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!aborted) {
					// Same rule as the new-game button: leaving mid-game needs confirmation, an
					// untouched or finished game is left at once.
					if (board != null && board.getMoveCount() > 0 && !board.isGameOverWithNoMoves()) {
						showConfirmDialog(2);
					} else {
						finish();
					}
				}
			}
		});

		// タッチイベントを設定する
		getGameView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!aborted) {
					if (dialogAction == 0) {
						if (awaitingInput) {
							// Moves are decided on finger release (or cancel), not on press, so a
							// single tap produces exactly one selection step.
							int actionMask = (event.getAction() & MotionEvent.ACTION_MASK);
							if (actionMask == MotionEvent.ACTION_UP || actionMask == MotionEvent.ACTION_CANCEL) {

								int[] colRow = getGameView().cellAt(event.getX(), event.getY());
								if (colRow != null) {
									
									int col = colRow[0];
									int row = colRow[1];
									// Tap handling is a small state machine: with nothing
									// selected, tapping an own piece selects it; tapping the
									// selected cell again deselects; tapping a legal destination
									// moves; any other tap reselects if it hits an own piece or
									// else clears the selection.
									int index = board.cellIndex(col, row);

									if (col >= 0 && col < board.size && row >= 0 && row < board.size) {
										if (selectedCell == null) {
											if (board.isOwnPiece(index)) {
												selectPiece(index);
												getGameView().invalidate();
											}
										} else {
											// selectedCell is unboxed here; it is non-null in this
											// branch.
											if (selectedCell == index) {
												clearSelection();
												getGameView().invalidate();
											} else {
												if (board.isLegalMove(selectedCell, index)) {
													// Input is closed before the move starts so further
													// taps cannot start a second move while the
													// animation runs.
													awaitingInput = false;
													movePiece(selectedCell, index);
												} else {
													clearSelection();
													if (board.isOwnPiece(index)) {
														selectPiece(index);
													}
													getGameView().invalidate();
												}
											}
										}
									} else {
										clearSelection();
										getGameView().invalidate();
									}
								}
							}
						}
					}

				}
				// Always consumes the event so the view keeps receiving the rest of the gesture,
				// including the ACTION_UP this handler acts on.
				return true;
			}
		});
	}

	/**
	 * 戻るボタンの動作を上書きして、ダイアログや確認を優先する
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Non-back keys and back in a finished or untouched game fall through to the default
		// behavior, which for back closes the activity.
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// ダイアログの場合は、ダイアログを閉じる
			if (dialogAction != 0) {
				// With the panel open, back only closes it and the game stays.
				hideConfirmDialog();
			} else {
				if (board != null && board.getMoveCount() > 0 && !board.isGameOverWithNoMoves()) {
					showConfirmDialog(2);
				} else {
					handled = super.onKeyDown(keyCode, event);
				}
			}
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * プレイヤーの切り替え処理です。
	 * 
	 * プレイヤーの切り替えを行い、CPUの場合は、 CPUの思考をバックグラウンドで開始します。
	 */
	private void advanceTurn() {
		// タッチパネルを無効に
		awaitingInput = false;

		// 中断されていない場合のみ
		if (!aborted) {
			// Checked before choosing a player, so a finished game goes to endGame instead of
			// asking anyone for a move.
			if (board.isGameOverWithNoMoves()) {
				// ゲーム終了
				endGame();
			} else {
				// その他の場合は、メッセージを消す
				clearMessage();
				// プレイヤーに応じて処理を行う
				Player player;
				// Turn 1 belongs to player1 and any other value to player2, matching the 1 and -1
				// values used for pieces.
				if (board.getTurn() == 1) {
					player = player1;
				} else {
					player = player2;
				}
				if (player instanceof HumanPlayer) {
					// 人が手を選ぶ場合の処理
					awaitHumanMove((HumanPlayer) player);
				} else if (player instanceof ComputerPlayer) {
					// CPUが手を選ぶ場合の処理
					runAiMove((ComputerPlayer) player);
				}
			}
		}
	}

	/**
	 * ゲームの停止
	 * 
	 * ゲームの状態をリセットさせる
	 */
	private void stopGame() {
		// Same steps as suspendGame plus clearing canResume, so a stopped game cannot be continued
		// from a saved state.
		this.aborted = true;
		if (player1 instanceof ComputerPlayer) {
			player1.stopThinking();
		}
		if (player2 instanceof ComputerPlayer) {
			player2.stopThinking();
		}
		// Bitmaps are recycled on both stop and suspend; the next startNewGame or resumeGame calls
		// updateBoardView before drawing again.
		getGameView().recycleBitmaps();
		this.canResume = false;
	}

	/**
	 * ゲームの一時停止
	 */
	private void suspendGame() {
		this.aborted = true;
		if (player1 instanceof ComputerPlayer) {
			player1.stopThinking();
		}
		if (player2 instanceof ComputerPlayer) {
			player2.stopThinking();
		}
		getGameView().recycleBitmaps();
	}

	/**
	 * ゲームの再開処理
	 */
	private void resumeGame() {
		// Falls back to a new game when no board or players exist, e.g. after a resume without any
		// restorable bundle.
		if (board == null || player1 == null || player2 == null) {
			startNewGame();
			return;
		}

		updateBoardView();
		refreshView(true);
		resetProgress();
		clearMessage();
		clearSelection();

		// The delay holds the lock, so it also waits for any earlier background body that still
		// holds it; aborted is cleared only afterward, so stale tasks of the previous session
		// still see it true while they finish.
		final int waitTime = 500;
		AppFlags.runTask(new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				synchronized (lock) {
					// 少し待つ
					sleepQuietly(waitTime);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				aborted = false;
				advanceTurn();
				getGameView().invalidate();
			}
		}, new Void[0]);
	}

	/**
	 * 新しいゲームを開始する
	 */
	private void startNewGame() {
		Context context = getApplicationContext();

		// 先手
		String firstMove = GameSettings.getFirstMove(context);
		// Swap alternates the first player between games; with the initial -1 the first new game
		// starts with player1, the next with player2, and so on.
		if ("player1".equals(firstMove)) {
			firstTurn = 1;
		} else if ("player2".equals(firstMove)) {
			firstTurn = -1;
		} else { // Swap
			firstTurn = firstTurn == -1 ? 1 : -1;
		}

		// ボード情報の取得
		this.board = new Board(GameSettings.getBoardSize(context), firstTurn, GameSettings.getMaxMoves(), GameSettings.getEndKomaCount(context), //
				GameSettings.getRule(context));

		// ゲームプレイヤーの作成
		this.player1Id = GameSettings.getPlayer1(context);
		this.player2Id = GameSettings.getPlayer2(context);
		Player[] players = AppFlags.createPlayers(context, this.player1Id, this.player2Id, board.getSize());
		this.player1 = players[0];
		this.player2 = players[1];

		// 戦績保存の確認
		if ((!player1.isHuman() || !player2.isHuman()) && (player1.isHuman() || player2.isHuman())) {
			// 両方が同じ種類のプレイヤーの場合には保存されない
			scoreSaving = true;
		} else {
			scoreSaving = false;
		}

		// 画面のビューを初期化
		updateBoardView();
		refreshView(true);
		resetProgress();
		clearMessage();
		clearSelection();

		final int waitTime = 500;
		AppFlags.runTask(new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				synchronized (lock) {
					// 少し待つ
					sleepQuietly(waitTime);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				aborted = false;
				advanceTurn();
				getGameView().invalidate();
			}
		}, new Void[0]);

	}

	/**
	 * 人が手を選ぶ場合
	 * 
	 * 何もせず、タッチパネルの動作状態の変更のみを行う
	 */
	private void awaitHumanMove(HumanPlayer player) {
		if (!aborted) {
			awaitingInput = true;
			// refreshView runs after awaitingInput is set so the undo button reflects that a human
			// is now to move.
			refreshView(false);
			resetProgress();
			clearSelection();
		}
	}

	/**
	 * CPUの手を生成する
	 */
	private void runAiMove(final ComputerPlayer player) {
		if (!aborted) {
			refreshView(false);
			// Progress starts at 0 and is raised by the search listener, then forced to 100 once a
			// move is returned.
			updateProgress(0);

			AppFlags.runTask(new AsyncTask<Void, Integer, int[]>() {
				@Override
				protected int[] doInBackground(Void... params) {
					int[] aiMove = null;
					if (aborted) {
						// A task started while aborted returns null, so onPostExecute makes no
						// move.
						cancel(false);
					} else {
						synchronized (lock) {
							player.setListener(new MoveListener() {
								@Override
								public void onMoveScored(int[] move, int score, int[] bestMove, int bestScore, int percent) {
									// The search is stopped from inside its own progress callback
									// as soon as the game is aborted, so a paused screen does not
									// keep computing.
									if (aborted) {
										cancel(false);
										player.stopThinking();
									} else {
										publishProgress(percent);
									}
								}
							});
							// Short pause before thinking so the turn change is visible before the
							// CPU starts.
							sleepQuietly(200);
							// The search receives a newly built Board from the current one rather
							// than the live board shown on screen.
							aiMove = player.chooseMove(new Board(board));
						}
					}
					return aiMove;
				}

				@Override
				protected void onProgressUpdate(Integer... progress) {
					if (!aborted) {
						int value = progress[0];
						updateProgress(value);
						getGameView().invalidate();
					}
				}

				@Override
				protected void onPostExecute(int[] move) {
					// A null move or an abort leaves the turn unchanged; the listener is cleared
					// only on a successful move.
					if (!aborted && move != null) {
						player.setListener(null);
						updateProgress(100);
						getGameView().invalidate();
						movePiece(move[0], move[1]);
					}
				}
			}, new Void[0]);
		}
	}

	/**
	 * 駒を移動元から移動先へアニメーション付きで動かす
	 */

	private void movePiece(final int from, final int to) {
		if (!aborted) {
			refreshView(false);
			clearSelection();

			// The board at start is captured so frames can be dropped if a new game replaces board
			// while this animation is running.
			final Board current = board;
			final int turn = current.getTurn();
			final int fromX = current.columnOf(from); // Selected Piece Position
			final int fromY = current.rowOf(from); // Selected Piece Position
			final int toX = current.columnOf(to); // Destination Position
			final int toY = current.rowOf(to); // Destination Position
			final ArrayList<Integer> hitList = new ArrayList<Integer>();

			AppFlags.runTask(new AsyncTask<Void, Integer, Void>() {
				@Override
				protected void onPreExecute() {
					// Before the first frame, every piece is drawn normally except the moving one,
					// which becomes a hover piece at offset zero so it can slide.
					if (aborted || current != board) {
						return;
					}

					GameView view = getGameView();
					view.clearPieces();
					view.clearHover();
					view.clearTrail();
					for (int i = 0; i < current.cells.length; i++) {
						int player = current.cellAt(i);
						if (player == 1 || player == -1) {
							if (i == from) {
								view.setHover(current.columnOf(i), current.rowOf(i), 0f, 0f);
							} else {
								view.addPiece(player, current.columnOf(i), current.rowOf(i));
							}
						}
					}
				}

				@Override
				protected Void doInBackground(Void... params) {
					if (aborted) {
						cancel(false);
					} else {
						synchronized (lock) {
							// 移動開始の効果音
							playSound(soundMoving);
							// 駒を移動させる(0% ~ 50% アニメーション)
							for (int p = 0; p < 50; p += 10) {
								publishProgress(p);
								sleepQuietly(20);
							}

							// ボードの駒を動かす
							int eatenCount = current.makeMove(from, to);

							// ゲームが終了した場合、勝敗数を加算する
							if (current.isGameOverWithNoMoves()) {
								int score = board.result();
								if (score == 1) {
									player1Wins++;
								} else if (score == -1) {
									player2Wins++;
								}
							}

							// 駒を置く効果音・振動
							playSound(soundMove);
							vibrate(30);
							// Progress 50 is the frame that drops the piece on its target and
							// updates the move count.
							publishProgress(50);

							// 少し待つ
							sleepQuietly(500);

							// 駒を取った場合の効果音
							if (eatenCount > 0) {
								playSound(soundCapture);
								vibrate(50);

								// 駒を取る(51% ~ 99% アニメーション)
								for (int p = 51; p < 100; p += 10) {
									publishProgress(p);
									sleepQuietly(30);
								}

								// 少し待つ
								sleepQuietly(500);
							}
						}
					}
					return null;
				}

				@Override
				protected void onProgressUpdate(Integer... progress) {
					if (!aborted && current == board) {
						int p = progress[0];

						GameView view = getGameView();
						// Values below 50 slide, exactly 50 places the piece, and above 50 animate
						// captured pieces.
						if (p < 50) { // 駒を移動します
							float ratio = p / 50f;
							float offX = (toX - fromX) * ratio;
							float offY = (toY - fromY) * ratio;
							view.setHover(current.columnOf(from), current.rowOf(from), offX, offY);
						} else if (p == 50) { // 移動先に駒を置きます
							view.clearHover();
							view.addPiece(turn, current.columnOf(to), current.rowOf(to));
							// 手数表示
							view.setMoveCount(current.getMoveCount());
						} else { // 駒を取ります
							// On the first capture frame the board is redrawn from current and the
							// cells from lastCaptured() are collected once. Later frames only move
							// those trails.
							if (hitList.isEmpty()) {
								view.clearPieces();
								view.clearHover();

								// 盤上の駒を描き直します
								for (int i = 0; i < current.cells.length; i++) {
									int player = current.cellAt(i);
									if (player == 1 || player == -1) {
										view.addPiece(player, current.columnOf(i), current.rowOf(i));
									}
								}

								for (int index : current.lastCaptured()) {
									hitList.add(index);
								}
							}
							// Captured pieces fly toward the column center and past the board edge
							// on the mover's side; e.g. size 9, turn 1, piece at (2,3), p 91 gives
							// ratio2 0.82, offX (4.5-2)*0.82 = 2.05 and offY (13-3)*0.82 = 8.2.
							int ratio = p - 50;
							float ratio2 = ratio / 50f;
							float boardCtr = (float) current.size / 2f;
							float boardEdge = turn == 1 ? current.size + 4 : -4;

							view.clearTrail();
							for (int index : hitList) {
								int x = current.columnOf(index);
								int y = current.rowOf(index);
								float offX = (boardCtr - x) * ratio2;
								float offY = (boardEdge - y) * ratio2;
								view.addTrail(x, y, offX, offY);
							}
						}
						view.invalidate();
					}
				}

				@Override
				protected void onPostExecute(Void result) {
					// Only the animation for the board still in use advances the turn; a replaced
					// or aborted game ignores its finish.
					if (!aborted && current == board) {
						clearSelection();
						advanceTurn();
						getGameView().invalidate();
					}
				}
			}, new Void[0]);
		}
	}

	/**
	 * 待った：一手戻す
	 */
	private void undoMove() {
		if (!aborted) {
			// タッチ操作を許可しない
			awaitingInput = false;

			// スコアは保存しない
			scoreSaving = false;

			// 表示の更新
			refreshView(false);
			clearSelection();
			resetProgress();

			// 実際に処理を行う
			AppFlags.runTask(new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					if (!aborted) {
						synchronized (lock) {
							// Undoes one move per loop pass and stops once the side to move is
							// human, so in a game against a CPU a single press rewinds both the
							// CPU reply and the human move before it.
							while (board.lastMove() != null) {
								if (aborted) {
									cancel(false);
									break;
								}
								// The undo itself runs in onProgressUpdate on the UI thread; the
								// 600ms sleep after it is what lets that update apply before
								// lastMove and getTurn are read again here.
								publishProgress();

								sleepQuietly(600);

								boolean stop = false;
								int nextTurn = board.getTurn();
								if (nextTurn == 1 && player1 instanceof HumanPlayer) {
									stop = true;
								} else if (nextTurn == -1 && player2 instanceof HumanPlayer) {
									stop = true;
								}
								if (stop) {
									break;
								}
							}
						}
					} else {
						cancel(false);
					}
					return null;
				}

				@Override
				protected void onProgressUpdate(Void... progress) {
					if (!aborted) {
						// Undoing out of a finished position reverses the win counted by movePiece
						// for that result.
						if (board.isGameOverWithNoMoves()) {
							int score = board.result();
							if (score == 1) {
								player1Wins--;
							} else if (score == -1) {
								player2Wins--;
							}
						}
						playSound(soundUndo);
						vibrate(30);
						board.undoMove();
						refreshView(false);
						getGameView().invalidate();
					}
				}

				@Override
				protected void onPostExecute(Void result) {
					if (!aborted) {
						// After rewinding, the turn passes to whoever must move now, which reopens
						// input for a human.
						advanceTurn();
						getGameView().invalidate();
					}
				}
			}, new Void[0]);
		}
	}

	/**
	 * 結果表示処理
	 * 
	 * ゲームが完全に終了してからの処理を行う
	 */
	private void endGame() {
		// スコアが記録対象の場合は、スコアを記録する
		boolean scoreChanged = false;
		int oldRate = 0;
		if (scoreSaving) {
			scoreChanged = true;
			// The rating is read before saveRecord so the shown change is new minus old, e.g. 1520
			// after and 1500 before shows +20.
			oldRate = ScoreStore.getRate(this, board.getSize());
			saveRecord();
		}

		// 結果メッセージを作成する
		int score = board.result();
		String msg = null;
		// 1 plays the clap sound (a human won, or a side won in a two-human game), 2 plays the boo
		// sound (the CPU beat the human), 0 plays the bell for a draw or a CPU-only game.
		int resultCode = 0;
		if (score == 1) {
			if (player1 instanceof HumanPlayer) {
				if (player2 instanceof HumanPlayer) {
					msg = getString(R.string.game_msg_player1_wins);
				} else {
					msg = getString(R.string.game_msg_you_win);
				}
				resultCode = 1;
			} else if (player2 instanceof HumanPlayer) {
				msg = getString(R.string.game_msg_cpu_wins);
				resultCode = 2;
			} else {
				msg = getString(R.string.game_msg_player1_wins);
			}
		} else if (score == -1) {
			if (player2 instanceof HumanPlayer) {
				if (player1 instanceof HumanPlayer) {
					msg = getString(R.string.game_msg_player2_wins);
				} else {
					msg = getString(R.string.game_msg_you_win);
				}
				resultCode = 1;
			} else if (player1 instanceof HumanPlayer) {
				msg = getString(R.string.game_msg_cpu_wins);
				resultCode = 2;
			} else {
				msg = getString(R.string.game_msg_player2_wins);
			}
		} else {
			msg = getString(R.string.game_msg_draw);
		}

		String msgState = null;
		String msgRate = null;
		String msgScore = null;
		if (scoreChanged) {
			msgState = getString(R.string.game_msg_score_updated);

			int rate = ScoreStore.getRate(this, board.getSize());
			msgRate = String.format(getString(R.string.game_msg_rating), rate, rate - oldRate);

			int wonCount, lostCount, drawCount;
			int[] record = ScoreStore.getTotalRecord(this, board.getSize());
			wonCount = record[0];
			lostCount = record[1];
			drawCount = record[2];
			// A null win rate, as returned by calcWinRate for some inputs, is shown as 0.
			Integer winRate = ScoreStore.calcWinRate(wonCount, lostCount, drawCount);
			if (winRate == null) {
				winRate = 0;
			}

			msgScore = String.format(getString(R.string.game_msg_score), wonCount, lostCount, drawCount, winRate);
		}

		// 画面上に結果を表示します
		refreshView(false);
		resetProgress();

		final int resultCode2 = resultCode;
		final String msg2 = msg;
		final String msgState2 = msgState;
		final String msgRate2 = msgRate;
		final String msgScore2 = msgScore;

		AppFlags.runTask(new AsyncTask<Void, Integer, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				if (aborted) {
					cancel(false);
				} else {
					synchronized (lock) {
						if (resultCode2 == 1) {
							playSound(soundEndClap);
						} else if (resultCode2 == 2) {
							playSound(soundEndAaah);
						} else {
							playSound(soundEndBell);
						}
						// Progress 0 to 90 in steps of 10 then 100; each value is doubled into the
						// message offset, so the result slides in from 0 to 200.
						for (int p = 0; p < 100; p += 10) {
							if (aborted) {
								cancel(false);
								return null;
							}
							publishProgress(p);
							sleepQuietly(25);
						}
						publishProgress(100);
						sleepQuietly(200);
					}
				}
				return null;
			}

			@Override
			protected void onProgressUpdate(Integer... progress) {
				if (!aborted) {
					GameView view = getGameView();
					int value = progress[0];
					if (value == 0) {
						// Trophies are refreshed only on the first frame, after movePiece has
						// already counted the win.
						view.setTrophies(player1Wins, player2Wins);
					}
					showResult(msg2, msgState2, msgRate2, msgScore2, value * 2);
					getGameView().invalidate();
				}
			}

			@Override
			protected void onPostExecute(Void result) {
				if (!aborted) {
					// Sets the final offset of 200 even if intermediate progress frames were
					// skipped.
					showResult(msg2, msgState2, msgRate2, msgScore2, 200);
					getGameView().invalidate();
				}
			}
		}, new Void[0]);
	}

	/**
	 * 戦績保存処理
	 */
	private void saveRecord() {
		ScoreStore.recordResult(this, board, player1, player2);
		// Cleared so a result is recorded once per game.
		scoreSaving = false;
	}

	/**
	 * 盤面の更新処理
	 * 
	 * ボードの表示設定を更新して、ゲームの再初期化を行う
	 */
	private void updateBoardView() {
		Context context = getApplicationContext();
		GameView view = getGameView();
		String boardType = GameSettings.getBoardTheme(context);
		// Reconfigures the view for the current board and players; it must run before refreshView
		// when a board is new or restored.
		view.startGame(board.size, boardType, firstTurn, player1.getName(), player2.getName(), //
				GameSettings.ruleLabel(context, board.variant), board.maxTurns, board.minPieces);
	}

	/**
	 * 画面要素の更新
	 */
	private void refreshView(boolean redraw) {
		GameView view = getGameView();
		view.setMoveCount(board.getMoveCount());
		if (board.isGameOverWithNoMoves()) {
			view.resetTurn();
		} else {
			view.setTurn(board.getTurn());
		}
		view.setCaptured(board.getPlayer1Pieces(), board.getPlayer2Pieces());
		view.setTrophies(player1Wins, player2Wins);
		view.clearPieces();
		view.clearHover();
		view.clearTrail();
		// Rebuilds the piece list from scratch; only cells holding 1 or -1 are drawn.
		for (int i = 0; i < board.cells.length; i++) {
			int player = board.cellAt(i);
			if (player == 1 || player == -1) {
				view.addPiece(player, board.columnOf(i), board.rowOf(i));
			}
		}
		boolean undoEnabled = false;
		// Undo is allowed while a human is to move: after one move in a two-human game, but only
		// after two moves against a CPU, so there is a human move to return to.
		if (awaitingInput && board.getMoveCount() > 0) {
			if (player1 instanceof HumanPlayer && player2 instanceof HumanPlayer) {
				undoEnabled = true;
			} else if (board.getMoveCount() > 1) {
				undoEnabled = true;
			}
		}
		// 人が参加したゲームの終了後は待ったを許可する
		if (board.isGameOverWithNoMoves() && (player1 instanceof HumanPlayer || player2 instanceof HumanPlayer)) {
			undoEnabled = true;
		}
		setUndoEnabled(undoEnabled);
		if (redraw) {
			view.invalidate();
		}
	}

	/**
	 * 駒選択処理
	 * 
	 * 選択した駒と移動先の候補を表示し、選択されたマスを記録する
	 * 
	 * @param cell
	 *            選択したいマス目
	 */
	private void selectPiece(int cell) {
		clearSelection();

		GameView view = getGameView();
		view.clearMovable();
		view.addMovable(true, board.columnOf(cell), board.rowOf(cell));
		for (int to : board.targetsFrom(cell)) {
			int col = board.columnOf(to);
			int row = board.rowOf(to);
			// Each target is marked, but flagged differently when moving there would repeat a
			// position.
			view.addMovable(!board.isRepetition(cell, to), col, row);
		}
		this.selectedCell = cell;
	}

	/**
	 * 駒選択解除処理
	 */
	private void clearSelection() {
		selectedCell = null;
		getGameView().clearMovable();
	}

	/**
	 * CPUの思考部進捗表示
	 */
	private void updateProgress(int percent) {
		getGameView().setProgress(percent);
	}

	/**
	 * 進捗表示のリセット
	 */
	private void resetProgress() {
		getGameView().resetProgress();
	}

	/**
	 * ゲーム終了時の表示
	 */
	private void showResult(String msg, String msgState, String msgRate, String msgScore, int moveX) {
		getGameView().setMessage(msg, msgState, msgRate, msgScore, moveX);
	}

	/**
	 * メッセージクリア
	 */
	private void clearMessage() {
		getGameView().clearMessage();
	}

	/**
	 * 待ったボタンの有効・無効設定
	 */
	private void setUndoEnabled(boolean enabled) {
		Button btnUndo = (Button) findViewById(R.id.btnUndo);
		if (enabled) {
			btnUndo.setEnabled(true);
			btnUndo.setTextColor(Color.BLACK);
		} else {
			btnUndo.setEnabled(false);
			// Disabled state is shown with grey text, enabled with black.
			btnUndo.setTextColor(0xff999999);
		}
	}

	/**
	 * サウンドのロード
	 */
	private void loadSounds() {
		// 既に存在する場合は破棄
		if (soundPool != null) {
			// Releases a pool left from an earlier load before replacing it, so resuming twice
			// does not keep two pools.
			soundPool.release();
		}

		// サウンドプールを生成
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		} else {
			AudioAttributes audioAttrib = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();
			SoundPool.Builder builder = new SoundPool.Builder();
			builder.setAudioAttributes(audioAttrib).setMaxStreams(10);
			soundPool = builder.build();
		}

		// サウンドをロード
		soundMoving = soundPool.load(this, R.raw.moving, 1);
		soundMove = soundPool.load(this, R.raw.move, 1);
		soundCapture = soundPool.load(this, R.raw.capture, 1);
		soundUndo = soundPool.load(this, R.raw.undo, 1);
		soundEndBell = soundPool.load(this, R.raw.game_end_bell, 1);
		soundEndClap = soundPool.load(this, R.raw.game_end_clap, 1);
		soundEndAaah = soundPool.load(this, R.raw.game_end_aaah, 1);
	}

	/**
	 * サウンドの解放
	 */
	private void releaseSounds() {
		// 既に存在する場合は破棄
		if (soundPool != null) {
			soundPool.release();
			// Nulling the pool makes playSound a no-op while paused, so stale sound IDs of 0 are
			// never played.
			soundPool = null;
		}

		// サウンドIDをリセット
		soundMoving = 0;
		soundMove = 0;
		soundCapture = 0;
		soundUndo = 0;
		soundEndBell = 0;
		soundEndClap = 0;
		soundEndAaah = 0;
	}

	/**
	 * 効果音の再生
	 */
	private void playSound(int soundId) {
		if (soundPool != null) {
			try {
				Context context = getApplicationContext();
				if (AppFlags.isSoundEnabled(context)) {
					// Plays at 30% volume on both channels, priority 0, no loop, normal rate, and
					// only when the sound setting is on.
					soundPool.play(soundId, 0.3F, 0.3F, 0, 0, 1.0F);
				}
			} catch (Exception e) {
				Log.e("sound", "failed to play sound", e);
			}
		}
	}

	/**
	 * 振動
	 */
	private void vibrate(long time) {
		try {
			Context context = getApplicationContext();
			// Vibration happens only when enabled in settings; any failure is logged and the game
			// continues.
			if (AppFlags.isVibrationEnabled(context)) {
				Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.vibrate(time);
			}
		} catch (Exception e) {
			Log.e("vibrate", "failed to vibrate", e);
		}
	}

	/**
	 * ゲームビューの取得
	 */
	private GameView getGameView() {
		return (GameView) findViewById(R.id.gameView);
	}

	/**
	 * 指定時間x1/1000秒スレッドを待機させる
	 * 
	 * @param time
	 *            待つ時間x1/1000秒
	 */
	private void sleepQuietly(long time) {
		try {
			// Used on background threads for pacing; an interruption is only logged and the caller
			// continues at once.
			Thread.sleep(time);
		} catch (Exception e) {
			Log.e("sleep", "failed to sleep", e);
		}
	}

	/**
	 * 確認ダイアログ表示処理
	 * 
	 * @param action
	 *            ダイアログの動作
	 */
	private void showConfirmDialog(int action) {
		this.dialogAction = action;

		// 他の操作を無効にする
		findViewById(R.id.gameView).setClickable(false);
		findViewById(R.id.btnHowTo).setClickable(false);
		findViewById(R.id.btnNewGame).setClickable(false);
		findViewById(R.id.btnUndo).setClickable(false);
		findViewById(R.id.btnBack).setClickable(false);
		switch (dialogAction) {
		case 1:
			((TextView) findViewById(R.id.txtDialogMsg)).setText(R.string.game_dialog_confirm_abandon_game);
			break;
		case 2:
			((TextView) findViewById(R.id.txtDialogMsg)).setText(R.string.game_dialog_confirm_abandon_game);
			break;
		case 3:
			((TextView) findViewById(R.id.txtDialogMsg)).setText(R.string.game_dialog_confirm_undo);
			break;
		default:
			((TextView) findViewById(R.id.txtDialogMsg)).setText("");
			break;
		}

		findViewById(R.id.dialogContainer).setVisibility(View.VISIBLE);
	}

	/**
	 * 確認ダイアログ非表示処理
	 */
	private void hideConfirmDialog() {
		// Resets dialogAction to 0 last, after re-enabling the views, which allows the touch
		// handler to act again.
		findViewById(R.id.dialogContainer).setVisibility(View.INVISIBLE);
		// 他の操作を有効に戻す
		findViewById(R.id.gameView).setClickable(true);
		findViewById(R.id.btnHowTo).setClickable(true);
		findViewById(R.id.btnNewGame).setClickable(true);
		findViewById(R.id.btnUndo).setClickable(true);
		findViewById(R.id.btnBack).setClickable(true);

		dialogAction = 0;
	}
}
