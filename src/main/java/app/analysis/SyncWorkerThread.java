/*
 * A HandlerThread that serves one section of the feed: messages posted to its own Handler make it
 * read that section's rows through the ContentResolver, build in-memory event lists and hand them
 * to the hosting WorkerFragment. Code 301 loads the section picked by workerId (the parent rows
 * first, then one child query per parent), publishes the list into the matching host worker under
 * that worker's lock, and sends code 200 with a section code to the host handler. Code 302 marks
 * every row of the section read and redraws the feed, and code 303 copies the newest access-record
 * time into timestamp and sends code 202. The volatile cancelled flag is checked between rows and
 * before publishing, so a cancelled load never replaces the host's data or reports back.
 * startHandler must run before sendToHandler can deliver anything, and release ends the looper.
 */
package app.analysis;

import app.access.AccessRecordsContract;
import state.FetchState;
import app.feed.DetailItem;
import app.feed.DetailSection;
import app.flrs.Flare;
import data.FlrsContract;
import app.flrs.FlrsInstrument;
import data.FlrsInstrumentsContract;
import data.FlrsLinkedEventsContract;
import app.obdalix.ui.GstsKpTable;
import app.obdalix.ui.GstsLinkedEvent;
import app.obdalix.ui.GstsLinkedEventsTable;
import app.obdalix.ui.GstsRecord;
import app.obdalix.ui.GstsTable;
import app.obdalix.ui.TableRow;
import app.hsss.HsssInstrument;
import database.HsssInstrumentTable;
import app.hsss.HsssLinkedEvent;
import database.HsssLinkedEventTable;
import app.hsss.HsssRecord;
import database.HsssTable;
import app.ipss.IpssEvent;
import app.ipss.IpssInstrument;
import app.ipss.IpssInstrumentTable;
import app.ipss.IpssTable;
import app.mpcs.MpcsEvent;
import app.mpcs.MpcsInstrument;
import mpcsdata.MpcsInstrumentsTable;
import app.mpcs.MpcsLinkedEvent;
import mpcsdata.MpcsLinkedEventsTable;
import mpcsdata.MpcsTable;
import app.notifications.NotificationItem;
import app.notifications.NotificationsContract;
import app.renlero.ui.RbesColumns;
import app.renlero.ui.RbesEvent;
import app.renlero.ui.RbesInstrument;
import app.renlero.ui.RbesInstrumentsColumns;
import app.renlero.ui.RbesLinkedEvent;
import app.renlero.ui.RbesLinkedEventsColumns;
import app.seps.SepEvent;
import app.seps.SepInstrument;
import app.seps.SepsContract;
import app.seps.SepsInstrumentContract;
import app.seps.SepsLinkedEventContract;
import app.ui.WorkerFragment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.calnovik.spaceweatherreporter.ReporterApplication;
import com.calnovik.spaceweatherreporter.ReporterMainActivity;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Acts as both the thread and the Handler.Callback for its own looper, so every case in
 * handleMessage runs on this background thread and never on the thread that posted the message.
 */
public final class SyncWorkerThread extends HandlerThread implements Handler.Callback {
    /**
     * Selects which section a 301, 302 or 303 message works on; it uses its own numbering, which
     * differs from the section codes sent to the host (workerId 2 loads flares but reports code
     * 13, and workerId 0 reports code 8).
     */
    public final int workerId;
    /**
     * Holds the last access time taken over on message 303; it is written and read under lock
     * through setTimestamp and getTimestamp, so other threads should use those and not the field
     * directly.
     */
    public long timestamp = 0L;
    /**
     * Stays null until startHandler runs; sendToHandler drops every message while it is null and
     * returns false.
     */
    public Handler handler;
    /**
     * Supplies the Context, the ContentResolver, the resources, the target handler and the
     * per-section worker objects that receive the loaded lists; every method checks it for null
     * before use.
     */
    public final WorkerFragment host;
    /**
     * Guards only timestamp; the published event lists are guarded by the lock of the host's own
     * worker objects instead.
     */
    public final Object lock = new Object();
    /**
     * Volatile so that a write from another thread is seen by the row loops at once; once true,
     * loads stop reading rows, skip publishing, and sendToHost refuses to send.
     */
    public volatile boolean cancelled = false;

    /**
     * Only stores the fields; the thread is not started and no handler exists until startHandler
     * is called.
     */
    public SyncWorkerThread(String name, final WorkerFragment fragment, int workerId) {
        super(name);
        this.workerId = workerId;
        host = fragment;
    }

    public final void stopWorker() {
    }

    /**
     * quitSafely lets messages whose time has already come finish before the looper stops;
     * messages sent afterwards are refused, so sendToHandler then returns false.
     */
    public final void release() {
        quitSafely();
    }

    /**
     * Runs on this thread for every message given to handler; returning true marks the message
     * consumed, and returning false for an unknown code lets the Handler's own handleMessage see
     * it.
     */
    @Override
    public final boolean handleMessage(Message msg) {
        // 301 reloads the section, 302 marks it read, and 303 refreshes the stored access time;
        // arg1, arg2 and obj carry extra input only for some 301 loaders.
        switch (msg.what) {
            // load the data of this worker's section
            case 301:
                // Each workerId maps to one loader, and each loader ends by sending code 200 with
                // its own section code so the host knows which list changed.
                switch (workerId) {
                    case 6:
                        loadMenuItems(msg);
                        break;
                    case 1:
                        loadCmes(msg);
                        break;
                    case 2:
                        loadFlares(msg);
                        break;
                    case 3:
                        loadGeostorms(msg);
                        break;
                    case 5:
                        loadIpssEvents(msg);
                        break;
                    case 4:
                        loadHssEvents(msg);
                        break;
                    case 9:
                        loadRbesEvents(msg);
                        break;
                    case 7:
                        loadMpcsEvents(msg);
                        break;
                    case 8:
                        loadNotifications(msg);
                        break;
                    case 0:
                        loadCmeAnalyses(msg);
                        break;
                    // Any workerId not listed above, including 10 and any unexpected value, falls
                    // through to the SEP loader, so a new section must get its own case or it will
                    // load SEP rows.
                    default:
                        loadSepEvents(msg);
                        break;
                }

                // The message is consumed even when the loader returned early because the host,
                // its context or the cursor was missing.
                return true;
            // mark all entries of this worker's section as read
            case 302:
                // Each case sets its section's read column to "1" on every row; workerIds 0 and 6
                // have no table here and change nothing, but still reach the feed refresh below.
                switch (workerId)
                {
                    case 8:
                        // Skips the write when the host is gone or the worker was cancelled, yet
                        // the feed refresh after this switch still runs if the host exists.
                        if (host != null && !cancelled) {
                            Context context = host.getHostContext();
                            if (context != null) {
                                ContentValues v = new ContentValues();
                                // Stored as the string "1"; countUnread counts rows whose read
                                // column equals "0", so after this update the notifications count
                                // drops to zero.
                                v.put("noti_read", "1");
                                ContentResolver r = context.getContentResolver();
                                // Passing no selection and no arguments asks the provider to
                                // update every row, so all notifications become read, not only
                                // those shown.
                                r.update(NotificationsContract.CONTENT_URI, v, null, null);
                            }
                        }
                        break;
                    case 1:
                        //clear unread
                        if (host != null && !cancelled) {
                            Context context = host.getHostContext();
                            if (context != null) {
                                ContentValues v1 = new ContentValues();
                                v1.put("cmes_read", "1");
                                ContentResolver r1 = context.getContentResolver();
                                r1.update(CmesContentUris.CONTENT_URI, v1, null, null);
                            }
                        }
                        break;
                    case 2:
                        //clear unread
                        if (host != null && !cancelled) {
                            Context context = host.getHostContext();
                            if (context != null) {
                                ContentValues v1 = new ContentValues();
                                v1.put("flrs_read", "1");
                                ContentResolver r1 = context.getContentResolver();
                                r1.update(FlrsContract.contentUri, v1, null, null);
                            }
                        }
                        break;
                    case 3:
                        //clear unread
                        if (host != null && !cancelled) {
                            Context context = host.getHostContext();
                            if (context != null) {
                                ContentValues v1 = new ContentValues();
                                v1.put("gsts_read", "1");
                                ContentResolver r1 = context.getContentResolver();
                                r1.update(GstsTable.CONTENT_URI, v1, null, null);
                            }
                        }
                        break;
                    case 5:
                        //clear unread
                        if (host != null && !cancelled) {
                            Context context = host.getHostContext();
                            if (context != null) {
                                ContentValues v1 = new ContentValues();
                                v1.put("ipss_read", "1");
                                ContentResolver r1 = context.getContentResolver();
                                r1.update(IpssTable.CONTENT_URI, v1, null, null);
                            }
                        }
                        break;
                    case 4:
                        //clear unread
                        if (host != null && !cancelled) {
                            Context context = host.getHostContext();
                            if (context != null) {
                                ContentValues v1 = new ContentValues();
                                v1.put("hsss_read", "1");
                                ContentResolver r1 = context.getContentResolver();
                                r1.update(HsssTable.contentUri, v1, null, null);
                            }
                        }
                        break;
                    // The SEP section is cleared under workerId 10 here, while for message 301 SEP
                    // loading is reached only through the default branch.
                    case 10:
                        //clear unread
                        if (host != null && !cancelled) {
                            Context context = host.getHostContext();
                            if (context != null) {
                                ContentValues v1 = new ContentValues();
                                v1.put("seps_read", "1");
                                ContentResolver r1 = context.getContentResolver();
                                r1.update(SepsContract.CONTENT_URI, v1, null, null);
                            }
                        }
                        break;
                    case 7:
                        //clear unread
                        if (host != null && !cancelled) {
                            Context context = host.getHostContext();
                            if (context != null) {
                                ContentValues v1 = new ContentValues();
                                v1.put("mpcs_read", "1");
                                ContentResolver r1 = context.getContentResolver();
                                r1.update(MpcsTable.CONTENT_URI, v1, null, null);
                            }
                        }
                        break;
                    case 9:
                        //clear unread
                        if (host != null && !cancelled) {
                            Context context = host.getHostContext();
                            if (context != null) {
                                ContentValues v1 = new ContentValues();
                                v1.put("rbes_read", "1");
                                ContentResolver r1 = context.getContentResolver();
                                r1.update(RbesColumns.CONTENT_URI, v1, null, null);
                            }
                        }
                        break;
                    // Unlisted workerIds change no rows; the feed controller is still told to
                    // redraw below.
                    default:
                        break;
                }
                // Runs after every case of message 302 and casts the host context to
                // ReporterMainActivity, so the host context must be that activity; a null activity
                // or feed controller just skips the redraw.
                if (host != null) {
                    ReporterMainActivity hostAct = (ReporterMainActivity)host.getHostContext();
                    if (hostAct != null) {
                        DetailSection feed = hostAct.getFeedController();
                        // The value -1 is passed for every section alike, so the feed controller
                        // receives no hint of which section was cleared.
                        if (feed != null)
                            feed.onChanged(-1);
                    }
                }
                return true;
            // take over the last access time and report the refresh to the host
            case 303:
                // For each section, the newest access record with that section's tag sets
                // timestamp, and code 202 with the section code is sent whether or not a record
                // was found.
                switch (workerId) {
                    case 8:
                    {
                        // A null result leaves timestamp at its old value, which is 0 until a
                        // record has been found once.
                        FetchState s = findLastAccess("NotificationsWorker");
                        if (s != null)
                            setTimestamp(s.time);
                        // Code 202 carries section code 6 in arg1; sendToHost sends nothing when
                        // the host handler is missing, the host is not ready, or the worker is
                        // cancelled.
                        sendToHost(202, 6);
                    }
                        break;
                    case 1:
                    {
                        FetchState s = findLastAccess("CmesWorker");
                        if (s != null)
                            setTimestamp(s.time);
                        sendToHost(202, 7);
                    }
                        break;
                    case 2:
                    {
                        FetchState s = findLastAccess("FlrsWorker");
                        if (s != null)
                            setTimestamp(s.time);
                        sendToHost(202, 13);
                    }
                        break;
                    case 3:
                    {
                        FetchState s = findLastAccess("GstsWorker");
                        if (s != null)
                            setTimestamp(s.time);
                        sendToHost(202, 9);
                    }
                        break;
                    case 5:
                    {
                        FetchState s = findLastAccess("IpssWorker");
                        if (s != null)
                            setTimestamp(s.time);
                        sendToHost(202, 10);
                    }
                        break;
                    case 4:
                    {
                        FetchState s = findLastAccess("HsssWorker");
                        if (s != null)
                            setTimestamp(s.time);
                        sendToHost(202, 11);
                    }
                        break;
                    case 7:
                    {
                        FetchState s = findLastAccess("MpcsWorker");
                        if (s != null)
                            setTimestamp(s.time);
                        sendToHost(202, 12);
                    }
                        break;
                    case 9:
                    {
                        FetchState s = findLastAccess("RbesWorker");
                        if (s != null)
                            setTimestamp(s.time);
                        sendToHost(202, 14);
                    }
                        break;
                    case 10:
                    {
                        FetchState s = findLastAccess("SepsWorker");
                        if (s != null)
                            setTimestamp(s.time);
                        sendToHost(202, 15);
                    }
                        break;
                    // workerIds 0 and 6 have no access tag, so message 303 neither touches
                    // timestamp nor notifies the host for them.
                    default:
                        break;
                }
                return true;
            // Returning false lets the Handler fall back to its own handleMessage for any code
            // other than 301, 302 and 303.
            default:
                return false;
        }
    }

