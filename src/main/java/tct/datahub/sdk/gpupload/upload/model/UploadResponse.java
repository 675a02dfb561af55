/*
 * Carries the outcome of one upload: a result code, an UploadException when it failed, and
 * completion info, whose class currently holds no fields.
 */
package tct.datahub.sdk.gpupload.upload.model;

public class UploadResponse {
    private int mResultCode = -1;

    private UploadException mUploadException = null;

    private UploadCompletedInfo mUploadCompletedInfo = null;

    public UploadResponse(int resultCode, UploadException e) {
        mResultCode = resultCode;
        mUploadException = e;
    }

    /**
     * Leaves the exception null, which fits a response that needs no failure cause.
     */
    public UploadResponse(int resultCode) {
        this(resultCode, null);
    }

    public int getResultCode() {
        return mResultCode;
    }

    public void setResultCode(int resultCode) {
        this.mResultCode = resultCode;
    }

    public UploadException getUploadException() {
        return mUploadException;
    }

    public UploadResponse setUploadException(UploadException uploadException) {
        this.mUploadException = uploadException;
        return this;
    }

    public UploadCompletedInfo getUploadCompletedInfo() {
        return mUploadCompletedInfo;
    }

    public void setUploadCompletedInfo(UploadCompletedInfo uploadCompletedInfo) {
        this.mUploadCompletedInfo = uploadCompletedInfo;
    }

    public static UploadResponse makeUnSuccessResponse(int resultCode) {
        // The same code feeds both the response and its network-cause exception. For example, 502
        // yields a response whose exception info reads "NetworkException: bad gateway".
        UploadException exception = UploadException.makeUploadException(resultCode);
        return new UploadResponse(resultCode, exception);
    }
}
