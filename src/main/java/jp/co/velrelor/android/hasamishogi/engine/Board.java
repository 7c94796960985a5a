/*
 * Keeps a square board of 5 to 9 cells per side for a two-player capture game in a padded
 * one-dimensional array. It generates and checks moves, plays them with captures, and takes them
 * back. Pieces slide orthogonally until a nonempty cell stops them; with variant 1 they may also
 * jump a diagonally adjacent enemy piece, which is then removed. makeMove records every removed
 * square, the capture count and both ends of the move on undoStack, and undoMove pops that record
 * in reverse, so moves must be undone in the opposite order they were made. Repetition filtering
 * replays that history on copies made with the copy constructor, and the end-of-game checks
 * combine piece counts, the move limit and the number of allowed moves.
 */
package jp.co.velrelor.android.hasamishogi.engine;

import java.util.Arrays;

public class Board {
    /**
     * Shared zero-length result that targetsFrom and lastCaptured return when there is nothing to
     * report; callers get the same instance each time.
     */
    public static final int[] EMPTY = new int[0];

    /**
     * Cells per side, limited to 5 through 9 by the main constructor, which keeps the row labels
     * in toString within the full-width digits.
     */
    public final int size;
    /**
     * Move limit: isGameOver ends the game once moveCount reaches it, and it sizes undoStack.
     */
    public final int maxTurns;
    /**
     * A side holding this many pieces or fewer ends the game in isGameOver.
     */
    public final int minPieces;
    // 1: 斜めに隣接する相手石を飛び越せる変則ルール
    public final int variant;
    /**
     * Scratch array shared by targetsFrom, fillAllowedMoves and isRepetition; each call overwrites
     * it, so its contents are copied out or consumed before the next such call.
     */
    private final int[] moveBuffer;
    /**
     * Index offsets for one step in each direction; a row holds size+1 entries, so vertical steps
     * are ±(size+1) and diagonals add one horizontal and one vertical step, e.g. for size 9 stepUp
     * is -10 and diagUpLeft is -11.
     */
    public final int stepLeft;
    public final int stepRight;
    public final int stepUp;
    public final int stepDown;
    public final int diagUpLeft;
    public final int diagUpRight;
    public final int diagDownLeft;
    public final int diagDownRight;
    // 0: 空き, 1 / -1: 各プレイヤーの石, 2: 取り判定中の印, 9: 盤外
    public final int[] cells;
    /**
     * Side to move, 1 or -1, matching the piece values in cells; makeMove negates it and undoMove
     * restores it from the moved piece.
     */
    public int turn = 0;
    /**
     * Moves played since reset; fillAllowedMoves undoes exactly this many moves to rebuild the
     * game history.
     */
    public int moveCount;
    /**
     * Pieces left for side 1 (value 1) and side -1; captures made by the other side are subtracted
     * here.
     */
    public int player1Pieces;
    public int player2Pieces;
    /**
     * For each move, makeMove pushes the captured squares, then the capture count, the landing
     * square and the origin square; the length allows three entries per move up to maxTurns plus
     * one per piece of both sides.
     */
    public final int[] undoStack;
    /**
     * Number of used undoStack entries; zero right after reset.
     */
    public int undoTop;

    /**
     * First and last playable indices, cellIndex(0,0) and cellIndex(size-1,size-1); the padding
     * cells between them hold 9, so scans over this range pass over them.
     */
    public final int start;
    /**
     * Last cell of the top row, cellIndex(size-1,0), and first cell of the bottom row,
     * cellIndex(0,size-1); for size 5 they are 11 and 31, with start 7 and end 35.
     */
    public final int topRowEnd;
    public final int lastRowStart;
    public final int end;

