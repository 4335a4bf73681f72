/*
 * Serves three SQLite tables in seps.db (seps events, sepsinstruments and sepslinkedevents)
 * through a content provider under one authority. The constructor's UriMatcher maps each table
 * path to a collection code and each path/# form to a single-row code. query, insert, update,
 * delete and bulkInsert switch on that code. All of them use the helper created in onCreate, and
 * they do their database work under one lock. applyBatch and bulkInsert wrap their writes in a
 * transaction.
 */
package com.calnovik.spaceweatherreporter.seps;

import app.analysis.ReporterDatabaseHelper;

import app.seps.SepsContract;
import app.seps.SepsInstrumentContract;
import app.seps.SepsLinkedEventContract;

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

import java.util.ArrayList;

public class SepsProvider extends ContentProvider {
    
    public static final String AUTHORITY = "com.calnovik.spaceweatherreporter.seps.SepsProvider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
    
    /**
     * Match codes: odd for whole-table paths, even for the path/# single-row form. The switches
     * rely only on the values being distinct.
     */
    private static final int S = 1;
    private static final int SI = 3;
    private static final int SL = 5;
    private static final int S_ID = 2;
    private static final int SI_ID = 4;
    private static final int SL_ID = 6;

    /**
     * For a URI that matches none of the six patterns, match returns NO_MATCH (-1). The data
     * methods then return their starting value: 0, null, or a URI ending in -1. getType throws.
     */
    public final UriMatcher uriMatcher;

    /**
     * Assigned in onCreate; null before that runs.
     */
    public ReporterDatabaseHelper dbHelper = null;
    /**
     * Held by applyBatch, bulkInsert, query, insert, update and delete around their database work;
     * shutdown does not take it.
     */
    public final Object lock = new Object();

