/*
 * Defines the content URI of the gstskp table by adding that path to the provider's base URI,
 * alongside the BaseColumns names.
 */
package app.obdalix.ui;

import android.net.Uri;
import android.provider.BaseColumns;

import app.util.MessageFormatter;

import com.calnovik.spaceweatherreporter.gsts.GstsProvider;

public abstract class GstsKpTable implements BaseColumns {
    public static final Uri CONTENT_URI = MessageFormatter.withPath(GstsProvider.contentUri, "gstskp");
}
