/*
 * Listens to every activity lifecycle change of the application, measures how long each activity
 * stays between start or resume and the following pause, and hands that duration to the Processor
 * as an activity session event. Pause, resume, create and destroy are also forwarded by package
 * name to the IDataHubManager service chosen at construction, when one is available. Under the
 * background insert strategy each pause schedules a delayed check on a private worker thread; if
 * no resume intervenes, the app is marked as in background and the mobile event DAO flushes with
 * batchInsertAll. The foreground and paused flags are shared between the lifecycle callbacks and
 * that worker.
 */
package tct.datahub.sdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.RemoteException;

import com.tct.internal.datahub.IDataHubManager;

import tct.datahub.sdk.factory.DaoFactory;
import tct.datahub.sdk.gpupload.DataHubManagerChooser;
import tct.datahub.sdk.internal.UploadSdkManager;
import tct.datahub.sdk.utils.AppConfigSettings;
import tct.datahub.sdk.utils.LogUtils;

/**
 * getInstance returns one shared instance; calling the public constructor directly starts another
 * worker thread and overwrites the static strategy, version flag and service fields used by all
 * instances.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = ActivityLifecycleCallbacks.class.getSimpleName();

    /**
     * start time of the current activity session
     */
    private long sStartSessionTime;

    /**
     * Application context
     */
    private Context mContext;

    /**
     * as we need flag tells us is application in foreground or not
     */
    private boolean mIsForeground = true;
    /**
     * work thread for this callback
     */
    private HandlerThread mHandlerThread = new HandlerThread("activity_lifecycle_callbacks_thread");

    /**
     * work handler for this callback
     */
    private Handler mHandler;

    /**
     * Event processor instance
     */
    private Processor mProcessor;

    /**
     * as we need a flag tells us whether the current activity is paused.
     */
    private boolean mPaused = true;

    /**
     * show the INSERT_STRATEGY
     */
    private static String INSERT_STRATEGY;

    /**
     * show if the sdk is GP version
     */
    private static boolean IS_SDK_GP_VERSION;

    /**
     * the DataHub Manager Service.
     */
    private static IDataHubManager sDataHubManagerService;

    /**
     * The background check posted by the latest pause, kept so a later pause or resume can cancel
     * it with removeCallbacks before it runs.
     */
    private Runnable check;

    /**
     * Check delay time
     */
    private static final int CHECK_DELAY = 500;

    /**
     * Activity Lifecycle Event instance
     */
    public static ActivityLifecycleCallbacks sInstance = null;

    /**
     * Instance lock
     */
    private static final Object sInstanceLock = new Object();

    /**
     * get ActivityLifecycleCallbacks sington instance
     * @param application
     * @return
     */
    public final static ActivityLifecycleCallbacks getInstance(final Context application, final Processor processor) {
        // The lock makes creation happen once even when two threads race; later calls ignore their
        // arguments and return the first instance.
        synchronized (sInstanceLock) {
            if (sInstance == null) {
                sInstance = new ActivityLifecycleCallbacks(application, processor);
            }
        }
        return sInstance;
    }

    /**
     * get context and Processor
     * @param context
     * @param processor
     */
    public ActivityLifecycleCallbacks(final Context context, final Processor processor) {
        this.mContext = context;
        // Seeds the session start so a pause that arrives before any start or resume measures from
        // construction time instead of from zero.
        if (sStartSessionTime == 0) {
            sStartSessionTime = System.currentTimeMillis();
        }

        /* to judge whether the Datahub sdk is GP version */
        IS_SDK_GP_VERSION = AppConfigSettings.getInstance(context).isGPVersion();

        /* to get the insert strategy of mobile events */
        INSERT_STRATEGY = AppConfigSettings.getInstance(context).getInsertStrategy();

        /* set Processor to make the processor instance */
        this.mProcessor = processor;

        // The thread must be started before its looper is taken, because getLooper returns null
        // for a thread that was never started.
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());

        // Stored statically, so a second instance replaces the service for both; every forwarding
        // callback checks it for null, so tracking still runs without a service.
        sDataHubManagerService = DataHubManagerChooser.getDataHubManagerInstance(context);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Start and resume both reset the clock; since resume follows start, a session normally
        // runs from the last resume to the pause.
        sStartSessionTime = System.currentTimeMillis();
        String activityName = activity.getComponentName().getClassName();
        LogUtils.d(TAG, "ActivityLifecycleCallbacks, onActivityStarted, activityName:" + activityName);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        String activityName = activity.getComponentName().getClassName();
        LogUtils.d(TAG, "ActivityLifecycleCallbacks, onActivityCreated, activityName:" + activityName);
        // A RemoteException from the service is printed and not rethrown, so a failing service
        // does not break the activity callback.
        if(sDataHubManagerService != null && activity != null) {
            try {
                sDataHubManagerService.onActivityCreated(activity.getPackageName());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        String activityName = activity.getComponentName().getClassName();
        LogUtils.d(TAG, "ActivityLifecycleCallbacks, onActivityPaused, activityName:" + activityName);
        // Set before the check is posted so that the check sees the paused state unless a resume
        // clears it first.
        mPaused = true;
        // Cancels a check left by an earlier pause, so at most one background check is pending at
        // a time.
        if (check != null) {
            mHandler.removeCallbacks(check);
        }
        // Example: resumed at 10000 ms and paused at 13500 ms gives a session of 3500 ms.
        long sessionTime = System.currentTimeMillis() - sStartSessionTime;
        trackActivitySession(activityName, "ActivitySession", sessionTime);

        // With any other strategy no background check is scheduled and mIsForeground stays true.
        if ("insert_type_background".equals(INSERT_STRATEGY)) {
            // The runnable runs on the worker thread after CHECK_DELAY ms; a resume inside that
            // window cancels it or clears mPaused, so moving between the app's own activities is
            // not treated as leaving the app.
            mHandler.postDelayed(check = new Runnable() {
                @Override
                public void run() {

                    boolean toBackground;
                    synchronized (ActivityLifecycleCallbacks.this) {
                        // Only the first check after leaving the foreground flushes; once
                        // mIsForeground is false, later checks do nothing until a resume sets it
                        // again.
                        toBackground = mIsForeground && mPaused;
                        if (toBackground) {
                            /**
                             * we can not confirm if current application is in foreground here
                             * in normal scenario, it should be false
                             * but if Home button is pressed too quickly after onPause(),
                             * onResume() maybe invoked before this run(),
                             * at this time, this field confirms field update is too quick or too slow.
                             */
                            mIsForeground = false;
                        }
                    }
                    if (toBackground) {
                        try {
                            // Runs outside the lock so the database work does not hold up a resume
                            // waiting on that lock; any exception is printed and dropped.
                            DaoFactory.getInstance().getMobileEventDao(IS_SDK_GP_VERSION, mContext).batchInsertAll();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            }, CHECK_DELAY);
        }

        // Forwarded after the session is tracked and the check is scheduled, so a failing service
        // call cannot stop either.
        if (sDataHubManagerService != null && activity != null) {
            try {
                LogUtils.d(TAG, "sDataHubManagerService, onActivityPaused");
                sDataHubManagerService.onActivityPaused(activity.getPackageName());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        String activityName = activity.getComponentName().getClassName();
        LogUtils.d(TAG, "ActivityLifecycleCallbacks, onActivityDestroyed, activityName:" + activityName);
        // Only forwarded to the service; destroy records no session.
        if (sDataHubManagerService != null && activity != null) {
            try {
                sDataHubManagerService.onActivityDestroyed(activity.getPackageName());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        // Only logs; saved state plays no part in tracking.
        LogUtils.d(TAG, "ActivityLifecycleCallbacks, onActivitySaveInstanceState, activityName:" + activity.getComponentName());

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Restarts the session clock so the next pause measures the time spent in this resumed
        // activity.
        sStartSessionTime = System.currentTimeMillis();
        String activityName = activity.getComponentName().getClassName();
        LogUtils.d(TAG, "ActivityLifecycleCallbacks, onActivityResumed, activityName:" + activityName);
        // Written under the lock so the worker's check-and-clear of mIsForeground cannot
        // interleave with this update.
        synchronized (this) {
            mPaused = false;
            mIsForeground = true;
        }

        // Cancels a pending background check; together with the cleared mPaused this keeps a quick
        // return to the app from flushing.
        if (check != null) {
            mHandler.removeCallbacks(check);
        }

        if (sDataHubManagerService != null && activity != null) {
            try {
                sDataHubManagerService.onActivityResumed(activity.getPackageName());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        String activityName = activity.getComponentName().getClassName();
        // Stop only logs; session time is taken at pause, not at stop.
        LogUtils.d(TAG, "ActivityLifecycleCallbacks, onActivityStopped, activityName:" + activityName);
    }

    /**
     * identify current application is in foreground or not
     *
     * @return
     */
    public boolean isInForeground() {
        // Starts true and turns false only when a background check runs, which happens only under
        // the background insert strategy.
        LogUtils.d(TAG, "ActivityLifecycleCallbacks, is application in foreground: " + mIsForeground);
        return mIsForeground;
    }

    /**
     * To track the life cycle of activity
     * @param activityName
     * @param actionName
     */
    private void trackActivityLifeCycle(String activityName, String actionName) {

        // Needs both the app setting and the server setting to allow tracking; either one refusing
        // stops the event before it reaches the Processor.
        if (!AppConfigSettings.getInstance(mContext).getTrackBehaviorFromApp()) {
            LogUtils.e(TAG, "track behavior is not allowed from app");
            return;
        }
        if (!UploadSdkManager.getInstance(mContext).getTrackFromServer()) {
            LogUtils.e(TAG, "track behavior is not allowed from server");
            return;
        }

        LogUtils.d(TAG, "ActivityLifecycleCallbacks, trackActivityLifeCycle, activityName:" + activityName + ",actionName:" + actionName);
        try {
            // The Processor only queues the insert on its own thread, so this returns at once.
            mProcessor.insertActivity(activityName, actionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * To track the session time of activity
     * @param activityName
     * @param sessionTime
     */
    private void trackActivitySession(String activityName, String actionName, long sessionTime) {

        // Same two gates as trackActivityLifeCycle, checked on every pause.
        if (!AppConfigSettings.getInstance(mContext).getTrackBehaviorFromApp()) {
            LogUtils.e(TAG, "track behavior is not allowed from app");
            return;
        }
        if (!UploadSdkManager.getInstance(mContext).getTrackFromServer()) {
            LogUtils.e(TAG, "track behavior is not allowed from server");
            return;
        }

        LogUtils.d(TAG, "ActivityLifecycleCallbacks, trackActivitySession, activityName:" + activityName + ",actionName:" + actionName + ",duration:" + sessionTime);
        try {
            /* the sessionTime should be between 0 and Integer.MAX_VALUE. */
            if (sessionTime >= 0 && sessionTime < Integer.MAX_VALUE) {
                // The range check keeps the value inside int, so the conversion succeeds; e.g.
                // 3500 becomes 3500, while a negative value after a wall clock change is logged
                // and dropped.
                int sessionTimeInt = Integer.parseInt(String.valueOf(sessionTime));
                mProcessor.insertActivitySession(activityName, actionName, sessionTimeInt);
            } else {
                LogUtils.d(TAG, "ActivityLifecycleCallbacks, trackActivitySession, the Activity sessionTime is too large to track.");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
