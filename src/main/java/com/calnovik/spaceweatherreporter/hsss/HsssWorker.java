/*
 * Background job for the DONKI HSS feed: it turns the JSON array in responseArray into HsssRecord
 * objects and stores each new one, with its instruments and linked events, through HsssProvider.
 * hasNewData fills the events list, and getNewCount reads that list, so getNewCount finds nothing
 * to save until hasNewData has run on a non-empty response. A record counts as new only when its
 * hssID is not yet stored and its own row, its instrument batch and its linked-event batch all
 * succeed. isAllowed throttles runs through a saved fetch timestamp. The retention and look-back
 * settings come from shared preferences and fall back to 30 and 3, and showNotification posts the
 * count under the worker type as its id.
 */
package com.calnovik.spaceweatherreporter.hsss;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.hsss.HsssInstrument;
import database.HsssInstrumentTable;
import app.hsss.HsssLinkedEvent;
import database.HsssLinkedEventTable;
import app.hsss.HsssRecord;
import database.HsssTable;

import state.FetchState;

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

/**
 * The events field holds one HsssRecord per element of the response. It stays null until
 * hasNewData sees a non-empty response, and each later non-empty response replaces it.
 */
public class HsssWorker extends ReporterWorker {

    //  array to hold the events
    public ArrayList events = null;

    public HsssWorker(Context context, WorkerParameters parameters) {
        super(context, parameters);
        //  set fields
        type = 11;
        intentAction = "com.calnovik.spaceweatherreporter.hsss.WORKER_INTENT";
        //  set fields
        baseUrl = "https://api.nasa.gov/DONKI/HSS";
    }

    @Override
    public final int getRetentionDays() {
        // Used when there is no application context, the preferences or resources are missing, or
        // the setting was never saved.
        int daysToRetain = 30;
        //  get app preferences
        Context appContext = ReporterApplication.appContext;
        if(appContext != null)
        {
            String packageName = PreferenceNames.getPreferencesName(appContext);
            SharedPreferences appPreferences = appContext.getSharedPreferences(packageName,Context.MODE_PRIVATE);
            Resources resources = appContext.getResources();
            //  validate preferences
            if( (appPreferences != null) && (resources != null))
            {
                String key = resources.getString(R.string.preference_summary_retain_hsss_events);
                //  retrieve setting
                String setting = appPreferences.getString(key,null);
                //  validate result
                if (setting != null)
                {
                    // The setting is stored as a string, so it is parsed here; for example "14"
                    // yields 14 days.
                    daysToRetain = Integer.parseInt(setting);
                }
            }
        }
        return daysToRetain;
    }

    @Override
    public final boolean isAllowed(int hours) {
        // Identifies this worker's fetch-state record, kept apart from other workers' records.
        String saveKey = "HsssWorker";
        // On the first run there is no saved state, so the else branch records the current time
        // and allows the fetch at once.
        if (hasFetchState(saveKey)) {
            FetchState state = getFetchState(saveKey);
            if (state != null) {
                long timestamp = now();
                long elapsed = timestamp - state.time;
                // Converts hours to milliseconds; for example 6 hours gives 6 × 3600 × 1000 =
                // 21,600,000 ms.
                long interval = (long) hours * 60L * 60L * 1000L;
                if (elapsed >= interval) {
                    // The saved time moves forward only when a fetch is allowed, so the interval
                    // is measured from the last allowed run, not from the last check.
                    state.time = timestamp;
                    updateFetchState(state);
                    return true;
                }
            }
        }
        else
        {
            createFetchState(saveKey, now());
            return true;
        }

        // Reached when the interval has not yet passed or the saved state could not be loaded.
        return false;
    }

