/*
 * Names the hssslinkedevents table for content resolver calls; the URI is built once, at class
 * load, from HsssProvider.contentUri.
 */
package database;

import android.net.Uri;
import android.provider.BaseColumns;

import com.calnovik.spaceweatherreporter.hsss.HsssProvider;

/**
 * Table URI is the provider's base URI plus "/hssslinkedevents". BaseColumns supplies _ID and _COUNT.
 */
public abstract class HsssLinkedEventTable implements BaseColumns {
    public static final Uri contentUri = Uri.withAppendedPath(HsssProvider.contentUri, "hssslinkedevents");
}
