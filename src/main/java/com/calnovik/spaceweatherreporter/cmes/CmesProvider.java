/*
 * Exposes four SQLite tables (cmes, cmesanalysis, cmesinstruments, cmeslinkedevents) through
 * content URIs. The constructor builds a UriMatcher that maps each table path, and that path
 * followed by a numeric id, to a match code. Each data method matches the URI, then runs the
 * matching SQLiteDatabase call on that table: collection URIs use the caller's selection, and item
 * URIs use an _ID filter taken from the URI. onCreate must run before any data method so that
 * dbHelper exists. query, insert, update, delete, bulkInsert and applyBatch all synchronize on
 * lock, and bulkInsert and applyBatch wrap their work in one transaction.
 */
package com.calnovik.spaceweatherreporter.cmes;

import app.analysis.CmeAnalysesContract;
import app.analysis.CmeInstrumentsContract;
import app.analysis.CmeLinkedEventsContract;
import app.analysis.CmesContentUris;
import app.analysis.ReporterDatabaseHelper;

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
import android.provider.BaseColumns;

import com.calnovik.spaceweatherreporter.ReporterApplication;

import java.util.ArrayList;

public class CmesProvider extends ContentProvider {
    /**
     * Root URI for this provider's authority; insert builds its returned URIs from the contract
     * classes' CONTENT_URI values, not from this one.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.calnovik.spaceweatherreporter.cmes.CmesProvider");
	
	/**
	 * Match codes come in pairs: the odd code is a table's collection path and the even code after
	 * it is the same path with a "/#" id segment.
	 */
	private static final int ALL_CMES = 1;
	private static final int ALL_CMES_ID = 2;
	private static final int ALL_CMES_ANALYSES = 3;
	private static final int ALL_CMES_ANALYSES_ID = 4;
	private static final int ALL_CME_INSTRUMENTS = 5;
	private static final int ALL_CME_INSTRUMENTS_ID = 6;
	private static final int ALL_CME_LINKED_EVENTS = 7;
	private static final int ALL_CME_LINKED_EVENTS_ID = 8;
	
	/**
	 * Stays null until onCreate runs; every data method dereferences it without a check.
	 */
	public ReporterDatabaseHelper dbHelper = null;
	
	//Lock to ensure only one thread can access the db at a time.
	public final Object lock = new Object();
	
	/**
	 * Filled once in the constructor and only read afterwards.
	 */
	public final UriMatcher uriMatcher;
	
	public CmesProvider() {
		// URIs that match no path return NO_MATCH, so they fall through the switches below: query
		// returns null, update and delete return 0, insert returns an id of -1, and getType
		// throws.
		UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
		matcher.addURI("com.calnovik.spaceweatherreporter.cmes.CmesProvider", "cmes", ALL_CMES);
		// "#" matches only a numeric segment, so "cmes/42" gives ALL_CMES_ID and
		// ContentUris.parseId later reads 42 from it, while "cmes/abc" gives NO_MATCH.
		matcher.addURI("com.calnovik.spaceweatherreporter.cmes.CmesProvider", "cmes/#", ALL_CMES_ID);
		matcher.addURI("com.calnovik.spaceweatherreporter.cmes.CmesProvider", "cmesanalysis", ALL_CMES_ANALYSES);
		matcher.addURI("com.calnovik.spaceweatherreporter.cmes.CmesProvider", "cmesanalysis/#", ALL_CMES_ANALYSES_ID);
		matcher.addURI("com.calnovik.spaceweatherreporter.cmes.CmesProvider", "cmesinstruments", ALL_CME_INSTRUMENTS);
		matcher.addURI("com.calnovik.spaceweatherreporter.cmes.CmesProvider", "cmesinstruments/#", ALL_CME_INSTRUMENTS_ID);
		matcher.addURI("com.calnovik.spaceweatherreporter.cmes.CmesProvider", "cmeslinkedevents", ALL_CME_LINKED_EVENTS);
		matcher.addURI("com.calnovik.spaceweatherreporter.cmes.CmesProvider", "cmeslinkedevents/#", ALL_CME_LINKED_EVENTS_ID);
		uriMatcher = matcher;
	}
	
