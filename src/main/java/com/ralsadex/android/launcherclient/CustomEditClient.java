/*
 * Wraps a LauncherClientManager for a screen that edits the item list. The constructor registers
 * the given callbacks in the manager's process-wide callback list; the other methods forward load,
 * add, remove and reorder notifications. onDestroy only unregisters these callbacks and leaves
 * loaded factories and shared data in place.
 */
package com.ralsadex.android.launcherclient;

import android.app.Activity;

import com.ralsadex.android.launcherclient.bean.BaseContentItemInfo;

public class CustomEditClient {
    private final LauncherClientManager mManager;
    private final LauncherClientManager.ModelCallbacks mModelCallbacks;

    public CustomEditClient(Activity activity, LauncherClientManager.ModelCallbacks callbacks) {
        mManager = new LauncherClientManager(activity);
        mManager.addCallback(callbacks);
        mModelCallbacks = callbacks;
    }

    public void loadSettingsData() {
        mManager.loadSettingsData();
    }

   public void notifyRemoveItem(BaseContentItemInfo info) {
        mManager.notifyRemoveItem(info);
    }

    public void notifyAddItem(BaseContentItemInfo info) {
        mManager.notifyAddItem(info);
    }

    public void notifyUpdatePosition(){
        mManager.notifyUpdatePosition();
    }

    public void onDestroy() {
        mManager.removeCallback(mModelCallbacks);
    }
}
