package com.ralsadex.android.launcher.compat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.ralsadex.android.launcher.common_lib.RomUtils;

/**
 * Picks, by phone maker, how to ask the user to make this app the default home app.
 */
public class DefaultLauncherCompatFactory {

    public static DefaultLauncherCompat getDefaultLauncherCompat() {
        switch (RomUtils.getDeviceManufacturer()) {
            case "meizu":
                return new DefaultLauncherCompatMeizu();
            case "samsung":
                return new DefaultLauncherCompatSamsung();
            case "tcl":
                return new DefaultLauncherCompatTcl();
            case "vivo":
                return new DefaultLauncherCompatVivo();
            case "xiaomi":
                return new DefaultLauncherCompatXiaomi();
            default:
                return new DefaultLauncherCompat();
        }
    }

    /**
     * The screens that let the user pick the home app; the makers' classes chain them in their own order.
     */
    public static class DefaultLauncherCompat {

        protected static final boolean DEBUG = false;

        /** Opens the system's default-app screen, else the home chooser. */
        public void setDefaultLauncher(Activity compatActivity) {
            if (!gotoDefaultAppInterface(compatActivity)) {
                showSelectedHomeDialog(compatActivity);
            }
        }

        /** Opens this app's page in the system settings. */
        public boolean gotoAppSettingInterface(Context context) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", context.getPackageName(), null));
            return start(context, intent);
        }

        /** Opens the system's screen of default home apps. */
        public boolean gotoDefaultAppInterface(Activity compatActivity) {
            return start(compatActivity, new Intent(Settings.ACTION_HOME_SETTINGS));
        }

        /** Asks for the home app through the system's chooser of HOME activities. */
        public boolean showSelectedHomeDialog(Activity compatActivity) {
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
            return start(compatActivity, Intent.createChooser(intent, null));
        }

        private static boolean start(Context context, Intent intent) {
            try {
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }
}
