package com.ralsadex.android.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The row of icons below the workspace pages, the same on every page: one CellLayout with a
 * cell per hotseat rank, laid out as a column at the side in the vertical bar layout.
 */
public class Hotseat extends FrameLayout {

    private CellLayout mContent;
    private boolean mHasVerticalHotseat;

    public Hotseat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mContent = findViewById(R.id.layout);
    }

    public CellLayout getLayout() {
        return mContent;
    }

    /** Empties the hotseat and sizes its grid for the profile's hotseat count and layout. */
    public void resetLayout(DeviceProfile grid) {
        mContent.getShortcutsAndWidgets().removeAllViews();
        mHasVerticalHotseat = grid.isVerticalBarLayout();
        if (mHasVerticalHotseat) {
            mContent.setGridSize(1, grid.inv.numHotseatIcons);
        } else {
            mContent.setGridSize(grid.inv.numHotseatIcons, 1);
        }
    }

    /** The grid editor's change of the number of hotseat cells; the items keep their cells. */
    public void changeHotSeatCount(int count) {
        if (mHasVerticalHotseat) {
            mContent.setGridSize(1, count);
        } else {
            mContent.setGridSize(count, 1);
        }
    }

    public void markOccupancyByChild() {
        mContent.markOccupancyByChild();
    }

    /** The cell of a hotseat rank: left to right, or bottom to top in a vertical hotseat. */
    int getCellXFromOrder(int rank) {
        return mHasVerticalHotseat ? 0 : rank;
    }

    int getCellYFromOrder(int rank) {
        return mHasVerticalHotseat ? mContent.getCountY() - (rank + 1) : 0;
    }

    /** While the search page slides in and out, the hotseat's bar is see-through. */
    public void setBackgroundTransparent(boolean transparent) {
        if (getBackground() != null) {
            getBackground().mutate().setAlpha(transparent ? 0 : 255);
        }
    }
}
