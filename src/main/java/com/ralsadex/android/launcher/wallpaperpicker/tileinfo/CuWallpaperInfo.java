package com.ralsadex.android.launcher.wallpaperpicker.tileinfo;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.ralsadex.android.launcher.wallpaperpicker.WallpaperPickerActivity;
import com.ralsadex.android.launcher.wallpaperpicker.common.InputStreamProvider;

/**
 * The current wallpaper, offered beside the carrier's: saving it keeps the wallpaper as it is.
 */
public class CuWallpaperInfo extends WallpaperTileInfo {

    /** The view scales the wallpaper down, small or not. */
    public void loadThumb(ImageView view, boolean small) {
        view.setImageDrawable(loadPreview(view.getContext()));
    }

    @Override
    protected Drawable loadPreview(Context context) {
        try {
            return WallpaperManager.getInstance(context).getDrawable();
        } catch (SecurityException e) {
            // reading the wallpaper needs the storage permission
            return null;
        }
    }

    @Override
    protected InputStreamProvider getStreamProvider(Context context) {
        return null;
    }

    @Override
    public void onSave(WallpaperPickerActivity a) {
        a.finish();
    }
}
