package com.ralsadex.android.launcher;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.UserHandle;
import android.util.Pair;

import java.util.HashMap;

/**
 * Titles and icons of activities, read from the package manager and kept in memory by activity and user.
 */
public class IconCache {

    private final PackageManager mPackageManager;
    private final int mIconSize;
    private final HashMap<Pair<ComponentName, UserHandle>, Pair<CharSequence, Bitmap>> mCache = new HashMap<>();
    private Bitmap mDefaultIcon;

    public IconCache(Context context) {
        mPackageManager = context.getPackageManager();
        mIconSize = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getLauncherLargeIconSize();
    }

    /** Fills the app's title, content description and icon. */
    public synchronized void getTitleAndIcon(AppInfo info) {
        Pair<CharSequence, Bitmap> entry = cacheLocked(info.componentName, info.user);
        info.title = entry == null ? info.componentName.getPackageName() : entry.first;
        info.contentDescription = info.title;
        info.iconBitmap = entry == null ? getDefaultIcon() : entry.second;
    }

    /**
     * Fills the shortcut's title and icon from its activity; one whose activity is not there (its app is
     * being installed) keeps the title that it has and shows the default icon.
     */
    public synchronized void getTitleAndIcon(ShortcutInfo info) {
        ComponentName cn = info.getTargetComponent();
        Pair<CharSequence, Bitmap> entry = cn == null ? null : cacheLocked(cn, info.user);
        if (entry != null) {
            info.title = entry.first;
            info.iconBitmap = entry.second;
        } else {
            info.iconBitmap = getDefaultIcon();
        }
        info.contentDescription = info.title;
    }

    /** Forgets every icon, so that the next requests read them again. */
    public synchronized void clear() {
        mCache.clear();
        mDefaultIcon = null;
    }

    private Pair<CharSequence, Bitmap> cacheLocked(ComponentName cn, UserHandle user) {
        Pair<ComponentName, UserHandle> key = Pair.create(cn, user);
        Pair<CharSequence, Bitmap> entry = mCache.get(key);
        if (entry == null) {
            try {
                ActivityInfo info = mPackageManager.getActivityInfo(cn, 0);
                entry = Pair.create(info.loadLabel(mPackageManager), makeIcon(info.loadIcon(mPackageManager)));
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
            mCache.put(key, entry);
        }
        return entry;
    }

    private Bitmap getDefaultIcon() {
        if (mDefaultIcon == null) {
            mDefaultIcon = makeIcon(mPackageManager.getDefaultActivityIcon());
        }
        return mDefaultIcon;
    }

    private Bitmap makeIcon(Drawable drawable) {
        Bitmap icon = Bitmap.createBitmap(mIconSize, mIconSize, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, mIconSize, mIconSize);
        drawable.draw(new Canvas(icon));
        return icon;
    }
}
