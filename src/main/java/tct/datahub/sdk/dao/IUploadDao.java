package tct.datahub.sdk.dao;

import android.database.Cursor;

import java.util.List;

import tct.datahub.sdk.models.UploadModel;

/**
 * Upload bookkeeping, looked up both by record date and by start event id.
 */
public interface IUploadDao {

    /**
     * Same as the eight-argument form, without the data string.
     */
    void insertUnique(String day, long startId, String uploadState,
                      int uploadFailTimes, String lastUploadTime, int splitProcess, int uploadFlag);

    void insertUnique(String day, long startId, String uploadState,
                      int uploadFailTimes, String lastUploadTime, int splitProcess, int uploadFlag, String data);

    // query all upload records stored in db
    List<UploadModel> queryUpload();

    // query the upload records of a day
    List<UploadModel> queryUploadByDay(String day);

    List<UploadModel> querySuccessUploadByDate(String startDate, String endDate);

    List<UploadModel> queryFailedUploadByDate(String startDate, String endDate);

    List<UploadModel> queryUploadByStartId(long startId);

    /**
     * Takes a startDate..endDate range plus a failTimes count for filtering.
     */
    List<UploadModel> queryNeedToUploadByDateAndFailTimes(String startDate, String endDate, int failTimes);

    List<UploadModel> querySuccessUpload();

    List<UploadModel> queryFailedUpload();

    List<UploadModel> queryLatestUpload();

    void updateUpload(String day, long startId, String uploadState,
                      int uploadFailTimes, String lastUploadTime, int splitProcess, int uploadFlag);

    /**
     * Same as the seven-argument update, plus a data string.
     */
    void updateUpload(String day, long startId, String uploadState,
                      int uploadFailTimes, String lastUploadTime, int splitProcess, int uploadFlag, String data);

    void insertUploadRecordByStartId(long startId, int uploadFlag, int splitProcess, boolean isSuccess);

    /**
     * Same as above, plus a data string.
     */
    void insertUploadRecordByStartId(long startId, int uploadFlag, int splitProcess, boolean isSuccess, String data);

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

    // delete upload records whose id lies between startId and endId
    void deleteUploadById(long startId, long endId);
}
