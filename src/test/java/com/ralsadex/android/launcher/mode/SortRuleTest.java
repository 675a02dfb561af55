/*
 * Checks the SortTypeManager comparators on hand-built AppInfo lists, then the sort selector in a
 * real launcher's apps panel. The name and label rules need no data. The usage rule loads usage
 * stats in the background, so the tests grant usage access, seed the shadow UsageStatsManager and
 * poll the comparator's isDataUpdated before sorting. The colour rule reads each activity's icon
 * from the shadow package manager.
 */
package com.ralsadex.android.launcher.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Process;
import android.view.Gravity;
import android.widget.RadioButton;

import android.support.v7.widget.RecyclerView;

import com.ralsadex.android.launcher.AppInfo;
import com.ralsadex.android.launcher.Launcher;
import com.ralsadex.android.launcher.ProcessSingletons;
import com.ralsadex.android.launcher.R;
import com.ralsadex.android.launcher.TestApps;
import com.ralsadex.android.launcher.Utilities;
import com.ralsadex.android.launcher.allapps.AppInfoComparator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Each sort rule orders apps as it says, and the selector changes the rule. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SortRuleTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    @After
    public void resetSingletons() {
        // This runs both before and after each test, so a manager built in one test cannot carry
        // its rule or data into the next.
        ProcessSingletons.reset();
    }

    static AppInfo app(String title, String label) {
        AppInfo a = new AppInfo();
        a.title = title;
        a.mLabel = label;
        // The package "pkg.<title>" matches the package addUsage builds for a title without a dot,
        // so usage stats join these apps by package.
        a.componentName = new ComponentName("pkg." + title, "pkg." + title + ".Main");
        a.user = Process.myUserHandle();
        return a;
    }

    /**
     * Sorts the list in place and returns the titles joined by spaces. The list keeps its new
     * order, so later get(i) calls see the sorted positions.
     */
    static String sorted(List<AppInfo> apps, AppInfoComparator comparator) {
        Collections.sort(apps, comparator);
        StringBuilder sb = new StringBuilder();
        for (AppInfo a : apps) sb.append(a.title).append(' ');
        return sb.toString().trim();
    }

    private static void awaitData(SortDataCallBack comparator) throws InterruptedException {
        // Polls up to 500 times at 10 ms, about 5 seconds, and then fails if the data never
        // arrived.
        for (int i = 0; i < 500 && !comparator.isDataUpdated(); i++) {
            Thread.sleep(10);
        }
        assertTrue(comparator.isDataUpdated());
    }

    private void grantUsageAccess() {
        // Allows the usage-stats app op for this app's uid, so the usage comparator may read the
        // seeded stats.
        shadowOf((AppOpsManager) mContext.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, mContext.getApplicationInfo().uid, mContext.getPackageName(),
                AppOpsManager.MODE_ALLOWED);
    }

    private void addUsage(String title, int launches, long foregroundMs) throws Exception {
        long now = System.currentTimeMillis();
        // A dotted title such as "com.android.music" is used as the package as it is; "mail"
        // becomes "pkg.mail".
        String pkg = title.contains(".") ? title : "pkg." + title;
        UsageStats stats = ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(pkg)
                .setFirstTimeStamp(now - 3_600_000).setLastTimeStamp(now - 60_000)
                .setTotalTimeInForeground(foregroundMs).build();
        // The launch count is set by reflection on the built object's field.
        UsageStats.class.getField("mAppLaunchCount").setInt(stats, launches);
        ShadowUsageStatsManager usm = shadowOf((UsageStatsManager) mContext.getSystemService(Context.USAGE_STATS_SERVICE));
        usm.addUsageStats(UsageStatsManager.INTERVAL_BEST, stats);
    }

    @Test
    public void nameAndSectionRules() {
        List<AppInfo> apps = new ArrayList<>(Arrays.asList(
                app("banana", "B"), app("2048", "#"), app("Apple", "A"), app("apricot", "A")));
        SortTypeManager manager = SortTypeManager.getInstance(mContext);
        // The name rule puts the digit-led "2048" after the letter titles. The label rule orders
        // by label first, so the "#" section leads and "A" precedes "B".
        assertEquals("Apple apricot banana 2048", sorted(apps, manager.getComparator(SortTypeManager.SORT_TYPE_NAME)));
        assertEquals("2048 Apple apricot banana", sorted(apps, manager.getComparator(SortTypeManager.SORT_TYPE_NAME_LABEL)));
    }

    @Test
    public void usageUpdateTimeAndColourRules() throws Exception {
        grantUsageAccess();
        // mail: 3 launches; chat: 3 launches but longer each; maps: 1 launch; clock: none
        addUsage("mail", 3, 30_000);
        addUsage("chat", 3, 90_000);
        addUsage("maps", 1, 500_000);
        List<AppInfo> apps = new ArrayList<>(Arrays.asList(app("clock", "C"), app("maps", "M"), app("mail", "M"),
                app("chat", "C")));
        SortTypeManager manager = SortTypeManager.getInstance(mContext);
        AppInfoComparator usage = manager.getComparator(SortTypeManager.SORT_TYPE_USAGE);
        awaitData((SortDataCallBack) usage);
        // Chat and mail tie on 3 launches, and chat's longer foreground time puts it first. Maps
        // has 1 launch, and clock has no stats and comes last.
        assertEquals("chat mail maps clock", sorted(apps, usage));

        // chat, mail, maps, clock: the most recently updated first
        apps.get(0).lastUpdateTime = 100;
        // The list is now chat, mail, maps, clock, so chat gets 100, mail 200 and maps 300. Clock
        // keeps its default and sorts last.
        apps.get(1).lastUpdateTime = 200;
        apps.get(2).lastUpdateTime = 300;
        assertEquals("maps mail chat clock", sorted(apps, manager.getComparator(SortTypeManager.SORT_TYPE_INSTALL_UPDATE_TIME)));

        int[] colours = {Color.RED, Color.GRAY, Color.BLUE, Color.GREEN};
        // The list is now maps, mail, chat, clock, so maps is red, mail grey, chat blue and clock
        // green. Each title is renamed to its colour so the next assertion reads by colour.
        for (int i = 0; i < 4; i++) {
            AppInfo app = apps.get(i);
            shadowOf(mContext.getPackageManager()).addActivityIfNotPresent(app.componentName);
            shadowOf(mContext.getPackageManager()).addActivityIcon(app.componentName, new ColorDrawable(colours[i]));
            app.title = new String[] {"red", "grey", "blue", "green"}[i];
        }
        // Colourful icons by hue from green round to red, grey ones last.
        assertEquals("green blue red grey", sorted(apps, manager.getComparator(SortTypeManager.SORT_TYPE_ICON_COLOR)));
    }

    /** The title of the app that the apps panel shows first. */
    private static String firstApp(Launcher launcher) {
        // Binds position 0 of the panel's list and reads the AppInfo from the item view's tag. It
        // returns the package name, not the title.
        RecyclerView list = (RecyclerView) launcher.getAppsView().getTouchDelegateTargetView();
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, 0);
        return ((AppInfo) holder.itemView.getTag()).componentName.getPackageName();
    }

    @Test
    public void sortButtonOfTheAppsPanelChangesTheRuleOnceItsDataIsThere() throws Exception {
        grantUsageAccess();
        addUsage("com.android.music", 5, 1000);
        TestApps.installDefaultWorkspaceApps(mContext);
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        TestApps.waitForModel();
        // Before any rule is chosen, the calculator is the first app shown.
        assertEquals("com.android.calculator2", firstApp(launcher));

        launcher.findViewById(R.id.all_apps_sort_button).performClick();
        RadioButton usage = ShadowDialog.getLatestDialog().findViewById(R.id.sort_order_selection_usage);
        usage.performClick();
        // The usage data loads in the background; the apps are sorted once it is there.
        for (int i = 0; i < 500 && !"com.android.music".equals(firstApp(launcher)); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("com.android.music", firstApp(launcher));
        // The chosen rule is saved under the sort preference key, and the selector dialog is
        // closed after the choice.
        assertEquals(SortTypeManager.SORT_TYPE_USAGE, Utilities.getPrefs(mContext).getInt(SortTypeManager.SORT_TYPE_PREFERENCE_KEY, -1));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void sortSelectorOpensAtTheTopLeftOnALeftToRightScreen() throws Exception {
        TestApps.installDefaultWorkspaceApps(mContext);
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        TestApps.waitForModel();

        launcher.findViewById(R.id.all_apps_sort_button).performClick();
        // On a left-to-right layout, the selector dialog's window gravity must be top-left.
        assertEquals(Gravity.TOP | Gravity.LEFT,
                ShadowDialog.getLatestDialog().getWindow().getAttributes().gravity);
    }
}
