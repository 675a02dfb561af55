/*
 * Orders apps by last update time, taken from the package manager and stored on each AppInfo,
 * breaking ties with the inherited AppInfoComparator order. updateInstallTimeOfApps fills
 * lastUpdateTime and firstInstallTime for qualifying entries, and updateInstallTimeOfAll runs it
 * over the model's full app list. The constructor loads synchronously once its fields are set,
 * besides the asynchronous load the base constructor queues.
 */
package com.ralsadex.android.launcher.mode;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ralsadex.android.launcher.AllAppsList;
import com.ralsadex.android.launcher.AppInfo;
import com.ralsadex.android.launcher.LauncherAppState;
import com.ralsadex.android.launcher.Utilities;

import java.util.ArrayList;
import java.util.List;

public class AppInfoUpdateTimeComparator extends AppInfoSortTypeComparator {
    private AllAppsList mAllAppsList;
    private PackageManager mPackageManager;
    private final NumberComparator mNumberComparator = new NumberComparator();

    public AppInfoUpdateTimeComparator(Context context) {
        super(context);
        mAllAppsList = LauncherAppState.getInstance(context).getModel().getAllAppList();
        mPackageManager = context.getPackageManager();
        // Runs on the constructing thread and does not notify listeners, unlike a load through
        // updateData.
        updateInstallTimeOfAll();
    }

    @Override
    public int compare(AppInfo a, AppInfo b) {
        int result = mNumberComparator.compare(a.getLastUpdateTime(), b.getLastUpdateTime());
        if (result != 0) {
            return result;
        }
        return super.compare(a, b);
    }

    @Override
    public void updateInstallTimeOfAll() {
        // mAllAppsList can still be null if the base constructor's queued load reaches this before
        // the field is assigned; that load then only toggles isDataUpdated.
        if (mAllAppsList != null) {
            updateInstallTimeOfApps(mAllAppsList.data);
        }
    }

    @Override
    public void updateInstallTimeOfApps(List<AppInfo> appinfoList) {
        isDataUpdated =false;
        if (appinfoList != null  && !appinfoList.isEmpty()) {
            // Iterates a copy so the loop is independent of later changes to the caller's list,
            // while the AppInfo objects themselves are shared and updated in place.
            List<AppInfo> infosList = new ArrayList<>(appinfoList);
            if (Utilities.ATLEAST_NOUGAT) {
                infosList.forEach(info -> {
                    // Entries with any other isSystemApp value, and packages the lookup cannot
                    // find, keep whatever times they already hold, and the loop moves on.
                    if (info.isSystemApp == 2) {// only third party app
                        try {
                            PackageInfo packageInfo = mPackageManager.getPackageInfo(info.componentName.getPackageName(),
                                    PackageManager.GET_UNINSTALLED_PACKAGES);
                            info.lastUpdateTime = packageInfo.lastUpdateTime;
                            info.firstInstallTime = packageInfo.firstInstallTime;
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                for (AppInfo info : infosList) {
                    if (info.isSystemApp == 2) {// only third party app
                        try {
                            PackageInfo packageInfo = mPackageManager.getPackageInfo(info.componentName.getPackageName(),
                                    PackageManager.GET_UNINSTALLED_PACKAGES);
                            info.lastUpdateTime = packageInfo.lastUpdateTime;
                            info.firstInstallTime = packageInfo.firstInstallTime;
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        isDataUpdated = true;
    }
}
