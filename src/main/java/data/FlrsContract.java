/*
 * Names the flrs table for content resolver calls; the URI is built once, when the class loads,
 * from FlrsProvider.contentUri.
 */
package data;

import android.net.Uri;
import android.provider.BaseColumns;

import com.calnovik.spaceweatherreporter.flrs.FlrsProvider;

/**
 * Table URI is the provider's base URI plus "/flrs". BaseColumns supplies _ID and _COUNT.
 */
public abstract class FlrsContract implements BaseColumns {
    public static final Uri contentUri = Uri.withAppendedPath(FlrsProvider.contentUri, "flrs");
}
