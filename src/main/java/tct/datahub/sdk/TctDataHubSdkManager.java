/*
 * Provides a single process-wide entry point that records app events, page visits, errors and
 * system values through a shared Processor. getInstance lazily builds one instance under
 * double-checked locking, and the constructor wires the Processor, config settings, upload
 * manager, activity lifecycle callbacks and the exception handler before setting the static
 * hasInit flag. Each tracking method passes three gates before delegating to the Processor:
 * hasInit, the app-side track flag in AppConfigSettings, and the server-side flag from
 * UploadSdkManager. Exceptions inside the tracking bodies are caught and printed rather than
 * thrown to the host app. onInsertEvent forwards insert notifications to the bound data-hub
 * service.
 */
package tct.datahub.sdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import java.util.Map;

import tct.datahub.sdk.handler.ExceptionHandler;
import tct.datahub.sdk.internal.UploadSdkManager;
import tct.datahub.sdk.utils.AppConfigSettings;
import tct.datahub.sdk.utils.LogUtils;

public class TctDataHubSdkManager {
    private static final String TAG = "TctDataHubSdkManager";
    /**
     * volatile makes the unlocked read in getInstance see a fully constructed object, not one
     * whose constructor has not finished.
     */
    private static volatile TctDataHubSdkManager sTctDataHubSdkManager;
    /**
     * Static, but assigned by the constructor; it stays null if the constructor returns early on a
     * bad context.
     */
    private static AppConfigSettings mAppConfigSettings;
    private static UploadSdkManager mUploadSdkManager;

    /**
     * Lock used only by getInstance so that creation happens once.
     */
    private static final Object sObject = new Object();

    private Context mContext;
    private Processor mProcessor;

    /**
     * Static and set only by initialize, so it stays false when ContextCheck rejects the context;
     * every gated method then logs "SDK not init" and returns.
     */
    private static boolean hasInit = false;
    private ActivityLifecycleCallbacks mActivityLifecycleCallbacks;

    private TctDataHubSdkManager(Context context) {
        // An early return here still lets getInstance store the instance, with mProcessor and
        // mContext left null.
        if (!ContextCheck(context)) {
            return;
        }
        // The Processor gets a reference back to this manager and must exist before
        // registerActivityLifecycleCallbacks, which hands it to the callbacks.
        mProcessor = new Processor(context);
        mProcessor.setTctDataHubSdkManager(this);
        mAppConfigSettings = AppConfigSettings.getInstance(context);
        mUploadSdkManager = UploadSdkManager.getInstance(context);
        // mContext must be set before registerActivityLifecycleCallbacks, which reads it for the
        // config lookup and the Application cast.
        mContext = context;
        registerActivityLifecycleCallbacks();
        ExceptionHandler.init(context);
        // Runs last so hasInit turns true only after all components are wired.
        initialize(context);
    }

    /**
     * The context is used only by the first successful call; later calls return the existing
     * instance and ignore the argument.
     */
    public static TctDataHubSdkManager getInstance(Context context) {
        // Fast path without locking once the instance exists.
        if (sTctDataHubSdkManager != null) {
            return sTctDataHubSdkManager;
        } else {
            synchronized (sObject) {
                // Checked again under the lock so two threads that both saw null cannot each build
                // an instance.
                if (sTctDataHubSdkManager == null) {
                    sTctDataHubSdkManager = new TctDataHubSdkManager(context);
                }
            }
        }
        return sTctDataHubSdkManager;
    }

    /**
     * Marks the SDK as initialized; called at the end of the constructor.
     *
     * @param context
     */
    private void initialize(Context context) {
        // When called from the constructor, this null check cannot fire, because ContextCheck has
        // already rejected a null context.
        if (context == null) {
            LogUtils.e(TAG, "Context is null!");
            return;
        }
        // Because the flag is static, the version line is logged at most once per process.
        if (!hasInit) {
            hasInit = true;
            LogUtils.d(TAG, "TctDataHub Sdk Version :0.3.5-release init");
        }
    }

