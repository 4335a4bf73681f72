/*
 * Robolectric tests that start ReporterMainActivity over rows seeded through the content resolver.
 * They check the main list, section opening, periodic work scheduling, fetch broadcasts and row
 * binding. Each test runs offline with a fresh WorkManager, inserts rows, then builds the activity
 * and idles the main looper. Asynchronous results are awaited with TestDevice.await. The lists are
 * measured and laid out by hand so findViewByPosition returns bound rows.
 */
package com.calnovik.spaceweatherreporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;

import app.access.AccessRecordsContract;
import app.analysis.CmesContentUris;
import app.analysis.ReportDataSet;
import data.FlrsContract;
import app.ipss.IpssTable;
import app.ui.BaseWorker;

import com.calnovik.spaceweatherreporter.cmes.CmesWorker;
import com.calnovik.spaceweatherreporter.gsts.GstsWorker;

import feed.DetailHost;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The main list, the section holders' scheduling and reloads, from the app's own start. */
@RunWith(RobolectricTestRunner.class)
public class AdaptersListsTest {
    /**
     * Unique work names; each must end up with exactly one enqueued work after start.
     */
    private static final String[] WORK_NAMES = {"NotificationsWorker", "CmesWorker", "GstsWorker", "IpssWorker",
            "HsssWorker", "MpcsWorker", "FlrsWorker", "RbesWorker", "SepsWorker"};
    /**
     * Title resources in main-list row order, so TITLES[p] is the title expected on row p.
     */
    private static final int[] TITLES = {R.string.notifications_title, R.string.cmes_title, R.string.gsts_title,
            R.string.ipss_title, R.string.hsss_title, R.string.mpcs_title, R.string.flrs_title, R.string.rbes_title,
            R.string.seps_title};
    /**
     * Row indices into the main list: CMEs are row 1 and flares row 6.
     */
    private static final int CME_ROW = 1;
    private static final int FLR_ROW = 6;

    private final Context context = RuntimeEnvironment.getApplication();
    private ReporterMainActivity activity;

    /** Offline, with a fresh WorkManager per test (see ReporterMainActivityTest). */
    @Before
    public void startWorkManagerOffline() {
        TestDevice.offlineWithWorkManager(context);
    }

    private void start() {
        activity = Robolectric.buildActivity(ReporterMainActivity.class).setup().get();
        idle();
    }

