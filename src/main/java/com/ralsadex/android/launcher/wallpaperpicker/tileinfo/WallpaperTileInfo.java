package com.ralsadex.android.launcher.wallpaperpicker.tileinfo;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.ralsadex.android.launcher.wallpaperpicker.WallpaperPickerActivity;
import com.ralsadex.android.launcher.wallpaperpicker.common.InputStreamProvider;

/**
 * One tile of the wallpaper picker: a click shows its wallpaper in the picker's preview, and the
 * picker's Set button saves it.
 */
public abstract class WallpaperTileInfo {

    public void onClick(WallpaperPickerActivity a) {
        a.setPreview(loadPreview(a));
    }

    /** Sets this tile's wallpaper; the picker closes once it is set. */
    public void onSave(WallpaperPickerActivity a) {
        a.cropAndSetWallpaper(getStreamProvider(a));
    }

    protected abstract Drawable loadPreview(Context context);

    protected abstract InputStreamProvider getStreamProvider(Context context);
}
