/*
 * Builds the drawer's all-apps panel from its inflated children: a search box that hands off to
 * the launcher, a sort button, a suggestion row and a grid whose adapter reads straight from the
 * shared mApps list. setApps replaces that list, sorts it by the current sort type and asks for
 * fresh suggestions, while the sort and suggestion callbacks registered during attachment re-sort
 * the grid or rebuild the suggestion row. onFinishInflate must have run before setApps or any
 * callback, since they use mAppsList and mSuggestView. For the search transition it lazily makes a
 * spring on the search box and reports the drag layer's height as the scroll range.
 */
package com.ralsadex.android.launcher.allapps;

import android.content.Context;
import android.support.animation.SpringAnimation;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralsadex.android.launcher.AppInfo;
import com.ralsadex.android.launcher.BubbleTextView;
import com.ralsadex.android.launcher.DeviceProfile;
import com.ralsadex.android.launcher.Launcher;
import com.ralsadex.android.launcher.R;
import com.ralsadex.android.launcher.anim.SpringAnimationHandler;
import com.ralsadex.android.launcher.appsuggest.AppSuggestGroupView;
import com.ralsadex.android.launcher.appsuggest.AppSuggestManager;
import com.ralsadex.android.launcher.mode.SortTypeManager;
import com.ralsadex.android.launcher.util.PackageUserKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * The all-apps panel of drawer mode: a search box that opens the search page, over a grid of
 * every app; a tap on an app starts it. DeviceProfile pads its apps list to the workspace's side
 * margins. As the search transition's SearchUiManager it tells the distance that the search page
 * travels: the launcher's height.
 */
