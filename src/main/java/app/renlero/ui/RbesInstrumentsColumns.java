/*
 * Holds the content URI built by MessageFormatter.buildUri from RbesProvider.contentUri and the
 * segment "rbesinstruments".
 */
package app.renlero.ui;

import android.net.Uri;
import android.provider.BaseColumns;

import com.calnovik.spaceweatherreporter.rbes.RbesProvider;

import util.MessageFormatter;

public abstract class RbesInstrumentsColumns implements BaseColumns {
    public static final Uri CONTENT_URI = MessageFormatter.buildUri(RbesProvider.contentUri, "rbesinstruments");
}
