package com.calnovik.spaceweatherreporter.notifications;

import app.analysis.ReporterDatabaseHelper;

import app.notifications.NotificationsContract;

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

public class NotificationsProvider extends ContentProvider {

	/**
	 * The authority is the fully qualified class name, so renaming or moving the class changes
	 * every content URI this provider answers.
	 */
	public static final Uri contentUri = 
		 Uri.parse("content://" + NotificationsProvider.class.getName());
	
	public final UriMatcher uriMatcher;
	public final Object lock = new Object();
	public ReporterDatabaseHelper dbHelper = null;
	
	public NotificationsProvider() {
		// Code 1 is the whole table and code 2 is one row; "#" matches only a numeric last
		// segment.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(NotificationsProvider.class.getName(), "notifications", 1);
		uriMatcher.addURI(NotificationsProvider.class.getName(), "notifications/#", 2);
	}

	/*
	 * (non-Javadoc)
	 * @see android.content.ContentProvider#applyBatch(java.util.ArrayList)
	 */
	@Override
	public final ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
		// Every entry point takes the same lock, so a batch never interleaves with single calls
		// made on this provider.
		synchronized (lock) {
			// Get result array.
			ContentProviderResult[] result = new ContentProviderResult[operations.size()];
			
			// Get and use DB in transaction mode.
			SQLiteDatabase writableDB = dbHelper.getWritableDatabase();
			writableDB.beginTransaction();
			try {
				// Apply operations.
				int resultIndex = 0;
				for (ContentProviderOperation operation : operations) {
					// Passing the partial result array lets later operations refer back to rows
					// produced earlier in the same batch.
					result[resultIndex] = operation.apply(this, result, resultIndex);
					resultIndex++;
				}
				// Finalize.
				writableDB.setTransactionSuccessful();
			} catch(OperationApplicationException ex) {
				// Transaction is not marked successful, so it is rolled back.
				throw ex;
			} finally {
				// When an operation throws, the transaction is not marked successful and rolls back
				// here, and the exception goes on to the caller.
				writableDB.endTransaction();
			}
			return result;
		}
	}


	/*
	 * (non-Javadoc)
	 * @see android.content.ContentProvider#bulkInsert(android.net.Uri, android.content.ContentValues[])
	 */
	@Override
	public final int bulkInsert(Uri uri, ContentValues[] values) {
		synchronized (lock) {
			// Get and use DB in transaction mode.
			SQLiteDatabase writableDB = dbHelper.getWritableDatabase();
			writableDB.beginTransaction();
			// Insert.
			int result = 0;
			// An unmatched URI never marks the transaction successful, so it ends as a rollback
			// and 0 is returned.
			switch (uriMatcher.match(uri)) {
				case 1:	// All notifications.
					int countInsert = values.length;
					for (int i = 0; i < countInsert; i++)
						if (writableDB.insert("notifications", null, values[i]) > 0)
							result++;
					// Finalize.
					writableDB.setTransactionSuccessful();
					break;
			}
			// Rows that failed to insert are not counted but are still committed together with the
			// rows that succeeded.
			writableDB.endTransaction();
			return result;
		}
	}


	/*
	 * (non-Javadoc)
	 * @see android.content.ContentProvider#delete(android.net.Uri, java.lang.String, java.lang.String[])
	 */
	@Override
	public final int delete(Uri uri, String selection, String[] selectionArgs) {
		synchronized (lock) {
			// Get DB.
			SQLiteDatabase writableDB = dbHelper.getWritableDatabase();
			// Delete.
			int result = 0;
			switch (uriMatcher.match(uri)) {
				case 1:	// All notifications.
					result = writableDB.delete("notifications", selection, selectionArgs);
					break;
				// For a single-row URI the caller's selection and arguments are ignored and only
				// the id from the path is used.
				case 2:	// Specific item.
					long id = ContentUris.parseId(uri);
					result = writableDB.delete("notifications", 
							"_id = ? ", new String[] { Long.toString(id) });
					break;
			}
			// An unmatched URI deletes nothing and returns 0 rather than throwing.
			return result;
		}
	}


	/*
	 * (non-Javadoc)
	 * @see android.content.ContentProvider#getType(android.net.Uri)
	 */
	@Override
	public final String getType(Uri uri) {
		// Return content type.
		switch (uriMatcher.match(uri)) {
			case 1:	// All notifications.
				return "vnd.android.cursor.dir/vnd.com.calnovik.spaceweatherreporter." +
						"notifications.NotificationsProvider" + ".notifications";
			case 2:	// Specific notification.
				return "vnd.android.cursor.item/vnd.com.calnovik.spaceweatherreporter." +
						"notifications.NotificationsProvider" + ".notifications";
		}
		// Wrong URI format.
		throw new IllegalArgumentException("Unknown URI : " + uri);
	}


	/*
	 * (non-Javadoc)
	 * @see android.content.ContentProvider#insert(android.net.Uri, android.content.ContentValues)
	 */
	@Override
	public final Uri insert(Uri uri, ContentValues values) {
		synchronized (lock) {
			// Get DB.
			SQLiteDatabase writableDB = dbHelper.getWritableDatabase();
			// Insert.
			switch (uriMatcher.match(uri)) {
			case 1:
			// An item URI inserts a new row just as the collection URI does, and the id in its
			// path is ignored.
			case 2:
				long newID = writableDB.insert("notifications", null, values);
				// Return parsed Uri.
				return ContentUris.withAppendedId(NotificationsContract.CONTENT_URI, newID);
			default:				
				return ContentUris.withAppendedId(NotificationsContract.CONTENT_URI, -1L);
			}
		}
	}


	/*
	 * (non-Javadoc)
	 * @see android.content.ContentProvider#onCreate()
	 */
	@Override
	public final boolean onCreate() {
		// Create database helper.
		dbHelper = new ReporterDatabaseHelper(getContext(), 
				"notifications.db", 
				null, 
				1, 
				6);
		return true;
	}


	/* 
	 * (non-Javadoc)
	 * @see android.content.ContentProvider#query(android.net.Uri, java.lang.String[], java.lang.String, java.lang.String[], java.lang.String)
	 */
	@Override
	public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		synchronized (lock) {
			// Get DB.
			SQLiteDatabase readableDB = dbHelper.getReadableDatabase();
			// Determine query.
			Cursor result = null;
			switch (uriMatcher.match(uri)) {
				case 1:	// All notifications.
					result = readableDB.query("notifications", projection, selection, selectionArgs, null, null, sortOrder);
					break;
				case 2:	// Specific item.
					long id = ContentUris.parseId(uri);
					result = readableDB.query("notifications", projection, 
							"_id = ? ", new String[] { Long.toString(id) }, 
							null, null, sortOrder);
					break;
			}
			// Null is returned for an unmatched URI, so callers must check the cursor before using
			// it.
			return result;
		}
	}


	/* 
	 * (non-Javadoc)
	 * @see android.content.ContentProvider#shutdown()
	 */
	@Override
	public final void shutdown() {
		// Close database.
		if (dbHelper != null)
			dbHelper.close();
	}


	/* 
	 * (non-Javadoc)
	 * @see android.content.ContentProvider#update(android.net.Uri, android.content.ContentValues, java.lang.String, java.lang.String[])
	 */
	@Override
	public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		synchronized (lock) {
			// Get DB.
			SQLiteDatabase readableDB = dbHelper.getReadableDatabase();
			// Update.
			int result = 0;
			// An unmatched URI updates nothing and returns 0.
			switch (uriMatcher.match(uri)) {
				case 1:	// All notifications.
					result = readableDB.update("notifications", values, selection, selectionArgs);
					break;
				case 2:	// Specific item.
					long id = ContentUris.parseId(uri);
					result = readableDB.update("notifications", values, 
							"_id = ? ", new String[] { Long.toString(id) });
					break;
			}
			return result;
		}
	}

}
