/*
 * Detects a notch on vivo ROMs by asking the system FtFeature class, loaded by reflection, whether
 * a feature flag is supported. Without a size API, getNotchRect reports the status bar height as
 * the notch height and leaves the width at 0.
 */
package com.ralsadex.android.launcher.compat;

import android.content.Context;
import android.util.Log;
import android.view.Window;

import java.lang.reflect.Method;

public class NotchCompatVivo extends NotchCompatFactory.NotchCompat {

    private static final int VIVO_NOTCH_FEATURE_MASH = 0x00000020;

    @SuppressWarnings("WeakerAccess")
    @Override
    public boolean notchSupported(Window window) {
        boolean ret = false;

        try {
            ClassLoader cl = window.getContext().getClassLoader();
            Class<?> ftFeatureClass = cl.loadClass("android.util.FtFeature");
            Method isFeatureSupport = ftFeatureClass.getMethod("isFeatureSupport", int.class);
            // Any failure to load or call the class leaves ret false, so getNotchRect also returns
            // {0, 0}.
            ret = (boolean) isFeatureSupport.invoke(ftFeatureClass, VIVO_NOTCH_FEATURE_MASH);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            Log.e(TAG, "hasNotchInScreen Exception");
        } catch (Throwable e) {
        }
        return ret;
    }

    @SuppressWarnings("WeakerAccess")
    @Override
    public int[] getNotchRect(Window window) {
        int[] ret = new int[]{0, 0};

        Context context = window.getContext();
        if (notchSupported(window)) {
            int resourceId = context.getResources().getIdentifier("status_bar_height",
                    "dimen", "android");
            // getIdentifier returns 0 when the dimension is not found, leaving the height at 0.
            if (resourceId > 0) {
                ret[1] = context.getResources().getDimensionPixelSize(resourceId);
            }
        }
        return ret;
    }
}
