package com.ralsadex.android.launcher;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Process;
import android.os.UserHandle;

/**
 * An item on the home screen, in the hotseat or in a folder; a row of the favorites table.
 */
public class ItemInfo {

    public static final int NO_ID = -1;

    public long id = NO_ID;
    /** One of LauncherSettings.Favorites.ITEM_TYPE_*. */
    public int itemType;
    /** CONTAINER_DESKTOP, CONTAINER_HOTSEAT or the id of the folder that holds the item. */
    public long container = NO_ID;
    public long screenId = -1;
    public int cellX = -1;
    public int cellY = -1;
    public int spanX = 1;
    public int spanY = 1;
    public int minSpanX = 1;
    public int minSpanY = 1;
    /** Position in a folder or in the hotseat. */
    public int rank = 0;
    public CharSequence title;
    public CharSequence contentDescription;
    public UserHandle user;
    /** Whether the item is picked in multi-select mode. */
    public boolean isSelected;

    public ItemInfo() {
        user = Process.myUserHandle();
    }

    public ItemInfo(ItemInfo info) {
        copyFrom(info);
    }

    public void copyFrom(ItemInfo info) {
        id = info.id;
        itemType = info.itemType;
        container = info.container;
        screenId = info.screenId;
        cellX = info.cellX;
        cellY = info.cellY;
        spanX = info.spanX;
        spanY = info.spanY;
        minSpanX = info.minSpanX;
        minSpanY = info.minSpanY;
        rank = info.rank;
        title = info.title;
        contentDescription = info.contentDescription;
        user = info.user;
    }

    public Intent getIntent() {
        return null;
    }

    public ComponentName getTargetComponent() {
        Intent intent = getIntent();
        return intent == null ? null : intent.getComponent();
    }

    /** Writes the fields that the favorites table keeps for this item. */
    public void onAddToDatabase(ContentValues values) {
        values.put(LauncherSettings.Favorites.ITEM_TYPE, itemType);
        values.put(LauncherSettings.Favorites.CONTAINER, container);
        values.put(LauncherSettings.Favorites.SCREEN, screenId);
        values.put(LauncherSettings.Favorites.CELLX, cellX);
        values.put(LauncherSettings.Favorites.CELLY, cellY);
        values.put(LauncherSettings.Favorites.SPANX, spanX);
        values.put(LauncherSettings.Favorites.SPANY, spanY);
        values.put(LauncherSettings.Favorites.RANK, rank);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(id=" + id + " type=" + itemType + " container=" + container
                + " screen=" + screenId + " cell(" + cellX + "," + cellY + ") span(" + spanX + "," + spanY
                + ") minSpan(" + minSpanX + "," + minSpanY + ") rank=" + rank + " title=" + title + ")";
    }
}
