/*
 * Serves three SQLite tables, hsss, hsssinstruments and hssslinkedevents, through a content
 * provider. The constructor registers the URIs once, and each data method maps the matched code to
 * a table name. Each data method first takes the shared lock, then works on the database from the
 * helper that onCreate builds, so calls from different threads run one at a time. A URI that ends
 * in a numeric segment targets a single row by _id and replaces any selection the caller passed; a
 * bare table URI passes the caller's selection through unchanged. bulkInsert and applyBatch each
 * run inside one transaction, and applyBatch sends every operation back through this provider's
 * own insert, update or delete.
 */
package com.calnovik.spaceweatherreporter.hsss;

import app.analysis.ReporterDatabaseHelper;

import database.HsssInstrumentTable;
import database.HsssLinkedEventTable;
import database.HsssTable;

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

public class HsssProvider extends ContentProvider {

    /**
     * The worker passes this same string literally to applyBatch, so a change here must be made
     * there too or the batches will not reach this provider.
     */
    private static final String AUTHORITY = "com.calnovik.spaceweatherreporter.hsss.HsssProvider";
    /**
     * Base URI for the authority; the table URIs used by callers come from the table classes, not
     * from this field.
     */
    public static final Uri contentUri = Uri.parse("content://" + AUTHORITY);
    private static final String DATABASE_NAME = "hsss.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * Match codes come in pairs per table: odd codes stand for a whole table and even codes for
     * one row addressed by id.
     */
    private static final int URI_HSSS_ITEMS = 1;
    private static final int URI_HSSS_ITEM_ID = 2;
    private static final int URI_HSSS_INSTRUMENT_ITEMS = 3;
    private static final int URI_HSSS_INSTRUMENT_ITEM_ID = 4;
    private static final int URI_HSSS_LINKED_EVENT_ITEMS = 5;
    private static final int URI_HSSS_LINKED_EVENT_ITEM_ID = 6;
    /**
     * Built in the constructor and only read afterwards; every data method and getType dispatch on
     * its result.
     */
    public final UriMatcher uriMatcher;
    /**
     * Every data method synchronizes on this monitor. Java monitors are re-entrant, so when
     * applyBatch calls back into insert on the same thread while holding it, the thread does not
     * block itself.
     */
    public final Object lock = new Object();
    /**
     * Null until onCreate runs; the data methods dereference it without a check, while shutdown
     * checks it first.
     */
    public ReporterDatabaseHelper databaseHelper = null;

    //  constructor
    public HsssProvider() {
        // With NO_MATCH as the root, any URI that is not registered matches as -1 and falls
        // through to each method's default branch.
        this.uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // create URI matcher
        this.uriMatcher.addURI(AUTHORITY, "hsss", URI_HSSS_ITEMS);
        this.uriMatcher.addURI(AUTHORITY, "hsss/#", URI_HSSS_ITEM_ID);
        this.uriMatcher.addURI(AUTHORITY, "hsssinstruments", URI_HSSS_INSTRUMENT_ITEMS);
        this.uriMatcher.addURI(AUTHORITY, "hsssinstruments/#", URI_HSSS_INSTRUMENT_ITEM_ID);
        this.uriMatcher.addURI(AUTHORITY, "hssslinkedevents", URI_HSSS_LINKED_EVENT_ITEMS);
        this.uriMatcher.addURI(AUTHORITY, "hssslinkedevents/#", URI_HSSS_LINKED_EVENT_ITEM_ID);
    }

    @Override
    // create the content provider
    public final boolean onCreate() {
        // Database file hsss.db at schema version 1; the remaining arguments go to the helper
        // unchanged.
        this.databaseHelper = new ReporterDatabaseHelper(this.getContext(), DATABASE_NAME, null, DATABASE_VERSION, 3);
        return false;
    }

	@Override
    public final void shutdown(){
        // Guards against shutdown being called when onCreate never built a helper.
        if (this.databaseHelper != null)
        {
            this.databaseHelper.close();
        }
	}

