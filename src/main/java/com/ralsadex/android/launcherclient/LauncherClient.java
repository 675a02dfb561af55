/*
 * Facade the launcher activity drives. Every lifecycle, show/hide, scroll and package-change call
 * reaches LauncherClientManager only while ClientOptions.options is true. Turning options on later
 * triggers a load; turning them off closes and clears all factories. Destroy either tears down
 * fully or, when off, releases everything without calling the factories' onDestroy.
 */
package com.ralsadex.android.launcherclient;

import android.app.Activity;
import android.content.Intent;

public class LauncherClient{

    private static final boolean DEBUG = false;
    private static final String TAG = "LauncherClient";
    /**
     * Static and shared by all clients: whether the previous client's activity was launched with
     * the home category. It is null until the first client is built.
     */
    static Boolean isHomeCategory;
    private LauncherClientManager mManager;
    private ClientOptions mClientOptions;

    public LauncherClient(Activity activity, LauncherClientManager.ModelCallbacks callbacks,
            ClientOptions clientOptions) {
        mClientOptions = clientOptions;
        mManager = new LauncherClientManager(activity);
        mManager.addCallback(callbacks);
        boolean hasCategory = activity.getIntent().hasCategory(Intent.CATEGORY_HOME);
        // When the new activity differs from the previous one in having the home category, the
        // loaded flag is cleared so the next loadData rebuilds factories for this activity.
        // Example: previous true, now false gives a reset; on first construction (null) there is
        // no reset.
        if (isHomeCategory != null && isHomeCategory != hasCategory) {
            mManager.resetLoadedState();
        }
        isHomeCategory = hasCategory;
    }

    public void loadData() {
        if (mClientOptions.options) {
            mManager.loadData();
        }
    }

    public void onCreate() {
        if (mClientOptions.options) {
            mManager.onCreate();
        }
    }

    public void onResume() {
        if (mClientOptions.options) {
            mManager.onResume();
        }
    }

    public void onPause() {
        if (mClientOptions.options) {
            mManager.onPause();
        }
    }

    public void onStart() {
        if (mClientOptions.options) {
            mManager.onStart();
        }
    }

    public void onStop() {
        if (mClientOptions.options) {
            mManager.onStop();
        }
    }

    /**
     * With options off, onDestroyItself still releases the factories' contexts and clears the
     * shared lists and callbacks, but skips their onDestroy.
     */
    public void onDestroy() {
        if (mClientOptions.options) {
            mManager.onDestroy();
        } else {
            mManager.onDestroyItself();
        }
    }

    public void onShow(boolean isByOption) {
        if (mClientOptions.options) {
            mManager.onShow(isByOption);
        }
    }

    public void onHide() {
        if (mClientOptions.options) {
            mManager.onHide();
        }
    }

    public void onScrollProgressChanged(float progress) {
        if (mClientOptions.options) {
            mManager.onScrollProgressChanged(progress);
        }
    }

    /**
     * Acts only when the flag flips; an equal value keeps the old options object. Switching on
     * runs loadData, which rebuilds only if the loaded flag is clear. Switching off calls
     * onOptionClose on every factory and empties the model.
     */
    public void updateClientOptions(ClientOptions options) {
        if (options.options != mClientOptions.options) {
            mClientOptions = options;
            if (mClientOptions.options) {
                mManager.loadData();
            } else {
                mManager.onOptionClose();
            }
        }
    }

    public void onPackageChange(){
        if (mClientOptions.options) {
            mManager.onPackageChange();
        }
    }

    /**
     * Holds one mutable flag. Changing it on the object the client already holds changes gating at
     * once, without the load or close that updateClientOptions performs.
     */
    public static class ClientOptions {
        public boolean options;

        public ClientOptions(boolean options) {
            this.options = options;
        }
    }

    /**
     * The window, overlay and back-press hooks do nothing here; handleBackPressed always reports
     * the press as unhandled.
     */
    public void onAttachedToWindow(){

    }
    public void onDetachedFromWindow(){

    }
    public void hideOverlay(boolean animate){

    }

    public boolean handleBackPressed(){
        return false;
    }
}
