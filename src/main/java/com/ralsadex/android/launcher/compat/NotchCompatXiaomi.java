/*
 * Reads the notch through the ro.miui.notch system property, where "1" means a notch is present.
 * Its size comes from the framework's notch_width and notch_height dimensions.
 */
package com.ralsadex.android.launcher.compat;

import android.content.res.Resources;
import android.view.Window;

import com.ralsadex.android.launcher.utils.SystemPropertiesCompat;

/**
 * Xiaomi phones tell their notch through the ro.miui.notch property and the framework's notch sizes.
 */
public class NotchCompatXiaomi extends NotchCompatFactory.NotchCompat {

    @Override
    public boolean notchSupported(Window window) {
        return "1".equals(SystemPropertiesCompat.getSystemProperty("ro.miui.notch", "0"));
    }

    @Override
    public int[] getNotchRect(Window window) {
        // Width then height in px; {0, 0} when no notch is reported.
        int[] ret = new int[]{0, 0};
        if (notchSupported(window)) {
            Resources res = window.getContext().getResources();
            ret[0] = dimen(res, "notch_width");
            ret[1] = dimen(res, "notch_height");
        }
        return ret;
    }

    private static int dimen(Resources res, String name) {
        int id = res.getIdentifier(name, "dimen", "android");
        // getIdentifier returns 0 when the resource is missing, which gives a size of 0.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
