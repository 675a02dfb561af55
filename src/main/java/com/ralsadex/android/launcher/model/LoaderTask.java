/*
 * Runs one load on the model's worker thread. It reads the pages and favorites into the shared
 * model and has the results bind them, then reads the launchable activities into the all-apps list
 * and binds those. It then counts the shortcuts and tells the model that the load is done. Each
 * read or write of the model and the all-apps list here holds the model's lock, and the binds are
 * only posted, so the main thread works on copies. A stop request is checked after the workspace
 * step and after the apps step, so a step under way runs to its end and only what follows is
 * skipped. Rows that cannot be placed are collected while the lock is held, and deleted from the
 * provider after it is released.
 */
package com.ralsadex.android.launcher.model;

import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Process;
import android.os.UserHandle;
import android.util.Log;

import com.ralsadex.android.launcher.AllAppsList;
import com.ralsadex.android.launcher.AppInfo;
import com.ralsadex.android.launcher.FolderInfo;
import com.ralsadex.android.launcher.IconCache;
import com.ralsadex.android.launcher.InvariantDeviceProfile;
import com.ralsadex.android.launcher.ItemInfo;
import com.ralsadex.android.launcher.LauncherAppState;
import com.ralsadex.android.launcher.LauncherAppWidgetInfo;
import com.ralsadex.android.launcher.LauncherModel;
import com.ralsadex.android.launcher.LauncherSettings.Favorites;
import com.ralsadex.android.launcher.LauncherSettings.Settings;
import com.ralsadex.android.launcher.ShortcutInfo;
import com.ralsadex.android.launcher.compat.AppWidgetManagerCompat;
import com.ralsadex.android.launcher.compat.PackageInstallerCompat;
import com.ralsadex.android.launcher.compat.UserManagerCompat;
import com.ralsadex.android.launcher.util.GridBackUpUtils;
import com.ralsadex.android.launcher.util.GridOccupancy;
import com.ralsadex.android.launcher.util.LongArrayMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Loads the home screen from the provider and all apps from the package manager into the model, and has
 * the results bind them; runs on the model's worker thread.
 * <p>
 * An item that cannot be shown is deleted from the database: a shortcut whose app is gone, a widget whose
 * provider is gone (unless the package is being installed: then it stays, as a promise icon or a widget
 * that is not ready), an item outside the grid or on a cell that an earlier item took, one on a page or
 * in a folder that does not exist, and a folder left empty.
 */
public class LoaderTask implements Runnable {

    private static final String TAG = "LoaderTask";

    protected final LauncherAppState mApp;
    protected final AllAppsList mBgAllAppsList;
    protected final BgDataModel mBgDataModel;
    protected final LoaderResults mResults;
    /**
     * Set from another thread through stopLocked and read through isStopped, both synchronized on
     * this task, so the change is seen here.
     */
    protected boolean mStopped;

    public LoaderTask(LauncherAppState app, AllAppsList bgAllAppsList, BgDataModel dataModel, LoaderResults results) {
        mApp = app;
        mBgAllAppsList = bgAllAppsList;
        mBgDataModel = dataModel;
        mResults = results;
    }

    /** Asks the task to stop at its next step; what it has bound stays. */
    public synchronized void stopLocked() {
        mStopped = true;
    }

    private synchronized boolean isStopped() {
        return mStopped;
    }

    @Override
    public void run() {
        // The workspace is bound before all apps are read, so the pages can show without waiting
        // for the package manager query.
        loadWorkspace();
        // A stop seen here skips every later bind and the onLoaderFinished call, so the model is
        // not told that this task finished.
        if (isStopped()) {
            return;
        }
        mResults.bindWorkspace();
        loadAllApps();
        if (isStopped()) {
            return;
        }
        mResults.bindAllApps();
        // Only ShortcutInfo items in workspaceItems are counted, under the model's lock that the
        // other model code also takes.
        long shortcutCount = 0;
        synchronized (mBgDataModel) {
            for (ItemInfo item : mBgDataModel.workspaceItems) {
                if (item instanceof ShortcutInfo) {
                    shortcutCount++;
                }
            }
        }
        mResults.generateShortCutCache(shortcutCount);
        // Called last, after every bind of this load has been posted to the main thread.
        mApp.getModel().onLoaderFinished(this);
    }