    //  perform an operation through a bulk insert of multiple items
    @Override
    public final int bulkInsert(Uri uri, ContentValues[] valuesArray) {
        // Counts only rows whose insert returned a positive id; SQLiteDatabase.insert returns -1
        // on failure. For example, five value sets with one rejected row give 4.
        int resultCount = 0;
        synchronized (this.lock) {
            SQLiteDatabase database = databaseHelper.getWritableDatabase();
            // Every insert in the loop joins this one transaction, so the rows are committed
            // together when it ends.
            database.beginTransaction();
            switch (this.uriMatcher.match(uri)) {
                case URI_HSSS_ITEMS:
                    String tableToInsert = "hsss";
                    String nullColumnHack = null;
                    for (ContentValues values : valuesArray) {
                        long newID = database.insert(tableToInsert, nullColumnHack, values);
                        if (newID > 0) {
                            resultCount++;
                        }
                    }
                    // The transaction is marked successful after the loop even if some rows
                    // failed; those rows are simply missing and are left out of the count.
                    database.setTransactionSuccessful();
                    break;
                case URI_HSSS_INSTRUMENT_ITEMS:
                    tableToInsert = "hsssinstruments";
                    nullColumnHack = null;
                    for (ContentValues values : valuesArray) {
                        long newID = database.insert(tableToInsert, nullColumnHack, values);
                        if (newID > 0) {
                            resultCount++;
                        }
                    }
                    database.setTransactionSuccessful();
                    break;
                case URI_HSSS_LINKED_EVENT_ITEMS:
                    tableToInsert = "hssslinkedevents";
                    nullColumnHack = null;
                    for (ContentValues values : valuesArray) {
                        long newID = database.insert(tableToInsert, nullColumnHack, values);
                        if (newID > 0) {
                            resultCount++;
                        }
                    }
                    database.setTransactionSuccessful();
                    break;
                // For an unmatched URI nothing is inserted, the transaction is never marked
                // successful, and the method returns 0.
                default:
                    break;
            }
            // Commits the inserts if the matched branch marked the transaction successful;
            // otherwise they are rolled back.
            database.endTransaction();
        }
        return resultCount;
    }

    //  apply a batch of operations within a single transaction
    @Override
    public final ContentProviderResult[] applyBatch(ArrayList operations) throws OperationApplicationException {
        ContentProviderResult[] results = null;
        synchronized (this.lock) {
            // The results array has one slot per operation and is handed to each apply call, so a
            // later operation can refer back to an earlier one's result.
            int resultsCount = operations.size();
            results = new ContentProviderResult[resultsCount];
            SQLiteDatabase database = databaseHelper.getWritableDatabase();
            database.beginTransaction();
            try {
                int index = 0;
                for (Object operation : operations) {
                    // The list is a raw ArrayList, so each element is cast; an element that is not
                    // a ContentProviderOperation throws ClassCastException, which is not caught
                    // here.
                    ContentProviderOperation nextOperation = (ContentProviderOperation) operation;
                    // The post-increment passes the current slot to apply and then advances it:
                    // the first operation gets 0, the second 1, and so on.
                    results[index] = nextOperation.apply(this, results, index++);
                }
                // Reached only when every operation applied without throwing.
                database.setTransactionSuccessful();
            } catch (OperationApplicationException e) {
                //  the transaction is ended without being marked successful
                throw e;
            } finally {
                // Runs on every path: it commits when the transaction was marked successful, and
                // otherwise rolls back every operation in the batch, including those that had
                // already succeeded.
                database.endTransaction();
            }
        }
        return results;
    }

    @Override
    // return the content type for the given URI
    public final String getType(Uri uri) {
        // The dir types describe whole-table URIs and the item types describe single-row URIs; the
        // last segment names the table.
        switch (this.uriMatcher.match(uri)) {
            case URI_HSSS_ITEMS:
                return "vnd.android.cursor.dir/vnd.com.calnovik.spaceweatherreporter.hsss.HsssProvider.hsss";
            case URI_HSSS_ITEM_ID:
                return "vnd.android.cursor.item/vnd.com.calnovik.spaceweatherreporter.hsss.HsssProvider.hsss";
            case URI_HSSS_INSTRUMENT_ITEMS:
                return "vnd.android.cursor.dir/vnd.com.calnovik.spaceweatherreporter.hsss.HsssProvider.hsssinstruments";
            case URI_HSSS_INSTRUMENT_ITEM_ID:
                return "vnd.android.cursor.item/vnd.com.calnovik.spaceweatherreporter.hsss.HsssProvider.hsssinstruments";
            case URI_HSSS_LINKED_EVENT_ITEMS:
                return "vnd.android.cursor.dir/vnd.com.calnovik.spaceweatherreporter.hsss.HsssProvider.hssslinkedevents";
            case URI_HSSS_LINKED_EVENT_ITEM_ID:
                return "vnd.android.cursor.item/vnd.com.calnovik.spaceweatherreporter.hsss.HsssProvider.hssslinkedevents";
            default:
                // Unlike the data methods, which return quietly for an unmatched URI, getType
                // throws.
                throw new IllegalArgumentException("Unknown URI : " + uri);
        }
    }

