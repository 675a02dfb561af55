/*
 * Holds the upload settings and counters as one process-wide instance and saves them to, or
 * restores them from, a single <upload> XML element. getInstance creates the object once and picks
 * a starting upload policy flag from the caller's package name. The getters and setters share the
 * instance's fields with no locking. write emits one attribute per persisted field, and read
 * assigns those same fields back from the parser's current element. The field defaults therefore
 * hold only until read runs.
 */
package tct.datahub.sdk.gpupload.db;

import android.content.Context;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import tct.datahub.sdk.gpupload.utils.AppUtils;
import tct.datahub.sdk.gpupload.utils.XmlUtils;

public class UploadConfigInfo extends ConfigSettings.ConfigContentWriterReader {

    public static final String TAG_UPLOAD = "upload";

    public static final String ATTR_LAST_UPLOAD_DATE = "last_upload_date";
    public static final String ATTR_LAST_QUERY_TIME = "last_query_time";
    public static final String ATTR_DEFAULT_UPLOAD_GRADE = "default_upload_grade";
    public static final String ATTR_EXPECT_TIME = "expect_time";
    public static final String ATTR_MAX_RECORDS_TO_QUERY = "max_records_to_query";
    public static final String ATTR_MAX_FAILED_TIMES = "max_failed_times";
    public static final String ATTR_SCHEDULE_INTERVAL_SECOND = "schedule_interval_second";
    public static final String ATTR_IS_USER_SETUP_COMPLETE = "is_user_setup_complete";
    public static final String ATTR_UN_UPLOAD_MOBILE_EVENT_INDEX = "un_upload_mobile_event_index";
    public static final String ATTR_UN_QUERY_MOBILE_EVENT_INDEX = "un_query_mobile_event_index";
    public static final String ATTR_MAX_MOBILE_EVENTS_FOR_UPLOAD = "max_mobile_events_for_upload";
    public static final String ATTR_IS_DATAHUB_ENABLE = "is_datahub_enable";
    public static final String ATTR_T_EYE_ID = "teye_id";
    public static final String ATTR_UPLOAD_POLICY_FLAG = "upload_policy_flag";
    public static final String ATTR_IS_UPLOAD_BASE_INFO = "is_upload_base_info";
    public static final String ATTR_SCHEDULE_NEXT_TIME = "schedule_next_time";
    public static final String ATTR_PKG_VERSION_CODE = "pkg_version_code";
    public static final String ATTR_POLICY_COUNTS_SCHEDULE_INTERVAL_HOURS = "counts_policy_schedule_interval_hours";
    public static final String ATTR_LAST_UPLOAD_FIXED_REC_DATE = "last_upload_fixed_rec_date";

    /**
     * volatile is needed for the double-checked locking in getInstance, so a thread that sees a
     * non-null reference also sees the constructor's writes to the fields.
     */
    public static volatile UploadConfigInfo sInstance = null;

    /**
     * Defaults a fresh instance starts with. read() overwrites every one of them except
     * mUploadFixedRecIntervalMinutes, and its string fields become null when the attribute is
     * absent.
     */
    private String mLastUploadDate = null;
    private String mLastQueryTime = null;
    private String mExpectTime = null;
    private int mDefaultUploadGrade = 0;
    private int mMaxRecordsToQuery = 30;
    private int mMaxFailedTimes = 50;
    private int mIntervalTimeSecond = 300;
    private boolean mIsUserSetUpComplete = false;
    private long mUnUploadMobileEventIndex = 1;
    private long mUnQueryMobileEventIndex = 1;
    private int mMaxMobileEventsForUpload = 100;
    private boolean mIsDataHubEnable = true;
    private String mTEyeId = null;
    private int mUploadPolicyFlag = 0;
    private boolean mIsUploadBaseInfo = false;
    private long mScheduleNextTime = 0;
    private int mVersionCode = -1;
    private int mCountsPolicyIntervalHours = 24;
    private String mLastUploadFixedRecDate = null;
    private int mUploadFixedRecIntervalMinutes = 30;

    private UploadConfigInfo(Context context) {
        // The field initializer has already set the flag to 0, so this branch runs on every
        // construction; a later read() replaces the chosen value with the stored one.
        if (mUploadPolicyFlag == 0) {
            // initial the default upload policy
            String currentPkgName = context.getPackageName();
            // Packages accepted by AppUtils.isTctLauncher get 0x16, the "android" system package
            // gets 0x10, and every other package gets 0x18.
            if (AppUtils.isTctLauncher(currentPkgName)) {
                mUploadPolicyFlag = 0x16;
            } else if ("android".equals(currentPkgName)) {
                mUploadPolicyFlag = 0x10;
            } else {
                mUploadPolicyFlag = 0x18;
            }
        }
    }

