/*
 * Re-lays out a launcher's workspace and hotseat for a new grid size. It works on the in-memory
 * copies held by the GridBackUpUtils singleton and records each change there as a GridOperation.
 * migrateGridIfNeeded hands the sizes to MultiStepMigrationTools, which shrinks the grid by at
 * most one row and one column per step and runs migrateWorkspace and migrateScreen for each step.
 * If the grid grew in a dimension and no step changed anything, it runs fillEmptyWorkspace
 * instead. On every screen, tryToFillWidget widens widgets toward their full span, and items that
 * no longer fit go to a new screen inserted after it. When the column count changes,
 * migrateHotseat resizes the hotseat and moves its overflow onto workspace screens.
 */
package com.ralsadex.android.launcher.model;

import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.graphics.Point;

import com.ralsadex.android.launcher.InvariantDeviceProfile;
import com.ralsadex.android.launcher.LauncherAppState;
import com.ralsadex.android.launcher.LauncherAppWidgetProviderInfo;
import com.ralsadex.android.launcher.LauncherSettings;
import com.ralsadex.android.launcher.Utilities;
import com.ralsadex.android.launcher.common_lib.LogUtils;
import com.ralsadex.android.launcher.compat.AppWidgetManagerCompat;
import com.ralsadex.android.launcher.util.GridBackUpUtils;
import com.ralsadex.android.launcher.util.GridOccupancy;
import com.ralsadex.android.launcher.util.LongArrayMap;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

/**
 * Grid-size task. The fields mSrcX, mSrcY, mTrgX, mTrgY, mDestHotseatSize, mCarryOver,
 * mShouldRemoveX, mShouldRemoveY and mContext used below are not declared here, so they are
 * inherited from GridSizeMigrationTask.
 */
public class TctGridSizeMigrationTools extends GridSizeMigrationTask {

    private static final String TAG = "TctGridSizeTools";

    /**
     * Workspace constructor. runStepTask passes the current size and a size at most one column and
     * row smaller; runFillEmptyTask passes two equal sizes.
     */
    protected TctGridSizeMigrationTools(Context context, InvariantDeviceProfile idp, HashSet<String> validPackages, Point sourceSize, Point targetSize) {
        super(context, idp, validPackages, sourceSize, targetSize);
    }

    /**
     * Hotseat constructor, used by runHotSeatTask with the old and new column counts as the
     * hotseat sizes.
     */
    protected TctGridSizeMigrationTools(Context context, InvariantDeviceProfile idp, HashSet<String> validPackages, int srcHotseatSize, int destHotseatSize) {
        super(context, idp, validPackages, srcHotseatSize, destHotseatSize);
    }

    /**
     * Migrate every screen of the workspace
     */
    @Override
    protected boolean migrateWorkspace() {
        // The screen order comes from the shared GridBackUpUtils instance; an empty list means
        // there is nothing to migrate, so the result is false.
        final ArrayList<Long> workspaceScreens = GridBackUpUtils.getsInstance(mContext).mScreens;
        if (workspaceScreens.isEmpty()) {
            return false;
        }
        boolean modified = false;
        for (Long screenId : workspaceScreens) {
            // migrateScreen is called before the flag is tested, so every screen is migrated even
            // after an earlier one has reported a change.
            boolean screenModified = migrateScreen(screenId);
            if (screenModified) {
                modified = true;
            }
        }
        return modified;
    }

    /**
     * Fill empty cell as possible
     */
    private boolean fillEmptyWorkspace(Point sourceSize) {
        // Same walk as migrateWorkspace, but each screen goes to fillEmptyScreen instead of being
        // shrunk; a null screen list is also treated as nothing to do.
        final ArrayList<Long> workspaceScreens = GridBackUpUtils.getsInstance(mContext).mScreens;
        if (workspaceScreens == null || workspaceScreens.isEmpty()) {
            return false;
        }
        boolean modified = false;
        for (Long screenId : workspaceScreens) {
            boolean screenModified = fillEmptyScreen(screenId, sourceSize);
            if (screenModified) {
                modified = true;
            }
        }
        return modified;
    }

