package com.ralsadex.android.launcher;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.ralsadex.android.launcherclient.BuildConfig;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Static helpers of the launcher.
 */
public final class Utilities {

    public static final boolean ATLEAST_NOUGAT = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;

    public static final String SHARED_PREFERENCES_KEY = "com.ralsadex.android.launcher.prefs";

    private static final String FILL_EMPTY_CELL_PREF_KEY = "pref_fill_empty_cell";
    private static final String FILL_EMPTY_CELL_TO_TOP_PREF_KEY = "pref_fill_empty_cell_to_top";
    private static final String FILL_EMPTY_CELL_DEBUG_PREF_KEY = "pref_fill_empty_cell_debug";

    private static final int CORE_POOL_SIZE = Math.max(2, Runtime.getRuntime().availableProcessors());

    /** Background work of the parts (sort data, suggestions); its threads end when idle. */
    public static final Executor THREAD_POOL_EXECUTOR;

    static {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(CORE_POOL_SIZE, CORE_POOL_SIZE, 1, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        executor.allowCoreThreadTimeOut(true);
        THREAD_POOL_EXECUTOR = executor;
    }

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

    public static float boundToRange(float value, float lowerBound, float upperBound) {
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

    /**
     * The first row of the page that filling and grid changes may use. Rows above it are kept for a bar
     * over the page; this home screen has none on any page, so every row is used.
     */
    public static int getStartY(Context context, long screenId) {
        return 0;
    }

    /** Whether the setting "fill empty cells" is on: items close up the gaps of their page. Off at first. */
    public static boolean isEnableFillEmptyCell(Context context) {
        return getPrefs(context).getBoolean(FILL_EMPTY_CELL_PREF_KEY, false);
    }

    public static void setEnableFillEmptyCell(Context context, boolean enable) {
        getPrefs(context).edit().putBoolean(FILL_EMPTY_CELL_PREF_KEY, enable).apply();
    }

    /** Whether filling moves items to the top of the page (else to the bottom). To the top at first. */
    public static boolean isFillEmptyCellToTop(Context context) {
        return getPrefs(context).getBoolean(FILL_EMPTY_CELL_TO_TOP_PREF_KEY, true);
    }

    public static void setFillEmptyCellToTop(Context context, boolean toTop) {
        getPrefs(context).edit().putBoolean(FILL_EMPTY_CELL_TO_TOP_PREF_KEY, toTop).apply();
    }

    /** The hidden debug switch of the fill-empty-cell settings screen. */
    public static boolean isFillEmptyCellDebug(Context context) {
        return getPrefs(context).getBoolean(FILL_EMPTY_CELL_DEBUG_PREF_KEY, false);
    }

    public static void setFillEmptyCellDeBug(Context context, boolean debug) {
        getPrefs(context).edit().putBoolean(FILL_EMPTY_CELL_DEBUG_PREF_KEY, debug).apply();
    }

    /** Whether the custom content page left of the home screen is shown. On at first. */
    public static boolean isDisplayCustomScreen(Context context) {
        return getPrefs(context).getBoolean("pref_display_custom_screen", true);
    }
}
