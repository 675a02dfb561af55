/*
 * Holds one upload job's parameters in memory and carries them across Android process boundaries
 * through Parcel. Every new instance gets a random upload id. That id is the only thing equals
 * compares, so it identifies the job after other fields change. Instances come from the full
 * constructor, from Builder.build(), which calls it, or from CREATOR, which fills a blank instance
 * field by field in the same order writeToParcel wrote them.
 */
package tct.datahub.sdk.gpupload.upload;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.UUID;

import tct.datahub.sdk.gpupload.db.DataHubProviderHelper;

/**
 * It is a bean used for datahub data
 */
public class UploadParamsRom extends AbsUploadParams implements Parcelable {
    /**
     * A new UUID is generated for every instance, including those made by Builder.build() and the
     * no-arg constructor. Only createFromParcel replaces it, with the sender's id.
     */
    private String mUploadId = UUID.randomUUID().toString();
    private String mDate;
    private String mUrl;
    private String mLocalPath;
    private String mSplitFilesDir;
    private String mFileName;
    private String mFileType;
    private int mFailedTimes = 0;
    private String mAddParams;
    /**
     * Record ids start at 0 here, but Builder passes -1 for any id not set. An unset id is
     * therefore 0 after the no-arg constructor and -1 after build().
     */
    private long mStartRecordId = 0;
    private long mUnQueryRecordId = 0;
    private long mEndRecordId = 0;
    private int mEventType = 0;

    /**
     * The parameter order is unQueried record id before end record id, with the extra params last,
     * and build() relies on it. The upload id is not a parameter, so each construction gets a
     * fresh one.
     */
    public UploadParamsRom(String date, String url, String localPath,
                           String splitFilesDir, String fileNameString, String fileType, int failTime,
                           long startRecord, long unUploadRecord, long endRecord, int eventType, String params) {
        super();
        this.mDate = date;
        this.mUrl = url;
        this.mLocalPath = localPath;
        this.mSplitFilesDir = splitFilesDir;
        this.mFileName = fileNameString;
        this.mFileType = fileType;
        this.mFailedTimes = failTime;
        this.mStartRecordId = startRecord;
        this.mUnQueryRecordId = unUploadRecord;
        this.mEndRecordId = endRecord;
        this.mEventType = eventType;
        this.mAddParams = params;
    }

    /**
     * Used by createFromParcel, which overwrites every field, upload id included.
     */
    public UploadParamsRom() {
    }

    @Override
    public String getUploadId() {
        return mUploadId;
    }

    @Override
    public String getDate() {
        return mDate;
    }

    @Override
    public String getUrl() {
        return mUrl;
    }

    @Override
    public void setLocalPath(String path) {
        this.mLocalPath = path;
    }

    @Override
    public String getLocalPath() {
        return mLocalPath;
    }

    @Override
    public String getSplitFilesDir() {
        return mSplitFilesDir;
    }

    @Override
    public void setSplitFilesDir(String path) {
        this.mSplitFilesDir = path;
    }

    @Override
    public String getFileName() {
        return mFileName;
    }

    @Override
    public String getFileType() {
        return mFileType;
    }

    @Override
    public int getFailedTimes() {
        return mFailedTimes;
    }

    @Override
    public void setFailedTimes(int failedTimes) {
        this.mFailedTimes = failedTimes;
    }

    @Override
    public void setAddParams(String addParams) {
        this.mAddParams = addParams;
    }

    @Override
    public String getAddParams() {
        return mAddParams;
    }

    @Override
    public long getStartRecordId() {
        return mStartRecordId;
    }

    @Override
    public long getEndRecordId() {
        return mEndRecordId;
    }

    @Override
    @Deprecated
    public int getEventType() {
        return mEventType;
    }

    /**
     * Turning the numeric event type into text is left to DataHubProviderHelper.
     */
    public String getEventTypeString() {
        return DataHubProviderHelper.getEventTypeString(mEventType);
    }

    @Override
    public long getUnQueryRecordId() {
        return mUnQueryRecordId;
    }

