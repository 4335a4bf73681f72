/*
 * Serves three SQLite tables (flrs, flrsinstruments, flrslinkedevents) to Android content
 * resolvers, mapping each URI to a code from 1 to 6. Odd codes address a whole table and even
 * codes address one row by a trailing numeric id. onCreate builds the database helper that every
 * later call reads from. insert, bulkInsert, query, update, delete and applyBatch each hold the
 * shared lock object, so within this provider instance they never touch the database at the same
 * time. applyBatch replays its operations through this provider's own methods inside one
 * transaction.
 */
package com.calnovik.spaceweatherreporter.flrs;

import app.analysis.ReporterDatabaseHelper;

import data.FlrsContract;
import data.FlrsInstrumentsContract;
import data.FlrsLinkedEventsContract;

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

//
// Content provider for the flare, flare instrument and flare linked event tables.
/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

public class FlrsProvider extends ContentProvider 
{
    // Content provider URI for external usage
    public static final Uri contentUri = 
            Uri.parse("content://com.calnovik.spaceweatherreporter.flrs.FlrsProvider");
    
    
    // Local variables
    //-----------------------------------------------------------------------------------------------------------------------------------------

    // Database Helper
    public ReporterDatabaseHelper databaseHelper = null;
    
    // Content provider URI matcher
    public final UriMatcher uriMatcher;
    
