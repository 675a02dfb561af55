/*
 * Hosts the wallpaper thumbnail grid: it inflates the layout, wires the back button and attaches a
 * WallpaperThumbnailsAdapter on a three-column GridLayoutManager. The adapter is built either at
 * view creation, when the activity's needDelyInitThumbData flag is set or a previous adapter
 * exists, or later when initData is called. notifyData forwards to the adapter once one exists. On
 * view teardown the adapter is detached and the view tree's drawable callbacks are cleared.
 */
package com.ralsadex.android.launcher.wallpaperpicker.thumbnails;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.ralsadex.android.launcher.compat.VersionTools;
import com.ralsadex.android.launcher.wallpaperpicker.R;
import com.ralsadex.android.launcher.wallpaperpicker.WallpaperPickerActivity;

public class WallpaperThumbnailsFragment extends Fragment {
    private static final int WALLPAPER_THUMBNAILS_COLUMN = 3;
    private WallpaperThumbnailsAdapter previewAdapter;
    private RecyclerView wallpaperRecyclerView;
    private WallpaperPickerActivity wallpaperPickerActivity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both branches cast the host to WallpaperPickerActivity; getContext is used on Nougat and
        // later, getActivity before that.
        if (VersionTools.ATLEAST_NOUGAT) {
            wallpaperPickerActivity = (WallpaperPickerActivity) getContext();
        } else {
            wallpaperPickerActivity = (WallpaperPickerActivity) getActivity();
        }
        View view = inflater.inflate(R.layout.wallpaper_thumbnails_fragment, null);
        initWallpaperRecyclerView(view);
        // Keeps the inflated left, top and right padding but forces the bottom padding to zero.
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), 0);
        return view;
    }


    /**
     * Needs wallpaperPickerActivity set first, since it reads the delay flag and initData uses the
     * activity as the adapter's context.
     */
    public void initWallpaperRecyclerView(View view) {
        wallpaperRecyclerView = (RecyclerView) view.findViewById(R.id.wallpaper_grid_list);
        ImageView back = view.findViewById(R.id.back_btn);
        // Without this flag the grid gets no adapter until initData is called. The flag is cleared
        // once the adapter is built; a recreated view builds the adapter again.
        if (wallpaperPickerActivity.needDelyInitThumbData || previewAdapter != null) {
            initData();
            wallpaperPickerActivity.needDelyInitThumbData = false;
        }
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wallpaperPickerActivity.onBackPressed();
            }
        });
    }

    @Override
    public void onDestroyView() {
        if (wallpaperRecyclerView != null) {
            // Detaching the adapter first lets the RecyclerView release its bound holders before
            // the child views are stripped.
            wallpaperRecyclerView.setAdapter(null);
            unbindDrawables(wallpaperRecyclerView);
        }
        super.onDestroyView();
    }

    /**
     * Clears each background's drawable callback depth-first, then removes the children of every
     * ViewGroup that is not an AdapterView; RecyclerView is not an AdapterView, so its children
     * are removed too.
     */
    private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

    /**
     * Requires onCreateView to have run, because it uses wallpaperRecyclerView; each call replaces
     * the adapter and layout manager with new ones.
     */
    public void initData() {
        previewAdapter = new WallpaperThumbnailsAdapter(wallpaperPickerActivity);
        GridLayoutManager gridLayoutManager =  new GridLayoutManager(this.wallpaperPickerActivity, WALLPAPER_THUMBNAILS_COLUMN);
        wallpaperRecyclerView.setLayoutManager(gridLayoutManager);
        wallpaperRecyclerView.setAdapter(previewAdapter);
    }

    /**
     * Does nothing until initData has built an adapter.
     */
    public void notifyData() {
        if (previewAdapter != null) {
            previewAdapter.notifyData();
        }
    }
}
