package tct.datahub.sdk.dao;

import android.database.Cursor;
import android.os.Bundle;

import java.util.List;
import java.util.Map;
import java.util.Set;

import tct.datahub.sdk.models.MobileEventModel;

public interface IMobileEventDao {

    // add a platform event
    long insertSystem(String event_type, String key, String value);

    // add a Throwable event
    long insertThrowable(String recordType, String title, String info);

    // add an Activity event
    long insertActivity(String activityName, String sessinoId, String recordType);

    // add an Activity session event
    long insertActivitySession(String activityName, String sessinoId, int position);

    // add a custom event
    long insertEvent(String event_type, Bundle event_kv, String eventId);

    /**
     * Map-based counterpart of the Bundle insert, also taking an event type and a record type.
     */
    long insertEvent(String event_type, String eventType, String eventId, Map<String, Object> params, String recordType);

    /**
     * Takes the same key fields as insertEvent, without a record type.
     */
    long updateEvent(String event_type, String eventType, String eventId, Map<String, Object> params);

    // batch insert events to back db
    void batchInsertAll();

    // query all events stored in db
    List<MobileEventModel> queryMobileEvent();

    List<MobileEventModel> queryMobileEventByDay(String day);

    /**
     * Range query by row id, bounded by startId and endId.
     */
    List<MobileEventModel> queryMobileEventById(long startId, long endId);

    /**
     * Returns an open Cursor that the caller must close.
     */
    Cursor queryMobileEventCursorByDay(String day);

    List<MobileEventModel> queryRecordDateMobileEvent();

    /**
     * Restricts the record-date query to the given ids.
     */
    List<MobileEventModel> queryRecordDateMobileEventByIdSet(Set<Long> recordIds);

    // delete events stored in event table which the id between before mId
    void deleteMobileEventById(long mId, long id);

    // delete events stored in event table which the day is before the recordDate
    void deleteMobileEventByDay(String recordDate);

    // query the newest id of event table
    long queryNewestMobileEventId();

}
