package com.ralsadex.android.launcher;

import android.content.ContentValues;

import java.util.ArrayList;

/**
 * A folder on the home screen or in the hotseat, with the shortcuts that it holds.
 */
public class FolderInfo extends ItemInfo {

    public final ArrayList<ShortcutInfo> contents = new ArrayList<>();

    public FolderInfo() {
        itemType = LauncherSettings.Favorites.ITEM_TYPE_FOLDER;
    }

    public void add(ShortcutInfo item) {
        item.container = id;
        contents.add(item);
    }

    public void remove(ShortcutInfo item) {
        contents.remove(item);
    }

    @Override
    public void onAddToDatabase(ContentValues values) {
        super.onAddToDatabase(values);
        values.put(LauncherSettings.Favorites.TITLE, title == null ? null : title.toString());
    }
}
