package com.ralsadex.android.launcher.util;

/**
 * The height of the screen's notch, which the device profiles keep clear of.
 */
public class NotchUtils {

    private static int sNotchHeight;

    /** The notch height in px; 0 on a screen without a notch. */
    public static int getNotchHight() {
        return sNotchHeight;
    }
}
