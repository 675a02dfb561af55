package com.ralsadex.android.launcher.search.algorithm;

import com.ralsadex.android.launcher.search.base.BaseInfo;

import java.util.ArrayList;

/**
 * Receives search results in stages, where updateType says whether a batch is the first, an
 * intermediate or the final one.
 */
public interface SearchUpdateCallback {

    /**
     * Search update timing
     */
    int SEARCH_UPDATE_TYPE_PRE = 0;
    /**
     * Results may arrive in several batches, so receivers should treat every batch before FINAL as
     * partial.
     */
    int SEARCH_UPDATE_TYPE_MID = 1;
    int SEARCH_UPDATE_TYPE_FINAL = 2;

    /**
     * 20 items per update
     */
    int UPDATE_FREQUENCY = 20;

    /**
     * @param results    results
     * @param keyword    keyword
     * @param updateType Pre(0),Mid(1),Final(2)
     * @param gid
     */
    void onSearchResultUpdate(ArrayList<? extends BaseInfo> results, String keyword, int updateType, int gid);

}
