package com.ralsadex.android.launcher;

import android.app.Application;

/**
 * The launcher's application class, named in the manifest.
 */
public class LauncherApplication extends Application {

    private static boolean sInWallpaper;

    /** Whether the launcher is previewing a wallpaper behind its pages. */
    public static boolean isInWallpaper() {
        return sInWallpaper;
    }

    public static void setInWallpaper(boolean inWallpaper) {
        sInWallpaper = inWallpaper;
    }
}