    /**
     * Arguments alternate column name and value, and every value is stored as its String.valueOf,
     * so a read flag of 0 becomes "0".
     */
    private void insert(Uri table, Object... columnsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            values.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
        }
        context.getContentResolver().insert(table, values);
    }

    /**
     * All CME rows share start time, location and note; only the id and read flag differ.
     */
    private void insertCme(String activityId, int read) {
        insert(CmesContentUris.CONTENT_URI, "cmes_activityid", activityId, "cmes_starttime", "2024-05-10T12:00Z",
                "cmes_sourcelocation", "N10W20", "cmes_note", "Seen by C2", "cmes_read", read);
    }

    private void insertFlare(String flrId) {
        insert(FlrsContract.contentUri, "flrs_flrid", flrId, "flrs_begintime", "2024-05-10T12:00Z", "flrs_read", 0);
    }

    /**
     * Runs pending main-looper tasks so posted UI work and callbacks finish before any assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The activity's nine section data sets; the scheduling test drains each one's refresh looper.
     */
    private ReportDataSet[] holders() {
        return new ReportDataSet[] {activity.getPanelA0(), activity.getPanelB(),
                activity.getPanelD0(), activity.getPanelE0(), activity.getPanelF3(), activity.getPanelG0(),
                activity.getPanelH0(), activity.getPanelI0(), activity.getPanelJ0()};
    }

    /** The main list's row at position, once the list has drawn its rows, laid out tall enough for all nine. */
    private View mainRow(int position) throws InterruptedException {
        RecyclerView list = ((DetailHost) activity.getSupportFragmentManager().findFragmentById(R.id.mainPanel)).recyclerView;
        TestDevice.await(() -> list.getChildCount() > 0);
        // Without this explicit measure and layout, the list holds only the rows that fit its
        // default size, and findViewByPosition returns null for the rest.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static String shownCount(View row) {
        TextView count = row.findViewById(R.id.main_item_unread);
        // A hidden count reads as "", so "" means no unread count is shown.
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
    }

    @Test
    public void theMainListShowsTheNineSectionsWithTitlesAndUnreadCounts() throws Exception {
        // Two unread CMEs and one read CME make the CME row's count 2.
        insertCme("2024-05-10T12:00:00-CME-001", 0);
        insertCme("2024-05-11T12:00:00-CME-001", 0);
        insertCme("2024-05-09T12:00:00-CME-001", 1);
        start();

        // The count loads asynchronously; waiting on the feed controller's text avoids checking
        // the rows too early.
        TestDevice.await(() -> "2".equals(activity.getFeedController().getValueText(CME_ROW)));
        for (int position = 0; position < 9; position++) {
            View row = mainRow(position);
            assertEquals(activity.getString(TITLES[position]),
                    ((TextView) row.findViewById(R.id.main_item_title)).getText().toString());
            // Only the CME row shows a count, and the unread label is visible exactly when a count
            // is.
            assertEquals(position == CME_ROW ? "2" : "", shownCount(row));
            assertEquals(shownCount(row).isEmpty() ? View.GONE : View.VISIBLE,
                    row.findViewById(R.id.main_item_unread_label).getVisibility());
        }
    }

    @Test
    public void openingASectionMarksItsEventsReadAndItsMainListCountDropsToZero() throws Exception {
        insertCme("2024-05-10T12:00:00-CME-001", 0);
        insertCme("2024-05-11T12:00:00-CME-001", 0);
        start();
        TestDevice.await(() -> "2".equals(activity.getFeedController().getValueText(CME_ROW)));

        // Opening section 7 must mark every stored CME read, which drops the CME row's count to 0.
        activity.openSectionById(7);
        idle();
        TestDevice.await(() -> "0".equals(activity.getFeedController().getValueText(CME_ROW)));
        // Checks the read flag in storage itself, not only in the list's count.
        try (Cursor unread = context.getContentResolver().query(CmesContentUris.CONTENT_URI, null, "cmes_read=?",
                new String[] {"0"}, null)) {
            assertEquals(0, unread.getCount());
        }
        // Going back shows the main list again, whose CME row must now show no count.
        activity.onBackPressed();
        idle();
        assertEquals("", shownCount(mainRow(CME_ROW)));
    }

    @Test
    public void atStartEachSectionsFetchIsUniquePeriodicWorkKeptUnlessItsLastRunIsOverdue() throws Exception {
        WorkManager workManager = WorkManager.getInstance(context);
        // Both works are enqueued with KEEP before start. The CME work last ran 1 hour ago and the
        // GST work 4 hours ago; the pre-enqueued works repeat every 3 hours.
        UUID keptCmes = enqueueEarlier(workManager, "CmesWorker", CmesWorker.class);
        UUID overdueGsts = enqueueEarlier(workManager, "GstsWorker", GstsWorker.class);
        long now = BaseWorker.utcNowMillis();
        // Times are epoch milliseconds from BaseWorker.utcNowMillis, so one hour ago is now minus
        // 3600000.
        insert(AccessRecordsContract.CONTENT_URI, "lastaccess_tag", "CmesWorker", "lastaccess_time", now - TimeUnit.HOURS.toMillis(1));
        insert(AccessRecordsContract.CONTENT_URI, "lastaccess_tag", "GstsWorker", "lastaccess_time", now - TimeUnit.HOURS.toMillis(4));
        start();
        // Each holder schedules from its refresh callback's looper, so that looper and the main
        // one are both drained.
        for (ReportDataSet holder : holders()) {
            shadowOf(holder.refreshCallback.getLooper()).idle();
            idle();
        }

        for (String name : WORK_NAMES) {
            List<WorkInfo> works = workManager.getWorkInfosForUniqueWork(name).get();
            assertEquals(name, 1, works.size());
            assertEquals(name, WorkInfo.State.ENQUEUED, works.get(0).getState());
        }
        // The recent CME work keeps its id. The overdue GST work is replaced by a new one that
        // needs a connected network and repeats every 10800000 ms, which is 3 hours.
        assertEquals(keptCmes, workManager.getWorkInfosForUniqueWork("CmesWorker").get().get(0).getId());
        UUID gsts = workManager.getWorkInfosForUniqueWork("GstsWorker").get().get(0).getId();
        assertNotEquals(overdueGsts, gsts);
        WorkSpec spec = WorkManagerImpl.getInstance(context).getWorkDatabase().workSpecDao().getWorkSpec(gsts.toString());
        assertEquals(NetworkType.CONNECTED, spec.constraints.getRequiredNetworkType());
        assertEquals(TimeUnit.HOURS.toMillis(3), spec.intervalDuration);
    }

    private static UUID enqueueEarlier(WorkManager workManager, String name, Class<? extends androidx.work.ListenableWorker> worker)
            throws Exception {
        // Returns the request id so the test can tell afterwards whether start kept or replaced
        // this work.
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(worker, 3, TimeUnit.HOURS).build();
        workManager.enqueueUniquePeriodicWork(name, ExistingPeriodicWorkPolicy.KEEP, request).getResult().get();
        return request.getId();
    }

    @Test
    public void aFinishedFetchWithNewEventsReloadsItsSectionAndSaysHowMany() throws Exception {
        start();
        // The flares are inserted after start, so only the broadcast can make the section and its
        // count pick them up.
        insertFlare("2024-05-10T12:00:00-FLR-001");
        insertFlare("2024-05-11T12:00:00-FLR-001");

        // A worker broadcast with downloadStarted false and new 2 must toast the new-event text
        // with " : 2" and reload the flares data set and its main-list count.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.calnovik.spaceweatherreporter.flrs.WORKER_INTENT")
                .putExtra("downloadStarted", false).putExtra("new", 2));
        idle();

        assertTrue(ShadowToast.showedToast(activity.getString(R.string.flrs_new_events) + " : 2"));
        TestDevice.await(() -> activity.getPanelH0().getItemCountForType() == 2
                && "2".equals(activity.getFeedController().getValueText(FLR_ROW)));
    }

    @Test
    public void anEmptySectionSaysThatThereIsNoNetwork() throws Exception {
        start();
        // With nothing stored and the device offline, opening section 13 must toast the
        // empty-offline text.
        activity.openSectionById(13);
        idle();
        TestDevice.await(() -> ShadowToast.showedToast(activity.getString(R.string.flrs_empty_offline)));
    }

    @Test
    public void cmeAndIpsRowsShowTheirOwnLocationAndNote() throws Exception {
        insertCme("2024-05-10T12:00:00-CME-001", 0);
        // One IPS row with location Earth; section 10 shows it below.
        insert(IpssTable.CONTENT_URI, "ipss_activityid", "2024-05-10T12:00:00-IPS-001", "ipss_eventtime",
                "2024-05-10T12:00Z", "ipss_location", "Earth", "ipss_catalog", "M2M_CATALOG", "ipss_read", 0);
        start();

        activity.openSectionById(7);
        idle();
        View cme = sectionRow();
        // In CME rows, item_time carries the source location and item_note the note.
        assertEquals("N10W20", ((TextView) cme.findViewById(R.id.item_time)).getText().toString());
        assertEquals("Seen by C2", ((TextView) cme.findViewById(R.id.item_note)).getText().toString());

        activity.openSectionById(10);
        idle();
        assertEquals("Earth", ((TextView) sectionRow().findViewById(R.id.reporter_item1_title)).getText().toString());
    }

    private View sectionRow() throws InterruptedException {
        // Opened sections land in the detail panel, so the row is read from that panel's list.
        RecyclerView list = ((app.ui.BaseListFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.detailPanel)).recyclerView;
        // Waits until the adapter holds exactly the one inserted row before laying the list out.
        TestDevice.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.getLayoutManager().findViewByPosition(0);
    }
}
