/*
 * Reads and writes two values, a teyeId and an SDK type string, as rows behind
 * Constants.COMMON_URI through the app's ContentResolver. getInstance lazily builds one shared
 * instance with double-checked locking. Each method runs its own query or insert and closes any
 * cursor it opened. Failures are printed and swallowed, so callers see an empty string or -1 and
 * never an exception.
 */
package tct.datahub.sdk.rom;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import tct.datahub.sdk.utils.Constants;
import tct.datahub.sdk.utils.LogUtils;

public class CommonDaoROM {

    private static final String TAG = CommonDaoROM.class.getSimpleName();

    /**
     * Fetched once in the constructor from the given context and reused for every query and
     * insert.
     */
    private ContentResolver resolver;
    private Context mContext;

    public CommonDaoROM(Context context) {
        mContext = context;
        resolver = mContext.getContentResolver();
    }

    /**
     * volatile lets the unlocked null check in getInstance see a fully built instance published by
     * another thread.
     */
    private static volatile CommonDaoROM sCommonDaoROM;
    private static final Object sObject = new Object();

    /**
     * Only the context passed on the first call is kept; later callers' contexts are ignored. The
     * constructor is public, so other instances can still be created directly.
     */
    public static CommonDaoROM getInstance(Context context) {
        if (sCommonDaoROM != null) {
            return sCommonDaoROM;
        }

        synchronized (sObject) {
            if (sCommonDaoROM == null) {
                sCommonDaoROM = new CommonDaoROM(context);
            }
        }
        return sCommonDaoROM;
    }

    /**
     * Walks every row that holds a teyeId and keeps the value from the last one, so the most
     * recently listed teyeId wins.
     */
    public String getTeyeIdFromROM() {

        String teyeId = "";
        Cursor cursor = null;
        try{
            cursor = resolver.query(Constants.COMMON_URI, null, "teyeId IS NOT NULL", null, null);
            if (cursor != null) {
                // On an empty cursor moveToFirst fails and isAfterLast is already true, so the
                // loop never runs and teyeId stays "".
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    teyeId = cursor.getString(cursor.getColumnIndex("teyeId"));
                    cursor.moveToNext();
                }
            }
        }catch (Exception e){
            // An exception partway through keeps whatever value was read last before it, or "" if
            // none was read.
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // getString gives null for a row whose teyeId is NULL.
        if(teyeId == null){
            return "";
        }
        LogUtils.d(TAG, "getTeyeIdFromROM,teyeId: " + teyeId);
        return teyeId;
    }

    public void setTeyeIdForROM(String teyeId) {
        // Null or empty input is rejected before any write. Otherwise each call inserts a new row
        // instead of updating one, so repeated calls pile up rows and the next read returns the
        // last one listed.
        if(teyeId == null || teyeId.equals("")){
            LogUtils.d(TAG, "teyeId is empty, quit.");
            return ;
        }
        ContentValues values = new ContentValues();
        values.put("teyeId", teyeId);
        long id = -1;
        try{
            // parseId returns -1 when the returned Uri has no numeric last segment; a null Uri
            // from insert makes it throw, and the catch below handles that.
            id = ContentUris.parseId(resolver.insert(Constants.COMMON_URI, values));
            if (id != -1) {
                LogUtils.d(TAG, "setTeyeId for ROM success! insert values :" + values);
            } else {
                LogUtils.d(TAG, "setTeyeId for ROM failed! insert values :" + values);
            }
        }catch(SQLiteException e){
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Returns the new row id on success. It returns -1 when a type is already stored, when the
     * argument is null or empty, or when the insert fails or throws.
     */
    public long saveSdkTypeForROM(String dataHubSdkType) {
        Cursor cursor = null;
        try{
            cursor = resolver.query(Constants.COMMON_URI, null, "dataHubSdkType IS NOT NULL", null, null);
            // Only a row that holds an SDK type blocks the save; rows written by setTeyeIdForROM do
            // not. A failed query falls through to the insert.
            if (cursor != null && cursor.getCount() > 0) {
                LogUtils.d(TAG, "dataHubSdkType already saved in the TctDataHubProvider.");
                return -1;
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The argument is checked only after the lookup, so an empty type still costs one query.
        if(dataHubSdkType == null || dataHubSdkType.equals("")){
            LogUtils.d(TAG, "saveSdkTypeForROM, dataHubSdkType can't be empty!");
            return -1;
        }
        ContentValues values = new ContentValues();
        values.put("dataHubSdkType", dataHubSdkType);
        long id = -1;
        try{
            id = ContentUris.parseId(resolver.insert(Constants.COMMON_URI, values));
            if (id != -1) {
                LogUtils.d(TAG, "saveSdkTypeForROM for ROM success! insert values :" + values);
            } else {
                LogUtils.d(TAG, "saveSdkTypeForROM for ROM failed! insert values :" + values);
            }
        }catch(SQLiteException e){
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
        // Stays -1 when the insert threw, because id is assigned only when parseId completes.
        return id;
    }
}