    /** Reads the pages and the favorites (the default ones first, on a new database) into the model. */
    protected void loadWorkspace() {
        Context context = mApp.getContext();
        ContentResolver cr = context.getContentResolver();
        // Runs before the favorites are queried, so that on a new database the default rows are
        // already in the table when they are read.
        Settings.call(cr, Settings.METHOD_LOAD_DEFAULT_FAVORITES);
        // The favorites follow a change of the grid; the first grid is the default of both launcher modes.
        TctGridSizeMigrationTask.migrateGridIfNeeded(context);
        InvariantDeviceProfile idp = mApp.getInvariantDeviceProfile();
        // Records the current columns and rows of the device profile as the default grid size in
        // the preferences.
        GridBackUpUtils.setDefaultGridSize2Pref(context, GridBackUpUtils.getPointString(idp.numColumns, idp.numRows));
        // Package names of the active install sessions; an app, shortcut or widget whose package
        // is missing but listed here is kept as a promise instead of being deleted.
        Set<String> installing = PackageInstallerCompat.getInstance(context).updateAndGetActiveSessionCache().keySet();
        UserManagerCompat userManager = UserManagerCompat.getInstance(context);
        // Ids of rows to drop; they are deleted only after the lock is released, so provider calls
        // do not run while the model is locked.
        ArrayList<Long> deleted = new ArrayList<>();
        synchronized (mBgDataModel) {
            // Each load starts from an empty model, and the page list is filled before the rows
            // are read because takePlace checks each desktop item's page against it.
            mBgDataModel.clear();
            mBgDataModel.workspaceScreens.addAll(LauncherModel.loadWorkspaceScreensDb(context));
            // One occupancy grid per page id, plus one under the key CONTAINER_HOTSEAT for the
            // hotseat, each made the first time an item needs it.
            LongArrayMap<GridOccupancy> grids = new LongArrayMap<>();
            // Rows come in _ID order, so when two items claim the same cell the lower id wins:
            // items 5 and 9 both at cell (0,0) of one page leave 5 in place and 9 is deleted.
            try (Cursor c = cr.query(Favorites.CONTENT_URI, null, null, null, Favorites._ID)) {
                while (c.moveToNext()) {
                    long id = c.getLong(c.getColumnIndexOrThrow(Favorites._ID));
                    int itemType = c.getInt(c.getColumnIndexOrThrow(Favorites.ITEM_TYPE));
                    int profileIndex = c.getColumnIndexOrThrow(Favorites.PROFILE_ID);
                    // A null profile column means the current user; a serial number that gives no
                    // user leads to the null check below, and the row is deleted.
                    UserHandle user = c.isNull(profileIndex) ? Process.myUserHandle()
                            : userManager.getUserForSerialNumber(c.getLong(profileIndex));
                    ItemInfo item = null;
                    if (user == null) {
                        Log.w(TAG, "No user of item " + id);
                    } else if (itemType == Favorites.ITEM_TYPE_FOLDER) {
                        item = mBgDataModel.findOrMakeFolder(id);
                    } else if (itemType == Favorites.ITEM_TYPE_APPWIDGET) {
                        item = loadWidget(c, installing);
                    } else if (itemType == Favorites.ITEM_TYPE_APPLICATION || itemType == Favorites.ITEM_TYPE_SHORTCUT
                            || itemType == Favorites.ITEM_TYPE_DEEP_SHORTCUT) {
                        item = loadShortcut(c, itemType, installing);
                    }
                    // The common columns are copied only after the type-specific load succeeded; a
                    // row of any other item type leaves item null and is deleted.
                    if (item != null) {
                        item.id = id;
                        item.itemType = itemType;
                        item.user = user;
                        item.title = c.getString(c.getColumnIndexOrThrow(Favorites.TITLE));
                        item.container = c.getLong(c.getColumnIndexOrThrow(Favorites.CONTAINER));
                        item.screenId = c.getLong(c.getColumnIndexOrThrow(Favorites.SCREEN));
                        item.cellX = c.getInt(c.getColumnIndexOrThrow(Favorites.CELLX));
                        item.cellY = c.getInt(c.getColumnIndexOrThrow(Favorites.CELLY));
                        item.spanX = c.getInt(c.getColumnIndexOrThrow(Favorites.SPANX));
                        item.spanY = c.getInt(c.getColumnIndexOrThrow(Favorites.SPANY));
                        item.rank = c.getInt(c.getColumnIndexOrThrow(Favorites.RANK));
                    }
                    // An item that failed to load or finds no place is skipped, and its row is
                    // queued for deletion.
                    if (item == null || !takePlace(item, grids)) {
                        deleted.add(id);
                        continue;
                    }
                    if (item instanceof ShortcutInfo) {
                        mApp.getIconCache().getTitleAndIcon((ShortcutInfo) item);
                    }
                    mBgDataModel.addItem(item);
                }
            }
            // The folders are iterated over a copy, since the loop calls removeItem on the model
            // as it goes.
            for (FolderInfo folder : toList(mBgDataModel.folders)) {
                // A folder that is empty, or whose id is not in itemsIdMap, is deleted with
                // everything in it; its contents are also taken out of itemsIdMap here by id.
                if (folder.contents.isEmpty() || !mBgDataModel.itemsIdMap.containsKey(folder.id)) {
                    for (ShortcutInfo item : folder.contents) {
                        deleted.add(item.id);
                        mBgDataModel.itemsIdMap.remove(item.id);
                    }
                    deleted.add(folder.id);
                    mBgDataModel.removeItem(folder);
                } else {
                    // Collections.sort is stable, so contents of equal rank keep the _ID order in
                    // which they were read.
                    Collections.sort(folder.contents, (a, b) -> Integer.compare(a.rank, b.rank));
                }
            }
        }
        // One provider delete per queued id, after the lock is released.
        for (long id : deleted) {
            Log.d(TAG, "Removing item " + id);
            cr.delete(Favorites.getContentUri(id), null, null);
        }
    }

