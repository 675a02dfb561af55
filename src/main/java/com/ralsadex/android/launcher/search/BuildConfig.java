package com.ralsadex.android.launcher.search;

/**
 * Build constants of the search module: the googleplay flavour, as the other modules' BuildConfigs give.
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.ralsadex.android.launcher.search";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "googleplay";
    public static final boolean IS_GOOGLE_PLAY_FLAVOR = true;
}
