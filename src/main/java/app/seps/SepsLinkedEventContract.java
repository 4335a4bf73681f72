/*
 * Gives resolver queries the location of the particle event linked-event rows; the URI is built
 * once, at class load.
 */
package app.seps;

import android.net.Uri;
import android.provider.BaseColumns;

import com.calnovik.spaceweatherreporter.seps.SepsProvider;

/**
 * Table URI is the provider's base URI plus "/sepslinkedevents". BaseColumns supplies _ID and _COUNT.
 */
public abstract class SepsLinkedEventContract implements BaseColumns {
    public static final Uri CONTENT_URI = Uri.withAppendedPath(SepsProvider.CONTENT_URI, "sepslinkedevents");
}
