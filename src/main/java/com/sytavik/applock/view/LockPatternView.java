/*
 * Turns touches on a 3x3 grid into an ordered list of cells and draws it. onSizeChanged fixes the
 * square grid's cell size and origin, which hit testing and drawing both use. onTouchEvent maps
 * each touch point, including the batched history points, to a cell. addCellAt adds the cell and
 * any cell jumped over, and fires the listener. onDraw joins the cell centres with a line and
 * colours the drawn cells, in red-like colours when the mode is Wrong. Patterns are stored as
 * digit strings through patternToString and parsePattern.
 */
package com.sytavik.applock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.sytavik.applock.util.PrefUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A 3x3 pattern grid drawn by touch. A drawing starts on the first cell touched and is reported
 * when the finger lifts. It stays on screen until clearPattern() or the next touch.
 */
public class LockPatternView extends View {

    public enum DisplayMode {
        /**
         * onDraw only checks for Wrong, so Animate is drawn like Correct.
         */
        Correct, Animate, Wrong
    }

    /**
     * Order of calls: onPatternStart with the first cell, then onPatternCellAdded for each cell
     * including filled-in middles, then onPatternDetected when the finger lifts. The list passed
     * is the view's own and is cleared on the next touch, so copy it to keep it.
     */
    public interface OnPatternListener {
        void onPatternStart();
        void onPatternCleared();
        void onPatternCellAdded(List<Cell> pattern);
        void onPatternDetected(List<Cell> pattern);
    }

    /**
     * One grid cell. Cells are equal when row and column are, so drawn lists compare with equals.
     */
    public static class Cell {
        public final int row;
        public final int column;

        public Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Cell && ((Cell) o).row == row && ((Cell) o).column == column;
        }

