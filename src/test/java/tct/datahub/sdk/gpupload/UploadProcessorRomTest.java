/*
 * Runs the SDK in ROM mode by starting a custom application. Before the launcher's own onCreate,
 * that application adds vendor resources, clears the data directory, registers a provider package
 * with its content provider at the ROM authority, marks setup complete and registers the DataHub
 * service binder. The test logs launcher events and reads them back through the provider's URIs.
 * It then sends BOOT_COMPLETED and polls the collection server for the device id, the heartbeat
 * and the zipped fixed records. SdkRun supplies the clock advances and the polling.
 */
package tct.datahub.sdk.gpupload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.android.providers.tctdatahubprovider.TctDataHubProvider;
import com.ralsadex.android.launcher.LauncherApplication;
import com.ralsadex.android.launcher.datahub.DataHubManager;
import com.tct.internal.datahub.DataHubManagerService;
import com.tct.internal.datahub.IDataHubManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowServiceManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import datahub.server.CollectionServer;
import tct.datahub.sdk.OwnProcess;
import tct.datahub.sdk.SdkRun;
import tct.datahub.sdk.TctDataHubConstants;
import tct.datahub.sdk.TctDataHubSdkManager;
import tct.datahub.sdk.gpupload.utils.FileUtils;
import tct.datahub.sdk.utils.Constants;

/** The SDK in ROM mode, on a stand-in of the vendor's phone, against the collection server's. */
@RunWith(RobolectricTestRunner.class)
@Category(OwnProcess.class)
@Config(application = UploadProcessorRomTest.RomPhone.class)
public class UploadProcessorRomTest {

    /** The vendor's phone: its resources, DataHub provider and service are up before the launcher. */
    public static class RomPhone extends LauncherApplication {
        @Override
        public void onCreate() {
            // Adds the vendor resources before anything looks them up.
            getAssets().addAssetPath(new File("target/vendor-res.apk").getAbsolutePath());
            // Clearing the data directory makes the run start without files left by an earlier
            // one.
            FileUtils.deleteFile(Environment.getDataDirectory().getPath());
            PackageInfo provider = new PackageInfo();
            provider.packageName = Constants.TCT_DATAHUB_PROVIDER;
            provider.applicationInfo = new ApplicationInfo();
            provider.applicationInfo.packageName = provider.packageName;
            // This one provider carries the ROM authority, so the package manager resolves that
            // authority to the provider package.
            provider.providers = new ProviderInfo[] {new ProviderInfo()};
            provider.providers[0].packageName = provider.packageName;
            provider.providers[0].authority = Constants.ROM_AUTHORITY;
            shadowOf(getPackageManager()).installPackage(provider);
            // Registers a live provider instance at the authority, so queries made there reach it.
            Robolectric.setupContentProvider(TctDataHubProvider.class, Constants.ROM_AUTHORITY);
            Settings.Secure.putInt(getContentResolver(), "user_setup_complete", 1);
            try {
                // The service is registered under its name, so lookups through ServiceManager find
                // it.
                ShadowServiceManager.addBinderService(DataHubManagerService.SERVICE_NAME,
                        IDataHubManager.class, new DataHubManagerService(this));
            } catch (InterruptedException e) {
                // onCreate cannot throw the checked exception, so it is wrapped.
                throw new IllegalStateException(e);
            }
            // The launcher's onCreate runs last, when all the above is ready.
            super.onCreate();
        }
    }

    private static CollectionServer sServer;

    @BeforeClass
    public static void startServer() throws Exception {
        // The server's settings are set before the application starts, so the SDK reads them when
        // it starts.
        sServer = SdkRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    @Test
    public void eventsGoToProviderAndServiceSendsHeartbeatAndFixedRecords() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Wi-Fi and a ready SIM, which the upload policy needs.
        SdkRun.onWifiWithSim(app);
        DataHubManager.getInstance(app).log_home(1);
        TctDataHubSdkManager sdk = TctDataHubSdkManager.getInstance(app);
        sdk.trackEventInfo(TctDataHubConstants.TYPE_RECORD_BY_DATE, "l_icons", Map.of("count", 20));
        // The same by-date event twice; only the later count, 21, should remain.
        sdk.trackEventInfo(TctDataHubConstants.TYPE_RECORD_BY_DATE, "l_icons", Map.of("count", 21));

        // Polls the provider until the launcher event is there, then returns all its rows.
        String events = SdkRun.await(() -> {
            String rows = SdkRun.rows(app.getContentResolver().query(Constants.MOBILE_EVENT_URI, null, null, null, null));
            return rows.contains("eventId=l_home_widget") ? rows : null;
        });
        assertTrue(events, events.contains("packageName=com.ralsadex.android.launcher"));
        String byDate = SdkRun.await(() -> {
            String rows = SdkRun.rows(app.getContentResolver().query(
                    Constants.MOBILE_EVENT_RECORD_BY_DATE_URI, null, null, null, null));
            return rows.contains("\"count\":\"21\"") ? rows : null;
        });
        // A single line means the two records were merged into one row.
        assertEquals(byDate, 1, byDate.split("\n").length);
        assertTrue(byDate, byDate.contains("eventId=l_icons paraMap={\"count\":\"21\"}"));

        // the phone boots: the service fetches its configuration and a device id, then beats
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling delivers the broadcast to its receivers.
        shadowOf(Looper.getMainLooper()).idle();
        // Waits for the first device id that the server gave out.
        String id = SdkRun.await(() -> sServer.deviceIds.isEmpty() ? null : sServer.deviceIds.get(0));
        assertEquals(id + "/com.ralsadex.android.launcher", SdkRun.await(() -> {
            // Each poll moves the clock on 300 s, so the timer-driven heartbeat comes due.
            SdkRun.pass(Duration.ofSeconds(300));
            return sServer.heartbeats.isEmpty() ? null : sServer.heartbeats.get(0);
        }));

        // after the heartbeat, the day's fixed records go up as their own zip
        byte[] fixed = SdkRun.await(() -> sServer.dailyData.isEmpty() ? null : sServer.dailyData.get(0));
        // The upload is a zip; its first entry must be the fixed-records file.
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(fixed));
        ZipEntry entry = zip.getNextEntry();
        assertEquals("datahub_fixed_rec.json", entry.getName());
        String records = new String(zip.readAllBytes(), StandardCharsets.UTF_8);
        // The records hold the by-date event and the device id the server gave out.
        assertTrue(records, records.contains("\"eventId\":\"l_icons\"") && records.contains(id));
    }
}
