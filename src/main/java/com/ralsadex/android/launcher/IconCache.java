package com.ralsadex.android.launcher;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.UserHandle;
import android.util.Pair;
import android.util.SparseIntArray;

import com.ralsadex.android.launcher.theme.IconHelper;
import com.ralsadex.android.launcher.theme.LauncherThemeManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Titles and icons of activities, read from the package manager and kept in memory by activity and user.
 */
public class IconCache {

    private final PackageManager mPackageManager;
    private final int mIconSize;
    private final HashMap<Pair<ComponentName, UserHandle>, Pair<CharSequence, Bitmap>> mCache = new HashMap<>();
    private Bitmap mDefaultIcon;
    private final LauncherThemeManager mThemeManager;
    private final HashMap<Pair<ComponentName, UserHandle>, Float[]> mHsvCache = new HashMap<>();

    public IconCache(Context context) {
        mPackageManager = context.getPackageManager();
        mIconSize = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getLauncherLargeIconSize();
        mThemeManager = LauncherThemeManager.getInstance(context);
        mThemeManager.setIconSize(mIconSize);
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
        mHsvCache.clear();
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

    /** The drawable as an icon, put on the theme's pallet when the pallet is on. */
    private Bitmap makeIcon(Drawable drawable) {
        Bitmap icon = drawIcon(drawable);
        return mThemeManager.isPalletEnabled()
                ? IconHelper.getCompoundBitmap(mThemeManager.getPalletResource(), icon, 1f) : icon;
    }

    private Bitmap drawIcon(Drawable drawable) {
        Bitmap icon = Bitmap.createBitmap(mIconSize, mIconSize, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, mIconSize, mIconSize);
        drawable.draw(new Canvas(icon));
        return icon;
    }

    /** Drops the kept icons of the packages; with force they are read again at once, with the current theme. */
    public synchronized void updateDbIcons(HashSet<String> packages, boolean force) {
        ArrayList<Pair<ComponentName, UserHandle>> keys = new ArrayList<>();
        for (Pair<ComponentName, UserHandle> key : mCache.keySet()) {
            if (packages.contains(key.first.getPackageName())) {
                keys.add(key);
            }
        }
        for (Pair<ComponentName, UserHandle> key : keys) {
            mCache.remove(key);
            if (force) {
                cacheLocked(key.first, key.second);
            }
        }
        for (Pair<ComponentName, UserHandle> key : new ArrayList<>(mHsvCache.keySet())) {
            if (packages.contains(key.first.getPackageName())) {
                mHsvCache.remove(key);
            }
        }
    }

    /**
     * The most common colour of the activity's own icon (without the pallet) as {hue, saturation, value,
     * 1 for a colourful colour or 0 for a grey one}; null when the activity is not there.
     */
    public synchronized Float[] getHsvOfDomainColor(ComponentName cn, UserHandle user) {
        Pair<ComponentName, UserHandle> key = Pair.create(cn, user);
        if (!mHsvCache.containsKey(key)) {
            Float[] hsv = null;
            try {
                hsv = domainColorHsv(drawIcon(mPackageManager.getActivityIcon(cn)));
            } catch (PackageManager.NameNotFoundException e) {
                // stays null
            }
            mHsvCache.put(key, hsv);
        }
        return mHsvCache.get(key);
    }

    /** Colours are counted in buckets of 16 levels a channel; pixels under half alpha do not count. */
    private static Float[] domainColorHsv(Bitmap icon) {
        int[] pixels = new int[icon.getWidth() * icon.getHeight()];
        icon.getPixels(pixels, 0, icon.getWidth(), 0, 0, icon.getWidth(), icon.getHeight());
        SparseIntArray counts = new SparseIntArray();
        int best = -1;
        int bestCount = 0;
        for (int p : pixels) {
            if (Color.alpha(p) < 128) {
                continue;
            }
            int bucket = (Color.red(p) >> 4) << 8 | (Color.green(p) >> 4) << 4 | Color.blue(p) >> 4;
            int count = counts.get(bucket) + 1;
            counts.put(bucket, count);
            if (count > bestCount) {
                bestCount = count;
                best = bucket;
            }
        }
        float[] hsv = new float[3];
        if (best >= 0) {
            Color.RGBToHSV((best >> 8) * 17, (best >> 4 & 15) * 17, (best & 15) * 17, hsv);
        }
        return new Float[] {hsv[0], hsv[1], hsv[2], hsv[1] > 0.2f && hsv[2] > 0.2f ? 1f : 0f};
    }
}
