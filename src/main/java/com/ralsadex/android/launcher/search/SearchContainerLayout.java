/*
 * Wires the query field to a SearchBarController running a DefaultSearchAlgorithm, with this view
 * as its callbacks, and forwards every callback to the SearchLayout given by setTopLayout. Calls
 * must follow inflation: onFinishInflate finds the field, initialize then builds the controller,
 * and setTopLayout must come before any result arrives, since each callback dereferences that
 * layout. The refresh methods re-run one source, or all of them, for the current query; setting or
 * clearing the field's text is what starts or clears a search.
 */
package com.ralsadex.android.launcher.search;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.ralsadex.android.launcher.ExtendedEditText;
import com.ralsadex.android.launcher.search.algorithm.DefaultSearchAlgorithm;
import com.ralsadex.android.launcher.search.algorithm.SearchUpdateCallback;
import com.ralsadex.android.launcher.search.base.BaseInfo;

import java.util.ArrayList;

/**
 * The search bar of the search page: it owns the query field and the search algorithm, and hands
 * every result to the page (SearchLayout) that shows the sections.
 */
public class SearchContainerLayout extends FrameLayout implements SearchBarController.Callbacks,
        ExtendedEditText.OnBackKeyListener {

    private ExtendedEditText mSearchView;
    private SearchBarController mSearchBarController;
    private SearchLayout mSearchLayout;
    private SearchLayout.BackListener mBackListener;

    public SearchContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // initialize reads this field, so it may only run after inflation.
        mSearchView = findViewById(R.id.search_view);
    }

    /** Searches run on a pool and post their results back to this (main) thread. */
    public void initialize(SearchLayout searchLayout) {
        mSearchBarController = new SearchBarController(new DefaultSearchAlgorithm(getContext()),
                mSearchView, this);
        mSearchView.setOnBackKeyListener(this);
    }

    public void setTopLayout(SearchLayout searchLayout) {
        mSearchLayout = searchLayout;
    }

    public void setBackListener(SearchLayout.BackListener listener) {
        mBackListener = listener;
    }

    /** A finger on the results takes the keyboard away. */
    public SpringScrollView.OnScrollPressListener getOnScrollPressListener() {
        return this::hideKeyboard;
    }

    /** A history chip becomes the query, which searches it. */
    public SearchUiManager.OnHistoryClickListener getHistoryClickListener() {
        // setText fires the controller's TextWatcher, which runs the search; the cursor then moves
        // to the end of the new text.
        return text -> {
            mSearchView.setText(text);
            mSearchView.setSelection(mSearchView.getText().length());
        };
    }

    public void refreshSearchResult() {
        mSearchBarController.refreshSearchResult();
    }

    public void refreshAppSearchResult() {
        // Each refresh reads the controller's current trimmed query and does nothing while it is
        // empty; its results come back through this view's onSearchResult.
        String query = mSearchBarController.getQuery();
        if (!TextUtils.isEmpty(query)) {
            mSearchBarController.getSearchAlgorithm().doAppSearch(query, this, 0);
        }
    }

    public void refreshContactSearchResult() {
        String query = mSearchBarController.getQuery();
        if (!TextUtils.isEmpty(query)) {
            mSearchBarController.getSearchAlgorithm().doContactSearch(query, this, 0);
        }
    }

    public void refreshCalllogSearchResult() {
        String query = mSearchBarController.getQuery();
        if (!TextUtils.isEmpty(query)) {
            mSearchBarController.getSearchAlgorithm().doCalllogSearch(query, this, 0);
        }
    }

    public void refreshSettingsSearchResult() {
        String query = mSearchBarController.getQuery();
        if (!TextUtils.isEmpty(query)) {
            mSearchBarController.getSearchAlgorithm().doSettingsSearch(query, this, 0);
        }
    }

    public void refreshFilesSearchResult() {
        String query = mSearchBarController.getQuery();
        if (!TextUtils.isEmpty(query)) {
            mSearchBarController.getSearchAlgorithm().doFilesSearch(query, this, 0);
        }
    }

    public void clearInput() {
        // Empties the field; if a query was set, the controller then cancels the search and
        // clearSearchResult clears the page.
        mSearchBarController.reset();
    }

    public void showKeyboard() {
        mSearchView.showKeyboard();
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // The field's window token names the window whose keyboard is hidden.
        imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
    }

    /** Back in an empty field leaves search; with a query it only closes the keyboard. */
    @Override
    public boolean onBackKey() {
        // Without a back listener even an empty field leaves the key unconsumed.
        if (TextUtils.isEmpty(mSearchBarController.getQuery()) && mBackListener != null) {
            hideKeyboard();
            mBackListener.onBack();
            return true;
        }
        return false;
    }

    @Override
    public void setLastSearchQuery(String query) {
        mSearchLayout.setLastSearchQuery(query);
    }

    @Override
    public void hideSuggestApp() {
        mSearchLayout.hideSuggestApp();
    }

    @Override
    public void hideHistory() {
        mSearchLayout.hideHistory();
    }

    /** Apps are null until the launcher has handed them over: no app results then. */
    @Override
    public void onSearchResult(String query, ArrayList<? extends BaseInfo> result, int updateType,
            int sourceType) {
        // A null list is replaced by an empty one, so the page always receives a list; updateType
        // and sourceType pass through unchanged.
        mSearchLayout.updateData(result != null ? result : new ArrayList<BaseInfo>(), updateType,
                sourceType);
        // Only the final update, not the intermediate ones sent while rows are read, shows the
        // full layout.
        if (updateType == SearchUpdateCallback.SEARCH_UPDATE_TYPE_FINAL) {
            mSearchLayout.showExFullLayout();
        }
    }

    @Override
    public void clearSearchResult() {
        mSearchLayout.clearData();
    }
}
