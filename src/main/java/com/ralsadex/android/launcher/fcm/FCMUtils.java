/*
 * Resolves named configuration values (int, boolean, string) for the device, first from a table
 * parsed out of R.xml.fcm_ecid and keyed by the full ECID from EcidUtils, then from app resources
 * of the same name and type. One shared instance is built lazily. Its constructor parses the XML
 * only when EcidUtils reports a valid ECID. parseXMLFile makes one EcidData per item and fills it
 * from the named string entries inside its array, and EcidData.getValues picks the most specific
 * match. If parsing throws, mEcidDatas stays null and every getter uses resources only.
 */
package com.ralsadex.android.launcher.fcm;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.os.SystemClock;
import android.util.Xml;

import com.ralsadex.android.launcher.R;
import com.ralsadex.android.launcher.common_lib.LogUtils;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class FCMUtils {

    private static final String TAG = "FCMUtils";
    private static final Boolean DEBUG = false;
    
    private Context mContext = null;
    private Map<String, EcidData> mEcidDatas = null;
    /**
     * volatile makes the double-checked null test in getInstance see a fully constructed instance.
     */
    private static volatile FCMUtils sInstance = null;
    private static Object lock = new Object();
    
    /**
     * Only the first call's context is used, reduced to the application context so the singleton
     * holds no Activity. Later calls ignore their argument.
     */
    public static FCMUtils getInstance(Context mContext) {
        if(sInstance == null) {
            synchronized (lock) {
                if(sInstance == null) {
                    sInstance = new FCMUtils(mContext.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    private FCMUtils(Context mContext) {
        this.mContext = mContext;
        
        // mEcidDatas is always null at construction, so parsing depends only on the ECID check.
        if (EcidUtils.isSupportEcid() && mEcidDatas == null) {
            // Thread CPU time, used only for the debug timing log.
            long startTime = SystemClock.currentThreadTimeMillis();
            parseXMLFile(mContext);
            long endTime = SystemClock.currentThreadTimeMillis();
            if(DEBUG) {
                LogUtils.d(TAG, "Ecid:" + EcidUtils.getFullEcid() + " parseXMLFile spend time:" + (endTime-startTime));
            }
        } else {
            if(DEBUG) {
                LogUtils.d(TAG, "Devices not support Ecid.");
            }
        }
    }
    
    /**
     * True only when the ECID is valid and the XML table was parsed. A valid ECID with a failed
     * parse is logged as an error.
     */
    public boolean isSupportEcid() {
        if(EcidUtils.isSupportEcid()) {
            if(mEcidDatas != null) {
                return true;
            }
            LogUtils.e(TAG,"isSupportEcid but mEcidDatas is null");
        } else {

            if(DEBUG) {
                LogUtils.d(TAG, "EcidUtils.isSupportEcid = false");
            }

        }
        
        return false;
    }
    
    public Integer getInt(String sdmid) {
        if(isSupportEcid()) {
            
            String ecid = EcidUtils.getFullEcid();

            // An unknown sdmid, no value for this ECID, or a value of another type all fall
            // through to the integer resource lookup.
            if(mEcidDatas.keySet().contains(sdmid)) {
                Object object = mEcidDatas.get(sdmid).getValues(ecid);

                // If null then use config_** resources
                if(object != null) {
                    if(object instanceof Integer) {
                        if(DEBUG) {
                            LogUtils.d(TAG, "1:getInt(" + sdmid + "):" + (Integer)object);
                        }
                        return (Integer)object;
                    }
                }
            }
        }
        // getIdentifier returns 0 when no integer resource has this name, which leads to the -1
        // result.
        int descId = mContext.getResources().getIdentifier(sdmid, "integer", mContext.getPackageName());
        if (descId > 0) {
            int value = mContext.getResources().getInteger(descId);
            if(DEBUG) {
                LogUtils.d(TAG, "2:getInt(" + sdmid + "):" + value);
            }
            return value;
        }
        LogUtils.e(TAG, "getInt (" + sdmid +") from resource Fail!!! descId < 0 so return -1.");
        return -1;
    }
    
    public boolean getBoolean(String sdmid) {
        if(isSupportEcid()) {
            String ecid = EcidUtils.getFullEcid();

            // As in getInt, only a Boolean found in the table is returned here. Anything else
            // falls back to a bool resource.
            if(mEcidDatas.keySet().contains(sdmid)) {
                Object object = mEcidDatas.get(sdmid).getValues(ecid);

                // If null then use config_** resources
                if(object != null) {
                    if(object instanceof Boolean) {
                        if(DEBUG) {
                            LogUtils.d(TAG, "1:getBoolean(" + sdmid + "):" + (Boolean)object);
                        }
                        return (Boolean)object;
                    }
                }
            }
        }
        // With no bool resource of this name the result is false.
        int descId = mContext.getResources().getIdentifier(sdmid, "bool", mContext.getPackageName());
        if (descId > 0) {
            boolean value = mContext.getResources().getBoolean(descId);
            if(DEBUG) {
                LogUtils.d(TAG, "2:getBoolean(" + sdmid + "):" + value);
            }
            return value;
        }
        LogUtils.e(TAG, "getBoolean(" + sdmid + ") from resource Fail!!! descId < 0 return false.");
        return false;
    }
    
    public String getString(String sdmid) {
        if(isSupportEcid()) {
            String ecid = EcidUtils.getFullEcid();

            // Only a String value from the table is returned. Otherwise the string resource of the
            // same name is used.
            if(mEcidDatas.keySet().contains(sdmid)) {
                Object object = mEcidDatas.get(sdmid).getValues(ecid);

                // If null then use config_** resources
                if(object != null) {     
                    if(object instanceof String) {
                        if(DEBUG) {
                            LogUtils.d(TAG, "1:getString(" + sdmid + "):" + (String)object);
                        }
                        return (String)object;
                    }
                }
            }
        }
        int descId = mContext.getResources().getIdentifier(sdmid, "string", mContext.getPackageName());
        if (descId > 0) {
            String value = mContext.getResources().getString(descId);
            if(DEBUG) {
                LogUtils.d(TAG, "2:getString(" + sdmid + "):" + value);
            }
            return value;
        }
        LogUtils.e(TAG, "getString(" + sdmid + ") from resource Fail!!! descId < 0 so return null.");
        // Returns an empty string, not null, when neither the table nor resources have the name.
        return "";
    }
    
    /**
     * Returns false and leaves mEcidDatas null when any exception occurs. Otherwise the map holds
     * every item that had an array.
     */
    private boolean parseXMLFile(final Context context) {
        mEcidDatas = new HashMap<String, EcidData>();
        boolean result = true;

        try (XmlResourceParser xml = context.getResources().getXml(R.xml.fcm_ecid)) {

            EcidData ecidData = null;
            // Values are stored only between an array's start and end tags.
            boolean findArray = false;
            // Each value consumes the name, which is then set to null, so later text outside a
            // string element stores nothing.
            String currentName = "";

            while (true) {
                int eventType = xml.next();
                if (eventType == XmlPullParser.END_DOCUMENT) {
                    break;
                }

                // Attribute indices refer to positions in R.styleable.Ecid
                if (eventType == XmlPullParser.START_TAG && "item".equals(xml.getName())) {
                    ecidData = new EcidData();
                    TypedArray ar = context.obtainStyledAttributes(
                            Xml.asAttributeSet(xml), R.styleable.Ecid);
                    // Index 3 is the lookup key, 1 the description, 0 the value type and 2 the
                    // per-string name.
                    ecidData.sdmid = ar.getString(3);
                    ecidData.desc = ar.getString(1);
                    ecidData.dataType = ar.getString(0);

                    ar.recycle();
                } else if (eventType == XmlPullParser.START_TAG && "array".equals(xml.getName())) {
                    findArray = true;
                } else if (eventType == XmlPullParser.END_TAG && "array".equals(xml.getName())) {
                    // The closing array tag commits the current item. A later item with the same
                    // sdmid replaces the earlier one.
                    mEcidDatas.put(ecidData.sdmid, ecidData);
                    findArray = false;
                } else if (eventType == XmlPullParser.START_TAG && "string".equals(xml.getName())) {
                    TypedArray ar = context.obtainStyledAttributes(
                            Xml.asAttributeSet(xml), R.styleable.Ecid);
                    // The string's name attribute is the ECID key that addValues sorts into a
                    // level.
                    currentName = ar.getString(2);
                    ar.recycle();
                } else if (eventType == XmlPullParser.TEXT && currentName != null && findArray) {
                    // Text is converted by the item's dataType. Boolean.valueOf yields true only
                    // for "true", ignoring case. Integer.valueOf throws on non-numeric text, which
                    // discards the whole table. Unknown types store nothing.
                    if (EcidData.TPYE_BOOL.equals(ecidData.dataType)) {
                        ecidData.addValues(currentName, Boolean.valueOf(xml.getText()));
                    } else if (EcidData.TPYE_STRING.equals(ecidData.dataType)) {
                        ecidData.addValues(currentName, xml.getText());
                    } else if (EcidData.TPYE_INT.equals(ecidData.dataType)) {
                        ecidData.addValues(currentName, Integer.valueOf(xml.getText()));
                    }
                    currentName = null;
                }
            }
        } catch (Exception e) {
            // Nulling the map makes isSupportEcid false, so every getter falls back to resources.
            LogUtils.d(TAG, "Exception e:" + e);
            mEcidDatas = null;
            result = false;
        }
        return result;
    }
    
    /**
     * One configuration entry, with values at three levels: exact ECID (Lv1), first 5 characters
     * (Lv2) and first 2 characters (Lv3).
     */
    class EcidData {
        public static final String TPYE_STRING = "string";
        public static final String TPYE_INT = "int";
        public static final String TPYE_BOOL = "bool";

        String sdmid;
        String desc;
        String dataType;
        Map<String, Object> ecidDataMapLv1 = new HashMap<String, Object>();
        Map<String, Object> ecidDataMapLv2 = new HashMap<String, Object>();
        Map<String, Object> ecidDataMapLv3 = new HashMap<String, Object>();
        
        /**
         * For ecid "12345678" the keys tried are "12345678", then "12345", then "12", and null is
         * returned if none match. The substring calls need at least 5 characters, which the
         * 8-character check in EcidUtils ensures.
         */
        public Object getValues(String ecid) {
            // Find value in Lv1... If not found then find in Lv2, Lv3... .
            if(ecidDataMapLv1 != null && ecidDataMapLv1.keySet().contains(ecid)) {
                if(DEBUG) {
                    LogUtils.d(TAG, sdmid + " getValues lv1 (" + ecid + ") :" + ecidDataMapLv1.get(ecid));
                }
                return ecidDataMapLv1.get(ecid);
            }
            
            if(ecidDataMapLv2 != null && ecidDataMapLv2.keySet().contains(ecid.substring(0, 5))) {
                String ecidLv2 = ecid.substring(0, 5);
                if(DEBUG) {
                    LogUtils.d(TAG, sdmid + " getValues lv2 (" + ecidLv2 + ") :" + ecidDataMapLv2.get(ecidLv2));
                }
                return ecidDataMapLv2.get(ecidLv2);
            }
            
            if(ecidDataMapLv3 != null && ecidDataMapLv3.keySet().contains(ecid.substring(0, 2))) {
                String ecidLv3 = ecid.substring(0, 2);
                if(DEBUG) {
                    LogUtils.d(TAG, sdmid + " getValues lv3 (" + ecidLv3 + ") :" + ecidDataMapLv3.get(ecidLv3));
                }
                return ecidDataMapLv3.get(ecidLv3);
            }
            return null;
        }
        
        public void addValues(String ecid, Object obj) {
            if(ecid == null) {
                return;
            }

            // The six-zero test must come first, since such a name also ends with "000".
            // "12000000" goes to Lv3 under "12", "12345000" to Lv2 under "12345", and "12345678"
            // to Lv1 unchanged.
            if(ecid.endsWith("000000")) {
                String ecidlv3 = ecid.substring(0, 2);
                if(DEBUG) {
                    LogUtils.d(TAG, sdmid + " lv3 add (" + ecidlv3 + "," + obj + ")");
                }
                ecidDataMapLv3.put(ecidlv3, obj);
            } else if(ecid.endsWith("000")) {
                String ecidlv2 = ecid.substring(0, 5);
                if(DEBUG) {
                    LogUtils.d(TAG, sdmid + " lv2 add (" + ecidlv2 + "," + obj + ")");
                }
                ecidDataMapLv2.put(ecidlv2, obj);
            } else {
                if(DEBUG) {
                    LogUtils.d(TAG, sdmid + " lv1 add (" + ecid + "," + obj + ")");
                }
                // A repeated name overwrites the earlier value at the same level.
                ecidDataMapLv1.put(ecid, obj);
            }
        }

        /**
         * Only for debugging; it lists each level's keys and values.
         */
        @Override
        public String toString() {
            StringBuilder ecidmap = new StringBuilder();
            ecidmap.append("Lv1 ");
            for(String key : ecidDataMapLv1.keySet()) {
                ecidmap.append(key + ":" + ecidDataMapLv1.get(key) + "  ");
            }
            ecidmap.append("\nLv2 ");
            for(String key : ecidDataMapLv2.keySet()) {
                ecidmap.append(key + ":" + ecidDataMapLv2.get(key) + "  ");
            }
            ecidmap.append("\nLv3 ");
            for(String key : ecidDataMapLv3.keySet()) {
                ecidmap.append(key + ":" + ecidDataMapLv3.get(key) + "  ");
            }
            return "sdmid:" + sdmid + " desc:" + desc + " dataType:" + dataType + " map:" + ecidmap.toString();
        }
    }
}
