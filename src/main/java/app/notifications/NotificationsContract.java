/*
 * Declares the notifications content URI by appending "notifications" to the provider's base URI,
 * alongside the standard BaseColumns names.
 */
package app.notifications;

import android.net.Uri;
import android.provider.BaseColumns;

import com.calnovik.spaceweatherreporter.notifications.NotificationsProvider;

public abstract class NotificationsContract implements BaseColumns {
    public static final Uri CONTENT_URI = Uri.withAppendedPath(NotificationsProvider.contentUri, "notifications");
}
