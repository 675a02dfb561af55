package com.ralsadex.android.launcher;

import android.content.Context;

/**
 * The launcher's process-wide state: the device profile, the model and the icon cache.
 */
public class LauncherAppState {

    private static LauncherAppState INSTANCE;

    private final Context mContext;
    private final InvariantDeviceProfile mInvariantDeviceProfile;
    private final LauncherModel mModel;
    private final IconCache mIconCache;

    public static synchronized LauncherAppState getInstance(Context context) {
        // One state per application (a test host makes a new application for each test).
        if (INSTANCE == null || INSTANCE.mContext != context.getApplicationContext()) {
            INSTANCE = new LauncherAppState(context.getApplicationContext());
        }
        return INSTANCE;
    }

    public static InvariantDeviceProfile getIDP(Context context) {
        return getInstance(context).getInvariantDeviceProfile();
    }

    private LauncherAppState(Context context) {
        mContext = context;
        mInvariantDeviceProfile = new InvariantDeviceProfile(context);
        mIconCache = new IconCache(context);
        mModel = new LauncherModel(this);
    }

    /** Hands the Launcher to the model as its callbacks; returns the model. */
    public LauncherModel setLauncher(Launcher launcher) {
        mModel.initialize(launcher);
        return mModel;
    }

    public Context getContext() {
        return mContext;
    }

    public LauncherModel getModel() {
        return mModel;
    }

    public IconCache getIconCache() {
        return mIconCache;
    }

    public InvariantDeviceProfile getInvariantDeviceProfile() {
        return mInvariantDeviceProfile;
    }
}