    public Board(int aSize, int aTurn, int aMaxTurns, int aMinPieces, int aVariant) {
        // Sizes outside 5 to 9 throw before any field is set.
        if (aSize > 9 || aSize < 5) throw new RuntimeException("Invalid size:" + aSize);
        size = aSize;
        maxTurns = aMaxTurns;
        minPieces = aMinPieces;
        variant = aVariant;
        stepLeft = -1;
        stepRight = 1;
        stepUp = -(size + 1);
        stepDown = size + 1;
        diagUpLeft = stepLeft + stepUp;
        diagUpRight = stepRight + stepUp;
        diagDownLeft = stepLeft + stepDown;
        diagDownRight = stepRight + stepDown;
        start = size + 2;
        topRowEnd = size * 2 + 1;
        lastRowStart = (size + 1) * (size + 1) - size;
        end = (size + 1) * (size + 1) - 1;
        // size+2 rows of size+1 entries: rows 0 and size+1 and column 0 of every row are padding,
        // and that single column serves as both left and right edge because the cell right of
        // x=size-1 is column 0 of the next row. The one extra entry lets a two-step diagonal jump
        // from cellIndex(size-2,size-2) land on index (size+1)*(size+2), the last one, instead of
        // past the array.
        cells = new int[(size + 1) * (size + 2) + 1];
        undoStack = new int[maxTurns * 3 + size * 2];
        moveBuffer = new int[(size + 1) * size * 4];
        // reset fills cells and all counters, so a new board starts at the opening position.
        reset(aTurn);
    }

    /**
     * Copies every array, so moves and undos on the copy leave the source untouched; copying the
     * undo stack lets fillAllowedMoves undo a copy back through the whole game.
     */
    public Board(Board aSource) {
        size = aSource.size;
        maxTurns = aSource.maxTurns;
        minPieces = aSource.minPieces;
        variant = aSource.variant;
        stepLeft = aSource.stepLeft;
        stepUp = aSource.stepUp;
        stepRight = aSource.stepRight;
        diagUpLeft = aSource.diagUpLeft;
        diagUpRight = aSource.diagUpRight;
        diagDownLeft = aSource.diagDownLeft;
        stepDown = aSource.stepDown;
        diagDownRight = aSource.diagDownRight;
        start = aSource.start;
        topRowEnd = aSource.topRowEnd;
        lastRowStart = aSource.lastRowStart;
        end = aSource.end;
        cells = new int[aSource.cells.length];
        System.arraycopy(aSource.cells, 0, cells, 0, cells.length);
        turn = aSource.turn;
        moveCount = aSource.moveCount;
        player1Pieces = aSource.player1Pieces;
        player2Pieces = aSource.player2Pieces;
        undoStack = new int[aSource.undoStack.length];
        System.arraycopy(aSource.undoStack, 0, undoStack, 0, undoStack.length);
        undoTop = aSource.undoTop;
        moveBuffer = new int[aSource.moveBuffer.length];
        System.arraycopy(aSource.moveBuffer, 0, moveBuffer, 0, moveBuffer.length);
    }

    public void reset(int aTurn) {
        // Every entry becomes the padding value 9 first, so only the playable cells written below
        // differ from it.
        Arrays.fill(cells, 9);
        for (int i = 0; i < size; i++) {
            for (int j = 0; j < size; j++) {
                // Row y=0 gets side -1's pieces and row y=size-1 side 1's, size pieces each; every
                // other playable cell is empty.
                cells[cellIndex(i, j)] = j == 0
                        ? -1
                        : j == size - 1 ? 1 : 0;
            }
        }
        turn = aTurn;
        moveCount = 0;
        player1Pieces = size;
        player2Pieces = size;
        // Clearing undoTop drops all history, so undoMove, lastMove and lastCaptured see no
        // earlier moves.
        undoTop = 0;
    }

    public int getSize() {
        return size;
    }

    public int cellIndex(int x, int y) {
        // Both coordinates are shifted by one past the padding; for size 9, (0,0) gives 11 and
        // (8,8) gives 99.
        return (y + 1) * (size + 1) + (x + 1);
    }

    public int columnOf(int index) {
        // Inverse of cellIndex for playable indices; a padding-column index gives -1.
        return index % (size + 1) - 1;
    }

    public int rowOf(int index) {
        // Row from 0; for size 9, index 99 gives 99/10-1 = 8.
        return index / (size + 1) - 1;
    }

    public int cellAt(int aIndex) {
        return cells[aIndex];
    }

    public int getTurn() {
        return turn;
    }

    public int getMoveCount() {
        return moveCount;
    }

