/*
 * Holds one URI constant, built once at class load from CmesProvider's base URI plus a path
 * segment.
 */
package app.analysis;

import android.net.Uri;
import android.provider.BaseColumns;

import com.calnovik.spaceweatherreporter.cmes.CmesProvider;

/**
 * Table URI is the provider's base URI plus "/cmesanalysis". BaseColumns supplies _ID and _COUNT.
 */
public abstract class CmeAnalysesContract implements BaseColumns {
    public static final Uri CONTENT_URI = Uri.withAppendedPath(CmesProvider.CONTENT_URI, "cmesanalysis");
}
