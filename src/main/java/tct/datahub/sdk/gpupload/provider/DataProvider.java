/*
 * Shares one stored teyeId string among installed apps whose manifest meta-data maps
 * INDENTIFY_META_DATA_KEY to INDENTIFY_META_DATA_VALUE. On first use, initTctSupportPkgs scans the
 * installed packages, keeps each marked one, and registers its "<package>.DataProvider/teye_id"
 * path in a static UriMatcher. As a provider, query answers that path with the id saved in this
 * app's SharedPreferences. As a client, queryTeyeIdFromOtherPkg asks each marked package's
 * provider in turn and returns the first non-empty id. Both roles share the same static package
 * list and matcher.
 */
package tct.datahub.sdk.gpupload.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import tct.datahub.sdk.gpupload.utils.TimerLog;

public class DataProvider extends ContentProvider {

    private static final String TAG = "DataProvider";
    private static final String SUF_AUTHORITY = ".DataProvider";
    private static final String INDENTIFY_META_DATA_KEY = "tct_datahub";
    private static final String INDENTIFY_META_DATA_VALUE = "tct_teye_app";
    private static final String KEY_TEYE_ID = "teyeId";
    private static final int TEYE_ID = 1;
    /**
     * Filled only by initTctSupportPkgs; an empty list is taken to mean "not scanned yet", so a
     * scan that finds no marked package is repeated on every call.
     */
    private static List<String> mTctPkgNames = new ArrayList<String>();
    /**
     * Entries are added per matching package on each scan and are never removed; everything else
     * falls through to NO_MATCH.
     */
    private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    @Override
    public boolean onCreate() {
        if (mTctPkgNames.size() <= 0) {
            initTctSupportPkgs(getContext());
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        // The matcher only knows paths after a scan, so without this a query arriving before any
        // scan would never match and would return null.
        if (mTctPkgNames.size() <= 0) {
            initTctSupportPkgs(getContext());
        }

        switch (uriMatcher.match(uri)) {
            case TEYE_ID:
                if (getContext() == null) {
                    TimerLog.d(TAG,"[query] context == null!!");
                    return null;
                }
                // Reads the preference file named KEY_TEYE_ID under the same key; if nothing was
                // ever stored, the value is null and the row below carries null.
                String teyeId = getContext().getSharedPreferences(KEY_TEYE_ID,Context.MODE_PRIVATE)
                        .getString(KEY_TEYE_ID, null);
                TimerLog.d(TAG, "[query] teyeId =" + teyeId);
                // One column, initial capacity one row, matching the single value read above.
                MatrixCursor cursor = new MatrixCursor(new String[]{KEY_TEYE_ID},1);
                cursor.addRow(new Object[]{teyeId});
                return cursor;
            default:
                return null;
        }
    }

    public static String queryTeyeIdFromOtherPkg(Context context){
        String teyeId = null;
        if (mTctPkgNames.size() <= 0) {
            initTctSupportPkgs(context);
        }
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        // Packages are tried in scan order, and the loop stops at the first non-empty id.
        for (String pkgName: mTctPkgNames) {
            try {
                cursor = contentResolver.query(Uri.parse("content://" + pkgName
                        + SUF_AUTHORITY + "/teye_id"), null, null, null, null);
                if (cursor != null) {
                    // If the cursor has no rows, getString throws; the catch below absorbs it and
                    // the loop moves on to the next package.
                    cursor.moveToFirst();
                    teyeId =
                            cursor.getString(cursor.getColumnIndex(KEY_TEYE_ID));
                    if (!TextUtils.isEmpty(teyeId)) {
                        return teyeId;
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                // Runs for every package, including the one that returned early, so no cursor
                // stays open.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // Null if no package answered, otherwise the last empty string that was read.
        return teyeId;
    }

    /**
     * static synchronized, so the provider and the static client path cannot run scans at the same
     * time. A null context returns with the list untouched, so a later call retries.
     */
    private static synchronized void initTctSupportPkgs(Context context){
        if (context == null) {
            return;
        }
        mTctPkgNames.clear();
        PackageManager packageManager = context.getPackageManager();
        // Flags 0 only lists packages; the meta-data is fetched per package below with
        // GET_META_DATA.
        List<PackageInfo> installPkgs = packageManager.getInstalledPackages(0);
        if (installPkgs!=null) {
            for (int i=0;i<installPkgs.size();i++) {
                String pkgName = installPkgs.get(i).packageName;
                try {
                    ApplicationInfo applicationInfo = packageManager
                            .getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
                    // Exact string match; a package without meta-data or with another value is
                    // skipped.
                    if (applicationInfo!=null&&applicationInfo.metaData!=null
                            &&INDENTIFY_META_DATA_VALUE.equals(applicationInfo.metaData
                            .getString(INDENTIFY_META_DATA_KEY))) {
                        mTctPkgNames.add(pkgName);
                        uriMatcher.addURI(pkgName+ SUF_AUTHORITY,"teye_id", TEYE_ID);
                        TimerLog.d(TAG, "[initTctSupportPkgs] pkg ="+ pkgName);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return -1;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return -1;
    }
}
