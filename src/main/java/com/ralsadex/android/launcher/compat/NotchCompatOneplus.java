package com.ralsadex.android.launcher.compat;

import android.view.Window;

import com.ralsadex.android.launcher.utils.SystemPropertiesCompat;

public class NotchCompatOneplus extends NotchCompatFactory.NotchCompat {

    @SuppressWarnings("WeakerAccess")
    @Override
    public boolean notchSupported(Window window) {
        return getNotchRect(window)[1] > 0;
    }

    @SuppressWarnings("WeakerAccess")
    @Override
    public int[] getNotchRect(Window window) {
        int[] ret = new int[]{0, 0};

        // The property value is the height, index 1 as in the other makers' {w, h}; a missing or
        // non-numeric value gives 0.
        String notchHeight = SystemPropertiesCompat.getSystemProperty("ro.notch.height", "0");
        try {
            ret[1] = Integer.parseInt(notchHeight);
        } catch (Exception e) {
            ret[1] = 0;
        }
        return ret;
    }
}
