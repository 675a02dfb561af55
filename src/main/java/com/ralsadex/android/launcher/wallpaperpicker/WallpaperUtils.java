package com.ralsadex.android.launcher.wallpaperpicker;

import android.content.res.Resources;
import android.graphics.Point;
import android.view.Window;

/**
 * Wallpaper sizes, and whether the wallpaper scrolls with the home screen pages.
 */
public class WallpaperUtils {

    private static boolean sScroll;

    /** The whole display, system bars included. */
    public static Point getRealScreenDims(Window window) {
        Point size = new Point();
        window.getWindowManager().getDefaultDisplay().getRealSize(size);
        return size;
    }

    /** Whether the wallpaper set last is wider than the display, so that it scrolls. */
    public static boolean isScroll() {
        return sScroll;
    }

    public static void setScroll(boolean scroll) {
        sScroll = scroll;
    }

    /**
     * The portrait size a wallpaper is cut to: the display's, or twice its width when the
     * wallpaper is to scroll with the pages.
     */
    public static Point getDefaultWallpaperSize(boolean scroll, Resources res, Window window) {
        Point real = getRealScreenDims(window);
        int width = Math.min(real.x, real.y);
        return new Point(scroll ? 2 * width : width, Math.max(real.x, real.y));
    }
}