    /**
     * Fills gaps on one screen of the grown grid and widens its widgets, then records each
     * position change as a move. Returns false only when neither fillEmptyIfNeed pass nor any
     * widget resize changed the screen. Items that drop out of the list are placed on a new screen
     * right after this one.
     */
    private boolean fillEmptyScreen(final long screenId, Point sourceSize) {
        // Size of the new layout; here sourceSize is the final size that fillEmptyWorkspace passes
        // on.
        final Point trgtPos = new Point(sourceSize.x, sourceSize.y);
        List<DbEntry> screenItems = GridBackUpUtils.getsInstance(mContext).mScreenItemsCopy.get(screenId);
        // Snapshot taken before any change. It later supplies the source side of each move and
        // reveals items that vanished from the list.
        List<DbEntry> originalItems = deepCopy(screenItems);

        final LongArrayMap<DbEntry> itemMap = new LongArrayMap<DbEntry>();

        final boolean fillEmptyCellToTop =Utilities.isFillEmptyCellToTop(mContext);
        //set min spanX and spanY of widgets for the new grid
        for (DbEntry widget : screenItems) {
            // Only widgets get minimum spans. Provider info is recomputed for the target grid and
            // capped at its size, so a minSpanX of 5 on a 4-column grid becomes 4.
            if (widget.itemType != LauncherSettings.Favorites.ITEM_TYPE_APPWIDGET && widget.itemType != LauncherSettings.Favorites.ITEM_TYPE_CUSTOM_APPWIDGET) continue;
            AppWidgetProviderInfo info = AppWidgetManagerCompat.getInstance(mContext).getAppWidgetInfo(widget.appWidgetId);
            LauncherAppWidgetProviderInfo nmInfo = LauncherAppWidgetProviderInfo.fromProviderInfoForNewGrid(mContext, info, mTrgX, mTrgY);
            widget.minSpanX = Math.min(nmInfo.minSpanX, mTrgX);
            widget.minSpanY = Math.min(nmInfo.minSpanY, mTrgY);
        }

        // The result is kept so a change here still counts even if the later steps change nothing.
        boolean modified = fillEmptyIfNeed(screenId, screenItems, sourceSize);

        //try to expand widgets to their full span
        ArrayList<DbEntry> widgets = new ArrayList<DbEntry>();
        // Widgets are collected first because screenItems may be replaced by a new list in the
        // next loop; tryToFillWidget finds each widget again by id.
        for (DbEntry en : screenItems) {
            if (en.itemType != LauncherSettings.Favorites.ITEM_TYPE_APPWIDGET && en.itemType != LauncherSettings.Favorites.ITEM_TYPE_CUSTOM_APPWIDGET) continue;
            widgets.add(en);
        }
        int startY = Utilities.getStartY(mContext, screenId);
        int size = widgets.size();
        for (int i = 0; i < size; i++) {
            DbEntry widget = widgets.get(i);
            // Each attempt works on a deep copy, so a failed attempt (null) leaves screenItems as
            // it was and a successful one replaces it whole.
            List<DbEntry> itemsReserve = tryToFillWidget(widget.id, deepCopy(screenItems), fillEmptyCellToTop, startY, false);
            if (itemsReserve != null) {
                screenItems = itemsReserve;
                modified = true;
            }
        }
        // The second fillEmptyIfNeed call always runs, closing gaps left by widened widgets,
        // before the modified flag is checked.
        if (!fillEmptyIfNeed(screenId, screenItems, sourceSize) && !modified) {
            //nothing changed on this screen
            return false;
        }

        // Original entries are keyed by id. Each id still in screenItems is removed below, so
        // whatever is left was dropped from this screen.
        for (DbEntry en : deepCopy(originalItems)) {
            itemMap.put(en.id, en);
        }
        for (final DbEntry en : screenItems) {
            final DbEntry sourceEntry = itemMap.get(en.id);
            itemMap.remove(en.id);
            // A move is recorded only when columnsSame reports that the entry differs from its
            // snapshot.
            if (!en.columnsSame(sourceEntry)) {
                final GridBackUpUtils.GridOperation pmo = new GridBackUpUtils.GridOperation(GridBackUpUtils.OPERATION_MOVE_ITEM, sourceEntry, en);
                GridBackUpUtils.getsInstance(mContext).addGridOperation(pmo);
            }
        }

        // The edited list becomes the stored copy for this screen.
        GridBackUpUtils.getsInstance(mContext).mScreenItemsCopy.put(screenId, screenItems);

        //There is no extra item move to a new grid
        if (itemMap.size() == 0) {
            //no carry over item
            return true;
        }

        mCarryOver.clear();
        for (DbEntry en : itemMap) {
            mCarryOver.add(en);
        }

        // Leftover items are laid out on an empty grid of the new size, from deep copies of
        // mCarryOver.
        OptimalPlacementSolution placement = new OptimalPlacementSolution(new GridOccupancy(trgtPos.x, trgtPos.y),
                deepCopy(mCarryOver), 0, true);
        //place remain items on an empty screen
        placement.find();

        if (placement.finalPlacedItems.size() > 0) {
            //move to a new screen
            final ArrayList<Long> allScreens = GridBackUpUtils.getsInstance(mContext).mScreensCopy;
            // Without a screen order there is nowhere to insert a new screen. The moves already
            // recorded for this screen stand, so true is still returned.
            if (allScreens.isEmpty()) {
                LogUtils.e(TAG, "Unable to get workspace screens");
                return true;
            }

            // The new screen id comes from a call to the launcher settings provider and is read
            // from the value key of the returned Bundle.
            long newScreenId = LauncherSettings.Settings.call(mContext.getContentResolver(),
                    "generate_new_screen_id").getLong("value");

            int insertPoint;
            // The new screen goes right after the current one. For example, the current screen at
            // index 2 gives insertPoint 3, and later screens shift right by one.
            int index = allScreens.indexOf(screenId);
            if (index == -1) {
                return true;
            }
            insertPoint = index + 1;
            allScreens.add(insertPoint, newScreenId);
            GridBackUpUtils.GridOperation addScreenMo = new GridBackUpUtils.GridOperation(GridBackUpUtils.OPERATION_ADD_SCREEN, newScreenId, insertPoint);
            GridBackUpUtils.getsInstance(mContext).addGridOperation(addScreenMo);

            // The new screen gets the same gap filling and widget widening as the current one.
            // placement.finalPlacedItems is replaced whenever a widget grows.
            fillEmptyIfNeed(newScreenId, placement.finalPlacedItems, trgtPos);
            //try to expand widgets to their full span
            widgets = new ArrayList<DbEntry>();
            for (DbEntry en : placement.finalPlacedItems) {
                if (en.itemType != LauncherSettings.Favorites.ITEM_TYPE_APPWIDGET && en.itemType != LauncherSettings.Favorites.ITEM_TYPE_CUSTOM_APPWIDGET) continue;
                widgets.add(en);
            }
            size = widgets.size();
            for (int i = 0; i < size; i++) {
                DbEntry widget = widgets.get(i);
                List<DbEntry> reserve = tryToFillWidget(widget.id, deepCopy(placement.finalPlacedItems), fillEmptyCellToTop, startY, false);
                if (reserve != null) {
                    placement.finalPlacedItems = reserve;
                }
            }
            fillEmptyIfNeed(newScreenId, placement.finalPlacedItems, trgtPos);

            // Each placed item moves to the new screen. Its itemMap entry, still holding the old
            // screen and position, is the source of the reparent operation.
            for (final DbEntry moved : placement.finalPlacedItems) {
                moved.screenId = newScreenId;
                final GridBackUpUtils.GridOperation insMo = new GridBackUpUtils.GridOperation(GridBackUpUtils.OPERATION_REPARENT_ITEM, itemMap.get(moved.id), moved);
                GridBackUpUtils.getsInstance(mContext).addGridOperation(insMo);
            }
            // Stored under the new id, so migrateHotseat, which walks mScreensCopy and
            // mScreenItemsCopy, finds this screen's items.
            GridBackUpUtils.getsInstance(mContext).mScreenItemsCopy.put(newScreenId, deepCopy(placement.finalPlacedItems));
            mCarryOver.clear();
        } else {
            LogUtils.e(TAG, "None of the items can be placed on an empty screen");
        }
        return true;
    }

