/*
 * Turns the JSON array of radiation belt enhancement records in responseArray into RbesEvent
 * objects, stores the new ones through a content provider, and posts a notification with their
 * count. hasNewData parses each array element with parseRbe into rbeRecords. getNewCount reads
 * that list, so hasNewData must run first. For each event whose rbes_rbeid has no row yet,
 * getNewCount inserts the event row and then batches its instrument and linked-event rows keyed by
 * the new row id. isAllowed gates fetches on a stored FetchState timestamp named "RbesWorker",
 * while getRetryLimit and getRetentionDays read string preferences and fall back to fixed numbers.
 */
package com.calnovik.spaceweatherreporter.rbes;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.renlero.ui.RbesInstrument;
import app.renlero.ui.RbesColumns;
import app.renlero.ui.RbesEvent;
import app.renlero.ui.RbesInstrumentsColumns;
import app.renlero.ui.RbesLinkedEventsColumns;
import app.renlero.ui.RbesLinkedEvent;

import state.FetchState;

import android.app.PendingIntent;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;

import androidx.work.WorkerParameters;

import com.calnovik.spaceweatherreporter.ReporterApplication;
import com.calnovik.spaceweatherreporter.ReporterMainActivity;
import com.calnovik.spaceweatherreporter.ReporterWorker;

import prefs.PreferenceNames;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Worker whose constructor sets the report type, intent action and endpoint; its overridden hooks
 * share rbeRecords with the inherited responseArray and context.
 */
public class RbesWorker extends ReporterWorker {

    /**
     * Raw list whose elements getNewCount casts to RbesEvent; null until hasNewData sees a
     * non-empty response, and replaced with a fresh list on each such call rather than appended
     * to.
     */
    public ArrayList rbeRecords = null;

    public RbesWorker(Context context, WorkerParameters parameters) {
        super(context, parameters);
        // Report type, worker intent action and the API endpoint for the RBE reports
        type = 14;
        intentAction = "com.calnovik.spaceweatherreporter.rbes.WORKER_INTENT";
        baseUrl = "https://api.nasa.gov/DONKI/RBE";
    }

    /**
     * Builds an RbesEvent from rbeID and eventTime, then appends one link per linkedEvents
     * activityID and one instrument per instruments id/displayName pair. Either list stays null
     * when its JSON array is absent or empty. A JSONException ends parsing: the event is returned
     * with whatever lists were filled so far, or null if the exception came before the event was
     * constructed.
     */
    public static RbesEvent parseRbe(final JSONObject rbeRecord) {
        RbesEvent rbe = null;
        try {
            String rbeId = getString(rbeRecord, "rbeID");
            String time = getString(rbeRecord, "eventTime");
            rbe = new RbesEvent(0L, false, rbeId,
                    time);
            // Loop through the linked events and instruments
            JSONArray linkedEvents = getJsonArray(rbeRecord, "linkedEvents");
            if (linkedEvents != null) {
                for (int lk = 0; lk < linkedEvents.length(); lk++) {
                    // Parse out the link record
                    String activityId = getString(linkedEvents.getJSONObject(lk), "activityID");
                    // Save the link
                    RbesLinkedEvent entry = new RbesLinkedEvent(activityId);
                    // Lists are created lazily, so an event without links keeps linkedEvents null;
                    // getNewCount reads null as zero links.
                    if (rbe.linkedEvents == null) {
                        rbe.linkedEvents = new ArrayList<>();
                    }
                    rbe.linkedEvents.add(entry);
                }
            }
            JSONArray instruments = getJsonArray(rbeRecord, "instruments");
            if (instruments != null) {
                for (int in = 0; in < instruments.length(); in++) {
                    // A non-object element makes getJSONObject throw JSONException, which stops
                    // parsing with the instruments read so far.
                    JSONObject instrument = instruments.getJSONObject(in);
                    // Save the instrument
                    String instrumentId = getString(instrument, "id");
                    String displayName = getString(instrument, "displayName");
                    RbesInstrument instrumentHolder = new RbesInstrument(
                            instrumentId, displayName);
                    if (rbe.instruments == null) {
                        rbe.instruments = new ArrayList<>();
                    }
                    rbe.instruments.add(instrumentHolder);
                }
            }
        } catch (JSONException jex) {
            // Return what was parsed so far
        }
        return rbe;
    }

