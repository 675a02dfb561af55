/*
 * Looks up the hidden get method by reflection on every call and returns the caller's default when
 * the class, method or call fails.
 */
package com.ralsadex.android.launcher.utils;

import java.lang.reflect.Method;

/**
 * Reads a system property through the hidden android.os.SystemProperties.
 */
public class SystemPropertiesCompat {

    public static String getSystemProperty(String key, String defaultValue) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getDeclaredMethod("get", String.class, String.class);
            // The method is static, so the receiver is null.
            return (String) get.invoke(null, key, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
