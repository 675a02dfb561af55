/*
 * Logs a home-widget event through the DataHubManager singleton and waits until the SDK has
 * written it into the mobile_event rows. It then checks the event type, the JSON content type and
 * the launcher's package in those rows.
 */
package com.ralsadex.android.launcher.datahub;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tct.datahub.sdk.OwnProcess;
import tct.datahub.sdk.SdkRun;

@RunWith(RobolectricTestRunner.class)
@Category(OwnProcess.class)
public class DataHubManagerImplTest {

    @Test
    public void launcherEventLandsAsRow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DataHubManager.getInstance(app).log_home(DataHub.Home.WIDGET);

        // The supplier returns null until the l_home_widget row exists, so await hands back the
        // rows text only once this event has landed, not on an earlier row.
        String rows = SdkRun.await(() -> {
            String all = SdkRun.rows(app, "mobile_event");
            return all.contains("eventId=l_home_widget") ? all : null;
        });
        System.out.println(rows);
        assertTrue(rows.contains("eventType=TYPE_RECORD_BY_TIME"));
        assertTrue(rows.contains("\"content_type\":\"Home\""));
        assertTrue(rows.contains("packageName=com.ralsadex.android.launcher"));
    }
}
