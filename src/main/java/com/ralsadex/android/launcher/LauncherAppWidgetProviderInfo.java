package com.ralsadex.android.launcher;

import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.graphics.Point;
import android.os.Parcel;

/**
 * A widget provider with the cells that its widgets take on the home grid: spanX x spanY by default and at
 * least minSpanX x minSpanY when resized. A widget n cells long needs 70 n - 30 dp (the platform's widget
 * sizing rule), never more cells than the grid has.
 */
public class LauncherAppWidgetProviderInfo extends AppWidgetProviderInfo {

    public int spanX;
    public int spanY;
    public int minSpanX;
    public int minSpanY;

    private LauncherAppWidgetProviderInfo(Parcel in) {
        super(in);
    }

    /** The provider's spans on a grid of cols x rows. */
    public static LauncherAppWidgetProviderInfo fromProviderInfoForNewGrid(Context context,
            AppWidgetProviderInfo info, int cols, int rows) {
        Parcel p = Parcel.obtain();
        info.writeToParcel(p, 0);
        p.setDataPosition(0);
        LauncherAppWidgetProviderInfo lawpi = new LauncherAppWidgetProviderInfo(p);
        p.recycle();
        float density = context.getResources().getDisplayMetrics().density;
        lawpi.spanX = cells(lawpi.minWidth / density, cols);
        lawpi.spanY = cells(lawpi.minHeight / density, rows);
        boolean resizeX = (lawpi.resizeMode & RESIZE_HORIZONTAL) != 0 && lawpi.minResizeWidth > 0;
        boolean resizeY = (lawpi.resizeMode & RESIZE_VERTICAL) != 0 && lawpi.minResizeHeight > 0;
        lawpi.minSpanX = resizeX ? Math.min(lawpi.spanX, cells(lawpi.minResizeWidth / density, cols)) : lawpi.spanX;
        lawpi.minSpanY = resizeY ? Math.min(lawpi.spanY, cells(lawpi.minResizeHeight / density, rows)) : lawpi.spanY;
        return lawpi;
    }

    /** The provider's spans on the device's grid. */
    public static LauncherAppWidgetProviderInfo fromProviderInfo(Context context, AppWidgetProviderInfo info) {
        InvariantDeviceProfile idp = LauncherAppState.getIDP(context);
        return fromProviderInfoForNewGrid(context, info, idp.numColumns, idp.numRows);
    }

    public Point getMinSpans(InvariantDeviceProfile idp, Context context) {
        return new Point(minSpanX, minSpanY);
    }

    private static int cells(float dp, int max) {
        return Math.max(1, Math.min(max, (int) Math.ceil((dp + 30) / 70)));
    }
}
