/*
 * Dumps a debug snapshot of the launcher's visible workspace page to the log under one tag, then
 * runs consistency checks on it. run() resolves the current page to a CellLayout and logs its
 * occupied and temporary grids. It then walks each child view to rebuild an occupancy grid from
 * their ItemInfo tags, and lists folder contents and the database rows stored for the same screen
 * id. The children, keyed by id, are compared with the stored grid and those rows in six numbered
 * checks. A run within three seconds of the last dump returns early.
 */
package com.ralsadex.android.launcher.util;

import android.util.Log;
import android.view.View;

import com.ralsadex.android.launcher.CellLayout;
import com.ralsadex.android.launcher.FolderInfo;
import com.ralsadex.android.launcher.ItemInfo;
import com.ralsadex.android.launcher.Launcher;
import com.ralsadex.android.launcher.LauncherAppWidgetInfo;
import com.ralsadex.android.launcher.model.DbEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class DumpScreenInfoTask implements Runnable {

    String      tag                  = "screeninfo";
    /**
     * Time of the last dump that passed the throttle; starting at zero lets the first run through.
     */
    long        lastDumpScreenInfoTime = 0;
    /**
     * Minimum gap in milliseconds between dumps: a call 2,500 ms after the last one returns early,
     * a call at exactly 3,000 ms also returns, and one at 3,001 ms proceeds.
     */
    final long  DUMP_SCREENINFO_TIME_INTERVAL = 3000;
    
    Launcher    mLauncher;

    public DumpScreenInfoTask(Launcher mLauncher) {
        super();
        this.mLauncher = mLauncher;
    }

    @Override
    public void run() {
        
        // Taken before the throttle check, so the time logged at the end covers the whole run.
        long startTime  = System.currentTimeMillis();
        
        long currentTime  = System.currentTimeMillis();
        if (currentTime - lastDumpScreenInfoTime <= DUMP_SCREENINFO_TIME_INTERVAL) {
            Log.d(tag, "dumpScreenInfo() Time Interval, break.");
            return;
        }
        
        // Updated before the null check, so a run without a launcher still starts a new
        // three-second window.
        lastDumpScreenInfoTime = currentTime;
        
       
        if (mLauncher == null)
            return;

        // The visible page index is mapped to its screen id, which both the CellLayout lookup and
        // the database query below rely on.
        int pageIndex = mLauncher.getCurrentWorkspaceScreen();
        long screenId = mLauncher.getWorkspace().getScreenIdForPageIndex(pageIndex);
        CellLayout cellLayout = mLauncher.getWorkspace().getScreenWithId(screenId);

        ArrayList<FolderInfo> folders = new ArrayList<FolderInfo>();
        StringBuilder infoBuilder = new StringBuilder();
        HashMap<Long, ItemInfo> childInfos = new HashMap<Long, ItemInfo>();
        ArrayList<ItemInfo> cantReorderList = new ArrayList<ItemInfo>();

        String pageInfo = "CellLayout" + " screenId:" + screenId + " page:" + pageIndex;
        
        String occupiedInfo = cellLayout.getOccupied().display();
        String tmpOccupiedInfo = cellLayout.getTmpOccupied().display();
        
        StringBuilder debugInfoBuilder = new StringBuilder();
        debugInfoBuilder.append("=========== DEBUG INFO START ===========").append("\n");
        debugInfoBuilder.append(pageInfo).append("\n");
        debugInfoBuilder.append("Occupied:").append("\n");
        debugInfoBuilder.append(occupiedInfo);
        debugInfoBuilder.append("mTmpOccupied:").append("\n");
        debugInfoBuilder.append(tmpOccupiedInfo);
        Log.d(tag, debugInfoBuilder.toString());

        // 获取CellLayout中的信息。
        StringBuilder infosInfoBuilder = infoBuilder;

        int childCount = cellLayout.getShortcutsAndWidgets().getChildCount();

        // Built empty with the stored grid's dimensions and filled only from the children below,
        // so it shows where the child items themselves claim to sit.
        GridOccupancy reallyGrid = new GridOccupancy(cellLayout.getOccupied().getCountX(),
                cellLayout.getOccupied().getCountY());

        infosInfoBuilder.append("\nchildView count:" + childCount).append("\n");
        for (int i = 0; i < childCount; i++) {
            View childView = cellLayout.getShortcutsAndWidgets().getChildAt(i);

            // Children without an ItemInfo tag are skipped: they are not marked, listed or added
            // to childInfos, though they still count in childCount.
            ItemInfo info = (ItemInfo) childView.getTag();
            if(info == null) {
                continue;
            }
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) childView.getLayoutParams();

            // Marks this item's cells into the rebuilt grid from the ItemInfo, not from the
            // LayoutParams.
            reallyGrid.markCells(info, true);

            // One-letter type code in the listing: F for a folder, W for an app widget, S for
            // anything else.
            String type = "";
            if (info instanceof FolderInfo) {
                type = "F";
            } else if (info instanceof LauncherAppWidgetInfo) {
                type = "W";
            } else {
                type = "S";
            }
            
            String index = "";
            // Indexes below 10 get a leading space so one- and two-digit indexes line up, e.g. "
            // 7" and "12".
            if (i < 10) {
                index = " " + i;
            } else {
                index = "" + i;
            }
            
            infosInfoBuilder.append(index + ": " + type + ": " + info.toString()).append("\n");
            infosInfoBuilder.append(index + ":   " + "LayoutParams:" + lp.toString()).append("\n");
            
            // Flushes after indexes 9, 19, 29 and so on, so each log message carries at most ten
            // children of two lines each.
            if (i%10 == 9) {
                Log.d(tag, infosInfoBuilder.toString());
                infosInfoBuilder = new StringBuilder();
            }
            if (info instanceof FolderInfo) {
                folders.add((FolderInfo) info);
            }
            // 填充数据。
            childInfos.put(Long.valueOf(info.id), info);
            // Items whose LayoutParams forbid reordering are gathered for check (2).
            if (lp.canReorder == false) {
                // 添加不能移动的列表。
                cantReorderList.add(info);
            }

        }
        
        // Logs the remainder after the last full batch of ten, which may be only the count line
        // when there are no children.
        Log.d(tag, infosInfoBuilder.toString() + "\n");
        infosInfoBuilder = new StringBuilder();

        // Folder Info.
        StringBuilder folderInfoBuilder = infosInfoBuilder;
        // Each folder's contents are listed in batches of ten, and every folder ends with its own
        // flush, so two folders never share a log message.
        if (folders != null && folders.size() > 0) {
            int folderCount = folders.size();
            for (int i = 0; i < folderCount; i++) {
                FolderInfo folderInfo = folders.get(i);
                int count = folderInfo.contents.size();
                folderInfoBuilder.append("folder id:" + folderInfo.id + " count:" + count).append("\n");
                for (int m = 0; m < count; m++) {
                    folderInfoBuilder.append(m + ": " + folderInfo.contents.get(m).toString()).append("\n");
                    if (m % 10 == 9) {
                        Log.d(tag, folderInfoBuilder.toString());
                        folderInfoBuilder = new StringBuilder();
                    }
                }
                Log.d(tag, folderInfoBuilder.toString() + "\n");
                folderInfoBuilder = new StringBuilder();
            }
        }

        StringBuilder databaseInfoBuilder = new StringBuilder();
        // 从数据库中读取。
        ArrayList<DbEntry> dbEntries = GridBackUpUtils.getsInstance(mLauncher.getApplicationContext()).loadWorkspaceEntries(
                screenId);

        databaseInfoBuilder.append("Database count:" + dbEntries.size()).append("\n");
        for (int i = 0; i < dbEntries.size(); i++) {
            DbEntry entry = dbEntries.get(i);
            String index = "";
            if (i < 10) {
                index = " " + i;
            } else {
                index = "" + i;
            }
            databaseInfoBuilder.append(index + ": " + entry.show()).append("\n");
            if (i % 10 == 9) {
                Log.d(tag, databaseInfoBuilder.toString());
                databaseInfoBuilder = new StringBuilder();
            }
        }
        Log.d(tag, databaseInfoBuilder.toString());

        Log.d(tag, "\nError Message:");

        //////////////////////////////// Check ////////////////////////////////
        StringBuilder checkBuilder = new StringBuilder();
        // 1.容器已满。
        int countX = cellLayout.getOccupied().getCountX();
        int countY = cellLayout.getOccupied().getCountY();
        int max = countX * countY;
        int size = cellLayout.getShortcutsAndWidgets().getChildCount();
        String msg = "";
        if (size > max) {
            msg = "May be overlap happened. current screen max count:" + max + ", but child count:" + size; 
            Log.d(tag, "(1) " + msg);
        }
        
        // 2.不能移动的 LayoutParams.canReorder
        msg = "";
        // Lists the ids as one comma-separated string, e.g. "id:12,15,".
        if (cantReorderList.size() > 0) {
            checkBuilder.append("(2) " + cantReorderList.size() + " items can not reorder.").append(" id:");
            Iterator<ItemInfo> iterator = cantReorderList.iterator();
            while (iterator.hasNext()) {
                checkBuilder.append( iterator.next().id +",");
            }
            Log.d(tag, checkBuilder.toString());
            checkBuilder = new StringBuilder();
        }

        // 3.实际的occupied 与当前的Occupied不一致。
        msg = "";
        // Check (3): when the rebuilt grid differs from the stored one, both grids are displayed
        // so they can be compared.
        if (!reallyGrid.equals(cellLayout.getOccupied())) {
            msg = "(3) Occupied may be Error.";
            Log.d(tag, "\n" + msg);
            reallyGrid.display("reallyGrid", false, tag);
            cellLayout.getOccupied().display("mOccupied", false, tag);
        }

        // 4. 数据库中保存的 与 当前子项不一致的。
        msg = "";
        // Compares the raw child view count, which includes untagged children, with the number of
        // stored rows.
        if (size != dbEntries.size()) {
            msg = "(4) child count is different from database." + " childCount:" + childInfos.size() + " databaseCount:"
                    + dbEntries.size();
            Log.d(tag, "\n" + msg);
        }

        // 5.数据库中的错误。
        msg = "";
        // errorBuilder reuses checkBuilder, which is empty here because check (2) replaces it
        // after logging.
        StringBuilder errorBuilder = checkBuilder;

        // Check (5) flags rows with negative cell coordinates or non-positive spans. A row with
        // cellX -1 and spanY 0 gets both fields on one line, prefixed by its index in dbEntries.
        if (dbEntries != null && dbEntries.size() > 0) {
            boolean hasError = false;
            int size2 = dbEntries.size();
            for (int i = 0; i < size2; i++) {
                StringBuilder dbErrorBuilder = new StringBuilder();
                boolean oneItemError = false;
                DbEntry dbEntry = dbEntries.get(i);

                if (dbEntry.cellX < 0) {
                    oneItemError = true;
                    dbErrorBuilder.append("cellX = " + dbEntry.cellX).append(" ");
                }
                if (dbEntry.cellY < 0) {
                    oneItemError = true;
                    dbErrorBuilder.append("cellY = " + dbEntry.cellY).append(" ");
                }
                if (dbEntry.spanX <= 0) {
                    oneItemError = true;
                    dbErrorBuilder.append("spanX = " + dbEntry.spanX).append(" ");
                }
                if (dbEntry.spanY <= 0) {
                    oneItemError = true;
                    dbErrorBuilder.append("spanY = " + dbEntry.spanY).append(" ");
                }

                if (oneItemError) {
                    errorBuilder.append(i + "\uff1a " + dbErrorBuilder.toString()).append("\n");
                    hasError = true;
                }
            }

            // The builder is logged and replaced only when at least one row failed; otherwise it
            // stays empty and check (6) appends to it.
            if (hasError) {
                msg = "(5) database data error:";
                Log.d(tag, "\n" + msg + "\n" + errorBuilder.toString());
                errorBuilder = new StringBuilder();
            }
        }

        // 6. 数据库中的数据 与 子项的ItemInfo 不一致。
        msg = "";
        boolean hasError = false;
        // Check (6): the header is appended in every case, but it reaches the log only if some
        // difference is found.
        errorBuilder.append("\n(6) DataBase data different form itemInfo").append("\n");
        String diff = "";
        int index = 0;

        for (int i = 0; i < dbEntries.size(); i++) {
            DbEntry dbEntry = dbEntries.get(i);
            // Rows whose id has no matching child are skipped here, so a missing child shows up
            // only through the count in check (4).
            ItemInfo childInfo = childInfos.get(dbEntry.id);

            if (childInfo == null)
                continue;

            boolean isDiff = false;

            if (childInfo.cellX != dbEntry.cellX) {
                diff += "cellX";
                isDiff = true;
            }
            if (childInfo.cellY != dbEntry.cellY) {
                diff += " cellY";
                isDiff = true;
            }
            if (childInfo.spanX != dbEntry.spanX) {
                diff += " spanX";
                isDiff = true;
            }
            if (childInfo.spanY != dbEntry.spanY) {
                diff += " spanY";
                isDiff = true;
            }
            if (childInfo.itemType != dbEntry.itemType) {
                diff += " itemType";
                isDiff = true;
            }
            if (childInfo.container != dbEntry.container) {
                diff += " container";
                isDiff = true;
            }
            if (childInfo.screenId != dbEntry.screenId) {
                diff += " screenId";
                isDiff = true;
            }

            if (isDiff) {
                // index counts differing rows only, so the listed numbers are not positions in
                // dbEntries.
                errorBuilder.append(index + ": " + "diff :" + diff).append("\n");

                hasError = true;
                errorBuilder.append("  childInfo:" + childInfo).append("\n");
                errorBuilder.append("  databaseInfo:" + dbEntry.show()).append("\n");
                index++;
                // index is incremented before this test, so the first flush comes after five
                // differences (index 5), then after every six more (11, 17, ...).
                if (index % 6 == 5) {
                    Log.d(tag, errorBuilder.toString());
                    errorBuilder = new StringBuilder();
                }
                // diff is cleared after each differing row; a matching row appends nothing, so
                // each row starts with an empty diff.
                diff = "";
            }
        }

        // Logs the differences not yet flushed in a batch.
        if (hasError) {
            Log.d(tag, errorBuilder.toString());
        }

        StringBuilder endDebugBuilder = new StringBuilder();
        
        long endTime = System.currentTimeMillis();
        Log.d(tag, "\nTime spent:" + (endTime - startTime) + "\n");
        
        endDebugBuilder.append("=========== DEBUG INFO END ===========");
        Log.d(tag, endDebugBuilder.toString());
    }

}
