/*
 * Serves read-only queries against a prebuilt SQLite file that ships in the app's assets. The file
 * is copied into the app's databases directory only when opening it fails. A single process-wide
 * instance, built from the application context, holds one lazily opened connection. query opens
 * that connection on first use, falling back to a copy and a second open, and close releases it so
 * the next query reopens.
 */
package com.ralsadex.android.launcher.appcategory;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.ralsadex.android.launcher.Utilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PreAppCategoryDBHelper extends SQLiteOpenHelper {
    private static final String TAG = "PreAppCategoryDBHelper";

    private final Context mContext;

    /**
     * copyDataBase and openDataBase both build their path as data directory, plus this value, plus
     * DATABASE_NAME. The two must agree, or the copied file is not the one that gets opened.
     */
    private static String DATABASE_DIR = "/databases/";
    private static final String DATABASE_NAME = "pre_app_category.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * Null until the first successful open and again after close; query uses null to decide
     * whether to open.
     */
    private SQLiteDatabase mDataBase;
    private static PreAppCategoryDBHelper mInstance = null;

    private PreAppCategoryDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    /**
     * Synchronized so two first calls cannot build two instances. Only the first call's context
     * matters, and its application context is kept, so later arguments are ignored.
     */
    public static synchronized PreAppCategoryDBHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new PreAppCategoryDBHelper(context.getApplicationContext());
        }
        return mInstance;
    }

    // the database connection is kept open after the query; the caller owns the returned cursor
    public Cursor query(String tables, String[] projection, String selection, String[] selectionArgs) {
        // A failed open throws SQLException, including SQLiteException when the file is missing;
        // only then is the asset copied and the open retried. If the copy or the second open
        // fails, the method returns null, so callers must check for it.
        if (mDataBase == null) {
            try {
                openDataBase();
            } catch (SQLException e) {
                Log.e(TAG, "Unable to open database: " + e + ". Try to copy database." );
                try {
                    copyDataBase();
                    openDataBase();
                } catch (Exception ex) {
                    Log.e(TAG, "Fail to copy database: " + ex + ". Abandoned.");
                    return null;
                }
            }
        }
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(tables);
        return builder.query(mDataBase, projection, selection, selectionArgs, null, null, null);
    }

    /**
     * copy database from assets to data directory, called when the database cannot be opened
     * */
    private void copyDataBase() throws IOException {

        // A missing asset throws IOException here, before any file is touched; query catches it
        // and returns null.
        InputStream inputStream = mContext.getAssets().open(DATABASE_NAME);

        // For example, with package name p on the non-Nougat branch, the result is
        // /data/data/p/databases/pre_app_category.db.
        String outputFileName = Utilities.ATLEAST_NOUGAT ?
                (mContext.getDataDir().getPath() + DATABASE_DIR) :
                ("/data/data/" + mContext.getPackageName() + DATABASE_DIR);
        outputFileName += DATABASE_NAME;
        File file = new File(outputFileName);
        if (file.exists() && file.isFile()) {
            if (file.delete()) {
                Log.e(TAG, "success deleting duplicate db file " + outputFileName);
            } else {
                Log.e(TAG, "fail to delete file " + outputFileName);
            }
        }

        // The databases directory is made if no database was opened yet. If the delete above
        // failed, this still truncates the old file.
        file.getParentFile().mkdirs();
        OutputStream myOutput = new FileOutputStream(file);

        // The stream is copied in 1024-byte chunks; a 2500-byte asset is written as 1024, 1024 and
        // 452 bytes.
        byte[] buffer = new byte[1024];
        int length;
        while ((length = inputStream.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }

        myOutput.flush();
        myOutput.close();
        inputStream.close();
    }

    public void openDataBase() throws SQLException{
        if (Utilities.ATLEAST_NOUGAT) {
            String myPath = mContext.getDataDir().getPath() + DATABASE_DIR;
            myPath += DATABASE_NAME;
            // Read-only, so nothing done through mDataBase can change the copied file.
            mDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
        } else {
            String myPath = "/data/data/" + mContext.getPackageName() + DATABASE_DIR;
            myPath += DATABASE_NAME;
            mDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
        }
    }

    @Override
    public synchronized void close() {
        // Clearing the field makes the next query go through the open-or-copy path again.
        if (mDataBase != null) {
            mDataBase.close();
        }
        mDataBase = null;
        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