        @Override
        public int hashCode() {
            // Equals the cell's index 0 to 8, the same digit patternToString writes, and is
            // consistent with equals.
            return row * 3 + column;
        }
    }

    /**
     * The cells in drawing order; drawn mirrors which cells it holds, for quick checks. The two
     * are always cleared together.
     */
    private final List<Cell> pattern = new ArrayList<Cell>();
    private final boolean[][] drawn = new boolean[3][3];
    private DisplayMode displayMode = DisplayMode.Correct;
    private OnPatternListener listener;
    private boolean inputEnabled = true;
    private boolean drawing;
    /**
     * The last finger position, to which the line from the final cell is stretched while drawing.
     */
    private float touchX, touchY;

    /**
     * Set in onSizeChanged; until then cellSize is 0, and hitCell finds no cell.
     */
    private float cellSize, originX, originY;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int ringColor = 0x80FFFFFF;
    private int pathColor = Color.WHITE;
    private int wrongColor = 0xFFFF4040;

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
    }

    /**
     * The unlock screens (true) draw in the colours of the applied theme, saved by ThemeFragment;
     * the setup screen (false) keeps the plain white and red.
     */
    public void setIsUnLock(boolean isUnLock) {
        // The defaults are restored first, so switching from unlock back to setup does not keep
        // theme colours.
        pathColor = Color.WHITE;
        wrongColor = 0xFFFF4040;
        if (isUnLock) {
            pathColor = themeColor("default_theme_presscolor", pathColor);
            wrongColor = themeColor("default_theme_errorcolor", wrongColor);
        }
        invalidate();
    }

    private int themeColor(String key, int fallback) {
        String value = PrefUtil.getString(getContext(), key);
        if (TextUtils.isEmpty(value)) {
            return fallback;
        }
        try {
            // Stored colours may come with or without '#': "FF4040" is read as "#FF4040"; anything
            // unparseable falls back.
            return Color.parseColor(value.startsWith("#") ? value : "#" + value);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        invalidate();
    }

    public void enableInput() {
        inputEnabled = true;
    }

    public void disableInput() {
        // While disabled, onTouchEvent returns false, so touches are neither drawn nor consumed.
        inputEnabled = false;
    }

    public void clearPattern() {
        resetCells();
        invalidate();
        if (listener != null) {
            // Only this public clear notifies the listener; the resets on touch-down and on cancel
            // stay silent.
            listener.onPatternCleared();
        }
    }

    private void resetCells() {
        pattern.clear();
        for (boolean[] row : drawn) {
            Arrays.fill(row, false);
        }
        // Resetting the mode keeps a new drawing from starting in the wrong colour.
        displayMode = DisplayMode.Correct;
        drawing = false;
    }

    /** Cell indexes row * 3 + column as digits, e.g. "0124". */
    public static String patternToString(List<Cell> cells) {
        StringBuilder sb = new StringBuilder();
        for (Cell cell : cells) {
            // An L down the left column and along the bottom, (0,0),(1,0),(2,0),(2,1), gives
            // "0367".
            sb.append(cell.row * 3 + cell.column);
        }
        return sb.toString();
    }

    public static List<Cell> parsePattern(String text) {
        List<Cell> cells = new ArrayList<Cell>();
        if (text != null) {
            for (int i = 0; i < text.length(); i++) {
                // Each digit d maps back to row d/3 and column d%3, so '7' becomes (2,1); a null
                // text gives an empty list.
                int index = text.charAt(i) - '0';
                cells.add(new Cell(index / 3, index % 3));
            }
        }
        return cells;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        int width = w - getPaddingLeft() - getPaddingRight();
        int height = h - getPaddingTop() - getPaddingBottom();
        // The grid is square, using the smaller side. For a 300x300 view without padding, cells
        // are 100 wide with centres at 50, 150 and 250, and a wider view centres the grid
        // horizontally.
        cellSize = Math.min(width, height) / 3f;
        originX = getPaddingLeft() + (width - cellSize * 3) / 2;
        originY = getPaddingTop() + (height - cellSize * 3) / 2;
        // Strokes scale with the cell but never go below 2 and 4 pixels: a 100-pixel cell gives
        // 2.5 and about 8.3.
        ringPaint.setStrokeWidth(Math.max(2f, cellSize / 40));
        linePaint.setStrokeWidth(Math.max(4f, cellSize / 12));
    }

    private float centerX(int column) {
        return originX + cellSize * column + cellSize / 2;
    }

    private float centerY(int row) {
        return originY + cellSize * row + cellSize / 2;
    }

    /** The cell whose circle (a little enlarged) holds the point, or null. */
    private Cell hitCell(float x, float y) {
        // Points left of or above the grid are rejected here, because the int cast below truncates
        // toward zero and would map -0.5 to column 0.
        if (x < originX || y < originY || cellSize <= 0) {
            return null;
        }
        int column = (int) ((x - originX) / cellSize);
        int row = (int) ((y - originY) / cellSize);
        if (column > 2 || row > 2) {
            return null;
        }
        float dx = x - centerX(column);
        float dy = y - centerY(row);
        // The hit radius of 0.36 of a cell is larger than the drawn ring of 0.3, so touches just
        // outside a ring still count, while the corners between circles do not.
        float hitRadius = cellSize * 0.36f;
        return dx * dx + dy * dy <= hitRadius * hitRadius ? new Cell(row, column) : null;
    }

    private void addCellAt(float x, float y) {
        Cell cell = hitCell(x, y);
        // A cell already taken is never added twice, so a pattern holds at most nine cells.
        if (cell == null || drawn[cell.row][cell.column]) {
            return;
        }
        // A straight jump over a cell (0 to 2, 0 to 8, 3 to 5 ...) takes the cell in between.
        if (!pattern.isEmpty()) {
            Cell last = pattern.get(pattern.size() - 1);
            int dr = cell.row - last.row;
            int dc = cell.column - last.column;
            // Both steps even means each is -2, 0 or 2, so halving gives the middle: from (0,0) to
            // (2,2) adds (1,1), and from (0,0) to (2,1) adds nothing. The 0,0 case cannot occur,
            // because the cell would already be drawn.
            if (dr % 2 == 0 && dc % 2 == 0 && !drawn[last.row + dr / 2][last.column + dc / 2]) {
                addCell(new Cell(last.row + dr / 2, last.column + dc / 2));
            }
        }
        addCell(cell);
    }

    private void addCell(Cell cell) {
        drawn[cell.row][cell.column] = true;
        pattern.add(cell);
        if (listener != null) {
            // The start event fires only for the first cell, including when that cell was added as
            // a jumped-over middle.
            if (pattern.size() == 1) {
                listener.onPatternStart();
            }
            listener.onPatternCellAdded(pattern);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!inputEnabled || !isEnabled()) {
            return false;
        }
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each new touch clears the previous drawing, so a pattern stays visible only
                // until the next touch.
                resetCells();
                drawing = true;
                addCellAt(touchX, touchY);
                break;
            case MotionEvent.ACTION_MOVE:
                if (drawing) {
                    // Moves are batched; walking the history points keeps a fast swipe from
                    // skipping cells it crossed.
                    for (int i = 0; i < event.getHistorySize(); i++) {
                        addCellAt(event.getHistoricalX(i), event.getHistoricalY(i));
                    }
                    addCellAt(touchX, touchY);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (drawing) {
                    drawing = false;
                    // A touch that never hit a cell ends without any detection call.
                    if (!pattern.isEmpty() && listener != null) {
                        listener.onPatternDetected(pattern);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture is dropped without a detection or cleared call.
                resetCells();
                break;
        }
        invalidate();
        // Returning true claims the gesture, so the move and up events of the same touch reach
        // this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int color = displayMode == DisplayMode.Wrong ? wrongColor : pathColor;
        linePaint.setColor(color);
        dotPaint.setColor(color);
        Path path = new Path();
        for (int i = 0; i < pattern.size(); i++) {
            Cell cell = pattern.get(i);
            if (i == 0) {
                path.moveTo(centerX(cell.column), centerY(cell.row));
            } else {
                path.lineTo(centerX(cell.column), centerY(cell.row));
            }
        }
        if (drawing && !pattern.isEmpty()) {
            // The line is stretched from the last cell to the finger only while it is down.
            path.lineTo(touchX, touchY);
        }
        canvas.drawPath(path, linePaint);
        // Rings have a radius of 0.3 of a cell and filled dots one third of that: 30 and 10 pixels
        // for a 100-pixel cell.
        float radius = cellSize * 0.3f;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                ringPaint.setColor(drawn[row][column] ? color : ringColor);
                canvas.drawCircle(centerX(column), centerY(row), radius, ringPaint);
                if (drawn[row][column]) {
                    canvas.drawCircle(centerX(column), centerY(row), radius / 3, dotPaint);
                }
            }
        }
    }
}
