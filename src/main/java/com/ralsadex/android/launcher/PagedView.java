package com.ralsadex.android.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * A row of full-size pages side by side, scrolled by horizontal swipes and snapped to one page.
 * Each page fills the view less its padding; pages are mPageSpacing apart.
 */
public abstract class PagedView extends ViewGroup {

    private static final int PAGE_SNAP_DURATION = 250;
    /** A fling faster than this (dp per second) turns the page whatever the distance. */
    private static final int MIN_FLING_VELOCITY = 250;

    protected int mCurrentPage;
    protected int mPageSpacing;
    /** The scroll x of each page, set in onLayout. */
    protected int[] mPageScrolls = new int[0];
    protected Scroller mScroller;

    private final int mTouchSlop;
    private final float mDensity;
    private VelocityTracker mVelocityTracker;
    private float mDownX;
    private float mLastX;
    private boolean mIsBeingDragged;

    public PagedView(Context context) {
        this(context, null);
    }

    public PagedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mDensity = getResources().getDisplayMetrics().density;
    }

    public void setPageSpacing(int pageSpacing) {
        mPageSpacing = pageSpacing;
        requestLayout();
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    /** The page that a running scroll ends on, else the current page. */
    public int getNextPage() {
        return mCurrentPage;
    }

    public View getPageAt(int index) {
        return getChildAt(index);
    }

    public void setCurrentPage(int currentPage) {
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
        if (getChildCount() == 0) {
            return;
        }
        mCurrentPage = Utilities.boundToRange(currentPage, 0, getChildCount() - 1);
        scrollTo(getScrollForPage(mCurrentPage), 0);
        invalidate();
    }

    public void snapToPage(int whichPage) {
        if (getChildCount() == 0) {
            return;
        }
        mCurrentPage = Utilities.boundToRange(whichPage, 0, getChildCount() - 1);
        int delta = getScrollForPage(mCurrentPage) - getScrollX();
        mScroller.startScroll(getScrollX(), 0, delta, 0, PAGE_SNAP_DURATION);
        removeCallbacks(mScrollStep);
        postOnAnimation(mScrollStep);
    }

    public int getScrollForPage(int index) {
        return index < mPageScrolls.length ? mPageScrolls[index] : 0;
    }

    /** Moves a snap on by one frame, each animation frame, until the scroller is done. */
    private final Runnable mScrollStep = new Runnable() {
        @Override
        public void run() {
            if (mScroller.computeScrollOffset()) {
                scrollTo(mScroller.getCurrX(), 0);
                postOnAnimation(this);
            }
        }
    };

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int childWidth = width - getPaddingLeft() - getPaddingRight();
        int childHeight = height - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        mPageScrolls = new int[count];
        int left = getPaddingLeft();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(),
                    getPaddingTop() + child.getMeasuredHeight());
            mPageScrolls[i] = left - getPaddingLeft();
            left += child.getMeasuredWidth() + mPageSpacing;
        }
        if (count > 0 && mScroller.isFinished()) {
            mCurrentPage = Utilities.boundToRange(mCurrentPage, 0, count - 1);
            scrollTo(getScrollForPage(mCurrentPage), 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        trackMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mIsBeingDragged = !mScroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    mIsBeingDragged = true;
                    mLastX = ev.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        trackMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    mIsBeingDragged = true;
                }
                if (mIsBeingDragged) {
                    int maxScroll = getScrollForPage(getChildCount() - 1);
                    scrollTo(Utilities.boundToRange(getScrollX() + (int) (mLastX - ev.getX()),
                            0, maxScroll), 0);
                }
                mLastX = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
                if (mIsBeingDragged) {
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float velocity = mVelocityTracker.getXVelocity() / mDensity;
                    int page = getPageNearestToScroll();
                    if (Math.abs(velocity) > MIN_FLING_VELOCITY) {
                        // Fling: turn one page from the one under the finger's start.
                        page = velocity < 0 ? Math.max(page, mCurrentPage + 1)
                                : Math.min(page, mCurrentPage - 1);
                    }
                    snapToPage(page);
                }
                endTouch();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    snapToPage(getPageNearestToScroll());
                }
                endTouch();
                break;
        }
        return true;
    }

    private int getPageNearestToScroll() {
        int nearest = 0;
        for (int i = 1; i < mPageScrolls.length; i++) {
            if (Math.abs(mPageScrolls[i] - getScrollX())
                    < Math.abs(mPageScrolls[nearest] - getScrollX())) {
                nearest = i;
            }
        }
        return nearest;
    }

    private void trackMovement(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
    }

    private void endTouch() {
        mIsBeingDragged = false;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }
}
