/*
 * Turns touch events into an ordered list of grid cells and draws them. onTouchEvent feeds each
 * point through trackTo, which asks cellAt for an unused cell and passes it to addCell. addCell
 * may first join a skipped middle cell, then calls joinCell, the one place where the pattern list,
 * the selected flags and the join times change together. onDraw reads that shared state to draw
 * the path, the line to the finger while inProgress, and dots that grow after being joined. Cell
 * geometry is recomputed from the current size and padding on every call, so it follows layout
 * changes.
 */
package com.evmero.redgreen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evmero.redgreen.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid of dots the user joins with a finger to draw an unlock pattern. The view's content
 * area (its size less padding) is split into three equal columns and rows; a touch joins a cell
 * when it falls within HIT_FACTOR of that cell's centre, so the finger can pass between cells
 * without catching them. Moving straight over a cell that is not yet used (e.g. from row 0 to
 * row 2 in one column) joins it on the way.
 * <p>
 * Listener sequence: a touch on a cell starts a pattern (onPatternStart, then onPatternCellAdded
 * for that cell and for each cell joined after), lifting the finger reports onPatternDetected with
 * the whole pattern. A new touch over a pattern still shown, or a cancelled gesture, clears it
 * with onPatternCleared. clearPattern() only empties the view and tells no one.
 */
public class PatternView extends View {

    /**
     * Share of a cell's width/height around its centre that catches a touch.
     */
    private static final float HIT_FACTOR = 0.6f;
    /**
     * How long a joined dot takes to grow to its full size.
     */
    private static final long CELL_ANIMATION_MS = 150;

    /**
     * A cell of the grid, row and column 0..2. There is one instance per cell, so cells compare
     * by identity.
     */
    public static final class Cell {
        /**
         * Built once in the static block. cellAt and addCell hand out only these instances, so a
         * pattern never holds two Cell objects for the same position.
         */
        private static final Cell[][] CELLS = new Cell[3][3];

        static {
            for (int row = 0; row < 3; row++) {
                for (int column = 0; column < 3; column++) {
                    CELLS[row][column] = new Cell(row, column);
                }
            }
        }

        private final int row;
        private final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        @Override
        public String toString() {
            return "(row=" + row + ",column=" + column + ")";
        }
    }

    /**
     * Told about the pattern as the user draws it.
     */
    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    /**
     * Cells in the order they were joined; at most 9, since a used cell can't be joined again.
     */
    private final ArrayList<Cell> pattern = new ArrayList<>(9);
    /**
     * selected mirrors which cells are in pattern for direct lookup. selectedAt holds each join's
     * uptime in milliseconds for the grow animation.
     */
    private final boolean[][] selected = new boolean[3][3];
    private final long[][] selectedAt = new long[3][3];
    private OnPatternListener onPatternListener;
    private boolean inStealthMode;
    /**
     * True from the first joined cell until the finger lifts or the gesture is cancelled; only
     * then is the line to the finger drawn.
     */
    private boolean inProgress;
    /**
     * Last touch point, used as the loose end of the path while inProgress.
     */
    private float fingerX;
    private float fingerY;

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int green = getResources().getColor(R.color.greenColor);
        dotPaint.setColor(Color.GRAY);
        selectedPaint.setColor(green);
        pathPaint.setColor(green);
        // Path line at 160 of 255 opacity.
        pathPaint.setAlpha(160);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setOnPatternListener(OnPatternListener onPatternListener) {
        this.onPatternListener = onPatternListener;
    }

    /**
     * In stealth mode the joined dots and the path are not drawn, so no one can read the pattern
     * off the screen; the cells are still recorded and reported.
     */
    public void setInStealthMode(boolean inStealthMode) {
        this.inStealthMode = inStealthMode;
        invalidate();
    }

    /**
     * Empties the grid without telling the listener.
     */
    public void clearPattern() {
        resetPattern();
        invalidate();
    }

