/*
 * Names the hsssinstruments table for content resolver calls; the URI is built once, at class
 * load, from HsssProvider.contentUri.
 */
package database;

import android.net.Uri;
import android.provider.BaseColumns;

import com.calnovik.spaceweatherreporter.hsss.HsssProvider;

/**
 * Table URI is the provider's base URI plus "/hsssinstruments". BaseColumns supplies _ID and _COUNT.
 */
public abstract class HsssInstrumentTable implements BaseColumns {
    public static final Uri contentUri = Uri.withAppendedPath(HsssProvider.contentUri, "hsssinstruments");
}
