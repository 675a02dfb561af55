package com.ralsadex.android.launcher;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.ralsadex.android.launcher.dragndrop.DragLayer;

/**
 * A view that opens over the home screen in the DragLayer (an open folder); while one is open,
 * swipes on the home screen are left to it.
 */
public abstract class AbstractFloatingView extends LinearLayout {

    public AbstractFloatingView(Context context) {
        super(context);
    }

    public abstract boolean isOpen();

    /** The open floating view shown topmost in the launcher's DragLayer, or null. */
    public static AbstractFloatingView getTopOpenView(Launcher launcher) {
        DragLayer dragLayer = launcher.getDragLayer();
        for (int i = dragLayer.getChildCount() - 1; i >= 0; i--) {
            View child = dragLayer.getChildAt(i);
            if (child instanceof AbstractFloatingView && ((AbstractFloatingView) child).isOpen()) {
                return (AbstractFloatingView) child;
            }
        }
        return null;
    }
}
