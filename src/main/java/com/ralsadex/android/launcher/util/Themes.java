/*
 * Reads one boolean attribute from the context's theme, giving false when the theme does not set
 * it.
 */
package com.ralsadex.android.launcher.util;

import android.content.Context;
import android.content.res.TypedArray;

/**
 * Values of the current theme's attributes.
 */
public class Themes {

    public static boolean getAttrBoolean(Context context, int attr) {
        TypedArray ta = context.obtainStyledAttributes(new int[]{attr});
        boolean value = ta.getBoolean(0, false);
        // Recycling must come after the value is read.
        ta.recycle();
        return value;
    }
}
