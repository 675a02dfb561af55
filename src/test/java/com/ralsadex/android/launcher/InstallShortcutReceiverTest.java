/*
 * Sends an install-shortcut broadcast before any launcher exists, checks that the request is
 * queued, then starts the launcher and checks that the queue is empty and the shortcut is in cell
 * (0, 0) of screen 0.
 */
package com.ralsadex.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A shortcut that an app asks for waits until the home screen is loaded, then takes a free cell. */
@RunWith(RobolectricTestRunner.class)
public class InstallShortcutReceiverTest {

    @After
    public void tearDown() {
        // Reset both after and at the start of the test, so it neither inherits nor leaves state
        // held by ProcessSingletons.
        ProcessSingletons.reset();
    }

    @Test
    public void queuedShortcutIsAddedOnceTheModelIsLoaded() throws Exception {
        ProcessSingletons.reset();
        Context context = RuntimeEnvironment.getApplication();
        TestApps.installDefaultWorkspaceApps(context);
        Intent request = new Intent(InstallShortcutReceiver.ACTION_INSTALL_SHORTCUT)
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_VIEW).setPackage("com.android.music"))
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, "My songs");
        new InstallShortcutReceiver().onReceive(context, request);
        // No model is loaded yet, so the request can only be queued.
        assertTrue(InstallShortcutReceiver.hasPendingInstallQueue(context));

        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        TestApps.waitForModel();
        // The second wait is needed because the queued shortcut is added by model work that runs
        // after the first load.
        TestApps.waitForModel();

        assertFalse(InstallShortcutReceiver.hasPendingInstallQueue(context));
        View shortcut = launcher.getWorkspace().getScreenWithId(0).getChildAt(0, 0);
        assertEquals("My songs", ((ShortcutInfo) shortcut.getTag()).title.toString());
    }
}
