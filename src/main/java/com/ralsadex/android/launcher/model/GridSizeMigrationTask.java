package com.ralsadex.android.launcher.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Point;

import com.ralsadex.android.launcher.InvariantDeviceProfile;
import com.ralsadex.android.launcher.LauncherModel;
import com.ralsadex.android.launcher.LauncherProvider;
import com.ralsadex.android.launcher.LauncherSettings.Favorites;
import com.ralsadex.android.launcher.Utilities;
import com.ralsadex.android.launcher.compat.PackageInstallerCompat;
import com.ralsadex.android.launcher.util.CellAndSpan;
import com.ralsadex.android.launcher.util.GridBackUpUtils;
import com.ralsadex.android.launcher.util.GridOccupancy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

/**
 * Fits the favorites of one grid size into another. A workspace step takes away at most one column and
 * one row of a page (TctGridSizeMigrationTask and TctGridSizeMigrationTools chain the steps and do the
 * pages); the hotseat task changes the number of hotseat cells. Changes are gathered as provider
 * operations and written together by applyOperations.
 */
public class GridSizeMigrationTask {

    protected final Context mContext;
    protected final InvariantDeviceProfile mIdp;
    protected final HashSet<String> mValidPackages;

    protected final ArrayList<ContentProviderOperation> mUpdateOperations = new ArrayList<>();
    /** Items that fit nowhere on their page and wait for a page of their own. */
    protected final ArrayList<DbEntry> mCarryOver = new ArrayList<>();

    protected int mSrcX, mSrcY;
    protected int mTrgX, mTrgY;
    /** Whether this step takes a column (X) or a row (Y) away. */
    protected boolean mShouldRemoveX, mShouldRemoveY;

    protected int mSrcHotseatSize;
    protected int mDestHotseatSize;

    protected GridSizeMigrationTask(Context context, InvariantDeviceProfile idp, HashSet<String> validPackages,
            Point sourceSize, Point targetSize) {
        mContext = context;
        mIdp = idp;
        mValidPackages = validPackages;
        mSrcX = sourceSize.x;
        mSrcY = sourceSize.y;
        mTrgX = targetSize.x;
        mTrgY = targetSize.y;
        mShouldRemoveX = mTrgX < mSrcX;
        mShouldRemoveY = mTrgY < mSrcY;
    }

    protected GridSizeMigrationTask(Context context, InvariantDeviceProfile idp, HashSet<String> validPackages,
            int srcHotseatSize, int destHotseatSize) {
        mContext = context;
        mIdp = idp;
        mValidPackages = validPackages;
        mSrcHotseatSize = srcHotseatSize;
        mDestHotseatSize = destHotseatSize;
    }

    /** Runs migrateScreen on every page; true if one changed. */
    protected boolean migrateWorkspace() throws Exception {
        boolean modified = false;
        for (long screenId : LauncherModel.loadWorkspaceScreensDb(mContext)) {
            modified |= migrateScreen(screenId);
        }
        return modified;
    }

    /** The pages are done by the subclasses: the database's in TctGridSizeMigrationTask. */
    protected boolean migrateScreen(long screenId) {
        return false;
    }