    public SepsProvider() {
        // Setup the valid Uri patterns
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, "seps", S);
        uriMatcher.addURI(AUTHORITY, "seps/#", S_ID);
        uriMatcher.addURI(AUTHORITY, "sepsinstruments", SI);
        uriMatcher.addURI(AUTHORITY, "sepsinstruments/#", SI_ID);
        uriMatcher.addURI(AUTHORITY, "sepslinkedevents", SL);
        uriMatcher.addURI(AUTHORITY, "sepslinkedevents/#", SL_ID);
    }

    /**
     * Applies the operations in order inside one transaction under the lock. Each op.apply calls
     * back into this provider's insert, update or delete, which take the same lock again on the
     * same thread; Java monitors are reentrant, so this does not block. Any exception, checked or
     * runtime, reaches endTransaction without setTransactionSuccessful, so every write in the
     * batch is rolled back.
     */
    @Override
    public final ContentProviderResult[] applyBatch(final ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        ContentProviderResult[] result = new ContentProviderResult[operations.size()];
        synchronized (lock) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                int i = 0;
                for (ContentProviderOperation op : operations) {
                    // result[i] selects the slot before i++ runs, so operation i gets i as its
                    // count of earlier results, which limits the back-references it may use.
                    result[i] = op.apply(this, result, i++);
                }
                db.setTransactionSuccessful();
            } catch (OperationApplicationException e) {
                // The transaction is not marked successful, so it is rolled back
                throw e;
            } finally {
                db.endTransaction();
            }
        }
        return result;
    }


    /**
     * Inserts each ContentValues into the table named by a collection URI in one transaction and
     * returns how many inserts produced a positive row id. SQLiteDatabase.insert returns -1
     * instead of throwing, so a rejected row is simply not counted while the others still commit;
     * for example 5 values with one constraint clash return 4. Single-row and unknown URIs match
     * no case, so the transaction ends without success and 0 is returned.
     */
    @Override
    public final int bulkInsert(final Uri uri, final ContentValues[] values) {
        int inserted = 0;
        int uriType;
        synchronized (lock) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            uriType = uriMatcher.match(uri);
            switch (uriType) {
                case S:
                    // Add the event values to the database.
                    // Returns the inserted row if inserted, -1 if not inserted
                    // (duplicate record)
                    for (int i = 0, count = values.length; i < count; i++) {
                        long id = db.insert("seps", null, values[i]);
                        if (id > 0) {
                            inserted++;
                        }
                    }
                    db.setTransactionSuccessful();
                    break;
                case SI:
                    // Add the event values to the database.
                    for (int i = 0, count = values.length; i < count; i++) {
                        long id = db.insert("sepsinstruments",
                                null, values[i]);
                        if (id > 0) {
                            inserted++;
                        }
                    }
                    db.setTransactionSuccessful();
                    break;
                case SL:
                    // Add the event values to the database.
                    for (int i = 0, count = values.length; i < count; i++) {
                        long id = db.insert("sepslinkedevents",
                                null, values[i]);
                        if (id > 0) {
                            inserted++;
                        }
                    }
                    db.setTransactionSuccessful();
                    break;
            }
            db.endTransaction();
        }
        return inserted;
    }

    /**
     * Collection URIs pass the caller's selection straight to SQLite, where a null selection
     * deletes every row of that table. The path/# forms ignore the caller's selection and delete
     * only the row whose _id is the URI's trailing number. Returns the number of rows SQLite
     * reports as deleted.
     */
    @Override
    public final int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        int deleted = 0;
        int uriType;
        synchronized (lock) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            uriType = uriMatcher.match(uri);
            switch (uriType) {
                case S:
                    // Delete specific entry (or selection)
                    deleted = db.delete("seps", selection,
                            selectionArgs);
                    break;
                case SI:
                    // Delete specific entry (or selection)
                    deleted = db.delete("sepsinstruments",
                            selection, selectionArgs);
                    break;
                case SL:
                    // Delete specific entry (or selection)
                    deleted = db.delete("sepslinkedevents",
                            selection, selectionArgs);
                    break;
                case S_ID:
                    // Delete one entry using ID
                    long seId = ContentUris.parseId(uri);
                    // Add ID as where clause
                    String seWhere = "_id = ? ";
                    String[] seSelection = new String[]{Long.toString(seId)};
                    deleted = db.delete("seps", seWhere, seSelection);
                    break;
                case SI_ID:
                    // Delete one entry using ID
                    long siId = ContentUris.parseId(uri);
                    // Add ID as where clause
                    String siWhere = "_id = ? ";
                    String[] siSelection = new String[]{Long.toString(siId)};
                    deleted = db.delete("sepsinstruments", siWhere,
                            siSelection);
                    break;
                case SL_ID:
                    // Delete one entry using ID
                    long slId = ContentUris.parseId(uri);
                    // Add ID as where clause
                    String slWhere = "_id = ? ";
                    String[] slSelection = new String[]{Long.toString(slId)};
                    deleted = db.delete("sepslinkedevents", slWhere,
                            slSelection);
                    break;
            }
        }
        return deleted;
    }

    /**
     * Returns the dir MIME type for table paths and the item type for path/# forms. Unlike the
     * data methods, it throws for an unmatched URI.
     */
    @Override
    public final String getType(final Uri uri) {
        // Get the type of this URI
        switch (uriMatcher.match(uri)) {
            case S:
                return "vnd.android.cursor.dir/vnd.com.calnovik.spaceweatherreporter.seps.SepsProvider.seps";
            case SI:
                return "vnd.android.cursor.dir/vnd.com.calnovik.spaceweatherreporter.seps.SepsProvider.sepsinstruments";
            case SL:
                return "vnd.android.cursor.dir/vnd.com.calnovik.spaceweatherreporter.seps.SepsProvider.sepslinkedevents";
            case S_ID:
                return "vnd.android.cursor.item/vnd.com.calnovik.spaceweatherreporter.seps.SepsProvider.seps";
            case SI_ID:
                return "vnd.android.cursor.item/vnd.com.calnovik.spaceweatherreporter.seps.SepsProvider.sepsinstruments";
            case SL_ID:
                return "vnd.android.cursor.item/vnd.com.calnovik.spaceweatherreporter.seps.SepsProvider.sepslinkedevents";
            default:
                throw new IllegalArgumentException("Unknown URI : " + uri);
        }
    }

    /**
     * The table path and its path/# form insert into the same table, and any id in the incoming
     * URI is ignored. The returned URI is built on the contract's CONTENT_URI with the new row id
     * appended. When SQLite returns -1, or the URI matches nothing, the result ends in -1, so a
     * caller that checks ContentUris.parseId for a positive value sees the failure.
     */
    @Override
    public final Uri insert(final Uri uri, final ContentValues values) {

        long id;
        int uriType;

        // Starting value, returned unchanged for an unmatched URI.
        Uri eventPath = ContentUris.withAppendedId(SepsContract.CONTENT_URI, -1);
        synchronized (lock) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            uriType = uriMatcher.match(uri);
            switch (uriType) {
                case S:
                case S_ID:
                    // Add the event values to the database
                    id = db.insert("seps", null, values);
                    // Return the Uri of the inserted row
                    eventPath = ContentUris.withAppendedId(SepsContract.CONTENT_URI, id);
                    break;
                case SI:
                case SI_ID:
                    // Add the event values to the database
                    id = db.insert("sepsinstruments", null, values);
                    // Return the Uri of the inserted row
                    eventPath = ContentUris.withAppendedId(SepsInstrumentContract.CONTENT_URI, id);
                    break;
                case SL:
                case SL_ID:
                    // Add the event values to the database
                    id = db.insert("sepslinkedevents", null, values);
                    // Return the Uri of the inserted row
                    eventPath = ContentUris.withAppendedId(SepsLinkedEventContract.CONTENT_URI, id);
                    break;
            }
        }
        return eventPath;
    }

    /**
     * Only creates the helper over seps.db that every data method takes its database from; no
     * tables are touched here.
     */
    @Override
    public final boolean onCreate() {
        dbHelper = new ReporterDatabaseHelper(getContext(), "seps.db",
                null, 1, 8);
        return false;
    }

    /**
     * Uses the same split as delete: table paths take the caller's selection, and path/# forms
     * replace it with _id equal to the URI's number. An unmatched URI returns null. The cursor is
     * created under the lock but read by the caller after the lock is released, and no
     * notification URI is set on it.
     */
    @Override
    public final Cursor query(final Uri uri, final String[] projection, final String selection,
            final String[] selectionArgs,final String sortOrder) {
        int uriType;
        SQLiteDatabase db;
        Cursor c = null;
        synchronized (lock) {
            db = dbHelper.getReadableDatabase();
            uriType = uriMatcher.match(uri);

            switch (uriType) {
                case S:
                    // Query the events
                    c = db.query("seps", projection, selection,
                            selectionArgs, null, null, sortOrder);
                    break;
                case SI:
                    // Query the instruments
                    c = db.query("sepsinstruments", projection,
                            selection, selectionArgs, null, null, sortOrder);
                    break;
                case SL:
                    // Query the linked events
                    c = db.query("sepslinkedevents", projection,
                            selection, selectionArgs, null, null, sortOrder);
                    break;
                case S_ID:
                    // Return the one row by ID
                    long seId = ContentUris.parseId(uri);
                    // Add ID as where clause
                    String seWhere = "_id = ? ";
                    // Return projection or all if projection is null.
                    String[] seSelection = new String[]{Long.toString(seId)};
                    c = db.query("seps", projection,
                            seWhere, seSelection, null, null, sortOrder);
                    break;
                case SI_ID:
                    // Return the one row by ID
                    long siId = ContentUris.parseId(uri);
                    // Add ID as where clause
                    String siWhere = "_id = ? ";
                    // Return projection or all if projection is null.
                    String[] siSelection = new String[]{Long.toString(siId)};
                    c = db.query("sepsinstruments", projection,
                            siWhere, siSelection, null, null, sortOrder);
                    break;
                case SL_ID:
                    // Return the one row by ID
                    long slId = ContentUris.parseId(uri);
                    // Add ID as where clause
                    String slWhere = "_id = ? ";
                    // Return projection or all if projection is null.
                    String[] slSelection = new String[]{Long.toString(slId)};
                    c = db.query("sepslinkedevents", projection,
                            slWhere, slSelection, null, null, sortOrder);
                    break;
            }
        }
        return c;
    }

    /**
     * Closes the helper if onCreate created one; it does not take the lock.
     */
    @Override
    public final void shutdown() {
        if (dbHelper != null) {
            dbHelper.close();
        }
    }

    /**
     * Uses the same split as delete and query: table paths pass the selection through, and path/#
     * forms change only the row with that _id. Returns SQLite's count of changed rows, or 0 for an
     * unmatched URI.
     */
    @Override
    public final int update(Uri uri, ContentValues values, final String selection,
            final String[] selectionArgs) {

        int updated = 0;
        int uriType;
        SQLiteDatabase db;
        synchronized (lock) {
            db = dbHelper.getReadableDatabase();
            uriType = uriMatcher.match(uri);
            switch (uriType) {
                case S:
                    // Return the values of matching records
                    updated = db.update("seps", values,
                            selection, selectionArgs);
                    break;
                case SI:
                    // Return the values of matching records
                    updated = db.update("sepsinstruments", values,
                            selection, selectionArgs);
                    break;
                case SL:
                    // Return the values of matching records
                    updated = db.update("sepslinkedevents", values,
                            selection, selectionArgs);
                    break;
                case S_ID:
                    // Update one entry using ID
                    long seId = ContentUris.parseId(uri);
                    // Add ID as where clause
                    String seWhere = "_id = ? ";
                    String[] seSelection = new String[]{Long.toString(seId)};
                    updated = db.update("seps", values,
                            seWhere, seSelection);
                    break;
                case SI_ID:
                    // Update one entry using ID
                    long siId = ContentUris.parseId(uri);
                    // Add ID as where clause
                    String siWhere = "_id = ? ";
                    String[] siSelection = new String[]{Long.toString(siId)};
                    updated = db.update("sepsinstruments", values,
                            siWhere, siSelection);
                    break;
                case SL_ID:
                    // Update one entry using ID
                    long slId = ContentUris.parseId(uri);
                    // Add ID as where clause
                    String slWhere = "_id = ? ";
                    String[] slSelection = new String[]{Long.toString(slId)};
                    updated = db.update("sepslinkedevents", values,
                            slWhere, slSelection);
                    break;
            }
        }
        return updated;
    }
}
