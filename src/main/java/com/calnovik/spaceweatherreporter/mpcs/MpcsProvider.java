/*
 * Serves three SQLite tables, mpcs and its child tables mpcsinstruments and mpcslinkedevents,
 * through the Android content-provider interface. uriMatcher turns each URI into a code: odd codes
 * name a whole table, and even codes name one row by a trailing numeric _id. Each read or write
 * method takes the shared lock before it gets the database from dbHelper, so calls from different
 * threads run one at a time. dbHelper is built in onCreate and closed in shutdown. applyBatch
 * wraps a list of operations in one transaction, and each operation calls back into insert, update
 * or delete here.
 */
package com.calnovik.spaceweatherreporter.mpcs;

import app.analysis.ReporterDatabaseHelper;

import mpcsdata.MpcsLinkedEventsTable;
import mpcsdata.MpcsInstrumentsTable;
import mpcsdata.MpcsTable;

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

public class MpcsProvider extends ContentProvider
{
    /**
     * Base URI of this provider. Its authority equals AUTHORITY, so appending a table path
     * registered below, such as /mpcs/7, gives a URI that uriMatcher resolves.
     */
    public final static Uri CONTENT_URI = Uri.parse("content://com.calnovik.spaceweatherreporter.mpcs.MpcsProvider");

    /**
     * Maps URIs to codes 1 to 6. Any URI that is not registered yields UriMatcher.NO_MATCH, which
     * matches no case in the switches below.
     */
    public final UriMatcher uriMatcher;
    private final static String AUTHORITY = "com.calnovik.spaceweatherreporter.mpcs.MpcsProvider";

    /**
     * Assigned in onCreate. Every data method dereferences it, so none of them may run before
     * onCreate.
     */
    public ReporterDatabaseHelper dbHelper = null;

    /**
     * Monitor that serializes all database work in this provider. Java monitors are reentrant, so
     * insert, update and delete can take it again when operation.apply calls them from inside
     * applyBatch on the same thread.
     */
    public final Object lock = new Object();

    public MpcsProvider()
    {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        // Each table gets a pair of codes: the bare path for the table, and path/# for one row.
        // The # matches only a numeric segment, so mpcs/abc is not matched.
        uriMatcher.addURI(AUTHORITY, "mpcs", 1);
        uriMatcher.addURI(AUTHORITY, "mpcs/#", 2);

        uriMatcher.addURI(AUTHORITY, "mpcsinstruments", 3);
        uriMatcher.addURI(AUTHORITY, "mpcsinstruments/#", 4);

        uriMatcher.addURI(AUTHORITY, "mpcslinkedevents", 5);
        uriMatcher.addURI(AUTHORITY, "mpcslinkedevents/#", 6);
    }

    @Override
    public final ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException
    {
        ContentProviderResult[] result;
        synchronized(lock)
        {
            // Holds one slot per operation. operation.apply receives the array and its own index,
            // so an operation can use earlier results as back-references.
            result = new ContentProviderResult[operations.size()];
            int i = 0;
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            // The whole batch runs in one transaction. An OperationApplicationException skips
            // setTransactionSuccessful, so endTransaction rolls back every write of the batch.
            // Result slots from the failing operation onward stay null.
            // That array is never returned: the exception goes on to the caller.
            database.beginTransaction();
            try {
                for (ContentProviderOperation operation : operations)
                {
                    // apply dispatches to insert, update or delete of this provider. For an insert
                    // it throws OperationApplicationException only when insert returns null; a Uri
                    // ending in -1 is stored as an ordinary result.
                    result[i] = operation.apply(this, result, i);
                    i++;
                }
                database.setTransactionSuccessful();
            }
            catch(OperationApplicationException e)
            {
                if(ReporterApplication.debug)
                {

                }
                throw e;
            }
            finally
            {
                database.endTransaction();
            }
        }
        return result;
    }

