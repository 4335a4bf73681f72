/*
 * Exposes one SQLite table, lastaccess, stored in lastaccess.db, through a content provider. A
 * UriMatcher maps "lastaccess" to code 1 (the whole table) and "lastaccess/#" to code 2 (one row
 * by _id), and each operation branches on that code. Every data operation holds one shared lock,
 * so calls from different threads run one at a time. Bulk and batch writes run inside a database
 * transaction.
 */
package com.calnovik.spaceweatherreporter.settings;

import app.analysis.ReporterDatabaseHelper;

import app.access.AccessRecordsContract;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.calnovik.spaceweatherreporter.ReporterApplication;

import java.util.ArrayList;

public class LastAccessProvider extends ContentProvider {
    public static final Uri CONTENT_URI = Uri.parse("content://com.calnovik.spaceweatherreporter.settings.LastAccessProvider");
    public ReporterDatabaseHelper dbHelper = null;
    /**
     * Guards all database access. applyBatch calls back into insert, update or delete while
     * holding it, which works because Java monitors are reentrant.
     */
    public final Object lock = new Object();
    public final UriMatcher uriMatcher;

    public LastAccessProvider() {
        // Any URI that fits neither pattern matches -1 and falls to the default branches.
        UriMatcher matcher = new UriMatcher(-1);
        matcher.addURI("com.calnovik.spaceweatherreporter.settings.LastAccessProvider", "lastaccess", 1);
        matcher.addURI("com.calnovik.spaceweatherreporter.settings.LastAccessProvider", "lastaccess/#", 2);
        uriMatcher = matcher;
    }

    @Override
    public final boolean onCreate() {
        // Only builds the helper; each operation obtains its database later through
        // getWritableDatabase or getReadableDatabase.
        this.dbHelper = new ReporterDatabaseHelper(getContext(), "lastaccess.db", null, 1, 9);
        return false;
    }

    @Override
    public final void shutdown() {
        // The null check covers shutdown being called before onCreate has assigned the helper.
        SQLiteOpenHelper dbHelper = this.dbHelper;
        if (dbHelper != null) {
            dbHelper.close();
        }
    }

    /**
     * For code 1, all rows are inserted in one transaction and the count of rows given a positive
     * id is returned. SQLiteDatabase.insert returns -1 on a failed row, which is skipped without
     * stopping the rest, so three values with one failure return 2. For any other URI the
     * transaction ends without being marked successful and 0 is returned.
     */
    @Override
    public final int bulkInsert(Uri uri, ContentValues[] contentValuesArr) {
        int i = 0;
        synchronized (this.lock) {
            SQLiteDatabase writableDatabase = this.dbHelper.getWritableDatabase();
            writableDatabase.beginTransaction();
            switch (this.uriMatcher.match(uri)) {
                case 1:
                    int length = contentValuesArr.length;
                    int inserted = 0;
                    while (i < length) {
                        if (writableDatabase.insert("lastaccess", null, contentValuesArr[i]) > 0) {
                            inserted++;
                        }
                        i++;
                    }
                    writableDatabase.setTransactionSuccessful();
                    i = inserted;
                    break;
            }
            writableDatabase.endTransaction();
        }
        return i;
    }

    /**
     * All operations share one transaction, and each gets the results array so it can
     * back-reference earlier results. If any throws OperationApplicationException,
     * setTransactionSuccessful is skipped and endTransaction rolls back every earlier write of the
     * batch before the exception propagates. An empty list returns an empty array.
     */
    @Override
    public final ContentProviderResult[] applyBatch(ArrayList arrayList) throws OperationApplicationException {
        ContentProviderResult[] contentProviderResultArr;
        synchronized (this.lock) {
            contentProviderResultArr = new ContentProviderResult[arrayList.size()];
            SQLiteDatabase writableDatabase = this.dbHelper.getWritableDatabase();
            writableDatabase.beginTransaction();
            int i = 0;
            try {
                int size = arrayList.size();
                int resultIndex = 0;
                while (i < size) {
                    Object obj = arrayList.get(i);
                    i++;
                    contentProviderResultArr[resultIndex] = ((ContentProviderOperation) obj).apply(this, contentProviderResultArr, resultIndex);
                    resultIndex++;
                }
                writableDatabase.setTransactionSuccessful();
            } catch (OperationApplicationException e) {
                boolean debug = ReporterApplication.debug;
                throw e;
            } finally {
                writableDatabase.endTransaction();
            }
        }
        return contentProviderResultArr;
    }