    /**
     * Tries to grow one widget to the span its provider asks for on the target grid, editing
     * itemsReserve in place. It returns that same list on success and null otherwise, which is why
     * callers pass a deep copy and keep their own list on failure. With carryOver set, non-widget
     * items that can't be moved are dropped from the list instead of failing the attempt.
     */
    private List<DbEntry> tryToFillWidget(final long widgetId, final List<DbEntry> itemsReserve, final boolean fillEmptyCellToTop, int startY, boolean carryOver) {
        DbEntry desiredWidget = findDbEntry(itemsReserve, widgetId);
        if (desiredWidget == null) return null;

        // Occupancy of every item on the target grid, including the widget itself.
        GridOccupancy gridOccupancy = new GridOccupancy(mTrgX, mTrgY);
        for (DbEntry dbEntry : itemsReserve) {
            gridOccupancy.markCells(dbEntry, true);
        }

        AppWidgetProviderInfo info = AppWidgetManagerCompat.getInstance(mContext).getAppWidgetInfo(desiredWidget.appWidgetId);
        LauncherAppWidgetProviderInfo nmInfo = LauncherAppWidgetProviderInfo.fromProviderInfoForNewGrid(mContext, info, mTrgX, mTrgY);
        // Full span, capped at the grid: a 5x2 provider on a 4-column grid targets 4x2.
        int newSpanX = Math.min(nmInfo.spanX, mTrgX);
        int newSpanY = Math.min(nmInfo.spanY, mTrgY);

        //this widget already has its target span
        if (newSpanX == desiredWidget.spanX && newSpanY == desiredWidget.spanY) return null;

        // The widget's own cells are freed so the vacancy checks below only see other items.
        gridOccupancy.markCells(desiredWidget.cellX, desiredWidget.cellY, desiredWidget.spanX, desiredWidget.spanY, false);

        boolean success = false;
        int moveX = 0;
        // Case one: the larger span fits at the current cell without touching anything.
        if (gridOccupancy.isRegionVacant(desiredWidget.cellX, desiredWidget.cellY, newSpanX, newSpanY)) {
            success = true;
        } else if (desiredWidget.cellX + newSpanX <= mTrgX && desiredWidget.cellY + newSpanY <= mTrgY) {
            //relocate overlapping items
            ArrayList<DbEntry> toRemoveItems = new ArrayList<DbEntry>();
            // Case two: the larger span stays inside the grid but overlaps items. A second
            // occupancy holds the widget's new area plus each item that can stay put; the rest go
            // to toRemoveItems and are placed again in vacant cells.
            final GridOccupancy gridOccupancy2 = new GridOccupancy(mTrgX, mTrgY);
            gridOccupancy2.markCells(desiredWidget.cellX, desiredWidget.cellY, newSpanX, newSpanY, true);
            //bring items that is located on the top
            itemsReserve.sort(new WidgetCompareToTop());
            // Order matters: after the sort, earlier items claim their cells in gridOccupancy2
            // first, and later ones that collide are the ones moved.
            for (DbEntry dbEntry : itemsReserve) {
                if (dbEntry.id == desiredWidget.id) continue;
                if (gridOccupancy2.isRegionVacant(dbEntry.cellX, dbEntry.cellY, dbEntry.spanX, dbEntry.spanY)) {
                    gridOccupancy2.markCells(dbEntry, true);
                } else {
                    toRemoveItems.add(dbEntry);
                }
            }
            List<DbEntry> finalPlacedItems = deepCopy(toRemoveItems);
            ArrayList<Long> failedToCarryWidgetIds = new ArrayList<Long>();
            int numUnplacedItems = 0;
            for (DbEntry placed : finalPlacedItems) {
                int[] cellXY = new int[2];
                // Each displaced item gets the next vacant cell that fits its own span, with the
                // fill-to-top setting and startY passed through.
                boolean findPosition = gridOccupancy2.getNextVacantCell(cellXY, placed.spanX, placed.spanY, fillEmptyCellToTop, startY);
                if (findPosition) {
                    placed.cellX = cellXY[0];
                    placed.cellY = cellXY[1];
                    gridOccupancy2.markCells(placed.cellX, placed.cellY, placed.spanX, placed.spanY, true);
                } else {
                    // A widget that can't be placed again fails the whole attempt at once. A
                    // non-widget item is listed in failedToCarryWidgetIds for removal when
                    // carryOver is set, and is otherwise counted as unplaced.
                    if (placed.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPWIDGET || placed.itemType == LauncherSettings.Favorites.ITEM_TYPE_CUSTOM_APPWIDGET) {
                        numUnplacedItems++;
                        break;
                    } else {
                        if (carryOver) {
                            failedToCarryWidgetIds.add(placed.id);
                        } else {
                            numUnplacedItems++;
                        }
                    }
                }
            }
            // Positions are copied back only when no item was counted unplaced. Entries removed
            // here are missing from the returned list, so migrateScreen later treats them as
            // carry-over.
            if (numUnplacedItems == 0) {
                for (DbEntry moved : finalPlacedItems) {
                    DbEntry previousEntry = findDbEntry(itemsReserve, moved.id);
                    if (previousEntry != null) {
                        if (failedToCarryWidgetIds.contains(previousEntry.id)) {
                            itemsReserve.remove(previousEntry);
                        } else {
                            previousEntry.cellX = moved.cellX;
                            previousEntry.cellY = moved.cellY;
                        }
                    }
                }
                success = true;
            }
        } else {
            // Case three: at the current cell the larger span would run past the grid's right or
            // bottom edge. The widget is shifted left into free columns, or failing that, made one
            // column narrower than the target.
            int result = tryMoveWidgetToLeft(desiredWidget, gridOccupancy, newSpanX, newSpanY);
            if (result > 0) {
                //move item to left success
                if (gridOccupancy.isRegionVacant(desiredWidget.cellX - result, desiredWidget.cellY, newSpanX, newSpanY)) {
                    moveX = result;
                    success = true;
                } else if(gridOccupancy.isRegionVacant( desiredWidget.cellX - result,
                        desiredWidget.cellY, newSpanX - 1, newSpanY)){
                    // After the shift the widget only fits one column narrower, so a target of 4
                    // columns becomes 3.
                    moveX = result;
                    success = true;
                    newSpanX -= 1;
                }
            } else {
                // No shift is possible, so the widget keeps its cell and tries one column less
                // than the target.
                if(gridOccupancy.isRegionVacant(desiredWidget.cellX, desiredWidget.cellY, newSpanX - 1, newSpanY)) {
                    newSpanX -= 1;
                    success = true;
                }
            }
        }

        if (success) {
            // The vertical span is set to the target even when only the width was reduced.
            desiredWidget.spanX = newSpanX;
            desiredWidget.spanY = newSpanY;
            // moveX stays 0 except after a successful left shift, so cellX only changes in that
            // case.
            if (moveX != -1) {
                desiredWidget.cellX -= moveX;
            }

            return itemsReserve;
        }
        return null;
    }

