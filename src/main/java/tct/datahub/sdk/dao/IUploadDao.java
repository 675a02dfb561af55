package tct.datahub.sdk.dao;

import android.database.Cursor;

import java.util.List;

import tct.datahub.sdk.models.UploadModel;

/**
 * Upload bookkeeping, looked up both by record date and by start event id.
 */
public interface IUploadDao {

    /**
     * Same as the eight-argument form, without the kvStr string.
     */
    void insertUnique(String recordDate, long mCurrentId, String taskName,
                      int flags, String contentKey, int processAction, int progress);

    void insertUnique(String recordDate, long mCurrentId, String taskName,
                      int flags, String contentKey, int processAction, int progress, String kvStr);

    // query all upload records stored in db
    List<UploadModel> queryUpload();

    // query the upload records of a day
    List<UploadModel> queryUploadByDay(String day);

    List<UploadModel> querySuccessUploadByDate(String begin, String end);

    List<UploadModel> queryFailedUploadByDate(String begin, String end);

    List<UploadModel> queryUploadByStartId(long startId);

    /**
     * Takes a begin..end date range plus a times count for filtering.
     */
    List<UploadModel> queryNeedToUploadByDateAndFailTimes(String begin, String end, int times);

    List<UploadModel> querySuccessUpload();

    List<UploadModel> queryFailedUpload();

    List<UploadModel> queryLatestUpload();

    void updateUpload(String recordData, long mCurrentId, String taskName,
                      int flags, String contentKey, int processAction, int progress);

    /**
     * Same as the seven-argument update, plus a failReason string.
     */
    void updateUpload(String recordData, long mCurrentId, String taskName,
                      int flags, String contentKey, int processAction, int progress, String failReason);

    /**
     * Here failReason is a boolean, unlike the String failReason passed to updateUpload.
     */
    void insertUploadRecordByStartId(long startId, int times, int processAction, boolean failReason);

    /**
     * Same as above, plus a failStatus string.
     */
    void insertUploadRecordByStartId(long startId, int times, int processAction, boolean failReason, String failStatus);

    // read all upload records from the cursor
    List<UploadModel> getAllUpload(Cursor cursor);

    /**
     * Returns the stored flag for one record date as an int.
     */
    int queryUploadFlagByDate(String recordDate);

    int queryUploadProcessByDate(String recordDate);

    /**
     * Same lookup as queryUploadFlagByDate, keyed by start id instead of date.
     */
    int queryTaskFlagByStartId(long startId);

    // delete upload records whose id lies between mId and id
    void deleteUploadById(long mId, long id);
}
