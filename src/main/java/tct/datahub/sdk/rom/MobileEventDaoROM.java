/*
 * Stores and reads mobile event rows through a content provider in another package, reached
 * through a ContentResolver and the URIs in Constants. Writes either go straight to the provider
 * with one insert each or are queued as MobileEventModel objects in an in-memory list that
 * batchInsertAll later flushes in one applyBatch call. Reads turn provider cursors into
 * MobileEventModel lists and stamp every model with a teye id taken from AppConfigSettings or the
 * data hub service. Queued writes reach the provider only after batchInsertAll runs, and every
 * public insert except insertActivitySession first checks that the provider package is present.
 */
package tct.datahub.sdk.rom;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.tct.internal.datahub.IDataHubManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

import tct.datahub.sdk.TctDataHubConstants;
import tct.datahub.sdk.dao.IMobileEventDao;
import tct.datahub.sdk.gpupload.DataHubManagerChooser;
import tct.datahub.sdk.models.MobileEventModel;
import tct.datahub.sdk.utils.AppConfigSettings;
import tct.datahub.sdk.utils.Constants;
import tct.datahub.sdk.utils.LogUtils;
import tct.datahub.sdk.utils.StringUtils;
import tct.datahub.sdk.utils.TimeUtils;

public class MobileEventDaoROM implements IMobileEventDao {

    private static final String TAG = MobileEventDaoROM.class.getSimpleName();
    /**
     * Static, so every construction reassigns them for all instances; each row written by the
     * insert methods carries this package name and version name.
     */
    private static String packageName;
    private static String appVersion;
    private Context mContext;
    private ContentResolver resolver;
    /**
     * lazy events to insert batch
     **/
    private List<MobileEventModel> mMobileEventModels_event = new CopyOnWriteArrayList();

    /**
     * Volatile so that the unlocked null check in getInstance sees a fully constructed instance
     * published by another thread.
     */
    private static volatile MobileEventDaoROM sMobileEventDaoROM;
    private AppConfigSettings mAppConfigSettings;
    /**
     * Static and replaced by each constructor call; getAllMobileEvent fetches it again if it is
     * null when a teye id is needed.
     */
    private static IDataHubManager sDataHubManagerService;

    /**
     * Lock object guarding creation of the singleton in getInstance.
     */
    private static final Object sObject = new Object();

    /**
     * Reads the package name and version name once, so rows written later keep these values even
     * if the app is updated while the object is alive.
     */
    public MobileEventDaoROM(Context context) {
        mContext = context;
        resolver = mContext.getContentResolver();
        sDataHubManagerService = DataHubManagerChooser.getDataHubManagerInstance(context);
        packageName = mContext.getApplicationInfo().packageName;
        appVersion = getAppVersionName();
        mAppConfigSettings = AppConfigSettings.getInstance(context);

    }

    /**
     * Double-checked locking: the fast path returns the existing instance without locking, and the
     * second null check inside the lock stops two threads that both saw null from each building
     * one.
     */
    public static MobileEventDaoROM getInstance(Context context) {
        if (sMobileEventDaoROM != null) {
            return sMobileEventDaoROM;
        }

        synchronized (sObject) {
            if (sMobileEventDaoROM == null) {
                sMobileEventDaoROM = new MobileEventDaoROM(context);
            }
        }
        return sMobileEventDaoROM;
    }

    /**
     * Returns every row at MOBILE_EVENT_URI, newest _id first, as models; an empty list means no
     * rows, a null cursor or a failed query.
     */
    @Override
    public List<MobileEventModel> queryMobileEvent() {
        List<MobileEventModel> mMobileEvents = getAllMobileEvent(queryMobileEventCursor());
        LogUtils.d(TAG, "queryMobileEvent " + mMobileEvents.toString());
        return mMobileEvents;
    }

    @Override
    public List<MobileEventModel> queryRecordDateMobileEvent() {
        List<MobileEventModel> mMobileEvents = getAllMobileEvent(queryRecordDateMobileEventCursor());
        LogUtils.d(TAG, "queryRecordDateMobileEvent " + mMobileEvents.toString());
        return mMobileEvents;
    }

    /**
     * A null id set gives a null cursor, which getAllMobileEvent turns into an empty list.
     */
    @Override
    public List<MobileEventModel> queryRecordDateMobileEventByIdSet(Set<Long> ids) {
        List<MobileEventModel> mMobileEvents = getAllMobileEvent(
                queryRecordDateMobileEventCursorByIdSet(ids));
        LogUtils.d(TAG, "queryRecordDateMobileEventByIdSet " + mMobileEvents.toString());
        return mMobileEvents;
    }

    /**
     * startId is inclusive and endId exclusive, as built in queryMobileEventCursorById; an invalid
     * range yields an empty list.
     */
    @Override
    public List<MobileEventModel> queryMobileEventById(long startId, long endId) {
        List<MobileEventModel> mMobileEvents = getAllMobileEvent(
                queryMobileEventCursorById(startId, endId));
        LogUtils.d(TAG, "queryMobileEventById :" + mMobileEvents.toString());
        return mMobileEvents;
    }

    /**
     * Wraps the public cursor query for one day; getAllMobileEvent closes that cursor after
     * copying its rows.
     */
    @Override
    public List<MobileEventModel> queryMobileEventByDay(String date) {
        List<MobileEventModel> mMobileEvents = getAllMobileEvent(
                queryMobileEventCursorByDay(date));
        LogUtils.d(TAG, "queryMobileEventByDay :" + mMobileEvents.toString());
        return mMobileEvents;
    }

