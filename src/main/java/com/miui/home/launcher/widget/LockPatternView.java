/*
 * Turns touches on a square 3x3 grid into an ordered list of cells and draws that list.
 * onTouchEvent passes each touch point, including the batched points of a move, to
 * detectAndAddHit, which uses cellAt to map the point to a cell, adds any skipped middle cell and
 * records each cell in both the pattern list and the selected grid. The listener gets
 * onPatternStart when the first cell is added, a copy of the list on lift, and onPatternCleared on
 * cancel. onDraw reads the same state and the last touch point.
 */
package com.miui.home.launcher.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The 3x3 pattern pad of the hidden-apps lock. A finger drawn over the dots links them into a
 * pattern; a dot skipped over on a straight line is linked as well. The listener hears when a
 * pattern starts, is cleared, and is finished.
 */
public class LockPatternView extends View {
    public enum DisplayMode {
        Correct, Wrong
    }

    /**
     * The nine instances are made once and of() hands them out, so two cells with the same row and
     * column are the same object.
     */
    public static final class Cell {
        private static final Cell[][] CELLS = new Cell[3][3];
        final int row;
        final int column;

        static {
            for (int r = 0; r < 3; r++) {
                for (int c = 0; c < 3; c++) {
                    CELLS[r][c] = new Cell(r, c);
                }
            }
        }

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public static Cell of(int row, int column) {
            return CELLS[row][column];
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternDetected(List<Cell> pattern);
    }

    /** While set, the pattern is drawn in the error colour. */
    public boolean showingError;
    /**
     * Cells in the order they were linked; it never holds more than nine, because only unselected
     * cells are ever added.
     */
    private final ArrayList<Cell> pattern = new ArrayList<>(9);
    /**
     * Mirrors the membership of pattern for constant-time checks; addCell sets both together and
     * clearPattern clears both together.
     */
    private final boolean[][] selected = new boolean[3][3];
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternListener listener;
    private DisplayMode displayMode = DisplayMode.Correct;
    private boolean inputEnabled = true;
    /**
     * True from the first linked cell until lift or cancel; onDraw uses it to draw the line to the
     * finger.
     */
    private boolean patternInProgress;
    private boolean tactileFeedbackEnabled = true;
    private boolean lightMode;
    private boolean appPage;
    private int startPadding;
    private int endPadding;
    private float touchX;
    private float touchY;

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.pathPaint.setStyle(Paint.Style.STROKE);
        this.pathPaint.setStrokeCap(Paint.Cap.ROUND);
        this.pathPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        this.tactileFeedbackEnabled = enabled;
    }

    public void setLightMode(boolean lightMode) {
        this.lightMode = lightMode;
        invalidate();
    }

    public void setAppPage(boolean appPage) {
        this.appPage = appPage;
        invalidate();
    }

    /** Horizontal room left before the first and after the last column of dots. */
    public void setDistancePoints(int start, int end) {
        this.startPadding = start;
        this.endPadding = end;
        invalidate();
    }

    public void setDisplayMode(DisplayMode mode) {
        this.displayMode = mode;
        invalidate();
    }

    public void enableInput() {
        this.inputEnabled = true;
    }

    public void disableInput() {
        this.inputEnabled = false;
    }

    public void clearPattern() {
        this.pattern.clear();
        for (boolean[] row : this.selected) {
            java.util.Arrays.fill(row, false);
        }
        this.displayMode = DisplayMode.Correct;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        // Forces a square of the smaller offered size, so an offer of 400 by 600 measures as 400
        // by 400.
        int side = Math.min(width, height);
        setMeasuredDimension(side, side);
    }