    @Override
    // insert data for the given URI
    public final Uri insert(Uri uri, ContentValues values) {
        synchronized (this.lock) {
            SQLiteDatabase database = databaseHelper.getWritableDatabase();
            String tableToInsert = null;
            // Stays -1 only when the URI matches no table.
            long newID = -1;
            switch (this.uriMatcher.match(uri)) {
                case URI_HSSS_ITEMS:
                // A row URI inserts into the same table as the table URI; the id in the URI is
                // ignored and the database assigns the new one.
                case URI_HSSS_ITEM_ID:
                    tableToInsert = "hsss";
                    String nullColumnHack = null;
                    newID = database.insert(tableToInsert, nullColumnHack, values);
                    // The returned URI ends in the new row id, or -1 when SQLiteDatabase.insert
                    // failed, so a caller that parses the id can detect the failure.
                    return ContentUris.withAppendedId(HsssTable.contentUri, newID);
                case URI_HSSS_INSTRUMENT_ITEMS:
                case URI_HSSS_INSTRUMENT_ITEM_ID:
                    tableToInsert = "hsssinstruments";
                    nullColumnHack = null;
                    newID = database.insert(tableToInsert, nullColumnHack, values);
                    return ContentUris.withAppendedId(HsssInstrumentTable.contentUri, newID);
                case URI_HSSS_LINKED_EVENT_ITEMS:
                case URI_HSSS_LINKED_EVENT_ITEM_ID:
                    tableToInsert = "hssslinkedevents";
                    nullColumnHack = null;
                    newID = database.insert(tableToInsert, nullColumnHack, values);
                    return ContentUris.withAppendedId(HsssLinkedEventTable.contentUri, newID);
                default:
                    break;
            }
            // Reached only for an unmatched URI: no insert is made, and the hsss URI is returned
            // with -1 appended.
            return ContentUris.withAppendedId(HsssTable.contentUri, newID);
        }
    }

