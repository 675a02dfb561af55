/*
 * Records one package's name, version code and uploaded flag. In the settings XML it is stored as
 * a base_info_record element with three attributes. ConfigSettings keys these records by package
 * name and swaps a record when its version code changes.
 */
package tct.datahub.sdk.gpupload.db;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import tct.datahub.sdk.gpupload.utils.XmlUtils;

public class UploadBaseInfo extends ConfigSettings.ConfigContentWriterReader{

    private static final String TAG = "UploadSuccessInfo";
    public static final String TAG_BASEINFO_RECORD = "base_info_record";
    public static final String ATTR_PKG_NAME = "pkg_name";
    public static final String ATTR_PKG_VERSION_CODE = "pkg_version_code";
    public static final String ATTR_IS_UPLOADED = "is_uploaded";
    private String mPkgName = null;
    /**
     * Stays -1 until a constructor or read sets it.
     */
    private int mVersionCode = -1;
    private boolean mIsUploaded = false;

    public UploadBaseInfo(){
        super();
    }

    public UploadBaseInfo(String pkgName, int versionCode, boolean isLoaded) {
        super();
        mPkgName = pkgName;
        mVersionCode = versionCode;
        mIsUploaded = isLoaded;
    }
    /**
     * A record built this way starts as not uploaded.
     */
    public UploadBaseInfo(String pkgName, int versionCode) {
        this(pkgName, versionCode, false);
    }

    public String getPkgName() {
        return mPkgName;
    }

    public void setPkgName(String pkgName) {
        mPkgName = pkgName;
    }

    public boolean isUploaded() {
        return mIsUploaded;
    }

    public void setUploaded(boolean mIsUploaded) {
        this.mIsUploaded = mIsUploaded;
    }

    public int getVersionCode() {
        return mVersionCode;
    }

    public void setVersionCode(int mVersionCode) {
        this.mVersionCode = mVersionCode;
    }

    @Override
    public boolean equals(Object obj) {
        boolean isEqual = false;
        if (obj != null ) {
            UploadBaseInfo info = (UploadBaseInfo) obj;
            if (mPkgName != null && mPkgName.equals(info.getPkgName()) &&
                    mVersionCode == info.getVersionCode()) {
                isEqual = true;
            }
        }

        return isEqual;
    }

    @Override
    public void write (XmlSerializer out) throws IOException{
        //base_info_record start tag
        out.startTag(null, TAG_BASEINFO_RECORD);

        XmlUtils.writeStringAttribute(out, ATTR_PKG_NAME, mPkgName);
        XmlUtils.writeIntAttribute(out, ATTR_PKG_VERSION_CODE, mVersionCode);
        XmlUtils.writeBooleanAttribute(out, ATTR_IS_UPLOADED, mIsUploaded);

        //base_info_record end tag
        out.endTag(null, TAG_BASEINFO_RECORD);
    }

    @Override
    public void read (XmlPullParser parser) throws IOException{

        mPkgName = parser.getAttributeValue(null, ATTR_PKG_NAME);
        mVersionCode = XmlUtils.readIntAttribute(parser, ATTR_PKG_VERSION_CODE);
        mIsUploaded = XmlUtils.readBooleanAttribute(parser, ATTR_IS_UPLOADED);
    }
    @Override
    public String toString() {
        return "UploadBaseInfo{" +
                "mPkgName='" + mPkgName + '\'' +
                ", mVersionCode=" + mVersionCode +
                ", mIsUploaded=" + mIsUploaded +
                '}';
    }
}
