/*
 * Stores analytics records for the host app in the SQLite table "mobile_event" and reads them back
 * as MobileEventModel objects. Each public insert method takes a mode string: "insert_type_one"
 * writes the row at once and returns its row id, while "insert_type_background" only appends a
 * model to an in-memory list and returns -1. Those cached models reach the table only when
 * batchInsertAll runs, inside one transaction. Reads turn a query cursor into a list and then
 * close it, and every model gets the teyeId the DataHub manager service reports at read time.
 * Deletes first count the matching rows and delete only if there are some.
 */
package tct.datahub.sdk.dao;

import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.RemoteException;

import com.tct.internal.datahub.IDataHubManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

import tct.datahub.sdk.db.SQLParaWrapper;
import tct.datahub.sdk.gpupload.DataHubManagerChooser;
import tct.datahub.sdk.models.MobileEventModel;
import tct.datahub.sdk.utils.LogUtils;
import tct.datahub.sdk.utils.StringUtils;
import tct.datahub.sdk.utils.TimeUtils;

/**
 * Implement the {@code IMobileEventDao} interface class. It lets the user inserts, delete, queries mobile event data
 * record .etc.
 * 
 */
public class MobileEventDao implements IMobileEventDao {

    private static final String TAG = "MobileEventDao";

    private Context mContext;
    private SQLParaWrapper sqlParaWrapper;
    /**
     * Process-wide instance handed out by getInstance. It is volatile so that a thread taking the
     * unlocked fast path sees a fully constructed object.
     */
    private static volatile MobileEventDao sMobileEventDao;
    private static final Object sObject = new Object();
    /**
     * Taken once from the SQLParaWrapper in the constructor. Every query, insert, delete and
     * transaction in this class goes through this one handle.
     */
    private SQLiteDatabase db;
    /**
     * Static but assigned in the constructor. getAllMobileEvent uses it to set the same teyeId on
     * every model it builds.
     */
    private static IDataHubManager sDataHubManagerService;
    /**
     * Models queued by the *Lazy insert methods until batchInsert writes them.
     * CopyOnWriteArrayList lets lazy inserts append while batchInsert iterates its own copy, and
     * lets batchInsert remove exactly the entries it wrote.
     */
    private List<MobileEventModel> mMobileEventModels_event;
    /**
     * Both are static and are read once per constructor call. Every insert stamps these cached
     * values on its row instead of reading the package again.
     */
    private static String packageName;
    private static String appVersion;

    /**
     * The order matters: db must come from the wrapper, and appVersion needs mContext to be set
     * first, because getAppVersionName reads the package through mContext. Each call to the
     * constructor also overwrites the static packageName, appVersion and service fields.
     */
    public MobileEventDao(Context context) {
        mMobileEventModels_event = new CopyOnWriteArrayList<MobileEventModel>();
        mContext = context;
        sqlParaWrapper = new SQLParaWrapper(context);
        db = sqlParaWrapper.sqLiteDatabase;
        sDataHubManagerService = DataHubManagerChooser.getDataHubManagerInstance(context);
        packageName = mContext.getApplicationInfo().packageName;
        appVersion = getAppVersionName();

    }

    /**
     * The instance of MobileEventDao class.
     * 
     * @param context packageContext
     * @return the MobileEventDao instance
     */
    public static MobileEventDao getInstance(Context context) {
        // Fast path without locking. After the first successful construction, the context passed
        // here is ignored and the instance built from the first caller's context is returned.
        if (null != sMobileEventDao) {
            return sMobileEventDao;
        }

        // Double-checked locking on sObject. The second null check inside the lock stops two
        // threads that both missed the fast path from building two instances.
        synchronized (sObject) {
            if (null == sMobileEventDao) {
                sMobileEventDao = new MobileEventDao(context);
            }
        }
        return sMobileEventDao;
    }

    /**
     * Query all mobile events.
     * 
     * @return all MobileEvent records inserted into the mobile_event table
     */
    @Override
    public List<MobileEventModel> queryMobileEvent() {
        // Returns every row, newest first, because the cursor is ordered by _id DESC. When the
        // table is empty or the query failed, the list is empty.
        Cursor dateSyncQueryCursor = queryMobileEventCursor();
        List<MobileEventModel> models = new ArrayList<MobileEventModel>();
        models = getAllMobileEvent(dateSyncQueryCursor);
        LogUtils.d(TAG, "queryMobileEvent " + models.toString());
        return models;
    }

    /**
     * query Mobile by id
     * 
     * @param startId start Id
     * @param endId end Id
     * @return the MobileEvents list
     */
    @Override
    public List<MobileEventModel> queryMobileEventById(long startId, long endId) {
        // Find MobileEvent cursor
        Cursor dateSyncQueryCursor = queryMobileEventCursorById(startId, endId);

        List<MobileEventModel> models = new ArrayList<MobileEventModel>();

        // The id range is half-open. For example, startId 10 and endId 15 returns the rows with
        // ids 10 to 14, newest first. Equal ids return an empty list. A negative id, or startId
        // greater than endId, makes the cursor null, which also gives an empty list.
        models = getAllMobileEvent(dateSyncQueryCursor);
        LogUtils.d(TAG, "queryMobileEventById :" + models.toString());

        return models;
    }

