/*
 * Defines upload policy bits and default thresholds. Each policy is a distinct power of two, so
 * policies combine with OR and are tested with AND. The event, failure and interval defaults equal
 * the fallbacks Common uses for its persist keys.
 */
package tct.datahub.sdk.gpupload.Constant;

public class Upload {

    public static final int UPLOAD_POLICY_BY_COUNTS = 0x1;
    public static final int UPLOAD_POLICY_BY_INTERVAL_TIME = 0x2;
    public static final int UPLOAD_POLICY_ON_PAUSE = 0x8;
    public static final int UPLOAD_POLICY_ON_SCREEN_CHANGE = 0x4;
    public static final int UPLOAD_POLICY_NETWORK_ONLY_WIFI = 0x10;
    public static final int UPLOAD_POLICY_NETWORK_ALL_AVAILABLE = 0x20;
    public static final int UPLOAD_POLICY_BY_REAL_TIME = 0x100;

    public static final int DEFAULT_MAX_EVENTS_FOR_UPLOAD = 100;
    public static final int DEFAULT_REQUEST_MAX_FAIL_TIMES = 50;
    public static final int DEFAULT_INTERVAL_TIME_SECONDS = 5 * 60;

    public static final int DEFAULT_MAX_SCHEDULE_HOURS = 24;
    public static final int DEFAULT_MAX_SCHEDULE_NEXT_UPLOAD_FIXED_RECS_MINUTES = 30;

    /**
     * It returns true unconditionally, so every caller takes the same branch.
     */
    public static boolean isUseHandlePostReplaceJobSchedule(){
        return true;
    }
}
