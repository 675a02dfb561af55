/*
 * Drives the home grid editor of a running Launcher. A long click on page 0 opens the editor,
 * clicking a child of home_grid_sizes tagged "columns,rows" picks a size, and the Done and Cancel
 * buttons commit or revert it. Each test starts from the default workspace apps with a new
 * Launcher and resets the singletons afterwards. The checks read the live CellLayouts of page 0
 * and the hotseat, the grid string saved in preferences, the device profile's column count, and
 * the Favorites rows in the content provider. Items are added by inserting provider rows directly
 * and then forcing a model reload.
 */
package com.ralsadex.android.launcher.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.ralsadex.android.launcher.CellLayout;
import com.ralsadex.android.launcher.Launcher;
import com.ralsadex.android.launcher.LauncherAppState;
import com.ralsadex.android.launcher.LauncherSettings.Favorites;
import com.ralsadex.android.launcher.ProcessSingletons;
import com.ralsadex.android.launcher.R;
import com.ralsadex.android.launcher.TestApps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The home grid editor previews a grid on the real pages and hotseat, undoes it, and commits it. */
@RunWith(RobolectricTestRunner.class)
public class HomeGridEditorTest {

    /**
     * Short flattened component form, package then "/.Class", placed inside the intent URI that
     * insertApp builds.
     */
    private static final String CLOCK = "com.android.deskclock/.DeskClock";
    private final Context mContext = RuntimeEnvironment.getApplication();
    private Launcher mLauncher;

    @Before
    public void setUp() throws Exception {
        ProcessSingletons.reset();
        TestApps.installDefaultWorkspaceApps(mContext);
        mLauncher = Robolectric.buildActivity(Launcher.class).setup().get();
        TestApps.waitForModel();
    }

    @After
    public void tearDown() {
        ProcessSingletons.reset();
    }

    private CellLayout page() {
        return mLauncher.getWorkspace().getScreenWithId(0);
    }

    /**
     * The size buttons are found by tag, written as columns then rows, so "4,5" means 4 columns
     * and 5 rows.
     */
    private void pick(String grid) {
        ViewGroup sizes = mLauncher.findViewById(R.id.home_grid_sizes);
        sizes.findViewWithTag(grid).performClick();
    }

