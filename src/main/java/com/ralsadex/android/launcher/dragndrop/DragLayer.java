package com.ralsadex.android.launcher.dragndrop;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.ralsadex.android.launcher.Launcher;
import com.ralsadex.android.launcher.folder.Folder;
import com.ralsadex.android.launcher.util.TouchController;

/**
 * The launcher's root view: it holds the workspace, hotseat and bars, and shows open folders
 * above them. A touch outside an open folder closes it.
 */
public class DragLayer extends FrameLayout {

    private final Launcher mLauncher;
    private TouchController[] mControllers = new TouchController[0];
    private TouchController mActiveController;

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLauncher = Launcher.getLauncher(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            Folder folder = Folder.getOpen(mLauncher);
            if (folder != null) {
                Rect hit = new Rect();
                getDescendantRectRelativeToSelf(folder, hit);
                if (!hit.contains((int) ev.getX(), (int) ev.getY())) {
                    folder.close(true);
                    return true;
                }
            }
        }
        return findActiveController(ev) || super.onInterceptTouchEvent(ev);
    }

    /** The descendant's bounds in this view's coordinates, scrolling of the views between taken in. */
    public void getDescendantRectRelativeToSelf(View descendant, Rect r) {
        r.set(0, 0, descendant.getWidth(), descendant.getHeight());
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
}
