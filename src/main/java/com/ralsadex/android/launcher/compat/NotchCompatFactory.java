package com.ralsadex.android.launcher.compat;

import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.Window;
import android.view.WindowManager;

import com.ralsadex.android.launcher.utils.SystemPropertiesCompat;

import java.util.List;

/**
 * The base class of {@link NotchCompatFactoryImpl}
 *
 */
public class NotchCompatFactory {

    /**
     * A singleton object defined to load current factory's corresponding factory.
     */
    private static NotchCompat sInstance;
    private static final Object sInstanceLock = new Object();

    /**
     * Get current system ROM's notch compat.
     *
     * @return the compat object
     */
    public static NotchCompat getNotchCompat() {
        // The lock makes lookup and creation happen once; later calls return the same cached
        // object.
        synchronized (sInstanceLock) {
            // ROM-specific compats are looked up only below P; from P on, the base class with the
            // platform cutout API is used.
            if (sInstance == null && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                try {
                    // The class is found by name as this class plus "Impl", so renaming or
                    // stripping NotchCompatFactoryImpl silently falls back to the base class.
                    Class<?> c = Class.forName(NotchCompatFactory.class.getName() + "Impl");
                    sInstance = (NotchCompat) c.getMethod("getNotchCompatImpl").invoke(null);
                } catch (ReflectiveOperationException ignored) {
                }
            }
            // Reached when the Impl returns null, reflection fails, or on P and above.
            if (sInstance == null) {
                sInstance = new NotchCompat();
            }
            return sInstance;
        }
    }

    /**
     * The base class of current notch compat.
     *
     */
    public static class NotchCompat {

        /**
         * Log tag.
         */
        public static final String TAG = "NotchCompat";

        /**
         * Whether the device supports notch display.
         *
         * @param window The window.
         * @return true if support.
         */
        @SuppressWarnings("WeakerAccess")
        public boolean notchSupported(Window window) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                DisplayCutout displayCutout = null;
                if (window.getDecorView().getRootWindowInsets() != null) {
                    displayCutout = window.getDecorView().getRootWindowInsets().getDisplayCutout();
                }
                List<Rect> rects = null;
                if (displayCutout != null) {
                    rects = displayCutout.getBoundingRects();
                }
                if (rects != null && !rects.isEmpty()) {
                    return true;
                }
                // With no cutout rect reported, a positive ro.notch.height still counts as a
                // notch; a missing or non-numeric value falls through.
                String notchHeight = SystemPropertiesCompat.getSystemProperty("ro.notch.height", "0");
                try {
                    if (Integer.parseInt(notchHeight) > 0) {
                        return true;
                    }
                } catch (Exception ignored) {
                }
            }
            return getNotchRect(window)[1] > 0;
        }

        /**
         * Get how much is slotted in the window.
         *
         * @param window The window.
         * @return The width and height of notch in int[2].
         */
        @SuppressWarnings("WeakerAccess")
        public int[] getNotchRect(Window window) {
            int[] result = {0, 0};
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                DisplayCutout displayCutout = null;
                if (window.getDecorView().getRootWindowInsets() != null) {
                    displayCutout = window.getDecorView().getRootWindowInsets().getDisplayCutout();
                }
                List<Rect> rects = null;
                if (displayCutout != null) {
                    rects = displayCutout.getBoundingRects();
                }
                if (rects != null && !rects.isEmpty()) {
                    // Only the first bounding rect is measured; further cutouts are ignored.
                    result[0] = rects.get(0).width();
                    result[1] = rects.get(0).height();
                }
            }
            // The property fallback fills only the height and the width stays 0. For example, "80"
            // gives {0, 80}.
            if (result[0] == 0 && result[1] == 0) {
                String notchHeight = SystemPropertiesCompat.getSystemProperty("ro.notch.height", "0");
                try {
                    result[1] = Integer.parseInt(notchHeight);
                } catch (Exception e) {
                    result[1] = 0;
                }
            }
            return result;
        }

        /**
         * Set the window to support notch display.
         *
         * @param window          The window needs to support notch.
         * @param isSupportNotchs If true, the window will support notch display.
         */
        @SuppressWarnings("WeakerAccess")
        public void applyNotchSupportAction(Window window, boolean isSupportNotchs) {
            // Below P this does nothing. From P the window may lay out into short-edge cutouts.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.layoutInDisplayCutoutMode = isSupportNotchs
                        ? WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                        : WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
                window.setAttributes(lp);
            }
        }
    }
}