    public int getPlayer1Pieces() {
        return player1Pieces;
    }

    public int getPlayer2Pieces() {
        return player2Pieces;
    }

    public boolean isOwnPiece(int index) {
        // The range check runs first, so an out-of-range index returns false before cells is read.
        return start <= index && index <= end && cells[index] == turn;
    }

    public boolean canMove(int src, int dst) {
        // Requires src to hold a piece of the side to move and dst to be an empty cell; dst must
        // be a valid array index. Slides walk from src while cells stay empty, so a piece or the
        // padding value 9 stops them, and dst matches only if reached before that stop.
        if (start <= src && src <= end && cells[src] == turn && cells[dst] == 0) {
            // A jump needs the diagonal neighbour to be an enemy piece and the square beyond it
            // empty; a jump that would leave the board fails because padding holds 9 there, not 0.
            if (variant == 1) {
                if (dst == src + diagUpLeft + diagUpLeft && cells[src + diagUpLeft] == -turn && cells[src + diagUpLeft + diagUpLeft] == 0) {
                    return true;
                } else if (dst == src + diagUpRight + diagUpRight && cells[src + diagUpRight] == -turn && cells[src + diagUpRight + diagUpRight] == 0) {
                    return true;
                } else if (dst == src + diagDownLeft + diagDownLeft && cells[src + diagDownLeft] == -turn && cells[src + diagDownLeft + diagDownLeft] == 0) {
                    return true;
                } else if (dst == src + diagDownRight + diagDownRight && cells[src + diagDownRight] == -turn && cells[src + diagDownRight + diagDownRight] == 0) {
                    return true;
                }
            }
            for (int j = src + stepLeft; cells[j] == 0; j += stepLeft) {
                if (dst == j) return true;
            }
            for (int j = src + stepRight; cells[j] == 0; j += stepRight) {
                if (dst == j) return true;
            }
            for (int j = src + stepUp; cells[j] == 0; j += stepUp) {
                if (dst == j) return true;
            }
            for (int j = src + stepDown; cells[j] == 0; j += stepDown) {
                if (dst == j) return true;
            }
        }
        return false;
    }

    public boolean isLegalMove(int src, int dst) {
        // isRepetition, which replays history, runs only when canMove has already passed.
        return canMove(src, dst) && !isRepetition(src, dst);
    }

    /**
     * Does not range-check src or filter repetitions. It collects slide targets, then jump targets
     * in variant 1, into moveBuffer and returns a new array of exactly count entries, or EMPTY
     * when the square is not the mover's or nothing is reachable.
     */
    public int[] targetsFrom(int src) {
        int[] result;
        if (cells[src] != turn) {
            result = EMPTY;
        } else {
            int[] moves = moveBuffer;
            int count = 0;
            for (int j = src + stepLeft; cells[j] == 0; j += stepLeft) {
                moves[count++] = j;
            }
            for (int j = src + stepRight; cells[j] == 0; j += stepRight) {
                moves[count++] = j;
            }
            for (int j = src + stepUp; cells[j] == 0; j += stepUp) {
                moves[count++] = j;
            }
            for (int j = src + stepDown; cells[j] == 0; j += stepDown) {
                moves[count++] = j;
            }
            if (variant == 1) {
                if (cells[src + diagUpLeft] == -turn && cells[src + diagUpLeft + diagUpLeft] == 0) {
                    moves[count++] = src + diagUpLeft + diagUpLeft;
                }
                if (cells[src + diagUpRight] == -turn && cells[src + diagUpRight + diagUpRight] == 0) {
                    moves[count++] = src + diagUpRight + diagUpRight;
                }
                if (cells[src + diagDownLeft] == -turn && cells[src + diagDownLeft + diagDownLeft] == 0) {
                    moves[count++] = src + diagDownLeft + diagDownLeft;
                }
                if (cells[src + diagDownRight] == -turn && cells[src + diagDownRight + diagDownRight] == 0) {
                    moves[count++] = src + diagDownRight + diagDownRight;
                }
            }
            if (count == 0) {
                result = EMPTY;
            } else {
                result = new int[count];
                System.arraycopy(moves, 0, result, 0, count);
            }
        }
        return result;
    }

