/*
 * Robolectric tests of the launcher's ways into search, and of app changes reaching search, the
 * apps panel and the home pages. Each test calls start(), which clears the search app list and the
 * process singletons, stores the mode preference and starts the activity with the default
 * favorites. Search is opened by swipe(), a search box or a show call. Text is typed into the
 * search field, SearchLayoutTest.waitFor waits for the result list to hold one row, and the
 * recording LauncherApps shadow keeps the component a click starts. Package changes go through the
 * package manager and LauncherApps shadows, and TestApps.waitForModel runs before homeIcon(),
 * isSearchApp() or the favorites table are checked.
 */
package com.ralsadex.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.pm.LauncherApps;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralsadex.android.launcher.mode.LauncherModeManager;
import com.ralsadex.android.launcher.search.SearchLayoutTest;
import com.ralsadex.android.launcher.search.app.AppDataTransfer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLauncherApps;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** Search as the launcher joins it: the swipe, the custom page's and the apps panel's search boxes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi", shadows = SearchLayoutTest.RecordingLauncherApps.class)
public class LauncherSearchTest {

    /**
     * The search app list and the process singletons are static, so they are cleared first;
     * otherwise apps or state bound by an earlier test would still be there when this launcher
     * starts.
     */
    private static Launcher start(LauncherModeManager.LauncherMode mode) throws Exception {
        AppDataTransfer.getInstance().clear();
        ProcessSingletons.reset();
        // The mode is stored as one boolean: true for WITH_DRAWER, false for home only. commit()
        // writes it at once, before the activity that reads it is built.
        boolean drawer = mode == LauncherModeManager.LauncherMode.WITH_DRAWER;
        Utilities.getPrefs(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(LauncherModeManager.LAUNCHER_MODE_PREF_KEY, drawer).commit();
        // The default workspace's apps are installed, the activity is started and the model's
        // binds are waited for.
        return LauncherStartTest.startWithDefaultFavorites();
    }

    /** A vertical swipe on the launcher through the given y positions, 40 ms apart. */
    private static void swipe(Launcher launcher, int... ys) {
        // Each event comes 40 ms after the one before, and all are at x = 180; for 500, 350, 200,
        // 100 that is a DOWN at y 500, two MOVEs and an UP at y 100: a 400 px swipe up over 160
        // ms.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < ys.length; i++) {
            // The first y is the DOWN and the last the UP; a single y gives only a DOWN.
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            launcher.getDragLayer().dispatchTouchEvent(
                    MotionEvent.obtain(t, t += 40, action, 180, ys[i], 0));
        }
        // One second of main-looper time lets the open or close animation, and the work it posts,
        // run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static boolean homeShown(Launcher launcher) {
        // Alpha is compared exactly, so home counts as shown only once its fade has fully ended;
        // isShown() also needs every ancestor of the hotseat to be visible.
        return launcher.getWorkspace().getAlpha() == 1 && launcher.getHotseat().isShown();
    }

    @Test
    public void swipeUpOpensSearchWhereATypedAppIsFoundAndStartedAndSwipeDownCloses() throws Exception {
        Launcher launcher = start(LauncherModeManager.LauncherMode.WITHOUT_DRAWER);
        // Up from y 500 to 100: search opens, and the workspace and hotseat are hidden behind it.
        swipe(launcher, 500, 350, 200, 100);
        assertTrue(launcher.isSearchViewVisible());
        assertFalse(launcher.getWorkspace().getAlpha() > 0 || launcher.getHotseat().isShown());

        ((EditText) launcher.findViewById(R.id.search_view)).setText("clock");
        // Exactly one result row is awaited, so the typed word must match the clock app alone; the
        // list is null-checked because it may not exist until results come.
        SearchLayoutTest.waitFor(() -> launcher.findViewById(R.id.app_search_recycler_view) != null
                && ((RecyclerView) launcher.findViewById(R.id.app_search_recycler_view)).getChildCount() == 1);
        ((RecyclerView) launcher.findViewById(R.id.app_search_recycler_view)).getChildAt(0).performClick();
        // The click goes through LauncherApps, whose recording shadow keeps the component it was
        // asked to start.
        assertEquals(new ComponentName("com.android.deskclock", "com.android.deskclock.DeskClock"),
                SearchLayoutTest.RecordingLauncherApps.sStarted);

        // The reverse swipe, down from y 100 to 500, closes search and brings the home screen
        // back.
        swipe(launcher, 100, 250, 400, 500);
        assertFalse(launcher.isSearchViewVisible());
        assertTrue(homeShown(launcher));
    }

