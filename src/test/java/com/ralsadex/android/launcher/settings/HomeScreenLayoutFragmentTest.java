/*
 * Starts the real Launcher with the default workspace apps plus one extra launcher activity that
 * begins off the home screen. It then opens SettingsActivity on the home-screen-layout fragment
 * and picks the layout without a drawer. Singletons are reset before and after the test so model
 * state does not leak between tests. After the switch the test waits on the model several times,
 * then checks the mode flag, that the settings screen finished with an OK result, and that the
 * extra app now has an icon on a workspace page.
 */
package com.ralsadex.android.launcher.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.ViewGroup;

import com.ralsadex.android.launcher.CellLayout;
import com.ralsadex.android.launcher.ItemInfo;
import com.ralsadex.android.launcher.Launcher;
import com.ralsadex.android.launcher.LauncherApplication;
import com.ralsadex.android.launcher.ProcessSingletons;
import com.ralsadex.android.launcher.R;
import com.ralsadex.android.launcher.SettingsActivity;
import com.ralsadex.android.launcher.TestApps;
import com.ralsadex.android.launcher.Workspace;
import com.ralsadex.android.launcher.mode.LauncherModeManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Home-only chosen in settings; the home screen follows and the screen closes. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenLayoutFragmentTest {
    /**
     * The application context, shared by the launcher, the settings activity and the mode manager.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        ProcessSingletons.reset();
    }

    @Test
    public void homeOnlyChosenInSettingsPutsDrawerAppsOnTheHomeScreen() throws Exception {
        // Also reset at the start, so state left by earlier classes in the same process is gone
        // before the launcher loads.
        ProcessSingletons.reset();
        LauncherApplication.setInsFirstLaunched(false);
        TestApps.installDefaultWorkspaceApps(mContext);
        ComponentName notes = new ComponentName("org.example.notes", "org.example.notes.Main");
        // The notes activity gets a MAIN/LAUNCHER filter so it is listed as an app; the default
        // workspace does not hold it, so it starts off the home screen.
        shadowOf(mContext.getPackageManager()).addActivityIfNotPresent(notes);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(mContext.getPackageManager()).addIntentFilterForActivity(notes, filter);
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        TestApps.waitForModel();
        assertFalse(onHomeScreen(launcher.getWorkspace(), notes));

        Intent intent = new Intent(mContext, SettingsActivity.class).putExtra("intent_extra_fragment",
                SettingsActivity.FRAGMENT_HOME_SCREEN_LAYOUT);
        Activity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // the chosen row again changes nothing
        settings.findViewById(R.id.with_drawer).performClick();
        TestApps.waitForModel();
        // Drawer mode is still on after the tap on the already chosen row.
        assertTrue(LauncherModeManager.getInstance(mContext).isDrawerMode());

        // The switch takes more than one model pass before icons appear, so the wait runs three
        // times.
        settings.findViewById(R.id.without_drawer).performClick();
        for (int i = 0; i < 3; i++) {
            TestApps.waitForModel();
        }
        assertFalse(LauncherModeManager.getInstance(mContext).isDrawerMode());
        // The settings screen finishes itself with RESULT_OK and a result intent whose action is
        // pref_display_app_drawer.
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertEquals("pref_display_app_drawer", shadowOf(settings).getResultIntent().getAction());
        assertTrue(onHomeScreen(launcher.getWorkspace(), notes));
    }

    /**
     * Scans the icons of every CellLayout page for an item whose intent targets the component;
     * items without an intent never match.
     */
    private static boolean onHomeScreen(Workspace workspace, ComponentName app) {
        for (int i = 0; i < workspace.getChildCount(); i++) {
            if (!(workspace.getChildAt(i) instanceof CellLayout)) {
                continue; // the custom content page
            }
            ViewGroup icons = ((CellLayout) workspace.getChildAt(i)).getShortcutsAndWidgets();
            for (int j = 0; j < icons.getChildCount(); j++) {
                Object tag = icons.getChildAt(j).getTag();
                if (tag instanceof ItemInfo && ((ItemInfo) tag).getIntent() != null
                        && app.equals(((ItemInfo) tag).getIntent().getComponent())) {
                    return true;
                }
            }
        }
        return false;
    }
}
