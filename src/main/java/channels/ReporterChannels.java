/*
 * Builds the workers' notification channel under CHANNEL_ID at default importance.
 * configureChannel then sets its description, yellow lights and vibration on an already built
 * channel, so it is called after createChannel.
 */
package channels;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.graphics.Color;

/**
 * The notification channel that the fetch workers post to.
 */
public final class ReporterChannels {
    /**
     * Notifications must carry this id to land in the channel.
     */
    public static final String CHANNEL_ID = "SpaceWeatherReporter";

    public static NotificationChannel createChannel() {
        return new NotificationChannel(CHANNEL_ID, "Space Weather Reporter", NotificationManager.IMPORTANCE_DEFAULT);
    }

    public static void configureChannel(NotificationChannel channel) {
        channel.setDescription("New space-weather events");
        channel.enableLights(true);
        channel.setLightColor(Color.YELLOW);
        channel.enableVibration(true);
    }
}