    /**
     * Writes moves as (src, dst) pairs and returns the number of ints written, twice the number of
     * moves. Until three moves have been played every move from fillAllMoves passes; after that a
     * move is dropped when the cells it produces equal any earlier position of the game.
     */
    public int fillAllowedMoves(int[] moves) {
        int count = 0;
        if (moveCount < 3) {
            count = fillAllMoves(moves);
        } else {
            // moves may be moveBuffer itself, as isRepetition passes it; each pair is read before
            // any pair is written at the same or a later place, so filtering in place keeps every
            // kept pair intact.
            int[] allMoves = moveBuffer;
            int allMoveCount = fillAllMoves(allMoves);
            if (allMoveCount != 0) {
                // 過去の局面と同一になる手を除外する
                int[][] history = new int[moveCount][];
                // Undoing a copy moveCount times yields the position before the last move first
                // and the starting position last; the current position is not in history, and only
                // cell contents are compared, not the side to move.
                Board work = new Board(this);
                for (int i = 0; i < history.length; i++) {
                    work.undoMove();
                    history[i] = Arrays.copyOf(work.cells, work.cells.length);
                }
                // The first copy was undone to the start, so a fresh copy of the current position
                // is needed to try each move.
                work = new Board(this);
                for (int i = 0; i < allMoveCount; ) {
                    int src = allMoves[i++];
                    int dst = allMoves[i++];
                    // Each candidate is applied and then undone on the same copy, so every trial
                    // starts from the current position.
                    work.makeMove(src, dst);
                    boolean repetition = false;
                    for (int j = 0; j < history.length; j++) {
                        if (Arrays.equals(work.cells, history[j])) {
                            repetition = true;
                            break;
                        }
                    }
                    if (!repetition) {
                        moves[count++] = src;
                        moves[count++] = dst;
                    }
                    work.undoMove();
                }
            }
        }
        return count;
    }

    /**
     * Scans playable indices in ascending order and, for each piece of the side to move, writes
     * slides left, right, up and down, then jumps, with no repetition check. Returns the ints
     * written, two per move; moves has to hold all the pairs.
     */
    public int fillAllMoves(int[] moves) {
        int count = 0;
        for (int i = start; i <= end; i++) {
            if (cells[i] == turn) {
                // 飛車
                for (int j = i + stepLeft; cells[j] == 0; j += stepLeft) {
                    moves[count++] = i;
                    moves[count++] = j;
                }
                for (int j = i + stepRight; cells[j] == 0; j += stepRight) {
                    moves[count++] = i;
                    moves[count++] = j;
                }
                for (int j = i + stepUp; cells[j] == 0; j += stepUp) {
                    moves[count++] = i;
                    moves[count++] = j;
                }
                for (int j = i + stepDown; cells[j] == 0; j += stepDown) {
                    moves[count++] = i;
                    moves[count++] = j;
                }
                // 角（隣接飛び越しルール）
                if (variant == 1) {
                    if (cells[i + diagUpLeft] == -turn && cells[i + diagUpLeft + diagUpLeft] == 0) {
                        moves[count++] = i;
                        moves[count++] = i + diagUpLeft + diagUpLeft;
                    }
                    if (cells[i + diagUpRight] == -turn && cells[i + diagUpRight + diagUpRight] == 0) {
                        moves[count++] = i;
                        moves[count++] = i + diagUpRight + diagUpRight;
                    }
                    if (cells[i + diagDownLeft] == -turn && cells[i + diagDownLeft + diagDownLeft] == 0) {
                        moves[count++] = i;
                        moves[count++] = i + diagDownLeft + diagDownLeft;
                    }
                    if (cells[i + diagDownRight] == -turn && cells[i + diagDownRight + diagDownRight] == 0) {
                        moves[count++] = i;
                        moves[count++] = i + diagDownRight + diagDownRight;
                    }
                }
            }
        }
        return count;
    }

