/*
 * Sends the user to the system application settings screen so the launcher can be chosen by hand
 * on Meizu devices. setDefaultLauncher makes one attempt through gotoAppSettingInterface and only
 * logs the outcome, with no other route tried.
 */
package com.ralsadex.android.launcher.compat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.ralsadex.android.launcher.common_lib.LogUtils;

/**
 * Meizu default launcher
 */
public class DefaultLauncherCompatMeizu extends DefaultLauncherCompatFactory.DefaultLauncherCompat {

    private final static String TAG = "DefaultLauncherCompatMeizu";

    @Override
    public void setDefaultLauncher(Activity compatActivity) {
        // The result is kept only for the debug log.
        boolean gotoAppSettingResult = gotoAppSettingInterface(compatActivity);
        if (DEBUG) {
            LogUtils.d(TAG, "Meizu gotoAppSettingInterface:" + gotoAppSettingResult);
        }
    }

    /**
     * interface to settings, allowing users to make changes
     *
     * @param context app's context
     */
    @Override
    public boolean gotoAppSettingInterface(Context context) {

        if (DEBUG) {
            LogUtils.d(TAG, "gotoAppSettingInterface()");
        }

        // Any exception from startActivity, such as no activity handling the action, is swallowed
        // and reported as false, so a caller can choose another route.
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_SETTINGS);
            Bundle args = new Bundle();
            args.putString("com.android.settings.FRAGMENT_CLASS",
                    "com.android.settings.applications.ManageApplications");
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
