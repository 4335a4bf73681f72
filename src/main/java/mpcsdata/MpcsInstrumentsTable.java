/*
 * Names the mpcsinstruments table for content resolver calls; the URI is built once, at class
 * load, from MpcsProvider.CONTENT_URI.
 */
package mpcsdata;

import android.net.Uri;
import android.provider.BaseColumns;

import com.calnovik.spaceweatherreporter.mpcs.MpcsProvider;

/**
 * Table URI is the provider's base URI plus "/mpcsinstruments". BaseColumns supplies _ID and _COUNT.
 */
public abstract class MpcsInstrumentsTable implements BaseColumns {
    public static final Uri CONTENT_URI = Uri.withAppendedPath(MpcsProvider.CONTENT_URI, "mpcsinstruments");
}
