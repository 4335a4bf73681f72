/*
 * Creates and upgrades the SQLite schema for one of several separate databases, chosen by the
 * index given at construction. Indices 0 to 8, except 6, each build a parent table with a read
 * flag and a UNIQUE text id, one or more child tables linked by a parentid column, and a BEFORE
 * DELETE trigger that removes the children of a deleted parent. Index 6 gets one notifications
 * table, and any other index gets a lastaccess table. SQLiteOpenHelper calls onCreate on first
 * open, onUpgrade when the stored version is lower than requested and onDowngrade when it is
 * higher. An upgrade from below version 1 drops everything and rebuilds it, so stored rows are
 * lost.
 */
package app.analysis;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Helpers with different index values need different database names, because onCreate runs once
 * per file and builds only its own index's tables.
 */
public final class ReporterDatabaseHelper extends SQLiteOpenHelper
{
	/*
	 * stored values *
	 */
	public final int dbIndex;

	/*
	 * constructor *
	 */
	public ReporterDatabaseHelper(Context context, String dbName, SQLiteDatabase.CursorFactory factory, int version, int index)
	{
		// SQLiteOpenHelper opens lazily, so the callbacks below run on the first
		// getReadableDatabase or getWritableDatabase call, not here.
		super(context, dbName, factory, version);

		// All three callbacks read dbIndex, and it cannot change for the life of the helper.
		dbIndex = index;
	}

