package services;

import android.app.NotificationManager;
import android.content.Context;

public final class NotificationServices {
    public static Object getNotificationManager(Context context) {
        return context.getSystemService(NotificationManager.class);
    }
}
