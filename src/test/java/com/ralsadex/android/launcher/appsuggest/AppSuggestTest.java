/*
 * Runs the launcher with the default workspace apps installed, and with usage statistics and the
 * usage access app-op set through shadows, then watches the apps panel's row of suggestions. The
 * settings switch for suggestions is found through TestApps and clicked. The row's visibility is
 * polled because suggestions are loaded off the main thread. Singletons are cleared before and
 * after every test, so no manager's cached enabled flag or suggestion list passes from one test to
 * the next.
 */
package com.ralsadex.android.launcher.appsuggest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Switch;

import com.ralsadex.android.launcher.AppInfo;
import com.ralsadex.android.launcher.Launcher;
import com.ralsadex.android.launcher.ProcessSingletons;
import com.ralsadex.android.launcher.R;
import com.ralsadex.android.launcher.SettingsActivity;
import com.ralsadex.android.launcher.TestApps;
import com.ralsadex.android.launcher.Utilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowUsageStatsManager;


/** With usage access, the apps panel suggests the five most used apps; its switch on the settings list. */
@RunWith(RobolectricTestRunner.class)
public class AppSuggestTest {

    /**
     * The application context, used both to shape the shadows and to reach the preferences. Each
     * test instance reads it afresh.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * Resetting both before and after each test also waits for the shared pool, so background work
     * from one test never reads shadows of the next.
     */
    @Before
    @After
    public void resetSingletons() {
        ProcessSingletons.reset();
    }

    /**
     * One stats record per package: first used an hour ago, last used a minute ago, one second in
     * the foreground. The launch count is set by reflection on the public field mAppLaunchCount,
     * and the order of suggestions is expected to follow it.
     */
    private void addUsage(String pkg, int launches) throws Exception {
        long now = System.currentTimeMillis();
        UsageStats stats = ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(pkg)
                .setFirstTimeStamp(now - 3_600_000).setLastTimeStamp(now - 60_000).setTotalTimeInForeground(1000).build();
        UsageStats.class.getField("mAppLaunchCount").setInt(stats, launches);
        shadowOf((UsageStatsManager) mContext.getSystemService(Context.USAGE_STATS_SERVICE))
                .addUsageStats(UsageStatsManager.INTERVAL_BEST, stats);
    }

    /**
     * Sets the usage-stats app-op for this app's own uid and package, which is the check for usage
     * access. MODE_IGNORED leaves access missing.
     */
    private void setUsageAccess(int mode) {
        shadowOf((AppOpsManager) mContext.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, mContext.getApplicationInfo().uid, mContext.getPackageName(), mode);
    }

    /**
     * Polls up to 2000 times, 10 ms apart, about 20 seconds in all, idling the main looper each
     * round so results posted by background work get applied. The final assert reports the
     * visibility the row ended with.
     */
    private static void waitFor(View row, int visibility) throws Exception {
        for (int i = 0; i < 2000 && row.getVisibility() != visibility; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(visibility, row.getVisibility());
    }

    /** Starts the launcher; its apps panel's row of suggested apps. */
    private static <T extends View> T startForSuggestRow() throws Exception {
        // The view type is whatever the caller assigns, so a wrong type fails at that assignment.
        // The model's work is drained before the row is looked up.
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        TestApps.waitForModel();
        return launcher.findViewById(R.id.all_apps_suggest);
    }

    @Test
    public void drawerSuggestsTheMostUsedApps() throws Exception {
        TestApps.installDefaultWorkspaceApps(mContext);
        setUsageAccess(AppOpsManager.MODE_ALLOWED);
        String[] used = {"com.android.music", "com.android.dialer", "com.android.camera2", "com.android.settings",
                "com.android.calendar", "com.android.contacts"};
        // Six packages get 20 down to 15 launches. Only the five most launched are expected, so
        // contacts, with 15, drops out.
        for (int i = 0; i < used.length; i++) {
            addUsage(used[i], 20 - i);
        }
        AppSuggestGroupView row = startForSuggestRow();
        waitFor(row, View.VISIBLE);

        StringBuilder suggested = new StringBuilder();
        // Each child's tag is its AppInfo, read in display order, so the string checks both which
        // apps appear and their order.
        for (int i = 0; i < row.getChildCount(); i++) {
            suggested.append(((AppInfo) row.getChildAt(i).getTag()).componentName.getPackageName()).append(' ');
        }
        assertEquals("com.android.music com.android.dialer com.android.camera2 com.android.settings com.android.calendar",
                suggested.toString().trim());

        // the settings list's switch hides the row and shows it again
        Switch suggest = TestApps.settingsSwitch(R.string.suggest_apps_title);
        // With access granted and no stored preference, the switch starts checked.
        assertTrue(suggest.isChecked());
        suggest.performClick();
        waitFor(row, View.GONE);
        suggest.performClick();
        waitFor(row, View.VISIBLE);
    }

    @Test
    public void suggestionsTurnedOnAfterAStartWithoutThemShowTheRow() throws Exception {
        TestApps.installDefaultWorkspaceApps(mContext);
        setUsageAccess(AppOpsManager.MODE_ALLOWED);
        addUsage("com.android.music", 5);
        // Turning the preference off before start makes the launcher begin without suggestions, so
        // the later click must build and show the row while it runs.
        Utilities.getPrefs(mContext).edit().putBoolean("pref_display_suggest_apps", false).commit();
        View row = startForSuggestRow();
        Switch suggest = TestApps.settingsSwitch(R.string.suggest_apps_title);
        assertFalse(suggest.isChecked());
        suggest.performClick();
        waitFor(row, View.VISIBLE);
    }

    @Test
    public void turningSuggestionsOnWithoutUsageAccessAsksForItFirst() throws Exception {
        TestApps.installDefaultWorkspaceApps(mContext);
        // Without usage access the switch starts off, and each click first asks through a dialog.
        setUsageAccess(AppOpsManager.MODE_IGNORED);
        View row = startForSuggestRow();
        Switch suggest = TestApps.settingsSwitch(R.string.suggest_apps_title);
        assertFalse(suggest.isChecked());

        // cancel leaves it off; grant opens the usage access settings, and access turns it on
        suggest.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(suggest.isChecked());
        // Cancelling must leave both the switch and the manager's answer off.
        assertFalse(AppSuggestManager.isAppSuggestedEnabled(mContext));
        suggest.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS,
                shadowOf((Activity) suggest.getContext()).getNextStartedActivity().getAction());
        // Access granted after the settings screen opens is picked up with no further click: the
        // row shows, and the switch and the stored preference turn on.
        setUsageAccess(AppOpsManager.MODE_ALLOWED);
        waitFor(row, View.VISIBLE);
        assertTrue(suggest.isChecked());
        assertTrue(Utilities.getPrefs(mContext).getBoolean("pref_display_suggest_apps", false));
    }

    @Test
    public void allowThenBackWithoutUsageAccessLeavesTheSwitchOff() throws Exception {
        TestApps.installDefaultWorkspaceApps(mContext);
        setUsageAccess(AppOpsManager.MODE_IGNORED);
        startForSuggestRow();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(Intent.ACTION_APPLICATION_PREFERENCES).setPackage(mContext.getPackageName())).setup();
        Switch suggest = TestApps.settingsSwitch(settings.get(), R.string.suggest_apps_title);
        suggest.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // off to the usage access settings and back without giving access
        settings.pause().stop().restart().start().resume();
        assertFalse(suggest.isChecked());
        assertFalse(AppSuggestManager.isAppSuggestedEnabled(mContext));
    }
}
