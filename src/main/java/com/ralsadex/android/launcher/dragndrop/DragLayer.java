package com.ralsadex.android.launcher.dragndrop;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.ralsadex.android.launcher.Launcher;
import com.ralsadex.android.launcher.folder.Folder;
import com.ralsadex.android.launcher.util.TouchController;

/**
 * The launcher's root view: it holds the workspace, hotseat and bars, and shows open folders
 * above them. A touch outside an open folder closes it; while a drag runs, the DragController
 * takes the touches.
 */
public class DragLayer extends FrameLayout {

    /** animateViewIntoPosition's end style: the drag view goes once it has landed. */
    public static final int ANIMATION_END_DISAPPEAR = 0;

    private final Launcher mLauncher;
    private TouchController[] mControllers = new TouchController[0];
    private TouchController mActiveController;

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLauncher = Launcher.getLauncher(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mLauncher.getDragController().isDragging()) {
            // The event that takes the touches from the views below goes to the drag too.
            return mLauncher.getDragController().onTouchEvent(ev);
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            Folder folder = Folder.getOpen(mLauncher);
            if (folder != null) {
                Rect hit = new Rect();
                getDescendantRectRelativeToSelf(folder, hit);
                if (!hit.contains((int) ev.getX(), (int) ev.getY())) {
                    mActiveController = null;
                    folder.close(true);
                    return true;
                }
            }
        }
        return findActiveController(ev) || super.onInterceptTouchEvent(ev);
    }

    /** The descendant's bounds in this view's coordinates, scrolling of the views between taken in. */
    public void getDescendantRectRelativeToSelf(View descendant, Rect r) {
        // In the descendant's own (scrolled) coordinates, so that only the views between count.
        r.set(descendant.getScrollX(), descendant.getScrollY(), descendant.getScrollX() + descendant.getWidth(),
                descendant.getScrollY() + descendant.getHeight());
        offsetDescendantRectToMyCoords(descendant, r);
    }

    /** The gesture controllers (the search swipe), asked in this order before the children. */
    public void setTouchControllers(TouchController... controllers) {
        mControllers = controllers;
    }

    private boolean findActiveController(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mActiveController = null;
        }
        for (TouchController controller : mControllers) {
            if (controller.onControllerInterceptTouchEvent(ev)) {
                mActiveController = controller;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mLauncher.getDragController().isDragging()) {
            return mLauncher.getDragController().onTouchEvent(ev);
        }
        if (mActiveController != null) {
            return mActiveController.onControllerTouchEvent(ev);
        }
        // No child took the touch: a controller may still take the gesture.
        return findActiveController(ev) || ev.getActionMasked() == MotionEvent.ACTION_DOWN;
    }

    public boolean isEventOverHotseat(MotionEvent ev) {
        Rect hotseat = new Rect();
        getDescendantRectRelativeToSelf(mLauncher.getHotseat(), hotseat);
        return hotseat.contains((int) ev.getX(), (int) ev.getY());
    }

    // Drags (multi-select): view rects and the drop animation.

    /** The view's bounds, as drawn (translation and scroll taken in), in this view's coordinates. */
    public void getViewRectRelativeToSelf(View v, Rect r) {
        int[] loc = new int[2];
        getLocationInWindow(loc);
        int x = loc[0];
        int y = loc[1];
        v.getLocationInWindow(loc);
        r.set(loc[0] - x, loc[1] - y, loc[0] - x + v.getMeasuredWidth(), loc[1] - y + v.getMeasuredHeight());
    }

    /**
     * Maps coord, in the descendant's coordinates, to this view's, through the scales and
     * translations of the views between; returns the descendant's total scale. The scroll of this
     * view itself is taken in only with includeRootScroll.
     */
    public float getDescendantCoordRelativeToSelf(View descendant, int[] coord, boolean includeRootScroll) {
        float scale = 1f;
        float[] pt = {coord[0], coord[1]};
        View v = descendant;
        while (v != this && v != null) {
            v.getMatrix().mapPoints(pt);
            scale *= v.getScaleX();
            pt[0] += v.getLeft();
            pt[1] += v.getTop();
            ViewParent parent = v.getParent();
            v = parent instanceof View ? (View) parent : null;
            if (v != null && (v != this || includeRootScroll)) {
                pt[0] -= v.getScrollX();
                pt[1] -= v.getScrollY();
            }
        }
        coord[0] = Math.round(pt[0]);
        coord[1] = Math.round(pt[1]);
        return scale;
    }

    /**
     * Moves the drag view from (fromX, fromY) to (toX, toY) (its top left, as drawn) while it
     * scales from the initial to the final scale and fades to finalAlpha; then runs onComplete and,
     * with ANIMATION_END_DISAPPEAR, removes the view.
     *
     * @param anchorView the view that the item lands in
     * @param startDelay how long to wait before moving, in ms
     */
    public void animateViewIntoPosition(final DragView view, int fromX, int fromY, int toX, int toY,
            float finalAlpha, float initScaleX, float initScaleY, float finalScaleX, float finalScaleY,
            final Runnable onComplete, final int animationEndStyle, int duration, View anchorView,
            int startDelay) {
        // Translation places the view's unscaled frame; scaling is about its centre.
        final float startX = fromX - view.getLeft() - (view.getWidth() * (1 - initScaleX)) / 2f;
        final float startY = fromY - view.getTop() - (view.getHeight() * (1 - initScaleY)) / 2f;
        final float endX = toX - view.getLeft() - (view.getWidth() * (1 - finalScaleX)) / 2f;
        final float endY = toY - view.getTop() - (view.getHeight() * (1 - finalScaleY)) / 2f;
        ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
        anim.setDuration(Math.max(0, duration));
        anim.setStartDelay(startDelay);
        anim.addUpdateListener(a -> {
            float t = a.getAnimatedFraction();
            view.setTranslationX(startX + (endX - startX) * t);
            view.setTranslationY(startY + (endY - startY) * t);
            view.setScaleX(initScaleX + (finalScaleX - initScaleX) * t);
            view.setScaleY(initScaleY + (finalScaleY - initScaleY) * t);
            view.setAlpha(1 + (finalAlpha - 1) * t);
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (onComplete != null) {
                    onComplete.run();
                }
                if (animationEndStyle == ANIMATION_END_DISAPPEAR) {
                    view.remove();
                }
            }
        });
        anim.start();
    }
}
