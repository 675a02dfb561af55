package com.ralsadex.android.launcher;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * A row of full-size pages side by side, scrolled by horizontal swipes and snapped to one page.
 * Each page fills the view less its padding; pages are mPageSpacing apart. In free scroll the
 * row stays where a swipe leaves it; a page held with startReordering follows the finger and
 * moves to where it is let go.
 */
public abstract class PagedView extends ViewGroup {

    protected static final int PAGE_SNAP_DURATION = 250;
    /** A fling faster than this (dp per second) turns the page whatever the distance. */
    private static final int MIN_FLING_VELOCITY = 250;

    protected int mCurrentPage;
    protected int mPageSpacing;
    /** The scroll x of each page, set in onLayout. */
    protected int[] mPageScrolls = new int[0];
    protected Scroller mScroller;
    protected String TAG = "PagedView";
    /** Whether a drag past either end is handed to overScroll. */
    protected boolean mAllowOverScroll = true;
    /** The pages run left to right here in every layout direction, so this stays false. */
    protected boolean mIsRtl;
    protected int mChildCountOnLastLayout;
    /** The distance between neighbouring pages' scrolls, where a subclass sets it. */
    protected int mPerPageScroll;
    protected boolean mFreeScroll;
    protected boolean mFirstLayout = true;

