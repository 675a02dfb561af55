/*
 * Represents one successful-upload record, a record date and a success time kept as strings,
 * stored as a single <success_record> XML element. write emits both values as attributes, and read
 * restores them by name from the parser's current element. The two string values are stored as
 * given, with no parsing or checks.
 */
package tct.datahub.sdk.gpupload.db;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import tct.datahub.sdk.gpupload.utils.XmlUtils;

/**
 * The upload success information
 */
public class UploadSuccessInfo extends ConfigSettings.ConfigContentWriterReader {

    private static final String TAG = "UploadSuccessInfo";

    public static final String TAG_SUCCESS_RECORD = "success_record";
    public static final String ATTR_RECORD_DATE = "success_date";
    public static final String ATTR_SUCCESS_TIME = "success_time";

    private String mRecordDate;
    private String mSuccessTime;

    /**
     * Used when the values will come from read() instead of the constructor.
     */
    public UploadSuccessInfo() {}

    public UploadSuccessInfo(String value, String time) {
        mRecordDate = value;
        mSuccessTime = time;
    }

    public String getSuccessTime() {
        return mSuccessTime;
    }

    public void setSuccessTime(String value) {
        mSuccessTime = value;
    }

    public String getRecordDate() {
        return mRecordDate;
    }

    public void setRecordDate(String value) {
        mRecordDate = value;
    }

    @Override
    public String toString() {
        return "UploadSuccessInfo{" +
                "mRecordDate='" + mRecordDate + '\'' +
                ", mSuccessTime='" + mSuccessTime + '\'' +
                '}';
    }

    /**
     * Write to string end with this tag [</success_record>]
     * @param out : write line
     * @throws IOException
     */
    @Override
    public void write(XmlSerializer out) throws IOException {
        out.startTag(null, TAG_SUCCESS_RECORD);
        XmlUtils.writeStringAttribute(out, ATTR_RECORD_DATE, getRecordDate());
        XmlUtils.writeStringAttribute(out, ATTR_SUCCESS_TIME, getSuccessTime());
        out.endTag(null, TAG_SUCCESS_RECORD);
    }

    /**
     * Read Items from configuration line
     * @param parser : read line
     * @throws IOException
     */
    @Override
    public void read(XmlPullParser parser) throws IOException {
        // Both fields are replaced; an attribute missing from the element leaves its field null.
        mRecordDate = parser.getAttributeValue(null, ATTR_RECORD_DATE);
        mSuccessTime = parser.getAttributeValue(null, ATTR_SUCCESS_TIME);
    }
}
