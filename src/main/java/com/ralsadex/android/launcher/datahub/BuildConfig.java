package com.ralsadex.android.launcher.datahub;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.ralsadex.android.launcher.datahub";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "googleplay";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
}
