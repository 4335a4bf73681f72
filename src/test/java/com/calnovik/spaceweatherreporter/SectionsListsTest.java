/*
 * Fills every section's provider with one event, or two for GSTS, and only then starts the main
 * activity. The tests open each section list and inspect its first row: the share icon's chooser
 * intent, the linked-event button that narrows GSTS to one event, the wide-screen row styling, and
 * a notification opening its message in the web viewer. open and firstRow wait until the adapter
 * holds the expected number of rows, then lay the list out at a fixed size so the first row view
 * exists. text flattens a row into its text lines.
 */
package com.calnovik.spaceweatherreporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import app.analysis.CmesContentUris;
import data.FlrsContract;
import database.HsssLinkedEventTable;
import database.HsssTable;
import app.ipss.IpssTable;
import mpcsdata.MpcsTable;
import app.notifications.NotificationsContract;
import app.obdalix.ui.GstsFragment;
import app.obdalix.ui.GstsKpTable;
import app.obdalix.ui.GstsTable;
import app.renlero.ui.RbesColumns;
import app.seps.SepsContract;
import app.ui.BaseListFragment;
import app.ui.WebViewerFragment;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

/** The section lists from the app's own start, with one event of each section in the providers. */
@RunWith(RobolectricTestRunner.class)
public class SectionsListsTest {
    /**
     * The angle brackets let the web viewer test check that the body is HTML-escaped. According to
     * SECTIONS, the notification row shows only the summary text from the first line.
     */
    private static final String MESSAGE = "## Summary: A flare <X1.0> was seen.\nSecond line.";
    private static final String HSS_ID = "2024-05-10T12:00:00-HSS-001";
    private static final String GST_ID = "2024-05-10T12:00:00-GST-001";
    /**
     * A second, older storm, so the GSTS list shows two rows and narrowing it to one activity can
     * be seen.
     */
    private static final String OTHER_GST_ID = "2024-05-09T12:00:00-GST-001";
    /** Fragment type, the text its row shows, the view id of its share icon. */
    private static final Object[][] SECTIONS = {
            {6, "A flare <X1.0> was seen.", R.id.notification_share},
            {7, "2024-05-10T12:00:00-CME-001", R.id.item_share},
            {9, GST_ID, R.id.cmdShare},
            {10, "2024-05-10T12:00:00-IPS-001", R.id.reporter_item1_action},
            {11, HSS_ID, R.id.reporter_item1_action},
            {12, "2024-05-10T12:00:00-MPC-001", R.id.reporter_item1_action},
            {13, "2024-05-10T12:00:00-FLR-001", R.id.item_share},
            {14, "2024-05-10T12:00:00-RBE-001", R.id.reporter_item1_action},
            {15, "2024-05-10T12:00:00-SEP-001", R.id.reporter_item1_action}};

    private final Context context = RuntimeEnvironment.getApplication();
    private ReporterMainActivity activity;

    /** Offline, with a fresh WorkManager per test (see ReporterMainActivityTest), and one event per section. */
    @Before
    public void startWithEvents() {
        TestDevice.offlineWithWorkManager(context);

        insert(NotificationsContract.CONTENT_URI, "noti_msgid", "20240510-AL-001", "noti_type", "FLR",
                "noti_issuetime", "2024-05-10T12:00Z", "noti_url", "https://example.org/1", "noti_body", MESSAGE,
                "noti_read", 0);
        insert(CmesContentUris.CONTENT_URI, "cmes_activityid", SECTIONS[1][1], "cmes_starttime", "2024-05-10T12:00Z",
                "cmes_read", 0);
        // The GSTS row id is kept so that the Kp reading can name it as its parent.
        long gst = insert(GstsTable.CONTENT_URI, "gsts_gstsid", GST_ID, "gsts_starttime", "2024-05-10T12:00Z", "gsts_read", 0);
        // A Kp reading without its time.
        insert(GstsKpTable.CONTENT_URI, "gstskp_parentid", gst, "gstskp_kpindex", 7, "gstskp_source", "NOAA");
        insert(GstsTable.CONTENT_URI, "gsts_gstsid", OTHER_GST_ID, "gsts_starttime", "2024-05-09T12:00Z", "gsts_read", 0);
        insert(IpssTable.CONTENT_URI, "ipss_activityid", SECTIONS[3][1], "ipss_eventtime", "2024-05-10T12:00Z",
                "ipss_location", "Earth", "ipss_catalog", "M2M_CATALOG", "ipss_read", 0);
        long hss = insert(HsssTable.contentUri, "hsss_hssid", HSS_ID, "hsss_eventtime", "2024-05-10T12:00Z",
                "hsss_read", 0);
        // The HSS event is linked to the newer storm, which its linked-event button opens.
        insert(HsssLinkedEventTable.contentUri, "hsssle_parentid", hss, "hsssle_activityid", GST_ID);
        insert(MpcsTable.CONTENT_URI, "mpcs_mpcid", SECTIONS[5][1], "mpcs_eventtime", "2024-05-10T12:00Z", "mpcs_read", 0);
        insert(FlrsContract.contentUri, "flrs_flrid", SECTIONS[6][1], "flrs_begintime", "2024-05-10T12:00Z",
                "flrs_classtype", "X1.0", "flrs_read", 0);
        insert(RbesColumns.CONTENT_URI, "rbes_rbeid", SECTIONS[7][1], "rbes_eventtime", "2024-05-10T12:00Z", "rbes_read", 0);
        insert(SepsContract.CONTENT_URI, "seps_sepid", SECTIONS[8][1], "seps_eventtime", "2024-05-10T12:00Z", "seps_read", 0);

        // The activity starts after the rows exist, so each list finds them on its first query.
        activity = Robolectric.buildActivity(ReporterMainActivity.class).setup().get();
        idle();
    }

