/*
 * Sets an ECID system property once for the class, then checks through the FCMUtils singleton that
 * ECID support is on. It also checks that two launcher flags come back with the expected values
 * and that an unknown key yields an empty string.
 */
package com.ralsadex.android.launcher.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemProperties;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tct.datahub.sdk.OwnProcess;

/** Values by carrier: fcm_ecid for the ECID of the device, else the app's resources. */
@RunWith(RobolectricTestRunner.class)
@Category(OwnProcess.class)
public class FCMUtilsTest {

    @BeforeClass
    public static void setEcid() {
        // This runs once before any test, so the property already exists when getInstance builds
        // the singleton.
        SystemProperties.set("ro.ecid", "00123456");
    }

    @Test
    public void ecidValueWinsOverResource() {
        FCMUtils utils = FCMUtils.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(utils.isSupportEcid());
        assertFalse(utils.getBoolean("def_launcher_icon_name_is_single_line"));
        assertTrue(utils.getBoolean("def_launcher_show_firstLaunchedWelcomeScreen"));
        // A missing key gives an empty string rather than null or an exception.
        assertEquals("", utils.getString("no_such_key"));
    }
}
