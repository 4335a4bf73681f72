/*
 * Exposes three SQLite tables, gsts, gstskp and gstslinkedevents, through content URIs, each
 * reachable as a whole table or as one row by numeric _id. The constructor maps the six URI
 * patterns to codes. Every data method switches on the matched code to pick the table, and for the
 * id forms it replaces the caller's selection with an _id filter. All database work in applyBatch,
 * bulkInsert, delete, insert, query and update runs inside synchronized(lock), so those calls are
 * serialized. The helper is only created in onCreate, which must run before any of them.
 */
package com.calnovik.spaceweatherreporter.gsts;

import app.analysis.ReporterDatabaseHelper;

import app.obdalix.ui.GstsTable;
import app.obdalix.ui.GstsKpTable;
import app.obdalix.ui.GstsLinkedEventsTable;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.calnovik.spaceweatherreporter.ReporterApplication;

import java.util.ArrayList;

public class GstsProvider extends ContentProvider {
    private static final String AUTHORITY = "com.calnovik.spaceweatherreporter.gsts.GstsProvider";
    private static final int TYPE_GSTS = 1;
    private static final int TYPE_GSTS_ID = 2;
    private static final int TYPE_GSTSKP = 3;
    private static final int TYPE_GSTSKP_ID = 4;
    private static final int TYPE_GSTSLINKEDEVENTS = 5;
    private static final int TYPE_GSTSLINKEDEVENTS_ID = 6;
    /**
     * Public base URI built from the same authority string that the matcher uses; the worker
     * passes that string literally when it applies batches.
     */
    public static final Uri contentUri = Uri.parse("content://" + AUTHORITY);
    /**
     * Null until onCreate assigns it; every data method dereferences it without a check, and only
     * shutdown tolerates null.
     */
    public ReporterDatabaseHelper dbHelper = null;
    /**
     * Monitor shared by all data methods. Java monitors are reentrant, so the provider methods
     * that a batch operation calls back into can take it again while applyBatch already holds it.
     */
    public final Object lock = new Object();
    public final UriMatcher uriMatcher;

    public GstsProvider() {
        // Passing -1 as the root code makes match return -1 for an unknown URI, which falls
        // through to the default branch of each switch.
        UriMatcher matcher = new UriMatcher(-1);
        // The literal codes 1 to 6 must stay equal to the TYPE_ constants, because the switches
        // compare against those constants; the '#' patterns match only a numeric last segment.
        matcher.addURI(AUTHORITY, "gsts", 1);
        matcher.addURI(AUTHORITY, "gsts/#", 2);
        matcher.addURI(AUTHORITY, "gstskp", 3);
        matcher.addURI(AUTHORITY, "gstskp/#", 4);
        matcher.addURI(AUTHORITY, "gstslinkedevents", 5);
        matcher.addURI(AUTHORITY, "gstslinkedevents/#", 6);
        this.uriMatcher = matcher;
    }

