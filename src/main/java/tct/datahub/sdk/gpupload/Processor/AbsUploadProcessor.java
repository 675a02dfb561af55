/*
 * Abstract base for an upload processor. It fixes the message and failure-reason codes, holds the
 * result callback and the shared UploadConfigInfo, and leaves event handling, scheduling and task
 * outcomes to subclasses. parseConfigFromServer writes the server's JSON settings into that config
 * object. The URL helpers choose the daily or base endpoint depending on whether a TEye id is
 * present.
 */
package tct.datahub.sdk.gpupload.Processor;

import android.content.Context;

import java.io.FileDescriptor;
import java.io.PrintWriter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tct.datahub.sdk.gpupload.Constant.Common;
import tct.datahub.sdk.gpupload.Constant.Upload;
import tct.datahub.sdk.gpupload.db.UploadConfigInfo;
import tct.datahub.sdk.gpupload.upload.AbsUploadParams;

public abstract class AbsUploadProcessor {

    /**
     * Message codes 0 to 15 are consecutive, with MSG_ON_STOP set apart at 99; every value is
     * distinct, so a switch over them never overlaps.
     */
    public static final int MSG_ON_START = 0;
    public static final int MSG_NEW_UPLOAD_TASK = 1;
    public static final int MSG_UPLOAD_TASK_SUCCESS = 2;
    public static final int MSG_UPLOAD_TASK_FAILED = 3;
    public static final int MSG_UPDATE_PENDING_RECORD = 4;
    public static final int MSG_SCHEDULE_TASK_ONGOING_IF_NEED = 5;
    public static final int MSG_UPDATE_EXPECT_TIME = 6;
    public static final int MSG_UPDATE_CONFIG_FROM_SERVER = 7;
    public static final int MSG_REQUEST_CONFIG_FROM_SERVER = 8;
    public static final int MSG_ON_NEW_REGISTER_PKG = 9;
    public static final int MSG_ON_ACTIVITY_PAUSE = 10;
    public static final int MSG_ON_ACTIVITY_RESUME = 11;
    public static final int MSG_REQUEST_UPLOAD_FIXED_REC = 12;
    public static final int MSG_ON_SCREEN_CHANGED = 13;
    public static final int MSG_ON_BOOT_COMPLETED = 14;
    public static final int MSG_ON_TRANSFORM_DATA_SUCCESS = 15;

    public static final int MSG_ON_STOP = 99;
    /**
     * Failure reasons 0 to 6, each distinct, of the kind taken as an int reason by
     * handleTaskFailed and onUploadFailed.
     */
    public static final int REASON_UPLOAD_FAILED_ERROR_PARAMS = 0;
    public static final int REASON_UPLOAD_FAILED_TASK_EXIST = 1;
    public static final int REASON_UPLOAD_FAILED_TRANSFORM_DATA = 2;
    public static final int REASON_UPLOAD_FAILED_ENCRYPT = 3;
    public static final int REASON_UPLOAD_FAILED_COMPRESS_DATA = 4;
    public static final int REASON_UPLOAD_FAILED_SPLIT_FILES = 5;
    public static final int REASON_UPLOAD_FAILED_UPLOADING_DATA = 6;

    public static final int MAX_UPLOAD_ONGOING_TASK_SIZE = 1;

    protected UploadResultCallback mCallback = null;
    /**
     * This is null here, and a subclass must assign it before parseConfigFromServer runs, because
     * that method dereferences it without a check.
     */
    protected UploadConfigInfo mUploadConfigInfo = null;

    public AbsUploadProcessor(Context context){}

    public void setUploadResultCallback(UploadResultCallback callback){
        mCallback = callback;
    }

    public abstract String getTEyeId();

    public abstract void onInsertEvent(long insertId, int insertType);
    public abstract void onBootCompleted();
    public abstract void onRequireUploadNewTask(AbsUploadParams params);
    public abstract void onRequireUploadNewTaskDelay(AbsUploadParams params, int millisTime);
    public abstract void onPhoneStatusChanged();
    public abstract void onRequestConfigFromServer(int delayMills);
    public abstract void onActivityResumed(String pkgName);
    public abstract void onActivityPaused(String pkgName);
    public abstract boolean onUserSetUpComplete();
    public abstract boolean isConfigInit();
    public abstract boolean isEnableDataHub();
    public abstract boolean isMaybeNewRecordGenerate();

    public abstract void onDateUpdate();
    public abstract UploadConfigInfo getUploadConfigInfo();

    public abstract void onScreenChanged(boolean isScreenOn);
    public abstract void onStart();
    public abstract void onStop();

    protected abstract void loadingLocalConfig();
    protected abstract void handleScreenChanged(boolean isScreenOn);
    protected abstract void handleTaskFailed(int failReason, AbsUploadParams params);
    protected abstract void handleTaskSuccess(AbsUploadParams params);
    protected abstract void handleUploadStop();
    protected abstract void handleTransformDataSuccess(AbsUploadParams params);

