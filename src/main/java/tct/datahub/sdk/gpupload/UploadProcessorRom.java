/*
 * Manages record uploads for the ROM build. Public callbacks post messages to a single background
 * HandlerThread, and its callback creates an UploadDataTask per request. Pending tasks wait in
 * insertion order. Because the scheduling code only promotes a task while the ongoing map is
 * empty, at most one runs at a time, and it is pushed through the transform, encrypt, compress,
 * split and uploading stages as their policies allow. Success and failure messages persist new
 * record indices in UploadConfigInfo, delete uploaded or dropped rows, and promote the next task.
 * Record uploads wait for a server config and a TEyeId. Heartbeats, sent on a timer or when the
 * screen goes off, drive fixed-record uploads and config refreshes.
 */
package tct.datahub.sdk.gpupload;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import tct.datahub.sdk.gpupload.Constant.Common;
import tct.datahub.sdk.gpupload.Constant.Upload;
import tct.datahub.sdk.gpupload.Processor.AbsUploadProcessor;
import tct.datahub.sdk.gpupload.db.ConfigSettings;
import tct.datahub.sdk.gpupload.db.DataHubProviderHelper;
import tct.datahub.sdk.gpupload.db.NetworkHelper;
import tct.datahub.sdk.gpupload.db.UploadBaseInfo;
import tct.datahub.sdk.gpupload.db.UploadConfigInfo;
import tct.datahub.sdk.gpupload.policy.AbsPolicy;
import tct.datahub.sdk.gpupload.policy.CompressDataPolicy;
import tct.datahub.sdk.gpupload.policy.EncryptDataPolicy;
import tct.datahub.sdk.gpupload.policy.NewUploadTaskPolicy;
import tct.datahub.sdk.gpupload.policy.SplitFilePolicy;
import tct.datahub.sdk.gpupload.policy.TransformDataPolicy;
import tct.datahub.sdk.gpupload.policy.UploadingDataPolicy;
import tct.datahub.sdk.gpupload.tasks.UploadDataTask;
import tct.datahub.sdk.gpupload.upload.AbsUploadParams;
import tct.datahub.sdk.gpupload.upload.UploadParamsRom;
import tct.datahub.sdk.gpupload.utils.AppUtils;
import tct.datahub.sdk.gpupload.utils.DESUtil;
import tct.datahub.sdk.gpupload.utils.FileUtils;
import tct.datahub.sdk.gpupload.utils.GeneralUtils;
import tct.datahub.sdk.gpupload.utils.MemoryUtils;
import tct.datahub.sdk.gpupload.utils.NetworkUtils;
import tct.datahub.sdk.gpupload.utils.TimeUtils;
import tct.datahub.sdk.gpupload.utils.TimerLog;
import tct.datahub.sdk.utils.AppConfigSettings;

/**
 * Description: DataHub上传流程管理器，ROM版本。
 */
public class UploadProcessorRom extends AbsUploadProcessor {
    private static final String TAG = "UploadProcessorRom";

    /**
     * Backoff of 1000 * 60 * 30 = 1,800,000 ms. It is added to the current time for
     * mNextTryUploadExpectTime when no new records exist or an upload fails.
     */
    private static final long INTERNAL_NEXT_TRY_UPLOAD_MILL_SECONDS = 1000 * 60 * 30; // 30 mins

    /**
     * Queue of record date strings filled from the database query or from the emulated list. It is
     * consumed head first by scheduleNewTaskOnceRecordIfNeed, and merges into it are deduplicated
     * by contains().
     */
    private List<String> mPendingUploadRecord = new LinkedList();                      // record
    /**
     * Package names whose base info has not yet been posted. Exactly one is posted per config
     * update, and a failed post moves that name to the tail.
     */
    private List<String> mPendingUploadBaseInfo = new LinkedList<String>();             // app base info
    /**
     * Insertion order matters: scheduleTaskOnGoingIfNeed always promotes the first key, so the
     * oldest pending task runs next. Duplicate detection relies on UploadParamsRom key equality.
     */
    private LinkedHashMap<UploadParamsRom, UploadDataTask> mPendingUploadTasks = new LinkedHashMap<>();
    /**
     * Holds at most the single running task. The same object is also the monitor for
     * onRequireUploadNewTaskDelay.
     */
    private HashMap<UploadParamsRom, UploadDataTask> mOnGoingTasksList = new HashMap<>();               // 正在上传
    /**
     * Ids of events inserted with eventType 0. The set is cleared only when a fixed-record upload
     * reports success.
     */
    private HashSet<Long> mPendingUploadFixedRecs = new HashSet<Long>();
    private ConfigSettings mConfigSetting = null;

    private boolean mIsBootCompeted = false;                           // 开机完成flag
    /**
     * Set before the query runs, so a failed query is not retried until onDateUpdate resets the
     * flag.
     */
    private boolean mIsQueryUnUploadRecs = false;                      // 是否已经查询未上传的记录
    /**
     * Set only after a successful server config response. Record uploads, event-triggered uploads
     * and screen handling stay off until then.
     */
    private boolean isConfigInit = false;                              // 是否已经从服务器上更新Config设定过
    /**
     * True once a TEyeId is known, either restored by loadingLocalConfig or fetched in
     * updateConfigFromServer.
     */
    private boolean mIsTeyeIdInit = false;
    private boolean mLocalConfigInit = false;
    private boolean mSendingHeadBeat = false;

    /**
     * Epoch millis before which no fixed-record upload is retried. A value of 0 means no wait.
     */
    private long mNextTryUploadFixedRecTime = 0;
    /**
     * Blocks a second fixed-record request while one is in flight. Its network callback clears it.
     */
    private boolean mHandleFixedRecUploading = false;
    /**
     * 0 means the next daily upload waits for the expect time. Any other value is an epoch-millis
     * retry time set after empty data or a failure.
     */
    private long mNextTryUploadExpectTime = 0;

    /**
     * The debug flags below are only changed through dump() commands.
     */
    private boolean mDebugPassMcc = false;
    private boolean mDebugIntervalEnable = false;
    private int mDebugIntervalSeconds = 300; // 5 mins

    /**
     * Set by the "debugBeta" dump command. isUsingBetaAddress combines it with
     * Common.NO_RELEASE_VERSION.
     */
    private boolean debugBetaAddress = false;

    /**
     * Stage policies are shared singletons. scheduleNextStageIfNeed reads their isEnable() to
     * decide which stage of the running task to notify.
     */
    private final NewUploadTaskPolicy mNewUploadTaskPolicy;
    private final TransformDataPolicy mTransformDataPolicy;
    private final CompressDataPolicy mCompressDataPolicy;
    private final EncryptDataPolicy mEncryptDataPolicy;
    private final SplitFilePolicy mSplitFilePolicy;
    private final UploadingDataPolicy mUploadingDataPolicy;

    Context mContext;

    private HandlerThread mUploadThread;
    private Handler mUploadHandler;

