/*
 * Holds the description of one upload job (date, target URL, local file, split-file directory,
 * file name and type, failure count, record id range, event type and extra params) and lets it be
 * passed between Android components as a Parcelable. Each job is identified by a random UUID.
 * equals compares only that id, so two jobs with identical fields but different ids are not equal.
 * Jobs are usually made through the Builder, which hands its values to the full constructor.
 * writeToParcel and CREATOR must keep one shared field order so that the id and every other field
 * survive the round trip.
 */
package tct.datahub.sdk.gpupload.upload;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.UUID;

import tct.datahub.sdk.gpupload.db.DataHubProviderHelper;

public class UploadParamsSimply extends AbsUploadParams implements Parcelable {

    /**
     * A new random UUID is assigned on every construction, including inside createFromParcel,
     * where it is then overwritten with the parcelled id so the restored copy stays equal to the
     * sender's.
     */
    private String mUploadId = UUID.randomUUID().toString();

    // 上传失败的次数
    private int mFailedTimes = 0;

    // 开始的记录id
    private long mStartRecordId = 0;

    // 尚未上传的记录id
    private long mUnQueryRecordId = 0;

    // 结束的记录id
    private long mEndRecordId = 0;

    // 生成此上传文件的事件类型
    private int mEventType = 0;

    /**
     * Used by CREATOR: the record ids stay 0 and the strings null until they are filled from the
     * parcel.
     */
    public UploadParamsSimply() {
        super();
    }

    private String mDate;
    private String mUrl;
    private String mLocalPath;
    private String mSplitFilesDir;
    private String mFileName;
    private String mFileType;
    private String mAddParams;

