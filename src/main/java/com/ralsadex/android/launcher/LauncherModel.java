package com.ralsadex.android.launcher;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.LauncherApps;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.os.UserHandle;

import com.ralsadex.android.launcher.mode.LauncherModeChangeResults;
import com.ralsadex.android.launcher.mode.LauncherModeChangeTask;
import com.ralsadex.android.launcher.mode.LauncherModeManager;
import com.ralsadex.android.launcher.model.BaseModelUpdateTask;
import com.ralsadex.android.launcher.model.BgDataModel;
import com.ralsadex.android.launcher.model.LoaderResults;
import com.ralsadex.android.launcher.model.LoaderTask;
import com.ralsadex.android.launcher.model.ModelWriter;
import com.ralsadex.android.launcher.model.PackageUpdatedTask;
import com.ralsadex.android.launcher.theme.LauncherThemeManager;
import com.ralsadex.android.launcher.theme.ThemeUpdateTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.Executor;

/**
 * Keeps the launcher's data (home screen items and all apps) and binds it to the Launcher.
 * <p>
 * Loading, model updates and database writes run one after another on one worker thread; the callbacks
 * are called on the main thread.
 */
public class LauncherModel {

    private static final HandlerThread sWorkerThread = new HandlerThread("launcher-loader", Process.THREAD_PRIORITY_BACKGROUND);
    private static final Handler sWorker;

    static {
        sWorkerThread.start();
        sWorker = new Handler(sWorkerThread.getLooper());
    }

    private static final String FIRST_LAUNCHED_TIME_PREF_KEY = "pref_first_launched_time";

    private final LauncherAppState mApp;
    private final Object mLock = new Object();
    private final BgDataModel mBgDataModel = new BgDataModel();
    private final AllAppsList mBgAllAppsList = new AllAppsList();
    private final Executor mUiExecutor = new Handler(Looper.getMainLooper())::post;
    private WeakReference<Callbacks> mCallbacks;
    private LoaderTask mLoaderTask;
    private boolean mModelLoaded;
    private int mLastLoadId;

    LauncherModel(LauncherAppState app) {
        mApp = app;
        final Context context = app.getContext();
        // The first start's time: from 30 days on, home-only mode places the apps by how much they are used.
        SharedPreferences prefs = Utilities.getPrefs(context);
        if (!prefs.contains(FIRST_LAUNCHED_TIME_PREF_KEY)) {
            prefs.edit().putLong(FIRST_LAUNCHED_TIME_PREF_KEY, System.currentTimeMillis()).apply();
        }
        LauncherModeManager.getInstance(context).addModeChangeListener(this::startModeChange);
        LauncherThemeManager.getInstance(context).addThemeChangeListener(type -> {
            runOnWorkerThread(new ThemeUpdateTask(mBgDataModel, mApp.getIconCache(), type, context));
            forceReload();
        });
        ((LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE)).registerCallback(
                new LauncherApps.Callback() {
                    @Override
                    public void onPackageRemoved(String packageName, UserHandle user) {
                        onPackagesChanged(true, user, packageName);
                    }

                    @Override
                    public void onPackageAdded(String packageName, UserHandle user) {
                        onPackagesChanged(false, user, packageName);
                    }

                    @Override
                    public void onPackageChanged(String packageName, UserHandle user) {
                        onPackagesChanged(false, user, packageName);
                    }

                    @Override
                    public void onPackagesAvailable(String[] packageNames, UserHandle user, boolean replacing) {
                        onPackagesChanged(false, user, packageNames);
                    }

                    @Override
                    public void onPackagesUnavailable(String[] packageNames, UserHandle user, boolean replacing) {
                        onPackagesChanged(false, user, packageNames);
                    }
                }, sWorker);
    }

    /** Apps were installed, updated or removed; the model holds the apps of this user only. */
    private void onPackagesChanged(boolean removed, UserHandle user, String... packageNames) {
        if (Process.myUserHandle().equals(user)) {
            enqueueModelUpdateTask(new PackageUpdatedTask(removed, packageNames));
        }
    }

    /**
     * Rebuilds the home screen for the launcher mode (LauncherModeChangeTask, in place of a load). The
     * model counts as loading until the tasks that the rebuild queued have come: an add-items task of
     * its own thus finds the model loading and leaves the items to the rebuild.
     */
    public void startModeChange(LauncherModeManager.LauncherMode mode) {
        synchronized (mLock) {
            if (mCallbacks == null) {
                return;
            }
            stopLoaderLocked();
            final LoaderTask task = new LauncherModeChangeTask(mApp, mBgAllAppsList, mBgDataModel, mode,
                    mApp.getContext(), new LauncherModeChangeResults(mApp, mBgDataModel, mBgAllAppsList,
                            ++mLastLoadId, mCallbacks, mode));
            mLoaderTask = task;
            runOnWorkerThread(() -> {
                try {
                    task.run();
                } finally {
                    // A rebuild that stopped early or failed still ends the progress that it reported.
                    LauncherModeManager.getInstance(mApp.getContext()).reportModeChangeInit(false);
                    sWorker.post(() -> onLoaderFinished(task));
                }
            });
        }
    }

    /** Runs the task on the worker thread: at once when called there, else after what is queued. */
    public static void runOnWorkerThread(Runnable r) {
        if (sWorkerThread.getThreadId() == Process.myTid()) {
            r.run();
        } else {
            sWorker.post(r);
        }
    }

