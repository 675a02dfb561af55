package tct.datahub.sdk.gpupload;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ralsadex.android.launcher.datahub.DataHubManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import datahub.server.CollectionServer;
import tct.datahub.sdk.OwnProcess;
import tct.datahub.sdk.SdkRun;

/** An upload to a collection server that has gone away. */
@RunWith(RobolectricTestRunner.class)
@Category(OwnProcess.class)
public class UploadFailureTest {

    private static CollectionServer sServer;

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = SdkRun.startServer();
    }

    @Test
    public void failedUploadKeepsEventsAndCountsTheFailure() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SdkRun.onWifiWithSim(app);
        // an earlier attempt at the same events left a longer 1.json behind
        File kept = new File(app.getFilesDir(), "data/1.json");
        kept.getParentFile().mkdirs();
        Files.write(kept.toPath(), ("[" + "{\"eventId\":\"l_home_folder\"},".repeat(100) + "{}]")
                .getBytes(StandardCharsets.UTF_8));
        DataHubManager.getInstance(app).log_home(1);
        SdkRun.pass(Duration.ofSeconds(10));
        // the server goes once the SDK holds the id it sent, not just once it sent it
        SdkRun.await(() -> SdkRun.heldId(app));
        sServer.stop();

        // each request is tried 4 times, 5 s apart, before the upload counts as failed
        SdkRun.pass(Duration.ofSeconds(300));
        String upload = SdkRun.await(() -> {
            SdkRun.pass(Duration.ofSeconds(5));
            String rows = SdkRun.rows(app, "upload");
            return rows.contains("upload_state=failed") ? rows : null;
        });
        assertTrue(upload, upload.contains("start_id=1 ") && upload.contains("upload_state=failed upload_fail_times=1 "));
        assertTrue(SdkRun.rows(app, "mobile_event").contains("eventId=l_home_widget"));
        assertTrue(sServer.dailyData.isEmpty());
        // the events kept for the retry are the whole file, with nothing of the earlier one after them
        String events = new String(Files.readAllBytes(kept.toPath()), StandardCharsets.UTF_8);
        assertTrue(events, events.contains("\"eventId\":\"l_home_widget\"") && events.endsWith("}]}"));
    }
}