    /**
     * Only the context of the first call is used, to choose the policy flag. Later calls return
     * the same instance and ignore their context. The second null check inside the lock stops two
     * racing first callers from each building an instance.
     */
    public static final UploadConfigInfo getInstance(Context context) {
        if (sInstance == null) {
            synchronized (UploadConfigInfo.class) {
                if (sInstance == null) {
                    sInstance = new UploadConfigInfo(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Plain accessors follow. None of them validates or synchronizes, so callers that change
     * several values must persist them through write() themselves.
     */
    public String getLastUploadDate() {
        return mLastUploadDate;
    }

    public void setLastUploadDate(String value) {
        mLastUploadDate = value;
    }

    public String getLastQueryTime() {
        return mLastQueryTime;
    }

    public void setLastQueryTime(String value) {
        mLastQueryTime = value;
    }

    public String getExpectTime() {
        return mExpectTime;
    }

    public void setExpectTime(String value) {
        mExpectTime = value;
    }

    public int getDefaultUploadGrade() {
        return mDefaultUploadGrade;
    }

    public void setDefaultUploadGrade(int value) {
        mDefaultUploadGrade = value;
    }

    public int getMaxRecordsToQuery() {
        return mMaxRecordsToQuery;
    }

    public void setMaxRecordsToQuery(int value) {
        mMaxRecordsToQuery = value;
    }

    public int getMaxFailedTimes() {
        return mMaxFailedTimes;
    }

    public void setMaxFailedTimes(int value) {
        mMaxFailedTimes = value;
    }

    public int getIntervalTimeSecond() {
        return mIntervalTimeSecond;
    }

    public void setIntervalTimeSecond(int value) {
        mIntervalTimeSecond = value;
    }

    public boolean isUserSetUpComplete() {
        return mIsUserSetUpComplete;
    }

    public void setUserSetUpComplete(boolean value) {
        mIsUserSetUpComplete = value;
    }

    public boolean isDataHubEnable() {
        return mIsDataHubEnable;
    }

    public String getTEyeId() {
        return mTEyeId;
    }

    public void setTEyeId(String value) {
        mTEyeId = value;
    }

    public void setDataHubEnable(boolean enable) {
        mIsDataHubEnable = enable;
    }

    public long getUnUploadMobileEventIndex() {
        return mUnUploadMobileEventIndex;
    }

    public void setUnUploadMobileEventIndex(long value) {
        mUnUploadMobileEventIndex = value;
    }

    public long getUnQueryMobileEventIndex() {
        return mUnQueryMobileEventIndex;
    }

    public void setUnQueryMobileEventIndex(long value) {
        mUnQueryMobileEventIndex = value;
    }

    public int getMaxMobileEventsForUpload() {
        return mMaxMobileEventsForUpload;
    }

    public void setMaxMobileEventsForUpload(int value) {
        mMaxMobileEventsForUpload = value;
    }

    public int getUploadPolicyFlag() {
        return mUploadPolicyFlag;
    }

    public void setUploadPolicyFlag(int value) {
        mUploadPolicyFlag = value;
    }

    public boolean isUploadBaseInfo() {
        return mIsUploadBaseInfo;
    }

    public void setUploadBaseInfo(boolean value) {
        mIsUploadBaseInfo = value;
    }

    public long getScheduleNextTime() {
        return mScheduleNextTime;
    }

    public void setScheduleNextTime(long value) {
        mScheduleNextTime = value;
    }

    public int getVersionCode() {return mVersionCode;}

    public void setVersionCode(int value) { mVersionCode = value; }

    /**
     * Private because callers are meant to use the millisecond form below; write() still stores
     * the raw hour count.
     */
    private int getCountsPolicyIntervalHours() { return mCountsPolicyIntervalHours; }

    /**
     * Multiplies by 3,600,000, so the result is in milliseconds: 24 hours gives
     * 86,400,000. Above 596 hours the product exceeds the int range.
     */
    public int getCountsPolicyIntervalMillis() { return mCountsPolicyIntervalHours * 3600000; }

    public void setCountsPolicyIntervalHours(int hours) { mCountsPolicyIntervalHours = hours; }

    public String getLastUploadFixedRecDate() { return mLastUploadFixedRecDate; }

    public void setLastUploadFixedRecDate(String value) { mLastUploadFixedRecDate = value; }

    protected int getUploadFixedRecIntervalMinutes() { return mUploadFixedRecIntervalMinutes; }

    public void setUploadFixedRecIntervalMinutes(int minutes) { mUploadFixedRecIntervalMinutes = minutes; }

    /**
     * Converts minutes to milliseconds by multiplying by 60,000: the default 30 gives 1,800,000.
     * Above 35,791 minutes the product exceeds the int range.
     */
    public int getUploadFixedRecIntervalMillis() { return mUploadFixedRecIntervalMinutes * 60000; }

    @Override
    public String toString() {
        // The policy flag is printed in hex, so the default for an ordinary package shows as
        // "mUploadPolicyFlag =0x18".
        return "UploadConfigInfo{" +
                "mLastUploadDate ='" + mLastUploadDate + '\'' +
                ", mLastQueryTime ='" + mLastQueryTime + '\'' +
                ", mExpectTime =" + mExpectTime +
                ", mDefaultUploadGrade =" + mDefaultUploadGrade +
                ", mMaxRecordsToQuery =" + mMaxRecordsToQuery +
                ", mMaxFailedTimes =" + mMaxFailedTimes +
                ", mIntervalTimeSecond =" + mIntervalTimeSecond +
                ", mIsUserSetUpComplete =" + mIsUserSetUpComplete +
                ", mUnUploadMobileEventIndex =" + mUnUploadMobileEventIndex +
                ", mUnQueryMobileEventIndex =" + mUnQueryMobileEventIndex +
                ", mMaxMobileEventsForUpload =" + mMaxMobileEventsForUpload +
                ", mIsDataHubEnable =" + mIsDataHubEnable +
                ", mTEyeId =" + mTEyeId +
                ", mUploadPolicyFlag =0x" + Integer.toHexString(mUploadPolicyFlag) +
                ", mIsUploadBaseInfo =" + mIsUploadBaseInfo +
                ", mScheduleNextTime =" + mScheduleNextTime +
                ", mVersionCode =" + mVersionCode +
                ", mCountsPolicyIntervalHours =" + mCountsPolicyIntervalHours +
                ", mLastUploadFixedRecDate =" + mLastUploadFixedRecDate +
                '}';
    }

    /**
     * Write to string end with this tag [</upload>]
     * @param out write line
     * @throws IOException
     */
    @Override
    public void write(XmlSerializer out) throws IOException {
        // The attribute order here does not have to match read(), because attributes are looked up
        // by name. Each new persisted field needs a matching line in both methods.
        out.startTag(null, TAG_UPLOAD);
        XmlUtils.writeStringAttribute(out, ATTR_LAST_UPLOAD_DATE, getLastUploadDate());
        XmlUtils.writeStringAttribute(out, ATTR_LAST_QUERY_TIME, getLastQueryTime());
        XmlUtils.writeIntAttribute(out, ATTR_DEFAULT_UPLOAD_GRADE, getDefaultUploadGrade());
        XmlUtils.writeStringAttribute(out, ATTR_EXPECT_TIME, getExpectTime());
        XmlUtils.writeIntAttribute(out, ATTR_MAX_RECORDS_TO_QUERY, getMaxRecordsToQuery());
        XmlUtils.writeIntAttribute(out, ATTR_MAX_FAILED_TIMES, getMaxFailedTimes());
        XmlUtils.writeIntAttribute(out, ATTR_SCHEDULE_INTERVAL_SECOND, getIntervalTimeSecond());
        XmlUtils.writeBooleanAttribute(out, ATTR_IS_USER_SETUP_COMPLETE, isUserSetUpComplete());
        // The two event indexes are written as longs; keep the long reader in read() when adding
        // related fields.
        XmlUtils.writeLongAttribute(out, ATTR_UN_UPLOAD_MOBILE_EVENT_INDEX, getUnUploadMobileEventIndex());
        XmlUtils.writeLongAttribute(out, ATTR_UN_QUERY_MOBILE_EVENT_INDEX, getUnQueryMobileEventIndex());
        XmlUtils.writeIntAttribute(out, ATTR_MAX_MOBILE_EVENTS_FOR_UPLOAD, getMaxMobileEventsForUpload());
        XmlUtils.writeBooleanAttribute(out, ATTR_IS_DATAHUB_ENABLE, isDataHubEnable());
        XmlUtils.writeStringAttribute(out, ATTR_T_EYE_ID, getTEyeId());
        XmlUtils.writeIntAttribute(out, ATTR_UPLOAD_POLICY_FLAG, getUploadPolicyFlag());
        XmlUtils.writeBooleanAttribute(out, ATTR_IS_UPLOAD_BASE_INFO, isUploadBaseInfo());
        XmlUtils.writeLongAttribute(out, ATTR_SCHEDULE_NEXT_TIME, getScheduleNextTime());
        // The version code defaults to -1, so -1 is what gets stored when no version was ever set.
        XmlUtils.writeIntAttribute(out, ATTR_PKG_VERSION_CODE, getVersionCode());
        XmlUtils.writeIntAttribute(out, ATTR_POLICY_COUNTS_SCHEDULE_INTERVAL_HOURS, getCountsPolicyIntervalHours());
        XmlUtils.writeStringAttribute(out, ATTR_LAST_UPLOAD_FIXED_REC_DATE, getLastUploadFixedRecDate());
        out.endTag(null, TAG_UPLOAD);
    }

    /**
     * Read configuration item
     * @param parser :read line
     * @throws IOException
     */
    @Override
    public void read(XmlPullParser parser) throws IOException {
        // getAttributeValue reads the attributes of the parser's current start tag, so the caller
        // must have the parser positioned on <upload>. An absent attribute yields null here.
        mLastUploadDate = parser.getAttributeValue(null, ATTR_LAST_UPLOAD_DATE);
        mLastQueryTime = parser.getAttributeValue(null, ATTR_LAST_QUERY_TIME);
        // How a missing or malformed numeric attribute is handled is left to XmlUtils; the field
        // takes whatever value it returns.
        mDefaultUploadGrade = XmlUtils.readIntAttribute(parser, ATTR_DEFAULT_UPLOAD_GRADE);
        mExpectTime = parser.getAttributeValue(null, ATTR_EXPECT_TIME);
        mMaxRecordsToQuery = XmlUtils.readIntAttribute(parser, ATTR_MAX_RECORDS_TO_QUERY);
        mMaxFailedTimes = XmlUtils.readIntAttribute(parser, ATTR_MAX_FAILED_TIMES);
        mIntervalTimeSecond = XmlUtils.readIntAttribute(parser, ATTR_SCHEDULE_INTERVAL_SECOND);
        mIsUserSetUpComplete = XmlUtils.readBooleanAttribute(parser, ATTR_IS_USER_SETUP_COMPLETE);
        mUnUploadMobileEventIndex = XmlUtils.readLongAttribute(parser, ATTR_UN_UPLOAD_MOBILE_EVENT_INDEX);
        mUnQueryMobileEventIndex = XmlUtils.readLongAttribute(parser, ATTR_UN_QUERY_MOBILE_EVENT_INDEX);
        mMaxMobileEventsForUpload = XmlUtils.readIntAttribute(parser, ATTR_MAX_MOBILE_EVENTS_FOR_UPLOAD);
        // This overwrites the default of true with the stored value on every read.
        mIsDataHubEnable = XmlUtils.readBooleanAttribute(parser, ATTR_IS_DATAHUB_ENABLE);
        mTEyeId = XmlUtils.readStringAttribute(parser, ATTR_T_EYE_ID);
        // The stored flag replaces the package-based value chosen in the constructor.
        mUploadPolicyFlag = XmlUtils.readIntAttribute(parser, ATTR_UPLOAD_POLICY_FLAG);
        mIsUploadBaseInfo = XmlUtils.readBooleanAttribute(parser, ATTR_IS_UPLOAD_BASE_INFO);
        mScheduleNextTime = XmlUtils.readLongAttribute(parser, ATTR_SCHEDULE_NEXT_TIME);
        mVersionCode = XmlUtils.readIntAttribute(parser, ATTR_PKG_VERSION_CODE);
        // Stored in hours; getCountsPolicyIntervalMillis scales this on each call.
        mCountsPolicyIntervalHours = XmlUtils.readIntAttribute(parser, ATTR_POLICY_COUNTS_SCHEDULE_INTERVAL_HOURS);
        mLastUploadFixedRecDate = XmlUtils.readStringAttribute(parser, ATTR_LAST_UPLOAD_FIXED_REC_DATE);
    }
}
