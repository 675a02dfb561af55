/*
 * Rebuilds the launcher's workspace and app list after a switch between drawer and no-drawer
 * modes. run() holds a class-wide lock that it shares with filtedAppsForNoneDrawerMode. It first
 * marks mode data as processing and asks the provider to load default favorites and reload its max
 * id. If the stored per-mode grid sizes differ, it switches the grid. It then loads the workspace,
 * compacts empty cells and loads apps if none are held. Finally it binds the results. In no-drawer
 * mode, every app not already on the desktop or in a folder is queued for placement on the
 * workspace. Stop checks between stages let the loader abandon the work early.
 */
package com.ralsadex.android.launcher.mode;

import android.annotation.TargetApi;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Build;
import android.os.UserHandle;
import android.util.Log;
import android.util.Pair;

import com.ralsadex.android.launcher.AllAppsList;
import com.ralsadex.android.launcher.AppInfo;
import com.ralsadex.android.launcher.FolderInfo;
import com.ralsadex.android.launcher.InstallShortcutReceiver;
import com.ralsadex.android.launcher.ItemInfo;
import com.ralsadex.android.launcher.LauncherAppState;
import com.ralsadex.android.launcher.LauncherModel;
import com.ralsadex.android.launcher.LauncherProvider;
import com.ralsadex.android.launcher.LauncherSettings;
import com.ralsadex.android.launcher.ShortcutInfo;
import com.ralsadex.android.launcher.Utilities;
import com.ralsadex.android.launcher.allapps.AppInfoComparator;
import com.ralsadex.android.launcher.common_lib.LogUtils;
import com.ralsadex.android.launcher.model.AddWorkspaceItemsTask;
import com.ralsadex.android.launcher.model.BaseModelUpdateTask;
import com.ralsadex.android.launcher.model.BgDataModel;
import com.ralsadex.android.launcher.model.LoaderTask;
import com.ralsadex.android.launcher.util.CellAndSpan;
import com.ralsadex.android.launcher.util.GridBackUpUtils;
import com.ralsadex.android.launcher.util.GridOccupancy;
import com.ralsadex.android.launcher.util.Provider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class LauncherModeChangeTask extends LoaderTask{

    /**
     * Static, so it serializes run() across all instances and with the static filter method; run()
     * calls that method while holding the lock, which works because Java monitors are reentrant on
     * the same thread.
     */
    private static Object modeChangeLock = new Object();

    /**
     * Static and overwritten by every constructor, so the most recently built task decides the
     * sort order used by filtedAppsForNoneDrawerMode.
     */
    static boolean shouldSortByUsage = false;

    LauncherModeManager.LauncherMode mChangeType;

    /** Sorts by usage once the launcher has been in use for at least 30 days. */
    public LauncherModeChangeTask(LauncherAppState app, AllAppsList bgAllAppsList, BgDataModel dataModel, LauncherModeManager.LauncherMode changeType, Context context, LauncherModeChangeResults results) {
        super(app, bgAllAppsList, dataModel, results);
        this.mChangeType = changeType;

        long now = System.currentTimeMillis();
        SharedPreferences prefs = Utilities.getPrefs(context);

        // A missing first-launch time defaults to now, giving a difference of 0 and so no usage
        // sort.
        long initTime = prefs.getLong("pref_first_launched_time", now);
        shouldSortByUsage = now - initTime >= 2592000000L;
    }


    @Override
    public void run() {
        synchronized (modeChangeLock) {
            // Cleared again by reportModeChangeInit(false) near the end, once workspace and
            // binding work is done.
            LauncherModeManager.getInstance(mApp.getContext()).reportModeChangeInit(true);
            Log.d("LoaderTask", "loadWorkspace: loading default favorites");
            LauncherSettings.Settings.call(mApp.getContext().getContentResolver(),
                    "load_default_favorites");
            LauncherSettings.Settings.call(mApp.getContext().getContentResolver(),
                    "reload_max_id");
            synchronized (this) {
                // Detect when the loader is told to stop
                if (mStopped) {
                    return;
                }
            }
            SharedPreferences prefs = Utilities.getPrefs(mApp.getContext());
            String srcDefaultGridSize = prefs.getString("key_migration_src_workspace_size_default", "");
            // Each per-mode source size falls back to the default size, and a grid change happens
            // only when the with-drawer and without-drawer sizes differ.
            String srcWithDrawerGridSize = prefs.getString("migration_src_workspace_size_with_drawer", srcDefaultGridSize);
            String srcWithoutDrawerGridSize = prefs.getString("migration_src_workspace_size_without_drawer", srcDefaultGridSize);
            LogUtils.d("LoaderTask", "withDrawer:" + srcWithDrawerGridSize + " withoutDrawer:" + srcWithoutDrawerGridSize);
            boolean shouldChange = !srcWithDrawerGridSize.equals(srcWithoutDrawerGridSize);
            int newRow = -1, newCol = -1;
            if (shouldChange){
                Point point = null;
                switch (mChangeType){
                    case WITH_DRAWER:
                        point = GridBackUpUtils.parsePoint(srcWithDrawerGridSize);
                        break;
                    case WITHOUT_DRAWER:
                        point = GridBackUpUtils.parsePoint(srcWithoutDrawerGridSize);
                        break;
                }

                // The parsed point is read with y as the row count and x as the column count.
                newRow = point.y;
                newCol = point.x;
                // The items lie in the old mode's grid: the load migrates them from it to the new one.
                GridBackUpUtils.saveGridSize2Pref(mApp.getContext(), GridBackUpUtils.getPointString(
                        mApp.getInvariantDeviceProfile().numColumns, mApp.getInvariantDeviceProfile().numRows));
                // The profile is reloaded before loadWorkspace so that loading sees the new row
                // and column counts.
                mApp.getInvariantDeviceProfile().reloadDeviceProfile(mApp.getContext(), newRow, newCol);
                LogUtils.d("LoaderTask", "GridSize is change. newRow:" + newRow + " newCol:" + newCol);
            }else{
                LogUtils.d("LoaderTask", "GridSize is same, not should change grid size.");
            }

            loadWorkspace();
            // Runs after loadWorkspace because it works on the desktop items and widgets just
            // loaded into mBgDataModel.
            fillEmptyIfNeed(mApp.getContext());
            synchronized (this) {
                // Detect when the loader is told to stop
                if (mStopped) {
                    return;
                }
            }
            // An app list that is already populated is reused rather than loaded again.
            if(mBgAllAppsList.data.isEmpty()) {
                loadAllApps();
            }
            synchronized (this) {
                // Detect when the loader is told to stop
                if (mStopped) {
                    return;
                }
            }

            if(shouldChange){
                // The new grid size is reported ahead of the bind calls.
                mResults.deviceProfileChange(newRow, newCol);
            }
            switch (mChangeType){
                case WITH_DRAWER:
                    mResults.bindWorkspace();
                    break;
                case WITHOUT_DRAWER:
                    // In no-drawer mode, apps without a workspace or folder entry are queued for
                    // placement before the workspace is bound.
                    filtedAppsForNoneDrawerMode(mApp, mBgAllAppsList, mBgDataModel);
                    mResults.bindWorkspace();
                    break;
            }
            synchronized (this) {
                // Detect when the loader is told to stop
                if (mStopped) {
                    return;
                }
            }
            LauncherModeManager.getInstance(mApp.getContext()).reportModeChangeInit(false);
            // Flush the shortcuts that were queued while the loader was running
            InstallShortcutReceiver.disableAndFlushInstallQueue(2, mApp.getContext());
            mResults.bindAllApps();
            if(mResults instanceof LauncherModeChangeResults){
                // Only top-level workspace items of type ShortcutInfo are counted; folder contents
                // are not included.
                long shortcutCount = 0L;
                if(Utilities.ATLEAST_NOUGAT) {
                    shortcutCount = mBgDataModel.workspaceItems.stream().filter(item -> item instanceof ShortcutInfo).count();
                }else{
                    for (ItemInfo item : mBgDataModel.workspaceItems) {
                        if (item instanceof ShortcutInfo) {
                            shortcutCount++;
                        }
                    }
                }
                ((LauncherModeChangeResults) mResults).generateShortCutIcons(shortcutCount);
            }
            System.gc();
            System.runFinalization();
        }
    }

    @TargetApi(Build.VERSION_CODES.N)
    public static boolean filtedAppsForNoneDrawerMode(LauncherAppState app, AllAppsList updateList, BgDataModel updateDataModel) {
        synchronized (modeChangeLock) {
            List<ItemInfo> usedWorkspaceItems = null;
            if (Utilities.ATLEAST_NOUGAT) {
                // Used items are the workspace shortcuts plus the contents of every folder.
                usedWorkspaceItems = updateDataModel.workspaceItems.stream().filter(item -> item instanceof ShortcutInfo).collect(Collectors.toList());
                List<ItemInfo> finalUsedWorkspaceItems = usedWorkspaceItems;
                updateDataModel.folders.forEach(folderInfo -> finalUsedWorkspaceItems.addAll(folderInfo.contents));
            } else {
                usedWorkspaceItems = new ArrayList<>();
                for (ItemInfo item : updateDataModel.workspaceItems) {
                    if (item instanceof ShortcutInfo) {
                        usedWorkspaceItems.add(item);
                    }
                }
                for (FolderInfo folderInfo : updateDataModel.folders) {
                    usedWorkspaceItems.addAll(folderInfo.contents);
                }
            }

            List<AppInfo> normalApps = null;
            if (Utilities.ATLEAST_NOUGAT) {
                List<ItemInfo> finalUsedWorkspaceItems = usedWorkspaceItems;
                // An app is kept only when no used item targets its component. The user is
                // compared only if the item has one, so an item with a null user excludes that
                // component for every user.
                normalApps = updateList.data.parallelStream().filter(info -> {
                    return finalUsedWorkspaceItems.stream().noneMatch(item -> {
                        boolean componentMatch = item.getTargetComponent() != null && item.getTargetComponent().equals(info.componentName);
                        if(item.user != null){
                            componentMatch =  componentMatch && item.user.equals(info.user);
                        }
                        return componentMatch;
                    });
                }).collect(Collectors.toList());
            } else {
                normalApps = new ArrayList<>();
                for (AppInfo appInfo : updateList.data) {
                    // The inner loop stops at the first matching item, so couldAdd ends true
                    // exactly when some used item matches.
                    boolean couldAdd = false;
                    for (ItemInfo item : usedWorkspaceItems) {
                        couldAdd = item.getTargetComponent() != null && item.getTargetComponent().equals(appInfo.componentName);
                        if(item.user != null){
                            couldAdd = couldAdd &&  item.user.equals(appInfo.user);
                        }
                        if (couldAdd) break;
                    }
                    if (!couldAdd) {
                        normalApps.add(appInfo);
                    }
                }
            }

            // Nothing to place, so no task is created.
            if (normalApps.isEmpty()) {
                return false;
            }

            // The comparator is chosen by the usage flag set in the constructor.
            final AppInfoComparator appInfoComparator = SortTypeManager
                .getInstance(app.getContext())
                .getComparator(shouldSortByUsage ? 2 : 3);
            if(appInfoComparator instanceof AppInfoSortTypeComparator) {// Refresh the stored install times before sorting
                ((AppInfoSortTypeComparator) appInfoComparator).updateInstallTimeOfAll();
            }
            Collections.sort(normalApps, appInfoComparator);
            // The task is always queued on the model. If the model has not finished loading, it is
            // also run right away against the given data model, and any exception is only logged.
            BaseModelUpdateTask task = new AddWorkspaceItemsForNoneDrawerModeTask(new AppsInfoProviderForNoneDrawerMode(normalApps));
            app.getModel().enqueueModelUpdateTask(task);
            if (!app.getModel().isModelLoaded()) {
                try {
                    task.execute(app, updateDataModel, updateList);
                } catch (Exception e) {
                    Log.w("LoaderTask", e.getMessage());
                }
            }
            return true;
        }
    }

    public static class AppsInfoProviderForNoneDrawerMode extends Provider<List<Pair<ItemInfo, Object>>> {

        /**
         * Kept as given and read each time get() is called.
         */
        List<AppInfo> mAppInfoList;

        public AppsInfoProviderForNoneDrawerMode(List<AppInfo> appInfoList) {
            mAppInfoList = appInfoList;
        }

        @Override
        public List<Pair<ItemInfo, Object>> get() {
            ArrayList<Pair<ItemInfo, Object>> items = new ArrayList<>();
            for (AppInfo info : mAppInfoList) {
                // Each app is paired with its launcherActivityInfo in the list's order, which is
                // the sorted order from the filter method.
                items.add(new Pair<>(info, info.launcherActivityInfo));
            }
            return items;
        }
    }

    public static class AddWorkspaceItemsForNoneDrawerModeTask extends AddWorkspaceItemsTask{

        public AddWorkspaceItemsForNoneDrawerModeTask(Provider<List<Pair<ItemInfo, Object>>> itemList) {
            super(itemList);
        }

        @Override
        protected boolean shortcutExists(BgDataModel dataModel, Intent intent, UserHandle targetUser) {
            return false;
        }

        @Override
        protected void bindAppsAdded(final ArrayList<ItemInfo> addedItemsFinal, final ArrayList<Long> addedWorkspaceScreensFinal) {
            // An empty result schedules no callback. The all-apps list handed to bindAppsAdded is
            // always empty, so only the workspace gets the new items.
            if(!addedItemsFinal.isEmpty())
                scheduleCallbackTask(new LauncherModel.CallbackTask() {
                    @Override
                    public void execute(LauncherModel.Callbacks callbacks) {
                        final ArrayList<ItemInfo> addedAllApps = new ArrayList<>();
                        callbacks.bindAppsAdded(addedWorkspaceScreensFinal, addedItemsFinal, addedAllApps);
                    }
                });

        }
    }

    protected void fillEmptyIfNeed(Context context) {
        // The whole pass is skipped unless the fill-empty-cell setting is on, and fillToTop
        // chooses whether items pack upward or downward.
        if(Utilities.isEnableFillEmptyCell(context)){
            boolean fillToTop = Utilities.isFillEmptyCellToTop(context);
            // The stored grid size gives the occupancy dimensions, with x as columns and y as
            // rows.
            Point point = GridBackUpUtils.parsePoint(GridBackUpUtils.getGridSizeStringFromPref(context, ""));
            int visibleCountX = point.x;
            int visibleCountY = point.y;
            ArrayList<ItemInfo> sample = new ArrayList<>();
            ArrayList<ItemInfo> modify = new ArrayList<>();

            for(long screen : mBgDataModel.workspaceScreens){
                ArrayList<ItemInfo> itemGroups = new ArrayList<>();
                // A start row of 1 makes doFillEmpty reserve the whole top row on this screen.
                int startY = Utilities.getStartY(context, screen);
                ItemInfo itemInfo;
                for (int i=0; i<mBgDataModel.workspaceItems.size(); i++) {
                    itemInfo = mBgDataModel.workspaceItems.get(i);
                    // Only items placed directly on the desktop of this screen take part; folder
                    // contents and other containers are left alone.
                    if(itemInfo.screenId == screen && itemInfo.container == LauncherSettings.Favorites.CONTAINER_DESKTOP){
                        itemGroups.add(itemInfo);
                    }
                }

                for (int i=0; i<mBgDataModel.appWidgets.size(); i++) {
                    itemInfo = mBgDataModel.appWidgets.get(i);
                    if(itemInfo.screenId == screen && itemInfo.container == LauncherSettings.Favorites.CONTAINER_DESKTOP){
                        itemGroups.add(itemInfo);
                    }
                }

                GridOccupancy occupancy = new GridOccupancy(visibleCountX, visibleCountY);
                for (ItemInfo item : itemGroups) {
                    occupancy.markCells(item, true);
                }
                // Only screens that need filling are compacted. Originals and their copies are
                // appended in the same order, so updateItems can pair them by index.
                if(occupancy.shouldFillEmptyCell(fillToTop, startY)){
                    ArrayList<ItemInfo> items = new ArrayList<>();
                    ArrayList<ItemInfo> newItems = deepCopy(itemGroups);
                    doFillEmpty(occupancy, startY, fillToTop, newItems);
                    sample.addAll(itemGroups);
                    modify.addAll(newItems);
                }
            }
            updateItems(context, sample, modify);
        }
    }

    protected void doFillEmpty(GridOccupancy sample, int startY, boolean toTop, ArrayList<ItemInfo> modify) {
        ArrayList<CellAndSpan> orderedList = new ArrayList<>();
        // The occupancy marked above is discarded and rebuilt from the fixed cells only.
        sample.clear();
        if(startY == 1){
            // Blocks row 0 across the full width, so no moved item lands there.
            sample.markCells(0, 0, sample.getCountX(), 1, true);
        }
        for (ItemInfo itemInfo : modify) {
            // Widgets keep their cells and are marked first; every other item is collected to be
            // moved.
            if (itemInfo.itemType != LauncherSettings.Favorites.ITEM_TYPE_APPWIDGET && itemInfo.itemType != LauncherSettings.Favorites.ITEM_TYPE_CUSTOM_APPWIDGET) {
                CellAndSpan ce = new CellAndSpan();
                ce.cellX = itemInfo.cellX;
                ce.cellY = itemInfo.cellY;
                ce.spanX = itemInfo.spanX;
                ce.spanY = itemInfo.spanY;
                orderedList.add(ce);
            }else{
                sample.markCells(itemInfo.cellX, itemInfo.cellY, itemInfo.spanX, itemInfo.spanY, true);
            }
        }
        // Picks the comparator by toTop, so items are placed in top-first or bottom-first order.
        if(toTop) {
            Collections.sort(orderedList, new CellAndSpan.CellPositionCompatorSortTop());
        }else{
            Collections.sort(orderedList, new CellAndSpan.CellPositionCompatorSortBttom());
        }
        int[] vacantCell = new int[2];
        for (CellAndSpan cellAndSpan : orderedList) {
            ItemInfo item = null;
            // Finds the first copy whose cell and span equal the sorted entry.
            for (ItemInfo itemInfo : modify) {
                if (itemInfo.cellX == cellAndSpan.cellX && itemInfo.cellY == cellAndSpan.cellY && itemInfo.spanX == cellAndSpan.spanX && itemInfo.spanY == cellAndSpan.spanY) {
                    item = itemInfo;
                    break;
                }
            }
            if(item != null){
                // Each item takes the next vacant cell from startY in the chosen direction, and
                // that cell is marked at once so later items skip it. If no cell is free, the item
                // keeps its earlier position.
                if (sample.getNextVacantCell(vacantCell, toTop, startY)) {
                    item.cellX = vacantCell[0];
                    item.cellY = vacantCell[1];
                    sample.markCells(item.cellX, item.cellY, item.spanX, item.spanY, true);
                }
            }
        }
    }

    /**
     * Copies are plain ItemInfo objects filled by copyFrom. Moving them leaves the loaded items
     * untouched until updateItems writes the changes back.
     */
    protected ArrayList<ItemInfo> deepCopy(ArrayList<ItemInfo> sources) {
        ArrayList<ItemInfo> newItemGroups = new ArrayList<>(sources.size());
        ItemInfo itemInfo;
        for (ItemInfo source : sources) {
            itemInfo = new ItemInfo();
            itemInfo.copyFrom(source);
            newItemGroups.add(itemInfo);
        }
        return newItemGroups;
    }

    /**
     * Pairs sources and modify by index, so modify must be at least as long as sources and in the
     * same order. Only items whose cellX or cellY changed get an update, and that update also
     * moves the in-memory item. Example: a source at (0,2) whose copy is at (0,1) gets CELLX 0 and
     * CELLY 1 written for its id.
     */
    public void updateItems(Context context, ArrayList<ItemInfo> sources, ArrayList<ItemInfo> modify) {
        ArrayList<ContentValues> contentValues = new ArrayList<>();
        ContentProviderOperation.Builder b = null;
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        int size = sources.size();
        for (int i = 0; i < size; i++) {
            ItemInfo source = sources.get(i);
            ItemInfo modi = modify.get(i);
            if (source != null && modi != null && (source.cellX != modi.cellX || source.cellY != modi.cellY)) {
                source.cellX = modi.cellX;
                source.cellY = modi.cellY;
                ContentValues values = new ContentValues();
                values.put(LauncherSettings.Favorites.CELLX, modi.cellX);
                values.put(LauncherSettings.Favorites.CELLY, modi.cellY);
                contentValues.add(values);
                b = ContentProviderOperation.newUpdate(LauncherSettings.Favorites
                        .getContentUri(source.id))
                        .withValues(values);
                operations.add(b.build());
            }
        }

        try {
            // All updates go in one batch to the launcher provider; a failure is printed rather
            // than thrown.
            context.getContentResolver().applyBatch(LauncherProvider.AUTHORITY, operations);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
