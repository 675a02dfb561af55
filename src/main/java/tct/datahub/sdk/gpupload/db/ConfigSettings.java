/*
 * Holds upload settings in memory and saves or loads them as one XML file written through
 * AtomicFile. There are three kinds of setting: one UploadConfigInfo, a list of UploadSuccessInfo
 * records, and UploadBaseInfo records keyed by package name. updateConfigs writes the config
 * element, then a success_records wrapper, then a baseinfo_records wrapper. readConfigs walks the
 * same file, clearing each collection when its wrapper tag opens and re-adding every record it
 * parses. Record classes extend the nested ConfigContentWriterReader, which gives each record its
 * write and read methods and lets it trigger a save or load once it has been handed this settings
 * object.
 */
package tct.datahub.sdk.gpupload.db;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.AtomicFile;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import tct.datahub.sdk.gpupload.utils.FastXmlSerializer;
import tct.datahub.sdk.gpupload.utils.TimerLog;
import tct.datahub.sdk.utils.AppConfigSettings;

public class ConfigSettings {

    private static final String TAG = "ConfigSettings";

    public static final String TAG_SUCCESS_RECORDS = "success_records";
    public static final String TAG_BASEINFO_RECORDS = "baseinfo_records";
    public static final String DEFAULT_DATAHUB_XML = "datahub.xml";

    /**
     * Backing XML file; AtomicFile lets a failed save be discarded so the last complete file is
     * kept.
     */
    private final AtomicFile mGrantFile;

    private Context mContext;
    public static volatile ConfigSettings sInstance;

    private UploadConfigInfo mUploadConfigInfo;
    private ArrayList<UploadSuccessInfo> mUploadSuccessInfos = new ArrayList<UploadSuccessInfo>();
    private ArrayMap<String, UploadBaseInfo> mUploadBaseInfos = new ArrayMap<String, UploadBaseInfo>();

    private ConfigSettings(Context context){
        File dir = null;
        mContext = context;
        // The app's private files directory is used only when the GP build flag is set and the
        // caller is not the "android" package; otherwise the file lives in the system directory
        // under the data partition.
        if (AppConfigSettings.getInstance(context).isGPVersion() &&
            !"android".equals(context.getPackageName())) {
            TimerLog.d(TAG, "[ConfigSettings] isGPVersion !!!");
            dir = context.getFilesDir();
        } else {
            File directory = Environment.getDataDirectory();
            dir = new File(directory, "system");
        }
        TimerLog.d(TAG, "[ConfigSettings] configDir=" + dir);
        mGrantFile = new AtomicFile(new File(dir, DEFAULT_DATAHUB_XML));
    }

    /**
     * Double-checked locking on the volatile field builds one instance per process, so the context
     * from the first call fixes the file location and later context arguments are ignored.
     */
    public static final ConfigSettings getInstance(Context context) {
        if (sInstance == null) {
            synchronized (ConfigSettings.class) {
                if (sInstance == null) {
                    sInstance = new ConfigSettings(context);
                }
            }
        }

        return sInstance;
    }

    public UploadConfigInfo getUploadConfigInfo(){
        return mUploadConfigInfo;
    }

    public void setUploadConfigInfo(UploadConfigInfo mUploadConfigInfo){
        this.mUploadConfigInfo = mUploadConfigInfo;
    }

    /**
     * Returns false for null input or for a record already present according to its equals, so the
     * list never holds two records that compare equal.
     */
    public boolean addSuccessInfo(UploadSuccessInfo uploadSuccessInfo){
        boolean added = false;
        if (uploadSuccessInfo != null && mUploadSuccessInfos != null &&
                !mUploadSuccessInfos.contains(uploadSuccessInfo)) {
            mUploadSuccessInfos.add(uploadSuccessInfo);
            added = true;
        }

        return added;
    }

    public boolean clearSuccessInfos(){
        boolean isCleared = false;
        if (mUploadSuccessInfos != null) {
            mUploadSuccessInfos.clear();
            isCleared = true;
        }

        return isCleared;
    }

