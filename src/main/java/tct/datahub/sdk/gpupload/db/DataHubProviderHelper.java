/*
 * Offers static helpers that forward to the UploadSdkManager singleton for mobile events and
 * upload records. Upload records come back as UploadModel lists and are turned into lists of
 * distinct day strings in query order, or into fail counts. New outcomes are stored through
 * insertUnique with a fail count built from any existing record. Record lookups by day or start id
 * only count when exactly one record matches. The debug methods print query results to a
 * PrintWriter.
 */
package tct.datahub.sdk.gpupload.db;

import android.content.Context;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import tct.datahub.sdk.gpupload.utils.TimeUtils;
import tct.datahub.sdk.gpupload.utils.TimerLog;
import tct.datahub.sdk.internal.UploadSdkManager;
import tct.datahub.sdk.models.UploadModel;

public class DataHubProviderHelper {
    private static final String TAG = "DataHubProviderHelper";

    public DataHubProviderHelper() {
    }

    public static String queryFixedRec(Context context) {
        return UploadSdkManager.getInstance(context).queryRecordDateMobileEvent();
    }

    public static String queryEventByDay(Context context, String day) {
        return UploadSdkManager.getInstance(context).queryMobileEventByDay(day);
    }

    /**
     * Makes the same manager call as queryMobileEventById below, so both names reach the same
     * id-range query.
     */
    public static String queryEventById(Context context, long minId, long maxId) {
        return UploadSdkManager.getInstance(context).queryMobileEventById(minId, maxId);
    }

    public static String queryMobileEventById(Context context, long minId, long maxId) {
        return UploadSdkManager.getInstance(context).queryMobileEventById(minId, maxId);
    }

    public static void deleteMobileEventById(Context context, long minId, long maxId) {
        UploadSdkManager.getInstance(context).deleteMobileEventById(minId, maxId);
    }

    /**
     * Returns -1 unless exactly one upload record exists for the day; for example, two records for
     * the same day also give -1.
     */
    public static int queryFailedTimes(Context context, String day) {
        int failTimes = -1;
        List<UploadModel> models = UploadSdkManager.getInstance(context).queryUploadByDay(day);
        if (models != null && models.size() == 1) {
            failTimes = models.get(0).getUpload_fail_times();
        }

        return failTimes;
    }

    /**
     * Returns -1 for any arguments without querying the manager; the next two methods do the same.
     */
    public static int queryTaskFlag(Context context, String day) {
        return -1;
    }

    public static int queryTaskFlagByStartId(Context context, long startId) {
        return -1;
    }

    public static int queryUploadProcess(Context context, String day) {
        return -1;
    }

    /**
     * Collects the distinct days of records that the manager reports as still to upload within the
     * date range and fail-time limit. Example: models for days A, A, B give [A, B]. Null models or
     * days are skipped, and a null result gives an empty list.
     */
    public static List<String> queryFailedAndUnUploadByDate(Context context, String startDate, String endDate,final int maxFailTimes) {
        List<String> unUploads = new ArrayList<String>();
        TimerLog.d(TAG, "[queryFailedAndUnploadByDate]: " + "startDate=" + startDate
                + ", endDate=" + endDate);

        List<UploadModel> queryModels = UploadSdkManager.getInstance(context)
                .queryNeedToUploadByDateAndFailTimes(startDate, endDate, maxFailTimes);

        if (queryModels != null) {
            TimerLog.d(TAG, "[queryFailedAndUnploadByDate]: "
                    +" queryModels=" + queryModels.size());
            for (UploadModel model : queryModels) {
                if (model != null && model.getDay() != null) {
                    TimerLog.d(TAG, "[queryFailedAndUnploadByDate]: model=" + model);
                    if (!unUploads.contains(model.getDay())) {
                        TimerLog.d(TAG, "[queryFailedAndUnploadByDate]: unUpload Day="
                                + model.getDay());
                        unUploads.add(model.getDay());
                    }
                }
            }
        }

        return unUploads;
    }

    /**
     * A negative limit is raised to 0 before the failure is recorded; for example, -3 becomes 0.
     */
    public static int insertFailedUploadRecordByStartId(Context context, long minId,
                                                        int maxFailTimes, int maxUploadTime) {
        if (maxFailTimes < 0) {
            maxFailTimes = 0;
        }
        return insertUploadRecordByStartId(context, minId, maxFailTimes, maxUploadTime, false, "");
    }

    public static int insertSuccessUploadRecordByStartId(Context context, long minId,
                                                         int maxFailTimes, int maxUploadTime) {
        return insertSuccessUploadRecordByStartId(context, minId, maxFailTimes, maxUploadTime, "");
    }

