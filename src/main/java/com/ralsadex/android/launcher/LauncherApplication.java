package com.ralsadex.android.launcher;

import tct.datahub.sdk.TctDataHubApp;

/**
 * The launcher's application class, named in the manifest. Starting it starts the DataHub SDK.
 */
public class LauncherApplication extends TctDataHubApp {

    private static final String FIRST_LAUNCH_PREF = "pref_first_launch";
    private static LauncherApplication sInstance;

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

    @Override
    public void onCreate() {
        sInstance = this;
        super.onCreate();
    }

    /** Whether the welcome screens are still to be shown: true until they end or are turned off. */
    public static boolean isFirstTimeLaunched() {
        return Utilities.getPrefs(sInstance).getBoolean(FIRST_LAUNCH_PREF, true);
    }

    public static void setInsFirstLaunched(boolean firstLaunched) {
        Utilities.getPrefs(sInstance).edit().putBoolean(FIRST_LAUNCH_PREF, firstLaunched).apply();
    }
}
