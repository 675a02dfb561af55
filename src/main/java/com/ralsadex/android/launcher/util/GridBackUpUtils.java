/*
 * Snapshots the launcher's desktop and hotseat layout from the favorites database, applies a
 * queued batch of grid edits to the live Workspace and Hotseat views, and can then undo or commit
 * that batch. backUp loads screen ids and weighted DbEntry lists into original fields and
 * working-copy fields. Callers queue GridOperation objects with addGridOperation, and
 * executeOperation applies them in fixed phases while recording inverse operations and the
 * ItemInfo objects that need writing. restoreOperation replays those inverses to put the views
 * back; commitHomeGridChanged writes the screen order and recorded item changes, then clears all
 * state. Static helpers store and parse "x,y" grid-size strings in shared preferences.
 */
package com.ralsadex.android.launcher.util;

import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.RemoteException;
import android.view.View;

import com.ralsadex.android.launcher.CellLayout;
import com.ralsadex.android.launcher.Hotseat;
import com.ralsadex.android.launcher.InvariantDeviceProfile;
import com.ralsadex.android.launcher.ItemInfo;
import com.ralsadex.android.launcher.LauncherAppState;
import com.ralsadex.android.launcher.LauncherAppWidgetHostView;
import com.ralsadex.android.launcher.LauncherAppWidgetProviderInfo;
import com.ralsadex.android.launcher.LauncherModel;
import com.ralsadex.android.launcher.LauncherProvider;
import com.ralsadex.android.launcher.LauncherSettings;
import com.ralsadex.android.launcher.ShortcutAndWidgetContainer;
import com.ralsadex.android.launcher.Utilities;
import com.ralsadex.android.launcher.Workspace;
import com.ralsadex.android.launcher.common_lib.LogUtils;
import com.ralsadex.android.launcher.compat.AppWidgetManagerCompat;
import com.ralsadex.android.launcher.compat.PackageInstallerCompat;
import com.ralsadex.android.launcher.mode.LauncherModeManager;
import com.ralsadex.android.launcher.model.DbEntry;
import com.ralsadex.android.launcher.model.ModelWriter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * Holds one snapshot-and-edit session at a time. backUp fills the snapshot, executeOperation and
 * restoreOperation change views and the pending lists, and commitHomeGridChanged or clear ends the
 * session by emptying everything.
 */
public class GridBackUpUtils {

    private static final String TAG = "GridBackUpUtils";
    /**
     * Gates every debug log call; while false, logMoveItem does nothing at all.
     */
    private static boolean DEBUG = false;

    private Context mContext;
    /**
     * Device profile handed to LauncherAppWidgetProviderInfo.getMinSpans when a widget's minimum
     * spans are worked out during loading.
     */
    private InvariantDeviceProfile mIdp;

    /**
     * Screen ids as returned by LauncherModel.loadWorkspaceScreensDb during backUp. resetCopyData
     * rebuilds the working copies from this list, mScreenItems and mHotSeat, so these three are
     * the source the copies start from.
     */
    public ArrayList<Long> mScreens;
    /**
     * Desktop entries keyed by screen id. Every loaded screen gets a list, possibly empty, because
     * loadWorkspaceEntries returns an empty list rather than null.
     */
    public LongArrayMap<List<DbEntry>> mScreenItems;
    /**
     * Hotseat entries from loadHotseatEntries, filtered by the same package and folder checks as
     * desktop entries.
     */
    public ArrayList<DbEntry> mHotSeat;

    /**
     * Working copies that callers may edit. commitHomeGridChanged writes mScreensCopy's order to
     * the screens table, using each id's list position as its rank.
     */
    public ArrayList<Long> mScreensCopy;
    public LongArrayMap<List<DbEntry>> mScreenItemsCopy;
    public ArrayList<DbEntry> mHotSeatCopy;
    /**
     * Edits queued by addGridOperation. executeOperation applies them grouped by type rather than
     * in insertion order, and empties the list when done.
     */
    public ArrayList<GridOperation> mChangeGridOpration;
    /**
     * Inverse operations recorded by executeOperation. The list is emptied when executeOperation
     * has edits to run, and it is consumed and then cleared by restoreOperation.
     */
    public ArrayList<GridOperation> mRestoreGridOpration;

    /**
     * Largest screen id seen by backUp. It starts at zero and is set back to zero only by clear.
     */
    private long mMaxScreenId;
    /**
     * Counter behind getMaxScreenId. Only resetCopyData copies mMaxScreenId into it, so after
     * backUp alone it keeps its previous value (zero after clear).
     */
    private long mMaxScreenIdCopy;
    long debugScreenId = 0;

    /**
     * Operation codes. Each value also indexes OperationStr, so the two must stay in the same
     * order.
     */
    public static final int OPERATION_NONE = 0;
    public static final int OPERATION_ADD_SCREEN = 1;
    public static final int OPERATION_REMOVE_SCREEN = 2;
    public static final int OPERATION_MOVE_ITEM = 3;
    public static final int OPERATION_REPARENT_ITEM = 4;
    public static final int OPERATION_MOVE_HOTSEAT = 5;
    public static final int OPERATION_REPARENT_HOTSEAT = 6;
    public static final int OPERATION_CHANGE_GRID_SIZE = 7;
    public static final int OPERATION_REMOVE_ITEM = 8;

    /**
     * Debug names indexed by operation code; for example, OperationStr[OPERATION_MOVE_ITEM] is
     * "move_item". A code outside 0 to 8 would throw when logged.
     */
    public static final String OperationStr[] = new String[]{
            "none",
            "add_screen",
            "remove_screen",
            "move_item",
            "reparent_item",
            "move_hotseat",
            "reparent_hotseat",
            "change_grid_size",
            "remove_item",
    };

    /**
     * Package names treated as available. verifyPackage accepts every package while this is null,
     * and updateVerifyPages refreshes it.
     */
    HashSet<String> mValidPackages = null;

    /**
     * Relative weights stored on each loaded DbEntry: 0.8 for an app, 1.0 for a shortcut, half a
     * unit per valid folder child, and 0.8 per widget cell with a floor of WT_WIDGET_MIN.
     */
    private static final float WT_APPLICATION = 0.8f;
    private static final float WT_FOLDER_FACTOR = 0.5f;
    private static final float WT_WIDGET_FACTOR = 0.8f;
    private static final float WT_SHORTCUT = 1.0f;
    private static final float WT_WIDGET_MIN = 4f;

    /**
     * ItemInfo objects placed on the desktop by executeOperation. commitHomeGridChanged writes
     * them to the database, grouped by screen.
     */
    private ArrayList<ItemInfo> mUpdateItems = new ArrayList<ItemInfo>();
    /**
     * Items moved within the hotseat. commitHomeGridChanged writes them one by one with their new
     * cell.
     */
    private ArrayList<ItemInfo> mUpdateHotSeatItems = new ArrayList<ItemInfo>();
    /**
     * Items whose views executeOperation removed. restoreOperation takes each one back out of this
     * list when it re-adds the view, and commitHomeGridChanged deletes whatever remains.
     */
    private ArrayList<ItemInfo> mRemoveItems = new ArrayList<ItemInfo>();

    /**
     * volatile, so a thread that sees a non-null reference in the unlocked first check also sees a
     * fully constructed instance.
     */
    private static volatile GridBackUpUtils sInstance;
    /**
     * Guards creation of the singleton. It also serializes backUp, clear and the methods that
     * queue, run, undo or drop operations, so for example executeOperation and restoreOperation
     * never interleave.
     */
    private static Object lock = new Object();
    /**
     * Reads the device profile and the installed-package set once, at construction. Later package
     * changes are seen only after updateVerifyPages.
     */
    private GridBackUpUtils(Context context) {
        mContext = context;
        mIdp = LauncherAppState.getIDP(mContext);
        mValidPackages = getValidPackages(mContext);
    }