    /**
     * Returns how many columns the widget can move left, or 0. It only handles widgets whose
     * height stays the same, and it scans from the widest gap down. With cellX 3 it tests columns
     * 0 to 2, then 1 to 2, then 2 alone, and returns the first width whose columns left of the
     * widget are all vacant, so 1 if only column 2 is free.
     */
    private int tryMoveWidgetToLeft(final DbEntry desiredWidget, GridOccupancy gridOccupancy, int newSpanX, int newSpanY) {
        if (desiredWidget.spanY != newSpanY) {
            return 0;
        }
        boolean success = false;
        int moveX = desiredWidget.cellX;
        for (int index = desiredWidget.cellX; index > 0; index--) {
            if (gridOccupancy.isRegionVacant(desiredWidget.cellX - index, desiredWidget.cellY,
                    index, desiredWidget.spanY)) {
                success = true;
                moveX = index;
                break;
            }
        }
        return success ? moveX : 0;
    }

    /**
     * Linear search by id; returns the first match, or null when no entry has that id.
     */
    private DbEntry findDbEntry(final List<DbEntry> items, long id) {
        for (DbEntry en : items) {
            if (en.id == id) return en;
        }
        return null;
    }

    /**
     * Update the layout of the given screen.
     * @param screenId id of the screen to migrate.
     */
    @Override
    protected boolean migrateScreen(final long screenId) {
        // mCarryOver is an instance field, so it is emptied before this screen adds its own
        // leftovers.
        mCarryOver.clear();

        // Rows above startY are never tried for removal by the loop below.
        int startY = Utilities.getStartY(mContext, screenId);
        // Get all the workspace items for this screen.
        List<DbEntry> items = GridBackUpUtils.getsInstance(mContext).mScreenItemsCopy.get(screenId);

        // Best score so far: least extra area first, with ties broken by the smaller diff. Both
        // start at Float.MAX_VALUE so any lower score is taken.
        float extraArea = Float.MAX_VALUE;
        float newXYDiff = Float.MAX_VALUE;
        List<DbEntry> placedItems = null;
        // tryRemove reports its score through this array: index 0 holds the extra area and index 1
        // the diff.
        float[] lowestCorner = new float[2];

        //set min spanX and spanY of widgets for the new grid
        for (DbEntry widget : items) {
            if (widget.itemType != LauncherSettings.Favorites.ITEM_TYPE_APPWIDGET && widget.itemType != LauncherSettings.Favorites.ITEM_TYPE_CUSTOM_APPWIDGET) continue;
            AppWidgetProviderInfo appWidgetInfo = AppWidgetManagerCompat.getInstance(mContext).getAppWidgetInfo(widget.appWidgetId);
            LauncherAppWidgetProviderInfo nmInfo = LauncherAppWidgetProviderInfo.fromProviderInfoForNewGrid(mContext, appWidgetInfo, mTrgX, mTrgY);
            widget.minSpanX = Math.min(nmInfo.minSpanX, mTrgX);
            widget.minSpanY = Math.min(nmInfo.minSpanY, mTrgY);
        }
        //we know that we have to reduce the size, iterate through all possible ways and choose the
        // one with the least lost weight.
        for (int removeX = 0; removeX < mSrcX; removeX++) {
            // Each column, and each row from the bottom up to startY, is tried as the one to drop,
            // each time on a fresh deep copy of items. When mShouldRemoveY is false only the first
            // row candidate is tried, and mShouldRemoveX limits the columns in the same way.
            for (int removeY = mSrcY - 1; removeY >= startY; removeY--) {
                final List<DbEntry> itemsRemoved = tryRemove(removeX, removeY, startY, deepCopy(items), lowestCorner);
                float newExtraArea = lowestCorner[0];
                float newDiff = lowestCorner[1];
                // Example: scores (2, 1.5) then (2, 0.5) have equal area and a smaller diff, so
                // the second candidate replaces the first.
                if (newExtraArea < extraArea
                        || newExtraArea == extraArea && newDiff < newXYDiff) {
                    extraArea = newExtraArea;
                    newXYDiff = newDiff;
                    boolean removeRow = mShouldRemoveX;
                    boolean removeColumn = mShouldRemoveY;
                    placedItems = itemsRemoved;
                }
                if (!mShouldRemoveY) break;
            }
            if (!mShouldRemoveX) break;
        }
        // The chosen layout gets the same gap filling and widget widening as in fillEmptyScreen.
        // Here carryOver is true, so small items blocking a widget may be dropped from
        // placedItems.
        fillEmptyIfNeed(screenId, placedItems, new Point(mTrgX, mTrgY));
        //try to expand widgets to their full span
        final boolean fillEmptyCellToTop = Utilities.isFillEmptyCellToTop(mContext);
        ArrayList<DbEntry> widgets = new ArrayList<DbEntry>();
        for (DbEntry en : placedItems) {
            if (en.itemType != LauncherSettings.Favorites.ITEM_TYPE_APPWIDGET && en.itemType != LauncherSettings.Favorites.ITEM_TYPE_CUSTOM_APPWIDGET) continue;
            widgets.add(en);
        }
        int size = widgets.size();
        for (int i = 0; i < size; i++) {
            DbEntry widget = widgets.get(i);
            List<DbEntry> itemsReserve = tryToFillWidget(widget.id, deepCopy(placedItems), fillEmptyCellToTop, startY, true);
            if (itemsReserve != null) {
                placedItems = itemsReserve;
            }
        }
        fillEmptyIfNeed(screenId, placedItems, new Point(mTrgX, mTrgY));

        final LongArrayMap<DbEntry> itemMap = new LongArrayMap<DbEntry>();
        // Keyed from a deep copy of the untouched items; ids not found in placedItems remain and
        // become mCarryOver.
        for (DbEntry en : deepCopy(items)) {
            itemMap.put(en.id, en);
        }

        boolean modified = false;
        //just record the move position
        for (final DbEntry en : placedItems) {
            final DbEntry sourceEntry = itemMap.get(en.id);
            itemMap.remove(en.id);
            // At this point modified reflects only recorded moves; it is set again below when a
            // new screen is created.
            if (!en.columnsSame(sourceEntry)) {
                final GridBackUpUtils.GridOperation pmo = new GridBackUpUtils.GridOperation(GridBackUpUtils.OPERATION_MOVE_ITEM, sourceEntry, en);
                GridBackUpUtils.getsInstance(mContext).addGridOperation(pmo);
                modified = true;
            }
        }

        //relayout
        GridBackUpUtils.getsInstance(mContext).mScreenItemsCopy.put(screenId, placedItems);

        for (DbEntry en : itemMap) {
            mCarryOver.add(en);
        }

        if (!mCarryOver.isEmpty()) {
            //move to a new screen
            final ArrayList<Long> allScreens = GridBackUpUtils.getsInstance(mContext).mScreensCopy;
            if (allScreens.isEmpty()) {
                LogUtils.e(TAG, "Unable to get workspace screens");
                return false;
            }
            // Leftovers are laid out on an empty grid of the target size; whatever fits goes on a
            // new screen right after this one.
            OptimalPlacementSolution placement = new OptimalPlacementSolution(new GridOccupancy(mTrgX, mTrgY),
                    deepCopy(mCarryOver), 0, true);
            //place remain items on an empty screen
            placement.find();
            if (placement.finalPlacedItems.size() > 0) {

                long newScreenId = LauncherSettings.Settings.call(mContext.getContentResolver(),
                        "generate_new_screen_id").getLong("value");

                int insertPoint;
                // If this screen isn't in the screen order there is no insert position, and the
                // method returns false before recording any remove operation.
                int index = allScreens.indexOf(screenId);
                if (index == -1) {
                    return false;
                }
                insertPoint = index + 1;
                allScreens.add(insertPoint, newScreenId);
                GridBackUpUtils.GridOperation addScreenMo = new GridBackUpUtils.GridOperation(GridBackUpUtils.OPERATION_ADD_SCREEN, newScreenId, insertPoint);
                GridBackUpUtils.getsInstance(mContext).addGridOperation(addScreenMo);

                fillEmptyIfNeed(newScreenId, placement.finalPlacedItems, new Point(mTrgX, mTrgY));
                //try to expand widgets to their full span
                widgets = new ArrayList<DbEntry>();
                for (DbEntry en : placement.finalPlacedItems) {
                    if (en.itemType != LauncherSettings.Favorites.ITEM_TYPE_APPWIDGET && en.itemType != LauncherSettings.Favorites.ITEM_TYPE_CUSTOM_APPWIDGET) continue;
                    widgets.add(en);
                }
                size = widgets.size();
                for (int i = 0; i < size; i++) {
                    DbEntry widget = widgets.get(i);
                    List<DbEntry> reserve = tryToFillWidget(widget.id, deepCopy(placement.finalPlacedItems), fillEmptyCellToTop, startY, false);
                    if (reserve != null) {
                        placement.finalPlacedItems = reserve;
                    }
                }
                fillEmptyIfNeed(newScreenId, placement.finalPlacedItems, new Point(mTrgX, mTrgY));

                for (final DbEntry moved : placement.finalPlacedItems) {
                    // mCarryOver holds the very objects taken from itemMap, so removing by that
                    // reference leaves only the items that didn't fit.
                    mCarryOver.remove(itemMap.get(moved.id));
                    moved.screenId = newScreenId;
                    final GridBackUpUtils.GridOperation insMo = new GridBackUpUtils.GridOperation(GridBackUpUtils.OPERATION_REPARENT_ITEM, itemMap.get(moved.id), moved);
                    GridBackUpUtils.getsInstance(mContext).addGridOperation(insMo);
                }
                GridBackUpUtils.getsInstance(mContext).mScreenItemsCopy.put(newScreenId, deepCopy(placement.finalPlacedItems));
                modified = true;
            } else {
                LogUtils.e(TAG, "None of the items can be placed on an empty screen");
            }
        }

        // Items that found no place on either screen are recorded as removals.
        if(mCarryOver != null && mCarryOver.size() > 0) {
            for (DbEntry en : mCarryOver) {
                final GridBackUpUtils.GridOperation delMo = new GridBackUpUtils.GridOperation(GridBackUpUtils.OPERATION_REMOVE_ITEM, en);
                GridBackUpUtils.getsInstance(mContext).addGridOperation(delMo);
            }
            mCarryOver.clear();
        }
        return modified;
    }

