/*
 * Turns the JSON array of events held in responseArray into MpcsEvent objects, stores the ones not
 * seen before through MpcsProvider, and posts a notification with a count. The constructor sets
 * the type, intent action and endpoint that the inherited ReporterWorker logic works with.
 * isAllowed gates runs by a fetch time stored under WORKER_NAME, and getRetryLimit and
 * getRetentionDays read user preferences with fixed fallbacks. hasNewData must run before
 * getNewCount: it fills mpcsEvents, and getNewCount walks that list, inserting each new event and
 * then its instruments and linked events as child rows keyed by the parent row id.
 */
package com.calnovik.spaceweatherreporter.mpcs;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.mpcs.MpcsInstrument;
import app.mpcs.MpcsEvent;
import app.mpcs.MpcsLinkedEvent;
import mpcsdata.MpcsTable;
import mpcsdata.MpcsInstrumentsTable;
import mpcsdata.MpcsLinkedEventsTable;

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

import com.calnovik.spaceweatherreporter.ReporterApplication;
import com.calnovik.spaceweatherreporter.ReporterMainActivity;
import com.calnovik.spaceweatherreporter.ReporterWorker;

import androidx.preference.PreferenceManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MpcsWorker extends ReporterWorker
{
    public MpcsWorker(Context context, WorkerParameters params)
    {
        super(context, params);
        // type also serves as the PendingIntent request code and the notification id in
        // showNotification. A new notification from this worker therefore replaces its earlier
        // one.
        type = 12;
        intentAction = "com.calnovik.spaceweatherreporter.mpcs.WORKER_INTENT";
        baseUrl = "https://api.nasa.gov/DONKI/MPC";
    }

    //---------------------------------------------------------------------------------------------

    @Override
    public final boolean isAllowed(int reportInterval)
    {
        // Fetch state is kept under WORKER_NAME. The first call creates it with the current time
        // and allows the run.
        if(hasFetchState(WORKER_NAME))
        {
            FetchState state = getFetchState(WORKER_NAME);
            if(state != null)
            {
                long now = now();
                // the interval is given in hours
                if((now - state.time) >= (reportInterval * 3600000L))
                {
                    // The time is saved only when a run is allowed, so refused calls do not push
                    // back the next allowed time.
                    state.time = now;
                    updateFetchState(state);
                    return true;
                }
            }
        }
        else
        {
            createFetchState(WORKER_NAME, now());
            return true;
        }
        // Reached when too little time has passed or when getFetchState returned null.
        return false;
    }

    @Override
    public final int getRetryLimit()
    {
        // With no application context or no stored preference, the limit falls back to 3.
        Context context = ReporterApplication.appContext;
        if (context != null)
        {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            Resources resources = context.getResources();
            if (sharedPreferences != null && resources != null)
            {
                // The preference is stored as a string and parsed here. A value that is not a
                // decimal integer makes Integer.parseInt throw NumberFormatException out of this
                // method.
                String value = sharedPreferences.getString(resources.getString(2131689645), null);
                if (value != null)
                {
                    return Integer.parseInt(value);
                }
            }
        }
        return 3;
    }

    @Override
    public final int getRetentionDays()
    {
        // Same lookup as getRetryLimit but with its own preference key. The fallback is 30 days.
        Context context = ReporterApplication.appContext;
        if (context != null)
        {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            Resources resources = context.getResources();
            if (sharedPreferences != null && resources != null)
            {
                String value = sharedPreferences.getString(resources.getString(2131689652), null);
                if (value != null)
                {
                    return Integer.parseInt(value);
                }
            }
        }
        return 30;
    }

    //---------------------------------------------------------------------------------------------

    @Override
    public final boolean hasNewData()
    {
        // A null or empty responseArray returns false and leaves mpcsEvents as the previous call
        // left it.
        boolean result = false;
        try
        {
            if (responseArray != null && responseArray.length() > 0)
            {
                result = true;
                // Each call that has data replaces the list, so getNewCount sees only events from
                // the latest response.
                mpcsEvents = new ArrayList<MpcsEvent>();
                for (int i = 0; i < responseArray.length(); i++)
                {
                    if (!mpcsEvents.add(parseEvent(responseArray.getJSONObject(i))))
                    {
                        result = false;
                    }
                }
            }
        }
        catch(JSONException e)
        {
            // A JSONException from getJSONObject ends the loop. result is still true, and
            // mpcsEvents holds the events added before the failure.
            if(ReporterApplication.debug)
            {

            }
        }
        return result;
    }

    //---------------------------------------------------------------------------------------------

    public static MpcsEvent parseEvent(JSONObject js)
    {
        // If a JSONException is raised before the MpcsEvent is constructed, null is returned. A
        // later exception returns the event with the items parsed up to that point.
        MpcsEvent event = null;
        try
        {
            String mpcsid = getString(js, "mpcID");
            String eventtime = getString(js, "eventTime");
            event = new MpcsEvent(0, false, mpcsid, eventtime);

            JSONArray linked = getJsonArray(js, "linkedEvents");
            if(linked != null)
            {
                for(int i = 0; i < linked.length(); i++)
                {
                    JSONObject item = linked.getJSONObject(i);
                    String activityid = getString(item, "activityID");
                    MpcsLinkedEvent link = new MpcsLinkedEvent(activityid);
                    // The list is created at the first linked item, so an absent or empty
                    // linkedEvents array leaves the field as the MpcsEvent constructor set it.
                    if(event.linkedEvents == null)
                    {
                        event.linkedEvents = new ArrayList<>();
                    }
                    event.linkedEvents.add(link);
                }
            }

            JSONArray instruments = getJsonArray(js, "instruments");
            if(instruments != null)
            {
                for(int i = 0; i < instruments.length(); i++)
                {
                    JSONObject item = instruments.getJSONObject(i);
                    // Each instrument keeps only its id and displayName. Any other keys in the
                    // item are ignored.
                    String instrumentid = getString(item, "id");
                    String displayname = getString(item, "displayName");
                    MpcsInstrument instrument = new MpcsInstrument(instrumentid, displayname);
                    if(event.instruments == null)
                    {
                        event.instruments = new ArrayList<>();
                    }
                    event.instruments.add(instrument);
                }
            }
        }
        catch(JSONException e)
        {
            if(ReporterApplication.debug)
            {

            }
        }
        return event;
    }

    //---------------------------------------------------------------------------------------------

    @Override
    public final int getNewCount()
    {
        // Counts events that were new to the mpcs table and whose parent row and child rows were
        // stored. Known events and failed inserts add nothing.
        int result = 0;
        Context context = this.context;
        // mpcsEvents stays null until hasNewData has found data once. Until then, this method
        // returns 0.
        if (mpcsEvents != null)
        {
            int size = mpcsEvents.size();
            if (size > 0)
            {
                for (int i = 0; i < size; i++)
                {
                    MpcsEvent event = mpcsEvents.get(i);
                    boolean exists = false;

                    String[] args = {event.mpcId};
                    // Tests whether the mpcID already exists by counting mpcs rows with that
                    // mpcs_mpcid, read back through the alias count. Rows inserted earlier in this
                    // loop are visible, so an mpcID that appears twice in one response is stored
                    // and counted once.
                    Cursor cursor = context.getContentResolver().query(MpcsTable.CONTENT_URI, new String[]{"count(*) AS count"}, "mpcs_mpcid=?", args, null);
                    if(cursor != null)
                    {
                        if(cursor.moveToNext())
                        {
                            int j = cursor.getColumnIndex("count");
                            // getColumnIndex returns -1 when the column is absent, so j is checked
                            // before the value is read.
                            if (j >= 0 && cursor.getInt(j) > 0)
                            {
                                exists = true;
                            }
                        }
                        cursor.close();
                    }
                    if (!exists)
                    {
                        ContentValues values = new ContentValues();
                        // The read flag is stored as an integer: 1 for true, 0 for false.
                        int read = (event.read ? 1 : 0);
                        values.put("mpcs_read", read);
                        values.put("mpcs_mpcid", event.mpcId);
                        values.put("mpcs_eventtime", event.eventTime);
                        long parentId = -1;
                        // MpcsProvider.insert returns a Uri ending in the new row id, or in -1
                        // when the insert failed. On failure parentId is therefore at most 0, and
                        // the child inserts are skipped.
                        Uri r = context.getContentResolver().insert(MpcsTable.CONTENT_URI, values);
                        if (r != null)
                        {
                            parentId = ContentUris.parseId(r);
                        }
                        // From here on the parent row exists. If a child batch fails, the row
                        // stays, and later runs find its mpcID and do not count it again.
                        if(parentId > 0)
                        {
                            boolean instrumentsOk = true;
                            int countInstrumentsOk = 0;
                            try
                            {
                                ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
                                // A null instruments list gives zero iterations, so no batch is
                                // sent.
                                for (int inst = 0; inst < (event.instruments != null ? event.instruments.size() : 0); inst++)
                                {
                                    MpcsInstrument instrument = null;
                                    if (event.instruments != null && inst >= 0 && inst < event.instruments.size())
                                    {
                                        instrument = (MpcsInstrument) event.instruments.get(inst);
                                    }
                                    if (instrument != null)
                                    {
                                        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(MpcsInstrumentsTable.CONTENT_URI);
                                        // Each child row carries parentId, the _id of the mpcs row
                                        // just inserted, which ties it to its event.
                                        builder.withValue("mpcsi_parentid", parentId);
                                        builder.withValue("mpcsi_instrumentid", instrument.instrumentId);
                                        builder.withValue("mpcsi_displayname", instrument.displayName);
                                        operations.add(builder.build());
                                    }
                                }
                                if (operations.size() > 0)
                                {
                                    // The authority routes the batch to MpcsProvider.applyBatch,
                                    // which runs all the instrument inserts in one transaction.
                                    ContentProviderResult[] resultArray = context.getContentResolver().applyBatch("com.calnovik.spaceweatherreporter.mpcs.MpcsProvider", operations);
                                    for (ContentProviderResult resultItem : resultArray)
                                    {
                                        Uri innerResult = resultItem.uri;
                                        if (innerResult != null)
                                        {
                                            // A result Uri ending in -1 marks an insert that
                                            // failed inside the provider without an exception, so
                                            // it is not counted.
                                            if (ContentUris.parseId(innerResult) > 0)
                                            {
                                                countInstrumentsOk++;
                                            }
                                        }
                                    }
                                    // Only one successful insert is required. With 3 instruments
                                    // and 1 positive id, instrumentsOk stays true.
                                    if(countInstrumentsOk <= 0)
                                    {
                                        instrumentsOk = false;
                                    }
                                }
                            }
                            catch (RemoteException | OperationApplicationException e)
                            {
                                instrumentsOk = false;
                                if(ReporterApplication.debug)
                                {

                                }
                            }
                            // An event without instruments passes this check, because no batch is
                            // sent and instrumentsOk keeps its initial true.
                            if(instrumentsOk)
                            {
                                boolean linkedEventsOk = true;
                                try
                                {
                                    ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
                                    for (int link = 0; link < (event.linkedEvents != null ? event.linkedEvents.size() : 0); link++)
                                    {
                                        // Each linked event is fetched by index. A null entry is
                                        // skipped and does not stop the batch.
                                        MpcsLinkedEvent linkedEvent = event.getLinkedEvent(link);
                                        if (linkedEvent != null)
                                        {
                                            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(MpcsLinkedEventsTable.CONTENT_URI);
                                            builder.withValue("mpcsle_parentid", parentId);
                                            builder.withValue("mpcsle_activityid", linkedEvent.activityId);
                                            operations.add(builder.build());
                                        }
                                    }
                                    if (operations.size() > 0)
                                    {
                                        // The same single-transaction batch as for instruments,
                                        // this time writing mpcslinkedevents rows.
                                        ContentProviderResult[] resultArray = context.getContentResolver().applyBatch("com.calnovik.spaceweatherreporter.mpcs.MpcsProvider", operations);
                                        int countLinkedEventsOk = 0;
                                        for (ContentProviderResult resultItem : resultArray)
                                        {
                                            Uri innerResult = resultItem.uri;
                                            if (innerResult != null)
                                            {
                                                if (ContentUris.parseId(innerResult) > 0)
                                                {
                                                    countLinkedEventsOk++;
                                                }
                                            }
                                        }
                                        if(countLinkedEventsOk <= 0)
                                        {
                                            linkedEventsOk = false;
                                        }
                                    }
                                }
                                catch (RemoteException | OperationApplicationException e)
                                {
                                    linkedEventsOk = false;
                                    if(ReporterApplication.debug)
                                    {

                                    }
                                }
                                // An event counts only when both child groups passed. An event
                                // with no instruments and no linked events counts as soon as its
                                // parent row is stored.
                                if(linkedEventsOk)
                                {
                                    result++;
                                }
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    //---------------------------------------------------------------------------------------------

    @Override
    public final void showNotification(int newCount)
    {
        // The notification is skipped only when the app is visible and debug is on. With debug
        // off, it is posted even while the app is visible.
        if(isAppVisible() && ReporterApplication.debug)
        {
            return;
        }

        if (notificationsEnabled())
        {
            Intent intent = new Intent(this.context, ReporterMainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // The extras carry a fixed id, newCount and this worker's type to
            // ReporterMainActivity.
            intent.putExtra("id", 123454321);
            intent.putExtra("new", newCount);
            intent.putExtra("type", type);

            int pendingIntentMutabilityFlags;
            // FLAG_IMMUTABLE exists from API 23 on. FLAG_UPDATE_CURRENT with the fixed request
            // code type updates an existing PendingIntent in place, so its extras carry the latest
            // count.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                pendingIntentMutabilityFlags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
            }
            else
            {
                pendingIntentMutabilityFlags = PendingIntent.FLAG_UPDATE_CURRENT;
            }
            PendingIntent pendingIntent;
            // Using type as the request code keeps this worker's PendingIntent separate from those
            // of workers with other type values.
            pendingIntent = PendingIntent.getActivity(this.context, type, intent, (pendingIntentMutabilityFlags));

            Bitmap icon = BitmapFactory.decodeResource(this.context.getResources(), 2131230841);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context, "SpaceWeatherReporter");
            builder.setSmallIcon(2131230839);
            builder.setLargeIcon(icon);
            builder.setContentTitle(this.context.getResources().getString(2131689653));
            // The text is a resource string followed by " : " and the count, so newCount 3 ends
            // the text with " : 3".
            builder.setContentText(this.context.getResources().getString(2131689649) + " : " + newCount);
            builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            // Tapping the notification opens the activity and removes the notification.
            builder.setAutoCancel(true);
            // The group key is shared with any other notification that uses the same string, so
            // the system can bundle them.
            builder.setGroup("com.calnovik.spaceweatherreporter");
            builder.setContentIntent(pendingIntent);
            NotificationManagerCompat poster = NotificationManagerCompat.from(this.context);
            // Posting with id type replaces any notification this worker posted earlier instead of
            // adding another one.
            poster.notify(type, builder.build());
        }
    }

    //---------------------------------------------------------------------------------------------


    public ArrayList<MpcsEvent> mpcsEvents = null;

    /**
     * Key of this worker's fetch state in isAllowed. A new name starts a fresh state, so the next
     * call to isAllowed is allowed at once.
     */
    private static final String WORKER_NAME = "MpcsWorker";


}