    /**
     * Runs on mUploadThread. All list and map changes made here are serialized by the looper.
     */
    Handler.Callback mUploadCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            TimerLog.d(TAG, "[UploadCallback] msg.what : " + msg.what);
            boolean ret = true;
            switch (msg.what) {
                case MSG_ON_START:
                    // 加载本地Config设定
                    if (!mLocalConfigInit) {
                        loadingLocalConfig();
                        mLocalConfigInit = true;
                    }
                    break;

                case MSG_NEW_UPLOAD_TASK:
                    // 添加新的上传任务
                    UploadParamsRom uploadParams = (UploadParamsRom) msg.obj;
                    // For a null object handleTaskFailed returns at its instanceof check, so
                    // nothing is recorded.
                    if (uploadParams == null) {
                        handleTaskFailed(REASON_UPLOAD_FAILED_ERROR_PARAMS, uploadParams);
                        break;
                    }
                    if (mPendingUploadTasks.containsKey(uploadParams) || mOnGoingTasksList.containsKey(uploadParams)) {
                        // A duplicate request is dropped. The pending or running task with the
                        // same key is left as it is.
                        TimerLog.d(TAG, "[UploadCallback] duplicate task request ignored");
                        break;
                    }
                    scheduleNewTask(uploadParams);
                    break;

                case MSG_UPDATE_PENDING_RECORD:
                    // 获取record数据
                    updatePendingUploadRecord(null);
                    // A null date means no emulated record date is appended after the refill.
                    break;

                case MSG_UPLOAD_TASK_SUCCESS:
                    // 收到正在上传的处理完成消息
                    TimerLog.d(TAG, "MSG_UPLOAD_TASK_SUCCESS success!!");
                    uploadParams = (UploadParamsRom) msg.obj;
                    // Only the running task counts. A success for a key not in the ongoing map is
                    // logged and dropped.
                    if ((uploadParams != null) && mOnGoingTasksList.containsKey(uploadParams)) {
                        handleTaskSuccess(uploadParams);
                        // 尝试进行下一个上传
                        scheduleTaskOnGoingIfNeed();
                    } else {
                        TimerLog.e("upload success, but no UploadParams...WTF!");
                    }
                    break;

                case MSG_UPDATE_EXPECT_TIME:
                    // 更新预期时间
                    updateExpectTime();
                    break;

                case MSG_UPLOAD_TASK_FAILED:
                    // 收到正在上传的处理失败消息
                    int errno = msg.arg1;
                    uploadParams = (UploadParamsRom) msg.obj;
                    TimerLog.d(TAG, "MSG_UPLOAD_TASK_FAILED failed!! path=" + uploadParams.getLocalPath());

                    // handleTaskFailed removes the task from the ongoing map, which lets the next
                    // call promote a pending task.
                    handleTaskFailed(errno, uploadParams);
                    scheduleTaskOnGoingIfNeed();
                    break;

                case MSG_REQUEST_CONFIG_FROM_SERVER:
                    requestConfigFromServer();
                    break;

                case MSG_UPDATE_CONFIG_FROM_SERVER:
                    // obj holds the raw config JSON text to parse.
                    String jsonString = (String) msg.obj;
                    updateConfigFromServer(jsonString);
                    break;

                case MSG_ON_STOP:
                    handleUploadStop();
                    break;

                case MSG_SCHEDULE_TASK_ONGOING_IF_NEED:
                    // 尝试进行上传，进行维护
                    scheduleTaskOnGoingIfNeed();
                    break;

                case MSG_ON_NEW_REGISTER_PKG:
                    String pkgName = (String) msg.obj;
                    updateBaseInfoConfigWhenRegister(pkgName);
                    break;

                case MSG_REQUEST_UPLOAD_FIXED_REC:
                    requestUploadFixedRec();
                    break;

                case MSG_ON_SCREEN_CHANGED:
                    // onScreenChanged boxes the screen state into obj. Any other type is ignored.
                    if (msg.obj instanceof Boolean) {
                        boolean screenOn = (boolean) msg.obj;
                        handleScreenChanged(screenOn);
                    }
                    break;

                case MSG_ON_BOOT_COMPLETED:
                    // Starts the periodic heartbeat job once boot has completed.
                    schedulerIntervalJobIfNeed();
                    break;

                case MSG_ON_TRANSFORM_DATA_SUCCESS:
                    AbsUploadParams transformParams = (AbsUploadParams) msg.obj;
                    handleTransformDataSuccess(transformParams);
                    break;

                default:
                    // Returning false lets the Handler fall through to its own handleMessage for
                    // unknown codes.
                    ret = false;
                    break;
            }
            return ret;
        }
    };

    /**
     * The upload thread starts right away and keeps running until MSG_ON_STOP quits its looper.
     */
    public UploadProcessorRom(Context context) {
        super(context);

        mContext = context;
        // Background priority keeps upload work from competing with foreground threads.
        mUploadThread = new HandlerThread(TAG + "-UploadThread", android.os.Process.THREAD_PRIORITY_BACKGROUND);
        mUploadThread.start();
        // Every message in this class is handled by mUploadCallback on this looper.
        mUploadHandler = new Handler(mUploadThread.getLooper(), mUploadCallback);

        mNewUploadTaskPolicy = NewUploadTaskPolicy.getInstance(mContext);
        mTransformDataPolicy = TransformDataPolicy.getInstance(mContext);
        mCompressDataPolicy = CompressDataPolicy.getInstance(mContext);
        mEncryptDataPolicy = EncryptDataPolicy.getInstance(mContext);
        mSplitFilePolicy = SplitFilePolicy.getInstance(mContext);
        mUploadingDataPolicy = UploadingDataPolicy.getInstance(mContext);

        // Only the uploading policy is observed. When it becomes enabled, scheduling is invoked
        // directly from the listener rather than through the handler.
        mUploadingDataPolicy.registerListener(new AbsPolicy.Callback() {

            @Override
            public void onPolicyChange() {
                TimerLog.d(TAG, "[onPolicyChange]: enter");
                if (mUploadingDataPolicy.isEnable()) {
                    // 条件达成，尝试唤醒等待上传的任务
                    TimerLog.d(TAG, "[onPolicyChange] scheduleTaskOnGoingIfNeed");
                    scheduleTaskOnGoingIfNeed();
                }
            }
        });
    }

    /**
     * 获取没有上传或上传失败的record列表，并尝试安排下一个上传
     * @param recordDate 模拟数据模式下追加的record日期
     */
    @Override
    @Deprecated
    protected void updatePendingUploadRecord(String recordDate) {
        // 获取数据库中没有上传或上传失败的列表
        TimerLog.d(TAG, "UPLOAD-STATE1 [updatePendingUploadRecord]: ");

        // The queue is refilled only once it has drained, and the database query runs once until
        // mIsQueryUnUploadRecs is reset.
        if (mPendingUploadRecord.size() == 0) {
            List<String> recordList = null;
            if (Common.DEBUG_EMULATE_DATA) {
                recordList = emulateQueryRecords;
            } else {
                try {
                    if (!mIsQueryUnUploadRecs) {
                        mIsQueryUnUploadRecs = true;
                        // The query window runs from days before today up to yesterday. For
                        // example, a value of 7 gives today minus 7 days through yesterday,
                        // excluding records that failed failedTimeLimite times.
                        int days = mUploadConfigInfo.getMaxRecordsToQuery();
                        int failedTimeLimite = mUploadConfigInfo.getMaxFailedTimes();
                        String startDate = TimeUtils.getCurrentDayAfterOrBefore(-days);
                        String endDate = TimeUtils.getYesterday();
                        recordList = DataHubProviderHelper.queryFailedAndUnUploadByDate(mContext, startDate, endDate, failedTimeLimite);
                        // This timestamp is what onDateUpdate compares with the current date to
                        // decide whether to query again.
                        mUploadConfigInfo.setLastQueryTime(TimeUtils.getCurrentSecondTime());
                    }
                } catch (Exception e) {
                    TimerLog.d(TAG, "[updatePendingUploadRecord]: wtf!!");
                    e.printStackTrace();
                }
            }

            if (recordList != null && recordList.size() > 0) {
                // Merges without duplicates. In emulation mode recordList is emulateQueryRecords
                // itself, so the clear below also empties that source list.
                synchronized (mPendingUploadRecord) {
                    Iterator<String> iterator = recordList.iterator();
                    if (iterator != null) {
                        while (iterator.hasNext()) {
                            String emulateRecord = iterator.next();
                            if (!mPendingUploadRecord.contains(emulateRecord)) {
                                mPendingUploadRecord.add(emulateRecord);
                            }
                        }
                        recordList.clear();
                    }
                }
            }
        }

        // Emulation only: dates already emulated as successful, and dates emulated as failing more
        // than 5 times, are removed before scheduling.
        if (Common.DEBUG_EMULATE_DATA) {
            if (mPendingUploadRecord.size() > 0) {
                List<String> excludeList = emulateSuccessRecordDates;
                filterNoNeedUploadRecordsLock(mPendingUploadRecord, excludeList);
                filterTryMoreTimesRecordsLock(mPendingUploadRecord);
            }
            if (recordDate != null) {
                mPendingUploadRecord.add(recordDate);
            }
        }

        // Only one date is taken from the queue per call.
        if (mPendingUploadRecord.size() > 0) {
            // 尝试进行下一个上传（record）
            scheduleNewTaskOnceRecordIfNeed();
        }
    }

    @Override
    protected void scheduleNewTask(AbsUploadParams uploadParams) {
        // Guards the pending map directly, because the duplicate check in the handler does not
        // cover other callers.
        if (uploadParams == null || mPendingUploadTasks.containsKey(uploadParams)) {
            return;
        }
        UploadParamsRom uploadParamsRom = null;
        uploadParamsRom = (UploadParamsRom) uploadParams;
        // The task is given mUploadHandler, the handler whose callback processes
        // MSG_UPLOAD_TASK_SUCCESS, MSG_UPLOAD_TASK_FAILED and MSG_ON_TRANSFORM_DATA_SUCCESS.
        UploadDataTask uploadDataTask = new UploadDataTask(mContext, uploadParamsRom, mUploadHandler);
        updateTaskPolicy(uploadDataTask);
        // 相同的任务不会重复加入pending列表
        mPendingUploadTasks.put(uploadParamsRom, uploadDataTask);

        // 创建任务后进行尝试开始进行组建
        scheduleTaskOnGoingIfNeed();
    }

    /**
     * 在适当的时间，变换一下正在进行的任务。
     * 目前至多有一个正在进行的任务
     */
    @Override
    protected void scheduleTaskOnGoingIfNeed() {
        // A running task is advanced in place. Otherwise the oldest pending task is promoted, so
        // the ongoing map never holds more than one entry through this path.
        if (mOnGoingTasksList.size() > 0) {
            scheduleNextStageIfNeed();
        } else if (!mPendingUploadTasks.isEmpty()
                && mOnGoingTasksList.keySet() != null && mOnGoingTasksList.keySet().size() < 1) {
            TimerLog.d(TAG, "[scheduleTaskOnGoingIfNeed]:mOnGoingTasksList.keySet().size ="
                    + mOnGoingTasksList.keySet().size() + ", ");
            if (mPendingUploadTasks.keySet() != null && mPendingUploadTasks.keySet().size() > 0) {
                if (mPendingUploadTasks.keySet().iterator() != null) {
                    // The first key of a LinkedHashMap is the earliest inserted, which makes
                    // promotion first in, first out.
                    UploadParamsRom uploadParams_validate = mPendingUploadTasks.keySet().iterator().next();
                    UploadDataTask uploadDataTask = mPendingUploadTasks.get(uploadParams_validate);
                    updateTaskPolicy(uploadDataTask);
                    // Tasks started here have transform, compress and uploading enabled and
                    // encryption disabled.
                    uploadDataTask.setEnableTransform(true);
                    uploadDataTask.setEnableEncrypt(false);
                    uploadDataTask.setEnableCompress(true);
                    uploadDataTask.setEnableUploading(true);
                    // The task enters the ongoing map before its state machine starts, so result
                    // messages keyed by its params find it there.
                    mOnGoingTasksList.put((UploadParamsRom) uploadDataTask.getUploadParams(), uploadDataTask);
                    mPendingUploadTasks.remove(uploadDataTask.getUploadParams());
                    uploadDataTask.createAndStartUploadStateMachine();
                }
            }
        } else {
            TimerLog.d(TAG, "[scheduleTaskOnGoingIfNeed]: nothing to do ");
        }
    }

    /**
     * 添加任务状态调度
     * 针对于正在进行的任务，依次尝试以下状态：
     * 1. 转换数据
     * 2. 加密
     * 3. 压缩
     * 4. 分割文件
     * 5. 向服务器发送上传请求
     */
    @Override
    protected void scheduleNextStageIfNeed() {
        TimerLog.d(TAG, "[scheduleNextStageIfNeed]: ");
        // The loop covers every ongoing task, which is at most one as scheduled above.
        Collection<UploadDataTask> values = mOnGoingTasksList.values();
        if (values != null) {
            // 目前应该只会有一个正在周转
            for (UploadDataTask dataTask : values) {
                updateTaskPolicy(dataTask);

                // Stages are tried in order, and a later one is notified only if no earlier one
                // changed state. Example: transform enabled but returning false, encrypt disabled,
                // compress returning true; split and uploading are then skipped this round.
                boolean changeState = false;

                if (mTransformDataPolicy.isEnable()) {
                    changeState = dataTask.notifyConditionReady(UploadDataTask.NOTIFY_TYPE_TRANSFER);
                }

                if (!changeState && mEncryptDataPolicy.isEnable()) {
                    changeState = dataTask.notifyConditionReady(UploadDataTask.NOTIFY_TYPE_ENCRYPT);
                }

                if (!changeState && mCompressDataPolicy.isEnable()) {
                    changeState = dataTask.notifyConditionReady(UploadDataTask.NOTIFY_TYPE_COMPRESS);
                }

                if (!changeState && mSplitFilePolicy.isEnable()) {
                    changeState = dataTask.notifyConditionReady(UploadDataTask.NOTIFY_TYPE_SPLIT);
                }

                if (!changeState && mUploadingDataPolicy.isEnable()) {
                    // Uploading is the last stage, so its return value is not needed.
                    dataTask.notifyConditionReady(UploadDataTask.NOTIFY_TYPE_UPLOADING);
                }
            }
        }
    }

    /**
     * 无固定条件的尝试上传（上传）。
     * 通过上传策略直接上传，仅在有新record数据的时候有效
     *
     * 对外接口
     * @param uploadParams
     */
    @Override
    public void onRequireUploadNewTask(AbsUploadParams uploadParams) {
        // A zero delay posts MSG_NEW_UPLOAD_TASK to be handled as soon as the looper reaches it.
        onRequireUploadNewTaskDelay(uploadParams, 0);
    }

    @Override
    public void onRequireUploadNewTaskDelay(AbsUploadParams uploadParams, int delayMills) {
        TimerLog.d(TAG, "[onRequireUploadNewTaskDelay]: delayMs=" + delayMills + ", isConfigInit=" + isConfigInit + ", mIsTeyeIdInit=" + mIsTeyeIdInit);

        // Called from outside the upload thread. Requires a server config and a TEyeId, an empty
        // ongoing list, and a network that fits the policy flag. It only posts MSG_NEW_UPLOAD_TASK; the task
        // itself is created on the upload thread.
        synchronized (mOnGoingTasksList) {
            if (isConfigInit && mIsTeyeIdInit) {
                // 只允许也只需要处理当前正在进行的工作的数据
                if (mOnGoingTasksList.size() <= 0) {
                    // The network check uses the server-provided upload policy flag, so a
                    // connection type that does not fit the policy skips the request entirely.
                    if (!NetworkHelper.isFitNetworkNow(mContext, mUploadConfigInfo.getUploadPolicyFlag())) {
                        return;
                    }

                    UploadParamsRom uploadParamsTmp;
                    if (uploadParams == null) {
                        // 判断record数据是不是满足了上传条件
                        long lastRecordIndex = mUploadConfigInfo.getUnUploadMobileEventIndex();
                        long lastRecordQueryIndex = mUploadConfigInfo.getUnQueryMobileEventIndex();
                        int maxEventRecords = mUploadConfigInfo.getMaxMobileEventsForUpload();
                        // 如果最大数据量超过了上传阈值。
                        long currentNewestRecordIndex = DataHubProviderHelper.queryNewestMobileEventId(mContext);
                        long endRecordIndex = 0;

                        // With the count policy, the range is cut to a whole multiple of
                        // maxEventRecords. Example: last=100, max=50, newest=275 gives
                        // (175/50)*50+100 = 250, so records 251 through 275 wait.
                        if (((mUploadConfigInfo.getUploadPolicyFlag() & Upload.UPLOAD_POLICY_BY_COUNTS) != 0)
                                && (currentNewestRecordIndex >= (lastRecordIndex + maxEventRecords))) {
                            // 每次上传到达上传最大阈值的上传
                            // 计算范围
                            endRecordIndex = ((currentNewestRecordIndex - lastRecordIndex) / maxEventRecords) * maxEventRecords + lastRecordIndex;
                            TimerLog.d(TAG, "[onRequireUploadNewTaskDelay] endRecordId=" + endRecordIndex);
                        } else {
                            TimerLog.d(TAG, "[onRequireUploadNewTaskDelay] newest=" + currentNewestRecordIndex + ", lastUnUploadDataIndex=" + lastRecordIndex);
                            // A newest id of -1 or 0 means no usable data. A newest id equal to
                            // lastRecordIndex means nothing new, unless that id is 1. All of these
                            // push the retry out 30 minutes.
                            if ((currentNewestRecordIndex == -1)
                                    || ((currentNewestRecordIndex != 1) && (currentNewestRecordIndex == lastRecordIndex))
                                    || (currentNewestRecordIndex == 0)) {
                                // 没有可上传的新数据，延后到下次尝试时间
                                mNextTryUploadExpectTime = System.currentTimeMillis() + INTERNAL_NEXT_TRY_UPLOAD_MILL_SECONDS;
                                TimerLog.d(TAG, "[onRequireUploadNewTaskDelay] mNextTryUploadExpectTime=" + mNextTryUploadExpectTime
                                        + ", curMillis=" + System.currentTimeMillis());
                                return;
                            }

                            // 最新id为1时，按lastRecordIndex + 1处理
                            if (currentNewestRecordIndex == 1) {
                                // Example: with lastRecordIndex 0 and newest id 1, the range ends
                                // at 1.
                                endRecordIndex = lastRecordIndex + 1;
                            } else {
                                // Outside the count rule, everything up to the newest id is sent
                                // in one task, however large.
                                endRecordIndex = currentNewestRecordIndex;
                            }
                        }

                        // Rejects an empty or inverted range, for example lastRecordIndex=300 with
                        // an end of 250.
                        if ((endRecordIndex <= 0) || (lastRecordIndex >= endRecordIndex)) {
                            TimerLog.d(TAG, "[onRequireUploadNewTaskDelay] endRecordId=0 or lastUnUploadDataIndex >= endRecordId, return!!");
                            return;
                        }

                        // The range boundaries and today's date identify the task, and the URL
                        // depends on the beta switch.
                        uploadParamsTmp = new UploadParamsRom.Builder()
                                .setFileType("record")
                                .setStartRecordId(lastRecordIndex)
                                .setUnQueryRecordId(lastRecordQueryIndex)
                                .setEndRecordId(endRecordIndex)
                                .setDate(TimeUtils.getCurrentDay())
                                .setUrl(isUsingBetaAddress() ? getUrlForDailyDataUpload(true) : getUrlForDailyDataUpload(false))
                                .build();
                    } else {
                        // 目前仅进行record的上传。
                        if (TextUtils.equals("record", ((UploadParamsRom) uploadParams).getFileType())) {
                            uploadParamsTmp = (UploadParamsRom) uploadParams;
                        } else {
                            return;
                        }
                    }

                    // With a delay, several requests may be queued. Duplicates are filtered by map
                    // key when MSG_NEW_UPLOAD_TASK is handled.
                    Message msg = mUploadHandler.obtainMessage(MSG_NEW_UPLOAD_TASK);
                    msg.obj = uploadParamsTmp;
                    // The message carries the params object, and MSG_NEW_UPLOAD_TASK turns it into
                    // a task on the upload thread.
                    mUploadHandler.sendMessageDelayed(msg, delayMills);
                }
            }
        }
    }

    @Override
    public void onPhoneStatusChanged() {
        // Events are ignored until user setup and boot have both completed.
        if (!readyReceiveEvent()) {
            return;
        }
        TimerLog.d(TAG, "[onPhoneStatusChanged]");

        if(NetworkUtils.isNetworkAvailable(mContext)){
            // Missing config or a missing TEyeId is retried whenever the phone status changes
            // while a network is available.
            if (!isConfigInit || !mIsTeyeIdInit) {
                // 尝试从服务器上获取Config设定
                onRequestConfigFromServer(0);
            }
        }

        if ((mPendingUploadTasks.size() > 0) || (mOnGoingTasksList.size() > 0)) {
            // Existing tasks are only nudged, since a network or status change may now satisfy a
            // stage policy.
            mUploadHandler.sendEmptyMessage(MSG_SCHEDULE_TASK_ONGOING_IF_NEED);
        }
    }

    // 从服务器获取相关配置
    @Override
    public void onRequestConfigFromServer(int delayMills) {
        // Removing queued copies first means repeated calls leave only the latest delayed config
        // request.
        mUploadHandler.removeMessages(MSG_REQUEST_CONFIG_FROM_SERVER);
        Message msg = mUploadHandler.obtainMessage(MSG_REQUEST_CONFIG_FROM_SERVER);
        mUploadHandler.sendMessageDelayed(msg, delayMills);
    }

    /**
     * 注册包更新回调接口
     * @param pkgName
     */
    public void onRegisterPackage(String pkgName) {
        int versionCode = AppUtils.getVersionCode(mContext, pkgName);
        // A message is posted only when addBaseInfo returns true, so an unchanged package with the
        // same version code does not queue work.
        if (mConfigSetting.addBaseInfo(pkgName, versionCode)) {
            TimerLog.d(TAG, "[onRegisterPackage]: pkgName=" + pkgName + ", versionCode=" + versionCode);
            // Queued register messages are coalesced; the settings are saved when the latest one
            // runs.
            mUploadHandler.removeMessages(MSG_ON_NEW_REGISTER_PKG);
            Message msg = mUploadHandler.obtainMessage(MSG_ON_NEW_REGISTER_PKG);
            msg.obj = pkgName;
            mUploadHandler.sendMessage(msg);
        }
    }

    private void onRequestUploadFixedRec() {
        // Coalesces fixed-record requests to a single queued message.
        mUploadHandler.removeMessages(MSG_REQUEST_UPLOAD_FIXED_REC);
        Message msg = mUploadHandler.obtainMessage(MSG_REQUEST_UPLOAD_FIXED_REC);
        mUploadHandler.sendMessage(msg);
    }

    private void requestUploadFixedRec() {
        TimerLog.d(TAG, "[requestUploadFixedRec]: ");
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            return;
        }

        // 向服务器上传新的版本的FixedRec
        if (!mHandleFixedRecUploading) {
            String curDate = TimeUtils.getCurrentDay();
            String lastSuccessDate = mUploadConfigInfo.getLastUploadFixedRecDate();
            if (!curDate.equals(lastSuccessDate)) {
                mHandleFixedRecUploading = true;
                Bundle urlBundle = new Bundle();
                urlBundle.putString("url", isUsingBetaAddress() ?
                        getUrlForDailyDataUpload(true) : getUrlForDailyDataUpload(false));
                NetworkHelper.NetworkRequestCallback callback = new NetworkHelper.NetworkRequestCallback() {

                    @Override
                    public void onResult(Message message) {
                        TimerLog.d(TAG, "[requestUploadFixedRec]: onResult=" + message.what);
                        switch (message.what) {
                            // The codes 0 and 1 match the two values passed to the request; 0 is
                            // handled as success.
                            case 0:
                                mUploadConfigInfo.setLastUploadFixedRecDate(TimeUtils.getCurrentDay());
                                mUploadConfigInfo.updateConfigs();
                                // Only success stores today's date and clears the collected
                                // fixed-record ids.
                                mPendingUploadFixedRecs.clear();
                                mNextTryUploadFixedRecTime = 0;
                                break;
                            case 1:
                                // On failure the next attempt waits for the configured
                                // fixed-record interval.
                                mNextTryUploadFixedRecTime = System.currentTimeMillis() + mUploadConfigInfo.getUploadFixedRecIntervalMillis();
                                break;
                        }
                        // Runs for every result code, so any outcome allows a new request.
                        mHandleFixedRecUploading = false;
                    }
                };
                NetworkHelper.requestUploadFixedRec(mContext, callback, 0, 1, urlBundle);
            }
        }
    }

    private void requestConfigFromServer() {
        TimerLog.d(TAG, "[requestConfigFromServer]: ");
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            return;
        }

        // 向服务器请求Config设定
        Bundle urlBundle = new Bundle();
        String pkgName = mContext.getPackageName();
        // An empty package name uses the default config path. Otherwise the package name is
        // formatted into the beta or release path.
        String url = TextUtils.isEmpty(pkgName) ? Common.DEFAULT_SERVER_CONFIG_PATH :
                (isUsingBetaAddress() ? String.format(Common.DEFAULT_SERVER_CONFIG_PATH_CUSTOM_BETA, pkgName)
                        : String.format(Common.DEFAULT_SERVER_CONFIG_PATH_CUSTOM, pkgName));
        urlBundle.putString("url", url);
        NetworkHelper.NetworkRequestCallback callback = new NetworkHelper.NetworkRequestCallback() {
            @Override
            public void onResult(Message message) {
                TimerLog.d(TAG, "[requestConfigFromServer]: onResult=" + message.what);
                switch (message.what) {
                    case 0:
                        if (message.obj instanceof String) {
                            updateConfigFromServer((String) message.obj);
                            // isConfigInit turns true only after parsing. updateConfigFromServer
                            // therefore still sees it as false on the first response and notifies
                            // mCallback.
                            isConfigInit = true;
                            // The first config response can immediately trigger the daily record
                            // upload check.
                            uploadBaseDataIfNeed();
                        }
                        break;
                }
            }
        };
        NetworkHelper.requestConfigFromServer(mContext, callback, 0, 1, urlBundle);
    }

    /**
     * 日期更新时，判断是否需要重新查询未上传的记录。
     */
    @Override
    public void onDateUpdate() {
        if (!readyReceiveEvent()) {
            return;
        }

        // A new day clears both retry times, so the daily and fixed-record uploads are no longer
        // held back by yesterday's backoff.
        mNextTryUploadExpectTime = 0;
        mNextTryUploadFixedRecTime = 0;

        String expectTime = mUploadConfigInfo.getExpectTime();
        String lastQueryDate = TimeUtils.convertSecTimeToDate(mUploadConfigInfo.getLastQueryTime());
        String curDate = TimeUtils.getCurrentDay();
        String curTime = TimeUtils.getCurrentHourAndMinuteTime();
        TimerLog.d(TAG, "[onDateUpdate]: lastQueryDate=" + lastQueryDate + " curTime=" + curTime);

        // 跳转条件，时间超过x天，超过expectTime
        if (TimeUtils.compareDate(curDate, lastQueryDate) == 1) {
            // 跳过到达expectTime后才会进行
            if (TimeUtils.compareTime(curTime, expectTime) == 1) {
                mIsQueryUnUploadRecs = false;
            } else {
                TimerLog.d(TAG, "[onDateUpdate]: wait to expect time");
            }
        } else if (TimeUtils.compareDate(curDate, lastQueryDate) == 0){
        }
    }

    // 目前没有后台处理需求
    @Override
    public void onActivityPaused(String pkgName) {
    }

    @Override
    public void onActivityResumed(final String pkgName) {
    }

    @Override
    public void onBootCompleted() {
        TimerLog.d(TAG, "[onBootCompleted]: ");
        // This flag is half of the readyReceiveEvent gate.
        mIsBootCompeted = true;
        boolean needUpdateConfig = false;
        // Each missing value is seeded with yesterday or the current time, so the today-based
        // checks can fire on the first day. The config is written once if anything changed.
        if (mUploadConfigInfo.getLastUploadDate() == null) {
            mUploadConfigInfo.setLastUploadDate(TimeUtils.getYesterday());
            needUpdateConfig = true;
        }

        if (mUploadConfigInfo.getLastUploadFixedRecDate() == null) {
            mUploadConfigInfo.setLastUploadFixedRecDate(TimeUtils.getYesterday());
            needUpdateConfig = true;
        }

        if (mUploadConfigInfo.getLastQueryTime() == null) {
            TimerLog.d(TAG, "[onStart]: getYesterday=" + TimeUtils.getYesterday());
            // The query time is stored as yesterday's date followed by "-00:00:01", the form
            // convertSecTimeToDate reads back in onDateUpdate.
            mUploadConfigInfo.setLastQueryTime(TimeUtils.getYesterday() + "-00:00:01");
            needUpdateConfig = true;
        }

        if (mUploadConfigInfo.getExpectTime() == null) {
            mUploadConfigInfo.setExpectTime(TimeUtils.getCurrentHourAndMinuteTime());
            needUpdateConfig = true;
        }

        if (needUpdateConfig) {
            // 保存本地Config设定
            mUploadConfigInfo.updateConfigs();
        }

        // 准备create job
        mUploadHandler.sendEmptyMessage(MSG_ON_BOOT_COMPLETED);
    }

    @Override
    public void onStart() {
        // 加载本地Config设定
        mUploadHandler.sendEmptyMessage(MSG_ON_START);
    }

    @Override
    public void onStop() {
        // 停止正在进行的任务并退出上传线程
        mUploadHandler.sendEmptyMessage(MSG_ON_STOP);
    }

    @Override
    public boolean onUserSetUpComplete() {
        TimerLog.d(TAG, "[onUserSetUpComplete]: ");
        // Before loadingLocalConfig has run there is no config to update, so false tells the
        // caller it was not applied.
        if (mUploadConfigInfo == null) {
            return false;
        }
        if (!mUploadConfigInfo.isUserSetUpComplete()) {
            mUploadConfigInfo.setUserSetUpComplete(true);
            mUploadConfigInfo.updateConfigs();
        }
        return true;
    }

    /**
     * 将mobile_event数据库的新的event的id传入
     * @param lastInsertEventId
     */
    @Override
    public void onInsertEvent(long lastInsertEventId, int eventType) {
        // Events are ignored until both local and server config are loaded, and non-positive ids
        // are ignored too.
        if (lastInsertEventId > 0 && mLocalConfigInit && isConfigInit) {
            if (!readyReceiveEvent()) {
                return;
            }

            int maxCount = mUploadConfigInfo.getMaxMobileEventsForUpload();
            int uploadPolicyFlag;
            long currentUnUploadDataIndex = mUploadConfigInfo.getUnUploadMobileEventIndex();
            long unloadIndex = currentUnUploadDataIndex;

            // Events of type 0 are only collected for fixed-record upload and never start a record
            // upload.
            if (eventType == 0) {
                mPendingUploadFixedRecs.add(lastInsertEventId);
                TimerLog.d(TAG, "[onInsertEvent]: mPendingUploadFixedRecs.size=" + mPendingUploadFixedRecs.size());
                return;
            }

            // 如果处理的记录超过了最大值，且已经尝试N次上传，直接进行删除。
            // 记录最新的RecordIndex
            unloadIndex = deleteOverflowDataIfNeed(lastInsertEventId, unloadIndex);
            uploadPolicyFlag = mUploadConfigInfo.getUploadPolicyFlag();
            TimerLog.d(TAG, "[onInsertEvent]: maxCount=" + maxCount + ", unloadIndex=" + unloadIndex
                    + ", mOnGoingTasksList.size=" + mOnGoingTasksList.size()
                    + ", uploadFlag=" + Integer.toHexString(uploadPolicyFlag));

            // This tests two bits at once: 0x1 for the count threshold and 0x100 for any new
            // event. With neither bit set, inserts never trigger an upload.
            if ((uploadPolicyFlag & (Upload.UPLOAD_POLICY_BY_COUNTS | Upload.UPLOAD_POLICY_BY_REAL_TIME)) != 0) {
                // 验证是否命中了上传阈值要求
                if (maxCount > 0 && unloadIndex > 0 && mOnGoingTasksList.size() == 0) {
                    // Because && binds tighter than ||, the condition is (count bit set, a new id,
                    // and an id gap that is an exact multiple of maxCount) or (a set
                    // scheduleNextTime that has passed). Example: unload=100 and max=50 trigger on
                    // ids 150, 200, and so on.
                    if ((uploadPolicyFlag & Upload.UPLOAD_POLICY_BY_COUNTS) != 0
                            && ((lastInsertEventId > unloadIndex)
                            && ((lastInsertEventId - unloadIndex) % maxCount == 0) ||
                            (mUploadConfigInfo.getScheduleNextTime() != 0
                                    && System.currentTimeMillis() > mUploadConfigInfo.getScheduleNextTime()))) {
                        // 尝试进行一次上传尝试
                        onRequireUploadNewTask(null);
                    } else if ((uploadPolicyFlag & Upload.UPLOAD_POLICY_BY_REAL_TIME) != 0 && lastInsertEventId >= (unloadIndex + 1)) {
                        // 尝试进行一次上传尝试
                        onRequireUploadNewTask(null);
                    }
                }
            }

            // Builds that are not the GP version also try the daily upload here, but only while
            // nothing is running.
            if (!AppConfigSettings.getInstance(mContext).isGPVersion()
                    && mOnGoingTasksList.size() == 0) {
                uploadBaseDataIfNeed();
            }
        }
    }

    @Override
    public void onScreenChanged(boolean screenOn) {
        TimerLog.d(TAG, "[onScreenChanged]: screenOn=" + screenOn);
        if (isConfigInit && mUploadConfigInfo != null && mUploadConfigInfo.isDataHubEnable()) {
            // Stops the heartbeat timer and any queued screen message. handleScreenChanged decides
            // whether the timer is rescheduled.
            mUploadHandler.removeMessages(MSG_ON_SCREEN_CHANGED);
            mUploadHandler.removeCallbacks(intervalRunnable);
            Message msg = mUploadHandler.obtainMessage(MSG_ON_SCREEN_CHANGED);
            msg.obj = screenOn;
            // Screen-on is handled at once. Screen-off waits 5000 ms, so turning the screen back
            // on within that time removes the queued off message.
            if (screenOn) {
                mUploadHandler.sendMessage(msg);
            } else {
                mUploadHandler.sendMessageDelayed(msg, 5000);
            }
        }
    }

    /**
     * Caps the backlog at maxFailedTimes * maxMobileEventsForUpload rows. Example: 3 * 50 = 150;
     * with last id 400 and start 200 the gap of 200 exceeds it, so ids 200 to 350 are deleted and
     * 350 is returned.
     */
    private long deleteOverflowDataIfNeed(long lastInsertEventId, long unloadIndex) {
        long maxDeleteCount = mUploadConfigInfo.getMaxFailedTimes()
                * mUploadConfigInfo.getMaxMobileEventsForUpload();
        if ((lastInsertEventId - unloadIndex) > maxDeleteCount) {
            DataHubProviderHelper.deleteMobileEventById(mContext, unloadIndex,
                    (unloadIndex + maxDeleteCount));
            mUploadConfigInfo.setUnUploadMobileEventIndex(unloadIndex + maxDeleteCount);
            mUploadConfigInfo.setUnQueryMobileEventIndex(unloadIndex + maxDeleteCount);
            mUploadConfigInfo.updateConfigs();
            // The whole local data directory is deleted along with the rows, so any upload file
            // built from them is removed as well.
            FileUtils.deleteFile(FileUtils.getDataHubDataDir(mContext));
            return (unloadIndex + maxDeleteCount);
        }
        return unloadIndex;
    }

    @Override
    protected void loadingLocalConfig() {
        try {
            // The two config singletons are linked to each other before readConfigs loads the
            // stored values.
            mUploadConfigInfo = UploadConfigInfo.getInstance(mContext);
            mConfigSetting = ConfigSettings.getInstance(mContext);
            mConfigSetting.setUploadConfigInfo(mUploadConfigInfo);
            mUploadConfigInfo.setConfigSettings(mConfigSetting);
            mUploadConfigInfo.readConfigs();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A stored TEyeId counts as initialized, so no server fetch is needed after a restart.
        if (mUploadConfigInfo.getTEyeId() != null) {
            mIsTeyeIdInit = true;
        }

        // Rebuilds the base-info queue from persisted settings, skipping uploaded entries, empty
        // names and duplicates.
        if (mConfigSetting.getUploadBaseInfos() != null) {
            Collection<UploadBaseInfo> baseInfos = mConfigSetting.getUploadBaseInfos().values();
            for (UploadBaseInfo baseInfo : baseInfos) {
                if (!baseInfo.isUploaded()
                        && !TextUtils.isEmpty(baseInfo.getPkgName())
                        && !mPendingUploadBaseInfo.contains(baseInfo.getPkgName())) {
                    mPendingUploadBaseInfo.add(baseInfo.getPkgName());
                }
            }
        }
    }

    @Override
    protected void handleScreenChanged(boolean screenOn) {
        TimerLog.d(TAG, "[handleScreenChanged]: screenOn=" + screenOn);
        // Any existing heartbeat schedule is cancelled first. Screen-on restarts the periodic job,
        // and screen-off sends one heartbeat now.
        removeJobSchedulersIfExist();
        if (screenOn) {
            schedulerIntervalJobIfNeed();
        } else {
            sendHeadBeatToServerIfNeed();
        }
    }

    protected void setUserSetUpComplete(boolean complete) {
        mUploadConfigInfo.setUserSetUpComplete(complete);
        mUploadConfigInfo.updateConfigs();
    }

    @Override
    protected void handleTaskFailed(int errno, AbsUploadParams uploadParams) {
        TimerLog.d(TAG, "[handleTaskFailed]: ");
        // 需要对failedRec进行更新(+1)
        if ((uploadParams instanceof UploadParamsRom)
                && mOnGoingTasksList.containsKey(uploadParams)) {
            UploadParamsRom uploadParamsRom = (UploadParamsRom) uploadParams;
            UploadDataTask uploadTask = mOnGoingTasksList.get(uploadParamsRom);
            if (mCallback != null) {
                mCallback.onUploadFailed(errno, uploadParamsRom);
            }

            // 上传结束，进行数据库信息的更新（failed）
            int failedTimes = 1;
            if (Common.DEBUG_EMULATE_DATA) {
                emulateFailedTasksList.add(mOnGoingTasksList.get(uploadParamsRom));
                if (emulateFailedRecord.containsKey(uploadParamsRom.getDate())) {
                    failedTimes += emulateFailedRecord.get(uploadParamsRom.getDate());
                }
                emulateFailedRecord.put(uploadParamsRom.getDate(), failedTimes);
            } else {
                failedTimes = DataHubProviderHelper.insertFailedUploadRecordByStartId(mContext,
                        uploadParamsRom.getStartRecordId(), uploadTask.getTaskFlag(), -1);
                TimerLog.d(TAG, "[handleTaskFailed]: failedTime=" + failedTimes);

                // 判断是否需要对多次失败的文件进行一次删除
                if (failedTimes >= mUploadConfigInfo.getMaxFailedTimes()) {
                    TimerLog.e(TAG, "[handleTaskFailed]: failed more time, drop the data"
                            + "  start=" + uploadParamsRom.getStartRecordId()
                            + ", end=" + uploadParamsRom.getEndRecordId());
                    // 失败超过了最大次数，直接进行记录的清理工作
                    long newLastUploadIndex = uploadParamsRom.getEndRecordId();
                    DataHubProviderHelper.deleteMobileEventById(mContext,
                            uploadParamsRom.getStartRecordId(), uploadParamsRom.getEndRecordId());
                    if (!Common.DEBUG_NO_DELETE_UPLOAD_FILE) {
                        FileUtils.deleteFile(uploadTask.getUploadParams().getLocalPath());
                    }
                    mUploadConfigInfo.setUnUploadMobileEventIndex(newLastUploadIndex);
                }

                // Failure sets both retry points: the count-policy interval and the fixed
                // 30-minute backoff.
                mUploadConfigInfo.setScheduleNextTime(System.currentTimeMillis()
                        + mUploadConfigInfo.getCountsPolicyIntervalMillis());
                // 进行下一次尝试
                mNextTryUploadExpectTime = System.currentTimeMillis() + INTERNAL_NEXT_TRY_UPLOAD_MILL_SECONDS;
                // The query index moves to the range end even when the start index does not.
                mUploadConfigInfo.setUnQueryMobileEventIndex(uploadParamsRom.getEndRecordId());
                mUploadConfigInfo.updateConfigs();
            }

            // 任务完成, 进行处理
            // 更新上传次数(状态)
            if ((!mPendingUploadTasks.containsKey(uploadParamsRom)) && (uploadParamsRom.getFailedTimes() < mUploadConfigInfo.getMaxFailedTimes())
                    && (failedTimes != -1)) {
                // 设置失败次数
                uploadParamsRom.setFailedTimes(failedTimes);
            }

            // The task is stopped before removal, and the removal lets the next scheduling call
            // promote a pending task.
            uploadTask.stopUploadTask();
            mOnGoingTasksList.remove(uploadParamsRom);
        }
    }

    @Override
    protected void handleTaskSuccess(AbsUploadParams uploadParams) {
        TimerLog.d(TAG, "[handleTaskSuccess]: ");
        if ((uploadParams instanceof UploadParamsRom) && mOnGoingTasksList.containsKey(uploadParams)) {
            UploadParamsRom uploadParamsRom = (UploadParamsRom) uploadParams;
            UploadDataTask finishUploadTask = mOnGoingTasksList.get(uploadParams);
            if (mCallback != null) {
                mCallback.onUploadSuccess(uploadParams);
            }
            if (Common.DEBUG_EMULATE_DATA) {
                emulateSuccessTasksList.add(mOnGoingTasksList.get(uploadParams));
                emulateSuccessRecordDates.add(uploadParams.getDate());
            } else {
                // On success the uploaded rows are deleted and both indices move to the range end,
                // so the next range starts right after it.
                DataHubProviderHelper.deleteMobileEventById(mContext, uploadParamsRom.getStartRecordId(),
                        uploadParamsRom.getEndRecordId());
                mUploadConfigInfo.setScheduleNextTime(System.currentTimeMillis() + mUploadConfigInfo.getCountsPolicyIntervalMillis());
                // Clearing the backoff lets uploadBaseDataIfNeed wait for the expect time again.
                mNextTryUploadExpectTime = 0;
                long curUploadIndex = uploadParamsRom.getEndRecordId();
                mUploadConfigInfo.setUnUploadMobileEventIndex(curUploadIndex);
                mUploadConfigInfo.setUnQueryMobileEventIndex(curUploadIndex);
                mUploadConfigInfo.updateConfigs();
                TimerLog.d(TAG, "[handleTaskSuccess]: update lastUnUploadDataIndex=" + curUploadIndex + ", size=" + uploadParams.getAddParams());
            }

            // The upload size is stored as {"uploadSize": ...}. If building the JSON fails, an
            // empty string is recorded instead.
            String jsonExt = "";
            try {
                JSONObject object = new JSONObject();
                object.put("uploadSize", uploadParams.getAddParams());
                jsonExt = object.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // 插入上传成功的记录
            DataHubProviderHelper.insertSuccessUploadRecordByStartId(mContext, uploadParamsRom.getStartRecordId(),
                    uploadParamsRom.getEventType(), finishUploadTask.getTaskFlag(), jsonExt);

            finishUploadTask.stopUploadTask();
            mOnGoingTasksList.remove(uploadParams);

            // 更新上次上传日期
            updateLastUploadDate(uploadParamsRom.getDate());

            // Removing the queued update first means a burst of successes recalculates the expect
            // time once, 60,000 ms after the last one.
            mUploadHandler.removeMessages(MSG_UPDATE_EXPECT_TIME);
            // 延迟更新预期上传时间
            mUploadHandler.sendEmptyMessageDelayed(MSG_UPDATE_EXPECT_TIME, 60000);
        }
    }

    @Override
    protected void handleTransformDataSuccess(AbsUploadParams uploadParams) {
        // Only the running task's transform result moves the query index forward. Results for
        // other keys are ignored.
        if (mOnGoingTasksList.containsKey(uploadParams)) {
            // 仅处理正在进行的上传请求结果
            // 当前方式仅需要更新query id
            long lastQueryIndex = uploadParams.getEndRecordId();
            mUploadConfigInfo.setUnQueryMobileEventIndex(lastQueryIndex);
            mUploadConfigInfo.updateConfigs();
            TimerLog.d(TAG, "[handleTransformDataSuccess] lastQueryIndex=" + lastQueryIndex);
        }
    }

    @Override
    protected void handleUploadStop() {
        TimerLog.d(TAG, "[handleUploadStop]: quit ... thread");
        if (mOnGoingTasksList != null && mOnGoingTasksList.size() > 0) {
            UploadParamsRom uploadParams;
            for (Iterator<UploadParamsRom> iter = mOnGoingTasksList.keySet()
                    .iterator(); iter.hasNext();) {
                uploadParams = iter.next();
                UploadDataTask currentTask = mOnGoingTasksList.get(uploadParams);
                currentTask.stopUploadTask();
                mOnGoingTasksList.remove(uploadParams);
            }

        }
        // Quitting the looper ends mUploadThread. Messages sent afterwards are not delivered.
        mUploadHandler.getLooper().quit();
    }

    @Override
    protected void updateExpectTime() {
        // The new expect time is the most frequent past success time from TimeUtils, or the
        // current time if there is no history.
        List<String> successTimes = DataHubProviderHelper.querySuccessUploadTime(mContext);
        String curExpectTime = mUploadConfigInfo.getExpectTime();
        String newExpectTime;
        if (successTimes != null && successTimes.size() > 0) {
            // 预期工作（上传）时间的计算
            newExpectTime = TimeUtils.calWhichTimeFrequent(successTimes);

        } else {
            newExpectTime = TimeUtils.getCurrentHourAndMinuteTime();
        }
        TimerLog.d(TAG, "[updateExpectTime]: setExpectTime=" + newExpectTime);
        mUploadConfigInfo.setExpectTime(newExpectTime);
        mUploadConfigInfo.updateConfigs();

    }

    @Override
    public boolean isEnableDataHub() {
        // Uploading needs the server flag and a country code outside Common.RESTRICT_COUNTRIES.
        return mUploadConfigInfo.isDataHubEnable() && !Common.RESTRICT_COUNTRIES.contains(GeneralUtils.getCountryCode());
    }

    @Override
    public boolean isMaybeNewRecordGenerate() {
        // True when the newest stored event id is past the start of the unuploaded range.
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
        }
        return null;
    }

    private void updateConfigFromServer(String jsonString) {
        TimerLog.d(TAG, "[updateConfigFromServer]: jsonStr =" + jsonString);

        // The old enable flag and policy flag are kept so changes can be detected after parsing.
        boolean isDataHubEnable = mUploadConfigInfo.isDataHubEnable();
        int configFlag = mUploadConfigInfo.getUploadPolicyFlag();
        boolean configUpdate = parseConfigFromServer(jsonString);

        // The debug interval is applied after parsing, so it overrides the server value.
        if (mDebugIntervalEnable) {
            mUploadConfigInfo.setIntervalTimeSecond(mDebugIntervalSeconds);
        }

        if (configUpdate) {
            mUploadConfigInfo.updateConfigs();
        }

        TimerLog.d(TAG, "[updateConfigFromServer]: onConfigFromServerUpdate (mCallback != null)=" + (mCallback != null));

        if (mCallback != null) {
            // mCallback hears about the config on the first response and whenever the enable flag
            // flips.
            if (isDataHubEnable != mUploadConfigInfo.isDataHubEnable() || !isConfigInit) {
                TimerLog.d(TAG, "[updateConfigFromServer]: onConfigFromServerUpdate isConfigInit=" + isConfigInit);
                mCallback.onConfigFromServerUpdate(mUploadConfigInfo.isDataHubEnable());
            }
        }

        // 提取TEyeId
        if (mUploadConfigInfo.isDataHubEnable() && NetworkUtils.isNetworkAvailable(mContext)) {
            if (mUploadConfigInfo.getTEyeId() == null) {
                TimerLog.d(TAG, "[updateConfigFromServer]: getTEyeIdFromServer start");
                NetworkHelper.NetworkRequestCallback callback = new NetworkHelper.NetworkRequestCallback() {

                    @Override
                    public void onResult(Message message) {
                        TimerLog.d(TAG, "[updateConfigFromServer]: getTEyeIdFromServer  onResult what=" + message.what);
                        switch (message.what) {
                            case 0:
                                if (message.obj instanceof String) {
                                    TimerLog.d(TAG, "[updateConfigFromServer]: getTEyeIdFromServer success msg=" + message.obj);
                                    String teyeId = NetworkHelper.getTeyeIdFromJsonString((String) message.obj);
                                    if (!TextUtils.isEmpty(teyeId)) {
                                        mUploadConfigInfo.setTEyeId(teyeId);
                                        mUploadConfigInfo.updateConfigs();
                                        mIsTeyeIdInit = true;
                                    }
                                }
                                break;
                            case 1:
                                TimerLog.d(TAG, "[updateConfigFromServer]: getTEyeIdFromServer failed");
                                break;
                        }
                    }
                };
                NetworkHelper.getTEyeIdFromServer(mContext, callback, 0, 1, Common.DEFAULT_SERVER_T_EVE_ID_PATH, null);
            } else if (mPendingUploadBaseInfo.size() > 0 && !TextUtils.isEmpty(mUploadConfigInfo.getTEyeId())
                    && (!TextUtils.isEmpty(GeneralUtils.getMcc(mContext)) || mDebugPassMcc)) {
                // 提交app基础信息
                final String pkgName = mPendingUploadBaseInfo.get(0);
                Bundle jsonBundle = new Bundle();
                jsonBundle.putString("teyeId", mUploadConfigInfo.getTEyeId());
                jsonBundle.putString("pkgName", pkgName);
                jsonBundle.putString("url", isUsingBetaAddress() ?
                        getUrlForBaseInfoUpload(true) : getUrlForBaseInfoUpload(false));
                NetworkHelper.NetworkRequestCallback postCallbck = new NetworkHelper.NetworkRequestCallback() {

                    @Override
                    public void onResult(Message message) {
                        TimerLog.d(TAG, "[postBaseInfoToServer]: onResult what=" + message.what);
                        switch (message.what) {
                            case 0:
                                if (message.obj instanceof String) {
                                    TimerLog.d(TAG, "[postBaseInfoToServer]: success msg=" + message.obj);
                                }
                                // Success removes the name and marks it uploaded in persisted
                                // settings, so loadingLocalConfig does not queue it again.
                                mPendingUploadBaseInfo.remove(pkgName);
                                mConfigSetting.setBaseInfoUpload(pkgName, true);
                                mConfigSetting.updateConfigs();
                                break;
                            case 1:
                                TimerLog.d(TAG, "[postBaseInfoToServer]: failed");
                                // Failure rotates the name to the tail, so other packages get
                                // their turn on later updates.
                                mPendingUploadBaseInfo.remove(pkgName);
                                mPendingUploadBaseInfo.add(pkgName);
                                break;
                        }
                    }
                };
                NetworkHelper.postBaseInfoToServer(mContext, postCallbck, 0, 1, jsonBundle);
            }
        }

        // 对于上传策略有修改的情况，重新安排定时任务
        if (configFlag != mUploadConfigInfo.getUploadPolicyFlag()
                || isDataHubEnable != mUploadConfigInfo.isDataHubEnable()) {
            schedulerIntervalJobIfNeed();
        }
    }

    @Override
    public boolean isConfigInit() {
        return isConfigInit;
    }

    /**
     * 是否使用beta服务器地址
     * @return 非release版本或打开了debugBeta时返回true
     */
    private boolean isUsingBetaAddress() {
        boolean ret = debugBetaAddress;
        ret = ret || Common.NO_RELEASE_VERSION;
        TimerLog.d(TAG, "[isUsingBetaAddress]: debugBetaAddress=" + debugBetaAddress);
        return ret;
    }

    @Override
    public void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
        // args[0] selects a debug command. Each command checks the argument count it reads, and
        // unknown commands print nothing.
        if ((args.length > 2) && "debugUploadBase".equals(args[0])) {
            if (mUploadConfigInfo != null) {
                // 模拟调试上传Base状态和模拟上传时间
                mUploadConfigInfo.setLastUploadDate(args[1]);
                mUploadConfigInfo.setExpectTime(args[2]);
            }
        } else if ((args.length > 1) && "debugBeta".equals(args[0])) {
            if (args[1].equals("on")) {
                debugBetaAddress = true;
            } else {
                debugBetaAddress = false;
            }
        } else if ((args.length > 1) && "debugUploadFixed".equals(args[0])) {
            if (mUploadConfigInfo != null) {
                // 模拟调试上传FixedRec状态
                mUploadConfigInfo.setLastUploadFixedRecDate(args[1]);
            }
        } else if ((args.length > 2) && "debugNextExpectTime".equals(args[0])) {
            // Shows the current time and the retry time, then parses new retry times. If parsing
            // fails, values set before the error are kept.
            writer.println("currentTime = " + System.currentTimeMillis()
                    + " , CurrentHourAndMinuteTime = " + TimeUtils.getCurrentHourAndMinuteTime()
                    + " , DisplayTime = " + TimeUtils.getCurrentHourAndMinuteTime(mNextTryUploadExpectTime));
            try {
                long nextExpectTime = Long.parseLong(args[1]);
                mNextTryUploadExpectTime = nextExpectTime;
                nextExpectTime = Long.parseLong(args[2]);
                mNextTryUploadFixedRecTime = nextExpectTime;
            } catch (Exception e) {
                // ignored
            }
        } else if ((args.length > 1) && "debugMcc".equals(args[0])) {
            if (args[1].equals("on")) {
                mDebugPassMcc = true;
            } else {
                mDebugPassMcc = false;
            }
        } else if ((args.length > 2) && "debugInterval".equals(args[0])) {
            // Only an explicit "on" enables the override. A non-numeric seconds value keeps the
            // previous interval.
            if (args[1].equals("on")) {
                mDebugIntervalEnable = true;
                try {
                    mDebugIntervalSeconds = Integer.parseInt(args[2]);
                } catch (Exception e) {
                    // ignored
                }
            } else {
                mDebugIntervalEnable = false;
            }
            writer.println("mDebugIntervalEnable = " + mDebugIntervalEnable + ", " + "mDebugIntervalSeconds = " + mDebugIntervalSeconds);
        } else if ((args.length > 0) && "dinfo".equals(args[0])) {
            if (mUploadConfigInfo != null) {
                writer.println("lastFixedDate = " + mUploadConfigInfo.getLastUploadFixedRecDate()
                        + ", mNextTryUploadFixedRecTime = " + TimeUtils.getCurrentHourAndMinuteTime(mNextTryUploadFixedRecTime));
                writer.println("lastUploadDate = " + mUploadConfigInfo.getLastUploadDate()
                        + ", UploadExpectTime = " + mUploadConfigInfo.getExpectTime()
                        + ", mNextTryUploadExpectTime = " + TimeUtils.getCurrentHourAndMinuteTime(mNextTryUploadExpectTime));
            }

            // 模拟查询数据库结果
            if (Common.DEBUG_EMULATE_DATA) {
                writer.println("emulateQueryRecords" + " (size=" + emulateQueryRecords.size() + "):");
                writer.println("-----");
                Iterator<String> iterator = emulateQueryRecords.iterator();
                while (iterator.hasNext()) {
                    writer.print(iterator.next() + " ");
                }
                writer.println("\n-----");
            }

            // 待上传app基础信息
            writer.println("mPendingUploadBaseInfo" + " (size=" + mPendingUploadBaseInfo.size() + "):");
            writer.println("-----");
            Iterator<String> iterator = mPendingUploadBaseInfo.iterator();
            while (iterator.hasNext()) {
                writer.print(iterator.next() + " ");
            }
            writer.println("\n-----");

            // 待上传records列表
            writer.println("mPendingUploadRecord" + " (size=" + mPendingUploadRecord.size() + "):");
            writer.println("-----");
            iterator = mPendingUploadRecord.iterator();
            while (iterator.hasNext()) {
                writer.print(iterator.next() + " ");
            }
            writer.println("\n-----");

            // pending的上传任务
            writer.println("mPendingUploadTasks" + " (size=" + mPendingUploadTasks.size() + "):");
            writer.println("-----");
            for (UploadDataTask dataTask : mPendingUploadTasks.values()) {
                dataTask.dump(fd, writer, args);
            }
            writer.println("-----");

            // onGoing的上传任务
            writer.println("mOnGoingTasksList" + " (size=" + mOnGoingTasksList.size() + "):");
            writer.println("-----");
            for (UploadDataTask dataTask : mOnGoingTasksList.values()) {
                dataTask.dump(fd, writer, args);
            }
            writer.println("-----");

            // 获取上传配置settings信息
            writer.println(mConfigSetting);

            writer.println("-----");
            // 各种Policy的当前dump()
            writer.println("Policy:");
            writer.println(mNewUploadTaskPolicy);
            writer.println(mTransformDataPolicy);
            writer.println(mCompressDataPolicy);
            writer.println(mEncryptDataPolicy);
            writer.println(mUploadingDataPolicy);
            writer.println("-----");

            // With "rec" as args[1], four or more args choose success when args[2] is "1" and
            // failure otherwise. Exactly three args print both.
            if ((args.length > 2) && "rec".equals(args[1])) {
                if ((args.length > 3)) {
                    if ("1".equals(args[2])) {
                        dumpRecInfo(fd, writer, args, true);
                    } else {
                        dumpRecInfo(fd, writer, args, false);
                    }
                } else {
                    dumpRecInfo(fd, writer, args, true);
                    dumpRecInfo(fd, writer, args, false);
                }
            }

            // 模拟上传失败的统计
            if (Common.DEBUG_EMULATE_DATA) {
                writer.println("emulateFailedRecord"+ " (size=" + emulateFailedRecord.size() + "):");
                writer.println("-----");
                Set<String> keys = emulateFailedRecord.keySet();
                for (Iterator<String> it = keys.iterator(); it.hasNext();) {
                    String days = it.next();
                    writer.println(days + " : " + String.valueOf(emulateFailedRecord.get(days)));
                }
                writer.println("-----");
            } else {
                // 失败和未上传的列表
                int date = mUploadConfigInfo.getMaxRecordsToQuery();
                int failedTimeLimite = mUploadConfigInfo.getMaxFailedTimes();
                String startDate = TimeUtils.getCurrentDayAfterOrBefore(-date);
                String endDate = TimeUtils.getYesterday();
                DataHubProviderHelper.debugQueryFailedAndUnUploadByDate(mContext, startDate, endDate, failedTimeLimite, writer);
            }
        }
    }

    /**
     * Emulation mode lists the in-memory task lists. Otherwise success dates or failed records are
     * read from the database.
     */
    public void dumpRecInfo(FileDescriptor fd, PrintWriter writer, String[] args, boolean isSuccess){
            if (Common.DEBUG_EMULATE_DATA) {
                List<UploadDataTask> dumpList;
                if (isSuccess) {
                    writer.println("emulateSuccessTasksList" + "(" + "size=" + emulateSuccessTasksList.size() + ") :");
                    dumpList = emulateSuccessTasksList;
                } else {
                    writer.println("emulateFailedTasksList" + "(" + "size=" + emulateFailedTasksList.size() + ") :");
                    dumpList = emulateFailedTasksList;
                }
                if (dumpList != null) {
                    writer.println("-----");
                    for (UploadDataTask dataTask : dumpList) {
                        dataTask.dump(fd, writer, args);
                    }
                    writer.println("-----");
                }
            } else {
                if (isSuccess) {
                    List<String> successDate = DataHubProviderHelper.querySuccessUploadDate(mContext);
                    if (successDate != null) {
                        writer.println("successDate" + "(" + "size=" + successDate.size() + ") :");
                        writer.println("-----");
                        Iterator<String> it = successDate.iterator();
                        while (it.hasNext()) {
                            writer.print(it.next() + " ");
                        }
                        writer.println("\n-----");
                    }
                } else {
                    DataHubProviderHelper.debugQueryAllFailedRecord(mContext, writer);
                }
            }
    }

    private void updateTaskPolicy(UploadDataTask dataTask) {
        // 确定任务是否生效
    }

    @Override
    public UploadConfigInfo getUploadConfigInfo() {
        return mUploadConfigInfo;
    }

    // 模拟 pending，通过查询获得的数据信息
    ArrayList<String> emulateQueryRecords = new ArrayList<String>();
    // 模拟上传成功数据，避免交叉调试相互干扰。
    List<String> emulateSuccessRecordDates = new ArrayList<String>();
    // 为保存上传任务列表的详细信息     dump会用到
    LinkedList<UploadDataTask> emulateSuccessTasksList = new LinkedList<UploadDataTask>();
    // 为保存上传失败任务列表的详细信息    dump会用到
    private LinkedList<UploadDataTask> emulateFailedTasksList = new LinkedList<UploadDataTask>();
    // 为保存上传失败任务的信息统计(record, failed times)    dump会用到
    private HashMap<String, Integer> emulateFailedRecord = new HashMap<String, Integer>();

    private boolean readyReceiveEvent() {
        // 需要用户设置完成且开机完成
        if (mUploadConfigInfo.isUserSetUpComplete() && mIsBootCompeted) {
            return true;
        }
        TimerLog.d(TAG, "[readyReceiveEvent] return false!! userComplete="
                + mUploadConfigInfo.isUserSetUpComplete() + ", mIsBootCompeted=" + mIsBootCompeted);
        return false;
    }

    private void scheduleNewTaskOnceRecordIfNeed() {
        TimerLog.d(TAG, "[scheduleNewTaskOnceIfNeed]: ");
        if (mPendingUploadRecord.size() > 0) {
            synchronized (mPendingUploadRecord) {
                // Takes and removes the head date under the queue lock. A negative failure count
                // from the database is treated as zero.
                String date = mPendingUploadRecord.get(0);
                mPendingUploadRecord.remove(date);
                int failedTimes = DataHubProviderHelper.queryFailedTimes(mContext, date);
                if (failedTimes <= -1) {
                    failedTimes = 0;
                }
                onRequireUploadNewTask(new UploadParamsRom.Builder().setDate(date)
                        .setFailedTimes(failedTimes).build());
            }
        }
    }

    private void scheduleNewTaskAllRecordsIfNeed() {
        TimerLog.d(TAG, "[scheduleNewTaskOnceIfNeed]: ");
        if (mPendingUploadRecord.size() > 0) {
            for (String date : mPendingUploadRecord) {
                mPendingUploadRecord.remove(date);
                onRequireUploadNewTask(new UploadParamsRom.Builder().setDate(date)
                        .build());
            }
        }
    }

    /**
     * Removes in place through the iterator, which avoids a ConcurrentModificationException while
     * filtering.
     */
    private void filterNoNeedUploadRecordsLock(List<String> originRecords, List<String> excludeRecords) {
        synchronized (originRecords) {
            if (excludeRecords != null) {
                Iterator<String> iterator = originRecords.iterator();
                if (iterator != null) {
                    while (iterator.hasNext()) {
                        String record = iterator.next();
                        if (excludeRecords.contains(record)) {
                            iterator.remove();
                        }
                    }
                }
            }
        }
    }

    /**
     * Only emulation mode has failure counts, so in normal mode nothing is filtered. Dates that
     * failed more than 5 times are dropped.
     */
    private void filterTryMoreTimesRecordsLock(List<String> originRecords) {
        HashMap<String, Integer> failedRecordsList = null;
        if (Common.DEBUG_EMULATE_DATA) {
            failedRecordsList = emulateFailedRecord;
        }
        synchronized (originRecords) {
            if (failedRecordsList != null) {
                Iterator<String> iterator = originRecords.iterator();
                if (iterator != null) {
                    while (iterator.hasNext()) {
                        String iter = iterator.next();
                        if (failedRecordsList.containsKey(iter)) {
                            int failedTimes = failedRecordsList.get(iter);
                            if (failedTimes > 5) {
                                iterator.remove();
                            }
                        }
                    }
                }
            }
        }
    }

    private void updateLastUploadDate(String date) {
        TimerLog.d(TAG, "[updateLastUploadDate]: curDate=" + date);
        // Empty dates are skipped, so the stored last-upload date is never cleared here.
        if (!TextUtils.isEmpty(date)) {
            mUploadConfigInfo.setLastUploadDate(date);
            // 保存Config设定
            mUploadConfigInfo.updateConfigs();
        }
    }

    private void updateBaseInfoConfigWhenRegister(String pkgName) {
        // Persists the settings that addBaseInfo changed in onRegisterPackage before queueing the
        // package.
        mConfigSetting.updateConfigs();

        if (!mConfigSetting.isBaseInfoUploaded(pkgName) && !mPendingUploadBaseInfo.contains(pkgName)) {
            TimerLog.d(TAG, "[updateBaseInfoConfigWhenRegister] pkgName=" + pkgName);
            mPendingUploadBaseInfo.add(pkgName);
        }
    }

    private void uploadBaseDataIfNeed() {
        // 对于app上传状态和处理
        String curDate = TimeUtils.getCurrentDay();
        TimerLog.d(TAG, "[uploadBaseDataIfNeed] enter..");
        // The daily upload runs only when the last upload date is set and is not today. It happens
        // at the expect time, or after the retry time once a backoff is set.
        if (NetworkUtils.isNetworkAvailable(mContext)
                && !TextUtils.isEmpty(mUploadConfigInfo.getLastUploadDate())
                && !mUploadConfigInfo.getLastUploadDate().equals(curDate)) {
            String curTime = TimeUtils.getCurrentHourAndMinuteTime();
            if ((mNextTryUploadExpectTime == 0)
                    && !TextUtils.isEmpty(mUploadConfigInfo.getExpectTime())
                    && (TimeUtils.compareTime(curTime,
                    mUploadConfigInfo.getExpectTime()) == 1)) {
                TimerLog.d(TAG, "[uploadBaseDataIfNeed]: time to expect time to schedule");
                onRequireUploadNewTask(null);
            } else if ((mNextTryUploadExpectTime != 0)
                    && (mNextTryUploadExpectTime < System.currentTimeMillis())) {

                TimerLog.d(TAG, "[uploadBaseDataIfNeed]: time to next expect time to schedule");
                onRequireUploadNewTask(null);
            }
        }
    }

    private void uploadFixedRecIfNeed() {
        TimerLog.d(TAG, "[uploadFixedRecIfNeed] fixDate=" + mUploadConfigInfo.getLastUploadFixedRecDate()
                + ", toDay=" + TimeUtils.getCurrentDay());
        // 对于fixed rec 上传状态和处理
        if (NetworkUtils.isNetworkAvailable(mContext) && mUploadConfigInfo.getLastUploadFixedRecDate() != null
                && !mUploadConfigInfo.getLastUploadFixedRecDate().equals(TimeUtils.getCurrentDay())) {
            TimerLog.d(TAG, "[uploadFixedRecIfNeed] mNextTryUploadFixedRecTime=" + mNextTryUploadFixedRecTime
                    + ", mNextTryUploadFixedRecTime=" + mNextTryUploadFixedRecTime
                    + ", curTime=" + System.currentTimeMillis());
            // A fixed-record request is made when no retry time is set or it has passed, and none
            // is in flight.
            if (((mNextTryUploadFixedRecTime == 0) || (mNextTryUploadFixedRecTime <= System.currentTimeMillis()))
                    && !mHandleFixedRecUploading) {
                onRequestUploadFixedRec();
            }
        }
    }

    private void sendHeadBeatToServerIfNeed() {
        // mSendingHeadBeat allows one heartbeat at a time. A successful heartbeat then triggers
        // the fixed-record check and a config refresh.
        if (mUploadConfigInfo.isDataHubEnable() && !TextUtils.isEmpty(mUploadConfigInfo.getTEyeId())
                && NetworkUtils.isNetworkAvailable(mContext) && !mSendingHeadBeat) {
            mSendingHeadBeat = true;
            String teyeId = mUploadConfigInfo.getTEyeId();
            String pkgName = mContext.getPackageName();
            String url = isUsingBetaAddress() ? String.format(Common.DEFAULT_HEART_BEAT_PATH_CUSTOM_BETA, teyeId, pkgName)
                    : String.format(Common.DEFAULT_HEART_BEAT_PATH_CUSTOM, teyeId, pkgName);
            TimerLog.d(TAG, "[sendHeadBeatToServerIfNeed]..url = " + url);
            NetworkHelper.NetworkRequestCallback callback = new NetworkHelper.NetworkRequestCallback() {

                @Override
                public void onResult(Message message) {
                    TimerLog.d(TAG, "[sendHeadBeatToServerIfNeed]:  onResult what=" + message.what);
                    switch (message.what) {
                        case 0:
                            if (message.obj instanceof String) {
                                TimerLog.d(TAG, "[sendHeadBeatToServerIfNeed]: success msg=" + message.obj);
                            }
                            uploadFixedRecIfNeed();
                            requestConfigFromServer();
                            break;
                        case 1:
                            TimerLog.d(TAG, "[sendHeadBeatToServerIfNeed]: failed");
                            break;
                    }
                    // The flag is cleared for every result code, so a failed heartbeat does not
                    // block the next one.
                    mSendingHeadBeat = false;
                }
            };
            NetworkHelper.sendHeadBeatToServer(mContext, callback, 0, 1, url, null);
        }
    }

    /**
     * The runnable reposts itself after each heartbeat, interval seconds * 1000 ms apart. It stops
     * only when removeCallbacks removes it.
     */
    Runnable intervalRunnable = new Runnable() {

        @Override
        public void run() {
            TimerLog.d(TAG, "intervalRunnable..");
            sendHeadBeatToServerIfNeed();
            mUploadHandler.postDelayed(this, mUploadConfigInfo.getIntervalTimeSecond() * 1000);
        }
    };

    private void removeJobSchedulersIfExist() {
        // A static switch chooses between the handler timer and a JobScheduler job with id 4.
        if (Upload.isUseHandlePostReplaceJobSchedule()) {
            try {
                mUploadHandler.removeCallbacks(intervalRunnable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (JobSchedulers.exist(mContext, 4)) {
                JobSchedulers.cancelScheduler(mContext, 4);
            }
        }
    }

    private void schedulerIntervalJobIfNeed() {
        // The old schedule is cancelled before a new one is made, so at most one timer or job is
        // active.
        removeJobSchedulersIfExist();
        if (mUploadConfigInfo.isDataHubEnable()) {
            TimerLog.d(TAG, "[schedulerIntervalJobIfNeed]");
            if (Upload.isUseHandlePostReplaceJobSchedule()) {
                mUploadHandler.postDelayed(intervalRunnable, mUploadConfigInfo.getIntervalTimeSecond() * 1000);
            } else {
                JobSchedulers.scheduler(mContext, 4, mUploadConfigInfo.getIntervalTimeSecond());
            }
        }
    }

    /**
     * The test helpers below call internal methods directly and bypass the upload thread.
     */
    public void test_updatePendingUploadRecord(String date) {
        TimerLog.d(TAG, "[test_updatePendingUploadRecord]: date=" + date);
        updatePendingUploadRecord(date);
    }

    public void test_clearDatas(boolean isAll) {
        // Passing false clears only the emulated success dates. Passing true also clears the
        // pending queue and the emulated query and failure data.
        if (isAll) {
            mPendingUploadRecord.clear();
            emulateQueryRecords.clear();
            emulateFailedRecord.clear();
            emulateFailedTasksList.clear();
        }
        emulateSuccessRecordDates.clear();
    }

    public void test_insertDate(String date) {
        if (!emulateQueryRecords.contains(date)) {
            emulateQueryRecords.add(date);
        }
    }

    public void test_utils(PrintWriter writer) {
        MemoryUtils.getSystemAvailableMemoryRatio(mContext);
        String toDayStr = TimeUtils.getCurrentDay();
        String yesterDay = TimeUtils.getCurrentDayAfterOrBefore(-1);
        writer.println("toDay=" + toDayStr);
        writer.println("yesterday=" + yesterDay);

        // Round-trips a file through DESUtil encryption and decryption on fixed paths. Errors are
        // only logged.
        DESUtil desUtil = new DESUtil("des_key_placeholder");
        try {
            desUtil.encrypt("/data/system/2018-01-01.json", "/data/system/2018-01-01_en.json");
            desUtil.decrypt("/data/system/2018-01-01_en.json", "/data/system/2018-01-01_new.json");
        } catch (Exception e) {
            e.printStackTrace();
            TimerLog.d(TAG, "[test_utils]: encrypt failed");
        }
    }

    public void test_setLastUploadDate(String date) {
        mUploadConfigInfo.setLastUploadDate(date);
        mUploadConfigInfo.updateConfigs();
    }

    public void test_forcescheduleTaskOnGoingIfNeed() {
        scheduleTaskOnGoingIfNeed();
    }

    public void test_writeRecord() {
        // Writes to a file named after today's date under the datahub directory. Both streams are
        // closed only when no exception occurs first.
        String root = "/data/system/datahub/";
        String fileName = TimeUtils.getCurrentDay() + ".log";

        try {
            File file = FileUtils.makeFilePath(root, fileName);
            FileOutputStream fd = new FileOutputStream(file);
            PrintWriter writer = new PrintWriter(file);
            dump(fd.getFD(), writer, new String[] { "rec" });
            writer.close();
            fd.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Deprecated
    private boolean isVallidEventType(int eventType) {
        // Accepts event types 1 through 4 only.
        return (eventType > 0 && eventType < 0x5);
    }
}