    /**
     * Takes alternating column names and values. Every value is stored as its string form, so row
     * ids, flags and the Kp index arrive as text and are left to the column's affinity.
     */
    private long insert(Uri table, Object... columnsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            values.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
        }
        return ContentUris.parseId(context.getContentResolver().insert(table, values));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment detail() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.detailPanel);
    }

    /** Opens the section and waits for its list to hold the given number of rows; returns the first row. */
    private View open(int type, int rows) throws InterruptedException {
        activity.openFragment(type, false, null);
        idle();
        return firstRow(rows);
    }

    private View firstRow(int rows) throws InterruptedException {
        RecyclerView list = ((BaseListFragment) detail()).recyclerView;
        // Loading is not finished when open returns, so this waits until the adapter is set and
        // counts exactly the expected rows.
        TestDevice.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        // A fixed 1080 by 4000 pixel layout binds the top rows; findViewByPosition only finds
        // views that have been laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.getLayoutManager().findViewByPosition(0);
    }

    /**
     * Walks depth-first and adds one line per TextView in child order; other leaf views add
     * nothing.
     */
    private static String text(View view) {
        StringBuilder text = new StringBuilder();
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    @Test
    public void aLinkedEventButtonOpensThatEventAloneAndKeepsItsFetchScheduled() throws Exception {
        View row = open(11, 1);
        // The first linked-event button on the HSS row points to the GSTS event stored as its
        // link.
        row.findViewById(R.id.reporter_item1_action1).performClick();
        idle();

        assertTrue(detail() instanceof GstsFragment);
        assertEquals(GST_ID, detail().getArguments().getString("activityId"));
        String shown = text(firstRow(1));
        assertTrue(shown, shown.contains(GST_ID));
        // The other storm must be absent, so the GSTS list is limited to the linked activity
        // alone.
        assertFalse(shown.contains(OTHER_GST_ID));
        assertTrue(activity.getSupportActionBar().getTitle().toString().endsWith(" " + GST_ID));
        // Opening a single event must leave the section's fetch in place: some GstsWorker entry
        // must still be ENQUEUED.
        boolean scheduled = false;
        for (WorkInfo work : WorkManager.getInstance(context).getWorkInfosForUniqueWork("GstsWorker").get()) {
            scheduled |= work.getState() == WorkInfo.State.ENQUEUED;
        }
        assertTrue(scheduled);
    }

    @Test
    public void aShareIconSendsTheRowsText() throws Exception {
        // Registers an activity that accepts text/plain ACTION_SEND, so that a send intent
        // resolves on Robolectric's package manager.
        ShadowPackageManager packages = shadowOf(context.getPackageManager());
        ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Send");
        packages.addActivityIfNotPresent(mail);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        packages.addIntentFilterForActivity(mail, filter);

        for (Object[] section : SECTIONS) {
            int type = (Integer) section[0];
            // GSTS lists both storms, so it expects two rows. The first row must be the one whose
            // share text carries GST_ID.
            open(type, type == 9 ? 2 : 1).findViewById((Integer) section[2]).performClick();
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            String text = send.getStringExtra(Intent.EXTRA_TEXT);
            assertTrue(text, text.contains((String) section[1]));
            // The subject must begin with the action bar title followed by " : ".
            assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT).startsWith(activity.getSupportActionBar().getTitle() + " : "));
            // The HSS share must include its linked GSTS id. The GSTS share lists the Kp reading
            // as source, index and an empty time, because no time was stored.
            if (type == 11) {
                assertTrue(text, text.contains(GST_ID));
            }
            if (type == 9) {
                assertTrue(text, text.contains("NOAA - 7 - \n"));
            }
        }
    }

    @Test
    @Config(qualifiers = "w1000dp-h600dp-land")
    public void aWideScreenShowsFlatRowsBetweenDividersWhereAPhoneShowsCards() throws Exception {
        // On the wide configuration rows are flat: a white background, no elevation, and a single
        // item decoration for the dividers.
        View row = open(15, 1).findViewById(R.id.reporter_card_layout);
        assertEquals(Color.WHITE, ((ColorDrawable) row.getBackground()).getColor());
        assertEquals(0f, row.getElevation(), 0f);
        assertEquals(1, ((BaseListFragment) detail()).recyclerView.getItemDecorationCount());

        ((BaseListFragment) detail()).applyCardLayout(row, false);
        assertTrue(row.getElevation() > 0f);
        assertTrue(((ViewGroup.MarginLayoutParams) row.getLayoutParams()).leftMargin > 0);
    }

    @Test
    public void aNotificationRowOpensItsMessageInTheWebViewer() throws Exception {
        // Clicking the card itself, not its share icon, opens the message.
        open(6, 1).findViewById(R.id.notification_card).performClick();
        idle();

        assertTrue(detail() instanceof WebViewerFragment);
        String page = new String(Base64.decode(detail().getArguments().getString("datauri"), Base64.DEFAULT));
        // The page must hold MESSAGE in its HTML-escaped form, so its angle brackets are not read
        // as markup.
        assertTrue(page, page.contains(TextUtils.htmlEncode(MESSAGE)));
        assertEquals(activity.getString(R.string.notifications_viewer_subtitle), detail().getArguments().getString("subtitle"));
    }
}
