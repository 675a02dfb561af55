/*
 * Delegates upload-record reads and writes to the upload dao chosen for the configured GP or
 * non-GP variant. Reads hand back the dao's result unchanged and do no exception handling, so a
 * dao failure on a read reaches the caller. Writes return normally whatever happens. Each write
 * has a second form that takes a trailing data string.
 */
package tct.datahub.sdk.handler;

import android.content.Context;

import java.util.List;

import tct.datahub.sdk.dao.IUploadDao;
import tct.datahub.sdk.factory.DaoFactory;
import tct.datahub.sdk.models.UploadModel;
import tct.datahub.sdk.utils.AppConfigSettings;

/**
 * Upload handler wrapping the upload dao; write errors are caught and printed.
 */
public class UploadHandler {

    /**
     * This field is static, so each constructor overwrites it with its own context's GP setting.
     * It is only used at construction to pick the dao.
     */
    private static boolean IS_SDK_GP_VERSION = false;

    private AppConfigSettings mAppConfigSettings;

    /**
     * Chosen once in the constructor and used by every method. Config changes made afterwards do
     * not switch an existing handler to another dao.
     */
    private IUploadDao mUploadDao;

    public UploadHandler(Context context) {
        /* set config params */
        mAppConfigSettings = AppConfigSettings.getInstance(context);
        IS_SDK_GP_VERSION = mAppConfigSettings.isGPVersion();
        /* set dao */
        mUploadDao = DaoFactory.getInstance().getUploadDao(IS_SDK_GP_VERSION, context);
    }

    public List<UploadModel> queryUpload() {
        // No catch here or in any other query, so an exception from the dao propagates to the
        // caller.
        return mUploadDao.queryUpload();
    }

    public int queryTaskFlagByStartId(long startId) {
        return mUploadDao.queryTaskFlagByStartId(startId);
    }

    public List<UploadModel> queryUploadByStartId(long startId) {
        return mUploadDao.queryUploadByStartId(startId);
    }

    public List<UploadModel> queryUploadByDay(String day) {
        return mUploadDao.queryUploadByDay(day);
    }

    public List<UploadModel> queryLatestUpload() {
        return mUploadDao.queryLatestUpload();
    }

    public List<UploadModel> queryNeedToUploadByDateAndFailTimes(String day, String today, int failTimes) {
        // The day, today and failTimes values go to the dao in this order. The dao decides how
        // they filter the rows.
        return mUploadDao.queryNeedToUploadByDateAndFailTimes(day, today, failTimes);
    }

    public List<UploadModel> querySuccessUpload() {
        return mUploadDao.querySuccessUpload();
    }

    public List<UploadModel> querySuccessUploadByDate(String startDay, String endDay) {
        return mUploadDao.querySuccessUploadByDate(startDay, endDay);
    }

    public List<UploadModel> queryFailedUpload() {
        return mUploadDao.queryFailedUpload();
    }

    public List<UploadModel> queryFailedUploadByDate(String startDay, String endDay) {
        return mUploadDao.queryFailedUploadByDate(startDay, endDay);
    }

    public int queryUploadFlagByDate(String day) {
        return mUploadDao.queryUploadFlagByDate(day);
    }

    public int queryUploadProcessByDate(String day) {
        return mUploadDao.queryUploadProcessByDate(day);
    }

    public void insertUploadRecordByStartId(long startId, int uploadFlag, int splitProcess, boolean isSuccess) {
        try {
            // Passes the start id, both flags and isSuccess straight to the dao. This overload
            // stores no data string.
            mUploadDao.insertUploadRecordByStartId(startId, uploadFlag, splitProcess, isSuccess);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void insertUpload(String day, long startId, String uploadState, int uploadFailTimes, String lastUploadTime,
            int splitProcess, int uploadFlag) {
        try {
            // Makes the same dao call with the same arguments as insertUnique below, so the two
            // methods behave the same. Any uniqueness rule lives in the dao's insertUnique.
            mUploadDao.insertUnique(day, startId, uploadState, uploadFailTimes, lastUploadTime, splitProcess, uploadFlag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void insertUnique(String day, long startId, String uploadState, int uploadFailTimes, String lastUploadTime,
            int splitProcess, int uploadFlag) {
        try {
            mUploadDao.insertUnique(day, startId, uploadState, uploadFailTimes, lastUploadTime, splitProcess, uploadFlag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateUpload(String day, long startId, String uploadState, int uploadFailTimes, String lastUploadTime,
            int splitProcess, int uploadFlag) {
        try {
            // Arguments go in the same order as for the inserts. The dao decides which of them
            // selects the row to update.
            mUploadDao.updateUpload(day, startId, uploadState, uploadFailTimes, lastUploadTime, splitProcess, uploadFlag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * Variants carrying a data string
     */
    public void insertUploadRecordByStartId(long startId, int uploadFlag, int splitProcess, boolean isSuccess,
            String data) {
        try {
            mUploadDao.insertUploadRecordByStartId(startId, uploadFlag, splitProcess, isSuccess, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The data variants mirror the methods above and pass the data to the dao as the extra last
     * argument.
     */
    public void insertUpload(String day, long startId, String uploadState, int uploadFailTimes, String lastUploadTime,
            int splitProcess, int uploadFlag, String data) {
        try {
            // This also calls insertUnique, matching the insertUpload without data.
            mUploadDao.insertUnique(day, startId, uploadState, uploadFailTimes, lastUploadTime, splitProcess, uploadFlag,
                    data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void insertUnique(String day, long startId, String uploadState, int uploadFailTimes, String lastUploadTime,
            int splitProcess, int uploadFlag, String data) {
        try {
            mUploadDao.insertUnique(day, startId, uploadState, uploadFailTimes, lastUploadTime, splitProcess, uploadFlag,
                    data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateUpload(String day, long startId, String uploadState, int uploadFailTimes, String lastUploadTime,
            int splitProcess, int uploadFlag, String data) {
        try {
            // A failed update leaves the stored row unchanged and only prints a trace. From this
            // class, the only way to confirm the change is to read the row back, for example with
            // queryUploadByStartId or queryUploadByDay.
            mUploadDao.updateUpload(day, startId, uploadState, uploadFailTimes, lastUploadTime, splitProcess, uploadFlag,
                    data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
