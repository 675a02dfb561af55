/*
 * Keeps a horizontal row of marker views in step with a parallel list, plus the index of the
 * active marker, which adds and removes shift so that it keeps pointing at the same marker. The
 * touch-snap flag chooses between the normal and the wide marker width, both read from dimension
 * resources; activeTouchSnap resizes the existing markers and addMarker gives new ones the
 * matching width. Marker drawables come from the workspace through updateMarker.
 */
package com.ralsadex.android.launcher.pageindicators;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralsadex.android.launcher.Launcher;
import com.ralsadex.android.launcher.R;
import com.ralsadex.android.launcher.Utilities;

import java.util.ArrayList;

/**
 * The row of page markers of a PageIndicatorDragDots. While touch snap is on, the markers widen,
 * so that a finger slides from one to the next.
 */
public class PageIndicatorUnderDragDots extends LinearLayout {

    /**
     * The view children and this list hold the same markers in the same order; every add and
     * remove changes both.
     */
    private final ArrayList<PageIndicatorMarker> mMarkers = new ArrayList<>();
    private final int mMarkerWidth;
    private final int mWideMarkerWidth;
    /**
     * -1 means no marker is active.
     */
    private int mActiveMarkerIndex = -1;
    private boolean mTouchSnapActive;

    public PageIndicatorUnderDragDots(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        mMarkerWidth = getResources().getDimensionPixelSize(R.dimen.page_indicator_marker_width);
        mWideMarkerWidth = getResources().getDimensionPixelSize(R.dimen.page_indicator_marker_wide_width);
    }

    /**
     * The old marker is deactivated before the index changes; an out-of-range index is stored but
     * activates nothing.
     */
    public void setActiveMarker(int activeIndex) {
        if (mActiveMarkerIndex >= 0 && mActiveMarkerIndex < mMarkers.size()) {
            mMarkers.get(mActiveMarkerIndex).inactivate();
        }
        mActiveMarkerIndex = activeIndex;
        if (activeIndex >= 0 && activeIndex < mMarkers.size()) {
            mMarkers.get(activeIndex).activate();
        }
    }

    public void addMarker(int index, PageIndicator.PageMarkerResources markerResources, boolean animate) {
        // boundToRange gets 0 and the marker count, the possible insert positions, where the count
        // means append.
        index = Utilities.boundToRange(index, 0, mMarkers.size());
        PageIndicatorMarker marker = new PageIndicatorMarker(getContext());
        marker.setScaleType(ImageView.ScaleType.CENTER);
        marker.setMarkerDrawable(markerResources.markerDrawable);
        addView(marker, index, new LayoutParams(mTouchSnapActive ? mWideMarkerWidth : mMarkerWidth,
                LayoutParams.MATCH_PARENT));
        mMarkers.add(index, marker);
        // Inserting at or before the active marker pushes it right: with active 2 and an insert at
        // 1 the index becomes 3, still the same marker.
        if (mActiveMarkerIndex >= 0 && index <= mActiveMarkerIndex) {
            mActiveMarkerIndex++;
        }
    }

    public void addMarkers(ArrayList<PageIndicator.PageMarkerResources> markerResources, boolean animate) {
        for (PageIndicator.PageMarkerResources resources : markerResources) {
            addMarker(mMarkers.size(), resources, animate);
        }
    }

    /** Changes the widths at once, animate or not. */
    public void setPageIndicatorMarkersWidth(int markerWidth, boolean animate, int startIndex,
            boolean incrementByOne) {
        // Without incrementByOne the step is the marker count, so the loop ends right after
        // startIndex; a startIndex past the end changes nothing.
        for (int i = startIndex; i < mMarkers.size(); i += incrementByOne ? 1 : mMarkers.size()) {
            mMarkers.get(i).setWidth(markerWidth);
        }
    }

    public void activeTouchSnap(boolean touchSnapActive) {
        // The flag is kept for addMarker, which sizes new markers by it; then every marker from 0
        // on is resized.
        mTouchSnapActive = touchSnapActive;
        setPageIndicatorMarkersWidth(touchSnapActive ? mWideMarkerWidth : mMarkerWidth, true, 0, true);
    }

    public boolean isTouchSnapActive() {
        return mTouchSnapActive;
    }

    /** Whether the markers are widened for touch snap. */
    public boolean isDragWiden() {
        return mTouchSnapActive;
    }

    public void updateMarker(int index) {
        // Asks the workspace for the current marker resources of that page.
        updateMarker(index, Launcher.getLauncher(getContext()).getWorkspace().getPageIndicatorMarker(index));
    }

    public void updateMarker(int index, PageIndicator.PageMarkerResources markerResources) {
        mMarkers.get(index).setMarkerDrawable(markerResources.markerDrawable);
    }

    public void removeMarker(int index, boolean animate) {
        if (index < 0 || index >= mMarkers.size()) {
            return;
        }
        removeView(mMarkers.remove(index));
        // Removing before the active marker shifts it left; removing the active one leaves the
        // index on the marker that moves into its place, or -1 if it was the last one.
        if (index < mActiveMarkerIndex) {
            mActiveMarkerIndex--;
        }
        if (mActiveMarkerIndex >= mMarkers.size()) {
            mActiveMarkerIndex = -1;
        }
    }

    public void removeAllMarkers(boolean animate) {
        removeAllViews();
        mMarkers.clear();
        mActiveMarkerIndex = -1;
    }

    public int getActiveMarkerIndex() {
        return mActiveMarkerIndex;
    }

    /**
     * The live list, not a copy, so changing it changes this row's bookkeeping.
     */
    public ArrayList<PageIndicatorMarker> getPageIndicatorMarkers() {
        return mMarkers;
    }

    /** The markers take the drawables of the indicator's colour. */
    public void updateIndicatorColor(int color) {
        // Each marker is refreshed through the workspace, one page index per marker.
        for (int i = 0; i < mMarkers.size(); i++) {
            updateMarker(i);
        }
    }
}
