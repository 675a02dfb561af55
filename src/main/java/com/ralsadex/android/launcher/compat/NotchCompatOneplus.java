package com.ralsadex.android.launcher.compat;

import android.view.Window;

import com.ralsadex.android.launcher.utils.SystemPropertiesCompat;

public class NotchCompatOneplus extends NotchCompatFactory.NotchCompat {

    @SuppressWarnings("WeakerAccess")
    @Override
    public boolean notchSupported(Window window) {
        return getNotchRect(window)[0] > 0;
    }

    @SuppressWarnings("WeakerAccess")
    @Override
    public int[] getNotchRect(Window window) {
        int[] ret = new int[]{0, 0};

        // The property value goes into index 0, the slot notchSupported tests; a missing or
        // non-numeric value gives 0.
        String notchHeight = SystemPropertiesCompat.getSystemProperty("ro.notch.height", "0");
        try {
            ret[0] = Integer.parseInt(notchHeight);
        } catch (Exception e) {
            ret[0] = 0;
        }
        return ret;
    }
}
