/*
 * Tracks a drag across a 3x3 grid and turns it into an ordered list of cells, drawn as circles
 * joined by lines. Each touch point goes through detectCell, which maps it to a cell with cellAt,
 * adds the cell once and tells the listener. The ordered pattern list and the selected matrix
 * change only together, through addCell and resetSelection. ACTION_DOWN starts a fresh pattern,
 * ACTION_UP reports the finished list and ACTION_CANCEL clears it. onDraw reads the same state
 * plus the display mode and the stealth and path flags, so each setter invalidates the view.
 */
package com.garrira.android.gesturelock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Gesture lock grid of 3x3 cells: a drag selects the cells it passes, in order, and the listener
 * hears the start, each added cell, the finished pattern and a clear. The pattern shows in the
 * display mode the caller sets (Wrong in red); stealth mode hides the selection.
 */
public class LockPatternView extends View {

    /**
     * Only Wrong changes the drawing; touch-down and clearPattern put the mode back to Correct.
     */
    public enum DisplayMode {
        Correct, Wrong
    }

    /**
     * The two list callbacks get fresh copies of the pattern, so a listener may keep them while
     * later touches go on.
     */
    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    /** One cell of the grid, row and column 0..2. */
    public static class Cell {
        /**
         * Package-visible so the view and patternToString read them directly; outside code uses
         * the getters.
         */
        final int row;
        final int column;

