package com.ralsadex.android.launcher.dragndrop;

import android.view.View;

/**
 * Announces to accessibility services, through a view, how a drag ended.
 */
public class DragViewStateAnnouncer {

    private final View mTargetView;

    DragViewStateAnnouncer(View targetView) {
        mTargetView = targetView;
    }

    public void completeAction(int announceResId) {
        mTargetView.announceForAccessibility(mTargetView.getContext().getString(announceResId));
    }
}
