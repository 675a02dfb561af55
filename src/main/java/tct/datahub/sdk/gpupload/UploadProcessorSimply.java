/*
 * Batches locally stored mobile event records into uploads, one task at a time, all driven by a
 * background HandlerThread whose callback dispatches the lifecycle, screen, pause and task-result
 * messages. Events start at the public entry points (insert, screen change, pause, interval tick).
 * Each path ends in onRequireUploadNewTaskDelay, which reads the persisted indices from
 * UploadConfigInfo, works out a start/end record range and posts MSG_NEW_UPLOAD_TASK.
 * scheduleNewTask then runs an UploadDataTask state machine, whose success or failure message
 * advances or keeps the un-uploaded and un-queried indices. Uploads wait until the server config
 * has been fetched once and a TEyeId is known, and updateConfigFromServer obtains that id and
 * posts base info.
 */
package tct.datahub.sdk.gpupload;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import tct.datahub.sdk.gpupload.Constant.Common;
import tct.datahub.sdk.gpupload.Constant.Upload;
import tct.datahub.sdk.gpupload.Processor.AbsUploadProcessor;
import tct.datahub.sdk.gpupload.db.ConfigSettings;
import tct.datahub.sdk.gpupload.db.DataHubProviderHelper;
import tct.datahub.sdk.gpupload.db.NetworkHelper;
import tct.datahub.sdk.gpupload.db.UploadConfigInfo;
import tct.datahub.sdk.gpupload.provider.DataProvider;
import tct.datahub.sdk.gpupload.tasks.UploadDataTask;
import tct.datahub.sdk.gpupload.upload.AbsUploadParams;
import tct.datahub.sdk.gpupload.upload.UploadParamsSimply;
import tct.datahub.sdk.gpupload.utils.AppUtils;
import tct.datahub.sdk.gpupload.utils.FileUtils;
import tct.datahub.sdk.gpupload.utils.GeneralUtils;
import tct.datahub.sdk.gpupload.utils.NetworkUtils;
import tct.datahub.sdk.gpupload.utils.TimerLog;
import tct.datahub.sdk.utils.AppConfigSettings;

/**
 * Simply upload processor
 */

public class UploadProcessorSimply extends AbsUploadProcessor {
    private static final String TAG = "UploadProcessorSimply";
    /**
     * Background-priority thread that owns the looper for every message below, so the handle*
     * methods run one after another on it.
     */
    private HandlerThread mUploadThread;
    /**
     * Bound to mUploadThread's looper. Public methods post here rather than doing the work on the
     * caller's thread.
     */
    private Handler mUploadHandler;
    Context mContext;

    private ConfigSettings mConfigSetting = null;

    /**
     * Maps each running task's params to its UploadDataTask. scheduleNewTask returns while the map
     * is non-empty, so it holds at most one entry. Result handlers look tasks up by the same
     * params object, and several methods lock on this map.
     */
    private HashMap<UploadParamsSimply, UploadDataTask> mOnGoingUploadTask = new HashMap<UploadParamsSimply, UploadDataTask>(); // 可能多个上传时则状态机包装数据

    /**
     * Set to true only by the callback in requestConfigFromServer. Until then uploads are refused
     * and the interval tick keeps asking for config.
     */
    private boolean isConfigInit = false; // 服务器配置是否初始化
    /**
     * True once a TEyeId is known, from the stored config or from updateConfigFromServer. Uploads
     * also wait on it.
     */
    private boolean mIsTeyeIdInit = false;
    private boolean mNeedWriteTeyeIdToFile = false;
    /**
     * Set on the first MSG_ON_START after readConfigs has run. onInsertEvent ignores events until
     * then, because the stored indices are not yet loaded.
     */
    private boolean mLocalConfigInit = false;

    public UploadProcessorSimply(Context context) {
        super(context);
        mContext = context;
        // The thread must be started before getLooper is called, because an unstarted
        // HandlerThread has no looper to give. mUploadCallback is a field initializer, so it is
        // already assigned by the time this constructor body runs.
        mUploadThread = new HandlerThread("UploadProcessorSimply-UploadThread ",
                Process.THREAD_PRIORITY_BACKGROUND);
        mUploadThread.start();
        mUploadHandler = new Handler(mUploadThread.getLooper(), mUploadCallback);
        mUploadConfigInfo = UploadConfigInfo.getInstance(mContext);

        mConfigSetting = ConfigSettings.getInstance(context);

        // Links the two config singletons both ways so that each can reach the other.
        mConfigSetting.setUploadConfigInfo(mUploadConfigInfo);
        mUploadConfigInfo.setConfigSettings(mConfigSetting);
    }

