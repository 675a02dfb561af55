/*
 * Serves two SQLite tables through the ContentProvider calls. SqlArguments turns each uri into a
 * table name and a where clause, which query, update and delete pass on to SQLiteDatabase; insert
 * uses only the table name. The provider keeps in-memory counters of the highest item id and the
 * highest screen id. They are read from the tables when the database opens, after the default
 * favorites load, and on reload_max_id. insert and call are synchronized on the provider, so the
 * counters advance one at a time.
 */
package com.ralsadex.android.launcher;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.ralsadex.android.launcher.LauncherSettings.Favorites;
import com.ralsadex.android.launcher.LauncherSettings.Settings;
import com.ralsadex.android.launcher.LauncherSettings.WorkspaceScreens;
import com.ralsadex.android.launcher.compat.UserManagerCompat;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * The launcher's storage: the favorites and workspaceScreens tables in SQLite.
 * <p>
 * Uris are content://AUTHORITY/TABLE or content://AUTHORITY/TABLE/ID. A row inserted without an _id gets
 * the next one of its table. The call() methods: load_default_favorites fills a newly made database
 * from res/xml/default_workspace.xml (once), reload_max_id re-reads the highest ids from the tables,
 * generate_new_screen_id hands out the next screen id under the key "value".
 */
public class LauncherProvider extends ContentProvider {

    /**
     * LauncherSettings builds every table uri and the settings uri from this string, and insert
     * builds the uri it returns from it too.
     */
    public static final String AUTHORITY = "com.ralsadex.android.launcher.settings";

    private static final String TAG = "LauncherProvider";
    private static final String DATABASE_NAME = "launcher.db";
    /**
     * SQLiteOpenHelper compares this number with the version stored in the file to decide whether
     * onCreate or onUpgrade runs.
     */
    private static final int DATABASE_VERSION = 1;
    /** Set when the database is made, cleared once the default favorites are in it. */
    private static final String EMPTY_DATABASE_CREATED = "EMPTY_DATABASE_CREATED";

    private DatabaseHelper mOpenHelper;
    /**
     * The value -1 means the table has no rows yet. Each new id is one above the counter, so an
     * empty table hands out 0 first.
     */
    private long mMaxItemId = -1;
    private long mMaxScreenId = -1;

    @Override
    public boolean onCreate() {
        // Construction does not open the file; the first getWritableDatabase call opens it,
        // running DatabaseHelper.onCreate on a new file and onOpen on every open.
        mOpenHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SqlArguments args = new SqlArguments(uri, selection, selectionArgs);
        // Opening here also runs onCreate and onOpen, so even a first query on a new install
        // creates the tables and reads the max ids.
        return mOpenHelper.getWritableDatabase().query(args.table, projection, args.where, args.args, null, null,
                sortOrder);
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        SqlArguments args = new SqlArguments(uri, null, null);
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        boolean screens = WorkspaceScreens.TABLE_NAME.equals(args.table);
        Long id = values.getAsLong(Favorites._ID);
        if (id == null) {
            // For example, a favorites table whose highest id is 3 gives the new row id 4.
            id = screens ? ++mMaxScreenId : ++mMaxItemId;
            // The ContentValues copy constructor copies the map, so the id goes into the copy and
            // the caller's object is left unchanged.
            values = new ContentValues(values);
            values.put(Favorites._ID, id);
        } else if (screens) {
            // An explicit id still moves the counter up: with the max at 3, inserting id 7 sets it
            // to 7, so the next auto id is 8.
            mMaxScreenId = Math.max(mMaxScreenId, id);
        } else {
            mMaxItemId = Math.max(mMaxItemId, id);
        }
        // SQLiteDatabase.insert returns -1 on failure, for example a duplicate _id, and the method
        // then returns null. The counter has already been advanced by then.
        long rowId = db.insert(args.table, null, values);
        // For an INTEGER PRIMARY KEY table the row id equals _id, so the uri ends with the item's
        // id.
        return rowId < 0 ? null : ContentUris.withAppendedId(Uri.parse("content://" + AUTHORITY + "/" + args.table),
                rowId);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SqlArguments args = new SqlArguments(uri, selection, selectionArgs);
        // Deleting leaves the counters alone, so ids freed here are not handed out again unless
        // reload_max_id lowers the max.
        return mOpenHelper.getWritableDatabase().delete(args.table, args.where, args.args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SqlArguments args = new SqlArguments(uri, selection, selectionArgs);
        return mOpenHelper.getWritableDatabase().update(args.table, values, args.where, args.args);
    }

    /** All operations in one transaction: all of them are applied or none. */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // super.applyBatch sends each operation back through this provider's insert, update and
        // delete. Those get the same database, so they all run inside this transaction.
        db.beginTransaction();
        try {
            ContentProviderResult[] result = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return result;
        } finally {
            // If any operation throws, setTransactionSuccessful is skipped and endTransaction
            // rolls every change back. Counters already advanced by the inserts keep their new
            // values.
            db.endTransaction();
        }
    }

