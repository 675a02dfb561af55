/*
 * A single page marker image that remembers the drawable resource id it was given, mirrors an
 * active flag into the view's activated state, and sets its own width through its layout params.
 */
package com.ralsadex.android.launcher.pageindicators;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralsadex.android.launcher.R;

public class PageIndicatorMarker extends ImageView {
    @SuppressWarnings("unused")
    private static final String TAG = "PageIndicator";

    // Store the icon so we can recognize it later
    private int mIconId;
    private boolean mIsActive = false;

    public PageIndicatorMarker(Context context) {
        this(context, null);
    }

    public PageIndicatorMarker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageIndicatorMarker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    void setMarkerDrawable(int drawableId) {
        mIconId = drawableId;
        setImageResource(drawableId);
    }

    public boolean isNegativeIcon() {
        // The expected negative drawable depends on the static indicator color, so a marker set
        // while the color was different stops matching once the color changes.
        return mIconId == (PageIndicator.getIndicatorColor() == Color.BLACK ? R.drawable.ic_negative_black : R.drawable.ic_negative);
    }

    void activate() {
        // The activated state drives drawable selection, while mIsActive keeps a separate copy for
        // isActive.
        setActivated(true);
        mIsActive = true;
    }

    void inactivate() {
        setActivated(false);
        mIsActive = false;
    }

    boolean isActive() {
        return mIsActive;
    }

    public void setWidth(int markerWidth) {
        // Needs layout params to exist already, which means the marker was added to a parent or
        // given params; otherwise lp is null and this throws.
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.width = markerWidth;
        setLayoutParams(lp);
    }

    public void clearAnimator() {
        clearAnimation();
    }
}
