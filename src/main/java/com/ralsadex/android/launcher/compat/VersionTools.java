/*
 * Evaluated once at class load; true on API 24 and later.
 */
package com.ralsadex.android.launcher.compat;

import android.os.Build;

/**
 * Android version checks.
 */
public class VersionTools {

    public static final boolean ATLEAST_NOUGAT = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
}
