/*
 * Shared constants for the SDK: the mode names, the content-provider URIs, activity lifecycle
 * action names, insert-strategy names and length limits. It also holds the list of packages
 * treated as data-hub clients and a debug switch. AppConfigSettings reads SDK_TYPE_ROM,
 * TCT_DATAHUB_SDK_TYPE, INSERT_STRATEGY_ONE and DEBUG_FORCE_USE_GP_VERSION. StringUtils reads the
 * DefaultSDKConfig limits.
 */
package tct.datahub.sdk.utils;

import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;

public final class Constants {
    public static final String SDK_TYPE_GP = "GP";
    public static final String SDK_TYPE_ROM = "ROM";
    public static final String VERSION = "tctrom1.0";
    /**
     * Resource name that AppConfigSettings.isGPVersion looks up; its value is compared with
     * SDK_TYPE_ROM.
     */
    public static final String TCT_DATAHUB_SDK_TYPE = "tct_datahub_sdk_type";
    
    public static final String TCT_DATAHUB_PROVIDER = "com.android.providers.tctdatahubprovider";
    public static final String ROM_AUTHORITY = "com.android.providers.tctdatahubprovider.TctDataHubProvider";
    public static final Uri UPLOAD_URI = Uri.parse("content://" + ROM_AUTHORITY + "/upload");
    public static final Uri MOBILE_EVENT_URI = Uri.parse("content://" + ROM_AUTHORITY + "/mobile_event");
    public static final Uri COMMON_URI = Uri.parse("content://" + ROM_AUTHORITY + "/common");
    public static final Uri MOBILE_EVENT_RECORD_BY_DATE_URI = Uri.parse("content://" + ROM_AUTHORITY + "/mobile_event_record_by_date");
    
    public static final String ACTION_ACTIVITY_ONCREATE = "onActivityCreated";
    public static final String ACTION_ACTIVITY_ONSTART = "onActivityStarted";
    public static final String ACTION_ACTIVITY_ONRESUME = "onActivityResumed";
    public static final String ACTION_ACTIVITY_ONPAUSE = "onActivityPaused";
    public static final String ACTION_ACTIVITY_ONSTOP = "onActivityStopped";
    public static final String ACTION_ACTIVITY_ONDESTROY = "onActivityDestroyed";
    public static final String ACTION_ACTIVITY_SESSION = "ActivitySession";
    public static final String ACTION_PAUSE="pause";
    public static final String ACTION_RESUME="resume";
    /**
     * Integer.MAX_VALUE is widened to long here, so the timeout is 2147483647 rather than
     * Long.MAX_VALUE.
     */
    public static final long SESSION_TIMEOUT_DURATION = Integer.MAX_VALUE;
    public static final long MINIMUM_SESSION_DURATION = 0;

    
    /**
     * Only INSERT_STRATEGY_ONE is assigned by AppConfigSettings; the other two names are defined
     * alongside it.
     */
    public static final String INSERT_STRATEGY_ONE = "insert_type_one";
    public static final String INSERT_STRATEGY_BACKGROUND = "insert_type_background";
    public static final String INSERT_STRATEGY_BATCH = "insert_type_batch";
    
    /**
     * Limits applied in StringUtils: keys and JSON values are cut to 128 chars, map values to 256,
     * and at most 128 entries are kept.
     */
    public static final class DefaultSDKConfig {
        public static final int CFG_DEFAULT_MAX_STRING_LENGTH = 128;
        public static final int CFG_DEFAULT_MAX_MAP_SIZE = 128;
        public static final int CFG_DEFAULT_MAX_MAP_VALUE_LENGTH = 256;
    }
    
    private static final String PACKAGE_DATAHUBDEMO = "com.tct.datahubdemo";
    private static final String PACKAGE_TCLHZ_GALLERY = "com.tclhz.gallery";
    private static final String PACKAGE_TCL_GALLERY = "com.ralsadex.gallery";
    private static final String PACKAGE_TCL_BETA_GALLERY = "com.ralsadex.gallery.beta";
    private static final String PACKAGE_TCT_DIALER = "com.tct.dialer";
    private static final String PACKAGE_TCT_LAUNCHER = "com.tct.launcher";
    private static final String PACKAGE_TCL_LAUNCHER = "com.ralsadex.android.launcher";
    private static final String PACKAGE_TCT_SETTINGS = "com.android.settings";
    private static final String PACKAGE_SIMPLE_LAUNCHER = "com.ralsadex.simplelauncher";
    private static final String PACKAGE_KIDS_LAUNCHER = "com.tct.kidsmode";
   
    /**
     * Public and mutable; the static block fills it once at class load, in the order listed.
     */
    public static ArrayList<String> datahubPkgs = new ArrayList<String>();
    
    static {
        datahubPkgs.add(PACKAGE_DATAHUBDEMO);
        datahubPkgs.add(PACKAGE_TCLHZ_GALLERY);
        datahubPkgs.add(PACKAGE_TCL_GALLERY);
        datahubPkgs.add(PACKAGE_TCL_BETA_GALLERY);
        datahubPkgs.add(PACKAGE_TCT_DIALER);
        datahubPkgs.add(PACKAGE_TCT_LAUNCHER);
        datahubPkgs.add(PACKAGE_TCL_LAUNCHER);
        datahubPkgs.add(PACKAGE_TCT_SETTINGS);
        datahubPkgs.add(PACKAGE_SIMPLE_LAUNCHER);
        datahubPkgs.add(PACKAGE_KIDS_LAUNCHER);
    }
    
    /**
     * Evaluated once when the class loads, so changing the log property later has no effect until
     * the process restarts.
     */
    public static boolean DEBUG_FORCE_USE_GP_VERSION = Log.isLoggable("force_gp", Log.VERBOSE);
    
    
    
}
