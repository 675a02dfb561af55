package com.ralsadex.android.launcher.appsuggest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Looper;

import com.ralsadex.android.launcher.AppInfo;
import com.ralsadex.android.launcher.Launcher;
import com.ralsadex.android.launcher.ModelJobsSingletons;
import com.ralsadex.android.launcher.TestApps;
import com.ralsadex.android.launcher.util.PackageUserKey;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** M9: with usage access, the suggestions are the five most used apps. */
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
    public void suggestionsAreTheMostUsedApps() throws Exception {
        TestApps.installDefaultWorkspaceApps(mContext);
        Robolectric.buildActivity(Launcher.class).setup();
        TestApps.waitForModel();
        shadowOf((AppOpsManager) mContext.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, mContext.getApplicationInfo().uid, mContext.getPackageName(),
                AppOpsManager.MODE_ALLOWED);
        String[] used = {"com.android.music", "com.android.dialer", "com.android.camera2", "com.android.settings",
                "com.android.calendar", "com.android.contacts"};
        for (int i = 0; i < used.length; i++) {
            addUsage(used[i], 20 - i);
        }

        final List<List<AppInfo>> heard = new ArrayList<>();
        AppSuggestManager manager = AppSuggestManager.getInstance(mContext);
        manager.addSuggestListChangedListener(new AppSuggestManager.SuggestAppListChangedListener() {
            public void onSuggestAppListChange(List<AppInfo> list) {
                heard.add(new ArrayList<>(list));
            }

            public void onSuggestsAppBadgeChanged(Set<PackageUserKey> updatedBadges) {
            }
        });
        manager.updateDataAndUiNow();
        for (int i = 0; i < 500 && (heard.isEmpty() || heard.get(heard.size() - 1).isEmpty()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        StringBuilder suggested = new StringBuilder();
        for (AppInfo app : manager.getSuggestApps()) {
            suggested.append(app.componentName.getPackageName()).append(' ');
        }
        assertEquals("com.android.music com.android.dialer com.android.camera2 com.android.settings com.android.calendar",
                suggested.toString().trim());
        assertEquals(5, heard.get(heard.size() - 1).size());
    }
}
