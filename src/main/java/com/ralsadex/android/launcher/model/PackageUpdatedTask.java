/*
 * Refreshes the model for a set of packages of the current user. Their entries leave the all-apps
 * list and, unless the packages were removed, are read again from the package manager. Comparing
 * the entries by component sorts them into added, updated and removed. Items on the home screen of
 * those packages get new titles and icons, or on removal are deleted with their widgets and any
 * folders left empty. The workspace is bound again if any item changed, then the callbacks get the
 * app changes and the removed items.
 */
package com.ralsadex.android.launcher.model;

import android.content.ComponentName;
import android.os.Process;

import com.ralsadex.android.launcher.AllAppsList;
import com.ralsadex.android.launcher.AppInfo;
import com.ralsadex.android.launcher.FolderInfo;
import com.ralsadex.android.launcher.ItemInfo;
import com.ralsadex.android.launcher.LauncherAppState;
import com.ralsadex.android.launcher.LauncherAppWidgetInfo;
import com.ralsadex.android.launcher.ShortcutInfo;
import com.ralsadex.android.launcher.mode.LauncherModeChangeTask;
import com.ralsadex.android.launcher.mode.LauncherModeManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Packages of this user were installed, updated or removed: their apps are read again into the all-apps
 * list, their items on the home screen, in the hotseat and in folders take the new titles and icons or,
 * for a removed package, are deleted with its widgets (and the folders that this leaves empty), and the
 * callbacks are told. In home-only mode the new apps are placed on the home screen.
 */
public class PackageUpdatedTask extends BaseModelUpdateTask {

    /**
     * True when the packages were removed, so none of them is read again.
     */
    private final boolean mRemoved;
    private final HashSet<String> mPackages;

    public PackageUpdatedTask(boolean removed, String... packages) {
        mRemoved = removed;
        // The packages are held in a set, so a package given twice is handled once.
        mPackages = new HashSet<>(Arrays.asList(packages));
    }

    @Override
    public void execute(LauncherAppState app, BgDataModel dataModel, AllAppsList apps) {
        // The icon database is refreshed for these packages before any title or icon is read
        // below.
        app.getIconCache().updateDbIcons(mPackages, false);
        HashMap<ComponentName, AppInfo> old = new HashMap<>();
        ArrayList<AppInfo> added = new ArrayList<>();
        ArrayList<AppInfo> updated = new ArrayList<>();
        ArrayList<ItemInfo> deleted = new ArrayList<>();
        boolean workspaceChanged = false;
        final ArrayList<AppInfo> allApps;
        synchronized (dataModel) {
            // Every current entry of the packages leaves the list and is kept in old, keyed by its
            // component.
            for (Iterator<AppInfo> it = apps.data.iterator(); it.hasNext(); ) {
                AppInfo info = it.next();
                if (mPackages.contains(info.componentName.getPackageName())) {
                    old.put(info.componentName, info);
                    it.remove();
                }
            }
            for (String packageName : mRemoved ? new HashSet<String>() : mPackages) {
                for (AppInfo info : LoaderTask.loadApps(app, packageName)) {
                    (old.remove(info.componentName) == null ? added : updated).add(info);
                    apps.data.add(info);
                }
            }
            for (ItemInfo item : dataModel.itemsIdMap) {
                ComponentName cn = item instanceof LauncherAppWidgetInfo ? ((LauncherAppWidgetInfo) item).providerName
                        : item.getTargetComponent();
                // Shortcuts match on any change, but widgets match only on removal; only items of
                // the current user count, and the package comes from the component or else from
                // the intent.
                if ((item instanceof ShortcutInfo || mRemoved && item instanceof LauncherAppWidgetInfo)
                        && Process.myUserHandle().equals(item.user) && mPackages.contains(
                        cn != null ? cn.getPackageName() : item.getIntent().getPackage())) {
                    workspaceChanged = true;
                    if (mRemoved) {
                        deleted.add(item);
                    } else {
                        // Only shortcuts reach here, since widgets match only when mRemoved is
                        // true, so the cast holds.
                        app.getIconCache().getTitleAndIcon((ShortcutInfo) item);
                    }
                }
            }
            // The items are deleted first, so a folder that held only removed items is empty by
            // the time it is checked below.
            getModelWriter().deleteItemsFromDatabase(deleted);
            ArrayList<FolderInfo> emptied = new ArrayList<>();
            for (ItemInfo item : deleted) {
                FolderInfo folder = dataModel.folders.get(item.container);
                if (folder != null && folder.contents.isEmpty()) {
                    emptied.add(folder);
                }
            }
            getModelWriter().deleteItemsFromDatabase(emptied);
            // A copy is taken under the lock, for use by the callback on the main thread.
            allApps = new ArrayList<>(apps.data);
        }
        if (workspaceChanged) {
            app.getModel().bindWorkspace();
        }
        // Outside drawer mode, the new apps are also queued to be placed on the home screen.
        if (!added.isEmpty() && !LauncherModeManager.getInstance(app.getContext()).isDrawerMode()) {
            app.getModel().enqueueModelUpdateTask(new AddWorkspaceItemsTask(
                    new LauncherModeChangeTask.AppsInfoProviderForNoneDrawerMode(added)));
        }
        final ArrayList<AppInfo> removed = new ArrayList<>(old.values());
        // Two callback tasks are posted, the app changes first and then the removed items; the
        // second is posted even when nothing was deleted.
        scheduleCallbackTask(callbacks -> callbacks.bindAppsChanged(allApps, added, updated, removed));
        scheduleCallbackTask(callbacks -> callbacks.bindItemsRemoved(deleted));
    }
}
