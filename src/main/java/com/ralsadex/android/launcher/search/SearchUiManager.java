package com.ralsadex.android.launcher.search;

/**
 * What the search page hands back to the search bar that owns the query.
 */
public interface SearchUiManager {

    /** A tap on a history chip: the text becomes the query again. */
    interface OnHistoryClickListener {
        void onHistoryClick(String text);
    }
}
