package com.ralsadex.android.launcher.common_lib;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Runtime permission checks and requests. It remembers which permissions were asked for, so that
 * a permission never asked for yet still counts as one that may be asked for at runtime.
 */
public class PermissionUtil {

    private static final String PREF_NAME = "permission_util";

    public static boolean hasPermission(Context context, String permission) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True while the runtime prompt may still be shown: the permission was never asked for, or
     * the system would show a rationale. False once the user refused with "don't ask again".
     */
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !prefs(activity).getBoolean(permission, false)) {
            return true;
        }
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    public static void requestPermissions(Context context, int requestCode, String[] permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !(context instanceof Activity)) {
            return;
        }
        SharedPreferences.Editor editor = prefs(context).edit();
        for (String permission : permissions) {
            editor.putBoolean(permission, true);
        }
        editor.apply();
        ((Activity) context).requestPermissions(permissions, requestCode);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
