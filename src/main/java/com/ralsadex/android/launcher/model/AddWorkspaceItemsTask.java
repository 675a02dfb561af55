/*
 * Takes the provider's items and skips any whose intent target already has a shortcut for the same
 * user. It then finds each remaining item the first vacant cell by scanning the database's page
 * list in order through occupancy grids built on first use. If no page has room, it asks the
 * provider for a new page id, inserts that page at the end and places the item there. Each
 * placement is written through the model writer and marked in its grid, so later items in the same
 * batch avoid it.
 */
package com.ralsadex.android.launcher.model;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.UserHandle;
import android.util.Pair;

import com.ralsadex.android.launcher.AllAppsList;
import com.ralsadex.android.launcher.AppInfo;
import com.ralsadex.android.launcher.InvariantDeviceProfile;
import com.ralsadex.android.launcher.ItemInfo;
import com.ralsadex.android.launcher.LauncherAppState;
import com.ralsadex.android.launcher.LauncherModel;
import com.ralsadex.android.launcher.LauncherSettings;
import com.ralsadex.android.launcher.LauncherSettings.Favorites;
import com.ralsadex.android.launcher.ShortcutInfo;
import com.ralsadex.android.launcher.Utilities;
import com.ralsadex.android.launcher.util.GridOccupancy;
import com.ralsadex.android.launcher.util.LongArrayMap;
import com.ralsadex.android.launcher.util.Provider;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts items (apps become shortcuts) on the first free cells of the home screen pages, in page and reading
 * order, making new pages at the end when the pages are full, and binds them.
 */
public class AddWorkspaceItemsTask extends BaseModelUpdateTask {

    private final Provider<List<Pair<ItemInfo, Object>>> mItemsProvider;

    public AddWorkspaceItemsTask(Provider<List<Pair<ItemInfo, Object>>> itemsProvider) {
        mItemsProvider = itemsProvider;
    }

    @Override
    public void execute(LauncherAppState app, BgDataModel dataModel, AllAppsList apps) {
        Context context = app.getContext();
        InvariantDeviceProfile idp = app.getInvariantDeviceProfile();
        ArrayList<ItemInfo> added = new ArrayList<>();
        ArrayList<Long> addedScreens = new ArrayList<>();
        // The page order comes from the database, not from the model; pages made below are
        // appended to both.
        ArrayList<Long> screens = LauncherModel.loadWorkspaceScreensDb(context);
        // One grid per page is kept for this run, so cells taken earlier in the loop count as
        // occupied.
        LongArrayMap<GridOccupancy> grids = new LongArrayMap<>();
        synchronized (dataModel) {
            for (Pair<ItemInfo, Object> entry : mItemsProvider.get()) {
                ItemInfo item = entry.first;
                // An item with no intent is never checked for a duplicate.
                if (item.getIntent() != null && shortcutExists(dataModel, item.getIntent(), item.user)) {
                    continue;
                }
                if (item instanceof AppInfo) {
                    item = ((AppInfo) item).makeShortcut();
                }
                int[] cell = new int[2];
                long screenId = -1;
                for (long screen : screens) {
                    // The true flag is the to-top fill order that fillEmptyIfNeed also passes.
                    if (getGrid(context, idp, dataModel, grids, screen)
                            .getNextVacantCell(cell, item.spanX, item.spanY, true, Utilities.getStartY(context, screen))) {
                        screenId = screen;
                        break;
                    }
                }
                // A value of -1 means no existing page had room, including when there are no pages
                // at all.
                if (screenId == -1) {
                    screenId = LauncherSettings.Settings.call(context.getContentResolver(),
                            LauncherSettings.Settings.METHOD_NEW_SCREEN_ID).getLong(LauncherSettings.Settings.EXTRA_VALUE);
                    ContentValues values = new ContentValues();
                    values.put(LauncherSettings.WorkspaceScreens._ID, screenId);
                    // The rank is the page count before adding, so the page goes last; with 3
                    // pages it gets rank 3.
                    values.put(LauncherSettings.WorkspaceScreens.SCREEN_RANK, screens.size());
                    context.getContentResolver().insert(LauncherSettings.WorkspaceScreens.CONTENT_URI, values);
                    screens.add(screenId);
                    dataModel.workspaceScreens.add(screenId);
                    addedScreens.add(screenId);
                    // This page's grid holds only the start rows marked by getNextVacantCell, so
                    // the item is placed here.
                    getGrid(context, idp, dataModel, grids, screenId)
                            .getNextVacantCell(cell, item.spanX, item.spanY, true, Utilities.getStartY(context, screenId));
                }
                getModelWriter().addItemToDatabase(item, Favorites.CONTAINER_DESKTOP, screenId, cell[0], cell[1]);
                // getGrid has already been called for this page, so the grid is present.
                grids.get(screenId).markCells(item, true);
                added.add(item);
            }
        }
        if (!added.isEmpty()) {
            bindAppsAdded(added, addedScreens);
        }
    }

    /** The page's taken cells, made from the model's items the first time. */
    private static GridOccupancy getGrid(Context context, InvariantDeviceProfile idp, BgDataModel dataModel,
            LongArrayMap<GridOccupancy> grids, long screen) {
        // The caller holds the model's monitor while this reads its lists.
        GridOccupancy grid = grids.get(screen);
        if (grid == null) {
            grid = new GridOccupancy(idp.numColumns, idp.numRows);
            ArrayList<ItemInfo> items = new ArrayList<>(dataModel.workspaceItems);
            items.addAll(dataModel.appWidgets);
            for (ItemInfo item : items) {
                // Only desktop items on this page count; hotseat and folder items are left out.
                if (item.container == Favorites.CONTAINER_DESKTOP && item.screenId == screen) {
                    grid.markCells(item, true);
                }
            }
            grids.put(screen, grid);
        }
        return grid;
    }

    /** Whether a shortcut with the intent's target and the user is already on the pages, hotseat or in a folder. */
    protected boolean shortcutExists(BgDataModel dataModel, Intent intent, UserHandle user) {
        // itemsIdMap includes folder contents, so a shortcut inside a folder also counts; the
        // match is by component only, and shortcuts with no target component never match.
        for (ItemInfo item : dataModel.itemsIdMap) {
            if (item instanceof ShortcutInfo && item.user.equals(user) && item.getTargetComponent() != null
                    && item.getTargetComponent().equals(intent.getComponent())) {
                return true;
            }
        }
        return false;
    }

    /** Binds the added items, animated, with the pages made for them. */
    protected void bindAppsAdded(final ArrayList<ItemInfo> added, final ArrayList<Long> addedScreens) {
        // The empty list is passed as the middle argument; the binding is dropped if the model's
        // callbacks have changed by the time it runs.
        scheduleCallbackTask(callbacks -> callbacks.bindAppsAdded(addedScreens, new ArrayList<ItemInfo>(), added));
    }
}
