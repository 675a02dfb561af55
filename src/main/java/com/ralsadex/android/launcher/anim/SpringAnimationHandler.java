/*
 * Collects a touch gesture's movement in a VelocityTracker. When the finger lifts or the gesture
 * is cancelled, it starts every registered spring with the gesture's vertical speed, then drops
 * the tracker so the next gesture starts from zero.
 */
package com.ralsadex.android.launcher.anim;

import android.support.animation.SpringAnimation;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import java.util.ArrayList;

/**
 * Sets springs going with the finger's speed when it lifts, so the views that they move carry
 * on a fling and settle back.
 */
public class SpringAnimationHandler {

    private final ArrayList<SpringAnimation> mAnimations = new ArrayList<>();
    private VelocityTracker mVelocityTracker;

    public SpringAnimationHandler(SpringAnimation... animations) {
        for (SpringAnimation animation : animations) {
            mAnimations.add(animation);
        }
    }

    public void addMovement(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // 1000 gives the velocity in pixels per second, the unit a spring's start velocity
            // takes.
            mVelocityTracker.computeCurrentVelocity(1000);
            float velocity = mVelocityTracker.getYVelocity();
            for (SpringAnimation animation : mAnimations) {
                animation.setStartVelocity(velocity);
                animation.start();
            }
            // The tracker is recycled at the end of each gesture. The next addMovement obtains a
            // new one, so no old samples leak into the next fling's speed.
            reset();
        }
    }

    public void remove(SpringAnimation animation) {
        mAnimations.remove(animation);
    }

    /** Forgets the finger's movement. */
    public void reset() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }
}
