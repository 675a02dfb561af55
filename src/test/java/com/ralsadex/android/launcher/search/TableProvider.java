package com.ralsadex.android.launcher.search;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

/**
 * Test stand-in for another app's content provider: one SQLite table "t" answers every URI of
 * its authority, so the searches' selections run as written.
 */
public class TableProvider extends ContentProvider {
    private SQLiteDatabase mDb;

    /** Registers a provider for the authority with a table of the given columns (SQL column list). */
    public static TableProvider register(String authority, String columns) {
        TableProvider provider = Robolectric.setupContentProvider(TableProvider.class, authority);
        provider.mDb.execSQL("CREATE TABLE t (" + columns + ")");
        return provider;
    }

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return mDb.query("t", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mDb.insert("t", null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
