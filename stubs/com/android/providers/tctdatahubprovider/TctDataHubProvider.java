/*
 * Stand-in for the vendor's DataHub provider (package com.android.providers.tctdatahubprovider, a
 * system app of the vendor's phones), which cannot be had here: the four tables that the SDK's ROM
 * DAOs use, in SQLite, at content://com.android.providers.tctdatahubprovider.TctDataHubProvider/TABLE.
 * An update of a record-by-date event that matches no row records it.
 */
package com.android.providers.tctdatahubprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import tct.datahub.sdk.db.SQLStatement;

/**
 * Routes each call to the SQLite table named by the URI's first path segment, creating the tables
 * when the database file is first made, with an extra text column "data" on upload; inserts throw
 * on failure, and getType gives null for every URI.
 */
public class TctDataHubProvider extends ContentProvider {

    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new SQLiteOpenHelper(getContext(), "tctdatahubprovider.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL(SQLStatement.CREATE_TABLE_MOBILE_EVENT);
                db.execSQL(SQLStatement.CREATE_TABLE_MOBILE_EVENT_RECORD_BY_DATE);
                db.execSQL(SQLStatement.CREATE_TABLE_COMMON);
                db.execSQL(SQLStatement.CREATE_TABLE_UPLOAD_RECORD);
                db.execSQL("alter table upload add column data text");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static String table(Uri uri) {
        return uri.getPathSegments().get(0);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return mHelper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs,
                null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mHelper.getWritableDatabase().insertOrThrow(table(uri), null, values);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = mHelper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
        if (count == 0 && SQLStatement.TABLE_NAME_MOBILE_EVENT_RECORD_BY_DATE.equals(table(uri))) {
            insert(uri, values);
            count = 1;
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mHelper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
