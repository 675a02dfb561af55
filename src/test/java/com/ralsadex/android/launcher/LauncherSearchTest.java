package com.ralsadex.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.ralsadex.android.launcher.mode.LauncherModeManager;
import com.ralsadex.android.launcher.search.SearchLayoutTest;
import com.ralsadex.android.launcher.search.app.AppDataTransfer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** Search as the launcher joins it: the swipe, the custom page's and the apps panel's search boxes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi", shadows = SearchLayoutTest.RecordingLauncherApps.class)
public class LauncherSearchTest {

    private static Launcher start(LauncherModeManager.LauncherMode mode) throws Exception {
        AppDataTransfer.getInstance().clear();
        ModelJobsSingletons.reset();
        boolean drawer = mode == LauncherModeManager.LauncherMode.WITH_DRAWER;
        Utilities.getPrefs(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(LauncherModeManager.LAUNCHER_MODE_PREF_KEY, drawer).commit();
        return LauncherStartTest.startWithDefaultFavorites();
    }

    /** A vertical swipe on the launcher through the given y positions, 40 ms apart. */
    private static void swipe(Launcher launcher, int... ys) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            launcher.getDragLayer().dispatchTouchEvent(
                    MotionEvent.obtain(t, t += 40, action, 180, ys[i], 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static boolean homeShown(Launcher launcher) {
        return launcher.getWorkspace().getAlpha() == 1 && launcher.getHotseat().isShown();
    }

    @Test
    public void swipeUpOpensSearchWhereATypedAppIsFoundAndStartedAndSwipeDownCloses() throws Exception {
        Launcher launcher = start(LauncherModeManager.LauncherMode.WITHOUT_DRAWER);
        swipe(launcher, 500, 350, 200, 100);
        assertTrue(launcher.isSearchViewVisible());
        assertFalse(launcher.getWorkspace().getAlpha() > 0 || launcher.getHotseat().isShown());

        ((EditText) launcher.findViewById(R.id.search_view)).setText("clock");
        SearchLayoutTest.waitFor(() -> launcher.findViewById(R.id.app_search_recycler_view) != null
                && ((RecyclerView) launcher.findViewById(R.id.app_search_recycler_view)).getChildCount() == 1);
        ((RecyclerView) launcher.findViewById(R.id.app_search_recycler_view)).getChildAt(0).performClick();
        assertEquals(new ComponentName("com.android.deskclock", "com.android.deskclock.DeskClock"),
                SearchLayoutTest.RecordingLauncherApps.sStarted);

        swipe(launcher, 100, 250, 400, 500);
        assertFalse(launcher.isSearchViewVisible());
        assertTrue(homeShown(launcher));
    }

    @Test
    public void searchFindsAnAppRightAfterASwitchToHomeOnly() throws Exception {
        Launcher launcher = start(LauncherModeManager.LauncherMode.WITH_DRAWER);
        LauncherModeManager.getInstance(launcher).setLauncherMode(LauncherModeManager.LauncherMode.WITHOUT_DRAWER, true);
        for (int i = 0; i < 3; i++) {
            TestApps.waitForModel();
        }
        swipe(launcher, 500, 350, 200, 100);
        ((EditText) launcher.findViewById(R.id.search_view)).setText("clock");
        SearchLayoutTest.waitFor(() -> launcher.findViewById(R.id.app_search_recycler_view) != null
                && ((RecyclerView) launcher.findViewById(R.id.app_search_recycler_view)).getChildCount() == 1);
    }

    @Test
    public void appsAreBoundIntoTheAppsPanelAndSearchWhoseBoxesOpenSearch() throws Exception {
        Launcher launcher = start(LauncherModeManager.LauncherMode.WITH_DRAWER);
        RecyclerView list = launcher.findViewById(R.id.apps_list_view);
        int count = list.getAdapter().getItemCount();
        assertTrue(count >= 11);
        assertEquals(count, AppDataTransfer.getInstance().getApps().size());
        // each app comes to search with its category from the shipped category database
        for (com.ralsadex.android.launcher.search.app.AppInfo app : AppDataTransfer.getInstance().getApps()) {
            if (app.componentName.getPackageName().equals("com.android.deskclock")) {
                assertEquals(launcher.getString(R.string.category_clock), app.category);
            } else if (app.componentName.getPackageName().equals("com.android.dialer")) {
                assertEquals(launcher.getString(R.string.category_undefined), app.category);
            }
        }

        launcher.showAppsView(false, false);
        shadowOf(Looper.getMainLooper()).idle();
        BubbleTextView icon = (BubbleTextView) list.getChildAt(0);
        icon.performClick();
        assertEquals(((AppInfo) icon.getTag()).componentName,
                shadowOf(launcher).getNextStartedActivity().getComponent());

        // From the panel's search box and back to the panel, then home.
        launcher.findViewById(R.id.apps_search_box).performClick();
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
        assertTrue(launcher.isSearchViewVisible() && !launcher.getHotseat().isShown());
        swipe(launcher, 100, 250, 400, 500);
        assertTrue(!launcher.isSearchViewVisible() && homeShown(launcher));
    }
}
