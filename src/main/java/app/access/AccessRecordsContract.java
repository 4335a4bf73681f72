/*
 * Abstract holder for one constant, built when the class loads by appending a path segment to
 * LastAccessProvider's base URI.
 */
package app.access;

import android.net.Uri;
import android.provider.BaseColumns;

import com.calnovik.spaceweatherreporter.settings.LastAccessProvider;

/**
 * Table URI is the provider's base URI plus "/lastaccess". BaseColumns supplies _ID and _COUNT.
 */
public abstract class AccessRecordsContract implements BaseColumns {
    public static final Uri CONTENT_URI = Uri.withAppendedPath(LastAccessProvider.CONTENT_URI, "lastaccess");
}
