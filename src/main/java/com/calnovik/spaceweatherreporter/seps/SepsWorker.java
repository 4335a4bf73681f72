/*
 * Fetches SEP event records from a NASA DONKI web endpoint and stores the new ones through content
 * providers. hasNewData turns the JSON array in responseArray into SepEvent objects held in
 * sepEvents. getNewCount, which must run after it, writes each event not yet stored, along with
 * its instruments and linked activities, and returns how many were fully saved. showNotification
 * then reports that count. isAllowed throttles runs with a fetch-state record keyed "SepsWorker",
 * and the retention and retry limits come from shared preferences with fixed fallbacks.
 */
package com.calnovik.spaceweatherreporter.seps;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.NotificationCompat;

import app.seps.SepInstrument;
import app.seps.SepEvent;
import app.seps.LinkedEvent;
import app.seps.SepsContract;
import app.seps.SepsInstrumentContract;
import app.seps.SepsLinkedEventContract;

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

import com.calnovik.spaceweatherreporter.R;
import com.calnovik.spaceweatherreporter.ReporterApplication;
import com.calnovik.spaceweatherreporter.ReporterMainActivity;
import com.calnovik.spaceweatherreporter.ReporterWorker;

import prefs.PreferenceNames;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SepsWorker extends ReporterWorker {
    /**
     * Rebuilt by hasNewData and read by getNewCount; it stays null until the first parse, so
     * getNewCount returns 0 if called before hasNewData.
     */
    public ArrayList sepEvents = null;

    /**
     * Sets the worker type, intent action and endpoint for the base class; showNotification also
     * uses type as the notification id and as the PendingIntent request code.
     */
    public SepsWorker(Context context, WorkerParameters parameters) {
        super(context, parameters);
        type = 15;
        intentAction = "com.calnovik.spaceweatherreporter.seps.WORKER_INTENT";
        baseUrl = "https://api.nasa.gov/DONKI/SEP";
    }

    // Without a stored access time, one is recorded and the update is due at once
    @Override
    public final boolean isAllowed(int hours) {
        // When a record exists, the run is allowed only once the given number of hours has passed
        // since the stored time. The stored time moves to now only on success, so a refused check
        // never postpones the next one. A record that exists but loads as null always refuses.
        if (hasFetchState("SepsWorker")) {
            FetchState fetchState = getFetchState("SepsWorker");
            if (fetchState != null) {
                long now = ReporterWorker.now();
                // The product is computed in long because of the L suffix, so large hour counts do
                // not overflow int; for hours = 6 the gap must reach 21,600,000 ms.
                if (now - fetchState.time >= hours * 3600000L) {
                    fetchState.time = now;
                    updateFetchState(fetchState);
                    return true;
                }
            }
            return false;
        }
        createFetchState("SepsWorker", ReporterWorker.now());
        return true;
    }

    /**
     * Reads a string preference whose key is a resource string and falls back to 30 when the
     * context, preferences, resources or stored value are missing. A stored value that is not a
     * decimal integer makes Integer.parseInt throw NumberFormatException.
     */
    @Override
    public final int getRetentionDays() {
        Context context = ReporterApplication.appContext;
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(PreferenceNames.getPreferencesName(context), 0);
            Resources resources = context.getResources();
            if (sharedPreferences != null && resources != null) {
                String string = sharedPreferences.getString(resources.getString(2131689711), null);
                if (string != null) {
                    return Integer.parseInt(string);
                }
            }
        }
        return 30;
    }

    /**
     * Same lookup as getRetentionDays with a different key resource, and a fallback of 3.
     */
    @Override
    public final int getRetryLimit() {
        Context context = ReporterApplication.appContext;
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(PreferenceNames.getPreferencesName(context), 0);
            Resources resources = context.getResources();
            if (sharedPreferences != null && resources != null) {
                String string = sharedPreferences.getString(resources.getString(2131689705), null);
                if (string != null) {
                    return Integer.parseInt(string);
                }
            }
        }
        return 3;
    }

    /**
     * Returns true exactly when responseArray holds at least one element. ArrayList.add always
     * returns true, so z stays true through the loop. A JSONException from an element that is not
     * an object also returns true, and sepEvents then keeps only the events parsed before it.
     */
    @Override
    public final boolean hasNewData() {
        boolean z = false;
        try {
            if (this.responseArray == null || this.responseArray.length() <= 0) {
                return false;
            }
            z = true;
            this.sepEvents = new ArrayList();
            int i = 0;
            while (i < this.responseArray.length()) {
                boolean add = this.sepEvents.add(parseSepEvent(this.responseArray.getJSONObject(i))) ? z : false;
                i++;
                z = add;
            }
            return z;
        } catch (JSONException e) {
            boolean debug = ReporterApplication.debug;
            return z;
        }
    }

    /**
     * Builds an unread SepEvent with local id 0 from sepID and eventTime, then appends one
     * LinkedEvent per linkedEvents entry and one SepInstrument per instruments entry. Both lists
     * stay null when those arrays are absent or empty. A JSONException raised after construction
     * returns the partly filled event; one raised while building it returns null.
     */
    public static SepEvent parseSepEvent(JSONObject jsonObject) {
        SepEvent sepEvent = null;
        try {
            sepEvent = new SepEvent(0L, false, getString(jsonObject, "sepID"), getString(jsonObject, "eventTime"));
            JSONArray linkedEvents = getJsonArray(jsonObject, "linkedEvents");
            if (linkedEvents != null) {
                for (int i = 0; i < linkedEvents.length(); i++) {
                    JSONObject linkedObject = linkedEvents.getJSONObject(i);
                    String activityId = getString(linkedObject, "activityID");
                    LinkedEvent linkedEvent = new LinkedEvent(activityId);
                    if (sepEvent.linkedEvents == null) {
                        sepEvent.linkedEvents = new ArrayList();
                    }
                    sepEvent.linkedEvents.add(linkedEvent);
                }
            }
            JSONArray instruments = getJsonArray(jsonObject, "instruments");
            if (instruments != null) {
                for (int i = 0; i < instruments.length(); i++) {
                    JSONObject instrumentObject = instruments.getJSONObject(i);
                    String instrumentId = getString(instrumentObject, "id");
                    String displayName = getString(instrumentObject, "displayName");
                    SepInstrument sepInstrument = new SepInstrument(instrumentId, displayName);
                    if (sepEvent.instruments == null) {
                        sepEvent.instruments = new ArrayList();
                    }
                    sepEvent.instruments.add(sepInstrument);
                }
            }
            return sepEvent;
        } catch (JSONException e) {
            boolean debug = ReporterApplication.debug;
            return sepEvent;
        }
    }

    /**
     * Walks sepEvents in order. Each event whose sepId is not yet stored is inserted as a parent
     * row, then its instruments and linked events are inserted as child rows carrying the parent
     * row id. An event counts only if the parent insert gave a positive id and both child batches
     * are judged saved. Example: three events, the first already stored and the second with a
     * failing instrument batch, give 1.
     */
    @Override
    public final int getNewCount() {
        Context context = this.context;
        int i = 0;
        if (this.sepEvents != null) {
            int size = this.sepEvents.size();
            if (size > 0) {
                for (int index = 0; index < size; index++) {
                    SepEvent sepEvent = (SepEvent) this.sepEvents.get(index);
                    boolean exists = false;
                    ContentResolver contentResolver = context.getContentResolver();
                    Uri uri = SepsContract.CONTENT_URI;
                    String[] projection = new String[1];
                    projection[0] = "count(*) AS count";
                    String[] selectionArgs = new String[1];
                    selectionArgs[0] = sepEvent.sepId;
                    // Counting rows with the same sepId makes an event returned again by a later
                    // fetch a no-op, so it is neither duplicated nor counted twice.
                    Cursor query = contentResolver.query(uri, projection, "seps_sepid=?", selectionArgs, null);
                    if (query != null) {
                        if (query.moveToNext()) {
                            int columnIndex = query.getColumnIndex("count");
                            // A null cursor, an empty cursor, a missing count column or a zero
                            // count all leave exists false, so the event is inserted.
                            if (columnIndex >= 0 && query.getInt(columnIndex) > 0) {
                                exists = true;
                            }
                        }
                        query.close();
                    }
                    if (!exists) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("seps_read", Integer.valueOf(sepEvent.read ? 1 : 0));
                        contentValues.put("seps_sepid", sepEvent.sepId);
                        contentValues.put("seps_eventtime", sepEvent.eventTime);
                        Uri insert = context.getContentResolver().insert(uri, contentValues);
                        // ContentUris.parseId yields -1 when the last path segment is not a
                        // number; a null URI or a non-positive id skips the child inserts and the
                        // event is not counted.
                        long parseId = insert != null ? ContentUris.parseId(insert) : -1;
                        if (parseId > 0) {
                            boolean instrumentsSaved;
                            try {
                                ArrayList arrayList = new ArrayList();
                                int instrumentCount = sepEvent.instruments != null ? sepEvent.instruments.size() : 0;
                                for (int j = 0; j < instrumentCount; j++) {
                                    ContentProviderOperation.Builder builder = null;
                                    SepInstrument sepInstrument = (sepEvent.instruments == null || j < 0 || j >= sepEvent.instruments.size()) ? null : (SepInstrument) sepEvent.instruments.get(j);
                                    if (sepInstrument != null) {
                                        builder = ContentProviderOperation.newInsert(SepsInstrumentContract.CONTENT_URI).withValue("sepsi_parentid", Long.valueOf(parseId)).withValue("sepsi_instrumentid", sepInstrument.instrumentId).withValue("sepsi_displayname", sepInstrument.displayName);
                                    }
                                    if (builder != null) {
                                        arrayList.add(builder.build());
                                    }
                                }
                                // An event with no instruments passes this step. Otherwise the
                                // batch passes if at least one result URI carries a positive id,
                                // so a partly saved batch still passes.
                                instrumentsSaved = true;
                                if (arrayList.size() > 0) {
                                    // The operations are sent to the SepsProvider authority in one
                                    // applyBatch call; a RemoteException or
                                    // OperationApplicationException marks the step as failed.
                                    ContentProviderResult[] applyBatch = context.getContentResolver().applyBatch("com.calnovik.spaceweatherreporter.seps.SepsProvider", arrayList);
                                    int savedCount = 0;
                                    for (ContentProviderResult contentProviderResult : applyBatch) {
                                        if (contentProviderResult.uri != null && ContentUris.parseId(contentProviderResult.uri) > 0) {
                                            savedCount++;
                                        }
                                    }
                                    instrumentsSaved = savedCount > 0;
                                }
                            } catch (RemoteException e) {
                                boolean debug = ReporterApplication.debug;
                                instrumentsSaved = false;
                            } catch (OperationApplicationException e) {
                                boolean debug = ReporterApplication.debug;
                                instrumentsSaved = false;
                            }
                            // The linked-event batch is tried only after the instrument step
                            // passes. If either fails, the parent row and any saved child rows
                            // stay stored, but the event is not counted.
                            if (instrumentsSaved) {
                                boolean linkedSaved = true;
                                try {
                                    ArrayList arrayList2 = new ArrayList();
                                    int linkedCount = sepEvent.linkedEvents != null ? sepEvent.linkedEvents.size() : 0;
                                    for (int j = 0; j < linkedCount; j++) {
                                        LinkedEvent linkedEvent = sepEvent.getLinkedEvent(j);
                                        ContentProviderOperation.Builder builder2 = null;
                                        if (linkedEvent != null) {
                                            builder2 = ContentProviderOperation.newInsert(SepsLinkedEventContract.CONTENT_URI).withValue("sepsle_parentid", Long.valueOf(parseId)).withValue("sepsle_activityid", linkedEvent.activityId);
                                        }
                                        if (builder2 != null) {
                                            arrayList2.add(builder2.build());
                                        }
                                    }
                                    if (arrayList2.size() > 0) {
                                        ContentProviderResult[] applyBatch2 = context.getContentResolver().applyBatch("com.calnovik.spaceweatherreporter.seps.SepsProvider", arrayList2);
                                        int savedLinks = 0;
                                        for (ContentProviderResult contentProviderResult2 : applyBatch2) {
                                            if (contentProviderResult2.uri != null && ContentUris.parseId(contentProviderResult2.uri) > 0) {
                                                savedLinks++;
                                            }
                                        }
                                        // Same rule as for instruments: at least one positive id
                                        // passes, and an event with no linked events keeps
                                        // linkedSaved true.
                                        linkedSaved = savedLinks > 0;
                                    }
                                } catch (RemoteException e) {
                                    boolean debug = ReporterApplication.debug;
                                    linkedSaved = false;
                                } catch (OperationApplicationException e) {
                                    boolean debug = ReporterApplication.debug;
                                    linkedSaved = false;
                                }
                                if (linkedSaved) {
                                    i++;
                                }
                            }
                        }
                    }
                }
            }
        }
        return i;
    }

    /**
     * Posts the count unless the app is both visible and in debug mode, and only when
     * notifications are enabled. Because type is the notification id, a later call replaces this
     * worker's earlier notification instead of adding another.
     */
    @Override
    public final void showNotification(int i) {
        if (!isAppVisible() || !ReporterApplication.debug) {
            if (notificationsEnabled()) {
                Intent intent = new Intent(this.context, ReporterMainActivity.class);
                intent.setFlags(268468224);
                intent.putExtra("id", 123454321);
                intent.putExtra("new", i);
                intent.putExtra("type", type);
                // From API level 23 a second flag bit is combined with the one used on older
                // releases.
                int flags = Build.VERSION.SDK_INT >= 23 ? 67108864 | 134217728 : 134217728;
                PendingIntent pendingIntent = PendingIntent.getActivity(this.context, type, intent, flags);
                Bitmap decodeResource = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.crimson_logo);
                NotificationCompat.Builder entryNotification = new NotificationCompat.Builder(this.context, "SpaceWeatherReporter");
                entryNotification.setSmallIcon(R.drawable.notify);
                entryNotification.setLargeIcon(decodeResource);
                entryNotification.setContentTitle(this.context.getResources().getString(R.string.set_notification_title));
                // The text is the localized string followed by " : " and the count, so a count of
                // 2 ends in " : 2".
                entryNotification.setContentText(this.context.getResources().getString(R.string.set_available) + " : " + i);
                entryNotification.setPriority(NotificationCompat.PRIORITY_DEFAULT);
                entryNotification.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                entryNotification.setAutoCancel(true);
                entryNotification.setGroup("com.calnovik.spaceweatherreporter");
                entryNotification.setContentIntent(pendingIntent);
                NotificationManagerCompat.from(this.context).notify(type, entryNotification.build());
            }
        }
    }
}
