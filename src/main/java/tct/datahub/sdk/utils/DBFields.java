/*
 * Column and JSON key names shared by the storage and serialization code. JsonUtils uses them as
 * the keys of the objects it builds for upload records and mobile events.
 */
package tct.datahub.sdk.utils;

public class DBFields {
    
    public static final String PACKAGENAME = "packageName";
    public static final String HAPPENTIME = "happenTime";
    public static final String UPLOAD_FAIL_TIMES = "upload_fail_times";
    public static final String LAST_UPLOAD_TIME = "last_upload_time";
    public static final String START_ID = "start_id";
    public static final String SELECT_CONTENT = "select_content";
    public static final String DATA = "data";
    /**
     * "_id" follows the Android convention for a row-id column in cursors and providers.
     */
    public static final String ID = "_id";
    public static final String ACTIONNAME = "actionName";
    public static final String ACTIVITYNAME = "activityName";
    public static final String DATAHUBSDKTYPE = "dataHubSdkType";
    public static final String DURATION  = "duration";
    public static final String APPVERSION  = "appVersion";
    public static final String EVENTSUBTYPE = "eventSubType";
    public static final String EVENTID = "eventId";
    public static final String SYSTEMINFO = "systemInfo"; 
    public static final String PARAMAP = "paraMap";
    public static final String ERRORMESSAGE = "errorMessage";
    public static final String ERRORTYPE = "errorType";
    
    /**
     * Fields of upload records, written by JsonUtils.changeUploadListToJson together with ID,
     * START_ID, DATA and the upload time and failure fields.
     */
    public static final String DAY = "day";
    public static final String EVENTLIST = "eventList";
    public static final String SPLIT_PROCESS = "split_process";
    public static final String UPLOAD_FLAG = "upload_flag";
    public static final String UPLOAD_STATE = "upload_state";
    
    /**
     * Fields of mobile events; TEYEID matches the tag name that AppConfigSettings uses in the
     * teyeId XML file.
     */
    public static final String EVENTTYPE = "eventType";
    public static final String TEYEID = "teyeId";
    public static final String TIMEZONE = "timeZone";

    public static final String CONTENT_TYPE = "content_type";
    public static final String ITEM_ID = "item_id";
}