    // Lock
    public final Object lock = new Object();
    
    
    // Constructor
    //-----------------------------------------------------------------------------------------------------------------------------------------
    public FlrsProvider() 
    {
        super();

        // Initialize URI matcher
        // Codes: 1/2 flares, 3/4 instruments, 5/6 linked events (directory/single item)
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // The authority here must match the authority of an incoming URI, or match() returns
        // NO_MATCH (-1) and the URI falls to each method's default branch.
        uriMatcher.addURI("com.calnovik.spaceweatherreporter.flrs.FlrsProvider", "flrs", 1);
        // The # wildcard matches digits only, so a URI like flrs/abc is NO_MATCH rather than code
        // 2.
        uriMatcher.addURI("com.calnovik.spaceweatherreporter.flrs.FlrsProvider", "flrs/#", 2);
        uriMatcher.addURI("com.calnovik.spaceweatherreporter.flrs.FlrsProvider", "flrsinstruments", 3);
        uriMatcher.addURI("com.calnovik.spaceweatherreporter.flrs.FlrsProvider", "flrsinstruments/#", 4);
        uriMatcher.addURI("com.calnovik.spaceweatherreporter.flrs.FlrsProvider", "flrslinkedevents", 5);
        uriMatcher.addURI("com.calnovik.spaceweatherreporter.flrs.FlrsProvider", "flrslinkedevents/#", 6);
    }

    
    // insert()
    // Insert records to the database
    //-----------------------------------------------------------------------------------------------------------------------------------------
    @Override
    public Uri insert(Uri uri, ContentValues values) 
    {
        // The lock keeps this insert from running while a query, update, delete or batch on
        // another thread holds the database.
        synchronized (lock)
        {
            final SQLiteDatabase db = databaseHelper.getWritableDatabase();

            Uri rowUri;
    
            switch (uriMatcher.match(uri)) 
            {
            // A single-row URI is treated like the table URI; its trailing id is ignored, and the
            // new row id comes from the insert itself.
            case 1:
            case 2:
                // SQLiteDatabase.insert returns -1 on failure, so a failed insert yields a URI
                // ending in /-1. FlrsWorker checks for an id above 0 before storing child rows.
                // Example: a new flare row 42 comes back as the flare contract URI plus /42.
                long flrId = db.insert("flrs", null, values);
                rowUri = ContentUris.withAppendedId(FlrsContract.contentUri, flrId);
                break;
                
            case 3:
            case 4:
                long flrInstrId = db.insert("flrsinstruments", null, values);
                rowUri = ContentUris.withAppendedId(FlrsInstrumentsContract.contentUri, flrInstrId);
                break;
                
            case 5:
            case 6:
                long linkedEventId = db.insert("flrslinkedevents", null, values);
                rowUri = ContentUris.withAppendedId(FlrsLinkedEventsContract.contentUri, linkedEventId);
                break;
                
            default:
                // An unknown URI still returns a URI, with id -1, instead of null, so callers that
                // parse the id see a failure value rather than a null.
                rowUri = ContentUris.withAppendedId(FlrsContract.contentUri, -1);
                break;
            }
    
            return rowUri;
        }
    }

    
    // bulkInsert()
    // Insert several records in one transaction
    //-----------------------------------------------------------------------------------------------------------------------------------------
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) 
    {
        // rowsInserted serves as the loop index and is then overwritten with the success count, so
        // the value returned is the number of rows inserted, not the number attempted.
        int rowsInserted = 0;
        
        synchronized (lock)
        {
            final SQLiteDatabase db = databaseHelper.getWritableDatabase();
            db.beginTransaction();
            
            // Insert records
            //--------------------------------------------
            
            int count;
            
            // Only the table URIs (1, 3, 5) are handled. Single-row or unknown URIs skip
            // setTransactionSuccessful, insert nothing and return 0.
            switch (uriMatcher.match(uri)) 
            {
            case 1:
                // Only inserts returning a positive row id are counted. A row that fails is
                // skipped without aborting the batch. Example: 5 values with one failure commits 4
                // rows and returns 4.
                for (count = 0; rowsInserted < values.length; rowsInserted++)
                    if (db.insert("flrs", null, values[rowsInserted]) > 0)
                        count++;
                // The transaction is marked successful after the whole loop, so all the successful
                // rows commit together at endTransaction.
                db.setTransactionSuccessful();
                rowsInserted = count;
                break;
                
            case 3:
                for (count = 0; rowsInserted < values.length; rowsInserted++)
                    if (db.insert("flrsinstruments", null, values[rowsInserted]) > 0)
                        count++;
                db.setTransactionSuccessful();
                rowsInserted = count;
                break;
                
            case 5:
                for (count = 0; rowsInserted < values.length; rowsInserted++)
                    if (db.insert("flrslinkedevents", null, values[rowsInserted]) > 0)
                        count++;
                db.setTransactionSuccessful();
                rowsInserted = count;
                break;
                
            default:
                break;
            }
    
            // endTransaction commits if the transaction was marked successful and rolls back
            // otherwise, which is the default-branch case.
            db.endTransaction();
        }
        
        return rowsInserted;
    }

    
    // onCreate()
    // Create the database helper
    //-----------------------------------------------------------------------------------------------------------------------------------------
    @Override
    public boolean onCreate() 
    {
        boolean result;

        // Result
        result = false;

        // Create database helper
        databaseHelper = new ReporterDatabaseHelper(
                getContext(), "flrs.db", null, 1, 1);
        // Returning true tells Android the provider loaded. The helper object exists from here on,
        // which insert, query and the other methods need.
        result = true;
    
        return result;
    }

    
    // query()
    // Query records from the database
    //-----------------------------------------------------------------------------------------------------------------------------------------
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) 
    {
        synchronized (lock)
        {
            Cursor queryCursor;
            
            // The switch below chooses a table from the URI code. Table URIs pass the caller's
            // selection through, while single-row URIs build their own filter.
            final SQLiteDatabase db = databaseHelper.getReadableDatabase();
            
            switch (uriMatcher.match(uri)) 
            {
            case 1:
                queryCursor = db.query("flrs", projection, selection, selectionArgs, null, null, sortOrder);
                break;
    
            case 2:
                // For a single-row URI the caller's selection and selectionArgs are ignored.
                // Example: .../flrs/7 becomes "_id = ? " bound to "7".
                long rowId = ContentUris.parseId(uri);
                queryCursor = db.query("flrs", projection, "_id = ? ", new String[] {Long.toString(rowId)}, null, null, sortOrder);
                break;

            case 3:
                queryCursor = db.query("flrsinstruments", projection, selection, selectionArgs, null, null, sortOrder);
                break;
    
            case 4:
                long rowIdFlrsI = ContentUris.parseId(uri);
                queryCursor = db.query("flrsinstruments", projection, "_id = ? ", new String[] {Long.toString(rowIdFlrsI)}, null, null, sortOrder);
                break;
                
            case 5:
                queryCursor = db.query("flrslinkedevents", projection, selection, selectionArgs, null, null, sortOrder);
                break;

            case 6:
                long rowIdFlrsLE = ContentUris.parseId(uri);
                queryCursor = db.query("flrslinkedevents", projection, "_id = ? ", new String[] {Long.toString(rowIdFlrsLE)}, null, null, sortOrder);
                break;
                
            default:
                // An unknown URI returns null rather than throwing. FlrsWorker checks the cursor
                // for null before reading it.
                queryCursor = null;
                break;
            }    
            
            // The cursor is returned from inside the lock, but the caller reads its rows after the
            // lock is released.
            return queryCursor;
        }
    }

    
    // update()
    // Update records in the database
    //-----------------------------------------------------------------------------------------------------------------------------------------
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) 
    {
        synchronized (lock)
        {
            int queryCount;
            
            final SQLiteDatabase db = databaseHelper.getReadableDatabase();
            
            switch (uriMatcher.match(uri)) 
            {
            case 1:
                queryCount = db.update("flrs", values, selection, selectionArgs);
                break;
    
            case 2:
                // As in query, a single-row update replaces the caller's selection with an _id
                // filter parsed from the URI.
                long rowId = ContentUris.parseId(uri);
                queryCount = db.update("flrs", values, "_id = ? ", new String[] {Long.toString(rowId)});
                break;
    
            case 3:
                queryCount = db.update("flrsinstruments", values, selection, selectionArgs);
                break;
    
            case 4:
                long rowIdFlrsI = ContentUris.parseId(uri);
                queryCount = db.update("flrsinstruments", values, "_id = ? ", new String[] {Long.toString(rowIdFlrsI)});
                break;
                
            case 5:
                queryCount = db.update("flrslinkedevents", values, selection, selectionArgs);
                break;
    
            case 6:
                long rowIdFlrsLE = ContentUris.parseId(uri);
                queryCount = db.update("flrslinkedevents", values, "_id = ? ", new String[] {Long.toString(rowIdFlrsLE)});
                break;
                
            default:
                // An unknown URI updates nothing and reports 0 rows.
                queryCount = 0;
                break;
            }    
            
            return queryCount;
        }
    }

    
    // delete()
    // Delete records from the database 
    //-----------------------------------------------------------------------------------------------------------------------------------------
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) 
    {
        synchronized (lock)
        {
            int queryCount;
            
            final SQLiteDatabase db = databaseHelper.getWritableDatabase();
            
            switch (uriMatcher.match(uri)) 
            {
            case 1:
                // A null selection on a table URI makes SQLiteDatabase.delete remove every row of
                // that table.
                queryCount = db.delete("flrs", selection, selectionArgs);
                break;
    
            case 2:
                // The row id comes from the last path segment, and any selection passed with a
                // single-row URI is ignored.
                long rowId = ContentUris.parseId(uri);
                queryCount = db.delete("flrs", "_id = ? ", new String[] {Long.toString(rowId)});
                break;
    
            case 3:
                queryCount = db.delete("flrsinstruments", selection, selectionArgs);
                break;
    
            case 4:
                long rowIdFlrsI = ContentUris.parseId(uri);
                queryCount = db.delete("flrsinstruments", "_id = ? ", new String[] {Long.toString(rowIdFlrsI)});
                break;
                
            case 5:
                queryCount = db.delete("flrslinkedevents", selection, selectionArgs);
                break;
    
            case 6:
                long rowIdFlrsLE = ContentUris.parseId(uri);
                queryCount = db.delete("flrslinkedevents", "_id = ? ", new String[] {Long.toString(rowIdFlrsLE)});
                break;
                
            default:
                // An unknown URI deletes nothing and returns 0 instead of throwing.
                queryCount = 0;
                break;
            }    
            
            return queryCount;
        }
    }

    
    // getType()
    // Get data type
    //-----------------------------------------------------------------------------------------------------------------------------------------
    @Override
    public String getType(Uri uri) 
    {
        String result;
        
        // The "dir" types mark URIs that can return many rows and the "item" types mark single-row
        // URIs, following the Android cursor MIME convention.
        switch (uriMatcher.match(uri))
        {
        case 1:
            result = "vnd.android.cursor.dir/vnd.com.calnovik.spaceweatherreporter.flrs.FlrsProvider.flrs";
            break;
        
        case 2:
            result = "vnd.android.cursor.item/vnd.com.calnovik.spaceweatherreporter.flrs.FlrsProvider.flrs";
            break;
        
        case 3:
            result = "vnd.android.cursor.dir/vnd.com.calnovik.spaceweatherreporter.flrs.FlrsProvider.flrsinstruments";
            break;
        
        case 4:
            result = "vnd.android.cursor.item/vnd.com.calnovik.spaceweatherreporter.flrs.FlrsProvider.flrsinstruments";
            break;
            
        case 5:
            result = "vnd.android.cursor.dir/vnd.com.calnovik.spaceweatherreporter.flrs.FlrsProvider.flrslinkedevents";
            break;
        
        case 6:
            result = "vnd.android.cursor.item/vnd.com.calnovik.spaceweatherreporter.flrs.FlrsProvider.flrslinkedevents";
            break;
        
        default:
            // getType is the only method here that throws on an unknown URI; the others return -1,
            // null or 0.
            throw new IllegalArgumentException("Unknown URI : " + uri);
        }

        return result;
    }
    
    
    // applyBatch()
    // Apply a batch of operations in one transaction
    //-----------------------------------------------------------------------------------------------------------------------------------------
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) 
            throws OperationApplicationException
    {
        synchronized(lock)
        {
            // Results are stored by position and the array is passed to each apply call. This lets
            // a later operation back-reference the result of an earlier one.
            ContentProviderResult[] results = new ContentProviderResult[operations.size()];
            
            final SQLiteDatabase db = databaseHelper.getWritableDatabase();
            // One transaction spans the whole batch, so the batch commits together or rolls back
            // together.
            db.beginTransaction();

            try {
                int i = 0;
                for (ContentProviderOperation operation : operations)
                {
                    // apply calls back into this provider's insert, update or delete. Those
                    // re-enter synchronized(lock), and Java monitors are reentrant, so the same
                    // thread does not block on itself.
                    results[i] = operation.apply(this, results, i);
                    i++;
                }
                
                // This is reached only if every operation applied without throwing.
                db.setTransactionSuccessful();
                
            } catch (OperationApplicationException e) {
                if (ReporterApplication.debug == true)
                {
                    ;;
                }
                // The exception is rethrown to the caller. The finally block has already ended the
                // transaction without success, so every earlier operation in the batch is rolled
                // back.
                throw e;
            } finally {
                // endTransaction runs on success, on OperationApplicationException and on any
                // runtime exception. It commits only when setTransactionSuccessful was reached.
                db.endTransaction();
            }
            
            return results;
        }
    }    

    
    // shutdown()
    // Close database
    //-----------------------------------------------------------------------------------------------------------------------------------------
    @Override
    public void shutdown() 
    {
        // The null check covers shutdown being called when onCreate never created the helper.
        if (databaseHelper != null)
            databaseHelper.close();
    }    
}
