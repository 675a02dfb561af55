/*
 * Holds a Resources object and two drawable ids. The thumbnail draws the small drawable and the
 * preview draws the full one, and the crop task reads the full one's raw bytes through
 * fromResource.
 */
package com.ralsadex.android.launcher.wallpaperpicker.tileinfo;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.ralsadex.android.launcher.wallpaperpicker.common.InputStreamProvider;

/**
 * A wallpaper shipped as a drawable, with a smaller drawable for its thumbnail.
 */
public class ResourceWallpaperInfo extends WallpaperTileInfo {
    private final Resources mResources;
    private final int mResId;
    private final int mThumbResId;

    public ResourceWallpaperInfo(Resources res, int resId, int thumbResId) {
        mResources = res;
        mResId = resId;
        mThumbResId = thumbResId;
    }

    public void loadThumb(ImageView view) {
        // With a null theme, the drawable is loaded without any theme attributes applied.
        view.setImageDrawable(mResources.getDrawable(mThumbResId, null));
    }

    @Override
    protected Drawable loadPreview(Context context) {
        return mResources.getDrawable(mResId, null);
    }

    @Override
    protected InputStreamProvider getStreamProvider(Context context) {
        return InputStreamProvider.fromResource(mResources, mResId);
    }
}
