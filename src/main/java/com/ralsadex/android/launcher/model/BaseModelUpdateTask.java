package com.ralsadex.android.launcher.model;

import com.ralsadex.android.launcher.AllAppsList;
import com.ralsadex.android.launcher.LauncherAppState;
import com.ralsadex.android.launcher.LauncherModel;

import java.util.concurrent.Executor;

/**
 * A change to the loaded model, run on the worker thread by LauncherModel.enqueueModelUpdateTask; one that
 * comes before the model is loaded is dropped, as the load reads the database anew.
 */
public abstract class BaseModelUpdateTask implements Runnable {

    private LauncherAppState mApp;
    private LauncherModel mModel;
    private BgDataModel mDataModel;
    private AllAppsList mAllAppsList;
    private Executor mUiExecutor;

    public void init(LauncherAppState app, LauncherModel model, BgDataModel dataModel, AllAppsList allAppsList,
            Executor uiExecutor) {
        mApp = app;
        mModel = model;
        mDataModel = dataModel;
        mAllAppsList = allAppsList;
        mUiExecutor = uiExecutor;
    }

    @Override
    public void run() {
        if (!mModel.isModelLoaded()) {
            return;
        }
        execute(mApp, mDataModel, mAllAppsList);
    }

    public abstract void execute(LauncherAppState app, BgDataModel dataModel, AllAppsList apps);

    /** Runs the task on the main thread with the model's callbacks, if they are the same by then. */
    public void scheduleCallbackTask(final LauncherModel.CallbackTask task) {
        final LauncherModel.Callbacks callbacks = mModel.getCallback();
        mUiExecutor.execute(() -> {
            LauncherModel.Callbacks current = mModel.getCallback();
            if (callbacks == current && current != null) {
                task.execute(current);
            }
        });
    }

    public ModelWriter getModelWriter() {
        return mModel.getWriter();
    }
}
