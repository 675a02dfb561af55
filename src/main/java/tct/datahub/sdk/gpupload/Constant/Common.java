/*
 * Central defaults for the upload SDK: policy flags, thresholds, server URLs and debug switches.
 * Most are read once, at class initialization, from persist.* system properties through the nested
 * SystemProperties helper, which falls back to the given default whenever a property cannot be
 * read. Static fields and static blocks run in textual order. The beta switch block therefore
 * changes HOST_BASE and the config path before the upload URLs below it are built, while fields
 * declared above the block keep the values they already took.
 */
package tct.datahub.sdk.gpupload.Constant;

import android.util.Log;

import java.util.ArrayList;

import tct.datahub.sdk.gpupload.utils.TimerLog;

public class Common {

    /**
     * Unset persist keys yield their defaults: "on", then 100 events, 50 failures and 300 seconds,
     * the same numbers as the Upload defaults.
     */
    public static String DEFAULT_REQUEST_ENABLE = SystemProperties.get("persist.datahub.config.enable", "on");
    public static int DEFAULT_REQUEST_EVENT = SystemProperties.getInt("persist.datahub.config.event", 100);
    public static int DEFAULT_REQUEST_MAX_FAIL_TIME = SystemProperties.getInt("persist.datahub.config.fail", 50);
    public static int DEFAULT_SCHEDULE_INTERVAL_SECOND = SystemProperties.getInt("persist.datahub.config.second", 5 * 60);

    public static String DEFAULT_UPLOAD_HTTP_BASE_SUFFIX = "appBaseData/";
    public static String DEFAULT_UPLOAD_HTTP_DAILY_SUFFIX = "dailyData/";

    /**
     * The two %s placeholders must be filled in order, with String.format, before the path is
     * used; it is joined to HOST here and to HOST_BETA in the beta variant.
     */
    private static String DEFAULT_HEART_BEAT_SUFFIX = "collection/heartbeat/%s/%s";
    private static String DEFAULT_BASE_DATA_SUFFIX = "collection/mobile-data/";

    private static String HOST = "https://www.collector.example/";
    private static String HOST_BETA = "https://www.collector-test.example/";

    public static String HOST_BASE = HOST + DEFAULT_BASE_DATA_SUFFIX;
    public static String HOST_BASE_BETA = HOST_BETA + DEFAULT_BASE_DATA_SUFFIX;
    public static String DEFAULT_SERVER_CONFIG_PATH = "https://www.collector.example/get-config/?configurationName=datahub&version=-1";
    public static String DEFAULT_SERVER_CONFIG_PATH_BETA = "https://www.collector.example/get-config/?configurationName=datahub_test&version=-1";
    /**
     * The default holds one %s placeholder for an application name, and a value set through the
     * persist key is used as the same format string.
     */
    public static String DEFAULT_SERVER_CONFIG_PATH_CUSTOM = SystemProperties.get("persist.datahub.config.path", "https://www.collector.example/get-config/?configurationName=datahub&version=-1&appName=%s");
    public static String DEFAULT_SERVER_CONFIG_PATH_CUSTOM_BETA = "https://www.collector.example/get-config/?configurationName=datahub_test&version=-1&appName=%s";

    /**
     * This is built from HOST rather than HOST_BASE, so the beta switch below never touches it;
     * only the persist key can change it.
     */
    public static String DEFAULT_HEART_BEAT_PATH_CUSTOM = SystemProperties.get("persist.datahub.config.heartbeat", HOST + DEFAULT_HEART_BEAT_SUFFIX);
    public static String DEFAULT_HEART_BEAT_PATH_CUSTOM_BETA = HOST_BETA + DEFAULT_HEART_BEAT_SUFFIX;

    /**
     * Combines the Wi-Fi-only and on-pause bits, 0x10 | 0x8 = 0x18.
     */
    public final static int DEFAULT_UPLOAD_POLICY = Upload.UPLOAD_POLICY_NETWORK_ONLY_WIFI | Upload.UPLOAD_POLICY_ON_PAUSE;

