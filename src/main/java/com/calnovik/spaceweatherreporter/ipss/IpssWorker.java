/*
 * Turns the JSON event array in the inherited responseArray, fetched from the DONKI IPS endpoint,
 * into rows of the IPSS provider, then posts a notification with a count. hasNewData parses the
 * array into the events list through parseEvent. getNewCount then stores each event whose activity
 * id is not yet in the table, together with its instruments in one batch, and returns how many
 * events were stored. getNewCount finds nothing to do until hasNewData has filled events.
 * isAllowed gates runs by the hours elapsed since the last recorded fetch, and the two preference
 * getters read user-set numbers with fixed defaults.
 */
package com.calnovik.spaceweatherreporter.ipss;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.ipss.IpssInstrument;
import app.ipss.IpssEvent;
import app.ipss.IpssInstrumentTable;
import app.ipss.IpssTable;

import state.FetchState;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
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

import com.calnovik.spaceweatherreporter.R;
import com.calnovik.spaceweatherreporter.ReporterApplication;
import com.calnovik.spaceweatherreporter.ReporterMainActivity;
import com.calnovik.spaceweatherreporter.ReporterWorker;

import prefs.PreferenceNames;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IpssWorker extends ReporterWorker {

    /**
     * Holds IpssEvent objects. It stays null until hasNewData sees a non-empty response, and an
     * entry is null when parseEvent failed for that element.
     */
    public ArrayList events = null;

    public IpssWorker(Context context, WorkerParameters params) {
        super(context, params);

        // This value is reused as the notification id, as the PendingIntent request code and as
        // the "type" extra in showNotification.
        type = 10;
        intentAction = "com.calnovik.spaceweatherreporter.ipss.WORKER_INTENT";
        baseUrl = "https://api.nasa.gov/DONKI/IPS";
    }

    public static IpssEvent parseEvent(JSONObject jsonEvent) {
        // Returns null if a JSONException is thrown before the event is constructed. If the
        // exception comes while reading instruments, it returns the event with the instruments
        // read so far.
        IpssEvent event = null;

        try {
            String catalog = getString(jsonEvent, "catalog");
            String activityid = getString(jsonEvent, "activityID");
            String location = getString(jsonEvent, "location");
            String eventtime = getString(jsonEvent, "eventTime");
            event = new IpssEvent(0L, false, catalog, activityid, location, eventtime);
            JSONArray jsonArray = getJsonArray(jsonEvent, "instruments");

            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject instrument = jsonArray.getJSONObject(i);
                    String instrumentid = getString(instrument, "id");
                    String display = getString(instrument, "displayName");
                    IpssInstrument instrumentdata = new IpssInstrument(instrumentid, display);
                    // The list is created on the first instrument only if it is still null, so an
                    // absent or empty "instruments" array leaves the field as the constructor set
                    // it.
                    if (event.instruments == null) event.instruments = new ArrayList();
                    event.instruments.add(instrumentdata);
                }
            }
        }
        catch (JSONException e) {

            if (ReporterApplication.debug) {
            }
        }
        return event;
    }

    @Override
    public final boolean isAllowed(int initialDelay) {

        if (hasFetchState("IpssWorker")) {
            FetchState prevState = getFetchState("IpssWorker");
            if (prevState != null) {
                long logTimeMillis = now();
                long diff = logTimeMillis - prevState.time;
                // Converts hours to milliseconds. For example, 3 gives 3 * 1000 * 60 * 60 =
                // 10,800,000 ms.
                long delayMillis = (long) initialDelay * (long) 1000 * (long) 60 * (long) 60;  // Initial delay in hours
                if (diff >= delayMillis) {  // Allow moving ahead
                    // The stored time advances only when a run is allowed, so refused calls keep
                    // measuring from the last allowed run.
                    prevState.time = logTimeMillis;
                    updateFetchState(prevState);
                    return true;
                }
            }
            // Also reached when a state is recorded under this name but cannot be read back, so
            // the run is refused.
            return false;
        }

        // The first run ever has no state yet. It records the current time and is allowed
        // immediately.
        createFetchState("IpssWorker", now());
        return true;
    }

    @Override
    public final int getRetryLimit() {
        // Defaults to 3 unless the preference under reporter_ipss_interval_key holds a value. That
        // value is stored as a string, and Integer.parseInt throws NumberFormatException if it is
        // not numeric.
        int interval = 3;
        Context appContext = ReporterApplication.appContext;

        if (appContext != null) {
            SharedPreferences prefs = appContext.getSharedPreferences(PreferenceNames.getPreferencesName(appContext), Context.MODE_PRIVATE);
            Resources res = appContext.getResources();

            if (prefs != null && res != null) {
                final String key = res.getString(R.string.reporter_ipss_interval_key);
                String keyvalue = prefs.getString(key, null);
                if (keyvalue != null) {
                    interval = Integer.parseInt(keyvalue);
                }
            }
        }
        return interval;
    }

    @Override
    public final int getRetentionDays() {
        // Defaults to 30, overridden by the string stored under reporter_ipss_interval_max_key and
        // parsed the same way.
        int interval = 30;
        Context appContext = ReporterApplication.appContext;

        if (appContext != null) {
            SharedPreferences prefs = appContext.getSharedPreferences(PreferenceNames.getPreferencesName(appContext), Context.MODE_PRIVATE);
            Resources res = appContext.getResources();

            if (prefs != null && res != null) {
                final String key = res.getString(R.string.reporter_ipss_interval_max_key);
                String keyvalue = prefs.getString(key, null);
                if (keyvalue != null) {
                    interval = Integer.parseInt(keyvalue);
                }
            }
        }
        return interval;
    }

    @Override
    public final int getNewCount() {
        int successCount = 0;

        Context appContext = this.context;
        if (events != null) {
            int size = events.size();
            if (size > 0) {

                for (int i = 0; i < size; i++) {

                    boolean exists = false;
                    IpssEvent event = (IpssEvent) events.get(i);

                    // Counts existing rows with this activity id, so an event already stored is
                    // skipped. Running twice on the same response therefore stores each event
                    // once, and the second run returns 0.
                    Cursor cursor = appContext.getContentResolver().query(IpssTable.CONTENT_URI,
                            new String[] {"count(*) AS count"},
                            "ipss_activityid=?",
                            new String[]{event.activityId},
                            null);

                    if (cursor != null) {
                        if (cursor.moveToNext()) {
                            // getColumnIndex returns -1 when the column is missing, so the index
                            // is checked before reading.
                            int index = cursor.getColumnIndex("count");
                            if (index >= 0) {
                                if (cursor.getInt(index) > 0) {
                                    exists = true;
                                }
                            }
                        }
                        cursor.close();
                    }

                    if (!exists) {  // Save to database

                        ContentValues values = new ContentValues();
                        values.put("ipss_read", Integer.valueOf(event.read ? 1 : 0));
                        values.put("ipss_catalog", event.catalog);
                        values.put("ipss_activityid", event.activityId);
                        values.put("ipss_location", event.location);
                        values.put("ipss_eventtime", event.eventTime);
                        Uri insertedUri = appContext.getContentResolver().insert(IpssTable.CONTENT_URI, values);
                        // The provider returns an id of -1 when the insert fails, so this check
                        // skips the instruments and leaves the event uncounted.
                        long parentId = insertedUri != null ? ContentUris.parseId(insertedUri) : -1;
                        if (parentId > 0) {
                            boolean subInserted = false;

                            try {
                                ArrayList<ContentProviderOperation> operations = new ArrayList<>();
                                int index = 0;
                                // The bound is recomputed on every pass. A null instruments list
                                // gives 0 passes and an empty batch.
                                while (index < (event.instruments != null ? event.instruments.size() : 0)) {

                                    IpssInstrument holder = null;
                                    if (event.instruments != null && index >= 0 && index < event.instruments.size()) {
                                        holder = (IpssInstrument) event.instruments.get(index);
                                    }

                                    if (holder != null) {
                                        // Each instrument row is tied to its event through
                                        // ipssi_parentid, which holds the row id just returned for
                                        // the event.
                                        ContentProviderOperation operation = ContentProviderOperation
                                                .newInsert(IpssInstrumentTable.CONTENT_URI)
                                                .withValue("ipssi_parentid", parentId)
                                                .withValue("ipssi_instrumentid", holder.instrumentId)
                                                .withValue("ipssi_displayname", holder.displayName)
                                                .build();
                                        operations.add(operation);
                                    }
                                    index++;
                                }

                                if (operations.size() > 0) {
                                    // The authority matches the provider's, so all instrument
                                    // inserts run in one provider transaction.
                                    ContentProviderResult[] results = appContext.getContentResolver().applyBatch("com.calnovik.spaceweatherreporter.ipss.IpssProvider", operations);
                                    int proxyCount = 0;
                                    // One instrument row with a positive id is enough to count the
                                    // event. For example, with 3 instruments where one returns -1,
                                    // proxyCount is 2 and the event is counted.
                                    for (ContentProviderResult result : results) {
                                        Uri uri = result.uri;
                                        if (uri != null) {
                                            long result_id = ContentUris.parseId(uri);
                                            if (result_id > 0) proxyCount++;
                                        }
                                    }
                                    if (proxyCount > 0) {
                                        subInserted = true;
                                    }
                                } else {
                                    // An event without instruments counts as stored
                                    subInserted = true;
                                }
                            }
                            catch (RemoteException | OperationApplicationException e) {

                                if (ReporterApplication.debug) {
                                }
                            }

                            // Counts stored events, not instrument rows.
                            if (subInserted) successCount++;
                        }
                    }
                }
            }
        }
        return successCount;
    }

    @Override
    public final boolean hasNewData() {
        boolean parsed = false;

        try {
            if (responseArray != null && responseArray.length() > 0) {
                parsed = true;
                // Replaced on every non-empty response, so events from an earlier run are not
                // stored again.
                events = new ArrayList();

                for (int i = 0; i < responseArray.length(); i++) {
                    // getJSONObject throws if an element is not an object. The catch then leaves
                    // parsed true, with events holding only the elements read before it.
                    final JSONObject jsonEvent = responseArray.getJSONObject(i);
                    IpssEvent event = parseEvent(jsonEvent);

                    if (!events.add(event)) {
                        parsed = false;
                    }
                }
            }
        }
        catch (JSONException e) {
            if (ReporterApplication.debug) {
            }
        }
        return parsed;
    }

    @Override
    public final void showNotification(int eventCount) {
        boolean appVisible = isAppVisible();
        // Suppressed only while the app is visible in debug mode
        if ((!appVisible || !ReporterApplication.debug) && notificationsEnabled()) {

            Intent resultIntent = new Intent(context, ReporterMainActivity.class);
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            resultIntent.putExtra("id", 123454321);
            resultIntent.putExtra("new", eventCount);
            resultIntent.putExtra("type", type);
            // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
            // request code, so opening the notification carries the latest count. Android 12 and
            // later require each PendingIntent to declare its mutability, which FLAG_IMMUTABLE
            // does from API 23 on.
            int pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                pendingFlags = pendingFlags | PendingIntent.FLAG_IMMUTABLE;
            }
            PendingIntent resultPIntent = PendingIntent.getActivity(context, type, resultIntent, pendingFlags);

            Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo128);

            final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "SpaceWeatherReporter");
            builder.setSmallIcon(R.drawable.notification);
            builder.setLargeIcon(icon);
            builder.setContentTitle(context.getResources().getString(R.string.notify_ipss_title));
            builder.setContentText(context.getResources().getString(R.string.notify_story_text) + " : " + String.valueOf(eventCount));
            builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            builder.setAutoCancel(true);
            builder.setGroup("com.calnovik.spaceweatherreporter");
            builder.setContentIntent(resultPIntent);

            final NotificationManagerCompat poster = NotificationManagerCompat.from(context);
            // Posting under the fixed id type replaces any earlier IPSS notification instead of
            // adding a second one.
            poster.notify(type, builder.build());
        }
    }
}