    /**
     * query Mobile by day
     * 
     * @param date the query condition
     * @return the MobileEvents list
     */
    @Override
    public List<MobileEventModel> queryMobileEventByDay(String date) {
        // Find by date
        Cursor dateSyncQueryCursor = queryMobileEventCursorByDay(date);

        List<MobileEventModel> models = new ArrayList<MobileEventModel>();

        // The date string is converted by TimeUtils.stringToTime. A null date, or one that fails
        // to parse, gives a null cursor and so an empty list.
        models = getAllMobileEvent(dateSyncQueryCursor);
        LogUtils.d(TAG, "queryMobileEventByDay :" + models.toString());
        return models;
    }

    /**
     * query the newest Mobile event record id
     * 
     * @return newest_id
     */
    @Override
    public long queryNewestMobileEventId() {
        // -1 is the sentinel for "no row found". Callers can tell an empty table (or a failed
        // query) from a real id this way.
        long newest_id = -1;
        Cursor cursor = null;
        try {
            // The query sorts the ids in descending order and keeps only the first one, so the
            // cursor holds at most the largest _id.
            String sql = "select _id from mobile_event order by _id desc limit 1" // order by _id desc:
                                                                                  // desc means descending order
                                                                                  // ,limit 1 means only get one
                                                                                  // record
                    ;
            cursor = db.rawQuery(sql, null);
            if (cursor != null) {
                // Retrieve the first record
                cursor.moveToFirst();

                // Because of LIMIT 1, this loop runs at most once. On an empty table moveToFirst
                // fails and isAfterLast is already true, so newest_id stays -1.
                while (!cursor.isAfterLast()) {
                    newest_id = cursor.getLong(cursor
                            .getColumnIndex("_id"));
                    LogUtils.d(TAG, "queryNewestMobileEventId ,newest _id:"
                            + newest_id);
                    // Get next record
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        // This check only logs. An exception inside the try also leaves newest_id at -1, so the
        // same message appears for a failed query.
        if (newest_id == -1) {
            LogUtils.d(TAG, "queryNewestMobileEventId, the MobileEvent table is empty,return -1!");
        }
        LogUtils.d(TAG, "queryNewestMobileEventId " + newest_id);

        return newest_id;
    }

    /**
     * @param cursor
     * @return all MobileEvent records inserted into the mobile_event table
     */
    private List<MobileEventModel> getAllMobileEvent(Cursor cursor) {
        // Starts empty. It is returned as is when the cursor is null, so callers never receive
        // null from this method.
        List<MobileEventModel> mobileEventModels = new ArrayList<MobileEventModel>();
        mobileEventModels.clear();
        try {

            if (cursor != null) {
                // The teyeId comes from the DataHub manager service, not from the table. One
                // service call per read gives every returned model the id that is current now,
                // whatever was stored with the row.
                String teyeid = sDataHubManagerService.getTeyeId();
                // Retrieve the first record
                cursor.moveToFirst();

                // Rows are copied in cursor order, so the descending _id order of the query
                // methods carries over to the list. A missing column makes getColumnIndex return
                // -1, and the getter on -1 throws. That throw lands in the catch below and leaves
                // only the rows copied so far.
                while (!cursor.isAfterLast()) {
                    MobileEventModel mobileEventModel = new MobileEventModel();
                    // Retrieve the values of the record and set to MobileEventModel Object
                    mobileEventModel.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                    mobileEventModel.setHappenTime(cursor.getString(cursor.getColumnIndex("happenTime")));
                    mobileEventModel.setPackageName(cursor.getString(cursor.getColumnIndex("packageName")));
                    mobileEventModel.setTeyeId(teyeid);
                    mobileEventModel.setEventType(cursor.getString(cursor.getColumnIndex("eventType")));
                    mobileEventModel.setEventSubType(cursor.getString(cursor.getColumnIndex("eventSubType")));
                    mobileEventModel.setEventId(cursor.getString(cursor.getColumnIndex("eventId")));
                    mobileEventModel.setParaMap(cursor.getString(cursor.getColumnIndex("paraMap")));
                    mobileEventModel.setAppVersion(cursor.getString(cursor.getColumnIndex("appVersion")));
                    mobileEventModel.setSystemInfo(cursor.getString(cursor.getColumnIndex("systemInfo")));
                    mobileEventModel.setActivityName(cursor.getString(cursor.getColumnIndex("activityName")));
                    mobileEventModel.setActionName(cursor.getString(cursor.getColumnIndex("actionName")));
                    mobileEventModel.setDuration(cursor.getInt(cursor.getColumnIndex("duration")));
                    mobileEventModel.setErrorType(cursor.getString(cursor.getColumnIndex("errorType")));
                    mobileEventModel.setErrorMessage(cursor.getString(cursor.getColumnIndex("errorMessage")));
                    mobileEventModels.add(mobileEventModel);
                    // Get next record
                    cursor.moveToNext();
                }

            }
        } catch (Exception e) {
            // Any failure is swallowed here, including a RemoteException from getTeyeId. In that
            // case the caller gets whatever was added before the failure, which may be an empty
            // list.
            e.printStackTrace();
        } finally {
            // This method takes ownership of the cursor and always closes it. Callers must not use
            // the cursor after passing it in.
            if (null != cursor) {
                cursor.close();
            }
        }
        return mobileEventModels;
    }

    /**
     * @return the cursor of all MobileEvent records inserted into the mobile_event table
     */
    private Cursor queryMobileEventCursor() {

        Cursor mobileEventCursorOfTable = null;
        try {
            // order by _id DESC: id number descending order, corresponding to the date late-early
            // order
            mobileEventCursorOfTable = db
                    .query("mobile_event", null, null, null, null, null, "_id DESC");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null cursor (the query threw) and an empty cursor are logged the same way. The cursor,
        // possibly null, is still returned for getAllMobileEvent to handle.
        if (mobileEventCursorOfTable == null
                || mobileEventCursorOfTable.getCount() <= 0) {
            LogUtils.d(TAG, "queryMobileEventCursor, no MobileEvent record found !");
        }
        return mobileEventCursorOfTable;
    }

    /**
     * @param startId start id
     * @param endId end id
     * @return the cursor of MobileEvent records inserted into the mobile_event table
     */
    private Cursor queryMobileEventCursorById(long startId, long endId) {

        // the startId and endId can't be less than zero
        if (startId < 0 || endId < 0 || startId > endId) {
            LogUtils.d(TAG, "queryMobileEventCursorById ,startId or endId can't be less than zero" +
                    " or endId can't less than startId!");
            return null;
        }
        Cursor mobileEventCursorOfTable = null;
        try {
            // The lower bound is inclusive and the upper bound exclusive. deleteMobileEventById
            // uses the same condition, so the rows it counts through this method are the rows it
            // later deletes.
            mobileEventCursorOfTable = db.query("mobile_event", null, "_id>=? and _id<? ", new String[] {
                    String.valueOf(startId), String.valueOf(endId)
            }, null, null, "_id DESC");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mobileEventCursorOfTable == null
                || mobileEventCursorOfTable.getCount() <= 0) {
            LogUtils.d(TAG, "queryMobileEventCursorById, no MobileEvent record found between startId :" +
                    startId
                    + " and endId:" + endId);
        }
        return mobileEventCursorOfTable;
    }

    /**
     * @param date date
     * @return the cursor of MobileEvent records inserted into the mobile_event table
     */
    @Override
    public Cursor queryMobileEventCursorByDay(String date) {
        // Returns null rather than throwing, and getAllMobileEvent turns a null cursor into an
        // empty list.
        if (date == null) {
            LogUtils.d(TAG, "queryMobileEventCursorByDay ,date can't be empty!");
            return null;
        }
        Cursor mobileEventCursorOfTable = null;
        try {
            // A parse failure in stringToTime is caught below, and the method then returns a null
            // cursor.
            long dateLong = TimeUtils.stringToTime(date);
            // The window is one day after the parsed start: 24 * 60 * 60 * 1000 = 86,400,000 ms.
            // Both ends are inclusive, so a row stamped exactly at dateLong + 86,400,000 matches
            // this day and also the next day's query.
            long dateTodayEndLong = dateLong + 24L * 60 * 60 * 1000;

            // order by _id DESC: id number descending order, corresponding to the date late-early
            // order
            mobileEventCursorOfTable = db.query("mobile_event", null, "happenTime>=? and happenTime<=? ",
                    new String[] {
                            String.valueOf(dateLong), String.valueOf(dateTodayEndLong)
                    }, null, null, "_id DESC");

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mobileEventCursorOfTable == null
                || mobileEventCursorOfTable.getCount() <= 0) {
            LogUtils.d(TAG, "queryMobileEventCursorByDay, no MobileEvent record found of date :" +
                    date);
        }

        return mobileEventCursorOfTable;
    }

    /**
     * @param teyeId
     */
    @SuppressWarnings("unused")
    private void setTeyeIdForDatabase(String teyeId) {

        try {
            if (teyeId == null) {
                LogUtils.d(TAG, "setTeyeIdForDatabase : the given TEyeId is null, quit setTeyeIdForAll");
                return;
            }
            ContentValues values = new ContentValues();
            values.put("teyeId", teyeId);
            int rows_num = db.update("mobile_event", values, null, null);
            LogUtils.d(TAG, "setTeyeIdForDatabase, TeyeId:" + teyeId);
            if (rows_num != -1) {
                LogUtils.d(TAG, "setTeyeIdForDatabase success");
            } else {
                LogUtils.d(TAG, "setTeyeIdForDatabase failed");
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Add the event of map type.
     * 
     * @param eventType event type
     * @param eventSubtype subtype of the Event
     * @param id event id
     * @param map parameters, e.g. map.put("number", 1);map.put("name",
     *            "coke");map.put("max",2);..types can be String/Long/Integer/Boolean
     * @return the number(id) of inserted record
     */

    private long insertEvent(String eventType, String eventSubtype, String id,
            Map<String, Object> map) {

        // The return value is the new row id from SQLiteDatabase.insert. It is -1 when the eventId
        // check fails or the insert fails, and also when SQLiteException is thrown.
        long insertId = -1;
        // Only the map path requires an eventId. A null or empty id is rejected before anything is
        // written.
        if (id == null || id.equals("")) {
            LogUtils.d(TAG, "insertEvent, eventId can't be empty!");
            return insertId;
        }
        // happenTime is the current epoch time in milliseconds, stored as a decimal string. The
        // day queries and the day delete compare against it in the same unit.
        String happenTime = String.valueOf(System.currentTimeMillis());
        String appVersion = MobileEventDao.appVersion;
        String pack = MobileEventDao.packageName;
        // The parameters go into the single paraMap column as one string built by
        // StringUtils.getProperStringFromMap. The table has no separate column per parameter.
        String paraMap = StringUtils.getProperStringFromMap(map);

        ContentValues values = new ContentValues();
        values.put("happenTime", happenTime);
        values.put("packageName", pack);
        values.put("eventType", eventType);
        values.put("eventSubType", eventSubtype);
        values.put("eventId", id);
        values.put("paraMap", paraMap);
        values.put("appVersion", appVersion);

        try {
            insertId = db.insert("mobile_event", null,
                    values);
            LogOperationResult(insertId, "insertEvent By Map", values);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        return insertId;
    }

    /**
     * @param eventType event Type
     * @param bundle The value can be data of VALUE_TYPE_STRING,
     *            VALUE_TYPE_INTEGER, VALUE_TYPE_LONG,
     *            VALUE_TYPE_BOOLEAN. Using other data types will be ignored.
     * @return the number(id) of inserted record
     */

    private long insertEvent(String eventType, Bundle bundle) {

        // insert values
        String eventSubType = "";
        String eventId = "";
        long insertId = -1;
        // A null bundle is the only input rejected here. eventSubType and eventId are always
        // stored as empty strings on this path, so bundle events differ only by eventType and
        // paraMap.
        if (bundle == null) {
            LogUtils.d(TAG, "insertEvent: eventType = " + eventType + ", bundle can not be null! quit.");
            return insertId;
        }
        LogUtils.d(TAG, "insertEvent: eventType = " + eventType + ", bundle =" + bundle.toString());
        String happenTime = String.valueOf(System.currentTimeMillis());
        String appVersion = MobileEventDao.appVersion;
        String pack = MobileEventDao.packageName;
        // The bundle is turned into the paraMap string by StringUtils.processBundleToString, the
        // same column the map path fills.
        String paraMap = StringUtils.processBundleToString(bundle);

        ContentValues values = new ContentValues();
        values.put("happenTime", happenTime);
        values.put("packageName", pack);
        values.put("eventType", eventType);
        values.put("eventSubType", eventSubType);
        values.put("eventId", eventId);
        values.put("paraMap", paraMap);
        values.put("appVersion", appVersion);

        try {
            insertId = db.insert("mobile_event", null,
                    values);
            LogOperationResult(insertId, "insertEvent By Bundle", values);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        return insertId;
    }

    /**
     * Insert the system parameter event.
     * 
     * @param key
     * @param value
     * @return the number(id) of inserted record
     */

    private long insertSystem(String key, String value) {
        long insertId = -1;
        // A null or empty key is rejected, but the value may be anything. Event-type columns are
        // left out, so a system row carries only time, package, version and systemInfo.
        if (key == null || key.equals("")) {
            LogUtils.d(TAG, "insertSystem : key can't be empty!");
            return insertId;
        }

        HashMap<String, String> hashMapForJson = new HashMap<String, String>();

        String happenTime = String.valueOf(System.currentTimeMillis());
        String appVersion = MobileEventDao.appVersion;
        String pack = MobileEventDao.packageName;
        String systemInfo = null;

        // generate json type data
        hashMapForJson.put(key, value);
        // Builds a one-entry JSON object. For example, key "lang" and value "en" store systemInfo
        // as {"lang":"en"}.
        systemInfo = new JSONObject(hashMapForJson).toString();

        LogUtils.d(TAG, "insertSystem systemInfo json:" + systemInfo);
        ContentValues values = new ContentValues();
        values.put("happenTime", happenTime);
        values.put("packageName", pack);
        values.put("appVersion", appVersion);
        values.put("systemInfo", systemInfo);

        try {
            insertId = db.insert("mobile_event", null,
                    values);
            LogOperationResult(insertId, "insertSystem", values);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        return insertId;
    }

    /**
     * Insert uncaught throwable exception.
     * 
     * @param errorType
     * @param errorMessage
     * @return the number(id) of inserted record
     */
    private long insertThrowable(String errorType, String errorMessage) {
        // No input is checked on this path. Null errorType or errorMessage values are put into
        // ContentValues as they are, and the row is still inserted.
        long insertId = -1;
        // insert values
        String happenTime = String.valueOf(System.currentTimeMillis());
        String appVersion = MobileEventDao.appVersion;
        String pack = MobileEventDao.packageName;
        ContentValues values = new ContentValues();
        values.put("happenTime", happenTime);
        values.put("packageName", pack);
        values.put("appVersion", appVersion);
        values.put("errorType", errorType);
        values.put("errorMessage", errorMessage);

        try {
            insertId = db.insert("mobile_event", null,
                    values);
            LogOperationResult(insertId, "insertThrowable", values);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        return insertId;
    }

    /**
     * Insert the activity information.
     * 
     * @param activityName
     * @param actionName
     * @return the number(id) of inserted record
     */
    private long insertActivity(String activityName, String actionName) {
        // The activity row fills only activityName and actionName among the event columns. Neither
        // name is checked.
        long insertId = -1;
        String happenTime = String.valueOf(System.currentTimeMillis());
        String appVersion = MobileEventDao.appVersion;
        String pack = MobileEventDao.packageName;
        ContentValues values = new ContentValues();
        values.put("happenTime", happenTime);
        values.put("packageName", pack);
        values.put("appVersion", appVersion);
        values.put("activityName", activityName);
        values.put("actionName", actionName);

        try {
            insertId = db.insert("mobile_event", null,
                    values);
            LogOperationResult(insertId, "insertActivity", values);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        return insertId;
    }

    /**
     * Unlike the other public inserts, this method takes no mode. It always writes straight to the
     * table and also fills the duration column, which none of the other insert paths set.
     */
    @Override
    public long insertActivitySession(String activityName, String actionName,
            int duration) {
        long insertId = -1;
        String happenTime = String.valueOf(System.currentTimeMillis());
        String appVersion = MobileEventDao.appVersion;
        String pack = MobileEventDao.packageName;
        ContentValues values = new ContentValues();
        values.put("happenTime", happenTime);
        values.put("packageName", pack);
        values.put("appVersion", appVersion);
        values.put("activityName", activityName);
        values.put("actionName", actionName);
        values.put("duration", duration);

        try {
            insertId = db.insert("mobile_event", null,
                    values);
            LogOperationResult(insertId, "insertActivitySession", values);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        return insertId;
    }

    /**
     * Dispatches on mode. "insert_type_one" and any unrecognized mode write the row now and return
     * its id, while "insert_type_background" only caches it and returns -1.
     */
    @Override
    /**
     * @param mode Support three kind of insert mode now:insert_type_one ,insert_type_background,
     *            insert_type_batch.
     * @param eventType 事件類型
     * @param eventSubType 事件子類型
     * @param eventId 詳細事件ID
     * @param map 參數Map
     * @return the number(_id of the newly inserted record) of inserted record
     */
    public long insertEvent(String eventType, String eventSubType, String eventId,
            Map<String, Object> map, String mode) {
        long insertId = -1;
        try {
            // A switch on a String calls hashCode on it, so a null mode throws
            // NullPointerException. The SQLiteException handler here does not catch that, so it
            // reaches the caller.
            switch (mode) {
                case "insert_type_one":
                    insertId = insertEvent(eventType, eventSubType, eventId, map);
                    break;
                case "insert_type_background":
                    // The -1 returned here does not mean failure: the record is only queued in
                    // mMobileEventModels_event and has no row id until batchInsertAll writes it.
                    insertId = insertEventLazy(eventType, eventSubType, eventId, map);
                    break;
                case "insert_type_batch":
                    // Reserved for bulk insert to implement
                    break;
                default:
                    // Unknown mode strings fall back to an immediate write, the same as
                    // "insert_type_one".
                    insertId = insertEvent(eventType, eventSubType, eventId, map);
                    break;
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return insertId;
    }

    @Override
    public long updateEvent(String eventType, String eventSubType, String eventId, Map<String, Object> map) {
        return 0;
    }

    /**
     * Same mode dispatch as the map overload, routed to the bundle insert paths. The same
     * null-mode behavior applies.
     */
    @Override
    public long insertEvent(String eventType, Bundle bundle, String mode) {
        long insertId = -1;

        try {
            switch (mode) {
                case "insert_type_one":
                    insertId = insertEvent(eventType, bundle);
                    break;
                case "insert_type_background":
                    insertId = insertEventLazy(eventType, bundle);
                    break;
                case "insert_type_batch":
                    // Reserved for bulk insert to implement
                    break;
                default:
                    insertId = insertEvent(eventType, bundle);
                    break;
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return insertId;
    }

    /**
     * Same mode dispatch, routed to the system-info paths, which need a non-empty key in both
     * modes.
     */
    @Override
    public long insertSystem(String key, String value, String mode) {
        long insertId = -1;

        try {
            switch (mode) {
                case "insert_type_one":
                    insertId = insertSystem(key, value);
                    break;
                case "insert_type_background":
                    insertId = insertSystemLazy(key, value);
                    break;
                case "insert_type_batch":
                    // Reserved for bulk insert to implement
                    break;
                default:
                    insertId = insertSystem(key, value);
                    break;
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return insertId;
    }

    /**
     * Same mode dispatch, routed to the activity-name paths. No argument is checked in either
     * mode.
     */
    @Override
    public long insertActivity(String activityName, String actionName,
            String mode) {
        long insertId = -1;

        try {
            switch (mode) {
                case "insert_type_one":
                    insertId = insertActivity(activityName, actionName);
                    break;
                case "insert_type_background":
                    insertId = insertActivityLazy(activityName, actionName);
                    break;
                case "insert_type_batch":
                    // Reserved for bulk insert to implement
                    break;
                default:
                    insertId = insertActivity(activityName, actionName);
                    break;
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return insertId;
    }

    /**
     * Same mode dispatch, routed to the error-record paths. No argument is checked in either mode.
     */
    @Override
    public long insertThrowable(String errorType, String errorMessage,
            String mode) {
        long insertId = -1;

        try {
            switch (mode) {
                case "insert_type_one":
                    insertId = insertThrowable(errorType, errorMessage);
                    break;
                case "insert_type_background":
                    insertId = insertThrowableLazy(errorType, errorMessage);
                    break;
                case "insert_type_batch":
                    // Reserved for bulk insert to implement
                    break;
                default:
                    insertId = insertThrowable(errorType, errorMessage);
                    break;
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return insertId;
    }

    /**
     * Add the event of map type to the newly mobile event list.
     * 
     * @param eventType 事件類型
     * @param eventSubtype 事件子類型
     * @param id 詳細事件ID
     * @param map "參數Map 类型:map.put上去的类型xxxx/ map.put("number", 1);map.put("name",
     *            "coke");map.put("max",2);..类型可以是 String/Long/Integer/Boolean"
     * @return always -1, the record is only cached
     */

    private long insertEventLazy(String eventType, String eventSubtype,
            String id, Map<String, Object> map) {
        long insertId = -1;

        // This runs the same eventId check as the direct map insert, so an event rejected here
        // would also be rejected by an immediate write.
        if (id == null || id.equals("")) {
            LogUtils.d(TAG, "insertEvent, eventId can't be empty!");
            return insertId;
        }

        try {
            // happenTime is captured when the event is cached, not when batchInsert writes it.
            // Queued rows therefore keep their real event time even if the flush happens much
            // later.
            String happenTime = String.valueOf(System.currentTimeMillis());
            String appVersion = MobileEventDao.appVersion;
            String pack = MobileEventDao.packageName;
            String paraMap = StringUtils.getProperStringFromMap(map);
            MobileEventModel mobileEventModel = new MobileEventModel();
            mobileEventModel.setHappenTime(happenTime);
            mobileEventModel.setPackageName(pack);
            mobileEventModel.setEventType(eventType);
            mobileEventModel.setEventSubType(eventSubtype);
            mobileEventModel.setEventId(id);
            mobileEventModel.setParaMap(paraMap);
            mobileEventModel.setAppVersion(appVersion);

            // The model has no id and no teyeId set. It waits in the shared cache until
            // batchInsertAll, and if the process ends first, nothing is written.
            mMobileEventModels_event.add(mobileEventModel);
            LogUtils.d(TAG, "insertEventLazy by map ,the insert value is:" + mobileEventModel);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return insertId;
    }

    /**
     * insert the event lazy by bundle
     * 
     * @param eventType event type
     * @param bundle bundle
     * @return always -1, the record is only cached
     */
    private long insertEventLazy(String eventType, Bundle bundle) {
        long insertId = -1;
        String eventSubType = "";
        String eventId = "";

        // As in the direct bundle path, only a null bundle is refused, and empty strings stand in
        // for eventSubType and eventId.
        if (bundle == null) {
            LogUtils.d(TAG, "insertEvent: eventType = " + eventType + ", bundle can not be null! quit.");
            return insertId;
        }
        LogUtils.d(TAG, "insertEventLazy: event = " + eventType + ", bundle =" + bundle.toString());
        try {
            String happenTime = String.valueOf(System.currentTimeMillis());
            String appVersion = MobileEventDao.appVersion;
            String pack = MobileEventDao.packageName;
            String paraMap = StringUtils.processBundleToString(bundle);
            MobileEventModel mobileEventModel = new MobileEventModel();
            mobileEventModel.setHappenTime(happenTime);
            mobileEventModel.setPackageName(pack);
            mobileEventModel.setEventType(eventType);
            mobileEventModel.setEventSubType(eventSubType);
            mobileEventModel.setEventId(eventId);
            mobileEventModel.setParaMap(paraMap);
            mobileEventModel.setAppVersion(appVersion);

            // The new model is appended to the end of the cache. batchInsert relies on this: it
            // removes entries from the front, by count.
            mMobileEventModels_event.add(mobileEventModel);
            LogUtils.d(TAG, "insertEventLazy by Bundle ,the insert value is:" + mobileEventModel);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return insertId;
    }

    /**
     * Insert the system parameter event lazy.
     * 
     * @param key
     * @param value
     * @return always -1, the record is only cached
     */

    private long insertSystemLazy(String key, String value) {
        long insertId = -1;
        // The same empty-key rule as insertSystem is applied before anything is cached.
        if (key == null || key.equals("")) {
            LogUtils.d(TAG, "insertSystem : key can't be empty!");
            return insertId;
        }

        try {
            HashMap<String, String> hashMapForJson = new HashMap<String, String>();

            String happenTime = String.valueOf(System.currentTimeMillis());
            String appVersion = MobileEventDao.appVersion;
            String pack = MobileEventDao.packageName;
            String systemInfo = null;

            // generate json type data
            hashMapForJson.put(key, value);
            systemInfo = new JSONObject(hashMapForJson).toString();

            LogUtils.d(TAG, "insertSystemLazy systemInfo json:" + systemInfo);

            MobileEventModel mobileEventModel = new MobileEventModel();
            mobileEventModel.setHappenTime(happenTime);
            mobileEventModel.setPackageName(pack);
            mobileEventModel.setAppVersion(appVersion);
            mobileEventModel.setSystemInfo(systemInfo);
            // Only the system-info fields are set. The other columns of this model are written
            // from whatever its getters return when batchInsert copies it.
            mMobileEventModels_event.add(mobileEventModel);
            LogUtils.d(TAG, "insertSystemLazy, the insert value is:" + mobileEventModel);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return insertId;
    }

    /**
     * Insert uncaught throwable exception lazy.
     * 
     * @param errorType
     * @param errorMessage
     * @return always -1, the record is only cached
     */
    private long insertThrowableLazy(String errorType, String errorMessage) {
        long insertId = -1;
        try {
            String happenTime = String.valueOf(System.currentTimeMillis());
            String appVersion = MobileEventDao.appVersion;
            String pack = MobileEventDao.packageName;

            MobileEventModel mobileEventModel = new MobileEventModel();
            mobileEventModel.setHappenTime(happenTime);
            mobileEventModel.setPackageName(pack);
            mobileEventModel.setAppVersion(appVersion);
            mobileEventModel.setErrorType(errorType);
            mobileEventModel.setErrorMessage(errorMessage);
            // Nothing is checked, so even an all-null error record is queued.
            mMobileEventModels_event.add(mobileEventModel);
            LogUtils.d(TAG, "insertThrowableLazy, the insert value is:" + mobileEventModel);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return insertId;
    }

    /**
     * Insert the activity information lazy.
     * 
     * @param activityName
     * @param actionName
     * @return always -1, the record is only cached
     */
    private long insertActivityLazy(String activityName, String actionName) {
        long insertId = -1;
        try {
            String happenTime = String.valueOf(System.currentTimeMillis());
            String appVersion = MobileEventDao.appVersion;
            String pack = MobileEventDao.packageName;

            MobileEventModel mobileEventModel = new MobileEventModel();
            mobileEventModel.setHappenTime(happenTime);
            mobileEventModel.setPackageName(pack);
            mobileEventModel.setAppVersion(appVersion);
            mobileEventModel.setActivityName(activityName);
            mobileEventModel.setActionName(actionName);
            // This queued model has no duration. Only insertActivitySession writes that column,
            // and it always writes straight to the table.
            mMobileEventModels_event.add(mobileEventModel);
            LogUtils.d(TAG, "insertActivityLazy, the insert value is:" + mobileEventModel);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return insertId;
    }

    /***
     * Batch insert. 1)The caller should use this function carefully. 2)Currently this function only
     * deal with insert operation for all the mobile event cached in system event queue. 3)caller
     * should ensure that every insert succeeds ,otherwise all the insert operation will be
     * cancelled. 4)If there is nothing to be inserted to the database ,the transaction should be
     * quit.
     */

    @Override
    public void batchInsertAll() {
        // Flushes everything queued by the lazy inserts. Failures are swallowed, so the caller
        // cannot tell whether anything was written. A failed flush leaves the cache unchanged, and
        // the next call retries it.
        try {
            batchInsert(mMobileEventModels_event);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * @param models
     * @return the number(id) of inserted record
     * @throws RemoteException
     * @throws OperationApplicationException
     */
    private long batchInsert(List<MobileEventModel> models) throws RemoteException,
            OperationApplicationException {
        // Returns the row id of the last insert. It is -1 when the list is empty, when an insert
        // fails, or when the loop never finished.
        long insertId = -1;
        String happenTime;
        String packageName;
        String teyeId;
        String eventType;
        String eventSubType;
        String eventId;
        String paraMap;
        String appVersion;
        String systemInfo;
        String activityName;
        String actionName;
        String errorType;
        String errorMessage;
        // An empty or null list returns before beginTransaction. No transaction is opened or ended
        // in that case.
        if (models == null || models.size() == 0) {
            LogUtils.d(TAG, "batchInsert, the newly event list is empty, quit batchInsert.");
            return insertId;
        }
        try {
            // All inserts share one transaction. Without setTransactionSuccessful, the
            // endTransaction in the finally block rolls back every row written so far.
            db.beginTransaction();

            // A second size check, made after the transaction has started. The early return still
            // passes through the finally block, so endTransaction is always paired with
            // beginTransaction.
            if (models.size() != 0) {
                LogUtils.d(TAG, "batchInsert, the newly event list size is:"
                        + models.size() + "\n\r,the list is:" + models);
            } else {
                LogUtils.d(TAG, "batchInsert, the newly event list has been cleared"
                        + ", quit batchInsert transaction.");
                return insertId;
            }

            // Works on a copy so the loop sees a fixed set of models even if lazy inserts append
            // to the shared list during the write. The copy's size also tells how many leading
            // entries to remove later.
            List<MobileEventModel> batchModels = new ArrayList<MobileEventModel>(models);
            for (MobileEventModel mobileEventModel : batchModels) {

                // Retrieve the values of the record and set to MobileEvent Object
                happenTime = mobileEventModel.getHappenTime();
                packageName = mobileEventModel.getPackageName();
                teyeId = mobileEventModel.getTeyeId();
                eventType = mobileEventModel.getEventType();
                eventSubType = mobileEventModel.getEventSubType();
                eventId = mobileEventModel.getEventId();
                paraMap = mobileEventModel.getParaMap();
                appVersion = mobileEventModel.getAppVersion();
                systemInfo = mobileEventModel.getSystemInfo();
                activityName = mobileEventModel.getActivityName();
                actionName = mobileEventModel.getActionName();
                errorType = mobileEventModel.getErrorType();
                errorMessage = mobileEventModel.getErrorMessage();

                ContentValues values = new ContentValues();
                values.put("happenTime", happenTime);
                values.put("packageName", packageName);
                // Every column is copied from the model. The lazy paths shown never call
                // setTeyeId, so this column gets whatever getTeyeId returns for those models.
                values.put("teyeId", teyeId);
                values.put("eventType", eventType);
                values.put("eventSubType", eventSubType);
                values.put("eventId", eventId);
                values.put("paraMap", paraMap);
                values.put("appVersion", appVersion);
                values.put("systemInfo", systemInfo);
                values.put("activityName", activityName);
                values.put("actionName", actionName);
                values.put("errorType", errorType);
                values.put("errorMessage", errorMessage);

                // will clear the list (unless batchInsert failed)
                insertId = db
                        .insert("mobile_event", null,
                                values);
                // One failed insert stops the loop with insertId still -1. That skips both the
                // cache removal and the commit below.
                if (insertId == -1) {
                    break;
                }
            }
            // The loop stops at the first insert that fails. db.insert reports failure by
            // returning -1, not by throwing, and the batched models are removed from the cache and
            // the transaction committed only when every insert succeeded.
            if (insertId != -1) {
                // Removes exactly the entries that were written, counted from the front. For
                // example, if 3 models were copied and a fourth was appended during the loop,
                // subList(0, 3) clears the three written ones and the fourth stays queued for the
                // next flush.
                models.subList(0, batchModels.size()).clear();
                LogUtils.d(TAG, "batchInsert" + " success!," + "insertId:" + insertId);
                // Marking success is what turns the endTransaction in the finally block into a
                // commit. Before this point, every row insert in the loop is provisional.
                db.setTransactionSuccessful();
            } else {
                LogUtils.d(TAG, "batchInsert" + " failed! ," + "insertId:" + insertId);
            }
        } catch (Exception e) {
            // An exception after some inserts leaves the transaction unmarked, so those rows roll
            // back. The cache is untouched, because the removal only runs after a complete loop.
            e.printStackTrace();
        } finally {
            // Always runs, so the transaction is committed or rolled back even on an exception or
            // on the early return above.
            db.endTransaction();
        }
        return insertId;

    }

    @Override
    public void deleteMobileEventById(long startId, long endId) {

        // This repeats the argument check, so an invalid range is logged under this method's own
        // name before any query runs.
        try {
            // the startId and endId can't be less than zero
            if (startId < 0 || endId < 0 || startId > endId) {
                LogUtils.d(TAG, "deleteMobileEventById ,startId or endId can't be less than zero" +
                        " or endId can't less than startId!");
                return;
            }
            // The cursor is only used to count matching rows and is closed at once. A null cursor
            // counts as 0, so nothing is deleted.
            Cursor cursor = queryMobileEventCursorById(startId, endId);
            int count = cursor == null ? 0 : cursor.getCount();
            if (cursor != null) {
                cursor.close();
            }
            if (count <= 0) {
                LogUtils.d(TAG, "no MobileEvent record found between startId "
                        + startId + " and endId " + endId + ", can not delete!");
            } else {
                // Uses the same half-open condition as queryMobileEventCursorById. With startId 10
                // and endId 15, rows 10 to 14 go and row 15 stays.
                int rowNum = db.delete("mobile_event", "_id>=? and _id<? ", new String[] {
                        String.valueOf(startId), String.valueOf(endId)
                });
                if (rowNum != -1) {
                    LogUtils.d(TAG, "deleteMobileEventById" + " success! delete startId:"
                            + startId + ",endId:" + endId);
                } else {
                    LogUtils.d(TAG, "deleteMobileEventById" + " failed! delete startId:"
                            + startId + ",endId:" + endId);
                }
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void deleteMobileEventByDay(String date) {

        try {
            if (date == null) {
                LogUtils.d(TAG, "deleteMobileEventByDay ,date can't be empty!");
                return;
            }

            // The bounds are computed here and also inside queryMobileEventCursorByDay, with the
            // same one-day arithmetic. Both must stay the same so that the count check and the
            // delete match the same rows.
            long dateLong = TimeUtils.stringToTime(date);
            long dateTodayEndLong = dateLong + 24L * 60 * 60 * 1000;
            Cursor cursor = queryMobileEventCursorByDay(date);
            int count = cursor == null ? 0 : cursor.getCount();
            if (cursor != null) {
                cursor.close();
            }
            if (count <= 0) {
                LogUtils.d(TAG, "no MobileEvent record found of date "
                        + date + ", can not delete!");
            } else {
                // Both ends of the day window are inclusive, like the query. A row stamped exactly
                // at the window's end is deleted along with this day.
                int rowNum = db.delete("mobile_event", "happenTime>=? and happenTime<=? ", new String[] {
                        String.valueOf(dateLong), String.valueOf(dateTodayEndLong)
                });
                if (rowNum != -1) {
                    LogUtils.d(TAG, "deleteMobileEventByDay" + " success! delete date:"
                            + date);
                } else {
                    LogUtils.d(TAG, "deleteMobileEventByDay" + " failed! delete date:"
                            + date);
                }
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

    }

    /**
     * @param returnId return id after database operation
     * @param mode_type operation type
     * @param values values to be inserted
     */
    private void LogOperationResult(long returnId, String mode_type, ContentValues values) {
        // SQLiteDatabase.insert returns -1 when the row could not be inserted, so -1 is the only
        // value logged as a failure.
        if (returnId != -1) {
            LogUtils.d(TAG, mode_type + " success!" + " insert values :"
                    + values + "," + "insertId:" + returnId);
        } else {
            LogUtils.d(TAG, mode_type + " failed!" + " insert values :"
                    + values + "," + "insertId:" + returnId);
        }
    }

    /**
     * get app version name using packageManager interface
     * 
     * @return apps current version name
     */
    private String getAppVersionName() {
        // Reads versionName from the PackageInfo that getPackageInfo returns. The constructor
        // calls it once and caches the result in the static appVersion.
        return getPackageInfo().versionName;
    }

    /**
     * get app version code using packageManager interface
     * 
     * @return apps current version code
     */
    @SuppressWarnings("unused")
    private int getAppVersionCode() {
        return getPackageInfo().versionCode;
    }

    /**
     * getPackageInfo
     * 
     * @return PackageInfo, or null if it can't be read
     */
    private PackageInfo getPackageInfo() {
        PackageInfo pi = null;

        try {
            PackageManager pm = mContext.getPackageManager();
            // Looks up the calling app's own package. Any exception is caught and logged, and the
            // method then returns null.
            pi = pm.getPackageInfo(mContext.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return pi;
    }

    @Override
    public List<MobileEventModel> queryRecordDateMobileEvent() {
        return null;
    }

    @Override
    public List<MobileEventModel> queryRecordDateMobileEventByIdSet(Set<Long> idSet) {
        return null;
    }
}