    /**
     * Checks only hasInit. It sets the app-side flag that all tracking gates read.
     */
    private void enableTrack() {
        if (!hasInit) {
            LogUtils.e(TAG, "SDK not init");
            return;
        }
        mAppConfigSettings.setTrackBehaviorFromApp(true);
        LogUtils.d(TAG, "enableTrack :" + mAppConfigSettings.getTrackBehaviorFromApp());
    }

    /**
     * set the track open or close from app
     */
    private void disableTrack() {
        // Turns off the app-side flag, so each gated tracking method returns early until tracking
        // is enabled again.
        if (!hasInit) {
            LogUtils.e(TAG, "SDK not init");
            return;
        }
        mAppConfigSettings.setTrackBehaviorFromApp(false);
        LogUtils.d(TAG, "disableTrack :" + mAppConfigSettings.getTrackBehaviorFromApp());
    }

    /********************************************************************
     * Event Tracking Metrics embed *
     ********************************************************************/

    /**
     * if developer don't use eventType, only tract time & event by default
     *
     * @param eventId it's user's behavior
     */
    private void trackEventInfo(String eventId) {
        // Records with TYPE_RECORD_BY_TIME, an empty event type and no parameters. The three gates
        // are checked here and again in the four-argument overload.
        if (!hasInit) {
            LogUtils.e(TAG, "SDK not init");
            return;
        }

        if (!mAppConfigSettings.getTrackBehaviorFromApp()) {
            LogUtils.e(TAG, "track behavior is not allowed from app");
            return;
        }

        if (!mUploadSdkManager.getTrackFromServer()) {
            LogUtils.e(TAG, "track behavior is not allowed from server");
            return;
        }

        // The empty string becomes the event subtype passed to the Processor.
        trackEventInfo(TctDataHubEventType.TYPE_RECORD_BY_TIME, "", eventId, null);
    }

    /**
     * tract time & event
     *
     * @param tctDataHubEventType eventType
     * @param eventId             it's user's behavior
     */
    public void trackEventInfo(TctDataHubEventType tctDataHubEventType, String eventId) {
        // Public form for a typed event without parameters; it delegates to the private
        // four-argument overload.
        if (!hasInit) {
            LogUtils.e(TAG, "SDK not init");
            return;
        }

        if (!mAppConfigSettings.getTrackBehaviorFromApp()) {
            LogUtils.e(TAG, "track behavior is not allowed from app");
            return;
        }

        if (!mUploadSdkManager.getTrackFromServer()) {
            LogUtils.e(TAG, "track behavior is not allowed from server");
            return;
        }

        // Passes "" as the subtype, while the public three-argument overload passes null, so the
        // two public entry points hand the Processor different subtypes.
        trackEventInfo(tctDataHubEventType, "", eventId, null);

    }

    /**
     * set the kvParams, just only for time & event track
     *
     * @param eventId  it's user's behavior
     * @param kvParams it's some custom param
     */
    private void trackEventInfo(String eventId, Map<String, Object> kvParams) {
        if (!hasInit) {
            LogUtils.e(TAG, "SDK not init");
            return;
        }

        if (!mAppConfigSettings.getTrackBehaviorFromApp()) {
            LogUtils.e(TAG, "track behavior is not allowed from app");
            return;
        }

        if (!mUploadSdkManager.getTrackFromServer()) {
            LogUtils.e(TAG, "track behavior is not allowed from server");
            return;
        }

        trackEventInfo(TctDataHubEventType.TYPE_RECORD_BY_TIME, "", eventId, kvParams);
    }