    /**
     * Double-checked locking: the unlocked check skips the monitor once the instance exists, and
     * the locked recheck stops two racing first callers from building two instances. Only the
     * application context is stored, so the singleton does not hold on to the caller's activity.
     */
    public static GridBackUpUtils getsInstance(Context context) {
        if (sInstance == null) {
            synchronized (lock) {
                if (sInstance == null) {
                    sInstance = new GridBackUpUtils(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    /**
     * Reloads the snapshot from the database: screen ids, each screen's desktop entries and the
     * hotseat entries. The working-copy fields get a copy() of every entry, and mMaxScreenId is
     * raised to the largest id. Entries that fail the package or folder checks are left out of
     * both originals and copies.
     */
    public void backUp(){
        synchronized (lock) {
            // Empties the previous lists before their fields are replaced.
            if (mScreens != null) {
                mScreens.clear();
            }
            if (mScreensCopy != null) {
                mScreensCopy.clear();
            }
            mScreens = LauncherModel.loadWorkspaceScreensDb(mContext);
            // The copy is a separate list, so reordering or adding ids in mScreensCopy leaves
            // mScreens as loaded.
            mScreensCopy = deepScreenId(mScreens);

            mScreenItems = new LongArrayMap<List<DbEntry>>();
            mScreenItemsCopy = new LongArrayMap<List<DbEntry>>();
            if (mScreens == null) {
                LogUtils.e(TAG, "backUp() Fail!!! Because mScreens == null");
                return;
            }
            ArrayList<DbEntry> mScreenItemArray = null;
            // Runs one database query per screen; each screen's list and its copy are stored under
            // the same id.
            for (long id : mScreens) {
                mScreenItemArray = loadWorkspaceEntries(id);
                if (mScreenItemArray != null) {
                    mScreenItems.put(id, mScreenItemArray);
                    mScreenItemsCopy.put(id, deepCopy(mScreenItemArray));
                }
                if (DEBUG) {
                    LogUtils.d(TAG, "=== backUp:screen id = " + id + " ===");
                    for (DbEntry dbEntry : mScreenItemArray) {
                        LogUtils.d(TAG, dbEntry.show());
                    }
                }
            }
            mHotSeat = loadHotseatEntries();
            mHotSeatCopy = deepCopy(mHotSeat);
            // Only raises mMaxScreenId. With ids 1, 3 and 7 it becomes 7, unless a higher value
            // was recorded since the last clear.
            if (mScreens != null && mScreens.size() > 0) {
                for (long id : mScreens) {
                    if (id > mMaxScreenId) {
                        mMaxScreenId = id;
                    }
                }
            }
        }
    }

    /**
     * Ends a session: empties every snapshot, copy, operation and pending database list, and
     * zeroes both screen-id counters. The lists are emptied in place, so a caller still holding
     * one of these public lists sees it become empty.
     */
    public void clear() {
        synchronized (lock) {
            if (mScreenItems != null) {
                mScreenItems.clear();
            }
            if (mScreens != null) {
                mScreens.clear();
            }
            if (mScreensCopy != null) {
                mScreensCopy.clear();
            }
            if (mScreenItemsCopy != null) {
                mScreenItemsCopy.clear();
            }
            if (mHotSeat != null) {
                mHotSeat.clear();
            }
            if (mHotSeatCopy != null) {
                mHotSeatCopy.clear();
            }
            if (mChangeGridOpration != null) {
                mChangeGridOpration.clear();;
            }
            if (mRestoreGridOpration != null) {
                mRestoreGridOpration.clear();
            }
            // Also drops pending item updates and deletions, so nothing queued before this call
            // can reach the database through commitHomeGridChanged.
            clearUpdateDataForDB();
            mMaxScreenId = 0;
            mMaxScreenIdCopy = 0;
        }
    }

    /**
     * Reads the desktop rows on one screen and turns each valid row into a DbEntry with a weight.
     * It drops rows whose app package is unavailable, widgets whose provider cannot be parsed or
     * checked, empty folders and unknown item types. Skipped rows are only logged, not deleted
     * from the database.
     */
    public ArrayList<DbEntry> loadWorkspaceEntries(long screen) {
        final Cursor c = queryWorkspace(
                new String[] {
                        LauncherSettings.Favorites._ID,
                        LauncherSettings.Favorites.ITEM_TYPE,
                        LauncherSettings.Favorites.CELLX,
                        LauncherSettings.Favorites.CELLY,
                        LauncherSettings.Favorites.SPANX,
                        LauncherSettings.Favorites.SPANY,
                        // Intent related
                        LauncherSettings.Favorites.INTENT,
                        LauncherSettings.Favorites.APPWIDGET_PROVIDER,
                        LauncherSettings.Favorites.TITLE,
                        LauncherSettings.Favorites.APPWIDGET_ID
                },
                LauncherSettings.Favorites.CONTAINER + " = "
                        + LauncherSettings.Favorites.CONTAINER_DESKTOP
                        + " AND " + LauncherSettings.Favorites.SCREEN + " = " + screen);

        // Column positions are looked up once, before the loop; getColumnIndexOrThrow fails at
        // once if the projection lacks a column.
        final int idIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites._ID);
        final int itemTypeIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.ITEM_TYPE);
        final int cellXIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.CELLX);
        final int cellYIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.CELLY);
        final int spanXIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.SPANX);
        final int spanYIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.SPANY);

