/*
 * Serves two SQLite tables, "ipss" for events and "ipssinstruments" for their instruments, as a
 * content provider. Each table is reachable by a collection URI or by a single-row URI ending in a
 * numeric id. The constructor registers the four URI patterns, and onCreate builds the database
 * helper. Every data method maps the incoming URI to one of the four codes before touching the
 * database, and all of them hold the shared lock while they do. applyBatch sends each operation
 * back through this provider's own methods inside one transaction.
 */
package com.calnovik.spaceweatherreporter.ipss;

import app.analysis.ReporterDatabaseHelper;

import app.ipss.IpssInstrumentTable;
import app.ipss.IpssTable;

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

public class IpssProvider extends ContentProvider {

    /**
     * Uses the same authority string that the matcher patterns below are registered under.
     */
    public static final Uri contentUri = Uri.parse("content://com.calnovik.spaceweatherreporter.ipss.IpssProvider");

    /**
     * Codes returned by uriMatcher: 1 and 3 address a whole table, and 2 and 4 address a single
     * row of that table by id.
     */
    private static final int ITEMS = 1;
    private static final int ITEM_ID = 2;
    private static final int INSTRUMENTS = 3;
    private static final int INSTRUMENT_ID = 4;

    public final UriMatcher uriMatcher;

    public IpssProvider() {
        // Any path not registered here matches as NO_MATCH. The write and query methods have no
        // branch for that value, so they leave their result at its preset value. The "#" wildcard
        // only matches a numeric segment, so "ipss/12" gives ITEM_ID while "ipss/abc" gives no
        // match.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.calnovik.spaceweatherreporter.ipss.IpssProvider", "ipss", ITEMS );
        uriMatcher.addURI("com.calnovik.spaceweatherreporter.ipss.IpssProvider", "ipss/#", ITEM_ID);
        uriMatcher.addURI("com.calnovik.spaceweatherreporter.ipss.IpssProvider", "ipssinstruments", INSTRUMENTS);
        uriMatcher.addURI("com.calnovik.spaceweatherreporter.ipss.IpssProvider", "ipssinstruments/#", INSTRUMENT_ID);
    }

    /**
     * Stays null until onCreate runs. Every method except shutdown dereferences it without a
     * check, so they all rely on onCreate having run first.
     */
    public ReporterDatabaseHelper database = null;

    /**
     * Guards every database access in this provider, so concurrent callers are served one at a
     * time.
     */
    public final Object lock = new Object();

    @Override
    public final boolean onCreate() {
        // The helper is only constructed here; each data method obtains its database through it at
        // call time.
        database = new ReporterDatabaseHelper(getContext(), "ipss.db", null, 1, 4);
        return false;
    }

    @Override
    public final String getType(Uri uri) {
        String type = "vnd.android.cursor.dir/vnd.com.calnovik.spaceweatherreporter.ipss.IpssProvider.ipss";
        // Collection codes report a "dir" MIME type and id codes an "item" type. An unmatched URI
        // throws, so the preset value is never returned.
        switch (uriMatcher.match(uri)) {
            case ITEMS: { type = "vnd.android.cursor.dir/vnd.com.calnovik.spaceweatherreporter.ipss.IpssProvider.ipss"; break; }
            case ITEM_ID: { type = "vnd.android.cursor.item/vnd.com.calnovik.spaceweatherreporter.ipss.IpssProvider.ipss"; break; }
            case INSTRUMENTS: { type = "vnd.android.cursor.dir/vnd.com.calnovik.spaceweatherreporter.ipss.IpssProvider.ipssinstruments"; break; }
            case INSTRUMENT_ID: { type = "vnd.android.cursor.item/vnd.com.calnovik.spaceweatherreporter.ipss.IpssProvider.ipssinstruments"; break; }
            default: throw new IllegalArgumentException("Unknown URI : " + uri);
        }
        return type;
    }

    @Override
    public final int bulkInsert(Uri uri, ContentValues[] values) {

        int insertCount = 0;
        synchronized(lock) {
            SQLiteDatabase db = database.getWritableDatabase();
            // All rows of one call share a single transaction, so they become visible together
            // when endTransaction commits. For an unmatched URI, setTransactionSuccessful is never
            // called, nothing is written, and the method returns 0.
            db.beginTransaction();

            switch (uriMatcher.match(uri)) {
                case ITEMS: {

                    for (ContentValues value : values) {
                        long id = db.insert("ipss", null, value);
                        // SQLiteDatabase.insert returns -1 on failure instead of throwing, so a
                        // rejected row is simply not counted. For example, 5 values with one
                        // rejected row return 4, and those 4 rows still commit.
                        if (id > 0) {
                            insertCount++;
                        }
                    }
                    db.setTransactionSuccessful();
                    break;
                }
                case INSTRUMENTS: {

                    for (ContentValues value : values) {
                        long id = db.insert("ipssinstruments", null, value);
                        if (id > 0) {
                            insertCount++;
                        }
                    }
                    db.setTransactionSuccessful();
                    break;
                }
                default:
            }
            db.endTransaction();
        }
        return insertCount;
    }

