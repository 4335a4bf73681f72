/*
 * Gives resolver queries the location of the shock rows; the URI is computed once at class load,
 * and the class is never instantiated.
 */
package app.ipss;

import android.net.Uri;
import android.provider.BaseColumns;

import com.calnovik.spaceweatherreporter.ipss.IpssProvider;

/**
 * Table URI is the provider's base URI plus "/ipss". BaseColumns supplies _ID and _COUNT.
 */
public abstract class IpssTable implements BaseColumns {
    public static final Uri CONTENT_URI = Uri.withAppendedPath(IpssProvider.contentUri, "ipss");
}