    // Switch to the beta host before the upload URLs are built from HOST_BASE
    static{
        // As written, both literal comparisons are false, so the switch happens only when the
        // datahub-beta log tag is loggable at DEBUG. The custom config and heartbeat paths above
        // are not reassigned here.
        if("beta".equals("release") || "debug".equals("release") || Log.isLoggable("datahub-beta", Log.DEBUG)){
            HOST_BASE = HOST_BASE_BETA;
            DEFAULT_SERVER_CONFIG_PATH = DEFAULT_SERVER_CONFIG_PATH_BETA;
        }
    }

    /**
     * These are initialized after the static block, so with no persist override they are
     * HOST_BASE, release or beta, plus the suffix.
     */
    public static String DEFAULT_UPLOAD_HTTP_BASE = SystemProperties.get("persist.datahub.config.base", HOST_BASE + DEFAULT_UPLOAD_HTTP_BASE_SUFFIX);
    public static String DEFAULT_UPLOAD_HTTP_DAILY = SystemProperties.get("persist.datahub.config.daily", HOST_BASE + DEFAULT_UPLOAD_HTTP_DAILY_SUFFIX);

    public static String DEFAULT_SERVER_T_EVE_ID_PATH =  SystemProperties.get("persist.datahub.config.teye", "https://www.collector.example/collection/get-device-id");

    /**
     * Holding both upper and lower case lets a case-sensitive contains check match either
     * spelling. The reference is final, but the list contents stay mutable.
     */
    public final static ArrayList<String> RESTRICT_COUNTRIES = new ArrayList<String>();

    static{
        RESTRICT_COUNTRIES.add("RU");
        RESTRICT_COUNTRIES.add("ru");
    }


    /**
     * Both compare fixed literals, so as written DEBUG_VERSION and NO_RELEASE_VERSION are false.
     */
    public final static boolean DEBUG_VERSION = "debug".equals("release");
    public final static boolean NO_RELEASE_VERSION = !"release".equals("release");

    public static boolean DEBUG_PASS_CONFIG_REQUEST = false;
    /**
     * With DEBUG_VERSION false, this follows TimerLog.DEBUG alone.
     */
    public static boolean DEBUG_NO_DELETE_UPLOAD_FILE = DEBUG_VERSION || TimerLog.DEBUG;
    public static boolean DEBUG_TIMERLOG_ENABLE = SystemProperties.getBoolean("persist.datahub.log.enable", true);
    public static boolean DEBUG_PASS_TRANSFORM = SystemProperties.getBoolean("persist.datahub.pass.trans", false);
    public static boolean DEBUG_ENABLE_DUMPSYS = SystemProperties.getBoolean("persist.datahub.debug.enable", true);
    public static boolean DEBUG_EMULATE_DATA = SystemProperties.getBoolean("persist.datahub.debug.emulate", false);
    /**
     * The integer property is widened to a float, so the default 35 gives 35.0f.
     */
    public static float DEBUG_SUIT_MEMORY_RATIO = 1.0f * SystemProperties.getInt("persist.datahub.debug.ratio",35);

    public static boolean CUSTOM_NEED_ENRYPT = SystemProperties.getBoolean("persist.datahub.need.encrypt", false);
    public static boolean CUSTOM_NEED_COMPRESS = SystemProperties.getBoolean("persist.datahub.need.compress", true);
    public static boolean CUSTOM_NEED_SPLIT = SystemProperties.getBoolean("persist.datahub.need.split", false);

    // The platform's system properties; a key that is not set, or a platform without them, yields
    // the default
    static class SystemProperties {

        private static final String TAG = "SystemProperties";

        public static String get(String key, String def) {
            return (String) get("get", String.class, key, def);
        }

        public static boolean getBoolean(String key, boolean def) {
            return (Boolean) get("getBoolean", boolean.class, key, def);
        }

        public static int getInt(String key, int def) {
            return (Integer) get("getInt", int.class, key, def);
        }

        /**
         * Looks up the platform getter by name with a (String, type) signature, passing primitive
         * class objects so the boolean and int variants match. invoke boxes def and returns a
         * boxed value that the public wrappers cast and unbox. Any exception, whether a missing
         * class, a missing method or a failed call, is logged and def is returned.
         */
        private static Object get(String getter, Class<?> type, String key, Object def) {
            try {
                return Class.forName("android.os.SystemProperties")
                        .getMethod(getter, String.class, type).invoke(null, key, def);
            } catch (Exception e) {
                TimerLog.d(TAG, "[get] " + key + ": " + e);
                return def;
            }
        }
    }

}