    /**
     * Copies every value except the upload id, so each call, including each Builder.build(),
     * yields a job with a fresh id.
     */
    public UploadParamsSimply(String mDate, String mUrl, String mLocalPath,
            String mSplitFilesDir, String mFileName, String mFileType, int mFailedTimes,
            long mStartRecordId, long mUnQueryRecordId, long mEndRecordId, int mEventType,
            String mAddParams) {
        super();
        this.mDate = mDate;
        this.mUrl = mUrl;
        this.mLocalPath = mLocalPath;
        this.mSplitFilesDir = mSplitFilesDir;
        this.mFileName = mFileName;
        this.mFileType = mFileType;
        this.mFailedTimes = mFailedTimes;
        this.mStartRecordId = mStartRecordId;
        this.mUnQueryRecordId = mUnQueryRecordId;
        this.mEndRecordId = mEndRecordId;
        this.mEventType = mEventType;
        this.mAddParams = mAddParams;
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
    public void setSplitFilesDir(String mSplitFilesDir) {
        this.mSplitFilesDir = mSplitFilesDir;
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
    public void setFailedTimes(int times) {
        this.mFailedTimes = times;
    }

    @Override
    public String getAddParams() {
        return mAddParams;
    }

    @Override
    public void setAddParams(String params) {
        this.mAddParams = params;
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
     * Maps the stored numeric event type to its text form through DataHubProviderHelper.
     */
    public String getEventTypeString() {
        return DataHubProviderHelper.getEventTypeString(mEventType);
    }

    @Override
    public long getUnQueryRecordId() {
        return mUnQueryRecordId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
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

    public static final Parcelable.Creator<UploadParamsSimply> CREATOR = new Parcelable.Creator<UploadParamsSimply>() {
        @Override
        public UploadParamsSimply createFromParcel(Parcel source) {
            // The id generated by this constructor is replaced by the parcelled one on the next
            // line.
            UploadParamsSimply model = new UploadParamsSimply();
            model.mUploadId = source.readString();
            model.mDate = source.readString();
            model.mUrl = source.readString();
            model.mLocalPath = source.readString();
            model.mSplitFilesDir = source.readString();
            model.mFileName = source.readString();
            model.mFileType = source.readString();
            model.mFailedTimes = source.readInt();
            model.mStartRecordId = source.readLong();
            model.mUnQueryRecordId = source.readLong();
            model.mEndRecordId = source.readLong();
            model.mEventType = source.readInt();
            model.mAddParams = source.readString();
            return model;
        }

        @Override
        public UploadParamsSimply[] newArray(int size) {
            return new UploadParamsSimply[size];
        }
    };

    @Override
    public String toString() {
        // The unqueried record id appears in this output under the label mUnloadRecordId, which
        // matters when searching logs.
        return "UploadParamsSimply [mUploadId=" + mUploadId + ", mDate=" + mDate + ", mUrl=" + mUrl
                + ", mLocalPath=" + mLocalPath + ", mSplitFilesDir=" + mSplitFilesDir
                + ", mFileName=" + mFileName + ", mFileType=" + mFileType + ", mFailedTimes="
                + mFailedTimes + ", mStartRecordId=" + mStartRecordId + ", mUnloadRecordId="
                + mUnQueryRecordId + ", mEndRecordId=" + mEndRecordId + ", mEventType="
                + mEventType + ", mAddParams=" + mAddParams + "]";
    }

    @Override
    public boolean equals(Object o) {
        UploadParamsSimply input = (UploadParamsSimply) o;
        // Identity rests on the upload id alone, and TextUtils.equals treats two null ids as
        // equal.
        return TextUtils.equals(this.mUploadId, input.mUploadId);
    }

    /**
     * Unset start, unqueried and end record ids default to -1 here, unlike the 0 left by the
     * no-argument constructor. So a built job with no range set carries -1 for all three. The
     * failure count and event type default to 0, and the strings default to null.
     */
    public static class Builder {
        private String mDate = null;
        private String mUrl = null;
        private String mLocalPath = null;
        private String mSplitFilesDir = null;
        private String mFileName = null;
        private String mFileType = null;
        private int mFailedTimes = 0;
        private long mStartRecordId = -1;
        private long mUnQueryRecordId = -1;
        private long mEndRecordId = -1;
        private int mEventType = 0;
        private String mAddParams = null;

        public Builder() {

        }

        public Builder setDate(String date) {
            mDate = date;
            return this;
        }

        public Builder setUrl(String url) {
            mUrl = url;
            return this;
        }

        public Builder setLocalPath(String localPath) {
            mLocalPath = localPath;
            return this;
        }

        /**
         * Unlike the other setters this one returns nothing, so it must be called as its own
         * statement rather than inside a chain.
         */
        public void setSplitFilesDir(String splitFilesDir) {
            this.mSplitFilesDir = splitFilesDir;
        }

        public Builder setFileName(String fileName) {
            mFileName = fileName;
            return this;
        }

        public Builder setFileType(String fileType) {
            mFileType = fileType;
            return this;
        }

        public Builder setFailedTimes(int failedTimes) {
            mFailedTimes = failedTimes;
            return this;
        }

        public Builder setAddParams(String addParams) {
            mAddParams = addParams;
            return this;
        }

        public Builder setStartRecordId(long startRecordId) {
            mStartRecordId = startRecordId;
            return this;
        }

        public Builder setEndRecordId(long endRecordId) {
            mEndRecordId = endRecordId;
            return this;
        }

        @Deprecated
        public Builder setEventType(int eventType) {
            mEventType = eventType;
            return this;
        }

        public Builder setUnQueryRecordId(long unQueryRecordId) {
            mUnQueryRecordId = unQueryRecordId;
            return this;
        }

        /**
         * Can be called repeatedly. Each call returns a separate job with its own id, even when
         * the builder's values are unchanged.
         */
        public UploadParamsSimply build() {
            return new UploadParamsSimply(mDate, mUrl, mLocalPath,
                    mSplitFilesDir, mFileName, mFileType, mFailedTimes, mStartRecordId,
                    mUnQueryRecordId, mEndRecordId, mEventType, mAddParams);
        }
    }
}
