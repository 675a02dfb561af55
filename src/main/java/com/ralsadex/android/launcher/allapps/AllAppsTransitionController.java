package com.ralsadex.android.launcher.allapps;

import android.view.View;

import com.ralsadex.android.launcher.Launcher;
import com.ralsadex.android.launcher.pageindicators.PageIndicator;
import com.ralsadex.android.launcher.pageindicators.PageIndicatorDragDots;

/**
 * The move between the home screen and the all-apps panel, as far as the home screen's page
 * indicator takes part in it.
 */
public class AllAppsTransitionController {

    private final Launcher mLauncher;

    public AllAppsTransitionController(Launcher launcher) {
        mLauncher = launcher;
    }

    /** Shows the page indicator and its dots again, at full opacity (after the swipe-up hint). */
    public void showPageIndicator() {
        PageIndicator indicator = mLauncher.getWorkspace().getPageIndicator();
        indicator.setAlpha(1f);
        if (indicator instanceof PageIndicatorDragDots) {
            ((PageIndicatorDragDots) indicator).getDragDots().setVisibility(View.VISIBLE);
        }
    }
}
