package com.ralsadex.android.launcher;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;

/**
 * The tables and columns of the launcher's provider.
 */
public class LauncherSettings {

    /** The favorites table: every item on the home screen, in the hotseat and in folders. */
    public static final class Favorites {
        public static final String TABLE_NAME = "favorites";

        /**
         * Without an id, the uri addresses the whole table: query, update and delete use the
         * caller's selection as given.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + LauncherProvider.AUTHORITY + "/" + TABLE_NAME);

        public static final String _ID = "_id";
        public static final String TITLE = "title";
        public static final String INTENT = "intent";
        public static final String CONTAINER = "container";
        public static final String SCREEN = "screen";
        public static final String CELLX = "cellX";
        public static final String CELLY = "cellY";
        public static final String SPANX = "spanX";
        public static final String SPANY = "spanY";
        public static final String RANK = "rank";
        public static final String ITEM_TYPE = "itemType";
        public static final String APPWIDGET_ID = "appWidgetId";
        public static final String APPWIDGET_PROVIDER = "appWidgetProvider";
        public static final String PROFILE_ID = "profileId";

        /**
         * Both codes are negative, while folder ids handed out by the provider start at 0, so a
         * container value never confuses a folder with these places.
         */
        public static final int CONTAINER_DESKTOP = -100;
        public static final int CONTAINER_HOTSEAT = -101;

        public static final int ITEM_TYPE_APPLICATION = 0;
        public static final int ITEM_TYPE_SHORTCUT = 1;
        public static final int ITEM_TYPE_FOLDER = 2;
        public static final int ITEM_TYPE_APPWIDGET = 4;
        public static final int ITEM_TYPE_CUSTOM_APPWIDGET = 5;
        public static final int ITEM_TYPE_DEEP_SHORTCUT = 6;

        public static Uri getContentUri(long id) {
            return Uri.parse("content://" + LauncherProvider.AUTHORITY + "/" + TABLE_NAME + "/" + id);
        }
    }

    /** The workspaceScreens table: the home screen pages in their order. */
    public static final class WorkspaceScreens {
        public static final String TABLE_NAME = "workspaceScreens";

        public static final Uri CONTENT_URI = Uri.parse("content://" + LauncherProvider.AUTHORITY + "/" + TABLE_NAME);

        public static final String _ID = "_id";
        public static final String SCREEN_RANK = "screenRank";
    }

    /** Calls into the provider: load_default_favorites, reload_max_id, generate_new_screen_id. */
    public static final class Settings {
        /**
         * The "settings" path is not a table: query, insert, update and delete reject it, so it
         * only serves call.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + LauncherProvider.AUTHORITY + "/settings");

        public static final String METHOD_LOAD_DEFAULT_FAVORITES = "load_default_favorites";
        public static final String METHOD_RELOAD_MAX_ID = "reload_max_id";
        public static final String METHOD_NEW_SCREEN_ID = "generate_new_screen_id";
        /**
         * The key under which generate_new_screen_id returns the new screen id as a long.
         */
        public static final String EXTRA_VALUE = "value";

        public static Bundle call(ContentResolver cr, String method) {
            // Returns the provider's bundle: null for load_default_favorites, reload_max_id and
            // unknown methods, and a bundle holding EXTRA_VALUE for generate_new_screen_id.
            return cr.call(CONTENT_URI, method, null, null);
        }
    }
}
