/*
 * Reads the "ro.ecid" system property and splits an 8-character value into fixed-position fields,
 * each returned by a static getter. Every getter calls init() until a valid value has been loaded,
 * so a missing or malformed property is read again on each call. Until then every field keeps
 * "-999".
 */
package com.ralsadex.android.launcher.fcm;

import com.ralsadex.android.launcher.utils.SystemPropertiesCompat;

public class EcidUtils {
    
    private static final String TAG = "EcidUtils";
    
    private static final String ECID_PRO = "ro.ecid";
    public static final String DEFAULT_VALUES = "-999";
    
    /**
     * Stays "-999" unless the property is exactly 8 characters and not "0".
     */
    private static String FULL_ECID = DEFAULT_VALUES;
    
    private static String VENDOR_TYPE = DEFAULT_VALUES;
    private static String REGION_NMAE = DEFAULT_VALUES;
    private static String PLMN_NUM = DEFAULT_VALUES;
    private static String MCC_NUM = DEFAULT_VALUES;
    private static String MNC_NUM = DEFAULT_VALUES;
    
    private static final int ECID_LENGTH = 8;
    
    private static boolean isLoadFinish = false;
    
    private static void init() {

        FULL_ECID = SystemPropertiesCompat.getSystemProperty(ECID_PRO, "0");
        
        // Example: "12345678" gives vendor "1", region "2", PLMN "345678", MCC "345" and MNC
        // "678", so PLMN is MCC followed by MNC.
        if(!"0".equals(FULL_ECID) && FULL_ECID.length() == ECID_LENGTH) {
            VENDOR_TYPE = FULL_ECID.substring(0, 1);
            REGION_NMAE = FULL_ECID.substring(1, 2);
            PLMN_NUM = FULL_ECID.substring(2, 8);
            MCC_NUM = FULL_ECID.substring(2, 5);
            MNC_NUM = FULL_ECID.substring(5, 8);
            
            isLoadFinish = true;
        } else {
            // Resetting to the default is what makes isSupportEcid return false for a "0" or
            // wrong-length property.
            FULL_ECID = DEFAULT_VALUES;
            
            isLoadFinish = false;
        }
    }
    
    public static boolean isSupportEcid() {
        
        if(!isLoadFinish) {
            init();
        }
        
        // True only after init has accepted an 8-character value, because init writes the default
        // back otherwise.
        return !DEFAULT_VALUES.equals(FULL_ECID);
    }
    
    public static String getFullEcid() {
        
        if(!isLoadFinish) {
            init();
        }
        
        return FULL_ECID;
    }
    
    public static String getVendorType() {
        
        if(!isLoadFinish) {
            init();
        }
        
        return VENDOR_TYPE;
    }
    
    public static String getRegionNmae() {
        
        if(!isLoadFinish) {
            init();
        }
        
        return REGION_NMAE;
    }
    
    public static String getPlmnNum() {
        
        if(!isLoadFinish) {
            init();
        }
        
        return PLMN_NUM;
    }
    
    public static String getMccNum() {
        
        if(!isLoadFinish) {
            init();
        }
        
        return MCC_NUM;
    }
    
    public static String getMncNum() {
        
        if(!isLoadFinish) {
            init();
        }
        
        return MNC_NUM;
    }
}
