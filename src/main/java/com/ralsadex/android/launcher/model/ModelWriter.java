/*
 * Writes item placements, inserts, deletes and the page order to the favorites and screens tables
 * through the content resolver on the calling thread. Each change to an item is mirrored into the
 * shared model under its lock. For a move, the model's own object of that id is removed, given the
 * new place and added back, and the caller's object gets the same place. Both batch methods log a
 * failed batch and carry on, and the model is updated whether the batch succeeded or not.
 */
package com.ralsadex.android.launcher.model;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.ralsadex.android.launcher.FolderInfo;
import com.ralsadex.android.launcher.ItemInfo;
import com.ralsadex.android.launcher.LauncherProvider;
import com.ralsadex.android.launcher.LauncherSettings.Favorites;
import com.ralsadex.android.launcher.LauncherSettings.WorkspaceScreens;
import com.ralsadex.android.launcher.compat.UserManagerCompat;

import java.util.ArrayList;

/**
 * Writes item changes to the favorites table, on the calling thread, and files the changed items anew in
 * the model so that it matches the database.
 */
public class ModelWriter {

    private static final String TAG = "ModelWriter";

    private final Context mContext;
    private final BgDataModel mBgDataModel;

    public ModelWriter(Context context, BgDataModel dataModel) {
        mContext = context;
        mBgDataModel = dataModel;
    }

    /** Inserts the item at the place; it gets its id from the provider and joins the model. */
    public void addItemToDatabase(ItemInfo item, long container, long screenId, int cellX, int cellY) {
        // The place is set before onAddToDatabase, so the values written carry it.
        item.container = container;
        item.screenId = screenId;
        item.cellX = cellX;
        item.cellY = cellY;
        ContentValues values = new ContentValues();
        item.onAddToDatabase(values);
        // The user is stored as its serial number, which the loader turns back into a user.
        values.put(Favorites.PROFILE_ID, UserManagerCompat.getInstance(mContext).getSerialNumberForUser(item.user));
        Uri uri = mContext.getContentResolver().insert(Favorites.CONTENT_URI, values);
        // The new row's id is parsed from the returned uri, and the item joins the model only once
        // it has that id.
        item.id = ContentUris.parseId(uri);
        mBgDataModel.addItem(item);
    }

    public void moveItemInDatabase(ItemInfo item, long container, long screenId, int cellX, int cellY) {
        // A move keeps the item's current spans.
        modifyItemInDatabase(item, container, screenId, cellX, cellY, item.spanX, item.spanY);
    }

    public void modifyItemInDatabase(ItemInfo item, long container, long screenId, int cellX, int cellY,
            int spanX, int spanY) {
        // The model is updated first, and then the row is written from the item's own fields,
        // including its unchanged rank.
        place(item, container, screenId, cellX, cellY, spanX, spanY);
        mContext.getContentResolver().update(Favorites.getContentUri(item.id), placeValues(item), null, null);
    }

    /** Gives the item, and the model's item of its id, the place, and files the latter anew. */
    private void place(ItemInfo item, long container, long screenId, int cellX, int cellY, int spanX, int spanY) {
        synchronized (mBgDataModel) {
            // The caller's object may not be the model's object of that id, so both get the new
            // place; when the model has none, only the caller's object and the row change.
            ItemInfo modelItem = mBgDataModel.itemsIdMap.get(item.id);
            if (modelItem != null) {
                // Removed before its fields change and added back after, so the model files it
                // under its new container and page.
                mBgDataModel.removeItem(modelItem);
            }
            for (ItemInfo info : new ItemInfo[] {item, modelItem}) {
                if (info != null) {
                    info.container = container;
                    info.screenId = screenId;
                    info.cellX = cellX;
                    info.cellY = cellY;
                    info.spanX = spanX;
                    info.spanY = spanY;
                }
            }
            if (modelItem != null) {
                mBgDataModel.addItem(modelItem);
            }
        }
    }

