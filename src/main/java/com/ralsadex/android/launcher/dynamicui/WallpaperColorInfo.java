package com.ralsadex.android.launcher.dynamicui;

import android.content.Context;

/**
 * The colour hints of the current wallpaper (as WallpaperColors gives them): whether dark text
 * reads well on it and whether it is dark. ColorfulChanger sets them when the wallpaper changes.
 */
public class WallpaperColorInfo {
    /** The values of WallpaperColors.HINT_SUPPORTS_DARK_TEXT and HINT_SUPPORTS_DARK_THEME. */
    private static final int HINT_SUPPORTS_DARK_TEXT = 1;
    private static final int HINT_SUPPORTS_DARK_THEME = 2;

    private static WallpaperColorInfo sInstance;

    private int mColorHints;

    private WallpaperColorInfo() {
    }

    public static synchronized WallpaperColorInfo getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new WallpaperColorInfo();
        }
        return sInstance;
    }

    public void setColorHints(int colorHints) {
        mColorHints = colorHints;
    }

    public boolean isDark() {
        return (mColorHints & HINT_SUPPORTS_DARK_THEME) != 0;
    }

    public boolean supportsDarkText() {
        return (mColorHints & HINT_SUPPORTS_DARK_TEXT) != 0;
    }
}
