package com.ralsadex.android.launcher.appsuggest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.ralsadex.android.launcher.AppInfo;
import com.ralsadex.android.launcher.Launcher;
import com.ralsadex.android.launcher.ModelJobsSingletons;
import com.ralsadex.android.launcher.R;
import com.ralsadex.android.launcher.TestApps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsageStatsManager;


/** M9: with usage access, the apps panel suggests the five most used apps. */
@RunWith(RobolectricTestRunner.class)
public class AppSuggestTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    @After
    public void resetSingletons() {
        ModelJobsSingletons.reset();
    }

    private void addUsage(String pkg, int launches) throws Exception {
        long now = System.currentTimeMillis();
        UsageStats stats = ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(pkg)
                .setFirstTimeStamp(now - 3_600_000).setLastTimeStamp(now - 60_000).setTotalTimeInForeground(1000).build();
        UsageStats.class.getField("mAppLaunchCount").setInt(stats, launches);
        shadowOf((UsageStatsManager) mContext.getSystemService(Context.USAGE_STATS_SERVICE))
                .addUsageStats(UsageStatsManager.INTERVAL_BEST, stats);
    }

    @Test
    public void drawerSuggestsTheMostUsedApps() throws Exception {
        TestApps.installDefaultWorkspaceApps(mContext);
        shadowOf((AppOpsManager) mContext.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, mContext.getApplicationInfo().uid, mContext.getPackageName(),
                AppOpsManager.MODE_ALLOWED);
        String[] used = {"com.android.music", "com.android.dialer", "com.android.camera2", "com.android.settings",
                "com.android.calendar", "com.android.contacts"};
        for (int i = 0; i < used.length; i++) {
            addUsage(used[i], 20 - i);
        }
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        TestApps.waitForModel();
        AppSuggestGroupView row = launcher.findViewById(R.id.all_apps_suggest);
        for (int i = 0; i < 500 && row.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        StringBuilder suggested = new StringBuilder();
        for (int i = 0; i < row.getChildCount(); i++) {
            suggested.append(((AppInfo) row.getChildAt(i).getTag()).componentName.getPackageName()).append(' ');
        }
        assertEquals("com.android.music com.android.dialer com.android.camera2 com.android.settings com.android.calendar",
                suggested.toString().trim());
    }
}
