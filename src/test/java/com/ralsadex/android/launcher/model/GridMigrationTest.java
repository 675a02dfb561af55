package com.ralsadex.android.launcher.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.ralsadex.android.launcher.Launcher;
import com.ralsadex.android.launcher.LauncherAppState;
import com.ralsadex.android.launcher.LauncherSettings.Favorites;
import com.ralsadex.android.launcher.ProcessSingletons;
import com.ralsadex.android.launcher.R;
import com.ralsadex.android.launcher.TestApps;
import com.ralsadex.android.launcher.util.GridBackUpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** When the grid changes, the loader moves the favorites onto the new grid. */
@RunWith(RobolectricTestRunner.class)
public class GridMigrationTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        ProcessSingletons.reset();
    }

    @After
    public void tearDown() {
        ProcessSingletons.reset();
    }

    /** Rows as "container:screen:x,y" of the items on the pages and in the hotseat. */
    private String places() {
        StringBuilder sb = new StringBuilder();
        try (Cursor c = mContext.getContentResolver().query(Favorites.CONTENT_URI,
                new String[] {Favorites.CONTAINER, Favorites.SCREEN, Favorites.CELLX, Favorites.CELLY},
                Favorites.CONTAINER + " < 0", null, Favorites.CONTAINER + "," + Favorites.CELLY + "," + Favorites.CELLX)) {
            while (c.moveToNext()) {
                sb.append(c.getLong(0) == Favorites.CONTAINER_HOTSEAT ? "h" : "d").append(c.getLong(1)).append(':')
                        .append(c.getInt(2)).append(',').append(c.getInt(3)).append(' ');
            }
        }
        return sb.toString().trim();
    }

    @Test
    public void aSmallerGridMovesTheFavoritesAtTheNextLoad() throws Exception {
        TestApps.installDefaultWorkspaceApps(mContext);
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        TestApps.waitForModel();
        assertEquals("h0:0,0 h1:1,0 h2:2,0 h3:3,0 d0:0,2 d0:0,3 d0:1,3 d0:2,3 d0:3,3", places());
        assertEquals("4,5", GridBackUpUtils.getGridSizeStringFromPref(mContext, ""));

        // The grid becomes 3 columns by 3 rows: two rows and a column go, step by step.
        LauncherAppState.getIDP(mContext).reloadDeviceProfile(mContext, 3, 3);
        launcher.getModel().forceReload();
        TestApps.waitForModel();

        // The hotseat keeps its first three apps; the page keeps all five items, within 3 x 3.
        assertEquals("h0:0,0 h1:1,0 h2:2,0 d0:0,0 d0:0,1 d0:1,1 d0:2,1 d0:0,2", places());
        assertEquals("3,3", GridBackUpUtils.getGridSizeStringFromPref(mContext, ""));
        assertEquals(5, launcher.getWorkspace().getScreenWithId(0).getShortcutsAndWidgets().getChildCount());
        assertTrue(launcher.getHotseat().getLayout().getShortcutsAndWidgets().getChildCount() == 3);
    }

    @Test
    public void aWidgetTooWideForTheSmallerGridLeavesTheOtherItemsMoved() throws Exception {
        TestApps.installDefaultWorkspaceApps(mContext);
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        TestApps.waitForModel();
        // A widget across the whole bottom row, which no 3-column page can hold.
        ContentValues widget = new ContentValues();
        widget.put(Favorites.ITEM_TYPE, Favorites.ITEM_TYPE_APPWIDGET);
        widget.put(Favorites.APPWIDGET_PROVIDER, "com.android.settings/.Widget");
        widget.put(Favorites.APPWIDGET_ID, 7);
        widget.put(Favorites.CONTAINER, Favorites.CONTAINER_DESKTOP);
        widget.put(Favorites.SCREEN, 0);
        widget.put(Favorites.CELLX, 0);
        widget.put(Favorites.CELLY, 4);
        widget.put(Favorites.SPANX, 4);
        widget.put(Favorites.SPANY, 1);
        mContext.getContentResolver().insert(Favorites.CONTENT_URI, widget);

        LauncherAppState.getIDP(mContext).reloadDeviceProfile(mContext, 3, 3);
        launcher.getModel().forceReload();
        TestApps.waitForModel();

        // The page's five apps still move into 3 x 3.
        assertEquals("h0:0,0 h1:1,0 h2:2,0 d0:0,0 d0:0,1 d0:1,1 d0:2,1 d0:0,2", places());
    }

    @Test
    public void hotseatAppsThatLoseTheirPlacesGoOnAPage() throws Exception {
        TestApps.installDefaultWorkspaceApps(mContext);
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        TestApps.waitForModel();
        // Six columns, and the hotseat's two new places taken.
        LauncherAppState.getIDP(mContext).reloadDeviceProfile(mContext, 5, 6);
        ContentValues app = new ContentValues();
        app.put(Favorites.ITEM_TYPE, Favorites.ITEM_TYPE_APPLICATION);
        app.put(Favorites.INTENT, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.android.settings", "com.android.settings.Settings").toUri(0));
        app.put(Favorites.CONTAINER, Favorites.CONTAINER_HOTSEAT);
        app.put(Favorites.CELLY, 0);
        app.put(Favorites.SPANX, 1);
        app.put(Favorites.SPANY, 1);
        for (int rank = 4; rank < 6; rank++) {
            app.put(Favorites.SCREEN, rank);
            app.put(Favorites.CELLX, rank);
            mContext.getContentResolver().insert(Favorites.CONTENT_URI, app);
        }
        launcher.getModel().forceReload();
        TestApps.waitForModel();

        // The grid editor, opened on the page, takes the grid to 4 x 5: the hotseat loses two places.
        launcher.getWorkspace().getScreenWithId(0).performLongClick();
        launcher.findViewById(R.id.home_grid_sizes).findViewWithTag("4,5").performClick();
        launcher.findViewById(R.id.home_grid_done).performClick();
        TestApps.waitForModel();

        // The page gives one of them a cell, and a new page takes the other.
        assertEquals("h0:0,0 h1:1,0 h2:2,0 h3:3,0 d1:0,0 d0:0,0 d0:0,2 d0:0,3 d0:1,3 d0:2,3 d0:3,3", places());
    }
}
