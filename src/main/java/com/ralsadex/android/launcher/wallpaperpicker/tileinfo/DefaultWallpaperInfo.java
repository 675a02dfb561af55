/*
 * Thumbnail and preview both show WallpaperManager's built-in drawable. There is no stream to
 * crop, so saving skips the crop task and clears the system wallpaper directly.
 */
package com.ralsadex.android.launcher.wallpaperpicker.tileinfo;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.ralsadex.android.launcher.wallpaperpicker.WallpaperPickerActivity;
import com.ralsadex.android.launcher.wallpaperpicker.common.InputStreamProvider;

import java.io.IOException;

/**
 * The system's built-in wallpaper: saving it clears the wallpaper that was set.
 */
public class DefaultWallpaperInfo extends WallpaperTileInfo {

    public void loadThumb(ImageView view) {
        view.setImageDrawable(loadPreview(view.getContext()));
    }

    @Override
    protected Drawable loadPreview(Context context) {
        return WallpaperManager.getInstance(context).getBuiltInDrawable();
    }

    @Override
    protected InputStreamProvider getStreamProvider(Context context) {
        return null;
    }

    @Override
    public void onSave(WallpaperPickerActivity a) {
        try {
            // The picker closes only once the clear succeeds.
            WallpaperManager.getInstance(a).clear(WallpaperManager.FLAG_SYSTEM);
            a.finish();
        } catch (IOException e) {
            // On failure the picker stays open, and the Set button is enabled again so the user
            // can retry.
            a.setWallpaperButtonEnabled(true);
        }
    }
}
