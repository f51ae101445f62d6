/*
 * An immutable grid position, which is the unit every gesture pattern is built from.
 */
package com.bellevex.gesturepassword.model;

/**
 * 手势面板上的一个点。两个点行列相同即相等，两次绘制的手势因此可以逐点比较。
 */
public class LockCell {

    private final int row;
    private final int column;

    public LockCell(int row, int column) {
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
    public boolean equals(Object o) {
        return o instanceof LockCell && ((LockCell) o).row == row && ((LockCell) o).column == column;
    }

    @Override
    public int hashCode() {
        // row*3+column is 0 to 8 on the 3×3 grid, one value per cell, the same index that
        // patternToString writes.
        return row * 3 + column;
    }
}
