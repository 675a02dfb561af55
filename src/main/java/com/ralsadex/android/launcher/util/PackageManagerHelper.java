package com.ralsadex.android.launcher.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Package manager look-ups that the launcher's parts share.
 */
public class PackageManagerHelper {

    /** The installed version name of the package, or "" when it is not installed. */
    public static String getVersionName(Context context, String packageName) {
        try {
            String name = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
