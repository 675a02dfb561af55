/*
 * Installs a process-wide uncaught-exception handler. For each crash it records the crash through
 * the SDK manager's throwable tracking. It then passes the crash on to the default handler that
 * was in place before it. init builds the shared instance once, guarded by the reporting flag and
 * a class lock, and the constructor does the installing. When no earlier handler existed, the
 * process is killed after a short pause.
 */
package tct.datahub.sdk.handler;

import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;

import tct.datahub.sdk.TctDataHubSdkManager;
import tct.datahub.sdk.utils.LogUtils;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "ExceptionHandler";

    private static final int SLEEP_TIMEOUT_MS = 400; /* 400ms */

    private static ExceptionHandler sInstance;

    private Context mContext;

    private static AtomicBoolean sIsReportUncaughtException = new AtomicBoolean(true);

    private final Thread.UncaughtExceptionHandler mDefaultExceptionHandler;

    public ExceptionHandler(Context context) {
        mContext = context;
        // Reads the previous default before replacing it. In the other order this call would
        // return the new handler itself, and uncaughtException would forward to itself.
        mDefaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public static void init(Context context) {
        if(!sIsReportUncaughtException.get()){
            LogUtils.d(TAG,"ExceptionHandler, do not catch exception atomatically, quit.");
            return;
        }
        if (sInstance == null) {
            synchronized (ExceptionHandler.class) {
                if (sInstance == null) {
                    sInstance = new ExceptionHandler(context);
                }
            }
        }
    }

    public void uncaughtException(final Thread t, final Throwable e) {
        try {
            TctDataHubSdkManager sdk = TctDataHubSdkManager.getInstance(mContext);
            // The tracked type is the class name, and the message is toString plus the top stack
            // frame. For example, a NullPointerException thrown in Foo.bar gives
            // "java.lang.NullPointerException at Foo.bar(Foo.java:12)". An empty stack trace makes
            // the index throw; the catch logs that, so the crash still reaches the forwarding step
            // below.
            sdk.trackThrowableInfo(e.getClass().getName(), e.toString() + " at " + e.getStackTrace()[0].toString());
        } catch (Exception err) {
            LogUtils.d(TAG, "uncaughtException:" + err.getMessage());
        }

        if (mDefaultExceptionHandler != null) {
            mDefaultExceptionHandler.uncaughtException(t, e);
        } else {
            killProcessAndExit();
        }
    }

    private void killProcessAndExit() {
        try {
            // Pauses 400 ms before the kill. An interrupt only prints its trace and cuts the pause
            // short.
            Thread.sleep(SLEEP_TIMEOUT_MS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        int myPid = android.os.Process.myPid();
        android.os.Process.killProcess(myPid);
        LogUtils.d(TAG, "killProcessAndExit, killing process pid: "+myPid);
        System.exit(10);
    }

}