        /**
         * Only code in this package can create cells.
         */
        Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }
    }

    /** Cells as the digits 1..9, row by row: the top row is 123. */
    public static String patternToString(List<Cell> pattern) {
        if (pattern == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Cell cell : pattern) {
            // row * 3 + column + 1 numbers the cells 1 to 9, so cells (0,0), (1,1), (2,2) give
            // "159".
            sb.append(cell.row * 3 + cell.column + 1);
        }
        return sb.toString();
    }

    private final List<Cell> pattern = new ArrayList<Cell>();
    /**
     * Mirrors pattern for a constant-time "already used" check, so a cell cannot be added twice in
     * one drag.
     */
    private final boolean[][] selected = new boolean[3][3];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternListener listener;
    private DisplayMode displayMode = DisplayMode.Correct;
    /**
     * Stealth hides both the lines and the filled circles; touches are still tracked and reported.
     */
    private boolean inStealthMode;
    /**
     * When false, the connecting lines are skipped but selected circles still fill.
     */
    private boolean drawPath = true;
    private String lockPattern;

    public LockPatternView(Context context) {
        super(context);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    /** The stored pattern key of the user this grid checks or sets. */
    public void setLockPattern(String lockPattern) {
        this.lockPattern = lockPattern;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        invalidate();
    }

    public void setInStealthMode(boolean inStealthMode) {
        this.inStealthMode = inStealthMode;
        invalidate();
    }

    public void setIsDrawPath(boolean drawPath) {
        this.drawPath = drawPath;
        invalidate();
    }

    /** Shows a given pattern, as the small preview of the setup screen does. */
    public void displayPattern(DisplayMode mode, List<Cell> cells) {
        // Clears the old selection first, so exactly the given cells are shown; they are added
        // without listener calls and without a duplicate check.
        resetSelection();
        if (cells != null) {
            for (Cell cell : cells) {
                addCell(cell);
            }
        }
        // Set last because it also invalidates, which redraws the new selection.
        setDisplayMode(mode);
    }

    public void clearPattern() {
        resetSelection();
        // Assigned directly instead of through setDisplayMode, so only one invalidate follows.
        displayMode = DisplayMode.Correct;
        invalidate();
    }

    private void resetSelection() {
        pattern.clear();
        for (boolean[] row : selected) {
            java.util.Arrays.fill(row, false);
        }
    }

    /**
     * Adds without checking; detectCell guards against cells already selected, but displayPattern
     * does not.
     */
    private void addCell(Cell cell) {
        selected[cell.row][cell.column] = true;
        pattern.add(cell);
    }

    private Cell cellAt(float x, float y) {
        // The cells split the view's full width and height into equal thirds.
        float cellWidth = getWidth() / 3f;
        float cellHeight = getHeight() / 3f;
        // Before layout the view has zero size, so no point hits a cell.
        if (cellWidth <= 0 || cellHeight <= 0) {
            return null;
        }
        // Truncation maps a point to its cell; x equal to the width gives column 3, which the
        // range check below rejects.
        int column = (int) (x / cellWidth);
        int row = (int) (y / cellHeight);
        if (row < 0 || row > 2 || column < 0 || column > 2) {
            return null;
        }
        // Only the inner part of a cell counts as a hit, so a diagonal drag does not pick up
        // the neighbours it grazes.
        float dx = Math.abs(x - (column + 0.5f) * cellWidth);
        float dy = Math.abs(y - (row + 0.5f) * cellHeight);
        // The hit zone reaches 35% of a cell's size on each side of its centre; with 300 px cells,
        // a point up to 105 px off centre on both axes counts.
        if (dx > cellWidth * 0.35f || dy > cellHeight * 0.35f) {
            return null;
        }
        return new Cell(row, column);
    }

    private void detectCell(float x, float y) {
        Cell cell = cellAt(x, y);
        // Skips points between cells and cells already in the pattern; cells crossed between two
        // touch samples are not filled in.
        if (cell != null && !selected[cell.row][cell.column]) {
            addCell(cell);
            if (listener != null) {
                listener.onPatternCellAdded(new ArrayList<Cell>(pattern));
            }
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view leaves the event unconsumed.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Starts a new drag from empty and drops any shown result and its Wrong colouring.
                resetSelection();
                displayMode = DisplayMode.Correct;
                if (listener != null) {
                    // Cleared is sent before Start on every touch-down, even when nothing was
                    // selected.
                    listener.onPatternCleared();
                    listener.onPatternStart();
                }
                detectCell(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                detectCell(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
                detectCell(event.getX(), event.getY());
                // A drag that hit no cell is not reported; a reported selection stays shown until
                // the next touch-down or clearPattern.
                if (listener != null && !pattern.isEmpty()) {
                    listener.onPatternDetected(new ArrayList<Cell>(pattern));
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // Cancel discards the drag and notifies only onPatternCleared.
                clearPattern();
                if (listener != null) {
                    listener.onPatternCleared();
                }
                return true;
            default:
                // Other actions, such as those of a second pointer, are not consumed.
                return false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = getWidth() / 3f;
        float cellHeight = getHeight() / 3f;
        // The circle radius is 30% of the smaller cell side, so 300 px cells give 90 px; lines use
        // a quarter of it as width and rings an eighth.
        float radius = Math.min(cellWidth, cellHeight) * 0.3f;
        // Wrong swaps the active colour for red.
        int activeColor = displayMode == DisplayMode.Wrong ? Color.RED : Color.rgb(0x1E, 0x88, 0xE5);
        boolean showSelection = !inStealthMode;
        // Lines are drawn first so the circles paint over their ends; a segment needs at least two
        // cells.
        if (showSelection && drawPath && pattern.size() > 1) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(radius / 4);
            paint.setColor(activeColor);
            for (int i = 1; i < pattern.size(); i++) {
                Cell a = pattern.get(i - 1);
                Cell b = pattern.get(i);
                canvas.drawLine((a.column + 0.5f) * cellWidth, (a.row + 0.5f) * cellHeight,
                        (b.column + 0.5f) * cellWidth, (b.row + 0.5f) * cellHeight, paint);
            }
        }
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                // In stealth every circle is drawn as an unselected gray ring.
                boolean on = showSelection && selected[row][column];
                paint.setStyle(on ? Paint.Style.FILL : Paint.Style.STROKE);
                paint.setStrokeWidth(radius / 8);
                paint.setColor(on ? activeColor : Color.GRAY);
                canvas.drawCircle((column + 0.5f) * cellWidth, (row + 0.5f) * cellHeight, radius, paint);
            }
        }
    }
}
