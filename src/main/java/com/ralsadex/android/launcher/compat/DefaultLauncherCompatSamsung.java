package com.ralsadex.android.launcher.compat;

import android.app.Activity;

/**
 * Samsung default launcher
 */
public class DefaultLauncherCompatSamsung extends DefaultLauncherCompatFactory.DefaultLauncherCompat {

    private final static String TAG = "SamDefaultLauncherCompat";

    /**
     * Samsung models, if first not available changed Open Interface
     */
    @Override
    public void setDefaultLauncher(Activity compatActivity) {
        // The app settings screen is the fallback, tried only when the default-app screen cannot
        // be opened; its own result is ignored.
        boolean defaultAppResult = gotoDefaultAppInterface(compatActivity);
        if (!defaultAppResult) {
            gotoAppSettingInterface(compatActivity);
        }
    }
}