    /**
     * Shrinks the hotseat to mDestHotseatSize. Overflowing items move to the workspace, onto a new
     * screen when the existing ones have too few slots, and the remaining items are re-ranked from 0.
     */
    protected boolean migrateHotseat(final Point sourceSize) {
        // Works on a deep copy of the hotseat ordered by screenId, which for hotseat entries
        // serves as the slot index, as the renumbering below shows.
        final List<DbEntry> hotSeatItems = deepCopy(GridBackUpUtils.getsInstance(mContext).mHotSeatCopy);
        hotSeatItems.sort(new Comparator<DbEntry>() {
            @Override
            public int compare(DbEntry lhs, DbEntry rhs) {
                if (lhs.screenId < rhs.screenId) return -1;
                else if (lhs.screenId == rhs.screenId) return 0;
                return 1;
            }
        });

        int requiredCount = mDestHotseatSize;

        LogUtils.d(TAG, "resizeHotSeat() requiredCount:" + requiredCount + " mDestHotSeatSize:" + mDestHotseatSize);

        ArrayList<DbEntry> toMovedItems = new ArrayList<>();
        //remove last several items if it is out of range
        int index = hotSeatItems.size() - 1;
        // Entries are taken from the end until the count fits, so toMovedItems is in reverse slot
        // order: 6 items and a size of 4 moves slot 5, then slot 4.
        while (hotSeatItems.size() > requiredCount) {
            DbEntry last = hotSeatItems.get(index);
            toMovedItems.add(last);
            hotSeatItems.remove(last);
            index--;
        }

        boolean modified = false;
        //Make sure the index matches
        index = 0;
        // The remaining entries are renumbered from 0 with no gaps, with both screenId and cellX
        // set to the new index. For example, slots 0, 2, 3 become 0, 1, 2, and only the last two
        // produce move operations.
        for (DbEntry en : hotSeatItems) {
            if (en.screenId != index) {
                final DbEntry sourceEntry = en.copy();
                en.screenId = index;
                en.cellX = index;
                en.cellY = 0;
                final GridBackUpUtils.GridOperation pmo = new GridBackUpUtils.GridOperation(GridBackUpUtils.OPERATION_MOVE_HOTSEAT, sourceEntry, en);
                GridBackUpUtils.getsInstance(mContext).addGridOperation(pmo);
                modified = true;
            }
            index++;
        }

        if (toMovedItems.size() > 0) {
            final ArrayList<Long> allScreens = GridBackUpUtils.getsInstance(mContext).mScreensCopy;
            final LongArrayMap<List<DbEntry>> screenItems = GridBackUpUtils.getsInstance(mContext).mScreenItemsCopy;
            boolean success = false;
            int[] vacant = new int[2];
            ArrayList<Point> toBeMovedPositions = new ArrayList<>();
            ArrayList<Long> toBeMovedScreens = new ArrayList<>();
            // Each existing workspace screen offers at most one vacant cell, so three items need
            // three screens with space. Screen id -301 is skipped.
            for (long screenId : allScreens) {
                if (screenId == -301L) continue;

                // Occupancy uses sourceSize, which migrateGridIfNeeded sets to the new grid size.
                GridOccupancy grid = new GridOccupancy(sourceSize.x, sourceSize.y);
                int startPosition = Utilities.getStartY(mContext, screenId);
                List<DbEntry> items = screenItems.get(screenId);
                for (DbEntry en : items) {
                    // When startPosition is 1, the top row is marked occupied so it is never
                    // offered.
                    if (startPosition == 1) {
                        grid.markCells(0, 0, sourceSize.x, 1, true);
                    }
                    grid.markCells(en.cellX, en.cellY, en.spanX, en.spanY, true);
                }
                if (grid.getNextVacantCell(vacant, Utilities.isFillEmptyCellToTop(mContext), startPosition)) {
                    toBeMovedPositions.add(new Point(vacant[0], vacant[1]));
                    toBeMovedScreens.add(screenId);
                    if (toBeMovedPositions.size() == toMovedItems.size()) {
                        success = true;
                        break;
                    }
                }
            }

            // The items that got no slot there go to a new screen added after the last one.
            if (!success) {
                // Items still without a cell go to one new screen appended at the end, filled one
                // cell at a time. Positions already found on existing screens are kept, and
                // success requires every item to have a cell.
                long newScreenId = LauncherSettings.Settings.call(mContext.getContentResolver(),
                        "generate_new_screen_id").getLong("value");
                allScreens.add(newScreenId);
                GridBackUpUtils.GridOperation addScreenMo = new GridBackUpUtils.GridOperation(GridBackUpUtils.OPERATION_ADD_SCREEN, newScreenId, allScreens.size() - 1);
                GridBackUpUtils.getsInstance(mContext).addGridOperation(addScreenMo);
                GridOccupancy grid = new GridOccupancy(sourceSize.x, sourceSize.y);
                while (toBeMovedPositions.size() < toMovedItems.size() && grid.getNextVacantCell(vacant,
                        Utilities.isFillEmptyCellToTop(mContext), Utilities.getStartY(mContext, newScreenId))) {
                    // Each taken cell is marked so the next search moves on to another cell.
                    grid.markCells(vacant[0], vacant[1], 1, 1, true);
                    toBeMovedPositions.add(new Point(vacant[0], vacant[1]));
                    toBeMovedScreens.add(newScreenId);
                }
                success = toBeMovedPositions.size() == toMovedItems.size();
            }

            if (success) {
                // Item i takes position i and turns from a hotseat entry into a desktop entry on
                // the chosen screen. If not every item found a cell, no reparent operation is
                // recorded for any of them.
                for (int i = 0; i < toMovedItems.size(); i++) {
                    DbEntry en = toMovedItems.get(i);
                    final DbEntry aftMoved = en.copy();
                    aftMoved.container = LauncherSettings.Favorites.CONTAINER_DESKTOP;
                    aftMoved.screenId = toBeMovedScreens.get(i);
                    aftMoved.cellX = toBeMovedPositions.get(i).x;
                    aftMoved.cellY = toBeMovedPositions.get(i).y;
                    final GridBackUpUtils.GridOperation pmo = new GridBackUpUtils.GridOperation(GridBackUpUtils.OPERATION_REPARENT_HOTSEAT, en, aftMoved);
                    GridBackUpUtils.getsInstance(mContext).addGridOperation(pmo);
                    modified = true;
                }
            }
        }

        return modified;
    }

