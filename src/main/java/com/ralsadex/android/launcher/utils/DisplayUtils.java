package com.ralsadex.android.launcher.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.view.WindowManager;

/**
 * Sizes of the display and the system bars.
 */
public class DisplayUtils {

    /** The platform's navigation bar height, 0 where the platform has none. */
    public static int getNavigationBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id != 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /** The real display's height over its width, e.g. 2340 / 1080 = 2.17. */
    public static float getScreenScale(Context context) {
        Point size = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getRealSize(size);
        return (float) size.y / size.x;
    }
}
