/*
 * Binds apps to the launcher callbacks according to the launcher mode fixed at construction,
 * otherwise keeping the LoaderResults behaviour.
 */
package com.ralsadex.android.launcher.mode;

import com.ralsadex.android.launcher.AllAppsList;
import com.ralsadex.android.launcher.AppInfo;
import com.ralsadex.android.launcher.LauncherAppState;
import com.ralsadex.android.launcher.LauncherModel;
import com.ralsadex.android.launcher.model.BgDataModel;
import com.ralsadex.android.launcher.model.LoaderResults;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class LauncherModeChangeResults extends LoaderResults {
    protected final LauncherModeManager.LauncherMode mCurrentMode;

    public LauncherModeChangeResults(LauncherAppState app, BgDataModel dataModel,
        AllAppsList allAppsList, int lastLoadId,
        WeakReference<LauncherModel.Callbacks> callbacks, LauncherModeManager.LauncherMode mode) {
        super(app, dataModel, allAppsList, lastLoadId, callbacks);
        mCurrentMode = mode;
    }

    @Override
    public void bindAllApps() {
        // In WITHOUT_DRAWER mode an empty list is bound; otherwise a shallow copy of the
        // background list is taken on the calling thread, so the UI task gets a snapshot whose
        // size and order later model changes don't alter.
        final ArrayList<AppInfo> apps = mCurrentMode == LauncherModeManager.LauncherMode.WITHOUT_DRAWER
                ? new ArrayList<>() : (ArrayList<AppInfo>)mBgAllAppsList.data.clone();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // Callbacks are held weakly; if they have been collected by the time the task
                // runs, nothing is bound.
                LauncherModel.Callbacks callbacks = mCallbacks.get();
                if (callbacks != null) {
                    callbacks.bindAllApplications(apps);
                }
            }
        };
        mUiExecutor.execute(r);
    }

    public void generateShortCutIcons(long id) {
        // Unlike bindAllApps, this calls the callbacks directly on the caller's thread.
        LauncherModel.Callbacks callbacks = mCallbacks.get();
        if (callbacks != null) {
            callbacks.generateShortCutCache(id);
        }
    }
}