    /**
     * Entry point. Returns true if the workspace migration changed anything, and always true when
     * the column count changed, because the hotseat task then also runs.
     */
    public static boolean migrateGridIfNeeded(final Context context, final Point oldSize, final Point newSize) {
        System.currentTimeMillis();
        HashSet<String> validPackages = getValidPackages(context);
        // Fresh Points are built because migrate overwrites the coordinates of its first argument
        // while stepping.
        Point sourceSize = new Point();
        sourceSize.set(newSize.x, newSize.y);
        Point targetSize = new Point();
        targetSize.set(oldSize.x, oldSize.y);

        boolean success = new MultiStepMigrationTools(validPackages, context).migrate(targetSize, sourceSize);
        if (newSize.x != oldSize.x) {
            // The hotseat is resized from oldSize.x to newSize.x slots, and its overflow is placed
            // using the new grid size.
            new MultiStepMigrationTools(validPackages, context).runHotSeatTask(newSize, oldSize.x, newSize.x);
            success = true;
        }

        return success;
    }


    /**
     * Runs a resize as a series of TctGridSizeMigrationTools tasks, each built from the context
     * and valid package set held here.
     */
    public static class MultiStepMigrationTools {

        private final HashSet<String> mValidPackages;
        private final Context mContext;

        public MultiStepMigrationTools(HashSet<String> packages, Context context) {
            mValidPackages = packages;
            mContext = context;
        }

