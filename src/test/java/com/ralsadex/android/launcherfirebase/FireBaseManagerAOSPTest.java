/*
 * Replaces FirebaseAnalytics.logEvent with a shadow that records each call as a single string,
 * then drives FireBaseManager and compares the recorded strings. instrumentedPackages has
 * Robolectric instrument the analytics package so that the shadow takes effect.
 */
package com.ralsadex.android.launcherfirebase;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/** The launcher's Firebase events, seen where they enter FirebaseAnalytics.logEvent. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.google.firebase.analytics",
        shadows = FireBaseManagerAOSPTest.LoggedEvents.class)
public class FireBaseManagerAOSPTest {

    @Implements(FirebaseAnalytics.class)
    public static class LoggedEvents {
        /**
         * Holds every logged event in call order; nothing here clears it.
         */
        static final List<String> sEvents = new ArrayList<String>();

        @Implementation
        protected void logEvent(String name, Bundle params) {
            // The result is "name type/item/id/value"; a missing key shows as null, as in
            // ".../null".
            sEvents.add(name + " " + params.getString(FirebaseAnalytics.Param.CONTENT_TYPE) + "/"
                    + params.getString(FirebaseAnalytics.Param.ITEM_NAME) + "/"
                    + params.getString(FirebaseAnalytics.Param.ITEM_ID) + "/"
                    + params.getString(FirebaseAnalytics.Param.VALUE));
        }
    }

    @Test
    public void launcherEventsBecomeSelectContentEvents() {
        FireBaseManager manager = FireBaseManager.getInstance(RuntimeEnvironment.getApplication());
        manager.log_home(FireBase.Home.WIDGET);
        // No event is expected for -1: only two strings are recorded for three calls.
        manager.log_home(-1);
        // Size 4 × 5 gives item l_setting_grid_45 with value 4*5.
        manager.logGridSize(4, 5);
        assertEquals(List.of("select_content Home/l_home/l_home_widget/null",
                "select_content Setting/l_setting_grid/l_setting_grid_45/4*5"), LoggedEvents.sEvents);
    }
}