        final int intentIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.INTENT);
        final int providerIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.APPWIDGET_PROVIDER);
        final int titleIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.TITLE);
        final int appWidgetIdIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.APPWIDGET_ID);

        ArrayList<DbEntry> entries = new ArrayList<DbEntry>();
        while (c.moveToNext()) {
            DbEntry entry = new DbEntry();
            entry.id = c.getLong(idIndex);
            entry.title = c.getString(titleIndex);

            entry.itemType = c.getInt(itemTypeIndex);
            entry.cellX = c.getInt(cellXIndex);
            entry.cellY = c.getInt(cellYIndex);
            entry.spanX = c.getInt(spanXIndex);
            entry.spanY = c.getInt(spanYIndex);
            // screenId and container come from the query filter rather than from columns, because
            // every row matched CONTAINER_DESKTOP on this screen.
            entry.screenId = screen;
            entry.container = LauncherSettings.Favorites.CONTAINER_DESKTOP;
            entry.appWidgetId = c.getInt(appWidgetIdIndex);

            // Any exception in the type checks skips only this row; the loop then continues with
            // the next one.
            try {
                switch (entry.itemType) {
                    case LauncherSettings.Favorites.ITEM_TYPE_APPLICATION:
                    case LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT:
                    case LauncherSettings.Favorites.ITEM_TYPE_DEEP_SHORTCUT:
                        // Throws when the intent string cannot be parsed or names a package that
                        // is not in mValidPackages.
                        verifyIntent(c.getString(intentIndex));
                        entry.weight = (entry.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION)
                                ? WT_APPLICATION : WT_SHORTCUT;
                        break;

                    case LauncherSettings.Favorites.ITEM_TYPE_APPWIDGET:
                        // A provider string that unflattenFromString cannot parse yields null. The
                        // getPackageName call then throws into the catch below, and the widget is
                        // skipped.
                        ComponentName cn = ComponentName.unflattenFromString(
                                c.getString(providerIndex));
                        verifyPackage(cn.getPackageName());
                        // Widget weight is spanX × 0.8 × spanY, floored at 4. A 2×2 widget gives
                        // 3.2 and becomes 4; a 4×2 widget gives 6.4.
                        entry.weight = WT_WIDGET_MIN > (entry.spanX * WT_WIDGET_FACTOR * entry.spanY) ?
                                WT_WIDGET_MIN : (entry.spanX * WT_WIDGET_FACTOR * entry.spanY);
                        int id = c.getInt(appWidgetIdIndex);
                        // Provider info comes from the live widget manager by appWidgetId. When it
                        // is null, the stored spans serve as minimum spans and the database title
                        // is kept.
                        LauncherAppWidgetProviderInfo info = AppWidgetManagerCompat.getInstance(
                                mContext).getLauncherAppWidgetInfo(id);

                        Point minSpan = null;
                        if (info != null) {
                            minSpan = info.getMinSpans(mIdp, mContext);
                        }

                        // A non-positive minimum on either axis is replaced by the current span.
                        // For example, min (0,2) on a 3×2 widget gives min spans 3 and 2.
                        if (minSpan != null) {
                            entry.minSpanX = minSpan.x > 0 ? minSpan.x : entry.spanX;
                            entry.minSpanY = minSpan.y > 0 ? minSpan.y : entry.spanY;
                        } else {
                            entry.minSpanX = entry.spanX;
                            entry.minSpanY = entry.spanY;
                        }

                        if (info != null) {
                            entry.title = info.label;
                        }
                        break;
                    case LauncherSettings.Favorites.ITEM_TYPE_FOLDER:
                        // Only children whose intents pass verifyIntent are counted, so a folder
                        // whose apps are all unavailable also counts as empty.
                        final int numItems = getFolderItemsCount(entry.id);
                        // remove the folder if it is empty
                        if (numItems == 0) {
                            throw new Exception("Folder is empty");
                        }
                        // For example, 3 valid children give a weight of 1.5.
                        entry.weight = numItems * WT_FOLDER_FACTOR;
                        break;
                    default:
                        throw new Exception("Invalid item type");
                    }
            } catch (Exception e) {
                LogUtils.e(TAG, "Removing item " + entry.id + " exception:" + e);
                continue;
            }
            entries.add(entry);
        }
        c.close();
        return entries; 
    }

    /**
     * Applies the same filtering and weighting as loadWorkspaceEntries to every row in the hotseat
     * container. It also reads the rank and the stored screen column, and reads no spans or widget
     * data.
     */
    private ArrayList<DbEntry> loadHotseatEntries() {
        final Cursor c = mContext.getContentResolver().query(
                LauncherSettings.Favorites.CONTENT_URI,
                new String[] {
                        LauncherSettings.Favorites._ID,
                        LauncherSettings.Favorites.ITEM_TYPE,
                        LauncherSettings.Favorites.INTENT,
                        LauncherSettings.Favorites.SCREEN,
                        LauncherSettings.Favorites.CELLX,
                        LauncherSettings.Favorites.CELLY,
                        LauncherSettings.Favorites.RANK,
                },
                LauncherSettings.Favorites.CONTAINER + " = "
                        + LauncherSettings.Favorites.CONTAINER_HOTSEAT, null, null, null);

        final int idIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites._ID);
        final int itemTypeIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.ITEM_TYPE);
        final int intentIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.INTENT);
        final int screenIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.SCREEN);
        final int rankIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.RANK);
        final int cellXIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.CELLX);
        final int cellYIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.CELLY);

        ArrayList<DbEntry> entries = new ArrayList<DbEntry>();
        while (c.moveToNext()) {
            DbEntry entry = new DbEntry();
            entry.id = c.getLong(idIndex);
            entry.itemType = c.getInt(itemTypeIndex);
            // Hotseat rows keep their stored screen value, whereas desktop rows get the queried
            // screen id.
            entry.screenId = c.getLong(screenIndex);
            entry.rank = c.getInt(rankIndex);
            entry.cellX = c.getInt(cellXIndex);
            entry.cellY = c.getInt(cellYIndex);
            entry.container = LauncherSettings.Favorites.CONTAINER_HOTSEAT;

            try {
                switch (entry.itemType) {
                    case LauncherSettings.Favorites.ITEM_TYPE_APPLICATION:
                    case LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT:
                    case LauncherSettings.Favorites.ITEM_TYPE_DEEP_SHORTCUT:
                        verifyIntent(c.getString(intentIndex));
                        entry.weight = (entry.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION)
                                ? WT_APPLICATION : WT_SHORTCUT;
                        break;
                    case LauncherSettings.Favorites.ITEM_TYPE_FOLDER:
                        final int numItems = getFolderItemsCount(entry.id);
                        // remove the folder if it is empty
                        if (numItems == 0) {
                            throw new Exception("Folder is empty");
                        }
                        entry.weight = numItems * WT_FOLDER_FACTOR;
                        break;
                    // Widgets fall here along with any other unlisted type, so the hotseat
                    // snapshot holds only apps, shortcuts and non-empty folders.
                    default:
                        throw new Exception("Invalid item type");
                    }
            } catch (Exception e) {
                LogUtils.e(TAG, "Error!!! loadHotseatEntries() Removing item " + entry.id);
                continue;
            }
            entries.add(entry);
        }
        c.close();

        return entries;
    }

    /**
     * Runs a query against the workspace, filtering items by the predicate. This
     * can be overridden to exclude some items from loading.
     */
    protected Cursor queryWorkspace(String[] columns, String where) {
        // Callers read and then close the returned cursor; loadWorkspaceEntries and
        // getFolderItemsCount both query through here.
        return mContext.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI,
                columns, where, null, null, null);
    }

    /**
     * Builds a new list of each entry's copy(), presized to the source. Adding or removing
     * elements in the result leaves the source list unchanged; a null list throws.
     */
    protected static ArrayList<DbEntry> deepCopy(List<DbEntry> list) {
        ArrayList<DbEntry> result = new ArrayList<DbEntry>(list.size());
        for (DbEntry entry : list) {
            result.add(entry.copy());
        }
        return result;
    }

    /**
     * Long values are immutable, so copying the references is enough to get an independent id
     * list.
     */
    protected static ArrayList<Long> deepScreenId(ArrayList<Long> list) {
        ArrayList<Long> result = new ArrayList<Long>();
        result.addAll(list);
        return result;
    }

    /**
     * Discards edits made to the working copies and rebuilds them from mScreens, mScreenItems and
     * mHotSeat. It does not query the database.
     */
    public void resetCopyData() {
        mScreensCopy = deepScreenId(mScreens);
        mScreenItemsCopy = new LongArrayMap<List<DbEntry>>();
        List<DbEntry> mScreenItemArray;
        if (mScreensCopy != null) {
            for (long id : mScreensCopy) {
                mScreenItemArray = mScreenItems.get(id);
                mScreenItemsCopy.put(id, deepCopy(mScreenItemArray));
            }
        }
        mHotSeatCopy = deepCopy(mHotSeat);
        // Rewinds the screen-id counter: with mMaxScreenId at 7, the next getMaxScreenId call
        // returns 8.
        mMaxScreenIdCopy = mMaxScreenId;
    }

    /**
     * Queues an edit for the next executeOperation; the list is created on first use.
     */
    public void addGridOperation(GridOperation operation) {
        synchronized (lock) {
            if(DEBUG) LogUtils.d(TAG, "addGridOperation:" + OperationStr[operation.operation]);
            if (mChangeGridOpration == null) {
                mChangeGridOpration = new ArrayList<GridBackUpUtils.GridOperation>();
            }
            mChangeGridOpration.add(operation);
        }
    }

    /**
     * Applies queued edits to the live views in fixed phases, whatever the queue order: grid size
     * changes, new screens, removals, desktop reparents, desktop moves, hotseat-to-desktop
     * reparents, then hotseat moves. Each successful edit appends its inverse to
     * mRestoreGridOpration and, where an item changed, adds its ItemInfo to a pending database
     * list. Failed edits are logged and skipped, and earlier successful edits are not undone.
     */
    public void executeOperation(Workspace workspace, Hotseat hotseat, int row, int column, long maxId) {
        synchronized (lock) {
            // With nothing queued, the method returns before touching mRestoreGridOpration, so the
            // inverses from an earlier run stay available to restoreOperation.
            if (mChangeGridOpration == null || mChangeGridOpration.size() == 0) {
                if (DEBUG) {
                    LogUtils.d(TAG, "executeOperation() Fail!!! Because mChangeGridOpration = null.");
                }
                return;
            }
            if (mRestoreGridOpration == null) {
                mRestoreGridOpration = new ArrayList<GridBackUpUtils.GridOperation>();
            }
            // Inverses from an earlier run are dropped here, so restoreOperation can only undo the
            // most recent executeOperation that had edits.
            mRestoreGridOpration.clear();
            // Shared by the two move phases; each phase clears it before gathering views.
            ArrayList<GridOperation> moveOpration = new ArrayList<GridBackUpUtils.GridOperation>();
            // 1.excute change grid size
            for (GridOperation gridOperation : mChangeGridOpration) {
                // Grid size changes run before any view is added or moved, so the later phases
                // place views in a layout that already has the target dimensions.
                if (gridOperation.operation != OPERATION_CHANGE_GRID_SIZE){
                    continue;
                }

                if (gridOperation.isWorkSpaceGridSizeChange) {
                    if (DEBUG) {
                        LogUtils.d(TAG, "executeOperation() start changeGridSize for work space.");
                    }

                    workspace.changeGridSize(gridOperation.targetPoint.x, gridOperation.targetPoint.y);
                } else {
                    if (DEBUG) {
                        LogUtils.d(TAG, "executeOperation() start changeGridSize for hotSeat.");
                    }

                    // For the hotseat only targetPoint.x is used, as the new icon count.
                    hotseat.changeHotSeatCount(gridOperation.targetPoint.x);
                }
                //save operation
                GridOperation restoreOperation = new GridOperation(OPERATION_CHANGE_GRID_SIZE,
                        gridOperation.isWorkSpaceGridSizeChange,
                        gridOperation.targetPoint, gridOperation.sourcePoint);
                // The inverse swaps the two points, so its targetPoint is this operation's
                // sourcePoint.
                mRestoreGridOpration.add(restoreOperation);
            }

            // 2.excute add screen
            for (GridOperation gridOperation : mChangeGridOpration) {
                if (gridOperation.operation != OPERATION_ADD_SCREEN) {
                    continue;
                }

                if (DEBUG) {
                    LogUtils.d(TAG, "executeOperation() ADD_SCREEN newScreenId:"
                            + gridOperation.newScreenId + " index:" + gridOperation.newScreenIndex);
                }

                // When the workspace has a custom content page, the index is shifted by one. The
                // shift is stored in the queued operation itself; the queue is cleared at the end
                // of this method, so the shift is not applied twice.
                if (workspace.hasCustomContent()) {
                    ++gridOperation.newScreenIndex;
                }
                // New screens get the row and column counts passed to this method.
                workspace.insertNewWorkspaceScreenWhenHomeEditor(gridOperation.newScreenId,
                        gridOperation.newScreenIndex, row, column);

                //save operation
                GridOperation restoreOperation = new GridOperation(OPERATION_REMOVE_SCREEN,
                        gridOperation.newScreenId);
                // No restore phase matches OPERATION_REMOVE_SCREEN. Screens added here are taken
                // away by stripEmptyScreens once restored items have left them.
                mRestoreGridOpration.add(restoreOperation);
            }

            // 3.delete items
            clearUpdateDataForDB();
            // clearUpdateDataForDB, just above, drops the pending item lists from any earlier run,
            // so a commit writes only what this run changed. failOperation only collects edits for
            // the log at the end.
            ArrayList<GridOperation> failOperation = new ArrayList<GridBackUpUtils.GridOperation>();
            for (GridOperation gridOperation : mChangeGridOpration) {
                if (gridOperation.operation != OPERATION_REMOVE_ITEM) {
                    continue;
                }
                DbEntry dbEntry = gridOperation.oldData;
                try {
                    // The view is found by its old cell on its old screen. A missing screen or an
                    // empty cell throws, and the edit is marked as failed.
                    CellLayout layout = workspace.getScreenWithId(dbEntry.screenId);
                    ShortcutAndWidgetContainer container = layout.getShortcutsAndWidgets();
                    View view = layout.getChildAt(dbEntry.cellX, dbEntry.cellY);
                    if (view == null) {
                        throw new Exception(
                                "executeOperation() REMOVE_ITEM: oldView is null.=====");
                    }
                    // The view is detached but kept in the operation, and that same operation
                    // object goes into the restore list, so restoreOperation can add this exact
                    // view back. Its ItemInfo is queued for deletion from the database.
                    container.removeView(view);
                    gridOperation.setRemoveView(view);
                    mRestoreGridOpration.add(gridOperation);
                    mRemoveItems.add((ItemInfo)view.getTag());
                    if (DEBUG) {
                        LogUtils.d(TAG, "executeOperation() REMOVE_ITEM:"
                                + (ItemInfo) view.getTag());
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "executeOperation() REMOVE_ITEM Fail! " + e);
                    failOperation.add(gridOperation);
                }
            }

            // 4.excute Reparent item
            for (GridOperation gridOperation : mChangeGridOpration) {
                // A reparent moves a desktop item to a different screen: the view is removed from
                // the old screen's container, its ItemInfo is rewritten, and the view is added
                // again.
                if (gridOperation.operation != OPERATION_REPARENT_ITEM) {
                    continue;
                }
                long oldScreenId = gridOperation.oldData.screenId;
                long newScreenId = gridOperation.newData.screenId;
                int oldCellX = gridOperation.oldData.cellX;
                int newCellX = gridOperation.newData.cellX;
                int oldCellY = gridOperation.oldData.cellY;
                int newCellY = gridOperation.newData.cellY;
                if (DEBUG) {
                    LogUtils.d(TAG, "executeOperation() REPARENT_ITEM ("
                            + oldScreenId + "," + oldCellX + "," + oldCellY + ")" + " to ("
                            + newScreenId + "," + newCellX + "," + newCellY + ")");
                }

                View view = null;
                try {
                    CellLayout layout = workspace.getScreenWithId(oldScreenId);
                    ShortcutAndWidgetContainer container = layout.getShortcutsAndWidgets();
                    view = layout.getChildAt(oldCellX, oldCellY);
                    if (view == null) {
                        throw new Exception("executeOperation() REPARENT_ITEM:oldView is null.");
                    }
                    container.removeView(view);
                    // For widgets, the provider's minimum spans are set to the new entry's values
                    // before the view is re-added.
                    setWidgetMinSizeIFNeed(view, gridOperation.newData);
                } catch (Exception e) {
                    LogUtils.e(TAG, "executeOperation() Fail! " + e);
                    failOperation.add(gridOperation);
                    continue;
                }

                // The ItemInfo is the view's tag, so the view and the later database write share
                // one object.
                ItemInfo itemInfo = (ItemInfo) view.getTag();
                itemInfo.screenId = gridOperation.newData.screenId;
                itemInfo.container = gridOperation.newData.container;
                itemInfo.cellX = gridOperation.newData.cellX;
                itemInfo.cellY = gridOperation.newData.cellY;
                itemInfo.spanX = gridOperation.newData.spanX;
                itemInfo.spanY = gridOperation.newData.spanY;
                itemInfo.minSpanX = gridOperation.newData.minSpanX;
                itemInfo.minSpanY = gridOperation.newData.minSpanY;
                // addInScreen receives the rewritten ItemInfo, which carries the target screen and
                // cell.
                workspace.addInScreen(view, itemInfo);
                mUpdateItems.add(itemInfo);
                // The inverse swaps old and new data, so restoring moves the item from its new
                // position back to its old one.
                GridOperation restoreOperation = new GridOperation(OPERATION_REPARENT_ITEM,
                        gridOperation.newData, gridOperation.oldData); 
                mRestoreGridOpration.add(restoreOperation);
                logMoveItem(itemInfo.contentDescription, gridOperation.oldData, gridOperation.newData, false);
            }

            // 5.excute move item
            moveOpration.clear();
            // Same-screen moves run in two passes: every view is looked up at its old cell first,
            // and only then are all of them moved. Looking every view up before moving any keeps a
            // view already moved into cell (x,y) from being taken for the item whose old cell was
            // (x,y).
            for (GridOperation gridOperation : mChangeGridOpration) {
                if (gridOperation.operation != OPERATION_MOVE_ITEM) {
                    continue;
                }
                long oldScreenId = gridOperation.oldData.screenId;
                int oldCellX = gridOperation.oldData.cellX;
                int oldCellY = gridOperation.oldData.cellY;
                CellLayout layout = workspace.getScreenWithId(oldScreenId);
                View oldView = layout.getChildAt(oldCellX, oldCellY);
                // Edits whose old cell is empty are logged here and, unlike in the other phases,
                // are not added to failOperation.
                if (oldView == null) {
                    LogUtils.e(TAG, "executeOperation() 1 MOVE_ITEM: oldView == null oldScreenId:"
                            + oldScreenId + " oldCellX:" + oldCellX + " oldCellY:" + oldCellY);
                } else {
                    gridOperation.setRemoveView(oldView);
                    moveOpration.add(gridOperation);
                }
            }
            for (GridOperation gridOperation : moveOpration) {
                if (gridOperation.operation != OPERATION_MOVE_ITEM) {
                    continue;
                }
                CellLayout layout = workspace.getScreenWithId(gridOperation.oldData.screenId);
                View oldView = gridOperation.removeView;
                if (oldView == null) {
                    LogUtils.e(TAG, "executeOperation() 2 MOVE_ITEM: oldView == null");
                    continue;
                }
                setWidgetMinSizeIFNeed(oldView, gridOperation.newData);

                ItemInfo itemInfo = (ItemInfo) oldView.getTag();
                // ItemInfo and the existing LayoutParams are edited in place. screenId is left as
                // it is because the view stays on the same screen and in the same container.
                CellLayout.LayoutParams lp = (CellLayout.LayoutParams) oldView.getLayoutParams();
                itemInfo.container = gridOperation.newData.container;
                itemInfo.cellX = gridOperation.newData.cellX;
                itemInfo.cellY = gridOperation.newData.cellY;
                itemInfo.spanX = gridOperation.newData.spanX;
                itemInfo.spanY = gridOperation.newData.spanY;
                itemInfo.minSpanX = gridOperation.newData.minSpanX;
                itemInfo.minSpanY = gridOperation.newData.minSpanY;
                lp.cellX = gridOperation.newData.cellX;
                lp.cellY = gridOperation.newData.cellY;
                lp.cellHSpan = gridOperation.newData.spanX;
                lp.cellVSpan = gridOperation.newData.spanY;

                ShortcutAndWidgetContainer container = layout.getShortcutsAndWidgets();
                // dropChild re-applies the layout params without removing and re-adding the view.
                dropChild(container, oldView, lp);
                mUpdateItems.add(itemInfo);
                logMoveItem(itemInfo.contentDescription, gridOperation.oldData,
                        gridOperation.newData, false);
                GridOperation restoreOperation = new GridOperation(OPERATION_MOVE_ITEM,
                        gridOperation.newData, gridOperation.oldData);
                mRestoreGridOpration.add(restoreOperation);
            }

            // Handles hotseat items that move to a desktop screen: each is taken out of the
            // hotseat container and added to the workspace by its rewritten ItemInfo. These items
            // go to mUpdateItems, the desktop list, so they are written grouped by their new
            // screen.
            for (GridOperation gridOperation : mChangeGridOpration) {
                if (gridOperation.operation != OPERATION_REPARENT_HOTSEAT) {
                    continue;
                }
                if (DEBUG) {
                    LogUtils.d(TAG, "executeOperation() REPARENT_HOTSEAT.");
                }

                int oldCellX = gridOperation.oldData.cellX;
                int oldCellY = gridOperation.oldData.cellY;
                View oldView = null;
                try {
                    CellLayout layout = hotseat.getLayout();
                    ShortcutAndWidgetContainer container = layout.getShortcutsAndWidgets();
                    oldView = container.getChildAt(oldCellX, oldCellY);
                    if (oldView == null) {
                        throw new Exception(
                                "executeOperation() REPARENT_HOTSEAT: oldview is null.");
                    }
                    container.removeView(oldView);
                } catch (Exception e) {
                    LogUtils.e(TAG, "executeOperation() REPARENT_HOTSEAT: Fail! " + e);
                    failOperation.add(gridOperation);
                    continue;
                }

                ItemInfo itemInfo = (ItemInfo) oldView.getTag();
                itemInfo.container = gridOperation.newData.container;
                itemInfo.screenId = gridOperation.newData.screenId;
                itemInfo.cellX = gridOperation.newData.cellX;
                itemInfo.cellY = gridOperation.newData.cellY;
                itemInfo.spanX = gridOperation.newData.spanX;
                itemInfo.spanY = gridOperation.newData.spanY;

                workspace.addInScreen(oldView, itemInfo);
                mUpdateItems.add(itemInfo);
                logMoveItem(itemInfo.contentDescription, gridOperation.oldData,
                        gridOperation.newData, false);
                GridOperation restoreOperation = new GridOperation(OPERATION_REPARENT_HOTSEAT,
                        gridOperation.newData, gridOperation.oldData); 
                mRestoreGridOpration.add(restoreOperation);
            }

            // 6.Excute move hotseat
            moveOpration.clear();
            // Hotseat moves gather every view before moving any, as the desktop move phase does.
            for (GridOperation gridOperation : mChangeGridOpration) {
                if (gridOperation.operation != OPERATION_MOVE_HOTSEAT) {
                    continue;
                }
                if (DEBUG) {
                    LogUtils.d(TAG, "executeOperation() MOVE_HOTSEAT");
                }
                DbEntry dbEntry = gridOperation.oldData;
                CellLayout layout = hotseat.getLayout();
                View oldView = layout.getChildAt(dbEntry.cellX, gridOperation.oldData.cellY);
                gridOperation.setRemoveView(oldView);
                moveOpration.add(gridOperation);
            }
            for (GridOperation gridOperation : moveOpration) {
                if (gridOperation.operation != OPERATION_MOVE_HOTSEAT) {
                    continue;
                }
                View oldView = gridOperation.removeView;
                CellLayout.LayoutParams lp = (CellLayout.LayoutParams) oldView.getLayoutParams();
                ItemInfo itemInfo = (ItemInfo) oldView.getTag();
                itemInfo.container = gridOperation.newData.container;
                itemInfo.screenId = gridOperation.newData.screenId;
                itemInfo.cellX = gridOperation.newData.cellX;
                itemInfo.cellY = gridOperation.newData.cellY;
                itemInfo.spanX = gridOperation.newData.spanX;
                itemInfo.spanY = gridOperation.newData.spanY;
                itemInfo.rank = gridOperation.newData.rank;
                lp.cellX = gridOperation.newData.cellX;
                lp.cellY = gridOperation.newData.cellY;
                lp.cellHSpan = gridOperation.newData.spanX;
                lp.cellVSpan = gridOperation.newData.spanY;
                ShortcutAndWidgetContainer container = hotseat.getLayout().getShortcutsAndWidgets();
                dropChild(container, oldView, lp);
                // Queued to the hotseat list, which commitHomeGridChanged writes item by item.
                mUpdateHotSeatItems.add(itemInfo);
                GridOperation restoreOperation = new GridOperation(OPERATION_MOVE_HOTSEAT,
                        gridOperation.newData, gridOperation.oldData);
                mRestoreGridOpration.add(restoreOperation);
                logMoveItem(itemInfo.contentDescription, gridOperation.oldData,
                        gridOperation.newData, false);
            }

            // Failures are only logged; the phases that succeeded are not rolled back.
            if (failOperation.size() > 0) {
                LogUtils.e(TAG, "executeOperation() failOperation:" + failOperation);
            }

            // Cell occupancy is rebuilt from the children's current params, because the moves
            // above rewrote those params directly.
            workspace.markOccupancyByChild();
            hotseat.markOccupancyByChild();
            // Emptying the queue makes a second call do nothing until new edits are added; the
            // inverses stay in mRestoreGridOpration.
            if (mChangeGridOpration != null) {
                mChangeGridOpration.clear();
            }
        }
    }

    /**
     * Undoes the last executeOperation by walking mRestoreGridOpration in phases: grid size,
     * hotseat moves, items returning to the hotseat, desktop moves, desktop reparents, re-adding
     * removed views, then stripping empty screens. It queues no database updates for moved items;
     * of the pending lists, only mRemoveItems changes.
     */
    public void restoreOperation(Workspace workspace, Hotseat hotseat, int row, int column) {
        synchronized (lock) {
            // Also returns here after an earlier restore, because that restore cleared the list.
            if (mRestoreGridOpration == null || mRestoreGridOpration.size() == 0) {
                if(DEBUG) LogUtils.d(TAG, "restoreOperation() not should restoreOperation。");
                return;
            }

            if(DEBUG) LogUtils.d(TAG, "restoreOperation() size:" + mRestoreGridOpration.size() + "row:" + row + " col:"+column);
            ArrayList<GridOperation> failOperation = new ArrayList<GridBackUpUtils.GridOperation>();
            ArrayList<GridOperation> moveOpration = new ArrayList<GridBackUpUtils.GridOperation>();

            //Restore grid size
            for (GridOperation gridOperation : mRestoreGridOpration) {
                // Grid size goes back first; the inverse's targetPoint is the size from before
                // executeOperation.
                if (gridOperation.operation != OPERATION_CHANGE_GRID_SIZE){
                    continue;
                }
                if (gridOperation.isWorkSpaceGridSizeChange) {
                    workspace.changeGridSize(gridOperation.targetPoint.x, gridOperation.targetPoint.y);
                } else {
                    hotseat.changeHotSeatCount(gridOperation.targetPoint.x);
                }
            }

            //Restore Hotseat
            moveOpration.clear();
            // Hotseat moves are undone before items come back from the desktop, so the hotseat
            // cells those items need are vacated first. This reverses execution, where items left
            // the hotseat before the remaining hotseat items moved.
            for (GridOperation gridOperation : mRestoreGridOpration) {
                if (gridOperation.operation != OPERATION_MOVE_HOTSEAT) {
                    continue;
                }
                DbEntry dbEntry = gridOperation.oldData;
                CellLayout layout = hotseat.getLayout();
                View oldView = layout.getChildAt(dbEntry.cellX, gridOperation.oldData.cellY);
                gridOperation.setRemoveView(oldView);
                moveOpration.add(gridOperation);
            }
            for (GridOperation gridOperation : moveOpration) {
                if (gridOperation.operation != OPERATION_MOVE_HOTSEAT) {
                    continue;
                }
                View oldView = gridOperation.removeView;
                CellLayout.LayoutParams lp = (CellLayout.LayoutParams) oldView.getLayoutParams();
                ItemInfo itemInfo = (ItemInfo) oldView.getTag();
                itemInfo.container = gridOperation.newData.container;
                itemInfo.screenId = gridOperation.newData.screenId;
                itemInfo.cellX = gridOperation.newData.cellX;
                itemInfo.cellY = gridOperation.newData.cellY;
                itemInfo.spanX = gridOperation.newData.spanX;
                itemInfo.spanY = gridOperation.newData.spanY;
                itemInfo.rank = gridOperation.newData.rank;
                lp.cellX = gridOperation.newData.cellX;
                lp.cellY = gridOperation.newData.cellY;
                lp.cellHSpan = gridOperation.newData.spanX;
                lp.cellVSpan = gridOperation.newData.spanY;
                ShortcutAndWidgetContainer container = hotseat.getLayout().getShortcutsAndWidgets();
                dropChild(container, oldView, lp);
            }

            // In the inverse of a hotseat reparent, oldData is the desktop position. The view is
            // therefore looked up on the workspace screen and sent back to the hotseat through
            // addInScreenFromBind.
            for (GridOperation gridOperation : mRestoreGridOpration) {
                if (gridOperation.operation != OPERATION_REPARENT_HOTSEAT) {
                    continue;
                }
                long oldScreenId = gridOperation.oldData.screenId;
                int oldCellX = gridOperation.oldData.cellX;
                int oldCellY = gridOperation.oldData.cellY;

                View oldView = null;
                try {
                    CellLayout layout = workspace.getScreenWithId(oldScreenId);
                    ShortcutAndWidgetContainer container = layout.getShortcutsAndWidgets();
                    oldView = container.getChildAt(oldCellX, oldCellY);
                    if (oldView == null) {
                        throw new Exception(
                                "restoreOperation() REPARENT_HOTSEAT: oldView is null.");
                    }
                    container.removeView(oldView);
                } catch (Exception e) {
                    LogUtils.e(TAG, "restoreOperation() REPARENT_HOTSEAT: Fail! " + e);
                    failOperation.add(gridOperation);
                    continue;
                }

                ItemInfo itemInfo = (ItemInfo) oldView.getTag();
                itemInfo.container = gridOperation.newData.container;
                itemInfo.screenId = gridOperation.newData.screenId;
                itemInfo.cellX = gridOperation.newData.cellX;
                itemInfo.cellY = gridOperation.newData.cellY;
                itemInfo.spanX = gridOperation.newData.spanX;
                itemInfo.spanY = gridOperation.newData.spanY;

                workspace.addInScreenFromBind(oldView, itemInfo);
                logMoveItem(itemInfo.contentDescription, gridOperation.oldData,
                        gridOperation.newData, false);
            }
            //Restore Grid
            moveOpration.clear();
            // Desktop moves are undone with the same two-pass lookup as in executeOperation. An
            // empty old cell leaves removeView null, and that edit is skipped.
            for (GridOperation gridOperation : mRestoreGridOpration) {
                if (gridOperation.operation != OPERATION_MOVE_ITEM) {
                    continue;
                }
                long oldScreenId = gridOperation.oldData.screenId;
                int oldCellX = gridOperation.oldData.cellX;
                int oldCellY = gridOperation.oldData.cellY;
                CellLayout layout = workspace.getScreenWithId(oldScreenId);
                View oldView = layout.getChildAt(oldCellX, oldCellY);
                gridOperation.setRemoveView(oldView);
                moveOpration.add(gridOperation);
            }
            for (GridOperation gridOperation : moveOpration) {
                if (gridOperation.operation != OPERATION_MOVE_ITEM) {
                    continue;
                }
                CellLayout layout = workspace.getScreenWithId(gridOperation.oldData.screenId);
                View oldView = gridOperation.removeView;
                if (oldView == null) {
                    continue;
                }
                setWidgetMinSizeIFNeed(oldView, gridOperation.newData);

                ItemInfo itemInfo = (ItemInfo) oldView.getTag();
                CellLayout.LayoutParams lp = (CellLayout.LayoutParams) oldView.getLayoutParams();
                itemInfo.container = gridOperation.newData.container;
                itemInfo.cellX = gridOperation.newData.cellX;
                itemInfo.cellY = gridOperation.newData.cellY;
                itemInfo.spanX = gridOperation.newData.spanX;
                itemInfo.spanY = gridOperation.newData.spanY;
                itemInfo.minSpanX = gridOperation.newData.minSpanX;
                itemInfo.minSpanY = gridOperation.newData.minSpanY;
                lp.cellX = gridOperation.newData.cellX;
                lp.cellY = gridOperation.newData.cellY;
                lp.cellHSpan = gridOperation.newData.spanX;
                lp.cellVSpan = gridOperation.newData.spanY;
                ShortcutAndWidgetContainer container = layout.getShortcutsAndWidgets();
                dropChild(container, oldView, lp);
                logMoveItem(itemInfo.contentDescription, gridOperation.oldData,
                        gridOperation.newData, true);
            }
            // Reparents are undone after the moves, the reverse of execution, where they ran
            // before the moves.
            for (GridOperation gridOperation : mRestoreGridOpration) {
                if (gridOperation.operation != OPERATION_REPARENT_ITEM) {
                    continue;
                }
                long oldScreenId = gridOperation.oldData.screenId;
                long newScreenId = gridOperation.newData.screenId;
                int oldCellX = gridOperation.oldData.cellX;
                int newCellX = gridOperation.newData.cellX;
                int oldCellY = gridOperation.oldData.cellY;
                int newCellY = gridOperation.newData.cellY;
                if (DEBUG) {
                    LogUtils.d(TAG, "restoreOperation() REPARENT_ITEM ("
                            + oldScreenId + "," + oldCellX + "," + oldCellY + ")" + " to ("
                            + newScreenId + "," + newCellX + "," + newCellY + ")");
                }

                View oldView = null;
                try {
                    CellLayout layout = workspace.getScreenWithId(oldScreenId);
                    ShortcutAndWidgetContainer container = layout.getShortcutsAndWidgets();
                    oldView = layout.getChildAt(oldCellX, oldCellY);
                    if (oldView == null) {
                        throw new Exception("restoreOperation() REPARENT_ITEM: oldView is null.");
                    }
                    container.removeView(oldView);
                    setWidgetMinSizeIFNeed(oldView, gridOperation.newData);
                } catch (Exception e) {
                    LogUtils.e(TAG, "restoreOperation() REPARENT_ITEM: Fail! " + e);
                    failOperation.add(gridOperation);
                    continue;
                }

                ItemInfo itemInfo = (ItemInfo) oldView.getTag();
                itemInfo.container = gridOperation.newData.container;
                itemInfo.screenId = gridOperation.newData.screenId;
                itemInfo.cellX = gridOperation.newData.cellX;
                itemInfo.cellY = gridOperation.newData.cellY;
                itemInfo.spanX = gridOperation.newData.spanX;
                itemInfo.spanY = gridOperation.newData.spanY;
                itemInfo.minSpanX = gridOperation.newData.minSpanX;
                itemInfo.minSpanY = gridOperation.newData.minSpanY;
                workspace.addInScreen(oldView, itemInfo);
                logMoveItem(itemInfo.contentDescription, gridOperation.oldData,
                        gridOperation.newData, true);
            }

            //Restore Remove Item
            for (GridOperation gridOperation : mRestoreGridOpration) {
                // Each removed view is added back with its unchanged ItemInfo and taken off
                // mRemoveItems, so commitHomeGridChanged will not delete it.
                if (gridOperation.operation != OPERATION_REMOVE_ITEM) {
                    continue;
                }
                View oldView = gridOperation.removeView;
                ItemInfo itemInfo = (ItemInfo) oldView.getTag();
                workspace.addInScreen(oldView, itemInfo);
                mRemoveItems.remove(itemInfo);
            }

            //Restore Add Screen
            workspace.stripEmptyScreens(true);

            // failOperation here only collects restore edits whose view could not be found; they
            // are logged and otherwise skipped.
            if (failOperation.size() > 0) {
                LogUtils.e(TAG, "operation() failOperation:" + failOperation);
            }

            // Clearing the inverses makes a second restore do nothing. The pending update lists
            // from executeOperation are not cleared here.
            if (mRestoreGridOpration != null) {
                mRestoreGridOpration.clear();
            }
            workspace.markOccupancyByChild();
            hotseat.markOccupancyByChild();
        }
    }

    /**
     * Drops queued edits without running them; recorded inverses and pending database lists are
     * kept.
     */
    public void clearGridOperation() {
        synchronized (lock) {
            if (mChangeGridOpration != null) {
                mChangeGridOpration.clear();;
            }
        }
    }

    /**
     * Counts the rows whose container is the folder id and whose intent passes verifyIntent.
     * Invalid children are logged and left out of the count; column 1 of the projection is the
     * intent.
     */
    private int getFolderItemsCount(long id) {
        final Cursor c = queryWorkspace(
                new String[] {
                        LauncherSettings.Favorites._ID,
                        LauncherSettings.Favorites.INTENT,
                },
                LauncherSettings.Favorites.CONTAINER + " = " + id);

        int itemsCount = 0;
        while (c.moveToNext()) {
            try {
                verifyIntent(c.getString(1));
                itemsCount++;
            } catch (Exception e) {
                LogUtils.e(TAG, "getFolderItemsCount() Fail!!! folderId = " + id);
                continue;
            }
        }
        c.close();
        return itemsCount;
    }

    /**
     * An intent with a component is checked by the component's package, otherwise by its package
     * if one is set. An intent with neither passes without any package check.
     */
    private void verifyIntent(String intentUri) throws Exception {
        Intent intent = Intent.parseUri(intentUri, 0);
        if (intent.getComponent() != null) {
            verifyPackage(intent.getComponent().getPackageName());
        } else {
            if (intent.getPackage() != null) {
                verifyPackage(intent.getPackage());
            }
        }
    }

    /**
     * Rebuilds mValidPackages from the given context, so later loads filter against the current
     * set of installed packages.
     */
    public void updateVerifyPages(Context context) {
        mValidPackages = getValidPackages(context);
    }

    /**
     * Signals rejection by throwing; the exception lands in the caller's catch, and the row is
     * skipped.
     */
    private void verifyPackage(String packageName) throws Exception {
        if (mValidPackages != null) {
            if (!mValidPackages.contains(packageName)) {
                throw new Exception("Package not available");
            }
        }
    }

    /**
     * GET_UNINSTALLED_PACKAGES also lists packages that were uninstalled but kept their data.
     * Package names from active installer sessions are added as well, so apps still being
     * installed count as available.
     */
    protected static HashSet<String> getValidPackages(Context context) {
        HashSet<String> result = new HashSet<String>();
        for (PackageInfo info : context.getPackageManager()
                .getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES)) {
            result.add(info.packageName);
        }

        // Add all active verification sessions, as these packages are not returned by
        // package manager.
        result.addAll(PackageInstallerCompat.getInstance(context)
                .updateAndGetActiveSessionCache().keySet());

        return result;
    }

    /**
     * Stores the grid size under a key that depends on drawer mode, so each mode keeps its own
     * value; apply() writes asynchronously.
     */
    public static void saveGridSize2Pref(Context context,String gridSize){
        SharedPreferences sharedPreferences = Utilities.getPrefs(context);
        String KEY_MIGRATION_SRC_WORKSPACE_SIZE;
        if (LauncherModeManager.getInstance(context).isDrawerMode()) {
           KEY_MIGRATION_SRC_WORKSPACE_SIZE = "migration_src_workspace_size_with_drawer";
           if(DEBUG) LogUtils.d(TAG, "saveGridSize2Pref() withDrawer:" + gridSize);
        } else {
           KEY_MIGRATION_SRC_WORKSPACE_SIZE = "migration_src_workspace_size_without_drawer";
           if(DEBUG) LogUtils.d(TAG, "saveGridSize2Pref() withOutDrawer:" + gridSize);
        }
        sharedPreferences.edit().putString(KEY_MIGRATION_SRC_WORKSPACE_SIZE, gridSize).apply();
    }

    /**
     * Reads the value for the current mode. If that value is the empty string, whether stored or
     * coming from defaultValue, the method falls back to the value saved by
     * setDefaultGridSize2Pref, again with defaultValue as its default.
     */
    public static String getGridSizeStringFromPref(Context context, String defaultValue){
        SharedPreferences sharedPreferences = Utilities.getPrefs(context);
        String KEY_MIGRATION_SRC_WORKSPACE_SIZE;
        String result;
        if (LauncherModeManager.getInstance(context).isDrawerMode()) {
            KEY_MIGRATION_SRC_WORKSPACE_SIZE = "migration_src_workspace_size_with_drawer";
            result = sharedPreferences.getString(KEY_MIGRATION_SRC_WORKSPACE_SIZE, defaultValue);
            if(DEBUG) LogUtils.d(TAG, "getGridSizeStringFromPref() withDrawer:" + result);
        } else {
            KEY_MIGRATION_SRC_WORKSPACE_SIZE = "migration_src_workspace_size_without_drawer";
            result = sharedPreferences.getString(KEY_MIGRATION_SRC_WORKSPACE_SIZE, defaultValue);
            if(DEBUG) LogUtils.d(TAG, "getGridSizeStringFromPref() withOutDrawer:" + result);
        }

        if ("".equals(result)) {
            result = sharedPreferences.getString("key_migration_src_workspace_size_default", defaultValue);
            if(DEBUG) LogUtils.d(TAG, "getGridSizeStringFromPref() default:" + result);
        }
        return result;
    }

    /**
     * Writes the default only while none is stored, so the first size saved wins and later calls
     * leave it unchanged.
     */
    public static void setDefaultGridSize2Pref(Context context, String gridSizeString){
        SharedPreferences sharedPreferences = Utilities.getPrefs(context);
        String KEY_MIGRATION_SRC_WORKSPACE_SIZE_DEFAULT = "key_migration_src_workspace_size_default";
        String defaultGridSize = sharedPreferences.getString(KEY_MIGRATION_SRC_WORKSPACE_SIZE_DEFAULT, "");
        if ("".equals(defaultGridSize)) {
            if(DEBUG) LogUtils.d(TAG, "setDefaultGridSize2Pref() default:" + gridSizeString);
            sharedPreferences.edit().putString(KEY_MIGRATION_SRC_WORKSPACE_SIZE_DEFAULT, gridSizeString).apply();
        }
    }

    /**
     * Locale.ENGLISH keeps the digits ASCII; for example, (5, 6) gives "5,6", which parsePoint
     * reads back.
     */
    public static String getPointString(int x,int y) {
        return String.format(Locale.ENGLISH,"%d,%d",x,y);
    }

    /**
     * Expects "x,y": "5,6" gives Point(5, 6). Text without a comma throws
     * ArrayIndexOutOfBoundsException, and non-numeric parts throw NumberFormatException.
     */
    public static Point parsePoint(String point) {
        String[] split = point.split(",");
        return new Point(Integer.parseInt(split[0]), Integer.parseInt(split[1]));
    }

    /**
     * Persists the current session and then calls clear. The screens table is emptied and refilled
     * from mScreensCopy in list order. Pending desktop items are written per screen, hotseat items
     * one at a time, and removed items are deleted. mScreensCopy must already be set, for example
     * by backUp.
     */
    public void commitHomeGridChanged(ModelWriter modelWriter) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        final Uri WorkspaceScreensUri = LauncherSettings.WorkspaceScreens.CONTENT_URI;
        // A delete with no selection removes every screen row before the inserts rebuild the
        // table.
        operations.add(
                ContentProviderOperation.newDelete(WorkspaceScreensUri).build());
        // For example, the copy list [3, 1, 7] is stored as ranks 0, 1 and 2 for ids 3, 1 and 7.
        int N = mScreensCopy.size();
        for (int i = 0; i < N; ++i) {
            long screenId = mScreensCopy.get(i);
            ContentValues values = new ContentValues();
            values.put(LauncherSettings.WorkspaceScreens._ID, screenId);
            values.put(LauncherSettings.WorkspaceScreens.SCREEN_RANK, i);
            operations.add(ContentProviderOperation
                    .newInsert(WorkspaceScreensUri).withValues(values).build());
        }

        // A failed batch is only printed; the item updates below still run.
        try {
            mContext.getContentResolver().applyBatch(
                    LauncherProvider.AUTHORITY, operations);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }

        // update items database 
        LongArrayMap<ArrayList<ItemInfo>> tempMapForDB = new LongArrayMap<ArrayList<ItemInfo>>();
        if (mUpdateItems != null && mUpdateItems.size() > 0) {
            if (DEBUG) {
                LogUtils.d(TAG, "commitHomeGridChanged() mUpdateItems.size = " + mUpdateItems.size());
            }
            // Groups desktop items by screenId so that each screen's items go in one
            // moveItemsInDatabaseForGrid call; items on screens 2, 5 and 2 form two groups.
            for (ItemInfo item : mUpdateItems) {
                if (tempMapForDB.containsKey(item.screenId)) {
                    ArrayList<ItemInfo> arrayList = tempMapForDB.get(item.screenId);
                    arrayList.add(item);
                } else {
                    ArrayList<ItemInfo> arrayList = new ArrayList<ItemInfo>();
                    arrayList.add(item);
                    tempMapForDB.put(item.screenId, arrayList);
                }
            }
            for (ArrayList<ItemInfo> items : tempMapForDB) {
                if (items != null && items.size() != 0) {
                    // The screen passed is taken from the group's first item, and the grouping
                    // makes it the same for every item in the group.
                    modelWriter.moveItemsInDatabaseForGrid(items, LauncherSettings.Favorites.CONTAINER_DESKTOP, (int)items.get(0).screenId);
                }
            }
            mUpdateItems.clear();
        }
        //update HotSeat items
        if (mUpdateHotSeatItems != null && mUpdateHotSeatItems.size() > 0) {
            if (DEBUG) {
                LogUtils.d(TAG, "commitHomeGridChanged() mUpdateHotSeatItems.size = " + mUpdateHotSeatItems.size());
            }
            for (int i = 0; i < mUpdateHotSeatItems.size(); i++) {
                ItemInfo item = mUpdateHotSeatItems.get(i);
                modelWriter.moveItemInDatabase(item, item.container, item.screenId, item.cellX, item.cellY);
            }
            mUpdateHotSeatItems.clear();
        }
        // delete items
        if (mRemoveItems != null && mRemoveItems.size() > 0) {
            if (DEBUG) {
                LogUtils.d(TAG, "commitHomeGridChanged() mRemoveItems.size = " + mRemoveItems.size());
            }
            // Not cleared here directly; the clear() call below empties it.
            modelWriter.deleteItemsFromDatabase(mRemoveItems);
        }
        clear();
    }

    /**
     * Chooses the hotseat icon count. It uses an odd count, 2 × index + 1, from the stored
     * "key.hotseat.index"; otherwise the x of the saved grid size; otherwise 4. For example, index
     * 1 gives 3; with no index and a saved size "5,6" it returns 5; with neither it returns 4.
     */
    public static int getHostSeatCount(Context context) {
        String result = getGridSizeStringFromPref(context, "");
        // An absent index reads as -1, which gives -1 and fails the positive checks below.
        int hotseatCount = 2 * Utilities.getPrefs(context).getInt("key.hotseat.index",-1) + 1;
        if (result != null && !result.equals("") && hotseatCount <= 0) {
            return parsePoint(result).x;
        } else {
            // Reached whenever the early return does not happen, including when a positive count
            // was just computed. The stored index is therefore used once and then removed, and the
            // next call falls back to the grid size or to 4.
            Utilities.getPrefs(context).edit().remove("key.hotseat.index").apply();
        }
        if (hotseatCount <=0 ) {
            hotseatCount = 4;
        }
        return hotseatCount;
    }

    /**
     * Debug-only trace of one move. The item text is cut or padded to 20 characters, and each
     * position is shown as (screen,x,y), with "h" for the hotseat and an empty screen for other
     * containers. For example, "move id:12 Clock" is 16 characters and gets 4 spaces.
     */
    private void logMoveItem(CharSequence name, DbEntry oldData, DbEntry newData, boolean isRestore) {
        if (DEBUG) {
            String oldScreen = "";
            String newScreen = "";

            if (oldData.container == LauncherSettings.Favorites.CONTAINER_DESKTOP) {
                oldScreen = oldData.screenId + "";
            } else if (oldData.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
                oldScreen = "h";
            }

            if (newData.container == LauncherSettings.Favorites.CONTAINER_DESKTOP) {
                newScreen = newData.screenId + "";
            } else if (newData.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
                newScreen = "h";
            }

            String tag = isRestore ? "restore" : "move";
            String infoMsg = tag + " id:" + oldData.id + " " + name;
            int tagSize = 20;
            if (infoMsg.length() >= tagSize) {
                infoMsg = infoMsg.substring(0, tagSize);
            } else {
                int space = tagSize - infoMsg.length();
                StringBuffer sb = new StringBuffer(infoMsg);
                String temp = "                    ";
                sb.append(temp.substring(0, space));
                infoMsg = sb.toString();
            }
            LogUtils.d(TAG, infoMsg + " from (" + oldScreen + "," + oldData.cellX + ","
                    + oldData.cellY + ") to (" + newScreen + "," + newData.cellX + ","
                    + newData.cellY + ")");
        }
    }

    /**
     * Fuller variant of logMoveItem that also prints spans and, for widget entries, uses the label
     * from the widget manager; it logs whatever the value of DEBUG.
     */
    @SuppressWarnings("unused")
    private void logMoveItemForDebug(CharSequence name, DbEntry oldData, DbEntry newData, boolean isRestore) {
        long oldScreenId = oldData.screenId;
        long newScreenId = newData.screenId;
        String oldScreen = "";
        String newScreen = "";
        if (oldData.container == LauncherSettings.Favorites.CONTAINER_DESKTOP) {
            oldScreen = oldData.screenId + "";
        } else if (oldData.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
            oldScreen = "h";
        }

        if (newData.container == LauncherSettings.Favorites.CONTAINER_DESKTOP) {
            newScreen = newData.screenId + "";
        } else if (newData.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
            newScreen = "h";
        }

        String tagMsg = isRestore ? "restore" : "move";
        CharSequence name2 = name;
        // Item types 5 and 4 are widgets; use the widget label as the name.
        if (oldData.itemType == LauncherSettings.Favorites.ITEM_TYPE_CUSTOM_APPWIDGET
                || oldData.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPWIDGET) {
            // The label is looked up in the live widget manager by appWidgetId.
            name2 = AppWidgetManagerCompat.getInstance(mContext).getAppWidgetInfo(oldData.appWidgetId).label;
        }
        String infoMsg = tagMsg + " id:" + oldData.id + " " + name2;
        int tagSize = 20;
        if (infoMsg.length() >= tagSize) {
            infoMsg = infoMsg.substring(0, tagSize);
        } else {
            int space = tagSize - infoMsg.length();
            StringBuffer sb = new StringBuffer(infoMsg);
            String temp = "                    ";
            sb.append(temp.substring(0, space));
            infoMsg = sb.toString();
        }
        LogUtils.d(TAG, infoMsg+ " from (" + oldScreen + "," + oldData.cellX + ","
                + oldData.cellY + "," + oldData.spanX + "," + oldData.spanY + ") to ("
                + newScreen + "," + newData.cellX + "," + newData.cellY + "," + newData.spanX + "," + newData.spanY + ")");
    }

    /**
     * One grid edit or its inverse. Which fields matter depends on the operation: screen id and
     * index for screens, oldData for removals, oldData and newData for moves and reparents, and
     * the two points plus a workspace flag for size changes. removeView is filled in while
     * operations run.
     */
    public static class GridOperation {
        public int operation = OPERATION_NONE;
        public long newScreenId;
        public int newScreenIndex;
        public DbEntry oldData;
        public DbEntry newData;
        public boolean isWorkSpaceGridSizeChange;
        public Point sourcePoint;
        public Point targetPoint;
        /**
         * The view detached for a removal, or the view gathered before a move. Restoring a removal
         * re-adds this exact view.
         */
        public View removeView;
        public @SuppressWarnings("unused") ItemInfo itemInfo;

        /**
         * Used for the inverse of a screen addition, where newScreenId is the screen to drop.
         */
        public GridOperation(int operation, long newScreenId) {
            this.operation = operation;
            this.newScreenId = newScreenId;
        }

        /**
         * Screen addition: insert newScreenId at newScreenIndex.
         */
        public GridOperation(int operation, long newScreenId, int newScreenIndex) {
            this.operation = operation;
            this.newScreenId = newScreenId;
            this.newScreenIndex = newScreenIndex;
        }

        /**
         * Removal: oldData locates the view to take out.
         */
        public GridOperation(int operation, DbEntry oldData) {
            this.operation = operation;
            this.oldData = oldData;
        }

        /**
         * Moves and reparents. Swapping the two entries gives the inverse, as executeOperation
         * does.
         */
        public GridOperation(int operation, DbEntry oldData, DbEntry newData) {
            this.operation = operation;
            this.oldData = oldData;
            this.newData = newData;
        }

        /**
         * Size change from sourcePoint to targetPoint; for the hotseat only x is used.
         */
        public GridOperation(int operation, boolean isWorkSpaceGridSizeChange, Point sourcePoint, Point targetPoint) {
            this.operation = operation;
            this.isWorkSpaceGridSizeChange = isWorkSpaceGridSizeChange;
            this.sourcePoint = sourcePoint;
            this.targetPoint = targetPoint;
        }

        public void setRemoveView(View removeView){
            this.removeView = removeView;
        }

        /**
         * Describes the operation for logs. Every case that prints oldData or newData needs them
         * to be non-null, and MOVE_ITEM and MOVE_HOTSEAT print as UPDATE_ITEM and UPDATE_HOTSEAT.
         */
        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("GridOperation{");
            switch (operation) {
                case OPERATION_NONE:
                    builder.append("Error!!! This is a none operation.");
                    break;
                case OPERATION_ADD_SCREEN:
                    builder.append("ADD_SCREEN,newScreenId:"+newScreenId+",newScreenIndex:"+newScreenIndex);
                    break;
                case OPERATION_REMOVE_SCREEN:
                    builder.append("REMOVE_SCREEN,removeScreenId:"+newScreenId);
                    break;
                case OPERATION_MOVE_ITEM:
                    builder.append("UPDATE_ITEM,oldData:"+oldData.show()+" newData:"+newData.show());
                    break;
                case OPERATION_REPARENT_ITEM:
                    builder.append("REPARENT_ITEM,oldData:"+oldData.show()+" newData:"+newData.show());
                    break;
                case OPERATION_MOVE_HOTSEAT:
                    builder.append("UPDATE_HOTSEAT,oldData:"+oldData.show()+" newData:"+newData.show());
                    break;
                case OPERATION_REPARENT_HOTSEAT: 
                    builder.append("REPARENT_HOTSEAT,oldData:"+oldData.show()+" newData:"+newData.show());
                    break;
                case OPERATION_CHANGE_GRID_SIZE:
                    builder.append("GRID_SIZE,sourcePoint:"+sourcePoint+" targetPoint:"+targetPoint);
                    break;
                case OPERATION_REMOVE_ITEM:
                    builder.append("REMOVE_ITEM:,oldData:"+oldData.show());
                    break;
            }
            builder.append("}");
            return builder.toString();
        }
    }

    /**
     * Allocates a new screen id by pre-incrementing the counter: after resetCopyData with a max of
     * 7, calls return 8, then 9. It does not check the ids against the screens table.
     */
    public long getMaxScreenId() {
        mMaxScreenIdCopy++;
        return mMaxScreenIdCopy;
    }

    /**
     * Repositions a child that is already in the container, using its edited params. The params
     * are locked to the grid and temporary coordinates are turned off before setupLp recomputes
     * them; then a layout pass is requested.
     */
    public void dropChild(ShortcutAndWidgetContainer container, View child, CellLayout.LayoutParams lp) {
        lp.isLockedToGrid = true;
        lp.useTmpCoords = false;
        container.setupLp(child);
        child.requestLayout();
    }

    /**
     * Changes only widget host views whose provider info is present. For those, the provider
     * info's min spans are set from dbEntry.
     */
    private void setWidgetMinSizeIFNeed(View view, DbEntry dbEntry) {
        if (view == null || !(view instanceof LauncherAppWidgetHostView)) {
            return;
        }
        LauncherAppWidgetProviderInfo info = (LauncherAppWidgetProviderInfo) ((LauncherAppWidgetHostView)view).getAppWidgetInfo();
        if (info == null) {
            return;
        }
        info.minSpanX = dbEntry.minSpanX;
        info.minSpanY = dbEntry.minSpanY;
    }

    /**
     * Empties the three pending database lists, recreating any that are null, so callers can add
     * to them without null checks.
     */
    private void clearUpdateDataForDB() {
        if (mUpdateItems == null) {
            mUpdateItems = new ArrayList<ItemInfo>();
        }
        mUpdateItems.clear();

        if (mUpdateHotSeatItems == null) {
            mUpdateHotSeatItems = new ArrayList<ItemInfo>();
        }
        mUpdateHotSeatItems.clear();

        if (mRemoveItems == null) {
            mRemoveItems = new ArrayList<ItemInfo>();
        }
        mRemoveItems.clear();
    }
}
