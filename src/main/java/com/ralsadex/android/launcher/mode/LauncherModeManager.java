/*
 * Holds the launcher's drawer or no-drawer mode as a process-wide singleton, first read from
 * shared preferences with a resource default. setLauncherMode records the request at once but
 * applies it on the worker thread, flushing pending shortcut installs there. When asked to notify,
 * it then posts a message to a main-thread handler. reportModeChangeInit toggles a processing flag
 * and posts a second kind of message. handleMessage dispatches both on the main looper to listener
 * lists that are walked by copy.
 */
package com.ralsadex.android.launcher.mode;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ralsadex.android.launcher.InstallShortcutReceiver;
import com.ralsadex.android.launcher.LauncherModel;
import com.ralsadex.android.launcher.R;
import com.ralsadex.android.launcher.Utilities;

import java.util.ArrayList;
import java.util.List;

public class LauncherModeManager implements Handler.Callback{

    /**
     * Preference key whose true value means drawer mode.
     */
    public final static String LAUNCHER_MODE_PREF_KEY = "pref_display_app_drawer";

    private List<LauncherModeChangeListener> mModeChangeListenerList = new ArrayList<>();

    private static final int NOTIFY_MODE_CHANGE = 1;

    private static final int NOTIFY_MODE_CHANGE_PROCESSING = 2;

    /**
     * Created lazily under the class lock with the application context.
     */
    private static LauncherModeManager sIntance;

    public static synchronized LauncherModeManager getInstance(Context context){
        if(sIntance == null){
            sIntance = new LauncherModeManager(context.getApplicationContext());
        }
        return sIntance;
    }

    /**
     * Overwritten in the constructor from preferences.
     */
    private LauncherMode mLauncherMode = LauncherMode.WITH_DRAWER;

    /**
     * Tracks the latest request, so a repeated call with the same mode schedules nothing.
     */
    private LauncherMode mRequestedLauncherMode;

    public LauncherModeManager(Context context){
        final SharedPreferences prefs = Utilities.getPrefs(context);
        // When the preference is unset, the default comes from a boolean resource.
        boolean modeFlag = prefs.getBoolean(LAUNCHER_MODE_PREF_KEY,context.getResources().getBoolean(R.bool.def_launcher_display_apps_indrawer));
        mContext = context.getApplicationContext();
        this.mLauncherMode = modeFlag ? LauncherMode.WITH_DRAWER : LauncherMode.WITHOUT_DRAWER;
        this.mRequestedLauncherMode = this.mLauncherMode;
    }

    public void addModeChangeListenerWithTopPriority(LauncherModeChangeListener listener) {
        // Inserted at index 0, so it is notified before every listener added earlier.
        mModeChangeListenerList.add(0, listener);
    }

    public void addModeChangeListener(LauncherModeChangeListener listener) {
        mModeChangeListenerList.add(listener);
    }

    public void removeModeChangeListener(LauncherModeChangeListener listener) {
        mModeChangeListenerList.remove(listener);
    }

    private void notifyLauncherModeChange(LauncherMode mode) {
        // Walks a copy: a listener may remove itself while it is told.
        for (final LauncherModeChangeListener listener : new ArrayList<>(mModeChangeListenerList)) {
            listener.onLauncherModeChange(mode);
        }
    }

    Context mContext;

    /**
     * Bound to the main looper with this class as its callback, so handleMessage runs on the main
     * thread whichever thread sends.
     */
    Handler mMainHandle = new Handler(Looper.getMainLooper(), this);

    /**
     * The comparison uses the last requested mode, but the new mode is only assigned later on the worker
     * thread. Until then getLauncherMode still returns the old one. Without forceNotify the mode
     * changes silently.
     */
    public void setLauncherMode(LauncherMode mode, final boolean forceNotify) {
        if (mRequestedLauncherMode != mode) {
            mRequestedLauncherMode = mode;
            LauncherModel.runOnWorkerThread(new Runnable() {
                @Override
                public void run() {
                    mLauncherMode = mode;
                    if (InstallShortcutReceiver.hasPendingInstallQueue(mContext)) {
                        InstallShortcutReceiver.flushInstallQueue(mContext);
                    }
                    if(forceNotify){
                        mMainHandle.sendEmptyMessage(NOTIFY_MODE_CHANGE);
                    }
                }
            });
        }
    }

    public boolean isDrawerMode(){
        return mLauncherMode  == LauncherMode.WITH_DRAWER;
    }

    public LauncherMode getLauncherMode(){
        return mLauncherMode;
    }

    boolean processingModeDataInit = false;

    public boolean isModeDataInitProcessing() {
        return processingModeDataInit;
    }

    /**
     * Posts a message only when the flag actually changes, so two calls with true send one
     * message. Listeners receive the flag as it stands when the message is handled.
     */
    public synchronized void reportModeChangeInit(boolean processing) {
        if(this.processingModeDataInit != processing){
            this.processingModeDataInit = processing;
            mMainHandle.sendEmptyMessage(NOTIFY_MODE_CHANGE_PROCESSING);
        }
    }

    public void addChangeModeProcessingListener(LauncherModeChangeProcessingListener listener){
        // Duplicates are ignored here, unlike the mode-change listener list.
        if(!modeChangeProcessingListeners.contains(listener)){
            modeChangeProcessingListeners.add(listener);
        }
    }

    public void removeChangeModeProcessingListener(LauncherModeChangeProcessingListener listener){
        modeChangeProcessingListeners.remove(listener);
    }

    List<LauncherModeChangeProcessingListener> modeChangeProcessingListeners = new ArrayList<>();

    private void notifyModeChangeProcessing() {
        for (final LauncherModeChangeProcessingListener listener : new ArrayList<>(modeChangeProcessingListeners)) {
            listener.onModeDataInitFinish(processingModeDataInit);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Unknown message codes fall through and are still reported as handled.
        switch (msg.what){
            case NOTIFY_MODE_CHANGE:
                // Passes the mode held at handling time, not at posting time.
                notifyLauncherModeChange(mLauncherMode);
                break;
            case NOTIFY_MODE_CHANGE_PROCESSING:
                notifyModeChangeProcessing();
                break;
        }
        return true;
    }

    public static enum LauncherMode{
        WITH_DRAWER,
        WITHOUT_DRAWER
    }

    public static interface LauncherModeChangeListener{

        void onLauncherModeChange(LauncherMode newMode);
    }

    public static interface LauncherModeChangeProcessingListener{

        void onModeDataInitFinish(boolean processing);
    }
}
