package app.util;

import android.net.Uri;

/**
 * Small text and URI helpers shared by the table classes and the list rows.
 */
public final class MessageFormatter {
    private MessageFormatter() {
    }

    /** The base URI with one encoded path segment appended. */
    public static Uri withPath(Uri base, String segment) {
        return Uri.withAppendedPath(base, segment);
    }
}
