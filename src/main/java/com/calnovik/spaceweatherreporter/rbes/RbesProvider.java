/*
 * A content provider over three tables kept in one SQLite file, rbes.db: rbes, rbesinstruments and
 * rbeslinkedevents. Each table has a directory URI (odd match codes) that takes the caller's
 * selection, and an item URI ending in a numeric id (even codes) that targets one row by _id.
 * Every method that touches the database synchronizes on one lock, so calls on a provider instance
 * run one at a time. dbHelper is created in onCreate, used by every data method, and closed in
 * shutdown. applyBatch and bulkInsert each run their writes in a single transaction.
 */
package com.calnovik.spaceweatherreporter.rbes;

import app.analysis.ReporterDatabaseHelper;

import app.renlero.ui.RbesColumns;
import app.renlero.ui.RbesInstrumentsColumns;
import app.renlero.ui.RbesLinkedEventsColumns;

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

public class RbesProvider extends ContentProvider {

	/**
	 * This authority string equals RbesProvider.class.getName(), which the matcher uses. Moving or
	 * renaming the class changes the matcher but not this constant.
	 */
	public static final Uri contentUri = 
		 Uri.parse("content://com.calnovik.spaceweatherreporter.rbes.RbesProvider");
	
	/**
	 * It maps 1/2 to rbes, 3/4 to rbesinstruments and 5/6 to rbeslinkedevents. Each odd code is
	 * the whole table and each even code is one row.
	 */
	public final UriMatcher uriMatcher;
	/**
	 * getType does not take this lock because it never touches the database.
	 */
	public final Object lock = new Object();
	/**
	 * It stays null until onCreate, and the data methods use it without checking.
	 */
	public ReporterDatabaseHelper dbHelper = null;
	
	public RbesProvider() {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// The "#" wildcard matches only a numeric segment, so a path such as rbes/abc gives
		// NO_MATCH.
		uriMatcher.addURI(RbesProvider.class.getName(), "rbes", 1);
		uriMatcher.addURI(RbesProvider.class.getName(), "rbes/#", 2);
		uriMatcher.addURI(RbesProvider.class.getName(), "rbesinstruments", 3);
		uriMatcher.addURI(RbesProvider.class.getName(), "rbesinstruments/#", 4);
		uriMatcher.addURI(RbesProvider.class.getName(), "rbeslinkedevents", 5);
		uriMatcher.addURI(RbesProvider.class.getName(), "rbeslinkedevents/#", 6);
	}