    /**
     * Same enumeration as fillAllMoves, but counting instead of storing, so the result is the
     * number of moves rather than of ints.
     */
    public int countAllMoves() {
        int count = 0;
        for (int i = start; i <= end; i++) {
            if (cells[i] == turn) {
                // 飛車
                for (int j = i + stepLeft; cells[j] == 0; j += stepLeft) {
                    count++;
                }
                for (int j = i + stepRight; cells[j] == 0; j += stepRight) {
                    count++;
                }
                for (int j = i + stepUp; cells[j] == 0; j += stepUp) {
                    count++;
                }
                for (int j = i + stepDown; cells[j] == 0; j += stepDown) {
                    count++;
                }
                // 角（隣接飛び越しルール）
                if (variant == 1) {
                    if (cells[i + diagUpLeft] == -turn && cells[i + diagUpLeft + diagUpLeft] == 0) {
                        count++;
                    }
                    if (cells[i + diagUpRight] == -turn && cells[i + diagUpRight + diagUpRight] == 0) {
                        count++;
                    }
                    if (cells[i + diagDownLeft] == -turn && cells[i + diagDownLeft + diagDownLeft] == 0) {
                        count++;
                    }
                    if (cells[i + diagDownRight] == -turn && cells[i + diagDownRight + diagDownRight] == 0) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    public int countAllowedMoves() {
        // Uses a new 360-int buffer and halves the returned int count to get the number of allowed
        // moves; after three moves each call replays the game history.
        return fillAllowedMoves(new int[20 * 9 * 2]) / 2;
    }

    /**
     * Returns true only for a move that fillAllMoves lists but fillAllowedMoves drops; a move that
     * is not possible at all gives false, so isLegalMove relies on canMove to reject it.
     */
    public boolean isRepetition(int src, int dst) {
        boolean result = false;
        int[] allMoves = moveBuffer;
        int allMoveCount = fillAllMoves(allMoves);
        boolean legal = false;
        for (int i = 0; i < allMoveCount; ) {
            int allowedSrc = allMoves[i++];
            int allowedDst = allMoves[i++];
            if (src == allowedSrc && dst == allowedDst) {
                legal = true;
                break;
            }
        }
        if (legal) {
            // fillAllowedMoves reuses moveBuffer and overwrites the list just scanned, which is no
            // longer needed.
            int[] moves = moveBuffer;
            // This local counts ints in the filtered list and hides the field of the same name.
            int moveCount = fillAllowedMoves(moves);

            boolean repetition = true;
            for (int i = 0; i < moveCount; ) {
                int allowedSrc = moves[i++];
                int allowedDst = moves[i++];
                if (src == allowedSrc && dst == allowedDst) {
                    repetition = false;
                    break;
                }
            }
            result = repetition;
        }
        return result;
    }

    /**
     * Does no validation, so the move should pass canMove or come from a move list. Places the
     * piece, removes enclosed groups and then sandwiched lines, then in variant 1 the jumped
     * piece. Each removed square is pushed before the count, landing and origin so undoMove can
     * pop them in reverse. Returns the number of pieces removed.
     */
    public int makeMove(int src, int dst) {
        cells[src] = 0;
        cells[dst] = turn;
        int captureCount = captureAdjacent(dst) + captureSandwiched(dst);
        if (variant == 1) {
            // The nonzero check skips a jumped piece already removed as part of an enclosed group
            // above, so it is neither counted nor pushed twice.
            if (dst == src + diagUpLeft + diagUpLeft && cells[src + diagUpLeft] != 0) {
                // 飛び越した石を取る
                captureCount++;
                cells[src + diagUpLeft] = 0;
                undoStack[undoTop++] = src + diagUpLeft;
            } else if (dst == src + diagUpRight + diagUpRight && cells[src + diagUpRight] != 0) {
                // 飛び越した石を取る
                captureCount++;
                cells[src + diagUpRight] = 0;
                undoStack[undoTop++] = src + diagUpRight;
            } else if (dst == src + diagDownLeft + diagDownLeft && cells[src + diagDownLeft] != 0) {
                // 飛び越した石を取る
                captureCount++;
                cells[src + diagDownLeft] = 0;
                undoStack[undoTop++] = src + diagDownLeft;
            } else if (dst == src + diagDownRight + diagDownRight && cells[src + diagDownRight] != 0) {
                // 飛び越した石を取る
                captureCount++;
                cells[src + diagDownRight] = 0;
                undoStack[undoTop++] = src + diagDownRight;
            }
        }
        // undoMove, lastMove and lastCaptured read these back with the origin on top, the landing
        // square below it and the count third.
        undoStack[undoTop++] = captureCount;
        undoStack[undoTop++] = dst;
        undoStack[undoTop++] = src;

        // Captures by side 1 reduce side -1's count, and the other way round.
        if (captureCount > 0) {
            if (turn == 1) {
                player2Pieces -= captureCount;
            } else {
                player1Pieces -= captureCount;
            }
        }
        moveCount++;
        turn = -turn;
        return captureCount;
    }

    /**
     * 引数の位置に石が移動したときに隣接する敵の石を取る
     *
     * @param location 移動後の位置
     */
    private int captureAdjacent(int location) {
        // Each orthogonal enemy neighbour is tested in turn; before the next direction, the cells
        // marked 2 are either all removed and pushed or all turned back into enemy pieces, so no
        // mark outlives this method. A neighbour removed by an earlier direction is 0 and is
        // skipped.
        int captured = 0;
        int opponent = -turn;
        // 左にある敵の石を取る
        if (cells[location + stepLeft] == opponent) {
            // isCapturedGroup can stop early and leave only part of the group marked; both
            // branches scan the whole playable range for marks, so a partial marking is undone
            // too.
            if (isCapturedGroup(location + stepLeft)) {
                // 囲んでいる全ての敵の石を取る
                for (int j = start; j <= end; j++) {
                    if (cells[j] == 2) {
                        captured++;
                        cells[j] = 0;
                        undoStack[undoTop++] = j;
                    }
                }
            } else {
                // 囲んでいない敵の石は元の状態に戻す
                for (int j = start; j <= end; j++) {
                    if (cells[j] == 2) {
                        cells[j] = opponent;
                    }
                }
            }
        }
        // 右にある敵の石を取る
        if (cells[location + stepRight] == opponent) {
            if (isCapturedGroup(location + stepRight)) {
                // 囲んでいる全ての敵の石を取る
                for (int j = start; j <= end; j++) {
                    if (cells[j] == 2) {
                        captured++;
                        cells[j] = 0;
                        undoStack[undoTop++] = j;
                    }
                }
            } else {
                // 囲んでいない敵の石は元の状態に戻す
                for (int j = start; j <= end; j++) {
                    if (cells[j] == 2) {
                        cells[j] = opponent;
                    }
                }
            }
        }
        // 上にある敵の石を取る
        if (cells[location + stepUp] == opponent) {
            if (isCapturedGroup(location + stepUp)) {
                // 囲んでいる全ての敵の石を取る
                for (int j = start; j <= end; j++) {
                    if (cells[j] == 2) {
                        captured++;
                        cells[j] = 0;
                        undoStack[undoTop++] = j;
                    }
                }
            } else {
                // 囲んでいない敵の石は元の状態に戻す
                for (int j = start; j <= end; j++) {
                    if (cells[j] == 2) {
                        cells[j] = opponent;
                    }
                }
            }
        }
        // 下にある敵の石を取る
        if (cells[location + stepDown] == opponent) {
            if (isCapturedGroup(location + stepDown)) {
                // 囲んでいる全ての敵の石を取る
                for (int j = start; j <= end; j++) {
                    if (cells[j] == 2) {
                        captured++;
                        cells[j] = 0;
                        undoStack[undoTop++] = j;
                    }
                }
            } else {
                // 囲んでいない敵の石は元の状態に戻す
                for (int j = start; j <= end; j++) {
                    if (cells[j] == 2) {
                        cells[j] = opponent;
                    }
                }
            }
        }
        return captured;
    }

    // 敵の石の塊に印を付けながら、空きマスに接していなければ true を返す（盤外は囲みとみなす）
    private boolean isCapturedGroup(int location) {
        // Marking the cell 2 before recursing makes later visits see a nonzero non-enemy value,
        // which counts as enclosing, so recursion ends; && stops at the first false and leaves the
        // rest unmarked. Example: a lone enemy at (0,0) with mover pieces at (1,0) and (0,1) has
        // padding left and up and mover pieces right and down, so the result is true.
        int opponent = -turn;
        cells[location] = 2;
        return (cells[location + stepLeft] == opponent ? isCapturedGroup(location + stepLeft) : cells[location + stepLeft] != 0)
                && (cells[location + stepRight] == opponent ? isCapturedGroup(location + stepRight) : cells[location + stepRight] != 0)
                && (cells[location + stepUp] == opponent ? isCapturedGroup(location + stepUp) : cells[location + stepUp] != 0)
                && (cells[location + stepDown] == opponent ? isCapturedGroup(location + stepDown) : cells[location + stepDown] != 0);
    }

    /**
     * For each direction with an enemy neighbour, walks over the consecutive enemy pieces; if the
     * next cell holds a mover's piece, walks back removing and pushing each one, while padding
     * does not close a line. Example in one row: the mover lands at x=4, enemies at x=3 and x=2,
     * mover at x=1; the walk stops at x=1, then x=2 and x=3 are removed and the walk back halts at
     * x=4. Runs after captureAdjacent, so squares cleared there read as empty.
     */
    private int captureSandwiched(int location) {
        int current = turn;
        int opponent = -turn;
        int captured = 0;
        // 左: 連続した相手石を自石で挟んでいたら取る
        if (cells[location + stepLeft] == opponent) {
            // 相手石の並びの先が自石であること
            int j = location + stepLeft;
            while (cells[j += stepLeft] == opponent) {
            }
            if (cells[j] == current) {
                // 挟んだ相手石を取る
                j -= stepLeft;
                while (cells[j] == opponent) {
                    captured++;
                    cells[j] = 0;
                    undoStack[undoTop++] = j;
                    j -= stepLeft;
                }
            }
        }
        // 右
        if (cells[location + stepRight] == opponent) {
            int j = location + stepRight;
            while (cells[j += stepRight] == opponent) {
            }
            if (cells[j] == current) {
                j -= stepRight;
                while (cells[j] == opponent) {
                    captured++;
                    cells[j] = 0;
                    undoStack[undoTop++] = j;
                    j -= stepRight;
                }
            }
        }
        // 上
        if (cells[location + stepUp] == opponent) {
            int j = location + stepUp;
            while (cells[j += stepUp] == opponent) {
            }
            if (cells[j] == current) {
                j -= stepUp;
                while (cells[j] == opponent) {
                    captured++;
                    cells[j] = 0;
                    undoStack[undoTop++] = j;
                    j -= stepUp;
                }
            }
        }
        // 下
        if (cells[location + stepDown] == opponent) {
            int j = location + stepDown;
            while (cells[j += stepDown] == opponent) {
            }
            if (cells[j] == current) {
                j -= stepDown;
                while (cells[j] == opponent) {
                    captured++;
                    cells[j] = 0;
                    undoStack[undoTop++] = j;
                    j -= stepDown;
                }
            }
        }
        return captured;
    }

    public int undoMove() {
        // Returns 0 and changes nothing when no move is recorded.
        int result = 0;
        if (undoTop != 0) {
            // The first value popped is the origin, pushed last by makeMove, and is held in dst;
            // the second is the landing square, held in src. Reading turn from the landing square
            // makes the mover the side to move again before the piece goes back.
            int dst = undoStack[--undoTop];
            int src = undoStack[--undoTop];
            int captured = undoStack[--undoTop];
            turn = cells[src];
            cells[src] = 0;
            cells[dst] = turn;
            if (captured > 0) {
                for (int i = 0; i < captured; i++) {
                    // Captured squares belonged to the opponent of the restored mover, so each
                    // gets -turn; they are popped in reverse push order.
                    cells[undoStack[--undoTop]] = -turn;
                }
                if (turn == 1) {
                    player2Pieces += captured;
                } else {
                    player1Pieces += captured;
                }
            }
            moveCount--;
            result = captured;
        }
        return result;
    }

    public int[] lastMove() {
        // Returns {origin, landing} of the latest move, or null with no history; toString marks
        // index 0 as the vacated square and index 1 as the landing square.
        if (undoTop == 0) return null;
        return new int[]{undoStack[undoTop - 1], undoStack[undoTop - 2]};
    }

    // 直前の手で取った石の位置
    public int[] lastCaptured() {
        // The count lies third from the top with the captured squares right below it, latest
        // pushed first; a count of 2 reads undoStack[undoTop-4] and undoStack[undoTop-5]. A move
        // without captures gives a new zero-length array.
        if (undoTop == 0) return EMPTY;
        int[] result = new int[undoStack[undoTop - 3]];
        for (int i = 0; i < result.length; i++) {
            result[i] = undoStack[undoTop - 4 - i];
        }
        return result;
    }

    public boolean isGameOver() {
        // Needs no move generation: a side at or below minPieces, or the move limit reached.
        return player1Pieces <= minPieces
                || player2Pieces <= minPieces
                || moveCount >= maxTurns;
    }

    public boolean isGameOverWithNoMoves() {
        // Adds a side to move with no allowed moves, which replays the history through
        // countAllowedMoves and so costs more than isGameOver.
        return player1Pieces <= minPieces
                || player2Pieces <= minPieces
                || moveCount >= maxTurns
                || countAllowedMoves() == 0;
    }

    // 1: P1の勝ち, -1: P2の勝ち, 0: 引き分け, 9: 対局中
    public int result() {
        // With no allowed moves the side to move loses: the result becomes 1 when side -1 is stuck
        // and keeps its initial -1 when side 1 is stuck. Otherwise the piece counts decide, also
        // when the move limit ended the game; the second comparison only passes for equal counts,
        // e.g. 4 and 4 give 0.
        int result = -1;
        if (isGameOverWithNoMoves()) {
            if (countAllowedMoves() == 0) {
                // 手詰り（負け）
                if (turn != 1) {
                    result = 1;
                }
            } else if (player1Pieces > player2Pieces) {
                result = 1;
            } else if (player1Pieces >= player2Pieces) {
                result = 0;
            } else {
                result = -1;
            }
        } else {
            result = 9;
        }
        return result;
    }

    /**
     * Draws a text grid with CRLF line ends: move count, a star before the side to move, then ▲
     * for side 1 and ▽ for side -1. The landing square of the last move gets ├ in place of │
     * before its piece, and the origin shows ＊ while it is still empty.
     */
    @Override
    public String toString() {
        int[] history = lastMove();
        StringBuffer sb = new StringBuffer();
        sb.append("[" + moveCount + "]" + "\r\n");
        sb.append(turn == 1 ? "  *" : "   ").append("P1: " + getPlayer1Pieces() + "\r\n");
        sb.append(turn == -1 ? "  *" : "   ").append("P2: " + getPlayer2Pieces() + "\r\n\r\n");

        sb.append("  ");
        for (int i = 0; i < size; i++) {
            // Adds i to the code of ａ, so column 0 is ａ and each later column takes the next
            // full-width letter; rows below are labelled the same way from １.
            sb.append("  ").append((char) ('ａ' + (char) i));
        }
        for (int j = 0; j < size; j++) {
            sb.append("\r\n");
            sb.append("  ");
            for (int i = 0; i < size; i++) {
                sb.append("┼─");
            }
            sb.append("┤");
            sb.append("\r\n");

            sb.append((char) ('１' + (char) j));
            for (int i = 0; i < size; i++) {
                int index = cellIndex(i, j);
                boolean isLastMoveSrc = history != null && history[0] == index;
                boolean isLastMoveDst = history != null && history[1] == index;
                switch (cells[index]) {
                    case -1:
                        sb.append(isLastMoveDst ? "├▽" : "│▽");
                        break;
                    case 1:
                        sb.append(isLastMoveDst ? "├▲" : "│▲");
                        break;
                    default:
                        sb.append(isLastMoveSrc ? "│＊" : "│  ");
                }
            }
            sb.append("│");
        }
        sb.append("\r\n");
        sb.append("  ");
        for (int i = 0; i < size; i++) {
            sb.append("┴─");
        }
        sb.append("┘");
        sb.append("\r\n");
        return sb.toString();
    }
}