	@Override
	public final ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
		// The lock is held for the whole batch. op.apply calls back into this provider's
		// synchronized insert/update/delete on the same thread, which works because Java monitors
		// are reentrant.
		synchronized(lock) {
			// A failed operation's exception goes on to the caller, and no results are returned.
			ContentProviderResult[] results = new ContentProviderResult[operations.size()];
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// The nested calls made by op.apply run on this thread, so their writes fall inside
			// this transaction and commit or roll back together.
			db.beginTransaction();
			int i=0;
			try {
				for(ContentProviderOperation op : operations) {
					results[i] = op.apply(this, results, i);
					i++;
				}
				// Reached only after every operation applied without throwing.
				db.setTransactionSuccessful();
			} catch(OperationApplicationException oae) {
				// The transaction is left unsuccessful and gets rolled back
				boolean debug = ReporterApplication.debug;
				throw oae;
			} finally {
				// Commits if setTransactionSuccessful ran, otherwise rolls back. Runs for
				// unchecked exceptions too, so an error from any operation undoes the earlier ones
				// in the batch.
				db.endTransaction();
			}
			return results;
		}
	}
	
	@Override
	public final int bulkInsert(Uri uri, ContentValues[] values) {
		// Counts only rows whose insert returned a positive row id; SQLiteDatabase.insert returns
		// -1 on failure. For example, three values where one breaks a constraint give 2.
		int modified = 0;
		synchronized(lock) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			// Item URIs and unknown URIs match no case here, so nothing is inserted, the
			// transaction is never marked successful, and 0 is returned.
			switch(uriMatcher.match(uri)) {
				case ALL_CMES: {
					for(ContentValues cv : values) {
						long newID = db.insert("cmes", null, cv);
						if(newID > 0) modified++;
					}
					// Marks the whole array as one commit, so the rows become visible together
					// instead of one by one.
					db.setTransactionSuccessful();
					break;
				}
				case ALL_CMES_ANALYSES:
					for(ContentValues cv : values) {
						long newID = db.insert("cmesanalysis", null, cv);
						if(newID > 0) modified++;
					}
					db.setTransactionSuccessful();
					break;
				case ALL_CME_INSTRUMENTS:
					for(ContentValues cv : values) {
						long newID = db.insert("cmesinstruments", null, cv);
						if(newID > 0) modified++;
					}
					db.setTransactionSuccessful();
					break;
				case ALL_CME_LINKED_EVENTS:
					for(ContentValues cv : values) {
						long newID = db.insert("cmeslinkedevents", null, cv);
						if(newID > 0) modified++;
					}
					db.setTransactionSuccessful();
					break;
			}
			// Commits the inserts when a case above marked the transaction successful; otherwise
			// it rolls back.
			db.endTransaction();
		}
		return modified;
	}
	
	@Override
	public final int delete(Uri uri, String selection, String[] selectionArgs) {
		int mod = 0;
		synchronized(lock) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			switch(uriMatcher.match(uri)) {
				case ALL_CMES:
					mod = db.delete("cmes", selection, selectionArgs);
					break;

				/*
				 * Single-item matches share the id where clause and then pick their table.
				 */
                case ALL_CMES_ID:
				case ALL_CMES_ANALYSES_ID:
				case ALL_CME_INSTRUMENTS_ID:
				case ALL_CME_LINKED_EVENTS_ID:
                    // The id comes from the URI's last segment, so "cmesanalysis/7" deletes where
                    // "_id = ?" is bound to "7". The caller's selection and selectionArgs are
                    // ignored for item URIs.
                    String idStr = Long.toString(ContentUris.parseId(uri));
                    String whereClause = BaseColumns._ID + " = ? ";
                    String[] whereArgs = { idStr };

                    // The URI is matched again only to pick the table; the code is the same as in
                    // the outer switch.
                    switch(uriMatcher.match(uri)) {
                        case ALL_CMES_ID:
                            mod = db.delete("cmes", whereClause, whereArgs);
                            break;
                        case ALL_CMES_ANALYSES_ID:
                            mod = db.delete("cmesanalysis", whereClause,
                                    whereArgs);
                            break;
                        case ALL_CME_INSTRUMENTS_ID:
                            mod = db.delete("cmesinstruments", whereClause,
                                    whereArgs);
                            break;
                        case ALL_CME_LINKED_EVENTS_ID:
                            mod = db.delete("cmeslinkedevents", whereClause,
                                    whereArgs);
                            break;
                    }
                    break;
					
				// Collection URIs pass the caller's selection straight to SQLite, so a null
				// selection deletes every row in the table.
				case ALL_CMES_ANALYSES:
					mod = db.delete("cmesanalysis", selection, selectionArgs);
					break;
				case ALL_CME_INSTRUMENTS:
					mod = db.delete("cmesinstruments", selection, selectionArgs);
					break;
				case ALL_CME_LINKED_EVENTS:
					mod = db.delete("cmeslinkedevents", selection, selectionArgs);
					break;
			}
		}
		return mod;
	}
	
	@Override
	public final String getType(Uri uri) {
		// Collection paths return a "dir" type and id paths an "item" type. Unknown URIs throw
		// instead of returning null.
		switch(uriMatcher.match(uri)) {
			case ALL_CMES:
				return "vnd.android.cursor.dir/vnd.com.calnovik.spaceweatherreporter.cmes.CmesProvider.cmes";
			case ALL_CMES_ID:
				return "vnd.android.cursor.item/vnd.com.calnovik.spaceweatherreporter.cmes.CmesProvider.cmes";
			case ALL_CMES_ANALYSES:
				return "vnd.android.cursor.dir/vnd.com.calnovik.spaceweatherreporter.cmes.CmesProvider.cmesanalysis";
			case ALL_CMES_ANALYSES_ID:
				return "vnd.android.cursor.item/vnd.com.calnovik.spaceweatherreporter.cmes.CmesProvider.cmesanalysis";
			case ALL_CME_INSTRUMENTS:
				return "vnd.android.cursor.dir/vnd.com.calnovik.spaceweatherreporter.cmes.CmesProvider.cmesinstruments";
			case ALL_CME_INSTRUMENTS_ID:
				return "vnd.android.cursor.item/vnd.com.calnovik.spaceweatherreporter.cmes.CmesProvider.cmesinstruments";
			case ALL_CME_LINKED_EVENTS:
				return "vnd.android.cursor.dir/vnd.com.calnovik.spaceweatherreporter.cmes.CmesProvider.cmeslinkedevents";
			case ALL_CME_LINKED_EVENTS_ID:
				return "vnd.android.cursor.item/vnd.com.calnovik.spaceweatherreporter.cmes.CmesProvider.cmeslinkedevents";
			default:
				throw new IllegalArgumentException("Unknown URI : " + uri);
		}
	}
	
	@Override
	public final Uri insert(Uri uri, ContentValues values) {
		synchronized(lock) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// Collection and item URIs insert into the same table; an id in an item URI is
			// ignored, and SQLite assigns the new row id.
			switch(uriMatcher.match(uri)) {
				case ALL_CMES:
				case ALL_CMES_ID: {
					long inserted = db.insert("cmes", null, values);
					// The new row id is appended to the contract URI, so a failed insert yields a
					// URI ending in -1.
					return ContentUris.withAppendedId(CmesContentUris.CONTENT_URI, inserted);
				}
				case ALL_CMES_ANALYSES:
				case ALL_CMES_ANALYSES_ID: {
					long inserted = db.insert("cmesanalysis", null, values);
					return ContentUris.withAppendedId(CmeAnalysesContract.CONTENT_URI, inserted);
				}
				case ALL_CME_INSTRUMENTS:
				case ALL_CME_INSTRUMENTS_ID: {
					long inserted = db.insert("cmesinstruments", null, values);
					return ContentUris.withAppendedId(CmeInstrumentsContract.CONTENT_URI, inserted);
				}
				case ALL_CME_LINKED_EVENTS:
				case ALL_CME_LINKED_EVENTS_ID: {
					long inserted = db.insert("cmeslinkedevents", null, values);
					return ContentUris.withAppendedId(CmeLinkedEventsContract.CONTENT_URI, inserted);
				}
			}
			// Reached only for unmatched URIs; returns the same -1 form without touching the
			// database.
			return ContentUris.withAppendedId(CmesContentUris.CONTENT_URI, -1);
		}
	}
	
	@Override
	public final boolean onCreate() {
		
		// SQLiteOpenHelper opens "cmes.db" lazily on the first get...Database call, so the data
		// methods do the first disk access, not onCreate.
		dbHelper = new ReporterDatabaseHelper(getContext(), "cmes.db", null, 1, 0);
		//True if successfully created, false if aborted.
		return true;
	}

	@Override
	public final Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		synchronized(lock) {
			Cursor cursor = null;
			// Unmatched URIs skip every case and return the null cursor. The cursor is returned
			// open, and the caller must close it.
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			switch(uriMatcher.match(uri)) {
				case ALL_CMES:{
					cursor = db.query("cmes", projection, selection, selectionArgs, null, null, sortOrder);
					return cursor;
				}
				// Item URIs replace the caller's selection with the _ID filter but still apply
				// sortOrder.
				case ALL_CMES_ID: {
					String idStr = Long.toString(ContentUris.parseId(uri));
					String whereClause = BaseColumns._ID + " = ? ";
					String[] whereArgs = { idStr };
					cursor = db.query("cmes", projection, whereClause, whereArgs, null, null, sortOrder);
					return cursor;
				}
				case ALL_CMES_ANALYSES: {
					cursor = db.query("cmesanalysis", projection, selection, selectionArgs, null, null, sortOrder);
					return cursor;
				}
				case ALL_CMES_ANALYSES_ID: {
					String idStr = Long.toString(ContentUris.parseId(uri));
					String whereClause = BaseColumns._ID + " = ? ";
					String[] whereArgs = { idStr };
					cursor = db.query("cmesanalysis", projection, whereClause, whereArgs, null, null, sortOrder);
					return cursor;
				}
				case ALL_CME_INSTRUMENTS: {
					cursor = db.query("cmesinstruments", projection, selection, selectionArgs, null, null, sortOrder);
					return cursor;
				}
				case ALL_CME_INSTRUMENTS_ID: {
					String idStr = Long.toString(ContentUris.parseId(uri));
					String whereClause = BaseColumns._ID + " = ? ";
					String[] whereArgs = { idStr };
					cursor = db.query("cmesinstruments", projection, whereClause, whereArgs, null, null, sortOrder);
					return cursor;
				}
				case ALL_CME_LINKED_EVENTS: {
					cursor = db.query("cmeslinkedevents", projection, selection, selectionArgs, null, null, sortOrder);
					return cursor;
				}
				case ALL_CME_LINKED_EVENTS_ID: {
					String idStr = Long.toString(ContentUris.parseId(uri));
					String whereClause = BaseColumns._ID + " = ? ";
					String[] whereArgs = { idStr };
					cursor = db.query("cmeslinkedevents", projection, whereClause, whereArgs, null, null, sortOrder);
					return cursor;
				}
				default:
					return cursor;
			}
		}
	}

	@Override
	public final void shutdown() {
		// The null check covers shutdown being called before onCreate.
		if(dbHelper != null)
			dbHelper.close();
	}

	@Override
	public final int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		synchronized(lock) {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			int mod = 0;
			// Unmatched URIs return 0. Collection cases use the caller's selection, so a null
			// selection updates every row, while id cases update only the row whose _ID comes from
			// the URI.
			switch(uriMatcher.match(uri)) {
				case ALL_CMES:
					mod = db.update("cmes", values, selection, selectionArgs);
					return mod;
				case ALL_CMES_ID: {
					String idStr = Long.toString(ContentUris.parseId(uri));
					String whereClause = BaseColumns._ID + " = ? ";
					String[] whereArgs = { idStr };
					mod = db.update("cmes", values, whereClause, whereArgs);
					return mod;
				}
				case ALL_CMES_ANALYSES:
					mod = db.update("cmesanalysis", values, selection, selectionArgs);
					return mod;
				case ALL_CMES_ANALYSES_ID: {
					String idStr = Long.toString(ContentUris.parseId(uri));
					String whereClause = BaseColumns._ID + " = ? ";
					String[] whereArgs = { idStr };
					mod = db.update("cmesanalysis", values, whereClause, whereArgs);
					return mod;
				}
				case ALL_CME_INSTRUMENTS:
					mod = db.update("cmesinstruments", values, selection, selectionArgs);
					return mod;
				case ALL_CME_INSTRUMENTS_ID: {
					String idStr = Long.toString(ContentUris.parseId(uri));
					String whereClause = BaseColumns._ID + " = ? ";
					String[] whereArgs = { idStr };
					mod = db.update("cmesinstruments", values, whereClause, whereArgs);
					return mod;
				}
				case ALL_CME_LINKED_EVENTS:
					mod = db.update("cmeslinkedevents", values, selection, selectionArgs);
					return mod;
				case ALL_CME_LINKED_EVENTS_ID: {
					String idStr = Long.toString(ContentUris.parseId(uri));
					String whereClause = BaseColumns._ID + " = ? ";
					String[] whereArgs = { idStr };
					mod = db.update("cmeslinkedevents", values, whereClause, whereArgs);
					return mod;
				}
				default:
					return mod;
			}
		}
	}
}
