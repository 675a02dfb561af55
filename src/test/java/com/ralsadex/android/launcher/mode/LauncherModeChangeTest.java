/*
 * Exercises launcher mode changes through a real Launcher activity, the favorites content provider
 * and LauncherModeManager. Each test starts from reset singletons and the default workspace apps.
 * Two extra launchable apps, notes and radio, are not on the home screen, so a switch to home-only
 * mode has to place them. A helper reads page 0 of the favorites table as "component@x,y" strings,
 * and the tests wait on the model several times after a switch. The tests cover progress
 * callbacks, placing every drawer app once, carrying items into a smaller grid, the all-apps
 * handle, filling empty cells and usage-based order.
 */
package com.ralsadex.android.launcher.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ralsadex.android.launcher.AppInfo;
import com.ralsadex.android.launcher.CellLayout;
import com.ralsadex.android.launcher.Launcher;
import com.ralsadex.android.launcher.LauncherAppState;
import com.ralsadex.android.launcher.LauncherSettings.Favorites;
import com.ralsadex.android.launcher.ProcessSingletons;
import com.ralsadex.android.launcher.R;
import com.ralsadex.android.launcher.TestApps;
import com.ralsadex.android.launcher.Utilities;
import com.ralsadex.android.launcher.util.GridOccupancy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

/** Switching to home-only mode rebuilds the home screen, places every app and closes up the gaps. */
@RunWith(RobolectricTestRunner.class)
public class LauncherModeChangeTest {

    /**
     * The application context is shared by the provider queries and the managers; singletons built
     * from it are cleared around each test.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();
    private Launcher mLauncher;

    @Before
    public void setUp() throws Exception {
        // Clears process-wide singletons left by an earlier test before the workspace is
        // installed.
        ProcessSingletons.reset();
        TestApps.installDefaultWorkspaceApps(mContext);
        ShadowPackageManager pm = shadowOf(mContext.getPackageManager());
        // Each app gets a MAIN/LAUNCHER filter so it counts as launchable. They are added before
        // the launcher is built, so its first load already lists them.
        for (String app : new String[] {"org.example.notes", "org.example.radio"}) {
            ComponentName cn = new ComponentName(app, app + ".Main");
            pm.addActivityIfNotPresent(cn);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            pm.addIntentFilterForActivity(cn, filter);
        }
        // setup() takes the activity through create, start and resume; waitForModel then lets the
        // first load finish.
        mLauncher = Robolectric.buildActivity(Launcher.class).setup().get();
        TestApps.waitForModel();
    }

    @After
    public void tearDown() {
        ProcessSingletons.reset();
    }

    private void switchToHomeOnly(List<Boolean> progress) throws Exception {
        LauncherModeManager manager = LauncherModeManager.getInstance(mContext);
        // Each Boolean passed by the manager is appended. The first test expects exactly two
        // entries, the second being false.
        manager.addChangeModeProcessingListener(progress::add);
        manager.setLauncherMode(LauncherModeManager.LauncherMode.WITHOUT_DRAWER, true);
        // The switch runs over more than one model pass; waiting three times lets work queued
        // during an earlier wait finish too.
        for (int i = 0; i < 3; i++) {
            TestApps.waitForModel();
        }
    }

    /** The favorites on page 0 as "component@x,y" (folders as "folder@x,y"). */
    private Set<String> pageItems() {
        Set<String> items = new HashSet<>();
        try (Cursor c = mContext.getContentResolver().query(Favorites.CONTENT_URI,
                new String[] {Favorites.INTENT, Favorites.CELLX, Favorites.CELLY, Favorites.ITEM_TYPE},
                Favorites.CONTAINER + "=" + Favorites.CONTAINER_DESKTOP + " AND " + Favorites.SCREEN + "=0", null, null)) {
            while (c.moveToNext()) {
                // Folders have no intent, so they are named "folder". The regex keeps the
                // component's package up to the first '/' or ';', so
                // "...component=org.example.notes/.Main;end" becomes "org.example.notes".
                String name = c.getInt(3) == Favorites.ITEM_TYPE_FOLDER ? "folder"
                        : c.getString(0).replaceAll(".*component=([^;/]*).*", "$1");
                // For example, "org.example.notes@0,0".
                items.add(name + "@" + c.getInt(1) + "," + c.getInt(2));
            }
        }
        return items;
    }

