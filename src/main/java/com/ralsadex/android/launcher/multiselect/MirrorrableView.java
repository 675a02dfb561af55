/*
 * The contract a view meets to be drawn scaled inside a MirrorView: it takes the mirror link,
 * draws itself onto the mirror's canvas, and reports its size and content visibility.
 */
package com.ralsadex.android.launcher.multiselect;

import android.graphics.Canvas;

public interface MirrorrableView {
    void setMirrorDisplayView(MirrorView mirrorView);

    /**
     * Pixel coordinates are in this view's own scale; MirrorView divides by its scale before
     * calling.
     */
    int[] findNearestVacantAreaForMirror(int pixelX, int pixelY, int spanX, int spanY, int minSpanX,
				  int minSpanY, int[] result, int[] resultSpan);

    boolean findCellForSpan(int[] cellXY, int spanX, int spanY);

    void drawMirror(Canvas canvas);

    int getMeasuredWidth();

    int getMeasuredHeight();

    void setDropFromMirror(boolean b);

    boolean isContentVisible();
}
