package com.ralsadex.android.launcher.model;

import com.ralsadex.android.launcher.FolderInfo;
import com.ralsadex.android.launcher.ItemInfo;
import com.ralsadex.android.launcher.LauncherAppWidgetInfo;
import com.ralsadex.android.launcher.LauncherSettings;
import com.ralsadex.android.launcher.ShortcutInfo;
import com.ralsadex.android.launcher.util.LongArrayMap;

import java.util.ArrayList;

/**
 * The loaded home screen in memory: every item by id, the items of the pages and hotseat, the widgets,
 * the folders and the ordered page ids. Readers and writers hold its monitor.
 */
public class BgDataModel {

    /** Every item, folder contents included, by id. */
    public final LongArrayMap<ItemInfo> itemsIdMap = new LongArrayMap<>();
    /** The shortcuts and folders on the pages and in the hotseat. */
    public final ArrayList<ItemInfo> workspaceItems = new ArrayList<>();
    public final ArrayList<LauncherAppWidgetInfo> appWidgets = new ArrayList<>();
    public final LongArrayMap<FolderInfo> folders = new LongArrayMap<>();
    /** The page ids in their order. */
    public final ArrayList<Long> workspaceScreens = new ArrayList<>();

    public synchronized void clear() {
        itemsIdMap.clear();
        workspaceItems.clear();
        appWidgets.clear();
        folders.clear();
        workspaceScreens.clear();
    }

    /** Adds the item where it belongs; a shortcut in a folder goes into the folder's contents, once. */
    public synchronized void addItem(ItemInfo item) {
        itemsIdMap.put(item.id, item);
        if (item instanceof LauncherAppWidgetInfo) {
            appWidgets.add((LauncherAppWidgetInfo) item);
        } else if (isTopLevel(item)) {
            workspaceItems.add(item);
            if (item instanceof FolderInfo) {
                folders.put(item.id, (FolderInfo) item);
            }
        } else if (item instanceof ShortcutInfo) {
            // The folder that the views show may hold the item already: it is the same object.
            FolderInfo folder = findOrMakeFolder(item.container);
            if (!folder.contents.contains(item)) {
                folder.add((ShortcutInfo) item);
            }
        }
    }

    public synchronized void removeItem(ItemInfo item) {
        itemsIdMap.remove(item.id);
        workspaceItems.remove(item);
        appWidgets.remove(item);
        if (item instanceof FolderInfo) {
            folders.remove(item.id);
        } else if (item instanceof ShortcutInfo && folders.containsKey(item.container)) {
            folders.get(item.container).remove((ShortcutInfo) item);
        }
    }

    /** The folder of the id; made (and kept in folders only) if its own row has not come yet. */
    public synchronized FolderInfo findOrMakeFolder(long id) {
        FolderInfo folder = folders.get(id);
        if (folder == null) {
            folder = new FolderInfo();
            folder.id = id;
            folders.put(id, folder);
        }
        return folder;
    }

    private static boolean isTopLevel(ItemInfo item) {
        return item.container == LauncherSettings.Favorites.CONTAINER_DESKTOP
                || item.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT;
    }
}