    @Test
    public void homeOnlyModePlacesEveryAppAndRebuildsTheHomeScreen() throws Exception {
        List<Boolean> progress = new ArrayList<>();
        switchToHomeOnly(progress);

        assertFalse(LauncherModeManager.getInstance(mContext).isDrawerMode());
        // The settings screen heard that the rebuild began and ended.
        assertEquals(2, progress.size());
        // The second callback, false, marks that the rebuild has ended.
        assertFalse(progress.get(1));
        assertFalse(LauncherModeManager.getInstance(mContext).isModeDataInitProcessing());
        // Every app of the drawer has a shortcut on the pages, the hotseat or in the folder, once.
        Set<String> placed = new HashSet<>();
        int shortcuts = 0;
        try (Cursor c = mContext.getContentResolver().query(Favorites.CONTENT_URI, new String[] {Favorites.INTENT},
                Favorites.ITEM_TYPE + "=" + Favorites.ITEM_TYPE_APPLICATION, null, null)) {
            while (c.moveToNext()) {
                // The stored intent URI is parsed and its component flattened, so it compares
                // directly with each AppInfo's flattened component name.
                placed.add(Intent.parseUri(c.getString(0), 0).getComponent().flattenToString());
                shortcuts++;
            }
        }
        List<AppInfo> apps = LauncherAppState.getInstance(mContext).getModel().getAllAppList().data;
        for (AppInfo app : apps) {
            assertTrue(app.componentName + " placed", placed.contains(app.componentName.flattenToString()));
        }
        // The set size equals the row count only if no component was stored twice, so this checks
        // each app is placed once.
        assertEquals(placed.size(), shortcuts);
        // The launcher itself is no app that it shows.
        assertFalse(placed.contains(new ComponentName(mContext, Launcher.class).flattenToString()));
        // The rebuilt home screen shows them: page 0 now holds the new apps in its free cells too.
        CellLayout page = mLauncher.getWorkspace().getScreenWithId(0);
        // The expected child count rises one for one with the number of drawer apps, so each
        // launchable app added in setUp adds one view to page 0.
        assertEquals(5 + apps.size() - 11, page.getShortcutsAndWidgets().getChildCount());
        Set<String> items = pageItems();
        // Notes and radio take the first two free cells of row 0.
        assertTrue(items.toString(), items.contains("org.example.notes@0,0")
                && items.contains("org.example.radio@1,0"));
    }

    @Test
    public void aModeChangeCarriesTheItemsFromTheOldModesGridIntoTheNewOne() throws Exception {
        switchToHomeOnly(new ArrayList<>());
        // A long click opens the grid editor, the button tagged "5,6" picks that size, and done
        // applies it.
        mLauncher.getWorkspace().getScreenWithId(0).performLongClick();
        ((ViewGroup) mLauncher.findViewById(R.id.home_grid_sizes)).findViewWithTag("5,6").performClick();
        mLauncher.findViewById(R.id.home_grid_done).performClick();
        TestApps.waitForModel();
        // Apps in the fifth column and the sixth row, which the drawer mode's 4 x 5 grid lacks.
        for (int[] cell : new int[][] {{4, 0}, {4, 4}, {0, 5}, {3, 5}}) {
            ContentValues values = new ContentValues();
            values.put(Favorites.ITEM_TYPE, Favorites.ITEM_TYPE_APPLICATION);
            values.put(Favorites.INTENT, "#Intent;component=org.example.notes/.Main;end");
            values.put(Favorites.CONTAINER, Favorites.CONTAINER_DESKTOP);
            values.put(Favorites.SCREEN, 0);
            values.put(Favorites.CELLX, cell[0]);
            values.put(Favorites.CELLY, cell[1]);
            values.put(Favorites.SPANX, 1);
            values.put(Favorites.SPANY, 1);
            // These rows go straight into the provider, bypassing the model, so forceReload below
            // is needed for the launcher to load them.
            mContext.getContentResolver().insert(Favorites.CONTENT_URI, values);
        }
        mLauncher.getModel().forceReload();
        TestApps.waitForModel();
        // The page-0 count is taken before the switch, so it can be compared with what survives
        // it.
        int items = pageItems().size();

        LauncherModeManager.getInstance(mContext).setLauncherMode(LauncherModeManager.LauncherMode.WITH_DRAWER, true);
        for (int i = 0; i < 3; i++) {
            TestApps.waitForModel();
        }
        // Every item of the page is kept, each on its own cell of a 4 x 5 page.
        assertEquals(4, LauncherAppState.getIDP(mContext).numColumns);
        Map<Long, GridOccupancy> pages = new HashMap<>();
        int kept = 0;
        try (Cursor c = mContext.getContentResolver().query(Favorites.CONTENT_URI,
                new String[] {Favorites.SCREEN, Favorites.CELLX, Favorites.CELLY},
                Favorites.CONTAINER + "=" + Favorites.CONTAINER_DESKTOP, null, null)) {
            while (c.moveToNext()) {
                // Each screen id gets its own 4 x 5 occupancy grid, created the first time that
                // screen appears.
                GridOccupancy page = pages.computeIfAbsent(c.getLong(0), id -> new GridOccupancy(4, 5));
                // Each item must lie inside 4 x 5 and on a cell no earlier row took. markCells
                // then records it, so a second item on the same cell fails here.
                assertTrue(c.getInt(1) < 4 && c.getInt(2) < 5 && page.isRegionVacant(c.getInt(1), c.getInt(2), 1, 1));
                page.markCells(c.getInt(1), c.getInt(2), 1, 1, true);
                kept++;
            }
        }
        // All desktop rows after the switch, on any page, are compared with the page-0 rows before
        // it.
        assertEquals(items, kept);
    }

