package com.ralsadex.android.launcher.dragndrop;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.ralsadex.android.launcher.Launcher;
import com.ralsadex.android.launcher.folder.Folder;

/**
 * The launcher's root view: it holds the workspace, hotseat and bars, and shows open folders
 * above them. A touch outside an open folder closes it.
 */
public class DragLayer extends FrameLayout {

    private final Launcher mLauncher;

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
        return super.onInterceptTouchEvent(ev);
    }

    /** The descendant's bounds in this view's coordinates, scrolling of the views between taken in. */
    public void getDescendantRectRelativeToSelf(View descendant, Rect r) {
        r.set(0, 0, descendant.getWidth(), descendant.getHeight());
        offsetDescendantRectToMyCoords(descendant, r);
    }
}
