/*
 * Detects the notch on Oppo ROMs from a system feature flag and, when that flag is present, reads
 * its size from a system property holding two corner points.
 */
package com.ralsadex.android.launcher.compat;

import android.content.pm.PackageManager;
import android.view.Window;

import com.ralsadex.android.launcher.utils.SystemPropertiesCompat;

public class NotchCompatOppo extends NotchCompatFactory.NotchCompat {

    @SuppressWarnings("WeakerAccess")
    @Override
    public boolean notchSupported(Window window) {
        boolean ret = false;

        PackageManager pm = window.getContext().getPackageManager();
        ret = pm.hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        return ret;
    }

    @SuppressWarnings("WeakerAccess")
    @Override
    public int[] getNotchRect(Window window) {
        int[] ret = new int[]{0, 0};

        if (notchSupported(window)) {
            String notchSize = SystemPropertiesCompat.getSystemProperty("ro.oppo.screen.heteromorphism", "");
            // The property is read as "x1,y1:x2,y2"; for example "100,0:980,80" gives width 980 -
            // 100 = 880 and height 80. An empty or malformed value keeps {0, 0}, though ret[0] is
            // already set if only the height fails to parse.
            String[] notch = notchSize.split(":");
            try {
                if (notch != null && notch.length == 2) {
                    int left = Integer.parseInt(notch[0].split(",")[0]);
                    int right = Integer.parseInt(notch[1].split(",")[0]);
                    ret[0] = right - left;
                    ret[1] = Integer.parseInt(notch[1].split(",")[1]);
                }
            } catch (Exception exception) {
            }
        }
        return ret;
    }
}
