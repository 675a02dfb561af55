package com.ralsadex.android.launcher.util;

import android.view.Window;

import com.ralsadex.android.launcher.compat.NotchCompatFactory;

/**
 * The height of the screen's notch, which the device profiles keep clear of, as the phone maker's
 * notch compat tells it.
 */
public class NotchUtils {

    private static int sNotchHeight;

    /** Reads the notch of the window's screen; the launcher does so before it makes its profiles. */
    public static void init(Window window) {
        NotchCompatFactory.NotchCompat compat = NotchCompatFactory.getNotchCompat();
        sNotchHeight = compat.notchSupported(window) ? compat.getNotchRect(window)[1] : 0;
    }

    /** The notch height in px; 0 on a screen without a notch. */
    public static int getNotchHight() {
        return sNotchHeight;
    }
}