	/**
	 * Each operation calls back into this provider's insert, update or delete. Java monitors are
	 * reentrant, so those synchronized calls on the same thread do not deadlock. Passing the
	 * results array and index lets an operation refer back to ids from earlier operations.
	 */
	@Override
	public final ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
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
					result[resultIndex] = operation.apply(this, result, resultIndex);
					resultIndex++;
				}
				// Finalize.
				writableDB.setTransactionSuccessful();
			} catch(OperationApplicationException ex) {
				// Transaction is not marked successful, so it is rolled back.
				throw ex;
			} finally {
				// After an OperationApplicationException the transaction rolls back here, and results
				// from the failing index onward stay null.
				// That array is never returned: the exception goes on to the caller.
				writableDB.endTransaction();
			}
			// The array has one entry per operation, in order.
			return result;
		}
	}

	/**
	 * Only directory URIs (codes 1, 3 and 5) insert anything. Item or unknown URIs return 0, and
	 * the transaction ends without being marked successful, so nothing is written. A row whose
	 * insert returns -1 is not counted while the other rows still commit: 5 values with one
	 * failure return 4.
	 */
	@Override
	public final int bulkInsert(Uri uri, ContentValues[] values) {
		synchronized (lock) {
			// Get and use DB in transaction mode.
			SQLiteDatabase writableDB = dbHelper.getWritableDatabase();
			writableDB.beginTransaction();
			// Insert.
			int result = 0;
			switch (uriMatcher.match(uri)) {
				case 1:	// All rbes.
					int countInsert = values.length;
					for (int i = 0; i < countInsert; i++)
						if (writableDB.insert("rbes", null, values[i]) > 0)
							result++;
					// Finalize.
					writableDB.setTransactionSuccessful();
					break;
				case 3:	// All instruments.
					int countInsertInstruments = values.length;
					for (int i = 0; i < countInsertInstruments; i++)
						if (writableDB.insert("rbesinstruments", null, values[i]) > 0)
							result++;
					// Finalize.
					writableDB.setTransactionSuccessful();
					break;
				case 5:	// All linked events.
					int countInsertLinkedEvents = values.length;
					for (int i = 0; i < countInsertLinkedEvents; i++)
						if (writableDB.insert("rbeslinkedevents", null, values[i]) > 0)
							result++;
					// Finalize.
					writableDB.setTransactionSuccessful();
					break;
			}
			writableDB.endTransaction();
			return result;
		}
	}

	/**
	 * Directory URIs delete with the caller's selection, and item URIs ignore it and match _id
	 * only. For example, rbes/42 becomes "_id = ? " with argument "42". An unknown URI deletes
	 * nothing and returns 0.
	 */
	@Override
	public final int delete(Uri uri, String selection, String[] selectionArgs) {
		synchronized (lock) {
			// Get DB.
			SQLiteDatabase writableDB = dbHelper.getWritableDatabase();
			// Delete.
			int result = 0;
			switch (uriMatcher.match(uri)) {
				case 1:	// All rbes.
					result = writableDB.delete("rbes", selection, selectionArgs);
					break;
				case 2:	// Specific item.
					long id = ContentUris.parseId(uri);
					result = writableDB.delete("rbes", 
							"_id = ? ", new String[] { Long.toString(id) });
					break;
				case 3:	// All instruments.
					result = writableDB.delete("rbesinstruments", selection, selectionArgs);
					break;
				case 4:	// Specific item.
					long idInstrument = ContentUris.parseId(uri);
					result = writableDB.delete("rbesinstruments", 
							"_id = ? ", new String[] { Long.toString(idInstrument) });
					break;
				case 5:	// All linked events.
					result = writableDB.delete("rbeslinkedevents", selection, selectionArgs);
					break;
				case 6:	// Specific item.
					long idLinked = ContentUris.parseId(uri);
					result = writableDB.delete("rbeslinkedevents", 
							"_id = ? ", new String[] { Long.toString(idLinked) });
					break;
			}
			return result;
		}
	}

	/**
	 * Directory URIs give the cursor.dir type and item URIs give the cursor.item type. Any other
	 * URI throws IllegalArgumentException rather than returning null.
	 */
	@Override
	public final String getType(Uri uri) {
		// Return content type.
		switch (uriMatcher.match(uri)) {
			case 1:	// All rbes.
				return "vnd.android.cursor.dir/vnd.com.calnovik.spaceweatherreporter." +
						"rbes.RbesProvider" + ".rbes";
			case 2:	// Specific rbes.
				return "vnd.android.cursor.item/vnd.com.calnovik.spaceweatherreporter." +
						"rbes.RbesProvider" + ".rbes";
			case 3:	// All instruments.
				return "vnd.android.cursor.dir/vnd.com.calnovik.spaceweatherreporter." +
						"rbes.RbesProvider" + ".rbesinstruments";
			case 4:	// Specific instrument.
				return "vnd.android.cursor.item/vnd.com.calnovik.spaceweatherreporter." +
						"rbes.RbesProvider" + ".rbesinstruments";
			case 5:	// All linked events.
				return "vnd.android.cursor.dir/vnd.com.calnovik.spaceweatherreporter." +
						"rbes.RbesProvider" + ".rbeslinkedevents";
			case 6:	// Specific linked event.
				return "vnd.android.cursor.item/vnd.com.calnovik.spaceweatherreporter." +
						"rbes.RbesProvider" + ".rbeslinkedevents";
		}
		// Wrong URI format.
		throw new IllegalArgumentException("Unknown URI : " + uri);
	}

	/**
	 * Directory and item URIs insert the same way, and any id in an item URI is ignored. The
	 * returned URI is built on the contract's URI for that table. A failed insert appends -1, and
	 * an unknown URI writes nothing and returns the rbes contract URI with -1.
	 */
	@Override
	public final Uri insert(Uri uri, ContentValues values) {
		synchronized (lock) {
			// Get DB.
			SQLiteDatabase writableDB = dbHelper.getWritableDatabase();
			// Insert.
			switch (uriMatcher.match(uri)) {
			case 1:
			case 2:
				long newID = writableDB.insert("rbes", null, values);
				// Return parsed Uri.
				return ContentUris.withAppendedId(RbesColumns.CONTENT_URI, newID);
			case 3:
			case 4:
				long newIDInstruments = writableDB.insert("rbesinstruments", null, values);
				// Return parsed Uri.
				return ContentUris.withAppendedId(RbesInstrumentsColumns.CONTENT_URI, newIDInstruments);
			case 5:
			case 6:
				long newIDLinkedEvents = writableDB.insert("rbeslinkedevents", null, values);
				// Return parsed Uri.
				return ContentUris.withAppendedId(RbesLinkedEventsColumns.CONTENT_URI, newIDLinkedEvents);
			default:				
				return ContentUris.withAppendedId(RbesColumns.CONTENT_URI, -1L);
			}
		}
	}

	/**
	 * Building the helper does not open the database. It is opened by the first
	 * getWritableDatabase or getReadableDatabase call.
	 */
	@Override
	public final boolean onCreate() {
		// Create database helper.
		dbHelper = new ReporterDatabaseHelper(getContext(), 
				"rbes.db", 
				null, 
				1, 
				7);
		return false;
	}

	@Override
	public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		synchronized (lock) {
			// Get DB.
			SQLiteDatabase readableDB = dbHelper.getReadableDatabase();
			// Determine query.
			Cursor result = null;
			// This single id is reused by the three item cases.
			long id = -1L;
			// An unknown URI returns a null cursor.
			switch (uriMatcher.match(uri)) {
				case 1:	// All rbes.
					result = readableDB.query("rbes", projection, selection, selectionArgs, null, null, sortOrder);
					break;
				case 2:	// Specific rbes.
					id = ContentUris.parseId(uri);
					result = readableDB.query("rbes", projection, 
							"_id = ? ", new String[] { Long.toString(id) }, 
							null, null, sortOrder);
					break;
				case 3:	// All instruments.
					result = readableDB.query("rbesinstruments", projection, selection, selectionArgs, null, null, sortOrder);
					break;
				case 4:	// Specific instrument.
					id = ContentUris.parseId(uri);
					result = readableDB.query("rbesinstruments", projection, 
							"_id = ? ", new String[] { Long.toString(id) }, 
							null, null, sortOrder);
					break;
				case 5:	// All linked events.
					result = readableDB.query("rbeslinkedevents", projection, selection, selectionArgs, null, null, sortOrder);
					break;
				case 6:	// Specific linked event.
					id = ContentUris.parseId(uri);
					result = readableDB.query("rbeslinkedevents", projection, 
							"_id = ? ", new String[] { Long.toString(id) }, 
							null, null, sortOrder);
					break;
			}
			return result;
		}
	}

	/**
	 * The null check covers a shutdown that happens before onCreate has built the helper.
	 */
	@Override
	public final void shutdown() {
		// Close database.
		if (dbHelper != null)
			dbHelper.close();
	}

	/**
	 * Update follows delete: directory URIs use the caller's selection, and item URIs match _id.
	 * It returns the number of rows changed, and 0 for an unknown URI.
	 */
	@Override
	public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		synchronized (lock) {
			// Get DB.
			SQLiteDatabase readableDB = dbHelper.getReadableDatabase();
			// Update.
			int result = 0;
			switch (uriMatcher.match(uri)) {
				case 1:	// All rbes.
					result = readableDB.update("rbes", values, selection, selectionArgs);
					break;
				case 2:	// Specific rbes item.
					long id = ContentUris.parseId(uri);
					result = readableDB.update("rbes", values, 
							"_id = ? ", new String[] { Long.toString(id) });
					break;
				case 3:	// All instruments.
					result = readableDB.update("rbesinstruments", values, selection, selectionArgs);
					break;
				case 4:	// Specific instrument item.
					long id2 = ContentUris.parseId(uri);
					result = readableDB.update("rbesinstruments", values, 
							"_id = ? ", new String[] { Long.toString(id2) });
					break;
				case 5:	// All linked events.
					result = readableDB.update("rbeslinkedevents", values, selection, selectionArgs);
					break;
				case 6:	// Specific linked event.
					long id3 = ContentUris.parseId(uri);
					result = readableDB.update("rbeslinkedevents", values, 
							"_id = ? ", new String[] { Long.toString(id3) });
					break;
			}
			return result;
		}
	}

}
