/*
 * Holds one upload job: its parameters, one int of bit flags recording which stages it needs and
 * which are done, and five readiness switches. createAndStartUploadStateMachine starts a
 * background HandlerThread and an UploadStateMachine bound to it, which drives the job's stages.
 * Readiness notifications are stored here and then forwarded to that machine. The machine reports
 * through the Callback methods, and each one posts a message carrying mUploadParams to the control
 * handler given at construction. stopUploadTask and clearInfoForReInsert reset the switches and
 * finish the machine so the task can be run again.
 */
package tct.datahub.sdk.gpupload.tasks;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;

import java.io.FileDescriptor;
import java.io.PrintWriter;

import tct.datahub.sdk.gpupload.Constant.Common;
import tct.datahub.sdk.gpupload.Processor.AbsUploadProcessor;
import tct.datahub.sdk.gpupload.upload.AbsUploadParams;
import tct.datahub.sdk.gpupload.upload.model.UploadResponse;
import tct.datahub.sdk.gpupload.utils.TimerLog;

/**
 单个上传数据任务
 */
public class UploadDataTask extends DataHubTask implements UploadStateMachine.Callback,
                                                          UploadDataTaskNotify {

    /**
     * Set in the constructor to the class name plus the task id, so log lines can be told apart
     * per task.
     */
    private String TAG = null;

    /**
     * Shared counter; ids start at 0 and go up by one per constructed task.
     */
    private static volatile long sTaskId = 0; /**< 用于生成任务id */
    private long         mTaskId = 0;
    /**
     * Bits 0–5 record stage progress (TASK_FLAG_*) and bits 8–12 record stage needs
     * (TASK_UPLOAD_FLAG_*); both groups live in this one int.
     */
    private int            mTaskFlag = 0;

    private Context mContext = null;
    private AbsUploadParams mUploadParams = null;
    private Handler mControlHandler = null;

    private UploadStateMachine mUploadStateMachine = null;

    /**
     * These switches are changed together through setEnableByType and reset together by
     * stopUploadTask and clearInfoForReInsert.
     */
    private boolean mEnableTransform = false; /**< 通知是否允许传输数据使能 */
    private boolean mEnableEncrypt = false; /**< 通知是否允许加密数据使能 */
    private boolean mEnableCompress = false; /**< 通知是否允许压缩数据使能 */
    private boolean mEnableSplitFile = false; /**< 通知是否允许切分文件使能 */
    private boolean mEnableUploading = false; /**< 通知是否允许上传文件使能 */
    private boolean mFinishUpload = false; /**< 是否完成上传 */
    /**
     * Set only by onUploadingDataFailed, from the failure message's obj.
     */
    private UploadResponse mUploadResponse = null;
    /**
     * 上传的进度，初始为 -1
     */
    private int mUploadProgress = -1;

    public static final int TASK_FLAG_ALREADY_TRANSFER = 1 << 0; /**< 已经完成传输 */
    public static final int TASK_FLAG_ALREADY_ENCRYPT = 1 << 1; /**< 已经完成加密 */
    public static final int TASK_FLAG_ALREADY_COMPRESS = 1 << 2; /**< 已经完成压缩 */
    public static final int TASK_FLAG_ALREADY_SPLIT = 1 << 3; /**< 已经完成切分*/
    /**
     * Bit 5 (32), while the waiting marker below takes bit 4 (16), so no two progress flags share
     * a bit.
     */
    public static final int TASK_FLAG_ALREADY_UPLOAD = 1 << 5; /**< 已经完成上传 */
    public static final int TASK_FLAG_ON_UPLOAD_WAITING = 1 << 4; /**< 进入上传状态机之前的等待标记 */

    /**
     * Needs start at bit 8 (256), so they never overlap the progress bits; setTaskFlag replaces
     * both groups at once.
     */
    public static final int TASK_UPLOAD_FLAG_NEED_TRANSFER = 1 << 8; /**< 需要传输 */
    public static final int TASK_UPLOAD_FLAG_NEED_ENCRYPT = 1 << 9; /**< 需要加密 */
    public static final int TASK_UPLOAD_FLAG_NEED_COMPRESS = 1 << 10; /**< 需要压缩 */
    public static final int TASK_UPLOAD_FLAG_NEED_SPLIT = 1 << 11; /**< 需要切分 */
    public static final int TASK_UPLOAD_FLAG_NEED_UPLOAD = 1 << 12; /**< 需要上传 */

    /**
     * Plain codes, not bits; a value outside 1–5 changes no switch in setEnableByType, but it is
     * still forwarded to the machine.
     */
    public static final int NOTIFY_TYPE_TRANSFER = 1;
    public static final int NOTIFY_TYPE_ENCRYPT = 2;
    public static final int NOTIFY_TYPE_COMPRESS = 3;
    public static final int NOTIFY_TYPE_SPLIT = 4;
    public static final int NOTIFY_TYPE_UPLOADING = 5;
    
    /**
     * Created by createAndStartUploadStateMachine; the machine's work runs on this thread's
     * looper.
     */
    private HandlerThread mHandlerThread = null;

    public UploadDataTask(Context context, AbsUploadParams uploadParams, Handler controlHandler) {
        mContext = context;
        mUploadParams = uploadParams;
        mControlHandler = controlHandler;
        // The id is taken before TAG is built, because TAG includes it.
        mTaskId = sTaskId++;
        TAG = UploadDataTask.class.getSimpleName()+"-"+mTaskId;
        setDefaultFlag();
    }

    /**
     * Transfer and upload are always needed; the other stages follow the Common switches. Example:
     * with only compress enabled, the flag is 256 | 4096 | 1024 = 5376.
     */
    private void setDefaultFlag() {
        addTaskFlag(TASK_UPLOAD_FLAG_NEED_TRANSFER|TASK_UPLOAD_FLAG_NEED_UPLOAD);
        if (Common.CUSTOM_NEED_ENRYPT) {
            addTaskFlag(TASK_UPLOAD_FLAG_NEED_ENCRYPT);
        }
        if (Common.CUSTOM_NEED_COMPRESS) {
            addTaskFlag(TASK_UPLOAD_FLAG_NEED_COMPRESS);
        }
        if (Common.CUSTOM_NEED_SPLIT) {
            addTaskFlag(TASK_UPLOAD_FLAG_NEED_SPLIT);
        }
    }


    public boolean isEnableTransform() {
        return mEnableTransform;
    }

    public void setEnableTransform(boolean enableTransform) {
        mEnableTransform = enableTransform;
    }

    public boolean isEnableEncrypt() {
        return mEnableEncrypt;
    }

    public void setEnableEncrypt(boolean enableEncrypt) {
        mEnableEncrypt = enableEncrypt;
    }

    public boolean isEnableCompress() {
        return mEnableCompress;
    }

    public void setEnableCompress(boolean enableCompress) {
        mEnableCompress = enableCompress;
    }

    public boolean isEnableSplitFile() {
        return mEnableSplitFile;
    }

    public void setEnableSplitFile(boolean enableSplitFile) {
        mEnableSplitFile = enableSplitFile;
    }

    public boolean isEnableUploading() {
        return mEnableUploading;
    }

    public void setEnableUploading(boolean enableUploading) {
        mEnableUploading = enableUploading;
    }

    public boolean isFinishUpload() {
        return mFinishUpload;
    }

    public long getTaskId() {
        return mTaskId;
    }

    public AbsUploadParams getUploadParams() {
        return mUploadParams;
    }

    public UploadResponse getUploadResponse() {
        return mUploadResponse;
    }

    public int getTaskFlag() {
        return mTaskFlag;
    }

    public void setTaskFlag(int taskFlag) {
        mTaskFlag = taskFlag;
    }

    /**
     * OR keeps existing bits; adding 16 to 5376 gives 5392.
     */
    public void addTaskFlag(int newFlag) {
        mTaskFlag |= newFlag;
    }

    /**
     * Clears only the given bits; clearing 16 from 5392 gives back 5376.
     */
    public void clearTaskFlag(int clearFlag){
        mTaskFlag &= ~clearFlag;
    }

    public int getUploadProgress() {
        return mUploadProgress;
    }

    public void setUploadProgress(int uploadProgress) {
        mUploadProgress = uploadProgress;
    }

    /**
     * 当准备重新插入任务时，需清理一些信息
     */
    public void clearInfoForReInsert() {
        // mUploadProgress and mTaskFlag are not reset here, so progress and stage bits carry over
        // into the reinserted task.
        mUploadResponse = null;
        mEnableTransform = false;
        mEnableEncrypt = false;
        mEnableCompress = false;
        mEnableSplitFile =  false;
        mEnableUploading = false;
        mFinishUpload = false;
        if (mUploadStateMachine != null) {
            // The machine is finished synchronously before the reference is dropped, and only then
            // is its thread quit.
            mUploadStateMachine.onUploadTaskFinishSync();
            mUploadStateMachine = null;
        }
        if (mHandlerThread != null){
            mHandlerThread.quit();
            mHandlerThread = null;
        }
    }

    public void stopUploadTask(){
        TimerLog.d(TAG,"[stopUploadTask]");
        mUploadResponse = null;
        mEnableTransform = false;
        mEnableEncrypt = false;
        mEnableCompress = false;
        mEnableSplitFile =  false;
        mEnableUploading = false;
        mFinishUpload = false;
        if (mUploadStateMachine != null) {
            mUploadStateMachine.onUploadTaskFinishSync();
            mUploadStateMachine = null;
        }

        if (mHandlerThread != null){
            // Only the looper is quit here; mHandlerThread keeps its reference, unlike in
            // clearInfoForReInsert.
            mHandlerThread.getLooper().quit();
        }

    }

    /**
     * Each call makes a new thread and a new machine; stopUploadTask and clearInfoForReInsert are
     * the paths that finish them.
     */
    public void createAndStartUploadStateMachine() {
        mHandlerThread = new HandlerThread("UploadStateMachine-Thread", Process.THREAD_PRIORITY_BACKGROUND);
        mHandlerThread.start();
        // Bound to the new thread's looper, so the machine handles its messages there and not on
        // the caller's thread.
        Handler mHandler = new Handler(mHandlerThread.getLooper());
        mUploadStateMachine = new UploadStateMachine(mContext,
                "UploadStateMachine-" + mTaskId,
                mHandler,
                this);
        mUploadStateMachine.onUploadTaskStartSync();
    }

    @Override
    public boolean notifyConditionReady(int notifyType) {
        // The switch is recorded even before a machine exists, so it is already set when a later
        // machine starts; with no machine the call reports true.
        setEnableByType(notifyType, true);
        if (mUploadStateMachine != null) {
            return mUploadStateMachine.notifyConditionReady(notifyType);
        }
        return true;
    }

    @Override
    public boolean notifyConditionUnReady(int notifyType) {
        // With no machine this returns false, unlike notifyConditionReady, which returns true.
        setEnableByType(notifyType, false);
        if (mUploadStateMachine != null) {
            return mUploadStateMachine.notifyConditionUnReady(notifyType);
        }
        return false;
    }

    private void setEnableByType(int notifyType, boolean enable) {
        switch (notifyType) {
            case NOTIFY_TYPE_TRANSFER :
                mEnableTransform = enable;
                break;
            case NOTIFY_TYPE_ENCRYPT :
                mEnableEncrypt = enable;
                break;
            case NOTIFY_TYPE_COMPRESS:
                mEnableCompress = enable;
                break;
            case NOTIFY_TYPE_SPLIT :
                mEnableSplitFile = enable;
                break;
            case NOTIFY_TYPE_UPLOADING :
                mEnableUploading = enable;
                break;
        }
    }

    @Override
    public void onUploadTaskSuccess() {
        TimerLog.d(TAG,"[notifyUploadTaskSuccess]");
        // Set before posting, so isFinishUpload already reads true when the control handler gets
        // the message.
        mFinishUpload = true;
        // The message targets mControlHandler, and obj carries the params so the receiver can tell
        // which job finished.
        Message msg = mControlHandler.obtainMessage(AbsUploadProcessor.MSG_UPLOAD_TASK_SUCCESS);
        msg.obj = mUploadParams;
        mControlHandler.sendMessage(msg);
    }

    @Override
    public void onTransDataFailed() {
        TimerLog.d(TAG,"[onTransDataFailed]");
        sendTaskFailedMessage(AbsUploadProcessor.REASON_UPLOAD_FAILED_TRANSFORM_DATA);
    }

    @Override
    public void onTransDataSuccess() {
        TimerLog.d(TAG,"[onTransDataSuccess]");
        Message msg = mControlHandler.obtainMessage(AbsUploadProcessor.MSG_ON_TRANSFORM_DATA_SUCCESS);
        msg.obj = mUploadParams;
        mControlHandler.sendMessage(msg);
    }

    @Override
    public void onEncryptUploadDataFailed() {
        TimerLog.d(TAG,"[onCompressUploadDataFailed]");
        sendTaskFailedMessage(AbsUploadProcessor.REASON_UPLOAD_FAILED_ENCRYPT);
    }

    @Override
    public void onCompressUploadDataFailed() {
        TimerLog.d(TAG,"[onCompressUploadDataFailed]");
        sendTaskFailedMessage(AbsUploadProcessor.REASON_UPLOAD_FAILED_COMPRESS_DATA);
    }

    @Override
    public void onUploadingDataFailed(Message msg) {
        TimerLog.d(TAG,"[onUploadingDataFailed]");
        try {
            // A null obj leaves the response null; an obj of another type throws
            // ClassCastException, which is caught and leaves the old value, and the failure is
            // still reported.
            mUploadResponse = (UploadResponse) msg.obj;
        }catch (Exception e){
            e.printStackTrace();
        }
        sendTaskFailedMessage(AbsUploadProcessor.REASON_UPLOAD_FAILED_UPLOADING_DATA);
    }

    @Override
    public boolean onServiceConfigUpdate(String serviceConfig) {
        TimerLog.d(TAG,"[onServiceConfigUpdate]");
        // The server config string is passed on as obj; this method reports true without waiting
        // for the handler.
        Message msg = mControlHandler.obtainMessage(AbsUploadProcessor.MSG_UPDATE_CONFIG_FROM_SERVER);
        msg.obj = serviceConfig;
        mControlHandler.sendMessage(msg);
        return true;
    }

    @Override
    public void onSplitFileFailed() {
        TimerLog.d(TAG,"[onSplitFileFailed]");
        sendTaskFailedMessage(AbsUploadProcessor.REASON_UPLOAD_FAILED_SPLIT_FILES);
    }

    /**
     * 发送任务失败消息，arg1 为失败原因码
     */
    private void sendTaskFailedMessage(int failedReason){
        // Every failure callback goes through here: obj identifies the job and arg1 holds one of
        // the REASON_UPLOAD_FAILED_* codes.
        Message msg = mControlHandler.obtainMessage(AbsUploadProcessor.MSG_UPLOAD_TASK_FAILED);
        msg.obj = mUploadParams;
        msg.arg1 = failedReason;
        mControlHandler.sendMessage(msg);
    }

    @Override
    public String toString() {
        return "UploadDataTask" +
                "(taskId=" + mTaskId +
                "){\n" + "mUploadParams=" + (mUploadParams==null?"null":mUploadParams+"\n") + "mUploadStateMachine=" + (mUploadStateMachine==null?"null":mUploadStateMachine)+"\n"+
                "mEnableTransform=" + mEnableTransform +
                ", mEnableEncrypt=" + mEnableEncrypt +
                ", mEnableCompress=" + mEnableCompress +
                ", mEnableUploading=" + mEnableUploading +
                ", mFinishUpload=" + mFinishUpload +
                ", mUploadProgress=" + mUploadProgress +
                "\n}";
    }

    public void dump(FileDescriptor fd, PrintWriter pw, String[] args) {
        String prefix = "  ";
        pw.println("UploadDataTask(taskId="+mTaskId+"){");
        pw.println(prefix+"mUploadParams=" + (mUploadParams==null?"null":mUploadParams));
        if (mUploadStateMachine != null) {
            // Delegates to the machine's own dump when one exists, so its state is printed inside
            // this task's block.
            mUploadStateMachine.dump(fd, pw, args);
        } else {
            pw.println(prefix + "UploadStateMachine=null");
        }

        pw.println(prefix + "mEnableTransform=" + mEnableTransform +
                ", mEnableEncrypt=" + mEnableEncrypt +
                ", mEnableCompress=" + mEnableCompress +
                ", mEnableUploading=" + mEnableUploading +
                ", mFinishUpload=" + mFinishUpload);
        // The exception is printed only when a failed upload left a response that carries one.
        if (getUploadResponse() != null && getUploadResponse().getUploadException() != null) {
            pw.println(getUploadResponse().getUploadException());
        }
        pw.println("}");
    }
}
