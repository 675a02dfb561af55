package com.ralsadex.android.launcher.touch;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.Interpolator;

/**
 * Turns a stream of touch events into a one-axis drag for its Listener: it starts the drag once
 * the finger has moved past the touch slop in an allowed direction, reports the displacement
 * from the start with the finger's velocity, and ends it as a fling or not. Then it stays
 * settling until the listener's animation calls finishedScrolling.
 */
public class SwipeDetector {

    public interface Listener {
        /** start is false when the drag catches a transition that is still settling. */
        void onDragStart(boolean start);

        /** displacement and velocity (px/ms) are negative upward. */
        boolean onDrag(float displacement, float velocity);

        void onDragEnd(float velocity, boolean fling);
    }

    public enum Direction { VERTICAL }

    public static final Direction VERTICAL = Direction.VERTICAL;

    /** Scroll directions of setDetectableScrollConditions: up, down, or both. */
    public static final int DIRECTION_UP = 1;
    public static final int DIRECTION_DOWN = 2;

    /** A release faster than this (dp per ms) is a fling. */
    private static final float FLING_VELOCITY_DP_MS = 0.5f;
    /** Weight of the newest sample in the smoothed velocity. */
    private static final float VELOCITY_SMOOTHING = 0.6f;
    private static final long MAX_DURATION_MS = 350;
    private static final long MIN_DURATION_MS = 80;

    private enum State { IDLE, DRAGGING, SETTLING }

    private final Listener mListener;
    private final float mTouchSlop;
    private final float mFlingVelocity;

    private State mState = State.IDLE;
    private int mScrollDirections;
    private boolean mIgnoreSlopWhenSettling;
    private float mDownY;
    private float mLastY;
    private float mVelocity;
    private long mLastMillis;

    public SwipeDetector(Context context, Listener listener, Direction direction) {
        mListener = listener;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mFlingVelocity = FLING_VELOCITY_DP_MS * context.getResources().getDisplayMetrics().density;
    }

    public void setDetectableScrollConditions(int scrollDirections, boolean ignoreSlop) {
        mScrollDirections = scrollDirections;
        mIgnoreSlopWhenSettling = ignoreSlop;
    }

    public boolean isIdleState() {
        return mState == State.IDLE;
    }

    public boolean isDraggingState() {
        return mState == State.DRAGGING;
    }

    public boolean isDraggingOrSettling() {
        return mState != State.IDLE;
    }

    public boolean onTouchEvent(MotionEvent ev) {
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = mLastY = y;
                mLastMillis = ev.getEventTime();
                mVelocity = 0;
                if (mState == State.SETTLING && mIgnoreSlopWhenSettling) {
                    startDrag();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                computeVelocity(y - mLastY, ev.getEventTime());
                if (mState != State.DRAGGING && shouldStartDrag(y - mDownY)) {
                    // The displacement counts from where the drag started, past the slop.
                    mDownY = y;
                    startDrag();
                }
                if (mState == State.DRAGGING) {
                    mListener.onDrag(y - mDownY, mVelocity);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mState == State.DRAGGING) {
                    mState = State.SETTLING;
                    mListener.onDragEnd(mVelocity, Math.abs(mVelocity) > mFlingVelocity);
                }
                break;
        }
        mLastY = y;
        return true;
    }

    private boolean shouldStartDrag(float displacement) {
        float slop = mState == State.SETTLING && mIgnoreSlopWhenSettling ? 0 : mTouchSlop;
        return ((mScrollDirections & DIRECTION_UP) != 0 && displacement < -slop)
                || ((mScrollDirections & DIRECTION_DOWN) != 0 && displacement > slop);
    }

    private void startDrag() {
        boolean fresh = mState == State.IDLE;
        mState = State.DRAGGING;
        mListener.onDragStart(fresh);
    }

    /**
     * The velocity (px/ms) of a move of delta px at currentMillis since the last sample, smoothed
     * with the earlier ones.
     */
    public float computeVelocity(float delta, long currentMillis) {
        long dt = currentMillis - mLastMillis;
        mLastMillis = currentMillis;
        if (dt > 0) {
            float newest = delta / dt;
            mVelocity = VELOCITY_SMOOTHING * newest + (1 - VELOCITY_SMOOTHING) * mVelocity;
        }
        return mVelocity;
    }

    /** The animation that followed the drag has ended. */
    public void finishedScrolling() {
        mState = State.IDLE;
    }

    /**
     * How long the rest of the transition takes: fraction (0..1) of the range is left, and a
     * faster finger (velocity in px/ms) makes it shorter.
     */
    public static long calculateDurationForSearch(float velocity, float fraction) {
        float speedUp = Math.max(1f, Math.abs(velocity));
        long duration = (long) (MAX_DURATION_MS * Math.min(1f, Math.abs(fraction)) / speedUp);
        return Math.max(MIN_DURATION_MS, duration);
    }

    /**
     * An ease-out whose start is as steep as the finger was fast, so the animation continues
     * the drag without a jump in speed.
     */
    public static class ScrollInterpolator implements Interpolator {
        private float mSteepness = 2f;

        /** velocity in px/ms; the start slope is bounded to 1.5..5. */
        public void setVelocityAtZero(float velocity) {
            mSteepness = Math.max(1.5f, Math.min(5f, velocity));
        }

        @Override
        public float getInterpolation(float t) {
            return 1f - (float) Math.pow(1f - t, mSteepness);
        }
    }
}
