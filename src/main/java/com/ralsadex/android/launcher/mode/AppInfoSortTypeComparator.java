/*
 * Base for comparators whose ordering depends on data loaded off the main thread. updateData runs
 * the subclass hooks on the shared thread-pool executor, clearing isDataUpdated before and setting
 * it after, then posts onSortDataUpdated to the registered listeners on the main looper.
 * scheduleRefreshData delays a full reload through the same main handler. Both hooks do nothing
 * here, so subclasses supply the loading.
 */
package com.ralsadex.android.launcher.mode;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ralsadex.android.launcher.AppInfo;
import com.ralsadex.android.launcher.Utilities;
import com.ralsadex.android.launcher.allapps.AppInfoComparator;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

public class AppInfoSortTypeComparator extends AppInfoComparator implements SortDataCallBack {
  protected boolean isDataUpdated = false;
  static final Executor mExecutor = Utilities.THREAD_POOL_EXECUTOR;
  static final Handler sMainHanlder = new Handler(Looper.getMainLooper());
  protected Context mContext;

  /**
   * A HashSet, so adding the same listener twice keeps one entry and callback order is
   * unspecified.
   */
  Set<OnSortDataUpdateListener> listenerSet = new HashSet<>();

  public AppInfoSortTypeComparator(Context context) {
    super(context);
    mContext = context;

    // isDataUpdated is still false here, so a load is always queued; because updateData can be
    // overridden, a subclass version may run before that subclass's constructor has assigned its
    // own fields.
    if (!isDataUpdated()) {
      updateData();
    }
  }

  @Override
  public boolean isDataUpdated() {
    return isDataUpdated;
  }

  @Override
  public void updateData() {
    updateData(null);
  }

  @Override
  public void updateData(List<AppInfo> appinfoList) {
    mExecutor.execute(() -> {
      isDataUpdated = false;
      // A null list means reload every app; otherwise only the given apps are refreshed.
      if (appinfoList == null) {
        updateInstallTimeOfAll();
      } else {
        updateInstallTimeOfApps(appinfoList);
      }
      isDataUpdated = true;

      notifyListener();
    });
  }

  public void notifyListener() {
    // Listeners are always invoked on the main thread, whatever thread the load finished on.
    sMainHanlder.post(() -> {
      if (!listenerSet.isEmpty()) {
        if (Utilities.ATLEAST_NOUGAT) {
          listenerSet.forEach(listener -> listener.onSortDataUpdated());
        } else {
          for (OnSortDataUpdateListener listener : listenerSet) {
            listener.onSortDataUpdated();
          }
        }
      }
    });
  }

  @Override
  public void addOnSortDataUpdateListener(OnSortDataUpdateListener listener) {
    listenerSet.add(listener);
  }

  public void removeOnSortDataUpdateListener(OnSortDataUpdateListener listener) {
    listenerSet.remove(listener);
  }

  @Override
  public void clearOnSortDataUpdateListener() {
    listenerSet.clear();
  }

  @Override
  public void scheduleRefreshData(long timeAfterMillis) {
    if (sMainHanlder != null) {
      // The delayed task calls the no-argument updateData, which in turn hands the work to
      // mExecutor.
      sMainHanlder.postDelayed(() -> updateData(), timeAfterMillis);
    }
  }

  @Override
  public void updateInstallTimeOfAll() {
    // Do Nothing
  }

  @Override
  public void updateInstallTimeOfApps(List<AppInfo> appinfoList) {
    // Do Nothing
  }
}
