/*
 * Turns a JSON array of storm records into rows and stores the new ones through the content
 * provider. Each element becomes a record with its Kp index rows and linked event ids. hasNewData
 * parses responseArray into gstList, and it must run first, because getNewCount reads that list
 * and returns 0 while it is null. getNewCount inserts only records whose id is not yet stored, and
 * showNotification reports the count it returns. isAllowed limits fetching by a stored time stamp,
 * and two preference getters supply settings with defaults of 3 and 30.
 */
package com.calnovik.spaceweatherreporter.gsts;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.obdalix.ui.GstsRecord;
import app.obdalix.ui.TableRow;
import app.obdalix.ui.GstsLinkedEvent;
import app.obdalix.ui.GstsTable;
import app.obdalix.ui.GstsKpTable;
import app.obdalix.ui.GstsLinkedEventsTable;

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

import androidx.preference.PreferenceManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GstsWorker extends ReporterWorker {
    /**
     * Filled by hasNewData with one entry per element of the last non-empty response, in response
     * order, and read by getNewCount; null until such a response has been parsed.
     */
    public ArrayList gstList;

    public GstsWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        this.gstList = null;
        // The same value serves in showNotification as the PendingIntent request code, the
        // notification id and the type extra.
        this.type = 9;
        this.intentAction = "com.calnovik.spaceweatherreporter.gsts.WORKER_INTENT";
        this.baseUrl = "https://api.nasa.gov/DONKI/GST";
    }

    /**
     * Reads the gstID and startTime strings, then adds one TableRow per allKpIndex entry and one
     * linked event per linkedEvents entry. Each list is created only when its first entry is added
     * and it is still null. If a JSONException is thrown after the record is built, it is
     * swallowed and the partly filled record is returned.
     */
    public static GstsRecord parseGst(JSONObject obj) {
        GstsRecord record = null;
        try {
            String id = ReporterWorker.getString(obj, "gstID");
            String startTime = ReporterWorker.getString(obj, "startTime");

            record = new GstsRecord(0L, false, id, startTime);

            JSONArray kpArray = ReporterWorker.getJsonArray(obj, "allKpIndex");
            if (kpArray != null) {
                for (int i = 0; i < kpArray.length(); i++) {
                    JSONObject kpObj = kpArray.getJSONObject(i);
                    String observedTime = ReporterWorker.getString(kpObj, "observedTime");

                    // kpIndex stays 0 when the key is absent or its value cannot be read as an
                    // int, so such an entry is still stored, with 0, rather than dropped.
                    int kpIndex = 0;
                    if (kpObj != null) {
                        try {
                            if (kpObj.has("kpIndex")) {
                                kpIndex = kpObj.getInt("kpIndex");
                            }
                        } catch (JSONException ex) {
                            boolean ignored = ReporterApplication.debug;
                        }
                    }

                    String source = ReporterWorker.getString(kpObj, "source");
                    TableRow row = new TableRow(observedTime, kpIndex, source);
                    if (record.alerts == null) {
                        record.alerts = new ArrayList();
                    }
                    record.alerts.add(row);
                }
            }

            // A missing linkedEvents array leaves details as constructed, and getNewCount then
            // writes no linked event rows for this record.
            JSONArray linkedArray = ReporterWorker.getJsonArray(obj, "linkedEvents");
            if (linkedArray != null) {
                for (int i = 0; i < linkedArray.length(); i++) {
                    JSONObject linkedObj = linkedArray.getJSONObject(i);
                    String activityId = ReporterWorker.getString(linkedObj, "activityID");
                    GstsLinkedEvent entry = new GstsLinkedEvent(activityId);
                    if (record.details == null) {
                        record.details = new ArrayList();
                    }
                    record.details.add(entry);
                }
            }
        } catch (JSONException ex) {
            boolean ignored = ReporterApplication.debug;
        }
        return record;
    }

    /**
     * The argument is multiplied by 3,600,000 and compared with the time since the stored stamp;
     * with i = 3 a fetch needs a gap of at least 10,800,000 from now(). The stamp moves to now
     * only when the fetch is allowed.
     */
    @Override
    public final boolean isAllowed(int i) {
        if (hasFetchState("GstsWorker")) {
            FetchState state = getFetchState("GstsWorker");
            if (state != null) {
                long now = ReporterWorker.now();
                if (now - state.time >= i * 3600000L) {
                    state.time = now;
                    updateFetchState(state);
                    return true;
                }
                return false;
            }
            // A state that is recorded but cannot be loaded blocks fetching on every call.
            return false;
        }
        // The first call for this worker creates the state with the current time and allows the
        // fetch at once.
        createFetchState("GstsWorker", ReporterWorker.now());
        return true;
    }

    @Override
    public final int getRetryLimit() {
        Context context = ReporterApplication.appContext;
        if (context != null) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            Resources resources = context.getResources();
            if (sharedPreferences != null && resources != null) {
                // The stored string is parsed as an int; with no context, preferences, resources
                // or stored value the default 3 is returned, and a non-numeric string makes
                // Integer.parseInt throw NumberFormatException.
                String value = sharedPreferences.getString(resources.getString(R.string.prefs_gsts_poll_interval), null);
                if (value != null) {
                    return Integer.parseInt(value);
                }
            }
        }
        return 3;
    }

    @Override
    public final int getRetentionDays() {
        Context context = ReporterApplication.appContext;
        if (context != null) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            Resources resources = context.getResources();
            if (sharedPreferences != null && resources != null) {
                // Follows the same pattern with the retention preference and a default of 30.
                String value = sharedPreferences.getString(resources.getString(R.string.prefs_gsts_noti_retention), null);
                if (value != null) {
                    return Integer.parseInt(value);
                }
            }
        }
        return 30;
    }

    /**
     * Stores each parsed record whose id is not already in the gsts table and returns how many
     * were stored completely, that is the parent row plus both child stages.
     */
    @Override
    public final int getNewCount() {
        int inserted = 0;
        Context ctx = this.context;
        ArrayList list = this.gstList;
        if (list != null) {
            int size = list.size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    GstsRecord gsts = (GstsRecord) this.gstList.get(i);
                    String gstsId = gsts.title;
                    boolean exists = false;

                    // Counts gsts rows with the same id string, so a record already saved from an
                    // earlier response is skipped; a null cursor or a missing count column leaves
                    // exists false and leads to an insert.
                    Cursor cursor = ctx.getContentResolver().query(GstsTable.CONTENT_URI, new String[]{"count(*) AS count"}, "gsts_gstsid=?", new String[]{gstsId}, null);
                    if (cursor != null) {
                        if (cursor.moveToNext()) {
                            int columnIndex = cursor.getColumnIndex("count");
                            if (columnIndex >= 0 && cursor.getInt(columnIndex) > 0) {
                                exists = true;
                            }
                        }
                        cursor.close();
                    }

                    if (!exists) {
                        ContentValues values = new ContentValues();
                        values.put("gsts_read", gsts.active ? 1 : 0);
                        values.put("gsts_gstsid", gsts.title);
                        values.put("gsts_starttime", gsts.summary);

                        // The provider returns an id of -1 when the row could not be inserted, and
                        // a null URI is mapped to -1 here as well, so parentId > 0 is the success
                        // test.
                        Uri insertedUri = ctx.getContentResolver().insert(GstsTable.CONTENT_URI, values);
                        long parentId = insertedUri != null ? ContentUris.parseId(insertedUri) : -1;
                        if (parentId > 0) {
                            boolean kpInserted = false;
                            try {
                                ArrayList<ContentProviderOperation> operations = new ArrayList<>();
                                int alertsCount = 0;
                                // Collects one insert per non-null Kp row, each tied to the parent
                                // through gstskp_parentid; once the index reaches the list size,
                                // the batch is applied once and the loop exits.
                                while (true) {
                                    int size2 = gsts.alerts != null ? gsts.alerts.size() : 0;
                                    if (alertsCount < size2) {
                                        TableRow alert = gsts.getAlert(alertsCount);
                                        if (alert != null) {
                                            operations.add(ContentProviderOperation.newInsert(GstsKpTable.CONTENT_URI)
                                                    .withValue("gstskp_parentid", parentId)
                                                    .withValue("gstskp_observedtime", alert.time)
                                                    .withValue("gstskp_kpindex", alert.value)
                                                    .withValue("gstskp_source", alert.source)
                                                    .build());
                                        }
                                        alertsCount++;
                                    } else {
                                        if (operations.size() > 0) {
                                            // The authority is that of GstsProvider, whose
                                            // applyBatch runs all operations in one transaction,
                                            // so an OperationApplicationException leaves no Kp
                                            // rows of this batch written and lands in the catch
                                            // below.
                                            ContentProviderResult[] results = ctx.getContentResolver().applyBatch("com.calnovik.spaceweatherreporter.gsts.GstsProvider", operations);
                                            int successfulInserts = 0;
                                            for (ContentProviderResult result : results) {
                                                Uri resUri = result.uri;
                                                if (resUri != null && ContentUris.parseId(resUri) > 0) {
                                                    successfulInserts++;
                                                }
                                            }
                                            // One positive row id is enough to mark the Kp stage
                                            // as done; an empty operation list also counts as
                                            // done, so a record without Kp rows still goes on.
                                            if (successfulInserts > 0) {
                                                kpInserted = true;
                                            }
                                        } else {
                                            kpInserted = true;
                                        }
                                        break;
                                    }
                                }
                            } catch (RemoteException | OperationApplicationException ex) {
                                boolean ignored = ReporterApplication.debug;
                            }

                            // Linked events are written only if the Kp stage succeeded; otherwise
                            // the parent row stays stored but uncounted, and a later run's
                            // existence check skips that record.
                            if (kpInserted) {
                                boolean detailsInserted = false;
                                try {
                                    ArrayList<ContentProviderOperation> operations = new ArrayList<>();
                                    int detailsCount = 0;
                                    while (true) {
                                        int size3 = gsts.details != null ? gsts.details.size() : 0;
                                        if (detailsCount >= size3) {
                                            break;
                                        }
                                        GstsLinkedEvent detail = gsts.getDetail(detailsCount);
                                        if (detail != null) {
                                            operations.add(ContentProviderOperation.newInsert(GstsLinkedEventsTable.CONTENT_URI)
                                                    .withValue("gstsle_parentid", parentId)
                                                    .withValue("gstsle_activityid", detail.activityId)
                                                    .build());
                                        }
                                        detailsCount++;
                                    }

                                    // As with the Kp rows, an empty list counts as success and
                                    // otherwise one positive row id is enough.
                                    if (operations.size() > 0) {
                                        ContentProviderResult[] results = ctx.getContentResolver().applyBatch("com.calnovik.spaceweatherreporter.gsts.GstsProvider", operations);
                                        int successfulInserts = 0;
                                        for (ContentProviderResult result : results) {
                                            Uri resUri = result.uri;
                                            if (resUri != null && ContentUris.parseId(resUri) > 0) {
                                                successfulInserts++;
                                            }
                                        }
                                        if (successfulInserts > 0) {
                                            detailsInserted = true;
                                        }
                                    } else {
                                        detailsInserted = true;
                                    }
                                } catch (RemoteException | OperationApplicationException ex) {
                                    boolean ignored = ReporterApplication.debug;
                                }

                                // A record adds to the count only when both child stages
                                // succeeded; with three new records of which one Kp batch fails,
                                // the method returns 2.
                                if (detailsInserted) {
                                    inserted++;
                                }
                            }
                        }
                    }
                }
            }
        }
        return inserted;
    }

    @Override
    public final boolean hasNewData() {
        boolean success = false;
        try {
            // A missing or empty response returns false and leaves gstList as it was.
            if (this.responseArray != null && this.responseArray.length() > 0) {
                // A fresh list replaces the previous one, so getNewCount sees only the records
                // from this response.
                this.gstList = new ArrayList();
                success = true;
                for (int i = 0; i < this.responseArray.length(); i++) {
                    GstsRecord record = parseGst(this.responseArray.getJSONObject(i));
                    if (!this.gstList.add(record)) {
                        success = false;
                    }
                }
                return success;
            }
        } catch (JSONException ex) {
            boolean ignored = ReporterApplication.debug;
            return success;
        }
        return false;
    }

    @Override
    public final void showNotification(int inserted) {
        Context ctx = this.context;
        // The notification is suppressed only when the app is visible and the debug flag is set
        // together; in every other case notificationsEnabled decides.
        if (isAppVisible() && ReporterApplication.debug) {
            return;
        }
        if (notificationsEnabled()) {
            Intent intent = new Intent(ctx, ReporterMainActivity.class);
            intent.setFlags(268468224);
            intent.putExtra("id", 123454321);
            // The extras pass the number of stored records and this worker's type to the main
            // activity.
            intent.putExtra("new", inserted);
            intent.putExtra("type", this.type);

            // FLAG_IMMUTABLE is added only from API 23, where it exists; FLAG_CANCEL_CURRENT
            // replaces any earlier pending intent with the same request code, so the latest count
            // is delivered.
            int flags = Build.VERSION.SDK_INT >= 23 ?
                    (PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE) :
                    PendingIntent.FLAG_CANCEL_CURRENT;

            PendingIntent pendingIntent = PendingIntent.getActivity(ctx, this.type, intent, flags);
            Bitmap largeIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.ic_donki_diurnal_curve);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context, "SpaceWeatherReporter");
            builder.setSmallIcon(R.drawable.ic_gha_gsts_notification);
            builder.setLargeIcon(largeIcon);
            builder.setContentTitle(ctx.getResources().getString(R.string.gsts_title));
            builder.setContentText(ctx.getResources().getString(R.string.notif_content) + " : " + inserted);
            builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            builder.setAutoCancel(true);
            builder.setGroup("com.calnovik.spaceweatherreporter");
            builder.setContentIntent(pendingIntent);

            // Because type is the notification id, a newer notification from this worker replaces
            // the previous one instead of stacking beside it.
            NotificationManagerCompat.from(ctx).notify(this.type, builder.build());
        }
    }
}
