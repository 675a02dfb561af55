/*
 * Looks up the preset category stored for an app package in a local database table, reached
 * through a shared helper object. Each lookup queries under a lock on that helper, then re-arms a
 * delayed close: a handler on the main looper closes the helper when the CLOSE_DATABASE message
 * arrives. Lookups that come close together keep pushing the close back, so the database stays
 * open while it is in use and closes after five idle seconds.
 */
package com.ralsadex.android.launcher.appcategory;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.BaseColumns;
import android.util.Log;

import com.ralsadex.android.launcher.LauncherProvider;

public class PreAppCategoryManager {
    private static final String TAG = "PreAppCategoryManager";

    private PreAppCategoryDBHelper mHelper;

    private Handler mMainHandler;

    private final int CLOSE_DATABASE = 1;

    public PreAppCategoryManager(Context context) {
        mHelper = PreAppCategoryDBHelper.getInstance(context);
        // The handler is bound to the main looper, so the delayed close always runs on the main
        // thread, whatever thread queried.
        mMainHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == CLOSE_DATABASE && mHelper != null) {
                    mHelper.close();
                }
            }
        };
    }

    public void postClose(long delay) {
        // Dropping any pending close first means only the latest delay counts; a query at 0 s and
        // another at 3 s close the database at 8 s, not 5 s.
        mMainHandler.removeMessages(CLOSE_DATABASE);
        mMainHandler.sendEmptyMessageDelayed(CLOSE_DATABASE, delay);
    }

    public String queryPreCategoryByPkg(String pkg) {
        Cursor cursor = null;
        String precategory = null;
        // Locking on the helper keeps queries made through this same helper object from
        // overlapping.
        synchronized (mHelper) {
            try {
                cursor = mHelper.query(PreAppCategory.TABLE_NAME, new String[]{PreAppCategory.PreAppCategoryColumn.CATEGORY},
                        PreAppCategory.PreAppCategoryColumn.PACKAGE_NAME + " = ?", new String[]{pkg});
                if (null != cursor) {
                    // If several rows match, the category of the last row wins; with no match the
                    // result stays null.
                    while (cursor.moveToNext()) {
                        precategory = cursor.getString(cursor.getColumnIndex(PreAppCategory.PreAppCategoryColumn.CATEGORY));
                    }
                }
            } catch (Exception e) {
                // Any failure is only logged, and the method then returns null.
                Log.e(TAG, "queryPreCategoryByPkg Exception e = " + e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // The close is scheduled even when the query failed.
        postClose(5 * 1000);
        return precategory;
    }

    public static final class PreAppCategory {

        public static String TABLE_NAME = "tb_pre_app_category";
        private static final String CONTENT_AUTHORITY_SLASH = "content://" + LauncherProvider.AUTHORITY + "/";

        /**
         * The URI is the launcher provider's authority followed by the table name.
         */
        public static Uri getContentUri() {
            return Uri.parse(CONTENT_AUTHORITY_SLASH + "tb_pre_app_category");
        }

        public interface PreAppCategoryColumn extends BaseColumns {
            static String PACKAGE_NAME = "package_name";
            static String CATEGORY = "category";
        }
    }
}
