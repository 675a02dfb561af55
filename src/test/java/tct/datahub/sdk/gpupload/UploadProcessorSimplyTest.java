package tct.datahub.sdk.gpupload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;

import com.ralsadex.android.launcher.datahub.DataHubManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.zip.ZipInputStream;

import datahub.server.CollectionServer;
import tct.datahub.sdk.OwnProcess;
import tct.datahub.sdk.SdkRun;

/** The launcher's SDK, started by its application, against the collection server's stand-in. */
@RunWith(RobolectricTestRunner.class)
@Category(OwnProcess.class)
public class UploadProcessorSimplyTest {

    private static CollectionServer sServer;

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = SdkRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    @Test
    public void eventsAreUploadedThenDeletedAndBaseInfoAndIdFollow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SdkRun.onWifiWithSim(app);

        // 10 s after the application starts, its SDK fetches the configuration and a device id
        SdkRun.pass(Duration.ofSeconds(10));
        String id = SdkRun.await(() -> sServer.deviceIds.isEmpty() ? null : sServer.deviceIds.get(0));
        assertEquals("configurationName=datahub&version=-1&appName=com.ralsadex.android.launcher",
                sServer.configRequests.get(0));
        DataHubManager.getInstance(app).log_home(1);

        // the launcher's policy uploads every 300 s: the events go as a zip, then leave the table;
        // the timer is let fire once the SDK holds the id and the event is in (both come on threads
        // of their own), else it finds nothing to upload and waits for a clock no one advances
        assertEquals(id, SdkRun.await(() -> SdkRun.heldId(app)));
        SdkRun.await(() -> SdkRun.rows(app, "mobile_event").contains("eventId=l_home_widget"));
        SdkRun.pass(Duration.ofSeconds(300));
        SdkRun.await(() -> !sServer.dailyData.isEmpty());
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(sServer.dailyData.get(0)));
        assertEquals("1.json", zip.getNextEntry().getName());
        String events = new String(zip.readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(events, events.contains("\"eventId\":\"l_home_widget\",") && events.contains(id));
        assertEquals("", SdkRun.await(() -> SdkRun.rows(app, "mobile_event").isEmpty() ? "" : null));
        assertTrue(SdkRun.await(() -> SdkRun.rows(app, "upload").contains(
                "start_id=1 day=" + tct.datahub.sdk.utils.TimeUtils.getCurrentDay() + " upload_state=success upload_fail_times=0")));

        // the upload also brings the base info, once the device id is known
        String baseInfo = SdkRun.await(() -> sServer.baseInfos.isEmpty() ? null : sServer.baseInfos.get(0));
        assertTrue(baseInfo, baseInfo.contains("\"teyeId\":\"" + id + "\"") && baseInfo.contains("\"mcc\":\"310\""));

        // the id is kept in datahub.xml (written on a thread of the SDK's after the upload) and shared with other
        // apps through the DataProvider
        File xml = new File(app.getFilesDir(), "datahub.xml");
        assertTrue(SdkRun.await(() -> {
            String settings = new String(Files.readAllBytes(xml.toPath()));
            return settings.contains("teye_id=\"" + id + "\"") && settings.contains("is_upload_base_info=\"true\"");
        }));
        try (Cursor cursor = app.getContentResolver().query(
                Uri.parse("content://com.ralsadex.android.launcher.DataProvider/teye_id"), null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(id, cursor.getString(cursor.getColumnIndex("teyeId")));
        }
    }
}
