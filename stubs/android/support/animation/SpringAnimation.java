package android.support.animation;

import android.util.Property;
import android.view.Choreographer;
import android.view.View;

/**
 * Stand-in for SpringAnimation of com.android.support:support-dynamic-animation, which no
 * registry reachable here serves. Own small spring: it moves one float property of a view toward
 * its final position, frame by frame, until it rests there.
 */
public class SpringAnimation implements Choreographer.FrameCallback {
    private static final float STIFFNESS = 1500f;
    private static final float DAMPING_RATIO = 0.5f;
    private static final float REST_THRESHOLD = 0.5f;

    private final View mView;
    private final Property<View, Float> mProperty;
    private float mFinalPosition;
    private float mVelocity;
    private boolean mRunning;
    private long mLastFrameNanos;

    public SpringAnimation(View view, Property<View, Float> property, float finalPosition) {
        mView = view;
        mProperty = property;
        mFinalPosition = finalPosition;
    }

    /** In property units per second. */
    public SpringAnimation setStartVelocity(float velocity) {
        mVelocity = velocity;
        return this;
    }

    public void animateToFinalPosition(float finalPosition) {
        mFinalPosition = finalPosition;
        start();
    }

    public void start() {
        if (!mRunning) {
            mRunning = true;
            mLastFrameNanos = 0;
            Choreographer.getInstance().postFrameCallback(this);
        }
    }

    public void cancel() {
        mRunning = false;
        Choreographer.getInstance().removeFrameCallback(this);
    }

    public boolean isRunning() {
        return mRunning;
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        if (!mRunning) {
            return;
        }
        float dt = mLastFrameNanos == 0 ? 0.016f : (frameTimeNanos - mLastFrameNanos) / 1e9f;
        mLastFrameNanos = frameTimeNanos;
        float value = mProperty.get(mView);
        float damping = 2 * DAMPING_RATIO * (float) Math.sqrt(STIFFNESS);
        // Small semi-implicit Euler steps keep the stiff spring stable at any frame rate.
        for (float t = 0; t < dt; t += 0.004f) {
            float step = Math.min(0.004f, dt - t);
            mVelocity += (-STIFFNESS * (value - mFinalPosition) - damping * mVelocity) * step;
            value += mVelocity * step;
        }
        if (Math.abs(value - mFinalPosition) < REST_THRESHOLD && Math.abs(mVelocity) < REST_THRESHOLD) {
            mProperty.set(mView, mFinalPosition);
            mVelocity = 0;
            mRunning = false;
        } else {
            mProperty.set(mView, value);
            Choreographer.getInstance().postFrameCallback(this);
        }
    }
}