    /**
     * Looks up the retry count as a string preference in the app's named preferences file, keyed
     * by a string resource. With no application context, no resources or no stored value it
     * returns 3. The stored text goes through Integer.parseInt, so a non-numeric value throws
     * NumberFormatException instead of falling back.
     */
    @Override
    public final int getRetryLimit() {
        Context context = ReporterApplication.appContext;
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(PreferenceNames.getPreferencesName(
                    context), Context.MODE_PRIVATE);
            Resources res = context.getResources();
            if (prefs != null && res != null) {
                // Try for the preference entry
                String fetchPref = prefs.getString(res.getString(2131689693), null);
                if (fetchPref != null) {
                    // Make the value from the string
                    return Integer.parseInt(fetchPref);
                }
            }
        }
        // Fallback when no preference could be read.
        return 3;
    }

    /**
     * Same lookup as getRetryLimit with a different resource key, falling back to 30 days.
     */
    @Override
    public final int getRetentionDays() {
        Context context = ReporterApplication.appContext;
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(PreferenceNames.getPreferencesName(
                    context), Context.MODE_PRIVATE);
            Resources res = context.getResources();
            if (prefs != null && res != null) {
                // Try for the preference entry
                String fetchPref = prefs.getString(res.getString(2131689699), null);
                if (fetchPref != null) {
                    // Make the value from the string
                    return Integer.parseInt(fetchPref);
                }
            }
        }
        return 30;
    }

    /**
     * The very first call creates the "RbesWorker" fetch state stamped with the current time and
     * returns true. Later calls return true only once fetchIntervalHrs hours have passed since the
     * stored stamp. If the state exists but getFetchState returns null, the result is false.
     */
    @Override
    public final boolean isAllowed(final int fetchIntervalHrs) {
        // Current time
        long current = now();
        boolean due = true;
        // Check if the first fetch has been done
        if (hasFetchState("RbesWorker")) {
            due = false;
            FetchState status = getFetchState("RbesWorker");
            if (status != null) {
                // Check if it's time for a fetch
                long timePassed = current - status.time;
                // Hours are widened to long before converting to milliseconds; for example 6 h
                // gives 6*60*60*1000 = 21,600,000 ms. In int arithmetic the product would overflow
                // above about 596 hours.
                if (timePassed >= ((long) fetchIntervalHrs * 60 * 60 * 1000)) {
                    due = true;
                    // Update the last fetched time
                    status.time = current;
                    updateFetchState(status);
                }
            }
        } else {
            createFetchState("RbesWorker", current);
        }
        return due;
    }

    /**
     * Returns how many parsed events were fully stored. An event counts only when its row insert
     * yields a positive id and both child batches succeed. An event with no instruments and no
     * links counts as soon as its row is inserted. An already stored event is skipped and not
     * counted.
     */
    @Override
    public final int getNewCount() {
        Context context = this.context;
        int stored = 0;
        if (rbeRecords != null) {
            int rbes = rbeRecords.size();
            if (rbes > 0) {
                // Save all the RBEs in the database
                for (int e = 0; e < rbes; e++) {
                    RbesEvent rbe = (RbesEvent) rbeRecords.get(e);
                    // The alias lets getColumnIndex("count") find the aggregate; the query counts
                    // rows whose rbes_rbeid equals this event's id.
                    String[] projection = new String[]{"count(*) AS count"};
                    String where = "rbes_rbeid=?";
                    String[] selection = new String[]{rbe.rbeId};
                    ContentResolver resolver = context.getContentResolver();
                    Cursor recordCursor = resolver.query(
                            RbesColumns.CONTENT_URI,
                            projection, where, selection, null);
                    int rows = 0;
                    if (recordCursor != null) {
                        // Read the number of records
                        final String count = "count";
                        // A null cursor, no row or no count column leaves rows at 0, which treats
                        // the event as new.
                        if (recordCursor.moveToNext()) {
                            int columnIndex = recordCursor.getColumnIndex(count);
                            if (columnIndex >= 0) {
                                rows = recordCursor.getInt(columnIndex);
                            }
                        }
                        recordCursor.close();
                    }
                    // Any existing row skips the event, so fetching the same window again adds
                    // nothing and returns 0 for it.
                    if (rows <= 0) {
                        // Add the event
                        ContentValues values = new ContentValues();
                        // The read flag is stored as the integer 1 or 0.
                        values.put("rbes_read", rbe.read ? 1 : 0);
                        values.put("rbes_rbeid", rbe.rbeId);
                        values.put("rbes_eventtime", rbe.eventTime);
                        Uri reportUri = context.getContentResolver().insert(
                                RbesColumns.CONTENT_URI, values);
                        long id = -1;
                        // Get the row id from the URI
                        if (reportUri != null) {
                            // The provider's returned URI ends in the new row id; a null URI or a
                            // non-positive id skips the child rows and the event is not counted.
                            id = ContentUris.parseId(reportUri);
                        }
                        if (id > 0) {
                            boolean instOk = true;
                            try {
                                // Add the instruments
                                ArrayList<ContentProviderOperation> operations =
                                        new ArrayList<>();
                                // A null instruments list gives zero iterations and an empty
                                // batch, which leaves instOk true.
                                int instruments = rbe.instruments == null ? 0 : rbe.instruments.size();
                                for (int i = 0; i < instruments; i++) {
                                    RbesInstrument instrument = null;
                                    if (rbe.instruments != null && i >= 0 && i < rbe.instruments.size()) {
                                        instrument = (RbesInstrument) rbe.instruments.get(i);
                                    }
                                    if (instrument != null) {
                                        // Insert the value
                                        ContentProviderOperation.Builder builder =
                                                ContentProviderOperation.newInsert(
                                                RbesInstrumentsColumns.CONTENT_URI);
                                        builder.withValue(
                                                "rbesi_parentid",
                                                id);
                                        builder.withValue(
                                                "rbesi_instrumentid",
                                                instrument.instrumentId);
                                        builder.withValue(
                                                "rbesi_displayname",
                                                instrument.displayName);
                                        operations.add(builder.build());
                                    }
                                }
                                // Write out the instruments
                                if (operations.size() > 0) {
                                    // Run batch write of values
                                    ContentProviderResult[] result =
                                            context.getContentResolver().applyBatch(
                                            "com.calnovik.spaceweatherreporter.rbes.RbesProvider", operations);
                                    int inserted = 0;

                                    // Only results whose URI ends in a positive id are counted.
                                    // instOk turns false only when none do, so one good insert out
                                    // of several is enough to continue.
                                    for (ContentProviderResult entryResult : result) {
                                        // Result should have a URI of the inserted row.
                                        if (entryResult.uri != null) {
                                            // Check for record id
                                            long insertId = ContentUris.parseId(
                                                    entryResult.uri);
                                            if (insertId > 0) {
                                                inserted++;
                                            }
                                        }
                                    }
                                    if (inserted <= 0) {
                                        instOk = false;
                                    }
                                }
                            } catch (RemoteException | OperationApplicationException ex) {
                                instOk = false;
                            }
                            // Links are written only after the instrument step passed; otherwise
                            // the event is not counted and its links are not written.
                            if (instOk) {
                                boolean trackOk = true;
                                try {
                                    // Add the links
                                    ArrayList<ContentProviderOperation> operations =
                                            new ArrayList<>();
                                    int links = rbe.linkedEvents == null ? 0 : rbe.linkedEvents.size();
                                    for (int i = 0; i < links; i++) {
                                        RbesLinkedEvent entry = rbe.getEntry(i);
                                        // A null entry is left out of the batch.
                                        if (entry != null) {
                                            // Insert the value
                                            ContentProviderOperation.Builder builder =
                                                    ContentProviderOperation.newInsert(
                                                            RbesLinkedEventsColumns.CONTENT_URI);
                                            builder.withValue(
                                                    "rbesle_parentid",
                                                    id);
                                            builder.withValue(
                                                    "rbesle_activityid",
                                                    entry.activityId);
                                            operations.add(builder.build());
                                        }
                                    }
                                    // Write out the links
                                    if (operations.size() > 0) {
                                        // Run batch write of values
                                        ContentProviderResult[] result =
                                                context.getContentResolver().applyBatch(
                                                        "com.calnovik.spaceweatherreporter.rbes.RbesProvider",
                                                        operations);
                                        int inserted = 0;

                                        // Same rule as for instruments: the link step fails only
                                        // if no result carries a positive row id, or if the batch
                                        // throws.
                                        for (ContentProviderResult entryResult : result) {
                                            // Result should have a URI of the inserted row.
                                            if (entryResult.uri != null) {
                                                // Check for record id
                                                long insertId = ContentUris.parseId(
                                                        entryResult.uri);
                                                if (insertId > 0) {
                                                    inserted++;
                                                }
                                            }
                                        }
                                        if (inserted <= 0) {
                                            trackOk = false;
                                        }
                                    }
                                } catch (RemoteException | OperationApplicationException ex) {
                                    trackOk = false;
                                }
                                // stored rises only when the instrument step and the link step
                                // both passed for this event.
                                if (trackOk) {
                                    stored++;
                                }
                            }
                        }
                    }
                }
            }
        }
        return stored;
    }

    /**
     * Returns true when responseArray holds at least one element. A null or empty array returns
     * false and leaves any earlier rbeRecords untouched. If a JSONException occurs partway
     * through, the method still returns true, and rbeRecords keeps the events parsed before the
     * exception.
     */
    @Override
    public final boolean hasNewData() {
        boolean parsed = false;
        try {
            if (responseArray != null) {
                if (responseArray.length() > 0) {
                    // Set before the loop, so an exception inside it leaves the result true.
                    parsed = true;
                    // Loop through the records and parse each one
                    rbeRecords = new ArrayList<>();
                    for (int i = 0; i < responseArray.length(); i++) {
                        // Parse the record
                        JSONObject rbeRecord = responseArray.getJSONObject(i);
                        // Get the details
                        RbesEvent rbe = parseRbe(rbeRecord);
                        // Record the parsed RBE
                        if (rbeRecords.add(rbe) == false) {
                            // Failed to parse record
                            parsed = false;
                        }
                    }
                }

            }
        } catch (JSONException jex) {
            // Return the state reached so far
        }
        return parsed;
    }

    /**
     * Posts nothing when the app is visible in a debug build or when notifications are disabled.
     * Otherwise it posts one auto-cancelling notification; tapping it opens ReporterMainActivity
     * in a fresh task with the extras id, new (the count) and type.
     */
    @Override
    public final void showNotification(int newReports) {
        // Show a notification for new radiation belt enhancements
        if (isAppVisible() && ReporterApplication.debug) {
            // No notification in this case
        } else if (notificationsEnabled()) {
            // Create a pending intent to open the activity
            Intent intent = new Intent(context, ReporterMainActivity.class);
            // NEW_TASK together with CLEAR_TASK replaces any existing task of the activity, so the
            // tap always starts from a fresh activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Add the id and count
            intent.putExtra("id", 123454321);
            intent.putExtra("new", newReports);
            intent.putExtra("type", type);
            // The activity request code
            final int requestCode = type;
            // FLAG_UPDATE_CURRENT rewrites the extras of an existing matching PendingIntent so the
            // latest count is delivered. FLAG_IMMUTABLE exists only from API 23, hence the version
            // check.
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flags |= PendingIntent.FLAG_IMMUTABLE;
            }
            PendingIntent activityIntent = PendingIntent.getActivity(context, requestCode,
                    intent, flags);
            // Create the large icon.
            Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(),
                    2131230857);
            // Now build the notification and post it
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "SpaceWeatherReporter");
            builder.setSmallIcon(2131230839);
            builder.setLargeIcon(largeIcon);
            builder.setContentTitle(context.getResources().getString(2131689701));
            // The text is a resource string followed by " : " and the count, for example "... :
            // 4".
            builder.setContentText(context.getResources().getString(2131689696)
                    + " : " + newReports);
            builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            builder.setAutoCancel(true);
            builder.setGroup("com.calnovik.spaceweatherreporter");
            builder.setContentIntent(activityIntent);
            NotificationManagerCompat poster = NotificationManagerCompat.from(context);
            // The notification id is also the report type, so a later call replaces this report
            // type's earlier notification instead of adding another.
            poster.notify(type, builder.build());
        }
    }

}
