/*
 * Shadows WallpaperManager so that getDrawable wraps a bitmap held in one static field. Tests set
 * that field through setWallpaper, and the resetter clears it between tests. getWallpaperInfo
 * returns null, as a static, non-live wallpaper gives.
 */
package com.ralsadex.android.launcher;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * The device's static wallpaper, as getDrawable gives it; Robolectric's own shadow of
 * WallpaperManager gives none.
 */
@Implements(WallpaperManager.class)
public class ShadowWallpaperManager35 {

    /**
     * Static, so the bitmap persists across calls until reset runs.
     */
    private static Bitmap sWallpaper;

    public static void setWallpaper(Bitmap wallpaper) {
        sWallpaper = wallpaper;
    }

    @Implementation
    protected Drawable getDrawable() {
        return new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), sWallpaper);
    }

    @Implementation
    protected WallpaperInfo getWallpaperInfo() {
        return null;
    }

    @Resetter
    public static void reset() {
        sWallpaper = null;
    }
}
