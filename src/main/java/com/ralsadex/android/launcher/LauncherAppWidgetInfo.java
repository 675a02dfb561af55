/*
 * Describes a home-screen widget by its widget id, provider component and restore bits, and stores
 * the id and flattened provider name beside the base item's columns.
 */
package com.ralsadex.android.launcher;

import android.content.ComponentName;
import android.content.ContentValues;

/**
 * A widget on the home screen.
 */
public class LauncherAppWidgetInfo extends ItemInfo {

    /** The widget's provider is not installed yet. */
    public static final int FLAG_PROVIDER_NOT_READY = 2;

    public int appWidgetId;
    public ComponentName providerName;
    public int restoreStatus;

    public LauncherAppWidgetInfo(int appWidgetId, ComponentName providerName) {
        this.appWidgetId = appWidgetId;
        this.providerName = providerName;
        itemType = LauncherSettings.Favorites.ITEM_TYPE_APPWIDGET;
    }

    /**
     * True only when every bit of flag is set: status 3 with flag 2 gives true, status 1 gives
     * false.
     */
    public boolean hasRestoreFlag(int flag) {
        return (restoreStatus & flag) == flag;
    }

    @Override
    public void onAddToDatabase(ContentValues values) {
        super.onAddToDatabase(values);
        values.put(LauncherSettings.Favorites.APPWIDGET_ID, appWidgetId);
        // providerName must be non-null here.
        values.put(LauncherSettings.Favorites.APPWIDGET_PROVIDER, providerName.flattenToString());
    }
}
