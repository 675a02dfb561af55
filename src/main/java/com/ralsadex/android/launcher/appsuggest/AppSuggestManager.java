/*
 * Keeps a short list of suggested apps, built from the launcher's full app list by dropping
 * input-method packages and disabled apps, sorting by a usage comparator and keeping the first
 * five. A single instance watches a shared-preference switch and the usage-stats app-op, and both
 * feed a cached static enabled flag that gates every rebuild and every read of the list. Rebuilds
 * run on a shared thread pool. Listener notifications run on the main looper through one runnable
 * that re-posts itself for the next hour boundary. Usage data is refreshed once at start and then
 * again each time a self-rescheduling task fires.
 */
package com.ralsadex.android.launcher.appsuggest;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.ralsadex.android.launcher.AppInfo;
import com.ralsadex.android.launcher.LauncherAppState;
import com.ralsadex.android.launcher.R;
import com.ralsadex.android.launcher.Utilities;
import com.ralsadex.android.launcher.compat.CalendarCompat;
import com.ralsadex.android.launcher.mode.AppInfoUsageComparator;
import com.ralsadex.android.launcher.mode.SortDataCallBack;
import com.ralsadex.android.launcher.mode.SortTypeManager;
import com.ralsadex.android.launcher.util.PackageUserKey;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.stream.Collectors;

