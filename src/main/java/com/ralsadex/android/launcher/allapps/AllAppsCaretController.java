package com.ralsadex.android.launcher.allapps;

import android.graphics.drawable.Drawable;

import com.ralsadex.android.launcher.Launcher;

/**
 * Points the caret that hints at the swipe: its level runs from 0 (pointing up, on the home
 * screen) to 10000 (pointing down, search shown), and it lies flat (5000) while the finger drags
 * fast. Without a caret it does nothing.
 */
public class AllAppsCaretController {

    private static final int LEVEL_FLAT = 5000;
    private static final int LEVEL_DOWN = 10000;
    /** px/ms above which a dragging finger lays the caret flat. */
    private static final float FLAT_VELOCITY = 1f;

    private final Drawable mCaret;

    public AllAppsCaretController(Drawable caret, Launcher launcher) {
        mCaret = caret;
    }

    public void onDragStart() {
        if (mCaret != null) {
            mCaret.setLevel(LEVEL_FLAT);
        }
    }

    /** progress: 1 on the home screen, 0 with search shown. */
    public void updateCaret(float progress, float velocity, boolean dragging) {
        if (mCaret == null) {
            return;
        }
        if (dragging && Math.abs(velocity) > FLAT_VELOCITY) {
            mCaret.setLevel(LEVEL_FLAT);
        } else {
            mCaret.setLevel(Math.round((1 - Math.max(0, Math.min(1, progress))) * LEVEL_DOWN));
        }
    }
}
