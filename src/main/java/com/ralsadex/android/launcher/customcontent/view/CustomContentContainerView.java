package com.ralsadex.android.launcher.customcontent.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.ralsadex.android.launcher.Launcher;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The custom content page: the search boxes above the card list. A child given a dispatch range
 * also gets the touches that land within that margin around it.
 */
public class CustomContentContainerView extends FrameLayout {

    private final Map<View, Rect> mDispatchRanges = new LinkedHashMap<>();
    private final Rect mTmpRect = new Rect();
    private View mTouchTarget;
    private Launcher mLauncher;

    public CustomContentContainerView(Context context) {
        this(context, null);
    }

    public CustomContentContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLauncher(Launcher launcher) {
        mLauncher = launcher;
    }

    /** Touches up to the given margins (px) outside the child's bounds go to the child. */
    public void setDispatchRange(View child, float left, float top, float right, float bottom) {
        mDispatchRanges.put(child, new Rect((int) left, (int) top, (int) right, (int) bottom));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mTouchTarget = findRangeTarget((int) ev.getX(), (int) ev.getY());
        }
        if (mTouchTarget == null) {
            return super.dispatchTouchEvent(ev);
        }
        View target = mTouchTarget;
        if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            mTouchTarget = null;
        }
        // The child's frame in this view's coordinates; the event is moved into the child's own,
        // and clamped to its bounds so that the child takes it as a touch on itself.
        mTmpRect.set(0, 0, target.getWidth(), target.getHeight());
        offsetDescendantRectToMyCoords(target, mTmpRect);
        MotionEvent event = MotionEvent.obtain(ev);
        event.setLocation(Math.max(0, Math.min(ev.getX() - mTmpRect.left, target.getWidth() - 1)),
                Math.max(0, Math.min(ev.getY() - mTmpRect.top, target.getHeight() - 1)));
        boolean handled = target.dispatchTouchEvent(event);
        event.recycle();
        return handled;
    }

    private View findRangeTarget(int x, int y) {
        for (Map.Entry<View, Rect> entry : mDispatchRanges.entrySet()) {
            View child = entry.getKey();
            if (child.getVisibility() != VISIBLE || child.getParent() == null) {
                continue;
            }
            Rect range = entry.getValue();
            mTmpRect.set(0, 0, child.getWidth(), child.getHeight());
            offsetDescendantRectToMyCoords(child, mTmpRect);
            mTmpRect.set(mTmpRect.left - range.left, mTmpRect.top - range.top,
                    mTmpRect.right + range.right, mTmpRect.bottom + range.bottom);
            if (mTmpRect.contains(x, y)) {
                return child;
            }
        }
        return null;
    }
}