    /**
     * Code 2 deletes only the row whose _id is the number ending the URI and ignores the given
     * selection; unmatched URIs delete nothing and return 0.
     */
    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        int deleted;
        synchronized (this.lock) {
            SQLiteDatabase writableDatabase = this.dbHelper.getWritableDatabase();
            switch (this.uriMatcher.match(uri)) {
                case 1:
                    deleted = writableDatabase.delete("lastaccess", selection, selectionArgs);
                    break;
                case 2:
                    deleted = writableDatabase.delete("lastaccess", "_id = ? ", new String[]{Long.toString(ContentUris.parseId(uri))});
                    break;
                default:
                    deleted = 0;
                    break;
            }
        }
        return deleted;
    }

    /**
     * Needs no lock because it touches no database; unknown URIs throw IllegalArgumentException
     * instead of returning null.
     */
    @Override
    public final String getType(Uri uri) {
        switch (this.uriMatcher.match(uri)) {
            case 1:
                return "vnd.android.cursor.dir/vnd.com.calnovik.spaceweatherreporter.settings.LastAccessProvider.lastaccess";
            case 2:
                return "vnd.android.cursor.item/vnd.com.calnovik.spaceweatherreporter.settings.LastAccessProvider.lastaccess";
            default:
                throw new IllegalArgumentException("Unknown URI : " + uri);
        }
    }

    /**
     * Both codes insert into lastaccess, and for code 2 the id in the URI is not used. The result
     * is AccessRecordsContract.CONTENT_URI with the new row id appended, which is -1 when the
     * insert fails or the URI is unmatched.
     */
    @Override
    public final Uri insert(Uri uri, ContentValues values) {
        Uri result;
        synchronized (this.lock) {
            SQLiteDatabase writableDatabase = this.dbHelper.getWritableDatabase();
            int match = this.uriMatcher.match(uri);
            if (match == 1 || match == 2) {
                long rowId = writableDatabase.insert("lastaccess", null, values);
                return ContentUris.withAppendedId(AccessRecordsContract.CONTENT_URI, rowId);
            }
            result = ContentUris.withAppendedId(AccessRecordsContract.CONTENT_URI, -1L);
        }
        return result;
    }

    /**
     * Code 2 replaces the caller's selection and arguments with an _id filter taken from the URI;
     * unmatched URIs return a null cursor.
     */
    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor;
        synchronized (this.lock) {
            SQLiteDatabase readableDatabase = this.dbHelper.getReadableDatabase();
            switch (this.uriMatcher.match(uri)) {
                case 1:
                    cursor = readableDatabase.query("lastaccess", projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                case 2:
                    cursor = readableDatabase.query("lastaccess", projection, "_id = ? ", new String[]{Long.toString(ContentUris.parseId(uri))}, null, null, sortOrder);
                    break;
                default:
                    cursor = null;
                    break;
            }
        }
        return cursor;
    }

    /**
     * Routes like delete: code 1 uses the caller's selection, code 2 targets the single _id from
     * the URI, and unmatched URIs update 0 rows.
     */
    @Override
    public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int updated;
        synchronized (this.lock) {
            SQLiteDatabase readableDatabase = this.dbHelper.getReadableDatabase();
            switch (this.uriMatcher.match(uri)) {
                case 1:
                    updated = readableDatabase.update("lastaccess", values, selection, selectionArgs);
                    break;
                case 2:
                    updated = readableDatabase.update("lastaccess", values, "_id = ? ", new String[]{Long.toString(ContentUris.parseId(uri))});
                    break;
                default:
                    updated = 0;
                    break;
            }
        }
        return updated;
    }
}
