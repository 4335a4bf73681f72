/*
 * Defines the content URI of the gsts table by adding that path to the provider's base URI,
 * alongside the BaseColumns names.
 */
package app.obdalix.ui;

import android.net.Uri;
import android.provider.BaseColumns;

import app.util.MessageFormatter;

import com.calnovik.spaceweatherreporter.gsts.GstsProvider;

public abstract class GstsTable implements BaseColumns {
    public static final Uri CONTENT_URI = MessageFormatter.withPath(GstsProvider.contentUri, "gsts");
}
