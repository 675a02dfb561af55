package com.ralsadex.android.launcher.search;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import com.ralsadex.android.launcher.search.algorithm.SearchAlgorithm;
import com.ralsadex.android.launcher.search.base.BaseInfo;
import com.ralsadex.android.launcher.search.util.Utilities;

import java.util.ArrayList;

/**
 * Turns the text of the search field into searches: every change of the trimmed query runs the
 * search algorithm, whose results go to the callbacks; an empty query cancels the running search
 * and clears the results.
 */
public class SearchBarController implements TextWatcher {

    /** Receives what a search gives; sourceType 0 apps ... 6 settings, updateType as in SearchUpdateCallback. */
    public interface Callbacks {
        void setLastSearchQuery(String query);

        void hideSuggestApp();

        void hideHistory();

        void onSearchResult(String query, ArrayList<? extends BaseInfo> result, int updateType,
                int sourceType);

        /** The query was emptied. */
        void clearSearchResult();
    }

    private final SearchAlgorithm mSearchAlgorithm;
    private final EditText mInput;
    private final Callbacks mCallbacks;
    private String mQuery = "";

    public SearchBarController(SearchAlgorithm searchAlgorithm, EditText input, Callbacks callbacks) {
        mSearchAlgorithm = searchAlgorithm;
        mInput = input;
        mCallbacks = callbacks;
        mInput.addTextChangedListener(this);
    }

    public String getQuery() {
        return mQuery;
    }

    public SearchAlgorithm getSearchAlgorithm() {
        return mSearchAlgorithm;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String query = Utilities.trim(s);
        if (query.equals(mQuery)) {
            return;
        }
        mQuery = query;
        if (TextUtils.isEmpty(query)) {
            mSearchAlgorithm.cancel(true);
            mCallbacks.clearSearchResult();
        } else {
            mSearchAlgorithm.doSearch(query, mCallbacks, 0);
        }
    }

    /** Runs the whole search again for the current query. */
    public void refreshSearchResult() {
        if (!TextUtils.isEmpty(mQuery)) {
            mSearchAlgorithm.doSearch(mQuery, mCallbacks, 0);
        }
    }

    /** Empties the field, which clears the results. */
    public void reset() {
        mInput.setText("");
    }
}
