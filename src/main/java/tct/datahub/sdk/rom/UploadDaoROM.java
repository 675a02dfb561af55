package tct.datahub.sdk.rom;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;
import java.util.List;

import tct.datahub.sdk.dao.IUploadDao;
import tct.datahub.sdk.models.UploadModel;
import tct.datahub.sdk.utils.Constants;
import tct.datahub.sdk.utils.LogUtils;
import tct.datahub.sdk.utils.TimeUtils;

/**
 * Utils of upload operation in ROM APK case.
 *
 */
public class UploadDaoROM implements IUploadDao {
    /**
     * All reads and writes go through the content resolver at Constants.UPLOAD_URI. Writes treat
     * start_id as the key of a record, while range deletes use the provider's _id instead.
     */
    private static final String TAG = "UploadDaoROM";
    
    private ContentResolver resolver;
    private Context mContext;

    /**
     * The resolver is fetched once here, so every query and write in this class uses the resolver
     * of the context passed in.
     */
    public UploadDaoROM(Context context) {
        this.mContext = context;
        resolver = mContext.getContentResolver();
    }

    /**
     *  get all upload content from dataHub.
     *
     */
    public List<UploadModel> queryUpload() {
        LogUtils.d(TAG, "queryUpload " + getAllUpload(getAllUploadCursor()).toString());
        return getAllUpload(getAllUploadCursor());
    }

    /**
     *  get upload content from dataHub by day.
     *  @param day day of upload
     *
     */
    public List<UploadModel> queryUploadByDay(String day) {
        LogUtils.d(TAG, "queryUploadByDay " + getAllUpload(getUploadCursorByDay(day)).toString());
        return getAllUpload(getUploadCursorByDay(day));
    }

    /**
     *  get failure upload content from dataHub.
     *
     */
    public List<UploadModel> queryFailedUpload() {
        LogUtils.d(TAG, "queryFailedUpload " + getAllUpload(getFailedUploadCursor()).toString());
        return getAllUpload(getFailedUploadCursor());
    }

    /**
     *  get failure upload content from dataHub between startDate and endDate.
     *  @param startDate one date of upload
     *  @param endDate another date of upload
     *
     */
    public List<UploadModel> queryFailedUploadByDate(String startDate, String endDate) {
        LogUtils.d(TAG, "queryFailedUploadByDate " + getAllUpload(getFailedUploadByDateCursor(startDate, endDate)).toString());
        return getAllUpload(getFailedUploadByDateCursor(startDate, endDate));
    }

    /**
     *  get upload content from dataHub between startDate and endDate, which uploadFailTimes not eaual to 0
     *  or the uploadState is not-upload.
     *  @param startDate one date of upload
     *  @param endDate another date of upload
     *  @param failTimes the failTimes the upload has executed
     *
     */
    public List<UploadModel> queryNeedToUploadByDateAndFailTimes(String startDate, String endDate, int failTimes) {
        // A failTimes of zero or less, or an empty date, yields a null cursor, and the caller then
        // gets an empty list rather than null.
        LogUtils.d(TAG, "queryNeedToUploadByDateAndFailTimes " + getAllUpload(getNeedToUploadByDateAndFailTimesCursor(startDate, endDate, failTimes)).toString());
        return getAllUpload(getNeedToUploadByDateAndFailTimesCursor(startDate, endDate, failTimes));
    }

    /**
     *  get latest upload content from dataHub.
     *
     */
    public List<UploadModel> queryLatestUpload() {
        LogUtils.d(TAG, "queryLatestUpload " + getAllUpload(getLatestUploadCursor()).toString());
        return getAllUpload(getLatestUploadCursor());
    }

    /**
     *  get success upload content from dataHub.
     *
     */
    public List<UploadModel> querySuccessUpload() {
        LogUtils.d(TAG, "querySuccessUpload " + getAllUpload(getSuccessUploadCursor()).toString());
        return getAllUpload(getSuccessUploadCursor());
    }

