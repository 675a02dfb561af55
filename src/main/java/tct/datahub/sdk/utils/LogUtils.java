/*
 * Thin wrapper over android.util.Log that only logs when debugging is enabled. Each tagged call
 * logs under "[Tct-DataHub-Sdk]" + tag + " ", e.g. d("FileUtils", msg) uses the tag
 * "[Tct-DataHub-Sdk]FileUtils ". The untagged calls use "[Tct-DataHub-Sdk] ".
 */
package tct.datahub.sdk.utils;

import android.util.Log;

public class LogUtils {
    private static final String TAG_ENABLE = "Tct-DataHub-Sdk";
    private static final String TAG = "["+TAG_ENABLE+"]";
    private static final String SPLIT = " ";
    
    /**
     * Read once at class load from the log property of "Tct-DataHub-Sdk" at DEBUG level; setDEBUG
     * can override it at runtime.
     */
    private static boolean ENABLE_DEBUG = Log.isLoggable(TAG_ENABLE, Log.DEBUG);
    
    public static boolean isDEBUG() {
        return ENABLE_DEBUG;
    }

    /**
     * Affects every following call in the process, because the flag is a static field shared by
     * all callers.
     */
    public static void setDEBUG(boolean Debug) {
        ENABLE_DEBUG = Debug;
    }
    
    public static void i(String tag, String msg) {
        if(ENABLE_DEBUG) Log.i(TAG + tag + SPLIT, msg);
    }
    
    public static void i(String msg) {
        if(ENABLE_DEBUG) Log.i(TAG + SPLIT, msg);
    }
    
    public static void v(String tag, String msg) {
        if(ENABLE_DEBUG) Log.v(TAG + tag + SPLIT, msg);
    }
    
    public static void v(String msg) {
        if(ENABLE_DEBUG) Log.v(TAG + SPLIT, msg);
    }
    
    public static void d(String tag, String msg) {
        if(ENABLE_DEBUG) Log.d(TAG + tag + SPLIT, msg);
    }
    
    public static void d(String msg) {
        if(ENABLE_DEBUG) Log.d(TAG + SPLIT, msg);
    }
    
    public static void w(String tag, String msg) {
        if(ENABLE_DEBUG) Log.w(TAG + tag + SPLIT, msg);
    }
    
    public static void w(String msg) {
        if(ENABLE_DEBUG) Log.w(TAG + SPLIT, msg);
    }
    
    public static void e(String tag, String msg) {
        if(ENABLE_DEBUG) Log.e(TAG + tag + SPLIT, msg);
    }
    public static void e(String msg) {
        if(ENABLE_DEBUG) Log.e(TAG + SPLIT, msg);
    }
    /**
     * Passes the Throwable on so that Log prints its stack trace, but only while debugging is on.
     */
    public static void e(String tag, String msg, Throwable tr) {
        if(ENABLE_DEBUG) Log.e(TAG + tag + SPLIT, msg, tr);
    }
}
