/*
 * Declares the search contract. It has a general search and one search per source (apps, settings,
 * files, contacts, call log), each given a keyword, a SearchBarController callback and a size
 * limit, plus a cancel call with a force flag.
 */
package com.ralsadex.android.launcher.search.algorithm;

import com.ralsadex.android.launcher.search.SearchBarController;

public interface SearchAlgorithm {

    void doSearch(String keyword, SearchBarController.Callbacks callback, int maxSize);

    void doAppSearch(String keyword, SearchBarController.Callbacks callback, int maxSize);

    void doSettingsSearch(String keyword, SearchBarController.Callbacks callback, int maxSize);

    void doFilesSearch(String keyword, SearchBarController.Callbacks callback, int maxSize);

    void doContactSearch(String keyword, SearchBarController.Callbacks callback, int maxSize);

    void doCalllogSearch(String keyword, SearchBarController.Callbacks callback, int maxSize);

    void cancel(boolean forceCancel);
}
