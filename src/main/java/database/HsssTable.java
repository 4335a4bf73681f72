/*
 * Names the hsss table for content resolver calls; the URI is built once, when the class loads,
 * from HsssProvider.contentUri.
 */
package database;

import android.net.Uri;
import android.provider.BaseColumns;

import com.calnovik.spaceweatherreporter.hsss.HsssProvider;

/**
 * Table URI is the provider's base URI plus "/hsss". BaseColumns supplies _ID and _COUNT.
 */
public abstract class HsssTable implements BaseColumns {
    public static final Uri contentUri = Uri.withAppendedPath(HsssProvider.contentUri, "hsss");
}