    /** Whether the item may stay where it is: in a folder, or on free cells of a page or the hotseat. */
    private boolean takePlace(ItemInfo item, LongArrayMap<GridOccupancy> grids) {
        // Items inside a folder carry the folder's id as their container, so they get no grid
        // check and always pass.
        if (item.container != Favorites.CONTAINER_DESKTOP && item.container != Favorites.CONTAINER_HOTSEAT) {
            return true;
        }
        boolean hotseat = item.container == Favorites.CONTAINER_HOTSEAT;
        // A desktop item on a page id missing from workspaceScreens is refused; hotseat items are
        // not checked against any page.
        if (!hotseat && !mBgDataModel.workspaceScreens.contains(item.screenId)) {
            return false;
        }
        long key = hotseat ? Favorites.CONTAINER_HOTSEAT : item.screenId;
        GridOccupancy grid = grids.get(key);
        if (grid == null) {
            InvariantDeviceProfile idp = mApp.getInvariantDeviceProfile();
            // The hotseat is one row of numHotseatIcons cells, so its items use cellX as their
            // slot; a page has numColumns by numRows cells.
            grid = hotseat ? new GridOccupancy(idp.numHotseatIcons, 1) : new GridOccupancy(idp.numColumns, idp.numRows);
            grids.put(key, grid);
        }
        if (!grid.isRegionVacant(item.cellX, item.cellY, item.spanX, item.spanY)) {
            return false;
        }
        // The cells are marked so that a later row overlapping them fails isRegionVacant and is
        // deleted.
        grid.markCells(item, true);
        return true;
    }

    /** An app or shortcut whose target is there or being installed (then a promise), else null. */
    private ShortcutInfo loadShortcut(Cursor c, int itemType, Set<String> installing) {
        Intent intent;
        try {
            // A row whose intent cannot be parsed gives null, and its row is deleted.
            intent = Intent.parseUri(c.getString(c.getColumnIndexOrThrow(Favorites.INTENT)), 0);
        } catch (Exception e) {
            return null;
        }
        ComponentName cn = intent.getComponent();
        String packageName = cn != null ? cn.getPackageName() : intent.getPackage();
        // An application row needs an explicit component, while a shortcut may name only a
        // package.
        if (packageName == null || (itemType == Favorites.ITEM_TYPE_APPLICATION && cn == null)) {
            return null;
        }
        ShortcutInfo info = new ShortcutInfo();
        info.intent = intent;
        PackageManager pm = mApp.getContext().getPackageManager();
        try {
            // Applications are checked down to the activity; the other types only check that the
            // package is present.
            if (itemType == Favorites.ITEM_TYPE_APPLICATION) {
                pm.getActivityInfo(cn, 0);
            } else {
                pm.getPackageInfo(packageName, 0);
            }
        } catch (PackageManager.NameNotFoundException e) {
            if (!installing.contains(packageName)) {
                return null;
            }
            // The target is not there yet, but its package is being installed, so the item stays
            // and is flagged as a promise icon.
            info.status |= ShortcutInfo.FLAG_RESTORED_ICON;
        }
        return info;
    }