        /**
         * Changes oldSize in place while stepping it toward newSize. A dimension that grows is
         * raised straight to the new value and flagged; a dimension that shrinks drops by one per
         * step, so 5x6 to 4x4 runs 5x6 to 4x5, then 4x5 to 4x4. Returns whether any step or the
         * fill task reported a change.
         */
        public boolean migrate(final Point oldSize, final Point newSize) {
            boolean modified = false;
            boolean shouldFillEmpty = false;
            if (newSize.equals(oldSize)) {
                //NOOP
                return modified;
            } else {
                if (oldSize.x < newSize.x) {
                    shouldFillEmpty = true;
                    oldSize.x = newSize.x;
                }
                if (oldSize.y < newSize.y) {
                    shouldFillEmpty = true;
                    oldSize.y = newSize.y;
                }

                //Deal with shrink one block at a time
                while (!newSize.equals(oldSize)) {
                    // Each step's target differs from the current size by at most one column and
                    // one row.
                    final Point destSize = new Point(oldSize);
                    if (newSize.x < destSize.x) destSize.x -= 1;
                    if (newSize.y < destSize.y) destSize.y -= 1;

                    if (runStepTask(oldSize, destSize)) {
                        modified = true;
                    }
                    // The step's target becomes the next step's source, and the loop ends once
                    // both dimensions match.
                    oldSize.set(destSize.x, destSize.y);
                }
                if (shouldFillEmpty && !modified) {
                    //the grid grew in at least one dimension and nothing was moved yet:
                    //fill the empty cells as far as possible
                    if (runFillEmptyTask(oldSize, newSize)) {
                        modified = true;
                    }
                }
            }
            return modified;
        }

        /**
         * Builds a task for one step and migrates every workspace screen.
         */
        protected boolean runStepTask(Point oldSize, Point newSize) {
            TctGridSizeMigrationTools task = new TctGridSizeMigrationTools(mContext,
                    LauncherAppState.getIDP(mContext), mValidPackages, oldSize, newSize);
            return task.migrateWorkspace();
        }

        /**
         * Both sizes are equal by this point, so the task only fills gaps and widens widgets on
         * the final grid.
         */
        protected boolean runFillEmptyTask(final Point oldSize, final Point newSize) {
            TctGridSizeMigrationTools task = new TctGridSizeMigrationTools(mContext,
                    LauncherAppState.getIDP(mContext), mValidPackages, oldSize, newSize);
            return task.fillEmptyWorkspace(newSize);
        }

        /**
         * sizePoint is the workspace grid used to place overflow, while oldSize and newSize here
         * are hotseat slot counts.
         */
        protected boolean runHotSeatTask(final Point sizePoint, final int oldSize, final int newSize) {
            final TctGridSizeMigrationTools task = new TctGridSizeMigrationTools(mContext,
                    LauncherAppState.getIDP(mContext), mValidPackages, oldSize, newSize);
            return task.migrateHotseat(sizePoint);
        }
    }
}
