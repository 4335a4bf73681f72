package com.calnovik.spaceweatherreporter.flrs;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.flrs.FlrsInstrument;
import app.flrs.Flare;
import app.flrs.LinkedEvent;
import data.FlrsContract;
import data.FlrsInstrumentsContract;
import data.FlrsLinkedEventsContract;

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

////////////////////////////////////////////////////////////////////////////////////
// Solar flares worker

public class FlrsWorker extends ReporterWorker 
{
    // Parsed data table
    public ArrayList<Flare> flares;
    
    
    // FlrsWorker()
    // Background worker which fetches NASA DONKI solar flares (FLR) data
    //-----------------------------------------------------------------------------------------
    public FlrsWorker(Context appContext, WorkerParameters params)
    {
        // The type set below is reused by notifyNewFlares() as the 'type' intent extra and as the
        // first argument to poster.a().
        super(appContext, params);
        
        // Initialize variables
        flares = null;
    
        // Report type of flares
        type = 13;
        baseUrl = "https://api.nasa.gov/DONKI/FLR";
        
        intentAction = "com.calnovik.spaceweatherreporter.flrs.WORKER_INTENT";
    }


    // isRefreshDue()
    // Decide whether enough time has passed since previous update and we should check for new info
    //-----------------------------------------------------------------------------------------
    @Override
    public boolean isAllowed(int interval)
    {
        // Fetch state entry for the worker
        FetchState savedState;
        // A stored but unreadable state returns false, so no fetch happens and the stored state is
        // not overwritten.
        if (hasFetchState("FlrsWorker") == true)
        {
            savedState = getFetchState("FlrsWorker");
            if (savedState == null)
                return false;
        }
        else
        {
            savedState = null;
        }
        
        // With no saved state, the first call always returns true and records the current time as
        // the checkpoint.
        if (savedState != null)
        {
            // Get current time (epoch)
            long now = now();
            // interval is in hours; for example, interval 6 needs 6 * 60 * 60 * 1000 = 21,600,000
            // ms since lastFetchTime. The 60L makes the product a long, so large intervals do not
            // overflow int.
            long epoch = now;

            // Check if enough time has passed since previous update
            if ((epoch - savedState.time) >= (interval * 60L * 60 * 1000))
            {
                // Save current time as a new checkpoint
                savedState.time = epoch;
                // The checkpoint is written when the check passes, before any fetch runs, so a
                // failed fetch still waits a full interval before the next try.
                updateFetchState(savedState);
                
                // Enough time has passed
                return true;
            }
            else
            {
                // Not enough time has passed
                return false;
            }            
        }
        
        // Save current time as a new checkpoint (first fetch) 
        createFetchState("FlrsWorker", now());
 
        // Update is due with new fetch state record 
        return true;
    }
    
    
    // getFetchDays()
    // Get number of days for which flare data should be fetched
    // 
    // Method:
    // If the setting is not found, use a default value of 3 days
    //-----------------------------------------------------------------------------------------
    @Override
    public int getRetryLimit()
    {
        Context appContext = ReporterApplication.appContext;        
        if (appContext != null)
        {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
            Resources resources = appContext.getResources();
            
            if ((sharedPreferences != null) && (resources != null))    
            {
                // Fetched events day span (preference key resource)
                //----------------------------------------------------------------------------
                String fetchDays;
                // The preference is stored as a string; a value that is not a number makes
                // Integer.parseInt throw NumberFormatException, which this method does not catch.
                fetchDays = sharedPreferences.getString(resources.getString(2131689577), null);
                if (fetchDays != null)
                    return Integer.parseInt(fetchDays);
            }
        }
            
        return 3;
    }

    
    // getRetentionDays()
    // Get number of days for which saved flare data should be retained in the local database
    // 
    // Method:
    // If the setting is not found, use a default value of 30 days
    //-----------------------------------------------------------------------------------------
    @Override
    public int getRetentionDays()
    {
        Context appContext = ReporterApplication.appContext;
        
        if (appContext != null)
        {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
            Resources resources = appContext.getResources();
            
            if ((sharedPreferences != null) && (resources != null))    
            {
                // Retained events day span (preference key resource)
                //----------------------------------------------------------------------------
                String fetchDays;
                // Same string-to-int rule as getFetchDays(): a value that is not a number makes
                // Integer.parseInt throw here.
                fetchDays = sharedPreferences.getString(resources.getString(2131689584), null);
                if (fetchDays != null)
                    return Integer.parseInt(fetchDays);
            }
        }
            
        return 30;
    }

    
    // storeFlares()
    // Save parsed flares into the local database
    // 
    // Return: Flares stored successfully
    //-----------------------------------------------------------------------------------------
    @Override
    public int getNewCount()
    {
        // Check validity of parsed result
        if (flares == null)
        {
            return 0;            
        }
        
        int storedCount = flares.size();
        if (storedCount <= 0)
        {
            return 0;
        }
                    
        // Go through flare list and add flares to the local database
        int savedFlares = 0;
        for (int i = 0; i < flares.size(); i++)
        {
            // Get this flare
            Flare flare = flares.get(i);

            // Check if an entry for this flare already exists in the local database
            String[] selectionArgs = {flare.flrId};
            boolean recordExists = false;
            
            // Projecting count(*) returns a single row with the number of stored rows for this
            // flrId, so flares kept from an earlier fetch are skipped. A repeat within one
            // response is skipped too, since each insert is visible to the next query.
            Cursor cursor = context.getContentResolver().query(
                    FlrsContract.contentUri, new String[] {"count(*) AS count"},
                    "flrs_flrid=?", 
                    selectionArgs, null);
            
            if (cursor != null) 
            {
                // getColumnIndex() returns -1 when the alias is missing; checking it keeps
                // getInt() from reading a bad index.
                if ((cursor.moveToNext() == true) && (cursor.getColumnIndex("count") >= 0)) 
                {
                    if (cursor.getInt(cursor.getColumnIndex("count")) > 0)
                    {
                        recordExists = true;
                    }
                }
                
                cursor.close();
            }
            
            // If an entry for this flare does not exist yet, create it
            if (recordExists == false)
            {
                // Content value pack
                //----------------------------------
                ContentValues flrsValues = new ContentValues();
                flrsValues.put("flrs_read", flare.read == true ? 1 : 0);
                flrsValues.put("flrs_flrid", flare.flrId);
                flrsValues.put("flrs_begintime", flare.beginTime);
                flrsValues.put("flrs_peaktime", flare.peakTime);
                flrsValues.put("flrs_endtime", flare.endTime);
                flrsValues.put("flrs_classtype", flare.classType);
                flrsValues.put("flrs_sourcelocation", flare.sourceLocation);
                flrsValues.put("flrs_activeregionnum", flare.activeRegionNum);
                
                // Save flare to the local database
                //-----------------------------------------------
                Uri resultUri = context.getContentResolver().insert(FlrsContract.contentUri, flrsValues);
                // FlrsProvider.insert() returns a URI ending in -1 on failure, and a null URI maps
                // to -1 here, so only a positive key counts as stored.
                long flrKey = resultUri != null ? ContentUris.parseId(resultUri) : -1;
                // Instrument and linked event rows point at the parent through its local row id
                // flrKey, not through flrId.
                if (flrKey > 0)
                {
                    // First, save instruments linked to this flare in a batch operation
                    boolean allInstrumentsSaved = true;
                    try
                    {
                        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
                        
                        for (int ii = 0; ii < (flare.instruments != null ? flare.instruments.size() : 0); ii++)
                        {
                            FlrsInstrument instrument = flare.instruments != null && ii >= 0 && ii < flare.instruments.size() ? flare.instruments.get(ii) : null;
                            if (instrument != null)
                            {
                                // Content operation builder
                                ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(FlrsInstrumentsContract.contentUri);
                                
                                // Instrument section
                                builder.withValue("flrsi_parentid", flrKey);
                                builder.withValue("flrsi_instrumentid", instrument.id);
                                builder.withValue("flrsi_displayname", instrument.displayName);
                                
                                // Add operation to the list
                                operations.add(builder.build());
                            }
                        }
                        
                        // A flare with no instruments sends no batch and keeps allInstrumentsSaved
                        // true.
                        if (operations.size() > 0)
                        {
                            // The authority string must match the one registered in FlrsProvider's
                            // URI matcher; each batch runs in one provider transaction.
                            ContentProviderResult[] results = context.getContentResolver().applyBatch("com.calnovik.spaceweatherreporter.flrs.FlrsProvider", operations);
                            
                            int success = 0;
                            for (ContentProviderResult result : results)
                            {
                                if ((result.uri != null) && (ContentUris.parseId(result.uri) > 0))
                                    success++;
                            }
                            // A batch counts as saved when at least one insert got a positive id,
                            // not all of them; for example, 3 instruments with 1 stored still
                            // pass.
                            if (success <= 0)
                                allInstrumentsSaved = false;
                        }                        
                    }
                    catch (RemoteException | OperationApplicationException e)
                    {
                        allInstrumentsSaved = false;
                        if (ReporterApplication.debug == true)
                        {
                            ;;
                        }
                    }

                    // Linked events are written only after the instruments succeeded. A flare
                    // whose instruments fail keeps its flrs row without linked events and is not
                    // counted, and the existence check skips it on later runs.
                    if (allInstrumentsSaved == true)
                    {
                        // Secondly, save all linked events in a batch operation
                        boolean allLinkedEventsSaved = true;
                        try
                        {
                            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
    
                            for (int ii = 0; ii < (flare.linkedEvents != null ? flare.linkedEvents.size() : 0); ii++)
                            {
                                LinkedEvent linkedevent = flare.getLinkedEvent(ii);
                                if (linkedevent != null)
                                {
                                    // Content operation builder
                                    ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(FlrsLinkedEventsContract.contentUri);
                                    
                                    // Linked event section
                                    builder.withValue("flrsle_parentid", flrKey);
                                    builder.withValue("flrsle_activityid", linkedevent.activityId);
                                    
                                    // Add operation to the list
                                    operations.add(builder.build());
                                }
                            }
                            
                            if (operations.size() > 0)
                            {
                                ContentProviderResult[] results = context.getContentResolver().applyBatch("com.calnovik.spaceweatherreporter.flrs.FlrsProvider", operations);
                                
                                int success = 0;
                                for (ContentProviderResult result : results)
                                {
                                    if ((result.uri != null) && (ContentUris.parseId(result.uri) > 0))
                                        success++;
                                }
                                if (success <= 0)
                                    allLinkedEventsSaved = false;
                            }
                            
                        }
                        catch (RemoteException | OperationApplicationException e)
                        {
                            if (ReporterApplication.debug == true)
                            {
                                ;;
                            }
                            allLinkedEventsSaved = false;
                        }
                            
                        // savedFlares counts only flares whose row and both child batches were
                        // stored.
                        if (allLinkedEventsSaved == true)
                        {
                            // Flare entry created successfully
                            savedFlares++;
                        }
                    }
                }
            }
        }
        
        return savedFlares;     
    }

    
    // parseResponse()
    // Parse the flare records received in the response
    //-----------------------------------------------------------------------------------------
    @Override
    public boolean hasNewData()
    {
        boolean result = false;

        try
        {
            // Verify result       
            if ((responseArray == null) || (responseArray.length() <= 0))
            {
                // An empty or missing response leaves flares as it was from any earlier parse.
                return false;                
            }

            result = true;

            // Create a new flare list
            flares = new ArrayList<Flare>();
    
            // Go through the flare records
            for (int i = 0; i < responseArray.length(); i++)
            {
                // Create a new flare
                Flare newFlare = parseFlare(responseArray.getJSONObject(i));
                
                // Add flare to the table
                if (flares.add(newFlare) == false)
                    result = false;
            }
        }
        catch(JSONException e)
        {
            if (ReporterApplication.debug == true)
            {
                ;;
            }
        }

        return result;
    }

    
    // parseFlare()
    // Parse a solar flare received by the JSON reader
    //
    // Return: Returns a new flare created
    //-----------------------------------------------------------------------------------------
    public static Flare parseFlare(JSONObject jsonObject)
    {
        // On a JSONException this returns null if the failure came before the Flare was built,
        // otherwise the flare with the lists parsed up to that point.
        Flare newFlare = null;
        
        try
        {
            String flrId = getString(jsonObject, "flrID");
            String beginTime = getString(jsonObject, "beginTime");
            String peakTime = getString(jsonObject, "peakTime");
            String endTime = getString(jsonObject, "endTime");
            String classType = getString(jsonObject, "classType");
            String sourceLocation = getString(jsonObject, "sourceLocation");
            String activeRegionNum = getString(jsonObject, "activeRegionNum");

            newFlare = new Flare(0, false, flrId, beginTime, peakTime, endTime, classType, sourceLocation, activeRegionNum);
            
            // Parse linked events
            JSONArray jsonArray = getJsonArray(jsonObject, "linkedEvents");
            // The lists are created only when their first entry arrives; storeFlares() checks them
            // for null before looping.
            if (jsonArray != null)
            {
                for (int i= 0; i < jsonArray.length(); i++)
                {
                    String activityId = getString(jsonArray.getJSONObject(i), "activityID");
                    LinkedEvent node = new LinkedEvent(activityId);
                    if (newFlare.linkedEvents == null)
                        newFlare.linkedEvents = new ArrayList<LinkedEvent>();
                    newFlare.linkedEvents.add(node);
                }
            }
            
            // Parse mentioned instruments
            jsonArray = getJsonArray(jsonObject, "instruments");
            if (jsonArray != null)
            {
                for (int i= 0; i < jsonArray.length(); i++)
                {
                    JSONObject instrumentObject = jsonArray.getJSONObject(i);
                    String id = getString(instrumentObject, "id");
                    String displayName = getString(instrumentObject, "displayName");
                    FlrsInstrument node = new FlrsInstrument(id, displayName);
                    if (newFlare.instruments == null)
                        newFlare.instruments = new ArrayList<FlrsInstrument>();
                    newFlare.instruments.add(node);
                }
            }
        }
        catch(JSONException e)
        {
            if (ReporterApplication.debug == true)
            {
                ;;
            }
        }

        return newFlare;
    }

    
    // notifyNewFlares()
    // Notify new flares
    //-----------------------------------------------------------------------------------------
    @Override
    public void showNotification(int newFlareCount)
    {
        // No notification while the app is visible in a debug build
        if (((isAppVisible() == false) || (ReporterApplication.debug == false)) && (notificationsEnabled() == true))
        {
            // Show new flares notification 
            // Action intent
            //-----------------------------------------------
        
            // Create intent
            Intent intent = new Intent(context, ReporterMainActivity.class);
            
            // Intent setup
            final int REQUEST_CODE = 123454321;
            // NEW_TASK is needed to start an activity from a non-activity context; CLEAR_TASK
            // replaces any existing task, so the main activity opens fresh with these extras.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // REQUEST_CODE travels only as the 'id' extra; the PendingIntent itself uses request
            // code type.
            intent.putExtra("id", REQUEST_CODE);
            intent.putExtra("new", newFlareCount);
            intent.putExtra("type", type);
            
            int pendingFlags;
            // FLAG_IMMUTABLE exists from API 23 (M) on, and from API 31 one of IMMUTABLE or
            // MUTABLE is mandatory, so it is set wherever it is available.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            else
                pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT;
            // The type as request code with FLAG_UPDATE_CURRENT makes every call of this type reuse the same
            // PendingIntent and replace its extras, so the activity receives the latest count.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, type, intent, pendingFlags);
        
            // Large icon (drawable resource)
            //-----------------------------------------------
            Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), 2131230860);
            
            // New notification
            //-----------------------------------------------
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "SpaceWeatherReporter");
            
            // Small icon (drawable resource)
            builder.setSmallIcon(2131230839);
            builder.setLargeIcon(largeIcon);
           
            String str;

            // Title
            str = context.getResources().getString(2131689586);
            builder.setContentTitle(str);
            
            // Text with the number of new flares
            str = context.getResources().getString(2131689580);
            // For example, a count of 4 gives the resource text followed by " : 4".
            builder.setContentText(str + " : " + newFlareCount);
            
            // Default priority, public visibility
            builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            builder.setAutoCancel(true);
            
            // Notification group
            builder.setGroup("com.calnovik.spaceweatherreporter");
            builder.setContentIntent(pendingIntent);
            
            // Send the notification
            //-----------------------------------------------
            NotificationManagerCompat poster = NotificationManagerCompat.from(context);
            poster.notify(type, builder.build());
        }
    }  
}