    @Override
    public final int bulkInsert(Uri uri, ContentValues[] values)
    {
        // Counts rows whose insert returned a positive row id. SQLiteDatabase.insert returns -1
        // for a row it could not store, so five values with one failure give 4.
        int result = 0;
        synchronized(lock)
        {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            // All rows of one call go into this one transaction. Only the setTransactionSuccessful
            // inside a matched case commits it.
            database.beginTransaction();
            int type = uriMatcher.match(uri);
            // Only the table codes 1, 3 and 5 are handled. For an item URI or an unknown URI
            // nothing is inserted, the transaction ends without being marked successful, and 0 is
            // returned.
            switch (type)
            {
                case 1:
                {
                    for(ContentValues value : values)
                    {
                        long id = database.insert("mpcs", null, value);
                        if (id > 0) result++;
                    }
                    // The transaction is marked successful even when some inserts returned -1, so
                    // the rows that did succeed are kept.
                    database.setTransactionSuccessful();
                    break;
                }
                case 3:
                {
                    for(ContentValues value : values)
                    {
                        long id = database.insert("mpcsinstruments", null, value);
                        if(id > 0) result++;
                    }
                    database.setTransactionSuccessful();
                    break;
                }
                case 5:
                {
                    for(ContentValues value : values)
                    {
                        long id = database.insert("mpcslinkedevents", null, value);
                        if(id > 0) result++;
                    }
                    database.setTransactionSuccessful();
                    break;
                }
            }
            database.endTransaction();
        }
        return result;
    }

    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs)
    {
        // Stays 0 for a URI that uriMatcher does not recognize.
        int result = 0;

        synchronized(lock)
        {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            int type = uriMatcher.match(uri);
            switch (type)
            {
                case 1:
                {
                    // A null selection deletes every row of the table. SQLiteDatabase.delete still
                    // returns the number of rows removed.
                    result = database.delete("mpcs", selection, selectionArgs);
                    break;
                }
                case 2:
                {
                    // Item URIs ignore the caller's selection and selectionArgs. parseId takes the
                    // last path segment, so mpcs/42 deletes only the row whose _id is 42.
                    String selector = "_id = ? ";
                    String[] selectorArgs = {Long.toString(ContentUris.parseId(uri))};
                    result = database.delete("mpcs", selector, selectorArgs);
                    break;
                }
                case 3:
                {
                    result = database.delete("mpcsinstruments", selection, selectionArgs);
                    break;
                }
                case 4:
                {
                    String selector = "_id = ? ";
                    String[] selectorArgs = {Long.toString(ContentUris.parseId(uri))};
                    result = database.delete("mpcsinstruments", selector, selectorArgs);
                    break;
                }
                case 5:
                {
                    result = database.delete("mpcslinkedevents", selection, selectionArgs);
                    break;
                }
                case 6:
                {
                    String selector = "_id = ? ";
                    String[] selectorArgs = {Long.toString(ContentUris.parseId(uri))};
                    result = database.delete("mpcslinkedevents", selector, selectorArgs);
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public final String getType(Uri uri)
    {
        // Unlike the data methods, which return 0 or null, this method throws for an unknown URI.
        int type = uriMatcher.match(uri);
        switch(type)
        {
            // Table codes get the vnd.android.cursor.dir type and row codes get the
            // vnd.android.cursor.item type. Each type is followed by the authority and the table
            // name.
            case 1:
                return "vnd.android.cursor.dir/vnd.com.calnovik.spaceweatherreporter.mpcs.MpcsProvider.mpcs";
            case 2:
                return "vnd.android.cursor.item/vnd.com.calnovik.spaceweatherreporter.mpcs.MpcsProvider.mpcs";

            case 3:
                return "vnd.android.cursor.dir/vnd.com.calnovik.spaceweatherreporter.mpcs.MpcsProvider.mpcsinstruments";
            case 4:
                return "vnd.android.cursor.item/vnd.com.calnovik.spaceweatherreporter.mpcs.MpcsProvider.mpcsinstruments";

            case 5:
                return "vnd.android.cursor.dir/vnd.com.calnovik.spaceweatherreporter.mpcs.MpcsProvider.mpcslinkedevents";
            case 6:
                return "vnd.android.cursor.item/vnd.com.calnovik.spaceweatherreporter.mpcs.MpcsProvider.mpcslinkedevents";
            default:
                throw new IllegalArgumentException("Unknown URI : " + uri);
        }
    }

    @Override
    public final Uri insert(Uri uri, ContentValues values)
    {
        Uri result = null;
        synchronized(lock)
        {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            int type = uriMatcher.match(uri);
            switch(type)
            {
                // A table URI and an item URI of the same table both insert a new row. The id in
                // an item URI is not used.
                case 1:
                case 2:
                {
                    // insert returns the new row id, or -1 if the row could not be stored.
                    long id = database.insert("mpcs", null, values);
                    // The returned Uri ends in that id, so a failed insert yields .../-1 and
                    // ContentUris.parseId gives back -1. MpcsWorker.getNewCount tests parseId > 0
                    // to detect success.
                    result = ContentUris.withAppendedId(MpcsTable.CONTENT_URI, id);
                    break;
                }
                case 3:
                case 4:
                {
                    long id = database.insert("mpcsinstruments", null, values);
                    result = ContentUris.withAppendedId(MpcsInstrumentsTable.CONTENT_URI, id);
                    break;
                }
                case 5:
                case 6:
                {
                    long id = database.insert("mpcslinkedevents", null, values);
                    result = ContentUris.withAppendedId(MpcsLinkedEventsTable.CONTENT_URI, id);
                    break;
                }
                default:
                {
                    // An unmatched URI still gets a non-null Uri ending in -1.
                    // ContentProviderOperation.apply therefore does not treat it as a failed
                    // insert.
                    result = ContentUris.withAppendedId(MpcsTable.CONTENT_URI, -1);
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public final boolean onCreate()
    {
        // Every other data method reads dbHelper, which is set here. The platform calls onCreate
        // before it hands the provider any request.
        dbHelper = new ReporterDatabaseHelper(getContext(), "mpcs.db", null, 1, 5);
        return false;
    }

    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        // Stays null for an unrecognized URI, so callers must check the returned cursor for null.
        Cursor cursor = null;
        synchronized (lock)
        {
            SQLiteDatabase database = dbHelper.getReadableDatabase();
            int type = uriMatcher.match(uri);
            switch(type)
            {
                case 1:
                {
                    // The caller's projection goes straight to SQLite. Expressions such as
                    // "count(*) AS count", which MpcsWorker uses, therefore work as columns.
                    cursor = database.query("mpcs", projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                }
                case 2:
                {
                    // Item URIs replace the caller's selection with the row id but still apply
                    // projection and sortOrder.
                    String selector = "_id = ? ";
                    String[] selectorArgs = {Long.toString(ContentUris.parseId(uri))};
                    cursor = database.query("mpcs", projection, selector, selectorArgs, null, null, sortOrder);
                    break;
                }
                case 3:
                {
                    cursor = database.query("mpcsinstruments", projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                }
                case 4:
                {
                    String selector = "_id = ? ";
                    String[] selectorArgs = {Long.toString(ContentUris.parseId(uri))};
                    cursor = database.query("mpcsinstruments", projection, selector, selectorArgs, null, null, sortOrder);
                    break;
                }
                case 5:
                {
                    cursor = database.query("mpcslinkedevents", projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                }
                case 6:
                {
                    String selector = "_id = ? ";
                    String[] selectorArgs = {Long.toString(ContentUris.parseId(uri))};
                    cursor = database.query("mpcslinkedevents", projection, selector, selectorArgs, null, null, sortOrder);
                    break;
                }
            }
        }
        // Rows are read from the cursor after this method returns, so that reading happens outside
        // lock.
        return cursor;
    }

    @Override
    public final void shutdown()
    {
        // dbHelper is null here only if onCreate never ran.
        if(dbHelper != null)
        {
            dbHelper.close();
        }
    }

    @Override
    public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        // The number of rows changed, or 0 for an unrecognized URI.
        int result = 0;
        synchronized(lock)
        {
            SQLiteDatabase database = dbHelper.getReadableDatabase();
            int type = uriMatcher.match(uri);
            switch(type)
            {
                case 1:
                {
                    result = database.update("mpcs", values, selection, selectionArgs);
                    break;
                }
                case 2:
                {
                    // As in delete, an item URI narrows the update to the row with that _id and
                    // ignores selection and selectionArgs.
                    String selector = "_id = ? ";
                    String[] selectorArgs = {Long.toString(ContentUris.parseId(uri))};
                    result = database.update("mpcs", values, selector, selectorArgs);
                    break;
                }
                case 3:
                {
                    result = database.update("mpcsinstruments", values, selection, selectionArgs);
                    break;
                }
                case 4:
                {
                    String selector = "_id = ? ";
                    String[] selectorArgs = {Long.toString(ContentUris.parseId(uri))};
                    result = database.update("mpcsinstruments", values, selector, selectorArgs);
                    break;
                }
                case 5:
                {
                    result = database.update("mpcslinkedevents", values, selection, selectionArgs);
                    break;
                }
                case 6:
                {
                    String selector = "_id = ? ";
                    String[] selectorArgs = {Long.toString(ContentUris.parseId(uri))};
                    result = database.update("mpcslinkedevents", values, selector, selectorArgs);
                    break;
                }
            }
        }
        return result;
    }
}