    /**
     * @param tctDataHubEventType it's the event type
     * @param eventId             it's developer defined;say it's user's behavior
     * @param kvParams            it's some custom param
     */
    public void trackEventInfo(TctDataHubEventType tctDataHubEventType, String eventId,
                               Map<String, Object> kvParams) {
        // The try block also catches a NullPointerException from a null event type at name(),
        // printing it instead of crashing the caller.
        try {
            if (!hasInit) {
                LogUtils.e(TAG, "SDK not init");
                return;
            }

            if (!mAppConfigSettings.getTrackBehaviorFromApp()) {
                LogUtils.e(TAG, "track behavior is not allowed from app");
                return;
            }
            if (!mUploadSdkManager.getTrackFromServer()) {
                LogUtils.e(TAG, "track behavior is not allowed from server");
                return;
            }
            // TextUtils.isEmpty treats both null and "" as missing, so such events are dropped
            // after logging.
            if (TextUtils.isEmpty(eventId)) {
                LogUtils.e(TAG, "trackEventInfo , eventId is null");
                return;
            }

            // The enum constant's name() is the type string; the subtype is always null on this
            // path.
            mProcessor.processCustomEvent(tctDataHubEventType.name(), null, eventId, kvParams);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Private overload that adds an explicit event type and forwards it with no parameters.
     */
    private void trackEventInfo(TctDataHubEventType tctDataHubEventType, String eventType, String eventId) {
        if (!hasInit) {
            LogUtils.e(TAG, "SDK not init");
            return;
        }
        if (!mAppConfigSettings.getTrackBehaviorFromApp()) {
            LogUtils.e(TAG, "track behavior is not allowed from app");
            return;
        }
        if (!mUploadSdkManager.getTrackFromServer()) {
            LogUtils.e(TAG, "track behavior is not allowed from server");
            return;
        }

        trackEventInfo(tctDataHubEventType, eventType, eventId, null);

    }

    /**
     * @param tctDataHubEventType it's the event type
     * @param eventId             it's developer defined;say it's user's behavior
     * @param kvParams            it's some custom param
     */
    private void trackEventInfo(TctDataHubEventType tctDataHubEventType, String eventType, String eventId, Map<String,
            Object> kvParams) {
        // Shared sink for the private overloads and the public two-argument form; it repeats all
        // gates so it is safe to reach directly.
        try {
            if (!hasInit) {
                LogUtils.e(TAG, "SDK not init");
                return;
            }

            if (!mAppConfigSettings.getTrackBehaviorFromApp()) {
                LogUtils.e(TAG, "track behavior is not allowed from app");
                return;
            }
            if (!mUploadSdkManager.getTrackFromServer()) {
                LogUtils.e(TAG, "track behavior is not allowed from server");
                return;
            }
            if (TextUtils.isEmpty(eventId)) {
                LogUtils.e(TAG, "trackEventInfo , eventId is null");
                return;
            }

            // The eventType argument is forwarded as the Processor's subtype, and kvParams may be
            // null.
            mProcessor.processCustomEvent(tctDataHubEventType.name(), eventType, eventId, kvParams);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Log an event with a name and parameters.
     *
     * @param eventName An event name string.
     */
    public void logEvent(String eventName, Bundle params) {
        // Unlike trackEventInfo, this path does not check the event name for emptiness before
        // passing it and the Bundle to insertEvent.
        try {
            if (!hasInit) {
                LogUtils.e(TAG, "SDK not init");
                return;
            }
            if (!mAppConfigSettings.getTrackBehaviorFromApp()) {
                LogUtils.e(TAG, "track behavior is not allowed from app");
                return;
            }
            if (!mUploadSdkManager.getTrackFromServer()) {
                LogUtils.e(TAG, "track behavior is not allowed from server");
                return;
            }
            mProcessor.insertEvent(eventName, params);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /********************************************************************
     * System info Tracking *
     ********************************************************************/
    private void trackSystemInfo(String key, String value) {
        // Stores a key/value pair about the system through the Processor after the three gates
        // pass.
        try {
            if (!hasInit) {
                LogUtils.e(TAG, "SDK not init");
                return;
            }

            if (!mAppConfigSettings.getTrackBehaviorFromApp()) {
                LogUtils.e(TAG, "track behavior is not allowed from app");
                return;
            }
            if (!mUploadSdkManager.getTrackFromServer()) {
                LogUtils.e(TAG, "track behavior is not allowed from server");
                return;
            }

            mProcessor.trackSystemInfo(key, value);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /********************************************************************
     * CustomError Tracking *
     ********************************************************************/
    public void trackThrowableInfo(String errorName, String errorInfo) {
        // Records a named error with its details through the Processor. A failure inside is
        // printed and not rethrown.
        try {
            if (!hasInit) {
                LogUtils.e(TAG, "SDK not init");
                return;
            }
            if (!mAppConfigSettings.getTrackBehaviorFromApp()) {
                LogUtils.e(TAG, "track behavior is not allowed from app");
                return;
            }
            if (!mUploadSdkManager.getTrackFromServer()) {
                LogUtils.e(TAG, "track behavior is not allowed from server");
                return;
            }
            mProcessor.trackThrowableInfo(errorName, errorInfo);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /********************************************************************
     * CustomPage Tracking
     ********************************************************************/

    private void trackPause(String pageName) {
        // Marks a page as paused, so it is expected to pair with trackResume for the same page
        // name.
        try {
            if (!hasInit) {
                LogUtils.e(TAG, "SDK not init");
                return;
            }
            if (!mAppConfigSettings.getTrackBehaviorFromApp()) {
                LogUtils.e(TAG, "track behavior is not allowed from app");
                return;
            }
            if (!mUploadSdkManager.getTrackFromServer()) {
                LogUtils.e(TAG, "track behavior is not allowed from server");
                return;
            }
            mProcessor.trackPause(pageName);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void trackResume(String pageName) {
        // Marks a page as resumed; the name is passed unchanged to the Processor.
        try {
            if (!hasInit) {
                LogUtils.e(TAG, "SDK not init");
                return;
            }
            if (!mAppConfigSettings.getTrackBehaviorFromApp()) {
                LogUtils.e(TAG, "track behavior is not allowed from app");
                return;
            }
            if (!mUploadSdkManager.getTrackFromServer()) {
                LogUtils.e(TAG, "track behavior is not allowed from server");
                return;
            }
            mProcessor.trackResume(pageName);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /********************************************************************
     * Callback to internal *
     ********************************************************************/
    /**
     * Notifies the upload service, if bound, that an event was inserted.
     */
    protected void onInsertEvent(long insertId, int insertType) {
        // There is no hasInit check here; the notification depends only on whether the upload
        // manager currently holds a service.
        LogUtils.d(TAG, "[onInsertEvent] service? =" + (mUploadSdkManager.getDataHubService() != null));
        // The service is fetched on each use, and when it is null the notification is simply
        // dropped.
        if (mUploadSdkManager.getDataHubService() != null) {
            try {
                mUploadSdkManager.getDataHubService().onInsertEvent(insertId, insertType);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * check parameters
     *
     * @param context
     * @return false: the context is null or neither an Application nor an Activity. true: check ok
     */
    private boolean ContextCheck(Context context) {
        // Null fails at once. A non-null context passes when its application context is an
        // Application or it is itself an Activity; for example, an Activity passes even when the
        // first test fails.
        if (context == null) {
            LogUtils.e(TAG, "Context is null!");
            return false;
        }

        // The empty branch is the accepting case; only the else branch rejects.
        if ((context.getApplicationContext() instanceof Application) || (context instanceof Activity)) {

        } else {
            LogUtils.d(TAG, "Context is not an Application, quit TctDatahubManager!");
            return false;
        }
        return true;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void registerActivityLifecycleCallbacks() {
        // Callbacks are registered only when isGPVersion is true; otherwise page events come
        // solely from trackPause and trackResume.
        if (!AppConfigSettings.getInstance(mContext).isGPVersion()) {
            LogUtils.d(TAG, "it's ROM version, quit registerActivityLifecycleCallbacks.");
            return;
        }
        // Below API level 21 nothing is registered and no message is logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mContext.getApplicationContext() instanceof Application) {
                Application app = (Application) mContext.getApplicationContext();
                // The callbacks instance comes from its own getInstance and receives the shared
                // Processor, so lifecycle events flow into the same store as manual tracking.
                mActivityLifecycleCallbacks = ActivityLifecycleCallbacks.getInstance(mContext, mProcessor);
                app.registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
                LogUtils.d(TAG, "registerActivityLifecycleCallbacks.");
            } else {
                LogUtils.e(TAG, "Context is not an Application, quit.");
            }
        }
    }
}
