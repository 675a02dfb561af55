package com.ralsadex.android.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.ralsadex.android.launcher.util.GridOccupancy;

/**
 * A grid of countX x countY equal cells, less the padding; its items, each at a cell with a span,
 * live in its ShortcutAndWidgetContainer. A workspace page, the hotseat and an open folder each
 * use one.
 */
public class CellLayout extends ViewGroup {

    private int mCountX;
    private int mCountY;
    private final ShortcutAndWidgetContainer mShortcutsAndWidgets;
    private GridOccupancy mOccupied;

    public CellLayout(Context context) {
        this(context, null);
    }

    public CellLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CellLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        InvariantDeviceProfile inv = LauncherAppState.getIDP(context);
        mCountX = inv.numColumns;
        mCountY = inv.numRows;
        mOccupied = new GridOccupancy(mCountX, mCountY);
        mShortcutsAndWidgets = new ShortcutAndWidgetContainer(context, this);
        addView(mShortcutsAndWidgets);
    }

    public void setGridSize(int x, int y) {
        mCountX = x;
        mCountY = y;
        mOccupied = new GridOccupancy(x, y);
        requestLayout();
    }

    public int getCountX() {
        return mCountX;
    }

    public int getCountY() {
        return mCountY;
    }

    public ShortcutAndWidgetContainer getShortcutsAndWidgets() {
        return mShortcutsAndWidgets;
    }

    /** The item whose cells cover (x, y), or null. */
    public View getChildAt(int x, int y) {
        return mShortcutsAndWidgets.getChildAt(x, y);
    }

    /** Which cells the items take. */
    public GridOccupancy getOccupied() {
        return mOccupied;
    }

    public boolean isOccupied(int x, int y) {
        return x < mCountX && y < mCountY && mOccupied.cells[x][y];
    }

    /** The first vacant region of the span, row by row from the top; its top left cell into cellXY. */
    public boolean findCellForSpan(int[] cellXY, int spanX, int spanY) {
        return mOccupied.getNextVacantCell(cellXY, spanX, spanY, true, 0);
    }

    /** Adds the item at its cell; false when the cell lies outside the grid. */
    public boolean addViewToCellLayout(View child, LayoutParams lp) {
        if (lp.cellX < 0 || lp.cellY < 0 || lp.cellX + lp.cellHSpan > mCountX
                || lp.cellY + lp.cellVSpan > mCountY) {
            return false;
        }
        mShortcutsAndWidgets.addView(child, lp);
        mOccupied.markCells(lp.cellX, lp.cellY, lp.cellHSpan, lp.cellVSpan, true);
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        mShortcutsAndWidgets.measure(
                MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(),
                        MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(),
                        MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        mShortcutsAndWidgets.layout(getPaddingLeft(), getPaddingTop(),
                r - l - getPaddingRight(), b - t - getPaddingBottom());
    }

    /** Where an item sits in the grid: its cell and its span in cells. */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public int cellX;
        public int cellY;
        public int cellHSpan;
        public int cellVSpan;

        public LayoutParams(int cellX, int cellY, int cellHSpan, int cellVSpan) {
            super(MATCH_PARENT, MATCH_PARENT);
            this.cellX = cellX;
            this.cellY = cellY;
            this.cellHSpan = cellHSpan;
            this.cellVSpan = cellVSpan;
        }
    }
}