    /**
     * Returns the newest access record for a tag, or null when there is no host, the host context
     * is null, the query returns no cursor, or no row has that tag; it queries on the calling
     * thread, so it blocks until the provider answers.
     */
    public final FetchState findLastAccess(final String tag) {
        FetchState state = null;

        if (host != null) {
            ReporterMainActivity act = (ReporterMainActivity) host.getHostContext();
            if (act != null) {
                ContentResolver r = act.getContentResolver();
                // Sorting by _id descending puts the most recently inserted record first, so for
                // tag "FlrsWorker" with rows _id 3 and 7, the row with _id 7 is the one returned.
                Cursor c = r.query(
                        AccessRecordsContract.CONTENT_URI,
                        null,
                        "lastaccess_tag=?",
                        new String[]{tag},
                        "_id DESC"
                );
                if (c != null) {
                    // Only the first row is read; older records with the same tag are ignored.
                    if (c.moveToNext()) {
                        int idColId = c.getColumnIndex("_id");
                        int nameColId = c.getColumnIndex("lastaccess_tag");
                        int timeColId = c.getColumnIndex("lastaccess_time");
                        long id = c.getLong(idColId);
                        String name = c.getString(nameColId);
                        long time = c.getLong(timeColId);
                        state = new FetchState(id, name, time);
                    }
                    // The cursor is closed on both paths, whether or not a row was found.
                    c.close();
                }
            }
        }

        return state;
    }

    /**
     * Counts the rows of one section whose read column equals "0", using the section codes the
     * host sees (7 for CMEs, 13 for flares); an unknown code returns 0 without any query.
     */
    public int countUnread(final int type) {
        Uri table = null;
        String readKey = "";
        // Picks both the table and its read column from the section code; the two must stay
        // paired, since the column name is concatenated into the selection.
        switch (type) {
            case 7:
                table = CmesContentUris.CONTENT_URI;
                readKey = "cmes_read";
                break;
            case 13:
                table = FlrsContract.contentUri;
                readKey = "flrs_read";
                break;
            case 9:
                table = GstsTable.CONTENT_URI;
                readKey = "gsts_read";
                break;
            case 10:
                table = IpssTable.CONTENT_URI;
                readKey = "ipss_read";
                break;
            case 11:
                table = HsssTable.contentUri;
                readKey = "hsss_read";
                break;
            case 12:
                table = MpcsTable.CONTENT_URI;
                readKey = "mpcs_read";
                break;
            case 14:
                table = RbesColumns.CONTENT_URI;
                readKey = "rbes_read";
                break;
            case 15:
                table = SepsContract.CONTENT_URI;
                readKey = "seps_read";
                break;
            case 6:
                table = NotificationsContract.CONTENT_URI;
                readKey = "noti_read";
                break;
            // table stays null here, which the guard below uses to skip the query and return 0.
            default:
                break;
        }
        int count = 0;
        // Both a host and a known table are needed; otherwise the count stays 0, which callers
        // cannot tell apart from a section with no unread rows.
        if (host != null && table != null) {
            ReporterMainActivity act = (ReporterMainActivity) host.getHostContext();
            if (act != null) {
                ContentResolver r = act.getContentResolver();
                // Asks the provider for a single aggregate row; with readKey "flrs_read" the
                // selection becomes flrs_read=? bound to "0", so rows marked "1" by message 302
                // are not counted.
                Cursor cursor = r.query(
                        table,
                        new String[] {
                                "count(*) AS count"
                        },
                        readKey + "=?",
                        new String[] {
                                "0"
                        },
                        null
                );
                if(cursor != null) {
                    if(cursor.moveToNext()) {
                        int columnIndex = cursor.getColumnIndex("count");
                        // A provider that ignores the alias yields index -1, and the count then
                        // stays 0 rather than being read from a missing column.
                        if(columnIndex >= 0)
                        count = cursor.getInt(columnIndex);
                    }
                    cursor.close();
                }
            }
        }

        return count;
    }

    /**
     * Maps a section code to its access-record tag and returns that record's time, or 0 when the
     * host, its activity, the tag or the record is missing; the same 0 shows up for an unknown
     * code such as 8.
     */
    public long getLastAccessTime(final int type) {
        long time = 0L;
        if (host != null) {
            ReporterMainActivity act = (ReporterMainActivity) host.getHostContext();
            if (act != null) {
                String tag = null;
                FetchState state = null;
                switch (type) {
                    case 7:
                        tag = "CmesWorker";
                        break;
                    case 13:
                        tag = "FlrsWorker";
                        break;
                    case 9:
                        tag = "GstsWorker";
                        break;
                    case 10:
                        tag = "IpssWorker";
                        break;
                    case 11:
                        tag = "HsssWorker";
                        break;
                    case 12:
                        tag = "MpcsWorker";
                        break;
                    case 14:
                        tag = "RbesWorker";
                        break;
                    case 15:
                        tag = "SepsWorker";
                        break;
                    case 6:
                        tag = "NotificationsWorker";
                        break;
                    default:
                        break;
                }
                // Only the nine codes with a tag reach the query; every other code leaves time at
                // 0.
                if (tag != null && !tag.isEmpty()) {
                    state = findLastAccess(tag);
                    if (state != null)
                        time = state.time;
                }
            }
        }
        return time;
    }