    @Test
    public void searchFindsAnAppRightAfterASwitchToHomeOnly() throws Exception {
        Launcher launcher = start(LauncherModeManager.LauncherMode.WITH_DRAWER);
        // The switch to home-only mode is passed true, and the model is waited on three times so
        // that model work queued in turn after the switch has finished before search is opened.
        LauncherModeManager.getInstance(launcher).setLauncherMode(LauncherModeManager.LauncherMode.WITHOUT_DRAWER, true);
        for (int i = 0; i < 3; i++) {
            TestApps.waitForModel();
        }
        swipe(launcher, 500, 350, 200, 100);
        ((EditText) launcher.findViewById(R.id.search_view)).setText("clock");
        // The single row shows that search holds the clock app straight after the mode switch.
        SearchLayoutTest.waitFor(() -> launcher.findViewById(R.id.app_search_recycler_view) != null
                && ((RecyclerView) launcher.findViewById(R.id.app_search_recycler_view)).getChildCount() == 1);
    }

    @Test
    public void appsAreBoundIntoTheAppsPanelAndSearchWhoseBoxesOpenSearch() throws Exception {
        Launcher launcher = start(LauncherModeManager.LauncherMode.WITH_DRAWER);
        RecyclerView list = launcher.findViewById(R.id.apps_list_view);
        int count = list.getAdapter().getItemCount();
        // At least 11 apps are bound, and search holds exactly as many as the panel's adapter.
        assertTrue(count >= 11);
        assertEquals(count, AppDataTransfer.getInstance().getApps().size());
        // each app comes to search with its category from the shipped category database
        for (com.ralsadex.android.launcher.search.app.AppInfo app : AppDataTransfer.getInstance().getApps()) {
            // Search items are the search package's own AppInfo type, not the launcher's; the
            // clock package gets the clock category and the dialer the undefined one.
            if (app.componentName.getPackageName().equals("com.android.deskclock")) {
                assertEquals(launcher.getString(R.string.category_clock), app.category);
            } else if (app.componentName.getPackageName().equals("com.android.dialer")) {
                assertEquals(launcher.getString(R.string.category_undefined), app.category);
            }
        }

        // The panel is shown without animation and the looper is idled so the RecyclerView lays
        // out its children; only then is getChildAt(0) a bound icon.
        launcher.showAppsView(false, false);
        shadowOf(Looper.getMainLooper()).idle();
        BubbleTextView icon = (BubbleTextView) list.getChildAt(0);
        icon.performClick();
        // The panel's icons carry the launcher's AppInfo, and a click starts its component as an
        // activity start, which the activity shadow records.
        assertEquals(((AppInfo) icon.getTag()).componentName,
                shadowOf(launcher).getNextStartedActivity().getComponent());

        // From the panel's search box and back to the panel, then home.
        launcher.findViewById(R.id.apps_search_box).performClick();
        // Back first leaves search for the panel it was opened from; a second back leaves the
        // panel for home after its one-second close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(launcher.isSearchViewVisible() && !launcher.isAllAppsVisible());
        launcher.onBackPressed();
        assertTrue(!launcher.isSearchViewVisible() && launcher.isAllAppsVisible());
        launcher.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(!launcher.isAllAppsVisible() && homeShown(launcher));

        // From the custom page's search box; in drawer mode a swipe down closes search.
        launcher.openSearchViewFromCustom();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Search opened from the custom page also hides the hotseat.
        assertTrue(launcher.isSearchViewVisible() && !launcher.getHotseat().isShown());
        swipe(launcher, 100, 250, 400, 500);
        assertTrue(!launcher.isSearchViewVisible() && homeShown(launcher));
    }

    /** The first icon on the home pages or in the hotseat that the test takes, or null. */
    private static View homeIcon(Launcher launcher, Predicate<ItemInfo> test) {
        // The hotseat is searched first, then the pages in screen order, so a hotseat match wins
        // over a page match.
        ArrayList<CellLayout> layouts = new ArrayList<>();
        layouts.add(launcher.getHotseat().getLayout());
        for (long id : launcher.getWorkspace().getScreenOrder()) {
            layouts.add(launcher.getWorkspace().getScreenWithId(id));
        }
        for (CellLayout layout : layouts) {
            // A screen id with no CellLayout gives null and is skipped.
            for (int i = 0; layout != null && i < layout.getShortcutsAndWidgets().getChildCount(); i++) {
                View icon = layout.getShortcutsAndWidgets().getChildAt(i);
                // Each child's tag is taken as an ItemInfo, so the predicate also sees folders and
                // must handle a null target component.
                if (test.test((ItemInfo) icon.getTag())) {
                    return icon;
                }
            }
        }
        return null;
    }

