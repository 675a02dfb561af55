/*
 * Declares what a source of app sort data offers: checking and refreshing its data for some apps
 * or all, refreshing install times, scheduling a delayed refresh and registering listeners for
 * updates.
 */
package com.ralsadex.android.launcher.mode;

import com.ralsadex.android.launcher.AppInfo;

import java.util.List;

public interface SortDataCallBack{

    boolean isDataUpdated();

    void updateData(List<AppInfo> appInfoList);

    void updateData();

    void updateInstallTimeOfApps(List<AppInfo> appInfoList);

    void updateInstallTimeOfAll();

    void clearOnSortDataUpdateListener();

    void addOnSortDataUpdateListener(OnSortDataUpdateListener callback);

    void scheduleRefreshData(long delay);

    interface OnSortDataUpdateListener{
        void onSortDataUpdated();
    }

}
