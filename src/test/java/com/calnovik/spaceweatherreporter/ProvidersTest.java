/*
 * Runs the same checks over every content provider through a ContentResolver in Robolectric,
 * driven by the EVENT_TABLES rows. A stored event can be read back by its row URI, and a second
 * insert with the same id value is refused. Deleting a parent removes only that parent's child
 * rows. An access record is updated in place, and a failing applyBatch undoes its earlier insert.
 * The asserted counts, such as exactly one row after a refused repeat, expect each test to start
 * with empty tables.
 */
package com.calnovik.spaceweatherreporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;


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

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ten providers, reached through their manifest authorities as the workers and lists reach them. */
@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {
    /** Each event table: its URI, its unique id column, and its child tables with their parent columns. */
    private static final Object[][] EVENT_TABLES = {
            {CmesContentUris.CONTENT_URI, "cmes_activityid", CmeAnalysesContract.CONTENT_URI, "cmesa_parentid",
                    CmeInstrumentsContract.CONTENT_URI, "cmesi_parentid", CmeLinkedEventsContract.CONTENT_URI, "cmesle_parentid"},
            {FlrsContract.contentUri, "flrs_flrid", FlrsInstrumentsContract.contentUri, "flrsi_parentid",
                    FlrsLinkedEventsContract.contentUri, "flrsle_parentid"},
            {GstsTable.CONTENT_URI, "gsts_gstsid", GstsKpTable.CONTENT_URI, "gstskp_parentid",
                    GstsLinkedEventsTable.CONTENT_URI, "gstsle_parentid"},
            {HsssTable.contentUri, "hsss_hssid", HsssInstrumentTable.contentUri, "hsssi_parentid",
                    HsssLinkedEventTable.contentUri, "hsssle_parentid"},
            {IpssTable.CONTENT_URI, "ipss_activityid", IpssInstrumentTable.CONTENT_URI, "ipssi_parentid"},
            {MpcsTable.CONTENT_URI, "mpcs_mpcid", MpcsInstrumentsTable.CONTENT_URI, "mpcsi_parentid",
                    MpcsLinkedEventsTable.CONTENT_URI, "mpcsle_parentid"},
            {NotificationsContract.CONTENT_URI, "noti_msgid"},
            {RbesColumns.CONTENT_URI, "rbes_rbeid", RbesInstrumentsColumns.CONTENT_URI, "rbesi_parentid",
                    RbesLinkedEventsColumns.CONTENT_URI, "rbesle_parentid"},
            {SepsContract.CONTENT_URI, "seps_sepid", SepsInstrumentContract.CONTENT_URI, "sepsi_parentid",
                    SepsLinkedEventContract.CONTENT_URI, "sepsle_parentid"},
    };

    /**
     * Taken from the Robolectric application when the test instance is built. Each request goes to
     * the provider that matches the authority of its URI.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Inserts a row holding only the unique id column and returns the row id parsed from the URI
     * the provider gives back. The tests expect a value above zero for a new id and -1 when the
     * provider refuses a repeated one.
     */
    private long insertEvent(Uri table, String idColumn, String id) {
        ContentValues values = new ContentValues();
        values.put(idColumn, id);
        return ContentUris.parseId(resolver.insert(table, values));
    }

    /**
     * Queries all columns in the default order and returns the row count. A null selection counts
     * the whole table. The cursor is closed as soon as the count is taken.
     */
    private int count(Uri table, String selection, String... args) {
        try (Cursor cursor = resolver.query(table, null, selection, args, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void eachProviderStoresAndReturnsEventsAndRefusesARepeatedId() {
        // The static appContext must already hold the app's own ReporterApplication before any
        // provider is used. If it were unset, the instanceof check on null would fail here.
        assertTrue(ReporterApplication.appContext instanceof ReporterApplication);
        for (Object[] row : EVENT_TABLES) {
            Uri table = (Uri) row[0];
            String idColumn = (String) row[1];
            // Stores one event, then reads it back through its row URI (the table URI plus the row
            // id) to check that the id column round-trips.
            long rowId = insertEvent(table, idColumn, "2024-01-01-EV-001");
            assertTrue(table.toString(), rowId > 0);
            try (Cursor cursor = resolver.query(ContentUris.withAppendedId(table, rowId), null, null, null, null)) {
                assertTrue(cursor.moveToFirst());
                assertEquals("2024-01-01-EV-001", cursor.getString(cursor.getColumnIndexOrThrow(idColumn)));
            }
            // A second insert with the same id must be refused. The table then still holds exactly
            // one row, so no second row was added.
            assertEquals(table.toString(), -1, insertEvent(table, idColumn, "2024-01-01-EV-001"));
            assertEquals(1, count(table, null));
        }
    }

    @Test
    public void deletingAnEventRemovesItsChildRows() {
        for (Object[] row : EVENT_TABLES) {
            Uri table = (Uri) row[0];
            // Two parents, so a delete limited to one parent's children can be told apart from one
            // that empties the child tables.
            long kept = insertEvent(table, (String) row[1], "kept");
            long gone = insertEvent(table, (String) row[1], "gone");
            // Child URIs and their parent columns sit in pairs from index 2 on. For the IPSS row,
            // of length 4, i takes only the value 2. For the notifications row, of length 2, the
            // loop body never runs.
            for (int i = 2; i < row.length; i += 2) {
                for (long parent : new long[] {kept, gone}) {
                    ContentValues child = new ContentValues();
                    // The parent column holds the parent's numeric row id, not its id string.
                    child.put((String) row[i + 1], parent);
                    resolver.insert((Uri) row[i], child);
                }
            }
            // Deleting by the parent's row URI must report exactly one row; the removed child rows
            // are not part of that count.
            assertEquals(1, resolver.delete(ContentUris.withAppendedId(table, gone), null, null));
            for (int i = 2; i < row.length; i += 2) {
                String parentColumn = (String) row[i + 1];
                // Each child table must hold no row for the deleted parent and still hold the one
                // row of the kept parent.
                assertEquals(row[i].toString(), 0, count((Uri) row[i], parentColumn + " = ?", String.valueOf(gone)));
                assertEquals(row[i].toString(), 1, count((Uri) row[i], parentColumn + " = ?", String.valueOf(kept)));
            }
        }
    }

    @Test
    public void lastAccessKeepsAndUpdatesTheFetchTime() {
        // Access records are unique by tag, just as events are unique by id.
        ContentValues values = new ContentValues();
        values.put("lastaccess_tag", "CmesWorker");
        values.put("lastaccess_time", 1000L);
        Uri row = resolver.insert(AccessRecordsContract.CONTENT_URI, values);
        assertTrue(ContentUris.parseId(row) > 0);
        // Inserting the same tag again yields -1, like a repeated event id.
        assertEquals(-1, ContentUris.parseId(resolver.insert(AccessRecordsContract.CONTENT_URI, values)));

        ContentValues later = new ContentValues();
        later.put("lastaccess_time", 2000L);
        // Updates through the row URI returned by the first insert, so the provider has to honour
        // the id in the path; exactly one row must change.
        assertEquals(1, resolver.update(row, later, null, null));
        // Afterwards only one row exists for the tag, and it holds the new time: 2000 has replaced
        // 1000.
        try (Cursor cursor = resolver.query(AccessRecordsContract.CONTENT_URI, null, "lastaccess_tag = ?",
                new String[] {"CmesWorker"}, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals(2000L, cursor.getLong(cursor.getColumnIndexOrThrow("lastaccess_time")));
        }
    }

    @Test
    public void aFailedBatchThrowsAndLeavesNothingOfItsWrites() throws Exception {
        // Adds the access-record table, with its tag as the unique column, so the rollback checks
        // cover all ten tables.
        Object[][] tables = Arrays.copyOf(EVENT_TABLES, EVENT_TABLES.length + 1);
        tables[EVENT_TABLES.length] = new Object[] {AccessRecordsContract.CONTENT_URI, "lastaccess_tag"};
        for (Object[] row : tables) {
            Uri table = (Uri) row[0];
            // applyBatch is addressed by authority, so each batch is read from the table URI and
            // goes to that table's own provider.
            String authority = table.getAuthority();
            ContentValues event = new ContentValues();
            event.put((String) row[1], "batched");
            // A count that does not hold: the caller gets the exception, and the insert before it is rolled back.
            ArrayList<ContentProviderOperation> counted = new ArrayList<>(Arrays.asList(
                    ContentProviderOperation.newInsert(table).withValues(event).build(),
                    ContentProviderOperation.newAssertQuery(table).withExpectedCount(2).build()));
            try {
                // The assert query expects two rows where only the one just inserted exists, so
                // the batch must throw. Reaching fail would mean the count was never checked.
                resolver.applyBatch(authority, counted);
                fail(authority);
            } catch (OperationApplicationException expected) {
            }
            // No row is left, so the insert ahead of the failed assertion was undone rather than
            // committed.
            assertEquals(authority, 0, count(table, null));
            // A database error ends the transaction too: the insert before it is gone for later calls.
            ArrayList<ContentProviderOperation> broken = new ArrayList<>(Arrays.asList(
                    ContentProviderOperation.newInsert(table).withValues(event).build(),
                    ContentProviderOperation.newUpdate(table).withValue("no_such_column", 1).build()));
            try {
                // The update names a column that does not exist, so SQLite rejects it. The failure
                // must reach the caller as an SQLiteException, because the catch accepts no other
                // type.
                resolver.applyBatch(authority, broken);
                fail(authority);
            } catch (SQLiteException expected) {
            }
            // Still zero rows: the insert at the start of this batch was rolled back as well.
            assertEquals(authority, 0, count(table, null));
        }
    }
}