    /**
     * Gives the hotseat mDestHotseatSize cells: its items keep their order and take the ranks from 0;
     * when there are more items than cells, the lightest ones are deleted.
     */
    public boolean migrateHotseat() throws Exception {
        ArrayList<DbEntry> items = new ArrayList<>();
        try (Cursor c = mContext.getContentResolver().query(Favorites.CONTENT_URI,
                new String[] {Favorites._ID, Favorites.ITEM_TYPE, Favorites.INTENT, Favorites.SCREEN},
                Favorites.CONTAINER + " = ?", new String[] {String.valueOf(Favorites.CONTAINER_HOTSEAT)},
                Favorites.SCREEN)) {
            while (c.moveToNext()) {
                DbEntry entry = new DbEntry();
                entry.id = c.getLong(0);
                entry.itemType = c.getInt(1);
                entry.screenId = c.getLong(3);
                entry.container = Favorites.CONTAINER_HOTSEAT;
                entry.weight = entry.itemType == Favorites.ITEM_TYPE_FOLDER ? 0.5f * folderSize(entry.id)
                        : isValid(c.getString(2)) ? (entry.itemType == Favorites.ITEM_TYPE_APPLICATION ? 0.8f : 1f)
                        : 0f;
                items.add(entry);
            }
        }
        while (items.size() > mDestHotseatSize) {
            DbEntry lightest = items.get(items.size() - 1);
            for (DbEntry entry : items) {
                if (entry.weight < lightest.weight) {
                    lightest = entry;
                }
            }
            items.remove(lightest);
            mUpdateOperations.add(ContentProviderOperation.newDelete(Favorites.getContentUri(lightest.id)).build());
        }
        for (int rank = 0; rank < items.size(); rank++) {
            DbEntry entry = items.get(rank);
            if (entry.screenId != rank) {
                entry.screenId = rank;
                entry.cellX = rank;
                entry.cellY = 0;
                entry.rank = rank;
                mUpdateOperations.add(ContentProviderOperation.newUpdate(Favorites.getContentUri(entry.id))
                        .withValue(Favorites.SCREEN, rank).withValue(Favorites.CELLX, rank)
                        .withValue(Favorites.CELLY, 0).withValue(Favorites.RANK, rank).build());
            }
        }
        return applyOperations();
    }

    private int folderSize(long folderId) {
        int count = 0;
        try (Cursor c = mContext.getContentResolver().query(Favorites.CONTENT_URI, new String[] {Favorites.INTENT},
                Favorites.CONTAINER + " = ?", new String[] {String.valueOf(folderId)}, null)) {
            while (c.moveToNext()) {
                count += isValid(c.getString(0)) ? 1 : 0;
            }
        }
        return count;
    }

    private boolean isValid(String intentUri) {
        try {
            Intent intent = Intent.parseUri(intentUri, 0);
            String pkg = intent.getComponent() != null ? intent.getComponent().getPackageName() : intent.getPackage();
            return pkg == null || mValidPackages == null || mValidPackages.contains(pkg);
        } catch (Exception e) {
            return false;
        }
    }

    /** The valid items of a page, as GridBackUpUtils reads them. */
    protected ArrayList<DbEntry> loadWorkspaceEntries(long screen) {
        GridBackUpUtils backUp = GridBackUpUtils.getsInstance(mContext);
        backUp.updateVerifyPages(mContext);
        return backUp.loadWorkspaceEntries(screen);
    }

    protected static ArrayList<DbEntry> deepCopy(List<DbEntry> entries) {
        ArrayList<DbEntry> copy = new ArrayList<>(entries.size());
        for (DbEntry entry : entries) {
            copy.add(entry.copy());
        }
        return copy;
    }

