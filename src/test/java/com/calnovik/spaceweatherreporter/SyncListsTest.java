/*
 * Inserts rows through the content resolver into each section's provider, starts
 * ReporterMainActivity under Robolectric, and checks what the section fragments' RecyclerViews
 * show once the loader threads have answered. SECTIONS drives both the inserts and the lookups.
 * Each of its rows ties the id given to openSectionById to that section's fragment tag and
 * provider columns. Every open or click must be followed by drain, because the lists are filled on
 * the WorkerFragment's SyncWorkerThread loopers and then handed to the main thread. listOf then
 * forces a layout so the rows exist as child views whose TextViews can be read.
 */
package com.calnovik.spaceweatherreporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.startup.InitializationProvider;

import app.analysis.AnalysisListFragment;
import app.analysis.CmeAnalysesContract;
import app.analysis.CmesContentUris;
import app.analysis.SyncWorkerThread;
import data.FlrsContract;
import database.HsssTable;
import app.ipss.IpssTable;
import mpcsdata.MpcsTable;
import app.notifications.NotificationsContract;
import app.obdalix.ui.GstsTable;
import app.renlero.ui.RbesColumns;
import app.seps.SepsContract;
import app.ui.WorkerFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The section lists as the loader threads fill them from the providers. */
@RunWith(RobolectricTestRunner.class)
public class SyncListsTest {
    /** Section type, fragment tag, table, column prefix, id column, time column, activity id type code. */
    private static final Object[][] SECTIONS = {
            {7, "CmesFragment", CmesContentUris.CONTENT_URI, "cmes", "cmes_activityid", "cmes_starttime", "CME"},
            {9, "GstsFragment", GstsTable.CONTENT_URI, "gsts", "gsts_gstsid", "gsts_starttime", "GST"},
            {10, "IpssFragment", IpssTable.CONTENT_URI, "ipss", "ipss_activityid", "ipss_eventtime", "IPS"},
            {11, "HsssFragment", HsssTable.contentUri, "hsss", "hsss_hssid", "hsss_eventtime", "HSS"},
            {12, "MpcsFragment", MpcsTable.CONTENT_URI, "mpcs", "mpcs_mpcid", "mpcs_eventtime", "MPC"},
            {13, "FlrsFragment", FlrsContract.contentUri, "flrs", "flrs_flrid", "flrs_begintime", "FLR"},
            {14, "RbesFragment", RbesColumns.CONTENT_URI, "rbes", "rbes_rbeid", "rbes_eventtime", "RBE"},
            {15, "SepsFragment", SepsContract.CONTENT_URI, "seps", "seps_sepid", "seps_eventtime", "SEP"},
    };

    /**
     * Resolver of the test's application; rows written through it before start() are the ones the
     * tests expect the section lists to load.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /** WorkManager as the manifest's start-up provider makes it; outside the default process it runs no work. */
    @Before
    public void initWorkManager() {
        // Registering the provider with Robolectric runs its onCreate, which is where
        // androidx.startup initialises WorkManager; the authority passed must match the
        // manifest's, the package name plus the androidx-startup suffix.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.calnovik.spaceweatherreporter.androidx-startup");
    }

    /**
     * Builds the id written to an event's id column and later searched for in the shown rows: the
     * CME section with n = 2 gives 2024-01-02T00:00:00-CME-001. n must be one digit, since 10
     * would give 2024-01-010.
     */
    private static String activityId(Object[] section, int n) {
        return "2024-01-0" + n + "T00:00:00-" + section[6] + "-001";
    }

    /**
     * Inserts one unread event (the section's prefix plus _read, set to 0) with its id and a time
     * on day n, and returns the row id parsed from the URI the provider answers with;
     * aCmeRowOpensItsAnalyses uses that id as the analyses' parent.
     */
    private long insertEvent(Object[] section, int n) {
        ContentValues values = new ContentValues();
        values.put(section[3] + "_read", 0);
        values.put((String) section[4], activityId(section, n));
        values.put((String) section[5], "2024-01-0" + n + "T00:00Z");
        return ContentUris.parseId(resolver.insert((Uri) section[2], values));
    }

