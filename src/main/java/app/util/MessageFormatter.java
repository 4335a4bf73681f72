/*
 * Forwards to util.MessageFormatter: appendString delegates unchanged, so both classes append the
 * same resource text and separator, and withPath appends one encoded segment.
 */
package app.util;

import android.net.Uri;

import androidx.fragment.app.Fragment;

/**
 * Small text and URI helpers shared by the table classes and the list rows.
 */
public final class MessageFormatter {
    /**
     * The private constructor leaves only the static helpers usable.
     */
    private MessageFormatter() {
    }

    /** The base URI with one encoded path segment appended. */
    public static Uri withPath(Uri base, String segment) {
        return Uri.withAppendedPath(base, segment);
    }

    /** Appends the owner's string resId, then sep. */
    public static void appendString(Fragment owner, int resId, StringBuilder sb, String sep) {
        util.MessageFormatter.appendString(owner, resId, sb, sep);
    }
}
