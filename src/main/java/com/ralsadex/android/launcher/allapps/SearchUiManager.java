package com.ralsadex.android.launcher.allapps;

import android.support.animation.SpringAnimation;

/**
 * The search part of the all-apps panel, as the search transition sees it: the distance that the
 * search page travels, and the spring of the search box.
 */
public interface SearchUiManager {

    interface OnScrollRangeChangeListener {
        /** scrollRange: the distance in px between the home screen and the search page. */
        void onScrollRangeChanged(int scrollRange);
    }

    SpringAnimation getSpringForFling();

    void addOnScrollRangeChangeListener(OnScrollRangeChangeListener listener);
}
