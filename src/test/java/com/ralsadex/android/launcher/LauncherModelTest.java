/*
 * Drives LauncherModel's loader and update tasks against the provider database with recording
 * callbacks in place of a launcher. setUp fixes a 4×5 grid with 5 hotseat icons and registers the
 * callbacks. Each test then installs a chosen set of the default apps, starts the loader or
 * enqueues a task, waits for the model, and checks the recorded bind calls, the bound items and
 * the rows left in the favorites table.
 */
package com.ralsadex.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.database.Cursor;
import android.util.Pair;

import com.ralsadex.android.launcher.LauncherSettings.Favorites;
import com.ralsadex.android.launcher.model.AddWorkspaceItemsTask;
import com.ralsadex.android.launcher.util.Provider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The loader reads the provider's favorites and the installed apps into the model and binds them. */
@RunWith(RobolectricTestRunner.class)
public class LauncherModelTest {

    /** Callbacks that write down what the model binds. */
    static class RecordingCallbacks implements LauncherModel.Callbacks {
        /**
         * Records the bind calls in the order they arrive, so a test can assert the loader's call
         * sequence.
         */
        final List<String> calls = new ArrayList<>();
        final ArrayList<ItemInfo> items = new ArrayList<>();
        final ArrayList<AppInfo> apps = new ArrayList<>();
        /**
         * Hold the last lists passed in, null until bindScreens or bindAppsAdded is called.
         */
        ArrayList<Long> screens;
        ArrayList<Long> newScreens;
        /**
         * -1 means generateShortCutCache was never called.
         */
        long shortcutCount = -1;

        public void startBinding() {
            calls.add("startBinding");
            // Clearing here means a new bind replaces the recorded items instead of adding to
            // them.
            items.clear();
        }

        public void bindScreens(ArrayList<Long> orderedScreenIds) {
            calls.add("bindScreens");
            screens = orderedScreenIds;
        }

        public void bindItems(ArrayList<ItemInfo> items) {
            calls.add("bindItems");
            this.items.addAll(items);
        }

        public void finishBindingItems() {
            calls.add("finishBindingItems");
        }

        public void bindAllApplications(ArrayList<AppInfo> apps) {
            calls.add("bindAllApplications");
            this.apps.addAll(apps);
        }

        public void bindAppsAdded(ArrayList<Long> newScreens, ArrayList<ItemInfo> addNotAnimated,
                ArrayList<ItemInfo> addAnimated) {
            calls.add("bindAppsAdded");
            this.newScreens = newScreens;
            // Only the animated items are kept, so a test of bindAppsAdded sees just those.
            items.addAll(addAnimated);
        }

        public void generateShortCutCache(long count) {
            calls.add("generateShortCutCache");
            shortcutCount = count;
        }
    }

    private final Context mContext = RuntimeEnvironment.getApplication();
    private final RecordingCallbacks mCallbacks = new RecordingCallbacks();
    private LauncherModel mModel;

    @Before
    public void setUp() {
        InvariantDeviceProfile idp = LauncherAppState.getIDP(mContext);
        // Fixed before the model is used, so the default favorites and the free-cell counts below
        // rest on a 4×5 grid with 5 hotseat icons.
        idp.numColumns = 4;
        idp.numRows = 5;
        idp.numHotseatIcons = 5;
        mModel = LauncherAppState.getInstance(mContext).getModel();
        mModel.initialize(mCallbacks);
    }

    /**
     * Counts every row of the favorites table, including rows for items that were never bound.
     */
    private int countFavorites() {
        try (Cursor c = mContext.getContentResolver().query(Favorites.CONTENT_URI, null, null, null,
                null)) {
            return c.getCount();
        }
    }

    @Test
    public void loaderBindsTheDefaultFavoritesOfTheInstalledApps() throws Exception {
        // The device lacks the camera and music apps: their items are dropped from the database.
        TestApps.installDefaultWorkspaceApps(mContext, "com.android.camera2", "com.android.music");
        mModel.startLoader();
        TestApps.waitForModel();

        // The loader must bind in this exact order, with no repeated call.
        assertEquals(Arrays.asList("startBinding", "bindScreens", "bindItems", "finishBindingItems",
                "bindAllApplications", "generateShortCutCache"), mCallbacks.calls);
        assertEquals(Arrays.asList(0L), mCallbacks.screens);
        int hotseat = 0;
        FolderInfo folder = null;
        for (ItemInfo item : mCallbacks.items) {
            if (item.container == Favorites.CONTAINER_HOTSEAT) {
                hotseat++;
            } else if (item instanceof FolderInfo) {
                folder = (FolderInfo) item;
            }
        }
        assertEquals(3, hotseat);
        // Eight bound items, three of them in the hotseat. The folder's two apps are in its
        // contents.
        assertEquals(8, mCallbacks.items.size());
        assertEquals(7, mCallbacks.shortcutCount);
        assertEquals("Tools", folder.title.toString());
        assertEquals(2, folder.contents.size());
        // the nine installed apps, not the launcher itself
        assertEquals(9, mCallbacks.apps.size());
        assertTrue(mCallbacks.apps.get(0).iconBitmap != null);
        // Ten rows remain after the rows of the missing apps are removed.
        assertEquals(10, countFavorites());
        assertTrue(mModel.isModelLoaded());
        // The model's cache returns the same folder instance by its id.
        assertEquals(folder, mModel.getItemInfoFromCache(folder.id));
    }