    /** The preview shows every item of the layout over its cell of the layout's grid. */
    private static void assertInCells(CellLayout layout) {
        // Runs 100 ms of main-looper time first so pending layout passes settle before positions
        // are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ViewGroup items = layout.getShortcutsAndWidgets();
        for (int i = 0; i < items.getChildCount(); i++) {
            View item = items.getChildAt(i);
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) item.getLayoutParams();
            // The cell size uses integer division. For example, a 1080 px wide container with 5
            // columns gives 216 px cells, so an item at cellX 4 must start at x 864 and be 216 px
            // wide.
            int cellWidth = items.getWidth() / layout.getCountX();
            assertEquals(lp.cellX * cellWidth, item.getLeft());
            assertEquals(lp.cellY * (items.getHeight() / layout.getCountY()), item.getTop());
            assertEquals(cellWidth, item.getWidth());
        }
    }

    /**
     * Writes a 1 x 1 application row whose intent names the given component.
     */
    private void insertApp(String component, long container, int screen, int x, int y) {
        ContentValues values = new ContentValues();
        values.put(Favorites.ITEM_TYPE, Favorites.ITEM_TYPE_APPLICATION);
        values.put(Favorites.INTENT, "#Intent;component=" + component + ";end");
        values.put(Favorites.CONTAINER, container);
        values.put(Favorites.SCREEN, screen);
        values.put(Favorites.CELLX, x);
        values.put(Favorites.CELLY, y);
        values.put(Favorites.SPANX, 1);
        values.put(Favorites.SPANY, 1);
        // A hotseat item's rank follows its x position, and every other item gets rank 0.
        values.put(Favorites.RANK, container == Favorites.CONTAINER_HOTSEAT ? x : 0);
        mContext.getContentResolver().insert(Favorites.CONTENT_URI, values);
    }

    @Test
    public void editorPreviewsUndoesAndCommitsAGrid() throws Exception {
        // Grow to 5 x 6: the pages and hotseat get the grid at once, Done keeps it.
        page().performLongClick();
        pick("5,6");
        assertEquals(5, page().getCountX());
        assertEquals(6, page().getCountY());
        assertEquals(5, mLauncher.getHotseat().getLayout().getCountX());
        assertInCells(page());
        assertInCells(mLauncher.getHotseat().getLayout());
        mLauncher.findViewById(R.id.home_grid_done).performClick();
        TestApps.waitForModel();
        assertEquals("5,6", GridBackUpUtils.getGridSizeStringFromPref(mContext, ""));
        assertEquals(5, LauncherAppState.getIDP(mContext).numColumns);

        // An app in the last cell of the page and a fifth one in the hotseat.
        insertApp(CLOCK, Favorites.CONTAINER_DESKTOP, 0, 4, 5);
        insertApp(CLOCK, Favorites.CONTAINER_HOTSEAT, 4, 4, 0);
        // Rows inserted straight into the provider are not shown until the model reloads.
        mLauncher.getModel().forceReload();
        TestApps.waitForModel();
        View corner = page().getChildAt(4, 5);
        assertNotNull(corner);
        int pageItems = page().getShortcutsAndWidgets().getChildCount();

        // Preview 4 x 5: the corner app moves in, the fifth hotseat app goes to the page.
        page().performLongClick();
        // In 4 x 5, column 4 and row 5 no longer exist, so cell (4,5) must be empty. The page
        // gains exactly one item, the fifth hotseat app, while the corner app moves within the
        // page.
        pick("4,5");
        assertEquals(4, page().getCountX());
        assertNull(page().getChildAt(4, 5));
        assertEquals(pageItems + 1, page().getShortcutsAndWidgets().getChildCount());
        assertEquals(4, mLauncher.getHotseat().getLayout().getShortcutsAndWidgets().getChildCount());
        assertInCells(page());
        assertInCells(mLauncher.getHotseat().getLayout());

        // Cancel undoes it.
        mLauncher.findViewById(R.id.home_grid_cancel).performClick();
        assertEquals(5, page().getCountX());
        assertEquals(corner, page().getChildAt(4, 5));
        assertEquals(5, mLauncher.getHotseat().getLayout().getShortcutsAndWidgets().getChildCount());

        // Done writes it: every item fits 4 x 5 and none is lost.
        page().performLongClick();
        pick("4,5");
        mLauncher.findViewById(R.id.home_grid_done).performClick();
        TestApps.waitForModel();
        assertEquals("4,5", GridBackUpUtils.getGridSizeStringFromPref(mContext, ""));
        GridOccupancy grid = new GridOccupancy(4, 5);
        int hotseat = 0;
        // Only rows whose container is negative are read; each one is counted either as a hotseat
        // item or as a page cell.
        try (Cursor c = mContext.getContentResolver().query(Favorites.CONTENT_URI,
                new String[] {Favorites.CONTAINER, Favorites.CELLX, Favorites.CELLY}, Favorites.CONTAINER + " < 0", null, null)) {
            while (c.moveToNext()) {
                if (c.getLong(0) == Favorites.CONTAINER_HOTSEAT) {
                    hotseat++;
                } else {
                    // Each page item has to land in a free cell of a 4 x 5 occupancy grid, so two
                    // rows that share a cell fail the check.
                    assertEquals(true, grid.isRegionVacant(c.getInt(1), c.getInt(2), 1, 1));
                    grid.markCells(c.getInt(1), c.getInt(2), 1, 1, true);
                }
            }
        }
        // The four hotseat rows match the four columns, and the page keeps the extra item, so no
        // item is lost.
        assertEquals(4, hotseat);
        assertEquals(pageItems + 1, page().getShortcutsAndWidgets().getChildCount());
    }

    @Test
    public void cancelOnAnEmptyHomeKeepsItsPage() throws Exception {
        // Deleting every desktop row leaves the home pages empty before the editor is opened.
        mContext.getContentResolver().delete(Favorites.CONTENT_URI, Favorites.CONTAINER + " = ?",
                new String[] {String.valueOf(Favorites.CONTAINER_DESKTOP)});
        mLauncher.getModel().forceReload();
        TestApps.waitForModel();
        page().performLongClick();
        pick("5,6");
        mLauncher.findViewById(R.id.home_grid_cancel).performClick();
        // Page 0 must still exist after a preview followed by cancel on the empty home.
        assertNotNull(page());
    }

    @Test
    public void doneKeepsTheItemOfAnAppInstalledWhileTheLauncherRuns() throws Exception {
        page().performLongClick();
        pick("5,5");
        mLauncher.findViewById(R.id.home_grid_done).performClick();
        TestApps.waitForModel();
        // An app installed after the editor's first use, in the column that 4 x 5 drops.
        ComponentName late = TestApps.installApp(mContext, "com.example.late", "Late");
        insertApp(late.flattenToShortString(), Favorites.CONTAINER_DESKTOP, 0, 4, 0);
        mLauncher.getModel().forceReload();
        TestApps.waitForModel();

        page().performLongClick();
        pick("4,5");
        mLauncher.findViewById(R.id.home_grid_done).performClick();
        TestApps.waitForModel();
        // LIKE finds the package anywhere in the intent string. Exactly one row must remain, and
        // it must have moved into columns 0 to 3.
        try (Cursor c = mContext.getContentResolver().query(Favorites.CONTENT_URI, new String[] {Favorites.CELLX},
                Favorites.INTENT + " LIKE ?", new String[] {"%com.example.late%"}, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(true, c.getInt(0) < 4);
        }
    }
}
