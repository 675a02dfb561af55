/*
 * Guides Xiaomi users to set this app as the default launcher by trying three screens in turn: the
 * MIUI preferred applications screen, the home chooser dialog, then the app settings screen. Each
 * step runs only when the previous one returned false, and one flag carries the result through the
 * first two steps.
 */
package com.ralsadex.android.launcher.compat;

import android.app.Activity;
import android.content.Intent;

import com.ralsadex.android.launcher.common_lib.LogUtils;

/**
 * Xiaomi default launcher
 */
public class DefaultLauncherCompatXiaomi extends DefaultLauncherCompatFactory.DefaultLauncherCompat {

    private final static String TAG = "XiaomiDefaultLauncherCompat";

    @Override
    public void setDefaultLauncher(Activity compatActivity) {
        boolean gotoDefaultAppResult = gotoDefaultAppInterface(compatActivity);
        if (DEBUG) {
            LogUtils.d(TAG, "Xiaomi gotoDefaultAppInterface:" + gotoDefaultAppResult);
        }
        if (!gotoDefaultAppResult) {
            gotoDefaultAppResult = showSelectedHomeDialog(compatActivity);
            if (DEBUG) {
                LogUtils.d(TAG, "Xiaomi showSelectedHomeDialog:" + gotoDefaultAppResult);
            }
        }
        if (!gotoDefaultAppResult) {
            boolean gotoAppSettingResult = gotoAppSettingInterface(compatActivity);
            if (DEBUG) {
                LogUtils.d(TAG, "Xiaomi gotoAppSettingInterface:" + gotoAppSettingResult);
            }
        }
    }

    /**
     * the default app management interface
     *
     * @param compatActivity app's activity
     */
    @Override
    public boolean gotoDefaultAppInterface(Activity compatActivity) {
        if (DEBUG) {
            LogUtils.d(TAG, "Xiaomi LauncherDetailInterface()");
        }
        try {
            Intent intent = new Intent();
            // This is a custom action, so on a device with no activity for it startActivity
            // throws, and the catch turns that into false so setDefaultLauncher moves on.
            intent.setAction("miui.intent.action.PREFERRED_APPLICATION_SETTINGS");
            intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
            compatActivity.startActivity(intent);
            // The calling activity is closed only after a successful start; on failure it stays
            // open for the next step.
            compatActivity.finish();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
