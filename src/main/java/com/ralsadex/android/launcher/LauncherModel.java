package com.ralsadex.android.launcher;

import java.util.ArrayList;

/**
 * Keeps the launcher's data (home screen items and all apps) and binds it to the Launcher.
 */
public class LauncherModel {

    private final LauncherAppState mApp;
    private java.lang.ref.WeakReference<Callbacks> mCallbacks;

    LauncherModel(LauncherAppState app) {
        mApp = app;
    }

    /** Sets the callbacks that the next load binds to. */
    public void initialize(Callbacks callbacks) {
        mCallbacks = new java.lang.ref.WeakReference<>(callbacks);
    }

    /** Loads the workspace and all apps on the worker thread and binds them to the callbacks. */
    public void startLoader() {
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

        /** Items added to the home screen after the load, with the screens made for them. */
        void bindAppsAdded(ArrayList<Long> newScreens, ArrayList<ItemInfo> addNotAnimated,
                ArrayList<ItemInfo> addAnimated);

        /** The home screen was bound: the shortcut cache of that load may be built. */
        void generateShortCutCache(long loadId);
    }

    /** A task that runs on the main thread with the bound callbacks. */
    public interface CallbackTask {
        void execute(Callbacks callbacks);
    }
}
