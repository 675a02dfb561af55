package tct.datahub.sdk.gpupload.utils;

import tct.datahub.sdk.utils.LogUtils;

/**
 * The upload side's log: the SDK's LogUtils under the upload side's name, with its debug switch.
 */
public class TimerLog {

    public static final boolean DEBUG = LogUtils.isDEBUG();

    public static void d(String tag, String msg) {
        LogUtils.d(tag, msg);
    }

    public static void d(String msg) {
        LogUtils.d(msg);
    }

    public static void e(String tag, String msg) {
        LogUtils.e(tag, msg);
    }

    public static void e(String msg) {
        LogUtils.e(msg);
    }

    public static void i(String tag, String msg) {
        LogUtils.i(tag, msg);
    }
}
