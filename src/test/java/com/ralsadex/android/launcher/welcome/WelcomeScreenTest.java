/*
 * Starts a Launcher on a first launch and walks its welcome screens. At each screen it checks the
 * title in tv_welcome_title and clicks next_screen. The first test grants storage at the
 * permission screen and goes through the layout and wallpaper screens. It then waits for the
 * first-launch flag to clear, checks the wallpaper that was set, and checks that a second start
 * shows no welcome. The second test never grants storage and picks the without-drawer layout. The
 * chain then ends after the layout screen, with drawer mode off. Singletons are reset at each
 * start and after each test.
 */
package com.ralsadex.android.launcher.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import java.time.Duration;
import android.widget.TextView;

import com.ralsadex.android.launcher.Launcher;
import com.ralsadex.android.launcher.LauncherApplication;
import com.ralsadex.android.launcher.ProcessSingletons;
import com.ralsadex.android.launcher.R;
import com.ralsadex.android.launcher.TestApps;
import com.ralsadex.android.launcher.mode.LauncherModeManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The welcome chain of the Google Play build on a first launch, and not after. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WelcomeScreenTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        ProcessSingletons.reset();
    }

    @Test
    public void firstLaunchShowsTheWelcomeChainThatSetsTheSuggestedWallpaper() throws Exception {
        // The flag must be true before the chain starts, otherwise no welcome screens appear.
        assertTrue(LauncherApplication.isFirstTimeLaunched());
        Launcher launcher = start();
        showsThenNext(launcher, R.string.welcome_title);
        showsThenNext(launcher, R.string.welcome_permission_title);
        // Leaving the permission screen must have requested storage reading as the first
        // permission. The grant is applied afterwards through the shadow, so the screens that
        // follow see it.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowOf(launcher).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        showsThenNext(launcher, R.string.home_screen_layout_title);
        showsThenNext(launcher, R.string.wallpaper);
        // the suggested wallpaper is cut and set, then the chain ends a second later
        for (int i = 0; i < 300 && LauncherApplication.isFirstTimeLaunched(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertFalse(LauncherApplication.isFirstTimeLaunched());
        assertNull(launcher.getWindow().getDecorView().findViewById(R.id.tv_welcome_title));
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(mContext))
                .getBitmap(WallpaperManager.FLAG_SYSTEM);
        // The middle pixel at the left edge must equal the suggested wallpaper's colour exactly.
        assertEquals(0xFFE53935, wallpaper.getPixel(0, wallpaper.getHeight() / 2));

        // (without the permission again: Robolectric's wallpaper manager has no drawable to give
        // the launcher's colour reader)
        shadowOf(RuntimeEnvironment.getApplication())
                .denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Launcher again = start();
        // A real 200 ms sleep, then idling, gives any delayed welcome screen time to appear before
        // its absence is asserted.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(again.getWindow().getDecorView().findViewById(R.id.tv_welcome_title));
    }

    @Test
    public void withoutStorageTheWallpaperScreenIsSkippedAndTheChainEndsInTheOtherLayout() throws Exception {
        Launcher launcher = start();
        showsThenNext(launcher, R.string.welcome_title);
        showsThenNext(launcher, R.string.welcome_permission_title);
        // The layout screen offers without_drawer. Clicking it before next must leave drawer mode
        // off once the model settles.
        waitForView(launcher, R.id.without_drawer).performClick();
        showsThenNext(launcher, R.string.home_screen_layout_title);
        // Three model waits let the layout change and the end of the chain complete before the
        // mode and flag are read.
        for (int i = 0; i < 3; i++) {
            TestApps.waitForModel();
        }
        assertFalse(LauncherModeManager.getInstance(mContext).isDrawerMode());
        assertFalse(LauncherApplication.isFirstTimeLaunched());
        assertNull(launcher.getWindow().getDecorView().findViewById(R.id.tv_welcome_title));
    }

    /**
     * Resetting the singletons before building makes each start behave like a new process.
     */
    private Launcher start() throws Exception {
        ProcessSingletons.reset();
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        TestApps.waitForModel();
        return launcher;
    }

    private void showsThenNext(Launcher launcher, int title) throws Exception {
        assertEquals(mContext.getString(title),
                ((TextView) waitForView(launcher, R.id.tv_welcome_title)).getText().toString());
        launcher.getWindow().getDecorView().findViewById(R.id.next_screen).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 300 times, idling the main looper and sleeping 10 ms between tries (about 3 s),
     * and returns the first match. On timeout, assertNotNull on null always fails with the
     * message, so the final return is never reached.
     */
    private static View waitForView(Launcher launcher, int id) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            View view = launcher.getWindow().getDecorView().findViewById(id);
            if (view != null) {
                return view;
            }
            Thread.sleep(10);
        }
        assertNotNull("welcome screen shown", null);
        return null;
    }
}
