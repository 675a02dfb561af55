/*
 * Checks that the notch and default-launcher factories pick a helper from Build.MANUFACTURER,
 * which each test overwrites by reflection before asking the factory. The launcher test drives a
 * real activity. The Xiaomi helper must start the MIUI preferred-application settings and finish
 * the activity. With Google as the maker, the standard home settings screen is started instead.
 * The notch test overrides a system property and expects the OnePlus helper to report it.
 */
package com.ralsadex.android.launcher.compat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/** The notch and default-launcher helpers are picked by the phone maker in the build fields. */
@RunWith(RobolectricTestRunner.class)
public class PerMakerCompatTest {

    @Test
    public void defaultLauncherPromptFollowsTheMaker() {
        // The factory must be called after this assignment, because the second lookup below shows
        // that it reads the maker again on each call.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Xiaomi");
        DefaultLauncherCompatFactory.DefaultLauncherCompat compat =
                DefaultLauncherCompatFactory.getDefaultLauncherCompat();
        assertTrue(compat instanceof DefaultLauncherCompatXiaomi);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        compat.setDefaultLauncher(activity);
        // This is the intent that the helper started, or null if it started none, in which case
        // getAction fails the test.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("miui.intent.action.PREFERRED_APPLICATION_SETTINGS", started.getAction());
        assertTrue(activity.isFinishing());

        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Google");
        // A fresh activity avoids reading the Xiaomi intent still queued on the first one, which
        // is also already finishing.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        DefaultLauncherCompatFactory.getDefaultLauncherCompat().setDefaultLauncher(activity);
        assertEquals(Settings.ACTION_HOME_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void notchCompatOfTheMakerReadsItsProperty() {
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "OnePlus");
        NotchCompatFactory.NotchCompat compat = NotchCompatFactoryImpl.getNotchCompatImpl();
        assertTrue(compat instanceof NotchCompatOneplus);
        // The property is set after the helper is built, so the helper reads it when asked rather
        // than when created.
        ShadowSystemProperties.override("ro.notch.height", "80");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The expected array is 0 followed by the overridden value 80.
        assertArrayEquals(new int[]{0, 80}, compat.getNotchRect(activity.getWindow()));
        assertTrue(compat.notchSupported(activity.getWindow()));
    }
}