    /** A widget whose provider is bound to its id or being installed (then not ready), else null. */
    private LauncherAppWidgetInfo loadWidget(Cursor c, Set<String> installing) {
        ComponentName provider = ComponentName.unflattenFromString(
                String.valueOf(c.getString(c.getColumnIndexOrThrow(Favorites.APPWIDGET_PROVIDER))));
        if (provider == null) {
            return null;
        }
        LauncherAppWidgetInfo info = new LauncherAppWidgetInfo(
                c.getInt(c.getColumnIndexOrThrow(Favorites.APPWIDGET_ID)), provider);
        AppWidgetProviderInfo providerInfo = AppWidgetManagerCompat.getInstance(mApp.getContext())
                .getAppWidgetInfo(info.appWidgetId);
        // The id must be bound to the same provider the row names; an unbound id or a different
        // provider counts as missing.
        if (providerInfo == null || !provider.equals(providerInfo.provider)) {
            if (!installing.contains(provider.getPackageName())) {
                return null;
            }
            info.restoreStatus |= LauncherAppWidgetInfo.FLAG_PROVIDER_NOT_READY;
        }
        return info;
    }

    /** Reads the launchable activities of the device into the all-apps list. */
    protected void loadAllApps() {
        // A null package means no package filter, so every launchable activity is read; the query
        // runs without holding the lock.
        ArrayList<AppInfo> apps = loadApps(mApp, null);
        synchronized (mBgDataModel) {
            // The list is cleared and refilled under one lock, so readers never see it half
            // filled.
            mBgAllAppsList.data.clear();
            mBgAllAppsList.data.addAll(apps);
        }
    }

    /** The launchable activities of the device, or of the package if one is given, as all-apps entries. */
    public static ArrayList<AppInfo> loadApps(LauncherAppState appState, String packageName) {
        Context context = appState.getContext();
        PackageManager pm = context.getPackageManager();
        IconCache iconCache = appState.getIconCache();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName);
        ArrayList<AppInfo> apps = new ArrayList<>();
        for (ResolveInfo ri : pm.queryIntentActivities(main, 0)) {
            ActivityInfo activity = ri.activityInfo;
            ApplicationInfo application = activity.applicationInfo;
            AppInfo app = new AppInfo();
            app.componentName = new ComponentName(activity.packageName, activity.name);
            app.intent = AppInfo.makeLaunchIntent(app.componentName);
            // Every entry is given the current user.
            app.user = Process.myUserHandle();
            iconCache.getTitleAndIcon(app);
            app.mLabel = sectionLabel(app.title);
            // 1 marks a system app and 2 any other app.
            app.isSystemApp = (application.flags & ApplicationInfo.FLAG_SYSTEM) != 0 ? 1 : 2;
            app.disabled = !activity.enabled || !application.enabled
                    || (application.flags & ApplicationInfo.FLAG_SUSPENDED) != 0;
            try {
                // If the package info is not found, the install and update times keep their
                // defaults, and the entry is still added.
                PackageInfo pi = pm.getPackageInfo(activity.packageName, 0);
                app.firstInstallTime = pi.firstInstallTime;
                app.lastUpdateTime = pi.lastUpdateTime;
            } catch (PackageManager.NameNotFoundException e) {
                Log.w(TAG, "No package info of " + activity.packageName);
            }
            apps.add(app);
        }
        return apps;
    }

    /** The letter that the title sorts under, or "#" for a title that does not start with a letter. */
    public static String sectionLabel(CharSequence title) {
        // For example "zoo" gives "Z", "7zip" gives "#", and a null or empty title gives "#".
        if (title == null || title.length() == 0 || !Character.isLetter(title.charAt(0))) {
            return "#";
        }
        return String.valueOf(Character.toUpperCase(title.charAt(0)));
    }

    private static <E> List<E> toList(Iterable<E> values) {
        ArrayList<E> list = new ArrayList<>();
        for (E value : values) {
            list.add(value);
        }
        return list;
    }
}
