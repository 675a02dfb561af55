package tct.datahub.sdk.gpupload.tasks;

public interface UploadDataTaskNotify {
    /**
     * 通知条件已就绪
     *
     * @param notifyType
     *  @ref UploadDataTask.NOTIFY_TYPE_TRANSFER
     *  @ref UploadDataTask.NOTIFY_TYPE_ENCRYPT
     *  @ref UploadDataTask.NOTIFY_TYPE_COMPRESS
     *  @ref UploadDataTask.NOTIFY_TYPE_SPLIT
     *  @ref UploadDataTask.NOTIFY_TYPE_UPLOADING
     * @return 处理结果
     */
    boolean notifyConditionReady(int notifyType);

    /**
     * 通知条件未就绪
     *
     * @param notifyType
     *  @ref UploadDataTask.NOTIFY_TYPE_TRANSFER
     *  @ref UploadDataTask.NOTIFY_TYPE_ENCRYPT
     *  @ref UploadDataTask.NOTIFY_TYPE_COMPRESS
     *  @ref UploadDataTask.NOTIFY_TYPE_SPLIT
     *  @ref UploadDataTask.NOTIFY_TYPE_UPLOADING
     * @return 处理结果
     */
    boolean notifyConditionUnReady(int notifyType);
}
