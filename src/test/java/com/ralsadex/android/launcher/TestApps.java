package com.ralsadex.android.launcher;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.LauncherApps;
import android.content.res.XmlResourceParser;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Switch;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.xmlpull.v1.XmlPullParser;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** Test helpers: the apps of the default workspace, installed as a device would have them; model waits; settings. */
public final class TestApps {

    private TestApps() {
    }

    /** Installs a launchable activity for each app of res/xml/default_workspace.xml, but the packages left out. */
    public static void installDefaultWorkspaceApps(Context context, String... leftOut) throws Exception {
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        try (XmlResourceParser parser = context.getResources().getXml(R.xml.default_workspace)) {
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                String pkg = parser.getAttributeValue(null, "packageName");
                if (pkg != null && !Arrays.asList(leftOut).contains(pkg)) {
                    String name = pkg.substring(pkg.lastIndexOf('.') + 1);
                    addLauncherActivity(pm, new ComponentName(pkg, parser.getAttributeValue(null, "className")),
                            Character.toUpperCase(name.charAt(0)) + name.substring(1));
                }
            }
        }
    }

    private static void addLauncherActivity(ShadowPackageManager pm, ComponentName cn, String label) throws Exception {
        pm.addActivityIfNotPresent(cn).nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(cn, filter);
    }

    /** Installs an app of one launchable activity on the running device, as the system does, and waits for the model. */
    public static ComponentName installApp(Context context, String pkg, String label) throws Exception {
        ComponentName cn = new ComponentName(pkg, pkg + ".Main");
        addLauncherActivity(shadowOf(context.getPackageManager()), cn, label);
        shadowOf(context.getSystemService(LauncherApps.class)).notifyPackageAdded(pkg);
        waitForModel();
        return cn;
    }

    /** Waits until the model's worker thread has run what is queued, then runs what it posted to the main thread. */
    public static void waitForModel() throws Exception {
        CountDownLatch latch = new CountDownLatch(1);
        LauncherModel.runOnWorkerThread(latch::countDown);
        assertTrue(latch.await(20, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        waitForSharedPool();
    }

    /**
     * Waits until the launcher's shared thread pool has run every task queued so far, and the tasks
     * those queued in turn. Its tasks read shadows (usage stats, packages) that the test thread
     * changes and that Robolectric resets between tests, which the shadows do not guard.
     */
    public static void waitForSharedPool() throws Exception {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) Utilities.THREAD_POOL_EXECUTOR;
        do {
            // One parked task on each thread: once every thread holds one, the tasks queued before
            // them have all ended.
            int threads = pool.getMaximumPoolSize();
            CyclicBarrier barrier = new CyclicBarrier(threads + 1);
            for (int i = 0; i < threads; i++) {
                pool.execute(() -> {
                    try {
                        barrier.await(20, TimeUnit.SECONDS);
                    } catch (Exception e) {
                        // The test thread reports the timeout.
                    }
                });
            }
            barrier.await(20, TimeUnit.SECONDS);
        } while (!pool.getQueue().isEmpty());
    }

    /** The switch row of that title on the settings list, which the system's entry for the home app's preferences opens. */
    public static Switch settingsSwitch(int title) {
        Context context = RuntimeEnvironment.getApplication();
        Intent open = new Intent(Intent.ACTION_APPLICATION_PREFERENCES).setPackage(context.getPackageName());
        return settingsSwitch(Robolectric.buildActivity(SettingsActivity.class, open).setup().get(), title);
    }

    /** The switch row of that title on a started settings list. */
    public static Switch settingsSwitch(Activity settings, int title) {
        Context context = RuntimeEnvironment.getApplication();
        ListView list = (ListView) ((ViewGroup) settings.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; ; i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row instanceof Switch && context.getString(title).contentEquals(((Switch) row).getText())) {
                return (Switch) row;
            }
        }
    }
}
