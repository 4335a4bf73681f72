/*
 * Each request goes through handle, which checks the method, type and key, then counts the key in
 * countRequest, then has select read the type's file and keep the events dated in range. The
 * counts for all keys are cleared together once an hour has passed since the last clearing.
 */
package donki;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * STAND-IN for NASA's DONKI web API (https://api.nasa.gov/DONKI/...), which can't be reached here. It is not
 * part of the app: an HTTPS server on this machine's loopback port 443 that answers the nine endpoints the
 * workers call, GET /DONKI/{CME,FLR,GST,HSS,IPS,MPC,RBE,SEP,notifications}?startDate=Y-M-D&endDate=Y-M-D&api_key=K,
 * with the events of that type whose date lies in the range (both ends included). Its store is a folder of JSON
 * files, one array per type (CME.json ... notifications.json), read on every request; a missing file is an empty
 * array and a file that is no JSON array gives status 500. A missing or empty api_key gives 403. Each key may make
 * a set number of requests an hour (1000 unless the starter gives another); every keyed answer carries that limit
 * and what is left of it in X-RateLimit-Limit and X-RateLimit-Remaining, and a request over it gets 429. The key pair
 * for api.nasa.gov is made by stubs/make-cert.sh (target/donki/server.p12); the run points api.nasa.gov at
 * 127.0.0.1 with -Djdk.net.hosts.file and trusts the certificate with -Djavax.net.ssl.trustStore.
 */
public final class DonkiStandIn implements AutoCloseable {
    public static final int PORT = 443;
    static final String KEY_STORE = "target/donki/server.p12";
    static final char[] PASSWORD = "standin".toCharArray();

    /** The field each type is dated by. */
    private static final Map<String, String> DATE_FIELDS = new HashMap<>();

    static {
        DATE_FIELDS.put("CME", "startTime");
        DATE_FIELDS.put("FLR", "beginTime");
        DATE_FIELDS.put("GST", "startTime");
        DATE_FIELDS.put("HSS", "eventTime");
        DATE_FIELDS.put("IPS", "eventTime");
        DATE_FIELDS.put("MPC", "eventTime");
        DATE_FIELDS.put("RBE", "eventTime");
        DATE_FIELDS.put("SEP", "eventTime");
        DATE_FIELDS.put("notifications", "messageIssueTime");
    }

    private final HttpsServer server;
    private final Path store;
    private final int hourlyLimit;
    private final Map<String, Integer> requests = new HashMap<>();
    private long hourStart = System.currentTimeMillis();

    private DonkiStandIn(Path store, int hourlyLimit) throws IOException {
        this.store = store;
        this.hourlyLimit = hourlyLimit;
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.createContext("/DONKI/", this::handle);
        server.start();
    }

    /** Serves the events in the JSON files of storeDir until the returned stand-in is closed. */
    public static DonkiStandIn start(Path storeDir) throws IOException {
        return start(storeDir, 1000);
    }

    /** As start(storeDir), with each key allowed hourlyLimit requests an hour. */
    public static DonkiStandIn start(Path storeDir, int hourlyLimit) throws IOException {
        return new DonkiStandIn(storeDir, hourlyLimit);
    }

    /** Usage: DonkiStandIn STORE_DIR (runs until stopped). */
    public static void main(String[] args) throws IOException {
        start(Paths.get(args.length > 0 ? args[0] : "."));
        System.out.println("DONKI stand-in serving " + (args.length > 0 ? args[0] : ".") + " on 127.0.0.1:" + PORT);
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /** TLS with the stand-in's key pair for api.nasa.gov. */
    public static SSLContext sslContext() throws IOException {
        try (InputStream in = new FileInputStream(System.getProperty("donki.keyStore", KEY_STORE))) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, PASSWORD);
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, PASSWORD);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(factory.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestURI().getPath().substring("/DONKI/".length());
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String key = query.get("api_key");
        if (!"GET".equals(exchange.getRequestMethod()) || !DATE_FIELDS.containsKey(type)) {
            send(exchange, 404, "{\"error\":\"no such endpoint\"}");
        } else if (key == null || key.isEmpty()) {
            // Any non-empty key is accepted here, whereas the real api.nasa.gov also rejects an
            // unknown key with 403 API_KEY_INVALID.
            send(exchange, 403, "{\"error\":\"API_KEY_MISSING\"}");
        } else {
            // Every key gets the same limit here, DEMO_KEY included, which api.nasa.gov holds to
            // much lower limits.
            int remaining = hourlyLimit - countRequest(key);
            exchange.getResponseHeaders().set("X-RateLimit-Limit", String.valueOf(hourlyLimit));
            exchange.getResponseHeaders().set("X-RateLimit-Remaining", String.valueOf(Math.max(remaining, 0)));
            if (remaining < 0) {
                send(exchange, 429, "{\"error\":\"OVER_RATE_LIMIT\"}");
                return;
            }
            LocalDate start = parseDate(query.get("startDate"));
            LocalDate end = parseDate(query.get("endDate"));
            // A missing date gives 400 here, whereas DONKI fills in a missing startDate as 30 days
            // before today and a missing endDate as today.
            if (start == null || end == null) {
                send(exchange, 400, "{\"error\":\"startDate and endDate are Y-M-D\"}");
                return;
            }
            try {
                send(exchange, 200, select(type, start, end).toString());
            } catch (IOException | JSONException e) {
                send(exchange, 500, "{\"error\":\"store file " + type + ".json is no JSON array of events\"}");
            }
        }
    }

    /** Counts a request of the key in the current hour; returns the key's requests in that hour so far. */
    private synchronized int countRequest(String key) {
        long now = System.currentTimeMillis();
        if (now - hourStart >= 3_600_000L) {
            requests.clear();
            hourStart = now;
        }
        return requests.merge(key, 1, Integer::sum);
    }

    /** The stored events of the type whose date field falls between start and end. */
    private JSONArray select(String type, LocalDate start, LocalDate end) throws IOException, JSONException {
        JSONArray selected = new JSONArray();
        Path file = store.resolve(type + ".json");
        if (!Files.exists(file)) {
            return selected;
        }
        JSONArray events = new JSONArray(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.getJSONObject(i);
            String time = event.optString(DATE_FIELDS.get(type), "");
            LocalDate date = time.length() >= 10 ? parseDate(time.substring(0, 10)) : null;
            if (date != null && !date.isBefore(start) && !date.isAfter(end)) {
                selected.put(event);
            }
        }
        return selected;
    }

    /** Reads Y-M-D with or without zero padding; null when it is not a date. */
    private static LocalDate parseDate(String text) {
        if (text == null) {
            return null;
        }
        String[] parts = text.split("-");
        try {
            return parts.length == 3 ? LocalDate.of(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2])) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