    /**
     * Takes column col and row row (each only if this step removes one) out of the page. Items right of or
     * below them move up by one; an item across them shrinks if it may, else it is placed anew by an
     * OptimalPlacementSolution. Rows above startY are never used. outScore gets the weight of what found
     * no place and the distance that the replaced items moved; the items that have a place are returned.
     */
    protected ArrayList<DbEntry> tryRemove(int col, int row, int startY, ArrayList<DbEntry> items,
            float[] outScore) {
        GridOccupancy grid = new GridOccupancy(mTrgX, mTrgY);
        grid.markCells(0, 0, mTrgX, startY, true);
        int removedCol = mShouldRemoveX ? col : Integer.MAX_VALUE;
        int removedRow = mShouldRemoveY ? row : Integer.MAX_VALUE;
        ArrayList<DbEntry> placed = new ArrayList<>();
        ArrayList<DbEntry> toPlace = new ArrayList<>();
        for (DbEntry item : items) {
            boolean acrossCol = item.cellX <= removedCol && removedCol < item.cellX + item.spanX;
            boolean acrossRow = item.cellY <= removedRow && removedRow < item.cellY + item.spanY;
            if (item.cellX > removedCol) {
                item.cellX--;
            }
            if (item.cellY > removedRow) {
                item.cellY--;
            }
            if (acrossCol) {
                item.spanX--;
            }
            if (acrossRow) {
                item.spanY--;
            }
            if ((acrossCol || acrossRow) && (item.spanX < Math.max(1, item.minSpanX)
                    || item.spanY < Math.max(1, item.minSpanY))) {
                // Too small now: it goes back to its size and looks for a place of its own.
                item.spanX += acrossCol ? 1 : 0;
                item.spanY += acrossRow ? 1 : 0;
                toPlace.add(item);
            } else if (grid.isRegionVacant(item.cellX, item.cellY, item.spanX, item.spanY)) {
                grid.markCells(item, true);
                placed.add(item);
            } else {
                toPlace.add(item);
            }
        }
        OptimalPlacementSolution placement = new OptimalPlacementSolution(grid, toPlace, startY, false);
        placement.find();
        placed.addAll(placement.finalPlacedItems);
        outScore[0] = placement.lostWeight;
        outScore[1] = placement.moveDistance;
        return placed;
    }

    /**
     * When the fill-empty-cell setting is on, closes up the page's gaps in the size's grid: widgets stay,
     * the other items take the first vacant cells in fill order (to the top or to the bottom), keeping
     * their order. True if an item moved.
     */
    protected boolean fillEmptyIfNeed(long screenId, List<DbEntry> entries, Point size) {
        if (entries == null || !Utilities.isEnableFillEmptyCell(mContext)) {
            return false;
        }
        final boolean toTop = Utilities.isFillEmptyCellToTop(mContext);
        int startY = Utilities.getStartY(mContext, screenId);
        GridOccupancy grid = new GridOccupancy(size.x, size.y);
        grid.markCells(0, 0, size.x, startY, true);
        ArrayList<DbEntry> icons = new ArrayList<>();
        for (DbEntry entry : entries) {
            if (entry.itemType == Favorites.ITEM_TYPE_APPWIDGET || entry.itemType == Favorites.ITEM_TYPE_CUSTOM_APPWIDGET) {
                grid.markCells(entry, true);
            } else {
                icons.add(entry);
            }
        }
        final Comparator<CellAndSpan> order = toTop ? new CellAndSpan.CellPositionCompatorSortTop()
                : new CellAndSpan.CellPositionCompatorSortBttom();
        Collections.sort(icons, (a, b) -> order.compare(new CellAndSpan(a.cellX, a.cellY, a.spanX, a.spanY),
                new CellAndSpan(b.cellX, b.cellY, b.spanX, b.spanY)));
        boolean moved = false;
        int[] cell = new int[2];
        for (DbEntry icon : icons) {
            if (grid.getNextVacantCell(cell, icon.spanX, icon.spanY, toTop, startY)) {
                moved |= icon.cellX != cell[0] || icon.cellY != cell[1];
                icon.cellX = cell[0];
                icon.cellY = cell[1];
                grid.markCells(icon, true);
            }
        }
        return moved;
    }

    /** Queues the write of the entry's place. */
    protected void update(DbEntry entry) {
        ContentValues values = new ContentValues();
        values.put(Favorites.CONTAINER, entry.container);
        values.put(Favorites.SCREEN, entry.screenId);
        values.put(Favorites.CELLX, entry.cellX);
        values.put(Favorites.CELLY, entry.cellY);
        values.put(Favorites.SPANX, entry.spanX);
        values.put(Favorites.SPANY, entry.spanY);
        mUpdateOperations.add(ContentProviderOperation.newUpdate(Favorites.getContentUri(entry.id))
                .withValues(values).build());
    }

    /** Writes the queued operations in one batch; true if there were any. */
    protected boolean applyOperations() throws Exception {
        if (mUpdateOperations.isEmpty()) {
            return false;
        }
        mContext.getContentResolver().applyBatch(LauncherProvider.AUTHORITY, mUpdateOperations);
        mUpdateOperations.clear();
        return true;
    }

