package tct.datahub.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Opens tctdatahub.db through DatabaseHelper for the local DAOs. They all share one helper, so
 * their writes go through one connection.
 */
public class SQLParaWrapper {

    private static final int DB_VERSION = 1;
    private static DatabaseHelper sDatabaseHelper;

    public SQLiteDatabase sqLiteDatabase;

    public SQLParaWrapper(Context context) {
        synchronized (SQLParaWrapper.class) {
            if (sDatabaseHelper == null) {
                sDatabaseHelper = new DatabaseHelper(context, SQLStatement.DBName, null, DB_VERSION);
            }
            sqLiteDatabase = sDatabaseHelper.getWritableDatabase();
        }
    }
}
