package tct.datahub.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;

import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.IOException;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import datahub.server.CollectionServer;

/** What the DataHub tests share: the collection server the SDK is pointed at, time and waits. */
public final class SdkRun {

    private SdkRun() {
    }

    /** Starts the server and sets the settings that point the SDK at it (from @BeforeClass). */
    public static CollectionServer startServer() throws IOException {
        CollectionServer server = new CollectionServer();
        for (Map.Entry<String, String> property : server.properties().entrySet()) {
            SystemProperties.set(property.getKey(), property.getValue());
        }
        return server;
    }

    /** A device on Wi-Fi with a SIM of a US carrier, as the launcher's upload policy wants. */
    public static void onWifiWithSim(Context context) {
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setSimOperator("310260");
    }

    /** Lets the given time pass on the device clock. */
    public static void pass(Duration time) {
        ShadowSystemClock.advanceBy(time);
    }

    /** The value once it is neither null nor false, waiting up to 30 s for the SDK's threads. */
    public static <T> T await(Callable<T> value) throws Exception {
        long end = System.nanoTime() + 30_000_000_000L;
        T result;
        while (((result = value.call()) == null || Boolean.FALSE.equals(result))
                && System.nanoTime() < end) {
            Thread.sleep(20);
        }
        return result;
    }

    /** The device id the SDK holds, as its DataProvider shares it with other apps; null before. */
    public static String heldId(Context context) {
        try (Cursor cursor = context.getContentResolver().query(Uri.parse(
                "content://" + context.getPackageName() + ".DataProvider/teye_id"), null, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /** The rows of a table of the SDK's database, as "column=value" lines. */
    public static String rows(Context context, String table) {
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(
                context.getDatabasePath("tctdatahub.db").getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
            return rows(db.query(table, null, null, null, null, null, "_id"));
        }
    }

    /** The rows of a cursor, which this closes, as "column=value" lines. */
    public static String rows(Cursor query) {
        try (Cursor cursor = query) {
            StringBuilder rows = new StringBuilder();
            while (cursor.moveToNext()) {
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    rows.append(cursor.getColumnName(i)).append('=').append(cursor.getString(i)).append(' ');
                }
                rows.append('\n');
            }
            return rows.toString();
        }
    }
}
