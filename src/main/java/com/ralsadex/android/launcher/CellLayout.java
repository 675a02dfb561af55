package com.ralsadex.android.launcher;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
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
    private GridOccupancy mTmpOccupied;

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
        mTmpOccupied = new GridOccupancy(mCountX, mCountY);
        mShortcutsAndWidgets = new ShortcutAndWidgetContainer(context, this);
        addView(mShortcutsAndWidgets);
    }

    public void setGridSize(int x, int y) {
        mCountX = x;
        mCountY = y;
        mOccupied = new GridOccupancy(x, y);
        mTmpOccupied = new GridOccupancy(x, y);
        // The items' container keeps its size: it is laid out again so that the items take the new cells.
        mShortcutsAndWidgets.requestLayout();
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

    /** The cells that items would take during a drag that moves others aside; none while nothing is dragged. */
    public GridOccupancy getTmpOccupied() {
        return mTmpOccupied;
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

    // Multi-select: drops from the page mirrors, the dragged items' cells, the new-page mark.

    private boolean mShowNewPagePlus;

    /** Removes an item view (a child of the ShortcutAndWidgetContainer); its cells are freed. */
    @Override
    public void removeView(View view) {
        mShortcutsAndWidgets.removeView(view);
    }

    /** Marks the taken cells anew from the cells of the items. */
    public void markOccupancyByChild() {
        mOccupied.clear();
        for (int i = 0; i < mShortcutsAndWidgets.getChildCount(); i++) {
            LayoutParams lp = (LayoutParams) mShortcutsAndWidgets.getChildAt(i).getLayoutParams();
            mOccupied.markCells(lp.cellX, lp.cellY, lp.cellHSpan, lp.cellVSpan, true);
        }
    }

    public void markCellsAsOccupiedForView(View view) {
        LayoutParams lp = (LayoutParams) view.getLayoutParams();
        mOccupied.markCells(lp.cellX, lp.cellY, lp.cellHSpan, lp.cellVSpan, true);
    }

    public void markCellsAsUnoccupiedForView(View view) {
        LayoutParams lp = (LayoutParams) view.getLayoutParams();
        mOccupied.markCells(lp.cellX, lp.cellY, lp.cellHSpan, lp.cellVSpan, false);
    }

    public int getVacantCellNumber() {
        int count = 0;
        for (int x = 0; x < mCountX; x++) {
            for (int y = 0; y < mCountY; y++) {
                count += mOccupied.cells[x][y] ? 0 : 1;
            }
        }
        return count;
    }

    /**
     * The vacant region of spanX x spanY cells whose centre is nearest to the point (pixels in
     * this layout), into result; -1, -1 when none is free. The span found goes into resultSpan.
     */
    public int[] findNearestVacantAreaForMirror(int pixelX, int pixelY, int spanX, int spanY,
            int minSpanX, int minSpanY, int[] result, int[] resultSpan) {
        if (result == null) {
            result = new int[2];
        }
        result[0] = result[1] = -1;
        float cellWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) mCountX;
        float cellHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) mCountY;
        double best = Double.MAX_VALUE;
        for (int y = 0; y + spanY <= mCountY; y++) {
            for (int x = 0; x + spanX <= mCountX; x++) {
                if (!mOccupied.isRegionVacant(x, y, spanX, spanY)) {
                    continue;
                }
                double dist = Math.hypot(getPaddingLeft() + (x + spanX / 2f) * cellWidth - pixelX,
                        getPaddingTop() + (y + spanY / 2f) * cellHeight - pixelY);
                if (dist < best) {
                    best = dist;
                    result[0] = x;
                    result[1] = y;
                }
            }
        }
        if (resultSpan != null) {
            resultSpan[0] = spanX;
            resultSpan[1] = spanY;
        }
        return result;
    }

    /** Settles an item dropped here at its (new) cell. */
    public void onDropChild(View child) {
        markCellsAsOccupiedForView(child);
        child.requestLayout();
        // Drops show no highlight on the page here, so it ends at once.
        onDragOutLightAnimationEnd();
    }

    /** Called when the highlight of a drop on this page has ended. */
    protected void onDragOutLightAnimationEnd() {
    }

    public void setBackgroundAlpha(float alpha) {
        if (getBackground() != null) {
            getBackground().setAlpha((int) (alpha * 255));
        }
    }

    /** Shows a plus in the middle of this (new, empty) page. */
    public void showNewPagePlusView(boolean show) {
        mShowNewPagePlus = show;
        setWillNotDraw(!show);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mShowNewPagePlus) {
            Drawable plus = getContext().getDrawable(R.drawable.ic_new_page_plus);
            int w = plus.getIntrinsicWidth();
            int h = plus.getIntrinsicHeight();
            plus.setBounds((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2,
                    (getHeight() + h) / 2);
            plus.draw(canvas);
        }
    }

    /** An item view of a page with the screen and span of its item. */
    public static final class CellInfo {
        public final View cell;
        public final long screenId;
        public final int spanX;
        public final int spanY;

        public CellInfo(View v, ItemInfo info) {
            cell = v;
            screenId = info.screenId;
            spanX = info.spanX;
            spanY = info.spanY;
        }
    }

    /** Where an item sits in the grid: its cell and its span in cells. */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public int cellX;
        public int cellY;
        public int cellHSpan;
        public int cellVSpan;
        /** The cell that a drop tries the item at. */
        public int tmpCellX;
        public int tmpCellY;
        /** The item sits at its cell (not at coordinates of its own during a drag). */
        public boolean isLockedToGrid = true;
        /** A drag is trying the item at a temporary cell. */
        public boolean useTmpCoords;
        /** Other items may move this one aside. */
        public boolean canReorder = true;

        public LayoutParams(int cellX, int cellY, int cellHSpan, int cellVSpan) {
            super(MATCH_PARENT, MATCH_PARENT);
            this.cellX = tmpCellX = cellX;
            this.cellY = tmpCellY = cellY;
            this.cellHSpan = cellHSpan;
            this.cellVSpan = cellVSpan;
        }
    }
}
