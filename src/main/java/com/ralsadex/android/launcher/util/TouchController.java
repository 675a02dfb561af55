package com.ralsadex.android.launcher.util;

import android.view.MotionEvent;

/**
 * A gesture handler that the DragLayer asks before its children: once it intercepts a gesture,
 * the rest of the gesture goes to it.
 */
public interface TouchController {

    /** Whether this controller takes the gesture from here on. */
    boolean onControllerInterceptTouchEvent(MotionEvent ev);

    boolean onControllerTouchEvent(MotionEvent ev);
}
