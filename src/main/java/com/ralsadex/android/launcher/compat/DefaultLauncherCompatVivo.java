/*
 * Sends vivo users to the application settings screen through the inherited
 * gotoAppSettingInterface, the only route tried; its boolean result is just logged when DEBUG is
 * on.
 */
package com.ralsadex.android.launcher.compat;

import android.app.Activity;

import com.ralsadex.android.launcher.common_lib.LogUtils;

/**
 * Vivo设置默认启动器
 */
public class DefaultLauncherCompatVivo extends DefaultLauncherCompatFactory.DefaultLauncherCompat {

    private final static String TAG = "VivoDefaultLauncherCompat";

    @Override
    public void setDefaultLauncher(Activity compatActivity) {
        boolean gotoAppSettingResult = gotoAppSettingInterface(compatActivity);
        if (DEBUG) {
            LogUtils.d(TAG, "vivo gotoAppSettingInterface:" + gotoAppSettingResult);
        }
    }
}
