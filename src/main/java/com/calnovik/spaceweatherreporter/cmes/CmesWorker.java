package com.calnovik.spaceweatherreporter.cmes;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.analysis.CmeAnalysis;
import app.analysis.CmeInstrument;
import app.analysis.CmeEvent;
import app.analysis.LinkedEvent;
import app.analysis.CmesContentUris;
import app.analysis.CmeAnalysesContract;
import app.analysis.CmeInstrumentsContract;
import app.analysis.CmeLinkedEventsContract;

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

import androidx.preference.PreferenceManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CmesWorker extends ReporterWorker
{
  /**
   * Object used to hold parsed out CME events during insertion.
   *
   */
  public ArrayList<CmeEvent> cmeEvents = null; // Null until parsed out of JSON response.

  public CmesWorker(Context context, WorkerParameters workerParams)
  {
    super(context, workerParams);

    super.type = 7; // The record type of this worker, also used for the notification.
    super.intentAction = "com.calnovik.spaceweatherreporter.cmes.WORKER_INTENT";
    super.baseUrl = "https://api.nasa.gov/DONKI/CME";
  }

  /**
   * This determines if this worker should be run again given the frequency specified.
   *
   * @param frequency is the number of hours to have elapsed from this worker's last run for this to return True.
   */
  @Override
  public final boolean isAllowed(int frequency)
  {
    boolean ret = false;

    // Look up this worker's fetch state.
    if (hasFetchState("CmesWorker"))
    {
      FetchState fetchState = getFetchState("CmesWorker");

      // If a state is recorded but cannot be loaded, this returns false and the worker does not
      // run.
      if (fetchState != null)
      {
        // Check whether enough hours have passed since the last fetch.
        long nextTime = now();
        long interval = nextTime - fetchState.time;

        // The cast to long happens before the multiplication, so the hours-to-milliseconds product
        // cannot overflow int. For example, 6 hours gives 6 * 60 * 60 * 1000 = 21,600,000 ms,
        // while 1000 hours gives 3,600,000,000 ms, which is beyond the int range.
        if (interval >= ((long) frequency) * 60 * 60 * 1000)
        {
          // It's time to fetch this event so update it's last fetch time.
          fetchState.time = nextTime;
          // The last fetch time moves only when this returns true, so the interval is always
          // measured from the last actual run rather than the last check.
          updateFetchState(fetchState);
          ret = true;
        }
      }
    }
    else
    {
      // The fetch state does not exist, yet, so create it now.
      createFetchState("CmesWorker", now());

      // Since it's being created now, always run this.
      ret = true;
    }
    return ret;
  }

  @Override
  public final int getRetryLimit()
  {
    int ret = 3;
    Context context = ReporterApplication.appContext;

    if (context != null)
    {
      SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
      Resources res = context.getResources();

      if (sp != null && res != null)
      {
        // The preference is stored as a string and must hold a decimal integer, since parseInt
        // throws NumberFormatException otherwise. Without a context, preferences or a stored
        // value, the limit stays 3.
        String pref = sp.getString(res.getString(R.string.prefs_max_default_cmes_key), null);

        if (pref != null)
        {
          ret = Integer.parseInt(pref);
        }
      }
    }
    return ret;
  }

  @Override
  public final int getRetentionDays()
  {
    int ret = 30;
    Context context = ReporterApplication.appContext;

    if (context != null)
    {
      SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
      Resources res = context.getResources();

      if (sp != null && res != null)
      {
        // Same string-to-integer rule as the count limit. The fallback is 30 days.
        String pref = sp.getString(res.getString(R.string.prefs_max_cmes_days_key), null);

        if (pref != null)
        {
          ret = Integer.parseInt(pref);
        }
      }
    }
    return ret;
  }

  /**
   * Parses the retrieved JSON items into CME events held in cmeEvents.
   *
   * @return True if all retrieved items were added to the list of events.
   */
  @Override
  public final boolean hasNewData()
  {
    boolean ret = false;

    try
    {
      // cmeEvents is replaced only when items holds something. With null or empty items it keeps
      // its previous value and false is returned.
      if (responseArray != null && responseArray.length() > 0)
      {
        ret = true;
        // A fresh list on each successful call keeps events from an earlier parse from being
        // inserted twice.
        cmeEvents = new ArrayList<>();

        // Go through all retrieved cmes from the response so they can be inserted
        // into the CmesProvider at a later point.
        for (int i = 0; i < responseArray.length(); ++i)
        {
          // A non-object element throws and ends the loop. The events parsed before it stay in the
          // list and the result stays true.
          JSONObject jo = responseArray.getJSONObject(i);

          CmeEvent cmeEvent = parseCmeEvent(jo);
          boolean added = cmeEvents.add(cmeEvent);

          if (!added)
          {
            ret = false;
          }
        }
      }
    }
    catch (JSONException je)
    {
      // Keep the result determined so far.
    }
    return ret;
  }

  /**
   * Inserts the parsed CME events, which are not stored yet, together with their analyses,
   * instruments and linked events.
   *
   * @return the number of events that were fully inserted.
   */
  @Override
  public final int getNewCount()
  {
    int ret = 0;

    if (cmeEvents != null)
    {
      final int count = cmeEvents.size();

      if (count > 0)
      {
        // Go through all the cme events and insert each into their own ContentProviders.
        for (int i = 0; i < count; ++i)
        {
          CmeEvent cmeEvent = cmeEvents.get(i);

          boolean eventInserted = false;

          String where = "cmes_activityid=?";
          String selectionArgs[] = {cmeEvent.activityId};
          // The alias must match the column name looked up with getColumnIndex below.
          String columns[] = { "count(*) AS count" };
          ContentResolver cr = context.getContentResolver();
          // Events whose activity id already has a row are skipped and not counted, so running
          // again over overlapping results adds no second parent row.
          Cursor cursor = cr.query(CmesContentUris.CONTENT_URI, columns, where, selectionArgs, null);
          boolean exists = false;

          if (cursor != null)
          {
            if (cursor.moveToNext())
            {
              int countIdx = cursor.getColumnIndex("count");

              if ((countIdx >= 0) && (cursor.getInt(countIdx) > 0))
              {
                exists = true;
              }
            }
            cursor.close();
          }

          if (!exists)
          {
            ContentValues values = new ContentValues();

            // The read flag is stored as the integer 1 or 0.
            values.put("cmes_read", cmeEvent.read ? 1 : 0);
            values.put("cmes_activityid", cmeEvent.activityId);
            values.put("cmes_starttime", cmeEvent.startTime);
            values.put("cmes_sourcelocation", cmeEvent.sourceLocation);
            values.put("cmes_activeregionnum", cmeEvent.activeRegionNum);
            values.put("cmes_note", cmeEvent.note);
            values.put("cmes_catalog", cmeEvent.catalog);

            ContentResolver resolver = context.getContentResolver();

            Uri cmeUri = resolver.insert(CmesContentUris.CONTENT_URI, values);
            long parentId = -1;

            if (cmeUri != null)
            {
              parentId = ContentUris.parseId(cmeUri);
            }

            // Children are written only under a positive parent row id. When insert returns no
            // Uri, parentId stays -1 and the whole event is skipped.
            if (parentId > 0)
            {
              boolean addedChildren = false;

              int analysesCount = 0;

              try
              {
                // Insert the related analyses for this event as a new batch insert.
                ArrayList<ContentProviderOperation> operations = new ArrayList<>();

                // The bound is re-evaluated on each pass, and a null list gives a bound of 0, so
                // no operations are added.
                for (int j = 0; j < (cmeEvent.analyses != null ? cmeEvent.analyses.size() : 0); ++j)
                {
                  CmeAnalysis analysis = cmeEvent.getAnalysis(j);

                  if (analysis != null)
                  {
                    operations.add(
                      ContentProviderOperation.newInsert(CmeAnalysesContract.CONTENT_URI)
                      .withValue("cmesa_parentid", parentId)
                      .withValue("cmesa_time", analysis.time)
                      .withValue("cmesa_latitude", analysis.latitude)
                      .withValue("cmesa_longitude", analysis.longitude)
                      .withValue("cmesa_halfangle", analysis.angle)
                      .withValue("cmesa_speed", analysis.speed)
                      .withValue("cmesa_type", analysis.type)
                      .withValue("cmesa_accurate", analysis.accurate)
                      .withValue("cmesa_note", analysis.note)
                      .withValue("cmesa_level", analysis.level)
                      .build());
                  }
                }

                // If there actually are operations to perform, then actually process the batch insert.
                if (operations.size() > 0)
                {
                  // All three batches use this authority, so the analyses, instruments and linked
                  // events URIs must be served by the provider registered under it.
                  ContentProviderResult[] results = context.getContentResolver().applyBatch("com.calnovik.spaceweatherreporter.cmes.CmesProvider", operations);

                  // Results come back in the same order as the operations, one per insert.
                  for (ContentProviderResult result : results)
                  {
                    // A positive row id means the row was successfully inserted.
                    if (result.uri != null && ContentUris.parseId(result.uri) > 0)
                    {
                      ++analysesCount;
                    }
                  }
                }
                // Having nothing to insert also counts as success.
                addedChildren = operations.size() == 0 || analysesCount > 0;
              }
              catch (RemoteException | OperationApplicationException e)
              {
                // The batch failed, so this event is not counted.
              }

              // The three child stages run in order: analyses, then instruments, then linked
              // events. Each stage runs only after the previous one counted as done. A stage
              // counts as done when it had nothing to insert or when at least one of its rows got
              // a positive id. So a batch of three analyses with only one stored row still lets
              // the next stage run. If a later stage fails, the parent row and the earlier
              // children stay in place, but the event is not counted.
              if (addedChildren)
              {
                addedChildren = false;

                int instrumentsCount = 0;

                try
                {
                  // Insert the related instruments for this event as a new batch insert.
                  ArrayList<ContentProviderOperation> operations = new ArrayList<>();

                  for (int j = 0; j < (cmeEvent.instruments != null ? cmeEvent.instruments.size() : 0); ++j)
                  {
                    CmeInstrument instrument = null;

                    if (cmeEvent.instruments != null && j >= 0 && j < cmeEvent.instruments.size())
                    {
                      instrument = cmeEvent.instruments.get(j);
                    }

                    if (instrument != null)
                    {
                      operations.add(
                        ContentProviderOperation.newInsert(CmeInstrumentsContract.CONTENT_URI)
                        .withValue("cmesi_parentid", parentId)
                        .withValue("cmesi_instrumentid", instrument.id)
                        .withValue("cmesi_displayname", instrument.name)
                        .build());
                    }
                  }

                  // If there actually are operations to perform, then actually process the batch insert.
                  if (operations.size() > 0)
                  {
                    ContentProviderResult[] results = context.getContentResolver().applyBatch("com.calnovik.spaceweatherreporter.cmes.CmesProvider", operations);

                    for (ContentProviderResult result : results)
                    {
                      // A positive row id means the row was successfully inserted.
                      if (result.uri != null && ContentUris.parseId(result.uri) > 0)
                      {
                        ++instrumentsCount;
                      }
                    }
                  }
                  // Having nothing to insert also counts as success.
                  addedChildren = operations.size() == 0 || instrumentsCount > 0;
                }
                catch (RemoteException | OperationApplicationException e)
                {
                  // The batch failed, so this event is not counted.
                }

                if (addedChildren)
                {
                  addedChildren = false;

                  int linkedEventsCount = 0;

                  try
                  {
                    // Insert the linked events for this event as a new batch insert.
                    ArrayList<ContentProviderOperation> operations = new ArrayList<>();

                    for (int j = 0; j < (cmeEvent.linkedEvents != null ? cmeEvent.linkedEvents.size() : 0); ++j)
                    {
                      LinkedEvent linkedEvent = cmeEvent.getLinkedEvent(j);

                      if (linkedEvent != null)
                      {
                        operations.add(
                          ContentProviderOperation.newInsert(CmeLinkedEventsContract.CONTENT_URI)
                            .withValue("cmesle_parentid", parentId)
                            .withValue("cmesle_activityid", linkedEvent.activityId)
                            .build());
                      }
                    }

                    // If there actually are operations to perform, then actually process the batch insert.
                    if (operations.size() > 0)
                    {
                      ContentProviderResult[] results = context.getContentResolver().applyBatch("com.calnovik.spaceweatherreporter.cmes.CmesProvider", operations);

                      for (ContentProviderResult result : results)
                      {
                        // A positive row id means the row was successfully inserted.
                        if (result.uri != null && ContentUris.parseId(result.uri) > 0)
                        {
                          ++linkedEventsCount;
                        }
                      }
                    }
                    // Having nothing to insert also counts as success.
                    addedChildren = operations.size() == 0 || linkedEventsCount > 0;
                  }
                  catch (RemoteException | OperationApplicationException e)
                  {
                    // The batch failed, so this event is not counted.
                  }
                  // An event is counted only when all three stages counted as done.
                  eventInserted = addedChildren;
                }
              }
            }
          }

          if (eventInserted)
          {
            ++ret;
          }
        }
      }
    }
    return ret;
  }

  /**
   * This takes in a JSONObject and parses out the CME related values from it.
   *
   * @param jo is the JSONObject containing a single CME result.
   * @return the event which holds the CME values pulled from the json string.
   */
  public static CmeEvent parseCmeEvent(JSONObject jo)
  {
    CmeEvent ret = null;

    try
    {
      String activityId = getString(jo, "activityID");
      String startTime = getString(jo, "startTime");
      String sourceLocation = getString(jo, "sourceLocation");
      String activeRegionNum = getString(jo, "activeRegionNum");
      String note = getString(jo, "note");
      String catalog = getString(jo, "catalog");

      ret = new CmeEvent(0L, false, activityId, startTime, sourceLocation, activeRegionNum, note, catalog);

      // Arrays are parsed in this order: linked events, instruments, analyses. A JSONException
      // inside one array ends parsing, leaving that array partly filled and the later ones null.
      JSONArray linkedEvents = getJsonArray(jo, "linkedEvents");

      if (linkedEvents != null)
      {
        for (int i = 0; i < linkedEvents.length(); ++i)
        {
          JSONObject linkedEvent = linkedEvents.getJSONObject(i);
          String strActivityId = CmesWorker.getString(linkedEvent, "activityID");
          LinkedEvent le = new LinkedEvent(strActivityId);

          // Lists are created lazily, so a missing or empty array leaves the list null.
          // insertEvents treats a null list as having nothing to insert.
          if (ret.linkedEvents == null)
          {
            ret.linkedEvents = new ArrayList<>();
          }
          ret.linkedEvents.add(le);
        }
      }

      JSONArray instruments = getJsonArray(jo, "instruments");

      if (instruments != null)
      {
        for (int i = 0; i < instruments.length(); ++i)
        {
          JSONObject instrumentNode = instruments.getJSONObject(i);
          String iId = getString(instrumentNode, "id");
          String iDn = getString(instrumentNode, "displayName");
          CmeInstrument instrument = new CmeInstrument(iId, iDn);

          if (ret.instruments == null)
          {
            ret.instruments = new ArrayList<>();
          }
          ret.instruments.add(instrument);
        }
      }

      JSONArray cmeAnalyses = getJsonArray(jo, "cmeAnalyses");

      if (cmeAnalyses != null)
      {
        for (int i = 0; i < cmeAnalyses.length(); ++i)
        {
          final JSONObject analysisNode = cmeAnalyses.getJSONObject(i);

          final String time = getString(analysisNode, "time21_5");
          final double latitude = getDouble(analysisNode, "latitude");
          final double longitude = getDouble(analysisNode, "longitude");
          final double halfAngle = getDouble(analysisNode, "halfAngle");
          final double speed = getDouble(analysisNode, "speed");
          final String type = getString(analysisNode, "type");
          final boolean accurate;
          {
            // Stays false when isMostAccurate is absent.
            boolean temp = false;
            try
            {
              if (analysisNode != null && analysisNode.has("isMostAccurate"))
              {
                temp = analysisNode.getBoolean("isMostAccurate");
              }
            }
            catch (JSONException e)
            {
              // Not a boolean, so treat it as not most accurate.
            }
            accurate = temp;
          }
          final String analysisNote = getString(analysisNode, "note");
          final int levelOfData;
          {
            // Stays 0 when levelOfData is absent.
            int temp = 0;
            try
            {
              if (analysisNode != null && analysisNode.has("levelOfData"))
              {
                temp = analysisNode.getInt("levelOfData");
              }
            }
            catch (JSONException e)
            {
              // Not an int, so fall back to level 0.
            }
            levelOfData = temp;
          }

          CmeAnalysis analysis = new CmeAnalysis(time, latitude, longitude, halfAngle, speed, type, accurate, analysisNote, levelOfData);

          if (ret.analyses == null)
          {
            ret.analyses = new ArrayList<>();
          }
          ret.analyses.add(analysis);
        }
      }
    }
    catch (JSONException je)
    {
      // Return whatever was parsed so far.
    }
    return ret;
  }

  /**
   * This displays a notification to the user on the device to let them know of the new
   * CMES events the worker has retrieved.
   *
   * @param notificationCount is how many new events to show to the user in the notification.
   */
  @Override
  public final void showNotification(int notificationCount)
  {
    // The notification is suppressed only when the app is in the foreground and developer mode is
    // on. In every other case it goes on to the enabled check.
    if (!isAppVisible() || !ReporterApplication.debug)
    {
      if (notificationsEnabled())
      {
        // Start the main activity when the user clicks into the details view
        Intent startActivityIntent = new Intent(context, ReporterMainActivity.class);
        startActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivityIntent.putExtra("id", 123454321);
        startActivityIntent.putExtra("new", notificationCount);
        startActivityIntent.putExtra("type", type);

        // FLAG_IMMUTABLE exists from API 23 (M), so it is added only there. With
        // FLAG_UPDATE_CURRENT and the type as request code, each new notification of this type overwrites the extras of
        // the previous pending intent, so "new" carries the latest count.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent contentIntent = PendingIntent.getActivity(context, type,  startActivityIntent, flags);

        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.noaa_swpc_logo);

        // Build a new notification which opens the main activity when the user clicks on it.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "SpaceWeatherReporter");

        builder.setSmallIcon(R.drawable.ic2_24);
        builder.setLargeIcon(largeIcon);
        // Title and text of the notification.
        builder.setContentTitle(context.getResources().getString(R.string.panel_name_cme));
        builder.setContentText(context.getResources().getString(R.string.new_events_msg) + " : " + notificationCount);
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        builder.setAutoCancel(true);
        builder.setGroup("com.calnovik.spaceweatherreporter");
        builder.setContentIntent(contentIntent);

        NotificationManagerCompat.from(context).notify(type, builder.build());
      }
    }
  }
}