public class AllAppsContainerView extends FrameLayout implements SearchUiManager,
        SortTypeManager.SortTypeChangeListener, AppSuggestManager.SuggestAppListChangedListener {

    private final Launcher mLauncher;
    /**
     * The adapter reads positions from this list directly, so every change to it must be followed
     * by a notify on the adapter, as onSortTypeChange does.
     */
    private final ArrayList<AppInfo> mApps = new ArrayList<>();
    /**
     * Each listener is told the drag layer's height; one listener added twice is kept once.
     */
    private final ArrayList<OnScrollRangeChangeListener> mScrollRangeListeners = new ArrayList<>();
    private RecyclerView mAppsList;
    private View mSearchBox;
    private SpringAnimation mSearchSpring;
    private AppSuggestGroupView mSuggestView;

    public AllAppsContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLauncher = Launcher.getLauncher(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mSearchBox = findViewById(R.id.apps_search_box);
        mSearchBox.setOnClickListener(v -> mLauncher.openSearchViewFromDrawer());
        DeviceProfile grid = mLauncher.getDeviceProfile();
        // The column count is refreshed before the GridLayoutManager is built, because its span
        // count is taken only here.
        grid.updateAppsViewNumCols();
        mAppsList = findViewById(R.id.apps_list_view);
        mAppsList.setLayoutManager(new GridLayoutManager(getContext(), grid.allAppsNumCols));
        setupSortAndSuggestions();
        mAppsList.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                BubbleTextView icon = (BubbleTextView) LayoutInflater.from(getContext())
                        .inflate(R.layout.app_icon, parent, false);
                // Cells get a fixed height, the same value that onSuggestAppListChange uses as the
                // list's top padding.
                icon.getLayoutParams().height = mLauncher.getDeviceProfile().allAppsCellHeightPx;
                icon.setOnClickListener(mLauncher);
                return new RecyclerView.ViewHolder(icon) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((BubbleTextView) holder.itemView).applyFromApplicationInfo(mApps.get(position));
            }

            @Override
            public int getItemCount() {
                return mApps.size();
            }
        });
    }

    /** Shows these apps, in the order of the sort rule that the user picked. */
    public void setApps(ArrayList<AppInfo> apps) {
        // The caller's list is copied, so sorting mApps later leaves the caller's order untouched.
        mApps.clear();
        mApps.addAll(apps);
        // The sort manager sees the new, still unsorted list before the sort below runs.
        SortTypeManager.getInstance(getContext()).onAppListChange(apps);
        // Sorting also notifies the adapter, so no separate refresh is needed after the copy.
        onSortTypeChange(SortTypeManager.getInstance(getContext()).getSortType(getContext()));
        // New suggestions may come back through onSuggestAppListChange.
        AppSuggestManager.getInstance(getContext()).updateDataAndUiNow();
    }

    // The sort button opens the sort selector (SortTypeManager); the suggested apps
    // (AppSuggestManager) show in a row over the list.

    private void setupSortAndSuggestions() {
        findViewById(R.id.all_apps_sort_button).setOnClickListener(v -> SortTypeManager.getInstance(getContext())
                .tryShowSortTypeSelector(v, getLayoutDirection() == LAYOUT_DIRECTION_RTL, getContext()));
        mSuggestView = findViewById(R.id.all_apps_suggest);
        mSuggestView.setIconClickListenerForChildren(mLauncher);
        mSuggestView.setSuggestType(AppSuggestGroupView.SuggestTpye_Drawer);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration follows attachment, so a detached panel gets no sort or suggestion
        // callbacks; the matching removals are in onDetachedFromWindow.
        SortTypeManager.getInstance(getContext()).addSortTypeChangeListener(this);
        AppSuggestManager.getInstance(getContext()).addSuggestListChangedListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        SortTypeManager.getInstance(getContext()).removeSortTypeChangeListener(this);
        AppSuggestManager.getInstance(getContext()).removeSuggestListChangedListener(this);
    }

    @Override
    public void onSortTypeChange(int sortType) {
        // Sorts in place and then rebinds every cell, since any position may have moved.
        Collections.sort(mApps, SortTypeManager.getInstance(getContext()).getComparator(sortType));
        mAppsList.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onSuggestAppListChange(List<AppInfo> apps) {
        mSuggestView.initSuggestView(apps, R.layout.app_icon);
        mSuggestView.setVisibility(apps.isEmpty() ? GONE : VISIBLE);
        // With suggestions shown, the top padding equals one cell height so the first grid row
        // starts below the suggestion row; with a cell height of 120 px the padding is 120, and an
        // empty list sets it back to 0.
        mAppsList.setPadding(mAppsList.getPaddingLeft(),
                apps.isEmpty() ? 0 : mLauncher.getDeviceProfile().allAppsCellHeightPx,
                mAppsList.getPaddingRight(), mAppsList.getPaddingBottom());
    }

    @Override
    public void onSuggestsAppBadgeChanged(Set<PackageUserKey> updatedBadges) {
        mSuggestView.updateSuggestAppBadged(updatedBadges);
    }

    /** The apps list, which takes the touches that start in the panel's padding. */
    public View getTouchDelegateTargetView() {
        return mAppsList;
    }

    /** This apps list has no spring effects, so no handler. */
    public SpringAnimationHandler getSpringAnimationHandler() {
        return null;
    }

    public SearchUiManager getSearchUiManager() {
        return this;
    }

    @Override
    public SpringAnimation getSpringForFling() {
        // Created once on first use and reused, its final position is a translation of 0, the
        // search box's resting place.
        if (mSearchSpring == null) {
            mSearchSpring = new SpringAnimation(mSearchBox, View.TRANSLATION_Y, 0);
        }
        return mSearchSpring;
    }

    @Override
    public void addOnScrollRangeChangeListener(OnScrollRangeChangeListener listener) {
        // A repeated listener returns here and is not notified again.
        if (mScrollRangeListeners.contains(listener)) {
            return;
        }
        mScrollRangeListeners.add(listener);
        View root = mLauncher.getDragLayer();
        // Only the first registration adds the layout listener; it walks the live list, so
        // listeners added later are reached too.
        if (mScrollRangeListeners.size() == 1) {
            root.addOnLayoutChangeListener((v, l, t, r, b, oldL, oldT, oldR, oldB) -> {
                // Only a change in height counts: going from 1920 to 1800 px tells each listener
                // 1800, while a width-only change tells nobody.
                if (b - t != oldB - oldT) {
                    for (OnScrollRangeChangeListener each : mScrollRangeListeners) {
                        each.onScrollRangeChanged(b - t);
                    }
                }
            });
        }
        // A listener added after layout gets the current height at once; before layout the height
        // is 0 and it waits for the layout callback.
        if (root.getHeight() > 0) {
            listener.onScrollRangeChanged(root.getHeight());
        }
    }
}
