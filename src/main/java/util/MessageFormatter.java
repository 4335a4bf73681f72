/*
 * Stateless helpers that each wrap a single platform or library call. app.util.MessageFormatter
 * delegates its appendString here, so both forms append identical text.
 */
package util;

import android.net.Uri;

import androidx.fragment.app.Fragment;

/**
 * Small URI, resource and text helpers shared by the table classes and the list rows.
 */
public final class MessageFormatter {
    private MessageFormatter() {
    }

    /** The base URI with one encoded path segment appended. */
    public static Uri buildUri(Uri base, String segment) {
        return Uri.withAppendedPath(base, segment);
    }

    /** Closes the resource, letting its exception through. */
    public static void closeResource(AutoCloseable resource) throws Exception {
        // Any exception from close reaches the caller unchanged, which is why the method declares
        // Exception.
        resource.close();
    }

    /** Appends the owner's string resId, then sep. */
    public static void appendString(Fragment owner, int resId, StringBuilder sb, String sep) {
        // Fragment.getResources needs an attached fragment. Given a label resource and " : ", it
        // appends the label text followed by " : ".
        sb.append(owner.getResources().getString(resId)).append(sep);
    }
}
