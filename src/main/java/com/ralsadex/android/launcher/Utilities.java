package com.ralsadex.android.launcher;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.ralsadex.android.launcherclient.BuildConfig;

/**
 * Static helpers of the launcher.
 */
public final class Utilities {

    public static final boolean ATLEAST_NOUGAT = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;

    public static final String SHARED_PREFERENCES_KEY = "com.ralsadex.android.launcher.prefs";

    private Utilities() {
    }

    public static int pxFromDp(float size, DisplayMetrics metrics) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, metrics));
    }

    /** The height of one line of text of the given size. */
    public static int calculateTextHeight(float textSizePx) {
        Paint p = new Paint();
        p.setTextSize(textSizePx);
        Paint.FontMetrics fm = p.getFontMetrics();
        return (int) Math.ceil(fm.bottom - fm.top);
    }

    public static int boundToRange(int value, int lowerBound, int upperBound) {
        return Math.max(lowerBound, Math.min(value, upperBound));
    }

    /** Shrinks the rect about its centre by the given fractions of its width and height. */
    public static void shrinkRect(Rect r, float scaleX, float scaleY) {
        float scale = Math.min(Math.min(scaleX, scaleY), 1.0f);
        if (scale < 1.0f) {
            int deltaX = (int) (r.width() * (scaleX - scale) * 0.5f);
            r.left += deltaX;
            r.right -= deltaX;

            int deltaY = (int) (r.height() * (scaleY - scale) * 0.5f);
            r.top += deltaY;
            r.bottom -= deltaY;
        }
    }

    /** This build is the Google Play flavour. */
    public static boolean isBuildForGooglePlay() {
        return BuildConfig.IS_GOOGLE_PLAY_FLAVOR;
    }

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
    }

    // Fill empty cells: the settings screen writes these flags, the model reads them when it
    // rearranges the home screen.
    private static final String FILL_EMPTY_CELL_PREF = "pref_fill_empty_cell";
    private static final String FILL_EMPTY_CELL_TO_TOP_PREF = "pref_fill_empty_cell_to_top";
    private static final String FILL_EMPTY_CELL_DEBUG_PREF = "pref_fill_empty_cell_debug";

    public static boolean isEnableFillEmptyCell(Context context) {
        return getPrefs(context).getBoolean(FILL_EMPTY_CELL_PREF, false);
    }

    public static void setEnableFillEmptyCell(Context context, boolean enable) {
        getPrefs(context).edit().putBoolean(FILL_EMPTY_CELL_PREF, enable).apply();
    }

    /** Icons move towards the top of the page when true, towards the bottom when false. */
    public static boolean isFillEmptyCellToTop(Context context) {
        return getPrefs(context).getBoolean(FILL_EMPTY_CELL_TO_TOP_PREF, true);
    }

    public static void setFillEmptyCellToTop(Context context, boolean toTop) {
        getPrefs(context).edit().putBoolean(FILL_EMPTY_CELL_TO_TOP_PREF, toTop).apply();
    }

    public static boolean isFillEmptyCellDebug(Context context) {
        return getPrefs(context).getBoolean(FILL_EMPTY_CELL_DEBUG_PREF, false);
    }

    public static void setFillEmptyCellDeBug(Context context, boolean debug) {
        getPrefs(context).edit().putBoolean(FILL_EMPTY_CELL_DEBUG_PREF, debug).apply();
    }
}