    protected abstract void updatePendingUploadRecord(String uploadFileExactPath);
    protected abstract void scheduleTaskOnGoingIfNeed();
    protected abstract void scheduleNextStageIfNeed();
    protected abstract void scheduleNewTask(AbsUploadParams params);
    protected abstract void updateExpectTime();


    /**
     * Returns false and changes nothing when content is not JSON or lacks a string datahub key.
     * Otherwise the enable flag is set first, and the method returns true even if later keys fail.
     */
    protected boolean parseConfigFromServer(String content) {
        try {
            // parse the server config into the upload config info
            JSONObject jsonObj = new JSONObject(content);
            boolean enable = "on".equals(jsonObj.getString("datahub"));

            mUploadConfigInfo.setDataHubEnable(enable);

            // Each key is applied as soon as it is read, so a missing or non-integer key stops the
            // rest but keeps earlier values. For example,
            // {"datahub":"on","max_mobile_events_un_upload":200} sets enable and 200 events;
            // upload_policy_flag then throws, the other settings keep their prior values, and the
            // method still returns true.
            try{
                int maxEvents = jsonObj.getInt("max_mobile_events_un_upload");
                mUploadConfigInfo.setMaxMobileEventsForUpload(maxEvents);

                int uploadPolicy = jsonObj.getInt("upload_policy_flag");
                mUploadConfigInfo.setUploadPolicyFlag(uploadPolicy);

                int maxFailedTimes = jsonObj.getInt("max_failed_times");
                mUploadConfigInfo.setMaxFailedTimes(maxFailedTimes);

                int intervalTimeSecond = jsonObj.getInt("schedule_interval_second");
                mUploadConfigInfo.setIntervalTimeSecond(intervalTimeSecond);

                int intervalTimeHours = jsonObj.getInt("counts_policy_schedule_interval_hours");
                mUploadConfigInfo.setCountsPolicyIntervalHours(intervalTimeHours);

                // This is reached only after all five integers were read. A listed 0.3.5-release
                // turns the hub off even when datahub is on, and the loop stops at the first
                // match.
                JSONArray versions = jsonObj.getJSONArray("switch_off_versions");
                if(versions != null && versions.length() > 0){
                    for(int i = 0; i < versions.length(); i++){
                        if("0.3.5-release".equals(versions.getString(i))){
                            mUploadConfigInfo.setDataHubEnable(false);
                            break;
                        }
                    }
                }
            }catch(JSONException e){
                e.printStackTrace();
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * An empty TEye id selects the beta base. Otherwise DEFAULT_UPLOAD_HTTP_DAILY and
     * DEFAULT_UPLOAD_HTTP_BASE are used: HOST_BASE, which the Common static block may already have
     * switched to beta, unless a persist key overrides them.
     */
    protected String getUrlForDailyDataUpload(boolean isTEyeIdEmpty){
        String host = getHostByVersionType(isTEyeIdEmpty);
        // The empty-id path ignores persist overrides of the daily and base URLs, because it joins
        // the beta host and the suffix directly.
        return isTEyeIdEmpty ? host + Common.DEFAULT_UPLOAD_HTTP_DAILY_SUFFIX : Common.DEFAULT_UPLOAD_HTTP_DAILY;
    }
    protected String getUrlForBaseInfoUpload(boolean isTEyeIdEmpty){
        String host = getHostByVersionType(isTEyeIdEmpty);
        return isTEyeIdEmpty ? host + Common.DEFAULT_UPLOAD_HTTP_BASE_SUFFIX : Common.DEFAULT_UPLOAD_HTTP_BASE;
    }

    /**
     * Callers pass the empty-id flag as isBeta, so true maps to HOST_BASE_BETA and false to
     * HOST_BASE as it stands after the Common static block.
     */
    private String getHostByVersionType(boolean isBeta){
        return isBeta ? Common.HOST_BASE_BETA : Common.HOST_BASE;
    }



    public boolean isEnableScheduleUtilScreenOff(){
        // Tests bit 0x4 of the policy flag. For example, Common's default of 0x18 gives false,
        // 0x1C gives true, and a null config gives false.
        return mUploadConfigInfo != null && (mUploadConfigInfo.getUploadPolicyFlag() & Upload.UPLOAD_POLICY_ON_SCREEN_CHANGE) != 0;
    }

    /**
     * Writes nothing here; subclasses may override it to report their state.
     */
    public void dump(FileDescriptor fd, PrintWriter writer, String[] args){

    }


    /**
     * Receives task outcomes together with their params, plus one of the REASON codes on failure;
     * onConfigFromServerUpdate reports an enable flag.
     */
    public interface UploadResultCallback{
        void onUploadSuccess(AbsUploadParams params);
        boolean onUploadFailed(int reason, AbsUploadParams params);
        void onConfigFromServerUpdate(boolean enable);
    }
}
