package com.ralsadex.android.launcher;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;

/**
 * An application shortcut on the home screen, in the hotseat or in a folder.
 */
public class ShortcutInfo extends ItemInfo {

    /** The app is still being installed: the icon stands for a package that is not there yet. */
    public static final int FLAG_RESTORED_ICON = 1;

    public Intent intent;
    public Bitmap iconBitmap;
    public int status;

    public ShortcutInfo() {
        itemType = LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT;
    }

    public ShortcutInfo(AppInfo info) {
        super(info);
        title = info.title;
        intent = new Intent(info.intent);
        iconBitmap = info.iconBitmap;
        itemType = LauncherSettings.Favorites.ITEM_TYPE_APPLICATION;
    }

    @Override
    public Intent getIntent() {
        return intent;
    }

    public boolean isPromise() {
        return (status & FLAG_RESTORED_ICON) != 0;
    }

    @Override
    public void onAddToDatabase(ContentValues values) {
        super.onAddToDatabase(values);
        values.put(LauncherSettings.Favorites.TITLE, title == null ? null : title.toString());
        values.put(LauncherSettings.Favorites.INTENT, intent == null ? null : intent.toUri(0));
    }
}