    /**
     * Returns true only for a non-empty name whose stored entry exists and is marked uploaded; an
     * unknown package reads as not uploaded.
     */
    public boolean isBaseInfoUploaded(String pkgName){
        boolean isUploaded = false;

        if (!TextUtils.isEmpty(pkgName)) {
            if (mUploadBaseInfos.get(pkgName) != null &&
                    mUploadBaseInfos.get(pkgName).isUploaded()) {
                isUploaded = true;
            }

        }

        return isUploaded;
    }

    /**
     * Changes only an existing entry; an unknown or empty package name returns false and adds
     * nothing.
     */
    public boolean setBaseInfoUpload(String pkgName, Boolean isUploaded){
        boolean setFlag = false;

        if (!TextUtils.isEmpty(pkgName) && mUploadBaseInfos.get(pkgName) != null) {
            setFlag = true;
            mUploadBaseInfos.get(pkgName).setUploaded(isUploaded);
        }

        return setFlag;
    }

    /**
     * Builds a record whose uploaded flag starts false before handing it to the object overload.
     */
    public boolean addBaseInfo(String pkgName,  int versionCode){
        return addBaseInfo(new UploadBaseInfo(pkgName, versionCode));
    }

    /**
     * Adds a new package, or replaces an entry whose version code differs; a same-version entry is
     * left untouched so its uploaded flag survives. Example: with "com.a" stored at version 5 and
     * marked uploaded, adding version 6 replaces it with the new object and returns true, while
     * adding version 5 again returns false.
     */
    public boolean addBaseInfo(UploadBaseInfo uploadBaseInfo){
        boolean added = false;
        if (uploadBaseInfo != null && mUploadBaseInfos != null) {

            if (!TextUtils.isEmpty(uploadBaseInfo.getPkgName())) {

                String pkgName = uploadBaseInfo.getPkgName();
                int versionCode = uploadBaseInfo.getVersionCode();
                if (!mUploadBaseInfos.containsKey(pkgName) ) {
                    mUploadBaseInfos.put(pkgName, uploadBaseInfo);
                    added = true;
                } else if (mUploadBaseInfos.get(pkgName) != null &&
                        mUploadBaseInfos.get(pkgName).getVersionCode() != versionCode) {
                    //Version code is changed, need upload
                    mUploadBaseInfos.put(pkgName, uploadBaseInfo);
                    added = true;
                }
            }
        }

        return added;
    }
    public boolean clearBaseInfos(){
        boolean isCleared = false;

        if (mUploadBaseInfos != null) {
            mUploadBaseInfos.clear();
            isCleared = true;
        }

        return isCleared;
    }

    /**
     * Returns the live map, so a caller's changes affect what the next updateConfigs writes.
     */
    public ArrayMap<String, UploadBaseInfo> getUploadBaseInfos(){
        return mUploadBaseInfos;
    }

    /**
     * Writes all in-memory settings and returns true only after finishWrite commits the new file.
     * Any exception calls failWrite so the previous file stays in place, and the method returns
     * false. Empty collections produce no wrapper element at all.
     */
    public boolean updateConfigs(){
        boolean done = false;
        FileOutputStream fstr=null;
        try {

            fstr = mGrantFile.startWrite();

            XmlSerializer out = new FastXmlSerializer();
            out.setOutput(fstr, StandardCharsets.UTF_8.name());
            out.startDocument(null, true);

            if (mUploadConfigInfo != null) {
                mUploadConfigInfo.write(out);
            }

            if (mUploadSuccessInfos.size() > 0) {
                out.startTag(null, TAG_SUCCESS_RECORDS);
                Iterator<UploadSuccessInfo> infos = mUploadSuccessInfos.iterator();
                while (infos.hasNext()) {
                    infos.next().write(out);
                }
                out.endTag(null, TAG_SUCCESS_RECORDS);
            }

            if (mUploadBaseInfos.values().size() > 0) {
                out.startTag(null, TAG_BASEINFO_RECORDS);
                Iterator<UploadBaseInfo> infos = mUploadBaseInfos.values().iterator();
                while (infos.hasNext()) {
                    infos.next().write(out);
                }
                out.endTag(null, TAG_BASEINFO_RECORDS);
            }

            out.endDocument();

            mGrantFile.finishWrite(fstr);
            done = true;
        } catch (java.io.IOException e) {
            if (fstr != null) {
                mGrantFile.failWrite(fstr);
            }
            e.printStackTrace();
        } catch (Exception e) {
            if (fstr != null) {
                mGrantFile.failWrite(fstr);
            }
            e.printStackTrace();
        }

        return done;
    }

