/*
 * Keeps a process-wide list of installed apps for search alongside a list of their component keys,
 * where index i in both describes the same app. saveData replaces both lists at once. addApp,
 * remove and update keep them aligned under a lock on the class object and call the observer after
 * each change.
 */
package com.ralsadex.android.launcher.search.app;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.UserHandle;

import java.util.ArrayList;
import java.util.List;

public class AppDataTransfer {

    /**
     * Static, so every instance shares it. After saveData it is the caller's own list, so clear
     * and remove also empty or shrink that list.
     */
    private static ArrayList<AppInfo> mApps = new ArrayList<>();

    private static List<ComponentKey> componentKeys = new ArrayList<>();

    private static AppDataTransfer mInstance;

    private AppDataTransfer() {

    }

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static AppDataTransfer getInstance() {
        if (mInstance == null) {
            mInstance = new AppDataTransfer();
        }
        return mInstance;
    }

    public ArrayList<AppInfo> getApps() {
        return mApps;
    }

    /**
     * Keeps the caller's list by reference and rebuilds componentKeys with one key per app.
     */
    public void saveData(ArrayList<AppInfo> apps) {
        AppDataTransfer.mApps = apps;
        componentKeys.clear();
        // build exists componentKey list
        for (AppInfo app : apps) {
            componentKeys.add(app.toComponentKey());
        }
    }

    public void clear() {
        synchronized (AppDataTransfer.class) {
            mApps.clear();
            componentKeys.clear();
        }
    }

    /**
     * Returns without adding or notifying when a key equal to the new app's key is already stored.
     */
    public void addApp(String title, Intent intent, ComponentName componentName, String category, String categoryGroup, Bitmap iconBitmap, UserHandle user) {
        synchronized (AppDataTransfer.class) {
            AppInfo newApp = new AppInfo(title, intent, componentName, category, categoryGroup, iconBitmap);
            newApp.user = user;
            ComponentKey componentKey = newApp.toComponentKey();

            for (ComponentKey key : componentKeys) {
                if (key.equals(componentKey)) {
                    return;
                }
            }
            // Appending to both lists together keeps index i of mApps matched to index i of
            // componentKeys, which remove and update rely on.
            mApps.add(newApp);
            componentKeys.add(componentKey);

            if (mAppContentObserver != null) {
                mAppContentObserver.appChanged(true);
            }
        }
    }

    /**
     * Finds the first equal key and drops that index from both lists. If none matches, nothing
     * changes and the observer is not called.
     */
    public void remove(ComponentName componentName, UserHandle user) {
        synchronized (AppDataTransfer.class) {
            ComponentKey componentKey = new ComponentKey(componentName, user);
            for (int i = 0; i < componentKeys.size(); i++) {
                if (componentKeys.get(i).equals(componentKey)) {
                    componentKeys.remove(i);
                    mApps.remove(i);
                    if (mAppContentObserver != null) {
                        mAppContentObserver.appChanged(true);
                    }
                    return;
                }
            }
        }
    }

    public void update(String title, ComponentName componentName, Bitmap iconBitmap, UserHandle user) {
        synchronized (AppDataTransfer.class) {
            ComponentKey componentKey = new ComponentKey(componentName, user);
            for (int i = 0; i < componentKeys.size(); i++) {
                if (componentKeys.get(i).equals(componentKey)) {
                    AppInfo appInfo = mApps.get(i);
                    // The replacement keeps the stored intent, category and category group but
                    // takes the new title and icon. As a new object, its matchWeight starts back
                    // at zero.
                    AppInfo newApp = new AppInfo(title, appInfo.intent, componentName, appInfo.category, appInfo.categoryGroup, iconBitmap);
                    newApp.user = user;
                    mApps.set(i, newApp);

                    if (mAppContentObserver != null) {
                        mAppContentObserver.appChanged(true);
                    }
                    return;
                }
            }
        }
    }


    /**
     * Only one observer is held. Setting another replaces it, and null turns notifications off.
     */
    private AppContentObserver mAppContentObserver;

    public void setAppContentObserver(AppContentObserver observer) {
        mAppContentObserver = observer;
    }

    public interface AppContentObserver {
        void appChanged(boolean changed);
    }
}
