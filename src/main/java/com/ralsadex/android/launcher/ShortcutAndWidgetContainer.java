/*
 * Lays out a CellLayout's item views on an even grid: each cell is this container's measured size
 * divided by the CellLayout's column and row counts, and an item gets its span times that size,
 * placed at its cell index times that size. The counts are read from the owning CellLayout on each
 * call, and removing any view frees its cells in that layout's occupancy grid.
 */
package com.ralsadex.android.launcher;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * The items of one CellLayout, each measured and placed over the cells of its
 * CellLayout.LayoutParams.
 */
public class ShortcutAndWidgetContainer extends ViewGroup {

    /**
     * Source of the column and row counts and of the occupancy grid; read live, so a grid size
     * change shows on the next measure.
     */
    private final CellLayout mCellLayout;

    public ShortcutAndWidgetContainer(Context context, CellLayout cellLayout) {
        super(context);
        mCellLayout = cellLayout;
    }

    /** The item whose cells cover (x, y), or null. */
    public View getChildAt(int x, int y) {
        // Returns the first match in child order; a column is covered when cellX <= x < cellX +
        // cellHSpan, so an item at 1 with span 2 covers columns 1 and 2 but not 3.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) child.getLayoutParams();
            if (lp.cellX <= x && x < lp.cellX + lp.cellHSpan
                    && lp.cellY <= y && y < lp.cellY + lp.cellVSpan) {
                return child;
            }
        }
        return null;
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        CellLayout.LayoutParams lp = (CellLayout.LayoutParams) child.getLayoutParams();
        // Frees the removed item's span in the owner's grid so a later drop can use those cells;
        // this runs for every removal path.
        mCellLayout.getOccupied().markCells(lp.cellX, lp.cellY, lp.cellHSpan, lp.cellVSpan, false);
    }

    /** Measures and places the child at the cell of its layout params now. */
    public void setupLp(View child) {
        CellLayout.LayoutParams lp = (CellLayout.LayoutParams) child.getLayoutParams();
        // Uses the last measured size, so called before the first measure the item comes out
        // zero-sized.
        int width = lp.cellHSpan * cellWidth();
        int height = lp.cellVSpan * cellHeight();
        child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        child.layout(lp.cellX * cellWidth(), lp.cellY * cellHeight(), lp.cellX * cellWidth() + width,
                lp.cellY * cellHeight() + height);
    }

    private int cellWidth() {
        // Integer division: 1003 px over 4 columns gives 250, and the 3 px left over sit unused at
        // the right edge.
        return getMeasuredWidth() / mCellLayout.getCountX();
    }

    private int cellHeight() {
        return getMeasuredHeight() / mCellLayout.getCountY();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec));
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) child.getLayoutParams();
            child.measure(
                    MeasureSpec.makeMeasureSpec(lp.cellHSpan * cellWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(lp.cellVSpan * cellHeight(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) child.getLayoutParams();
            // Placed from this container's own origin; the frame arguments are not used and no
            // padding is applied.
            int left = lp.cellX * cellWidth();
            int top = lp.cellY * cellHeight();
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }
}