    /**
     * A negative upload-time value is raised to 0 before the record is stored as a success.
     */
    public static int insertSuccessUploadRecordByStartId(Context context, long minId,
                                                         int maxFailTimes, int maxUploadTime, String curDate) {
        if (maxUploadTime < 0) {
            maxUploadTime = 0;
        }
        return insertUploadRecordByStartId(context, minId, maxUploadTime, 0, true, curDate);
    }

    /**
     * Takes the fail count from the existing record for minId when exactly one exists, and starts
     * from 0 otherwise. It adds one on failure, then stores the outcome under today's day with the
     * current hour-and-minute time. Example: an existing count of 2 becomes 3 on failure and stays
     * 2 on success; with no record, a failure stores 1. The stored count is returned.
     */
    public static int insertUploadRecordByStartId(Context context, long minId, final int maxFailTimes
            , final int maxUploadTime, boolean isSuccess, String curDate_UnUse) {
        TimerLog.d("insertUploadRecordByStartId");
        int failTime = 0;
        List<UploadModel> uploadModels = UploadSdkManager.getInstance(context).queryUploadByStartId(minId);
        if (uploadModels != null && uploadModels.size() == 1) {
            failTime = uploadModels.get(0).getUpload_fail_times();
            TimerLog.d("insertUploadRecordByStartId exist failTime=" + failTime);
        }

        String uploadStatus = "failed";
        if (isSuccess) {
            uploadStatus = "success";
        } else {
            ++failTime;
        }
        UploadSdkManager.getInstance(context).insertUnique(TimeUtils.getCurrentDay(),
                minId, uploadStatus, failTime,TimeUtils.getCurrentHourAndMinuteTime(),
                maxUploadTime, maxFailTimes, curDate_UnUse);

        return failTime;
    }

    /**
     * A negative limit is raised to 0 before the failure for the day is recorded.
     */
    public static int insertFailedUploadRecord(Context context, String day,
                                               int maxFailTimes, int maxUploadTime) {
        if (maxFailTimes < 0) {
            maxFailTimes = 0;
        }
        return insertUploadRecord(context, day, maxFailTimes, maxUploadTime, false);
    }

    public static int insertSuccessUploadRecord(Context context, String curDate,
                                                int maxUploadTime) {
        return insertUploadRecord(context, curDate, maxUploadTime, 0, true);
    }

    /**
     * Unlike the start-id variant, this writes nothing and returns -1 unless exactly one record
     * already exists for the day. The new row reuses that record's start id. Example: an existing
     * count of 1 becomes 2 on failure.
     */
    private static int insertUploadRecord(Context context, String curDate, final int maxFailTimes,
                                          final int maxUploadTime, boolean isSuccess) {
        int failTime = -1;
        List<UploadModel> uploadModels = UploadSdkManager.getInstance(context).queryUploadByDay(curDate);
        if (uploadModels != null && uploadModels.size() == 1) {
            failTime = uploadModels.get(0).getUpload_fail_times();

            String uploadStatus = "failed";
            if (isSuccess) {
                uploadStatus = "success";
            } else {
                ++failTime;
            }
            UploadSdkManager.getInstance(context).insertUnique(
                    curDate, uploadModels.get(0).getStart_id(), uploadStatus,failTime,TimeUtils.getCurrentHourAndMinuteTime(),
                    maxFailTimes, maxUploadTime);
        }

        return failTime;
    }

    public static long queryNewestMobileEventId(Context context) {
        TimerLog.d(TAG, "[queryNewestEventId]:");
        return UploadSdkManager.getInstance(context).queryNewestMobileEventId();
    }
    /**
     * Returns the distinct days of all successful records, in query order, through
     * convertModelListToDateList.
     */
    public static List<String> querySuccessUploadDate(Context context) {
        List<String> uploadDays = new ArrayList<String>();
        TimerLog.d(TAG, "[querySuccessUpload]:");

        List<UploadModel> queryModels = UploadSdkManager.getInstance(context).querySuccessUpload();
        convertModelListToDateList(queryModels, uploadDays);

        return uploadDays;
    }

    /**
     * Lists the last-upload times of successful records in query order without removing
     * duplicates; records with no time are skipped.
     */
    public static List<String> querySuccessUploadTime(Context context) {
        List<String> uploadTimes = new ArrayList<String>();
        TimerLog.d(TAG, "[querySuccessUploadTime]:");

        List<UploadModel> queryModels = UploadSdkManager.getInstance(context).querySuccessUpload();
        for (UploadModel model : queryModels) {
            if (model != null && model.getLast_upload_time() != null) {
                TimerLog.d(TAG, "[querySuccessUploadTime]: model=" + model);
                TimerLog.d(TAG, "[querySuccessUploadTime]: uploadTime=" + model.getLast_upload_time());
                uploadTimes.add(model.getLast_upload_time());
            }
        }

        return uploadTimes;
    }

