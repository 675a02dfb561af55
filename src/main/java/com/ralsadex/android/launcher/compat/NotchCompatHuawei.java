/*
 * Reads notch presence and size on Huawei ROMs by loading the maker's HwNotchSizeUtil class
 * through the window context's class loader and calling its methods by reflection. Both methods
 * fall back to no-notch values, false and {0, 0}, when the class or method is missing or the call
 * fails, so the launcher still runs on other ROMs.
 */
package com.ralsadex.android.launcher.compat;

import android.util.Log;
import android.view.Window;

import java.lang.reflect.Method;

public class NotchCompatHuawei extends NotchCompatFactory.NotchCompat {

    @SuppressWarnings("WeakerAccess")
    @Override
    public boolean notchSupported(Window window) {
        boolean ret = false;

        try {
            ClassLoader cl = window.getContext().getClassLoader();
            Class<?> notchSizeUtilClass = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method hasNotchInScreen = notchSizeUtilClass.getMethod("hasNotchInScreen");
            // A missing class or method is logged under the inherited NotchCompat tag; the final
            // Throwable catch also swallows errors without logging, leaving ret false.
            return (boolean) hasNotchInScreen.invoke(notchSizeUtilClass);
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

        try {
            ClassLoader cl = window.getContext().getClassLoader();
            Class<?> notchSizeUtilClass = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method getNotchSize = notchSizeUtilClass.getMethod("getNotchSize");
            // On any failure ret keeps its {0, 0} default.
            ret = (int[]) getNotchSize.invoke(notchSizeUtilClass);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "getNotchSize ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "getNotchSize NoSuchMethodException");
        } catch (Exception e) {
            Log.e(TAG, "getNotchSize Exception");
        } catch (Throwable e) {
        }
        return ret;
    }
}
