package com.ralsadex.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.ralsadex.android.launcher.LauncherSettings.Favorites;
import com.ralsadex.android.launcher.LauncherSettings.Settings;
import com.ralsadex.android.launcher.LauncherSettings.WorkspaceScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The provider's call() methods, as the loader, grid migration and multi-select call them. */
@RunWith(RobolectricTestRunner.class)
public class LauncherProviderTest {

    private final ContentResolver mResolver = RuntimeEnvironment.getApplication().getContentResolver();

    private int count(Uri uri) {
        try (Cursor c = mResolver.query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    private long newScreenId() {
        return Settings.call(mResolver, Settings.METHOD_NEW_SCREEN_ID).getLong(Settings.EXTRA_VALUE);
    }

    @Test
    public void defaultFavoritesAreLoadedOnceIntoANewDatabase() {
        Settings.call(mResolver, Settings.METHOD_LOAD_DEFAULT_FAVORITES);
        // 4 in the hotseat, 4 on the page, the folder and its 3 apps; one page
        assertEquals(12, count(Favorites.CONTENT_URI));
        assertEquals(1, count(WorkspaceScreens.CONTENT_URI));
        try (Cursor c = mResolver.query(Favorites.CONTENT_URI, null, Favorites.CONTAINER + "=?",
                new String[] {String.valueOf(Favorites.CONTAINER_HOTSEAT)}, null)) {
            assertEquals(4, c.getCount());
        }

        mResolver.delete(Favorites.CONTENT_URI, null, null);
        Settings.call(mResolver, Settings.METHOD_LOAD_DEFAULT_FAVORITES);
        assertEquals(0, count(Favorites.CONTENT_URI));
    }

    @Test
    public void newScreenIdsGrowAndReloadMaxIdReadsThemFromTheTables() {
        Settings.call(mResolver, Settings.METHOD_LOAD_DEFAULT_FAVORITES);
        assertEquals(1, newScreenId());
        assertEquals(2, newScreenId());

        // A grid change rewrites the screens table; the ids handed out go on from what it holds after a reload.
        mResolver.delete(WorkspaceScreens.CONTENT_URI, null, null);
        assertEquals(3, newScreenId());
        Settings.call(mResolver, Settings.METHOD_RELOAD_MAX_ID);
        assertEquals(0, newScreenId());

        // A row inserted without an id gets the next one of its table.
        long maxItemId;
        try (Cursor c = mResolver.query(Favorites.CONTENT_URI, new String[] {"MAX(_id)"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            maxItemId = c.getLong(0);
        }
        Uri uri = mResolver.insert(Favorites.CONTENT_URI, new ContentValues());
        assertEquals(maxItemId + 1, Long.parseLong(uri.getLastPathSegment()));
    }
}
