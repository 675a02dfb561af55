package com.ralsadex.android.launcher.pageindicators;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralsadex.android.launcher.Launcher;
import com.ralsadex.android.launcher.dynamicui.ExtractedColors;

import java.util.ArrayList;

/**
 * Shows a marker per home screen page, the current one active, in one colour (white, or black on
 * light wallpapers) for every indicator. Held a while, it turns touch snap on: sliding over the
 * markers then turns to the page of the marker under the finger.
 */
public abstract class PageIndicator extends FrameLayout {

    /** The markers' colour, shared by all indicators and their markers. */
    protected static int indicatorColor = Color.WHITE;

    protected boolean isTouchSnapActive;
    private CaretDrawable mCaretDrawable;

    public PageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public static int getIndicatorColor() {
        return indicatorColor;
    }

    public void setCaretDrawable(CaretDrawable caretDrawable) {
        mCaretDrawable = caretDrawable;
    }

    public CaretDrawable getCaretDrawable() {
        return mCaretDrawable;
    }

    /** A marker was added: the indicator lays itself out anew. */
    public void addMarker() {
        requestLayout();
    }

    public void removeMarker() {
        requestLayout();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                activeTouchSnap(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (isTouchSnapActive()) {
                    snapToMarkerAt((int) ev.getX());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                activeTouchSnap(false);
                break;
        }
        return true;
    }

    private void snapToMarkerAt(int x) {
        ArrayList<PageIndicatorMarker> markers = getPageIndicatorMarkers();
        Rect r = new Rect();
        for (int i = 0; i < markers.size(); i++) {
            r.set(0, 0, markers.get(i).getWidth(), markers.get(i).getHeight());
            offsetDescendantRectToMyCoords(markers.get(i), r);
            if (x >= r.left && x < r.right && i != getActiveMarkerIndex()) {
                Launcher.getLauncher(getContext()).getWorkspace().snapToPage(i);
            }
        }
    }

    public abstract void setActiveMarker(int activeIndex);

    public abstract void addMarker(int index, PageMarkerResources markerResources, boolean animate);

    public abstract void addMarkers(ArrayList<PageMarkerResources> markerResources, boolean animate);

    /** Gives the markers from startIndex on (or only that one, without incrementByOne) the width. */
    public abstract void setPageIndicatorMarkersWidth(int markerWidth, boolean animate, int startIndex,
            boolean incrementByOne);

    public abstract void activeTouchSnap(boolean touchSnapActive);

    public abstract boolean isTouchSnapActive();

    /** Shows the marker's drawable anew, for the indicator's colour. */
    public abstract void updateMarker(int index);

    public abstract void updateMarker(int index, PageMarkerResources markerResources);

    public abstract void removeMarker(int index, boolean animate);

    public abstract void removeAllMarkers(boolean animate);

    public abstract int getActiveMarkerIndex();

    public abstract ArrayList<PageIndicatorMarker> getPageIndicatorMarkers();

    public abstract ImageView getAllAppsHandle();

    public abstract void updateColor(ExtractedColors extractedColors);

    public abstract void updateColor(int color);

    /** What a page's marker shows: a drawable whose activated state marks the current page. */
    public static class PageMarkerResources {
        public final int markerDrawable;

        public PageMarkerResources(int markerDrawable) {
            this.markerDrawable = markerDrawable;
        }
    }
}