    /**
     *  get upload content from dataHub between startDate and endDate, which uploadState is success.
     *  @param startDate one date of upload
     *  @param endDate another date of upload
     *
     */
    public List<UploadModel> querySuccessUploadByDate(String startDate, String endDate) {
        LogUtils.d(TAG, "querySuccessUploadByDate " + getAllUpload(getSuccessUploadCursorByDate(startDate, endDate)).toString());
        return getAllUpload(getSuccessUploadCursorByDate(startDate, endDate));
    }

    /**
     *  get upload content from dataHub by startId.
     *  @param startId startId of first upload content which index in DataHub database.
     *
     */
    public List<UploadModel> queryUploadByStartId(long startId) {
        // Unlike the other list queries, a negative startId returns null rather than an empty
        // list, so callers must check for null.
        Cursor cursor=null;
        if (startId < 0) {
            LogUtils.d(TAG, "queryUploadByStartId ,startId can't be less than zero !");
            return null;
        }
        try {
            cursor = resolver.query(
                    Constants.UPLOAD_URI,
                    null,
                    "start_id=? ",
                    new String[] { "" + startId }, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If the query throws, the cursor stays null and the result is an empty list.
        List<UploadModel> result = getAllUpload(cursor);
        LogUtils.d(TAG, "queryUploadByStartId " + result.toString());
        return result;
    }

    /**
     *  get upload flag by startId.
     *  @param startId startId of first upload content which index in DataHub database.
     *
     */
    public int queryTaskFlagByStartId(long startId) {
        // Zero is returned for a negative startId, for no matching row and for a swallowed
        // exception, so a stored flag of 0 cannot be told apart from those cases.
        int uploadFlag = 0;
        if (startId < 0) {
            LogUtils.d(TAG, "queryTaskFlagByStartId ,startId can't be less than zero !");
            return uploadFlag;
        }
        try {
            Cursor cursor = resolver.query(
                    Constants.UPLOAD_URI,
                    null,
                    "start_id=? ",
                    new String[] { "" + startId }, null);
            if (cursor != null) {
                cursor.moveToFirst();
                // When several rows share the startId, the loop leaves the flag of the last row
                // read.
                while (!cursor.isAfterLast()) {
                    uploadFlag = cursor.getInt((cursor
                            .getColumnIndex("upload_flag")));
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtils.d(TAG, "queryTaskFlagByStartId " + String.valueOf(uploadFlag));
        return uploadFlag;
    }

    /**
     *  get upload flag by day.
     *  @param day day of upload
     *
     */
    public int queryUploadFlagByDate(String day) {
        // Zero is returned for an empty day, for no matching row and for a failed query alike.
        int uploadFlag = 0;
        if ((day == null) || day.isEmpty()) {
            LogUtils.d(TAG, "queryUploadFlagByDate, date can't be empty!");
            return uploadFlag;
        }
        try {
            Cursor cursor = resolver.query(
                    Constants.UPLOAD_URI,
                    new String[] { "upload_flag" },
                    "day=?",
                    new String[] { day }, null);
            if (cursor != null) {
                cursor.moveToFirst();
                // Only upload_flag is projected, and the last matching row wins when a day has
                // several records.
                while (!cursor.isAfterLast()) {
                    uploadFlag = cursor.getInt((cursor
                            .getColumnIndex("upload_flag")));
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtils.d(TAG, "queryUploadFlagByDate " + String.valueOf(uploadFlag));
        return uploadFlag;
    }

    /**
     *  get upload process by day.
     *  @param day day of upload
     *
     */
    public int queryUploadProcessByDate(String day) {
        int splitProcess = 0;
        if ((day == null) || day.isEmpty()) {
            LogUtils.d(TAG, "queryUploadProcessByDate, date can't be empty!");
            return splitProcess;
        }
        try {
            Cursor cursor = resolver.query(
                    Constants.UPLOAD_URI,
                    new String[] { "split_process" },
                    "day=?",
                    new String[] { day }, null);
            if (cursor != null) {
                cursor.moveToFirst();
                // Same rule as the flag query: the last row for the day decides the result, and 0
                // means no row or a failure.
                while (!cursor.isAfterLast()) {
                    splitProcess = cursor.getInt((cursor
                            .getColumnIndex("split_process")));
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtils.d(TAG, "queryUploadProcessByDate " + String.valueOf(splitProcess));
        return splitProcess;
    }

    /**
     *  get upload content from upload cursor.
     *  @param cursor upload cursor of DataHub
     *
     */
    public List<UploadModel> getAllUpload(Cursor cursor) {
        // The result is never null: a null cursor gives an empty list.
        List<UploadModel> upList = new ArrayList<UploadModel>();
        upList.clear();

        try {
            if (cursor != null) {
                // On an empty cursor moveToFirst leaves isAfterLast true, so the loop does not
                // run.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    UploadModel upload = new UploadModel();
                    upload.set_id(cursor.getLong((cursor
                            .getColumnIndex("_id"))));
                    upload.setStart_id(cursor.getLong((cursor
                            .getColumnIndex("start_id"))));
                    upload.setDay(cursor.getString((cursor
                            .getColumnIndex("day"))));
                    upload.setUpload_state(cursor.getString((cursor
                            .getColumnIndex("upload_state"))));
                    upload.setUpload_fail_times(cursor.getInt((cursor
                            .getColumnIndex("upload_fail_times"))));
                    upload.setLast_upload_time(cursor.getString((cursor
                            .getColumnIndex("last_upload_time"))));
                    upload.setSplit_process(cursor.getInt((cursor
                            .getColumnIndex("split_process"))));
                    upload.setUpload_flag(cursor.getInt((cursor
                            .getColumnIndex("upload_flag"))));

                    upList.add(upload);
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

        return upList;
    }

    /**
     *  get upload cursor from dataHub.
     *
     */
    private Cursor getAllUploadCursor() {
        Cursor byId = null;
        try {
            byId = resolver.query(Constants.UPLOAD_URI, null,
                    null, null, "_id DESC");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return byId;
    }

    /**
     *  get upload cursor from dataHub by day.
     *  @param day day of upload
     *
     */
    private Cursor getUploadCursorByDay(String day) {
        // Null or empty day gives a null cursor, which getAllUpload turns into an empty list.
        if ((day == null) || day.isEmpty()) {
            LogUtils.d(TAG, "getUploadCursorByDay , day can't be empty!");
            return null;
        }
        Cursor byDay = null;
        try {
            byDay = resolver.query(Constants.UPLOAD_URI, null,
                    "day=?",
                    new String[] { day }, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return byDay;
    }

    /**
     *  get latest upload cursor from dataHub.
     *
     */
    private Cursor getLatestUploadCursor() {
        long latestId = -1;
        Cursor all = getAllUploadCursor();
        if (all != null) {
            if (all.moveToFirst()) {
                latestId = all.getLong(all.getColumnIndex("_id"));
            }
            all.close();
        }
        Cursor latestUpload = null;
        try {
            latestUpload = resolver.query(Constants.UPLOAD_URI, null,
                    "_id=?",
                    new String[] { "" + latestId }, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return latestUpload;
    }

    /**
     *  get success upload cursor from dataHub.
     *
     */
    private Cursor getSuccessUploadCursor() {
        Cursor successCursor = null;
        try {
            successCursor = resolver.query(Constants.UPLOAD_URI, null,
                    "upload_state=?",
                    new String[] { "success" }, "_id DESC");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return successCursor;
    }

    /**
     *  get success upload cursor from dataHub between startDate and endDate.
     *  @param startDate one date of upload
     *  @param endDate another date of upload
     *
     */
    private Cursor getSuccessUploadCursorByDate(String startDate, String endDate) {
        // Both bounds are inclusive. They are compared against the stored day values, so they must
        // use the same format as the day that insertUploadRecordByStartId stores from
        // TimeUtils.getCurrentDay.
        if ((startDate == null) || startDate.isEmpty() || (endDate == null) || endDate.isEmpty()) {
            LogUtils.d(TAG, "getSuccessUploadCursorByDate ,date can't be empty!");
            return null;
        }
        Cursor successCursorByDate = null;
        try {
            successCursorByDate = resolver.query(Constants.UPLOAD_URI, null,
                    "day>=? and "
                            + "day<=? and "
                            + "upload_state=?",
                    new String[] { startDate, endDate, "success" }, "day DESC");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return successCursorByDate;
    }

    /**
     *  get failure upload cursor from dataHub where uploadState like %fail%.
     *
     */
    private Cursor getFailedUploadCursor() {
        Cursor failCursor = null;
        try {
            failCursor = resolver.query(Constants.UPLOAD_URI, null,
                    "upload_state like?",
                    new String[] { "%fail%" }, "day DESC");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return failCursor;
    }

    /**
     *  get failure upload cursor from dataHub between startDate and endDate where uploadState like %fail%.
     *  @param startDate one date of upload
     *  @param endDate another date of upload
     *
     */
    private Cursor getFailedUploadByDateCursor(String startDate, String endDate) {
        if ((startDate == null) || startDate.isEmpty() || (endDate == null) || endDate.isEmpty()) {
            LogUtils.d(TAG, "getFailedUploadByDateCursor, date can't be empty!");
            return null;
        }
        Cursor failCursorByDate = null;
        try {
            // The day bounds are inclusive at both ends, and results are newest day first.
            failCursorByDate = resolver.query(
                    Constants.UPLOAD_URI,
                    null,
                    "day>=? and "
                            + "day<=?" + " and "
                            + "upload_state like?",
                    new String[] { startDate, endDate,
                            "%fail%" }, "day DESC");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return failCursorByDate;
    }
    
    /**
     *  get upload content from dataHub between startDate and endDate, which uploadFailTimes not eaual to 0
     *  or the uploadState is not-upload.
     *  @param startDate one date of upload
     *  @param endDate another date of upload
     *  @param failTimes the failTimes the upload has executed
     *
     */
    private Cursor getNeedToUploadByDateAndFailTimesCursor(String startDate, String endDate, int failTimes) {
        if (failTimes <= 0) {
            LogUtils.d(TAG, "getNeedToUploadByDateAndFailTimesCursor ,failTimes can't less or equals zero!");
            return null;
        }
        if ((startDate == null) || startDate.isEmpty() || (endDate == null) || endDate.isEmpty()) {
            LogUtils.d(TAG, "getNeedToUploadByDateAndFailTimesCursor ,date can't be empty!");
            return null;
        }
        Cursor cursorByDateAndFailTimes = null;
        try {
            // SQL binds AND tighter than OR. Rows match when they are failed with 1 to failTimes
            // failures inside the date range, or when they are "not-upload" inside the date range,
            // whatever their fail count. For example, failTimes = 3 admits failed rows with 1, 2
            // or 3 failures, plus every not-upload row in range.
            cursorByDateAndFailTimes = resolver.query(
                    Constants.UPLOAD_URI,
                    null,
                    "upload_fail_times>? and "
                    + "upload_fail_times<=? and "
                    + "upload_state like?" + " and "
                    + "day>=?" + " and "
                    + "day<=?" + " or "
                    + "upload_state=?" + " and "
                    + "day>=?" + " and "
                    + "day<=?",
                    new String[] { "0", "" + failTimes, "%fail%", startDate,
                            endDate, "not-upload", startDate, endDate }, "_id DESC");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursorByDateAndFailTimes;
    }

    /**
     *  inset upload content record into dataHub by startId.
     *  @param startId startId of new upload content
     *  @param uploadFlag flag of upload
     *  @param splitProcess process of upload
     *  @param isSuccess success state of upload
     *
     */
    public void insertUploadRecordByStartId(long startId, int uploadFlag, int splitProcess, boolean isSuccess) {
        // Day and time are taken now. The fail count is always written as 0, so recording an
        // existing startId resets its fail count and moves it to today.
        try {
            String lastUploadTime = TimeUtils.getCurrentSecond();
            // The state is only ever "success" or "failed" from this path.
            insertUnique(TimeUtils.getCurrentDay(), startId, isSuccess ? "success" : "failed", 0,
                    lastUploadTime, splitProcess, uploadFlag);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     *  inset upload content into dataHub.
     *  @param cv ContentValues which will be insert
     *
     */
    private void insertUpload(ContentValues cv) {
        try {
            resolver.insert(Constants.UPLOAD_URI, cv);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     *  inset upload content into dataHub.
     *  @param day day of upload
     *  @param startId startId of first upload content which index in DataHub database
     *  @param uploadState state of upload
     *  @param uploadFailTimes fail time of upload
     *  @param lastUploadTime last upload time of upload
     *  @param splitProcess process of upload
     *  @param uploadFlag flag of upload
     *
     */
    private void insertUpload(String day, long startId, String uploadState, int uploadFailTimes,
            String lastUploadTime, int splitProcess, int uploadFlag) {
        // Null strings are stored as empty strings, so queries by day or state never meet a null
        // in these columns.
        String day1 = day;
        String uploadState1 = uploadState;
        String lastUploadTime1 = lastUploadTime;
        if (day == null) {
            day1 = "";
        }

        if (uploadState == null) {
            uploadState1 = "";
        }

        if (lastUploadTime == null) {
            lastUploadTime1 = "";
        }

        ContentValues cv = new ContentValues();
        cv.put("day", day1);
        cv.put("start_id", startId);
        cv.put("upload_state", uploadState1);
        cv.put("upload_fail_times", uploadFailTimes);
        cv.put("last_upload_time", lastUploadTime1);
        cv.put("split_process", splitProcess);
        cv.put("upload_flag", uploadFlag);

        try {
            LogUtils.d(TAG, "insertUpload,insert values:" + cv);
            resolver.insert(Constants.UPLOAD_URI, cv);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     *  inset unique upload content into dataHub
     *  if upload content is exists, this method will update upload content in dataHub
     *  @param day day of upload
     *  @param startId startId of first upload content which index in DataHub database
     *  @param uploadState state of upload
     *  @param uploadFailTimes fail time of upload
     *  @param lastUploadTime last upload time of upload
     *  @param splitProcess process of upload
     *  @param uploadFlag flag of upload
     *
     */
    public void insertUnique(String day, long startId, String uploadState, int uploadFailTimes,
            String lastUploadTime, int splitProcess, int uploadFlag) {
        // A negative startId is ignored silently, and nothing is written.
        if (startId < 0) {
            LogUtils.d(TAG, "insertUpload, start_id can't be less than zero !");
            return;
        }

        // This lookup is outside any try block, so a provider exception here reaches the caller.
        // insertUploadRecordByStartId catches only SQLiteException.
        Cursor cursor = resolver.query(
                Constants.UPLOAD_URI,
                null,
                "start_id=?",
                new String[] { "" + startId }, null);
        // An existing row with this startId is rewritten in full; otherwise a new row is inserted.
        boolean exists = (cursor != null) && (cursor.getCount() > 0);
        if (cursor != null) {
            cursor.close();
        }
        if (exists) {
            LogUtils.d(TAG, "start_id " + startId + " already exists,update this record!");
            updateUpload(day, startId, uploadState, uploadFailTimes, lastUploadTime, splitProcess, uploadFlag);
        } else {
            insertUpload(day, startId, uploadState, uploadFailTimes, lastUploadTime, splitProcess, uploadFlag);
        }
    }

    /**
     *  update upload content into dataHub
     *  @param cv ContentValues which will be update
     *
     */
    private void updateUpload(ContentValues cv) {
        // No selection is passed, so the update is not narrowed to any row.
        try {
            resolver.update(Constants.UPLOAD_URI, cv,null,null);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     *  update upload content into dataHub
     *  @param day day of upload
     *  @param startId startId of first upload content which index in DataHub database
     *  @param uploadState state of upload
     *  @param uploadFailTimes fail time of upload
     *  @param lastUploadTime last upload time of upload
     *  @param splitProcess process of upload
     *  @param uploadFlag flag of upload
     *
     */
    public void updateUpload(String day, long startId, String uploadState, int uploadFailTimes,
            String lastUploadTime, int splitProcess, int uploadFlag) {
        // Every column is written, so any field the caller passes as default replaces the stored
        // value rather than keeping it.
        String day1 = day;
        String uploadState1 = uploadState;
        String lastUploadTime1 = lastUploadTime;
        if (day == null) {
            day1 = "";
        }

        if (uploadState == null) {
            uploadState1 = "";
        }

        if (lastUploadTime == null) {
            lastUploadTime1 = "";
        }

        ContentValues cv = new ContentValues();
        cv.put("day", day1);
        cv.put("start_id", startId);
        cv.put("upload_state", uploadState1);
        cv.put("upload_fail_times", uploadFailTimes);
        cv.put("last_upload_time", lastUploadTime1);
        cv.put("split_process", splitProcess);
        cv.put("upload_flag", uploadFlag);

        try {
            LogUtils.d(TAG, "updateUpload,update values:" + cv);
            // Only rows whose start_id equals the given id are changed.
            resolver.update(Constants.UPLOAD_URI, cv, "start_id=? ",
                    new String[] { "" + startId });
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     *  inset upload content record into dataHub by startId.
     *  @param startId startId of new upload content
     *  @param uploadFlag flag of upload
     *  @param splitProcess process of upload
     *  @param isSuccess success state of upload
     *  @param data serial data of upload
     *
     */
    public void insertUploadRecordByStartId(long startId, int uploadFlag, int splitProcess, boolean isSuccess, String data) {
        // Same as the variant without data, but the data column is also written on both insert and
        // update.
        try {
            String lastUploadTime = TimeUtils.getCurrentSecond();
            insertUnique(TimeUtils.getCurrentDay(), startId, isSuccess ? "success" : "failed", 0,
                    lastUploadTime, splitProcess, uploadFlag,data);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     *  inset upload content into dataHub.
     *  @param day day of upload
     *  @param startId startId of first upload content which index in DataHub database
     *  @param uploadState state of upload
     *  @param uploadFailTimes fail time of upload
     *  @param lastUploadTime last upload time of upload
     *  @param splitProcess process of upload
     *  @param uploadFlag flag of upload
     *  @param data serial data of upload
     *
     */
    private void insertUpload(String day, long startId, String uploadState, int uploadFailTimes,
            String lastUploadTime, int splitProcess, int uploadFlag, String data) {
        // Only day, state and time are turned from null into empty strings. A null data is put as
        // is.
        String day1 = day;
        String uploadState1 = uploadState;
        String lastUploadTime1 = lastUploadTime;
        if (day == null) {
            day1 = "";
        }

        if (uploadState == null) {
            uploadState1 = "";
        }

        if (lastUploadTime == null) {
            lastUploadTime1 = "";
        }

        ContentValues cv = new ContentValues();
        cv.put("day", day1);
        cv.put("start_id", startId);
        cv.put("upload_state", uploadState1);
        cv.put("upload_fail_times", uploadFailTimes);
        cv.put("last_upload_time", lastUploadTime1);
        cv.put("split_process", splitProcess);
        cv.put("upload_flag", uploadFlag);
        // Unlike the other fields, data is not replaced when null.
        cv.put("data", data);

        try {
            LogUtils.d(TAG, "insertUpload,insert values:" + cv);
            resolver.insert(Constants.UPLOAD_URI, cv);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     *  inset unique upload content into dataHub
     *  if upload content is exists, this method will update upload content in dataHub
     *  @param day day of upload
     *  @param startId startId of first upload content which index in DataHub database
     *  @param uploadState state of upload
     *  @param uploadFailTimes fail time of upload
     *  @param lastUploadTime last upload time of upload
     *  @param splitProcess process of upload
     *  @param uploadFlag flag of upload
     *  @param data serial data of upload
     *
     */
    public void insertUnique(String day, long startId, String uploadState, int uploadFailTimes,
            String lastUploadTime, int splitProcess, int uploadFlag, String data) {
        // Same check-then-write rule as insertUnique without data: update when a row with this
        // startId exists, otherwise insert.
        if (startId < 0) {
            LogUtils.d(TAG, "insertUpload, start_id can't be less than zero !");
            return;
        }

        Cursor cursor = resolver.query(
                Constants.UPLOAD_URI,
                null,
                "start_id=?",
                new String[] { "" + startId }, null);
        boolean exists = (cursor != null) && (cursor.getCount() > 0);
        if (cursor != null) {
            cursor.close();
        }
        if (exists) {
            LogUtils.d(TAG, "start_id " + startId + " already exists,update this record!");
            updateUpload(day, startId, uploadState, uploadFailTimes, lastUploadTime, splitProcess, uploadFlag, data);
        } else {
            insertUpload(day, startId, uploadState, uploadFailTimes, lastUploadTime, splitProcess, uploadFlag, data);
        }
    }

    /**
     *  update upload content into dataHub
     *  @param day day of upload
     *  @param startId startId of first upload content which index in DataHub database
     *  @param uploadState state of upload
     *  @param uploadFailTimes fail time of upload
     *  @param lastUploadTime last upload time of upload
     *  @param splitProcess process of upload
     *  @param uploadFlag flag of upload
     *  @param data serial data of upload
     *
     */
    public void updateUpload(String day, long startId, String uploadState, int uploadFailTimes,
            String lastUploadTime, int splitProcess, int uploadFlag, String data) {
        // As with the shorter overload, every column, data included, replaces what is stored for
        // this startId.
        String day1 = day;
        String uploadState1 = uploadState;
        String lastUploadTime1 = lastUploadTime;
        if (day == null) {
            day1 = "";
        }

        if (uploadState == null) {
            uploadState1 = "";
        }

        if (lastUploadTime == null) {
            lastUploadTime1 = "";
        }

        ContentValues cv = new ContentValues();
        cv.put("day", day1);
        cv.put("start_id", startId);
        cv.put("upload_state", uploadState1);
        cv.put("upload_fail_times", uploadFailTimes);
        cv.put("last_upload_time", lastUploadTime1);
        cv.put("split_process", splitProcess);
        cv.put("upload_flag", uploadFlag);
        cv.put("data", data);

        try {
            LogUtils.d(TAG, "updateUpload,update values:" + cv);
            resolver.update(Constants.UPLOAD_URI, cv, "start_id=? ",
                    new String[] { "" + startId });
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     *  delete upload content by _id range.
     *  @param startId startId of first upload content
     *  @param endId endId of last upload content
     *
     */
    public void deleteUploadById(long startId, long endId) {
        // startId equal to endId passes this check but selects nothing, because the range below is
        // half-open.
        if ((startId < 0) || (endId < 0) || (startId > endId)) {
            LogUtils.d(TAG,
                    "deleteUploadById ,startId or endId can't be less than zero or endId can't less than startId!");
            return;
        }
        try {
            // The range is [startId, endId) over _id. For example, startId 3 and endId 7 covers
            // _id 3, 4, 5 and 6.
            Cursor cursor = resolver.query(
                    Constants.UPLOAD_URI,
                    null,
                    "_id>=? and "
                            + "_id<? ",
                    new String[] { "" + startId, "" + endId },
                    "_id DESC");
            if ((cursor != null) && (cursor.getCount() > 0)) {

                // The delete uses the same selection and arguments as the check above, so it
                // removes exactly the rows that were counted.
                resolver.delete(Constants.UPLOAD_URI,
                        "_id>=? and "
                                + "_id<? ",
                        new String[] { "" + startId, "" + endId });

                LogUtils.d(TAG, "deleteUploadById failed! delete startId:" + startId +",endId:" + endId);
            } else {
                LogUtils.d(TAG, "no Upload record found between startId " + startId
                        + " and endId " + endId + ", can not delete!");
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     *  delete upload content by day.
     *  @param day day of upload
     *  
     */
    private void deleteUploadByDay(String day) {
        // Null or empty day is rejected before any query, so this method never deletes with an
        // empty selection.
        if ((day == null) || day.isEmpty()) {
            LogUtils.d(TAG, "deleteUploadByDay , date can't be empty!");
            return;
        }
        try {
            Cursor cursor = getUploadCursorByDay(day);
            // The delete runs only when at least one row for that exact day value exists.
            if ((cursor != null) && (cursor.getCount() > 0)) {

                resolver.delete(Constants.UPLOAD_URI, "day=?",
                        new String[] { day });

                LogUtils.d(TAG, "deleteUploadByDay failed! delete date:" + day);
            } else {
                LogUtils.d(TAG, "no Upload record found of date " + day + ", can not delete!");
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     *  delete all upload content.
     *
     */
    private void deleteUpload() {
        try {
            // A null selection removes every upload record.
            resolver.delete(Constants.UPLOAD_URI, null, null);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

}
