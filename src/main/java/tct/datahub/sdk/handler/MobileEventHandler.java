/*
 * Wraps the mobile-event dao chosen for the configured GP or non-GP variant. Dao query results
 * come back as one JSON string that carries the device time zone and an event list. Writes go to
 * the dao with the insert strategy read at construction. After each write that yields an id, the
 * registered Callback gets that id and a type code from INotifyInsertEvent. Writes made before
 * setCallback is called are stored but never announced.
 */
package tct.datahub.sdk.handler;

import android.content.Context;
import android.os.Bundle;

import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

import tct.datahub.sdk.TctDataHubConstants;
import tct.datahub.sdk.dao.IMobileEventDao;
import tct.datahub.sdk.factory.DaoFactory;
import tct.datahub.sdk.utils.AppConfigSettings;
import tct.datahub.sdk.utils.JsonUtils;
import tct.datahub.sdk.utils.TimeUtils;

public class MobileEventHandler implements INotifyInsertEvent{

    private static final String TAG = "MobileEventHandler";

    /**
     * This field is static, so every constructor overwrites it with its own context's GP setting.
     * Each instance still picks its dao from the value it read in its own constructor.
     */
    private static boolean IS_SDK_GP_VERSION = false;

    /**
     * Read once at construction and passed to most inserts, so an existing instance does not see
     * later config changes.
     */
    private String INSERT_STRATEGY;

    IMobileEventDao mMobileEventDao;

    private Context mContext;

    /**
     * Holds a single observer. setCallback replaces any earlier one, and null turns notifications
     * off, because every write checks for null first.
     */
    Callback mCallback;

    public MobileEventHandler(Context context) {
        mContext = context;
        IS_SDK_GP_VERSION = AppConfigSettings.getInstance(context).isGPVersion();
        INSERT_STRATEGY = AppConfigSettings.getInstance(context).getInsertStrategy();
        mMobileEventDao = DaoFactory.getInstance().getMobileEventDao(IS_SDK_GP_VERSION,
                context);
    }

    public String queryMobileEvent() {
        // Every query method follows this shape. The dao's list is turned into a JSONArray, which
        // is combined with the current time zone under the keys "timeZone" and "eventList" into
        // one JSON string.
        JSONArray jsonarray = JsonUtils.changeMobileEventListToJson(mMobileEventDao.queryMobileEvent());
        return JsonUtils.combineToOneJson("timeZone", TimeUtils.getTimeZone(), "eventList",
                jsonarray);
    }

    public String queryRecordDateMobileEvent() {
        JSONArray jsonarray = JsonUtils.changeMobileEventListToJson(mMobileEventDao.queryRecordDateMobileEvent());
        return JsonUtils.combineToOneJson("timeZone", TimeUtils.getTimeZone(), "eventList",
                jsonarray);
    }

    public String queryMobileEventById(long startId, long endId) {
        JSONArray jsonarray = JsonUtils.changeMobileEventListToJson(mMobileEventDao.queryMobileEventById(startId, endId));
        return JsonUtils.combineToOneJson("timeZone", TimeUtils.getTimeZone(), "eventList",
                jsonarray);
    }

    public String queryRecordDateMobileEventByIdSet(Set<Long> set) {
        JSONArray jsonarray = JsonUtils.changeMobileEventListToJson(mMobileEventDao.queryRecordDateMobileEventByIdSet(set));
        return JsonUtils.combineToOneJson("timeZone", TimeUtils.getTimeZone(), "eventList",
                jsonarray);
    }

    public String queryMobileEventByDay(String day) {
        JSONArray jsonarray = JsonUtils.changeMobileEventListToJson(mMobileEventDao.queryMobileEventByDay(day));
        return JsonUtils.combineToOneJson("timeZone", TimeUtils.getTimeZone(), "eventList",
                jsonarray);
    }

    public long queryNewestMobileEventId() {
        // Returns the dao value with no catch, so a dao failure reaches the caller, unlike the
        // writes below.
        return mMobileEventDao.queryNewestMobileEventId();
    }