    /** Saves the item's fields, a folder's title among them. */
    public void updateItemInDatabase(ItemInfo item) {
        ContentValues values = new ContentValues();
        item.onAddToDatabase(values);
        // Only the database row is written; the model is not touched here.
        mContext.getContentResolver().update(Favorites.getContentUri(item.id), values, null, null);
    }

    /** Moves the items, whose cells are already set, into the container and page, in one batch. */
    public void moveItemsInDatabaseForGrid(ArrayList<ItemInfo> items, long container, int screen) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        for (ItemInfo item : items) {
            // The int page id is widened to the long screenId; the model is updated for each item
            // before the batch runs.
            place(item, container, screen, item.cellX, item.cellY, item.spanX, item.spanY);
            operations.add(ContentProviderOperation.newUpdate(Favorites.getContentUri(item.id))
                    .withValues(placeValues(item)).build());
        }
        try {
            // All moves go in one batch; on failure it is only logged, and the model keeps the new
            // places.
            mContext.getContentResolver().applyBatch(LauncherProvider.AUTHORITY, operations);
        } catch (Exception e) {
            Log.e(TAG, "Cannot move items", e);
        }
    }

    /** Deletes the items, and the contents of the folders among them, from the database and the model. */
    public void deleteItemsFromDatabase(ArrayList<? extends ItemInfo> items) {
        for (ItemInfo item : items) {
            if (item instanceof FolderInfo) {
                // A folder's contents are deleted first, working from a copy of its list.
                deleteItemsFromDatabase(new ArrayList<>(((FolderInfo) item).contents));
            }
            mContext.getContentResolver().delete(Favorites.getContentUri(item.id), null, null);
            // The model's object is found by id, so a caller's copy of the item is enough to
            // remove it from the model.
            ItemInfo modelItem = getItemInfo(item.id);
            if (modelItem != null) {
                mBgDataModel.removeItem(modelItem);
            }
        }
    }

    /** Saves the home screen pages in this order, in one batch, and gives the model the order. */
    public void updateWorkspaceScreenOrder(ArrayList<Long> screens) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // All screen rows are deleted and rewritten with ranks 0, 1, 2 and so on: for [7, 3], page
        // 7 gets rank 0 and page 3 rank 1.
        operations.add(ContentProviderOperation.newDelete(WorkspaceScreens.CONTENT_URI).build());
        for (int rank = 0; rank < screens.size(); rank++) {
            operations.add(ContentProviderOperation.newInsert(WorkspaceScreens.CONTENT_URI)
                    .withValue(WorkspaceScreens._ID, screens.get(rank))
                    .withValue(WorkspaceScreens.SCREEN_RANK, rank).build());
        }
        try {
            mContext.getContentResolver().applyBatch(LauncherProvider.AUTHORITY, operations);
        } catch (Exception e) {
            Log.e(TAG, "Cannot save the screen order", e);
        }
        synchronized (mBgDataModel) {
            // The model takes the new order even when the batch failed.
            mBgDataModel.workspaceScreens.clear();
            mBgDataModel.workspaceScreens.addAll(screens);
        }
    }

    private ItemInfo getItemInfo(long id) {
        synchronized (mBgDataModel) {
            return mBgDataModel.itemsIdMap.get(id);
        }
    }

    /**
     * Only the placement columns and the rank are written.
     */
    private static ContentValues placeValues(ItemInfo item) {
        ContentValues values = new ContentValues();
        values.put(Favorites.CONTAINER, item.container);
        values.put(Favorites.SCREEN, item.screenId);
        values.put(Favorites.CELLX, item.cellX);
        values.put(Favorites.CELLY, item.cellY);
        values.put(Favorites.SPANX, item.spanX);
        values.put(Favorites.SPANY, item.spanY);
        values.put(Favorites.RANK, item.rank);
        return values;
    }
}
