package com.ralsadex.android.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * The wallpaper shown behind the pages while the launcher previews a wallpaper; it scrolls
 * sideways with the pages (WallpaperPreviewScrollController moves it).
 */
public class WallpaperScrollView extends FrameLayout {

    private final Scroller mScroller;

    public WallpaperScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
    }

    /** Scrolls to x over duration ms; at once for 0. */
    public void smoothScrollTo(int x, int duration) {
        mScroller.abortAnimation();
        if (duration <= 0) {
            scrollTo(x, getScrollY());
        } else {
            mScroller.startScroll(getScrollX(), getScrollY(), x - getScrollX(), 0, duration);
            removeCallbacks(mScrollStep);
            postOnAnimation(mScrollStep);
        }
    }

    /** Moves the scroll on by one frame, each animation frame, until the scroller is done. */
    private final Runnable mScrollStep = new Runnable() {
        @Override
        public void run() {
            if (mScroller.computeScrollOffset()) {
                scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
                postOnAnimation(this);
            }
        }
    };
}