    @Override
    public final ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        ContentProviderResult[] results;
        synchronized (this.lock) {
            // One result slot per operation, filled in order; the same array goes to every apply
            // call so that a later operation can refer back to an earlier result.
            results = new ContentProviderResult[operations.size()];
            SQLiteDatabase writableDatabase = this.dbHelper.getWritableDatabase();
            writableDatabase.beginTransaction();
            try {
                int i = 0;
                for (ContentProviderOperation operation : operations) {
                    // apply dispatches to this provider's own insert, update or delete, so every
                    // operation joins the transaction opened above on the same database.
                    results[i] = operation.apply(this, results, i);
                    i++;
                }
                // This line is reached only when every operation applied. If one throws
                // OperationApplicationException, the transaction ends unmarked and the earlier
                // inserts of the batch roll back. The exception then goes on to the caller, which
                // gets no results.
                writableDatabase.setTransactionSuccessful();
            } catch (OperationApplicationException ex) {
                // Reading the debug flag has no effect; the exception is rethrown unchanged once
                // finally has ended the transaction.
                boolean ignored = ReporterApplication.debug;
                throw ex;
            } finally {
                // If setTransactionSuccessful did not run, endTransaction rolls back every change
                // made in the batch.
                writableDatabase.endTransaction();
            }
        }
        return results;
    }

    @Override
    public final int bulkInsert(Uri uri, ContentValues[] valuesArray) {
        int i;
        synchronized (this.lock) {
            SQLiteDatabase writableDatabase = this.dbHelper.getWritableDatabase();
            writableDatabase.beginTransaction();
            // All rows of one call share a single transaction and are committed together when
            // endTransaction runs after the switch.
            switch (this.uriMatcher.match(uri)) {
                case TYPE_GSTS:
                    int length = valuesArray.length;
                    i = 0;
                    for (int j = 0; j < length; j++) {
                        // SQLiteDatabase.insert returns -1 on failure, so only rows that got a
                        // positive row id are counted; five values with one rejected row give 4.
                        if (writableDatabase.insert("gsts", null, valuesArray[j]) > 0) {
                            i++;
                        }
                    }
                    writableDatabase.setTransactionSuccessful();
                    break;
                case TYPE_GSTSKP:
                    int length2 = valuesArray.length;
                    i = 0;
                    for (int j = 0; j < length2; j++) {
                        if (writableDatabase.insert("gstskp", null, valuesArray[j]) > 0) {
                            i++;
                        }
                    }
                    writableDatabase.setTransactionSuccessful();
                    break;
                case TYPE_GSTSLINKEDEVENTS:
                    int length3 = valuesArray.length;
                    i = 0;
                    for (int j = 0; j < length3; j++) {
                        if (writableDatabase.insert("gstslinkedevents", null, valuesArray[j]) > 0) {
                            i++;
                        }
                    }
                    writableDatabase.setTransactionSuccessful();
                    break;
                // An unknown URI, and any id form, inserts nothing: the transaction is ended
                // without being marked and 0 is returned.
                default:
                    i = 0;
                    break;
            }
            writableDatabase.endTransaction();
        }
        return i;
    }

    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        int delete;
        synchronized (this.lock) {
            SQLiteDatabase writableDatabase = this.dbHelper.getWritableDatabase();
            switch (this.uriMatcher.match(uri)) {
                case TYPE_GSTS:
                    delete = writableDatabase.delete("gsts", selection, selectionArgs);
                    break;
                // The id form ignores the caller's selection and arguments; for .../gsts/42 only
                // the row with _id 42 is deleted, so the result is 0 or 1.
                case TYPE_GSTS_ID:
                    delete = writableDatabase.delete("gsts", "_id = ? ", new String[]{Long.toString(ContentUris.parseId(uri))});
                    break;
                case TYPE_GSTSKP:
                    delete = writableDatabase.delete("gstskp", selection, selectionArgs);
                    break;
                case TYPE_GSTSKP_ID:
                    delete = writableDatabase.delete("gstskp", "_id = ? ", new String[]{Long.toString(ContentUris.parseId(uri))});
                    break;
                case TYPE_GSTSLINKEDEVENTS:
                    delete = writableDatabase.delete("gstslinkedevents", selection, selectionArgs);
                    break;
                case TYPE_GSTSLINKEDEVENTS_ID:
                    delete = writableDatabase.delete("gstslinkedevents", "_id = ? ", new String[]{Long.toString(ContentUris.parseId(uri))});
                    break;
                // An unknown URI deletes nothing and returns 0 instead of throwing.
                default:
                    delete = 0;
                    break;
            }
        }
        return delete;
    }

    @Override
    public final String getType(Uri uri) {
        // Table URIs report a vnd.android.cursor.dir type and id URIs a vnd.android.cursor.item
        // type, each ending in the table name.
        switch (this.uriMatcher.match(uri)) {
            case TYPE_GSTS:
                return "vnd.android.cursor.dir/vnd.com.calnovik.spaceweatherreporter.gsts.GstsProvider.gsts";
            case TYPE_GSTS_ID:
                return "vnd.android.cursor.item/vnd.com.calnovik.spaceweatherreporter.gsts.GstsProvider.gsts";
            case TYPE_GSTSKP:
                return "vnd.android.cursor.dir/vnd.com.calnovik.spaceweatherreporter.gsts.GstsProvider.gstskp";
            case TYPE_GSTSKP_ID:
                return "vnd.android.cursor.item/vnd.com.calnovik.spaceweatherreporter.gsts.GstsProvider.gstskp";
            case TYPE_GSTSLINKEDEVENTS:
                return "vnd.android.cursor.dir/vnd.com.calnovik.spaceweatherreporter.gsts.GstsProvider.gstslinkedevents";
            case TYPE_GSTSLINKEDEVENTS_ID:
                return "vnd.android.cursor.item/vnd.com.calnovik.spaceweatherreporter.gsts.GstsProvider.gstslinkedevents";
            // The data methods return 0 or null for an unknown URI, but this method throws.
            default:
                throw new IllegalArgumentException("Unknown URI : " + uri);
        }
    }

    @Override
    public final Uri insert(Uri uri, ContentValues contentValues) {
        Uri withAppendedId;
        synchronized (this.lock) {
            // For an unknown URI the result stays the gsts content URI with -1 appended, so a
            // caller that parses the id sees -1.
            withAppendedId = ContentUris.withAppendedId(GstsTable.CONTENT_URI, -1L);
            SQLiteDatabase writableDatabase = this.dbHelper.getWritableDatabase();
            switch (this.uriMatcher.match(uri)) {
                case TYPE_GSTS:
                // Any id in an id-form URI is ignored; the row is inserted as for the table URI
                // and gets a fresh id.
                case TYPE_GSTS_ID:
                    // The returned URI carries the row id from SQLiteDatabase.insert, which is -1
                    // if the insert failed; the worker treats any id not above 0 as a failure.
                    withAppendedId = ContentUris.withAppendedId(GstsTable.CONTENT_URI,
                            writableDatabase.insert("gsts", null, contentValues));
                    break;
                case TYPE_GSTSKP:
                case TYPE_GSTSKP_ID:
                    withAppendedId = ContentUris.withAppendedId(GstsKpTable.CONTENT_URI,
                            writableDatabase.insert("gstskp", null, contentValues));
                    break;
                case TYPE_GSTSLINKEDEVENTS:
                case TYPE_GSTSLINKEDEVENTS_ID:
                    withAppendedId = ContentUris.withAppendedId(GstsLinkedEventsTable.CONTENT_URI,
                            writableDatabase.insert("gstslinkedevents", null, contentValues));
                    break;
            }
        }
        return withAppendedId;
    }

    @Override
    public final boolean onCreate() {
        // Every data method relies on this assignment, because they use dbHelper without a null
        // check.
        this.dbHelper = new ReporterDatabaseHelper(getContext(), "gsts.db", null, 1, 2);
        return false;
    }

    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor;
        synchronized (this.lock) {
            SQLiteDatabase readableDatabase = this.dbHelper.getReadableDatabase();
            // Table URIs pass the caller's selection through; id URIs drop it for an _id filter
            // built from the last path segment, while sortOrder is passed in both cases.
            switch (this.uriMatcher.match(uri)) {
                case TYPE_GSTS:
                    cursor = readableDatabase.query("gsts", projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                case TYPE_GSTS_ID:
                    cursor = readableDatabase.query("gsts", projection, "_id = ? ", new String[]{Long.toString(ContentUris.parseId(uri))}, null, null, sortOrder);
                    break;
                case TYPE_GSTSKP:
                    cursor = readableDatabase.query("gstskp", projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                case TYPE_GSTSKP_ID:
                    cursor = readableDatabase.query("gstskp", projection, "_id = ? ", new String[]{Long.toString(ContentUris.parseId(uri))}, null, null, sortOrder);
                    break;
                case TYPE_GSTSLINKEDEVENTS:
                    cursor = readableDatabase.query("gstslinkedevents", projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                case TYPE_GSTSLINKEDEVENTS_ID:
                    cursor = readableDatabase.query("gstslinkedevents", projection, "_id = ? ", new String[]{Long.toString(ContentUris.parseId(uri))}, null, null, sortOrder);
                    break;
                // An unknown URI yields a null cursor rather than an exception, so callers must
                // check for null, as the worker does.
                default:
                    cursor = null;
                    break;
            }
        }
        // The cursor is returned after the lock is released, so its rows are read outside the
        // synchronized block.
        return cursor;
    }

    @Override
    public final void shutdown() {
        ReporterDatabaseHelper reporterDatabaseHelper = this.dbHelper;
        // The check covers a call that arrives before onCreate has created the helper.
        if (reporterDatabaseHelper != null) {
            reporterDatabaseHelper.close();
        }
    }

    @Override
    public final int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        int update;
        synchronized (this.lock) {
            SQLiteDatabase readableDatabase = this.dbHelper.getReadableDatabase();
            // Routing matches delete: table URIs use the caller's selection, id URIs filter on the
            // _id from the last path segment, and an unknown URI returns 0.
            switch (this.uriMatcher.match(uri)) {
                case TYPE_GSTS:
                    update = readableDatabase.update("gsts", contentValues, selection, selectionArgs);
                    break;
                case TYPE_GSTS_ID:
                    update = readableDatabase.update("gsts", contentValues, "_id = ? ", new String[]{Long.toString(ContentUris.parseId(uri))});
                    break;
                case TYPE_GSTSKP:
                    update = readableDatabase.update("gstskp", contentValues, selection, selectionArgs);
                    break;
                case TYPE_GSTSKP_ID:
                    update = readableDatabase.update("gstskp", contentValues, "_id = ? ", new String[]{Long.toString(ContentUris.parseId(uri))});
                    break;
                case TYPE_GSTSLINKEDEVENTS:
                    update = readableDatabase.update("gstslinkedevents", contentValues, selection, selectionArgs);
                    break;
                case TYPE_GSTSLINKEDEVENTS_ID:
                    update = readableDatabase.update("gstslinkedevents", contentValues, "_id = ? ", new String[]{Long.toString(ContentUris.parseId(uri))});
                    break;
                default:
                    update = 0;
                    break;
            }
        }
        return update;
    }
}