    @Test
    public void itemsOfAppsBeingInstalledStayAndItemsOnTakenCellsGo() throws Exception {
        TestApps.installDefaultWorkspaceApps(mContext, "com.android.camera2", "com.android.settings");
        PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(
                PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        // An install session for the settings app is created while the app itself is not
        // installed, so its item is expected to stay as a promise icon.
        params.setAppPackageName("com.android.settings");
        mContext.getPackageManager().getPackageInstaller().createSession(params);
        // The default favorites are written first, so the rows inserted below are added on top of
        // them.
        LauncherSettings.Settings.call(mContext.getContentResolver(),
                LauncherSettings.Settings.METHOD_LOAD_DEFAULT_FAVORITES);
        // A second item on the cell of the folder, and one beside the grid
        for (int cellX : new int[] {0, 4}) {
            ContentValues values = new ContentValues();
            values.put(Favorites.ITEM_TYPE, Favorites.ITEM_TYPE_APPLICATION);
            values.put(Favorites.INTENT, new Intent().setClassName("com.android.calendar",
                    "com.android.calendar.AllInOneActivity").toUri(0));
            values.put(Favorites.CONTAINER, Favorites.CONTAINER_DESKTOP);
            values.put(Favorites.SCREEN, 0);
            values.put(Favorites.CELLX, cellX);
            values.put(Favorites.CELLY, 2);
            values.put(Favorites.SPANX, 1);
            values.put(Favorites.SPANY, 1);
            mContext.getContentResolver().insert(Favorites.CONTENT_URI, values);
        }
        mModel.startLoader();
        TestApps.waitForModel();

        ShortcutInfo settings = null;
        for (ItemInfo item : mCallbacks.items) {
            if ("com.android.settings".equals(item.getTargetComponent() == null ? null
                    : item.getTargetComponent().getPackageName())) {
                settings = (ShortcutInfo) item;
            }
        }
        assertTrue(settings.isPromise());
        assertEquals(8, mCallbacks.items.size());
        assertEquals(11, countFavorites());
        // Neither id 12 nor id 13 is expected in the model's cache.
        assertNull(mModel.getItemInfoFromCache(12));
        assertNull(mModel.getItemInfoFromCache(13));
    }

    @Test
    public void addedAppsTakeTheFreeCellsThenANewPage() throws Exception {
        TestApps.installDefaultWorkspaceApps(mContext);
        mModel.startLoader();
        TestApps.waitForModel();
        // Cleared so that only items added by the task are counted below.
        mCallbacks.items.clear();

        // Page 0 has 15 free cells of 20; the calendar is there already.
        final List<Pair<ItemInfo, Object>> apps = new ArrayList<>();
        // Builds 17 apps. The last one is the calendar, which is already on page 0, so 16 are
        // expected to be added.
        for (int i = 0; i <= 16; i++) {
            AppInfo app = new AppInfo();
            app.componentName = i == 16 ? new ComponentName("com.android.calendar", "com.android.calendar.AllInOneActivity")
                    : new ComponentName("test.app" + i, "test.app" + i + ".Main");
            app.intent = AppInfo.makeLaunchIntent(app.componentName);
            apps.add(Pair.create(app, null));
        }
        // The provider hands the task the list prepared above.
        mModel.enqueueModelUpdateTask(new AddWorkspaceItemsTask(new Provider<List<Pair<ItemInfo, Object>>>() {
            @Override
            public List<Pair<ItemInfo, Object>> get() {
                return apps;
            }
        }));
        TestApps.waitForModel();

        // The 15 free cells of page 0 take the first 15 apps, and the 16th opens screen 1.
        assertEquals(Arrays.asList(1L), mCallbacks.newScreens);
        assertEquals(16, mCallbacks.items.size());
        // Index 15 is the 16th added app, the first one placed on the new screen 1.
        assertEquals(1, mCallbacks.items.get(15).screenId);
        assertEquals(Arrays.asList(0L, 1L), LauncherModel.loadWorkspaceScreensDb(mContext));
        // The table had 12 rows after the load and gains one row for each of the 16 added apps.
        assertEquals(12 + 16, countFavorites());
    }
}