    /**
     * Returns the largest _id in the table, or -1 when the table is empty, the query returns null
     * or any exception is thrown.
     */
    @Override
    public long queryNewestMobileEventId() {
        long id;
        Cursor cursor = null;
        try {
            // Sorting by _id descending puts the newest row first, so only the first row has to be
            // read.
            cursor = resolver.query(Constants.MOBILE_EVENT_URI, null, null, null,
                    "_id DESC");
            if (cursor != null) {
                cursor.moveToFirst();
                // After moveToFirst on an empty cursor isAfterLast is true, which is how an empty
                // table is detected here.
                if (!cursor.isAfterLast()) {
                    id = cursor.getLong(cursor.getColumnIndex("_id"));
                    LogUtils.d(TAG, "queryNewestMobileEventId ,newest _id:" + id);
                } else {
                    id = -1L;
                }
            } else {
                id = -1L;
            }
        } catch (Exception e) {
            e.printStackTrace();
            id = -1L;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (id == -1L) {
            LogUtils.d(TAG, "queryNewestMobileEventId, the MobileEvent table is empty,return -1!");
        }
        LogUtils.d(TAG, "queryNewestMobileEventId " + id);
        return id;
    }

    /**
     * Takes ownership of the cursor and closes it in the finally block, so callers must not use it
     * afterwards; a null cursor yields an empty list, and an exception while reading returns the
     * rows copied so far.
     */
    private List<MobileEventModel> getAllMobileEvent(Cursor cursor) {
        List<MobileEventModel> mMobileEvents = new ArrayList<MobileEventModel>();
        mMobileEvents.clear();
        // The teye id is cached in AppConfigSettings; only when the cached value is empty is the
        // service asked, and the answer is stored back for later calls.
        String teyeId = mAppConfigSettings.getTeyeIdFromROM();
        try {
            if (teyeId.equals("")) {
                // The service reference can be null if the lookup in the constructor failed, so it
                // is looked up again here before use.
                if (sDataHubManagerService == null) {
                    sDataHubManagerService = DataHubManagerChooser
                            .getDataHubManagerInstance(mContext);
                }
                teyeId = sDataHubManagerService.getTeyeId();
                mAppConfigSettings.setTeyeIdForROM(teyeId);
            }
        } catch (RemoteException e1) {
            // A RemoteException leaves teyeId at the cached value, and row reading below goes on
            // regardless.
            e1.printStackTrace();

        }
        try {
            if (cursor != null) {
                MobileEventModel mMobileEventModel;
                cursor.moveToFirst();
                // Walks every row from first to last; each iteration builds one model and then
                // advances the cursor.
                while (!cursor.isAfterLast()) {
                    mMobileEventModel = new MobileEventModel();
                    mMobileEventModel.setId(
                            cursor.getLong(cursor.getColumnIndex("_id")));
                    mMobileEventModel.setHappenTime(cursor.getString(
                            cursor.getColumnIndex("happenTime")));
                    mMobileEventModel.setPackageName(cursor.getString(
                            cursor.getColumnIndex("packageName")));
                    // The teye id does not come from the row: every model in the list gets the
                    // same value chosen above.
                    mMobileEventModel.setTeyeId(teyeId);
                    mMobileEventModel.setEventType(cursor.getString(
                            cursor.getColumnIndex("eventType")));
                    mMobileEventModel.setEventSubType(cursor.getString(
                            cursor.getColumnIndex("eventSubType")));
                    mMobileEventModel.setEventId(cursor.getString(
                            cursor.getColumnIndex("eventId")));
                    mMobileEventModel.setParaMap(cursor.getString(
                            cursor.getColumnIndex("paraMap")));
                    mMobileEventModel.setAppVersion(cursor.getString(
                            cursor.getColumnIndex("appVersion")));
                    mMobileEventModel.setSystemInfo(cursor.getString(
                            cursor.getColumnIndex("systemInfo")));
                    mMobileEventModel.setActivityName(cursor.getString(
                            cursor.getColumnIndex("activityName")));
                    mMobileEventModel.setActionName(cursor.getString(
                            cursor.getColumnIndex("actionName")));
                    mMobileEventModel.setDuration(cursor.getInt(
                            cursor.getColumnIndex("duration")));
                    mMobileEventModel.setErrorType(cursor.getString(
                            cursor.getColumnIndex("errorType")));
                    mMobileEventModel.setErrorMessage(cursor.getString(
                            cursor.getColumnIndex("errorMessage")));

                    mMobileEvents.add(mMobileEventModel);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing here releases the cursor on success and on failure, which is why the query
            // helpers hand their cursors to this method.
            if (cursor != null) {
                cursor.close();
            }
        }

        return mMobileEvents;
    }

    /**
     * Returns an open cursor that the caller must close, or null if the query threw or the
     * provider returned null.
     */
    private Cursor queryMobileEventCursor() {
        Cursor cursor = null;
        try {
            cursor = resolver.query(Constants.MOBILE_EVENT_URI, null, null, null,
                    "_id DESC");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The count check only drives logging; an empty cursor is still returned to the caller.
        if (cursor == null || cursor.getCount() <= 0) {
            LogUtils.d(TAG, "queryMobileEventCursor, no MobileEvent record found !");
        }

        return cursor;
    }

    /**
     * Same as queryMobileEventCursor but reads MOBILE_EVENT_RECORD_BY_DATE_URI, the URI that
     * updateEvent writes through.
     */
    private Cursor queryRecordDateMobileEventCursor() {
        Cursor cursor = null;
        try {
            cursor = resolver.query(Constants.MOBILE_EVENT_RECORD_BY_DATE_URI, null, null, null,
                    "_id DESC");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor == null || cursor.getCount() <= 0) {
            LogUtils.d(TAG,
                    "queryRecordDateMobileEventCursor, no MobileEvent record of type TYPE_RECORD_BY_DATE found !");
        }

        return cursor;
    }

    /**
     * Builds a parameterised IN clause with one placeholder per id, so ids are passed as selection
     * arguments rather than spliced into the SQL text.
     */
    private Cursor queryRecordDateMobileEventCursorByIdSet(Set<Long> ids) {
        Cursor cursor = null;

        if (ids != null && ids.size() >= 0) {
            Long orgIds[] = ids.toArray(new Long[ids.size()]);
            String[] string = new String[orgIds.length];
            List<String> rowIds = new ArrayList<String>();
            List<String> whereArgs = new ArrayList<String>();
            // For each id one string value and one "?" placeholder are added at the same position,
            // so placeholders and arguments stay in step.
            for (int i = 0; i < orgIds.length; i++) {
                string[i] = orgIds[i].toString();
                LogUtils.d(TAG,
                        "queryRecordDateMobileEventCursorByIdSet, the rowId in set is:" + orgIds[i]);
                rowIds.add(string[i]);
                whereArgs.add("?");
            }

            // For ids {3, 7} this yields "_id in (?,?)" with whereValues ["3", "7"]; order follows
            // the set's iteration order.
            String whereclause = "_id in ("
                    + TextUtils.join(",", whereArgs) + ")";

            String[] whereValues = rowIds.toArray(new String[rowIds.size()]);

            try {
                // No sort order is passed, so rows come back in whatever order the provider
                // chooses.
                cursor = resolver.query(Constants.MOBILE_EVENT_RECORD_BY_DATE_URI, null,
                        whereclause,
                        whereValues, null);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (cursor == null || cursor.getCount() <= 0) {
                LogUtils.d(TAG,
                        "queryRecordDateMobileEventCursorByIdSet, no MobileEvent record found of ids :"
                                + ids);
            }

        } else {
            LogUtils.d(TAG,
                    "queryRecordDateMobileEventCursorByIdSet ,ids can't be less than zero!");
            // Null here means no query was made; callers pass it to getAllMobileEvent, which
            // treats null as no rows.
            return null;
        }
        return cursor;
    }

    /**
     * Rejects negative ids and ranges where startId exceeds endId by returning null without
     * querying.
     */
    private Cursor queryMobileEventCursorById(long startId, long endId) {
        Cursor cursor = null;
        if (startId >= 0 && endId >= 0 && startId <= endId) {
            try {
                // The range is half-open: startId 10 and endId 15 select _id 10 to 14, and startId
                // equal to endId selects nothing.
                cursor = resolver.query(Constants.MOBILE_EVENT_URI, null, "_id>=? "
                                + "and " + "_id<? ",
                        new String[]{"" + startId, "" + endId}, "_id DESC");
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (cursor == null || cursor.getCount() <= 0) {
                LogUtils.d(TAG,
                        "queryMobileEventCursorById, no MobileEvent record found between startId :"
                                + startId + " and endId:" + endId);
            }
        } else {
            LogUtils.d(TAG,
                    "queryMobileEventCursorById ,startId or endId can't be less than zero or endId can't less than startId!");
            return null;
        }
        return cursor;
    }

    /**
     * Public, so the returned cursor is owned by the caller, who must close it; a null date
     * returns null without querying.
     */
    @Override
    public Cursor queryMobileEventCursorByDay(String date) {
        Cursor cursor = null;
        if (date == null) {
            LogUtils.d(TAG, "queryMobileEventCursorByDay ,date can't be empty!");
            return null;
        }

        try {
            long startDate = TimeUtils.stringToTime(date);
            // The window runs from the parsed start time to 86,400,000 ms later (86400 s times
            // 1000), and both bounds are inclusive in the selection below.
            long endDate = startDate + 86400L * 1000L;
            cursor = resolver.query(Constants.MOBILE_EVENT_URI, null, "happenTime>=? "
                            + "and " + "happenTime<=? ",
                    new String[]{String.valueOf(startDate), String.valueOf(endDate)},
                    "_id DESC");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (cursor == null || cursor.getCount() <= 0) {
            LogUtils.d(TAG, "queryMobileEventCursorByDay, no MobileEvent record found of date :" + date);
        }

        return cursor;
    }

    /**
     * Writes one event row immediately and returns the new row id, or -1 when eventId is null or
     * empty, the provider returns a null URI, or a SQLiteException is thrown.
     */
    private long insertEvent(String event, String eventSubType, String eventId, Map<String, Object> map) {
        long insertResultId = -1L;
        if (eventId == null || eventId.equals("")) {
            LogUtils.d(TAG, "insertEvent, eventId can't be empty!");
            return -1L;
        }

        // happenTime is stored as the current epoch milliseconds written as a decimal string.
        String happenTime = String.valueOf(System.currentTimeMillis());
        String paraMapStr = StringUtils.getProperStringFromMap(map);
        ContentValues values = new ContentValues();
        values.put("happenTime", happenTime);
        values.put("packageName", packageName);
        values.put("eventType", event);
        values.put("eventSubType", eventSubType);
        values.put("eventId", eventId);
        values.put("paraMap", paraMapStr);
        values.put("appVersion", appVersion);

        try {
            Uri insertResultUri = resolver.insert(Constants.MOBILE_EVENT_URI, values);
            // The provider returns the URI of the new row; parseId reads the trailing numeric
            // segment as the row id.
            insertResultId = insertResultUri == null ? -1L : ContentUris.parseId(insertResultUri);
            LogOperationResult(insertResultId, "insertEvent By Map", values);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        return insertResultId;
    }

    /**
     * Bundle variant: a null bundle returns -1, and the bundle contents become paraMap through
     * StringUtils.processBundleToString.
     */
    private long insertEvent(String event, Bundle bundle) {
        long insertResultId = -1L;
        if (bundle == null) {
            LogUtils.d(TAG,
                    "insertEvent: eventType = " + event + ", bundle can not be null! quit.");
            return -1L;
        }

        LogUtils.d(TAG, "insertEvent: event = " + event + ", bundle ="
                + bundle.toString());

        String happenTime = String.valueOf(System.currentTimeMillis());
        String paraMapStr = StringUtils.processBundleToString(bundle);
        ContentValues values = new ContentValues();
        values.put("happenTime", happenTime);
        values.put("packageName", packageName);
        values.put("eventType", event);
        // Bundle events carry no subtype or id, so both columns are written as empty strings
        // rather than left unset.
        values.put("eventSubType", "");
        values.put("eventId", "");
        values.put("paraMap", paraMapStr);
        values.put("appVersion", appVersion);

        try {
            Uri insertResultUri = resolver.insert(Constants.MOBILE_EVENT_URI, values);
            insertResultId = insertResultUri == null ? -1L : ContentUris.parseId(insertResultUri);
            LogOperationResult(insertResultId, "insertEvent By Bundle", values);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        return insertResultId;
    }

    /**
     * Writes one row whose systemInfo column holds a single key/value pair as JSON; a null or
     * empty key returns -1 without writing.
     */
    private long insertSystem(String key, String value) {
        long insertResultId = -1L;
        if (key == null || key.equals("")) {
            LogUtils.d(TAG, "insertSystem : key can't be empty!");
            return -1L;
        }
        HashMap<String, String> sysMap = new HashMap<>();
        String happenTime = String.valueOf(System.currentTimeMillis());
        sysMap.put(key, value);
        // For key "a" and value "1" the stored systemInfo is {"a":"1"}; event columns are left
        // unset in this row.
        JSONObject sysJson = new JSONObject(sysMap);
        String systemInfo = sysJson.toString();
        LogUtils.d(TAG, "insertSystem systemInfo json:" + systemInfo);
        ContentValues values = new ContentValues();
        values.put("happenTime", happenTime);
        values.put("packageName", packageName);
        values.put("appVersion", appVersion);
        values.put("systemInfo", systemInfo);
        try {
            Uri insertResultUri = resolver.insert(Constants.MOBILE_EVENT_URI, values);
            insertResultId = insertResultUri == null ? -1L : ContentUris.parseId(insertResultUri);
            LogOperationResult(insertResultId, "insertSystem", values);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        return insertResultId;
    }

    /**
     * Writes one error row with no input checks; errorType and errorMessage are stored as given.
     */
    private long insertThrowable(String errorType, String errorMessage) {
        long insertResultId = -1L;
        String happenTime = String.valueOf(System.currentTimeMillis());
        ContentValues values = new ContentValues();
        values.put("happenTime", happenTime);
        values.put("packageName", packageName);
        values.put("appVersion", appVersion);
        values.put("errorType", errorType);
        values.put("errorMessage", errorMessage);

        try {
            Uri insertResultUri = resolver.insert(Constants.MOBILE_EVENT_URI, values);
            insertResultId = insertResultUri == null ? -1L : ContentUris.parseId(insertResultUri);
            LogOperationResult(insertResultId, "insertThrowable", values);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        return insertResultId;
    }

    /**
     * Writes one row carrying only the activity and action names plus the common columns.
     */
    private long insertActivity(String activityName, String actionName) {
        long insertResultId = -1L;

        String happenTime = String.valueOf(System.currentTimeMillis());

        ContentValues values = new ContentValues();
        values.put("happenTime", happenTime);
        values.put("packageName", packageName);
        values.put("appVersion", appVersion);
        values.put("activityName", activityName);
        values.put("actionName", actionName);

        try {
            Uri insertResultUri = resolver.insert(Constants.MOBILE_EVENT_URI, values);
            insertResultId = insertResultUri == null ? -1L : ContentUris.parseId(insertResultUri);
            LogOperationResult(insertResultId, "insertActivity", values);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        return insertResultId;
    }

    /**
     * Always writes immediately: there is no insert-type argument, no provider presence check and
     * no queued variant, and it is the only path here that sets the duration column.
     */
    @Override
    public long insertActivitySession(String activityName, String actionName, int duration) {
        long insertResultId = -1L;

        String happenTime = String.valueOf(System.currentTimeMillis());

        ContentValues values = new ContentValues();
        values.put("happenTime", happenTime);
        values.put("packageName", packageName);
        values.put("appVersion", appVersion);
        values.put("activityName", activityName);
        values.put("actionName", actionName);
        values.put("duration", duration);

        try {
            Uri insertResultUri = resolver.insert(Constants.MOBILE_EVENT_URI, values);
            insertResultId = insertResultUri == null ? -1L : ContentUris.parseId(insertResultUri);
            LogOperationResult(insertResultId, "insertActivitySession", values);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        return insertResultId;
    }

    /**
     * Entry point for map events: returns -1 when the provider package is missing, routes by-date
     * events to updateEvent, and otherwise dispatches on insertType.
     */
    @Override
    public long insertEvent(String event, String eventSubType, String eventId, Map<String, Object> map, String insertType) {
        // isProviderStarted queries the package manager on every call, so each insert pays that
        // lookup before writing.
        boolean providerStarted = isProviderStarted();
        if (!providerStarted) {
            return -1L;
        }

        long insertResultId = -1L;

        // event records by date update the existing row
        if (event.equals(TctDataHubConstants.TYPE_RECORD_BY_DATE.name())) {
            // By-date events ignore insertType and eventSubType: updateEvent rewrites the row
            // matching eventId and returns that row's id.
            return updateEvent(event, null, eventId, map);
        }

        try {
            // "insert_type_one" and any unlisted type write immediately; "insert_type_background"
            // queues the event and returns -1 because no row id exists yet.
            switch (insertType) {
                case "insert_type_one":
                    insertResultId = insertEvent(event, eventSubType, eventId, map);
                    break;

                case "insert_type_background":
                    insertResultId = insertEventLazy(event, eventSubType, eventId, map);
                    break;

                // The batch type neither writes nor queues anything and returns -1.
                case "insert_type_batch":
                    break;

                // Unknown insert types fall back to the immediate write of "insert_type_one".
                default:
                    insertResultId = insertEvent(event, eventSubType, eventId, map);
                    break;
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        return insertResultId;
    }

    /**
     * Bundle counterpart of the map entry point, with the same provider check and insertType
     * dispatch but no by-date update branch.
     */
    @Override
    public long insertEvent(String event, Bundle bundle, String insertType) {
        boolean providerStarted = isProviderStarted();
        if (!providerStarted) {
            return -1L;
        }

        long insertResultId = -1L;

        try {
            switch (insertType) {
                case "insert_type_one":
                    insertResultId = insertEvent(event, bundle);
                    break;
                case "insert_type_background":
                    insertResultId = insertEventLazy(event, bundle);
                    break;
                case "insert_type_batch":
                    break;
                default:
                    insertResultId = insertEvent(event, bundle);
                    break;
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        return insertResultId;
    }

    /**
     * Dispatches a system key/value write; as with events, the background type only queues and
     * reports -1.
     */
    @Override
    public long insertSystem(String key, String value, String insertType) {
        boolean providerStarted = isProviderStarted();
        if (!providerStarted) {
            return -1L;
        }

        long insertResultId = -1L;
        try {
            switch (insertType) {
                case "insert_type_one":
                    insertResultId = insertSystem(key, value);
                    break;
                case "insert_type_background":
                    insertResultId = insertSystemLazy(key, value);
                    break;
                case "insert_type_batch":
                    break;
                default:
                    insertResultId = insertSystem(key, value);
                    break;
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        return insertResultId;
    }

    /**
     * Dispatches an activity/action write by insertType, returning -1 whenever nothing was written
     * immediately.
     */
    @Override
    public long insertActivity(String activityName, String actionName, String insertType) {
        boolean providerStarted = isProviderStarted();
        if (!providerStarted) {
            return -1L;
        }

        long insertResultId = -1L;
        try {
            switch (insertType) {
                case "insert_type_one":
                    insertResultId = insertActivity(activityName, actionName);
                    break;
                case "insert_type_background":
                    insertResultId = insertActivityLazy(activityName, actionName);
                    break;
                case "insert_type_batch":
                    break;

                default:
                    insertResultId = insertActivity(activityName, actionName);
                    break;
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        return insertResultId;
    }

    /**
     * Dispatches an error write by insertType, with the same return rules as the other
     * dispatchers.
     */
    @Override
    public long insertThrowable(String errorType, String errorMessage, String insertType) {
        boolean providerStarted = isProviderStarted();
        if (!providerStarted) {
            return -1L;
        }

        long insertResultId = -1L;
        try {
            switch (insertType) {
                case "insert_type_one":
                    insertResultId = insertThrowable(errorType, errorMessage);
                    break;
                case "insert_type_background":
                    insertResultId = insertThrowableLazy(errorType, errorMessage);
                    break;
                case "insert_type_batch":
                    break;

                default:
                    insertResultId = insertThrowable(errorType, errorMessage);
                    break;
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        return insertResultId;
    }


    /**
     * Queued variant of insertEvent: fills a model with the same columns the immediate write would
     * send and appends it to the queue for batchInsertAll.
     */
    private long insertEventLazy(String event, String eventSubType, String eventId,
                                 Map<String, Object> map) {
        if (eventId == null || eventId.equals("")) {
            LogUtils.d(TAG, "insertEvent, eventId can't be empty!");
            return -1L;
        }

        try {
            String happenTime = String.valueOf(System.currentTimeMillis());
            String paraMapStr = StringUtils.getProperStringFromMap(map);
            MobileEventModel mobileEventModel = new MobileEventModel();
            mobileEventModel.setHappenTime(happenTime);
            mobileEventModel.setPackageName(packageName);
            mobileEventModel.setEventType(event);
            mobileEventModel.setEventSubType(eventSubType);
            mobileEventModel.setEventId(eventId);
            mobileEventModel.setParaMap(paraMapStr);
            mobileEventModel.setAppVersion(appVersion);
            // The queue is a CopyOnWriteArrayList, so appends here can run while batchInsert
            // iterates its own copy of the list.
            mMobileEventModels_event.add(mobileEventModel);

            LogUtils.d(TAG, "insertEventLazy by map ,the insert value is:"
                    + mobileEventModel);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Always -1, including on success, because the row id is only known after batchInsert
        // runs.
        return -1L;
    }

    /**
     * Queued bundle event; like the immediate version it stores empty strings for subtype and
     * event id and rejects a null bundle.
     */
    private long insertEventLazy(String event, Bundle bundle) {
        if (bundle == null) {
            LogUtils.d(TAG,
                    "insertEvent: eventType = " + event + ", bundle can not be null! quit.");
            return -1L;
        }

        LogUtils.d(TAG, "insertEventLazy: event = " + event + ", bundle ="
                + bundle.toString());
        try {
            String happenTime = String.valueOf(System.currentTimeMillis());
            String paraMapStr = StringUtils.processBundleToString(bundle);

            MobileEventModel mobileEventModel = new MobileEventModel();
            mobileEventModel.setHappenTime(happenTime);
            mobileEventModel.setPackageName(packageName);
            mobileEventModel.setEventType(event);
            mobileEventModel.setEventSubType("");
            mobileEventModel.setEventId("");
            mobileEventModel.setParaMap(paraMapStr);
            mobileEventModel.setAppVersion(appVersion);
            mMobileEventModels_event.add(mobileEventModel);

            LogUtils.d(TAG, "insertEventLazy by Bundle ,the insert value is:"
                    + mobileEventModel);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1L;
    }

    /**
     * Queued system row with the same single-pair JSON as insertSystem; an empty key returns -1
     * without queueing.
     */
    private long insertSystemLazy(String key, String value) {
        if (key == null || key.equals("")) {
            LogUtils.d(TAG, "insertSystem : key can't be empty!");
            return -1L;
        }

        try {
            HashMap<String, String> sysMap = new HashMap<String, String>();
            String happenTime = String.valueOf(System.currentTimeMillis());
            sysMap.put(key, value);
            JSONObject sysJson = new JSONObject(sysMap);
            String systemInfo = sysJson.toString();
            LogUtils.d(TAG, "insertSystemLazy systemInfo json:"
                    + systemInfo);
            MobileEventModel mobileEventModel = new MobileEventModel();
            mobileEventModel.setHappenTime(happenTime);
            mobileEventModel.setPackageName(packageName);
            mobileEventModel.setAppVersion(appVersion);
            mobileEventModel.setSystemInfo(systemInfo);

            mMobileEventModels_event.add(mobileEventModel);

            LogUtils.d(TAG, "insertSystemLazy, the insert value is:" + mobileEventModel);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1L;
    }

    /**
     * Queued error row; no input checks, and the return is always -1.
     */
    private long insertThrowableLazy(String errorType, String errorMessage) {
        try {
            String happenTime = String.valueOf(System.currentTimeMillis());
            MobileEventModel mobileEventModel = new MobileEventModel();
            mobileEventModel.setHappenTime(happenTime);
            mobileEventModel.setPackageName(packageName);
            mobileEventModel.setAppVersion(appVersion);
            mobileEventModel.setErrorType(errorType);
            mobileEventModel.setErrorMessage(errorMessage);
            mMobileEventModels_event.add(mobileEventModel);
            LogUtils.d(TAG, "insertThrowableLazy, the insert value is:" + mobileEventModel);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1L;
    }

    /**
     * Queued activity row; no duration is set, since only insertActivitySession writes that
     * column.
     */
    private long insertActivityLazy(String activityName, String actionName) {
        try {
            MobileEventModel mobileEventModel = new MobileEventModel();
            mobileEventModel.setHappenTime(String.valueOf(System.currentTimeMillis()));
            mobileEventModel.setPackageName(packageName);
            mobileEventModel.setAppVersion(appVersion);
            mobileEventModel.setActivityName(activityName);
            mobileEventModel.setActionName(actionName);
            mMobileEventModels_event.add(mobileEventModel);
            LogUtils.d(TAG, "insertActivityLazy, the insert value is:" + mobileEventModel);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1L;
    }

    /**
     * Flushes the whole queue into MOBILE_EVENT_URI; any exception is printed and swallowed, and
     * the resulting row id is discarded.
     */
    @Override
    public void batchInsertAll() {
        try {
            batchInsert(mMobileEventModels_event, Constants.MOBILE_EVENT_URI);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Batch insert MobileEvent
     *
     * @param mobileEvents , The list to insert.
     * @param mUri         ,The Uri use to insert.
     * @throws RemoteException
     * @throws OperationApplicationException
     */
    private long batchInsert(List<MobileEventModel> mobileEvents, Uri mUri)
            throws RemoteException,
            OperationApplicationException {
        // Builds one insert operation per queued model, removes those models from the queue and
        // applies them in one batch, returning the id of the last inserted row or -1.
        ContentProviderOperation operation = null;

        long insertResultId = -1L;

        // A null or empty queue returns -1 before any provider call.
        if (mobileEvents == null || mobileEvents.size() == 0) {
            LogUtils.d(TAG, "batchInsert, the newly event list is empty, quit batchInsert.");
            return -1L;
        }

        try {
            ArrayList<ContentProviderOperation> insertOperations = new ArrayList<ContentProviderOperation>();
            // The list can be changed by other threads, so it is checked again inside the try
            // before building operations.
            if (mobileEvents.size() == 0) {
                LogUtils.d(TAG,
                        "batchInsert, the newly event list has been cleared, quit batchInsert transaction.");
                return -1L;
            } else {
                LogUtils.d(TAG, "batchInsert, the newly event list size is:"
                        + mobileEvents.size() + "\n\r,the list is:"
                        + mobileEvents);
            }
            // The snapshot fixes which events belong to this batch; events appended after this
            // line stay in the queue for the next flush.
            List<MobileEventModel> pendingEvents = new ArrayList<MobileEventModel>(mobileEvents);
            for (MobileEventModel mobileEvent : pendingEvents) {
                // Every column the lazy methods set is copied; withYieldAllowed lets the provider
                // yield its transaction after this operation during a long batch.
                operation = ContentProviderOperation
                        .newInsert(mUri)
                        .withValue("happenTime",
                                mobileEvent.getHappenTime())
                        .withValue("packageName",
                                mobileEvent.getPackageName())
                        .withValue("eventType",
                                mobileEvent.getEventType())
                        .withValue("eventSubType",
                                mobileEvent.getEventSubType())
                        .withValue("eventId",
                                mobileEvent.getEventId())
                        .withValue("paraMap",
                                mobileEvent.getParaMap())
                        .withValue("appVersion",
                                mobileEvent.getAppVersion())
                        .withValue("systemInfo",
                                mobileEvent.getSystemInfo())
                        .withValue("activityName",
                                mobileEvent.getActivityName())
                        .withValue("actionName",
                                mobileEvent.getActionName())
                        .withValue("errorType",
                                mobileEvent.getErrorType())
                        .withValue("errorMessage",
                                mobileEvent.getErrorMessage())
                        .withYieldAllowed(true).build();
                insertOperations.add(operation);
            }
            // The events taken for this batch are removed from the queue before applyBatch runs. A
            // batch that throws does not put the events back, and they are not retried.
            mobileEvents.removeAll(pendingEvents);
            // applyBatch targets the provider by authority string rather than by URI, so this
            // string must match the provider's declared authority.
            ContentProviderResult[] results = resolver.applyBatch(
                    "com.android.providers.tctdatahubprovider.TctDataHubProvider",
                    insertOperations);
            if (results != null) {
                // Only the last result is read: for three queued events the results array has
                // three entries and the returned id comes from results[2].
                insertResultId = ContentUris.parseId(results[results.length - 1].uri);
                LogUtils.d(TAG, "batchInsert ,insert result size :" + results.length
                        + ",insertId:" + insertResultId);

            } else {
                insertResultId = -1L;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return insertResultId;
        }

        // Only logging depends on this check; the id, or -1, is returned either way.
        if (insertResultId != -1L) {
            LogUtils.d(TAG, "batchInsert success!,insertId:" + insertResultId);
        } else {
            LogUtils.d(TAG, "batchInsert failed! ,insertId:" + insertResultId);
        }
        return insertResultId;
    }

    /**
     * Rewrites the by-date row whose eventId matches, refreshing happenTime, paraMap and the other
     * columns, and returns that row's id instead of the update count.
     */
    @Override
    public long updateEvent(String event, String eventSubType, String eventId,
                            Map<String, Object> map) {
        if (eventId == null || eventId.equals("")) {
            LogUtils.d(TAG, "updateEvent, eventId can't be empty!");
            return -1L;
        }

        String happenTime = String.valueOf(System.currentTimeMillis());
        String paraMapStr = StringUtils.getProperStringFromMap(map);
        ContentValues values = new ContentValues();
        values.put("happenTime", happenTime);
        values.put("packageName", packageName);
        values.put("appVersion", appVersion);
        values.put("eventType", event);
        values.put("eventSubType", eventSubType);
        values.put("eventId", eventId);
        values.put("paraMap", paraMapStr);

        long resultUpdateRets = 0;
        try {
            LogUtils.d(TAG, "updateEvent,update values:" + values);
            // Matching is on eventId alone; if no row has that eventId nothing is updated and no
            // new row is created.
            resultUpdateRets = resolver.update(Constants.MOBILE_EVENT_RECORD_BY_DATE_URI,
                    values, "eventId" + "=?",
                    new String[]{eventId});

        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        // The id is looked up after the update whether or not it changed any rows, so a missing
        // row surfaces as -1 from queryRowIdByEventId.
        long resultId = queryRowIdByEventId(eventId);

        if (0 != resultUpdateRets) {

            LogUtils.d(TAG, "updateEvent success! resultId:" + resultId);
        } else {
            LogUtils.d(TAG, "updateEvent failed! resultId:" + resultId);
        }

        return resultId;
    }


    /**
     * Returns the _id of the row at the by-date URI whose eventId matches, -1 if none or on error;
     * a null eventId returns 0 instead.
     */
    private long queryRowIdByEventId(String eventId) {
        long resultId = -1L;
        if (eventId == null || eventId == "") {
            LogUtils.d(TAG, "queryIdByEventId, id can't be empty!");
            return 0L;
        }

        Cursor cursor = null;
        try {
            cursor = resolver.query(Constants.MOBILE_EVENT_RECORD_BY_DATE_URI,
                    new String[]{"_id"},
                    "eventId" + "=?",
                    new String[]{eventId}, null);
            if (cursor != null) {
                cursor.moveToFirst();
                // If several rows share the eventId, the loop keeps overwriting resultId, so the
                // id of the last row in cursor order is returned.
                while (!cursor.isAfterLast()) {
                    resultId = cursor.getLong(cursor.getColumnIndex("_id"));
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (resultId < 0) {
            LogUtils.d(TAG, "queryIdByEventId failed.");
        }

        return resultId;
    }

    /**
     * Deletes rows in the same half-open range as queryMobileEventCursorById, after first checking
     * through that query that the range holds any rows.
     */
    @Override
    public void deleteMobileEventById(long startId, long endId) {
        if (startId >= 0 && endId >= 0 && startId <= endId) {
            Cursor cursor = null;
            try {
                cursor = queryMobileEventCursorById(startId, endId);
                // The existence check and the delete use the same bounds, so the check reflects
                // exactly the rows the delete will target.
                if (cursor != null && cursor.getCount() > 0) {
                    // For startId 10 and endId 15 this removes _id 10 to 14; row 15 is kept.
                    int rowsDeleted = resolver.delete(Constants.MOBILE_EVENT_URI,
                            "_id>=? "
                                    + "and " + "_id<? ",
                            new String[]{"" + startId, "" + endId});

                    if (rowsDeleted != -1) {
                        LogUtils.d(TAG,
                                "deleteMobileEventById success! delete startId:" + startId + ",endId:"
                                        + endId);
                    } else {
                        LogUtils.d(TAG,
                                "deleteMobileEventById failed! delete startId:" + startId + ",endId:"
                                        + endId);
                    }
                } else {
                    LogUtils.d(TAG,
                            "no MobileEvent record found between startId " + startId + " and endId "
                                    + endId + ", can not delete!");
                }

            } catch (SQLiteException e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

        } else {
            LogUtils.d(TAG,
                    "deleteMobileEventById ,startId or endId can't be less than zero or endId can't less than startId!");
            return;
        }

    }

    /**
     * Deletes every row whose happenTime falls in the one-day window for date, after checking that
     * the window holds rows; a null date returns early.
     */
    @Override
    public void deleteMobileEventByDay(String date) {
        if (date == null) {
            LogUtils.d(TAG, "deleteMobileEventByDay ,date can't be empty!");
            return;
        }

        Cursor cursor = null;
        try {
            long startDate = TimeUtils.stringToTime(date);
            // This window must stay identical to the one in queryMobileEventCursorByDay, or the
            // existence check and the delete would cover different rows.
            long endDate = startDate + 86400L * 1000L;

            // The cursor is only used for its count and is closed in the finally block.
            cursor = queryMobileEventCursorByDay(date);
            if (cursor != null && cursor.getCount() > 0) {

                int rowsDeleted = resolver.delete(Constants.MOBILE_EVENT_URI,
                        "happenTime>=? "
                                + "and " + "happenTime<=? ",
                        new String[]{String.valueOf(startDate), String.valueOf(endDate)});

                if (rowsDeleted != -1) {
                    LogUtils.d(TAG,
                            "deleteMobileEventByDay success! delete date:" + date);
                } else {
                    LogUtils.d(TAG,
                            "deleteMobileEventByDay failed! delete date:" + date);
                }
            } else {
                LogUtils.d(TAG, "no MobileEvent record found of date " + date
                        + ", can not delete!");
            }

        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /**
     * Logs success or failure of an immediate write, treating -1 as failure and any other id as
     * success.
     */
    private void LogOperationResult(long insertResultId, String option,
                                    ContentValues initialValues) {
        if (insertResultId != -1L) {
            LogUtils.d(TAG, option + " success! insert values :" + initialValues
                    + ",insertId:" + insertResultId);
        } else {
            LogUtils.d(TAG, option + " failed! insert values :" + initialValues
                    + ",insertId:" + insertResultId);
        }
        return;
    }

    /**
     * Read once by the constructor to fill the static appVersion.
     */
    private String getAppVersionName() {
        return getPackageInfo().versionName;
    }

    @SuppressWarnings("unused")
    private int getAppVersionCode() {
        return getPackageInfo().versionCode;
    }

    /**
     * Returns this app's PackageInfo, or null if the package manager lookup throws.
     */
    private PackageInfo getPackageInfo() {
        PackageInfo packageInfo = null;
        try {
            PackageManager packageManager = mContext.getPackageManager();
            packageInfo = packageManager.getPackageInfo(mContext.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageInfo;
    }

    /**
     * Returns true only when the package manager reports the target package together with a
     * provider declared by that package; any lookup failure, such as the package not being
     * installed, gives false.
     */
    private boolean isProviderStarted() {
        boolean isStart = false;
        String targetPackage = "com.android.providers.tctdatahubprovider";
        try {
            // GET_PROVIDERS is needed so that pi.providers is filled in; without it the array is
            // null and the check always fails.
            PackageInfo pi = mContext.getPackageManager().getPackageInfo(targetPackage,
                    PackageManager.GET_PROVIDERS);
            ProviderInfo[] providers = pi.providers;

            if (providers != null) {
                for (ProviderInfo provider : providers) {
                    // This local packageName shadows the static field; it holds the provider's
                    // package, not this app's.
                    String packageName = provider.packageName;
                    if (packageName.equals(targetPackage)) {
                        isStart = true;
                        break;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // A false result makes every public insert entry point return -1 without writing or
        // queueing.
        if (!isStart) {
            LogUtils.d(TAG, "TctDatahubProvider hasn't started yet, quit insert.");
        }
        return isStart;
    }
}