	// 데이터 베이스가 없을 때 생성하는 과정
	// 필요한 테이블을 생성함
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// Indices 0 through 8 have their own schemas; any other value falls to the default
		// lastaccess table.
		switch(dbIndex)
		{
		case 0: // cmes database
			// _id INTEGER PRIMARY KEY is SQLite's rowid, which child parentid columns point to;
			// the UNIQUE activity id makes a second plain insert of the same id fail with a
			// constraint error.
			db.execSQL("CREATE TABLE cmes (_id INTEGER PRIMARY KEY,cmes_read INTEGER,cmes_activityid TEXT UNIQUE,cmes_starttime TEXT,cmes_sourcelocation TEXT,cmes_activeregionnum TEXT,cmes_note TEXT,cmes_catalog TEXT);");
			// The child tables have no foreign-key constraints, so the trigger below is what
			// removes their rows when a cmes row is deleted.
			db.execSQL("CREATE TABLE cmesanalysis (_id INTEGER PRIMARY KEY,cmesa_parentid INTEGER,cmesa_time TEXT,cmesa_latitude REAL,cmesa_longitude REAL,cmesa_halfangle REAL,cmesa_speed REAL,cmesa_type INTEGER,cmesa_accurate INTEGER,cmesa_note TEXT,cmesa_level INTEGER);");
			db.execSQL("CREATE TABLE cmesinstruments (_id INTEGER PRIMARY KEY,cmesi_parentid INTEGER,cmesi_instrumentid TEXT,cmesi_displayname TEXT);");
			db.execSQL("CREATE TABLE cmeslinkedevents (_id INTEGER PRIMARY KEY,cmesle_parentid INTEGER,cmesle_activityid TEXT);");

			// Runs for each deleted cmes row before it goes and deletes child rows whose parentid
			// equals that row's _id; deleting parents 4 and 7 clears every child that points at 4
			// or 7.
			db.execSQL("CREATE TRIGGER IF NOT EXISTS CMES_BEFORE_DELETE_TRIGGER BEFORE DELETE ON cmes FOR EACH ROW BEGIN" +
					"    DELETE FROM cmesanalysis" +
					"   WHERE (cmesa_parentid=OLD._id);" +
					"    DELETE FROM cmeslinkedevents" +
					"   WHERE (cmesle_parentid=OLD._id);" +
					"    DELETE FROM cmesinstruments" +
					"   WHERE (cmesi_parentid=OLD._id);" +
					"  END;");
			// Without break, control would fall into the next case and also create the flrs tables
			// in this file.
			break;

		case 1: // flrs database
			// flrs keeps begin, peak and end times and has only linked-event and instrument
			// children.
			db.execSQL("CREATE TABLE flrs (_id INTEGER PRIMARY KEY,flrs_read INTEGER,flrs_flrid TEXT UNIQUE,flrs_begintime TEXT,flrs_peaktime TEXT,flrs_endtime TEXT,flrs_classtype TEXT,flrs_sourcelocation TEXT,flrs_activeregionnum TEXT);");
			db.execSQL("CREATE TABLE flrslinkedevents (_id INTEGER PRIMARY KEY,flrsle_parentid INTEGER,flrsle_activityid TEXT);");
			db.execSQL("CREATE TABLE flrsinstruments (_id INTEGER PRIMARY KEY,flrsi_parentid INTEGER,flrsi_instrumentid TEXT,flrsi_displayname TEXT);");

			db.execSQL("CREATE TRIGGER IF NOT EXISTS FLRS_BEFORE_DELETE_TRIGGER BEFORE DELETE ON flrs FOR EACH ROW BEGIN" +
					"    DELETE FROM flrslinkedevents" +
					"   WHERE (flrsle_parentid=OLD._id);" +
					"    DELETE FROM flrsinstruments" +
					"   WHERE (flrsi_parentid=OLD._id);" +
					"  END;");
			break;

		case 2: // gsts database
			// gstskp holds one row per observation (time, kp index, source) for the parent named
			// by gstskp_parentid.
			db.execSQL("CREATE TABLE gsts (_id INTEGER PRIMARY KEY,gsts_read INTEGER,gsts_gstsid TEXT UNIQUE,gsts_starttime TEXT);");
			db.execSQL("CREATE TABLE gstskp (_id INTEGER PRIMARY KEY,gstskp_parentid INTEGER,gstskp_observedtime TEXT,gstskp_kpindex INTEGER,gstskp_source TEXT);");
			db.execSQL("CREATE TABLE gstslinkedevents (_id INTEGER PRIMARY KEY,gstsle_parentid INTEGER,gstsle_activityid TEXT);");

			db.execSQL("CREATE TRIGGER IF NOT EXISTS GSTS_BEFORE_DELETE_TRIGGER BEFORE DELETE ON gsts FOR EACH ROW BEGIN" +
					"    DELETE FROM gstskp" +
					"   WHERE (gstskp_parentid=OLD._id);" +
					"    DELETE FROM gstslinkedevents" +
					"   WHERE (gstsle_parentid=OLD._id);" +
					"  END;");
			break;

		case 3: // hsss database
			// hsss, mpcs, rbes and seps share this shape: event time on the parent, plus
			// linked-event and instrument children cleared by the trigger.
			db.execSQL("CREATE TABLE hsss (_id INTEGER PRIMARY KEY,hsss_read INTEGER,hsss_hssid TEXT UNIQUE,hsss_eventtime TEXT);");
			db.execSQL("CREATE TABLE hssslinkedevents (_id INTEGER PRIMARY KEY,hsssle_parentid INTEGER,hsssle_activityid TEXT);");
			db.execSQL("CREATE TABLE hsssinstruments (_id INTEGER PRIMARY KEY,hsssi_parentid INTEGER,hsssi_instrumentid TEXT,hsssi_displayname TEXT);");

			db.execSQL("CREATE TRIGGER IF NOT EXISTS HSSS_BEFORE_DELETE_TRIGGER BEFORE DELETE ON hsss FOR EACH ROW BEGIN" +
					"    DELETE FROM hssslinkedevents" +
					"   WHERE (hsssle_parentid=OLD._id);" +
					"    DELETE FROM hsssinstruments" +
					"   WHERE (hsssi_parentid=OLD._id);" +
					"  END;");
			break;

		case 4: // ipss database
			// ipss has only an instruments child table, so its trigger deletes from that one
			// table.
			db.execSQL("CREATE TABLE ipss (_id INTEGER PRIMARY KEY,ipss_read INTEGER,ipss_activityid TEXT UNIQUE,ipss_catalog TEXT,ipss_location TEXT,ipss_eventtime TEXT);");
			db.execSQL("CREATE TABLE ipssinstruments (_id INTEGER PRIMARY KEY,ipssi_parentid INTEGER,ipssi_instrumentid TEXT,ipssi_displayname TEXT);");

			db.execSQL("CREATE TRIGGER IF NOT EXISTS IPSS_BEFORE_DELETE_TRIGGER BEFORE DELETE ON ipss FOR EACH ROW BEGIN" +
					"    DELETE FROM ipssinstruments" +
					"   WHERE (ipssi_parentid=OLD._id);" +
					"  END;");
			break;

		case 5: // mpcs database
			db.execSQL("CREATE TABLE mpcs (_id INTEGER PRIMARY KEY,mpcs_read INTEGER,mpcs_mpcid TEXT UNIQUE,mpcs_eventtime TEXT);");
			db.execSQL("CREATE TABLE mpcslinkedevents (_id INTEGER PRIMARY KEY,mpcsle_parentid INTEGER,mpcsle_activityid TEXT);");
			db.execSQL("CREATE TABLE mpcsinstruments (_id INTEGER PRIMARY KEY,mpcsi_parentid INTEGER,mpcsi_instrumentid TEXT,mpcsi_displayname TEXT);");

			db.execSQL("CREATE TRIGGER IF NOT EXISTS MPCS_BEFORE_DELETE_TRIGGER BEFORE DELETE ON mpcs FOR EACH ROW BEGIN" +
					"    DELETE FROM mpcslinkedevents" +
					"   WHERE (mpcsle_parentid=OLD._id);" +
					"    DELETE FROM mpcsinstruments" +
					"   WHERE (mpcsi_parentid=OLD._id);" +
					"  END;");
			break;

		case 6: // notifications database
			// A single table with no children, so no trigger; noti_msgid UNIQUE rejects a repeated
			// message id on a plain insert.
			db.execSQL("CREATE TABLE notifications (_id INTEGER PRIMARY KEY,noti_read INTEGER,noti_type TEXT,noti_msgid TEXT UNIQUE,noti_url TEXT,noti_issuetime TEXT,noti_body TEXT);");

			break;

		case 7: // rbes database
			db.execSQL("CREATE TABLE rbes (_id INTEGER PRIMARY KEY,rbes_read INTEGER,rbes_rbeid TEXT UNIQUE,rbes_eventtime TEXT);");
			db.execSQL("CREATE TABLE rbeslinkedevents (_id INTEGER PRIMARY KEY,rbesle_parentid INTEGER,rbesle_activityid TEXT);");
			db.execSQL("CREATE TABLE rbesinstruments (_id INTEGER PRIMARY KEY,rbesi_parentid INTEGER,rbesi_instrumentid TEXT,rbesi_displayname TEXT);");

			db.execSQL("CREATE TRIGGER IF NOT EXISTS RBES_BEFORE_DELETE_TRIGGER BEFORE DELETE ON rbes FOR EACH ROW BEGIN" +
					"    DELETE FROM rbeslinkedevents" +
					"   WHERE (rbesle_parentid=OLD._id);" +
					"    DELETE FROM rbesinstruments" +
					"   WHERE (rbesi_parentid=OLD._id);" +
					"  END;");
			break;

		case 8: // seps database
			db.execSQL("CREATE TABLE seps (_id INTEGER PRIMARY KEY,seps_read INTEGER,seps_sepid TEXT UNIQUE,seps_eventtime TEXT);");
			db.execSQL("CREATE TABLE sepslinkedevents (_id INTEGER PRIMARY KEY,sepsle_parentid INTEGER,sepsle_activityid TEXT);");
			db.execSQL("CREATE TABLE sepsinstruments (_id INTEGER PRIMARY KEY,sepsi_parentid INTEGER,sepsi_instrumentid TEXT,sepsi_displayname TEXT);");

			db.execSQL("CREATE TRIGGER IF NOT EXISTS SEPS_BEFORE_DELETE_TRIGGER BEFORE DELETE ON seps FOR EACH ROW BEGIN" +
					"    DELETE FROM sepslinkedevents" +
					"   WHERE (sepsle_parentid=OLD._id);" +
					"    DELETE FROM sepsinstruments" +
					"   WHERE (sepsi_parentid=OLD._id);" +
					"  END;");
			break;

		// Covers index 9, which onDowngrade labels as the lastaccess database, and any other value
		// outside 0 to 8.
		default:
			// lastaccess_tag is UNIQUE, so a second plain insert for the same tag fails.
			db.execSQL("CREATE TABLE lastaccess (_id INTEGER PRIMARY KEY,lastaccess_tag TEXT UNIQUE,lastaccess_time INTEGER)");
		}
	}

	// 기존 데이터 베이스 버전과 새로운 버전이 다르면 여기로 들어옴
	// 그렇게 되면 기존 버전과 새로운 버전을 비교해서 변경해야 하는 것이 있으면 여기서 처리함
	@Override
	public void onUpgrade(SQLiteDatabase db, int old_version, int new_version)
	{
		// Only an old_version below 1 does any work; for every index, an upgrade from 1 to a
		// higher version leaves the schema alone.
		switch(dbIndex)
		{
		case 0: // cmes database
			// A stored version of 0 opened as version 1 drops the trigger and all four cmes
			// tables, then onCreate rebuilds them empty.
			if (old_version < 1) {
				// Upgrade to version 1
				db.execSQL("DROP TRIGGER IF EXISTS CMES_BEFORE_DELETE_TRIGGER;");
				db.execSQL("DROP TABLE IF EXISTS cmes;");
				db.execSQL("DROP TABLE IF EXISTS cmesanalysis;");
				db.execSQL("DROP TABLE IF EXISTS cmesinstruments;");
				db.execSQL("DROP TABLE IF EXISTS cmeslinkedevents;");

				// Reusing onCreate makes the rebuilt schema the same as a fresh install for this
				// dbIndex.
				onCreate(db);
			}
			break;

		case 1: // flrs database
			if (old_version < 1) {
				// Upgrade to version 1
				db.execSQL("DROP TRIGGER IF EXISTS FLRS_BEFORE_DELETE_TRIGGER;");
				db.execSQL("DROP TABLE IF EXISTS flrs;");
				db.execSQL("DROP TABLE IF EXISTS flrsinstruments;");
				db.execSQL("DROP TABLE IF EXISTS flrslinkedevents;");

				onCreate(db);
			}
			break;

		case 2: // gsts database
			if (old_version < 1) {
				// Upgrade to version 1
				db.execSQL("DROP TRIGGER IF EXISTS GSTS_BEFORE_DELETE_TRIGGER;");
				db.execSQL("DROP TABLE IF EXISTS gsts;");
				db.execSQL("DROP TABLE IF EXISTS gstskp;");
				db.execSQL("DROP TABLE IF EXISTS gstslinkedevents;");

				onCreate(db);
			}
			break;

		case 3: // hsss database
			if (old_version < 1) {
				// Upgrade to version 1
				db.execSQL("DROP TRIGGER IF EXISTS HSSS_BEFORE_DELETE_TRIGGER;");
				db.execSQL("DROP TABLE IF EXISTS hsss;");
				db.execSQL("DROP TABLE IF EXISTS hsssinstruments;");
				db.execSQL("DROP TABLE IF EXISTS hssslinkedevents;");

				onCreate(db);
			}
			break;

		case 4: // ipss database
			if (old_version < 1) {
				db.execSQL("DROP TRIGGER IF EXISTS IPSS_BEFORE_DELETE_TRIGGER;");
				db.execSQL("DROP TABLE IF EXISTS ipss;");
				db.execSQL("DROP TABLE IF EXISTS ipssinstruments;");

				onCreate(db);
			}
			break;

		case 5: // mpcs database
			if (old_version < 1) {
				db.execSQL("DROP TRIGGER IF EXISTS MPCS_BEFORE_DELETE_TRIGGER;");
				db.execSQL("DROP TABLE IF EXISTS mpcs;");
				db.execSQL("DROP TABLE IF EXISTS mpcsinstruments;");
				db.execSQL("DROP TABLE IF EXISTS mpcslinkedevents;");

				onCreate(db);
			}
			break;

		case 6: // notifications database
			if (old_version < 1) {
				db.execSQL("DROP TABLE IF EXISTS notifications;");

				// Repeats the statement from onCreate's case 6 instead of calling onCreate, so a
				// change to this schema has to be made in both places.
				db.execSQL("CREATE TABLE notifications (_id INTEGER PRIMARY KEY,noti_read INTEGER,noti_type TEXT,noti_msgid TEXT UNIQUE,noti_url TEXT,noti_issuetime TEXT,noti_body TEXT);");
			}
			break;

		case 7: // rbes database
			if (old_version < 1) {
				db.execSQL("DROP TRIGGER IF EXISTS RBES_BEFORE_DELETE_TRIGGER;");
				db.execSQL("DROP TABLE IF EXISTS rbes;");
				db.execSQL("DROP TABLE IF EXISTS rbesinstruments;");
				db.execSQL("DROP TABLE IF EXISTS rbeslinkedevents;");

				onCreate(db);
			}
			break;

		case 8: // seps database
			if (old_version < 1) {
				db.execSQL("DROP TRIGGER IF EXISTS SEPS_BEFORE_DELETE_TRIGGER;");
				db.execSQL("DROP TABLE IF EXISTS seps;");
				db.execSQL("DROP TABLE IF EXISTS sepsinstruments;");
				db.execSQL("DROP TABLE IF EXISTS sepslinkedevents;");

				onCreate(db);
			}
			break;

		default:
			if (old_version < 1) {
				// Upgrade to version 1
				db.execSQL("DROP TABLE IF EXISTS lastaccess");

				onCreate(db);
			}
		}
	}

	/**
	 * SQLiteOpenHelper calls this when the stored version is higher than the version given to the
	 * constructor.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		switch(dbIndex)
		{
		case 9: // lastaccess database
			// A target of 1 or lower keeps the existing lastaccess table and its rows; only a
			// higher target drops and recreates it.
			if (newVersion <= 1)
				return;
			else {
				db.execSQL("DROP TABLE IF EXISTS lastaccess");

				onCreate(db);
			}
			break;

		default:
			// SQLiteOpenHelper's default onDowngrade throws SQLiteException, so opening any other
			// index at a lower version fails and the schema is not changed.
			super.onDowngrade(db, oldVersion, newVersion);
		}
	}
}
