/*
 * Fetches remote notification messages, keeps the ones not yet stored, and posts one system
 * notification giving how many are new. hasNewData parses the base class's responseArray into the
 * notifications list, and getNewCount saves each item through the notifications content provider
 * unless a row with the same msgId already exists. Until hasNewData fills the list, getNewCount
 * returns 0. isAllowed throttles fetching with a persisted fetch state keyed by a fixed name. The
 * two preference getters read string settings and fall back to defaults.
 */
package com.calnovik.spaceweatherreporter.notifications;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.notifications.NotificationItem;
import app.notifications.NotificationsContract;

import state.FetchState;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import androidx.work.WorkerParameters;

import com.calnovik.spaceweatherreporter.R;
import com.calnovik.spaceweatherreporter.ReporterApplication;
import com.calnovik.spaceweatherreporter.ReporterMainActivity;
import com.calnovik.spaceweatherreporter.ReporterWorker;

import prefs.PreferenceNames;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsWorker extends ReporterWorker {

	/**
	 * Holds the items parsed by the last hasNewData call that had a non-empty response. It is null
	 * before then, and each such call replaces the list rather than adding to it.
	 */
	public ArrayList<NotificationItem> notifications = null;
	
	public NotificationsWorker(Context context, WorkerParameters params) {
		super(context, params);
		// Set variables.
		type = 6;
		// The type set above also serves as the PendingIntent request code and the notification id
		// in showNotification.
		intentAction = "com.calnovik.spaceweatherreporter.notifications.WORKER_INTENT";
		baseUrl = "https://api.nasa.gov/DONKI/notifications";
	}
	

	/** Fetch timer.	*/
	/*
	 * (non-Javadoc)
	 * @see com.calnovik.spaceweatherreporter.ReporterWorker#shouldRun(int)
	 */
	@Override
	public final boolean isAllowed(int hours) {
		final String name = "NotificationsWorker";
		// On the first call for this name, the state is created with the current time and a fetch
		// is allowed. Later calls compare the elapsed milliseconds against the given hours.
		if (hasFetchState(name)) {
			// State exists.
			FetchState state = getFetchState(name);
			if (state != null) {
				long time = now();
				// For example, hours = 3 gives 10,800,000 ms, so a last fetch 2 hours ago
				// (7,200,000 ms) means wait. Multiplying by 3600L makes the product a long, so
				// large hour counts cannot overflow an int.
				if (time - state.time < (long)(hours * 3600L * 1000L))
					return false;	// wait more.
				// The timestamp moves only when a fetch is allowed, so the window is measured from
				// the last allowed fetch.
				state.time = time;
				updateFetchState(state);
				return true;	// fetch now.
			}
		} else {
			createFetchState(name, now());
			return true;
		}
		// This is reached only when a state exists but could not be loaded, so nothing is fetched
		// or recreated.
		return false;
	}

	
	/** Look back duration.	*/
	/*
	 * (non-Javadoc)
	 * @see com.calnovik.spaceweatherreporter.ReporterWorker#getLookbackDays()
	 */
	@Override
	public final int getRetryLimit() {
		// This default applies when the context, the preferences, the resources or the stored
		// value is missing.
		int result = 3;
		// Get preferences.
		Context context = ReporterApplication.appContext;
		if (context != null) {
			SharedPreferences sp = 
					context.getSharedPreferences(PreferenceNames.getPreferencesName(context), 
							Context.MODE_PRIVATE);
			Resources resources = context.getResources();
			if (sp != null && resources != null) {
				// The value is stored as a string. A non-numeric value makes parseInt throw
				// NumberFormatException, which is not caught here.
				String value = sp.getString(resources.getString(R.string.PreferenceLookbackDays), null);
				if (value != null)
					result = Integer.parseInt(value);
			}
		}
		return result;
	}

	
	/** poll interval.	*/
	/*
	 * (non-Javadoc)
	 * @see com.calnovik.spaceweatherreporter.ReporterWorker#getPollMinutes()
	 */
	@Override
	public final int getRetentionDays() {
		// returns time delay between fetch attempts.
		int result = 30;
		// Get preferences.
		Context context = ReporterApplication.appContext;
		if (context != null) {
			SharedPreferences sp = 
					context.getSharedPreferences(PreferenceNames.getPreferencesName(context), 
							Context.MODE_PRIVATE);
			Resources resources = context.getResources();
			if (sp != null && resources != null) {
				// Reads the poll-minutes key in the same way, with 30 as the default.
				String value = sp.getString(resources.getString(R.string.PreferencePollMinutes), null);
				if (value != null)
					result = Integer.parseInt(value);
			}
		}
		return result;
	}

	
	/** Notifications ops.	*/
	/*
	 * (non-Javadoc)
	 * @see com.calnovik.spaceweatherreporter.ReporterWorker#saveNotifications()
	 */
	@Override
	public final int getNewCount() {
		// Check.
		int result = 0;
		// Nothing is saved and 0 is returned when hasNewData has produced no items.
		if (notifications == null)
			return result;
		int length = notifications.size();
		if (length <= 0)
			return result;
		// Save notifications to database.
		for (int i = 0; i < length; i++) {
			NotificationItem current = notifications.get(i);
			// Check if already saved.
			boolean isAlreadySaved = false;
			ContentResolver cr = context.getContentResolver();
			StringBuilder selection = new StringBuilder();
			selection.append("noti_msgid=?");
			// Counts stored rows with this msgId through the provider, and any count above zero
			// skips the insert, so a re-fetch of the same messages adds no rows. If a msgId
			// appears twice in one response, the second query runs after the first insert, sees
			// count 1, and is skipped.
			Cursor cursor = cr.query(NotificationsContract.CONTENT_URI, 
					new String[] { "count(*) AS count" }, 
					selection.toString(), new String[] { current.msgId }, null);
			if (cursor != null) {
				if (cursor.moveToNext()) {
					int countColumnIndex = cursor.getColumnIndex("count");
					if (countColumnIndex >= 0) {
						int countValue = cursor.getInt(countColumnIndex);
						if (countValue > 0)
							isAlreadySaved = true;
					}
				}
				// done.
				cursor.close();
			}
			// Save to database.
			if (!isAlreadySaved) {
				ContentValues values = new ContentValues();
				// The flag is stored as an integer 1 or 0. Items built by hasNewData are unread,
				// so they store 0.
				values.put("noti_read", current.read ? 1 : 0);
				values.put("noti_type", current.type);
				values.put("noti_msgid", current.msgId);
				values.put("noti_url", current.url);
				values.put("noti_issuetime", current.issueTime);
				values.put("noti_body", current.body);
				Uri uri = context.getContentResolver().insert(NotificationsContract.CONTENT_URI, values);
				long id = -1L;
				// A failed SQLite insert yields id -1, so only rows that were really written raise
				// the count.
				if (uri != null)
					id = ContentUris.parseId(uri);
				if (id > 0L)
					result++;	// item saved to database.
			}
		}
		return result;
	}

	
	/*
	 * (non-Javadoc)
	 * @see com.calnovik.spaceweatherreporter.ReporterWorker#parseNotifications()
	 */
	@Override
	public final boolean hasNewData() {
		// Response JSON array.
		boolean result = false;
		// A JSONException partway through leaves the items parsed so far in notifications and
		// still returns true, because result was set before the loop.
		try {
			// A null or empty response returns false without touching notifications, so the
			// previous list stays.
			if (responseArray != null && responseArray.length() > 0) {
				// parse response.
				result = true;
				notifications = new ArrayList<NotificationItem>();
				for (int i = 0; i < responseArray.length(); i++) {
					JSONObject item = responseArray.getJSONObject(i);
					String type = getString(item, "messageType");
					String messageId = getString(item, "messageID");
					String url = getString(item, "messageURL");
					String body = getString(item, "messageBody");
					String issueTime = getString(item, "messageIssueTime");
					if (!notifications.add(new NotificationItem(false, type, messageId, url, issueTime, body)))
						result = false;
				}
				return result;
			}
			return false;
		} catch (JSONException ex) {
			// Report the state reached before the failure.
			return result;
		}
	}

	
	/*
	 * (non-Javadoc)
	 * @see com.calnovik.spaceweatherreporter.ReporterWorker#showNotification(int)
	 */
	@Override
	public final void showNotification(int newItemsCount) {
		// Check.
		if (isAppVisible() && ReporterApplication.debug)
			return;
		// Without notification permission or settings, nothing is posted.
		if (!notificationsEnabled())
			return;
		
		// Create post intent.
		Intent notificationIntent = new Intent(context, ReporterMainActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
		        Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// The extras pass the new-item count and this worker's type to the activity that a tap
		// opens.
		notificationIntent.putExtra("id", 123454321);
		notificationIntent.putExtra("new", newItemsCount);
		notificationIntent.putExtra("type", type);
		PendingIntent pendingIntent = null;
		// The type as request code with FLAG_UPDATE_CURRENT reuses this type's PendingIntent, so each post
		// replaces the extras of the last one.
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		// FLAG_IMMUTABLE exists only from API 23, so older devices get FLAG_UPDATE_CURRENT alone.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			flags |= PendingIntent.FLAG_IMMUTABLE;
		pendingIntent = PendingIntent.getActivity(context, type, 
				notificationIntent, flags );
		
		// Create notification.
		Bitmap largeNotificationIcon = BitmapFactory.decodeResource(context.getResources(), 
				R.drawable.ic_launcher_reporter_foreground);
		// On Android 8.0 and later, the notification appears only if a channel with this id has
		// been created.
		NotificationCompat.Builder nb = new NotificationCompat.Builder(context, "SpaceWeatherReporter");
		nb.setSmallIcon(R.drawable.ic_launcher_reporter_background);
		nb.setLargeIcon(largeNotificationIcon);
		nb.setContentTitle(context.getResources().getString(R.string.NotificationTitleNotifications));
		StringBuilder contentText = new StringBuilder();
		contentText.append(context.getResources().getString(R.string.NotificationMessage));
		contentText.append(" : ");
		// The text reads as the message resource, then " : ", then the count, for example
		// "<message> : 4".
		contentText.append(newItemsCount);
		nb.setContentText(contentText.toString());
		nb.setPriority(NotificationCompat.PRIORITY_DEFAULT);
		nb.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
		// The notification is dismissed when the user taps it.
		nb.setAutoCancel(true);
		nb.setGroup("com.calnovik.spaceweatherreporter");
		// [TAP] Set post intent.
		nb.setContentIntent(pendingIntent);
		
		// Post notification.
		NotificationManagerCompat poster = NotificationManagerCompat.from(context);
		// Using the type as the id makes each post replace this worker's previous notification
		// instead of stacking.
		poster.notify(type, nb.build());
	}
	
}