    /**
     * A linear scan of the search app list by package; true on the first app of that package.
     */
    private static boolean isSearchApp(String packageName) {
        for (com.ralsadex.android.launcher.search.app.AppInfo app : AppDataTransfer.getInstance().getApps()) {
            if (app.componentName.getPackageName().equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void anAppInstalledInDrawerModeJoinsTheAppsPanelOnly() throws Exception {
        Launcher launcher = start(LauncherModeManager.LauncherMode.WITH_DRAWER);
        RecyclerView list = launcher.findViewById(R.id.apps_list_view);
        int count = list.getAdapter().getItemCount();
        // Installing through TestApps adds exactly one entry to the panel's adapter and one to the
        // search list.
        ComponentName notes = TestApps.installApp(launcher, "com.example.notes", "Notes");
        assertEquals(count + 1, list.getAdapter().getItemCount());
        assertEquals(count + 1, AppDataTransfer.getInstance().getApps().size());
        launcher.showAppsView(false, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Only children laid out after the panel is shown are checked, so the new app must be
        // among the rows on screen.
        boolean shown = false;
        for (int i = 0; i < list.getChildCount(); i++) {
            shown |= ((AppInfo) list.getChildAt(i).getTag()).componentName.equals(notes);
        }
        assertTrue(shown);
        // In drawer mode the new app gets no home icon.
        assertEquals(null, homeIcon(launcher, item -> notes.equals(item.getTargetComponent())));
    }

    @Test
    public void anAppInstalledInHomeOnlyModeGetsAHomeIconAndIsFoundBySearch() throws Exception {
        Launcher launcher = start(LauncherModeManager.LauncherMode.WITHOUT_DRAWER);
        ComponentName notes = TestApps.installApp(launcher, "com.example.notes", "Notes");
        // In home-only mode the install puts an icon labelled Notes on a page or in the hotseat.
        assertEquals("Notes", ((TextView) homeIcon(launcher, item -> notes.equals(item.getTargetComponent()))).getText());

        // Search is shown by a call rather than a swipe; the lower-case query still finds the app
        // labelled Notes.
        launcher.showSearchView(false);
        ((EditText) launcher.findViewById(R.id.search_view)).setText("notes");
        SearchLayoutTest.waitFor(() -> launcher.findViewById(R.id.app_search_recycler_view) != null
                && ((RecyclerView) launcher.findViewById(R.id.app_search_recycler_view)).getChildCount() == 1);
        ((RecyclerView) launcher.findViewById(R.id.app_search_recycler_view)).getChildAt(0).performClick();
        assertEquals(notes, SearchLayoutTest.RecordingLauncherApps.sStarted);
    }

    @Test
    public void appsRemovedLeaveTheHomePagesHotseatFolderAndSearch() throws Exception {
        Launcher launcher = start(LauncherModeManager.LauncherMode.WITHOUT_DRAWER);
        // the clock on the page, the camera in the hotseat, and every app of the folder
        for (String pkg : new String[] {"com.android.deskclock", "com.android.camera2", "com.android.calculator2",
                "com.android.documentsui", "com.android.music"}) {
            // Each package is taken out of the package manager, and its removal is announced
            // through the LauncherApps shadow.
            shadowOf(launcher.getPackageManager()).removePackage(pkg);
            shadowOf(launcher.getSystemService(LauncherApps.class)).notifyPackageRemoved(pkg);
        }
        TestApps.waitForModel();
        // No folder or other non-shortcut is left, nor any clock or camera shortcut: the folder
        // goes once all three of its apps are removed.
        assertEquals(null, homeIcon(launcher, item -> !(item instanceof ShortcutInfo)
                || item.getTargetComponent().getPackageName().matches(".*(deskclock|camera2)")));
        // Some app icons remain, so the removal did not clear the home screen.
        assertTrue(homeIcon(launcher, item -> item.getTargetComponent() != null) != null);
        assertFalse(isSearchApp("com.android.deskclock") || isSearchApp("com.android.music"));
        try (Cursor c = launcher.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI, null, null,
                null, null)) {
            // Of the 12 default rows, 6 go: the clock, the camera, the folder's three apps and the
            // folder row itself.
            assertEquals(12 - 6, c.getCount());
        }
    }

    @Test
    public void anAppUpdatedShowsItsNewLabelOnTheHomeScreenAndInSearch() throws Exception {
        Launcher launcher = start(LauncherModeManager.LauncherMode.WITHOUT_DRAWER);
        ComponentName clock = new ComponentName("com.android.deskclock", "com.android.deskclock.DeskClock");
        // The shadow's activity for the clock is given the label Alarms, which the launcher sees
        // only once it loads the package again.
        shadowOf(launcher.getPackageManager()).addActivityIfNotPresent(clock).nonLocalizedLabel = "Alarms";
        // The host's LauncherApps sends no package change: the launcher's callback hears it as the system sends it.
        for (Pair<LauncherApps.Callback, Handler> callback : ReflectionHelpers.<List<Pair<LauncherApps.Callback,
                Handler>>>getStaticField(ShadowLauncherApps.class, "callbacks")) {
            // Each registered callback is called directly on the test thread, not through its
            // Handler.
            callback.first.onPackageChanged(clock.getPackageName(), Process.myUserHandle());
        }
        TestApps.waitForModel();
        // Both the home icon and the clock's search item now carry the new label.
        assertEquals("Alarms", ((TextView) homeIcon(launcher, item -> clock.equals(item.getTargetComponent()))).getText());
        for (com.ralsadex.android.launcher.search.app.AppInfo app : AppDataTransfer.getInstance().getApps()) {
            assertTrue(!app.componentName.equals(clock) || app.title.equals("Alarms"));
        }
    }
}
