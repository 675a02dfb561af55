package com.ralsadex.android.launcher;

import tct.datahub.sdk.TctDataHubApp;

/**
 * The launcher's application class, named in the manifest. Starting it starts the DataHub SDK.
 */
public class LauncherApplication extends TctDataHubApp {

    private static boolean sInWallpaper;

    /** Whether the wallpaper preview is shown over the home screen: swipes are left to it then. */
    public static boolean isInWallpaper() {
        return sInWallpaper;
    }

    public static void setInWallpaper(boolean inWallpaper) {
        sInWallpaper = inWallpaper;
    }

    /** Whether the wallpaper is blurred behind the custom content page and search. */
    public static boolean isWallpaperBlur() {
        return true;
    }
}
