package com.ralsadex.android.launcher;

import android.app.Application;

/**
 * The launcher's application class, named in the manifest.
 */
public class LauncherApplication extends Application {

    private static boolean sInWallpaper;

    /** Whether the wallpaper preview is shown over the home screen: swipes are left to it then. */
    public static boolean isInWallpaper() {
        return sInWallpaper;
    }
}