    /**
     * Returns the distinct days of successful records between the two dates, as the manager
     * filters them.
     */
    public static List<String> querySuccessUploadByDate(Context context,
                                                        String startDate, String endDate) {
        List<String> succssDays = new ArrayList<String>();
        TimerLog.d(TAG, "[querySuccessUploadByDate]: " + "startDate=" + startDate
                + ", endDate=" + endDate);

        List<UploadModel> queryModels = UploadSdkManager.getInstance(context)
                .querySuccessUploadByDate(startDate, endDate);

        convertModelListToDateList(queryModels, succssDays);
        return succssDays;
    }

    public static List<String> queryFailedUpload(Context context) {
        List<String> failedDays = new ArrayList<String>();
        TimerLog.d(TAG, "[queryFailedUpload]:");

        List<UploadModel> queryModels = UploadSdkManager.getInstance(context).queryFailedUpload();
        convertModelListToDateList(queryModels, failedDays);

        return failedDays;
    }

    /**
     * Returns the distinct days of failed records between the two dates, in query order.
     */
    public static List<String> queryFailedUploadByDate(Context context,
                                                       String startDate, String endDate) {
        List<String> failedDays = new ArrayList<String>();
        TimerLog.d(TAG, "[queryFailedUploadByDate]: " + "startDate=" + startDate
                + ", endDate=" + endDate);

        List<UploadModel> queryModels = UploadSdkManager.getInstance(context)
                .queryFailedUploadByDate(startDate, endDate);

        convertModelListToDateList(queryModels, failedDays);

        return failedDays;
    }

    /**
     * Appends each non-null day to the caller's list once, keeping the order in which days are
     * first seen. Null arguments leave everything unchanged.
     */
    private static void convertModelListToDateList(List<UploadModel> queryModels, List<String> succssDays) {
        if (queryModels != null && succssDays != null) {
            for (UploadModel model : queryModels) {
                if (model != null && model.getDay() != null) {
                    TimerLog.d(TAG, "[convertModelListToDateList]: model=" + model);
                    if (!succssDays.contains(model.getDay())) {
                        TimerLog.d(TAG, "[convertModelListToDateList]: Day=" + model.getDay());
                        succssDays.add(model.getDay());
                    }
                }
            }
        }
    }

    /**
     * Prints the record count, then one "day : fail times" line per record; nothing is printed
     * when the query returns null.
     */
    public static void debugQueryFailedAndUnUploadByDate(Context context,
                                                         String startDate, String endDate, final int maxFailTimes, PrintWriter pw) {
        List<UploadModel> queryModels = UploadSdkManager.getInstance(context)
                .queryNeedToUploadByDateAndFailTimes(startDate, endDate, maxFailTimes);

        if (queryModels != null) {
            TimerLog.d(TAG, "[debugQueryFailedAndUnUploadByDate]: "
                    +" queryModels=" + queryModels.size());
            pw.println("failedAndUnUploads (size="+queryModels.size() + "):");
            pw.println("-----");
            for(UploadModel model : queryModels) {
                pw.println(model.getDay() + " : " + model.getUpload_fail_times());
            }

            pw.println("-----");
        }
    }

    public static void debugQueryAllFailedRecord(Context context, PrintWriter pw) {
        // The fixed bounds span years 1000 to 9999, so the by-date failed query covers days
        // throughout that range.
        String startDate = "1000-01-01";
        String endDate = "9999-12-30";
        TimerLog.d(TAG, "[debugQueryFailedUpload]: " + "startDate=" + startDate + ", endDate=" + endDate);

        List<UploadModel> queryModels = UploadSdkManager.getInstance(context)
                .queryFailedUploadByDate(startDate, endDate);

        if (queryModels != null) {
            pw.println("allFailedRecord(size=" + queryModels.size() +") :");
            pw.println("-----");
            for (UploadModel model : queryModels) {
                if (model != null && model.getDay() != null) {
                    pw.println(model.toString());
                }
            }
            pw.println("-----");
        }
    }

    /**
     * Maps codes 1 to 4 to "event", "system", "activity" and "throwable"; any other value, such as
     * 0, gives "unknow".
     */
    public static String getEventTypeString(int eventType) {
        String type = "unknow";
        switch (eventType) {

            case 2:
                type ="system";
                break;
            case 1:
                type ="event";
                break;
            case 3:
                type = "activity";
                break;
            case 4:
                type = "throwable";
                break;

        }
        return type;
    }
}