    public static Looper getWorkerLooper() {
        return sWorkerThread.getLooper();
    }

    /** The page ids of the home screen in their order, read from the provider. */
    public static ArrayList<Long> loadWorkspaceScreensDb(Context context) {
        ArrayList<Long> screens = new ArrayList<>();
        try (Cursor c = context.getContentResolver().query(LauncherSettings.WorkspaceScreens.CONTENT_URI,
                new String[] {LauncherSettings.WorkspaceScreens._ID}, null, null,
                LauncherSettings.WorkspaceScreens.SCREEN_RANK)) {
            while (c.moveToNext()) {
                screens.add(c.getLong(0));
            }
        }
        return screens;
    }

    /** Sets the callbacks that the next load binds to. */
    public void initialize(Callbacks callbacks) {
        synchronized (mLock) {
            stopLoaderLocked();
            mCallbacks = new WeakReference<>(callbacks);
        }
    }

    public Callbacks getCallback() {
        return mCallbacks == null ? null : mCallbacks.get();
    }

    /**
     * Loads the workspace and all apps on the worker thread and binds them to the callbacks; once the model
     * is loaded, binds what it holds without reading it again.
     */
    public void startLoader() {
        synchronized (mLock) {
            if (getCallback() == null) {
                return;
            }
            stopLoaderLocked();
            final LoaderResults results = new LoaderResults(mApp, mBgDataModel, mBgAllAppsList, ++mLastLoadId,
                    mCallbacks);
            if (mModelLoaded) {
                runOnWorkerThread(() -> {
                    results.bindWorkspace();
                    results.bindAllApps();
                });
            } else {
                mLoaderTask = new LoaderTask(mApp, mBgAllAppsList, mBgDataModel, results);
                runOnWorkerThread(mLoaderTask);
            }
        }
    }

    /** Called by the loader when it has loaded and bound everything. */
    public void onLoaderFinished(LoaderTask task) {
        synchronized (mLock) {
            if (mLoaderTask == task) {
                mLoaderTask = null;
                mModelLoaded = true;
            }
        }
        InstallShortcutReceiver.flushInstallQueue(mApp.getContext());
    }

    private void stopLoaderLocked() {
        if (mLoaderTask != null) {
            mLoaderTask.stopLocked();
            mLoaderTask = null;
        }
    }

    /** Binds the model's home screen again, as a task has changed its items. */
    public void bindWorkspace() {
        new LoaderResults(mApp, mBgDataModel, mBgAllAppsList, mLastLoadId, mCallbacks).bindWorkspace();
    }

    /** Drops what the model holds and loads it again from the provider. */
    public void forceReload() {
        synchronized (mLock) {
            stopLoaderLocked();
            mModelLoaded = false;
        }
        startLoader();
    }

    /** Whether a load has finished and no other is under way. */
    public boolean isModelLoaded() {
        synchronized (mLock) {
            return mModelLoaded && mLoaderTask == null;
        }
    }

    /** The loaded item of the id, or null. */
    public ItemInfo getItemInfoFromCache(long id) {
        synchronized (mBgDataModel) {
            return mBgDataModel.itemsIdMap.get(id);
        }
    }

    public AllAppsList getAllAppList() {
        return mBgAllAppsList;
    }

    /** Runs the task on the worker thread against the model; it does nothing until the model is loaded. */
    public void enqueueModelUpdateTask(BaseModelUpdateTask task) {
        task.init(mApp, this, mBgDataModel, mBgAllAppsList, mUiExecutor);
        runOnWorkerThread(task);
    }

    /** Writes item changes to the provider and keeps the model in step. */
    public ModelWriter getWriter() {
        return new ModelWriter(mApp.getContext(), mBgDataModel);
    }

    /** What the model binds to: the Launcher. All calls come on the main thread. */
    public interface Callbacks {
        /** Before a (re)bind: the old workspace items are dropped. */
        void startBinding();

        /** The ordered screen ids of the home screen. */
        void bindScreens(ArrayList<Long> orderedScreenIds);

        /** Items of the home screen and hotseat; folders come with their contents. */
        void bindItems(ArrayList<ItemInfo> items);

        void finishBindingItems();

        void bindAllApplications(ArrayList<AppInfo> apps);

        /** Apps installed, updated or removed after the load: every app now, and those that changed. */
        default void bindAppsChanged(ArrayList<AppInfo> apps, ArrayList<AppInfo> added, ArrayList<AppInfo> updated,
                ArrayList<AppInfo> removed) {
        }

        /** Items deleted after the load, the home screen bound again without them: their widget ids go. */
        default void bindItemsRemoved(ArrayList<ItemInfo> items) {
        }

        /** Items added to the home screen after the load, with the screens made for them. */
        void bindAppsAdded(ArrayList<Long> newScreens, ArrayList<ItemInfo> addNotAnimated,
                ArrayList<ItemInfo> addAnimated);

        /** The home screen was bound: the shortcut cache of that load may be built. */
        void generateShortCutCache(long loadId);

        /** The grid is now rows x cols; the next bind lays the items out on it. */
        default void onGridSizeChanged(int rows, int cols) {
        }
    }

    /** A task that runs on the main thread with the bound callbacks. */
    public interface CallbackTask {
        void execute(Callbacks callbacks);
    }
}
