/*
 * Creates and upgrades the SDK's SQLite schema of four tables, using the DDL strings and table
 * names from SQLStatement. SQLiteOpenHelper calls onCreate on a new database and onUpgrade when
 * the stored version is lower than the one given to the constructor. An upgrade drops every table
 * and rebuilds it, so no stored row survives a version change.
 */
package tct.datahub.sdk.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import tct.datahub.sdk.utils.LogUtils;

/**
 * 主要控制DB创建、更新等
 *
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = "DatabaseHelper";

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A failing statement is logged and not rethrown, so the tables after it in this block are
        // not created, but the helper still hands out the database.
        try {
            db.execSQL(SQLStatement.CREATE_TABLE_MOBILE_EVENT);
            db.execSQL(SQLStatement.CREATE_TABLE_UPLOAD_RECORD);
            db.execSQL(SQLStatement.CREATE_TABLE_COMMON);
            db.execSQL(SQLStatement.CREATE_TABLE_MOBILE_EVENT_RECORD_BY_DATE);
            LogUtils.i(TAG, "DatabaseHelper onCreate");
        } catch (SQLException e) {
            Log.e(TAG, "onCreate DB: " + e.getMessage());
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtils.w(TAG, "Upgrading database from version " + oldVersion + "to" + newVersion
                + ", which will destroy all old data");
        for (String table : new String[] {SQLStatement.TABLE_NAME_MOBILE_EVENT, SQLStatement.TABLE_NAME_UPLOAD,
                SQLStatement.TABLE_NAME_COMMON, SQLStatement.TABLE_NAME_MOBILE_EVENT_RECORD_BY_DATE}) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        // Reusing onCreate keeps the rebuilt schema identical to a fresh install.
        onCreate(db);
    }

}