    /** The installed packages and those being installed. */
    public static HashSet<String> getValidPackages(Context context) {
        HashSet<String> packages = new HashSet<>();
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES)) {
            packages.add(info.packageName);
        }
        packages.addAll(PackageInstallerCompat.getInstance(context).updateAndGetActiveSessionCache().keySet());
        return packages;
    }

    public static String getPointString(int x, int y) {
        return GridBackUpUtils.getPointString(x, y);
    }

    public static Point parsePoint(String point) {
        return GridBackUpUtils.parsePoint(point);
    }

    /** Orders items from the top row down, each row from the left. */
    public static class WidgetCompareToTop implements Comparator<DbEntry> {
        @Override
        public int compare(DbEntry a, DbEntry b) {
            return a.cellY != b.cellY ? Integer.compare(a.cellY, b.cellY) : Integer.compare(a.cellX, b.cellX);
        }
    }

    /**
     * Places items on the vacant cells of a grid: the heaviest first, each in its own span or, if that
     * does not fit, in a smaller one down to its minimum span; with ignoreMove the first vacant cell in
     * reading order is taken, else the one nearest to where the item was. Rows above startY stay unused.
     */
    protected static class OptimalPlacementSolution {
        private final GridOccupancy mGrid;
        private final ArrayList<DbEntry> mItems;
        private final int mStartY;
        private final boolean mIgnoreMove;

        /** The items that got a place, with their new cell and span. */
        public List<DbEntry> finalPlacedItems = new ArrayList<>();
        public float lostWeight;
        public float moveDistance;

        public OptimalPlacementSolution(GridOccupancy grid, ArrayList<DbEntry> items, int startY, boolean ignoreMove) {
            mGrid = grid;
            mItems = items;
            mStartY = startY;
            mIgnoreMove = ignoreMove;
        }

        public void find() {
            ArrayList<DbEntry> order = new ArrayList<>(mItems);
            Collections.sort(order, (a, b) -> a.weight != b.weight ? Float.compare(b.weight, a.weight)
                    : Integer.compare(b.spanX * b.spanY, a.spanX * a.spanY));
            finalPlacedItems = new ArrayList<>();
            lostWeight = 0;
            moveDistance = 0;
            for (DbEntry item : order) {
                if (place(item)) {
                    finalPlacedItems.add(item);
                } else {
                    lostWeight += item.weight;
                }
            }
        }

        private boolean place(DbEntry item) {
            int bestX = -1, bestY = -1, bestSpanX = 0, bestSpanY = 0;
            int bestDistance = Integer.MAX_VALUE;
            for (int spanX = item.spanX; spanX >= Math.max(1, Math.min(item.minSpanX, item.spanX)); spanX--) {
                for (int spanY = item.spanY; spanY >= Math.max(1, Math.min(item.minSpanY, item.spanY)); spanY--) {
                    if (spanX * spanY <= bestSpanX * bestSpanY) {
                        continue;
                    }
                    for (int y = mStartY; y + spanY <= mGrid.getCountY(); y++) {
                        for (int x = 0; x + spanX <= mGrid.getCountX(); x++) {
                            int distance = mIgnoreMove ? 0 : Math.abs(x - item.cellX) + Math.abs(y - item.cellY);
                            if ((spanX * spanY > bestSpanX * bestSpanY || distance < bestDistance)
                                    && mGrid.isRegionVacant(x, y, spanX, spanY)) {
                                bestX = x;
                                bestY = y;
                                bestSpanX = spanX;
                                bestSpanY = spanY;
                                bestDistance = distance;
                            }
                        }
                    }
                }
            }
            if (bestX < 0) {
                return false;
            }
            moveDistance += bestDistance;
            item.cellX = bestX;
            item.cellY = bestY;
            item.spanX = bestSpanX;
            item.spanY = bestSpanY;
            mGrid.markCells(item, true);
            return true;
        }
    }
}