    /**
     * Parses the file into the in-memory collections and returns true only when the parser reaches
     * END_DOCUMENT. A missing file is skipped silently, leaves memory unchanged and returns false.
     * A parse or IO error can leave the collections partly reloaded. This method is private and is
     * reached through ConfigContentWriterReader.readConfigs.
     */
    private boolean readConfigs() {
        FileInputStream stream = null;
        boolean res = false;
        final long oldnow = System.currentTimeMillis();

        try {
            stream = mGrantFile.openRead();
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(stream, StandardCharsets.UTF_8.name());
            while (true) {
                int type = parser.next();
                if (type == XmlPullParser.END_DOCUMENT) {
                    res = true;
                    break;
                }
                String tag = parser.getName();
                if (type == XmlPullParser.START_TAG) {
                    // Clearing on the wrapper start tag makes records from the file replace,
                    // rather than add to, the ones already in memory.
                    if (TAG_SUCCESS_RECORDS.equals(tag)) {
                        clearSuccessInfos();
                    } else if ("success_record".equals(tag)) {
                        UploadSuccessInfo info = new UploadSuccessInfo();
                        info.read(parser);
                        addSuccessInfo(info);
                    }
                    else if (TAG_BASEINFO_RECORDS.equals(tag)) {
                        clearBaseInfos();
                    }
                    else if (UploadBaseInfo.TAG_BASEINFO_RECORD.equals(tag)) {
                        UploadBaseInfo info = new UploadBaseInfo();
                        info.read(parser);
                        // Goes through addBaseInfo, so if the file lists one package twice with
                        // the same version code, the first record is kept.
                        addBaseInfo(info);
                    } else if ("upload".equals(tag)) {
                        // A freshly created config info is not read from this element
                        if (mUploadConfigInfo == null) {
                            mUploadConfigInfo =
                                    UploadConfigInfo.getInstance(mContext);
                        } else {
                            mUploadConfigInfo.read(parser);
                        }
                    }
                }
            }
        } catch (FileNotFoundException e) {
        } catch (java.io.IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } finally {
            // Runtime exceptions from close are rethrown, while checked ones are dropped.
            if (stream != null) {
                try {
                    stream.close();
                } catch (RuntimeException e) {
                    throw e;
                } catch (Exception e) {
                }
            }
        }
        return res;
    }

    /**
     * Drops the success records and the config info; base info records are kept.
     */
    public void clearAll(){
        clearSuccessInfos();
        mUploadConfigInfo = null;
    }
    @Override
    public String toString(){
        StringBuilder builder = new StringBuilder();
        builder.append(ConfigSettings.class.getSimpleName() + ":\n");
        if (mUploadConfigInfo != null) {
            builder.append(mUploadConfigInfo.toString());
        }
        builder.append("\n");
        if (mUploadSuccessInfos != null) {
            for (UploadSuccessInfo info : mUploadSuccessInfos) {
                builder.append(info.toString() + "\n");
            }
        }
        if (mUploadBaseInfos != null) {
            for (UploadBaseInfo info : mUploadBaseInfos.values()) {
                builder.append(info.toString() + "\n");
            }
        }

        return builder.toString();
    }

    /**
     * Base for records stored in the settings file: subclasses serialize themselves with write and
     * restore themselves from the parser's current start tag with read.
     */
    static abstract class ConfigContentWriterReader{
        protected ConfigSettings mConfigSettings = null;
        public ConfigContentWriterReader(){
        }
        public void setConfigSettings(ConfigSettings configSettings){
            mConfigSettings = configSettings;
        }

        /**
         * Does nothing until setConfigSettings has been given a non-null instance; readConfigs
         * below behaves the same way.
         */
        public void updateConfigs(){
            if (mConfigSettings != null) {
                mConfigSettings.updateConfigs();
            }
        }

        public void readConfigs(){
            if (mConfigSettings != null) {
                mConfigSettings.readConfigs();
            }
        }
        protected abstract void  write(XmlSerializer out)throws IOException;
        protected abstract void  read(XmlPullParser parser)throws IOException;
    }
}