    private final int mTouchSlop;
    private final float mDensity;
    private VelocityTracker mVelocityTracker;
    private float mDownX;
    private float mLastX;
    private boolean mIsBeingDragged;
    private int mDownScrollX;
    private int mMaxScrollX;
    private final Rect mViewport = new Rect();
    /** The page held by startReordering, null otherwise. */
    private View mReorderingPage;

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
        int prevPage = mCurrentPage;
        mCurrentPage = Utilities.boundToRange(currentPage, 0, getChildCount() - 1);
        scrollTo(getScrollForPage(mCurrentPage), 0);
        invalidate();
        if (prevPage != mCurrentPage) {
            notifyPageSwitchListener(prevPage);
        }
    }

    public void snapToPage(int whichPage) {
        if (getChildCount() == 0) {
            return;
        }
        whichPage = Utilities.boundToRange(whichPage, 0, getChildCount() - 1);
        int x = getScrollForPage(whichPage);
        // In free scroll the row stays within its scroll range.
        if (mFreeScroll) {
            x = Utilities.boundToRange(x, 0, mMaxScrollX);
        }
        snapToPage(whichPage, x - getScrollX(), PAGE_SNAP_DURATION, false, null);
    }

    /** Scrolls by delta to the page, over duration ms with the interpolator, or at once. */
    protected void snapToPage(int whichPage, int delta, int duration, boolean immediate,
            TimeInterpolator interpolator) {
        int prevPage = mCurrentPage;
        mCurrentPage = whichPage;
        removeCallbacks(mScrollStep);
        mScroller.abortAnimation();
        if (immediate || duration <= 0) {
            scrollTo(getScrollX() + delta, 0);
        } else {
            mScroller = new Scroller(getContext(), interpolator == null ? null : interpolator::getInterpolation);
            mScroller.startScroll(getScrollX(), 0, delta, 0, duration);
            postOnAnimation(mScrollStep);
        }
        if (prevPage != mCurrentPage) {
            notifyPageSwitchListener(prevPage);
        }
    }

    public void snapToPageImmediately(int whichPage) {
        snapToPage(whichPage, getScrollForPage(whichPage) - getScrollX(), 0, true, null);
    }

    /** Snaps to the page nearest to the scroll, after a swipe that is not a fling. */
    protected void snapToDestination() {
        snapToPage(getPageNearestToScroll());
    }

    public void scrollLeft() {
        snapToPage(getNextPage() - 1);
    }

    public void scrollRight() {
        snapToPage(getNextPage() + 1);
    }

    /** Called when the current page has changed from prevPage. */
    protected void notifyPageSwitchListener(int prevPage) {
    }

    /** The row no longer snaps to pages after a swipe. */
    public void enableFreeScroll() {
        mFreeScroll = true;
    }

    /** Keeps a free scroll within the scroll range, as the range changes. */
    protected void updateFreescrollBounds() {
        scrollTo(Utilities.boundToRange(getScrollX(), 0, mMaxScrollX), 0);
    }

    protected void updateCurrentPageScroll() {
        scrollTo(getScrollForPage(mCurrentPage), 0);
    }

    /** The largest scroll, that of the last page. */
    protected int computeMaxScrollX() {
        return getChildCount() == 0 ? 0 : getScrollForPage(getChildCount() - 1);
    }

    protected void updateMaxScrollX() {
        mMaxScrollX = computeMaxScrollX();
    }

    /** A drag pulls the row amount px past either end: it follows a third of the way. */
    protected void overScroll(float amount) {
        scrollBy((int) (amount / 3), 0);
    }

    /** The room between neighbouring pages besides the page spacing. */
    protected int getChildGap() {
        return 0;
    }

    /** The visible part of the row, in this view's coordinates. */
    protected void updateViewPort(int x, int y, int width, int height) {
        mViewport.set(x, y, x + width, y + height);
    }

    protected int getViewportWidth() {
        return mViewport.width();
    }

    /** The page follows the finger until it is let go; then it moves to where it was let go. */
    public void startReordering(View page) {
        mReorderingPage = page;
        page.setScaleX(getReorderScale());
        page.setScaleY(getReorderScale());
    }

    /** Called once a held page has been put in its new place. */
    public void onEndReordering() {
    }

    /** The scale of a page while it is held. */
    protected float getReorderScale() {
        return 1f;
    }

    /** Whether a held page follows the finger only sideways. */
    protected boolean isHorizontalReorderOnly() {
        return false;
    }

    private void endReordering() {
        View page = mReorderingPage;
        mReorderingPage = null;
        float center = page.getLeft() + page.getTranslationX() + page.getWidth() / 2f;
        int index = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View other = getChildAt(i);
            if (other != page && center > other.getLeft() + other.getWidth() / 2f) {
                index++;
            }
        }
        page.setTranslationX(0);
        page.setTranslationY(0);
        page.setScaleX(1);
        page.setScaleY(1);
        if (index != indexOfChild(page)) {
            removeView(page);
            addView(page, index);
        }
        onEndReordering();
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
        updateViewPort(0, 0, width, height);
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
        updateMaxScrollX();
        if (count > 0 && mScroller.isFinished()) {
            mCurrentPage = Utilities.boundToRange(mCurrentPage, 0, count - 1);
            updateCurrentPageScroll();
        }
        mChildCountOnLastLayout = count;
        mFirstLayout = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        trackMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mDownScrollX = getScrollX();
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
        return mIsBeingDragged || mReorderingPage != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        trackMovement(ev);
        if (mReorderingPage != null) {
            if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
                mReorderingPage.setTranslationX(mReorderingPage.getTranslationX() + ev.getX() - mLastX);
            } else if (ev.getActionMasked() == MotionEvent.ACTION_UP
                    || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                endReordering();
                endTouch();
            }
            mLastX = ev.getX();
            return true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mDownScrollX = getScrollX();
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    mIsBeingDragged = true;
                }
                if (mIsBeingDragged) {
                    int x = mDownScrollX + (int) (mDownX - ev.getX());
                    scrollTo(Utilities.boundToRange(x, 0, mMaxScrollX), 0);
                    if ((x < 0 || x > mMaxScrollX) && mAllowOverScroll) {
                        overScroll(x < 0 ? x : x - mMaxScrollX);
                    }
                }
                mLastX = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
                if (mIsBeingDragged) {
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float velocity = mVelocityTracker.getXVelocity() / mDensity;
                    int page = getPageNearestToScroll();
                    if (Math.abs(velocity) > MIN_FLING_VELOCITY && !mFreeScroll) {
                        // Fling: turn one page from the one under the finger's start.
                        snapToPage(velocity < 0 ? Math.max(page, mCurrentPage + 1)
                                : Math.min(page, mCurrentPage - 1));
                    } else if (!mFreeScroll) {
                        snapToDestination();
                    }
                }
                endTouch();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    snapToDestination();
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

    /** The layout of a page; one that is not full screen keeps its own size. */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public boolean isFullScreenPage = true;

        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
