/*
 * WorkManager worker that downloads a JSON array from a dated HTTPS query and reports progress
 * through local broadcasts. doWork checks the retry hook and the active network, builds the URL
 * from baseUrl and the retention period, reads a capped UTF-8 body and maps the HTTP status to an
 * outcome code. A 200 body is parsed into responseArray and passed through the overridable
 * hasNewData, getNewCount and showNotification hooks. Every broadcast carries the type and
 * intentAction fields, which the constructor sets to -1 and an empty string. Separate helpers read
 * and write last-access rows through a content provider keyed by tag.
 */
package com.calnovik.spaceweatherreporter;

import androidx.core.content.ContextCompat;


import state.FetchState;
import app.access.AccessRecordsContract;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReporterWorker extends Worker {

    /**
     * Set as the action of every broadcast; LocalBroadcastManager delivers only to receivers
     * filtering on it.
     */
    public String intentAction;
    /**
     * Endpoint without query parameters; while it is null, buildUrl returns null and doWork ends
     * with outcome 1.
     */
    public String baseUrl;
    public int type;
    /**
     * Holds the parsed 200 body, or null when that body was empty.
     */
    public JSONArray responseArray;
    /**
     * Raw text of a 200 response, or null when reading it threw.
     */
    public String responseBody;
    /**
     * Last HTTP status, or 1000 when connecting or reading the body failed; sent as the result
     * extra.
     */
    public int resultCode;
    public final Context context;

    public ReporterWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        type = -1;
        intentAction = "";
        responseArray = null;
        responseBody = null;
        baseUrl = null;
        resultCode = 0;
        this.context = getApplicationContext();
    }

    /**
     * Epoch milliseconds are zone-independent, so the UTC calendar gives the same value as the
     * default one.
     */
    public static long now() {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        return cal.getTimeInMillis();
    }

    /**
     * Returns null for a null parent, a missing key, a value whose string form is "null" (JSON
     * null included) or a value that is not an array.
     */
    public static JSONArray getJsonArray(JSONObject parent, String key) {
        try {
            if (parent != null && parent.has(key)) {
                if (!parent.getString(key).equals("null")) {
                    return parent.getJSONArray(key);
                }
            }
        } catch (JSONException ignored) {
            if (ReporterApplication.debug) {
            }
        }
        return null;
    }

    /**
     * Falls back to 0 for a null parent, a missing key or a non-numeric value, so a stored 0 and
     * an absent field look the same.
     */
    public static double getDouble(JSONObject parent, String key) {
        double retVal = 0;
        try {
            if (parent != null && parent.has(key)) {
                retVal = parent.getDouble(key);
            }
        } catch (JSONException ignored) {
            if (ReporterApplication.debug) {
            }
        }
        return retVal;
    }

    /**
     * Falls back to the empty string; a non-string value comes back in string form, e.g. the
     * number 5 as "5".
     */
    public static String getString(JSONObject parent, String key) {

        String retVal = "";
        try {
            if (parent != null && parent.has(key)) {
                retVal = parent.getString(key);
            }
        } catch (JSONException ignored) {
            if (ReporterApplication.debug) {
            }
        }
        return retVal;
    }

    @Override
    public final Result doWork() {
        // A limit of 0 is checked as 1, and a negative limit skips the fetch and returns Failure
        // without any broadcast.
        int retryLimit = getRetryLimit();
        boolean fetch;
        if (retryLimit == 0) {
            fetch = isAllowed(1);
        } else if (retryLimit > 0) {
            fetch = isAllowed(retryLimit);
        } else {
            fetch = false;
        }
        if (fetch) {
            ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork;
            // Short-circuiting avoids asking a missing manager for network info; having no active
            // network counts as offline.
            boolean isConnected = cm != null && (activeNetwork = cm.getActiveNetworkInfo()) != null && activeNetwork.isConnected();
            if (isConnected) {
                // Announces the start with result 0 and downloadStarted true before any request is
                // made.
                broadcastResult(0, 0, false, true);
                HttpsURLConnection urlConnection = null;
                boolean connectionSuccess = false;
                // 0 = response read, 1 = no URL, I/O error or unhandled status,
                // 2 = server error, 3 = rate limit exceeded, 4 = connection failed
                int outcome;
                URL connectionUrl = buildUrl();
                if (connectionUrl != null) {
                    if (ReporterApplication.debug) {
                        connectionUrl.toString();
                    }
                    try {
                        // Requires baseUrl to use https, since only that scheme yields an
                        // HttpsURLConnection.
                        urlConnection = (HttpsURLConnection) connectionUrl.openConnection();
                        urlConnection.connect();
                        connectionSuccess = true;
                    } catch (IOException e) {
                        // Unknown connectivity issue.
                        resultCode = 1000;
                        if (ReporterApplication.debug) {
                        }
                    }
                    if (connectionSuccess) {
                        try {
                            resultCode = urlConnection.getResponseCode();
                            if (resultCode != 200) {
                                // Only these statuses lead to outcome 2 or 3; any other non-200
                                // status becomes outcome 1.
                                if (resultCode == 406 || resultCode == 408 || resultCode == 500 || resultCode == 403 || resultCode == 404 || resultCode == 502 || resultCode == 503 || resultCode == 504) {
                                    String rateLimit = urlConnection.getHeaderField("X-RateLimit-Limit");
                                    String actualLimit = urlConnection.getHeaderField("X-RateLimit-Remaining");
                                    outcome = 2;
                                    // Outcome 3 needs both headers present and non-empty, with
                                    // the used quota (limit less remaining) at least the limit. For
                                    // example, limit 1000 and remaining 0 gives 3, while remaining 1 or
                                    // 1000 stays at 2.
                                    if (rateLimit != null && actualLimit != null && !rateLimit.isEmpty()) {
                                        if (!actualLimit.isEmpty()) {
                                            int iLimit = Integer.parseInt(rateLimit);
                                            int iLimitActual = Integer.parseInt(actualLimit);
                                            iLimitActual = iLimit - iLimitActual;
                                            if (iLimitActual >= iLimit) {
                                                outcome = 3;
                                            }
                                        }
                                    }
                                } else {
                                    outcome = 1;
                                }
                            } else {
                                String contentEncoding = urlConnection.getContentEncoding();
                                InputStream inputStream = urlConnection.getInputStream();
                                // The body is capped at 1048576 chars unless the response is
                                // identity-encoded, in which case the declared length becomes the
                                // cap.
                                int contentLength = 1024 * 1024;
                                if (contentEncoding != null && contentEncoding.equals("identity"))
                                    contentLength = urlConnection.getContentLength();
                                // An undeclared length (-1) keeps the cap.
                                if (contentLength < 0)
                                    contentLength = 1024 * 1024;
                                String s2;
                                try {
                                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
                                    // The buffer is as large as the cap, so one read can fill it;
                                    // a declared length of 0 gives an empty buffer and an empty
                                    // body, which later counts as no new data.
                                    char[] charBuf = new char[contentLength];
                                    StringBuffer sb = new StringBuffer();
                                    int nBytes = inputStreamReader.read(charBuf);
                                    // Stops at end of stream or once the cap is used up; with a
                                    // cap of 100 and two reads of 60, the second read is cut to 40
                                    // and the body holds 100 chars.
                                    while ((nBytes != -1) && (contentLength > 0)) {
                                        if (nBytes > contentLength)
                                            nBytes = contentLength;
                                        sb.append(charBuf, 0, nBytes);
                                        contentLength -= nBytes;
                                        nBytes = inputStreamReader.read(charBuf);
                                    }
                                    s2 = sb.toString();
                                } catch (IOException ignored) {
                                    if (ReporterApplication.debug) {
                                    }
                                    // Broadcast like a failed connection, not as the server's 200.
                                    resultCode = 1000;
                                    s2 = null;
                                }
                                // Outcome stays 0 even when reading threw, so a null body falls
                                // through to the no-data Failure with result 1000.
                                responseBody = s2;
                                inputStream.close();
                                outcome = 0;
                            }
                        } catch (IOException ignored) {
                            if (ReporterApplication.debug) {
                            }
                            outcome = 1;
                        }
                    } else {
                        outcome = 4;
                    }
                } else {
                    outcome = 1;
                }
                // Skipped when connect threw, since the connection was never established.
                if (connectionSuccess && urlConnection != null) {
                    urlConnection.disconnect();
                }
                // Only outcome 0 goes on to parsing; outcome 3 sets the limitexceeded extra, and
                // the other outcomes broadcast a plain failure.
                switch (outcome) {
                    case 0:
                        break;
                    case 1:
                    case 2:
                        broadcastResult(resultCode, 0, false, false);
                        return new Result.Failure();
                    case 3:
                        broadcastResult(resultCode, 0, true, false);
                        return new Result.Failure();
                    case 4:
                        broadcastResult(resultCode, 0, false, false);
                        return new Result.Failure();
                    default:
                        broadcastResult(resultCode, 0, false, false);
                        return new Result.Retry();
                }
                boolean hasNewData;
                try {
                    if (this.responseBody != null && this.responseBody.length() > 0) {
                        // A body that is not a JSON array throws and counts as no new data;
                        // responseArray then keeps its earlier value.
                        this.responseArray = new JSONArray(this.responseBody);
                        // This class's hasNewData returns false, so unless a subclass overrides it
                        // every fetch ends in Failure.
                        hasNewData = hasNewData();
                    } else {
                        if (ReporterApplication.debug) {
                        }
                        this.responseArray = null;
                        hasNewData = false;
                    }
                } catch (JSONException e) {
                    if (ReporterApplication.debug) {
                    }

                    hasNewData = false;
                }
                if (hasNewData) {
                    // The count is broadcast before showNotification runs, and showNotification runs only for a
                    // count above 0. A count of 0 still returns Success.
                    int newCount = getNewCount();
                    broadcastResult(resultCode, newCount, false, false);
                    if (newCount > 0)
                        showNotification(newCount);
                    return new Result.Success();
                } else {
                    broadcastResult(resultCode, 0, false, false);
                    return new Result.Failure();
                }
            } else {
                // Offline is reported as 503 without making any request.
                broadcastResult(503, 0, false, false);
                return new Result.Failure();
            }
        } else {
            // No broadcast is sent when the retry check declines.
            return new Result.Failure();
        }
    }

    /**
     * Hook receiving the retry limit (at least 1 here); this class always allows the fetch.
     */
    public boolean isAllowed(int retryLimit) {
        return true;
    }

    public int getRetryLimit() {
        return 3;
    }

    /**
     * Chooses the start date in buildUrl; only the periods listed there have their own span, and
     * any other value gets one month.
     */
    public int getRetentionDays() {
        return 30;
    }

    /**
     * Builds the query from today's local date back over the retention period; month and day are
     * not zero-padded, so month index 2 prints as 3 and day 9 as 9.
     */
    public final URL buildUrl() {
        URL retVal = null;
        try {
            Calendar cal = Calendar.getInstance();
            // Calendar.MONTH is zero-based, hence the + 1.
            String endDate = cal.get(Calendar.YEAR) + "-" + (1 + cal.get(Calendar.MONTH)) + "-" + cal.get(Calendar.DAY_OF_MONTH);
            int periodDays = this.getRetentionDays();
            // Short periods subtract days and longer ones whole months or years, so 360 moves back
            // one calendar year rather than 360 days; default falls through to the 30 case.
            switch (periodDays) {
                case 1:
                    cal.add(Calendar.DATE, -1);
                    break;
                case 7:
                    cal.add(Calendar.DATE, -7);
                    break;
                case 14:
                    cal.add(Calendar.DATE, -14);
                    break;
                case 90:
                    cal.add(Calendar.MONTH, -3);
                    break;
                case 180:
                    cal.add(Calendar.MONTH, -6);
                    break;
                case 360:
                    cal.add(Calendar.YEAR, -1);
                    break;
                case 720:
                    cal.add(Calendar.YEAR, -2);
                    break;
                case 1080:
                    cal.add(Calendar.YEAR, -3);
                    break;
                default:
                case 30:
                    cal.add(Calendar.MONTH, -1);
                    break;
            }

            String startDate = cal.get(Calendar.YEAR) + "-" + (1 + cal.get(Calendar.MONTH)) + "-" + cal.get(Calendar.DAY_OF_MONTH);

            // A null baseUrl leaves retVal null.
            if (this.baseUrl != null)
                retVal = new URL(this.baseUrl + "?startDate=" + startDate + "&endDate=" + endDate + "&api_key=YOUR_API_KEY");
        } catch (MalformedURLException e) {
            if (ReporterApplication.debug) {
            }
        }
        return retVal;
    }

    /**
     * Counts the tag's rows with a count(*) projection; returns false when there is no cursor, no
     * row or no count column, and true for one or more rows.
     */
    public final boolean hasFetchState(String tag) {
        boolean retVal = false;
        ContentResolver cr = this.getApplicationContext().getContentResolver();
        String[] columns = {"count(*) AS count"};
        Cursor s = cr.query(
                AccessRecordsContract.CONTENT_URI,
                columns,
                "lastaccess_tag=?",
                new String[]{tag},
                null);
        if (s != null) {
            if (s.moveToNext()) {
                int idx = s.getColumnIndex("count");
                if (idx >= 0) {
                    int count = s.getInt(idx);
                    if (count > 0)
                        retVal = true;
                }
            }
            s.close();
        }
        return retVal;
    }

    /**
     * Scans the running processes until one has the given name; this tests only that such a
     * process is listed, not whether it is in the foreground.
     */
    public final boolean isAppVisible() {
        boolean retVal = false;
        ActivityManager activityManager = (ActivityManager) this.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
            if (procInfos != null) {
                int i = 0;
                while ((i < procInfos.size()) && !retVal) {
                    if (procInfos.get(i).processName.equals("com.example.spaceweatherreporter")) {
                        retVal = true;
                    }
                    i++;
                }
            }
        }
        return retVal;
    }

    public boolean hasNewData() {
        return false;
    }

    /**
     * Its result is broadcast as the new extra; it returns 0 here, so no notification is shown.
     */
    public int getNewCount() {
        return 0;
    }

    public void showNotification(int totalNew) {

    }

    /**
     * Reads the newest row for the tag by descending _id, or returns null when there is none.
     */
    public final FetchState getFetchState(String tag) {
        FetchState retVal = null;
        ContentResolver cr = this.getApplicationContext().getContentResolver();
        Cursor s = cr.query(AccessRecordsContract.CONTENT_URI,
                null, "lastaccess_tag=?", new String[]{tag}, "_id DESC");
        if (s != null) {
            if (s.moveToNext()) {
                int idIdx = s.getColumnIndex("_id");
                int tagIdx = s.getColumnIndex("lastaccess_tag");
                int timeIdx = s.getColumnIndex("lastaccess_time");
                retVal = new FetchState(s.getLong(idIdx), s.getString(tagIdx), s.getLong(timeIdx));
            }
            s.close();
        }
        return retVal;
    }

    /**
     * This always inserts, so repeated calls pile up rows per tag. getFetchState reads only the
     * newest of them.
     */
    public final void createFetchState(String tag, long currentTime) {
        ContentResolver cr = this.getApplicationContext().getContentResolver();
        ContentValues cv = new ContentValues();
        cv.put("lastaccess_tag", tag);
        cv.put("lastaccess_time", currentTime);
        Uri newRoot = cr.insert(AccessRecordsContract.CONTENT_URI, cv);
        if (null != newRoot) {
            long newId = ContentUris.parseId(newRoot);
        }
    }

    /**
     * Rewrites tag and time on the row whose _id equals record.id; a record whose id matches no
     * row updates nothing.
     */
    public final void updateFetchState(final FetchState record) {
        ContentResolver cr = this.getApplicationContext().getContentResolver();
        ContentValues cv = new ContentValues();
        cv.put("lastaccess_tag", record.tag);
        cv.put("lastaccess_time", record.time);
        int result = cr.update(AccessRecordsContract.CONTENT_URI, cv,
                "_id=?", new String[]{Long.toString(record.id)});
    }

    public final boolean notificationsEnabled() {
        boolean hasPermission = true;
        // Below API 33, posting notifications needs no runtime permission, so true is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // 33
            int result = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.POST_NOTIFICATIONS);
            hasPermission = result == PackageManager.PERMISSION_GRANTED;
        }
        return hasPermission;
    }

    /**
     * Matches the intent against receivers registered on LocalBroadcastManager and queues it for later
     * delivery. Nothing is queued when no receiver matches intentAction.
     */
    public final void broadcastResult(int result, int newCount, boolean limitExceeded, boolean starting) {
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getApplicationContext());
        Intent intent = new Intent();
        intent.putExtra("downloadStarted", starting);
        intent.putExtra("result", result);
        intent.putExtra("new", newCount);
        // The values come from fields, so every broadcast from one run carries the same type and
        // action.
        intent.putExtra("type", type);
        intent.putExtra("limitexceeded", limitExceeded);
        intent.setAction(this.intentAction);
        lbm.sendBroadcast(intent);
    }
}