    public static HsssRecord parseHssEvent(JSONObject object)
        //  parse a json object into an event record
    {
        // Stays null if a JSONException is thrown before the record is built; once built, whatever
        // was parsed before any exception is returned.
        HsssRecord record = null;
        try {
            //  get values we need to check
            String hssID = ReporterWorker.getString(object, "hssID");
            String eventTime = ReporterWorker.getString(object, "eventTime");
            //  create a new record
            record = new HsssRecord(0, false, hssID, eventTime);
            //  check for linked events
            JSONArray linkedEventArray = ReporterWorker.getJsonArray(object, "linkedEvents");
            // The linked-event and instrument lists are created only when the first entry is
            // added, so a record with no entries keeps null lists, which getNewCount treats as
            // zero.
            if (linkedEventArray != null) {
                for (int index = 0; index < linkedEventArray.length(); index++) {
                    JSONObject linkedEventObject = linkedEventArray.getJSONObject(index);
                    String activityId = ReporterWorker.getString(linkedEventObject, "activityID");
                    HsssLinkedEvent linkedEvent = new HsssLinkedEvent(activityId);
                    if (record.linkedEvents == null) {
                        record.linkedEvents = new ArrayList<>();
                    }
                    record.linkedEvents.add(linkedEvent);
                }
            }
            //  check for instruments
            JSONArray instrumentArray = ReporterWorker.getJsonArray(object, "instruments");
            if (instrumentArray != null) {
                for (int index = 0; index < instrumentArray.length(); index++) {
                    JSONObject instrumentObject = instrumentArray.getJSONObject(index);
                    // Each instrument keeps both its id and its display name; both are later
                    // written into the instrument table.
                    String instrumentId = ReporterWorker.getString(instrumentObject, "id");
                    String displayName = ReporterWorker.getString(instrumentObject, "displayName");
                    HsssInstrument instrument = new HsssInstrument(instrumentId, displayName);
                    if (record.instruments == null) {
                        record.instruments = new ArrayList<>();
                    }
                    record.instruments.add(instrument);
                }
            }
        }
        catch(JSONException e)
        {
            //  return whatever was parsed so far
        }
        return record;
    }

    @Override
    public final boolean hasNewData() {
        boolean status = false;
        try {
            // A null or empty response returns false and leaves events as it was.
            if (responseArray != null && responseArray.length() > 0) {
                status = true;
                events = new ArrayList<>();
                for (int index = 0; index < responseArray.length(); index++) {
                    JSONObject rowObject = responseArray.getJSONObject(index);
                    // Each element is parsed on its own; if getJSONObject throws partway through,
                    // status stays true and events keeps the records parsed so far.
                    boolean success = events.add(HsssWorker.parseHssEvent(rowObject));
                    if (!success) {
                        status = false;
                    }
                }
            }
        } catch (JSONException e) {
            //  keep the status reached so far
        }
        return status;
    }

    @Override
    public final int getRetryLimit() {
        // Used when preferences, resources or the saved look-back setting are unavailable.
        int daysToLookBack = 3;
        //  get app preferences
        Context appContext = ReporterApplication.appContext;
        if(appContext != null)
        {
            String packageName = PreferenceNames.getPreferencesName(appContext);
            SharedPreferences appPreferences = appContext.getSharedPreferences(packageName,Context.MODE_PRIVATE);
            Resources resources = appContext.getResources();
            //  validate preferences
            if( (appPreferences != null) && (resources != null))
            {
                String key = resources.getString(R.string.preference_summary_hsss_lookback);
                //  retrieve setting
                String setting = appPreferences.getString(key,null);
                //  validate result
                if (setting != null)
                {
                    // Parsed from the stored string in the same way as the retention setting.
                    daysToLookBack = Integer.parseInt(setting);
                }
            }
        }
        return daysToLookBack;
    }

    @Override
    public final void showNotification(int newCount)
        //  display a notification of newly found records
    {
        //  check preferences
        if (isAppVisible() && ReporterApplication.debug) return;
        //  make sure its allowed
        if (!notificationsEnabled()) return;
        //  create required parameters
        int notificationId = 123454321;
        // notificationId only travels as an intent extra; the notification itself is posted under
        // type.
        Context appContext = context;
        //  create an intent to show the main activity when the user taps the notification
        Intent notifyIntent = new Intent(context, ReporterMainActivity.class);
        // Starts the main activity as a new task and clears any existing one, so tapping the
        // notification opens a fresh activity stack.
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        //  add data to the intent
        notifyIntent.putExtra("id", notificationId);
        notifyIntent.putExtra("new", newCount);
        notifyIntent.putExtra("type",this.type);
        //  determine flags for pending intent based on api
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // From Android M on, the PendingIntent is also marked immutable; newer platform versions
        // require an explicit mutability flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        }
        // The type as request code with FLAG_UPDATE_CURRENT reuses this type's PendingIntent each time and
        // replaces its extras with the latest count.
        PendingIntent notifyPendingIntent = PendingIntent.getActivity(context, type, notifyIntent, flags);
        //  create the application icon
        Bitmap appIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        //  build the notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "SpaceWeatherReporter");
        //  set the notification fields
        builder.setSmallIcon(R.drawable.ic_stat_notification);
        builder.setLargeIcon(appIcon);
        builder.setContentTitle(context.getResources().getString(R.string.notification_hsss_timeout));
        String resultCount = context.getResources().getString(R.string.summary_results);
        // Produces text of the form "<summary_results string> : 4" for four new records.
        resultCount = resultCount + " : " + newCount;
        builder.setContentText(resultCount);
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        builder.setAutoCancel(true);
        builder.setGroup("com.calnovik.spaceweatherreporter");
        builder.setContentIntent(notifyPendingIntent);
        //  post the notification
        NotificationManagerCompat poster = NotificationManagerCompat.from(appContext);
        // Posting under the fixed type id replaces this worker's previous notification instead of
        // adding another.
        poster.notify(type, builder.build());
    }