    @Override
    public final Uri insert(Uri uri, ContentValues values) {
        // Preset to an id of -1, so an unmatched URI yields a URI ending in -1. A failed insert
        // also returns -1 and gives the same ending, which callers can test with a positive-id
        // check.
        Uri outUri = ContentUris.withAppendedId(IpssTable.CONTENT_URI, -1);

        synchronized(lock) {
            SQLiteDatabase db = database.getWritableDatabase();
            switch (uriMatcher.match(uri)) {
                case ITEMS:
                // Any id in the incoming URI is ignored here; the row gets whatever id SQLite
                // assigns.
                case ITEM_ID: {

                    long id = db.insert("ipss", null, values);
                    outUri = ContentUris.withAppendedId(IpssTable.CONTENT_URI, id);
                    break;
                }
                case INSTRUMENTS:
                case INSTRUMENT_ID: {

                    long id = db.insert("ipssinstruments", null, values);
                    outUri = ContentUris.withAppendedId(IpssInstrumentTable.CONTENT_URI, id);
                    break;
                }
                default:
            }
        }
        return outUri;
    }

    @Override
    public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = 0;

        synchronized(lock) {
            SQLiteDatabase db = database.getReadableDatabase();

            switch (uriMatcher.match(uri)) {
                case ITEMS: {

                    count = db.update("ipss", values,
                            selection,
                            selectionArgs);
                    break;
                }
                case ITEM_ID: {

                    // Single-row codes ignore the caller's selection and arguments and match only
                    // the id parsed from the last path segment. For example, ".../ipss/7" updates
                    // only the row with _id 7.
                    count = db.update("ipss", values,
                            "_id = ? ",
                            new String[]{Long.toString(ContentUris.parseId(uri))});
                    break;
                }
                case INSTRUMENTS: {

                    count = db.update("ipssinstruments", values,
                            selection,
                            selectionArgs);
                    break;
                }
                case INSTRUMENT_ID: {

                    count = db.update("ipssinstruments", values,
                            "_id = ? ",
                            new String[]{Long.toString(ContentUris.parseId(uri))});
                    break;
                }
            }
        }
        return count;
    }

    @Override
    public final void shutdown() {

        // Skips the close when onCreate never created the helper.
        if (database != null) database.close();
    }

    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;

        synchronized(lock) {
            SQLiteDatabase db = database.getWritableDatabase();

            switch (uriMatcher.match(uri)) {
                case ITEMS: {

                    // A null selection makes SQLite delete every row of the table and return how
                    // many were removed.
                    count = db.delete("ipss", selection, selectionArgs);
                    break;
                }
                case ITEM_ID: {

                    count = db.delete("ipss", "_id = ? ",
                            new String[]{Long.toString(ContentUris.parseId(uri))});
                    break;
                }
                case INSTRUMENTS: {

                    count = db.delete("ipssinstruments", selection, selectionArgs);
                    break;
                }
                case INSTRUMENT_ID: {

                    count = db.delete("ipssinstruments", "_id = ? ",
                            new String[]{Long.toString(ContentUris.parseId(uri))});
                    break;
                }
            }
        }
        return count;
    }

    @Override
    public final ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {

        ContentProviderResult[] results = null;
        synchronized (lock) {

            // The results array is sized up front and passed to every apply call, so a later
            // operation can use back-references to rows produced by earlier ones.
            results = new ContentProviderResult[operations.size()];
            SQLiteDatabase db = database.getWritableDatabase();
            db.beginTransaction();
            try {
                int i = 0;
                for (ContentProviderOperation operation : operations) {

                    // apply calls back into this provider's insert, update or delete, which enter
                    // synchronized(lock) again on the same thread. Java monitors are reentrant, so
                    // this does not deadlock.
                    ContentProviderResult result = operation.apply(this, results, i);
                    results[i++] = result;
                }
                db.setTransactionSuccessful();
            }
            catch (OperationApplicationException e) {
                if (ReporterApplication.debug) {
                }
                throw e;
            }
            finally {
                // If any operation throws, setTransactionSuccessful is skipped, so every row the batch
                // already wrote is rolled back, and the exception goes on to the caller.
                db.endTransaction();
            }
        }
        return results;
    }

    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Remains null for an unmatched URI, so callers must check the returned cursor.
        Cursor cursor = null;

        synchronized(lock) {
            SQLiteDatabase db = database.getReadableDatabase();

            switch (uriMatcher.match(uri)) {
                case ITEMS: {

                    cursor = db.query("ipss", projection, selection, selectionArgs,
                            null, null, sortOrder);
                    break;
                }
                case ITEM_ID: {

                    // Matches on the id from the URI the same way update and delete do, while
                    // still honouring the caller's projection and sort order.
                    cursor = db.query("ipss", projection, "_id = ? ",
                            new String[]{Long.toString(ContentUris.parseId(uri))}, null, null, sortOrder);
                    break;
                }
                case INSTRUMENTS: {

                    cursor = db.query("ipssinstruments", projection, selection, selectionArgs,
                            null, null, sortOrder);
                    break;
                }
                case INSTRUMENT_ID: {

                    cursor = db.query("ipssinstruments", projection, "_id = ? ",
                            new String[]{Long.toString(ContentUris.parseId(uri))}, null, null, sortOrder);
                    break;
                }
            }
        }
        return cursor;
    }
}