    /**
     * Latitude, longitude, half angle and the accurate flag are fixed so that assertions can look
     * for 12.0, -34.0, 45.0° and Yes, while time, speed, type, level and note tell the rows apart.
     * cmesa_parentid links the row to a CME row id.
     */
    private void insertAnalysis(long cmeRowId, String time, double speed, String type, int level, String note) {
        ContentValues values = new ContentValues();
        values.put("cmesa_parentid", cmeRowId);
        values.put("cmesa_time", time);
        values.put("cmesa_latitude", 12.0);
        values.put("cmesa_longitude", -34.0);
        values.put("cmesa_halfangle", 45.0);
        values.put("cmesa_speed", speed);
        values.put("cmesa_type", type);
        values.put("cmesa_accurate", 1);
        values.put("cmesa_note", note);
        values.put("cmesa_level", level);
        resolver.insert(CmeAnalysesContract.CONTENT_URI, values);
    }

    private static ReporterMainActivity start() {
        // setup() takes the activity through create, start, resume and visible; the drain that
        // follows lets the loaders started in those callbacks deliver before a test opens a
        // section.
        ReporterMainActivity activity = Robolectric.buildActivity(ReporterMainActivity.class).setup().get();
        drain(activity);
        return activity;
    }

    /** Lets every loader thread answer, then the main thread take the answers, a few rounds deep. */
    private static void drain(ReporterMainActivity activity) {
        // Each round idles the loader threads and then the main thread, so work one side posts to
        // the other runs in the next round; four rounds cover chains of that many hand-offs.
        for (int round = 0; round < 4; round++) {
            WorkerFragment host = activity.hiddenFragment;
            // The eleven threads sit behind differently named fields of each worker, but every one
            // is a SyncWorkerThread with its own looper.
            SyncWorkerThread[] threads = {host.dataWorker.thread, host.notificationsWorker.refreshCallback,
                    host.cmesWorker.refreshCallback, host.cmesAnalysisWorker.listener, host.gstsWorker.refreshCallback,
                    host.ipssWorker.refreshCallback, host.hsssWorker.refreshCallback, host.mpcsWorker.refreshCallback,
                    host.flrsWorker.refreshCallback, host.rbesWorker.refreshCallback, host.sepsWorker.refreshCallback};
            for (SyncWorkerThread thread : threads) {
                // Runs everything already queued on that thread's looper, so queries the activity
                // queued are answered before the main thread is idled.
                shadowOf(thread.getLooper()).idle();
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Finds the first RecyclerView in the fragment's view tree and lays it out 20000 pixels tall,
     * enough for every row of these small lists to get a child view. Without the layout the
     * adapter would hold items but getChildCount would be 0. The fragment must already be added
     * under that tag, or findFragmentByTag gives null and getView throws.
     */
    private static RecyclerView listOf(ReporterMainActivity activity, String tag) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        RecyclerView list = findList(fragment.getView());
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    /**
     * Depth-first search of the view tree; returns null when no RecyclerView is found.
     */
    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Joins the text of every TextView in tree order, each followed by a newline, which is why
     * assertions such as "S\n" can match one whole field.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /**
     * One string per laid-out child, in child order.
     */
    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(texts(list.getChildAt(i)));
        }
        return rows;
    }

    @Test
    public void eachSectionScreenListsItsEventsFromTheProviders() {
        for (Object[] section : SECTIONS) {
            insertEvent(section, 1);
            insertEvent(section, 2);
        }
        ContentValues message = new ContentValues();
        message.put("noti_read", 0);
        message.put("noti_type", "Report");
        message.put("noti_msgid", "20240101-RPT-001");
        message.put("noti_issuetime", "2024-01-01T00:00Z");
        message.put("noti_body", "## Summary: Weekly space weather report");
        resolver.insert(NotificationsContract.CONTENT_URI, message);
        ReporterMainActivity activity = start();

        // Section 6 is the notifications list; it is not in SECTIONS because its message uses
        // other columns.
        activity.openSectionById(6);
        drain(activity);
        RecyclerView notifications = listOf(activity, "NotificationsFragment");
        assertEquals(1, notifications.getAdapter().getItemCount());
        assertTrue(rows(notifications).get(0).contains("Weekly space weather report"));

        for (Object[] section : SECTIONS) {
            activity.openSectionById((Integer) section[0]);
            drain(activity);
            RecyclerView list = listOf(activity, (String) section[1]);
            // The fragment tag is the assertion message, so a failure names the section.
            assertEquals(section[1].toString(), 2, list.getAdapter().getItemCount());
            String shown = String.join("", rows(list));
            assertTrue(shown, shown.contains(activityId(section, 1)));
            assertTrue(shown, shown.contains(activityId(section, 2)));
        }
    }

    @Test
    public void eachLoaderKeepsOnlyTheEventOfTheActivityIdItIsOpenedWith() {
        for (Object[] section : SECTIONS) {
            insertEvent(section, 1);
            insertEvent(section, 2);
        }
        ReporterMainActivity activity = start();

        for (Object[] section : SECTIONS) {
            activity.openActivityById(activityId(section, 2));
            drain(activity);
            RecyclerView list = listOf(activity, (String) section[1]);
            assertEquals(section[1].toString(), 1, list.getAdapter().getItemCount());
            String shown = String.join("", rows(list));
            assertTrue(shown, shown.contains(activityId(section, 2)));
            assertFalse(shown, shown.contains(activityId(section, 1)));
        }
    }

    @Test
    public void aCmeRowOpensItsAnalyses() {
        Object[] cmes = SECTIONS[0];
        long other = insertEvent(cmes, 1);
        long opened = insertEvent(cmes, 2);
        insertAnalysis(opened, "2024-01-02T01:00Z", 450.0, "S", 2, "First fit");
        insertAnalysis(opened, "2024-01-02T02:00Z", 820.0, "C", 1, "Second fit");
        insertAnalysis(other, "2024-01-01T01:00Z", 1500.0, "O", 0, "Other CME");
        ReporterMainActivity activity = start();
        activity.openSectionById(7);
        drain(activity);
        RecyclerView cmeList = listOf(activity, "CmesFragment");
        // The row order is the list's, so the row holding the second CME's id is looked up rather
        // than assumed; with two rows it is 0 or 1.
        int row = rows(cmeList).get(0).contains(activityId(cmes, 2)) ? 0 : 1;

        // Clicking the row must open CmesAnalysisFragment for that CME's row id, so the analysis
        // parented to other must not be shown.
        cmeList.getChildAt(row).performClick();
        drain(activity);

        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("CmesAnalysisFragment");
        assertTrue(fragment instanceof AnalysisListFragment);
        RecyclerView analyses = listOf(activity, "CmesAnalysisFragment");
        assertEquals(2, analyses.getAdapter().getItemCount());
        String shown = String.join("", rows(analyses));
        assertFalse(shown, shown.contains("Other CME"));
        // Newest first: the 02:00 fit, then the 01:00 fit, each field in its own view.
        String earlier = rows(analyses).get(1);
        assertTrue(earlier, earlier.contains("Latitude: 12.0\nLongitude: -34.0\n(HEEQ)"));
        assertTrue(earlier, earlier.contains("45.0\u00b0"));
        assertTrue(earlier, earlier.contains("450.0 km/s"));
        assertTrue(earlier, earlier.contains("S\n"));
        assertTrue(earlier, earlier.contains("Yes"));
        // The level-2 fit must read Retrospective, and the level-1 fit in row 0 must read
        // Real-time, checked.
        assertTrue(earlier, earlier.contains("Retrospective"));
        assertTrue(earlier, earlier.contains("First fit"));
        assertTrue(rows(analyses).get(0).contains("Real-time, checked"));
    }

    @Test
    public void aCmeWithoutAnalysesSaysSo() {
        insertEvent(SECTIONS[0], 1);
        ReporterMainActivity activity = start();
        activity.openSectionById(7);
        drain(activity);

        listOf(activity, "CmesFragment").getChildAt(0).performClick();
        drain(activity);

        assertEquals(0, listOf(activity, "CmesAnalysisFragment").getAdapter().getItemCount());
        assertEquals("This CME has no analyses", ShadowToast.getTextOfLatestToast());
    }
}
