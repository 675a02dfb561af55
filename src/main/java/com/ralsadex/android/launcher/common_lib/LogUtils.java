/*
 * Passes debug and error messages unchanged to android.util.Log under the caller's tag.
 */
package com.ralsadex.android.launcher.common_lib;

import android.util.Log;

/**
 * The launcher's log helper.
 */
public class LogUtils {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
