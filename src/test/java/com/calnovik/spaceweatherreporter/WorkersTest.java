/*
 * Runs the nine fetch workers through a real WorkManager against DonkiStandIn, an HTTPS server
 * started on a directory of JSON files. The test then checks the provider tables, the
 * notifications and the local broadcasts the workers leave. setUp writes one file per endpoint and
 * starts the server, and tests overwrite files or restart it before calling runAll. TYPES ties
 * each worker to its endpoint file, to the notification id that is also the broadcasts' type
 * extra, to the JSON keys event() fills and to the tables to count.
 */
package com.calnovik.spaceweatherreporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;
import androidx.work.Configuration;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import app.access.AccessRecordsContract;
import app.analysis.CmeInstrumentsContract;
import app.analysis.CmeLinkedEventsContract;
import app.analysis.CmeAnalysesContract;
import app.analysis.CmesContentUris;
import data.FlrsContract;
import data.FlrsInstrumentsContract;
import data.FlrsLinkedEventsContract;
import database.HsssInstrumentTable;
import database.HsssLinkedEventTable;
import database.HsssTable;
import app.ipss.IpssInstrumentTable;
import app.ipss.IpssTable;
import mpcsdata.MpcsInstrumentsTable;
import mpcsdata.MpcsLinkedEventsTable;
import mpcsdata.MpcsTable;
import app.notifications.NotificationsContract;
import app.obdalix.ui.GstsKpTable;
import app.obdalix.ui.GstsLinkedEventsTable;
import app.obdalix.ui.GstsTable;
import app.renlero.ui.RbesColumns;
import app.renlero.ui.RbesInstrumentsColumns;
import app.renlero.ui.RbesLinkedEventsColumns;
import app.seps.SepsContract;
import app.seps.SepsInstrumentContract;
import app.seps.SepsLinkedEventContract;