    /**
     * Shared by clearPattern and the touch handler. It leaves selectedAt as it is, since selected
     * alone decides what is drawn.
     */
    private void resetPattern() {
        pattern.clear();
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                selected[row][column] = false;
            }
        }
        inProgress = false;
    }

    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float centerX(int column) {
        return getPaddingLeft() + (column + 0.5f) * cellWidth();
    }

    private float centerY(int row) {
        return getPaddingTop() + (row + 0.5f) * cellHeight();
    }

    /**
     * The row or column whose hit band holds the coordinate, or -1.
     */
    private static int hitIndex(float position, float start, float cellSize) {
        // Example: cellSize 100 with start 0 gives centres 50, 150 and 250 and a band of 60.
        // Positions 20..80 hit index 0, and positions between 80 and 120 hit nothing.
        float band = cellSize * HIT_FACTOR;
        for (int i = 0; i < 3; i++) {
            float center = start + (i + 0.5f) * cellSize;
            if (Math.abs(position - center) <= band / 2f) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The unused cell under the point, or null.
     */
    private Cell cellAt(float x, float y) {
        int row = hitIndex(y, getPaddingTop(), cellHeight());
        int column = hitIndex(x, getPaddingLeft(), cellWidth());
        // Both axes must hit, so a point in a corner gap between dots catches nothing. Used cells
        // are refused, so each cell appears once.
        if (row < 0 || column < 0 || selected[row][column]) {
            return null;
        }
        return Cell.CELLS[row][column];
    }

    private void addCell(Cell cell) {
        if (pattern.isEmpty()) {
            inProgress = true;
            if (onPatternListener != null) {
                onPatternListener.onPatternStart();
            }
        } else {
            // A straight jump over the cell between two others (same row, column or diagonal)
            // joins that middle cell first, unless it is already used.
            Cell last = pattern.get(pattern.size() - 1);
            int rowGap = cell.row - last.row;
            int columnGap = cell.column - last.column;
            // Example: last (0,0) and new (2,2) give middle (1,1), and (0,0) to (0,2) gives (0,1).
            // A move such as (0,0) to (2,1) fails the test and joins no middle cell.
            if ((Math.abs(rowGap) == 2 || rowGap == 0) && (Math.abs(columnGap) == 2 || columnGap == 0)) {
                int middleRow = last.row + rowGap / 2;
                int middleColumn = last.column + columnGap / 2;
                if (!selected[middleRow][middleColumn]) {
                    joinCell(Cell.CELLS[middleRow][middleColumn]);
                }
            }
        }
        joinCell(cell);
    }

    private void joinCell(Cell cell) {
        selected[cell.row][cell.column] = true;
        // Start time for the dot's grow in onDraw, on the same uptime clock that onDraw reads.
        selectedAt[cell.row][cell.column] = SystemClock.uptimeMillis();
        pattern.add(cell);
        if (onPatternListener != null) {
            // A copy, so the listener's list does not change as more cells are joined or the
            // pattern is reset.
            onPatternListener.onPatternCellAdded(new ArrayList<>(pattern));
        }
    }

    private void trackTo(float x, float y) {
        // cellAt ignores used cells, so hovering over the last joined cell adds nothing, while
        // fingerX and fingerY always follow the point.
        Cell cell = cellAt(x, y);
        if (cell != null) {
            addCell(cell);
        }
        fingerX = x;
        fingerY = y;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A pattern still showing from the last gesture is cleared before the new one
                // starts.
                if (!pattern.isEmpty()) {
                    resetPattern();
                    if (onPatternListener != null) {
                        onPatternListener.onPatternCleared();
                    }
                }
                trackTo(event.getX(), event.getY());
                invalidate();
                // Returns true even when no cell was hit, so the view keeps getting move and up
                // events and a pattern can start later in the gesture.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Points batched between frames are replayed in order, so a quick swipe still
                // passes through every cell on its way.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    trackTo(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                trackTo(event.getX(), event.getY());
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                trackTo(event.getX(), event.getY());
                // The pattern stays drawn after lift, without the line to the finger, until the
                // next touch or clearPattern().
                inProgress = false;
                // A gesture that never hit a cell reports nothing.
                if (!pattern.isEmpty() && onPatternListener != null) {
                    onPatternListener.onPatternDetected(new ArrayList<>(pattern));
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (!pattern.isEmpty()) {
                    resetPattern();
                    if (onPatternListener != null) {
                        onPatternListener.onPatternCleared();
                    }
                }
                inProgress = false;
                invalidate();
                return true;
        }
        // Other actions, such as extra pointers, are not handled.
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Sizes follow the smaller cell side, so dots stay round and fit in a non-square grid.
        // Example: 120 px cells give a dot radius of 10, a joined radius of 24 and a 12 px path.
        float cellSize = Math.min(cellWidth(), cellHeight());
        float dotRadius = cellSize / 12f;
        float selectedRadius = cellSize / 5f;
        pathPaint.setStrokeWidth(cellSize / 10f);
        boolean showPattern = !inStealthMode;

        if (showPattern && !pattern.isEmpty()) {
            Cell first = pattern.get(0);
            float lastX = centerX(first.column);
            float lastY = centerY(first.row);
            for (int i = 1; i < pattern.size(); i++) {
                Cell cell = pattern.get(i);
                float x = centerX(cell.column);
                float y = centerY(cell.row);
                canvas.drawLine(lastX, lastY, x, y, pathPaint);
                lastX = x;
                lastY = y;
            }
            if (inProgress) {
                canvas.drawLine(lastX, lastY, fingerX, fingerY, pathPaint);
            }
        }

        boolean animating = false;
        long now = SystemClock.uptimeMillis();
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                float x = centerX(column);
                float y = centerY(row);
                if (showPattern && selected[row][column]) {
                    // Grows linearly from the dot radius to the joined radius. With the numbers
                    // above, 75 ms after joining the radius is 10 + 14 * 0.5 = 17.
                    float grown = Math.min(1f, (now - selectedAt[row][column]) / (float) CELL_ANIMATION_MS);
                    if (grown < 1f) {
                        animating = true;
                    }
                    canvas.drawCircle(x, y, dotRadius + (selectedRadius - dotRadius) * grown, selectedPaint);
                } else {
                    canvas.drawCircle(x, y, dotRadius, dotPaint);
                }
            }
        }
        if (animating) {
            // Redraws every frame only while some dot is still growing.
            postInvalidateOnAnimation();
        }
    }
}