    public void insertEvent(String eventType, String eventSubType, String eventId, Map<String, Object> eventMap) {
        // -1 means there is nothing to report. It stays -1 when the dao throws, and a dao that
        // itself returns -1 is not reported either.
        long startId = -1;
        try {
            startId = mMobileEventDao.insertEvent(eventType, eventSubType, eventId, eventMap, INSERT_STRATEGY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mCallback != null && startId != -1) {
            // Only an eventType equal to the TYPE_RECORD_BY_DATE name is reported as NORMAL_FIXED.
            // Null or any other value is reported as NORMAL.
            if (eventType != null && eventType.equals(TctDataHubConstants.TYPE_RECORD_BY_DATE.name())) { //new type by date
                mCallback.onInsertEvent(startId, INSERT_TYPE_EVENT_NORMAL_FIXED);
            }else{
                mCallback.onInsertEvent(startId, INSERT_TYPE_EVENT_NORMAL);
            }
        }
    }


    /**
     * Same flow as the map overload, with the event fields taken from a Bundle. It uses the same
     * NORMAL_FIXED versus NORMAL choice by eventType.
     */
    public void insertEvent(String eventType, Bundle eventBundle){
        long startId = -1;
        try {
            startId = mMobileEventDao.insertEvent(eventType, eventBundle, INSERT_STRATEGY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mCallback != null && startId != -1) {
            if (eventType != null && eventType.equals(TctDataHubConstants.TYPE_RECORD_BY_DATE.name())) { //new type by date
                mCallback.onInsertEvent(startId, INSERT_TYPE_EVENT_NORMAL_FIXED);
            }else{
                mCallback.onInsertEvent(startId, INSERT_TYPE_EVENT_NORMAL);
            }
        }
    }

    /**
     * Updates also notify through onInsertEvent. They classify by eventType in the same way, and
     * no insert strategy is passed.
     */
    public void updateEvent(String eventType,String eventSubType,String eventId,Map<String,Object> eventMap) {
        long startId = -1;
        try {
            // The id the dao returns from the update is what the callback receives as startId.
            startId = mMobileEventDao.updateEvent(eventType, eventSubType, eventId, eventMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mCallback != null && startId != -1) {
            if (eventType != null && eventType.equals(TctDataHubConstants.TYPE_RECORD_BY_DATE.name())) { //new type by date
                mCallback.onInsertEvent(startId, INSERT_TYPE_EVENT_NORMAL_FIXED);
            }else{
                mCallback.onInsertEvent(startId, INSERT_TYPE_EVENT_NORMAL);
            }
        }
    }


    public void insertSystem(String key,String value) {
        long startId = -1;
        try {
            // Every system write is reported with the SYSTEM code, whatever the key is.
            startId = mMobileEventDao.insertSystem(key,value ,INSERT_STRATEGY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mCallback != null && startId != -1) {
            mCallback.onInsertEvent(startId, INSERT_TYPE_EVENT_SYSTEM);
        }
    }

    public void insertThrowable(String errorType,String errorMessage) {
        long startId = -1;
        try {
            // Reported with the THROWABLE code. The error type and message are stored exactly as
            // given.
            startId = mMobileEventDao.insertThrowable(errorType, errorMessage, INSERT_STRATEGY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mCallback != null && startId != -1) {
            mCallback.onInsertEvent(startId, INSERT_TYPE_EVENT_THROWABLE);
        }
    }



    public void insertActivity(String activityName,String actionName) {
        long startId = -1;
        try {
            startId = mMobileEventDao.insertActivity(activityName, actionName, INSERT_STRATEGY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mCallback != null && startId != -1) {
            mCallback.onInsertEvent(startId, INSERT_TYPE_EVENT_ACTIVITY);
        }
    }

    public void insertActivitySession(String activityName,String actionName,int duration) {
        long startId = -1;
        try {
            // Unlike insertActivity, no insert strategy is passed. A session still notifies with
            // the same ACTIVITY code.
            startId = mMobileEventDao.insertActivitySession(activityName, actionName, duration);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mCallback != null && startId != -1) {
            mCallback.onInsertEvent(startId, INSERT_TYPE_EVENT_ACTIVITY);
        }
    }


    public void deleteMobileEventById(long startId, long endId) {
        try {
            // The delete methods print any failure and never call the callback, so the caller
            // cannot tell from here whether rows were removed.
            mMobileEventDao.deleteMobileEventById(startId, endId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteMobileEventByDay(String day) {
        try {
            mMobileEventDao.deleteMobileEventByDay(day);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /* (non-Javadoc)
     * @see tct.datahub.sdk.handler.INotifyInsertEvent#setCallback(tct.datahub.sdk.handler.INotifyInsertEvent.Callback)
     */
    @Override
    public void setCallback(INotifyInsertEvent.Callback callback) {
        mCallback = callback;
    }

}