    @Override
    public synchronized Bundle call(String method, String arg, Bundle extras) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        switch (method) {
            case Settings.METHOD_LOAD_DEFAULT_FAVORITES:
                // DatabaseHelper.onCreate sets this flag only when it creates the tables, so the
                // defaults are loaded at most once per database.
                if (Utilities.getPrefs(getContext()).getBoolean(EMPTY_DATABASE_CREATED, false)) {
                    loadDefaultFavorites(db);
                    // The flag is removed even when loadDefaultFavorites caught a failure and
                    // rolled back, so a failed load is not tried again.
                    Utilities.getPrefs(getContext()).edit().remove(EMPTY_DATABASE_CREATED).apply();
                }
                return null;
            case Settings.METHOD_RELOAD_MAX_ID:
                // For example, if rows were deleted and the highest item id fell from 12 to 9, the
                // next auto id becomes 10 rather than 13.
                readMaxIds(db);
                return null;
            case Settings.METHOD_NEW_SCREEN_ID:
                Bundle result = new Bundle();
                // Only the number is handed out; no workspaceScreens row is inserted. The caller
                // reads it from the bundle under EXTRA_VALUE.
                result.putLong(Settings.EXTRA_VALUE, ++mMaxScreenId);
                return result;
            default:
                return null;
        }
    }

    private void readMaxIds(SQLiteDatabase db) {
        // IFNULL makes an empty table yield -1, so that table's first id will be 0.
        mMaxItemId = DatabaseUtils.longForQuery(db, "SELECT IFNULL(MAX(_id), -1) FROM " + Favorites.TABLE_NAME, null);
        mMaxScreenId = DatabaseUtils.longForQuery(db,
                "SELECT IFNULL(MAX(_id), -1) FROM " + WorkspaceScreens.TABLE_NAME, null);
    }

    /**
     * Reads the favorite (an app by packageName and className) and folder tags of the default workspace
     * into the favorites table, and a workspaceScreens row for each home screen page that they use.
     * Favorites inside a folder go into it in their order; the others name their place: container
     * "hotseat" or the home screen (by default), screen, x and y.
     */
    private void loadDefaultFavorites(SQLiteDatabase db) {
        Context context = getContext();
        // The user serial number is stored only on app favorites; folder rows get no profileId.
        long profileId = UserManagerCompat.getInstance(context).getSerialNumberForUser(Process.myUserHandle());
        // A TreeSet sorts and removes duplicates: screens 2, 0, 2 in the XML become rows 0 and 2,
        // ranked 0 and 1.
        TreeSet<Long> screens = new TreeSet<>();
        // Everything from the XML goes in within one transaction, so either all rows remain or
        // none do.
        db.beginTransaction();
        try (XmlResourceParser parser = context.getResources().getXml(R.xml.default_workspace)) {
            // The value -1 means the parser is not inside a folder; a folder's id marks where the
            // favorites that follow belong.
            long folderId = -1;
            int folderRank = 0;
            int type;
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
                String tag = parser.getName();
                // This runs before the filter below, which drops every END_TAG. After a folder
                // closes, the favorites that follow are placed by their own attributes again.
                if (type == XmlPullParser.END_TAG && "folder".equals(tag)) {
                    folderId = -1;
                }
                // Only start tags of folder and favorite pass; text, other tags and favorite end
                // tags are skipped.
                if (type != XmlPullParser.START_TAG || !("folder".equals(tag) || "favorite".equals(tag))) {
                    continue;
                }
                long id = ++mMaxItemId;
                ContentValues values = new ContentValues();
                values.put(Favorites._ID, id);
                if ("folder".equals(tag)) {
                    values.put(Favorites.ITEM_TYPE, Favorites.ITEM_TYPE_FOLDER);
                    // The title attribute must be a string resource. Without it,
                    // getAttributeResourceValue returns 0 and getString throws, which the catch
                    // below turns into a rolled-back load.
                    values.put(Favorites.TITLE, context.getString(parser.getAttributeResourceValue(null, "title", 0)));
                } else {
                    values.put(Favorites.ITEM_TYPE, Favorites.ITEM_TYPE_APPLICATION);
                    // The launch intent for the package and class is stored as its toUri(0)
                    // string.
                    values.put(Favorites.INTENT, AppInfo.makeLaunchIntent(new ComponentName(
                            parser.getAttributeValue(null, "packageName"),
                            parser.getAttributeValue(null, "className"))).toUri(0));
                    values.put(Favorites.PROFILE_ID, profileId);
                }
                // Inside a folder both cellX and rank hold the position: the third favorite gets
                // cellX 2 and rank 2, with screen and cellY at 0.
                if (folderId != -1) {
                    values.put(Favorites.CONTAINER, folderId);
                    values.put(Favorites.SCREEN, 0);
                    values.put(Favorites.CELLX, folderRank);
                    values.put(Favorites.CELLY, 0);
                    values.put(Favorites.RANK, folderRank++);
                } else {
                    boolean hotseat = "hotseat".equals(parser.getAttributeValue(null, "container"));
                    long screen = parser.getAttributeIntValue(null, "screen", 0);
                    int x = parser.getAttributeIntValue(null, "x", 0);
                    values.put(Favorites.CONTAINER, hotseat ? Favorites.CONTAINER_HOTSEAT : Favorites.CONTAINER_DESKTOP);
                    // A hotseat item uses x for screen, cellX and rank, so x=3 gives 3 in all
                    // three. Desktop items keep rank 0.
                    values.put(Favorites.SCREEN, hotseat ? x : screen);
                    values.put(Favorites.CELLX, x);
                    values.put(Favorites.CELLY, parser.getAttributeIntValue(null, "y", 0));
                    values.put(Favorites.RANK, hotseat ? x : 0);
                    // Only home-screen pages get workspaceScreens rows; the hotseat's x values are
                    // not pages.
                    if (!hotseat) {
                        screens.add(screen);
                    }
                }
                values.put(Favorites.SPANX, 1);
                values.put(Favorites.SPANY, 1);
                db.insert(Favorites.TABLE_NAME, null, values);
                // The id is recorded after the insert, so the folder row itself is placed by the
                // outer rules, and only the favorites after it go inside.
                if ("folder".equals(tag)) {
                    folderId = id;
                    folderRank = 0;
                }
            }
            int rank = 0;
            for (long screen : screens) {
                ContentValues values = new ContentValues();
                // The screen number from the XML becomes the page's _id as it is; only the rank is
                // renumbered from 0.
                values.put(WorkspaceScreens._ID, screen);
                values.put(WorkspaceScreens.SCREEN_RANK, rank++);
                db.insert(WorkspaceScreens.TABLE_NAME, null, values);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // On any failure the transaction is never marked successful, so endTransaction rolls
            // back every row from this load.
            Log.e(TAG, "Cannot load the default favorites", e);
        } finally {
            db.endTransaction();
            // After a rollback this resets mMaxItemId to what the table holds, undoing the ids the
            // loop took.
            readMaxIds(db);
        }
    }

    /** The table, and the selection with the id of the uri, if it names one. */
    private static class SqlArguments {
        final String table;
        final String where;
        final String[] args;

        SqlArguments(Uri uri, String where, String[] args) {
            // The first path segment names the table. A uri with no path throws here, and the
            // settings uri is rejected just below, because it is meant only for call.
            table = uri.getPathSegments().get(0);
            if (!Favorites.TABLE_NAME.equals(table) && !WorkspaceScreens.TABLE_NAME.equals(table)) {
                throw new IllegalArgumentException("Unknown uri " + uri);
            }
            if (uri.getPathSegments().size() == 1) {
                this.where = where;
                this.args = args;
            } else if (TextUtils.isEmpty(where)) {
                this.where = Favorites._ID + "=?";
                this.args = new String[] {uri.getLastPathSegment()};
            } else {
                // A uri that has an id cannot also carry a caller's selection; the two are not
                // combined.
                throw new UnsupportedOperationException("A selection with an id in the uri: " + uri);
            }
        }
    }

    private class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The column names match the constants in LauncherSettings.Favorites. appWidgetId
            // defaults to -1 and rank to 0 when a row leaves them out.
            db.execSQL("CREATE TABLE " + Favorites.TABLE_NAME + " ("
                    + "_id INTEGER PRIMARY KEY, title TEXT, intent TEXT, container INTEGER, screen INTEGER, "
                    + "cellX INTEGER, cellY INTEGER, spanX INTEGER, spanY INTEGER, itemType INTEGER, "
                    + "appWidgetId INTEGER NOT NULL DEFAULT -1, appWidgetProvider TEXT, profileId INTEGER, "
                    + "rank INTEGER NOT NULL DEFAULT 0)");
            db.execSQL("CREATE TABLE " + WorkspaceScreens.TABLE_NAME + " (_id INTEGER PRIMARY KEY, screenRank INTEGER)");
            // commit writes the flag synchronously, so it is stored before onCreate returns.
            Utilities.getPrefs(getContext()).edit().putBoolean(EMPTY_DATABASE_CREATED, true).commit();
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            // Runs on every open, after onCreate when the file is new, so the counters match the
            // tables before any insert or call uses them.
            readMaxIds(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
