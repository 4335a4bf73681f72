/*
 * Gives resolver queries the location of the instrument rows; the URI is built once, when the
 * class is first loaded, and the abstract class has no instances.
 */
package app.ipss;

import android.net.Uri;
import android.provider.BaseColumns;

import com.calnovik.spaceweatherreporter.ipss.IpssProvider;

/**
 * Table URI is the provider's base URI plus "/ipssinstruments". BaseColumns supplies _ID and _COUNT.
 */
public abstract class IpssInstrumentTable implements BaseColumns {
    public static final Uri CONTENT_URI = Uri.withAppendedPath(IpssProvider.contentUri, "ipssinstruments");
}