    /**
     * Loads coronal mass ejection rows, optionally narrowed to one activity id, then attaches
     * analyses, linked events and instruments to each event with one child query per event and
     * table, and publishes the list to host.cmesWorker.
     */
    private void loadCmes(Message msg) {
        // A missing host or a cancelled worker returns without sending code 200, so the host gets
        // no reply for this request.
        if (host == null || cancelled) {
            if (ReporterApplication.debug) {
            }
            return;
        }
        Context context = host.getHostContext();
        if (context == null) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        String sel;
        String[] selArgs;
        sel = null;
        selArgs = null;
        // A non-null obj must be a String activity id; it narrows the load to matching rows, while
        // a null obj loads the whole table.
        if (msg.obj != null) {
            sel = "cmes_activityid=?";
            selArgs = new String[] {
                    (String) msg.obj
            };
        }

        // Rows are sorted descending by activity id, and that order is kept in the published list.
        Cursor cursor = resolver.query(
                CmesContentUris.CONTENT_URI,
                null,
                sel,
                selArgs,
                "cmes_activityid DESC"
        );

        // A null cursor skips building and publishing, but code 200 is still sent below, so the
        // host is told to refresh with its previous data.
        if (cursor != null) {
            ArrayList<CmeEvent> events = new ArrayList<>();
            // Checking cancelled before each row stops the read early; the partial list is then
            // never published, because the publish step checks the same flag.
            while (!cancelled && cursor.moveToNext()) {
                int idColId = cursor.getColumnIndex("_id");
                int readColId = cursor.getColumnIndex("cmes_read");
                int actIdColId = cursor.getColumnIndex("cmes_activityid");
                int timeColId = cursor.getColumnIndex("cmes_starttime");
                int locColId = cursor.getColumnIndex("cmes_sourcelocation");
                int arColId = cursor.getColumnIndex("cmes_activeregionnum");
                int noteColId = cursor.getColumnIndex("cmes_note");
                int catIdColId = cursor.getColumnIndex("cmes_catalog");

                long id = cursor.getLong(idColId);
                // Any non-zero stored value counts as read, so both 1 and the string "1" written
                // by message 302 become true.
                boolean read = cursor.getInt(readColId) != 0;
                String actId = cursor.getString(actIdColId);
                String time = cursor.getString(timeColId);
                String loc = cursor.getString(locColId);
                String ar = cursor.getString(arColId);
                String note = cursor.getString(noteColId);
                String catId = cursor.getString(catIdColId);
                CmeEvent item = new CmeEvent(id, read, actId, time, loc, ar, note, catId);
                events.add(item);
            }
            // The parent cursor is closed before the child queries start, so only one cursor is
            // open at a time.
            cursor.close();

            //load analyses
            Iterator<CmeEvent> allEvtsIter = events.iterator();
            CmeEvent event = null;
            // Each event costs one analyses query, matched by its _id against cmesa_parentid, with
            // the newest analysis time first; 20 events mean 20 queries for this table alone.
            while (allEvtsIter.hasNext()) {
                event = allEvtsIter.next();
                Cursor cursorAn = resolver.query(
                        CmeAnalysesContract.CONTENT_URI,
                        null,
                        "cmesa_parentid=?",
                        new String[] {Long.toString(event.id)},
                        "cmesa_time DESC"
                );
                if (cursorAn != null) {
                    while (!cancelled && cursorAn.moveToNext()) {
                        int idColId = cursorAn.getColumnIndex("_id");
                        int parentIdColId = cursorAn.getColumnIndex("cmesa_parentid");
                        int antimeColId = cursorAn.getColumnIndex("cmesa_time");
                        int alatColId = cursorAn.getColumnIndex("cmesa_latitude");
                        int alonColId = cursorAn.getColumnIndex("cmesa_longitude");
                        int ahwColId = cursorAn.getColumnIndex("cmesa_halfangle");
                        int avColId = cursorAn.getColumnIndex("cmesa_speed");
                        int atypeColId = cursorAn.getColumnIndex("cmesa_type");
                        int isaccurateColId = cursorAn.getColumnIndex("cmesa_accurate");
                        int notecolid = cursorAn.getColumnIndex("cmesa_note");
                        int levelColId = cursorAn.getColumnIndex("cmesa_level");


                        long aid = cursorAn.getLong(idColId);
                        long aparentid = cursorAn.getLong(parentIdColId);
                        String antime = cursorAn.getString(antimeColId);
                        double alat =  cursorAn.getDouble(alatColId);
                        double alon =  cursorAn.getDouble(alonColId);
                        double ahw =  cursorAn.getDouble(ahwColId);
                        double av =  cursorAn.getDouble(avColId);
                        String atype = cursorAn.getString(atypeColId);
                        boolean isaccurate = cursorAn.getInt(isaccurateColId) != 0;
                        String anote =  cursorAn.getString(notecolid);
                        int alevel =  cursorAn.getInt(levelColId);


                        CmeAnalysis anitem = new CmeAnalysis(antime, alat, alon, ahw, av, atype, isaccurate, anote, alevel);
                        // The list is created only when a first analysis arrives, so an event
                        // without analyses keeps a null list, and code reading it must handle
                        // null.
                        if (event.analyses == null) {
                            event.analyses = new ArrayList<>();
                        }

                        event.analyses.add(anitem);
                    }
                    cursorAn.close();
                }
            }

            //load linked event
            allEvtsIter = events.iterator();
            event = null;
            // A second pass over the same events fills linked events, each child query matched by
            // the event _id and ordered by linked activity id.
            while (allEvtsIter.hasNext()) {
                event = allEvtsIter.next();
                Cursor cursorLe = resolver.query(
                        CmeLinkedEventsContract.CONTENT_URI,
                        null,
                        "cmesle_parentid=?",
                        new String[] {Long.toString(event.id)},
                        "cmesle_activityid"
                );
                if (cursorLe != null) {
                    while (!cancelled && cursorLe.moveToNext()) {
                        int idcolid = cursorLe.getColumnIndex("_id");
                        int parentidcolid = cursorLe.getColumnIndex("cmesle_parentid");
                        int actidcolid = cursorLe.getColumnIndex("cmesle_activityid");

                        long lid = cursorLe.getLong(idcolid);
                        long lparentId = cursorLe.getLong(parentidcolid);
                        String activityId = cursorLe.getString(actidcolid);

                        // Only the linked activity id is kept; the child row id and parent id read
                        // above are not stored in the item.
                        LinkedEvent leitem = new LinkedEvent(activityId);
                        if (event.linkedEvents == null) {
                            event.linkedEvents = new ArrayList<>();
                        }

                        event.linkedEvents.add(leitem);
                    }
                    cursorLe.close();
                }
            }

            //load instruments
            allEvtsIter = events.iterator();
            event = null;
            // A third pass fills instruments ordered by display name; as with analyses, events
            // without instrument rows keep a null list.
            while (allEvtsIter.hasNext()) {
                event = allEvtsIter.next();
                Cursor cursorIn = resolver.query(
                        CmeInstrumentsContract.CONTENT_URI,
                        null,
                        "cmesi_parentid=?",
                        new String[] {Long.toString(event.id)},
                        "cmesi_displayname"
                );
                if (cursorIn != null) {
                    while (!cancelled && cursorIn.moveToNext()) {
                        int idcolid = cursorIn.getColumnIndex("_id");
                        int parentidcolid = cursorIn.getColumnIndex("cmesi_parentid");
                        int instruidcolid = cursorIn.getColumnIndex("cmesi_instrumentid");
                        int displaynamecolid = cursorIn.getColumnIndex("cmesi_displayname");

                        long cid = cursorIn.getLong(idcolid);
                        long cparentId = cursorIn.getLong(parentidcolid);
                        String instruId = cursorIn.getString(instruidcolid);
                        String displayName = cursorIn.getString(displaynamecolid);

                        CmeInstrument initem = new CmeInstrument(instruId, displayName);
                        if (event.instruments == null) {
                            event.instruments = new ArrayList<>();
                        }

                        event.instruments.add(initem);
                    }
                    cursorIn.close();
                }
            }

            // The list is published only if the worker was not cancelled during any pass;
            // otherwise the host keeps its previous list.
            if (host != null && !cancelled) {
                // Clearing dirty and swapping items under the host worker's lock lets a reader
                // holding the same lock see either the old list or the full new one, never one
                // half-built.
                synchronized (host.cmesWorker.lock) {
                    host.cmesWorker.dirty = false;
                    host.cmesWorker.items = events;
                }
            } else {
                if (ReporterApplication.debug) {
                }
            }
            // An empty result is still published above, replacing any previous list with an empty
            // one.
            if (events.size() == 0) {
                if (ReporterApplication.debug) {

                }
            }
        }

        // Code 200 with section code 7 is sent whenever the method gets past its early returns,
        // even if the cursor was null; the return value only feeds the debug branch.
        boolean succ = sendToHost(200, 7);
        if (!succ) {
            if (ReporterApplication.debug) {

            }
        }
    }