    Handler.Callback mUploadCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            TimerLog.d(TAG, "[UploadCallback] msg.what : " + msg.what);
            switch (msg.what) {
                // start
                case MSG_ON_START:
                    // Local config is read only once per processor, on the upload thread, before
                    // any scheduling that depends on its policy flag or interval.
                    if (!mLocalConfigInit) {
                        loadingLocalConfig();
                        mLocalConfigInit = true;
                    }

                    // Cancels any previous interval timer and starts a new one when the interval
                    // policy bit is set.
                    schedulerUploadJobIfNeed();
                    break;
                // stop
                case MSG_ON_STOP:
                    handleUploadStop();
                    break;
                // task success
                case MSG_UPLOAD_TASK_SUCCESS:
                    TimerLog.d(TAG, "MSG_UPLOAD_TASK_SUCCESS success!!");
                    UploadParamsSimply params = (UploadParamsSimply) msg.obj;
                    if (params == null) {
                        TimerLog.e("upload success, but no UploadParams...WTF!");
                        break;
                    }
                    // Records the result and advances the indices before the no-op follow-up hook
                    // is called.
                    handleTaskSuccess(params);
                    scheduleTaskOnGoingIfNeed();
                    break;
                // task failed
                case MSG_UPLOAD_TASK_FAILED:
                    int reason = msg.arg1;
                    // A failure message may carry any AbsUploadParams, and handleTaskFailed
                    // ignores anything that is not UploadParamsSimply.
                    AbsUploadParams params2 = (AbsUploadParams) msg.obj;
                    handleTaskFailed(reason, params2);
                    scheduleTaskOnGoingIfNeed();
                    break;
                // need to start an upload task
                case MSG_NEW_UPLOAD_TASK: {
                    UploadParamsSimply newParams = (UploadParamsSimply) msg.obj;
                    // Null fails the instanceof check in handleTaskFailed, so this case only logs
                    // and creates no task.
                    if (newParams == null) {
                        TimerLog.d(TAG, "[UploadCallback] REASON_UPLOAD_FAILED_ERROR_PARAMS");
                        handleTaskFailed(REASON_UPLOAD_FAILED_ERROR_PARAMS, newParams);
                        break;
                    }
                    scheduleNewTask(newParams);
                }
                    break;
                // screen changed
                case MSG_ON_SCREEN_CHANGED:
                    // onScreenChanged always stores a Boolean here, and the check just guards the
                    // unboxing.
                    if (msg.obj instanceof Boolean) {
                        boolean screenOn = (Boolean) msg.obj;
                        handleScreenChanged(screenOn);
                    }
                    break;
                // activity paused
                case MSG_ON_ACTIVITY_PAUSE:
                    handleActivityPaused();
                    break;
                // Both this case and MSG_UPDATE_EXPECT_TIME call methods that are empty in this
                // processor.
                case MSG_UPDATE_PENDING_RECORD: {
                    updatePendingUploadRecord(null);
                }
                    break;
                case MSG_SCHEDULE_TASK_ONGOING_IF_NEED: {
                    scheduleTaskOnGoingIfNeed();
                }
                    break;
                case MSG_UPDATE_EXPECT_TIME: {
                    updateExpectTime();
                }
                    break;
                // transform data success
                case MSG_ON_TRANSFORM_DATA_SUCCESS: {
                    AbsUploadParams transformedParams = (AbsUploadParams) msg.obj;
                    handleTransformDataSuccess(transformedParams);
                }
                    break;
                // server config
                case MSG_REQUEST_CONFIG_FROM_SERVER: {
                    requestConfigFromServer();
                }
                    break;
                // Applies a config JSON string delivered as a message. requestConfigFromServer
                // calls the same method directly from its network callback.
                case MSG_UPDATE_CONFIG_FROM_SERVER: {
                    String jsonStr = (String) msg.obj;
                    updateConfigFromServer(jsonStr);
                }
                    break;
                // Returning false lets the Handler fall back to its own handleMessage for message
                // codes not listed here.
                default:
                    return false;
            }
            return true;
        }
    };

    /*
     * Periodic upload check, rescheduled every interval (unit: second).
     */
    Runnable intervalRunnable = new Runnable() {

        @Override
        public void run() {
            // Runs on the upload thread because it is posted to mUploadHandler, so it is
            // serialized with the message handling.
            TimerLog.d(TAG, "intervalRunnable..");
            /*
             * If config init failed last time and now network has ready, the need to request server
             * config.
             */
            if (!isConfigInit || !mIsTeyeIdInit) {
                requestConfigFromServer();
            }
            // A null request makes onRequireUploadNewTaskDelay compute the record range from the
            // stored indices.
            onRequireUploadNewTask(null);
            // Re-posts itself, so the tick repeats every getIntervalTimeSecond seconds until
            // removeCallbacks cancels it. For example, 3600 seconds gives a 3,600,000 ms delay.
            mUploadHandler.postDelayed(this, mUploadConfigInfo.getIntervalTimeSecond()
                    * 1000);
        }
    };

    @Override
    protected void scheduleNewTask(AbsUploadParams params) {
        TimerLog.d(TAG, "[scheduleNewTask] ");
        // Only record-type UploadParamsSimply are turned into tasks, and other requests are
        // dropped silently.
        if (!(params instanceof UploadParamsSimply)
                || !"record".equals(params.getFileType())) {
            return;
        }
        // Quick return without locking. The check is repeated inside the lock below because
        // onRequireUploadNewTaskDelay also takes this lock.
        if (mOnGoingUploadTask.size() != 0) {
            return;
        }
        synchronized (mOnGoingUploadTask) {
            TimerLog.d(TAG, "[scheduleNewTask]: mOnGoingUploadTask.size()="
                    + mOnGoingUploadTask.size());
            if (mOnGoingUploadTask.size() > 0) {
                return;
            }

            UploadParamsSimply p = (UploadParamsSimply) params;
            // -1 marks an unset id, and the range must be non-empty. For example, start 100 and
            // end 100 is rejected, while start 100 and end 200 goes ahead.
            if (p.getStartRecordId() == -1 || p.getEndRecordId() == -1
                    || p.getStartRecordId() >= p.getEndRecordId()) {
                TimerLog.d(TAG, "[scheduleNewTask]: return! startId=" + p.getStartRecordId()
                        + ", endId=" + p.getEndRecordId());
                return;
            }

            // Results come back as messages on mUploadHandler. Transform and compress are on and
            // encryption is off for this processor.
            UploadDataTask task = new UploadDataTask(mContext, params, mUploadHandler);
            task.setEnableTransform(true);
            task.setEnableEncrypt(false);
            task.setEnableCompress(true);
            task.setEnableUploading(true);

            // The entry is stored before the state machine starts, so success, failure and
            // transform messages for these params find their task in the map.
            mOnGoingUploadTask.put(p, task);
            task.createAndStartUploadStateMachine();
        }
    }

    @Override
    public void onRequireUploadNewTask(AbsUploadParams params) {
        onRequireUploadNewTaskDelay(params, 0);
    }

    @Override
    public void onRequireUploadNewTaskDelay(AbsUploadParams params, int delayMs) {
        TimerLog.d(TAG, "[onRequireUploadNewTaskDelay]: delayMs=" + delayMs);
        synchronized (mOnGoingUploadTask) {

            // Config and TEyeId must both be initialized; until then the interval tick retries the
            // config request instead.
            if (!isConfigInit || !mIsTeyeIdInit) {
                return;
            }

            // Only one upload runs at a time. A request that arrives while a task is active is
            // dropped, not queued.
            if (mOnGoingUploadTask.size() > 0) {
                return;
            }

            // The policy flag decides which network types count as suitable, and an unsuitable
            // network means no upload now.
            if (!NetworkHelper.isFitNetworkNow(mContext,
                    mUploadConfigInfo.getUploadPolicyFlag())) {
                return;
            }

            AbsUploadParams outParams = null;
            UploadParamsSimply inParams = null;
            // Null means the caller wants a fresh range. Start is the first un-uploaded index and
            // end is derived from the newest stored event id.
            if (params == null) {
                long lastUnUploadDataIndex = mUploadConfigInfo
                        .getUnUploadMobileEventIndex();
                long lastQueryEventId = mUploadConfigInfo.getUnQueryMobileEventIndex();
                int eventThresold = mUploadConfigInfo.getMaxMobileEventsForUpload();
                long newestEventId = DataHubProviderHelper.queryNewestMobileEventId(mContext);
                long endRecordId = newestEventId;
                if ((mUploadConfigInfo.getUploadPolicyFlag()
                        & Upload.UPLOAD_POLICY_BY_COUNTS) != 0) {
                    // With the count policy, end is rounded down to a whole number of batches past
                    // the start. For example, start 100, threshold 50 and newest 237 give
                    // ((237-100)/50)*50+100 = 200. Newest 130 is below 150, so end stays 130.
                    if (endRecordId >= eventThresold + lastUnUploadDataIndex) {
                        endRecordId = ((endRecordId - lastUnUploadDataIndex) / eventThresold)
                                * eventThresold + lastUnUploadDataIndex;
                    }
                    TimerLog.d(TAG, "[onRequireUploadNewTaskDelay] endRecordId=" + endRecordId);
                } else {
                    TimerLog.d(TAG, "[onRequireUploadNewTaskDelay] newest=" + newestEventId);
                    // Without the count policy, an id of -1 or 0 means there are no events to
                    // send.
                    if (newestEventId == -1 || newestEventId == 0) {
                        return;
                    }
                    // A newest id equal to the start means nothing new has arrived. A newest id of
                    // 1 is exempt and is handled below.
                    if (newestEventId != 1 && newestEventId == lastUnUploadDataIndex) {
                        return;
                    }
                    // When the newest id is 1, the range becomes one record past the start. For
                    // example, start 0 gives end 1. Otherwise the range runs to the newest id.
                    endRecordId = newestEventId == 1 ? lastUnUploadDataIndex + 1
                            : newestEventId;
                }

                // In case of deleted by user or exceptions
                if (endRecordId <= 0 || lastUnUploadDataIndex >= endRecordId) {
                    // Reached when events were removed or the indices are ahead of the table. For
                    // example, start 200 with end 150 returns here without any upload.
                    TimerLog.d(TAG,
                            "[onRequireUploadNewTaskDelay] endRecordId<=0 or lastUnUploadDataIndex >= endRecordId, return!!");
                    return;
                }
                // Beta and release upload URLs are chosen by isUsingBetaAddress each time a
                // request is built.
                inParams = new UploadParamsSimply.Builder().setFileType("record")
                        .setStartRecordId(lastUnUploadDataIndex)
                        .setUnQueryRecordId(lastQueryEventId).setEndRecordId(endRecordId)
                        .setUrl(isUsingBetaAddress() ? getUrlForDailyDataUpload(true)
                                : getUrlForDailyDataUpload(false)).build();
            } else {
                // Caller-supplied params are passed through unchanged apart from the record-type
                // check. This cast throws for any other AbsUploadParams subtype.
                UploadParamsSimply msgParams = (UploadParamsSimply) params;
                if (!"record".equals(msgParams.getFileType())) {
                    // Still not support other params by now
                    return;
                }
                inParams = msgParams;
            }
            outParams = inParams;
            // Task creation is handed to the upload thread as MSG_NEW_UPLOAD_TASK rather than done on the
            // caller's thread.
            Message msg = mUploadHandler
                    .obtainMessage(MSG_NEW_UPLOAD_TASK);
            // The delay postpones only task creation. scheduleNewTask re-checks the one-task rule
            // when the message arrives.
            msg.obj = outParams;
            mUploadHandler.sendMessageDelayed(msg, delayMs);
        }
    }

    @Override
    public void onPhoneStatusChanged() {
        TimerLog.d(TAG, "[onPhoneStatusChanged]: networkAvailable=" + NetworkUtils.isNetworkAvailable(mContext));
        // A network that comes back before the config fetch has succeeded triggers an immediate
        // config request on the upload thread.
        if (NetworkUtils.isNetworkAvailable(mContext) && !isConfigInit) {
            onRequestConfigFromServer(0);
        }
    }

    @Override
    protected void scheduleNextStageIfNeed() {
    }

    @Override
    public void onDateUpdate() {
    }

    @Override
    public void onScreenChanged(boolean screenOn) {
        TimerLog.d(TAG, "[onScreenChanged]: screenOn=" + screenOn);

        // Screen changes matter only after config init and only when the screen-change policy bit
        // is set.
        if (isConfigInit && mUploadConfigInfo != null
                && (mUploadConfigInfo.getUploadPolicyFlag()
                        & Upload.UPLOAD_POLICY_ON_SCREEN_CHANGE) != 0) {
            // Earlier pending screen messages and the interval timer are dropped, so quick on/off
            // toggles collapse into one message carrying the last state.
            mUploadHandler.removeMessages(MSG_ON_SCREEN_CHANGED);
            mUploadHandler.removeCallbacks(intervalRunnable);
            Message msg = mUploadHandler.obtainMessage(MSG_ON_SCREEN_CHANGED);
            msg.obj = screenOn;
            // Screen-on is handled at once. Screen-off waits 5000 ms, so a screen turned back on
            // within that time cancels the pending off-handling.
            if (screenOn) {
                mUploadHandler.sendMessage(msg);
            } else {
                mUploadHandler.sendMessageDelayed(msg, 5000L);
            }
        }
    }

    @Override
    protected void handleScreenChanged(boolean screenOn) {
        TimerLog.d(TAG, "[handleScreenChanged]: screenOn=" + screenOn);
        // While the screen is off, the interval timer stays cancelled until the next screen-on or
        // start reschedules it.
        removeJobSchedulersIfExist();
        if (screenOn) {
            schedulerUploadJobIfNeed();
        } else {
            // The screen turning off triggers an immediate upload attempt.
            onRequireUploadNewTask(null);
        }
    }

    @Override
    public void onRequestConfigFromServer(int delayMs) {
        // Removing the pending request first means repeated calls leave a single config request
        // queued.
        mUploadHandler.removeMessages(MSG_REQUEST_CONFIG_FROM_SERVER);
        Message msg = mUploadHandler.obtainMessage(MSG_REQUEST_CONFIG_FROM_SERVER);
        mUploadHandler.sendMessageDelayed(msg, delayMs);
    }

    /**
     * Request config will only be called used once in a new initialization.
     */
    private void requestConfigFromServer() {
        TimerLog.d(TAG, "[requestConfigFromServer]: ");
        // The config is fetched only until one request succeeds, because isConfigInit is never
        // reset in this processor.
        if (isConfigInit)
            return;
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            Bundle bundle = new Bundle();
            String packageName = mContext.getPackageName();
            // An empty package name falls back to the default config path. Otherwise the package
            // name is formatted into the beta or release custom path.
            String url = TextUtils.isEmpty(packageName) ? Common.DEFAULT_SERVER_CONFIG_PATH
                    : isUsingBetaAddress() ? String.format(
                            Common.DEFAULT_SERVER_CONFIG_PATH_CUSTOM_BETA, packageName)
                            : String.format(Common.DEFAULT_SERVER_CONFIG_PATH_CUSTOM, packageName);
            bundle.putString("url", url);
            NetworkHelper.requestConfigFromServer(mContext,
                    new NetworkHelper.NetworkRequestCallback() {

                        @Override
                        public void onResult(Message msg) {
                            TimerLog.d(TAG, "[requestConfigFromServer]: onResult=" + msg.what);
                            // Only what 0 with a String payload counts as success. Other results
                            // leave isConfigInit false, so the interval tick or a network change
                            // asks again.
                            if (msg.what == 0) {
                                if (msg.obj instanceof String) {
                                    String jsonStr = (String) msg.obj;
                                    updateConfigFromServer(jsonStr);
                                    // Set after updateConfigFromServer has run, so inside that
                                    // call the check for first init still sees false and notifies
                                    // the callback once.
                                    isConfigInit = true;
                                }
                            }
                        }
                    }, 0, 1,
                    bundle);
        }
    }

    @Override
    public void onStart() {
        // Work for start and stop is posted to the upload thread so that it runs in order with the
        // other messages.
        mUploadHandler.sendEmptyMessage(MSG_ON_START);
    }

    @Override
    public void onStop() {
        mUploadHandler.sendEmptyMessage(MSG_ON_STOP);
    }

    @Override
    public boolean onUserSetUpComplete() {
        // This processor treats user setup as always complete.
        return true;
    }

    @Override
    public void onBootCompleted() {
    }

    @Override
    public void onInsertEvent(long mobileEventId, int type) {
        // Ids of zero or below are not valid inserted rows.
        if (mobileEventId <= 0) {
            return;
        }
        // Events before the first MSG_ON_START are ignored, because the stored indices and policy
        // are not loaded yet.
        if (!mLocalConfigInit) {
            return;
        }
        // check try-delete events for failed more times
        int maxCount = mUploadConfigInfo.getMaxMobileEventsForUpload();
        long unloadIndex = mUploadConfigInfo.getUnUploadMobileEventIndex();
        // the unloadIndex will be updated after the try-delete overflow events
        unloadIndex = deleteOverflowDataIfNeed(mobileEventId, unloadIndex);
        int uploadFlag = mUploadConfigInfo.getUploadPolicyFlag();
        TimerLog.d(TAG, "[onInsertEvent]: maxCount=" + maxCount + ", unloadIndex=" + unloadIndex
                + ", mOnGoingUploadTask.size=" + mOnGoingUploadTask.size() + ", uploadFlag =0x"
                + Integer.toHexString(uploadFlag));
        // Runs only under the count or real-time policy, with a positive batch size and start
        // index, and no upload in progress.
        if ((uploadFlag & (Upload.UPLOAD_POLICY_BY_COUNTS | Upload.UPLOAD_POLICY_BY_REAL_TIME)) != 0
                && maxCount > 0 && unloadIndex > 0 && mOnGoingUploadTask.size() == 0) {
            // Because && binds tighter than ||, this fires when the id lands exactly on a batch
            // boundary or when a set schedule time has passed. For example, start 100 and batch 50
            // fire at id 150 but not at 175, unless the schedule time has elapsed.
            if ((uploadFlag & Upload.UPLOAD_POLICY_BY_COUNTS) != 0
                    && ((mobileEventId > unloadIndex)
                            && ((mobileEventId - unloadIndex) % maxCount == 0) || ((mUploadConfigInfo
                            .getScheduleNextTime() != 0) && (System.currentTimeMillis() > mUploadConfigInfo
                            .getScheduleNextTime())))) {
                // Under the pause policy, the upload is left to handleActivityPaused instead.
                if ((uploadFlag & Upload.UPLOAD_POLICY_ON_PAUSE) != 0) {
                    return;
                }
                onRequireUploadNewTask(null);

            } else if ((uploadFlag & Upload.UPLOAD_POLICY_BY_REAL_TIME) != 0
                    && mobileEventId >= unloadIndex + 1) {
                // Real-time policy uploads as soon as any event lies past the start index.
                onRequireUploadNewTask(null);
            }
        }
    }

    @Override
    public void onActivityPaused(String pkgName) {
        if (mUploadConfigInfo != null
                && (mUploadConfigInfo.getUploadPolicyFlag() & Upload.UPLOAD_POLICY_ON_PAUSE) != 0) {
            // Collapses repeated pauses into one queued message handled on the upload thread.
            mUploadHandler.removeMessages(MSG_ON_ACTIVITY_PAUSE);
            Message msg = mUploadHandler.obtainMessage(MSG_ON_ACTIVITY_PAUSE);
            mUploadHandler.sendMessageDelayed(msg, 0);
        }
    }

    @Override
    public void onActivityResumed(String pkgName) {
        // Do nothing
    }

    private void handleActivityPaused() {
        int uploadFlag = mUploadConfigInfo.getUploadPolicyFlag();
        TimerLog.d(TAG, "[onActivityPaused]: uploadFlag=" + Integer.toHexString(uploadFlag)
                + ", mOnGoingUploadTask.size=" + mOnGoingUploadTask.size());
        // Does nothing while a task runs. Otherwise it uploads when the pause policy bit is still
        // set at handling time.
        if (mOnGoingUploadTask.size() == 0) {
            if ((uploadFlag & Upload.UPLOAD_POLICY_ON_PAUSE) != 0) {
                onRequireUploadNewTask(null);
            }
        }
    }

    /**
     * Drops the oldest events when more are pending than may fail to upload, and returns the
     * (possibly advanced) un-uploaded index.
     */
    private long deleteOverflowDataIfNeed(long mobileEventId, long unloadIndex) {
        // The pending limit is the failure limit times the batch size. For example, 3 failures and
        // batches of 50 give 150.
        long maxPending = mUploadConfigInfo.getMaxFailedTimes()
                * mUploadConfigInfo.getMaxMobileEventsForUpload();
        synchronized (mOnGoingUploadTask) {
        // The caller's value is replaced by a fresh read made under the lock, so a concurrent
        // success or failure update is taken into account.
        unloadIndex = mUploadConfigInfo.getUnUploadMobileEventIndex();
        // Only trims when no upload holds a range. For example, start 100, limit 150 and new id
        // 260 exceed the limit by 10, so the range 100 to 250 is dropped.
        if (mOnGoingUploadTask.size() == 0 && mobileEventId - unloadIndex > maxPending) {
            long newUnloadIndex = maxPending + unloadIndex;
            DataHubProviderHelper.deleteMobileEventById(mContext, unloadIndex, newUnloadIndex);
            // Both indices move to the new start so that the next range begins after the dropped
            // events. updateConfigs then persists them.
            mUploadConfigInfo.setUnUploadMobileEventIndex(newUnloadIndex);
            mUploadConfigInfo.setUnQueryMobileEventIndex(newUnloadIndex);
            mUploadConfigInfo.updateConfigs();
            // Deletes the data-hub data directory along with the dropped rows.
            FileUtils.deleteFile(FileUtils.getDataHubDataDir(mContext));
            unloadIndex = newUnloadIndex;
        }
        }
        return unloadIndex;
    }

    @Deprecated
    private boolean isVallidEventType(int type) {
        return type > 0 && type < 5;
    }

    @Override
    protected void updateExpectTime() {

    }

    @Override
    protected void handleTaskFailed(int reason, AbsUploadParams params) {
        TimerLog.d(TAG, "[handleTaskFailed]: reason=" + reason);
        // Null and other param types are ignored, including the null sent from
        // MSG_NEW_UPLOAD_TASK.
        if (!(params instanceof UploadParamsSimply)) {
            return;
        }

        if (mCallback != null) {
            mCallback.onUploadFailed(reason, params);
        }
        UploadParamsSimply p = (UploadParamsSimply) params;
        UploadDataTask task = mOnGoingUploadTask.get(p);

        // Results for params that are not the current task key are reported to mCallback but
        // change no state.
        if (mOnGoingUploadTask.containsKey(params)) {
            // Records the failure for this start id. The returned count is compared against
            // getMaxFailedTimes.
            int failTime = DataHubProviderHelper.insertFailedUploadRecordByStartId(mContext,
                    p.getStartRecordId(), task.getTaskFlag(),
                    -1);
            TimerLog.d(TAG, "[handleTaskFailed]: failedTime=" + failTime);

            // When the limit is reached, the range is given up. Its events and upload file are
            // deleted, and the start index moves to the range end so the next upload skips it.
            if (failTime >= mUploadConfigInfo.getMaxFailedTimes()) { // delete data for failed more
                                                                     // times
                TimerLog.e(TAG,
                        "[handleTaskFailed]: failed more time, drop the data  start="
                                + p.getStartRecordId() + ", end=" + p.getEndRecordId());
                long newUnUploadIndex = p.getEndRecordId();
                DataHubProviderHelper.deleteMobileEventById(mContext, p.getStartRecordId(),
                        p.getEndRecordId());
                if (!Common.DEBUG_NO_DELETE_UPLOAD_FILE) {
                    FileUtils.deleteFile(task.getUploadParams().getLocalPath());// Delete the file...
                }
                mUploadConfigInfo.setUnUploadMobileEventIndex(newUnUploadIndex);
            }

            // Under the count policy, onInsertEvent triggers again once this time has passed.
            mUploadConfigInfo.setScheduleNextTime(System.currentTimeMillis()
                    + mUploadConfigInfo.getCountsPolicyIntervalMillis());

            // The un-queried index advances even when the un-uploaded index stays put, so below
            // the limit the next range still starts at the same record.
            mUploadConfigInfo.setUnQueryMobileEventIndex(p.getEndRecordId());
            mUploadConfigInfo.updateConfigs();
            // Frees the single task slot before the task is stopped. Exceptions from stopping are
            // ignored, so the slot is released either way.
            mOnGoingUploadTask.remove(params);
            try {
                task.stopUploadTask();
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void handleTaskSuccess(AbsUploadParams params) {
        TimerLog.d(TAG, "[handleTaskSuccess]: ");

        if (!(params instanceof UploadParamsSimply)) {
            return;
        }
        if (mCallback != null) {
            mCallback.onUploadSuccess(params);
        }
        UploadParamsSimply p = (UploadParamsSimply) params;
        UploadDataTask task = mOnGoingUploadTask.get(p);
        if (mOnGoingUploadTask.containsKey(params)) {
            String addData = "";
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject();
                // Stores the task's getAddParams value as uploadSize in the success record, and
                // uses an empty string if building the JSON fails.
                jsonObject.put("uploadSize", params.getAddParams());
                addData = jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
                addData = "";
            }
            DataHubProviderHelper.insertSuccessUploadRecordByStartId(mContext,
                    p.getStartRecordId(), p.getEventType(), task.getTaskFlag(), addData);
            // The uploaded range's events are removed from the local store once the success record
            // is written.
            DataHubProviderHelper.deleteMobileEventById(mContext, p.getStartRecordId(),
                    p.getEndRecordId());
            mUploadConfigInfo.setScheduleNextTime(System.currentTimeMillis()
                    + mUploadConfigInfo.getCountsPolicyIntervalMillis());
            long lastUploadEventId = p.getEndRecordId();
            // Both indices move to the range end, so the next range starts where this one ended.
            // For example, an upload of 100 to 200 makes 200 the next start.
            mUploadConfigInfo.setUnUploadMobileEventIndex(lastUploadEventId);

            mUploadConfigInfo.setUnQueryMobileEventIndex(lastUploadEventId);
            mUploadConfigInfo.updateConfigs();
            TimerLog.d(TAG, "[handleTaskSuccess]: update lastUnUploadDataIndex="
                    + lastUploadEventId + ", size=" + params.getAddParams());
            mOnGoingUploadTask.remove(params);
            task.stopUploadTask();
        }
    }

    @Override
    protected void handleTransformDataSuccess(AbsUploadParams params) {
        if (mOnGoingUploadTask.containsKey(params)) {
            // After transform, only the un-queried index moves to the range end. The un-uploaded
            // index waits for the upload to succeed or be dropped.
            long lastQueryEventId = params.getEndRecordId();
            mUploadConfigInfo.setUnQueryMobileEventIndex(lastQueryEventId);
            mUploadConfigInfo.updateConfigs();
            TimerLog.d(TAG, "[handleTransformDataSuccess] lastQueryIndex=" + lastQueryEventId);
        }
    }

    @Override
    protected void handleUploadStop() {
        TimerLog.d(TAG, "[handleUploadStop]: quit ... thread");
        // Stops and removes any running task before the thread is shut down.
        if (mOnGoingUploadTask != null && mOnGoingUploadTask.size() > 0) {
            for (UploadParamsSimply temp : mOnGoingUploadTask.keySet()) {
                UploadDataTask task = mOnGoingUploadTask.get(temp);
                task.stopUploadTask();
                mOnGoingUploadTask.remove(temp);
            }
        }
        // Quitting the looper ends the upload thread, and messages posted afterward are not
        // handled.
        mUploadHandler.getLooper().quit();
    }

    @Override
    public boolean isEnableDataHub() {
        // Data upload is enabled only when the config flag is on and the device's country code is
        // not in the restricted list.
        return mUploadConfigInfo.isDataHubEnable()
                && !Common.RESTRICT_COUNTRIES.contains(GeneralUtils.getCountryCode());
    }

    @Override
    public boolean isMaybeNewRecordGenerate() {
        // True when the newest stored event id is past the first un-uploaded index.
        return DataHubProviderHelper.queryNewestMobileEventId(mContext) > mUploadConfigInfo
                .getUnUploadMobileEventIndex();
    }

    @Override
    public String getTEyeId() {
        if (mUploadConfigInfo != null) {
            TimerLog.d(TAG, "[getTEyeId]: id =" + mUploadConfigInfo.getTEyeId());
            return mUploadConfigInfo.getTEyeId();
        } else {
            TimerLog.d(TAG, "[getTEyeId]:  mUploadConfigInfo = null!!!");
            return null;
        }
    }

    @Override
    protected void loadingLocalConfig() {
        if (mUploadConfigInfo != null) {
            mUploadConfigInfo.readConfigs();
        }

        // A stored TEyeId from an earlier run lets uploads start without asking the server again.
        if (mUploadConfigInfo.getTEyeId() != null) {
            mIsTeyeIdInit = true;
        }

        int versionCode = AppUtils.getVersionCode(mContext);

        // Base info is sent again when no version was ever stored (-1) or the app version changed.
        // For example, stored 10 and current 11 reset the flag, while current -1 leaves it.
        if (mUploadConfigInfo.getVersionCode() == -1
                || (versionCode != -1 && versionCode != mUploadConfigInfo
                .getVersionCode())) {
            mUploadConfigInfo.setUploadBaseInfo(false);
            mUploadConfigInfo.setVersionCode(versionCode);
            mUploadConfigInfo.updateConfigs();
        }
    }

    private void updateConfigFromServer(String jsonStr) {

        TimerLog.d(TAG, "[updateConfigFromServer]: jsonStr =" + jsonStr);
        // The flag and enable state are captured before parsing so that changes can be detected
        // afterward.
        boolean originEnableDataHub = mUploadConfigInfo.isDataHubEnable();
        int originUploadFlag = mUploadConfigInfo.getUploadPolicyFlag();
        if (parseConfigFromServer(jsonStr)) {
            mUploadConfigInfo.updateConfigs();
        }
        TimerLog.d(TAG, "[updateConfigFromServer]: onConfigFromServerUpdate (mCallback != null)="
                + (mCallback != null));
        // The listener hears about the enable state when it flips, or on the first server config
        // before isConfigInit is set.
        if (mCallback != null
                && (originEnableDataHub != mUploadConfigInfo.isDataHubEnable()
                || !isConfigInit)) {
            TimerLog.d(TAG, "[updateConfigFromServer]: onConfigFromServerUpdate isConfigInit="
                    + isConfigInit);
            mCallback.onConfigFromServerUpdate(mUploadConfigInfo.isDataHubEnable());
        }

        // The id and base-info steps are else-branches, so base info is posted on a later config
        // update, once a TEyeId exists.
        if (mUploadConfigInfo.isDataHubEnable() && NetworkUtils.isNetworkAvailable(mContext)) {
            if (mUploadConfigInfo.getTEyeId() == null) {
                TimerLog.d(TAG, "[updateConfigFromServer]: getTEyeIdFromServer start");
                String teyeId = null;
                // In GP builds, the id is first asked for from another package and then persisted
                // in both the config and a "teyeId" SharedPreferences file.
                if(AppConfigSettings.getInstance(mContext).isGPVersion()){
                teyeId = DataProvider.queryTeyeIdFromOtherPkg(mContext);
                TimerLog.d(TAG, "[queryTeyeIdFromOtherPkg]: teyeId=" + teyeId);

                if (!TextUtils.isEmpty(teyeId)) {
                    mUploadConfigInfo.setTEyeId(teyeId);
                    mUploadConfigInfo.updateConfigs();
                    mIsTeyeIdInit = true;
                    SharedPreferences.Editor sharedPreferences = mContext
                            .getSharedPreferences("teyeId", 0).edit();
                    sharedPreferences.putString("teyeId", teyeId);
                    sharedPreferences.commit();
                }
                }
                // The server is asked only when no id was found, either because this is not a GP
                // build or because the other-package query came back empty.
                if (TextUtils.isEmpty(teyeId)) {
                    NetworkHelper.getTEyeIdFromServer(mContext, new NetworkHelper.NetworkRequestCallback() {

                        @Override
                        public void onResult(Message msg) {
                            TimerLog.d(TAG,
                                    "[updateConfigFromServer]: getTEyeIdFromServer  onResult what="
                                            + msg.what);
                            switch (msg.what) {
                            case 0:
                                if (msg.obj instanceof String) {
                                    TimerLog.d(TAG,
                                            "[updateConfigFromServer]: getTEyeIdFromServer success msg="
                                                    + msg.obj);
                                    String teyeId = NetworkHelper.getTeyeIdFromJsonString((String) msg.obj);
                                    // An empty id from the response is ignored, so mIsTeyeIdInit
                                    // stays false and uploads keep waiting.
                                    if (!TextUtils.isEmpty(teyeId)) {
                                        mUploadConfigInfo.setTEyeId(teyeId);
                                        mUploadConfigInfo.updateConfigs();
                                        mIsTeyeIdInit = true;
                                        SharedPreferences.Editor sharedPreferences = mContext
                                                .getSharedPreferences("teyeId", 0).edit();
                                        sharedPreferences.putString("teyeId", teyeId);
                                        sharedPreferences.commit();
                                    }
                                }
                                break;
                            case 1:
                                TimerLog.d(TAG, "[postBaseInfoToServer]: failed");
                                break;
                            default:
                                break;
                            }

                        }
                    }, 0,
                            1,
                            Common.DEFAULT_SERVER_T_EVE_ID_PATH, null);
                }

            } else if (!mUploadConfigInfo.isUploadBaseInfo()
                    && !TextUtils.isEmpty(mUploadConfigInfo.getTEyeId())
                    && !TextUtils.isEmpty(GeneralUtils.getMcc(mContext))) {
                // Base info is sent only when it has not already been sent and both a TEyeId and
                // an MCC are available.
                Bundle bundle = new Bundle();
                bundle.putString("teyeId", mUploadConfigInfo.getTEyeId());
                String url = null;
                if (isUsingBetaAddress()) {
                    url = getUrlForBaseInfoUpload(true);
                } else {
                    url = getUrlForBaseInfoUpload(false);
                }
                bundle.putString("url", url);
                NetworkHelper.postBaseInfoToServer(mContext, new NetworkHelper.NetworkRequestCallback() {

                            @Override
                            public void onResult(Message msg) {
                                TimerLog.d(TAG, "[postBaseInfoToServer]: onResult what="
                                        + msg.what);
                                switch (msg.what) {
                                    case 0:
                                        if (msg.obj instanceof String) {
                                            TimerLog.d(TAG,
                                                    "[postBaseInfoToServer]: success msg="
                                                            + msg.obj);
                                        }
                                        // Only what 0 marks the base info as sent, and failures
                                        // leave the flag false so the post is retried on a later
                                        // config update.
                                        mUploadConfigInfo.setUploadBaseInfo(true);
                                        mUploadConfigInfo.updateConfigs();
                                        break;
                                    case 1:
                                        TimerLog.d(TAG, "[postBaseInfoToServer]: failed");
                                        break;
                                    default:
                                        break;
                                }

                            }
                        }, 0,
                        1, bundle);
            }
        }

        // A changed policy flag or enable state means the interval timer must be rebuilt to match
        // the new config.
        if (originUploadFlag != mUploadConfigInfo.getUploadPolicyFlag()
                || originEnableDataHub != mUploadConfigInfo.isDataHubEnable()) {
            schedulerUploadJobIfNeed();
        }
    }

    @Override
    public boolean isConfigInit() {
        return isConfigInit;
    }

    private void removeJobSchedulersIfExist() {
        // The interval runs either as a self-posting Runnable on the upload handler or as a job
        // with id 4, chosen by Upload.isUseHandlePostReplaceJobSchedule.
        if (Upload.isUseHandlePostReplaceJobSchedule()) {
            try {
                mUploadHandler.removeCallbacks(intervalRunnable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (JobSchedulers.exist(mContext, 4)) {
            JobSchedulers.cancelScheduler(mContext, 4);
        }
    }

    private void schedulerUploadJobIfNeed() {
        // Cancelling first prevents two self-reposting intervalRunnable chains from running at
        // once.
        removeJobSchedulersIfExist();
        if ((mUploadConfigInfo.isDataHubEnable())
                && ((mUploadConfigInfo.getUploadPolicyFlag()
                        & Upload.UPLOAD_POLICY_BY_INTERVAL_TIME) != 0)) {
            TimerLog.d(TAG, "[schedulerUploadJobIfNeed]");
            // The interval is in seconds, so the handler path converts it to milliseconds, while
            // the job path receives seconds.
            if (Upload.isUseHandlePostReplaceJobSchedule()) {
                mUploadHandler.postDelayed(intervalRunnable,
                        mUploadConfigInfo.getIntervalTimeSecond() * 1000);
            } else {
                JobSchedulers.scheduler(mContext, 4,
                        mUploadConfigInfo.getIntervalTimeSecond());
            }
        }
    }

    @Override
    protected void updatePendingUploadRecord(String filePath) {
    }

    private boolean isUsingBetaAddress() {
        // The beta address is used in non-release builds, or when VERBOSE logging is enabled for
        // the "datahub-beta" tag, as through Android's log.tag system property.
        return Common.NO_RELEASE_VERSION
                || Log.isLoggable("datahub-beta", android.util.Log.VERBOSE);
    }

    @Override
    protected void scheduleTaskOnGoingIfNeed() {

    }

    @Override
    public UploadConfigInfo getUploadConfigInfo() {
        return mUploadConfigInfo;
    }
}
