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

import java.util.ArrayList;

/**
 * The all-apps panel of drawer mode: a search box that opens the search page, over a grid of
 * every app; a tap on an app starts it. DeviceProfile pads its apps list to the workspace's side
 * margins. As the search transition's SearchUiManager it tells the distance that the search page
 * travels: the launcher's height.
 */
public class AllAppsContainerView extends FrameLayout implements SearchUiManager {

    private final Launcher mLauncher;
    private final ArrayList<AppInfo> mApps = new ArrayList<>();
    private final ArrayList<OnScrollRangeChangeListener> mScrollRangeListeners = new ArrayList<>();
    private RecyclerView mAppsList;
    private View mSearchBox;
    private SpringAnimation mSearchSpring;

    public AllAppsContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLauncher = Launcher.getLauncher(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mSearchBox = findViewById(R.id.apps_search_box);
        DeviceProfile grid = mLauncher.getDeviceProfile();
        grid.updateAppsViewNumCols();
        mAppsList = findViewById(R.id.apps_list_view);
        mAppsList.setLayoutManager(new GridLayoutManager(getContext(), grid.allAppsNumCols));
        mAppsList.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                BubbleTextView icon = (BubbleTextView) LayoutInflater.from(getContext())
                        .inflate(R.layout.app_icon, parent, false);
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

    /** Shows these apps, in this order. */
    public void setApps(ArrayList<AppInfo> apps) {
        mApps.clear();
        mApps.addAll(apps);
        mAppsList.getAdapter().notifyDataSetChanged();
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
        if (mSearchSpring == null) {
            mSearchSpring = new SpringAnimation(mSearchBox, View.TRANSLATION_Y, 0);
        }
        return mSearchSpring;
    }

    @Override
    public void addOnScrollRangeChangeListener(OnScrollRangeChangeListener listener) {
        if (mScrollRangeListeners.contains(listener)) {
            return;
        }
        mScrollRangeListeners.add(listener);
        View root = mLauncher.getDragLayer();
        if (mScrollRangeListeners.size() == 1) {
            root.addOnLayoutChangeListener((v, l, t, r, b, oldL, oldT, oldR, oldB) -> {
                if (b - t != oldB - oldT) {
                    for (OnScrollRangeChangeListener each : mScrollRangeListeners) {
                        each.onScrollRangeChanged(b - t);
                    }
                }
            });
        }
        if (root.getHeight() > 0) {
            listener.onScrollRangeChanged(root.getHeight());
        }
    }
}
