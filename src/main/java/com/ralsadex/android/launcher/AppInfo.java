package com.ralsadex.android.launcher;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;

/**
 * An application in the all-apps list.
 */
public class AppInfo extends ItemInfo {

    public ComponentName componentName;
    public Intent intent;
    public Bitmap iconBitmap;
    /** The section letter that the list sorts and groups by. */
    public String mLabel;
    /** 1 for a system app, 2 for a third-party one. */
    public int isSystemApp;
    public long lastUpdateTime;
    public long firstInstallTime;
    /** The LauncherActivityInfo that the app was made from, when there is one. */
    public Object launcherActivityInfo;
    public boolean disabled;

    public AppInfo() {
        itemType = LauncherSettings.Favorites.ITEM_TYPE_APPLICATION;
    }

    @Override
    public Intent getIntent() {
        return intent;
    }

    /** The intent that starts the activity from the launcher. */
    public static Intent makeLaunchIntent(ComponentName cn) {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(cn)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    }

    public ShortcutInfo makeShortcut() {
        return new ShortcutInfo(this);
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public boolean isDisabled() {
        return disabled;
    }
}