    /**
     * Loads the analyses of one CME row, chosen by a parent id packed into arg1 and arg2, and
     * publishes them as host.cmesAnalysisWorker.entries without touching any dirty flag.
     */
    private void loadCmeAnalyses(Message msg) {
        if (host == null || cancelled) {
            if (ReporterApplication.debug) {
            }
            return;
        }
        Context context = host.getHostContext();
        if (context == null) {
            return;
        }
        // the parent row id arrives split into arg1 (high) and arg2 (low)
        long parentId = (((long)msg.arg1) << 32) | msg.arg2;
        // A result of zero or less stops the load with no reply; with arg1 = 1 and arg2 = 5 the id
        // is (1 << 32) | 5 = 4294967301, and with arg1 = 0 it is simply arg2.
        if (parentId <= 0L) {
            if (ReporterApplication.debug) {
            }
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        String sel;
        String[] selArgs;
        sel = "cmesa_parentid=?";
        selArgs = new String[] {
                Long.toString(parentId)
        };
        // Newest analyses come first because of the descending sort on cmesa_time; the same
        // columns are read as in the nested pass of loadCmes.
        Cursor cursor = resolver.query(
                CmeAnalysesContract.CONTENT_URI,
                null,
                sel,
                selArgs,
                "cmesa_time DESC"
        );
        if (cursor != null) {
            ArrayList<CmeAnalysis> analyses = new ArrayList<>();
            while (!cancelled && cursor.moveToNext()) {
                int idColId = cursor.getColumnIndex("_id");
                int parentIdColId = cursor.getColumnIndex("cmesa_parentid");
                int antimeColId = cursor.getColumnIndex("cmesa_time");
                int alatColId = cursor.getColumnIndex("cmesa_latitude");
                int alonColId = cursor.getColumnIndex("cmesa_longitude");
                int ahwColId = cursor.getColumnIndex("cmesa_halfangle");
                int avColId = cursor.getColumnIndex("cmesa_speed");
                int atypeColId = cursor.getColumnIndex("cmesa_type");
                int isaccurateColId = cursor.getColumnIndex("cmesa_accurate");
                int notecolid = cursor.getColumnIndex("cmesa_note");
                int levelColId = cursor.getColumnIndex("cmesa_level");


                long id = cursor.getLong(idColId);
                long aparentid = cursor.getLong(parentIdColId);
                String time = cursor.getString(antimeColId);
                double lat =  cursor.getDouble(alatColId);
                double lon =  cursor.getDouble(alonColId);
                double halfWidth =  cursor.getDouble(ahwColId);
                double v =  cursor.getDouble(avColId);
                String type = cursor.getString(atypeColId);
                boolean accurate = cursor.getInt(isaccurateColId) != 0;
                String anote =  cursor.getString(notecolid);
                int level =  cursor.getInt(levelColId);


                CmeAnalysis item = new CmeAnalysis(time, lat, lon, halfWidth, v, type, accurate, anote, level);

                analyses.add(item);
            }
            cursor.close();

            // A cancelled load leaves entries as it was, so the host may still show the analyses
            // of an earlier parent.
            if (host != null && !cancelled) {
                synchronized (host.cmesAnalysisWorker.lock) {
                    host.cmesAnalysisWorker.entries = analyses;
                }
            } else {
                if (ReporterApplication.debug) {
                }
            }
            if (analyses.size() == 0) {
                if (ReporterApplication.debug) {

                }
            }
        }

        // The reply uses section code 8, which is this worker's code for analyses and is not part
        // of the menu built by loadMenuItems.
        boolean succ = sendToHost(200, 8);
        if (!succ) {
            if (ReporterApplication.debug) {

            }
        }
    }

    /**
     * Loads flare rows, optionally narrowed to one flare id, then attaches linked events and
     * instruments per flare and publishes the list to host.flrsWorker.
     */
    private void loadFlares(Message msg) {
        if (host == null || cancelled) {
            if (ReporterApplication.debug) {
            }
            return;
        }
        Context context = host.getHostContext();
        if (context == null) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        String sel;
        String[] selArgs;
        sel = null;
        selArgs = null;
        // A non-null obj must be a String flare id; the whole flare table is loaded otherwise.
        if (msg.obj != null) {
            sel = "flrs_flrid=?";
            selArgs = new String[] {
                    (String) msg.obj
            };
        }

        // Sorted descending by flare id, and the published list keeps that order.
        Cursor cursor = resolver.query(
                FlrsContract.contentUri,
                null,
                sel,
                selArgs,
                "flrs_flrid DESC"
        );

        if (cursor != null) {
            ArrayList<Flare> events = new ArrayList<>();
            while (!cancelled && cursor.moveToNext()) {
                int idColId = cursor.getColumnIndex("_id");
                int readColId = cursor.getColumnIndex("flrs_read");
                int actIdColId = cursor.getColumnIndex("flrs_flrid");
                int startTimeColId = cursor.getColumnIndex("flrs_begintime");
                int peakTimeColId = cursor.getColumnIndex("flrs_peaktime");
                int endTimeColId = cursor.getColumnIndex("flrs_endtime");
                int clsColId = cursor.getColumnIndex("flrs_classtype");
                int locColId = cursor.getColumnIndex("flrs_sourcelocation");
                int arColId = cursor.getColumnIndex("flrs_activeregionnum");

                long id = cursor.getLong(idColId);
                boolean read = cursor.getInt(readColId) != 0;
                String actId = cursor.getString(actIdColId);
                String startTime = cursor.getString(startTimeColId);
                String peakTime = cursor.getString(peakTimeColId);
                String endTime = cursor.getString(endTimeColId);
                String classType = cursor.getString(clsColId);
                String loc = cursor.getString(locColId);
                String ar = cursor.getString(arColId);

                Flare item = new Flare(id, read, actId, startTime, peakTime, endTime, classType, loc, ar);
                events.add(item);
            }
            cursor.close();

            //load linked event
            Iterator<Flare> allEvtsIter = events.iterator();
            Flare event = null;
            // One linked-event query per flare, matched by the flare's _id; the loop continues
            // even after cancellation, but every remaining child cursor is read no further than
            // its first cancelled check.
            while (allEvtsIter.hasNext()) {
                event = allEvtsIter.next();
                Cursor cursorLe = resolver.query(
                        FlrsLinkedEventsContract.contentUri,
                        null,
                        "flrsle_parentid=?",
                        new String[] {Long.toString(event.id)},
                        "flrsle_activityid"
                );
                if (cursorLe != null) {
                    while (!cancelled && cursorLe.moveToNext()) {
                        int idcolid = cursorLe.getColumnIndex("_id");
                        int parentidcolid = cursorLe.getColumnIndex("flrsle_parentid");
                        int actidcolid = cursorLe.getColumnIndex("flrsle_activityid");

                        long id = cursorLe.getLong(idcolid);
                        long parentId = cursorLe.getLong(parentidcolid);
                        String activityId = cursorLe.getString(actidcolid);

                        // Written with its full package name because several sections define their
                        // own LinkedEvent type.
                        app.flrs.LinkedEvent leitem = new app.flrs.LinkedEvent(activityId);
                        if (event.linkedEvents == null) {
                            event.linkedEvents = new ArrayList<>();
                        }

                        event.linkedEvents.add(leitem);
                    }
                    cursorLe.close();
                }
            }

            //load instruments
            allEvtsIter = events.iterator();
            event = null;
            while (allEvtsIter.hasNext()) {
                event = allEvtsIter.next();
                Cursor cursorIn = resolver.query(
                        FlrsInstrumentsContract.contentUri,
                        null,
                        "flrsi_parentid=?",
                        new String[] {Long.toString(event.id)},
                        "flrsi_displayname"
                );
                if (cursorIn != null) {
                    while (!cancelled && cursorIn.moveToNext()) {
                        int idcolid = cursorIn.getColumnIndex("_id");
                        int parentidcolid = cursorIn.getColumnIndex("flrsi_parentid");
                        int instruidcolid = cursorIn.getColumnIndex("flrsi_instrumentid");
                        int displaynamecolid = cursorIn.getColumnIndex("flrsi_displayname");

                        long id = cursorIn.getLong(idcolid);
                        long parendId = cursorIn.getLong(parentidcolid);
                        String instruId = cursorIn.getString(instruidcolid);
                        String displayName = cursorIn.getString(displaynamecolid);

                        FlrsInstrument initem = new FlrsInstrument(instruId, displayName);
                        if (event.instruments == null) {
                            event.instruments = new ArrayList<>();
                        }

                        event.instruments.add(initem);
                    }
                    cursorIn.close();
                }
            }

            // The same publish rule as the other loaders: nothing is stored if cancelled at any
            // point, and dirty is cleared in the same locked step as the swap.
            if (host != null && !cancelled) {
                synchronized (host.flrsWorker.lock) {
                    host.flrsWorker.dirty = false;
                    host.flrsWorker.items = events;
                }
            } else {
                if (ReporterApplication.debug) {
                }
            }
            if (events.size() == 0) {
                if (ReporterApplication.debug) {

                }
            }
        }

        // Section code 13 tells the host the flare list changed; countUnread(13) and
        // getLastAccessTime(13) use the same code.
        boolean succ = sendToHost(200, 13);
        if (!succ) {
            if (ReporterApplication.debug) {

            }
        }
    }

    /**
     * Loads geomagnetic storm rows, optionally narrowed to one id, then attaches Kp rows and
     * linked events per record and publishes the list to host.gstsWorker.
     */
    private void loadGeostorms(Message msg) {
        if (host == null || cancelled) {
            if (ReporterApplication.debug) {
            }
            return;
        }
        Context context = host.getHostContext();
        if (context == null) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        String sel;
        String[] selArgs;
        sel = null;
        selArgs = null;
        // A non-null obj must be a String storm id; it narrows the load to matching rows.
        if (msg.obj != null) {
            sel = "gsts_gstsid=?";
            selArgs = new String[] {
                    (String) msg.obj
            };
        }

        Cursor cursor = resolver.query(
                GstsTable.CONTENT_URI,
                null,
                sel,
                selArgs,
                "gsts_gstsid DESC"
        );

        if (cursor != null) {
            ArrayList<GstsRecord> events = new ArrayList<>();
            while (!cancelled && cursor.moveToNext()) {
                int idColId = cursor.getColumnIndex("_id");
                int readColId = cursor.getColumnIndex("gsts_read");
                int actIdColId = cursor.getColumnIndex("gsts_gstsid");
                int timeColId = cursor.getColumnIndex("gsts_starttime");

                long id = cursor.getLong(idColId);
                boolean read = cursor.getInt(readColId) != 0;
                String actId = cursor.getString(actIdColId);
                String time = cursor.getString(timeColId);


                GstsRecord item = new GstsRecord(id, read, actId, time);
                events.add(item);
            }
            cursor.close();

            //load gsts kp indices
            Iterator<GstsRecord> allEvtsIter = events.iterator();
            GstsRecord event = null;
            while (allEvtsIter.hasNext()) {
                event = allEvtsIter.next();
                // Unlike the other loaders, child rows here are matched against the record's
                // timestamp field and not its _id, so the parent id stored with each Kp row must
                // hold that same value.
                Cursor cursorLe = resolver.query(
                        GstsKpTable.CONTENT_URI,
                        null,
                        "gstskp_parentid=?",
                        new String[] {Long.toString(event.timestamp)},
                        "gstskp_observedtime DESC"
                );
                if (cursorLe != null) {
                    while (!cancelled && cursorLe.moveToNext()) {
                        int idcolid = cursorLe.getColumnIndex("_id");
                        int parentidcolid = cursorLe.getColumnIndex("gstskp_parentid");
                        int obtimecolid = cursorLe.getColumnIndex("gstskp_observedtime");
                        int kpcolid = cursorLe.getColumnIndex("gstskp_kpindex");
                        int sourcecolid = cursorLe.getColumnIndex("gstskp_source");

                        long id = cursorLe.getLong(idcolid);
                        long parentId = cursorLe.getLong(parentidcolid);
                        String obTime = cursorLe.getString(obtimecolid);
                        int kpIndex = cursorLe.getInt(kpcolid);
                        String source = cursorLe.getString(sourcecolid);

                        // Each Kp row keeps only its observed time, index and source, with the
                        // newest observation first.
                        TableRow leitem = new TableRow(obTime, kpIndex, source);
                        // Kp rows are collected in alerts, created only when a first row arrives,
                        // so records without Kp data keep a null alerts list.
                        if (event.alerts == null) {
                            event.alerts = new ArrayList<>();
                        }

                        event.alerts.add(leitem);
                    }
                    cursorLe.close();
                }
            }

            //load linked events
            allEvtsIter = events.iterator();
            event = null;
            while (allEvtsIter.hasNext()) {
                event = allEvtsIter.next();
                // Linked events use the same timestamp key as the Kp rows and go into the details
                // list rather than a linkedEvents field.
                Cursor cursorLe = resolver.query(
                        GstsLinkedEventsTable.CONTENT_URI,
                        null,
                        "gstsle_parentid=?",
                        new String[] {Long.toString(event.timestamp)},
                        "gstsle_activityid"
                );
                if (cursorLe != null) {
                    while (!cancelled && cursorLe.moveToNext()) {
                        int idcolid = cursorLe.getColumnIndex("_id");
                        int parentidcolid = cursorLe.getColumnIndex("gstsle_parentid");
                        int actIdcolid = cursorLe.getColumnIndex("gstsle_activityid");

                        long id = cursorLe.getLong(idcolid);
                        long parentId = cursorLe.getLong(parentidcolid);
                        String actId = cursorLe.getString(actIdcolid);

                        GstsLinkedEvent leitem = new GstsLinkedEvent(actId);
                        if (event.details == null) {
                            event.details = new ArrayList<>();
                        }

                        event.details.add(leitem);
                    }
                    cursorLe.close();
                }
            }


            // Publishes to host.gstsWorker under its lock and clears dirty there, only when not
            // cancelled.
            if (host != null && !cancelled) {
                synchronized (host.gstsWorker.lock) {
                    host.gstsWorker.dirty = false;
                    host.gstsWorker.items = events;
                }
            } else {
                if (ReporterApplication.debug) {
                }
            }
            if (events.size() == 0) {
                if (ReporterApplication.debug) {

                }
            }
        }

        // Reports section code 9, the code whose read column is gsts_read.
        boolean succ = sendToHost(200, 9);
        if (!succ) {
            if (ReporterApplication.debug) {

            }
        }
    }

    /**
     * Loads high speed stream rows, optionally narrowed to one id, then attaches linked events and
     * instruments per record and publishes the list to host.hsssWorker.
     */
    private void loadHssEvents(Message msg) {
        if (host == null || cancelled) {
            if (ReporterApplication.debug) {
            }
            return;
        }
        Context context = host.getHostContext();
        if (context == null) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        String sel;
        String[] selArgs;
        sel = null;
        selArgs = null;
        if (msg.obj != null) {
            sel = "hsss_hssid=?";
            selArgs = new String[] {
                    (String) msg.obj
            };
        }

        Cursor cursor = resolver.query(
                HsssTable.contentUri,
                null,
                sel,
                selArgs,
                "hsss_hssid DESC"
        );

        if (cursor != null) {
            ArrayList<HsssRecord> events = new ArrayList<>();
            while (!cancelled && cursor.moveToNext()) {
                int idColId = cursor.getColumnIndex("_id");
                int readColId = cursor.getColumnIndex("hsss_read");
                int actIdColId = cursor.getColumnIndex("hsss_hssid");
                int timeColId = cursor.getColumnIndex("hsss_eventtime");

                long id = cursor.getLong(idColId);
                boolean read = cursor.getInt(readColId) != 0;
                String actId = cursor.getString(actIdColId);
                String time = cursor.getString(timeColId);


                HsssRecord item = new HsssRecord(id, read, actId, time);
                events.add(item);
            }
            cursor.close();

            //load linked events
            Iterator<HsssRecord> allEvtsIter = events.iterator();
            HsssRecord event = null;
            while (allEvtsIter.hasNext()) {
                event = allEvtsIter.next();
                // Linked events are matched by each record's _id against hsssle_parentid and
                // ordered by linked activity id.
                Cursor cursorLe = resolver.query(
                        HsssLinkedEventTable.contentUri,
                        null,
                        "hsssle_parentid=?",
                        new String[] {Long.toString(event.id)},
                        "hsssle_activityid"
                );
                if (cursorLe != null) {
                    while (!cancelled && cursorLe.moveToNext()) {
                        int idcolid = cursorLe.getColumnIndex("_id");
                        int parentidcolid = cursorLe.getColumnIndex("hsssle_parentid");
                        int actIdcolid = cursorLe.getColumnIndex("hsssle_activityid");

                        long id = cursorLe.getLong(idcolid);
                        long parentId = cursorLe.getLong(parentidcolid);
                        String actId = cursorLe.getString(actIdcolid);

                        HsssLinkedEvent leitem = new HsssLinkedEvent(actId);
                        if (event.linkedEvents == null) {
                            event.linkedEvents = new ArrayList<>();
                        }

                        event.linkedEvents.add(leitem);
                    }
                    cursorLe.close();
                }
            }

            //load instruments
            allEvtsIter = events.iterator();
            event = null;
            while (allEvtsIter.hasNext()) {
                event = allEvtsIter.next();
                // Instruments reuse the cursorLe name but query the instrument table, ordered by
                // display name.
                Cursor cursorLe = resolver.query(
                        HsssInstrumentTable.contentUri,
                        null,
                        "hsssi_parentid=?",
                        new String[] {Long.toString(event.id)},
                        "hsssi_displayname"
                );
                if (cursorLe != null) {
                    while (!cancelled && cursorLe.moveToNext()) {
                        int idcolid = cursorLe.getColumnIndex("_id");
                        int parentidcolid = cursorLe.getColumnIndex("hsssi_parentid");
                        int instruIdcolid = cursorLe.getColumnIndex("hsssi_instrumentid");
                        int dispnamecolid = cursorLe.getColumnIndex("hsssi_displayname");

                        long id = cursorLe.getLong(idcolid);
                        long parentId = cursorLe.getLong(parentidcolid);
                        String instruId = cursorLe.getString(instruIdcolid);
                        String dispName = cursorLe.getString(dispnamecolid);

                        HsssInstrument leitem = new HsssInstrument(instruId, dispName);
                        if (event.instruments == null) {
                            event.instruments = new ArrayList<>();
                        }

                        event.instruments.add(leitem);
                    }
                    cursorLe.close();
                }
            }

            // Published only when not cancelled; the swap and the cleared dirty flag happen
            // together under host.hsssWorker.lock.
            if (host != null && !cancelled) {
                synchronized (host.hsssWorker.lock) {
                    host.hsssWorker.dirty = false;
                    host.hsssWorker.items = events;
                }
            } else {
                if (ReporterApplication.debug) {
                }
            }
            if (events.size() == 0) {
                if (ReporterApplication.debug) {

                }
            }
        }

        // Section code 11 is sent, which is the code countUnread maps to hsss_read.
        boolean succ = sendToHost(200, 11);
        if (!succ) {
            if (ReporterApplication.debug) {

            }
        }
    }

    /**
     * Loads interplanetary shock rows, optionally narrowed to one activity id, then attaches
     * instruments per event and publishes the list to host.ipssWorker; this section has no
     * linked-event pass.
     */
    private void loadIpssEvents(Message msg) {
        if (host == null || cancelled) {
            if (ReporterApplication.debug) {
            }
            return;
        }
        Context context = host.getHostContext();
        if (context == null) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        String sel;
        String[] selArgs;
        sel = null;
        selArgs = null;
        // A non-null obj must be a String activity id; without it every row is loaded.
        if (msg.obj != null) {
            sel = "ipss_activityid=?";
            selArgs = new String[] {
                    (String) msg.obj
            };
        }

        Cursor cursor = resolver.query(
                IpssTable.CONTENT_URI,
                null,
                sel,
                selArgs,
                "ipss_activityid DESC"
        );

        if (cursor != null) {
            ArrayList<IpssEvent> events = new ArrayList<>();
            while (!cancelled && cursor.moveToNext()) {
                int idColId = cursor.getColumnIndex("_id");
                int readColId = cursor.getColumnIndex("ipss_read");
                int catColId = cursor.getColumnIndex("ipss_catalog");
                int actIdColId = cursor.getColumnIndex("ipss_activityid");
                int locColId = cursor.getColumnIndex("ipss_location");
                int timeColId = cursor.getColumnIndex("ipss_eventtime");

                long id = cursor.getLong(idColId);
                boolean read = cursor.getInt(readColId) != 0;
                String catalog = cursor.getString(catColId);
                String actId = cursor.getString(actIdColId);
                String locStr = cursor.getString(locColId);
                String time = cursor.getString(timeColId);


                // The catalog value comes before the activity id in this constructor, unlike the
                // CME event, where the activity id comes first.
                IpssEvent item = new IpssEvent(id, read, catalog, actId, locStr, time);
                events.add(item);
            }
            cursor.close();

            //load instruments
            Iterator<IpssEvent> allEvtsIter = events.iterator();
            IpssEvent event = null;
            while (allEvtsIter.hasNext()) {
                event = allEvtsIter.next();
                // The one child pass here fills instruments, ordered by display name and matched
                // by each event's _id.
                Cursor cursorLe = resolver.query(
                        IpssInstrumentTable.CONTENT_URI,
                        null,
                        "ipssi_parentid=?",
                        new String[] {Long.toString(event.id)},
                        "ipssi_displayname"
                );
                if (cursorLe != null) {
                    while (!cancelled && cursorLe.moveToNext()) {
                        int idcolid = cursorLe.getColumnIndex("_id");
                        int parentidcolid = cursorLe.getColumnIndex("ipssi_parentid");
                        int instruidcolid = cursorLe.getColumnIndex("ipssi_instrumentid");
                        int displaynamecolid = cursorLe.getColumnIndex("ipssi_displayname");

                        long id = cursorLe.getLong(idcolid);
                        long parentId = cursorLe.getLong(parentidcolid);
                        String instruId = cursorLe.getString(instruidcolid);
                        String displayName = cursorLe.getString(displaynamecolid);

                        IpssInstrument initem = new IpssInstrument(instruId, displayName);

                        if (event.instruments == null) {
                            event.instruments = new ArrayList<>();
                        }

                        event.instruments.add(initem);
                    }
                    cursorLe.close();
                }
            }
            // The list is stored only if the load finished uncancelled, replacing the previous
            // list and clearing dirty under the host worker's lock.
            if (host != null && !cancelled) {
                synchronized (host.ipssWorker.lock) {
                    host.ipssWorker.dirty = false;
                    host.ipssWorker.items = events;
                }
            } else {
                if (ReporterApplication.debug) {
                }
            }
            if (events.size() == 0) {
                if (ReporterApplication.debug) {

                }
            }
        }

        // Section code 10 is sent, the code tied to ipss_read.
        boolean succ = sendToHost(200, 10);
        if (!succ) {
            if (ReporterApplication.debug) {

            }
        }
    }

    /**
     * Loads solar energetic particle rows, optionally narrowed to one id, then attaches linked
     * events and instruments per event and publishes the list to host.sepsWorker; it is the
     * default branch of message 301.
     */
    private void loadSepEvents(Message msg) {
        if (host == null || cancelled) {
            if (ReporterApplication.debug) {
            }
            return;
        }
        Context context = host.getHostContext();
        if (context == null) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        String sel;
        String[] selArgs;
        sel = null;
        selArgs = null;
        // A non-null obj must be a String SEP id; it narrows the load to matching rows.
        if (msg.obj != null) {
            sel = "seps_sepid=?";
            selArgs = new String[] {
                    (String) msg.obj
            };
        }

        Cursor cursor = resolver.query(
                SepsContract.CONTENT_URI,
                null,
                sel,
                selArgs,
                "seps_sepid DESC"
        );

        if (cursor != null) {
            ArrayList<SepEvent> events = new ArrayList<>();
            while (!cancelled && cursor.moveToNext()) {
                int idColId = cursor.getColumnIndex("_id");
                int readColId = cursor.getColumnIndex("seps_read");
                int actIdColId = cursor.getColumnIndex("seps_sepid");
                int timeColId = cursor.getColumnIndex("seps_eventtime");

                long id = cursor.getLong(idColId);
                boolean read = cursor.getInt(readColId) != 0;
                String actId = cursor.getString(actIdColId);
                String time = cursor.getString(timeColId);

                SepEvent item = new SepEvent(id, read, actId, time);
                events.add(item);
            }
            cursor.close();

            //load linked event
            Iterator<SepEvent> allEvtsIter = events.iterator();
            SepEvent event = null;
            while (allEvtsIter.hasNext()) {
                event = allEvtsIter.next();
                // One linked-event query per event, matched by the event _id, building the
                // app.seps LinkedEvent type.
                Cursor cursorLe = resolver.query(
                        SepsLinkedEventContract.CONTENT_URI,
                        null,
                        "sepsle_parentid=?",
                        new String[] {Long.toString(event.id)},
                        "sepsle_activityid"
                );
                if (cursorLe != null) {
                    while (!cancelled && cursorLe.moveToNext()) {
                        int idcolid = cursorLe.getColumnIndex("_id");
                        int parentidcolid = cursorLe.getColumnIndex("sepsle_parentid");
                        int actidcolid = cursorLe.getColumnIndex("sepsle_activityid");

                        long id = cursorLe.getLong(idcolid);
                        long parentId = cursorLe.getLong(parentidcolid);
                        String activityId = cursorLe.getString(actidcolid);

                        app.seps.LinkedEvent leitem = new app.seps.LinkedEvent(activityId);
                        if (event.linkedEvents == null) {
                            event.linkedEvents = new ArrayList<>();
                        }

                        event.linkedEvents.add(leitem);
                    }
                    cursorLe.close();
                }
            }

            //load instruments
            allEvtsIter = events.iterator();
            event = null;
            while (allEvtsIter.hasNext()) {
                event = allEvtsIter.next();
                Cursor cursorIn = resolver.query(
                        SepsInstrumentContract.CONTENT_URI,
                        null,
                        "sepsi_parentid=?",
                        new String[] {Long.toString(event.id)},
                        "sepsi_displayname"
                );
                if (cursorIn != null) {
                    while (!cancelled && cursorIn.moveToNext()) {
                        int idcolid = cursorIn.getColumnIndex("_id");
                        int parentidcolid = cursorIn.getColumnIndex("sepsi_parentid");
                        int instruidcolid = cursorIn.getColumnIndex("sepsi_instrumentid");
                        int displaynamecolid = cursorIn.getColumnIndex("sepsi_displayname");

                        long id = cursorIn.getLong(idcolid);
                        long parendId = cursorIn.getLong(parentidcolid);
                        String instruId = cursorIn.getString(instruidcolid);
                        String displayName = cursorIn.getString(displaynamecolid);

                        SepInstrument initem = new SepInstrument(instruId, displayName);
                        if (event.instruments == null) {
                            event.instruments = new ArrayList<>();
                        }

                        event.instruments.add(initem);
                    }
                    cursorIn.close();
                }
            }
            // Stores the list and clears dirty under host.sepsWorker.lock, only when the load was
            // not cancelled.
            if (host != null && !cancelled) {
                synchronized (host.sepsWorker.lock) {
                    host.sepsWorker.dirty = false;
                    host.sepsWorker.items = events;
                }
            } else {
                if (ReporterApplication.debug) {
                }
            }
            if (events.size() == 0) {
                if (ReporterApplication.debug) {

                }
            }
        }

        // Section code 15 is sent, matching seps_read in countUnread and the SepsWorker tag in
        // getLastAccessTime.
        boolean succ = sendToHost(200, 15);
        if (!succ) {
            if (ReporterApplication.debug) {

            }
        }
    }

    /**
     * Loads magnetopause crossing rows, optionally narrowed to one id, then attaches linked events
     * and instruments per event and publishes the list to host.mpcsWorker.
     */
    private void loadMpcsEvents(Message msg) {
        if (host == null || cancelled) {
            if (ReporterApplication.debug) {
            }
            return;
        }
        Context context = host.getHostContext();
        if (context == null) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        String sel;
        String[] selArgs;
        sel = null;
        selArgs = null;
        if (msg.obj != null) {
            sel = "mpcs_mpcid=?";
            selArgs = new String[] {
                    (String) msg.obj
            };
        }

        // Sorted descending by the crossing id, an order the published list keeps.
        Cursor cursor = resolver.query(
                MpcsTable.CONTENT_URI,
                null,
                sel,
                selArgs,
                "mpcs_mpcid DESC"
        );

        if (cursor != null) {
            ArrayList<MpcsEvent> events = new ArrayList<>();
            while (!cancelled && cursor.moveToNext()) {
                int idColId = cursor.getColumnIndex("_id");
                int readColId = cursor.getColumnIndex("mpcs_read");
                int actIdColId = cursor.getColumnIndex("mpcs_mpcid");
                int timeColId = cursor.getColumnIndex("mpcs_eventtime");

                long id = cursor.getLong(idColId);
                boolean read = cursor.getInt(readColId) != 0;
                String actId = cursor.getString(actIdColId);
                String time = cursor.getString(timeColId);

                MpcsEvent item = new MpcsEvent(id, read, actId, time);
                events.add(item);
            }
            cursor.close();

            //load linked event
            Iterator<MpcsEvent> allEvtsIter = events.iterator();
            MpcsEvent event = null;
            while (allEvtsIter.hasNext()) {
                event = allEvtsIter.next();
                // Linked events for each crossing are matched by its _id and ordered by linked
                // activity id.
                Cursor cursorLe = resolver.query(
                        MpcsLinkedEventsTable.CONTENT_URI,
                        null,
                        "mpcsle_parentid=?",
                        new String[] {Long.toString(event.id)},
                        "mpcsle_activityid"
                );
                if (cursorLe != null) {
                    while (!cancelled && cursorLe.moveToNext()) {
                        int idcolid = cursorLe.getColumnIndex("_id");
                        int parentidcolid = cursorLe.getColumnIndex("mpcsle_parentid");
                        int actidcolid = cursorLe.getColumnIndex("mpcsle_activityid");

                        long id = cursorLe.getLong(idcolid);
                        long parentId = cursorLe.getLong(parentidcolid);
                        String activityId = cursorLe.getString(actidcolid);

                        MpcsLinkedEvent leitem = new MpcsLinkedEvent(activityId);
                        if (event.linkedEvents == null) {
                            event.linkedEvents = new ArrayList<>();
                        }

                        event.linkedEvents.add(leitem);
                    }
                    cursorLe.close();
                }
            }

            //load instruments
            allEvtsIter = events.iterator();
            event = null;
            while (allEvtsIter.hasNext()) {
                event = allEvtsIter.next();
                Cursor cursorIn = resolver.query(
                        MpcsInstrumentsTable.CONTENT_URI,
                        null,
                        "mpcsi_parentid=?",
                        new String[] {Long.toString(event.id)},
                        "mpcsi_displayname"
                );
                if (cursorIn != null) {
                    while (!cancelled && cursorIn.moveToNext()) {
                        int idcolid = cursorIn.getColumnIndex("_id");
                        int parentidcolid = cursorIn.getColumnIndex("mpcsi_parentid");
                        int instruidcolid = cursorIn.getColumnIndex("mpcsi_instrumentid");
                        int displaynamecolid = cursorIn.getColumnIndex("mpcsi_displayname");

                        long id = cursorIn.getLong(idcolid);
                        long parentId = cursorIn.getLong(parentidcolid);
                        String instruId = cursorIn.getString(instruidcolid);
                        String displayName = cursorIn.getString(displaynamecolid);

                        MpcsInstrument initem = new MpcsInstrument(instruId, displayName);
                        if (event.instruments == null) {
                            event.instruments = new ArrayList<>();
                        }

                        event.instruments.add(initem);
                    }
                    cursorIn.close();
                }
            }
            // Same publish rule as the other sections: uncancelled loads replace items and clear
            // dirty in one locked step.
            if (host != null && !cancelled) {
                synchronized (host.mpcsWorker.lock) {
                    host.mpcsWorker.dirty = false;
                    host.mpcsWorker.items = events;
                }
            } else {
                if (ReporterApplication.debug) {
                }
            }
            if (events.size() == 0) {
                if (ReporterApplication.debug) {

                }
            }
        }

        // Section code 12 is sent, matching mpcs_read and the MpcsWorker tag.
        boolean succ = sendToHost(200, 12);
        if (!succ) {
            if (ReporterApplication.debug) {

            }
        }
    }

    /**
     * Loads radiation belt enhancement rows, optionally narrowed to one id, then attaches linked
     * events and instruments per event and publishes the list to host.rbesWorker.
     */
    private void loadRbesEvents(Message msg) {
        if (host == null || cancelled) {
            if (ReporterApplication.debug) {
            }
            return;
        }
        Context context = host.getHostContext();
        if (context == null) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        String sel;
        String[] selArgs;
        sel = null;
        selArgs = null;
        if (msg.obj != null) {
            sel = "rbes_rbeid=?";
            selArgs = new String[] {
                    (String) msg.obj
            };
        }

        // Sorted descending by the enhancement id column; a non-null obj narrows the load to one
        // id.
        Cursor cursor = resolver.query(
                RbesColumns.CONTENT_URI,
                null,
                sel,
                selArgs,
                "rbes_rbeid DESC"
        );

        if (cursor != null) {
            ArrayList<RbesEvent> events = new ArrayList<>();
            while (!cancelled && cursor.moveToNext()) {
                int idColId = cursor.getColumnIndex("_id");
                int readColId = cursor.getColumnIndex("rbes_read");
                int actIdColId = cursor.getColumnIndex("rbes_rbeid");
                int timeColId = cursor.getColumnIndex("rbes_eventtime");

                long id = cursor.getLong(idColId);
                boolean read = cursor.getInt(readColId) != 0;
                String actId = cursor.getString(actIdColId);
                String time = cursor.getString(timeColId);

                RbesEvent item = new RbesEvent(id, read, actId, time);
                events.add(item);
            }
            cursor.close();

            //load linked events
            Iterator<RbesEvent> allEvtsIter = events.iterator();
            RbesEvent event = null;
            while (allEvtsIter.hasNext()) {
                event = allEvtsIter.next();
                // One linked-event query per event, matched by its _id and ordered by linked
                // activity id.
                Cursor cursorLe = resolver.query(
                        RbesLinkedEventsColumns .CONTENT_URI,
                        null,
                        "rbesle_parentid=?",
                        new String[] {Long.toString(event.id)},
                        "rbesle_activityid"
                );
                if (cursorLe != null) {
                    while (!cancelled && cursorLe.moveToNext()) {
                        int idcolid = cursorLe.getColumnIndex("_id");
                        int parentidcolid = cursorLe.getColumnIndex("rbesle_parentid");
                        int actIdcolid = cursorLe.getColumnIndex("rbesle_activityid");

                        long id = cursorLe.getLong(idcolid);
                        long parentId = cursorLe.getLong(parentidcolid);
                        String actId = cursorLe.getString(actIdcolid);

                        RbesLinkedEvent leitem = new RbesLinkedEvent(actId);
                        if (event.linkedEvents == null) {
                            event.linkedEvents = new ArrayList<>();
                        }

                        event.linkedEvents.add(leitem);
                    }
                    cursorLe.close();
                }
            }

            //load instruments
            allEvtsIter = events.iterator();
            event = null;
            while (allEvtsIter.hasNext()) {
                event = allEvtsIter.next();
                Cursor cursorIn = resolver.query(
                        RbesInstrumentsColumns.CONTENT_URI,
                        null,
                        "rbesi_parentid=?",
                        new String[] {Long.toString(event.id)},
                        "rbesi_displayname"
                );
                if (cursorIn != null) {
                    while (!cancelled && cursorIn.moveToNext()) {
                        int idcolid = cursorIn.getColumnIndex("_id");
                        int parentidcolid = cursorIn.getColumnIndex("rbesi_parentid");
                        int instruidcolid = cursorIn.getColumnIndex("rbesi_instrumentid");
                        int displaynamecolid = cursorIn.getColumnIndex("rbesi_displayname");

                        long id = cursorIn.getLong(idcolid);
                        long parentId = cursorIn.getLong(parentidcolid);
                        String instruId = cursorIn.getString(instruidcolid);
                        String displayName = cursorIn.getString(displaynamecolid);

                        RbesInstrument initem = new RbesInstrument(instruId, displayName);
                        if (event.instruments == null) {
                            event.instruments = new ArrayList<>();
                        }

                        event.instruments.add(initem);
                    }
                    cursorIn.close();
                }
            }

            // The list replaces host.rbesWorker.items and dirty is cleared under that worker's
            // lock, only when not cancelled.
            if (host != null && !cancelled) {
                synchronized (host.rbesWorker.lock) {
                    host.rbesWorker.dirty = false;
                    host.rbesWorker.items = events;
                }
            } else {
                if (ReporterApplication.debug) {
                }
            }
            if (events.size() == 0) {
                if (ReporterApplication.debug) {

                }
            }
        }

        // Section code 14 is sent, the code tied to rbes_read.
        boolean succ = sendToHost(200, 14);
        if (!succ) {
            if (ReporterApplication.debug) {

            }
        }
    }

    /**
     * Loads all notification rows, newest issue time first, into NotificationItems and publishes
     * them to host.notificationsWorker; there are no child tables and msg is not used.
     */
    private void loadNotifications(Message msg) {
        if (host == null || cancelled) {
            if (ReporterApplication.debug) {
            }
            return;
        }
        Context context = host.getHostContext();
        if (context == null) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        // msg.obj is ignored here, so notifications cannot be narrowed to one id the way the event
        // sections can.
        String sel = null;
        String[] selArgs = null;
        // With no selection every notification is loaded, read or not, sorted descending by issue
        // time.
        Cursor cursor = resolver.query(
                NotificationsContract.CONTENT_URI,
                null,
                sel,
                selArgs,
                "noti_issuetime DESC"
        );

        if (cursor != null) {
            ArrayList<NotificationItem> items = new ArrayList<>();
            while (!cancelled && cursor.moveToNext()) {
                int idColIdx = cursor.getColumnIndex("_id");
                int rdColIdx = cursor.getColumnIndex("noti_read");
                int typColIdx = cursor.getColumnIndex("noti_type");
                int idColIdx1 = cursor.getColumnIndex("noti_msgid");
                int urlColIdx = cursor.getColumnIndex("noti_url");
                int timColIdx = cursor.getColumnIndex("noti_issuetime");
                int bodColIdx = cursor.getColumnIndex("noti_body");

                long id = cursor.getLong(idColIdx);
                boolean read = cursor.getInt(rdColIdx) != 0;
                String type = cursor.getString(typColIdx);
                String messageId = cursor.getString(idColIdx1);
                String url = cursor.getString(urlColIdx);
                String issueTime = cursor.getString(timColIdx);
                String body = cursor.getString(bodColIdx);

                NotificationItem item = new NotificationItem(read, type, messageId, url, issueTime, body);

                items.add(item);
            }
            cursor.close();

            // Published under host.notificationsWorker.lock with dirty cleared, only when not
            // cancelled.
            if (host != null && !cancelled) {
                synchronized (host.notificationsWorker.lock) {
                    host.notificationsWorker.dirty = false;
                    host.notificationsWorker.items = items;
                }
            } else {
                if (ReporterApplication.debug) {
                }
            }
            if (items.size() == 0) {
                if (ReporterApplication.debug) {

                }
            }
        }

        // Section code 6 is sent, the same code message 303 uses for notifications and the first
        // entry of the menu.
        boolean succ = sendToHost(200, 6);
        if (!succ) {
            if (ReporterApplication.debug) {

            }
        }
    }

    /**
     * Builds the nine menu entries, one per section in a fixed order, each with its access time
     * and unread count, and publishes them to host.dataWorker; every entry costs two provider
     * queries on this thread.
     */
    private void loadMenuItems(Message msg) {
        if (host == null || cancelled) {
            if (ReporterApplication.debug) {
            }
            return;
        }

        // The cast requires the host context to be ReporterMainActivity; a null context returns
        // without a reply to the host.
        ReporterMainActivity act = (ReporterMainActivity) host.getHostContext();
        if (act == null) {
            return;
        }

        long accessTime = 0L;
        ArrayList<DetailItem> items = new ArrayList<>();

        // Each entry pairs a section code with getLastAccessTime and countUnread for that same
        // code, so a section whose tag or table is missing from those switches shows 0 for both.
        accessTime = getLastAccessTime(6);
        // The notifications entry passes an empty string where every other entry passes a second
        // string resource; the numbers are compiled resource ids read through the host's
        // Resources.
        items.add(new DetailItem(6, host.getHostResources().getString(2131689666), "", host.getHostResources().getDrawable(2131230842), accessTime, countUnread(6)));

        accessTime = getLastAccessTime(7);
        items.add(new DetailItem(7, host.getHostResources().getString(2131689547), host.getHostResources().getString(2131689518), host.getHostResources().getDrawable(2131230807), accessTime, countUnread(7)));

        accessTime = getLastAccessTime(9);
        items.add(new DetailItem(9, host.getHostResources().getString(2131689613), host.getHostResources().getString(2131689604), host.getHostResources().getDrawable(2131230827), accessTime, countUnread(9)));

        accessTime = getLastAccessTime(10);
        items.add(new DetailItem(10, host.getHostResources().getString(2131689640), host.getHostResources().getString(2131689629), host.getHostResources().getDrawable(2131230840), accessTime, countUnread(10)));

        accessTime = getLastAccessTime(11);
        items.add(new DetailItem(11, host.getHostResources().getString(2131689627), host.getHostResources().getString(2131689617), host.getHostResources().getDrawable(2131230830), accessTime, countUnread(11)));

        accessTime = getLastAccessTime(12);
        items.add(new DetailItem(12, host.getHostResources().getString(2131689653), host.getHostResources().getString(2131689643), host.getHostResources().getDrawable(2131230841), accessTime, countUnread(12)));

        accessTime = getLastAccessTime(13);
        items.add(new DetailItem(13, host.getHostResources().getString(2131689586), host.getHostResources().getString(2131689571), host.getHostResources().getDrawable(2131230860), accessTime, countUnread(13)));

        accessTime = getLastAccessTime(14);
        items.add(new DetailItem(14, host.getHostResources().getString(2131689701), host.getHostResources().getString(2131689691), host.getHostResources().getDrawable(2131230857), accessTime, countUnread(14)));

        accessTime = getLastAccessTime(15);
        items.add(new DetailItem(15, host.getHostResources().getString(2131689713), host.getHostResources().getString(2131689703), host.getHostResources().getDrawable(2131230859), accessTime, countUnread(15)));

        // Unlike the event loaders, no dirty flag is cleared here; only items is replaced, under
        // host.dataWorker.lock.
        if (host != null && !cancelled) {
            synchronized (host.dataWorker.lock) {
                host.dataWorker.items = items;
            }
        } else {
            if (ReporterApplication.debug) {
            }
        }
        // The list always holds nine entries at this point, so this branch cannot be taken.
        if (items.size() == 0) {
            if (ReporterApplication.debug) {

            }
        }

        // Section code 0 identifies the menu list in the reply to the host.
        boolean succ = sendToHost(200, 0);
        if (!succ) {
            if (ReporterApplication.debug) {

            }
        }
    }

    /**
     * Reads timestamp under lock so a value set by message 303 on this thread is seen by callers
     * on other threads.
     */
    public final long getTimestamp() {
        synchronized (lock)
        {
            return timestamp;
        }
    }

    /**
     * Called on this thread by message 303; other threads may call it too, since the write is made
     * under lock.
     */
    public final void setTimestamp(final long time) {
        synchronized (lock)
        {
            this.timestamp = time;
        }
    }

    /**
     * Posts a message with code what and the section code in arg1 to the host's handler, returning
     * true only if it was queued; a null host, a cancelled worker, a null host handler or a host
     * that is not ready all return false and drop the message.
     */
    public final boolean sendToHost(final int what, int queryType)
    {
        boolean done = false;
        if (host != null) {
            if (!cancelled)
            {
                // Both checks must pass; a message for a host that is not ready is not queued for
                // later, so the host has to reload on its own once ready.
                if (host.handler != null && host.isHostReady()) {

                    // arg2 is always 0 and obj is always null, so the host learns only which
                    // section changed and reads the data itself from the published worker lists.
                    Message msg = host.handler.obtainMessage(what, queryType, 0, null);
                    done = host.handler.sendMessage(msg);
                }
            }
            else {
                if (ReporterApplication.debug) {

                }
            }
        }
        else {
            if (ReporterApplication.debug) {

            }
        }

        return done;
    }

    /**
     * Posts a message to this thread's own handler and returns whether it was queued; it returns
     * false while handler is still null, meaning startHandler has not run.
     */
    public final boolean sendToHandler(final Object data, final int what, final int arg1, final int arg2)
    {
        boolean done = false;

        if (handler != null) {
            // With no args and no data an empty message is enough; handleMessage then sees arg1,
            // arg2 and obj as 0, 0 and null.
            if (arg1 == 0 && arg2 == 0 && data == null) {
                done = handler.sendEmptyMessage(what);
            }
            else {
                // obj is set only when data is given; loadCmeAnalyses reads the parent id from
                // arg1 and arg2, and the event loaders read a String filter from obj.
                Message msg = data != null ?
                        handler.obtainMessage(what, arg1, arg2, (Object) data) :
                        handler.obtainMessage(what, arg1, arg2);


                done = handler.sendMessage(msg);
            }
            if (!done) {
                if (ReporterApplication.debug) {

                }
            }
        }
        else {
            if (ReporterApplication.debug) {

            }
        }

        return done;
    }

    /**
     * Starts the thread and then builds the handler on its looper; calling it a second time would
     * make start throw, because a thread can be started only once.
     */
    public final void startHandler() {
        start();
        // Now the handler will process messages asynchronously on the worker thread.
        if (handler == null) {
            // getLooper blocks until the new thread has prepared its looper, so the handler is
            // always bound to this thread's queue, and this object becomes the callback that runs
            // handleMessage.
            handler = new Handler(getLooper(), this);
        }
    }
}