import com.calnovik.spaceweatherreporter.cmes.CmesWorker;
import com.calnovik.spaceweatherreporter.flrs.FlrsWorker;
import com.calnovik.spaceweatherreporter.gsts.GstsWorker;
import com.calnovik.spaceweatherreporter.hsss.HsssWorker;
import com.calnovik.spaceweatherreporter.ipss.IpssWorker;
import com.calnovik.spaceweatherreporter.mpcs.MpcsWorker;
import com.calnovik.spaceweatherreporter.notifications.NotificationsWorker;
import com.calnovik.spaceweatherreporter.rbes.RbesWorker;
import com.calnovik.spaceweatherreporter.seps.SepsWorker;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import donki.DonkiStandIn;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The nine fetch workers, run by WorkManager as the app enqueues them, against the DONKI stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkersTest {

    /** One row per type: worker, endpoint, notification id = "type" extra, id and date keys, tables (parent first). */
    private static final Object[][] TYPES = {
            {NotificationsWorker.class, "notifications", 6, "messageID", "messageIssueTime", new Uri[]{NotificationsContract.CONTENT_URI}},
            {CmesWorker.class, "CME", 7, "activityID", "startTime", new Uri[]{CmesContentUris.CONTENT_URI, CmeInstrumentsContract.CONTENT_URI, CmeLinkedEventsContract.CONTENT_URI, CmeAnalysesContract.CONTENT_URI}},
            {GstsWorker.class, "GST", 9, "gstID", "startTime", new Uri[]{GstsTable.CONTENT_URI, GstsKpTable.CONTENT_URI, GstsLinkedEventsTable.CONTENT_URI}},
            {IpssWorker.class, "IPS", 10, "activityID", "eventTime", new Uri[]{IpssTable.CONTENT_URI, IpssInstrumentTable.CONTENT_URI}},
            {HsssWorker.class, "HSS", 11, "hssID", "eventTime", new Uri[]{HsssTable.contentUri, HsssInstrumentTable.contentUri, HsssLinkedEventTable.contentUri}},
            {MpcsWorker.class, "MPC", 12, "mpcID", "eventTime", new Uri[]{MpcsTable.CONTENT_URI, MpcsInstrumentsTable.CONTENT_URI, MpcsLinkedEventsTable.CONTENT_URI}},
            {FlrsWorker.class, "FLR", 13, "flrID", "beginTime", new Uri[]{FlrsContract.contentUri, FlrsInstrumentsContract.contentUri, FlrsLinkedEventsContract.contentUri}},
            {RbesWorker.class, "RBE", 14, "rbeID", "eventTime", new Uri[]{RbesColumns.CONTENT_URI, RbesInstrumentsColumns.CONTENT_URI, RbesLinkedEventsColumns.CONTENT_URI}},
            {SepsWorker.class, "SEP", 15, "sepID", "eventTime", new Uri[]{SepsContract.CONTENT_URI, SepsInstrumentContract.CONTENT_URI, SepsLinkedEventContract.CONTENT_URI}},
    };

    private Application app;
    /**
     * Directory of endpoint-name .json files the server answers from; a test rewrites one file to
     * change only that endpoint's answer.
     */
    private Path store;
    private DonkiStandIn donki;
    /**
     * Every broadcast received since setUp, in arrival order; broadcast() returns the latest match
     * from it.
     */
    private final List<Intent> broadcasts = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            broadcasts.add(intent);
        }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The device: online, notifications allowed, and the app's own process (Robolectric leaves its name unset,
        // and WorkManager runs work only in the default process).
        TestDevice.online(app);
        // POST_NOTIFICATIONS is granted up front so the runtime permission does not keep back the
        // notifications the tests look for.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // What the manifest's InitializationProvider does at the app's start: WorkManager with the default
        // configuration. Set as the instance directly, since WorkManager's own singleton outlives each test's app.
        Configuration configuration = new Configuration.Builder().build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, configuration, new WorkManagerTaskExecutor(configuration.getTaskExecutor())));

        IntentFilter filter = new IntentFilter();
        // One action per section; with all nine in one filter, a single receiver records each
        // worker's start and finish broadcasts.
        for (String section : new String[]{"notifications", "cmes", "gsts", "ipss", "hsss", "mpcs", "flrs", "rbes", "seps"}) {
            filter.addAction("com.calnovik.spaceweatherreporter." + section + ".WORKER_INTENT");
        }
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);

        store = Files.createTempDirectory("donki");
        // Dates are built from today so the events keep falling inside or outside the workers'
        // period whenever the test runs.
        LocalDate today = LocalDate.now();
        for (Object[] type : TYPES) {
            // Two events in the default period of one month, one outside it.
            write((String) type[1], event(type, 1, today), event(type, 2, today.minusDays(2)), event(type, 3, today.minusDays(45)));
        }
        // Started after the files exist, so the first request already finds them.
        donki = DonkiStandIn.start(store);
    }

    @After
    public void tearDown() {
        // LocalBroadcastManager's instance lives for the whole process, so without this the
        // receiver would keep collecting later tests' broadcasts.
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        // Closing the server frees its fixed port for the next setUp, or for the server that
        // anAnswerOfUndeclaredLengthIsReadWhole starts on DonkiStandIn.PORT.
        donki.close();
    }

    @Test
    public void eachWorkerStoresTheNewEventsNotifiesAndBroadcasts() throws Exception {
        Map<Integer, WorkInfo.State> states = runAll();

        NotificationManager manager = app.getSystemService(NotificationManager.class);
        for (Object[] type : TYPES) {
            int id = (Integer) type[2];
            assertEquals((String) type[1], WorkInfo.State.SUCCEEDED, states.get(id));
            for (Uri table : (Uri[]) type[5]) {
                assertEquals(table.toString(), 2, count(table));
            }
            Notification notification = shadowOf(manager).getNotification(id);
            assertNotNull((String) type[1], notification);
            assertEquals("SpaceWeatherReporter", notification.getChannelId());
            // The notification text ends with the number of new events, here 2.
            assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().endsWith(" : 2"));
            Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals(ReporterMainActivity.class.getName(), tap.getComponent().getClassName());
            // The tap must open ReporterMainActivity with the fixed id extra and the type extra,
            // which equals the section id SyncListsTest opens for that section.
            assertEquals(123454321, tap.getIntExtra("id", -1));
            assertEquals(id, tap.getIntExtra("type", -1));

            // The start broadcast carries result 0; the finish broadcast carries the HTTP status
            // and the count of new events.
            Intent started = broadcast(id, true);
            assertEquals(0, started.getIntExtra("result", -1));
            Intent done = broadcast(id, false);
            assertEquals(200, done.getIntExtra("result", -1));
            assertEquals(2, done.getIntExtra("new", -1));
        }
        // Kp rows and analyses keep their values.
        try (Cursor kp = app.getContentResolver().query(GstsKpTable.CONTENT_URI, null, null, null, null)) {
            kp.moveToFirst();
            assertEquals(7, kp.getInt(kp.getColumnIndexOrThrow("gstskp_kpindex")));
        }
        try (Cursor analysis = app.getContentResolver().query(CmeAnalysesContract.CONTENT_URI, null, null, null, null)) {
            analysis.moveToFirst();
            assertEquals(650.0, analysis.getDouble(analysis.getColumnIndexOrThrow("cmesa_speed")), 0);
        }
    }

    @Test
    public void aSecondRunFetchesOnlyAfterTheIntervalAndStoresNoDuplicates() throws Exception {
        runAll();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // Cleared so the final assertions see only what the later runs post.
        manager.cancelAll();
        broadcasts.clear();

        // Within the update interval (3 hours by default) nothing is fetched.
        for (WorkInfo.State state : runAll().values()) {
            // A worker that skips its fetch within the interval ends FAILED, not SUCCEEDED.
            assertEquals(WorkInfo.State.FAILED, state);
        }
        assertTrue(broadcasts.isEmpty());

        // Once the interval has passed, the same events are fetched again but none is new.
        ContentValues old = new ContentValues();
        // A last access time of 0 puts every access record far past the interval; null selection
        // arguments update all rows.
        old.put("lastaccess_time", 0L);
        app.getContentResolver().update(AccessRecordsContract.CONTENT_URI, old, null, null);
        Map<Integer, WorkInfo.State> states = runAll();
        for (Object[] type : TYPES) {
            int id = (Integer) type[2];
            assertEquals(WorkInfo.State.SUCCEEDED, states.get(id));
            // 0 new, with still 2 rows in every table, shows the fetched events were matched to
            // the stored ones.
            assertEquals(0, broadcast(id, false).getIntExtra("new", -1));
            for (Uri table : (Uri[]) type[5]) {
                assertEquals(table.toString(), 2, count(table));
            }
        }
        // Nothing new, so no notification is posted.
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }

    @Test
    public void aServerErrorIsBroadcastAndFailsWithNothingStored() throws Exception {
        // Only the CME file changes, so the other eight workers still run as usual.
        Files.write(store.resolve("CME.json"), "not an array".getBytes(StandardCharsets.UTF_8));

        // Type 7 is the CME worker.
        assertEquals(WorkInfo.State.FAILED, runAll().get(7));

        assertEquals(500, broadcast(7, false).getIntExtra("result", -1));
        for (Uri table : (Uri[]) TYPES[1][5]) {
            // None of the CME's four tables, parent or child, gets a row.
            assertEquals(0, count(table));
        }
        assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(7));
    }

    @Test
    public void onlyAnErrorAnswerThatUsesUpTheQuotaIsReportedAsTheLimit() throws Exception {
        // Every request fails with 500; the ninth of nine allowed leaves none of the quota.
        donki.close();
        // Restarted with a quota of TYPES.length requests, one per worker, so the last request
        // answered leaves none.
        donki = DonkiStandIn.start(store, TYPES.length);
        for (Object[] type : TYPES) {
            Files.write(store.resolve(type[1] + ".json"), "not an array".getBytes(StandardCharsets.UTF_8));
        }

        runAll();

        int limitExceeded = 0;
        for (Object[] type : TYPES) {
            Intent done = broadcast((Integer) type[2], false);
            assertEquals(500, done.getIntExtra("result", -1));
            limitExceeded += done.getBooleanExtra("limitexceeded", false) ? 1 : 0;
        }
        // Exactly one finish broadcast must carry limitexceeded: the one whose answer used up the
        // quota, whichever worker made that request.
        assertEquals(1, limitExceeded);
    }

    @Test
    public void anAnswerOfUndeclaredLengthIsReadWhole() throws Exception {
        // A server that streams the events (chunked, so with no declared length) in identity encoding.
        donki.close();
        byte[] body = new JSONArray().put(event(TYPES[1], 1, LocalDate.now())).toString().getBytes(StandardCharsets.UTF_8);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), DonkiStandIn.PORT), 0);
        // Same port and SSL context as DonkiStandIn, so the workers reach this server as they
        // would reach DonkiStandIn.
        server.setHttpsConfigurator(new HttpsConfigurator(DonkiStandIn.sslContext()));
        server.createContext("/DONKI/CME", exchange -> {
            exchange.getResponseHeaders().set("Content-Encoding", "identity");
            // A length of 0 makes HttpServer send the body chunked, with no Content-Length header.
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            // Only /DONKI/CME is served here, so only the CME worker's end state is checked.
            assertEquals(WorkInfo.State.SUCCEEDED, runAll().get(7));
        } finally {
            server.stop(0);
            // DonkiStandIn is started again so that tearDown has a server to close.
            donki = DonkiStandIn.start(store);
        }
        // One event served and one row stored shows the whole chunked body was read.
        assertEquals(1, count(CmesContentUris.CONTENT_URI));
    }

    @Test
    public void thePeriodSettingWidensTheDatesFetched() throws Exception {
        // Three months back: the event of 45 days ago is fetched too.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.prefs_max_cmes_days_key), "90").commit();

        runAll();

        // 3 CMEs means the 45-day event now falls inside 90 days; FLR still has 2, so in this run
        // the setting widens only the CME period.
        assertEquals(3, count(CmesContentUris.CONTENT_URI));
        assertEquals(2, count(FlrsContract.contentUri));
    }

    /** Enqueues the nine workers as the app does and waits for them; returns the end state per type. */
    private Map<Integer, WorkInfo.State> runAll() throws Exception {
        WorkManager workManager = WorkManager.getInstance(app);
        Map<Integer, OneTimeWorkRequest> requests = new HashMap<>();
        for (Object[] type : TYPES) {
            // Unchecked cast; TYPES holds only worker classes in its first column.
            Class<? extends ReporterWorker> worker = (Class<? extends ReporterWorker>) type[0];
            OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(worker)
                    .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                    .build();
            // REPLACE under the class's simple name cancels any unfinished work of that name
            // instead of queuing behind it.
            workManager.enqueueUniqueWork(worker.getSimpleName(), ExistingWorkPolicy.REPLACE, request);
            requests.put((Integer) type[2], request);
        }
        Map<Integer, WorkInfo.State> states = new HashMap<>();
        // Polls for at most 60 seconds of wall time, idling the main looper so WorkManager's
        // main-thread steps can run between checks.
        long end = System.currentTimeMillis() + 60_000;
        while (states.size() < requests.size() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Map.Entry<Integer, OneTimeWorkRequest> entry : requests.entrySet()) {
                // The future's get() blocks until the work info has been read from WorkManager's
                // database.
                WorkInfo.State state = workManager.getWorkInfoById(entry.getValue().getId()).get().getState();
                if (state.isFinished()) {
                    states.put(entry.getKey(), state);
                }
            }
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Fails when any worker has not finished by the deadline.
        assertEquals("workers finished", requests.size(), states.size());
        return states;
    }

    /**
     * Later matches overwrite earlier ones, so the latest start or finish broadcast of the type is
     * returned; the test fails when there is none.
     */
    private Intent broadcast(int type, boolean started) {
        Intent found = null;
        for (Intent intent : broadcasts) {
            if (intent.getIntExtra("type", -1) == type && intent.getBooleanExtra("downloadStarted", false) == started) {
                found = intent;
            }
        }
        assertNotNull("broadcast of type " + type, found);
        return found;
    }

    private int count(Uri table) {
        // Counts every row of the table; try-with-resources closes the cursor.
        try (Cursor cursor = app.getContentResolver().query(table, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    /**
     * Overwrites the endpoint's file with a JSON array of the given events.
     */
    private void write(String type, JSONObject... events) throws Exception {
        JSONArray array = new JSONArray();
        for (JSONObject event : events) {
            array.put(event);
        }
        Files.write(store.resolve(type + ".json"), array.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** An event with every field the workers read; each worker takes the ones of its type. */
    private static JSONObject event(Object[] type, int n, LocalDate date) throws Exception {
        // n = 2 gives today's date followed by T02:00Z; n must be a single digit for this format.
        String time = date + "T0" + n + ":00Z";
        // The id is the endpoint name plus n, e.g. CME-2. The one time fills every time field of
        // the event, its analysis and its Kp row.
        return new JSONObject()
                .put((String) type[3], type[1] + "-" + n)
                .put((String) type[4], time)
                .put("instruments", new JSONArray().put(new JSONObject().put("id", 1).put("displayName", "SOHO: LASCO/C2")))
                .put("linkedEvents", new JSONArray().put(new JSONObject().put("activityID", "LINKED-" + n)))
                .put("cmeAnalyses", new JSONArray().put(new JSONObject().put("time21_5", time).put("latitude", -12.0)
                        .put("longitude", 30.5).put("halfAngle", 25.0).put("speed", 650.0).put("type", "C")
                        .put("isMostAccurate", true).put("note", "").put("levelOfData", 1)))
                .put("allKpIndex", new JSONArray().put(new JSONObject().put("observedTime", time).put("kpIndex", 7).put("source", "NOAA")))
                .put("messageType", "Report").put("messageURL", "https://example.invalid/" + n).put("messageBody", "## Summary: test")
                .put("catalog", "M2M_CATALOG").put("location", "Earth").put("sourceLocation", "N10W20")
                .put("peakTime", time).put("endTime", time).put("classType", "M1.0");
    }
}
