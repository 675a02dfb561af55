/*
 * Drives the real Launcher activity from the long-press panel into the widgets list, picks a
 * provider, and completes the bind round trip. It then checks where the widget sits, both in the
 * page's views and in its favorites row. Before each test, setUp resets the process singletons,
 * installs the default workspace apps and launches the activity, then waits for the model. The
 * helpers build fake providers in the shadow AppWidgetManager, read the panel's rows, answer the
 * bind request for a picked row, and read a favorites row back as one string. The restart test
 * destroys the activity and clears LauncherAppState's instance before launching again, so the
 * model reloads from the database.
 */
package com.ralsadex.android.launcher.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherApps;
import android.database.Cursor;
import android.os.UserHandle;
import android.os.UserManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralsadex.android.launcher.CellLayout;
import com.ralsadex.android.launcher.Launcher;
import com.ralsadex.android.launcher.LauncherAppState;
import com.ralsadex.android.launcher.LauncherAppWidgetHostView;
import com.ralsadex.android.launcher.LauncherAppWidgetInfo;
import com.ralsadex.android.launcher.LauncherApplication;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The widgets panel, opened from the long-press panel, lists the installed widgets in rows per app; a
 * picked widget is bound and placed on the home screen, and shows again at the next start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class WidgetOrderTest {

    /**
     * The application context lives for the whole test, so providers installed through it are
     * still there after the restart test launches a second activity.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();
    /**
     * Kept so that the restart test can pause, stop and destroy this activity before building the
     * next one.
     */
    private ActivityController<Launcher> mController;
    private Launcher mLauncher;

    @Before
    public void setUp() throws Exception {
        // Without this reset, the model and state left by the previous test would carry over into
        // this one.
        ProcessSingletons.reset();
        TestApps.installDefaultWorkspaceApps(mContext);
        // Set before start(), so the launch already sees this flag.
        LauncherApplication.setInsFirstLaunched(false);
        start();
    }

    @After
    public void tearDown() {
        // Resets again so that the next test class also begins without this test's singletons.
        ProcessSingletons.reset();
    }

    private void start() throws Exception {
        // setup() takes the activity through create, start and resume; the model loads apart from
        // that, which is why waitForModel follows before any page is read.
        mController = Robolectric.buildActivity(Launcher.class).setup();
        mLauncher = mController.get();
        TestApps.waitForModel();
    }

    /** A provider of the app in the user's profile; the grid is 4 x 5 cells, a cell 70 dp less 30. */
    private AppWidgetProviderInfo install(String pkg, String app, String label, int user, int spanX, int spanY) {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        // Label and spans make the class name unique per call, for example Clock with 2 × 2 gives
        // com.example.clock.Clock22.
        info.provider = new ComponentName(pkg, pkg + "." + label + spanX + spanY);
        info.label = label;
        // For example, span 2 gives 110 dp and span 4 gives 250 dp, so each size needs exactly
        // that many cells.
        info.minWidth = 70 * spanX - 30;
        info.minHeight = 70 * spanY - 30;
        info.providerInfo = new ActivityInfo();
        info.providerInfo.packageName = pkg;
        info.providerInfo.applicationInfo = new ApplicationInfo();
        info.providerInfo.applicationInfo.packageName = pkg;
        // Follows the platform's rule of 100000 uids per user: user 0 gives 10001 and user 10
        // gives 1010001.
        info.providerInfo.applicationInfo.uid = user * 100000 + 10001;
        info.providerInfo.applicationInfo.nonLocalizedLabel = app;
        // The provider is registered both for its profile and in the plain installed list, so a
        // query of either kind finds it.
        shadowOf(AppWidgetManager.getInstance(mContext)).addInstalledProvidersForProfile(UserHandle.of(user), info);
        shadowOf(AppWidgetManager.getInstance(mContext)).addInstalledProvider(info);
        return info;
    }

    /** Opens the widgets panel from the panel of a long press on the home page; its lines. */
    private ArrayList<String> openPanel() {
        // Page index 1 is the page the tests call the home page.
        page(1).performLongClick();
        mLauncher.findViewById(R.id.home_grid_widgets).performClick();
        assertEquals(View.VISIBLE, mLauncher.getWidgetsView().getVisibility());
        ArrayList<String> lines = new ArrayList<>();
        ViewGroup list = mLauncher.findViewById(R.id.widgets_list);
        // Each child is a TextView, whether it is a letter header, an app name or a widget row, so
        // the text order is the panel's order.
        for (int i = 0; i < list.getChildCount(); i++) {
            lines.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return lines;
    }

    /** Picks the widget in the panel; the user allows the launcher to bind it on the system's screen. */
    private void pick(AppWidgetProviderInfo info, String line) {
        ViewGroup list = mLauncher.findViewById(R.id.widgets_list);
        // The lines come from the same children, so a line's index is also its child index; a line
        // that is not in the panel gives -1 and no child.
        list.getChildAt(openPanel().indexOf(line)).performClick();
        assertEquals(View.GONE, mLauncher.getWidgetsView().getVisibility());
        // Picking starts the system's bind request for a result instead of placing the widget at
        // once.
        Intent bind = shadowOf(mLauncher).peekNextStartedActivityForResult().intent;
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_BIND, bind.getAction());
        assertEquals(info.provider, bind.getParcelableExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER));
        // The shadow binds the id first, as the system does on consent, so that the id is already
        // bound when the launcher gets the result.
        shadowOf(AppWidgetManager.getInstance(mContext)).bindAppWidgetId(
                bind.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1), info.provider);
        // RESULT_OK is what lets the launcher go on and place the widget.
        shadowOf(mLauncher).receiveResult(bind, Activity.RESULT_OK, new Intent());
    }

    private CellLayout page(int index) {
        // Maps the page index to its screen id, then to that screen's CellLayout.
        return mLauncher.getWorkspace().getScreenWithId(mLauncher.getWorkspace().getScreenIdForPageIndex(index));
    }

    private String dbPlace(LauncherAppWidgetInfo info) {
        // Reads the single favorites row of the item, found by its id.
        try (Cursor c = mContext.getContentResolver().query(Favorites.getContentUri(info.id), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            // Builds "screen cellX cellY spanXxspanY provider", for example "0 0 0 4x2
            // com.example.clock/.Clock42".
            return c.getLong(c.getColumnIndexOrThrow(Favorites.SCREEN)) + " "
                    + c.getInt(c.getColumnIndexOrThrow(Favorites.CELLX)) + " "
                    + c.getInt(c.getColumnIndexOrThrow(Favorites.CELLY)) + " "
                    + c.getInt(c.getColumnIndexOrThrow(Favorites.SPANX)) + "x"
                    + c.getInt(c.getColumnIndexOrThrow(Favorites.SPANY)) + " "
                    + c.getString(c.getColumnIndexOrThrow(Favorites.APPWIDGET_PROVIDER));
        }
    }

    @Test
    public void panelListsEachAppsWidgetsInOrder() {
        // Profile 10 must exist, or the provider installed for user 10 would not be listed.
        shadowOf((UserManager) mContext.getSystemService(Context.USER_SERVICE)).addUserProfile(UserHandle.of(10));
        install("com.example.weather", "Weather", "Weather", 0, 2, 1);
        // This provider is installed early, but it belongs to profile 10, so it is the last row
        // under Clock.
        install("com.example.clock", "Clock", "Clock", 10, 1, 1);
        install("com.example.clock", "Clock", "Clock", 0, 2, 2);
        // Both 4 × 1 and 2 × 2 cover 4 cells; the lower height puts 4 × 1 ahead of 2 × 2.
        install("com.example.clock", "Clock", "Clock", 0, 4, 1);
        install("com.example.clock", "Clock", "Alarm", 0, 4, 4);
        install("com.example.clock", "Clock", "Clock", 0, 1, 1);
        // Apps by name, each under its letter; this user's widgets first, then by label, area and height.
        assertEquals(Arrays.asList("C", "Clock", "Alarm 4 × 4", "Clock 1 × 1", "Clock 4 × 1", "Clock 2 × 2",
                "Clock 1 × 1", "W", "Weather", "Weather 2 × 1"), openPanel());
        // Back closes the panel without placing anything.
        mLauncher.onBackPressed();
        assertEquals(View.GONE, mLauncher.getWidgetsView().getVisibility());
    }

    @Test
    public void pickedWidgetShowsOnTheCurrentPageAndAfterANewStart() throws Exception {
        AppWidgetProviderInfo info = install("com.example.clock", "Clock", "Clock", 0, 4, 2);
        pick(info, "Clock 4 × 2");
        // The first free place of 4 x 2 cells on the home page, the one shown.
        LauncherAppWidgetHostView view = (LauncherAppWidgetHostView) page(1).getChildAt(3, 1);
        // getChildAt(3, 1) finds the widget because a 4 × 2 widget at cell 0,0 covers cells 0–3
        // across and 0–1 down.
        assertEquals(info.provider, view.getAppWidgetInfo().provider);
        LauncherAppWidgetInfo item = (LauncherAppWidgetInfo) view.getTag();
        // Screen 0, cell 0,0, span 4x2: the favorites row matches what the page shows.
        assertEquals("0 0 0 4x2 " + info.provider.flattenToString(), dbPlace(item));

        // A new process: the widget is loaded from the favorites and shown through a new, listening host.
        mController.pause().stop().destroy();
        // Destroying the activity stops the old host from listening.
        assertFalse(shadowOf(ReflectionHelpers.<AppWidgetHost>getField(mLauncher, "mAppWidgetHost")).isListening());
        // A null instance makes the next start build a new model from the database, as a new
        // process would.
        ReflectionHelpers.setStaticField(LauncherAppState.class, "INSTANCE", null);
        start();
        // Cell 0,0 is the top-left corner of the reloaded widget.
        view = (LauncherAppWidgetHostView) page(1).getChildAt(0, 0);
        // The stored id is used again, so the restart needs no new bind.
        assertEquals(item.appWidgetId, view.getAppWidgetId());
        assertEquals(info.provider, ((LauncherAppWidgetInfo) view.getTag()).providerName);
        // Only the new host listens, so the reloaded view receives updates.
        assertTrue(shadowOf(ReflectionHelpers.<AppWidgetHost>getField(mLauncher, "mAppWidgetHost")).isListening());
    }

    @Test
    public void removingAWidgetsAppTakesItsViewAndRowAway() throws Exception {
        AppWidgetProviderInfo info = install("com.example.clock", "Clock", "Clock", 0, 4, 2);
        pick(info, "Clock 4 × 2");
        // The item is kept now, because its view is gone after the removal.
        LauncherAppWidgetInfo item = (LauncherAppWidgetInfo) page(1).getChildAt(3, 1).getTag();
        // The removal reaches the launcher through the LauncherApps callback.
        shadowOf(mContext.getSystemService(LauncherApps.class)).notifyPackageRemoved("com.example.clock");
        // The model handles the removal apart from this thread, so the test waits before reading.
        TestApps.waitForModel();
        // The cell the widget covered is now empty.
        assertEquals(null, page(1).getChildAt(3, 1));
        try (Cursor c = mContext.getContentResolver().query(Favorites.getContentUri(item.id), null, null, null, null)) {
            // The widget's favorites row is deleted as well.
            assertFalse(c.moveToFirst());
        }
    }

    @Test
    public void widgetThatDoesNotFitTheCurrentPageGoesToANewPage() throws Exception {
        // Three rows of height do not fit into rows 0–1, the only free rows on the home page.
        AppWidgetProviderInfo info = install("com.example.clock", "Clock", "Clock", 0, 4, 3);
        pick(info, "Clock 4 × 3");
        // Adding the page goes through the model, so the test waits again.
        TestApps.waitForModel();
        // Rows 2 and 3 of the home page hold the folder and the apps: the widget goes onto a new page.
        assertEquals(3, mLauncher.getWorkspace().getChildCount());
        // Cell 3,2 is the bottom-right corner of a 4 × 3 widget placed at 0,0.
        LauncherAppWidgetInfo item = (LauncherAppWidgetInfo) page(2).getChildAt(3, 2).getTag();
        // The row carries the new page's screen id, not 0.
        assertEquals(mLauncher.getWorkspace().getScreenIdForPageIndex(2) + " 0 0 4x3 "
                + info.provider.flattenToString(), dbPlace(item));
    }
}