    private float cellWidth() {
        // Room set by setDistancePoints narrows only the columns: a width of 400 with no padding
        // and 20 on each side gives cells 120 wide, and centerX(0) = 20 + 60 = 80.
        return (getWidth() - getPaddingLeft() - getPaddingRight() - startPadding - endPadding) / 3f;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float centerX(int column) {
        return getPaddingLeft() + startPadding + cellWidth() * (column + 0.5f);
    }

    private float centerY(int row) {
        return getPaddingTop() + cellHeight() * (row + 0.5f);
    }

    /** The cell whose hit circle (a third of the cell) holds the point, or null. */
    private Cell cellAt(float x, float y) {
        // With 100 by 100 cells the radius is about 33.3. The point (70, 60) against the centre
        // (50, 50) of cell (0, 0) gives 400 + 100 = 500, under about 1111, so it hits.
        float radius = Math.min(cellWidth(), cellHeight()) / 3f;
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                float dx = x - centerX(c);
                float dy = y - centerY(r);
                if (dx * dx + dy * dy <= radius * radius) {
                    return Cell.of(r, c);
                }
            }
        }
        return null;
    }

    private void addCell(Cell cell) {
        this.selected[cell.row][cell.column] = true;
        this.pattern.add(cell);
        if (this.tactileFeedbackEnabled) {
            // FLAG_IGNORE_GLOBAL_SETTING plays the tick even when the system haptic setting is
            // off; setTactileFeedbackEnabled is the switch here.
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
    }

    private Cell detectAndAddHit(float x, float y) {
        Cell cell = cellAt(x, y);
        if (cell == null || this.selected[cell.row][cell.column]) {
            return null;
        }
        if (!this.pattern.isEmpty()) {
            // A dot lying exactly between the last dot and this one is linked on the way.
            Cell last = this.pattern.get(this.pattern.size() - 1);
            int dRow = cell.row - last.row;
            int dColumn = cell.column - last.column;
            // Both differences must be 0 or ±2. They can't both be 0, since the last cell is
            // already selected. From (0, 0) to (2, 2) the middle is (1, 1), from (0, 0) to (0, 2)
            // it is (0, 1), and from (0, 0) to (1, 2) there is none.
            if ((Math.abs(dRow) == 2 || dRow == 0) && (Math.abs(dColumn) == 2 || dColumn == 0)) {
                Cell middle = Cell.of(last.row + dRow / 2, last.column + dColumn / 2);
                if (!this.selected[middle.row][middle.column]) {
                    addCell(middle);
                }
            }
        }
        addCell(cell);
        return cell;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false, even for ACTION_DOWN, leaves the touch to the parent, and the view gets
        // no more events of that gesture.
        if (!this.inputEnabled || !isEnabled()) {
            return false;
        }
        this.touchX = event.getX();
        this.touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each new touch starts from an empty grid, which also puts the display mode back
                // to Correct.
                clearPattern();
                if (detectAndAddHit(this.touchX, this.touchY) != null) {
                    this.patternInProgress = true;
                    if (this.listener != null) {
                        this.listener.onPatternStart();
                    }
                } else if (this.patternInProgress) {
                    this.patternInProgress = false;
                    if (this.listener != null) {
                        this.listener.onPatternCleared();
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                // One move event can carry several samples; testing each of them keeps dots passed
                // between samples from being missed.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    handleMove(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                handleMove(this.touchX, this.touchY);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // The pattern stays drawn after lift until the next touch or clearPattern. The
                // listener gets a copy, so a later clear leaves its list unchanged. A lift with no
                // cell reports nothing.
                if (!this.pattern.isEmpty()) {
                    this.patternInProgress = false;
                    if (this.listener != null) {
                        this.listener.onPatternDetected(new ArrayList<>(this.pattern));
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // Cancel clears only a pattern still in progress; a finished pattern stays drawn.
                if (this.patternInProgress) {
                    this.patternInProgress = false;
                    clearPattern();
                    if (this.listener != null) {
                        this.listener.onPatternCleared();
                    }
                }
                return true;
            default:
                return false;
        }
    }

    private void handleMove(float x, float y) {
        // onPatternStart fires here when the first cell is reached by moving after a touch-down
        // that hit no dot.
        boolean wasEmpty = this.pattern.isEmpty();
        if (detectAndAddHit(x, y) != null && wasEmpty) {
            this.patternInProgress = true;
            if (this.listener != null) {
                this.listener.onPatternStart();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // clearPattern resets displayMode but not showingError, so either of them keeps the wrong
        // colours.
        boolean wrong = this.showingError || this.displayMode == DisplayMode.Wrong;
        int idleColor = this.lightMode ? 0x33000000 : 0x4DFFFFFF;
        int activeColor = wrong ? 0xFFF44336 : (this.appPage || this.lightMode ? 0xFF0D84FF : Color.WHITE);
        float unit = Math.min(cellWidth(), cellHeight());
        // Sizes follow the smaller cell side. With a unit of 100 a dot's radius is about 8.3, a
        // linked dot's about 13.3, and lines are 8.3 thick.
        float dotRadius = unit / 12f;
        this.pathPaint.setStrokeWidth(dotRadius);
        this.pathPaint.setColor(activeColor);
        // setAlpha must follow setColor, since setColor would otherwise replace this alpha with
        // the colour's own.
        this.pathPaint.setAlpha(wrong ? 160 : 110);
        for (int i = 1; i < this.pattern.size(); i++) {
            Cell a = this.pattern.get(i - 1);
            Cell b = this.pattern.get(i);
            canvas.drawLine(centerX(a.column), centerY(a.row), centerX(b.column), centerY(b.row), this.pathPaint);
        }
        if (this.patternInProgress && !this.pattern.isEmpty()) {
            Cell last = this.pattern.get(this.pattern.size() - 1);
            canvas.drawLine(centerX(last.column), centerY(last.row), this.touchX, this.touchY, this.pathPaint);
        }
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                boolean on = this.selected[r][c];
                this.dotPaint.setColor(on ? activeColor : idleColor);
                canvas.drawCircle(centerX(c), centerY(r), on ? dotRadius * 1.6f : dotRadius, this.dotPaint);
            }
        }
    }
}
