/*
 * Stand-in for the DataHub collection server (the hosts in tct/datahub/sdk/gpupload/Constant/Common.java),
 * which cannot be had here: a plain HTTP server on 127.0.0.1 that answers the SDK's requests as the
 * server would (configuration, device ids, daily data, base info, heartbeats) and keeps what it
 * receives. Point the SDK at it with the persist.datahub.config.* system properties that
 * properties() lists (README, "Settings").
 */
package datahub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class CollectionServer {

    /** The configuration served to every app: DataHub on, and the launcher's upload policy. */
    public volatile String config = "{\"datahub\":\"on\",\"max_mobile_events_un_upload\":100,"
            + "\"upload_policy_flag\":22,\"max_failed_times\":50,\"schedule_interval_second\":300,"
            + "\"counts_policy_schedule_interval_hours\":24,\"switch_off_versions\":[]}";

    /** The query of each configuration request. */
    public final List<String> configRequests = new CopyOnWriteArrayList<String>();
    public final List<String> deviceIds = new CopyOnWriteArrayList<String>();
    /** The files posted as daily data (the zips of events), in the order received. */
    public final List<byte[]> dailyData = new CopyOnWriteArrayList<byte[]>();
    public final List<String> baseInfos = new CopyOnWriteArrayList<String>();
    /** "deviceId/packageName" of each heartbeat. */
    public final List<String> heartbeats = new CopyOnWriteArrayList<String>();

    private final HttpServer mServer;

    public CollectionServer() throws IOException {
        this(0);
    }

    public CollectionServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/" + path;
    }

    /** The system properties that point the SDK at this server. */
    public Map<String, String> properties() {
        Map<String, String> properties = new LinkedHashMap<String, String>();
        properties.put("persist.datahub.config.path",
                url("get-config/?configurationName=datahub&version=-1&appName=%s"));
        properties.put("persist.datahub.config.teye", url("collection/get-device-id"));
        properties.put("persist.datahub.config.daily", url("collection/mobile-data/dailyData/"));
        properties.put("persist.datahub.config.base", url("collection/mobile-data/appBaseData/"));
        properties.put("persist.datahub.config.heartbeat", url("collection/heartbeat/%s/%s"));
        return properties;
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = readAll(exchange.getRequestBody());
        String answer = "{\"code\":200}";
        if (path.equals("/get-config/")) {
            configRequests.add(exchange.getRequestURI().getQuery());
            answer = config;
        } else if (path.equals("/collection/get-device-id")) {
            String id = UUID.randomUUID().toString();
            deviceIds.add(id);
            answer = "{\"code\":200,\"data\":\"" + id + "\"}";
        } else if (path.equals("/collection/mobile-data/dailyData/")) {
            byte[] file = filePart(body, exchange.getRequestHeaders().getFirst("Content-Type"));
            if (file == null) {
                answer = "{\"code\":400}";
            } else {
                dailyData.add(file);
            }
        } else if (path.equals("/collection/mobile-data/appBaseData/")) {
            baseInfos.add(new String(body, StandardCharsets.UTF_8));
        } else if (path.startsWith("/collection/heartbeat/")) {
            heartbeats.add(path.substring("/collection/heartbeat/".length()));
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The content of the first part of a multipart/form-data body, or null if it has none. */
    private static byte[] filePart(byte[] body, String contentType) {
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) {
            return null;
        }
        byte[] end = ("\r\n--" + contentType.substring(at + "boundary=".length()))
                .getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
        int stop = start < 0 ? -1 : indexOf(body, end, start + 4);
        return stop < 0 ? null : Arrays.copyOfRange(body, start + 4, stop);
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        for (int i = from; i <= data.length - part.length; i++) {
            if (Arrays.equals(data, i, i + part.length, part, 0, part.length)) {
                return i;
            }
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int length; (length = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, length);
        }
        return out.toByteArray();
    }

    /** Runs the server on the given port (any free one if none) and prints the settings. */
    public static void main(String[] args) throws IOException {
        CollectionServer server = new CollectionServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        for (Map.Entry<String, String> property : server.properties().entrySet()) {
            System.out.println("setprop " + property.getKey() + " '" + property.getValue() + "'");
        }
    }
}
