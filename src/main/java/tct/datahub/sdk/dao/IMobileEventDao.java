package tct.datahub.sdk.dao;

import android.database.Cursor;
import android.os.Bundle;

import java.util.List;
import java.util.Map;
import java.util.Set;

import tct.datahub.sdk.models.MobileEventModel;

public interface IMobileEventDao {

    // add a platform event
    long insertSystem(String key, String value, String insertType);

    // add a Throwable event
    long insertThrowable(String errorType, String errorMessage, String insertType);

    // add an Activity event
    long insertActivity(String activityName, String actionName, String insertType);

    // add an Activity session event
    long insertActivitySession(String activityName, String actionName, int duration);

    // add a custom event
    long insertEvent(String eventType, Bundle bundle, String insertType);

    /**
     * Map-based counterpart of the Bundle insert, also taking an event subtype and an event id.
     */
    long insertEvent(String eventType, String eventSubType, String eventId, Map<String, Object> map, String insertType);

    /**
     * Takes the same key fields as insertEvent, without an insert type.
     */
    long updateEvent(String eventType, String eventSubType, String eventId, Map<String, Object> map);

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

    // delete events stored in event table whose id is between startId and endId
    void deleteMobileEventById(long startId, long endId);

    // delete events stored in event table which the day is before the recordDate
    void deleteMobileEventByDay(String recordDate);

    // query the newest id of event table
    long queryNewestMobileEventId();

}
