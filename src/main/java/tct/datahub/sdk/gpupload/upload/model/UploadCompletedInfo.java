package tct.datahub.sdk.gpupload.upload.model;

/**
 * 上传完成后的回应内容（目前没有字段）
 */
public class UploadCompletedInfo {

}
