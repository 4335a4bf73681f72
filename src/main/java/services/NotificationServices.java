/*
 * Returns the NotificationManager that the context's class-typed getSystemService lookup gives; it
 * keeps no state of its own.
 */
package services;

import android.app.NotificationManager;
import android.content.Context;

/**
 * The system notification service, where the shell creates the workers' channel.
 */
public final class NotificationServices {
    public static NotificationManager getNotificationManager(Context context) {
        return context.getSystemService(NotificationManager.class);
    }
}
