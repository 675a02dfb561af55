/*
 * Defines the abstract parameters one upload job carries: an id, date, target URL, local and
 * split-file paths, file name and type, a failure count, extra parameters and a range of record
 * ids. Only the local path, split directory, failure count and extra parameters can be changed.
 * The two type checks compare getFileType() with the constants below.
 */
package tct.datahub.sdk.gpupload.upload;

/**
 * it is a bean used for upload paramas
 *
 */
public abstract class AbsUploadParams {
    public static final String PARAM_TYPE_DATE = "date";
    public static final String PARAM_TYPE_RECORD = "record";

    public abstract String getUploadId();

    public abstract String getDate();

    public abstract String getUrl();

    public abstract void setLocalPath(String path);

    public abstract String getLocalPath();

    public abstract String getSplitFilesDir();

    public abstract void setSplitFilesDir(String path);

    public abstract String getFileName();

    public abstract String getFileType();

    public abstract int getFailedTimes();

    /**
     * @param failedTimes
     */
    public abstract void setFailedTimes(int failedTimes);

    public abstract String getAddParams();

    /**
     * @param addParams
     */
    public abstract void setAddParams(String addParams);

    public abstract long getStartRecordId();

    public abstract long getEndRecordId();

    public abstract int getEventType();

    public abstract long getUnQueryRecordId();

    /**
     * Calling equals on the constant makes a null file type give false instead of throwing.
     */
    public boolean isRecordType() {
        return PARAM_TYPE_RECORD.equals(getFileType());
    }

    public boolean isDateType() {
        return PARAM_TYPE_DATE.equals(getFileType());
    }
}