    /**
     * Parcel data is positional, so the reads below must match writeToParcel in order and type.
     * Reading thirteen values here means thirteen writes there. Adding, removing or reordering a
     * field on one side only shifts every later value into the wrong field.
     */
    public static final Parcelable.Creator<UploadParamsRom> CREATOR = new Parcelable.Creator<UploadParamsRom>() {

        @Override
        public UploadParamsRom createFromParcel(Parcel source) {
            UploadParamsRom params = new UploadParamsRom();
            // Replacing the UUID made by the no-arg constructor keeps the job's identity, so the
            // copy equals the instance that was written.
            params.mUploadId = source.readString();
            params.mDate = source.readString();
            params.mUrl = source.readString();
            params.mLocalPath = source.readString();
            params.mSplitFilesDir = source.readString();
            params.mFileName = source.readString();
            params.mFileType = source.readString();
            params.mFailedTimes = source.readInt();
            params.mStartRecordId = source.readLong();
            params.mUnQueryRecordId = source.readLong();
            params.mEndRecordId = source.readLong();
            params.mEventType = source.readInt();
            params.mAddParams = source.readString();
            return params;
        }

        @Override
        public UploadParamsRom[] newArray(int size) {
            return new UploadParamsRom[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each field is written in the order createFromParcel reads it: id, date, URL, local path,
        // split directory, file name, file type, failure count, start, unQueried and end record
        // ids, event type, extra params.
        dest.writeString(mUploadId);
        dest.writeString(mDate);
        dest.writeString(mUrl);
        dest.writeString(mLocalPath);
        dest.writeString(mSplitFilesDir);
        dest.writeString(mFileName);
        dest.writeString(mFileType);
        dest.writeInt(mFailedTimes);
        dest.writeLong(mStartRecordId);
        dest.writeLong(mUnQueryRecordId);
        dest.writeLong(mEndRecordId);
        dest.writeInt(mEventType);
        dest.writeString(mAddParams);
    }

    /**
     * Collects values through chained setters and hands them to the full constructor in build().
     * Each build() makes a new upload id, so two builds from the same Builder are never equal to
     * each other.
     */
    public static class Builder {
        private String mDate = null;
        private String mUrl = null;
        private String mLocalPath = null;
        private String mSplitFilesDir = null;
        private String mFileName = null;
        private String mFileType = null;
        private int mFailedTimes = 0;
        private String mAddParams = null;
        /**
         * -1 is what build() passes for any record id the caller never set.
         */
        private long mStartRecordId = -1;
        private long mUnQueryRecordId = -1;
        private long mEndRecordId = -1;
        private int mEventType = 0;

        /**
         * @param date
         * @return
         */
        public Builder setDate(String date) {
            this.mDate = date;
            return this;
        }

        /**
         * @param url
         * @return
         */
        public Builder setUrl(String url) {
            this.mUrl = url;
            return this;
        }

        /**
         * @param path
         * @return
         */
        public Builder setLocalPath(String path) {
            this.mLocalPath = path;
            return this;
        }

        /**
         * @param path
         */
        public void setSplitFilesDir(String path) {
            // This setter returns void, unlike the others, so it can't be chained and must be
            // called as a separate statement.
            this.mSplitFilesDir = path;
        }

        /**
         * @param fileName
         * @return
         */
        public Builder setFileName(String fileName) {
            this.mFileName = fileName;
            return this;
        }

        /**
         * @param type
         * @return
         */
        public Builder setFileType(String type) {
            this.mFileType = type;
            return this;
        }

        /**
         * @param times
         * @return
         */
        public Builder setFailedTimes(int times) {
            this.mFailedTimes = times;
            return this;
        }

        /**
         * @param params
         * @return
         */
        public Builder setAddParams(String params) {
            mAddParams = params;
            return this;
        }

        /**
         * @param startRecordId
         * @return
         */
        public Builder setStartRecordId(long startRecordId) {
            this.mStartRecordId = startRecordId;
            return this;
        }

        /**
         * @param endRecordId
         * @return
         */
        public Builder setEndRecordId(long endRecordId) {
            this.mEndRecordId = endRecordId;
            return this;
        }

        /**
         * @param eventType
         * @return
         */
        @Deprecated
        public Builder setEventType(int eventType) {
            this.mEventType = eventType;
            return this;
        }

        /**
         * @param unQueryRecordId
         * @return
         */
        public Builder setUnQueryRecordId(long unQueryRecordId) {
            this.mUnQueryRecordId = unQueryRecordId;
            return this;
        }

        /**
         * The Builder keeps its values after build(), so it can be reused. Each result still gets
         * a fresh upload id.
         */
        public UploadParamsRom build() {
            return new UploadParamsRom(mDate, mUrl, mLocalPath, mSplitFilesDir, mFileName, mFileType, mFailedTimes,
                    mStartRecordId, mUnQueryRecordId, mEndRecordId, mEventType, mAddParams);
        }
    }

    /**
     * Lists every field, including the upload id. The value labelled mUnloadRecordId is
     * mUnQueryRecordId.
     */
    public String toString() {
        return "UploadParams [mUploadId=" + mUploadId
                + ", mDate=" + mDate
                + ", mUrl=" + mUrl
                + ", mLocalPath=" + mLocalPath
                + ", mSplitFilesDir=" + mSplitFilesDir
                + ", mFileName=" + mFileName
                + ", mFileType=" + mFileType
                + ", mFailedTimes=" + mFailedTimes
                + ", mStartRecordId=" + mStartRecordId
                + ", mUnloadRecordId=" + mUnQueryRecordId
                + ", mEndRecordId=" + mEndRecordId
                + ", mEventType=" + mEventType
                + ", mAddParams=" + mAddParams
                + "]";
    }

    @Override
    public boolean equals(Object o) {
        UploadParamsRom p = (UploadParamsRom) o;
        // Only the upload id is compared, so two instances with different paths or counts are
        // equal when their ids match. TextUtils.equals also treats two null ids as equal.
        return TextUtils.equals(mUploadId, p.mUploadId);
    }
}