    @Override
    //  query data
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor results = null;
        synchronized (this.lock) {
            SQLiteDatabase database = databaseHelper.getReadableDatabase();
            String tableToQuery = null;
            String groupBy = null;
            String having = null;
            switch (this.uriMatcher.match(uri)) {
                case URI_HSSS_ITEMS:
                    tableToQuery = "hsss";
                    results = database.query(tableToQuery, projection, selection, selectionArgs, groupBy, having, sortOrder);
                    break;
                case URI_HSSS_ITEM_ID:
                    tableToQuery = "hsss";
                    // Single-row lookup that ignores the caller's selection; for hsss/42 the query
                    // becomes "_id = ? " with argument "42".
                    String selection2 = "_id = ? ";
                    String[] selectionArgs2 = new String[]{Long.toString(ContentUris.parseId(uri))};
                    results = database.query(tableToQuery, projection, selection2, selectionArgs2, groupBy, having, sortOrder);
                    break;
                case URI_HSSS_INSTRUMENT_ITEMS:
                    tableToQuery = "hsssinstruments";
                    results = database.query(tableToQuery, projection, selection, selectionArgs, groupBy, having, sortOrder);
                    break;
                case URI_HSSS_INSTRUMENT_ITEM_ID:
                    tableToQuery = "hsssinstruments";
                    String selection2i = "_id = ? ";
                    String[] selectionArgs2i = new String[]{Long.toString(ContentUris.parseId(uri))};
                    results = database.query(tableToQuery, projection, selection2i, selectionArgs2i, groupBy, having, sortOrder);
                    break;
                case URI_HSSS_LINKED_EVENT_ITEMS:
                    tableToQuery = "hssslinkedevents";
                    results = database.query(tableToQuery, projection, selection, selectionArgs, groupBy, having, sortOrder);
                    break;
                case URI_HSSS_LINKED_EVENT_ITEM_ID:
                    tableToQuery = "hssslinkedevents";
                    String selection2le = "_id = ? ";
                    String[] selectionArgs2le = new String[]{Long.toString(ContentUris.parseId(uri))};
                    results = database.query(tableToQuery, projection, selection2le, selectionArgs2le, groupBy, having, sortOrder);
                    break;
                default:
                    // An unmatched URI leaves results null, so callers must check for a null
                    // cursor.
                    break;
            }
        }
        // The cursor is returned after the lock is released, so reading its rows is not covered by
        // the lock.
        return results;
    }

    @Override
    //  update & commit data
    public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int results = 0;
        synchronized (this.lock) {
            SQLiteDatabase database = databaseHelper.getReadableDatabase();
            String tableToUpdate = null;
            switch (this.uriMatcher.match(uri)) {
                case URI_HSSS_ITEMS:
                    tableToUpdate = "hsss";
                    results = database.update(tableToUpdate, values, selection, selectionArgs);
                    break;
                case URI_HSSS_ITEM_ID:
                    tableToUpdate = "hsss";
                    // The caller's selection and arguments are overwritten, so a row URI updates
                    // at most the one row whose _id matches.
                    selection = "_id = ? ";
                    selectionArgs = new String[]{Long.toString(ContentUris.parseId(uri))};
                    results = database.update(tableToUpdate, values, selection, selectionArgs);
                    break;
                case URI_HSSS_INSTRUMENT_ITEMS:
                    tableToUpdate = "hsssinstruments";
                    results = database.update(tableToUpdate, values, selection, selectionArgs);
                    break;
                case URI_HSSS_INSTRUMENT_ITEM_ID:
                    tableToUpdate = "hsssinstruments";
                    selection = "_id = ? ";
                    selectionArgs = new String[]{Long.toString(ContentUris.parseId(uri))};
                    results = database.update(tableToUpdate, values, selection, selectionArgs);
                    break;
                case URI_HSSS_LINKED_EVENT_ITEMS:
                    tableToUpdate = "hssslinkedevents";
                    results = database.update(tableToUpdate, values, selection, selectionArgs);
                    break;
                case URI_HSSS_LINKED_EVENT_ITEM_ID:
                    tableToUpdate = "hssslinkedevents";
                    selection = "_id = ? ";
                    selectionArgs = new String[]{Long.toString(ContentUris.parseId(uri))};
                    results = database.update(tableToUpdate, values, selection, selectionArgs);
                    break;
                default:
                    break;
            }
        }
        // Number of rows changed; 0 for an unmatched URI or when nothing matched.
        return results;
    }

    @Override
    //  delete data for given URI
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        int results = 0;
        synchronized (this.lock) {
            SQLiteDatabase database = databaseHelper.getWritableDatabase();
            String tableToDelete = null;
            switch (this.uriMatcher.match(uri)) {
                case URI_HSSS_ITEMS:
                    tableToDelete = "hsss";
                    // With a null selection, SQLiteDatabase.delete removes every row in the table.
                    results = database.delete(tableToDelete, selection, selectionArgs);
                    break;
                case URI_HSSS_ITEM_ID:
                    tableToDelete = "hsss";
                    // As in update, a row URI replaces the caller's filter with an _id match taken
                    // from the last path segment.
                    selection = "_id = ? ";
                    selectionArgs = new String[]{Long.toString(ContentUris.parseId(uri))};
                    results = database.delete(tableToDelete, selection, selectionArgs);
                    break;
                case URI_HSSS_INSTRUMENT_ITEMS:
                    tableToDelete = "hsssinstruments";
                    results = database.delete(tableToDelete, selection, selectionArgs);
                    break;
                case URI_HSSS_INSTRUMENT_ITEM_ID:
                    tableToDelete = "hsssinstruments";
                    selection = "_id = ? ";
                    selectionArgs = new String[]{Long.toString(ContentUris.parseId(uri))};
                    results = database.delete(tableToDelete, selection, selectionArgs);
                    break;
                case URI_HSSS_LINKED_EVENT_ITEMS:
                    tableToDelete = "hssslinkedevents";
                    results = database.delete(tableToDelete, selection, selectionArgs);
                    break;
                case URI_HSSS_LINKED_EVENT_ITEM_ID:
                    tableToDelete = "hssslinkedevents";
                    selection = "_id = ? ";
                    selectionArgs = new String[]{Long.toString(ContentUris.parseId(uri))};
                    results = database.delete(tableToDelete, selection, selectionArgs);
                    break;
                default:
                    break;
            }
        }
        return results;
    }
}
