/*
 * Orders apps by how often and how long they were used over the past week, from UsageStatsManager
 * data aggregated per package name. A load queries the stats on the shared executor, swaps the
 * whole map into appUsageList, notifies listeners and posts a delayed reload timed by
 * getTimeMillisNextRefresh, so each load schedules the next. compare ranks by launch count, then
 * by foreground time per launch, then by the inherited AppInfoComparator order.
 */
package com.ralsadex.android.launcher.mode;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.text.format.DateUtils;

import com.ralsadex.android.launcher.AppInfo;
import com.ralsadex.android.launcher.compat.CalendarCompat;

import java.util.Map;

public class AppInfoUsageComparator extends AppInfoSortTypeComparator {
    UsageStatsManager mUsageStatsManager;

    Map<String, UsageStats> appUsageList;

    protected final NumberComparator mNumberComparator = new NumberComparator();

    public AppInfoUsageComparator (Context context) {
        super(context);
        mUsageStatsManager = (UsageStatsManager)context.getSystemService(Context.USAGE_STATS_SERVICE);

        // The base constructor already queued a load, which may have run the override before
        // mUsageStatsManager was assigned; this queues another.
        updateData();
    }

    public UsageStats getAppUsageData (String packageName) {
        // Null before the first load finishes, or for a package with no entry in the queried
        // window.
        return appUsageList != null ? appUsageList.get(packageName) : null;
    }

    @Override
    public int compare(AppInfo launch1, AppInfo launch2) {
        UsageStats u1 = getAppUsageData(launch1.componentName.getPackageName());
        UsageStats u2 = getAppUsageData(launch2.componentName.getPackageName());
        int t1Forground = u1 == null ? 0 : (int)u1.getTotalTimeInForeground();
        int t2Forground = u2 == null ? 0 : (int)u2.getTotalTimeInForeground();

        int l1Count = getLaunchedCount(u1);
        int l2Count = getLaunchedCount(u2);
        // Turns total foreground time into time per launch: 60000 ms over 4 launches gives 15000;
        // with zero launches the total is kept as is.
        t1Forground = l1Count == 0 ? t1Forground : (t1Forground / l1Count);
        t2Forground = l2Count == 0 ? t2Forground : (t2Forground / l2Count);

        int result = mNumberComparator.compare(l1Count, l2Count);
        if (result != 0) {
            return result;
        }
        result = mNumberComparator.compare(t1Forground, t2Forground);
        if (result != 0) {
            return result;
        }

        return super.compare(launch1, launch2);
    }
    /**
     * Returns 0 for null stats or when the field cannot be read.
     */
    public int getLaunchedCount (UsageStats u) {
        if (u != null) {
            try {
                // hidden field, read via reflection
                return UsageStats.class.getField("mAppLaunchCount").getInt(u);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        return 0;
    }
    //获取距离当天结束的毫秒值
    private long getTimeMillisNextRefresh(){
        CalendarCompat statsCal = CalendarCompat.getInstance();
        statsCal.setTimeInMillis(System.currentTimeMillis());
        //获取从零点到当前时刻的毫秒值
        long diffTime = statsCal.getMilliSecondsInDay();
        //一天的毫秒值是24*60*60*1000=86400000
        return (86400000-diffTime);
    }

    @Override
    public void updateData() {
        // Replaces the base load, so a refresh always reloads every app's stats; the listeners hear of
        // it as they do of the base load.
        mExecutor.execute(() -> {
            // Only the no-argument path is replaced; updateData(List) with a non-null list still
            // goes through the base, whose updateInstallTimeOfApps does nothing here.
            updateInstallTimeOfAll();
            notifyListener();
        });
    }

    @Override
    public void updateInstallTimeOfAll() {
        isDataUpdated = false;
        super.updateInstallTimeOfAll();
        // Looked up again because this may run, through the base constructor's load, before the
        // constructor set the field; mContext is already set by then.
        if (null == mUsageStatsManager) {
            mUsageStatsManager = (UsageStatsManager)mContext.getSystemService(Context.USAGE_STATS_SERVICE);
        }
        long nowTime = System.currentTimeMillis();
        Map<String, UsageStats> usageStatsMap = mUsageStatsManager.queryAndAggregateUsageStats(getTimeMillisOfWeekAgo(nowTime), nowTime);
        appUsageList = usageStatsMap;
        isDataUpdated = true;

        // schedule a new refresh data.
        scheduleRefreshData(getTimeMillisNextRefresh());
    }

    private long getTimeMillisOfWeekAgo(long nowTime) {
        return nowTime - DateUtils.WEEK_IN_MILLIS;
    }
}
