package com.ralsadex.android.launcher.model;

import android.os.Handler;
import android.os.Looper;

import com.ralsadex.android.launcher.AllAppsList;
import com.ralsadex.android.launcher.AppInfo;
import com.ralsadex.android.launcher.ItemInfo;
import com.ralsadex.android.launcher.LauncherAppState;
import com.ralsadex.android.launcher.LauncherModel;
import com.ralsadex.android.launcher.LauncherSettings;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Executor;

/**
 * Hands what a load put in the model to the callbacks (the Launcher), on the main thread; each bind
 * takes a copy of the model's lists, so later changes to the model do not reach a bind under way.
 */
public class LoaderResults {

    protected final LauncherAppState mApp;
    protected final BgDataModel mBgDataModel;
    protected final AllAppsList mBgAllAppsList;
    /** The number of the load that these results are of. */
    protected final int mLastLoadId;
    protected final WeakReference<LauncherModel.Callbacks> mCallbacks;
    protected final Executor mUiExecutor = new Handler(Looper.getMainLooper())::post;

    public LoaderResults(LauncherAppState app, BgDataModel dataModel, AllAppsList allAppsList, int lastLoadId,
            WeakReference<LauncherModel.Callbacks> callbacks) {
        mApp = app;
        mBgDataModel = dataModel;
        mBgAllAppsList = allAppsList;
        mLastLoadId = lastLoadId;
        mCallbacks = callbacks;
    }

    /**
     * Binds the pages and their items: startBinding, bindScreens, bindItems (the shortcuts, folders and
     * widgets of the pages in page and reading order, then the hotseat's), finishBindingItems.
     */
    public void bindWorkspace() {
        final ArrayList<ItemInfo> items = new ArrayList<>();
        final ArrayList<Long> screens;
        synchronized (mBgDataModel) {
            items.addAll(mBgDataModel.workspaceItems);
            items.addAll(mBgDataModel.appWidgets);
            screens = new ArrayList<>(mBgDataModel.workspaceScreens);
        }
        Collections.sort(items, (a, b) -> {
            boolean hotseatA = a.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT;
            boolean hotseatB = b.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT;
            if (hotseatA != hotseatB) {
                return hotseatA ? 1 : -1;
            }
            int result = Integer.compare(screens.indexOf(a.screenId), screens.indexOf(b.screenId));
            result = result != 0 ? result : Integer.compare(a.cellY, b.cellY);
            return result != 0 ? result : Integer.compare(a.cellX, b.cellX);
        });
        executeCallbacksTask(callbacks -> {
            callbacks.startBinding();
            callbacks.bindScreens(screens);
            callbacks.bindItems(items);
            callbacks.finishBindingItems();
        });
    }

    /** Binds a copy of the all-apps list. */
    public void bindAllApps() {
        final ArrayList<AppInfo> apps;
        synchronized (mBgDataModel) {
            apps = new ArrayList<>(mBgAllAppsList.data);
        }
        executeCallbacksTask(callbacks -> callbacks.bindAllApplications(apps));
    }

    /** Tells the callbacks how many shortcuts lie directly on the pages and hotseat, after the binds. */
    public void generateShortCutCache(long shortcutCount) {
        executeCallbacksTask(callbacks -> callbacks.generateShortCutCache(shortcutCount));
    }

    /** The grid is now rows x cols (LauncherModeChangeTask): the views take the new profile before the binds. */
    public void deviceProfileChange(int rows, int cols) {
        executeCallbacksTask(callbacks -> callbacks.onGridSizeChanged(rows, cols));
    }

    /** Runs the task on the main thread with the callbacks, unless they are gone by then. */
    protected void executeCallbacksTask(final LauncherModel.CallbackTask task) {
        mUiExecutor.execute(() -> {
            LauncherModel.Callbacks callbacks = mCallbacks.get();
            if (callbacks != null) {
                task.execute(callbacks);
            }
        });
    }
}
