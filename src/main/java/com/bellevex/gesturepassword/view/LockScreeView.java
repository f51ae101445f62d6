/*
 * Turns touches into a gesture over a 3×3 grid. onTouchEvent records the finger position and, on
 * down, move and up, calls addCellAt, which maps the point to a cell and appends it if the point
 * lies inside that cell's hit circle and the cell is not yet used. The listener hears of the first
 * cell, of every addition and, on lift, receives a copy of the finished pattern. onDraw paints
 * lines between consecutive cells, a line from the last cell to the finger while drawing, and
 * circles for the cells. Callers show a verdict with setPattern or setDisplayMode; the next
 * touch-down resets to Correct.
 */
package com.bellevex.gesturepassword.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bellevex.gesturepassword.model.LockCell;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码面板：3×3 个点，手指按下后依次经过的点连成手势，抬起时交给监听器。
 */
public class LockScreeView extends View {

    /** 手势的显示状态：正确为蓝色，错误为红色 */
    public enum DisplayMode {
        Correct, Wrong
    }

    /** 手势绘制的监听器 */
    public interface PatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<LockCell> pattern);

        void onPatternDetected(List<LockCell> pattern);
    }

    private static final int COLOR_IDLE = Color.parseColor("#BBBBBB");
    private static final int COLOR_CORRECT = Color.parseColor("#2E7CF6");
    private static final int COLOR_WRONG = Color.parseColor("#F24848");

    private final LockCell[][] cells = new LockCell[3][3];
    /**
     * Cells in the order they were hit, never repeated, since addCellAt skips any cell already
     * present.
     */
    private final List<LockCell> pattern = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DisplayMode displayMode = DisplayMode.Correct;
    private PatternListener listener;
    /** 手指的位置，绘制中从最后一个点连线到这里 */
    private float fingerX, fingerY;
    /**
     * True only between ACTION_DOWN and lift or cancel; addCellAt ignores points while it is
     * false.
     */
    private boolean drawing;

    public LockScreeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCells();
    }

    /** 建立九个点 */
    public void initCells() {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                cells[row][column] = new LockCell(row, column);
            }
        }
    }

    public void setOnPatternListener(PatternListener listener) {
        this.listener = listener;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        invalidate();
    }

    /** 显示给定的手势（复制其中的点） */
    public void setPattern(DisplayMode displayMode, List<LockCell> pattern) {
        this.pattern.clear();
        // Copies the entries, so later changes to the caller's list do not alter what is shown.
        this.pattern.addAll(pattern);
        setDisplayMode(displayMode);
    }

    /** 清空手势，回到正确状态 */
    public void clearPattern() {
        pattern.clear();
        setDisplayMode(DisplayMode.Correct);
        if (listener != null) {
            listener.onPatternCleared();
        }
    }

    /** 手势的字符串形式：每个点的序号（行×3+列，0~8）依次相连，设置和验证用同一种编码 */
    public static String patternToString(List<LockCell> pattern) {
        StringBuilder sb = new StringBuilder();
        for (LockCell cell : pattern) {
            sb.append(cell.getRow() * 3 + cell.getColumn());
        }
        return sb.toString();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        fingerX = event.getX();
        fingerY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch discards the previous pattern and verdict; the invalidate at the end
                // of the method redraws.
                pattern.clear();
                displayMode = DisplayMode.Correct;
                drawing = true;
                addCellAt(fingerX, fingerY);
                break;
            case MotionEvent.ACTION_MOVE:
                addCellAt(fingerX, fingerY);
                break;
            case MotionEvent.ACTION_UP:
                // Picks up a cell under the lift point, which must happen before drawing turns
                // false.
                addCellAt(fingerX, fingerY);
                drawing = false;
                // A touch that hit no cell reports nothing.
                if (!pattern.isEmpty() && listener != null) {
                    listener.onPatternDetected(new ArrayList<>(pattern));
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                drawing = false;
                clearPattern();
                break;
            default:
                break;
        }
        invalidate();
        // Returning true claims the gesture, so move and up events keep arriving after down.
        return true;
    }

    /** 手指落在某个点的圆内且该点未连过时，把它加入手势 */
    private void addCellAt(float x, float y) {
        float w = getWidth() / 3f, h = getHeight() / 3f;
        // Example on a 300×300 view: w = h = 100, and a touch at (160,40) maps to row 0, column 1,
        // with centre (150,50). The distance of 14.1 is within the hit radius of 33.3, so the cell
        // is added. A touch at (120,80) in the same cell lies 42.4 away and is ignored.
        int row = (int) (y / h), column = (int) (x / w);
        // The sign checks are needed because the int cast truncates toward zero: y = -50 would
        // otherwise give row 0. Points at or past the right or bottom edge give an index of 3 and
        // are rejected.
        if (!drawing || x < 0 || y < 0 || row > 2 || column > 2
                || Math.hypot(x - (column + 0.5f) * w, y - (row + 0.5f) * h) > Math.min(w, h) / 3) {
            return;
        }
        LockCell cell = cells[row][column];
        if (pattern.contains(cell)) {
            return;
        }
        pattern.add(cell);
        if (listener != null) {
            // onPatternStart fires on the first cell hit, not on touch-down, so a press outside
            // every circle starts nothing.
            if (pattern.size() == 1) {
                listener.onPatternStart();
            }
            listener.onPatternCellAdded(new ArrayList<>(pattern));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The drawn radius is a quarter of the smaller cell side, smaller than the hit radius of a
        // third. On 100-pixel cells, a dot of 25 has a touch target of 33.3.
        float w = getWidth() / 3f, h = getHeight() / 3f, radius = Math.min(w, h) / 4;
        int color = displayMode == DisplayMode.Wrong ? COLOR_WRONG : COLOR_CORRECT;
        paint.setStrokeWidth(Math.max(1, radius / 5));
        paint.setColor(color);
        for (int i = 1; i < pattern.size(); i++) {
            LockCell from = pattern.get(i - 1), to = pattern.get(i);
            canvas.drawLine((from.getColumn() + 0.5f) * w, (from.getRow() + 0.5f) * h,
                    (to.getColumn() + 0.5f) * w, (to.getRow() + 0.5f) * h, paint);
        }
        if (drawing && !pattern.isEmpty()) {
            LockCell last = pattern.get(pattern.size() - 1);
            canvas.drawLine((last.getColumn() + 0.5f) * w, (last.getRow() + 0.5f) * h, fingerX, fingerY, paint);
        }
        // Circles are drawn after the lines so that they cover the line ends at each centre.
        for (LockCell[] row : cells) {
            for (LockCell cell : row) {
                boolean selected = pattern.contains(cell);
                paint.setColor(selected ? color : COLOR_IDLE);
                paint.setStyle(selected ? Paint.Style.FILL : Paint.Style.STROKE);
                canvas.drawCircle((cell.getColumn() + 0.5f) * w, (cell.getRow() + 0.5f) * h, radius, paint);
            }
        }
        paint.setStyle(Paint.Style.STROKE);
    }
}