    @Override
    public final int getNewCount()
        //  save parsed event records if new
    {
        // Stays 0 when events is null or empty.
        int saveCount = 0;
        //  get the context
        Context fetchContext = context;
        //  save any new events
        if (events != null) {
            int eventCount = events.size();
            if (eventCount > 0) {
                //  iterate through events, save as necessary
                int newCount = 0;
                for (int index = 0; index < eventCount; index++) {
                    HsssRecord event = (HsssRecord) events.get(index);
                    //  check the database for existence of an event
                    String[] selectionArgs = {event.hssId};
                    boolean exists = false;
                    // Checks for a duplicate by asking the provider for count(*) of rows whose
                    // hsss_hssid equals this event's hssID. The aggregate returns one row, which
                    // moveToNext reaches from its position before the first row.
                    Cursor cursor = fetchContext.getContentResolver().query(
                            HsssTable.contentUri,
                            new String[]{"count(*) AS count"},
                            "hsss_hssid=?",
                            selectionArgs,
                            null);

                    //  read the count from the first row of the result set
                    if (cursor != null)
                        //  exists
                    {
                        //  navigate to the first row in the result set
                        //  this should allow retrieval of the count value
                        if (cursor.moveToNext()) {
                            int column_Index = cursor.getColumnIndex("count");
                            if (column_Index >= 0) {
                                int count = cursor.getInt(column_Index);
                                exists = (count > 0);
                            }
                        }
                        // Closed before any insert so the cursor is released on both paths.
                        cursor.close();  //  don't forget to properly close cursor and ensure memory is freed up
                    }
                    if (!exists)
                        //  does not exist
                    {
                        //  save the event, update log & notification counts
                        ContentValues values = new ContentValues();
                        // The read flag is stored as 1 or 0.
                        values.put("hsss_read", event.isRead ? 1 : 0);
                        values.put("hsss_hssid", event.hssId);
                        values.put("hsss_eventtime", event.eventTime);
                        //  insert the event record
                        Uri resultUri = fetchContext.getContentResolver().insert(HsssTable.contentUri, values);
                        // The provider's insert returns the table URI with the new row id
                        // appended, or -1 on failure; itemId stays -1 if the resolver returns
                        // null.
                        long itemId = -1;
                        if (resultUri != null)
                        //  get event id
                        {
                            itemId = ContentUris.parseId(resultUri);
                        }
                        // Without a positive parent id, the instruments and linked events are
                        // skipped and the event is not counted.
                        if (itemId > 0)
                        //  record stored
                        {
                            //  booleans indicating insert success of instruments and linked events
                            boolean instrumentsInserted = false;
                            boolean linkedEventsInserted = false;
                            //  save any instruments
                            try
                            {
                                //  construct array of insert commands for instruments
                                ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
                                // Null instruments count as zero. An empty list leaves
                                // operationList empty, and the else branch still treats the
                                // instruments as inserted.
                                int instrumentsCount = event.instruments != null ? event.instruments.size() : 0;
                                for (int i = 0; i < instrumentsCount; i++) {
                                    // Each instrument row is tied to its parent through
                                    // hsssi_parentid, set to the stored record's itemId.
                                    HsssInstrument instrument = event.instruments != null && i >= 0 && i < event.instruments.size()
                                            ? (HsssInstrument) event.instruments.get(i) : null;
                                    if (instrument != null) {
                                        //  create the operation, and add to list
                                        ContentProviderOperation.Builder builder =
                                                ContentProviderOperation.newInsert(HsssInstrumentTable.contentUri)
                                                        .withValue("hsssi_parentid", itemId)
                                                        .withValue("hsssi_instrumentid", instrument.instrumentId)
                                                        .withValue("hsssi_displayname", instrument.displayName);
                                        operationList.add(builder.build());
                                    }
                                }
                                //  batch commit any entries resulting from parsing
                                if (operationList.size() > 0) {
                                    //  execute the insert commands
                                    //  this will generate one insert command per instrument
                                    ContentProviderResult[] result = fetchContext.getContentResolver()
                                            .applyBatch("com.calnovik.spaceweatherreporter.hsss.HsssProvider", operationList);
                                    //  process results
                                    int numberInserted = 0; //  if success, then > 0
                                    // The provider runs the whole list in one transaction and
                                    // rolls it all back if any operation throws. The
                                    // RemoteException or OperationApplicationException catch then
                                    // leaves the flag false, while the parent row stays stored.
                                    for (ContentProviderResult insertResult : result) {
                                        Uri uri = insertResult.uri;
                                        if (uri != null && ContentUris.parseId(uri) > 0) {
                                            numberInserted++;
                                        }
                                    }
                                    //  check results
                                    if (numberInserted > 0)  //  inserted
                                    {
                                        // A single positive id is enough; for example three
                                        // instruments with one stored id still set the flag.
                                        instrumentsInserted = true; //  inserted
                                    }
                                }
                                else
                                {
                                    instrumentsInserted = true; //  inserted
                                }
                            }
                            catch(RemoteException | OperationApplicationException e)
                            {
                                //  instruments are treated as not inserted
                            }
                            //  check the result
                            if(instrumentsInserted)
                                //  record stored
                            {
                                //  now try to save any linked events
                                try
                                {
                                    //  construct array of insert commands for linked events
                                    ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
                                    // Linked events are tried only after the instruments succeed,
                                    // so linkedEventsInserted can be true only if
                                    // instrumentsInserted is true.
                                    int linkedEventsCount = event.linkedEvents != null ? event.linkedEvents.size() : 0;
                                    for (int i = 0; i < linkedEventsCount; i++) {
                                        // Entries for which getLinkedEvent returns null are
                                        // skipped rather than inserted.
                                        HsssLinkedEvent linkedEvent = event.getLinkedEvent(i);
                                        if (linkedEvent != null) {
                                            //  create the operation, and add to list
                                            ContentProviderOperation.Builder builder =
                                                    ContentProviderOperation.newInsert(HsssLinkedEventTable.contentUri)
                                                            .withValue("hsssle_parentid", itemId)
                                                            .withValue("hsssle_activityid", linkedEvent.activityId);
                                            operationList.add(builder.build());
                                        }
                                    }
                                    //  batch commit any entries resulting from parsing
                                    if (operationList.size() > 0) {
                                        //  execute the insert commands
                                        //  this will generate one insert command per linked event
                                        ContentProviderResult[] result = fetchContext.getContentResolver()
                                                .applyBatch("com.calnovik.spaceweatherreporter.hsss.HsssProvider", operationList);
                                        //  process results
                                        int numberInserted = 0; //  if success, then > 0
                                        // Success is judged as for instruments: at least one
                                        // result URI must carry a positive id.
                                        for (ContentProviderResult insertResult : result) {
                                            Uri uri = insertResult.uri;
                                            if (uri != null && ContentUris.parseId(uri) > 0) {
                                                numberInserted++;
                                            }
                                        }
                                        //  check results
                                        if (numberInserted > 0)  //  inserted
                                        {
                                            linkedEventsInserted = true;
                                        }
                                    }
                                    else
                                    {
                                        // An event with no linked events still counts as fully
                                        // stored, provided its row and instruments succeeded.
                                        linkedEventsInserted = true;
                                    }
                                }
                                catch(RemoteException | OperationApplicationException e)
                                {
                                    //  linked events are treated as not inserted
                                }
                            }
                            //  check the result
                            if(linkedEventsInserted)
                                //  record stored
                            {
                                //  increment the notification count
                                newCount++;
                            }
                        }
                    }
                }
                // Counts only events whose row, instruments and linked events all succeeded; for
                // example four events with one duplicate and one failed instrument batch give 2.
                saveCount = newCount;
            }
        }
        return saveCount;
    }
}
