/*
 * Draws a board game screen: a square board, a player panel above and below it with names, turn
 * highlight, time bar, trophy and capture counters, a rule box and a move-count box, cell markers,
 * pieces, a moving piece with its trail, and a message overlay. onMeasure derives every layout
 * rectangle from the view size. startGame stores the game settings and clears all per-game state,
 * and the setters then fill the lists and counters that onDraw reads on each pass. Board and icon
 * bitmaps are created lazily in onDraw at the measured sizes and cached until recycleBitmaps drops
 * them. None of the setters call invalidate, so callers must request a redraw themselves.
 */
package jp.co.velrelor.android.hasamishogi.free;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameView extends View {

	/**
	 * Maps a theme name to two ARGB colours, keyed by the same three names that the variant checks
	 * below test.
	 */
	public static final Map<String, int[]> themeColors = new HashMap<String, int[]>();

	static {
		themeColors.put("shogi", new int[] {0xffa08050,0xffb09060});
		themeColors.put("chess", new int[] {0xff777777,0xff888888});
		themeColors.put("reversi", new int[] {0xff005500,0xff116611});
	}

	/**
	 * Set by onMeasure only when both measured dimensions are positive; onDraw, cellAt and every
	 * bitmap factory return early or null while it is false.
	 */
	private boolean measured = false;

	/**
	 * True between startGame and the next recycleBitmaps; it is the second gate, together with
	 * measured, for drawing and hit-testing.
	 */
	private boolean gameStarted = false;

	/**
	 * The square board area in view pixels, placed directly below the top panel band; the board
	 * bitmap is drawn at its top-left corner.
	 */
	private final RectF boardRect = new RectF();

	/**
	 * The board area inset by a twentieth of the board width on every side; cells are laid out
	 * inside it, boardSize to a row.
	 */
	private final RectF innerBoardRect = new RectF();

	/**
	 * Bottom panel, below the board; it is highlighted when currentTurn is 1.
	 */
	private final RectF panel1Rect = new RectF();

	/**
	 * Top panel, above the board; it is highlighted when currentTurn is -1.
	 */
	private final RectF panel2Rect = new RectF();

	private final RectF ruleRect = new RectF();

	private final RectF movesRect = new RectF();

	/**
	 * Progress bar inside the bottom panel, shown only while it is that side's turn.
	 */
	private final RectF timeBar1Rect = new RectF();

	private final RectF timeBar2Rect = new RectF();

	/**
	 * The board inset by 12% horizontally and 22% vertically; the overlay message is drawn inside
	 * it.
	 */
	private final RectF messageRect = new RectF();

	private int viewWidth;

	private int viewHeight;

	/**
	 * Cells per row and column; it divides the inner board width, so it must be positive once a
	 * game has started.
	 */
	private int boardSize = 0;

	private String variant = null;

	/**
	 * When 1, the first piece images go to side 1 and the bottom panel; any other value swaps the
	 * two image sets.
	 */
	private int playerSide = 1;

	private String name1 = null;

	private String name2 = null;

	private String ruleText = null;

	private int moveLimit = 0;

	private int captureTarget = 0;

	/**
	 * 1 highlights the bottom panel, -1 the top panel, and 0 (after resetTurn) highlights neither.
	 */
	private int currentTurn = 0;

	/**
	 * Percent of the time bar to fill; -1 hides the bar and 0 shows it empty.
	 */
	private int progressPercent = 0;

	/**
	 * Capture counts per side; the capture row is drawn only when both are zero or more, and -1
	 * hides it.
	 */
	private int captured1 = 0;

	private int captured2 = 0;

	private int trophies1 = 0;

	private int trophies2 = 0;

	private int moveCount = 0;

	/**
	 * Cell coordinates stored as whole-number points; onDraw scales them by the cell length.
	 */
	private final List<PointF> movableCells = new ArrayList<PointF>();

	private final List<PointF> unmovableCells = new ArrayList<PointF>();

	private final List<PointF> pieces1 = new ArrayList<PointF>();

	private final List<PointF> pieces2 = new ArrayList<PointF>();

	/**
	 * Cell position of the piece being moved, which may include a fractional offset so it can be
	 * drawn between cells; null hides it.
	 */
	private PointF hoverPoint = null;

	/**
	 * Cell positions drawn with the other side's piece image.
	 */
	private final List<PointF> trail = new ArrayList<PointF>();

	private String message = null;

	private String subMessage1 = null;

	private String subMessage2 = null;

	private String subMessage3 = null;

	/**
	 * Opacity from 0 to 255 that is applied to every part of the message overlay.
	 */
	private int messageAlpha = 0;

	/**
	 * Cached bitmaps sized for the current layout; null means onDraw will create them on its next
	 * pass.
	 */
	private Bitmap boardBitmap = null;

	private Bitmap panelIcon1 = null;

	private Bitmap panelIcon2 = null;

	private Bitmap trophyIcon = null;

	private Bitmap timesIcon = null;

	private Bitmap movableIcon = null;

	private Bitmap unmovableIcon = null;

	private Bitmap pieceIcon1 = null;

	private Bitmap pieceIcon2 = null;

	private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * One Paint reused by onDraw and createBoardBitmap; each drawing step sets the style, colour
	 * and width it needs, because earlier steps leave their own settings behind.
	 */
	private final Paint paint = new Paint();

	/**
	 * Reused for time-bar and capture-slot rectangles so onDraw does not allocate them on each
	 * frame.
	 */
	private final RectF tempRect = new RectF();

	private static final BitmapFactory.Options decodeOptions;

	static {
		// inScaled false keeps resource images at their stored pixel size, so loadBitmap can
		// compare that size to the wanted size before scaling.
		decodeOptions = new BitmapFactory.Options();
		decodeOptions.inScaled = false;
		decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		decodeOptions.inDither = true;
	}

	@SuppressLint("NewApi")
	public GameView(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		AppFlags.apply(this);

		setFocusable(true);
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);

		if (viewWidth > 0 && viewHeight > 0) {
			final float unitMin = dpToPx(45);
			// Unit is the height of each panel band: half the leftover height, capped at a seventh
			// of the width, then raised to at least 45 dp. The floor applies last, so it wins over
			// the cap.
			float unit = (viewHeight - viewWidth) / 2.0f;
			if (unit > viewWidth / 7.0f)
				unit = viewWidth / 7.0f;
			if (unit < unitMin)
				unit = unitMin;
			// The board is the smaller of the view width and the height left between the two
			// bands, so it stays square and fits both ways.
			final float boardWidth = viewHeight - unit * 2;
			if (viewWidth < boardWidth)
				boardRect.set(0, unit, viewWidth, unit + viewWidth);
			else
				boardRect.set(0, unit, boardWidth, unit + boardWidth);
			// With a 720 px board this gives a 36 px margin and a 648 px inner board, so a 9-cell
			// board has 72 px cells.
			final float boardMargin = boardRect.width() / 20f;
			innerBoardRect.set(boardRect.left + boardMargin, boardRect.top + boardMargin,
					boardRect.right - boardMargin, boardRect.bottom - boardMargin);
			// Both panels span 70% of the width minus a 1 px edge and are unit − 3 tall; the rule
			// and move boxes fill the rest of each band, 4 px to the right.
			panel1Rect.set(1, boardRect.bottom + 2, viewWidth * 0.7f, boardRect.bottom + unit - 1);
			panel2Rect.set(1, 1, viewWidth * 0.7f, unit - 2);
			ruleRect.set(panel2Rect.right + 4, panel2Rect.top, viewWidth - 1,
					panel2Rect.bottom);
			movesRect.set(panel1Rect.right + 4, panel1Rect.top, viewWidth - 1,
					panel1Rect.bottom);
			timeBar1Rect.set(panel1Rect.left + panel1Rect.width() * 0.35f,
					panel1Rect.top + panel1Rect.height() * 0.22f,
					panel1Rect.left + panel1Rect.width() * 0.65f,
					panel1Rect.top + panel1Rect.height() * 0.34f);
			// panel1Rect's size is used for both bars; the two panels share the same width and
			// height, so the offsets land in the same place in each panel.
			timeBar2Rect.set(panel2Rect.left + panel1Rect.width() * 0.35f,
					panel2Rect.top + panel1Rect.height() * 0.22f,
					panel2Rect.left + panel1Rect.width() * 0.65f,
					panel2Rect.top + panel1Rect.height() * 0.34f);
			messageRect.set(boardRect.left + boardRect.width() * 0.12f,
					boardRect.top + boardRect.height() * 0.22f,
					boardRect.right - boardRect.width() * 0.12f,
					boardRect.bottom - boardRect.height() * 0.22f);

			// Reported only in this branch; for a zero size the super call's own measurement
			// stands and measured stays false.
			setMeasuredDimension(viewWidth, viewHeight);
			measured = true;
		} else {
			measured = false;
		}
	}

	/**
	 * Starts a new game: the old bitmaps are released first because their images depend on the
	 * variant, side and sizes being replaced. Every counter is then set to its hidden value and
	 * every list and the message are emptied, before drawing is enabled again.
	 */
	public void startGame(final int boardSize, final String variant, final int playerSide, final String name1, final String name2, final String ruleText, final int moveLimit, final int captureTarget) {
		// This also clears gameStarted, which is set again only after all fields are stored, at
		// the end.
		recycleBitmaps();

		this.boardSize = boardSize;
		this.variant = variant;
		this.playerSide = playerSide;
		this.name1 = name1;
		this.name2 = name2;
		this.ruleText = ruleText;
		this.moveLimit = moveLimit;
		this.captureTarget = captureTarget;

		resetTurn();
		resetProgress();
		resetCaptured();
		resetTrophies();
		resetMoveCount();
		clearMovable();
		clearPieces();
		clearHover();
		clearTrail();
		clearMessage();

		gameStarted = true;
	}

	public void setTurn(final int turn) {
		currentTurn = turn;
	}

	/**
	 * 0 matches neither 1 nor -1 in onDraw, so no panel is highlighted.
	 */
	public void resetTurn() {
		currentTurn = 0;
	}

	public void setProgress(final int percent) {
		progressPercent = percent;
	}

	/**
	 * -1 rather than 0, because 0 still draws an empty time bar.
	 */
	public void resetProgress() {
		progressPercent = -1;
	}

	public void setCaptured(final int captured1, final int captured2) {
		this.captured1 = captured1;
		this.captured2 = captured2;
	}

	public void resetCaptured() {
		captured1 = -1;
		captured2 = -1;
	}

	public void setTrophies(final int trophies1, final int trophies2) {
		this.trophies1 = trophies1;
		this.trophies2 = trophies2;
	}

	public void resetTrophies() {
		trophies1 = -1;
		trophies2 = -1;
	}

	public void setMoveCount(final int moveCount) {
		this.moveCount = moveCount;
	}

	public void resetMoveCount() {
		moveCount = -1;
	}

	/**
	 * True adds the cell to the movable markers and false to the unmovable ones; the two lists are
	 * drawn with different icons.
	 */
	public void addMovable(final boolean movable, final int x, final int y) {
		final PointF pf = new PointF(x, y);
		if (movable)
			movableCells.add(pf);
		else
			unmovableCells.add(pf);
	}

	public void clearMovable() {
		movableCells.clear();
		unmovableCells.clear();
	}

	/**
	 * Only 1 and -1 are recognised; any other player value is ignored and nothing is added.
	 */
	public void addPiece(final int player, final int x, final int y) {
		if (player == 1)
			pieces1.add(new PointF(x, y));
		else if (player == -1)
			pieces2.add(new PointF(x, y));
	}

	public void clearPieces() {
		pieces1.clear();
		pieces2.clear();
	}

	/**
	 * xo and yo are fractions of a cell added to the cell index, so for example 3, 4, 0.5, 0 draws
	 * the piece half a cell right of cell (3, 4).
	 */
	public void setHover(final int x, final int y, final float xo, final float yo) {
		hoverPoint = new PointF(x + xo, y + yo);
	}

	public void clearHover() {
		hoverPoint = null;
	}

	/**
	 * Appends rather than replaces, so a trail builds up until clearTrail is called.
	 */
	public void addTrail(final int x, final int y, final float xo, final float yo) {
		final PointF trailPoint = new PointF(x + xo, y + yo);
		trail.add(trailPoint);
	}

	public void clearTrail() {
		trail.clear();
	}

	/**
	 * subMessage1 to subMessage3 are used only in order: a null subMessage1 shows the main line
	 * alone, even if later ones are set.
	 */
	public void setMessage(final String message, final String subMessage1, final String subMessage2, final String subMessage3, final int messageAlpha) {
		this.message = message;
		this.subMessage1 = subMessage1;
		this.subMessage2 = subMessage2;
		this.subMessage3 = subMessage3;
		this.messageAlpha = messageAlpha;
	}

	/**
	 * messageAlpha is left as it was; a null message is enough to hide the overlay.
	 */
	public void clearMessage() {
		this.message = null;
		this.subMessage1 = null;
		this.subMessage2 = null;
		this.subMessage3 = null;
	}

	/**
	 * Each cached bitmap is recycled if still live and then nulled, so the next drawing pass would
	 * rebuild it. Clearing gameStarted stops drawing and hit-testing until startGame runs again.
	 */
	public void recycleBitmaps() {
		if (boardBitmap != null && !boardBitmap.isRecycled())
			boardBitmap.recycle();
		boardBitmap = null;

		if (panelIcon1 != null && !panelIcon1.isRecycled())
			panelIcon1.recycle();
		panelIcon1 = null;

		if (panelIcon2 != null && !panelIcon2.isRecycled())
			panelIcon2.recycle();
		panelIcon2 = null;

		if (trophyIcon != null && !trophyIcon.isRecycled())
			trophyIcon.recycle();
		trophyIcon = null;

		if (timesIcon != null && !timesIcon.isRecycled())
			timesIcon.recycle();
		timesIcon = null;

		if (movableIcon != null && !movableIcon.isRecycled())
			movableIcon.recycle();
		movableIcon = null;

		if (unmovableIcon != null && !unmovableIcon.isRecycled())
			unmovableIcon.recycle();
		unmovableIcon = null;

		if (pieceIcon1 != null && !pieceIcon1.isRecycled())
			pieceIcon1.recycle();
		pieceIcon1 = null;

		if (pieceIcon2 != null && !pieceIcon2.isRecycled())
			pieceIcon2.recycle();
		pieceIcon2 = null;

		gameStarted = false;
	}

	/**
	 * Uses scaledDensity, which follows the user's font scale as well as screen density. Adding
	 * 0.5 before the cast rounds to nearest, so 45 dp at 2.0 gives 90.5, which becomes 90.
	 */
	public int dpToPx(final float dp) {
		return (int) (this.getResources().getDisplayMetrics().scaledDensity * dp + 0.5f);
	}

	/**
	 * Turns a view coordinate into column and row indices on the inner board, or null before
	 * measurement or a started game. The result is not range-checked.
	 */
	public int[] cellAt(final float x, final float y) {
		if (!measured || !gameStarted)
			return null;

		final float boardX = x - innerBoardRect.left;
		final float boardY = y - innerBoardRect.top;
		final float length = innerBoardRect.width() / boardSize;
		// Floor, not a cast, so points left of or above the board give negative indices. With a 36
		// px inset and 72 px cells, x = 30 gives −6/72, which floors to −1 instead of 0; x = 120
		// gives column 1. Callers must check that both indices are from 0 to boardSize − 1.
		final int[] cell = {
				(int) Math.floor(boardX / length),
				(int) Math.floor(boardY / length) };
		return cell;
	}

	/**
	 * Paints the board for the current variant onto a bitmap the size of boardRect, in coordinates
	 * local to that bitmap. The chess branch shades alternate cells and draws three borders. The
	 * reversi branch and the default branch draw a two-tone grid and four star points; variants
	 * other than chess and reversi, including null, use the default branch.
	 */
	public Bitmap createBoardBitmap() {
		if (!measured || !gameStarted)
			return null;

		final float length = innerBoardRect.width() / boardSize;
		// The inset of the inner board inside boardRect, which becomes the grid origin in the
		// bitmap's own coordinates.
		final float margin = innerBoardRect.top - boardRect.top;

		Bitmap bitmap;
		Canvas canvas;

		final Paint paint = this.paint;

		if ("chess".equals(variant)) {
			bitmap = loadBitmap(R.drawable.board_chess, (int) boardRect.width(), (int) boardRect.height());
			canvas = new Canvas(bitmap);

			// Paint for cells
			paint.setAntiAlias(false);
			paint.setColor(0x99000000);
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			for (int y = 0; y < boardSize; y++) {
				for (int x = 0; x < boardSize; x++) {
					// Only cells whose column plus row is odd get the translucent dark fill,
					// giving alternating shading; cell (0, 0) is left unshaded.
					if ((x + y) % 2 == 0)
						continue;
					canvas.drawRect(new RectF(x * length + margin, y * length + margin, x * length + margin + length, y * length + margin + length), paint);
				}
			}

			// External border of the board
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2);
			canvas.drawRect(new RectF(2, 2, boardRect.width() - 2, boardRect.height() - 2), paint);

			// Thick border around the cells
			float inBorderWidth = margin / 4;
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(inBorderWidth);
			// The stroke is centred on the rectangle, so it sits a half stroke plus 1 px outside
			// the cell area, and the thin inner border drawn next covers the seam at the cell
			// edge.
			canvas.drawRect(new RectF(
					margin - inBorderWidth - 1, margin - inBorderWidth - 1,
					boardRect.width() - margin + inBorderWidth + 1, boardRect.height() - margin + inBorderWidth + 1), paint);

			// Internal border of the board
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2);
			canvas.drawRect(new RectF(margin - 1, margin - 1, boardRect.width() - margin + 1, boardRect.height() - margin + 1), paint);
		} else if ("reversi".equals(variant)) {
			bitmap = loadBitmap(R.drawable.board_reversi, (int) boardRect.width(), (int) boardRect.height());
			canvas = new Canvas(bitmap);

			// Paint for internal grid
			paint.setAntiAlias(false);
			paint.setStrokeWidth(1);
			paint.setColor(0x33cccccc);
			// A faint 1 px grid offset by one pixel is drawn first; the dark grid drawn over it at
			// the exact positions leaves the faint line showing as a highlight beside each dark
			// line.
			for (int i = 0; i <= boardSize; i++) {
				canvas.drawLine(i * length + margin + 1, margin,
						i * length + margin + 1, boardSize * length + margin, paint);
				canvas.drawLine(margin, i * length + margin + 1,
						boardSize * length + margin, i * length + margin + 1, paint);
			}

			// Paint for external border and grid
			paint.setColor(0xff222222);
			paint.setStrokeWidth(1);
			for (int i = 0; i <= boardSize; i++) {
				canvas.drawLine(i * length + margin, margin, i * length + margin,
						boardSize * length + margin, paint);
				canvas.drawLine(margin, i * length + margin,
						boardSize * length + margin, i * length + margin, paint);
			}

			// Paint for stars
			final int starNear = 2;
			final int starFar = boardSize - 2;
			final float starRadius = length * 0.04f;
			paint.setAntiAlias(true);
			canvas.drawCircle(starNear * length + margin, starNear * length + margin, starRadius, paint);
			canvas.drawCircle(starNear * length + margin, starFar * length + margin, starRadius, paint);
			canvas.drawCircle(starFar * length + margin, starNear * length + margin, starRadius, paint);
			canvas.drawCircle(starFar * length + margin, starFar * length + margin, starRadius, paint);
		} else {
			bitmap = loadBitmap(R.drawable.board_shogi, (int) boardRect.width(), (int) boardRect.height());
			canvas = new Canvas(bitmap);

			// Paint for internal grid
			paint.setAntiAlias(false);
			paint.setStrokeWidth(2);
			paint.setColor(0xcccccccc);
			for (int i = 0; i <= boardSize; i++) {
				canvas.drawLine(i * length + margin + 1, margin,
						i * length + margin + 1, boardSize * length + margin, paint);
				canvas.drawLine(margin, i * length + margin + 1,
						boardSize * length + margin, i * length + margin + 1, paint);
			}

			// Paint for external border and grid
			paint.setColor(0xff222222);
			paint.setStrokeWidth(2);
			for (int i = 0; i <= boardSize; i++) {
				canvas.drawLine(i * length + margin, margin, i * length + margin,
						boardSize * length + margin, paint);
				canvas.drawLine(margin, i * length + margin,
						boardSize * length + margin, i * length + margin, paint);
			}

			// Paint for stars
			int starNear;
			int starFar;
			if (boardSize == 7) {
				starNear = 2;
				starFar = boardSize - 2;
			} else {
				starNear = 3;
				starFar = boardSize - 3;
			}
			final float starRadius = length * 0.04f;
			paint.setAntiAlias(true);
			canvas.drawCircle(starNear * length + margin, starNear * length + margin, starRadius, paint);
			canvas.drawCircle(starNear * length + margin, starFar * length + margin, starRadius, paint);
			canvas.drawCircle(starFar * length + margin, starNear * length + margin, starRadius, paint);
			canvas.drawCircle(starFar * length + margin, starFar * length + margin, starRadius, paint);
		}
		return bitmap;
	}

	/**
	 * Picks the side-1 image set by variant and playerSide and loads it at 40% of the panel
	 * height; the trophy icon uses the same size.
	 */
	public Bitmap createPanelIcon1() {
		if (!measured || !gameStarted)
			return null;

		int resourceId;

		if ("chess".equals(variant)) {
			if (playerSide == 1)
				resourceId = R.drawable.koma_chess_m1;
			else
				resourceId = R.drawable.koma_chess_m2;
		} else if ("reversi".equals(variant)) {
			if (playerSide == 1)
				resourceId = R.drawable.koma_reversi_m1;
			else
				resourceId = R.drawable.koma_reversi_m2;
		} else {
			if (playerSide == 1)
				resourceId = R.drawable.koma_shogi_m1;
			else
				resourceId = R.drawable.koma_shogi_m2;
		}
		return loadBitmap(resourceId, (int) (panel1Rect.height() * 0.4), (int) (panel1Rect.height() * 0.4));
	}

	/**
	 * The mirror of createPanelIcon1: the same variant choice with the image sets swapped, sized
	 * from the top panel.
	 */
	public Bitmap createPanelIcon2() {
		if (!measured || !gameStarted)
			return null;

		int resourceId;

		if ("chess".equals(variant)) {
			if (playerSide == 1)
				resourceId = R.drawable.koma_chess_m2;
			else
				resourceId = R.drawable.koma_chess_m1;
		} else if ("reversi".equals(variant)) {
			if (playerSide == 1)
				resourceId = R.drawable.koma_reversi_m2;
			else
				resourceId = R.drawable.koma_reversi_m1;
		} else {
			if (playerSide == 1)
				resourceId = R.drawable.koma_shogi_m2;
			else
				resourceId = R.drawable.koma_shogi_m1;
		}
		return loadBitmap(resourceId, (int) (panel2Rect.height() * 0.4), (int) (panel2Rect.height() * 0.4));
	}

	public Bitmap createTrophyIcon() {
		if (!measured || !gameStarted)
			return null;

		return loadBitmap(R.drawable.trophy, (int) (panel1Rect.height() * 0.4), (int) (panel1Rect.height() * 0.4));
	}

	/**
	 * A smaller mark, 30% of the panel height, drawn beside the trophy and capture icons ahead of
	 * each count.
	 */
	public Bitmap createTimesIcon() {
		if (!measured || !gameStarted)
			return null;

		return loadBitmap(R.drawable.times, (int) (panel1Rect.height() * 0.3), (int) (panel1Rect.height() * 0.3));
	}

	/**
	 * Rounded to the nearest pixel so the marker covers a whole cell; the piece icons below
	 * truncate instead.
	 */
	public Bitmap createMovableIcon(final float length) {
		if (!measured || !gameStarted)
			return null;

		return loadBitmap(R.drawable.movable, (int) (length + .5f), (int) (length + .5f));
	}

	public Bitmap createUnmovableIcon(final float length) {
		if (!measured || !gameStarted)
			return null;

		return loadBitmap(R.drawable.unmovable, (int) (length + .5f), (int) (length + .5f));
	}

	public Bitmap createPieceIcon1(final float length) {
		if (!measured || !gameStarted)
			return null;

		int resourceId;

		if ("chess".equals(variant)) {
			if (playerSide == 1)
				resourceId = R.drawable.koma_chess_m1;
			else
				resourceId = R.drawable.koma_chess_m2;
		} else if ("reversi".equals(variant)) {
			if (playerSide == 1)
				resourceId = R.drawable.koma_reversi_m1;
			else
				resourceId = R.drawable.koma_reversi_m2;
		} else {
			if (playerSide == 1)
				resourceId = R.drawable.koma_shogi_m1;
			else
				resourceId = R.drawable.koma_shogi_m2;
		}
		return loadBitmap(resourceId, (int) length, (int) length);
	}

	/**
	 * Same choice as createPieceIcon1 with the sets swapped, except the default branch loads
	 * separate _r resources.
	 */
	public Bitmap createPieceIcon2(final float length) {
		if (!measured || !gameStarted)
			return null;

		int resourceId;

		if ("chess".equals(variant)) {
			if (playerSide == 1)
				resourceId = R.drawable.koma_chess_m2;
			else
				resourceId = R.drawable.koma_chess_m1;
		} else if ("reversi".equals(variant)) {
			if (playerSide == 1)
				resourceId = R.drawable.koma_reversi_m2;
			else
				resourceId = R.drawable.koma_reversi_m1;
		} else {
			if (playerSide == 1)
				resourceId = R.drawable.koma_shogi_m2_r;
			else
				resourceId = R.drawable.koma_shogi_m1_r;
		}
		return loadBitmap(resourceId, (int) length, (int) length);
	}

	/**
	 * Decodes a drawable at its stored pixel size and returns a mutable ARGB_8888 bitmap at the
	 * requested size, which createBoardBitmap needs so a Canvas can draw on it. Returns null when
	 * the view is not ready.
	 */
	private Bitmap loadBitmap(final int resourceId, final int width, final int height) {
		if (!measured || !gameStarted)
			return null;

		Bitmap bitmap;
		Bitmap bitmapTemp;

		bitmapTemp = BitmapFactory.decodeResource(getResources(), resourceId, decodeOptions);
		// When the size already matches, an explicit copy is made, so the result is never the same
		// object as bitmapTemp, which is recycled just below.
		if (bitmapTemp.getWidth() == width && bitmapTemp.getHeight() == height) {
			bitmap = bitmapTemp.copy(Bitmap.Config.ARGB_8888, true);
		} else {
			bitmap = Bitmap.createScaledBitmap(bitmapTemp, width, height, true);
		}
		bitmapTemp.recycle();
		return bitmap;
	}

	@Override
	public void onDraw(final Canvas canvas) {
		super.onDraw(canvas);

		if (!measured || !gameStarted)
			return;

		final Paint paint = this.paint;
		final float cellLength = innerBoardRect.width() / boardSize;
		final float cellLeft = innerBoardRect.left;
		final float cellTop = innerBoardRect.top;

		// Board bitmap
		if (boardBitmap == null)
			boardBitmap = createBoardBitmap();
		// The board bitmap is created at most once per game and then reused; recycleBitmaps nulls
		// it so the next game rebuilds it at the current size and variant.
		canvas.drawBitmap(boardBitmap, boardRect.left, boardRect.top, bitmapPaint);

		// Bitmaps for panels
		if (panelIcon1 == null)
			panelIcon1 = createPanelIcon1();
		if (panelIcon2 == null)
			panelIcon2 = createPanelIcon2();
		if (trophyIcon == null)
			trophyIcon = createTrophyIcon();
		if (timesIcon == null)
			timesIcon = createTimesIcon();

		// Paint for panels
		final float oneLineHeight = panel1Rect.height() * 0.16f;
		// Panel boxes are filled translucent, then outlined; the turn highlight below redraws one
		// outline in yellow over the grey.
		paint.setAntiAlias(true);
		paint.setColor(0x33666666);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		canvas.drawRoundRect(panel1Rect, 4, 4, paint);
		canvas.drawRoundRect(panel2Rect, 4, 4, paint);
		canvas.drawRoundRect(ruleRect, 4, 4, paint);
		canvas.drawRoundRect(movesRect, 4, 4, paint);
		paint.setColor(0xff666666);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		canvas.drawRoundRect(panel1Rect, 4, 4, paint);
		canvas.drawRoundRect(panel2Rect, 4, 4, paint);
		canvas.drawRoundRect(ruleRect, 4, 4, paint);
		canvas.drawRoundRect(movesRect, 4, 4, paint);
		// Only the side whose turn it is shows a time bar, and only while progressPercent is at
		// least 0.
		if (currentTurn == 1) {
			paint.setColor(0xffbbbb00);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(1);
			canvas.drawRoundRect(panel1Rect, 4, 4, paint);
			if (progressPercent >= 0) {
				paint.setColor(0xff333333);
				paint.setStyle(Paint.Style.FILL_AND_STROKE);
				canvas.drawRect(timeBar1Rect, paint);
				if (progressPercent > 0) {
					// The fill is proportional: a 100 px bar at 40 percent fills 40 px from the
					// left. Values above 100 are not clamped.
					tempRect.set(timeBar1Rect.left, timeBar1Rect.top, timeBar1Rect.left + timeBar1Rect.width() * progressPercent / 100f, timeBar1Rect.bottom);
					paint.setColor(0xffaaaa00);
					canvas.drawRect(tempRect, paint);
					// Halving the same rectangle and repainting its top half in a lighter yellow
					// gives the fill a two-tone look.
					tempRect.bottom = tempRect.centerY();
					paint.setColor(0xffcccc00);
					canvas.drawRect(tempRect, paint);
				}
			}
		} else if (currentTurn == -1) {
			paint.setColor(0xffbbbb00);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(1);
			canvas.drawRoundRect(panel2Rect, 4, 4, paint);
			if (progressPercent >= 0) {
				paint.setColor(0xff333333);
				paint.setStyle(Paint.Style.FILL_AND_STROKE);
				canvas.drawRect(timeBar2Rect, paint);
				if (progressPercent > 0) {
					tempRect.set(timeBar2Rect.left, timeBar2Rect.top, timeBar2Rect.left + timeBar2Rect.width() * progressPercent / 100f, timeBar2Rect.bottom);
					paint.setColor(0xffaaaa00);
					canvas.drawRect(tempRect, paint);
					tempRect.bottom = tempRect.centerY();
					paint.setColor(0xffcccc00);
					canvas.drawRect(tempRect, paint);
				}
			}
		}

		// Text and symbol for panels
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setStrokeWidth(0);
		paint.setTextSize(panel1Rect.height() * 0.20f);
		paint.setColor(0xff999999);
		paint.setTextAlign(Paint.Align.LEFT);
		// Labels sit one oneLineHeight (16% of the panel height) in from the left and top, with
		// the baseline one text height further down.
		canvas.drawText(getResources().getString(R.string.game_player1), panel1Rect.left + oneLineHeight, panel1Rect.top + oneLineHeight + paint.getTextSize(), paint);
		canvas.drawText(getResources().getString(R.string.game_player2), panel2Rect.left + oneLineHeight, panel2Rect.top + oneLineHeight + paint.getTextSize(), paint);
		// Names are drawn only when both are set, so a single null name hides both.
		if (name1 != null && name2 != null) {
			paint.setTextSize(panel1Rect.height() * 0.32f);
			paint.setColor(0xffffffff);
			canvas.drawText(name1, panel1Rect.left + oneLineHeight, panel1Rect.centerY() + paint.getTextSize(), paint);
			canvas.drawText(name2, panel2Rect.left + oneLineHeight, panel2Rect.centerY() + paint.getTextSize(), paint);
		}
		// Trophy counts are shown only when both are at least 0, so resetTrophies hides the whole
		// group.
		if (trophies1 >= 0 && trophies2 >= 0) {
			canvas.drawBitmap(trophyIcon, panel1Rect.left + panel1Rect.width() * 0.47f, panel1Rect.top + panel1Rect.height() * 0.50f, bitmapPaint);
			canvas.drawBitmap(trophyIcon, panel2Rect.left + panel2Rect.width() * 0.47f, panel2Rect.top + panel2Rect.height() * 0.50f, bitmapPaint);
			canvas.drawBitmap(timesIcon, panel1Rect.left + panel1Rect.width() * 0.54f, panel1Rect.top + panel1Rect.height() * 0.56f, bitmapPaint);
			canvas.drawBitmap(timesIcon, panel2Rect.left + panel2Rect.width() * 0.54f, panel2Rect.top + panel2Rect.height() * 0.56f, bitmapPaint);
			paint.setTextSize(panel1Rect.height() * 0.32f);
			paint.setColor(0xffffffff);
			canvas.drawText(String.valueOf(trophies1), panel1Rect.left + panel1Rect.width() * 0.60f, panel1Rect.centerY() + paint.getTextSize(), paint);
			canvas.drawText(String.valueOf(trophies2), panel2Rect.left + panel2Rect.width() * 0.60f, panel2Rect.centerY() + paint.getTextSize(), paint);
		}
		// Draws boardSize small slots per panel, one per index, coloured by whether that index is
		// below the side's capture count and whether it is below captureTarget. For example, with
		// captureTarget 5 and 7 captures, slots 0–4 are rust, 5–6 green and the rest dark grey.
		if (captured1 >= 0 && captured2 >= 0) {
			int left1 = (int) (panel1Rect.left + panel1Rect.width() * 0.75f);
			int top1 = (int) (panel1Rect.top + panel1Rect.height() * 0.15f);
			int left2 = (int) (panel2Rect.left + panel2Rect.width() * 0.75f);
			int top2 = (int) (panel2Rect.top + panel2Rect.height() * 0.15f);
			final int width = (int) (panel1Rect.width() * 0.025f);
			final int height = (int) (panel1Rect.height() * 0.25f);
			// Each slot is narrowed by the overlap but advances by the full width, which leaves a
			// gap: a 12 px width gives an overlap of 4 and an 8 px slot.
			final int overlap = (int) (width * 0.25f) + 1;

			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			for (int i = 0; i < boardSize; i++) {
				tempRect.set(left1, top1, left1 + width - overlap, top1 + height);
				if (i < captured1) {
					if (i < captureTarget) {
						paint.setColor(0xff993300);
						canvas.drawRect(tempRect, paint);
					} else {
						paint.setColor(0xff00aa00);
						canvas.drawRect(tempRect, paint);
					}
				} else {
					paint.setColor(0xff333333);
					canvas.drawRect(tempRect, paint);
				}

				tempRect.set(left2, top2, left2 + width - overlap, top2 + height);
				if (i < captured2) {
					if (i < captureTarget) {
						paint.setColor(0xff993300);
						canvas.drawRect(tempRect, paint);
					} else {
						paint.setColor(0xff00aa00);
						canvas.drawRect(tempRect, paint);
					}
				} else {
					paint.setColor(0xff333333);
					canvas.drawRect(tempRect, paint);
				}

				left1 += width;
				left2 += width;
			}

			canvas.drawBitmap(panelIcon1, panel1Rect.left + panel1Rect.width() * 0.73f, panel1Rect.top + panel1Rect.height() * 0.50f, bitmapPaint);
			canvas.drawBitmap(panelIcon2, panel2Rect.left + panel2Rect.width() * 0.73f, panel2Rect.top + panel2Rect.height() * 0.50f, bitmapPaint);
			canvas.drawBitmap(timesIcon, panel1Rect.left + panel1Rect.width() * 0.80f, panel1Rect.top + panel1Rect.height() * 0.56f, bitmapPaint);
			canvas.drawBitmap(timesIcon, panel2Rect.left + panel2Rect.width() * 0.80f, panel2Rect.top + panel2Rect.height() * 0.56f, bitmapPaint);
			paint.setTextSize(panel1Rect.height() * 0.32f);
			paint.setColor(0xffffffff);
			canvas.drawText(String.valueOf(captured1), panel1Rect.left + panel1Rect.width() * 0.86f, panel1Rect.centerY() + paint.getTextSize(), paint);
			canvas.drawText(String.valueOf(captured2), panel2Rect.left + panel2Rect.width() * 0.86f, panel2Rect.centerY() + paint.getTextSize(), paint);
		}

		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setStrokeWidth(0);
		paint.setTextSize(ruleRect.height() * 0.20f);
		paint.setColor(0xff999999);
		paint.setTextAlign(Paint.Align.LEFT);
		canvas.drawText(getResources().getString(R.string.game_rule), ruleRect.left + oneLineHeight, ruleRect.top + oneLineHeight + paint.getTextSize(), paint);
		paint.setTextSize(ruleRect.height() * 0.32f);
		paint.setColor(0xffffffff);
		paint.setTextAlign(Paint.Align.LEFT);
		canvas.drawText(ruleText, ruleRect.left + oneLineHeight, ruleRect.centerY() + paint.getTextSize(), paint);

		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setStrokeWidth(0);
		paint.setTextSize(movesRect.height() * 0.20f);
		paint.setColor(0xff999999);
		paint.setTextAlign(Paint.Align.RIGHT);
		canvas.drawText(getResources().getString(R.string.game_moves), movesRect.right - oneLineHeight, movesRect.top + oneLineHeight + paint.getTextSize(), paint);
		// The count reads as moveCount / moveLimit and is hidden while either is negative; the
		// label above is always drawn.
		if (moveCount >= 0 && moveLimit >= 0) {
			paint.setTextSize(movesRect.height() * 0.32f);
			paint.setColor(0xffffffff);
			paint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(moveCount + " / " + moveLimit, movesRect.right - oneLineHeight, movesRect.centerY() + paint.getTextSize(), paint);
		}

		// Bitmaps for cells
		if (movableIcon == null)
			movableIcon = createMovableIcon(cellLength);
		if (unmovableIcon == null)
			unmovableIcon = createUnmovableIcon(cellLength);
		// Markers are placed at the top-left corner of each cell, scaled by the cell length
		// measured on this pass.
		for (final PointF p : movableCells)
			canvas.drawBitmap(movableIcon, p.x * cellLength + cellLeft, p.y * cellLength + cellTop, bitmapPaint);
		for (final PointF p : unmovableCells)
			canvas.drawBitmap(unmovableIcon, p.x * cellLength + cellLeft, p.y * cellLength + cellTop, bitmapPaint);

		// Bitmaps for pieces and their hover and trail
		if (pieceIcon1 == null)
			pieceIcon1 = createPieceIcon1(cellLength);
		if (pieceIcon2 == null)
			pieceIcon2 = createPieceIcon2(cellLength);
		// Pieces are drawn after the markers, so a piece covers any marker on its cell.
		for (final PointF p : pieces1)
			canvas.drawBitmap(pieceIcon1, p.x * cellLength + cellLeft, p.y * cellLength + cellTop, bitmapPaint);
		for (final PointF p : pieces2)
			canvas.drawBitmap(pieceIcon2, p.x * cellLength + cellLeft, p.y * cellLength + cellTop, bitmapPaint);
		if (hoverPoint != null) {
			// The moving piece uses the current side's image, with currentTurn 1 selecting the
			// first set and anything else the second.
			final Bitmap icon = (currentTurn == 1 ? pieceIcon1 : pieceIcon2);
			canvas.drawBitmap(icon, hoverPoint.x * cellLength + cellLeft, hoverPoint.y * cellLength + cellTop, bitmapPaint);
		}
		if (trail.size() > 0) {
			// The trail uses the image of the side opposite the current turn, the reverse of the
			// hover choice above.
			final Bitmap icon = (currentTurn == 1 ? pieceIcon2 : pieceIcon1);
			for (final PointF p : trail)
				canvas.drawBitmap(icon, p.x * cellLength + cellLeft, p.y * cellLength + cellTop, bitmapPaint);
		}

		// Message
		if (message != null) {
			// Dividing by 0.5 doubles each factor, so the main text starts at 30% of the box
			// height and the sub lines at 10%.
			final float textAlign = 0.5f;
			paint.setAntiAlias(true);
			paint.setColor(0xff222222);
			// setColor replaces the whole ARGB value including alpha, so the alpha is applied
			// again after every colour change.
			paint.setAlpha(messageAlpha);
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			canvas.drawRoundRect(messageRect, 8, 8, paint);
			paint.setColor(0xffaabb00);
			paint.setAlpha(messageAlpha);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2);
			canvas.drawRoundRect(messageRect, 8, 8, paint);
			paint.setColor(0xffffffff);
			paint.setAlpha(messageAlpha);
			paint.setStrokeWidth(0);
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(messageRect.height() * (0.15f / textAlign));
			// Shrinks the text by 10% at a time until breakText reports that the whole string fits
			// within 80% of the box width; the sub-line loops below do the same, stopping only
			// when every line given fits.
			while (paint.breakText(message, true, messageRect.width() * 0.8f, null) < message.length())
				paint.setTextSize(paint.getTextSize() * 0.9f);
			final float topY = messageRect.top;
			final float centerX = messageRect.centerX();
			final float centerY = messageRect.centerY();
			// With the main line alone, its baseline is half a text height below the box centre,
			// which roughly centres the text vertically.
			if (subMessage1 == null) {
				canvas.drawText(message, centerX, centerY + paint.getTextSize() * textAlign, paint);
			} else if (subMessage2 == null) {
				canvas.drawText(message, centerX, centerY, paint);
				paint.setTextSize(messageRect.height() * (0.05f / textAlign));
				while (paint.breakText(subMessage1, true, messageRect.width() * 0.8f, null) < subMessage1.length())
					paint.setTextSize(paint.getTextSize() * 0.9f);
				canvas.drawText(subMessage1, centerX, centerY + paint.getTextSize() * (1.25f / textAlign), paint);
			} else if (subMessage3 == null) {
				// The main line moves up to the midpoint between the box top and centre, plus half
				// a text height, leaving the lower half for the sub lines.
				canvas.drawText(message, centerX, (topY + centerY + paint.getTextSize()) * textAlign, paint);
				paint.setTextSize(messageRect.height() * (0.05f / textAlign));
				while (paint.breakText(subMessage1, true, messageRect.width() * 0.8f, null) < subMessage1.length() ||
						paint.breakText(subMessage2, true, messageRect.width() * 0.8f, null) < subMessage2.length())
					paint.setTextSize(paint.getTextSize() * 0.9f);
				canvas.drawText(subMessage1, centerX, centerY + paint.getTextSize() * (0.75f / textAlign), paint);
				canvas.drawText(subMessage2, centerX, centerY + paint.getTextSize() * (1.75f / textAlign), paint);
			} else {
				// Same main-line position as the two-sub-line case; the three sub lines are packed
				// tighter, at 1, 2.5 and 4 text heights below the centre.
				canvas.drawText(message, centerX, (topY + centerY + paint.getTextSize()) * textAlign, paint);
				paint.setTextSize(messageRect.height() * (0.05f / textAlign));
				while (paint.breakText(subMessage1, true, messageRect.width() * 0.8f, null) < subMessage1.length() ||
						paint.breakText(subMessage2, true, messageRect.width() * 0.8f, null) < subMessage2.length() ||
						paint.breakText(subMessage3, true, messageRect.width() * 0.8f, null) < subMessage3.length())
					paint.setTextSize(paint.getTextSize() * 0.9f);
				canvas.drawText(subMessage1, centerX, centerY + paint.getTextSize() * (0.5f / textAlign), paint);
				canvas.drawText(subMessage2, centerX, centerY + paint.getTextSize() * (1.25f / textAlign), paint);
				canvas.drawText(subMessage3, centerX, centerY + paint.getTextSize() * (2f / textAlign), paint);
			}
		}
	}
}
