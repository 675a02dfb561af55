/*
 * Asks TCL devices to pick a default home app, first through the home chooser dialog from
 * showSelectedHomeDialog and, only if that reports failure, through the default app settings
 * screen from gotoDefaultAppInterface.
 */
package com.ralsadex.android.launcher.compat;

import android.app.Activity;

import com.ralsadex.android.launcher.common_lib.LogUtils;

/**
 * Tcl default launcher
 */
public class DefaultLauncherCompatTcl extends DefaultLauncherCompatFactory.DefaultLauncherCompat {

    private final static String TAG = "TclDefaultLauncherCompat";

    @Override
    public void setDefaultLauncher(Activity compatActivity) {
        boolean showDialogResult = showSelectedHomeDialog(compatActivity);
        if (DEBUG) {
            LogUtils.d(TAG, "Tcl showSelectedHomeDialog:" + showDialogResult);
        }
        if (!showDialogResult) {
            // This is the last route: its result is only logged, with nothing tried after it.
            boolean gotoDefaultAppResult = gotoDefaultAppInterface(compatActivity);
            if (DEBUG) {
                LogUtils.d(TAG, "Tcl gotoDefaultAppInterface:" + gotoDefaultAppResult);
            }
        }
    }
}