    @Test
    public void theAllAppsHandleOpensTheAppsPanelInDrawerModeOnly() throws Exception {
        // The handle is fetched before the switch, and the same view is tapped in both modes.
        View handle = mLauncher.getWorkspace().getPageIndicator().getAllAppsHandle();
        switchToHomeOnly(new ArrayList<>());
        tap(handle);
        // In home-only mode the tap must leave the apps panel hidden.
        assertEquals(View.GONE, mLauncher.getAppsView().getVisibility());

        LauncherModeManager.getInstance(mContext).setLauncherMode(LauncherModeManager.LauncherMode.WITH_DRAWER, true);
        TestApps.waitForModel();
        tap(handle);
        assertEquals(View.VISIBLE, mLauncher.getAppsView().getVisibility());
    }

    /**
     * Sends a tap to the centre of the view in drag-layer coordinates, through the drag layer so
     * the launcher's own touch handling sees it. It then idles the main looper so work posted by
     * the tap runs.
     */
    private void tap(View view) {
        Rect r = new Rect();
        mLauncher.getDragLayer().getDescendantRectRelativeToSelf(view, r);
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Down and up share one timestamp, so the gesture is a tap and not a long press.
            mLauncher.getDragLayer().dispatchTouchEvent(MotionEvent.obtain(t, t, action, r.exactCenterX(), r.exactCenterY(), 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fillEmptyCellsClosesUpThePageOnAModeChange() throws Exception {
        // The fill-empty-cell preference must be on before the switch. The rebuild then moves the
        // folder to 0,0 and packs the other items after it.
        Utilities.setEnableFillEmptyCell(mContext, true);
        switchToHomeOnly(new ArrayList<>());

        Set<String> items = pageItems();
        assertTrue(items.toString(), items.contains("folder@0,0"));
        assertTrue(items.contains("com.android.settings@1,0"));
        assertTrue(items.contains("com.android.gallery3d@0,1"));
    }

    @Test
    public void after30DaysHomeOnlyModePlacesTheMostUsedAppFirst() throws Exception {
        // The first-launch time is set 31 days back, past the 30 days that the test name requires.
        Utilities.getPrefs(mContext).edit().putLong("pref_first_launched_time",
                System.currentTimeMillis() - 31 * DateUtils.DAY_IN_MILLIS).apply();
        long now = System.currentTimeMillis();
        UsageStats stats = ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName("org.example.radio")
                .setFirstTimeStamp(now - 3_600_000).setLastTimeStamp(now - 60_000).setTotalTimeInForeground(1000).build();
        // The launch count is written by reflection straight into the built object's field.
        UsageStats.class.getField("mAppLaunchCount").setInt(stats, 9);
        shadowOf((UsageStatsManager) mContext.getSystemService(Context.USAGE_STATS_SERVICE))
                .addUsageStats(UsageStatsManager.INTERVAL_BEST, stats);
        switchToHomeOnly(new ArrayList<>());

        // Radio, the only app with usage (9 launches), must take the first cell of page 0.
        assertTrue(pageItems().toString(), pageItems().contains("org.example.radio@0,0"));
    }
}
