/*
 * Holds the database file name, the table names, the CREATE TABLE statements and a few queries on
 * the upload and event tables. Every CREATE uses "if not exists", so running it again on an
 * existing table does nothing. The two event tables share one column layout, with every field
 * typed as text, duration included.
 */
package tct.datahub.sdk.db;

/**
 *数据库相关sql语句
 */
public final class SQLStatement {

    public static final String DBName = "tctdatahub.db";

    public static final String TABLE_NAME_MOBILE_EVENT = "mobile_event";
    public static final String TABLE_NAME_MOBILE_EVENT_RECORD_BY_DATE = "mobile_event_record_by_date";
    public static final String CREATE_TABLE_MOBILE_EVENT = "create table if not exists mobile_event("
            + "_id integer primary key autoincrement,"
            + "happenTime text,"
            + "packageName text,"
            + "teyeId text,"
            + "eventType text,"
            + "eventSubType text,"
            + "eventId text,"
            + "paraMap text,"
            + "appVersion text,"
            + "systemInfo text,"
            + "activityName text,"
            + "actionName text,"
            + "duration text,"
            + "errorType text,"
            + "errorMessage text)";

    /**
     * Same columns as mobile_event; DatabaseHelper creates and drops both tables together.
     */
    public static final String CREATE_TABLE_MOBILE_EVENT_RECORD_BY_DATE = "create table if not exists mobile_event_record_by_date("
            + "_id integer primary key autoincrement,"
            + "happenTime text,"
            + "packageName text,"
            + "teyeId text,"
            + "eventType text,"
            + "eventSubType text,"
            + "eventId text,"
            + "paraMap text,"
            + "appVersion text,"
            + "systemInfo text,"
            + "activityName text,"
            + "actionName text,"
            + "duration text,"
            + "errorType text,"
            + "errorMessage text)";

    public static final String TABLE_NAME_UPLOAD = "upload";
    /**
     * The AddUpload insert below fills every column here except _id, which SQLite assigns.
     */
    public static final String CREATE_TABLE_UPLOAD_RECORD = "create table if not exists upload("
            + "_id integer primary key autoincrement,"
            + "start_id bigint,"
            + "day text,"
            + "upload_state text,"
            + "upload_fail_times integer,"
            + "last_upload_time text,"
            + "split_process integer," // 是否split record
            + "upload_flag integer)";

    public static final String TABLE_NAME_COMMON = "common";
    public static final String CREATE_TABLE_COMMON = "create table if not exists common("
            + "_id integer primary key autoincrement,"
            + "teyeId text,"
            + "dataHubSdkType text)";


    /**
     * Yields at most one row, the highest _id in mobile_event, or no row when the table is empty.
     */
    public static final String getNewestMobileEventId = "select _id from mobile_event order by _id desc limit 1";

    /**
     * "Latest" means highest _id, so this follows insertion order and not the day or
     * last_upload_time columns.
     */
    public static final String GetLatestUpload = "select * from upload order by _id desc limit 1";
    /**
     * The single placeholder is bound to an upload _id; since _id is the primary key, at most one
     * row matches.
     */
    public static final String GetOneUpload = "select * from upload where _id = ?";
    public static final String GetAllUpload = "select * from upload";
    /**
     * The seven placeholders bind in the column order written here, with day first and then
     * start_id, which is not the CREATE order, so callers must bind in this order.
     */
    public static final String AddUpload = "insert into upload(day,"
            + "start_id,upload_state,upload_fail_times,last_upload_time,split_process,upload_flag)values("
            + "?,?,?,?,?,?,?)";
}