public class AppSuggestManager
        implements SharedPreferences.OnSharedPreferenceChangeListener, SortDataCallBack.OnSortDataUpdateListener {
    /**
     * Upper bound on the suggestion list size; the list is shorter when fewer apps pass the
     * filter.
     */
    public static final int SUGGEST_APP_LIST_COUNT = 5;
    private static final String TAG = "AppSuggestManager";
    /**
     * Every listener callback is posted here, so listeners always run on the main thread.
     */
    protected static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private static final Executor mExecutor = Utilities.THREAD_POOL_EXECUTOR;

    private static AppSuggestManager sInstance;

    /**
     * Synchronized so concurrent first calls create only one instance; it keeps the application
     * context rather than the caller's context.
     */
    public static synchronized AppSuggestManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AppSuggestManager(context.getApplicationContext());
        }
        return sInstance;
    }

    private static CalendarCompat sCalendar;

    /**
     * Optional early setup; getCalendar performs the same setup lazily on first use.
     */
    public static void initAppSuggestManager() {
        sCalendar = CalendarCompat.getInstance();
    }

    private static CalendarCompat getCalendar() {
        if (sCalendar == null) initAppSuggestManager();
        return sCalendar;
    }

    private Context mContext;
    private LauncherAppState mAppState;
    private SortTypeManager mSortTypeManager;

    private AppInfoUsageComparator mAppInfoUsageComparator;

    private AlertDialog mUsagePermissionDialog;

    /**
     * Never reassigned in this class, so the V1 path is the one always taken.
     */
    private boolean isSuggestEnginV1 = true;

    /**
     * After notifying listeners it re-posts itself for the next hour boundary, so it keeps firing
     * hourly until removeUiUpdateNotify removes it.
     */
    private Runnable uiUpdateCallBack = () -> {
        notifySuggestListChanged();
        notifyUiUpdate(getTimeMillisNextUpdateUi());
    };

    /**
     * Null means not yet computed; the preference listener and the app-op watcher overwrite it
     * whenever either input changes.
     */
    private static Boolean sIsAppSuggestedEnabled;
    /**
     * Volatile so a list swapped in on a pool thread is visible to main-thread readers.
     */
    private static volatile List<AppInfo> SUGGEST_APP_LIST_V1 = new ArrayList<>();

    /**
     * Cleared and refilled before each rebuild, so apps that provide an input method are never
     * suggested.
     */
    private final static Set<String> INPUT_METHOD_PKG_SET = new HashSet<>();

    /**
     * Confirm callbacks wait here after the user opens usage access settings, and are drained when
     * the app-op changes.
     */
    private Queue<Runnable> usageAccessCallbackList = new ArrayDeque<>();

    private Set<SuggestAppListChangedListener> suggestAppListChangedListenerSet = new HashSet<>();

    // Set when the user opens the usage access settings from the permission dialog
    private boolean isClickGrant;

    /**
     * Registers the preference listener and the usage-stats app-op watcher; the watcher drains
     * queued callbacks, recomputes the enabled flag and triggers an immediate refresh.
     */
    private AppSuggestManager(Context context) {
        mContext = context;

        mAppState = LauncherAppState.getInstance(mContext);
        mSortTypeManager = SortTypeManager.getInstance(mContext);
        SharedPreferences sp = Utilities.getPrefs(context);
        sp.registerOnSharedPreferenceChangeListener(this);
        AppOpsManager appOpsManager = (AppOpsManager) (context.getSystemService(Context.APP_OPS_SERVICE));
        appOpsManager.startWatchingMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                context.getPackageName(), new AppOpsManager.OnOpChangedListener() {
                    @Override
                    public void onOpChanged(String op, String packageName) {
                        // Polling under the lock until the queue is empty runs each queued
                        // callback exactly once, even if several grant requests were queued.
                        if (TextUtils.equals(packageName, mContext.getPackageName())
                                && (isAppSuggestedEnabled(mContext) || isClickGrant)) {
                            synchronized (usageAccessCallbackList) {
                                while (!usageAccessCallbackList.isEmpty()) {
                                    usageAccessCallbackList.poll().run();
                                }
                            }
                        }
                        // Following a grant that came from the dialog, the preference is forced on
                        // and isClickGrant is cleared, so later op changes do not rewrite the
                        // preference.
                        if (hasUsageAccessPermission(context)) {
                            if (isClickGrant) {
                                Utilities.getPrefs(context).edit().putBoolean(
                                        "pref_display_suggest_apps", true)
                                        .apply();
                                isClickGrant = false;
                            }
                            sIsAppSuggestedEnabled =
                                    Utilities.getPrefs(context).getBoolean(
                                            "pref_display_suggest_apps", true);
                        } else {
                            sIsAppSuggestedEnabled = false;
                            // Fall back from usage sort order to the default one
                            if (mSortTypeManager.getSortType(context) == 2) {
                                mSortTypeManager.changeSortType(0, context);
                            }
                        }
                        updateDataAndUiNow();
                    }
                });
    }

    /**
     * Lazily caches the result; both the preference (default true) and usage access are required.
     */
    public static boolean isAppSuggestedEnabled(Context context) {
        if (sIsAppSuggestedEnabled == null) {
            sIsAppSuggestedEnabled = Utilities.getPrefs(context).getBoolean("pref_display_suggest_apps", true) &&
                    hasUsageAccessPermission(context);
        }
        return sIsAppSuggestedEnabled;
    }

    /**
     * MODE_ALLOWED gives true and MODE_IGNORED gives false whatever the manifest permission says;
     * only MODE_DEFAULT consults the granted permission.
     */
    public static boolean hasUsageAccessPermission(Context context) {
        AppOpsManager appOpsManager = (AppOpsManager) (context.getSystemService(Context.APP_OPS_SERVICE));
        int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                context.getApplicationInfo().uid, context.getPackageName());
        // When the app op is in its default mode, the granted permission decides.
        return mode == AppOpsManager.MODE_ALLOWED || (mode == AppOpsManager.MODE_DEFAULT
                && context.checkPermission(Manifest.permission.PACKAGE_USAGE_STATS,
                Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Shows at most one dialog at a time; the positive button opens usage access settings and
     * queues confirmCallBack, and any other way of closing it runs cancelCallBack.
     */
    public void askUserToGrantUsageAccessPermission(final Context context, String appInfo,
                                                    final Runnable confirmCallBack, final Runnable cancelCallBack) {
        if (mUsagePermissionDialog != null && mUsagePermissionDialog.isShowing()) {
            // A dialog whose window is already gone can throw here, so the exception is ignored.
            try {
                mUsagePermissionDialog.dismiss();
            } catch (IllegalArgumentException e) {
            }
        }
        // Reset so an earlier grant click cannot suppress the cancel callback of this dialog.
        isClickGrant = false;
        AlertDialog.Builder builder = new AlertDialog.Builder(context,
                R.style.launcher_alerts_dialog);
        builder.setMessage(context.getString(R.string.usage_access_reason, appInfo,
                context.getString(R.string.app_name)));
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.usage_access_dialog_positive,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Set before the dialog auto-dismisses after the click, so the dismiss
                        // listener sees it and skips the cancel callback.
                        isClickGrant = true;
                        Intent intent = new Intent(
                                Settings.ACTION_USAGE_ACCESS_SETTINGS);
                        context.startActivity(intent);
                        synchronized (usageAccessCallbackList) {
                            usageAccessCallbackList.add(confirmCallBack);
                        }
                    }
                });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs for the negative button, back, outside touch, or the dialog being replaced
                // by a later call.
                if (cancelCallBack != null && !isClickGrant) {
                    cancelCallBack.run();
                }
            }
        });
        mUsagePermissionDialog = builder.create();
        mUsagePermissionDialog.show();
    }

    /**
     * Listens for changes to shared prefs and updates the suggest apps switch accordingly.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Unlike the other reads, this uses false as the default. An immediate UI update tells
        // listeners at once, so an empty list is delivered when switched off.
        if ("pref_display_suggest_apps".equals(key)) {
            sIsAppSuggestedEnabled =
                    prefs.getBoolean(key, false) && hasUsageAccessPermission(mContext);
            notifyUiUpdate(0);
            // The list is not built while suggestions are off, so turning them on builds it.
            updateSuggestList();
        }
    }

    /**
     * Returns a fresh empty list while suggestions are disabled.
     */
    public List<AppInfo> getSuggestApps() {
        if (!isAppSuggestedEnabled(mContext)) {
            return new ArrayList<AppInfo>();
        }
        if (isSuggestEnginV1) {
            // Returns the shared static list itself, not a copy; a rebuild replaces it rather
            // than changing it.
            return SUGGEST_APP_LIST_V1;
        } else {
            return new ArrayList<AppInfo>();
        }
    }

    public void addSuggestListChangedListener(SuggestAppListChangedListener listener) {
        suggestAppListChangedListenerSet.add(listener);
    }

    public void removeSuggestListChangedListener(SuggestAppListChangedListener listener) {
        suggestAppListChangedListenerSet.remove(listener);
    }

    /**
     * Called from uiUpdateCallBack, so it runs on the main thread.
     */
    private void notifySuggestListChanged() {
        List<AppInfo> list = getSuggestApps();
        for (SuggestAppListChangedListener listener : suggestAppListChangedListenerSet) {
            listener.onSuggestAppListChange(list);
        }
    }

    public void notifySuggestAppsBadgeChange(final Set<PackageUserKey> packageUserKeys) {
        sMainHandler.post(() -> {
            for (SuggestAppListChangedListener listener : suggestAppListChangedListenerSet) {
                listener.onSuggestsAppBadgeChanged(packageUserKeys);
            }
        });
    }

    /**
     * Registered on the usage comparator, so the list is rebuilt whenever its sort data changes.
     */
    @Override
    public void onSortDataUpdated() {
        updateSuggestList();
    }

    /**
     * Runs on a pool thread. The model's list is shallow-cloned so filtering and sorting never
     * reorder the model's own list; both branches apply the same filter.
     */
    private void updateSuggestListInternalV1() {
        // update input method info
        updateInputMethodListInternal();
        ArrayList<AppInfo> allApps =
                (ArrayList<AppInfo>) mAppState.getModel().getAllAppList().data.clone();
        List<AppInfo> filterList;
        if (Utilities.ATLEAST_NOUGAT) {
            filterList =
                    allApps.stream().filter(info -> {
                        if (info != null &&
                                !INPUT_METHOD_PKG_SET.contains(info.componentName
                                        .getPackageName())
                                && !info.isDisabled()
                                ) {
                            return true;
                        }
                        return false;
                    }).collect(Collectors.toList());
        } else {
            filterList = new ArrayList<AppInfo>();
            // Remove input method app here.
            for (AppInfo appInfo : allApps) {
                if (appInfo != null &&
                        !INPUT_METHOD_PKG_SET.contains(appInfo.componentName
                                .getPackageName())
                        && !appInfo.isDisabled()
                        ) {
                    filterList.add(appInfo);
                }
            }
        }

        // Fetched lazily and registered once; onDestroy clears it so the next rebuild registers
        // again.
        if (mAppInfoUsageComparator == null) {
            mAppInfoUsageComparator = (AppInfoUsageComparator) mSortTypeManager
                    .getComparator(2);
            if (mAppInfoUsageComparator != null) {
                mAppInfoUsageComparator.addOnSortDataUpdateListener(this);
            }
        }
        Collections.sort(filterList, mAppInfoUsageComparator);
        int length = filterList.size();
        // With 12 apps passing the filter, length becomes 5; with 3 apps, it stays 3.
        length = length >= SUGGEST_APP_LIST_COUNT ? SUGGEST_APP_LIST_COUNT : length;
        // Readers holding the previous list keep an unchanged snapshot, since the field is
        // replaced rather than modified.
        SUGGEST_APP_LIST_V1 = new ArrayList<>(filterList.subList(0, length));
    }

    /**
     * Clearing and refilling happen under the set's lock so no reader sees a half-built set.
     */
    private synchronized void updateInputMethodListInternal() {
        synchronized (INPUT_METHOD_PKG_SET) {
            INPUT_METHOD_PKG_SET.clear();
            InputMethodManager inputMethodManager = (InputMethodManager) mContext
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            List<InputMethodInfo> inputMethodInfos = inputMethodManager
                    .getInputMethodList();
            if (Utilities.ATLEAST_NOUGAT) {
                INPUT_METHOD_PKG_SET.addAll(inputMethodInfos.stream().filter(Objects::nonNull)
                        .map(InputMethodInfo::getPackageName).collect(Collectors.toSet()));
            } else {
                for (InputMethodInfo info : inputMethodInfos) {
                    if (null != info) {
                        INPUT_METHOD_PKG_SET.add(info.getPackageName());
                    }
                }
            }
        }
    }

    /**
     * Asks the usage comparator to refresh its data through updateInstallTimeOfAll, fetching and
     * registering it first if needed.
     */
    private void updateUsageDataInternal() {
        if (isSuggestEnginV1) {
            if (mAppInfoUsageComparator == null) {
                mAppInfoUsageComparator = (AppInfoUsageComparator) mSortTypeManager
                        .getComparator(2);
                if (mAppInfoUsageComparator != null) {
                    mAppInfoUsageComparator.addOnSortDataUpdateListener(this);
                }
            }
            mAppInfoUsageComparator.updateInstallTimeOfAll();
        }
    }

    /**
     * Delay until the next whole hour of the day: at 10:15 the value is 36,900,000 ms, the
     * remainder modulo 3,600,000 is 900,000, giving 2,700,000 ms (45 minutes); exactly on the hour
     * gives a full hour.
     */
    private long getTimeMillisNextUpdateUi() {
        CalendarCompat calendar = getCalendar();
        calendar.setTimeInMillis(System.currentTimeMillis());
        return AlarmManager.INTERVAL_HOUR - calendar.getMilliSecondsInDay()
                % AlarmManager.INTERVAL_HOUR;
    }

    /**
     * A full day minus the milliseconds already in the day: at 18:00 that is 86,400,000 −
     * 64,800,000 = 21,600,000 ms.
     */
    private long getTimeMillisNextUpdateData() {
        CalendarCompat calendar = getCalendar();
        calendar.setTimeInMillis(System.currentTimeMillis());
        return AlarmManager.INTERVAL_DAY - calendar.getMilliSecondsInDay();
    }

    public void updateDataAndUiNow() {
        scheduleDataUpdate(0);
    }

    /**
     * The enabled check runs inside the pool task, so it sees the flag as of execution time, not
     * as of the call.
     */
    public void updateSuggestList() {
        mExecutor.execute(() -> {
            if (isSuggestEnginV1 && isAppSuggestedEnabled(mContext)) {
                updateSuggestListInternalV1();
                notifyUiUpdate(0L);
            }
        });
    }

    /**
     * Posts to the main handler for the delay, then hops to the pool. Each run schedules its next
     * run before rebuilding the list, so the cycle continues.
     */
    private void scheduleDataUpdate(long delay) {
        sMainHandler.postDelayed(() -> mExecutor.execute(() -> {
            updateUsageDataInternal();
            scheduleDataUpdate(getTimeMillisNextUpdateData());
            updateSuggestList();
        }), delay);
    }

    /**
     * Both callbacks are invoked on the main thread.
     */
    public interface SuggestAppListChangedListener {
        void onSuggestAppListChange(List<AppInfo> appInfoList);

        void onSuggestsAppBadgeChanged(Set<PackageUserKey> updatedBadges);
    }

    /**
     * Stops the hourly refresh loop until the next notifyUiUpdate call posts it again.
     */
    public void removeUiUpdateNotify() {
        sMainHandler.removeCallbacks(uiUpdateCallBack);
    }

    /**
     * Posts immediately without removing a pending delayed post of the same runnable.
     */
    public void notifyUiUpdate(){
        sMainHandler.post(uiUpdateCallBack);
    }

    /**
     * Removing first leaves a single pending post from this path, replacing any earlier delay.
     */
    private void notifyUiUpdate(long delay) {
        sMainHandler.removeCallbacks(uiUpdateCallBack);
        sMainHandler.postDelayed(uiUpdateCallBack, delay);
    }

    /**
     * Detaches this instance from the comparator and dismisses the dialog; a later rebuild
     * re-registers with the comparator.
     */
    public void onDestroy() {
        if (mAppInfoUsageComparator != null) {
            mAppInfoUsageComparator.clearOnSortDataUpdateListener();
            mAppInfoUsageComparator = null;
        }
        if (mUsagePermissionDialog != null) {
            mUsagePermissionDialog.dismiss();
            mUsagePermissionDialog = null;
        }
    }
}
